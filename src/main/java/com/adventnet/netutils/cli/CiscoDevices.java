/*
 * Logs into a router over Telnet or SSH, runs show commands and parses their text into Java
 * structures: ARP entries keyed by MAC, DHCP pool definitions with their exclusions, and DHCP
 * bindings split into leases and reservations. Every operation reads the credential Hashtable
 * stored by the two-argument constructor or by checkValidCliDevice, so one of those must run
 * before anything else. For scopes and leases, getdhcpScope and getdhcpScopeLease use
 * cliSessionType and the enable credentials to choose a path. One path opens the session through
 * CLIUtil; the other builds its own session here and issues enable. Both paths feed the same
 * parsers. Failures are turned into message keys stored in errorMsg: processLoginInfo rethrows
 * them, while the DHCP fetchers log them and still parse whatever text they obtained.
 */
package com.adventnet.netutils.cli;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.ssh.SshException;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.dhcp.CiscoDHCPImplementation;
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.netutils.fw.util.NetUtilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements CLIRouter for one host at a time, because every setup call overwrites remoteHost,
 * cliCredential and errorMsg on the instance.
 */
public class CiscoDevices implements CLIRouter
{

    /**
     * Shared by all instances and starts null; getLogger() fills it on first use, so code should
     * go through getLogger() rather than read this field directly.
     */
    private static Logger logger;
    private String remoteHost = null;
    /**
     * Holds the message key of the most recent failure, such as opu.router.UNABLE_TO_CONNECT.
     * Failure paths overwrite it, and only checkValidCliDevice replaces it on success, with
     * whatever CLIUtil returned.
     */
    private String errorMsg = null;
    private String checkAndAdd = "checkRouter";
    /**
     * Holds the caller's table itself, not a copy, so the HostName entry added by
     * setLoninCredential is visible to the caller. The session helpers read keys such as
     * cliOption, prompt, exactPrompt, enUserName, enPassword, enPrompt and cliSessionType from it.
     */
    private Hashtable cliCredential = null;

    /**
     * Leaves cliCredential null, so checkValidCliDevice must be called before any method that
     * reads the credentials.
     */
    public CiscoDevices()
    {
    }
    
    /**
     * Stores the host and the credential table, then writes HostName into that table. The
     * WithEnUser helpers connect to HostName, and getdhcpScopeWithoutEnUser closes its session by
     * that key.
     */
    private void setLoninCredential(String remoteHost, Hashtable routerCredential)
    {
        this.remoteHost = remoteHost;
        this.cliCredential = routerCredential;
        this.cliCredential.put("HostName", remoteHost);
        getLogger().log(Level.WARNING,"CiscoDevices :setLoninCredential() remoteHost-->{0} ",new Object[]{remoteHost});

    }
    /**
     * Ready for the fetch methods as soon as it returns, because the credentials are stored right
     * away.
     */
    public CiscoDevices(String remoteHost, Hashtable routerCredential)
    {
        this.setLoninCredential(remoteHost, routerCredential);
    }

    /**
     * Hands the reachability and login check to CLIUtil with the HostName-augmented table. The
     * returned message is kept in errorMsg, so the instance holds the same result the caller
     * receives.
     */
    @Override
    public String checkValidCliDevice(String remoteHost, Hashtable credTable)
    {
        this.setLoninCredential(remoteHost, credTable);
        CLIUtil cliutl = new CLIUtil();
        this.errorMsg = cliutl.checkValidCliDevice(remoteHost, this.cliCredential);
        getLogger().log(Level.WARNING, "CiscoDevices : checkValidCliDevice() errorMsg " + this.errorMsg);

        return this.errorMsg;
    }

    /**
     * Runs the given command and then the per-VRF ARP command on one CLIUtil session, and returns
     * the combined raw text. If the session cannot be opened or the first command fails, the cause
     * is mapped to a message key and rethrown.
     */
    @Override
    public String processLoginInfo(String arpCommand) throws Exception
    {
        String arpData = null;
        CLISession cliSession = null;
        CLIUtil cliutl = new CLIUtil();
        try
        {
            cliSession = cliutl.getCLISession(this.cliCredential);
            CLIMessage outMsg = cliutl.getCLIResult( cliSession,arpCommand, (String) this.cliCredential.get("exactPrompt"));
            arpData = outMsg.getData();
            getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo($$$$$$$$$$$$$$$) <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[]{this.remoteHost,arpData});
            try
            {
                getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo showarpvrf before calling show ip arp vrf all <<<<<<<<remoteHost>>>>>>>----{0} ", new Object[]{this.remoteHost});

               // Reuses the session that is already open, so no second login is needed. The VRF
               // output is appended directly after the first output, with no separator between
               // them.
               arpCommand="show ip arp vrf all";
               CLIMessage msg1 = cliutl.getCLIResult( cliSession,arpCommand, (String) this.cliCredential.get("exactPrompt"));
               String arpData1 = msg1.getData();
               getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo($$$$$$$$$$$$$$$) <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[]{this.remoteHost, arpData1});

               if (arpData1!=null && arpData1.length() > 0)
                          arpData = arpData + arpData1;
               getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo($$$$$$$$$$$$$$$) <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[]{this.remoteHost, arpData});

            }
            catch ( Exception ex )
            {
                // A failure of the VRF command is only logged, so the output of the first command
                // is still returned.
                ex.printStackTrace();
                getLogger().log(Level.WARNING, "CiscoDevices :processLoginInfo showarpvrf Exception show ip arp vrf all <<<<<<<<remoteHost>>>>>>>----{0} ||||||||| ShowArpData----->{1}", new Object[]{this.remoteHost, ex});
            }
            finally
            {
                cliutl.closeSession(remoteHost);
            }
        }
        catch (Exception e)
        {
            // Maps the failure type to a message key: a login failure means a wrong password, a
            // connect failure means the host is unreachable, an SSH failure means SSH should be
            // enabled, and anything else becomes the generic UNABLE_TO_HANDLE key.
            if (e instanceof LoginException)
            {
                this.errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, "CiscoDevices : LoginException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            }
            else if (e instanceof ConnectException)
            {
                this.errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "CiscoDevices : ConnectException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            }
            else if (e instanceof SshException)
            {
                this.errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING, "CiscoDevices : SshException occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            }
            else
            {
                e.printStackTrace();
                this.errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "CiscoDevices : Exception occured while processLoginInfo($$$$$$$$$$$$$$$) ", e);
            }
            // The key becomes the exception message and the original exception becomes its cause,
            // so callers can show the key and still log the full trace.
            throw new Exception(this.errorMsg, e);
        }
        finally
        {
            if (cliSession != null)
            {
                cliutl.closeSession(remoteHost);
            }
        }
        return arpData;
    }

    @Override
    public void parsingArpInfo(Hashtable hashSnmp, String showArp)
    {

        Hashtable newArpTable = new Hashtable();
         CommonRouterDevices cmRouter = new CommonRouterDevices();
        try
        {
            getLogger().log(Level.WARNING, "CiscoDevices :parsingArpInfo() in telnet session enter hashSnmp size----->{0} |||||||| remoteHost--->{1} ||||||| aprdata################--> {2}", new Object[]{hashSnmp.size(), remoteHost, showArp});
            // Null text gives zero lines, so the table stays empty and updateArpInfo still runs.
            String[] getString = showArp != null ? showArp.split("\n") : new String[0];
            // level1 == 1 means no IP has been found yet on this line. level2 == 2 means an IP has
            // been found, so a later dotted token may be taken as the MAC; this forces the IP to
            // come before the MAC on the same line.
            int level1 = 1;
            int level2 = 0;
            String getIP = " ";
            String getMac = " ";
            for (int i = 0; i < getString.length; i++)
            {
                // Splitting on a single space leaves empty tokens where spaces repeat. Those
                // tokens hold no dot, so neither branch picks them up.
                String[] getLine = getString[i].split(" ");
                for (int j = 0; j < getLine.length; j++)
                {
                    // The first dotted token on a line is taken as the IP. Tokens without a dot,
                    // such as the age column "5", are skipped.
                    if (getLine[j].contains(".") && level1 == 1)
                    {
                        level1 = 0;
                        level2 = 2;
                        getIP = getLine[j].trim();
                    }
                    else if (getLine[j].contains(".") && level2 == 2 && ((getLine[j].trim()).length() == 14))
                    {
                        // Only a dotted token 14 characters long, the length of 0011.2233.4455, is
                        // taken as the MAC. If several such tokens appear on the same line, the
                        // last one wins.
                        getMac = getLine[j].trim();
                    }
                }
                // The flags are reset for each line. getIP and getMac are reset only after a pair
                // is stored, so a line that yields only an IP has its IP replaced by the next
                // line's first dotted token.
                level1 = 1;
                level2 = 0;
                if (getMac.contains(".") && getIP.contains("."))
                {
                    // Converts the dotted MAC into the form used as the key in hashSnmp before it
                    // is stored.
                    getMac = CommonRouterDevices.getMacAddress(getMac);
                    // A pager marker can be glued to the address in paged output. It is stripped
                    // so the stored IP is a plain address.
                    if (getIP.contains("--More--"))
                    {
                        getIP = getIP.replaceAll("--More--", "");
                    }

                    // The table is keyed by MAC, so a MAC that appears on two lines keeps the IP
                    // from the later line.
                    newArpTable.put(getMac, getIP);
                    getIP = " ";
                    getMac = " ";
                }
            }

            
            // This is the only point that touches hashSnmp, so an exception during parsing leaves
            // the caller's table unchanged.
            cmRouter.updateArpInfo(newArpTable, hashSnmp);
            getLogger().log(Level.WARNING,"CiscoDevices :hashtable size {0} ", new Object[]{hashSnmp.size()});
        }
        catch (Exception e)
        {
            getLogger().log(Level.WARNING,"CiscoDevices :parsingArpInfo() get login info in telnet session excepiton {0}", e);
        }
    }
    
    /**
     * Reads "ip dhcp excluded-address" lines from the DHCP section text. Each line becomes a
     * Properties with Exclusion_Start_address, Exclusion_End_address and Read=true, and the list
     * is returned empty when nothing matches.
     */
    private List<Properties> getdhcpExcludedAddress( String dhcpScope)
    {
    	List<Properties> excludedAddresses=new ArrayList<Properties>();
    	if(IPAMAPIUtil.isNotNull(dhcpScope))
    	{
    		String[] lines=dhcpScope.split("\n");
    		String part="ip dhcp excluded-address ";
    		String part1="ip dhcp excluded-address vrf ";
    		for (String line : lines) {
    			// The VRF form must be tested first, because a VRF line also contains the plain
    			// prefix and would otherwise be parsed with the VRF name taken as the start
    			// address.
    			if(line.contains(part1))
    			{
    				String exclude=line.substring((line.indexOf(part1)+part1.length()));
    				exclude=exclude.substring(exclude.indexOf(" ")+1);
			    	String[] excludes=exclude.split(" ");
			    	Properties excludeJSON=new Properties();
			    	excludeJSON.put("Exclusion_Start_address",excludes[0]);
			    	if(excludes.length>1)
			    	{
			    		excludeJSON.put("Exclusion_End_address",excludes[1]);
			    	}
			    	else
			    	{
			    		excludeJSON.put("Exclusion_End_address","");
			    	}
			    	excludeJSON.put("Read",true);
			    	excludedAddresses.add(excludeJSON);
    			}
    			else if(line.contains(part))
			    {
			    	String exclude=line.substring((line.indexOf(part)+part.length()));
			    	String[] excludes=exclude.split(" ");
			    	Properties excludeJSON=new Properties();
			    	excludeJSON.put("Exclusion_Start_address",excludes[0]);
			    	if(excludes.length>1)
			    	{
			    		excludeJSON.put("Exclusion_End_address",excludes[1]);
			    	}
			    	else
			    	{
			    		excludeJSON.put("Exclusion_End_address","");
			    	}
			    	excludeJSON.put("Read",true);
			    	excludedAddresses.add(excludeJSON);
			    }
			}
    	}
    	return excludedAddresses;
    }
    private String[] getStartandEndAddress(String member) {
		String[] addressList= new String[2];
   	 if(member.contains("/"))
   	 {
   		 addressList=NetUtilities.getStartandEndIP(member.trim());
   	 }
   	 return addressList;
    }

    /**
     * Chooses the fetch path. A missing cliSessionType uses the CLIUtil session. Type 1 tries the
     * CLIUtil session first and falls back to the enable path only when no pool was read and an
     * enable user or password is configured. Any other type uses the enable path unless both
     * enable fields are empty.
     */
    @Override
    public List getdhcpScope() throws Exception {
    	Integer cliSessionType = (Integer) this.cliCredential.get("cliSessionType");
   	 	getLogger().log(Level.INFO, "CiscoDevices :getdhcpScope() discovery type of the device {0} is using {1}", new Object[]{this.remoteHost,(cliSessionType != null && cliSessionType==1 ? "OpManager Session" : "OpUtils Session")});
   	 	if(cliSessionType!=null)
   	 	{
	    	 if(cliSessionType == 1)	
        	 {
	    		 List dhcpScopes=new ArrayList();
	    		 List dhcpScopeList = this.getdhcpScopeWithoutEnUser();
	    		 if(dhcpScopeList != null && dhcpScopeList.size()>0)
	    		 {
	    			 // Both fetchers return a one-element list whose Properties holds Scope_List.
	    			 // An empty or missing Scope_List means no pool was read.
	    			 Properties dhcpScopeProperties=(Properties) dhcpScopeList.get(0);
	    			 dhcpScopes=(List) dhcpScopeProperties.get("Scope_List");
	    			 
	    		 }
	    		 // The enable path runs only when the first attempt found no pools, so a device
	    		 // whose pools are visible without enable is queried once.
	    		 if(!(dhcpScopes != null && dhcpScopes.size()>0) && (IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enUserName")) || IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enPassword"))))
	    		 {
	    			 return this.getdhcpScopeWithEnUser();
	    		 }
	    		 else
	    		 {
	    			 // Returns the first result as is, including its exclusions, even when it
	    			 // holds no pools.
	    			 return dhcpScopeList;
	    		 }
        	 }
	    	 else
        	 {
	    		 if(!IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enUserName")) && !IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enPassword")))
	    		 {
	    			 return this.getdhcpScopeWithoutEnUser();
	    		 }
	    		 return this.getdhcpScopeWithEnUser();
        	 }
   	 	}
	    else
	    {
	    	return this.getdhcpScopeWithoutEnUser();
	    }
    }
    /**
     * Opens a session through CLIUtil and reads the version banner. It then reads the DHCP section
     * with either "show conf" or "show run", depending on the banner, and parses the text with
     * getdhcpScopeList. It returns null only when no session could be opened.
     */
    private List getdhcpScopeWithoutEnUser() throws Exception
    {
        CLISession cliSession = null;
        String dhcpScope = null;
        CLIUtil cliutl = new CLIUtil();
        try
        {
            cliSession = cliutl.getCLISession(this.cliCredential);
            if(cliSession==null)
            {
            	 getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeWithoutEnUser() Connection Failed ");
				return null;
            }
			String cliPrompt=(String) this.cliCredential.get("exactPrompt");
			String verCommand = "show version";
			String scopeCommand = "show conf | section dhcp";
			CLIMessage msgVersion = new CLIMessage(verCommand);
            CLIMessage msg1 = new CLIMessage(scopeCommand);

			msgVersion.setCLIPrompt(cliPrompt);
			msg1.setCLIPrompt(cliPrompt);
			// The version banner must be read before the scope command, because it decides which
			// command is sent next.
			CLIMessage response = cliutl.getCLIResult( cliSession,verCommand, (String) this.cliCredential.get("exactPrompt"));
		    boolean isSDWAN=this.checkCiscoDeviceVersion(response.getData());
		    if(isSDWAN)
            {
            	scopeCommand = "show run | section dhcp";
            	msg1 = new CLIMessage(scopeCommand);
            	msg1.setCLIPrompt(cliPrompt);
            }
		    // Both commands go through CLIUtil with the exactPrompt from the credentials. The
		    // CLIMessage objects built above are not what is sent.
		    response = cliutl.getCLIResult( cliSession,scopeCommand, (String) this.cliCredential.get("exactPrompt"));
            dhcpScope = response.getData();
            getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeWithoutEnUser() show conf output {0}",dhcpScope);
        }
        catch (Exception e)
        {
            // The failure is only recorded in errorMsg and logged, not rethrown, so the method
            // still parses whatever text it has.
            if (e instanceof LoginException)
            {
                this.errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, "CiscoDevices : LoginException occured while getdhcpScopeWithoutEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
            else if (e instanceof ConnectException)
            {
                this.errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "CiscoDevices : ConnectException occured while getdhcpScopeWithoutEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
            else if (e instanceof SshException)
            {
                this.errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING, "CiscoDevices : SshException occured while getdhcpScopeWithoutEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
            else
            {
                e.printStackTrace();
                this.errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "CiscoDevices : Exception occured while getdhcpScopeWithoutEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
        }
        finally
        {
        	// Closes the session by the HostName that setLoninCredential wrote into the table.
        	// This runs on every path, including the early null return.
        	cliutl.closeSession((String) this.cliCredential.get("HostName"));
        }
        // Always returns the wrapper list from getdhcpScopeList, so a failed fetch yields a
        // wrapper with no pools rather than an exception.
        return this.getdhcpScopeList(dhcpScope);
    }
    
    /**
     * Builds its own Telnet or SSH session from the credentials, sends enable when an enable
     * password is configured, then reads the version banner and the DHCP section. It returns the
     * parsed wrapper list, or the initial empty list if anything throws.
     */
    private List getdhcpScopeWithEnUser() throws Exception
    {
        CLISession clisession = null;
        String dhcpScope = null;
        String cliPrompt = null;
    	List dhcpScopeList=new ArrayList();
        try
        {
            Properties prop = new Properties();
            Boolean flag = false;
            Integer cliOption = (Integer) this.cliCredential.get("cliOption");
            Object o = null;
            // cliOption 1 or 2 selects Telnet on port 23. The login prompt ":" is set only when a
            // username exists, so password-only devices are not asked for a login name.
            if ((cliOption != null) && ((cliOption.equals(new Integer(1))) || (cliOption.equals(new Integer(2))))) {
                TelnetProtocolOptionsImpl tp = new TelnetProtocolOptionsImpl();
                tp.setRemoteHost((String) this.cliCredential.get("HostName"));
                tp.setRemotePort(23);
                tp.setPasswdPrompt("Password:");
                tp.setPassword((String) this.cliCredential.get("password"));
                tp.setPrompt((String) this.cliCredential.get("prompt"));
                if (IPAMAPIUtil.isNotNull((String) this.cliCredential.get("username"))) {
                    tp.setLoginPrompt(":");
                    tp.setLoginName((String) this.cliCredential.get("username"));
                }
                cliPrompt = tp.getPrompt();
                o = tp;
                getLogger().log(Level.INFO, "CiscoDevices :getdhcpScopeWithEnUser() if statement only telnet protocol using");

              }
            else if ((cliOption != null) && ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4))))) {
                // cliOption 3 or 4 selects SSH on port 22, with the login timeout set to 20000 in
                // the units setLoginTimeout expects.
                SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
                spim.setRemoteHost((String) this.cliCredential.get("HostName"));
                spim.setRemotePort(22);
                spim.setPassword((String) this.cliCredential.get("password"));
                spim.setPrompt((String) this.cliCredential.get("prompt"));
                spim.setLoginTimeout(20000);
                if (IPAMAPIUtil.isNotNull((String) this.cliCredential.get("username"))) {
                    spim.setLoginName((String) this.cliCredential.get("username"));
                }
                cliPrompt = spim.getPrompt();
                o = spim;
                getLogger().log(Level.INFO, "CiscoDevices :getdhcpScopeWithEnUser() else if statement only ssh protocol using");
            }
            clisession = new CLISession((CLIProtocolOptions)o, true);
            // For SSH, the transport provider class is set by name on the session before it is
            // opened.
            if ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4)))) {
                clisession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
            }
            getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeWithEnUser()  control has to come in second level  cliOption-->{1}", cliOption);
           
            // The prompt actions map prompt text to the reply the session types. Both an enable
            // user and a password, or a password alone, set flag. A user name alone sets nothing,
            // so enable is not sent.
            if(IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enUserName")) && IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enPassword")))
            {
            	 prop.setProperty("Username: ", (String) this.cliCredential.get("enUserName") + "\n");
                 prop.setProperty("Password: ", (String) this.cliCredential.get("enPassword") + "\n");
                 flag=true;
            }
            else if(IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enPassword")))
            {
            	 prop.setProperty("Password: ", (String) this.cliCredential.get("enPassword") + "\n");
                 flag=true;
            }
            
            getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeWithEnUser() connected enFlag {0}", flag);
            // Both pager markers are answered with a space, which asks the device for the next
            // page so long output arrives complete.
            prop.setProperty(" --More-- ", " ");
            prop.setProperty("<--- More --->", " ");
            // The actions must be installed before open(), so that any matching prompt seen while
            // the session opens is answered from the start.
            clisession.setCLIPromptAction(prop);
            clisession.open();
            if(clisession==null)
			{
				getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeWithEnable() Connection Failed ");
				return null;
			}	
            String verCommand = "show version";
            String scopeCommand = "show conf | section dhcp";
            CLIMessage msgVersion = new CLIMessage(verCommand);
            CLIMessage msg1 = new CLIMessage(scopeCommand);
            msgVersion.setCLIPrompt(cliPrompt);
            msg1.setCLIPrompt(cliPrompt);
            // enable is sent with the same prompt actions, so the Username and Password prompts it
            // triggers are answered with the enable credentials.
            if (flag)
            {
                CLIMessage msg = new CLIMessage("enable");
                msg.setCLIPrompt(cliPrompt);
                msg.setCLIPromptAction(prop);
                msg = clisession.syncSend(msg);
                getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeWithEnable() enable output {0}", msg.getData());

				// After enable the device prompt can change. When enPrompt is given, later
				// commands wait for it instead of the login prompt.
				if(IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enPrompt")))
				{
		          msgVersion.setCLIPrompt((String) this.cliCredential.get("enPrompt"));
				  msg1.setCLIPrompt((String) this.cliCredential.get("enPrompt"));  
				}
            }
            msgVersion.setCLIPromptAction(prop);
            CLIMessage response = clisession.syncSend(msgVersion);
            // As on the CLIUtil path, a banner match switches the scope command from "show conf"
            // to "show run".
            boolean isSDWAN=this.checkCiscoDeviceVersion(response.getData());
            msg1.setCLIPromptAction(prop);
            if(isSDWAN)
            {
            	msg1 = new CLIMessage("show run | section dhcp");
            	msg1.setCLIPrompt(cliPrompt);
				// A new message loses the prompt set above, so the enPrompt override is applied
				// again here.
				if (flag && IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enPrompt")))
				{
				  msg1.setCLIPrompt((String) this.cliCredential.get("enPrompt")); 
				}
            }
            response = clisession.syncSend(msg1);
            dhcpScope = response.getData();
            // The enable password is replaced by the word enPassword before the output is logged,
            // in case it was echoed back.
            if(IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enPassword")))
            {
            	getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeWithEnUser() show conf output {0}", response.getData().replace((String) this.cliCredential.get("enPassword"),"enPassword"));
            }
            else
            {
            	getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeWithEnUser() show conf output {0}", response.getData());
            }
            dhcpScopeList = this.getdhcpScopeList(dhcpScope);
            // When pools were found and the stored session type is 1, CiscoDHCPImplementation
            // records type 2 for this host. getdhcpScope sends any type other than 1 straight to
            // the enable path when enable credentials exist.
            if(IPAMAPIUtil.isNotNull(dhcpScope) && dhcpScopeList != null && dhcpScopeList.size()>0)
            {
            	Properties dhcpScopeProperties=(Properties) dhcpScopeList.get(0);
	    		 List dhcpScopes=(List) dhcpScopeProperties.get("Scope_List");
	    		 CiscoDHCPImplementation ciscoDHCPImplementation=new CiscoDHCPImplementation();
     			Integer cliSessionType = null;
                 if (this.cliCredential.get("cliSessionType") != null) {
                     if (dhcpScopes != null && dhcpScopes.size()>0)
                     {
                         cliSessionType = (Integer) this.cliCredential.get("cliSessionType");
                         if (cliSessionType == 1)
                         {
                         	ciscoDHCPImplementation.updateDHCPCLISessionType(remoteHost,2);
                         }
                     }
                 }
            }
        }
        catch (Exception e)
        {
        	// As in the other fetchers, only errorMsg records the failure. The empty list from the
        	// start of the method is returned instead of a wrapper.
        	if (e instanceof LoginException)
            {
                this.errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, "CiscoDevices : LoginException occured while getdhcpScopeWithEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
            else if (e instanceof ConnectException)
            {
                this.errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "CiscoDevices : ConnectException occured while getdhcpScopeWithEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
            else if (e instanceof SshException)
            {
                this.errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING, "CiscoDevices : SshException occured while getdhcpScopeWithEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
            else
            {
                e.printStackTrace();
                this.errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "CiscoDevices : Exception occured while getdhcpScopeWithEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
        }
        finally
        {
            // The session is closed only if it was created, whether or not the commands succeeded.
            if (clisession != null) {
                clisession.close();
            }
        }
        return dhcpScopeList;
    }
    
    /**
     * Returns true only when the version text contains the exact banner phrase. Null text and
     * every other banner return false, which keeps the "show conf" command.
     */
    private boolean checkCiscoDeviceVersion(String versionInfo)
    {
    	getLogger().log(Level.WARNING, "CiscoDevices : checkCiscoDeviceVersion() versionInfo output {0}", versionInfo);
    	if (versionInfo != null) {
          if (versionInfo.contains("Cisco IOS XE Software"))
          {
              return true;
          }
          else
          {
              return false;
          }
      }
    	return false;
    }
    
    /**
     * Turns DHCP section text into a one-element list whose Properties holds Exclusion_List and
     * Scope_List. Each pool in Scope_List carries Subnet_Name and, when present, Subnet_Mask,
     * Scope_Address, Range_List, Gateway_Address, DNS_Info and Lease_Duration.
     */
    private List getdhcpScopeList( String dhcpScope)
    {
        List<Properties> dhcpScopeList = new ArrayList<Properties>();
    	Properties scopeproperties=new Properties();
    	try {
		    	List<Properties> excludedAddresses= this.getdhcpExcludedAddress(dhcpScope);
		    	scopeproperties.put("Exclusion_List", excludedAddresses);
		    	if(IPAMAPIUtil.isNotNull(dhcpScope))
		    	{
		    		String[] lines=dhcpScope.split("\n");
		    		String part="ip dhcp pool ";
				    	for (int i = 0; i < lines.length; i++) {
				    		String line=lines[i];
					    // For example, "ip dhcp pool LAN" starts a pool named LAN. The inner loop
					    // then reads that pool's attribute lines.
					    if(line.contains(part))
					    {
							Properties properties=new Properties();
							String poolName=line.substring((line.indexOf(part)+part.length()));
							properties.put("Subnet_Name", poolName);
							for (int j = i+1; j < lines.length; j++) {
								line=lines[j];
								// A pool ends at the next pool line or at a line containing "!".
								// Setting i to j-1 makes the outer i++ land on that line, so a
								// following pool is not skipped.
								if(line.contains(part)|| line.contains("!"))	
								{
									i=j-1;
									break;
								}
								else if(line.contains("network "))
								{
									String network=line.substring(line.indexOf("network ")+8).trim();
									List<Properties> rangeList=new ArrayList<Properties>();
									Properties rangeProperties=new Properties();
									// Mask, scope address and the Enabled state are recorded only
									// for the address-and-mask form. A network line already in
									// slash form sets only Range_List.
									if(!network.contains("/"))
									{
										String[] net=network.split(" ");
										network=NetUtilities.getSubnetAddresscidr(net[0], net[1]);
										properties.put("Subnet_Mask",net[1]);
			            				properties.put("Scope_Address",net[0]);
			            				properties.put("Subnet_State","Enabled");
									}
									String[] addresses=getStartandEndAddress(network.trim());
									rangeProperties.put("Range_Start_Address", addresses[0]);
									rangeProperties.put("Range_End_Address", addresses[1]);
									rangeList.add(rangeProperties);
									// Each network line replaces Range_List with a one-entry list,
									// so a pool keeps the range from its last network line.
									properties.put("Range_List",rangeList);
								}
								if(line.contains("default-router "))
			            		{
			            			String defRouter=line.substring((line.indexOf("default-router ")+15));
			            			String[] def=defRouter.split(" ");
			            			properties.put("Gateway_Address",def[0]);
			            		}
								if(line.contains("dns-server "))
			            		{
									Properties dnsProperties=new Properties();
			            			String dnsServer=line.substring((line.indexOf("dns-server ")+11));
			            			String[] dns=dnsServer.split(" ");
									dnsProperties.put("primary_DNS",dns[0]);
									if(dns.length>1)
									{
										dnsProperties.put("secondary_DNS",dns[1]);
									}
									properties.put("DNS_Info", dnsProperties);
			            		}
								// "lease infinite" is stored as unlimited, matched without regard
								// to case. Otherwise only the first number is kept, so "lease 0
								// 12" stores "0".
								if(line.contains("lease "))
			            		{
			            			String lease=line.substring(line.indexOf("lease ")+6).trim();
			            			if(lease.equalsIgnoreCase("infinite"))
			            			{
			            				properties.put("Lease_Duration","unlimited");
			            			}
			            			else
			            			{
			            				String[] leasesTime=lease.split(" ");
			            				properties.put("Lease_Duration",leasesTime[0]);
			            			}
			            		}
							}
						    dhcpScopeList.add(properties);
					    }
					}
		    	}
		    	// The collected pools move into scopeproperties, and the returned list is rebuilt
		    	// to hold only that wrapper.
		    	scopeproperties.put("Scope_List", dhcpScopeList);
		    	dhcpScopeList=new ArrayList<Properties>();
		    	dhcpScopeList.add(scopeproperties);
	    	getLogger().log(Level.WARNING, "CiscoDevices :getdhcpScopeList() dhcpScopeList {0}", dhcpScopeList);
	       }
	       catch (Exception ex)
	       {
	           ex.printStackTrace();
	           getLogger().log(Level.WARNING, "CiscoDevices :getdhcpScopeList() Exception while parsing data {0}", ex);
	           // If parsing threw before the wrapper was built, the pools read so far are still
	           // wrapped, so callers get the same shape as on success.
	           if(!scopeproperties.containsKey("Scope_List"))
	           {
	        	   scopeproperties.put("Scope_List", dhcpScopeList);
	        	   dhcpScopeList=new ArrayList<Properties>();
	        	   dhcpScopeList.add(scopeproperties);
	           }
	       }
    	return dhcpScopeList;
    }
    
    /**
     * A missing cliSessionType or type 1 reads bindings through CLIUtil; any other type uses the
     * enable path. Unlike getdhcpScope, there is no fallback between the two paths.
     */
    @Override
    public List getdhcpScopeLease() throws Exception
    {
    	Integer cliSessionType = (Integer) this.cliCredential.get("cliSessionType");
   	 	getLogger().log(Level.INFO, "CiscoDevices :getdhcpScopeLease() discovery type of the device {0} is using {1}", new Object[]{this.remoteHost,(cliSessionType != null && cliSessionType==1 ? "OpManager Session" : "OpUtils Session")});
      	 if(cliSessionType!=null)
    	 {
      		 if(cliSessionType == 1)	
        	 {
        		 return this.getdhcpScopeLeaseWithoutEnUser();
        	 }
        	 return this.getdhcpScopeLeaseWithEnUser();
    	 }
      	 else
      	 {
      		return this.getdhcpScopeLeaseWithoutEnUser();
      	 }
    	 
    }
    
    /**
     * Reads "show ip dhcp binding" through CLIUtil's two-argument overload, which opens its own
     * session from the credentials. It returns null only when CLIUtil returns no response.
     */
    private List getdhcpScopeLeaseWithoutEnUser() throws Exception
    {
        String dhcpScope = null;
        String leaseScopeCommand = "show ip dhcp binding";
        try
        {
        	CLIUtil cliutl = new CLIUtil();
			// Errors only set errorMsg, so a failed fetch reaches getdhcpScopeInformation with
			// null text.
			CLIMessage response = cliutl.getCLIResult(this.cliCredential, leaseScopeCommand);
            if(response==null)
            {
            	getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeLeaseWithoutEnUser() response is empty");
				return null;
            }
			dhcpScope = response.getData();
        }
        catch (Exception e)
        {
            if (e instanceof LoginException)
            {
                this.errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, "CiscoDevices : LoginException occured while getdhcpScopeLeaseWithoutEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
            else if (e instanceof ConnectException)
            {
                this.errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "CiscoDevices : ConnectException occured while getdhcpScopeLeaseWithoutEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
            else if (e instanceof SshException)
            {
                this.errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING, "CiscoDevices : SshException occured while getdhcpScopeLeaseWithoutEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
            else
            {
                e.printStackTrace();
                this.errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "CiscoDevices : Exception occured while getdhcpScopeLeaseWithoutEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
        }
        return this.getdhcpScopeInformation(dhcpScope);
    }
    
    /**
     * Binding-table counterpart of getdhcpScopeWithEnUser. It builds the session the same way from
     * cliOption, answers the enable prompts from the credentials and parses "show ip dhcp
     * binding".
     */
    private List getdhcpScopeLeaseWithEnUser() throws Exception
    {
        CLISession clisession = null;
        String dhcpScopeLease = null;
        CLIMessage msg1 = new CLIMessage("show ip dhcp binding");
        String cliPrompt = null;
        try
        {
        	Integer cliOption = (Integer) this.cliCredential.get("cliOption");
            Object o = null;
            if ((cliOption != null) && ((cliOption.equals(new Integer(1))) || (cliOption.equals(new Integer(2))))) {
                TelnetProtocolOptionsImpl tp = new TelnetProtocolOptionsImpl();
                tp.setRemoteHost((String) this.cliCredential.get("HostName"));
                tp.setRemotePort(23);
                tp.setPasswdPrompt("Password:");
                tp.setPassword((String) this.cliCredential.get("password"));
                tp.setPrompt((String) this.cliCredential.get("prompt"));
                if (IPAMAPIUtil.isNotNull((String) this.cliCredential.get("username"))) {
                    tp.setLoginPrompt(":");
                    tp.setLoginName((String) this.cliCredential.get("username"));
                }
                cliPrompt = tp.getPrompt();
                o = tp;
                getLogger().log(Level.INFO, "CiscoDevices :getdhcpScopeLeaseWithEnUser() if statement only telnet protocol using");
             }
            else if ((cliOption != null) && ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4))))) {
                SshProtocolOptionsImpl spim = new SshProtocolOptionsImpl();
                spim.setRemoteHost((String) this.cliCredential.get("HostName"));
                spim.setRemotePort(22);
                spim.setPassword((String) this.cliCredential.get("password"));
                spim.setPrompt((String) this.cliCredential.get("prompt"));
                spim.setLoginTimeout(20000);
                if (IPAMAPIUtil.isNotNull((String) this.cliCredential.get("username"))) {
                    spim.setLoginName((String) this.cliCredential.get("username"));
                }
                cliPrompt = spim.getPrompt();
                o = spim;
                getLogger().log(Level.INFO, "CiscoDevices :getdhcpScopeLeaseWithEnUser() else if statement only ssh protocol using");
            }
            clisession = new CLISession((CLIProtocolOptions)o, true);
            if ((cliOption.equals(new Integer(3))) || (cliOption.equals(new Integer(4)))) {
                clisession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
            }
            getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeLeaseWithEnUser()  control has to come in second level  cliOption-->{1}", cliOption);
            Properties prop = new Properties();
            boolean flag = false;
            if(IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enUserName")) && IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enPassword")))
            {
            	 prop.setProperty("Username: ", (String) this.cliCredential.get("enUserName") + "\n");
                 prop.setProperty("Password: ", (String) this.cliCredential.get("enPassword") + "\n");
                 flag=true;
            }
            else if(IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enPassword")))
            {
            	 prop.setProperty("Password: ", (String) this.cliCredential.get("enPassword") + "\n");
                 flag=true;
            }
            
            // Both spellings of the pager marker get a space, so the whole binding table is paged
            // through before the prompt returns.
            prop.setProperty(" --More-- ", " ");
            prop.setProperty("--More--", " ");
            clisession.setCLIPromptAction(prop);
            clisession.open();
            if(clisession==null)
			{
				getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeLeaseWithEnUser() Connection Failed ");
				return null;
			}
			getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeLeaseWithEnUser(show ip dhcp binding) connected");
            msg1.setCLIPrompt(cliPrompt);
            // enable is sent without message-level prompt actions here, so its password prompt is
            // answered only by the session-level actions set before open().
            if (flag)
            {
                CLIMessage msg = new CLIMessage("enable");
                msg.setCLIPrompt(cliPrompt);
                msg = clisession.syncSend(msg);
                getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeLeaseWithEnUser() enable output {0}", msg.getData());
                if (IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enPrompt"))) {
                    msg1.setCLIPrompt((String) this.cliCredential.get("enPrompt"));
                }
                // A bare newline after enable gives the device a fresh prompt before the binding
                // command is sent.
                clisession.syncSend(new CLIMessage("\n"));

            }
            CLIMessage response = clisession.syncSend(msg1);
            msg1.setCommandEcho(false);
            dhcpScopeLease = response.getData();
            // The enable password is masked in the logged output, as in the scope path.
            if(IPAMAPIUtil.isNotNull((String) this.cliCredential.get("enPassword")))
            {
            	getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeLeaseWithEnUser() show ip dhcp binding output {0}", response.getData().replace((String) this.cliCredential.get("enPassword"),"enPassword"));
            }
            else
            {
               getLogger().log(Level.WARNING, "CiscoDevices : getdhcpScopeLeaseWithEnUser() show ip dhcp binding output {0}", response.getData());
            }
         }
        catch (Exception e)
        {
            if (e instanceof LoginException)
            {
                this.errorMsg = "opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
                getLogger().log(Level.WARNING, "CiscoDevices : LoginException occured while getdhcpScopeLeaseWithEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
            else if (e instanceof ConnectException)
            {
                this.errorMsg = "opu.router.UNABLE_TO_CONNECT";
                getLogger().log(Level.WARNING, "CiscoDevices : ConnectException occured while getdhcpScopeLeaseWithEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
            else if (e instanceof SshException)
            {
                this.errorMsg = "opu.router.ENSURE_SSH_ENABLED";
                getLogger().log(Level.WARNING, "CiscoDevices : SshException occured while getdhcpScopeLeaseWithEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
            else
            {
                e.printStackTrace();
                this.errorMsg = "opu.router.UNABLE_TO_HANDLE";
                getLogger().log(Level.WARNING, "CiscoDevices : Exception occured while getdhcpScopeLeaseWithEnUser($$$$$$$$$$$$$$$) {0}", e);
            }
        }
        finally
        {
            if (clisession != null) {
                clisession.close();
            }
        }
        // Parses whatever text was read, which is still null if the session or a command failed.
        return this.getdhcpScopeInformation(dhcpScopeLease);
    }
    
    /**
     * Parses binding output by fixed character columns: 0-16 IP, 16-40 hardware address, 40-64
     * expiry, and the first word after column 64 as the type. Rows of type Automatic go to
     * Leased_List and all others to Rerservation_List, both inside one Properties in a one-element
     * list.
     */
    private List getdhcpScopeInformation(String dhcpScope)
    {
    	List<Properties> dhcpClientList = new ArrayList<Properties>();
    	try
		{
	    	List dhcpreservedList=new ArrayList();
	    	List leasedList=new ArrayList();
	    	Properties interfaceInformation = new Properties();
	        if (IPAMAPIUtil.isNotNull(dhcpScope))
	        {
	            String[] getString = dhcpScope.split("\n");
	            for (int i=0; i<getString.length;i++)
	            {
            	String ipPatern = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
	        		String getLine = getString[i];
            	try {
            	// Lines of 22 characters or fewer are skipped. Header and separator rows fail the
            	// IPv4 pattern on their first 16 characters.
            	if(getLine.length()>22 )
            	{
                	String ip=getLine.substring(0,16).trim();
                	Pattern pattern=Pattern.compile(ipPatern);
                	Matcher matcher=pattern.matcher(ip);
                	Boolean isMatched=matcher.find();
                	if(isMatched)
                	{
		            	// A row shorter than 40 or 64 characters throws here. The per-line catch
		            	// below skips that row without losing the others.
		            	String mac=getLine.substring(16,40).trim();
		            	// The hardware column is converted to MAC form, and any spaces left in the
		            	// result become dots.
		            	mac=CommonRouterDevices.getHardwareToMacAddress(mac).replace(" ", ".");
		            	String duration=getLine.substring(40,64).trim();
		            	String state=getLine.substring(64).trim().split(" ")[0].trim();
		            	// "Automatic" marks a dynamically leased address. Any other type, such as
		            	// Manual, is treated as a reservation.
		            	if(state.contains("Automatic"))
			            {
			            	Properties leased=new Properties();
			            	leased.put("Client_Mac", mac);
							leased.put("Client_IP", ip);
							leased.put("Client_AddrInLong",NetUtilities.getAddrLong(ip));
							leased.put("Client_Comment", state);
							if(duration.equals("Infinite"))
							{
								// an infinite lease has no Lease_Expires (Properties holds no null)
							}
							else
							{
								// The expiry is parsed as an English month abbreviation, day,
								// year, 12-hour time and AM/PM marker. It is stored as epoch
								// milliseconds in a string, and a text that does not fit this
								// pattern throws and drops only that row.
								DateFormat format=new SimpleDateFormat("MMM d yyyy hh:mm aaa",Locale.ENGLISH);
								Date date=format.parse(duration);
								long lease=date.getTime();
								leased.put("Lease_Expires", lease+"");
							}
							leasedList.add(leased);
			            }
		            	else
		            	{
		            		Properties reserved=new Properties();
		            		reserved.put("Reserved_ip_Address", ip);
		            		reserved.put("Reserved_Mac_Address", mac);
		            		reserved.put("Reserved_AddrInLong",NetUtilities.getAddrLong(ip));
		            		dhcpreservedList.add(reserved);
		            	}
                	}
            	}
            	}
            	catch (Exception lineEx)
            	{
            		// Only this row is lost. The lists already built for earlier rows are kept.
            		getLogger().log(Level.WARNING, "CiscoDevices :getdhcpScopeInformation() skipping binding line {0}", lineEx);
            	}
				}
	        }
	        
			// The key Rerservation_List is spelled as it stands here; any reader of this structure
			// must use the same spelling.
			interfaceInformation.put("Leased_List", leasedList);
			interfaceInformation.put("Rerservation_List",  dhcpreservedList);
			dhcpClientList.add(interfaceInformation);
	        getLogger().log(Level.WARNING, "CiscoDevices :getdhcpScopeInformation() interfaceInformation {0}", interfaceInformation);
            }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	            getLogger().log(Level.WARNING, "CiscoDevices :getdhcpScopeInformation() get login info in telnet session excepiton {0}", ex);
	        }
        // On an outer failure the list is returned empty, with no wrapper, so callers must check
        // its size before calling get(0).
        return dhcpClientList;
    }
    private static void log(String msg)
    {
        getLogger().log(Level.INFO, msg);
    }
    
    /**
     * Creates the shared logger on first use. NetUtilsLogManager.getInstance() is called first,
     * with its result discarded, before the framework_util logger is fetched.
     */
    private static Logger getLogger()
    {
        if (CiscoDevices.logger == null)
        {
        	NetUtilsLogManager.getInstance();
            CiscoDevices.logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
        }
        return CiscoDevices.logger;
    }

	/**
	 * Always throws UnsupportedOperationException, so callers of this CLIRouter method must not
	 * rely on it for this device type.
	 */
	@Override
	public List getDHCPDetails() {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
