package com.adventnet.nms.util;

import com.adventnet.me.opmanager.server.availability.AvailabilityHandler;
import com.adventnet.me.opmanager.statuspoll.OpmStatusPollDAO;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.DefaultLogger;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.util.NativePing;
import com.calvodex.opmanager.server.discovery.Ipv6Util;
import com.calvodex.opmanager.server.sdn.ACIUtil;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.statuspoll.AvailDLLClass;
import com.me.opmanager.server.statuspoll.PingPatternHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpManagerPing extends PingPatternHandler{

    /**
     * The raw os.name value is tested with startsWith or indexOf all through the class to pick
     * commands and output patterns, so its exact spelling matters.
     */
    private static String osname = System.getProperty("os.name");
    static boolean isWindows = osname.toLowerCase().startsWith("windows");

    /**
     * Prefix put in front of every Windows ping and tracert command. It is empty here, so those
     * commands rely on the executable being found on the process path.
     */
    public static String windows_DEFAULTPATH ="";

    /**
     * This initial value is only a placeholder until the static block below replaces it. That
     * block always leaves it ending in a space, so a host can be appended directly.
     */
    public static String ping_CMD = windows_DEFAULTPATH + "ping -n 1";
    /**
     * When true, the command path runs only once, because the Solaris command carries the attempt
     * count itself as a trailing argument (see getCommand and the retry loops).
     */
    static boolean isSolaris = false;
    public static int retriesCount = 0;
    /**
     * Set once by the static block to true when the system ping probes of the local host fail.
     * getPingResult then skips command pings for every host.
     */
    public static boolean doNativePing = false;
    private static boolean pollWithIP = false;
    /**
     * Shared, lazily created NativePing instance. It is reset to null whenever a native ping
     * throws, so the next native attempt has to build a new one.
     */
    public static NativePing nPing = null;
    /**
     * Holds "WorkflowPing" for the current thread while a workflow ping is running. It is declared
     * before the static block so that it already exists when that block's localhost probes reach
     * executePingCmd, which reads it.
     */
    private static final ThreadLocal<String> WF_PING_THRADLOCAL = new ThreadLocal<String>();

    /**
     * Order matters here. The patterns are loaded first, then count is chosen, then the base
     * command is built from count, timeout and packetSize, and only then is localhost probed with
     * that command. If initPingParams throws, the default patterns from resetPingPattern are used
     * and reset stops a second reset below.
     */
    static
    {
        boolean reset = false;
        try
        {
            initPingParams();
        }catch(Exception ppe)
        {
            reset = true;
            resetPingPattern();
            ppe.printStackTrace();
        }

        // Lite edition always sends one echo request. Otherwise, when both successCount and
        // failureCount are nonzero, count takes successCount; for example successCount 2 and
        // failureCount 4 give count 2, while failureCount 0 leaves count as initPingParams set it.
        if ( NmsUtil.isOPMLiteEdition )
        {
            count = 1;
        }
        else
        {
            if ( successCount != 0 && failureCount != 0 )
                count = successCount;
        }

        // Every operating system not matched by the first three names, not only Windows, falls
        // into the last branch and gets the Windows-style command.
        if ( osname.startsWith("SunOS") || osname.startsWith("Solaris") )
        {
            ping_CMD = "/usr/sbin/ping ";
            isSolaris = true;
        } else if ( osname.startsWith("Linux") )
        {
            ping_CMD = getPingCommand();
        }
        else if ( osname.startsWith("FreeBSD"))
        {
            ping_CMD = "/sbin/ping -c 1 ";
        }
        else
        {
            ping_CMD =  getPingCommandForWindows(count, timeout, packetSize);
        }
        // The trailing space is required because getCommand and getExecPingProps append the host
        // straight after ping_CMD.
        if ( !ping_CMD.endsWith(" ") )
        {
            ping_CMD = ping_CMD + " ";
        }

        boolean doPing = false;

        // On Windows the probe succeeds when the configured replyFrom text appears in the output.
        // Elsewhere it uses the "result" that executePingCmd computed from unix_matcher or the
        // exit code.
        if(isWindows)
        {
            Matcher matched = Pattern.compile(replyFrom + "(.*)", Pattern.MULTILINE).matcher(getExecPingProps("localhost").getProperty("output"));
            doPing = matched.find();
        } else
        {
            doPing = Boolean.valueOf(getExecPingProps("localhost").getProperty("result")).booleanValue();
        }
        if ( !doPing && !reset )
        {
            String matcher = isWindows ? "Reply from" : "64 bytes from";
            Matcher matched = Pattern.compile(matcher + "(.*)", Pattern.MULTILINE).matcher(getExecPingProps("localhost").getProperty("output"));
            if ( matched.find() )
            {
                doPing = resetPingPattern();
            }
            boolean doIPPing = false;
            if(isWindows)
            {
                Matcher ipMatched = Pattern.compile(replyFrom + "(.*)", Pattern.MULTILINE).matcher(getExecPingProps("127.0.0.1").getProperty("output"));
                doIPPing=ipMatched.find();
            } else
            {
                doIPPing = Boolean.valueOf(getExecPingProps("127.0.0.1").getProperty("result")).booleanValue();
            }
            doPing = doPing||doIPPing;

        }
        doNativePing = !doPing;

        // Only when system ping cannot be made to work is native ping chosen, and the system root
        // path is updated with "true" at that point.
        if ( doNativePing)
        {
            updateSysRootPath("true");
        }


        OpManagerLogger.printLog(3, "OpManager Status Poll - doNativePing :: "+ doNativePing);
    }


    /**
     * Pings with zero extra retries, so exactly one attempt is made on each path of ping(String,
     * int).
     */
    public static boolean ping(String host)
    {
        return ping(host, 0);
    }

    /**
     * Pings args[0], which must be given, and parses the digits that follow the "time" marker in
     * the output. On Windows it takes the text between "time" plus five characters and "ms";
     * elsewhere it takes the text between "time=" and the next space.
     */
    public static void main( String[] args )
    {
        Properties p = getExecPingProps(args[0]);
        String output = p.getProperty("output");
        int t = 0;
        if ( osname.startsWith("Windows") )
        {
            int index = output.indexOf("time");
            String time = output.substring(index + 5, output.indexOf("ms", index + 4));
            t = Integer.parseInt(time);
            t = Math.round(t / 1000);
        }
        else
        {
            int index = output.indexOf("time=");
            String time = output.substring(index + 5, output.indexOf(" ", index + 6));
            t = Integer.parseInt(time);
            t = Math.round(t / 1000);
        }
    }

    /**
     * Runs the system ping command and turns its "result" property into a boolean. Only "true", in
     * any letter case, gives true.
     */
    private static boolean execPing(String host, int retries)
    {
        Properties p = getExecPingProps(host, retries);
        return new Boolean(p.getProperty("result"));
    }

    public static Properties getExecPingPropsWithNP(String host)
    {
        return getExecPingPropsWithNP(host, null);
    }

    /**
     * When pingProp is given it must hold a "retries" key, because that value is parsed as an
     * integer; otherwise retriesCount is used. Native ping gets retries + 1 attempts, so retries 2
     * means 3 attempts, and IPv6 hosts are sent to nativePing6 instead.
     */
    private static Properties getExecPingPropsWithNP(String host, Properties pingProp)
    {
        int retries = pingProp != null ? Integer.parseInt(pingProp.getProperty("retries")) : retriesCount;
        Properties toRet = new Properties();
        if ( NmsUtil.nativePing )
        {
            if ( nPing == null )
            {
                nPing = new NativePing();
            }
            try
            {
                if ( IPv6UtilManager.getIpv6Util().isIpv6Address(host) )
                {
                    return nativePing6(host);
                }
                // pingHost returns 0 on success, and any other code is treated as unreachable.
                // toRet is passed in so that NativePing can add its own entries next to "result"
                // and "command".
                int result = nPing.pingHost(host, retries + 1, toRet);
                if ( result == 0 )
                {
                    toRet.setProperty("result", String.valueOf(true));
                }
                else
                {
                    toRet.setProperty("result", String.valueOf(false));
                }

                toRet.setProperty("command", "Native ICMP Check");
                return toRet;
            }
            catch (AccessDeniedException ade)
            {
                NmsUtil.nativePing = false;
                nPing = null;
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("User does not have permission to open RAW socket and hence Native Ping cannot be used. Defaulting to System Ping."), null);
            }
            catch (Exception ade)
            {
                NmsUtil.nativePing = false;
                nPing = null;
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("User does not have permission to open RAW socket and hence Native Ping cannot be used. Defaulting to System Ping."), null);
            }
        }
        return getExecPingProps(host, retries);
    }

    /**
     * The cmd string is built only for the log. What actually runs is the tokenized list from
     * getCommandList, under executeCommand's default 60-second limit. On any exception the caller
     * gets the localized failure text instead of ping output.
     */
    public static String getPingResultFromSnapShotPage(String host) {
        String output = "";
        try
        {
            String cmd = getCommand(host);
            output = executeCommand(getCommandList(host), null);

            OpManagerLogger.printLog(4, ">> DeviceSnapShot Page Ping Output - cmd << "+cmd+" \n "+output);

        } catch(Exception ex)
        {
            OpManagerLogger.printLog(4, "DeviceSnapshot Page Ping Failed for host : " + host + "- Exception : " +ex.getMessage());
            ex.printStackTrace();
            output= NmsUtil.GetString("webclient.discovery.ping.failed");
        }
        return output;
    }

    public static Properties getPingResult(OpManagerObject opmObj)
    {
        return getPingResult(opmObj, null);
    }


    public static Properties getPingResult(OpManagerObject opmObj, Properties pingProp)
    {
        return getPingResult(opmObj,pingProp,false);
    }


    public static Properties getPingResult(OpManagerObject opmObj, Properties pingProp, boolean isWorkFlowPing)
    {
        return getPingResult(opmObj, pingProp, isWorkFlowPing, false);
    }

    /**
     * When isWorkFlowPing is true, the thread-local flag is set here and cleared by whichever
     * execution path uses it. The pingProp passed in may be replaced entirely, and the target host
     * is chosen from the device's settings rather than given by the caller.
     */
    public static Properties getPingResult(OpManagerObject opmObj, Properties pingProp, boolean isWorkFlowPing, boolean isAvailPoll)
    {
        if(isWorkFlowPing){
            setWorkFlowPing("WorkflowPing");
            OpManagerLogger.printLog(4, "WorkFlowPing is set in ThreadLocal for Device :: IpAddress ->"+opmObj.getIpAddress()+" Dns Name ->"+opmObj.getDnsName());
        }
        String pollUsingIPAddress = opmObj.getPollUsingIPAddress();
        // Only the presence of the "RetryPacketCount" key counts. The number of requests then
        // comes from the retryPacketCount field, not from the value stored in pingProp.
        boolean increasePacketCount=(pingProp != null && pingProp.get("RetryPacketCount") != null) ? true : false;
        // With Java precedence this reads as: not Lite, and either (failureCount is nonzero, the
        // device state is 2 and no pingProp was given) or a retry packet count was asked for. For
        // example, state 2 with failureCount 4 and no pingProp sends 4 requests. The timeout,
        // retries and packetSize of a caller's pingProp are also replaced by the field values when
        // this fires.
        if ( !NmsUtil.isOPMLiteEdition && (failureCount != 0 && (opmObj.getState() == 2 && pingProp == null) || increasePacketCount) )
        {
            pingProp = new Properties();
            if(increasePacketCount) {
                pingProp.put("numberOfRequests", "" + retryPacketCount);
            } else{
                pingProp.put("numberOfRequests", "" + failureCount);
            }
            pingProp.put("timeout", "" + timeout);
            pingProp.put("retries", "" + retries);
            if(packetSize != null) {
                pingProp.put("packetSize", packetSize);
            } else {
                pingProp.put("packetSize", "");
            }
        }
        // Default properties take the normal count, timeout and retries, with no packetSize, so
        // getExecPingProps leaves out the size option.
        if ( pingProp == null )
        {
            pingProp = new Properties();
            pingProp.put("numberOfRequests", String.valueOf(count));
            pingProp.put("timeout", String.valueOf(timeout));
            pingProp.put("retries", String.valueOf(retries));
        }
        // For ACI objects the poll goes to the out-of-band IP looked up by device name; for other
        // objects it goes to the stored IP address.
        boolean isACIObject = ACIUtil.getInstance().isACIObject(opmObj);
        String outOfBandIp = isACIObject ? ACIUtil.getInstance().getOOBIpAddress(opmObj.getName()) : opmObj.getIpAddress();
        DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, opmObj.getName() + " isACIObject value :: " + isACIObject + " | Polling ACI device with OOBip :: " + outOfBandIp);
        // Target choice: if pollUsingIPAddress is "true", or the device's DNS name equals the
        // local host name, the IP (or out-of-band IP) is pinged; otherwise the DNS name is pinged.
        // getPollUsingIPAddress must not return null, because equalsIgnoreCase is called on it.
        // Whether the DLL may be used is decided per device by OpmStatusPollDAO.
        return getPingResult(pollUsingIPAddress.equalsIgnoreCase("true") ?  outOfBandIp : (NmsUtil.localHostName.equalsIgnoreCase(opmObj.getDnsName()) ?  outOfBandIp : opmObj.getDnsName()), pingProp,opmObj.getIsIpv6(),false, OpmStatusPollDAO.getInstance().useDLLCheck(opmObj,isAvailMonDllLoaded),opmObj,isAvailPoll);
    }


    public static Properties getPingResult(String host, Properties pingProp)
    {
        return getPingResult(host,pingProp,false);
    }

    public static Properties getPingResult(String host, Properties pingProp, boolean isIpv6)
    {
        return getPingResult(host,pingProp,isIpv6,false);
    }

    public static Properties getPingResult(String host, Properties pingProp, boolean isIpv6, boolean isHASecondary)
    {
        return getPingResult(host,pingProp,isIpv6,isHASecondary,false);
    }

    public static Properties getPingResult(String host, Properties pingProp, boolean isIpv6, boolean isHASecondary, boolean useDll)
    {
        return getPingResult(host,pingProp,isIpv6,isHASecondary,useDll,null);
    }

    public static Properties getPingResult(String host, Properties pingProp, boolean isIpv6, boolean isHASecondary, boolean useDll, OpManagerObject opmObj)
    {
        return getPingResult(host, pingProp, isIpv6, isHASecondary, useDll, opmObj, false);
    }

    /**
     *
     * Use this to find the status of a device
     * @param host IP Address or the name of the host/device. Can be name or ip address
     * @param pingProp Properties containing the number of pings, timeout of each ping, number of retries
     * @param isIpv6 true or false
     * @param isHASecondary true if the host is an HA secondary server
     * @param useDll true or false, true if dll value is true in DeviceCache else false
     * @param opmObj OpManagerObject instance
     * @param isAvailPoll true or false, true if availability poll gives a call for ping
     * @return Properties containing the ping result
     */
    public static Properties getPingResult(String host, Properties pingProp, boolean isIpv6, boolean isHASecondary, boolean useDll, OpManagerObject opmObj, boolean isAvailPoll)
    {
        try
        {
            // Native ping, or any IPv6 host on a non-Windows system, bypasses the command builders
            // below. The workflow flag is cleared here because those paths may not reach
            // executePingCmd. Exceptions are printed and the call then falls through to the
            // command path.
            if ( doNativePing || (!isWindows && isIpv6) )
            {
                Properties nativeResult = isIpv6?nativePing6(host):getExecPingPropsWithNP(host, pingProp);
                removeWorkflowTrdLocal();
                return nativeResult;
            }
        }
        catch(Exception x)
        {
            x.printStackTrace();
        }
        
        // For an HA secondary host, the DLL choice is taken from the primary device's cache entry
        // instead of the caller. It is true only when that entry is "ICMP_DLL", the availability
        // DLL is loaded and the host is not IPv6. If no primary is found, the caller's useDll
        // stays.
        if(isHASecondary) {
            String primaryMOID = AvailabilityHandler.getInstance().getPrimaryMOIDfromSecondary(host);
            if(primaryMOID != null) {
                useDll = OpmStatusPollDAO.deviceCache.containsKey(primaryMOID) ? 
                        ("ICMP_DLL".equals(OpmStatusPollDAO.deviceCache.get(primaryMOID)) && isAvailMonDllLoaded && !isIpv6): false;
            }
        }
        
        // Without pingProp the base ping_CMD is used with retriesCount. With pingProp a full
        // command is built from its numberOfRequests, timeout and packetSize.
        return pingProp == null ? getExecPingProps(host, retriesCount, isIpv6, useDll, opmObj, isAvailPoll, isHASecondary) : getExecPingProps(host, pingProp, isIpv6, useDll, opmObj, isAvailPoll, isHASecondary);
    }

    public static Properties getExecPingProps(String host)
    {
        return getExecPingProps(host, retriesCount);
    }

    /**
     * Solaris takes the attempt count as a trailing argument, for example "/usr/sbin/ping host 3"
     * when retriesCount is 2. Other systems get the host appended to the base command.
     */
    public static String getCommand(String host) {
        if(isSolaris)
            return new String(ping_CMD + host + " " + (retriesCount + 1));
        else
            return new String(ping_CMD + host);
    }

    /**
     * ping_CMD is trimmed before it is split so that its trailing space does not produce an empty
     * token. For example "/sbin/ping -c 1 " becomes [/sbin/ping, -c, 1, host]. commanddList
     * returns a list that can grow, so the host can be added.
     */
    private static List<String> getCommandList(String host) {
        List<String> cmdList = commanddList(ping_CMD.trim().split(" "));
        cmdList.add(host);
        if(isSolaris)
            cmdList.add(String.valueOf(retriesCount + 1));
        return cmdList;
    }

    private static Properties getExecPingProps(String host, Properties pingProp)
    {
        return getExecPingProps(host, pingProp,false);
    }
    private static Properties getExecPingProps(String host, Properties pingProp,boolean isIpv6)
    {
        return getExecPingProps(host,pingProp,isIpv6,false);
    }

    private static Properties getExecPingProps(String host, Properties pingProp, boolean isIpv6, boolean useDll) {
        return getExecPingProps(host, pingProp, isIpv6, useDll, null);
    }
    private static Properties getExecPingProps(String host, Properties pingProp, boolean isIpv6, boolean useDll, OpManagerObject opmObj)
    {
        return getExecPingProps(host, pingProp, isIpv6, useDll, opmObj, false);
    }
    private static Properties getExecPingProps(String host, Properties pingProp, boolean isIpv6, boolean useDll, OpManagerObject opmObj, boolean isAvailPoll)
    {
        return getExecPingProps(host, pingProp, isIpv6, useDll, opmObj, isAvailPoll, false);
    }
    /**
     * Requires "timeout" and "retries" keys in pingProp, since both are parsed as integers;
     * timeout is in seconds. On non-Windows systems the command always starts with /bin/ping, and
     * a timeout below 1 is raised to 1. For example numberOfRequests 3, timeout 2 and packetSize
     * 64 give "ping -n 3 -w 2000 -l 64 host" on Windows.
     */
    private static Properties getExecPingProps(String host, Properties pingProp, boolean isIpv6, boolean useDll, OpManagerObject opmObj, boolean isAvailPoll, boolean isSecondary)
    {
        String numberOfRequests = pingProp.getProperty("numberOfRequests");
        int timeout = Integer.parseInt(pingProp.getProperty("timeout"));
        String packetSize = pingProp.getProperty("packetSize");
        String cmd = null;
        if ( packetSize != null && ! packetSize.trim().equals(""))
        {
            if ( isWindows ) //windows, the timeout is given in seconds and ping expects milliseconds
            {
                cmd = windows_DEFAULTPATH + "ping" + " -n " + numberOfRequests + " -w " + (timeout * 1000L) + " -l " + packetSize;
            } else
            {
                timeout = timeout < 1 ? 1 : timeout;
                cmd = "/bin/ping -c " + numberOfRequests + " -W " + timeout + " -s " + packetSize;
            }
        } else
        {
            if ( isWindows )
            {
                cmd = windows_DEFAULTPATH + "ping" + " -n " + numberOfRequests + " -w " + (timeout * 1000L);
            } else
            {
                timeout = timeout < 1 ? 1 : timeout;
                cmd = "/bin/ping -c " + numberOfRequests + " -W " + timeout;
            }
        }
        cmd = cmd + " " + host;
        
        // The global IPv4 DLL switch never applies to IPv6. The DLL path is taken only for
        // availability polls with the DLL loaded, and even then IPv6 hosts go to the command ping,
        // so in practice the DLL serves IPv4 only.
        boolean useDllGlobal ;    
        useDllGlobal = isIpv6 ? false : useDLLv4Global;
        if((useDll || useDllGlobal) && isAvailPoll && isAvailMonDllLoaded) {
            if(isIpv6) {
                return executePingCmd(cmd, Integer.parseInt(pingProp.getProperty("retries")), isIpv6, opmObj, isAvailPoll);
            } else {
                return executeDllPing(cmd, retries, isIpv6, opmObj, isSecondary);
            }
        }
        
        return executePingCmd(cmd, Integer.parseInt(pingProp.getProperty("retries")), isIpv6, opmObj, isAvailPoll);
    }

    public static Properties getExecPingProps(String host, int retries) {
        return getExecPingProps(host, retries, false);
    }

    public static Properties getExecPingProps(String host, int retries, boolean isIpv6) {
        return getExecPingProps(host, retries, isIpv6, false);
    }

    public static Properties getExecPingProps(String host, int retries, boolean isIpv6, boolean useDll) {
        return getExecPingProps(host, retries, isIpv6, useDll, null);
    }
    
    public static Properties getExecPingProps(String host, int retries, boolean isIpv6, boolean useDll, OpManagerObject opmObj) {
        return getExecPingProps(host, retries, isIpv6, useDll, opmObj, false);   
    }
    
    public static Properties getExecPingProps(String host, int retries, boolean isIpv6, boolean useDll, OpManagerObject opmObj, boolean isAvailPoll){
        return getExecPingProps(host, retries, isIpv6, useDll, opmObj, isAvailPoll, false);
    }

    /**
     *
     * @param host IP Address of the host/device/Name of the host/device. 
     *             Ping will be performed to this host. Can be name or ip
     * @param retries no of pings
     * @param isIpv6 true or false
     * @param useDll if true, will use jni dll for workflow and availability pings
     * @param opmObj OpManagerObject instance of the host on which ping is to be performed
     * @param isAvailPoll true if the ping is called from Availabilty poll to determine the no of ping to perform
     * @param isSecondary true if the secondary server IP needs to be pinged
     * @return Properties containing the results from ping result analaysis
     */
    public static Properties getExecPingProps(String host, int retries, boolean isIpv6, boolean useDll, OpManagerObject opmObj, boolean isAvailPoll, boolean isSecondary)
    {
        // Same command shape as getCommand, but with the retries argument instead of retriesCount.
        // The DLL decision below matches the pingProp overload.
        String cmd = null;
        if ( isSolaris )
        {
            cmd = new String(ping_CMD + host + " " + (retries + 1));

        } else
        {
            cmd = new String(ping_CMD + host);
        }
        
        boolean useDllGlobal;
        
        useDllGlobal = isIpv6 ? false : useDLLv4Global;
        if((useDll || useDllGlobal) && isAvailPoll && isAvailMonDllLoaded) {
         if(isIpv6){
            return executePingCmd(cmd, retries, isIpv6, opmObj, isAvailPoll);
         }else{
            return executeDllPing(cmd, retries, isIpv6, opmObj, isSecondary);   
         }
        }
        return executePingCmd(cmd, retries, isIpv6, opmObj, isAvailPoll);
    }

    /**
     * Extracts arguments for jni dll from ping command
     * @param cmd: ping cmd with arguments for Windows
     * @param opmObj: OpManager Object of the host
     * @param isIpv6: if true calling host is of type IPv6
     * @param isSecondary: if true ICMP poll is being carried out for HA Secondary server associated to the host represented by opmObj
     * @return String array containing ipAddress of the host, count of number of pings and timeout values fetched from ping cmd or db
     */
    public static String[] extractPingArgs(String cmd, OpManagerObject opmObj, boolean isIpv6, boolean isSecondary) throws Exception
    {
        int pingCount = 0;
        int timeout = 0;
        String ipAddress = "";
        String hostname = "";
        // Capturing ping parameters from cmd
        Pattern countPattern = Pattern.compile("-n\\s+(\\d{1,2})");
        Matcher countMatcher = countPattern.matcher(cmd);
        if (countMatcher.find()) {
            String pingCountStr = countMatcher.group(1);
            pingCount = Integer.parseInt(pingCountStr);
        }
        
        Pattern timeoutPattern = Pattern.compile("-w\\s+(\\d+)");
        Matcher timeoutMatcher = timeoutPattern.matcher(cmd);
        if (timeoutMatcher.find()) {
           String timeoutStr = timeoutMatcher.group(1);
           timeout = Integer.parseInt(timeoutStr);
        }
        
        // With a device object the target comes from the device, not from the command text. The
        // secondary path reads the HA secondary IP from DeviceCache. An IPv4 DNS lookup failure is
        // thrown to the caller, while an IPv6 lookup failure is logged and leaves the address
        // empty.
        if(opmObj != null){
            if(!isSecondary)
            {
                String pollUsingIPAddress = opmObj.getPollUsingIPAddress();
                if ("true".equals(pollUsingIPAddress)) {
                    ipAddress = opmObj.getIpAddress();
                } else {
                    String dnsName = opmObj.getDnsName();
                    if(!isIpv6) {
                        InetAddress host = InetAddress.getByName(dnsName);
                        ipAddress = host.getHostAddress();
                    } else{
                        try {
                            InetAddress[] inetAddresses = InetAddress.getAllByName(dnsName);
                            // Only the first IPv6 address returned for the name is used. If the
                            // name resolves only to IPv4 addresses, the address stays empty.
                            for (InetAddress inetAddress: inetAddresses) {
                                if (inetAddress instanceof Inet6Address) {
                                    ipAddress = inetAddress.getHostAddress();
                                    break;
                                }
                            }
                        } catch(Exception e) {
                            AvailDllLogger.printLog(1,"Ipv6 cannot be resolved from dnsname = "+ dnsName +" | exception msg: "+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }else{
                DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(opmObj.getName());
                ipAddress = deviceCache.getSecondaryIP();
            }
        } else if(!isIpv6){
            // Without a device object, the first dotted-quad IPv4 address found anywhere in the
            // command is taken, with each octet limited to the range 0 to 255.
            Pattern ipPattern = Pattern.compile("((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9][0-9]|[0-9])\\.){3}((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9][0-9]|[0-9]))");
            Matcher ipMatcher = ipPattern.matcher(cmd);
            if (ipMatcher.find()) {
                ipAddress = ipMatcher.group();
            }
            
            if(ipAddress == null || ipAddress.isEmpty()){
                if(cmd.contains("localhost")){
                    ipAddress = "127.0.0.1";
                } else{
                    // the host name is the last token of the command
                    hostname = cmd.substring(cmd.lastIndexOf(" ") + 1);
                    try{
                        InetAddress host = InetAddress.getByName(hostname);
                        ipAddress = host.getHostAddress();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        } else{
            // For IPv6 each space-separated token is tested, and the last one that is a valid IPv6
            // address wins.
            String[] cmdArr = cmd.split(" ");
            for (String elem : cmdArr)
            {
                if(IPv6UtilManager.getIpv6Util().isIpv6Address(elem)){
                    ipAddress = elem;
                }
            }
        }
        String[] results = new String[3];
        results[0] = ipAddress;
        results[1] = pingCount+"";
        results[2] = timeout+"";
        return results;
    }
    
    /**
     * Converts the ping output of dll to cmd ping output
     * @param ipAddress:  IP address of the host
     * @param status: registered status of the ping
     * @param packetLoss: percentage value of ping loss
     * @param responseTime: avg time taken by ping
     * @return Dll ping output to cmd ping output for DLL => ICMP_DLL
     */
    public static String dllToCmdOptConverter(String ipAddress, String status, String packetLoss, String responseTime){
        StringBuilder sb = new StringBuilder();
        // ping output as received in command
        // Reply from 192.168.177.56: bytes=32 time=2657ms TTL=122
        if (Boolean.valueOf(status)) {
            sb.append(replyFrom + ipAddress + bytes + "=32" + "->");
        } else {
            sb.append(ipAddress + "-> ");
        }
        sb.append(Windows_ResponseTime + "=" + responseTime + "ms" + " | " + packetLoss + "%" + Windows_PacketLoss);
        return sb.toString();
    }
    
  /**
     * Pings the host/device by calling jni dll for ICMP ping for Windows
     * @param cmd the command that represents the ping containing process from which dll ping will perform the pings
     * @param retries number of retries
     * @param isIpv6 true if the host/device is of type ipv6
     * @param opmObj OpManagerObject instance of the host
     * @param isSecondary true if ping is carried out for HA Secondary server associated to the host represented by opmObj
     * @return Properties containing the output, packet loss, response time, result and command of the ping
     */
    private static Properties executeDllPing(String cmd, int retries, boolean isIpv6, OpManagerObject opmObj, boolean isSecondary)
    {
        // The DLL is called only on Windows; other systems go straight to the command ping. A
        // workflow ping on Windows also skips the DLL and runs through ProcessBuilder, and the
        // flag is cleared first so it does not leak to the thread's next ping.
        if(osname.startsWith("Windows")) {
            if ("WorkflowPing".equals(getWorkFlowPing())) 
            {
                removeWorkflowTrdLocal();
                return executePingCmdWithProcBuilder(cmd, retries, isIpv6);
            } else{
                Properties prop = new Properties();
                boolean result = false;
                String status = "false";
                String packetLoss = "100";
                String responseTime = "-1";
                String[] pingResults = new String[4];
                int i = 0;
                // Up to retries + 1 DLL calls are made, and the loop stops at the first call whose
                // status is "true". The arguments are taken from the command again on every pass,
                // so a DNS name is resolved again each time.
                do {
                    try {
                        // icmpPinger is expected to return at least status, packet loss and
                        // response time at indexes 0 to 2. The timeout handed to it is the "-w"
                        // value in milliseconds.
                        String[] cmdArgs = extractPingArgs(cmd, opmObj, isIpv6, isSecondary);
                        String ipAddress = cmdArgs[0];
                        int pingCount = Integer.parseInt(cmdArgs[1]);
                        int timeout = Integer.parseInt(cmdArgs[2]);

                        // Call to dll method for icmpPing
                        pingResults = new AvailDLLClass().icmpPinger(ipAddress, pingCount, timeout,isIpv6,ipV6SrcAddress);
                        // Check validity of pingResults String from DLL
                        if(!dllResponseValidator(cmd ,pingResults,timeout)){
                            // An invalid DLL response, or any exception from parsing, resolving or
                            // the DLL call, gives up on the DLL for this ping and runs the command
                            // instead. That overload passes no device object and marks the call as
                            // not an availability poll.
                            System.err.println("Switching to CMD ping for :: "+ cmd);
                            return executePingCmd(cmd, retries, isIpv6);
                        }
                        
                        status = pingResults[0];
                        packetLoss = pingResults[1];
                        responseTime = pingResults[2];

                        // Output String conversion from the dll result for status check viewer
                        String dllOutputStr = dllToCmdOptConverter(ipAddress, status, packetLoss, responseTime);
                        prop.put("output",dllOutputStr);
                        prop.setProperty("packetLoss", packetLoss);
                        prop.setProperty("responseTime", responseTime);
                        result = Boolean.valueOf(status);
                        prop.setProperty("isIPDriverFailure", "no");
                      
                        OpManagerLogger.printLog(4 ,">> ICMP_DLL :  Ping Output for the cmd >> "+ cmd + " output >> "+dllOutputStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.err.println("Switching to CMD ping for :: "+ cmd);
                        return executePingCmd(cmd, retries, isIpv6);
                    }
                } while (!result && ++i <= retries);
                // "result" is written only after the loop, so it reflects the last DLL call, while
                // output, packetLoss and responseTime also come from that last call.
                prop.put("result",String.valueOf(result));
                prop.setProperty("command",cmd);
                return prop;
            }
            
        }  else {
            return executePingCmd(cmd, retries, isIpv6, opmObj);
        }
    }
   
    /**
     * Validates the output given by the ICMP dll
     * @param cmd: cmd should be passed as an arg for logging the error message
     * @param pingResults: output from ICMP dll
     * @param timeout: timeout value must be provided so that responsetime can be validated
     * @return boolean true if the arguments has legit values
     */
    
    private static boolean dllResponseValidator(String cmd ,String pingResults[], int timeout){
        // Each field is checked on its own and every failure is logged before returning, so one
        // call can log several problems. Any single failure makes the whole response invalid.
        boolean isValid = true;
        String status = pingResults[0];
        String packetLoss = pingResults[1];
        String responseTime = pingResults[2];
        
        // status validation logic
        if( !("true".equals(status)) && !("false".equals(status))) {
            AvailDllLogger.printLog(1, "invalid status output from ICMP DLL :: "+status+" | for cmd :: "+cmd);
            isValid = false;
        }
        
        // packetLoss validation logic
        Pattern packetlossPattern = Pattern.compile("(100|([1-9][0-9])|[1-9])|0$");
        // Meant to accept loss percentages such as "0", "25" and "100". It is tested with find(),
        // not a full match.
        Matcher packetlossMatcher = packetlossPattern.matcher(packetLoss);
        if (!packetlossMatcher.find()) {
          AvailDllLogger.printLog(1, "Invalid packetLoss output from ICMP DLL :: "+packetLoss+" | for cmd :: "+cmd);
          isValid = false;
        }
        
        // Response time validation logic
        Pattern rttPattern = Pattern.compile("^[0-9]+$");
        Matcher rttMatcher = rttPattern.matcher(responseTime);
        // Long.parseLong runs only after the digits-only check passes, so a non-numeric value
        // cannot throw here. A time above the timeout is rejected; for example timeout 3000 with
        // time "3001" is invalid.
        if (!rttMatcher.find() || Long.parseLong(responseTime) > timeout) {
            AvailDllLogger.printLog(1, "Invalid responseTime output from ICMP DLL :: "+responseTime+" | for cmd :: "+cmd);
            isValid = false;
        }
        return isValid;
    }
    
    private static Properties executePingCmd(String cmd, int retries)
    {
        return executePingCmd(cmd,retries,false);
    }

    private static Properties executePingCmd(String cmd, int retries, boolean isIpv6)
    {
        return executePingCmd(cmd,retries,isIpv6,null);
    }

    private static Properties executePingCmd(String cmd, int retries, boolean isIpv6, OpManagerObject opmObj) {
        return executePingCmd(cmd, retries, isIpv6, opmObj, false);
    }

    /**
     * Workflow pings are sent to the ProcessBuilder variant, and the thread flag is cleared at
     * that point. Otherwise the command runs through RunCmd, with up to retries + 1 attempts on
     * non-Solaris systems; for example retries 2 allows i = 0, 1 and 2, which is three runs.
     * Solaris runs once.
     */
    private static Properties executePingCmd(String cmd, int retries, boolean isIpv6, OpManagerObject opmObj, boolean isAvailPoll)
    {
        if ("WorkflowPing".equals(getWorkFlowPing()))
        {
            removeWorkflowTrdLocal();
            return executePingCmdWithProcBuilder(cmd,retries,isIpv6);
        }
        else
        {
            String reply = null;
            boolean result = false;
            Properties prop = new Properties();
            // dont try the ping again for solaris if the instruction to try is not valid
            int i = 0;
            do
            {
                RunCmd runc = new RunCmd(cmd);

                runc.start();

                // Polls every 100 ms until RunCmd reports that it has finished. There is no time
                // limit here, so the wait lasts as long as the ping command itself.
                do
                {
                    try
                    {
                        Thread.sleep(100);
                    } catch(Exception e)
                    {
                        // to catch interrupted exception
                    }
                } while ( runc.finished != true );
                // "output" is overwritten on each attempt, so after retries it holds only the last
                // attempt's text.
                prop.put("output", runc.stdout.toString()); //store the reply without any pattern check

                reply = runc.stdout.toString();
		  prop.setProperty("isIPDriverFailure", "no"); //No I18N

	       // A Windows IP driver failure is flagged along with its full message so callers can
	       // tell it apart from an unreachable host.
	       if(reply != null && reply.contains("Unable to contact IP driver. General failure."))
		  {
                   prop.setProperty("isIPDriverFailure", "yes"); //No I18N
                   prop.setProperty("isIPDriverFailureMsg", reply); //No I18N
		  }

                OpManagerLogger.printLog(4,">> Ping Output for the cmd << "+cmd+" \n "+runc.stdout.toString());

                if ( osname.startsWith("Windows") )
                {
                    // IPv4 replies must show replyFrom, then bytes, then "=" and digits. IPv6
                    // replies only need replyFrom. When neither is found, a TTL-expired reply is
                    // recorded as ttlExpired without counting as success.
                    Pattern p = isIpv6 ? Pattern.compile(replyFrom + "(.*)", Pattern.MULTILINE) : Pattern.compile(replyFrom + "(.*)" + bytes + "(.*)=(\\d)+", Pattern.MULTILINE);
                    if ( p.matcher(reply).find() )
                    {
                        result = true;
                    }
		    else if(ttlExpiredString != null){ //TTL exceeded
                       p = Pattern.compile(replyFrom + "(.*)" + ttlExpiredString, Pattern.MULTILINE);
                       if( p.matcher(reply).find()){
			   prop.setProperty("ttlExpired", "true"); //No I18N
		       }
		   }
                }
                else if ( osname.startsWith("Linux") || osname.startsWith("FreeBSD"))
                {
                    Pattern p = Pattern.compile(unix_matcher + "(.*)", Pattern.MULTILINE);

                    if ( p.matcher(reply).find() )
                    {
                        result = true;
                    }
                }
                else
                {
                    // Any other operating system, Solaris included, relies only on RunCmd success
                    // and exit code 0, not on the output text.
                    if ( (runc.result) && (runc.exitValue == 0) )
                    {
                        result = true;
                    }
                }

            } while( !isSolaris && !result  && ++i <= retries);

            // "result" reflects the last attempt only. An earlier ttlExpired entry stays in prop
            // even if a later attempt succeeds.
            prop.put("result", String.valueOf(result));
            prop.setProperty("command", cmd);
            return prop;
        }
    }


    /**
     * Pings the host. For IPv4 the native ping is used when enabled,
     * otherwise the system ping command is executed through RunCmd.
     */
    public static boolean ping(String host, int retries)
    {
        // IPv4 hosts use native ping when NmsUtil.nativePing allows it, with retries + 1 attempts,
        // and otherwise the system command. IPv6 hosts always use execPing6 and return true on the
        // first of up to retries + 1 successful runs.
        if ( !IPv6UtilManager.getIpv6Util().isIpv6Address(host) ) //For IPv4, we use native Ping
        {
            if ( NmsUtil.nativePing )
            {
                if ( nPing == null )
                {
                    nPing = new NativePing();
                }
                try
                {
                    // Any exception turns native ping off for the whole process, and this same
                    // call then continues with the system ping below.
                    int result = nPing.pingHost(host, retries + 1);
                    if ( result != 0 )
                    {
                        return false;
                    } else
                    {
                        return true;
                    }
                }
                catch (Exception ade)
                {
                    NmsUtil.nativePing = false;
                    nPing = null;
                    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("User does not have permission to open RAW socket and hence Native Ping cannot be used. Defaulting to System Ping."), null);
                }
            }
            return execPing(host, retries);
        }
        else { //For IPv6, we use system ping
            Properties pingProps = null;
            for(int i = 0; i < (retries+1) ; i++) {
                pingProps = execPing6(host);
                // execPing6 either sets "result" through executeCommand or returns the last props
                // of the per-interface loop.
                if(pingProps.get("result").equals("true"))
                    return true;
            }
            return false;
        }

    }

    /**
     * Uses the inherited retries field, not retriesCount, and forces the IPv6 flag, so the command
     * path treats any reply line as success.
     */
    public static Properties nativePing6(String host) throws Exception
    {
        return getExecPingProps(host, retries,true);
    }

    /**
     * Only the Linux branches call this, so in practice it returns the Linux command built from
     * the current count, timeout and packetSize.
     */
    private static String getPingCommand()
    {

        if ( isWindows )
        {
            return getPingCommandForWindows(count, timeout, packetSize);
        } else
        {
            return getPingCommandForLinux(count, timeout, packetSize);
        }
    }

    /**
     * Lite edition fixes the wait at 1000 ms. Otherwise a positive timeout in seconds becomes
     * milliseconds, and 0 or less leaves out "-w". For example count 1, timeout 2 and packet size
     * "32" give "ping -n 1 -w 2000 -l 32".
     */
    private static String getPingCommandForWindows(int count, int timeout, String packetSizeStr)
    {

        String cmd = windows_DEFAULTPATH + "ping" + " -n " + count;
        if ( NmsUtil.isOPMLiteEdition )
        {
            cmd = cmd + " -w 1000";
        } else
        {
            if ( timeout > 0 )
            {
                // timeout is given in seconds, ping expects milliseconds
                cmd = cmd + " -w " + (timeout * 1000L);
            }
        }


        if ( packetSizeStr != null )
        {

            cmd = cmd + " -l " + packetSizeStr;
        }

        return cmd;

    }

    /**
     * The Linux "-W" wait is in seconds and never below 1, so timeout 0 gives "/bin/ping -c 1 -W
     * 1".
     */
    private static String getPingCommandForLinux(int count, int timeout, String packetSizeStr)
    {
        String cmd = "/bin/ping -c " + count + " -W ";
        if ( timeout < 1 )
        {
            timeout = 1;
        }
        cmd = cmd + timeout;
        if ( packetSizeStr != null )
        {
            cmd = cmd + " -s " + packetSizeStr;
        }
        return cmd;
    }

    /**
     * Traces the route to the device's IP or DNS name, following pollUsingIPAddress. The string
     * form is only shown in "command"; what runs is the argument list under the given timeout in
     * seconds, or 60 if null.
     */
    public static Properties traceRoute(OpManagerObject opmObj, String maxhops, String timeout)
    {
        Properties toRet = new Properties();

        boolean pollWithIP = "true".equalsIgnoreCase(opmObj.getPollUsingIPAddress());

        String hostInAction = pollWithIP ? opmObj.getIpAddress() : opmObj.getDnsName();
        String command = getTraceCmd(hostInAction, maxhops);
        toRet.setProperty("command", command);
        List cmdList = getTraceCmdList(hostInAction, maxhops);
        if ( !isWindows)
        {
            // The last seven characters of PureUtils.rootDir are cut off to get the install home.
            // On non-Windows systems, a traceroute command that starts with that home is not run,
            // and a localized invalid-path message is returned instead.
            String opmHome = PureUtils.rootDir.substring(0, PureUtils.rootDir.length() - 7);

            if(command.startsWith(opmHome)){
                toRet.setProperty("output", NmsUtil.GetString("webclient.traceroute.invalidpath") + " " + NmsUtil.GetString("webclient.discovery.trace.result"));
            } else{
                toRet.setProperty("output", executeCommand(cmdList, timeout));
            }
            return toRet;
        } else
        {
            // windows ;
            toRet.setProperty("output", executeCommand(cmdList, timeout));
        }
        return toRet;
    }


    /**
     * Same as the device overload, but the host is given directly and no IP-or-DNS choice is made.
     */
    public static Properties traceRoute(String host, String maxhops, String timeout)
    {
        Properties toRet = new Properties();
        String command = getTraceCmd(host, maxhops);
        List cmdList = getTraceCmdList(host, maxhops);
        toRet.setProperty("command", command);
        if ( !isWindows)
        {

            String opmHome = PureUtils.rootDir.substring(0, PureUtils.rootDir.length() - 7);

            if(command.startsWith(opmHome))
            {
                toRet.setProperty("output", NmsUtil.GetString("webclient.traceroute.invalidpath") + " " + NmsUtil.GetString("webclient.discovery.trace.result"));
            } else{
                toRet.setProperty("output", executeCommand(cmdList, timeout));
            }

            return toRet;
        } else
        {
            // windows ;
            toRet.setProperty("output", executeCommand(cmdList, timeout));
        }
        return toRet;
    }

    /**
     * Copies the tokens into a new ArrayList that callers can append to; getCommandList and
     * getTraceCmdList both add more arguments afterwards.
     */
    private static List commanddList(String[] command)
    {
        List<String> cmdList = new ArrayList<String>();
        for (String command1 : command) {
            cmdList.add(command1);
        }
        return cmdList;
    }


    /**
     * Runs nslookup on the device's DNS name as a two-element argument list under the default
     * 60-second limit. The "command" string is only for display.
     */
    public static Properties resolveDNS(OpManagerObject opmObj)
    {
        Properties toRet = new Properties();
        String command = "nslookup " + opmObj.getDnsName();
        List<String> cmdList = new ArrayList<String>();
        cmdList.add("nslookup");
        cmdList.add(opmObj.getDnsName());
        toRet.setProperty("output", executeCommand(cmdList, null));
        toRet.setProperty("command", command);
        return toRet;
    }

    /**
     * Builds the display form of the traceroute command for each operating system. It must stay in
     * step with getTraceCmdList, which builds what actually runs. FreeBSD and any unmatched system
     * ignore maxhops.
     */
    private static String getTraceCmd(String hostInAction, String maxhops)
    {
        String cmd = null;
        String TRACE_RT_CMD = windows_DEFAULTPATH +"tracert";
        if ( osname.indexOf("Linux") != -1 )
        {
            String root = getRoot();
            cmd = root+" -m "+ maxhops +" "+hostInAction;
        } 
        else if ( osname.indexOf("FreeBSD") != -1 )
        {
            TRACE_RT_CMD = "/sbin/traceroute -c 1";
            cmd = new String(TRACE_RT_CMD + " " + hostInAction);
        }
        else if ( osname.indexOf("Windows") != -1 )
        {
            cmd = windows_DEFAULTPATH +"tracert -h "+maxhops+" "+ hostInAction;
        } 
        else if ( osname.indexOf("SunOS") != -1 )
        {
            cmd = "/usr/sbin/traceroute -m "+ maxhops +" "+hostInAction;

        } else
        {
            cmd = new String(TRACE_RT_CMD + " " + hostInAction);
        }

        return cmd;
    }

    /**
     * Splitting getRoot's value on spaces lets a configured tracertPath carry its own arguments as
     * separate tokens. The host is always the last argument.
     */
    private static List<String> getTraceCmdList(String hostInAction, String maxhops)
    {
        List<String> cmdList = new ArrayList<String>();
        if ( osname.indexOf("Linux") != -1 )
        {
            cmdList.addAll(commanddList(getRoot().split(" ")));
            cmdList.add("-m");
            cmdList.add(maxhops);
        }
        else if ( osname.indexOf("FreeBSD") != -1 )
        {
            cmdList.add("/sbin/traceroute");
            cmdList.add("-c");
            cmdList.add("1");
        }
        else if ( osname.indexOf("Windows") != -1 )
        {
            cmdList.add(windows_DEFAULTPATH + "tracert");
            cmdList.add("-h");
            cmdList.add(maxhops);
        }
        else if ( osname.indexOf("SunOS") != -1 )
        {
            cmdList.add("/usr/sbin/traceroute");
            cmdList.add("-m");
            cmdList.add(maxhops);
        }
        else
        {
            cmdList.add(windows_DEFAULTPATH + "tracert");
        }
        cmdList.add(hostInAction);
        return cmdList;
    }

    private static String executeCommand(List<String> cmd, String timeout)
    {
        return executeCommand(cmd, timeout, false);
    }

    /**
     * stderr is merged into stdout and read one character at a time. When no more data is ready,
     * the exit status decides whether to stop or keep waiting. The limit is in seconds, for
     * example "30" gives up after 30 s. On any exception the process is destroyed and the output
     * read so far is returned.
     */
    private static String executeCommand(List<String> cmd, String timeout, boolean isWorkflowPing)
    {
        int TIMEOUT=60; //seconds
        StringBuffer sb = new StringBuffer();
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectErrorStream(true);
        Process process=null;
        InputStreamReader tst=null;
        try
        {
            if (timeout!=null) TIMEOUT=Integer.parseInt(timeout);
            process=pb.start();
            Date d0=new Date();
            tst = new InputStreamReader(process.getInputStream());
            int c = tst.read();
            if (c != -1)
            {
                sb.append((char) c);
            }
            while (true)
            {
                // exitValue throws IllegalThreadStateException while the process is still running.
                // That exception drives the 100 ms wait and the timeout check in the catch block.
                if ((c == -1)||(!tst.ready())) {
                    try {
                        process.exitValue();
                        // This prefix tells executePingCmdWithProcBuilder that a workflow ping on
                        // a Unix other than Linux or FreeBSD exited with 0. The spelling must
                        // match the check there.
                        if(isWorkflowPing && !osname.startsWith("Windows") && !osname.startsWith("Linux") && !osname.startsWith("FreeBSD") && process.exitValue() == 0){
                            //Sucessful termination in Unix other than linux and freebsd which is taken linux based and have different output pattern
                            return "SucessfullTermination_"+sb.toString();
                        }
                        break;
                    } catch (IllegalThreadStateException itse) {//This exception will be thrown if the command is not completed
                        try
                        {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {}
                        Date d1 = new Date();
                        // After the limit, the process is killed and a localized message carrying
                        // the limit and the partial output is returned instead of the raw output.
                        if ((d1.getTime() > d0.getTime() + TIMEOUT*1000)) {
                            //To avoid infinite blocks if the getExitValue() never returns(even after exection time)
                            StringBuffer sb1 = new StringBuffer();
                            sb1.append(MessageFormat.format(NmsUtil.GetString("webclient.discovery.trace.execmd"),TIMEOUT,sb));
                            process.destroy();
                            return sb1.toString();
                        }
                        continue;
                    }
                }
                c = tst.read();
                if (c != -1)
                {
                    sb.append((char) c);
                }
            }
        }
        catch (Exception e){
            if(process!=null)process.destroy();//kill the process to release IO related resources.
        }
        finally
        {
            try
            {

                if(tst!=null)tst.close();
            } catch(IOException e)
            { }
        }
        return sb.toString();
    }


    /*
    * Method to execute and get ping command output via ProcessBuilder.
    * */
    private static Properties executePingCmdWithProcBuilder(String cmd, int retries, boolean isIpv6)
    {
        String reply = null;
        boolean result = false;

        OpManagerLogger.printLog(4,">> Ping Output from executePingCmdWithProcBuilder for Workflow ping :: << "+cmd);

        Properties prop = new Properties();
        // dont try the ping again for solaris if the instruction to try is not valid
        int i = 0;
        do
        {
            reply = executeCommand(commanddList(cmd.split(" ")), null, true);
            prop.put("output", reply); //store the reply without any pattern check

            prop.setProperty("isIPDriverFailure", "no"); //No I18N

            if(reply != null && reply.contains("Unable to contact IP driver. General failure."))
            {
                prop.setProperty("isIPDriverFailure", "yes"); //No I18N
            }

            OpManagerLogger.printLog(4,">> Ping Output for the cmd << "+cmd+" \n "+reply);

            if ( osname.startsWith("Windows") )
            {
                Pattern p = isIpv6 ? Pattern.compile(replyFrom + "(.*)", Pattern.MULTILINE) : Pattern.compile(replyFrom + "(.*)" + bytes + "(.*)=(\\d)+", Pattern.MULTILINE);
                if ( p.matcher(reply).find() )
                {
                    result = true;
                }
                else if(ttlExpiredString != null){ //TTL exceeded
                   p = Pattern.compile(replyFrom + "(.*)" + ttlExpiredString, Pattern.MULTILINE);
                   if( p.matcher(reply).find()){
                       prop.setProperty("ttlExpired", "true"); //No I18N
                   }
                }
            }
            else if ( osname.startsWith("Linux") || osname.startsWith("FreeBSD"))
            {
                Pattern p = Pattern.compile(unix_matcher + "(.*)", Pattern.MULTILINE);

                if ( p.matcher(reply).find() )
                {
                    result = true;

                }
            }else
            {
                // On systems other than Windows, Linux and FreeBSD, success is known only from the
                // prefix executeCommand adds when the exit code is 0.
                if ( reply.startsWith("SucessfullTermination_") ){
                    result = true;
                    reply = reply.replaceAll("SucessfullTermination_", "");
                }
            }

        } while( !isSolaris && !result  && ++i <= retries);

        prop.put("result", String.valueOf(result));
        prop.setProperty("command", cmd);
        return prop;
    }

    /**
     * Reads tracertPath from the ping properties file. If the file cannot be read, or the value is
     * missing or blank, it falls back to /usr/sbin/traceroute.
     */
    private static String getRoot(){
        Properties pingProp = new Properties();
        FileInputStream fis = null;
        try{
            fis = new FileInputStream(FileConstants.PING_PROPERTIES);
            pingProp.load(fis);
        } catch(Exception e){
            e.printStackTrace();
            return "/usr/sbin/traceroute";
        } finally {
            if( fis != null){
                try{
                    fis.close();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        String tracertPath = pingProp.getProperty("tracertPath");
        if ( (tracertPath == null) || ("".equals(tracertPath.trim())) ){
            return "/usr/sbin/traceroute";
        }else{
            return tracertPath;
        }
    }

    /**
     * Builds one IPv6 ping command for the operating system. On Linux a link-local address needs
     * an interface scope, so each interface is tried with -I until one returns "true". If none
     * succeeds, the last interface's result is returned.
     */
    private static Properties execPing6(String host)
    {
        String cmd = null;
        Ipv6Util ipv6Util = new Ipv6Util();
        boolean isIpv6 = ipv6Util.isIpv6Address(host);
        if ( osname.startsWith("SunOS") || osname.startsWith("Solaris") )
        {
            cmd = "/usr/sbin/ping " + host + " " + retriesCount;
        } else
        {
            if ( osname.startsWith("Linux") )
            {
                //-I: is for scope of interface for link local address
                if (ipv6Util.isLinkLocalAddress(host))
                {
                    cmd = "/bin/ping6 -c 1 -W 1 -I ";
                    List intfNames = ipv6Util.getInterfaceNames();
                    Properties returnProps = null;
                    for (int i = 0; i < intfNames.size(); i++) {
                        returnProps = executeCommand(cmd + intfNames.get(i) + " " + host, isIpv6);
                        if (("true").equals(returnProps.getProperty("result")))
                            break;

                    }
                    return returnProps;
                }
                cmd = "/bin/ping6 -c 1 -W 1 " + host;
            } else
            {
                cmd = windows_DEFAULTPATH + "ping" + " -n 1 " + host;
            }
        }

        return executeCommand(cmd, isIpv6);
    }

    private static Properties executeCommand(String cmd)
    {
        return executeCommand(cmd, false);
    }


    /**
     * "result" starts as "false" and can become "true" only when RunCmd succeeded with exit code
     * 0. The output test then depends on the system: Windows 2003 and Windows IPv6 need "Reply
     * from", other Windows also needs "bytes=", Linux needs "64 bytes from", and any other system
     * accepts the exit code alone.
     */
    private static Properties executeCommand(String cmd, boolean isIpv6)
    {
        Properties props = new Properties();
        RunCmd runc = new RunCmd(cmd);

        runc.start();

        do
        {

            try
            {
                Thread.sleep(100);
            } catch(Exception e)
            {
                // to catch interrupted exception
            }
        } while ( runc.finished != true );

        String reply = runc.stdout.toString();
        props.put("output", reply);

        try
        {
            // Empty output is only logged, together with stderr. The result below still depends on
            // the exit code and the output checks.
            if ( reply == null || "".equals(reply) )
            {
                DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Output is Empty for the ping command - " + cmd + " , error -- " + runc.stderr.toString());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        props.put("result", String.valueOf(false));

        if ( (runc.result) && (runc.exitValue == 0) )
        {
            if ( osname.equalsIgnoreCase("Windows 2003") || (osname.startsWith("Windows") && isIpv6) )
            {
                reply = runc.stdout.toString();
                if ( reply.indexOf("Reply from") != -1 )
                {
                    props.put("result", String.valueOf(true));
                }

            } else if ( osname.startsWith("Windows") )
            {
                reply = runc.stdout.toString();
                if ( (reply.indexOf("Reply from") != -1) && (reply.indexOf("bytes=") != -1) )
                {
                    props.put("result", String.valueOf(true));
                }
            } else if ( osname.startsWith("Linux") )
            {
                reply = runc.stdout.toString();
                if ( reply.indexOf("64 bytes from") != -1 )
                {
                    props.put("result", String.valueOf(true));
                }
            } else
            {
                props.put("result", String.valueOf(true));
            }
            return props;
        } else
        {
            return props;
        }
    }


    /**
     * Forces a single echo request and rebuilds ping_CMD, so all later base-command pings in the
     * process are affected.
     */
    public static void setPingCommandForLite()
    {
        count = 1;
        reInitPingCmd();
    }

    /**
     * Puts the default English reply markers and patterns back for the current operating system
     * and always returns true. Whitespace is stripped from the literal phrases before they are
     * compiled into the Unix patterns.
     */
    private static boolean resetPingPattern()
    {
        if ( isWindows )
        {
            replyFrom = "Reply from";
            bytes = "bytes";
            windows_ResponseTimePattern = Pattern.compile("Average" + "\\p{Punct}(\\d+)ms", Pattern.CASE_INSENSITIVE);
            windows_PacketLossPattern = Pattern.compile("(\\d+)\\p{Punct}" + "loss", Pattern.CASE_INSENSITIVE);
            return true;
        } else
        {
            unix_matcher = "64 bytes from";
            unix_PacketLossPattern = Pattern.compile("(\\d+(?:\\.\\d+)?)\\p{Punct}" + "packet loss".replaceAll("\\s+", ""), Pattern.CASE_INSENSITIVE);
            unix_ResponseTimePattern = Pattern.compile("time" + "\\p{Punct}(\\d+.?\\d+)(\\w+)" + unix_matcher.replaceAll("\\s+", ""), Pattern.CASE_INSENSITIVE);
            return true;
        }
    }

    /**
     * Repeats the static block's command choice using the current count, timeout and packetSize.
     * It has to be kept in step with that block, including the trailing space that getCommand
     * depends on.
     */
    public static void reInitPingCmd()
    {
        if ( osname.startsWith("SunOS") || osname.startsWith("Solaris") )
        {
            ping_CMD = "/usr/sbin/ping ";
            isSolaris = true;
        } else if ( osname.startsWith("Linux") )
        {
            ping_CMD = getPingCommand();
        }
        else if (osname.startsWith("FreeBSD")){
            ping_CMD = "/sbin/ping -c 1 ";
        }
        else
        {
            ping_CMD = getPingCommandForWindows(count, timeout, packetSize);
        }

        if ( !ping_CMD.endsWith(" ") )
        {
            ping_CMD = ping_CMD + " ";
        }
    }


    /**
     * The flag belongs only to the calling thread. It must be cleared after use, or the next ping
     * on a pooled thread would be treated as a workflow ping.
     */
    private static void setWorkFlowPing(String workFlowPing){
        WF_PING_THRADLOCAL.set(workFlowPing);
    }

    private static String getWorkFlowPing(){
        return WF_PING_THRADLOCAL.get();
    }

    private static void removeWorkflowTrdLocal(){
        WF_PING_THRADLOCAL.remove();
    }

}
