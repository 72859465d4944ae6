/*
 * Collects Cisco router details over SNMP for one host and turns the first flash directory row
 * into display values for both the web request path and scheduled runs. In the web path, process()
 * resolves the host and community from the request, from CiscoInputDetails, or from the values
 * kept from an earlier call. It then applies SNMP settings from the user's general settings,
 * verifies the input and calls fetchData(). Scheduled runs enter through runTask() with settings
 * parsed from a map. Results live in result1, and the report methods treat a result equal to
 * defaultData as no data.
 */
package com.adventnet.netutils.ciscomgmt;

import com.adventnet.netutils.fw.DataContainer;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.NetUtilsUserHistory;
import com.adventnet.netutils.fw.ToolAccessCounter;
import com.adventnet.netutils.fw.ToolInstanceManager;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.report.ReportDataProvider;
import com.adventnet.netutils.fw.report.ReportExporter;
import com.adventnet.netutils.fw.scheduler.ScheduledTask;
import com.adventnet.netutils.fw.util.SnmpUtilities;
import com.adventnet.netutils.fw.util.WebClientUtilities;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;

public class IosBean implements ReportDataProvider, DataContainer, ScheduledTask
{

	/**
	* The <code>Logger</code> instance
	*/
	private Logger logger;
	/**
	 * Placeholder result with an empty string for each of the five keys. result1 is reset to it
	 * when input is rejected or the SNMP fetch fails, and isDataAvailable() compares against it.
	 */
	Hashtable defaultData = new Hashtable();
	String hostName = "";
	String community = "";
	Hashtable result1 = null;
	InputUtil input;
	/**
	 * These defaults stay in force until general settings or a scheduled task's settings map
	 * overwrite them, and they keep the overwritten values for later calls.
	 */
	private int snmpport = 161;
	private int snmptimeout=5;
	private int snmpretries=5;
	private NetUtilsUserHistory userHistory;
	private GeneralSettings settings;
	private String userName;
	private CiscoInputDetails inputDetails;
	private boolean isRunning = false;
	private com.adventnet.netutils.fw.threadpool.ThreadPool pool;

	public IosBean()
	{
		defaultData.put("romSysVersion","");
		defaultData.put("sysDescr","");
		defaultData.put("flashDirName","");
		defaultData.put("flashSize","");
		defaultData.put("flashData","");
		result1 = defaultData;
		userHistory = NetUtilsUserHistory.getInstance();
	}


	public void process(HttpServletRequest request)
	{
		//To register with Reportexporter.
		ReportExporter.getInstance().registerTool((String)request.getSession().getAttribute("selectedToolID") + "_" + request.getSession().getId(), this);
		//To register with ToolInstanceManager
		ToolInstanceManager.getInstance().checkAndRegisterToolInstance(request.getSession().getId(), this);
		String hostName1 = request.getParameter("RouterName");
		String community1 = (String) request.getAttribute("credential");
		// The pool is taken from the session only on the first call; later calls keep that first
		// pool.
		if(pool==null){
			pool = (com.adventnet.netutils.fw.threadpool.ThreadPool)request.getSession().getAttribute("ThreadPool");
		}
		if(hostName1==null || hostName1.length()==0)
		{
			// Relies on setInputDetails() having been called, and is reached only when the request
			// has no RouterName.
			if(inputDetails.isInputAvailable("IOS"))
			{
				hostName1 = inputDetails.getHostName();
				community1 = inputDetails.getCommunity();
			}
			else
			{
				// Falls back to the host from an earlier call; with none, the method returns
				// without fetching and leaves result1 unchanged.
				if(hostName==null || hostName.length() ==0)
				{
					return;
				}
				else
				{
					hostName1 = hostName;
				}
			}
		}
		// The community from the request attribute wins, then the one kept from an earlier call;
		// with neither, nothing is fetched.
		if(community1==null ||community1.length()==0){
			if(community==null ||community.length()==0){
				return;
			}
			community1 = community;
		}
		System.out.println("Tool Name : IOS tool invoked."); // No I18N
		hostName = hostName1.trim();
		community = community1.trim();
		log(I18nUtil.getString("IOS : IosBean : process() : Hostname is : " + hostName));  // No I18N
		log(I18nUtil.getString("IOS : IosBean : process() : ReportExporter class called.")); // No I18N

		// Resolved once per bean; verifyInput() hands it to InputUtil.
		if(userName == null)
		{
			userName = (String)(WebClientUtilities.getUserName(request));
		}
		log(I18nUtil.getString("IOS : IosBean : process() : ToolInstanceManager class called."));  // No I18N

		// When settings are null the port, timeout and retries keep whatever values they last
		// held, not necessarily the field defaults.
		settings = (GeneralSettings)userHistory.getHistoryObject(request,"GENERAL_SETTINGS");
		{
			if(settings==null)
			{
				log(I18nUtil.getString("IOS : IosBean : process() : Settings is null. So using default values.")); // No I18N
			}
			else
			{
				log(I18nUtil.getString("IOS : IosBean : process() : .Settings taken from General Settings.")); // No I18N
				snmpport = settings.getSNMPPort();
				snmptimeout = settings.getSNMPTimeout();
				snmpretries = settings.getSNMPRetries();
			}
		}
		log(I18nUtil.getString("IOS : IosBean : process() : Settings attribute snmpport : " + snmpport));  // No I18N
		log(I18nUtil.getString("IOS : IosBean : process() : Settings attribute snmptimeout : " + snmptimeout));// No I18N
		log(I18nUtil.getString("IOS : IosBean : process() : Settings attribute snmpretries : " + snmpretries));// No I18N

		log(I18nUtil.getString("IOS : IosBean : process() : ToolAccessCounter class called.")); // No I18N
		// Counted before verification, so rejected input still increments the tool's access count.
		ToolAccessCounter.incrementTheCountFor(WebClientUtilities.getUserName(request),(String)request.getSession().getAttribute("selectedToolID"));
		// Reset first so a rejected host never shows the previous host's result through
		// isDataAvailable() or getReportParams().
		result1 = defaultData;
		if(!verifyInput(hostName,community))
		{
			return;
		}
		fetchData();
		System.out.println("Tool Name : IOS tool action completed.");
	}

	/**
	 * Method to set the CiscoInputDetails instance to get user inputs
	 * @param inputDetails
	 */
	public void setInputDetails(CiscoInputDetails inputDetails){
		this.inputDetails = inputDetails;
	}

	public String getHostName()
	{
		return hostName;
	}
	public String getCommunity()
	{
		return community;
	}
	public Hashtable getResult()
	{
	   return result1;
	}

	public void fetchData()
	{
		try
		{
			log(I18nUtil.getString("IOS : IosBean : fetchData() : Fetching data for the host : " + hostName));
			// On any exception result1 goes back to defaultData and the flash and ROM keys below
			// are not filled.
			result1 = new SnmpUtilities().getGroupSnmpData(hostName, community, snmpport, snmpretries, snmptimeout, "Ios", pool);
			log(I18nUtil.getString("IOS : IosBean : fetchData() : Result data for the host : " + result1));
		}
		catch(Exception e)
		{
			getLogger().log(Level.SEVERE,I18nUtil.getString("IOS : IosBean : fetchData() : Exception occured while getting group SNMP data."));

			e.printStackTrace();
			result1 = defaultData;
			return;
		}
		// Only row 0 is read, and the column order may be size then name or name then size. If
		// column 0 is all digits it is the size in bytes; otherwise the columns are swapped.
		// Example: ["16777216", "flash:"] gives 16777216 / 1048576 = 16.0, shown as "16.0 MB".
		Vector lflashFileDirTable = (Vector)result1.get("lflashFileDirTable");

		String flashDirName = "";
		String flashSize = "";
		if(lflashFileDirTable.size()>0)
		{
			Vector flashfiles = (Vector)lflashFileDirTable.get(0);
			if(flashfiles.size()>1)
			{
				flashDirName = (String)flashfiles.get(1);
				flashSize = (String)flashfiles.get(0);
				if(NumberUtils.isDigits(flashSize))
				{
					double totalFlash = Double.parseDouble(flashSize)/(1024*1024);
					flashSize = ""+roundDouble(totalFlash,2);
				}
				else
				{
					// If neither column is all digits, the raw text of column 1 is kept as the
					// size and later shown with " MB".
					flashSize = (String)flashfiles.get(1);
					flashDirName = (String)flashfiles.get(0);
					if(NumberUtils.isDigits(flashSize))
					{
						double totalFlash = Double.parseDouble(flashSize)/(1024*1024);
						flashSize = ""+roundDouble(totalFlash,2);
					}
				}
			}
		}
		// With an empty size this would read " MB", so the no-data branch below replaces it.
		String flashData = flashSize + " MB";
		// Reached when the table is empty or its first row has fewer than two columns.
		if(flashSize.equals("")){
			flashSize = I18nUtil.getMsg("opu.views.NO_DATA_AVAILABLE");
			flashData = I18nUtil.getMsg("opu.views.NO_DATA_AVAILABLE");
			flashDirName = I18nUtil.getMsg("opu.views.NO_DATA_AVAILABLE");
		}
		result1.put("flashDirName",flashDirName);
		result1.put("flashSize",flashSize);
		result1.put("flashData",flashData);

		// Expects the SNMP result to hold romSysVersion as a String.
		if(((String)result1.get("romSysVersion")).equals("")){
			result1.put("romSysVersion",I18nUtil.getMsg("opu.views.NO_DATA_AVAILABLE"));
		}
		log(I18nUtil.getString("IOS : IosBean : fetchData() : Fetching data for the given host completed."));
	}
	public double roundDouble(double d,int places)
	{
		// Scales by 10^places, rounds to the nearest long and scales back; for example (3.14159,
		// 2) gives 314.159, then 314, then 3.14.
		return Math.round(d*Math.pow(10,(double)places))/Math.pow(10,(double)places);
	}

	public boolean verifyInput(String routername,String community)
	{
		log(I18nUtil.getString("IOS : IosBean : verifyInput() : Verifying input for the router : " + routername));
		input = new InputUtil( userName );
		boolean inputOk = input.verifyInput(routername,community,snmpport,snmpretries);
		// On success the existing result is kept; on failure the placeholder replaces it.
		result1 = inputOk ? result1 : defaultData;
		log(I18nUtil.getString("IOS : IosBean : verifyInput() : Status of the verifiaction : " + inputOk));
		return inputOk;
	}
	/**
	 * Returns InputUtil's message from the most recent verifyInput(), or an empty string if none
	 * has run since construction or cleanup.
	 */
	public String getErrorMessage()
	{
		if(input!=null)
		{
			if(input.getErrorMessage()==null || input.getErrorMessage().trim().length()==0 )
			{
				log(I18nUtil.getString("IOS : IosBean : getErrorMessage() : Input validation successful."));
			}
			else
			{
				getLogger().log(Level.WARNING,I18nUtil.getString("IOS : IosBean : getErrorMessage() : Error Message for the host " + hostName + " : " + input.getErrorMessage()));
			}
			return input.getErrorMessage();
		}
		else
		{
			log(I18nUtil.getString("IOS : IosBean : getErrorMessage() : Input validation successful."));
			return "";
		}
	}


	// ReportDataProvider implimentation

	@Override
	public Map getReportParams()
	{
		log(I18nUtil.getString("IOS : IosBean : getReportParams() : Settings report parameter."));
		// Returns null when there is no data; otherwise a copy of the result with the host added
		// under "HostName".
		if(isDataAvailable()==false)
		{
			return null;
		}
		//Place all properties in a Map and return it.
		Hashtable params = new Hashtable();
		params.putAll(result1);
		params.put("HostName",getHostName());
		return params;
	}


	@Override
	public String getDesignFileName()
	{
		return "IOSReportDesign.xml";
	}


	@Override
	public String[] getReportFormats()
	{
		return new String[]{"html","pdf"};
	}


	@Override
	public boolean isDataAvailable()
	{
		// Hashtable.equals compares entries, so a fetched result whose contents match the
		// placeholder also counts as no data.
		if(result1 == null || result1.equals(defaultData))
		{
			return false;
		}
		return true;
	}

	/**
	 * Nothing else in this class changes the flag that isRunning() reports.
	 */
	public void setIsRunning(boolean b)
	{
		isRunning = b;
	}


	@Override
	public void cleanUpResources()
	{
		log(I18nUtil.getString("IOS : IosBean : cleanUpResources() : cleaning up IOS tool."));
		// Clears the host and community, so a later request without RouterName or credential
		// returns early. Pool, settings and userName are kept.
		hostName = "";
		community = "";
		input = null;
		result1 = null;
	}


	@Override
	public boolean isRunning()
	{
		return isRunning;
	}


	@Override
	public String runTask(LinkedHashMap inputsMap,LinkedHashMap settingsMap)
	{
		// Host and community come from the "IP Address" and "Community" keys.
		hostName = (String) inputsMap.get("IP Address");
		community = (String)inputsMap.get("Community");
		try
		{
			// Parsing stops at the first bad value; fields parsed before it keep their new values
			// and the rest keep their previous ones.
			snmpport=Integer.parseInt((String)settingsMap.get("snmpPort"));
			snmptimeout=Integer.parseInt((String)settingsMap.get("snmpTimeout"));
			snmpretries=Integer.parseInt((String)settingsMap.get("snmpRetries"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			getLogger().log(Level.SEVERE,I18nUtil.getString("IOS : IosBean : runTask() : Exception while setting settings."));
		}
		// Returns the verification message on rejection and null otherwise, including when
		// fetchData() fell back to the placeholder after an exception.
		if(!verifyInput(hostName,community))
		{
			log(I18nUtil.getString("IOS : IosBean : runTask() : Input verification failed for Router Snapshot- Scheduled task "+ hostName));
			return getErrorMessage();
		}
		fetchData();
		return null;


	}

	@Override
	public void stopTask(){}
	private void log(String msg) {
		   getLogger().log(Level.INFO, msg);
		}

	private Logger getLogger()
	{
	   if(logger==null)
	   {
	   // Created on first use and then reused by every later log call.
	   logger = Logger.getLogger(IosBean.class.getName());
	   }
	   return logger;
	}

}
