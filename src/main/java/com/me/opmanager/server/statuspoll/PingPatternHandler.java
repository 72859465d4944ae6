package com.me.opmanager.server.statuspoll;

import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.nms.util.AvailDllLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.OpManagerPing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class PingPatternHandler extends AvailDLLClass implements DefaultPingPatterns{
	public static final String ICMPDLLPROTOCOL = "ICMP_DLL";
	public static String ipV6SrcAddress = ":: 1";
	/**
	 * Overwritten by setCommonParams with 1 when the settings file has no "count" entry, so this 4
	 * is used only before initialization or if the parse throws.
	 */
	protected static int count=4; // Default count required by pinger
	protected static int successCount=0; // Default count required by pinger
	protected static int failureCount=0; // Default count required by pinger
	public static int retryPacketCount = 4; // Default retry count required by pinger
	protected static int timeout=0; // Default timeout required by pinger
	protected static int retries=0; // Default retries required by pinger
	protected static String Windows_ResponseTime = "";  // No I18N
	protected static String Windows_PacketLoss = ""; // No I18N
	protected static String packetSize = null;
	protected static boolean useICMPForIntf = false;
	protected static String pingPropsTable = "PingSettings";
	/**
	 * Both DLL flags are read from discovery properties only on the Windows path; on other systems
	 * they keep their previous values.
	 */
	public static boolean useDLLv4Global = false;
	public static boolean useDLLv6Global = false;
	protected static String replyFrom;
	protected static String bytes;
	public static String unix_matcher;
	protected static String ttlExpiredString = null;
	public static Pattern windows_PacketLossPattern;
 	public static Pattern windows_ResponseTimePattern;
	public static Pattern unix_PacketLossPattern;
	public static Pattern unix_ResponseTimePattern;

	
    /**
     * Throws when a key the current OS path requires is missing from the settings file, leaving
     * the fields already set in place.
     */
    protected static void initPingParams() throws PingPatternException{     
           setParams();
    }

	
	/**
	 * Common values are set first because setUnixParams then raises count and successCount from 1
	 * to 2 after they have been clamped.
	 */
	private static void setParams() throws PingPatternException {
		String text = getPingPropertyAsText();
		setCommonParams(text);
		boolean windows  = System.getProperty("os.name").toLowerCase().startsWith("windows"); // os is Windows
		if (windows) {
			setWinParams(text);
		} else {
			setUnixParams(text);
		}
	}

	private static void setCommonParams(String text) {
		packetSize = getValue(text, "packetSize", null);
		try {
			count = Integer.parseInt(getValue(text, "count", "1"));
			successCount = Integer.parseInt(getValue(text, "successCount", "0"));
			failureCount = Integer.parseInt(getValue(text, "failureCount", "0"));
			// With LEE enabled and LEE_PING_COUNT unset or 1, count becomes 1 on Windows and 2
			// elsewhere; any other value is used as given and later clamped to 1..4.
			if(NmsUtil.leeEnabled){
				int lee_count = Integer.parseInt(System.getProperty("LEE_PING_COUNT","1"));
				boolean windows  = System.getProperty("os.name").toLowerCase().startsWith("windows");
				count = (lee_count == 1?(windows?1:2):lee_count);
            }
			// A NumberFormatException in any earlier parse skips this line and the next, so
			// timeout and retries keep their previous values.
			timeout = Integer.parseInt(getValue(text, "timeout", "1"));
			retries = Integer.parseInt(getValue(text, "retries", "0"));
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace(); // No I18N
		}
		checkIfProperValue();
		OpManagerLogger.printLog(1, "PingPatternHandler :: packet count :: " + count + " "+"timeout :: " + timeout +"  retries :: " + retries); // No I18N
	}

	/**
	 * Returns the default when the key is absent; the parameter is reused as the result variable.
	 */
	private static String getValue(String text, String name, String toRet) {
		try {
			toRet = getMatchString(text, name); 
		}
		catch(PingPatternException e) {
		}
		return toRet;
	}

	
	private static void setWinParams(String text) throws PingPatternException {
		replyFrom = getMatchString(text, "ReplyFrom"); // No I18N
    	bytes = getMatchString(text, "bytes"); // No I18N
    	try{
    	// Only the TTL-expired text is optional on Windows; the other four keys throw if missing.
    	ttlExpiredString = getMatchString(text, "Windows_ttlExpired"); // No I18N
    	}catch(PingPatternException e){
    		ttlExpiredString = null;
    	}
    	Windows_ResponseTime = getMatchString(text, "Windows_ResponseTime"); // No I18N
    	Windows_PacketLoss = getMatchString(text, "Windows_PacketLoss");  // No I18N
    	// Example: if Windows_ResponseTime were "time", this matches "time=12ms" and group 1
    	// captures 12.
    	windows_ResponseTimePattern = Pattern.compile(Windows_ResponseTime+"\\p{Punct}"+"(\\d+)ms",Pattern.CASE_INSENSITIVE);
    	windows_PacketLossPattern = Pattern.compile("(\\d+)\\p{Punct}"+Windows_PacketLoss,Pattern.CASE_INSENSITIVE);
    	useDLLv4Global = Boolean.parseBoolean(DiscoveryUtil.getInstance().getDiscoveryProperties().getProperty("useDLLv4Global"));
       	useDLLv6Global = Boolean.parseBoolean(DiscoveryUtil.getInstance().getDiscoveryProperties().getProperty("useDLLv6Global"));
    	// For language "sp" the character before the loss text must be '%', not any punctuation.
    	if(NmsUtil.language !=null && ("sp".equalsIgnoreCase(NmsUtil.language))){
			windows_PacketLossPattern = Pattern.compile("(\\d+)%"+Windows_PacketLoss,Pattern.CASE_INSENSITIVE);
		}
		// Runs after bytes is set, because setWinPath uses it as the regex that recognizes a
		// working ping.
		setWinPath();
		OpManagerLogger.printLog(1, "PingPatternHandler >> useDllv4Global >> " + useDLLv4Global + " | useDllv6Global >> " +useDLLv6Global);
		AvailDllLogger.printLog(1, "PingPatternHandler >> useDLLv4Global >> " + useDLLv4Global + " | useDLLv6Global >> " +useDLLv6Global);    	    	
	}

	
	private static void setUnixParams(String text) throws PingPatternException {
		successCount=successCount==1?2:successCount;
		count=count==1?2:count;
		unix_matcher = getMatchString(text, "Unix_Matcher");  // No I18N
		// Whitespace is removed from these values before they become part of the regex.
		String responseTime=getMatchString(text, "Unix_ResponseTime").replaceAll("\\s+","");  // No I18N
		String packetLoss=getMatchString(text, "Unix_PacketLoss").replaceAll("\\s+",""); // No I18N
		// The capture allows a decimal loss such as "12.5".
		unix_PacketLossPattern=Pattern.compile("(\\d+(?:\\.\\d+)?)\\p{Punct}"+packetLoss,Pattern.CASE_INSENSITIVE); // No I18N
		if(System.getProperty("os.name").toLowerCase().startsWith("mac")){ // No I18N
			// In "\\d+.?\\d+" the dot is unescaped and matches any single character, and the
			// number needs at least two digits; the second group captures the unit that follows.
			unix_ResponseTimePattern=Pattern.compile(responseTime+"="+"(\\d+.?\\d+)(\\w+)",Pattern.CASE_INSENSITIVE); // No I18N
		}else{
			unix_ResponseTimePattern=Pattern.compile(responseTime+"\\p{Punct}"+"(\\d+.?\\d+)(\\w+)"+unix_matcher.replaceAll("\\s+",""),Pattern.CASE_INSENSITIVE); // No I18N
		}
		// On non-Windows systems the stored systemRootPath setting is given "systemRootDisabled".
		updateSysRootPath("systemRootDisabled");
	}

	/**
	 * The key is inserted into the regex as written and is not anchored to the start of a line, so
	 * the first "key=" found anywhere in the text wins; (.*) stops at the end of that line.
	 */
	private static String getMatchString(String output, String match)
			throws PingPatternException {
		String NL = System.getProperty("line.separator"); // No I18N
		try {
			Pattern pt = Pattern
					.compile(match + "=(.*)" + NL + "*", Pattern.MULTILINE);  // No I18N
			Matcher mt = pt.matcher(output);
			if (mt.find()) {
				return mt.group(1);
			} else {
				throw new PingPatternException("No matcher property for " //No I18N 
						+ match + " in Conf\\Ping.properties"); // No I18N
			}
		} catch (PatternSyntaxException pex) {
			throw new PingPatternException(pex.getMessage(), pex);
		}
	}

	/**
	 * Utility method used to correspondingly strip out commented lines and
	 * empty lines from the properties file.
	 * 
	 * @return string corresponding to the final output text.
	 * @throws PingPatternException
	 */

	private static String getPingPropertyAsText() throws PingPatternException {
		String toRet = ""; // No I18N
		InputStream is = null;
		try {
			is = new FileInputStream(FileConstants.PING_PROPERTIES);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder text = new StringBuilder();
			String NL = System.getProperty("line.separator"); // No I18N
			String line = null;
			while ((line = br.readLine()) != null) {
				// Only lines whose first character is '#' count as comments; an indented '#' line
				// is kept. An empty file yields an empty string, so every required key then
				// throws.
				if (line.trim().equals("") || line.startsWith("#")) { // No I18N
					continue;
				}
				text.append(line + NL);
			}
			toRet = text.toString();
		} catch (IOException io) {
			throw new PingPatternException(io.getMessage(), io);
		}
		finally{
			try {
				if (is != null ) {
					is.close();
				}
			}
			catch (IOException e) {
			}
		
		}

		return toRet;
	}

	public static boolean useICMPForIntf() {
		return useICMPForIntf;
	}
	
	/**
	 * Lines of ping output are joined without separators before bytes is searched. A missing
	 * PING.exe first stores "false", and the run result then stores the final value.
	 */
	public static void setWinPath(){
		String winpath = System.getenv("SystemRoot")+ File.separator+"System32" + File.separator; // No I18N
		boolean fileExists = new File(winpath+"PING.exe").exists(); // No I18N
		if(!fileExists){
			DiscoveryAPI.println(1, "File does not exist in path --  "+winpath); // No I18N
			OpManagerLogger.printLog(1, "File does not exist in path --  "+winpath); // No I18N
			updateSysRootPath("false"); // No I18N
		}
		List<String> commandToBeExecuted = new ArrayList<String>();
        commandToBeExecuted.add(winpath+"PING.exe"); // No I18N
        commandToBeExecuted.add("127.0.0.1"); // No I18N
        ProcessBuilder processBuilder = new ProcessBuilder(commandToBeExecuted);
		Process process = null;
		BufferedReader br = null;
        BufferedReader brr=null;
		InputStreamReader tst = null;
		String output = "";
		try {
			process = processBuilder.start();
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				output = output+line;
			}
		
		 } catch (Exception ex) {
			 ex.printStackTrace();
		      if(process != null){process.destroy();}
		 }finally{
			try{if(br != null){br.close();}}catch(IOException ex) {ex.printStackTrace();}     			
		 }
		OpManagerLogger.printLog(4 , "output --- "+output);//No I18N
	    boolean isPing = Pattern.compile(bytes,Pattern.MULTILINE).matcher(output).find();
		OpManagerLogger.printLog(1, "isPing --  "+isPing+", winpath -- "+winpath+",Pattern --- "+Pattern.compile(bytes,Pattern.MULTILINE).matcher(output).find()); 
	    String propval = isPing ? "true":"false";
	    updateSysRootPath(propval);
	    OpManagerPing.windows_DEFAULTPATH = isPing ? winpath : "";
	    // Prefixes rather than replaces ping_CMD, adding the System32 path only when the probe
	    // matched.
	    OpManagerPing.ping_CMD =  OpManagerPing.windows_DEFAULTPATH+ OpManagerPing.ping_CMD;
	}
	
	
	
	/**
	 * The system settings are updated only when the value returned by checkAndSaveProp is non-null
	 * and differs from propval.
	 */
	public static void updateSysRootPath(String propval) {
		try {
		    String sysRootPath = OpManagerServerUtil.checkAndSaveProp("systemRootPath",propval);
		    OpManagerServerUtil opmsUtil = new OpManagerServerUtil();
		    if(sysRootPath != null && !sysRootPath.equals(propval)) {
		    	java.util.Properties sysProps = new java.util.Properties();
		    	sysProps.setProperty("systemRootPath",propval);
		    	 opmsUtil.updateSystemSettings(sysProps);
		       }
		 } catch (Exception ex) {
		      ex.printStackTrace();
		     }
		 }
	
	/**
	 * Example: timeout 30 becomes 20, successCount -1 becomes 1, packetSize "600" becomes "500",
	 * and a blank packetSize becomes null. A non-numeric packetSize throws here after the other
	 * clamps have already been applied, so packetSize keeps its raw value.
	 */
	private static void checkIfProperValue() {
		OpManagerLogger.printLog(1, "checkIfProperValue() start count --- "+count+", successCount --- "+successCount+", failureCount --- "+failureCount+", retries --- "+retries+", timeout --- "+timeout+", packetSize --- "+packetSize); // No I18N
		try{
		    count = (count < 1)?1:(count > 4)?4:count;
			successCount = (successCount < 0)?1:(successCount > 4)?4:successCount;
			failureCount = (failureCount < 0)?1:(failureCount > 4)?4:failureCount;
			retries  =(retries < 0)?0:(retries > 4)?4:retries;
			timeout  =(timeout < 1)?1:(timeout > 20)?20:timeout;
			packetSize = (packetSize != null && !"".equals(packetSize.trim()))?(Integer.parseInt(packetSize) < 1)?"1":(Integer.parseInt(packetSize) > 500)?"500":packetSize:null;
		}catch(Exception e){
			e.printStackTrace();
		}
		OpManagerLogger.printLog(1, "checkIfProperValue() end count --- "+count+", successCount --- "+successCount+", failureCount --- "+failureCount+", retries --- "+retries+", timeout --- "+timeout+", packetSize --- "+packetSize); // No I18N
    }
	
}
