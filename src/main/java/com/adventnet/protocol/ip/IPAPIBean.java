/*
 * Probes IP hosts and parses command output. Configured commands are run through IpUtil, and their
 * text is checked against stored regular expressions. evaluateResponse is the core check, and both
 * getAliveDevices overloads call it for each address. For "ping" it picks a plain ping, NMAP, TCP
 * port probes or the ICMP command, depending on addressID and the AddressConfiguration row.
 * getParsedResponse cuts output into records with a separator pattern, and parseOther pulls the
 * chosen regex groups from each record. initialize must run first, because ipUtil is created only
 * there.
 */
package com.adventnet.protocol.ip;

import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.Initializable;
import com.adventnet.nms.discovery.DiscoveryEngine;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.internal.IpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPAPIBean implements IPAPI, Initializable
{
	/**
	 * Created in initialize. executeCommand, broadcast and the command step of evaluateResponse go
	 * through this instance, while the other IpUtil calls here are static.
	 */
	private IpUtil ipUtil = null;
	private Logger logger = Logger.getLogger(IPAPIBean.class.getName());
	public IPAPIBean()
	{
	}

	public void initialize(DataObject dobj) throws Exception
	{
		ipUtil = new IpUtil();
	}
	/**
	 * The command DataObject is looked up by operation name and run against input. Any failure in
	 * either step leaves the method.
	 */
	public String executeCommand(String operation, String input) throws IPException
	{
		Object param[] = new Object[2];
		param[0] = operation;
		param[1] = input;
		logger.entering("IPAPIBean","executeCommand",param);
		String retStr = null;
		try
		{
			DataObject command = IpUtil.getCommand(operation);
			retStr = ipUtil.executeCommand(input,command);
			logger.log(Level.FINEST,"Output of the command {0} with input {1} is {2}", new Object[]{ command,input, retStr });
			return retStr;
		}
		finally
		{
			logger.exiting("IPAPIBean","executeCommand",retStr);
		}
	}
	/**
	 * Failures are logged and swallowed, so the caller gets null rather than an exception.
	 */
	public List broadcast(String netAddress, String netmask, int timeout)
	{
		Object param[] = new Object[3];
		param[0] = netAddress;
		param[1] = netmask;
		param[2] = new Integer(timeout);
		logger.entering("IPAPIBean","broadcast",param);
		List retList = null;
		try
		{
			retList = ipUtil.performBroadcast(netAddress, netmask, timeout);
			logger.log(Level.FINEST," The list of IP's returned on broadcast for {0} with netmask {1} are {2}", new Object[]{ netAddress,netmask,retList });
		}
		catch(Exception e)
		{
			logger.logp(Level.WARNING,"IPAPIBean","getAliveDevices",e.getMessage(),e);
		}
		finally
		{
			logger.exiting("IPAPIBean","broadcast",retList);
		}
		return retList;
	}
	/**
	 * Each address is tested with the given addressID, so that address's configured discovery
	 * options decide how it is probed. An address whose probe throws is logged and left out.
	 */
	public List getAliveDevices(String netAddress, String netmask, Long addressID)throws IPException
	{
		Object param[] = new Object[2];
		param[0] = netAddress;
		param[1] = netmask;
		logger.entering("IPAPIBean","getAliveDevices",param);
		long startId = IpUtil.getAddrLong(netAddress);
		long numips = IpUtil.getNumIPs(netAddress,netmask);
		ArrayList vect = new ArrayList();
		try
		{
			// The first decrement and the start from ++startId skip the first and last addresses
			// of the range (getNumIPs gives its size less one). Example: numips 3 from x.0 probes x.1 and x.2.
			for(numips--;numips-->0;)
			{
				String ip = IpUtil.convertAddr(++startId);
				try
				{
					if(evaluateResponse("ping",ip,addressID))
					{
						logger.log(Level.FINEST,"{0} is alive",ip);
						vect.add(ip);
					}
				}
				catch(Exception e)
				{
					logger.logp(Level.WARNING,"IPAPIBean","getAliveDevices",e.getMessage(),e);
				}
			}
		}
		finally
		{
			logger.exiting("IPAPIBean","getAliveDevices",vect);
		}
		return vect;
	}
	/**
	 * Passes addressID 0 instead of null, which skips the plain-ping shortcut and loads the
	 * AddressConfiguration row with ADDRESSID 0. The String cast sits outside the inner try, so a
	 * non-String element stops the whole call.
	 */
	public List getAliveDevices(List devices)
	{
		Object param[] = new Object[1];
		param[0] = devices;
		logger.entering("IPAPIBean","getAliveDevices",param);
		ArrayList returnVect = new ArrayList();
		try
		{
			for(int i=0;i<devices.size();i++)
			{
				String currentIp = (String)devices.get(i);
				try
				{
					if(evaluateResponse("ping",currentIp,new Long(0)))
					{
						logger.log(Level.FINEST,"{0} is alive",currentIp);
						returnVect.add(currentIp);
					}
				}catch(Exception e)
				{
					logger.logp(Level.WARNING,"IPAPIBean","getAliveDevices",e.getMessage(),e);
				}
			}
		}
		finally
		{
			logger.exiting("IPAPIBean","getAliveDevices",returnVect);
		}
		return returnVect;
	}

	public String getMACAddress(String host)
	{
		Object param[] = new Object[1];
		param[0] = host;
		logger.entering("IPAPIBean","getMACAddress",param);
		String retStr = null;
		logger.exiting("IPAPIBean","getMACAddress",retStr);
		return retStr;
	}

	/**
	 * A null addressID makes a "ping" try IpUtil.pingHost first.
	 */
	public boolean evaluateResponse(String operation, String input) throws IPException
	{
		return evaluateResponse(operation, input, null);
	}

	public boolean evaluateResponse(String operation, String input,Long addressID) throws IPException
	{
		Object param[] = new Object[3];
		param[0] = operation;
		param[1] = input;
		param[2] = addressID;
		logger.entering("IPAPIBean","evaluateResponse",param);
		boolean b = false;
		try
		{
			// Any operation other than "ping" goes straight to the command-and-pattern check
			// below.
			if(operation.equals("ping"))
			{
				// A plain ping's true or false is returned at once. Only an exception falls
				// through to the configuration lookup, which then runs with a null ADDRESSID.
				if(addressID == null)
				{
					try
					{
						b = IpUtil.pingHost(input);
						return b;
					}
					catch(Exception e)
					{
						// a failed plain ping falls through to the configured discovery
					}
				}
				DataObject addressConf, portList;
				Row row = new Row("AddressConfiguration");
				row.set("ADDRESSID",addressID);
				addressConf = IpUtil.getPersistence().get("AddressConfiguration",row);
				// Both columns are cast to Boolean and unboxed, so a null value throws and ends up
				// as an IPException.
				boolean useTcpDisc = ((Boolean)addressConf.getFirstValue("AddressConfiguration","USE_TCP_DISCOVERY")).booleanValue();
				boolean useIcmpDisc = ((Boolean)addressConf.getFirstValue("AddressConfiguration","USE_ICMP_DISCOVERY")).booleanValue();
				// NMAP is on when the property is unset. When it is set, Boolean.getBoolean reads
				// it and gives true only for "true" in any case. So unset gives true, "false"
				// gives false and "TRUE" gives true.
				String nmapDisc = System.getProperty("USE_NMAP_DISCOVERY");
				boolean useNMapDisc = nmapDisc == null ? true : Boolean.getBoolean("USE_NMAP_DISCOVERY");
				if (useNMapDisc)
				{
					logger.log(Level.INFO,"NMAP discovery enabled for the ipaddress {0}",input);
					List ipAddresses = new ArrayList();
					ipAddresses.add(input);
					try
					{
						DiscoveryEngine engine = new DiscoveryEngine(addressID, ipAddresses, null, null, null);
						b = engine.isHostAlive(input);
					}
					catch (Exception pex)
					{
						logger.log(Level.FINEST,"Exception while doing NMAP discovery for the ipaddress {0}",input);
						b = false;
					}
					// A negative NMAP result or an NMAP exception does not end the check; TCP and
					// then ICMP still run.
					if (b)
					{
						logger.log(Level.FINEST,"NMAP discovery successful for the ipaddress {0}",input);
						return b;
					}                    
				}
				// Ports are tried in TCPPortList row order with the configured connect timeout,
				// and the first port that answers returns true.
				if (useTcpDisc)
				{
					Integer tcpConnTout = (Integer) addressConf.getFirstRow("AddressConfiguration").get("TCP_CONNECT_TIMEOUT");
					int tcpConnTimeout = tcpConnTout.intValue();
					logger.log(Level.FINEST,"TCP discovery enable with a connection timeout value of {0}",tcpConnTout);
					portList = IpUtil.getPersistence().get("TCPPortList",(Criteria) null);
					Iterator portsIt = portList.getRows("TCPPortList");
					while(portsIt.hasNext())
					{
						row = (Row) portsIt.next();
						Integer portInt = (Integer) row.get("PORT");
						int port = portInt.intValue();
						logger.log(Level.INFO,"Port {0}",portInt);
						b = IpUtil.pingHost(input, port, tcpConnTimeout);
						if (b)
							return b;
					}
				}
				// Every earlier success has already returned, so with ICMP off the result here is
				// false.
				if (!useIcmpDisc)
				{
					logger.log(Level.INFO,"ICMP discovery is disabled");
					return b;
				}
			}
			// The first Parser row's pattern is searched anywhere in the command output, and a
			// true NEGATE in BooleanParser inverts the result. For example, a match with NEGATE
			// true gives false.
			DataObject dao = IpUtil.getCommand(operation);         
			logger.log(Level.FINEST, " DataObject {0} is returned for the operation {1}", new Object[]{dao, operation});
			logger.log(Level.FINE,"Going to execute command",dao);
			String str = ipUtil.executeCommand(input, dao);
			Row row = dao.getFirstRow("Parser");
			Row boolRow = dao.getFirstRow("BooleanParser");
			Pattern p = Pattern.compile((String) row.get("PATTERNSTRING"));
			Matcher m = p.matcher(str);
			b = m.find();
			Boolean negate = (Boolean) boolRow.get("NEGATE");
			if(negate.booleanValue() == true)
			{
				return !b;
			}
			return b;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Every exception, including lookup and cast failures, is rethrown as IPException with
			// the original as its cause.
			throw new IPException(e.getMessage(),e);
		}
		finally
		{
			logger.exiting("IPAPIBean","evaluateResponse",new Boolean(b));
		}
	}

	/**
	 * The command's GROUPPARSERID selects the Parser, GroupParser and ResponseGroups rows that
	 * drive parsing. Any exception is rethrown as an IPException carrying only its message.
	 */
	public List getParsedResponse(String operation, String input) throws IPException
	{
		Object param[] = new Object[2];
		param[0] = operation;
		param[1] = input;
		logger.entering("IPAPIBean","getParsedResponse",param);
		try
		{         
			DataObject dao = IpUtil.getGroupParserCommand(operation);
			String str = ipUtil.executeCommand(input,dao);
			logger.log(Level.FINEST,"Output on executing command with input {0} and DO {1} is {2}", new Object[]{ input,dao, str });
			Row row = dao.getFirstRow("Command");
			Row grpRow = new Row("Parser");
			grpRow.set("PARSERID",row.get("GROUPPARSERID"));
			List tablesList = new ArrayList();
			tablesList.add("Parser");
			tablesList.add("GroupParser");
			tablesList.add("ResponseGroups");
			DataObject bdao = IpUtil.getPersistence().get(tablesList,grpRow);
			logger.log(Level.FINEST,"Group parser DO obtained is {0}",bdao);
			row = bdao.getFirstRow("GroupParser");
			return parseNewLinePattern(str,row,null,bdao);
		}
		catch(DataAccessException e)
		{
			throw new IPException(e.getMessage());
		}
		catch(Exception e)
		{
			throw new IPException(e.getMessage());
		}
		finally
		{
			logger.exiting("IPAPIBean","getParsedResponse");
		}
	}
	/**
	 * Runs a single find with the first Parser row linked to the group parser row. If
	 * ResponseGroups holds "*", every group is kept, including index 0, the whole match; otherwise
	 * only the groups whose index matches a GROUPID are kept. For example, "(\w+) (\d+)" on "eth0
	 * 10" gives ["10"] for GROUPID "2" and ["eth0 10","eth0","10"] for "*". One list is appended
	 * per record, and only if something was kept. A record with no match adds nothing.
	 */
	private List parseOther(String str,Row grpParserRow,List retVect,DataObject dao) throws DataAccessException
	{
		Object param[] = new Object[4];
		param[0] = str;
		param[1] = grpParserRow;
		param[2] = retVect;
		param[3] = dao;
		logger.entering("IPAPIBean","parse",param);
		try
		{
			if(retVect == null)
				retVect = new ArrayList();
			ArrayList vect = null;
			Row row = dao.getFirstRow("Parser",grpParserRow);
			Pattern p = Pattern.compile((String) row.get("PATTERNSTRING"));
			Matcher m = p.matcher(str);
			boolean b = m.find();
			if(b)
			{
				int count = m.groupCount();
				// Index 0 is the whole match; the numbered groups run from 1 to groupCount.
				for(int i=0;i<=count;i++)
				{
					// containsValue uses up the iterator it is given, so each check needs a fresh
					// getRows call.
					Iterator it1 = dao.getRows("ResponseGroups",grpParserRow);
					if(containsValue(it1,"*"))
					{
						String subStr = m.group(i);
						if(vect == null)
							vect = new ArrayList();
						vect.add(subStr);
						continue;
					}
					Iterator it2 = dao.getRows("ResponseGroups",grpParserRow);
					if(containsValue(it2,i + ""))
					{
						String subStr = m.group(i);
						if(vect == null)
							vect = new ArrayList();
						vect.add(subStr);
					}
				}
				if(vect != null)
					retVect.add(vect);
			}
			return retVect;
		}
		finally
		{
			logger.exiting("IPAPIBean","parse",retVect);
		}
	}

	/**
	 * String str will be a series of groups separated with a particular pattern say "(..*)" and each
	 * group will result in a grouping vector. 
	 */			
	private List parseNewLinePattern(String str, Row grpParserRow, List retVect, DataObject dao) throws DataAccessException
	{
		Object param[] = new Object[4];
		param[0] = str;
		param[1] = grpParserRow;
		param[2] = retVect;
		param[3] = dao;
		logger.entering("IPAPIBean","parse",param);
		try
		{
			if(retVect == null)
				retVect = new ArrayList();
			// Each pass cuts one record off the front of str. The loop ends when no separator
			// remains, and the rest of the text, which may be empty, is parsed as the last record.
			// A null NEWLINEPATTERN hands the whole string to parseOther. A separator at position
			// 0 produces no record.
			while(true)
			{
				String newLinePattern = (String) grpParserRow.get("NEWLINEPATTERN");
				if(newLinePattern == null)
					return parseOther(str,grpParserRow,retVect,dao);
				Pattern p = Pattern.compile(newLinePattern);
				String tempStr = str;
				Matcher m = p.matcher(str);
				if(m.find())
				{
					// Text before each separator is parsed as one record. The whole separator is
					// skipped: "a\r\nb" gives records "a" and
					// "b".
					int index = m.start();
					if(index != 0)
						parseOther(str.substring(0,index),grpParserRow,retVect,dao);
					// Math.max removes at least one character, so a separator that matches the
					// empty string cannot loop forever. For example, "x*" on "ab" matches empty at
					// 0, which drops "a" and leaves "b".
					str = str.substring(Math.max(m.end(), index + 1));
				}
				else
				{
					str = tempStr;
					logger.log(Level.FINEST,"Newline parsed string is {0}",tempStr);
					return parseOther(str,grpParserRow,retVect,dao);
				}
			}
		}
		finally
		{
			logger.exiting("IPAPIBean","parse",retVect);
		}
	}

	/**
	 * Compares GROUPID as a string and stops at the first equal value, leaving the iterator partly
	 * used. A null GROUPID throws.
	 */
	private boolean containsValue(Iterator it, String value)
	{
		while(it.hasNext())
		{
			Row row = (Row) it.next();
			String groupId = (String) row.get("GROUPID");
			if(groupId.equals(value))
				return true;
		}
		return false;
	}	
	
}
