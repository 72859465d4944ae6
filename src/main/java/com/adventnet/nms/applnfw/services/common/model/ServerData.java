/*
 * Keeps two groups of Properties for a server test. The four public ones (commonProps, testProps,
 * userInfo, testCases) are filled by callers through merging setters. The default argument sets
 * (commonArgs, userArgs, testCaseArgs, testArgs) are loaded by fillTableValues for a given test
 * type and flattened into the shared dataProps, which it returns. nodeName and testType are only
 * stored and read back through their accessors, and toString shows nodeName.
 */
package com.adventnet.nms.applnfw.services.common.model;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

public class ServerData implements Cloneable,Serializable
{ 
	/**
	 * Public and filled by setCommonProperties, which adds entries rather than replacing the
	 * object; removeAllProperties empties it.
	 */
	public Properties commonProps = new Properties();
	public Properties testProps = new Properties();
	public Properties userInfo = new Properties();
	public Properties testCases = new Properties();
		
	Properties commonArgs = new Properties ();
	Properties userArgs = new Properties ();
	/**
	 * Nothing in this class fills it; callers reach it through getDefaultTestCaseProperties, and
	 * fillTableValues copies it only for USER-TEST.
	 */
	Properties testCaseArgs = new Properties ();
	Properties testArgs = new Properties ();
	Properties dataProps = new Properties ();
	/**
	 * Scratch fields reused by every copy loop in fillTableValues.
	 */
	String propName,propValue;
	String nodeName;
	String testType;
	
	/**
	 * Each Properties is copied with Properties.clone, a shallow Hashtable copy, so adding or
	 * removing entries in the clone leaves this object's maps alone. dataProps is not copied and
	 * stays empty in the clone until its next fillTableValues call.
	 */
	public Object clone()
	{
		
		ServerData sd = new ServerData ();
		sd.commonProps = (Properties)(commonProps.clone ());
		sd.testProps = (Properties)(testProps.clone ());
		sd.userInfo = (Properties)(userInfo.clone ());
		sd.testCases = (Properties)(testCases.clone ());
		sd.commonArgs = (Properties)(commonArgs.clone ());
		sd.userArgs = (Properties)(userArgs.clone ());
		sd.testCaseArgs = (Properties)(testCaseArgs.clone ());
		sd.testArgs = (Properties)(testArgs.clone ());
		sd.nodeName = this.getResourceTypeID();
		sd.testType = this.getTestType();
		
		return sd;
	}

	public ServerData() 
	{
		// fillData has an empty body, so a new instance starts with every Properties empty and
		// with nodeName and testType null.
		fillData ();
		
	}
	
	/**
	 * Only testArgs and dataProps are reset per call. commonArgs keeps entries from earlier calls.
	 */
	public Properties fillTableValues(String testType)
	{
		
		// Clearing first means testArgs and dataProps hold only this call's values; a null
		// testType throws NullPointerException at the first equals below, after these resets and
		// the default assignments.
		testArgs.clear();
		dataProps.clear();

		commonArgs.setProperty("thresholdName", "Th1");
		commonArgs.setProperty("timeout", "5");
		commonArgs.setProperty("applyThresholdOver", "responseTime");
		commonArgs.setProperty("testInterval","300");	
		userArgs.setProperty("userName","guest");
		userArgs.setProperty("passWord","guest");			
		
		// At most one branch matches, since every name is distinct; an unrecognised name sets no
		// testClassName and leaves testArgs empty, so the result holds only the common values.
		if(testType.equals ("USER-TEST"))
		{
			commonArgs.setProperty("testClassName","");
			testArgs.setProperty ("testName", "USERTEST");
		}
		if (testType.equals("PING-TEST")) 
		{
		
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.webserver.statuspoll.server.PingTest");
			testArgs.setProperty ("testName", "PINGTEST");
			
		}		
		if (testType.equals("UDP-ECHO")) 
		{
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.services.server.UdpEchoTest");
			testArgs.setProperty ("testName", "UDPECHOTEST");		
		}		
		if (testType.equals("SNMP-QUERY")) 
		{
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.services.server.SnmpQueryTest");
			testArgs.setProperty ("testName", "SNMPQUERY");	
			testArgs.setProperty ("oidList", "");
			// Values beginning with "$" are stored as written; nothing in this class substitutes
			// them.
			testArgs.setProperty ("snmpPort", "$portNo");
			testArgs.setProperty ("snmpRetries", "");
			testArgs.setProperty ("command", "GET");		
			testArgs.setProperty ("snmpCommunity", "");
		}
		if(testType.equals("SNMP-EXPRESSION"))
		{
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.services.server.SnmpExpressionTest");			
			testArgs.setProperty("testName","SNMPEXP");
			testArgs.setProperty("expression", "");
			testArgs.setProperty("snmpPort", "$portNo");
			testArgs.setProperty("snmpRetries", "");
			testArgs.setProperty("command", "GET");
			testArgs.setProperty ("snmpCommunity", "");
		}
		if (testType.equals("TCP-TEST")) 
		{		
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.services.server.TcpConnectTest");
			testArgs.setProperty ("testName", "TCPTEST");	
			testArgs.setProperty ("tcpPort", "$portNo");				
		}
		if (testType.equals("URL-TEST")) 
		{
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.webserver.statuspoll.server.URLTest");	
			testArgs.setProperty ("testName", "URLTEST");		
			testArgs.setProperty("uri","");
			testArgs.setProperty("httpPort", "$portNo");		
			testArgs.setProperty("depth","0");
			testArgs.setProperty("searchString", "");
			testArgs.setProperty("outOfDomain", "false");
			testArgs.setProperty("loadGifs", "false");
			testArgs.setProperty("useSSL", "false");			
		}
		if (testType.equals("DNS-TEST")) 
		{
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.webserver.statuspoll.server.DNSTest");
			testArgs.setProperty ("testName", "DNSTEST");	
			testArgs.setProperty("dnsPort", "$portNo");
			testArgs.setProperty("lookUpAddress","lookup.example");
								
		}
	
		
		if (testType.equals("SMTP-TEST")) 
		{
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.smtp.statuspoll.server.SmtpTest");
			testArgs.setProperty ("testName", "SMTPTEST");				
			testArgs.setProperty("smtpPort", "$portNo");
			testArgs.setProperty("fromAddress","");
			testArgs.setProperty("toAddress","");
			testArgs.setProperty("message","");
								
		}
		if (testType.equals("MAIL-TEST")) 
		{
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.mailserver.statuspoll.server.MailTest");
			testArgs.setProperty ("testName", "MAILTEST");
			testArgs.setProperty("smtpPort", "$smtpPort");
			testArgs.setProperty("popPort", "$popPort");	
			testArgs.setProperty("message","Thanks");
										
		}
		if (testType.equals("FTP-TEST")) 
		{
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.ftp.statuspoll.server.FtpTest");
			testArgs.setProperty ("testName", "FTPTEST");	
			testArgs.setProperty("ftpPort", "$portNo");	
			testArgs.setProperty("command", "list");
			testArgs.setProperty("binaryMode", "true");
			testArgs.setProperty("srcFileName","");
			testArgs.setProperty("destFileName","");									
		}
		if (testType.equals("POP-TEST")) 
		{
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.pop3.statuspoll.server.Pop3Test");
			testArgs.setProperty ("testName", "POPTEST");
			testArgs.setProperty("popPort", "$portNo");										
		}
		if (testType.equals("SQL-TEST")) 
		{
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.mysql.statuspoll.server.SqlQueryTest");
			testArgs.setProperty ("testName", "SQLTEST");
			testArgs.setProperty("url","jdbc:oracle:thin:@$targetAddress:$portNo:orcl");
			testArgs.setProperty("driverName","oracle.jdbc.driver.OracleDriver");
			testArgs.setProperty("command","show tables");									
		}
		if (testType.equals("DHCP-TEST")) 
		{
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.webserver.statuspoll.server.DHCPTest");
			testArgs.setProperty ("testName", "DHCPTEST");										
		}
		if(testType.equals("BANDWIDTH-TEST"))
		{
			commonArgs.setProperty("testClassName","com.adventnet.nms.appln.webserver.statuspoll.server.URLTest");
			testArgs.setProperty("testName","BWTEST");
			testArgs.setProperty("packetSize","0");
			
		}
		// Each branch here and in the loops below copies the value unchanged. Test entries are
		// copied after common ones, so a test value would replace a common value of the same name.
		Enumeration commonHash = commonArgs.propertyNames ();
		while (commonHash.hasMoreElements ()) 
		{
					propName = (String)commonHash.nextElement ();
					if(!propName.equals("applyThresholdOver"))
					{
						propValue = commonArgs.getProperty (propName);
						dataProps.setProperty (propName,propValue);
					}
					else
					{
						propValue = commonArgs.getProperty (propName);
						dataProps.setProperty (propName,propValue);
					}
		}		
		Enumeration testHash = testArgs.propertyNames ();
		while (testHash.hasMoreElements ())
		{
			propName = (String)testHash.nextElement ();
				if (propName.equals("testName") | propName.equals("oidList") | propName.equals("expression") | propName.equals("lookUpAddress") | propName.equals("url") | propName.equals("driverName") | propName.equals("command") )
				{
					propValue = testArgs.getProperty (propName);
					dataProps.setProperty (propName,propValue);			
				}
				else
				{	
					propValue = testArgs.getProperty (propName);
					dataProps.setProperty (propName,propValue);				
				}
		}
		// User name and password are added only for URL, MAIL, FTP, POP and SQL tests.
		if ((testType.equals("URL-TEST") ) | (testType.equals("MAIL-TEST")) | (testType.equals("FTP-TEST")) | (testType.equals("POP-TEST")) | (testType.equals("SQL-TEST")))
		{	
			Enumeration userHash = userArgs.propertyNames ();
			while (userHash.hasMoreElements ()) 
			{
				propName = (String)userHash.nextElement ();
				if(propName.equals("userName"))
				{
					propValue = userArgs.getProperty (propName);
					dataProps.setProperty (propName,propValue);
				}
				else
				{
					propValue = userArgs.getProperty (propName);
					dataProps.setProperty (propName,propValue);		
				}	
			}
		}
		// For USER-TEST, testCaseArgs entries are copied last and so override any earlier entry of
		// the same name.
		if(testType.equals("USER-TEST"))
		{
			Enumeration propNames = testCaseArgs.propertyNames();
			while(propNames.hasMoreElements())
			{
				propName = (String)propNames.nextElement();
				propValue = testCaseArgs.getProperty (propName);
				dataProps.setProperty (propName,propValue);
			}
			
		}		
		// Removal runs after every copy, so the returned set never holds testClassName or
		// applyThresholdOver. For example, TCP-TEST yields exactly thresholdName Th1, timeout 5,
		// testInterval 300, testName TCPTEST and tcpPort $portNo.
		dataProps.remove ("testClassName");
		dataProps.remove("applyThresholdOver");
		// Returns the internal dataProps itself, so a later call replaces its contents.
		return dataProps;

	}
	
	public void fillData()
	{	
	
	}
	
	public Properties getTestProperties()
	{	
		return testProps;
	} 

	public Properties getTestCaseProperties()
	{	
		return testCases;
	} 

	public Properties getCommonProperties()
	{	
		return commonProps;
	} 	
	 
	public Properties getUserInfoProperties()
	{	
		return userInfo;			
	} 
	
	/**
	 * Merges rather than replaces: each name from the argument, including names from its defaults,
	 * is copied in with getProperty, and names already present but absent from the argument stay.
	 */
	public void setTestProperties (Properties testProperties)
	{
		Enumeration testHash = testProperties.propertyNames ();
		while (testHash.hasMoreElements ())
		{
			String name = (String)testHash.nextElement ();
			String value = testProperties.getProperty (name).toString ();
			testProps.setProperty (name,value);
		}
	} 


	/**
	 * Merges into testCases the same way setTestProperties merges into testProps.
	 */
	public void setTestCaseProperties (Properties testCaseProperties)
	{
		Enumeration testHash = testCaseProperties.propertyNames ();
		while (testHash.hasMoreElements ())
		{
			String name = (String)testHash.nextElement ();
			String value = testCaseProperties.getProperty (name).toString ();
			testCases.setProperty (name,value);
		}
	} 


	/**
	 * Merges into commonProps the same way setTestProperties merges into testProps.
	 */
	public void setCommonProperties (Properties commonProperties)
	{
		Enumeration testHash = commonProperties.propertyNames ();
		while (testHash.hasMoreElements ())
		{
			String name = (String)testHash.nextElement ();
			String value = commonProperties.getProperty (name).toString ();
			commonProps.setProperty (name,value);
		}
	} 
	 

	/**
	 * Merges into userInfo the same way setTestProperties merges into testProps.
	 */
	public void setUserInfoProperties (Properties userInfoProperties)
	{
		Enumeration testHash = userInfoProperties.propertyNames ();
		while (testHash.hasMoreElements ())
		{
			String name = (String)testHash.nextElement ();
			String value = userInfoProperties.getProperty (name).toString ();
			userInfo.setProperty (name,value);
		}
	}
		

	/**
	 * Returns the live testArgs, which the next fillTableValues call clears and refills.
	 */
	public Properties getDefaultTestProperties()
	{	
		return testArgs;
	} 

	public Properties getDefaultTestCaseProperties()
	{	
		return testCaseArgs;
	} 

	/**
	 * Returns the live commonArgs; keys a caller adds here persist into later fillTableValues
	 * results, while the four defaults and testClassName are overwritten on each call.
	 */
	public Properties getDefaultCommonProperties()
	{	
		return commonArgs;
	} 
	 
	/**
	 * Returns the live userArgs; fillTableValues resets userName and passWord on every call.
	 */
	public Properties getDefaultUserInfoProperties()
	{	
		return userArgs;			
	} 

  	/**
  	 * Empties only the four public Properties; the default argument sets and dataProps keep their
  	 * entries.
  	 */
  	public void removeAllProperties()
	{
		Enumeration commonHash = testProps.propertyNames ();
		while (commonHash.hasMoreElements ()) 
		{
			String name = (String)commonHash.nextElement ();
			testProps.remove (name);
		}
		Enumeration userHash1 = testCases.propertyNames ();
		while (userHash1.hasMoreElements ()) 
		{
			String name = (String)userHash1.nextElement ();
			testCases.remove (name);
		}			
		Enumeration userHash2 = commonProps.propertyNames ();
		while (userHash2.hasMoreElements ()) 
		{
			String name = (String)userHash2.nextElement ();
			commonProps.remove (name);
		}	
		Enumeration userHash3 = userInfo.propertyNames ();
		while (userHash3.hasMoreElements ()) 
		{
			String name = (String)userHash3.nextElement ();
			userInfo.remove (name);
		}
		
	}
	

	/**
	 * nodeName is null until setResourceTypeID is called, so this can return null.
	 */
	public String toString()
	{
 		return nodeName;
	} 

	public String getResourceTypeID()
	{
 		return nodeName;
	} 
 
	public void setResourceTypeID(String resourceName)
	{
 		this.nodeName = resourceName;
	} 
 	
	public String getTestType()
	{
 		return testType;
	} 
 
	public void setTestType(String testType)
	{
 		this.testType = testType;
	} 
}
