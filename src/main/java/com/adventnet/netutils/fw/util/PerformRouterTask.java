/*
 * Manages router records for subnet management and ARP/MAC refresh. It reads router and CLI login
 * fields from HTTP requests, checks a candidate router over SNMP, ping and a Telnet login, and
 * writes RouterDetails and RouterCLI rows through DataAccess. Validation runs from
 * getCredentialTable into validateRouter or getErrorMessage; these pick SNMP-only, CLI-only or
 * combined checks and end in the device-type dispatch of checkValidRouterAndSwitch. Each subnet
 * discovery call starts its own thread. That thread loads the routers, walks several SNMP tables
 * on each one, imports valid subnets into a new learned IPAM group, sets each router's STATUS, and
 * finally sends email and syslog alerts. Apart from database rows, the only shared state touched
 * is RouterTask.routerIDList.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.me.opmanager.rebrand.RebrandingUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.cli.CLIRouter;
import com.adventnet.netutils.cli.CiscoDevices;
import com.adventnet.netutils.cli.FortinetDevices;
import com.adventnet.netutils.cli.FoundryDevices;
import com.adventnet.netutils.cli.HPDevices;
import com.adventnet.netutils.cli.HuaweiDevice;
import com.adventnet.netutils.cli.PaloAltoDevices;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.NetUtilsUserHistory;
import com.adventnet.netutils.fw.StandardErrorCodes;
import com.adventnet.netutils.fw.Syslog;
import com.adventnet.netutils.fw.alert.IPAMAlert;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.login.AuthConstants;
import com.adventnet.netutils.ipam.IPAMTreeAction;
import com.adventnet.netutils.lanmgmt.RogueUtils;
import com.adventnet.netutils.networkmgmt.IPAddressScanAction;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.calvodex.server.pns.PNSProvider;

import java.net.InetAddress;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Nearly every member is static. The subnet-discovery path is instance-based because
 * DiscoverSubnets is an inner class, so it needs an enclosing PerformRouterTask instance; callers
 * must therefore create one before calling discoverSubnets(Long[]).
 */
public class PerformRouterTask
{
    private static Logger logger = Logger.getLogger(PerformRouterTask.class.getName());

	/**
	 * Fetches the ARP information from the router and updates the MAC cache.
	 */
	public static void updateMAC(String router, String community, int port, int retries,
		int timeout)
	{
		// Any failure in the fetch is logged and swallowed. The RogueUtils alert below therefore
		// runs even when no ARP data was read. The DNS flag comes from SPMUtil and is passed
		// straight through, as is the trailing 0.
		MacToIPDataRetriever ipRetriever = new MacToIPDataRetriever();
		try
		{
			ipRetriever.startFetchMacIPDataAndAddQue(router, community, port,retries, timeout,SPMUtil.isResolveDnsForRouter(), 0);
		}
		catch (Exception e)
		{
            logger.log(Level.WARNING,"PerformRouterTask : updateMAC() : Exception e ",e);
		}

		RogueUtils.sendAlertMessage();
		logger.log(Level.WARNING, "Framework : PerformRouterTask : updateMAC() : MAC cache updated.");
	}

	/**
	 * Same flow as updateMAC, but the host and the security settings come only from the
	 * snmpv3credential table. Unlike updateMAC, it sends no RogueUtils alert afterwards.
	 */
	public static void getARPSNMPV3AndUpdateMAC( int port,int retries,int timeout, Hashtable snmpv3credential)
	{
		MacToIPDataRetriever ipRetriever = new MacToIPDataRetriever();
		try
		{
		        ipRetriever.startFetchMacIPDataAndAddQue( port, retries, timeout, SPMUtil.isResolveDnsForRouter(), snmpv3credential);
		}
		catch (Exception e)
		{
			 logger.log(Level.WARNING," PerformRouterTask : getARPSNMPV3AndUpdateMAC() : Exception e ",e);
		}		
	
		logger.log(Level.WARNING, "Framework : PerformRouterTask : getARPSNMPV3AndUpdateMAC() : MAC cache updated.");
	}
	public static Hashtable getCredentialTable(HttpServletRequest request)
	{
		// Every string key is always present, and a missing request parameter is stored as "". The
		// cliOption key is added only when the protocol resolves to TELNET (1) or SSH (3), so
		// callers must handle its absence.
		Hashtable credentialTable = new Hashtable();
		try
		{

			String username = request.getParameter("username");
			String cliPWord = request.getParameter("password");

			String prompt = request.getParameter("prompt");

			String deviceType = request.getParameter("deviceType");

			String enUserName = request.getParameter("enUserName");
			String enPassword = request.getParameter("enPassword");

			String enPrompt = request.getParameter("enPrompt");

			String telnetOption = request.getParameter("selectOption");

			String temp = (deviceType != null) ? deviceType : "";

			// deviceType
			credentialTable.put("deviceType", temp);

			temp = (username != null) ? username : "";
			credentialTable.put("username", temp);

			temp = (cliPWord != null) ? cliPWord : "";
			credentialTable.put("password", temp);

			temp = (prompt != null) ? prompt : "";
			credentialTable.put("prompt", temp);

			temp = (enUserName != null) ? enUserName : "";
			credentialTable.put("enUserName", temp);

			temp = (enPassword != null) ? enPassword : "";
			credentialTable.put("enPassword", temp);

			temp = (enPrompt != null) ? enPrompt : "";
			credentialTable.put("enPrompt", temp);


			// An empty selectOption together with a non-empty password counts as TELNET. Example:
			// selectOption "" and password "x" give cliOption 1. A null selectOption, or any value
			// other than TELNET or SSH, leaves the cliOption key out entirely.
			if(telnetOption != null){
			if ((telnetOption.length()==0) && (cliPWord != null && cliPWord.length()>0))
					telnetOption ="TELNET";
			}

			if ((telnetOption != null) && (telnetOption.equals("TELNET")))
				credentialTable.put("cliOption", new Integer(1));
			else if ((telnetOption != null) && (telnetOption.equals("SSH")))
				credentialTable.put("cliOption", new Integer(3));
		}
		catch (Exception e)
		{
			// On an exception the table is returned as filled so far, so later keys may be
			// missing.
			e.printStackTrace();
		}
		return credentialTable;
	}
	
	/**
	 * Returns null on success, or else an error key or message. SNMPv3 routers go through an SNMP
	 * ping plus a CLI check, and all other routers go through getErrorMessage. A router that
	 * passes is then rejected if its resolved IP already exists in RouterDetails. The index
	 * parameter is not read here.
	 */
	public static String validateRouter(HttpServletRequest request,String routerName, String community, int index, int snmpPort, int snmpRetries,
			int snmpTimeout, int snmpVersion,Hashtable snmpRouterV3Credentials)
	{

		String errorMsg = null;
		try
		{
			Hashtable credentialTab=getCredentialTable(request);		

			if(snmpRouterV3Credentials!=null){
				SnmpPing snmpPing=new SnmpPing();
                                // The SNMPv3 ping uses only the credential table for its target,
                                // not routerName.
                                if(!snmpPing.snmpping(snmpPort, snmpRetries, snmpTimeout,snmpRouterV3Credentials))
				{
                                   // checkAlivenessNew returns null when the host answers. So a
                                   // live host that ignores SNMPv3 gets the NO_RESPONSE_SNMP key,
                                   // while an unreachable host keeps the aliveness error instead.
                                   errorMsg = InputValidator.checkAlivenessNew(routerName);
                                   if(errorMsg==null)
				    {
				    	logger.log(Level.WARNING, "validateRouter() Ping check succeeded for router {0}", new Object[] { routerName });
				        errorMsg="opu.ql.NO_RESPONSE_SNMP";
				    }
				}
				// The CLI login check runs only after the SNMP stage has passed, so a router that
				// fails SNMP never gets a Telnet attempt.
				if(errorMsg== null){
					errorMsg=checkValidRouterAndSwitch(routerName,credentialTab);
				}

			}else{

				// For routers without SNMPv3 credentials, getErrorMessage decides from the
				// community and password which checks to run.
				errorMsg = getErrorMessage(credentialTab, routerName, community, snmpPort, snmpRetries, snmpTimeout, snmpVersion);
			}
			// A result that is only whitespace counts as success. The private
			// checkValidRouterAndSwitch returns " " for an unrecognised device type, and that
			// value passes this test.
			if (errorMsg == null || errorMsg.trim().length()==0)
			{
				NetUtilities n = new NetUtilities();
				// Duplicates are found by resolved IP, not by name. A router entered once by
				// hostname and once by address is therefore still caught.
				String newRouterIP = n.getIP(routerName);

				SelectQuery query = new SelectQueryImpl(new Table("RouterDetails"));
				query.addSelectColumn(new Column(null, "*"));
				Criteria ipCriteria = new Criteria(new Column("RouterDetails", "IPADDRESS"), newRouterIP, QueryConstants.EQUAL);
				query.setCriteria(ipCriteria);
				DataObject data = DataAccess.get(query);

				if ((data != null) && (data.size("RouterDetails") > 0))
					errorMsg="opu.router.ROUTER_ALREADY_ADDED";
			}
		}
		catch (Exception e)
		{
			// If an exception occurs, whatever errorMsg held at that point is returned, and that
			// may be null.
			e.printStackTrace();
		}
		return errorMsg;
	}

	
	/**
	 * This overload skips the duplicate-IP lookup. When snmpRouterV3Credentials is null it runs no
	 * check at all and returns null.
	 */
	public static String validateRouter(HttpServletRequest request,String routerName,int snmpPort, int snmpRetries,
			int snmpTimeout,Hashtable snmpRouterV3Credentials)
	{

		String errorMsg = null;
		try
		{
			Hashtable credentialTab=getCredentialTable(request);		

			if(snmpRouterV3Credentials!=null){
				SnmpPing snmpPing=new SnmpPing();
                            if(!snmpPing.snmpping(snmpPort, snmpRetries, snmpTimeout,snmpRouterV3Credentials))
				{
                                    errorMsg = InputValidator.checkAlivenessNew(routerName);
                                   if(errorMsg==null)
				    {
				    	logger.log(Level.WARNING, "validateRouter() Ping check succeeded for router {0}", new Object[] { routerName });
				        errorMsg="opu.ql.NO_RESPONSE_SNMP";
				    }

				}
				if(errorMsg== null){
					errorMsg=checkValidRouterAndSwitch(routerName,credentialTab);
				}

			}	

		}
		catch(Exception e)
	{
		e.printStackTrace();
		logger.log(Level.WARNING,"validateRouter() Device {0} Exception {1}",new Object[]{routerName,e});
	} 
		return errorMsg;

	}

	/**
	 * Chooses the checks from which credentials are present: SNMP plus CLI when both the community
	 * and the password are non-empty, SNMP only when there is a community but no password, and
	 * ping plus CLI when there is a password but no community. With neither, it returns null and
	 * no check is made.
	 */
	public static String getErrorMessage(Hashtable credentialTable,String routerName,String community,int snmpPort,
			int snmpRetries,int snmpTimeout,int snmpVersion)
	{
		String cliPassword =null;
		// An empty password is treated the same as a missing one. Example: community "c" with
		// password "" takes the SNMP-only branch.
		if(credentialTable!=null){

			cliPassword=(String)credentialTable.get("password");
			if(cliPassword!=null){
				if(cliPassword.length()==0)
					cliPassword=null;
			}
		}
		String errorMsg =null;
		try
		{
		
			logger.log(Level.WARNING,"PerformRouterTask$ getErrorMessage() routerName--> {0} ",new Object []{routerName});
			if (cliPassword !=null && community !=null && community.length() >0 && cliPassword.length() >0 )
			{

				// The CLI login check runs only when the SNMP node check returned null.
				errorMsg=InputValidator.validateSNMPNode(routerName,community,snmpPort,snmpRetries,snmpTimeout,snmpVersion);
				if(errorMsg==null)
				{
					errorMsg=checkValidRouterAndSwitch(routerName,credentialTable);
				}
				logger.log(Level.WARNING,"PerformRouterTask$ getErrorMessage() snmp and cli or ssh only errorMsg-->{0}",errorMsg);
				
			}
			else if (community !=null && community.length() >0 &&  cliPassword ==null )
			{
				logger.log(Level.WARNING,"second conditional block callled...........");
				errorMsg=InputValidator.validateSNMPNode(routerName,community,snmpPort,snmpRetries,snmpTimeout,snmpVersion);
				logger.log(Level.WARNING,"PerformRouterTask$ getErrorMessage() snmp only errorMsg-->{0}",errorMsg);
			}
			else if (cliPassword !=null && cliPassword.length()!=0)
			{

				// check whether the system is alive or not
				errorMsg=InputValidator.checkAlivenessNew(routerName);
				if(errorMsg == null)
				{
					errorMsg=checkValidRouterAndSwitch(routerName,credentialTable);
				}
				logger.log(Level.WARNING,"PerformRouterTask$ getErrorMessage() cli or ssh only errorMsg-->{0}",errorMsg);
			}
			logger.log(Level.WARNING,"getErrorMessage() final errorMsg--> {0} ",new Object[]{errorMsg});

		}
		catch(Exception e)
		{

			// Exceptions are logged only, and the message computed so far is returned.
			logger.log(Level.WARNING,"PerformRouterTask$ getErrorMessage() --Exception -->{0}",e);

		}
		
		return errorMsg;
	}

	/**
	 * Sends the CLI check to the CLIRouter subclass that matches the deviceType string and returns
	 * that subclass's error key. An empty or missing type returns null, which means no CLI check.
	 * A type that matches no branch returns the initial " ".
	 */
	private static String checkValidRouterAndSwitch(String routerName,Hashtable credentialTable){
		
		CLIRouter cliDevice=null;
		String deviceType=(String)credentialTable.get("deviceType");
		logger.log(Level.WARNING,"checkValidRouterAndSwitch() - Log for Customer-Exception routerName--> {0} with deviceType--> {1} ",new Object[]{routerName,deviceType});
		// This default instance serves the first branch; every other branch replaces it with its
		// own subclass.
		cliDevice=new CiscoDevices();
		String errorKey=" ";
		if ((deviceType == null) || (deviceType.trim().length() == 0)){
	    	return null;
	    }
		if (deviceType.equals("cisco")){
			errorKey=cliDevice.checkValidCliDevice(routerName, credentialTable);
		} else if (deviceType.equals("foundry")){
			cliDevice=new FoundryDevices();
			errorKey=cliDevice.checkValidCliDevice(routerName, credentialTable);
		} else if (deviceType.equals("hp")){
			cliDevice=new HPDevices();
			errorKey=cliDevice.checkValidCliDevice(routerName, credentialTable);
		} else if (deviceType.equals("paloalto")){
			cliDevice=new PaloAltoDevices();
			errorKey=cliDevice.checkValidCliDevice(routerName, credentialTable);
		} else if (deviceType.equals("fortinet")){
			cliDevice=new FortinetDevices();
			errorKey=cliDevice.checkValidCliDevice(routerName, credentialTable);
	    } else if (deviceType.equals("huawei")){
			cliDevice=new HuaweiDevice();
			errorKey=cliDevice.checkValidCliDevice(routerName, credentialTable);
			}
		logger.log(Level.WARNING,"checkValidRouterAndSwitch() --Log for Customer errorMsg--> {0} ",new Object[]{errorKey});
		return errorKey;
	}

	
	/**
	 * Checks the CLI credentials by opening and then closing a Telnet session on port 23. Login
	 * failure, connection failure and any other exception each map to a fixed English message. It
	 * returns null when the session opens.
	 */
	public static String checkValidRouterAndSwitch(Hashtable getCretentialTable, String routerName)
	{
		
			String errorMsg=null;
			try
			{
				if(getCretentialTable!=null){
					String passPrompt="";
					String userName ="";
					String cliPWord=(String)getCretentialTable.get("password");
					String prompt=(String)getCretentialTable.get("prompt");
					String deviceType=(String)getCretentialTable.get("deviceType");
					logger.log(Level.WARNING,"checkValidRouterAndSwitch() routerName--> {0} with prompt -->{1} deviceType -->{2}",
							new Object [] {routerName,prompt,deviceType});
					if (cliPWord != null) {
						cliPWord = cliPWord.trim();
					}
					if (prompt != null) {
						prompt = prompt.trim();
						// The prompt is trimmed and then mapped through getCliSysPrompt, so form
						// words such as "hash" become the real prompt character before login.
						prompt = getCliSysPrompt(prompt);
					}
					if (deviceType != null) {
						deviceType = deviceType.trim();
					}
					TelnetProtocolOptionsImpl tpi = new TelnetProtocolOptionsImpl();
					// The password prompt is matched on ":" alone.
					passPrompt=":";
					// For the device type checked first, a carriage return is appended to the
					// password. That type gets no login name.
					if (deviceType.equals("foundry") ){
						cliPWord = cliPWord + "\r";
					}
					else if (deviceType.equals("hp") || deviceType.equals("cisco") )
					{
						userName = (String) getCretentialTable.get("username");
						// A login name and a ":" login prompt are set only when the stored
						// username is not a single space. A null username also passes this test
						// and is handed to setLoginName.
						if (!" ".equals(userName))
						{
						 String loginPrompt =  ":" ;
						 tpi.setLoginPrompt(loginPrompt);
						 tpi.setLoginName(userName);
						}
					}
					tpi.setRemoteHost(routerName);
					// The port is fixed at 23 whatever the stored protocol option is, so this
					// check always uses Telnet.
					tpi.setRemotePort(23);
					tpi.setPasswdPrompt(passPrompt);
					tpi.setPassword(cliPWord);
					tpi.setPrompt(prompt);
					CLISession session = null;
					try
					{
						// Construction and open() are both inside the try, so a failure in either
						// one is classified by the catch below.
						session = new CLISession(tpi,false);
						session.open();
					}
					catch (Exception e)
					{
						if (e instanceof LoginException) {
						logger.log(Level.WARNING,"Login failed $$$$$$$$$$$$$$$$ :: {0}",routerName);
						errorMsg ="Login failed: Password or Prompt are incorrect!";
					}
					else if( e instanceof ConnectException ) {
						logger.log(Level.WARNING,"Unable to connect $$$$$$$$$$$4 :: {0}",routerName);
						errorMsg ="Unable to connect";
					}
					else
					{
						errorMsg="Please give the right Device to Add!";
					}
		}	
			   finally{
				// The session is closed on every path once it has been constructed.
				if (session != null) session.close();
			   }
	      }

			}catch(Exception e){
				e.printStackTrace();
			
			}
		
			return errorMsg;

	}

	public static void addRouterFromDHCP(HttpServletRequest request)
	{
		try
		{
			// Inserts a new router keyed by the DHCP server address, together with its CLI row, in
			// one DataAccess.add call. Failures are logged and not rethrown.
			String username = request.getParameter("username");
			String cliPWord = request.getParameter("password");
			String prompt = request.getParameter("prompt");
			String deviceType = request.getParameter("deviceType");
			String dhcpServer = request.getParameter("dhcpServerAddress");

			String enabledUsername = request.getParameter("enUserName");
			String enabledPassword = request.getParameter("enPassword");
			String enabledPrompt = request.getParameter("enPrompt");

			String selectedCliOption=request.getParameter("selectOption");
			int cliOption=0;
			// Only the exact value "SSH" (after trimming) selects 3; anything else, including a
			// missing parameter, gives 1. This differs from getCredentialTable, which omits
			// cliOption in that case.
			if(selectedCliOption!=null && selectedCliOption.trim().equals("SSH"))
				cliOption=3;
			else
				cliOption=1;

			logger.log(Level.WARNING,"PerformRouterTask : addRouterFromDHCP() : CLI info deviceType {0}",new Object []{deviceType});
			DataObject data = DataAccess.constructDataObject();
			NetUtilities n = new NetUtilities();
			
			Row routerRow = new Row("RouterDetails");
			routerRow.set("ROUTERNAME", dhcpServer);
			routerRow.set("IPADDRESS", n.getIP(dhcpServer));
			// SNMP version is always stored as 1 for DHCP-added routers.
			routerRow.set("SNMP_VERSION", 1);
			routerRow.set("LASTUPDATETIME", new Timestamp(System.currentTimeMillis()));
			// DISPLAY_NAME is written only when XSSUtil finds nothing suspicious. Otherwise the
			// column is left unset, and the request is not rejected.
			if(!XSSUtil.detectXSS(request.getParameter("DisplayName")))
			{
				routerRow.set("DISPLAY_NAME",request.getParameter("DisplayName"));
			}
			String owner = (String) request.getSession().getAttribute("userName");
			// With no logged-in user in the session, the owner falls back to the default admin
			// user.
			owner = (owner == null) ? CommonUtil.getDefaultAdminUser() : owner;
			routerRow.set("OWNER", owner);
			routerRow.set("CREDENTIALID",request.getAttribute("CredentialId"));
			data.addRow(routerRow);

			routerRow.set("CLIOPTION", new Integer(cliOption));

			Row cliRow = new Row("RouterCLI");
			// The CLI row takes its RID from the router row's ID inside the same DataObject, so
			// both rows are added together.
			cliRow.set("RID", routerRow.get("ID"));
			cliRow.set("DEVICETYPE", deviceType);
			cliRow.set("USERNAME", username);
			cliRow.set("PASSWORD", cliPWord);
			cliRow.set("SYSPROMPT", prompt);
			cliRow.set("ENUSERNAME", enabledUsername);
			cliRow.set("ENABPASSWORD", enabledPassword);
			cliRow.set("ENABSYSPROMPT", enabledPrompt);
			data.addRow(cliRow);
			DataAccess.add(data);

		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING,"PerformRouterTask : addRouterFromDHCP() : Exception occured while adding router ",ex);
			ex.printStackTrace();
		}

	}


public static void updateRouterFromDHCP(HttpServletRequest request, DataObject data,String dhcpServerIP)
	{
		// Rewrites an existing router found by its old IP (dhcpServerIP) in the supplied
		// DataObject, then rewrites its RouterCLI row. The new name and IP come from the
		// dhcpServerAddress parameter.
		try
		{
			String username = request.getParameter("username");
			String cliPWord = request.getParameter("password");
			String prompt = request.getParameter("prompt");
			String deviceType = request.getParameter("deviceType");
			String dhcpServer = request.getParameter("dhcpServerAddress");

			String enabledUsername = request.getParameter("enUserName");
			String enabledPassword = request.getParameter("enPassword");
			String enabledPrompt = request.getParameter("enPrompt");

			String selectedCliOption=request.getParameter("selectOption");
			int cliOption=0;
			if(selectedCliOption!=null && selectedCliOption.trim().equals("SSH"))
				cliOption=3;
			else
				cliOption=1;

		 
			logger.log(Level.WARNING,"PerformRouterTask : addRouterFromDHCP() : CLI info deviceType {0}",new Object []{deviceType});
			
			NetUtilities n = new NetUtilities();
			
			// If no row matches dhcpServerIP, the set call below throws and the whole update is
			// skipped through the catch.
			Row routerRow = data.getRow("RouterDetails",new Criteria(new Column("RouterDetails", "IPADDRESS"), dhcpServerIP, QueryConstants.EQUAL));
			routerRow.set("ROUTERNAME", dhcpServer);
			routerRow.set("IPADDRESS", n.getIP(dhcpServer));
			routerRow.set("SNMP_VERSION", 1);
			routerRow.set("LASTUPDATETIME", new Timestamp(System.currentTimeMillis()));
			String owner = (String) request.getSession().getAttribute("userName");
			owner = (owner == null) ? CommonUtil.getDefaultAdminUser() : owner;
			routerRow.set("OWNER", owner);
			routerRow.set("CREDENTIALID",request.getAttribute("CredentialId"));
			if(!XSSUtil.detectXSS(request.getParameter("DisplayName")))
			{
						routerRow.set("DISPLAY_NAME",request.getParameter("DisplayName"));
			}
			routerRow.set("CLIOPTION", new Integer(cliOption));
			data.updateRow(routerRow);
			// The router update is committed here, before the CLI row is read. A failure in the
			// CLI part therefore leaves the router change in place.
			DataAccess.update(data);

			// The RouterCLI row is re-read by RID from the database instead of taken from the
			// caller's DataObject.
			Criteria criteria = new Criteria(new Column("RouterCLI", "RID"), (Long) routerRow.get("ID"), QueryConstants.EQUAL);
			data = DataAccess.get("RouterCLI", criteria);
			Row cliRow = data.getRow("RouterCLI");
			cliRow.set("RID", routerRow.get("ID"));
			cliRow.set("DEVICETYPE", deviceType);
			cliRow.set("USERNAME", username);
			cliRow.set("PASSWORD", cliPWord);
			cliRow.set("SYSPROMPT", prompt);
			cliRow.set("ENUSERNAME", enabledUsername);
			cliRow.set("ENABPASSWORD", enabledPassword);
			cliRow.set("ENABSYSPROMPT", enabledPrompt);
			data.updateRow(cliRow);
			DataAccess.update(data);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING,"PerformRouterTask : addRouterFromDHCP() : Exception occured while adding router ",ex);
			ex.printStackTrace();
		}

	}


	public static void addNewRouter(String routerName, String community, int cliOption,int snmpVersion,
			Hashtable snmpRouterV3Credentials,HttpServletRequest request)
	{
		// Stores the router and, when cliOption is non-zero, its CLI row, then queues the router
		// ID and runs a RouterTask at once. Only DataAccessException is caught here; other
		// exceptions from the insert propagate to the caller.
		try
		{
				NetUtilities n = new NetUtilities();
				DataObject data = DataAccess.constructDataObject();
				
				Row routerRow = new Row("RouterDetails");
				routerRow.set("ROUTERNAME", routerName);
				routerRow.set("IPADDRESS", n.getIP(routerName));
				routerRow.set("SNMP_VERSION", new Integer(snmpVersion));
				routerRow.set("LASTUPDATETIME", new Timestamp(System.currentTimeMillis()));
				String owner = (String) request.getSession().getAttribute("userName");
				owner = (owner == null) ? CommonUtil.getDefaultAdminUser() : owner;
				routerRow.set("OWNER", owner);
				routerRow.set("CREDENTIALID",request.getAttribute("CredentialId"));
				
				if(!XSSUtil.detectXSS(request.getParameter("DisplayName")))
				{
					routerRow.set("DISPLAY_NAME",request.getParameter("DisplayName"));
				}
				data.addRow(routerRow);
				// cliOption 0 means SNMP only: no RouterCLI row is written and CLIOPTION stays
				// unset.
				if (cliOption != 0)
				{
					String username = request.getParameter("username");
					String cliPWord = request.getParameter("password");
					String prompt = request.getParameter("prompt");
					String deviceType = request.getParameter("deviceType");
					String enabledUsername = request.getParameter("enUserName");
					String enabledPassword = request.getParameter("enPassword");
					String enabledPrompt = request.getParameter("enPrompt");

					logger.log(Level.WARNING, "PerformRouterTask : addNewRouter() : CLI info deviceType {0}", new Object[]{deviceType});
					routerRow.set("CLIOPTION", new Integer(cliOption));
					Row cliRow = new Row("RouterCLI");
					cliRow.set("RID", routerRow.get("ID"));
					cliRow.set("DEVICETYPE", deviceType);
					cliRow.set("USERNAME", username);
					cliRow.set("PASSWORD", cliPWord);
					cliRow.set("SYSPROMPT", prompt);
					cliRow.set("ENUSERNAME", enabledUsername);
					cliRow.set("ENABPASSWORD", enabledPassword);
					cliRow.set("ENABSYSPROMPT", enabledPrompt);
					data.addRow(cliRow);
				}
				DataAccess.add(data);
				// The new ID goes to the front of the shared RouterTask.routerIDList, and only if
				// it is not already present, so it is not queued twice.
				if(!RouterTask.routerIDList.contains(routerRow.get("ID"))) {
					RouterTask.routerIDList.addFirst(routerRow.get("ID"));
				}
				RouterTask rTask = new RouterTask();
				try {
					logger.log(Level.WARNING,"PerformRouterTask : addNewRouter()  $$$$$$$$$$ scanning started when adding the router");
					logger.log(Level.INFO,"PerformRouterTask : addNewRouter()  routerIDList-->{0} ",new Object[]{RouterTask.routerIDList});
					// doTask is called directly on this thread. Its exceptions are caught
					// separately, so a scan failure does not undo the stored router.
					rTask.doTask();
				} catch (Exception e) {
					e.printStackTrace();
					logger.log(Level.WARNING,"PerformRouterTask : addNewRouter() exception occured when calling the doTask()",e.getMessage());
				}
		}
		catch (DataAccessException ex)
		{
			ex.printStackTrace();
			logger.log(Level.WARNING,"PerformRouterTask : addNewRouter() : Exception occured while adding router ",ex);
		}
	}
	
	public static String getCliSysPrompt( String prompt)
	{
		// Maps the form words "hash", "percen" and "amp" to "#", "%" and "&", comparing after
		// trimming. Any other value, and null, is returned unchanged and untrimmed. Example: "
		// hash" becomes "#", while " >" stays " >".
		if (prompt == null) return prompt;
		if (prompt.trim().equals("hash"))
		{
			prompt = "#";
		}
		else if (prompt.trim().equals("percen"))
		{
			prompt = "%";
		}
		else if (prompt.trim().equals("amp"))
		{
			prompt = "&";
		}
		return prompt;
	}
	
	
	public static void updateRouterDetails(String routerID, String community,HttpServletRequest request,int snmpversion)
	{
		// Applies edits to an existing router. Columns are staged on one UpdateQuery, and the CLI
		// rows are inserted, updated or deleted according to which credentials the request
		// carries. The branches are tested in order and only the first match runs. An audit record
		// is written whenever no DataAccessException occurs.
		try
		{
			if(community==null ||community.length()==0)
				community = "" ;		
			String cliPassword = request.getParameter("password");
			String cliOption = request.getParameter("cliOption");
			String selectedCliOption=request.getParameter("selectOption");
			String v3UserName = request.getParameter("v3username");
			String coname = request.getParameter("coname");
			String snmpVersion=request.getParameter("snmpVersion");
			String displayName = request.getParameter("DisplayName");
			if(snmpVersion == null){
				snmpVersion = "snmpV1";
			}
			boolean isSnmpV3 = (v3UserName != null);
			boolean protocolOption=false;
			if(selectedCliOption!=null && selectedCliOption.trim().equals("SSH"))
				protocolOption=true;

			// Columns set on this query, including display name and owner, reach the database only
			// inside one of the branches below. If no branch matches, nothing in RouterDetails
			// changes.
			UpdateQuery updateQuery = new UpdateQueryImpl("RouterDetails");
			{
				if(!XSSUtil.detectXSS(request.getParameter("DisplayName")))
					updateQuery.setUpdateColumn("DISPLAY_NAME",displayName);
			}

			boolean isSNMPEnabled = false;
			// A missing attribute becomes the string "null" through concatenation and is treated
			// as SNMP disabled, which clears CREDENTIALID. Any other value must parse as a Long.
			String credentialID = request.getAttribute("CredentialId")+"";
			if(!(credentialID.equals("")) && !(credentialID.equals("null")) )
			{
				isSNMPEnabled = true;
				updateQuery.setUpdateColumn("SNMP_VERSION",snmpversion);
				updateQuery.setUpdateColumn("CREDENTIALID", Long.valueOf(credentialID));
			} else {
				updateQuery.setUpdateColumn("CREDENTIALID", null);
			}
			String enabledCLI = request.getParameter("enabledCLI");
			boolean isCLIEnabled = false;
			if (enabledCLI != null && enabledCLI.equals("true"))
			{
				isCLIEnabled = true;
			}

			String owner = (String) request.getSession().getAttribute("userName");
			owner = (owner == null) ? CommonUtil.getDefaultAdminUser() : owner;
			updateQuery.setUpdateColumn("OWNER", owner);
			updateQuery.setUpdateColumn("LASTUPDATETIME", new Timestamp(System.currentTimeMillis()));

			Criteria statusCriteria = new Criteria(new Column("RouterDetails", "ID"), routerID, QueryConstants.EQUAL);
			// SNMP and CLI are both enabled and a password is given: CLIOPTION becomes 2, or 4 for
			// SSH, and a new RouterCLI row is inserted rather than updated.
			if (isSNMPEnabled && isCLIEnabled &&(cliPassword!=null && cliPassword.trim().length()>0))
			{

				Integer option=new Integer(2);
				if(protocolOption)
					option=new Integer(4);
				updateQuery.setUpdateColumn("CLIOPTION",option);
				updateQuery.setCriteria(statusCriteria);
				DataAccess.update(updateQuery);		
				PerformRouterTask.insertCliLoginDetails(routerID, request);
				logger.log(Level.INFO, "updateRouterDetails $$$$$$$ 11111111111111 &&&&&&&&& ");
			}
			else if( isCLIEnabled && (cliPassword!=null && cliPassword.trim().length()>0))
			{
		
				Integer option=new Integer(1);
				if(protocolOption)
					option=new Integer(3);
				updateQuery.setUpdateColumn("CLIOPTION", option);
				updateQuery.setCriteria(statusCriteria);
				DataAccess.update(updateQuery);		
				PerformRouterTask.insertCliLoginDetails(routerID, request);
				logger.log(Level.INFO, "updateRouterDetails $$$$$$$ 222222222222 &&&&&&&&& ");
			}

			else if(isCLIEnabled && !isSNMPEnabled && (cliPassword!=null && cliPassword.trim().length()>0))
			{
				// 1 for telnet , 3 for SSH
				Integer option=new Integer(1);
				if(protocolOption)
					option=new Integer(3);
				updateQuery.setUpdateColumn("CLIOPTION", option);
				updateQuery.setCriteria(statusCriteria);
				DataAccess.update(updateQuery);		
				PerformRouterTask.updateCliLoginDetails(routerID, request);
				logger.log(Level.INFO, "updateRouterDetails $$$$$$$ 333333333333 &&&&&&&&& ");
			}

			else if (isSNMPEnabled && (cliPassword==null || cliPassword.trim().length()==0))
			{
				updateQuery.setUpdateColumn("CLIOPTION", new Integer(0));
				updateQuery.setCriteria(statusCriteria);
				DataAccess.update(updateQuery);
				PerformRouterTask.deleteCliLoginDetails(routerID, request);
				logger.log(Level.INFO, "updateRouterDetails $$$$$$$ 44444444444 &&&&&&&&& ");
			}

			else if( (cliPassword!=null && cliPassword.trim().length()>0) && isSNMPEnabled )
			{
			
				Integer option=new Integer(2);
				if(protocolOption)
					option=new Integer(4);
				updateQuery.setUpdateColumn("CLIOPTION",option);
				updateQuery.setCriteria(statusCriteria);
				DataAccess.update(updateQuery);		
				PerformRouterTask.updateCliLoginDetails(routerID, request);
				logger.log(Level.INFO, "updateRouterDetails $$$$$$$ 55555555555555 &&&&&&&&& ");
			}
			else if( (cliPassword!=null && cliPassword.trim().length()>0) && (cliOption!= null && (cliOption.trim().equals("1")|| cliOption.trim().equals("3")  )))
			{

				Integer option=new Integer(1);
				if(protocolOption)
					option=new Integer(3);
				updateQuery.setUpdateColumn("CLIOPTION", option);
				updateQuery.setCriteria(statusCriteria);
				DataAccess.update(updateQuery);		
				PerformRouterTask.updateCliLoginDetails(routerID, request);
				logger.log(Level.INFO, "updateRouterDetails $$$$$$$ 66666666666666 &&&&&&&&& ");
			}

			String username = (String) request.getSession().getAttribute("userName");
			username = (username == null) ? AuthConstants.userNAME : username;
			// The audit user falls back to AuthConstants.userNAME, which differs from the owner
			// fallback used above.
			Audit.traceSpmChanges("MODIFY_ROUTER", null, routerID, null, null, "ROUTER_LEVEL", username);
		}
		catch (DataAccessException ex)
		{
			ex.printStackTrace();
			logger.log(Level.WARNING,"PerformRouterTask : addNewRouter() with cli also : Exception occured while adding router ",ex);
		}


	}


	
	private static void updateCliLoginDetails( String routerID, HttpServletRequest request)
	{
		// Updates every RouterCLI row with this RID from the request fields. Exceptions are logged
		// only.
		try
		{
			String cliDevicetype = request.getParameter("deviceType");
			String cliPassword = request.getParameter("password");
			String cliSysPrompt = request.getParameter("prompt");
			String cliUsername = request.getParameter("username");

			String cliEnabUsername = request.getParameter("enUserName");
			String cliEnabPass = request.getParameter("enPassword");
			String cliEnabPrompt = request.getParameter("enPrompt");

			cliSysPrompt = getCliSysPrompt(cliSysPrompt);
			cliEnabPrompt = getCliSysPrompt(cliEnabPrompt);
			// Nothing is written unless the device type, the password and the mapped prompt are
			// all non-null. An empty string still passes this test.
			if ((cliDevicetype != null) && (cliPassword != null) && (cliSysPrompt != null))
			{
				UpdateQuery updateQuery = new UpdateQueryImpl("RouterCLI");
				updateQuery.setUpdateColumn("DEVICETYPE", cliDevicetype);
				updateQuery.setUpdateColumn("USERNAME", cliUsername);
				updateQuery.setUpdateColumn("PASSWORD", cliPassword);
				updateQuery.setUpdateColumn("SYSPROMPT", cliSysPrompt);
				updateQuery.setUpdateColumn("ENUSERNAME", cliEnabUsername);
				updateQuery.setUpdateColumn("ENABPASSWORD", cliEnabPass);
				updateQuery.setUpdateColumn("ENABSYSPROMPT", cliEnabPrompt);
				Criteria cliCriteria = new Criteria(new Column("RouterCLI", "RID"), routerID, QueryConstants.EQUAL);
				updateQuery.setCriteria(cliCriteria);
				DataAccess.update(updateQuery);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,"PerformRouterTask : updateCliLoginDetails() with cli also : Exception occured while updating cli router ",e);

		}
	}


	private static void deleteCliLoginDetails( String routerID, HttpServletRequest request)
	{
		// Removes all RouterCLI rows whose RID matches routerID.
		try
		{

			logger.log(Level.INFO,"PerformRouterTask  : deleteCliLoginDetails()  cli info  routerID {0}   ",new Object []{routerID});

			Criteria cliCriteria = new Criteria(new Column("RouterCLI", "RID"), routerID, QueryConstants.EQUAL);
			DataAccess.delete(cliCriteria);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,"PerformRouterTask : deleteCliLoginDetails() with cli also : Exception occured while deleting cli router ",e);
		}
	}

	private static void insertCliLoginDetails( String routerID, HttpServletRequest request)
	{

		try
		{
			String cliDevicetype = request.getParameter("deviceType");
			String cliPassword = request.getParameter("password");
			String cliSysPrompt = request.getParameter("prompt");
			String cliUsername = request.getParameter("username");

			String cliEnabUsername = request.getParameter("enUserName");
			String cliEnabPass = request.getParameter("enPassword");
			String cliEnabPrompt = request.getParameter("enPrompt");
			// A missing enable username, or the literal text "null", is stored as "".
			if (cliEnabUsername == null || cliEnabUsername.equals("null"))
			{
				cliEnabUsername = "";
			}
			cliSysPrompt = getCliSysPrompt(cliSysPrompt);
			cliEnabPrompt = getCliSysPrompt(cliEnabPrompt);

			DataObject data = DataAccess.constructDataObject();
			Row cliRow = new Row("RouterCLI");
			cliRow.set("RID", new Long(routerID.trim()));
			cliRow.set("DEVICETYPE", cliDevicetype);
			cliRow.set("USERNAME", cliUsername);
			cliRow.set("PASSWORD", cliPassword);
			cliRow.set("SYSPROMPT", cliSysPrompt);
			cliRow.set("ENUSERNAME", cliEnabUsername);
			cliRow.set("ENABPASSWORD", cliEnabPass);
			cliRow.set("ENABSYSPROMPT", cliEnabPrompt);
			data.addRow(cliRow);
			DataAccess.add(data);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,"PerformRouterTask : insertCliLoginDetails() with cli also : Exception occured while inserting cli router ",e);
		}
	}


	/**
	 * Validates an entry against an in-memory list of Properties rows, each carrying "RouterName".
	 * Returns null when the SNMP check passes and no other entry matches; otherwise it returns
	 * error 4006. The position index is skipped so that an entry is not compared with itself when
	 * it is edited.
	 */
	public static String validateRouter(HttpServletRequest request,String routerName, String community,
			ArrayList routerList, int index, int snmpPort, int snmpRetries, int snmpTimeout)
	{
		String errorMsg = null;
		
		try
		{
			errorMsg = InputValidator.validateSNMPNode(routerName, community, snmpPort, snmpRetries, snmpTimeout);
			if (errorMsg == null)
			{
				String newRouterIP = NetUtilities.getIP(routerName);
				for (int i = 0; i < routerList.size(); i++)
				{
					if (i == index)
						continue;
					Properties p = (Properties) routerList.get(i);
					String s = p.getProperty("RouterName");
					String oldIP = NetUtilities.getIP(s);
					// A match on name (case-insensitive) or on resolved IP marks a duplicate.
					// Later matches overwrite errorMsg with the same text.
					if (s.equalsIgnoreCase(routerName) || newRouterIP.equals(oldIP))
					{
						errorMsg = StandardErrorCodes.getErrorString(4006, routerName);
					}
					else
					{
						// When neither name nor IP matches, the stored entry is resolved again,
						// and its address or canonical host name is compared with the new name.
						InetAddress inet = InetAddress.getByName(s);
						if ((inet.getHostAddress().equalsIgnoreCase(routerName))||(inet.getHostName().equalsIgnoreCase(routerName)))
						{
							errorMsg = StandardErrorCodes.getErrorString(4006, routerName);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE,"Framework : PerformRouterTask : validateRouter() : Exception occured while adding router in the global environment.");
			e.printStackTrace();
			// The exception message itself becomes the returned error, so a lookup failure also
			// blocks the entry.
			errorMsg = e.getMessage();
		}
		if (errorMsg != null)
		{
			logger.log(Level.WARNING,"Framework : PerformRouterTask : validateRouter() : Error occured while adding router in the global environment. Error Message is : {0}",errorMsg);
		}
		else
		{
			logger.log(Level.INFO,"Framework : PerformRouterTask : validateRouter() : Router validation successful.");
		}
		return errorMsg;
	}

	public void discoverSubnets(Long[] routerIds)
	{
		// Returns at once; the work runs on the thread that the DiscoverSubnets constructor
		// starts. A null routerIds discovers on every router in RouterDetails.
		try
		{
			new DiscoverSubnets(routerIds);
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING,"PerformRouterTask$ discoverSubnets() ex-->{0}",ex);
		}
	}

	/**
	 * A one-shot worker. Building it starts the thread, so callers must not call run() or start
	 * the thread again.
	 */
	class DiscoverSubnets implements Runnable
	{
		Long[] routerIds =null;
		Thread t;
		DiscoverSubnets(Long [] routerIds)
		{
			this.routerIds = routerIds;
			t = new Thread(this);
			t.start();
		}

		public void run()
		{
			Hashtable routerInfo = new Hashtable();
			// getRouterList fills routerInfo as a side effect; the mail table later reads router
			// display names and IPs from it.
			Hashtable routerComTab = getRouterList(routerIds,routerInfo);
			discoverSubnets(routerComTab, routerInfo);
		}
	}

	private void discoverSubnets(Hashtable routerComTab,Hashtable routerInfo) 
	{
		// For each router: read its credentials, mark it scanning (STATUS 2), gather subnets from
		// four SNMP sources, import each valid new subnet into a fresh learned IPAM group, then
		// mark it done (STATUS 1). An exception ends the loop for the remaining routers, but the
		// finally block still alerts on what was found.
		int discoveredSubnetSize = 0;
		HashMap discoveredSubnetsMap = new  HashMap();
		try
		{
			Enumeration enmr = routerComTab.keys();
			ErrorStringToKB erToKb = new ErrorStringToKB();
			while(enmr.hasMoreElements())
			{
				String  routerName = (String)enmr.nextElement();
				String credentialId = (String)routerComTab.get(routerName); 
				String community = null;
				
				// Each router's SNMP settings are loaded from its stored credential ID. The ID is
				// the string "null" when the column is empty.
				Hashtable credentialTable = SPMAPIUtil.getCredentialTable(routerName,credentialId,false,true);
				
	 			
	 			// The numeric settings go through string concatenation before parsing, so a
	 			// missing key becomes "null" and throws NumberFormatException, which stops the
	 			// whole loop.
	 			int snmpVersionInt = Integer.parseInt(""+credentialTable.get("snmpVersionInt"));
	 			int snmpPort = Integer.parseInt(""+credentialTable.get("snmpPort"));
	 			int snmpTimeout = Integer.parseInt(""+credentialTable.get("snmpTimeOut"));
	 			int snmpRetries = Integer.parseInt(""+credentialTable.get("snmpRetries"));
	 			community = ""+credentialTable.get("readCommunity");
				
				erToKb.i18nKey = "opu.router.STARTED_DISCOVERY";
				// STATUS 2 with the STARTED_DISCOVERY key marks the router as scanning. A push
				// message then asks every connected session to refresh.
				updateResponseString("",routerName,new Integer("2"),erToKb);
				
				JSONObject notifObj = new JSONObject();
				notifObj.put("routerScanStatusRevAjax","refreshPage");
				PNSProvider.sendToAllConnectedSessions(notifObj.toString());
				
				// SNMPv3 walks receive the whole credential table; v1/v2 walks receive null and
				// use the community instead.
				Hashtable snmpv3Credentials=(snmpVersionInt==3)? credentialTable: null;
				Vector subnetVec = SubnetList.getSubnetList(routerName,community,snmpPort,snmpRetries,snmpTimeout,null,1,snmpv3Credentials);
				// All three walks append to the same subnetVec as SubnetList, so duplicates from
				// different sources can appear and are handled below.
				getLipRoutingTable(routerName, community, snmpPort, snmpRetries, snmpTimeout,snmpv3Credentials,subnetVec);
			        discoverSubnetFromIPAddrTable(routerName, community, snmpPort, snmpRetries, snmpTimeout,snmpv3Credentials,subnetVec);
			        discoverSubnetsFromInetCidrTable(routerName, community, snmpPort, snmpRetries, snmpTimeout,snmpv3Credentials,subnetVec);
			        
			        
				logger.log(Level.INFO,"Discover Subnets subnetVector from Routing Table :: {0}",subnetVec);
				// A new learned group is created for every router, even one that yields no
				// subnets.
				String parentID = IPAMTreeAction.createNewLearnedGroup();
				List<List> subnetList = new ArrayList<List>();
				List<String> subnetAddrList = new  ArrayList<String>();
				for(int i=0;i<subnetVec.size();i++){
					Vector rowVec = (Vector)subnetVec.get(i);
					String subnetAddress = (String)rowVec.get(0);
					String subNetMask    = (String)rowVec.get(1);
					// A mask that is null or does not start with "255" is replaced by
					// 255.255.255.0.
					if(subNetMask == null || !subNetMask.startsWith("255")) {
						subNetMask = "255.255.255.0";
					}
					if(checkValidSubnet(subnetAddress)){
						// A null message means addSubNet accepted the subnet; anything else, such
						// as an existing subnet, skips the import and the counter.
						String message =IPResourceUtil.addSubNet(subnetAddress, subNetMask, true, true, null);
						if (message == null)
						{
							Long netID = new IPAddressScanAction().getSubNetId(subnetAddress, subNetMask);
							IPAMTreeAction.importSubnet(netID, subnetAddress, parentID);
							List<String> discoveredSubnet = new  ArrayList<String>();
							discoveredSubnet.add(subnetAddress);
							discoveredSubnet.add(subNetMask);
							long timeInMilliSec = System.currentTimeMillis();
							SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy, hh:mm a",I18nUtil.getOSLocale());
							discoveredSubnet.add(sdf.format(new Date(timeInMilliSec)));
							
							// The per-router list keeps only the first entry per subnet address.
							// The counter below counts every accepted add, so the mail total can
							// exceed the table rows.
							if(!subnetAddrList.contains(subnetAddress))
							{
								subnetList.add(discoveredSubnet);
								subnetAddrList.add(subnetAddress); 	
							}

							discoveredSubnetSize++;
						}
					}
				}
				// A router that yields no accepted subnets is left out of the map and the alert.
				if(subnetList.size() > 0)
					discoveredSubnetsMap.put(routerName, subnetList);
				erToKb.i18nKey = "";
				// STATUS 1 with an empty i18n key marks this router's scan as finished.
				updateResponseString("",routerName,new Integer("1"),erToKb);
			}
			
			JSONObject notifObj1 = new JSONObject();
			notifObj1.put("routerScanStatusRevAjax","refreshPage");
			PNSProvider.sendToAllConnectedSessions(notifObj1.toString());
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING,"PerformRouterTask$ DiscoveredSubnet $$ run() ex-->{0}",ex);
		}
		finally
		{
			// The alert goes out from finally, so subnets found before an exception are still
			// reported.
			if(discoveredSubnetsMap.size()>0)
				sendSubnetDiscoveredAlert(discoveredSubnetsMap,routerInfo,discoveredSubnetSize);
		}
	
	}
	
	private void sendSubnetDiscoveredAlert(HashMap discoveredSubnetsMap,Hashtable routerInfo,int discoveredSubnetSize)
	{
		// Email and syslog are sent independently, each gated by its own NEW_SUBNET_DISCOVERED
		// alert setting.
		if(discoveredSubnetsMap != null && discoveredSubnetsMap.size() > 0){
			boolean isEmailAlertEnabled = IPAMAlert.getInstance().isSelectedFor("NEW_SUBNET_DISCOVERED", "EMAIL_ENABLED");
			if (isEmailAlertEnabled)
			{
				try{
					// The sender address comes from the general settings saved in user history
					// under "userName".
					GeneralSettings settings = (GeneralSettings) NetUtilsUserHistory.getInstance().getHistoryObject("userName","GENERAL_SETTINGS");
					String senderAddr = settings.getSmtpFromAddress();
					ReadOnlyPersistence per = (ReadOnlyPersistence) BeanUtil.lookup("PureCachedPersistence");
					SelectQuery query = new SelectQueryImpl(new Table("EMailAlertConfig"));
					query.addSelectColumn(new Column(null, "*"));
		
					Criteria c1 = new Criteria(new Column("EMailAlertConfig", "TOOL_ID"), "IP_ADDRESS_MANAGER", QueryConstants.EQUAL);
					c1 = c1.and(new Criteria(new Column("EMailAlertConfig", "FEATURE_ID"), "IPAM", QueryConstants.EQUAL));
					query.setCriteria(c1);
					DataObject ipAddDataObject = per.get(query);
					// The first EMailAlertConfig row for the IP address manager tool and IPAM
					// feature is used.
					if (ipAddDataObject != null && ipAddDataObject.size("EMailAlertConfig") > -1)
					{
						Row ipAddConfigRow = ipAddDataObject.getRow("EMailAlertConfig");
						// The recipient comes from column position 3 of that row. Mail is queued
						// only when that value is non-empty and STATUS equals 1.
						String toAddress = (String) ipAddConfigRow.get(3);
						Integer mailOption = (Integer) ipAddConfigRow.get("STATUS");
						if ((toAddress != null) && (toAddress.length() > 0))
						{
							if (mailOption.equals(new Integer(1)))
							{
								String mailContent = getSubnetDiscoveryMailContent(discoveredSubnetsMap,routerInfo,discoveredSubnetSize);
								Properties rebrandProps = RebrandingUtil.getInstance().getRebrandProps();
							    String productName = rebrandProps.getProperty("productName", "CalvoDex OpUtils");
								// The subject joins the rebranded product name, the localized
								// heading and the total count of subnets accepted across all
								// routers.
								String subjectMessage = productName + " :- "+ I18nUtil.getMsg("opu.msgbd.NEW_SUBNETS_DISCOVERED")+" : "+discoveredSubnetSize;
								MailSendingQue.getInstance().addToSendMail(mailContent, subjectMessage, senderAddr, senderAddr, toAddress);
							}
						}
					}		
				}catch(Exception e){
					logger.log(Level.WARNING,"PerformRouterTask$ sendSubnetDiscoveredAlert() ex-->{0}",e);
				}
			}
			
			boolean isSyslogAlertEnabled = IPAMAlert.getInstance().isSelectedFor("NEW_SUBNET_DISCOVERED", "SYSLOG_ENABLED");
			if (isSyslogAlertEnabled)
			{
				String syslogAlertMsg = "NEW_SUBNET_DISCOVERED: ";
				// The syslog text lists the router names that produced subnets, in the map's key
				// order.
				syslogAlertMsg = syslogAlertMsg+"By scanning the devices : "+new ArrayList(discoveredSubnetsMap.keySet()).toString();
				logger.log(Level.WARNING,"PerformRouterTask$ SYS_NEW_SUBNET_DISCOVERED :: syslogAlertMsg :: {0}",syslogAlertMsg);
				Syslog.send(syslogAlertMsg);
			}
		}
	}

	private String getSubnetDiscoveryMailContent(HashMap discoveredSubnetsMap,Hashtable routerInfo,int discoveredSubnetSize)
	{
		// Header, table and footer are concatenated into one HTML document; any exception yields
		// null.
		try{
			String tableContent = getTableData(discoveredSubnetsMap,routerInfo);
			return getMailHeader(discoveredSubnetSize)+tableContent+getMailFooter();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds one HTML row per discovered subnet, grouped by router. Each router label comes from
	 * routerInfo, which must hold an entry for every router in the map.
	 */
	private String getTableData(HashMap discoveredSubnetsMap,Hashtable routerInfo)
	{
		String  tableData="<table class=\"report-table\"><thead><tr><th>"+I18nUtil.getMsg("opu.views.SUBNET_ADDRESS")+"</th>";
		tableData=tableData+"<th>"+I18nUtil.getMsg("opu.views.SUBNET_MASK")+"</th>";
		tableData=tableData+"<th>"+I18nUtil.getMsg("opu.views.SUBNET_SIZE")+"</th>";
		tableData=tableData+"<th>"+I18nUtil.getMsg("opu.common.DISCOVERED")+" "+I18nUtil.getMsg("opu.common.FROM")+"</th>";
		tableData=tableData+"<th>"+I18nUtil.getMsg("opu.views.DISCOVERED_TIME")+"</th></tr></thead><tbody>";
		
		Iterator routerItr = discoveredSubnetsMap.keySet().iterator();
		while(routerItr.hasNext())
		{
			String routerNameOrIP = ""+routerItr.next();
			List<List> subnetsList = (List)discoveredSubnetsMap.get(routerNameOrIP);
			HashMap<String,String> routerDetailsMap = (HashMap)routerInfo.get(routerNameOrIP);
			String routerIP = ""+routerDetailsMap.get("IPADDRESS");
			String routerDisplayName = ""+routerDetailsMap.get("DISPLAY_NAME");
			// A display name becomes "name - ip". Without one, the router name is used, and
			// "name(ip)" is shown only when the stored IP differs from that name.
			if(IPAMAPIUtil.isNotNull(routerDisplayName))
			{
				if(IPAMAPIUtil.isNotNull(routerIP))
					routerDisplayName = routerDisplayName+" - "+routerIP;
			}
			else
			{
				routerDisplayName = routerNameOrIP;
				if(IPAMAPIUtil.isNotNull(routerIP) && !(routerNameOrIP.equalsIgnoreCase(routerIP)))
					routerDisplayName = routerNameOrIP+"("+routerIP+")";
			}
			
			for(List<String> subnets : subnetsList )
			{
				String subnetAddress = subnets.get(0);
				String subnetMask = subnets.get(1);
				String subnetSize = I18nUtil.getMsg("opu.common.NA");
				if(IPAMAPIUtil.isNotNull(subnetMask))
				{
					// Size is the inclusive count between the range bounds from getIPRange.
					// Example: bounds 100 and 355 give 256. A mask that fails isNotNull shows the
					// localized NA text.
					long range[] = NetUtilities.getIPRange(subnetAddress, subnetMask);
					Long start = new Long(range[0]);
					Long end = new Long(range[1]);
					subnetSize=""+(int)((end.longValue() - start.longValue()) + 1);
				}
				
				tableData=tableData+"<tr><td>"+subnetAddress+"</td>";
				tableData=tableData+"<td>"+subnetMask+"</td>";
				tableData=tableData+"<td>"+subnetSize+"</td>";
				tableData=tableData+"<td>"+routerDisplayName+"</td>";
				tableData=tableData+"<td>"+subnets.get(2)+"</td></tr>";
			}
		}
		tableData = tableData+"</tbody></table>";
		return tableData;
	}

	/**
	 * Opens the HTML mail: document head, the inline table styles used by the report-table class,
	 * the product name and a line with the localized heading and the subnet count. The table and
	 * getMailFooter close the open cells and tables.
	 */
	private String getMailHeader(int size)
	{
		Properties rebrandProps = RebrandingUtil.getInstance().getRebrandProps();
		String productName = rebrandProps.getProperty("productName", "CalvoDex OpUtils");

		return "<!DOCTYPE html><html lang=\"en\" style=\"width: 100%;height:100%; margin:0\"><head><meta charset=\"UTF-8\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"+
				"<title>Email Template</title><style>table.report-table{width:100%;border-collapse:collapse;margin:10px 0;color:#52606b;font-size:12px;font-family:Helvetica,'Segoe UI',Arial,Tahoma,sans-serif}table.report-table>tbody>tr:nth-of-type(odd){background:#f9fafb}table.report-table>thead>th{background:#fff;font-weight:700}table.report-table>tbody>tr>td,table.report-table>thead>tr>th{padding:8px;border:1px solid #e1e5e9;text-align:left}</style></head><body style=\"width: 100%;height:100%; margin:0\" bgcolor=\"#F2F5F8\"><div style=\"background-color: #F2F5F8;height: 100%; padding: 0px;box-sizing: border-box;\"><table style=\"font-family:Helvetica, 'Segoe UI', Arial, Tahoma, sans-serif;width:1000px;margin:0px auto;background-color:#fff;border: 0; border-spacing: 0;\"><tbody><tr>"+
				"<td style=\"border-spacing: 0;padding: 0;\"><table style=\"font-family:Helvetica, 'Segoe UI', Arial, Tahoma, sans-serif;background-color:#fff;padding:30px 40px;width: 100%;\"><tbody><tr><td style=\"text-align:left;padding-bottom:24px;font-size:36px;font-weight:700;color:#212121;box-sizing: border-box;\"><div>"+productName+"</div></td></tr><tr><td style=\"width: 100%;background-color: #45bd7f;height: 4px;font-size: 0;\"></td></tr><tr><td style=\"width: 100%;background-color: transparent;height: 36px;font-size: 0;\"></td></tr><tr>"+
				"<td style=\"text-align:left;padding-bottom:10px;font-size:16px;color:#212121;\">"+I18nUtil.getMsg("opu.msgbd.NEW_SUBNETS_DISCOVERED")+" : <strong>"+(new Integer(size))+"</strong></td></tr><tr><td>";
	}
	
	private String getMailFooter()
	{
		Properties rebrandProps = RebrandingUtil.getInstance().getRebrandProps();
		String productName = rebrandProps.getProperty("productName", "CalvoDex OpUtils");
		return "</td></tr></tbody></table></td></tr><tr><td style=\"border-spacing: 0;padding: 0;\"><table style=\"font-family:Helvetica, 'Segoe UI', Arial, Tahoma, sans-serif;width:100%;margin:0px auto;background-color:#E3FFF0;padding:30px 40px; border-spacing: 0;\"><tbody><tr><td style=\"text-align:left;\"><span style=\"font-family:Verdana,Arial,Helvetica, 'Segoe UI',sans-serif;font-size:11px;color:#777777;\">This is an auto-generated mail from "+productName+".</span> </td> </tr></tbody></table></td></tr></tbody></table></div></body></html>";
	}
	
	/**
	 * Walks the vendor table lipRouteTable with repeated GetNext requests. Each row's mask value
	 * and its address, taken from the OID index, are appended to subnetVec. The walk stops when
	 * the OID leaves the table prefix or after about ten seconds.
	 */
	private void getLipRoutingTable(String ipAddress, String community, int port, int retries,int timeout,Hashtable v3Credentials,Vector subnetVec) 
	{
		SnmpTarget target = null;
		// The SNMPv3 path needs more than one credential entry and snmpVersionInt equal to 3;
		// otherwise a pooled v1 target with the community is used.
		if (v3Credentials != null && v3Credentials.size()>1&& Integer.parseInt("" + v3Credentials.get("snmpVersionInt")) == 3) {
			SnmpPing snmpPing = new SnmpPing();
			target = snmpPing.getSnmpV3Taraget(
					port, retries, timeout, v3Credentials);
			// A create_v3_tables() return of -3 leads to manage_v3_tables() on the same target
			// before the walk.
			int ret = target.create_v3_tables();
			if(ret == -3){
				target.manage_v3_tables();
			}
		}else {
			target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();
				target.setSnmpVersion(1);
				target.setTargetHost(ipAddress);
				target.setTargetPort(port);
				target.setTimeout(timeout);
				target.setRetries(retries);
				target.setCommunity(community);			
		}
		
		String baseOid =".1.3.6.1.4.1.9.2.4.2"; //lipRouteTable
		target.setObjectID(baseOid);
		
		// This value is a deadline ten seconds from now, not a start time. It caps the walk even
		// if the device keeps answering inside the table.
		long startTime = System.currentTimeMillis() + 10000;
		while(true)
		{
			String subnetMask = target.snmpGetNext();
			String oid = target.getObjectID();
			// The walk ends on a null OID, on leaving the prefix base + ".1.1", or when the
			// deadline passes.
			if(IPAMAPIUtil.isNull(oid) || !oid.startsWith(baseOid+".1.1") || System.currentTimeMillis() > startTime)
				break;
		
			String subnetAddress = oid.substring(baseOid.length() + 5);

			Vector discoveredSubnetVec = new Vector();
			discoveredSubnetVec.add(subnetAddress);
			discoveredSubnetVec.add(subnetMask);
			// Entries equal to the configured default route or loopback address are dropped.
			if (!(subnetAddress.equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("default_route"))) &&
				!(subnetAddress.equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("loop_back_address"))))
						subnetVec.add(discoveredSubnetVec);
		}
		// The target is handed back to the factory pool on this path whichever way it was
		// obtained.
		if(target != null)
			NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);	
	}


	/**
	 * Reads the device's IP address table through the named SnmpUtilities table definition. Each
	 * interface address is reduced to its subnet with the row mask, then appended to subnetVec.
	 */
	private void discoverSubnetFromIPAddrTable(String ipAddress, String community, int port, int retries,int timeout,Hashtable v3Credentials,Vector subnetVec) 
	{
		SnmpTarget target = null;
		if (v3Credentials != null && v3Credentials.size()>1&& Integer.parseInt("" + v3Credentials.get("snmpVersionInt")) == 3) {
			SnmpPing snmpPing = new SnmpPing();
			target = snmpPing.getSnmpV3Taraget(
					port, retries, timeout, v3Credentials);
			int ret = target.create_v3_tables();
			if(ret == -3){
				target.manage_v3_tables();
			}
		}else {
	
			target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();
				target.setSnmpVersion(1);
				target.setTargetHost(ipAddress);
				target.setTargetPort(port);
				target.setTimeout(timeout);
				target.setRetries(retries);
				target.setCommunity(community);	
			// On the v1 path the table read is capped at 10000 rows.
			target.setMaxNumRows(10000);		
		}

		Vector ipAddrVec = new SnmpUtilities().getGroupSnmpTableData(target, "IPNetworkBrowserData", "tcpIPNetworksData");
		Iterator ipAddItr = ipAddrVec.iterator();
		while(ipAddItr.hasNext())
		{
			Vector ipAddr = (Vector)ipAddItr.next();
			// Column 0 of each row is read as the mask and column 2 as the interface address.
			String subnetMask  = ""+ipAddr.get(0);
			String subnetAddress = ""+ipAddr.get(2);
			subnetAddress = NetUtilities.getSubnetAddress(subnetAddress,subnetMask);
			Vector discoveredSubnetVec = new Vector();
			discoveredSubnetVec.add(subnetAddress);
			discoveredSubnetVec.add(subnetMask);
			if (!(subnetAddress.equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("default_route"))) && 
				!(subnetAddress.equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("loop_back_address"))))
						subnetVec.add(discoveredSubnetVec);
		}
		if(target != null)
			NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
	}

	/**
	 * Reads two columns of a routing table by OID, address first and mask second, and appends each
	 * distinct subnet to subnetVec. Duplicates are removed only within this call.
	 */
	private void discoverSubnetsFromInetCidrTable(String ipAddress, String community, int port, int retries,int timeout,Hashtable v3Credentials,Vector subnetVec) 
	{
		SnmpTarget target = null;
		if (v3Credentials != null && v3Credentials.size()>1&& Integer.parseInt("" + v3Credentials.get("snmpVersionInt")) == 3) {
			SnmpPing snmpPing = new SnmpPing();
			target = snmpPing.getSnmpV3Taraget(
					port, retries, timeout, v3Credentials);
			int ret = target.create_v3_tables();
			if(ret == -3){
				target.manage_v3_tables();
			}
		}else {
	
			target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();
				target.setSnmpVersion(1);
				target.setTargetHost(ipAddress);
				target.setTargetPort(port);
				target.setTimeout(timeout);
				target.setRetries(retries);
				target.setCommunity(community);	
			target.setMaxNumRows(10000);		
		}

		String[] oids = new String[2];
		oids[0] = ".1.3.6.1.2.1.4.24.4.1.1";
		oids[1] = ".1.3.6.1.2.1.4.24.4.1.2";
		Vector ipAddrVec = new SnmpUtilities().getTableVector(target, oids);
		Iterator ipAddItr = ipAddrVec.iterator();
		List<String> subnetList = new ArrayList<String>();
		while(ipAddItr.hasNext())
		{
			Vector ipAddr = (Vector)ipAddItr.next();
			String subnetAddress = ""+ipAddr.get(0);
			String subnetMask  = ""+ipAddr.get(1);
			String mask = "255.255";
			if(subnetMask.equalsIgnoreCase(mask+".255.255"))
				subnetMask = OthersPropertyUtil.getInstance().getOthersProperty("default_subnet_mask");
			subnetAddress = NetUtilities.getSubnetAddress(subnetAddress,subnetMask);
			Vector discoveredSubnetVec = new Vector();
			discoveredSubnetVec.add(subnetAddress);
			discoveredSubnetVec.add(subnetMask);
			// Default-route, loopback and already-seen addresses are skipped; subnetList tracks
			// addresses added by this method only.
			if (!(subnetAddress.equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("default_route"))) && 
				!(subnetAddress.equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("loop_back_address"))) && !(subnetList.contains(subnetAddress)))
			{
				subnetVec.add(discoveredSubnetVec);
				subnetList.add(subnetAddress);
			}
		}
		NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
	}

	
	private boolean checkValidSubnet(String subnet)
	{
		try{
			if(subnet==null || subnet.length()==0|| subnet.equalsIgnoreCase("127.0.0.0"))
				return false;
			
			subnet=subnet.substring(0,subnet.indexOf("."));
			int range=Integer.parseInt(subnet);
			if((range>0)&&(range<224))
				return true;
		}catch(Exception ex){
			logger.log(Level.WARNING,"PerformRouterTask$ checkValidSubnet() ex-->{0}",ex);
		}
		return false;
	}
	/**
	 * Sets STATUS, remarks, i18n key and arguments, and the timestamp on every RouterDetails row
	 * whose ROUTERNAME matches. Failures are logged only.
	 */
	private void updateResponseString(String remark, String routerName, Integer status,ErrorStringToKB erToKb)

	{
		try{

			UpdateQuery updateQuery = new UpdateQueryImpl("RouterDetails");
			updateQuery.setUpdateColumn("STATUS",status);
			if(remark == null)
				remark = "";
			updateQuery.setUpdateColumn("REMARKS",remark);
            updateQuery.setUpdateColumn("REMARKS_I18NKEY",erToKb.i18nKey);
            updateQuery.setUpdateColumn("REMARKS_I18NARGS",erToKb.i18nArgs);
	    updateQuery.setUpdateColumn("LASTUPDATETIME", new Timestamp(System.currentTimeMillis()));
			Criteria statusCriteria = new Criteria(new Column("RouterDetails", "ROUTERNAME"), routerName,QueryConstants.EQUAL);
			updateQuery.setCriteria(statusCriteria);
			DataAccess.update(updateQuery);
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING,"PerformRouterTask$ updateResponseString() ex-->{0}",ex);
		}
	}
	/**
	 * Returns a map from router name to credential ID (as a string, "null" when empty). It also
	 * fills routerInfo with each router's display name and IP. Routers sharing a name collapse
	 * into the last row read. A null ids array selects all routers.
	 */
	private Hashtable getRouterList(Long[] ids ,Hashtable routerInfo)
	{
		Hashtable<String,String> routerComTab = new Hashtable<String,String>();
		try
		{
			
			SelectQuery query = new SelectQueryImpl(new Table("RouterDetails"));
			query.addSelectColumn(new Column("RouterDetails", "ID"));
			query.addSelectColumn(new Column("RouterDetails", "ROUTERNAME"));
			query.addSelectColumn(new Column("RouterDetails", "DISPLAY_NAME"));
			query.addSelectColumn(new Column("RouterDetails", "IPADDRESS"));
			query.addSelectColumn(new Column("RouterDetails", "CREDENTIALID"));
			if(ids !=null)
			{
				Criteria ipCriteria = new Criteria(new Column("RouterDetails", "ID"), ids, QueryConstants.IN);
				query.setCriteria(ipCriteria);
			}
			DataObject data = DataAccess.get(query);
			if(data != null){
				Iterator itr = data.getRows("RouterDetails");
				while(itr.hasNext())
				{
					Row routerRow = (Row)itr.next();
					if(routerRow != null)
					{
						HashMap<String,String> routerDetailsMap= new HashMap<String,String>();
						String routerName = ""+routerRow.get("ROUTERNAME");
						String routerDisplayName = ""+routerRow.get("DISPLAY_NAME");
						String routerIP =  ""+routerRow.get("IPADDRESS");
						routerDetailsMap.put("DISPLAY_NAME",routerDisplayName);
						routerDetailsMap.put("IPADDRESS",routerIP);
						// Values are stringified, so a missing display name or IP is stored as the
						// text "null".
						routerInfo.put(routerName,routerDetailsMap);
						routerComTab.put(routerName,""+routerRow.get("CREDENTIALID") );
					}
				}
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING,"PerformRouterTask$ getRouterList() ex-->{0}",ex);
		}
		return routerComTab;
	}
	
	/**
	 * Looks a router up by IP or by name. Any exception, such as a failed lookup, is caught and
	 * leaves the result at 0.
	 */
	public static long getRouterId(String routerAddress) {
		long routerId=0;
		try {
			Criteria ipCriteria = new Criteria(new Column("RouterDetails", "IPADDRESS"), routerAddress, QueryConstants.EQUAL);
			ipCriteria = ipCriteria.or(new Criteria(new Column("RouterDetails", "ROUTERNAME"), routerAddress, QueryConstants.EQUAL));
			DataObject data = DataAccess.get("RouterDetails", ipCriteria);
			Row routerRow = data.getRow("RouterDetails");
			routerId = (Long) routerRow.get("ID");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return routerId;
	}
	
	/**
	 * Public entry point to the device-type dispatch, which is otherwise private; it returns null,
	 * " " or the subclass's error key as described there.
	 */
	public static String checkValidateRouter(String routerName, Hashtable credentialTable) {
		return checkValidRouterAndSwitch(routerName, credentialTable);
	}
}
