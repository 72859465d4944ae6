/*
 * Loads the rows of the DevicePackagePopulator table and sorts each file name whose ISPOPULATED
 * flag is false into a per-kind list, keyed by its FILETYPE code. A background thread then imports
 * each listed file from the devicepackage folder under CONF_DIR, using the importer for that kind.
 * After a successful import it sets the row's ISPOPULATED flag to true, so later starts skip that
 * file. populate() builds the runnable, whose constructor calls initialize() on the calling thread
 * to fill the lists, and run() then works through them. On a fresh start with server role 2, rows
 * are marked populated without importing their files.
 */
package com.adventnet.me.opmanager.server.devicetype;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.adaptivethresholds.AdaptiveThresholdUtil;
import com.adventnet.me.opmanager.server.MonitoringLogger;
import com.adventnet.me.opmanager.server.reports.CapacityPlanningDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.utils.WLCConstants;
import com.adventnet.me.opmanager.wireless.utils.WLCTemplatePopulator;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.monitor.MonitorAssociation;
import com.calvodex.opmanager.server.monitor.MonitorHandler;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;
import com.me.opmanager.server.util.DeviceSnapShotDialsHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DevicePackagePopulator 
{
	/**
	 * Pending file names per kind. Each list is null until initialize() creates it, and
	 * loadFilesListToPopulate() then appends to it.
	 */
	private List<String> dtToPopulate;
	private List<String> custdtToPopulate;
	private List<String> monitorsToPopulate;
	private List<String> dtToMonitorsToPopulate;
	private List<String> priorityMonitorsToPopulate;
	private List<String> vendorDOFiles;
	private List<String> storageModelGraphsList;
	private List<String> restAPIGraphsList;
	private List<String> perfGroupToGraphsList;
	private List<String> reportAddnlParamsMapList;
	private List<String> capacityPlanningRuleList;
	private List<String> forecastRuleList;
	private List<String> recommendationList;
	private List<String> forecastRuleToRecommendationList;
	
	/**
	 * FILETYPE codes matched against each row. A row whose code is not one of these goes into no
	 * list, so this class never imports it or marks it populated.
	 */
	private int deviceTemplates = 1;
	private int monitors = 2;
	private int custDeviceTemplate = 3;
	private int dtMonitors = 4;
	private int priorityMonitors = 5;
	private int vendors = 10;
	private int storageModelGraphs = 20;
	private int restApiGraphs = 30;
	private int perfGroupToGraphs = 40;
	private int capacityPlanningRule = 41;
	private int reportAddnlParams = 42;
	private static final int FORECAST_RULE = 43;
	private static final int RECOMMENDATION = 44; 
	private static final int FORECASTRULE_TO_RCMNTEMPLATE = 45;
	
	/**
	 * Each file name is resolved as devicePackPath + File.separator + name, so
	 * "Printer_Monitors.xml" becomes CONF_DIR + "devicepackage" + separator +
	 * "Printer_Monitors.xml".
	 */
	private String devicePackPath = FileConstants.CONF_DIR + "devicepackage";
	
	
	
	/**
	 * Replaces every list with a new empty one, so entries from an earlier call do not carry over.
	 * It then reads the table and initialises device template sync. A sync init failure is logged
	 * and swallowed, so population still goes ahead.
	 */
	private void initialize()
	{
		dtToPopulate = new ArrayList<String>();
		custdtToPopulate = new ArrayList<String>();
		monitorsToPopulate = new ArrayList<String>();
		dtToMonitorsToPopulate = new ArrayList<String>();
		dtToMonitorsToPopulate = new ArrayList<String>();
		priorityMonitorsToPopulate = new ArrayList<String>();
		vendorDOFiles  = new ArrayList<String>();
		storageModelGraphsList  = new ArrayList<String>();
		restAPIGraphsList  = new ArrayList<String>();
		perfGroupToGraphsList = new ArrayList<String>();
		reportAddnlParamsMapList = new ArrayList<String>();
		capacityPlanningRuleList = new ArrayList<String>();
		forecastRuleList = new ArrayList<String>();
		recommendationList = new ArrayList<String>();
		forecastRuleToRecommendationList = new ArrayList<String>();
		// Must come after the lists are created, because loading only appends to them.
		loadFilesListToPopulate();
		try{
			SyncDeviceTemplateUtil.getInstance().init();
		}catch(Exception dtE){
			OpManagerLogger.printErr(2,"Error : Unable to initialize DT Sync Props",dtE);
			dtE.printStackTrace();
		}
		
	}
	/**
	 * Appends to the existing lists without clearing them, so a second call without initialize()
	 * adds the same pending names again. Any exception while reading rows is printed, and loading
	 * stops at that row.
	 */
	public void loadFilesListToPopulate()
	{
		try
		{
			DataObject dObj = getDevicePackDetails();
			// getDevicePackDetails returns null when its query throws, and an empty object when
			// the table has no rows. In either case every list stays empty and run() imports
			// nothing.
			if(dObj == null || dObj.isEmpty())
			{
				return;
			}
			Iterator itr = dObj.getRows("DevicePackagePopulator");    //No I18N
			while(itr.hasNext())
			{
				Row dpRow = (Row)itr.next();
				String fileName = (String) dpRow.get("FILENAME");
	            Boolean populated = (Boolean)dpRow.get("ISPOPULATED");
	            Integer fileType = (Integer)dpRow.get("FILETYPE");
	            // Rows already flagged as populated are skipped, so each file is imported at most
	            // once across restarts while its flag stays true.
	            if(!populated) {
                // Dispatch by code: a row with FILENAME "X.xml" and FILETYPE 40 lands in
                // perfGroupToGraphsList, and one with FILETYPE 10 lands in vendorDOFiles.
                if(fileType == deviceTemplates) {
		    		dtToPopulate.add(fileName);		
		    	}
	    		else if(fileType == monitors) {
	    			monitorsToPopulate.add(fileName);		
	    		}
	    		else if(fileType == custDeviceTemplate) {
	    			custdtToPopulate.add(fileName);		
	    		}
	    		else if(fileType == dtMonitors) {
	    			dtToMonitorsToPopulate.add(fileName);		
	    		}
	    		else if(fileType == priorityMonitors) {
	    			priorityMonitorsToPopulate.add(fileName);		
	    		}
	    		else if(fileType == vendors) {
	    			vendorDOFiles.add(fileName);		
	    		}
	    		else if(fileType == storageModelGraphs) {
	    			storageModelGraphsList.add(fileName);		
	    		}
	    		else if(fileType == restApiGraphs) {
	    			restAPIGraphsList.add(fileName);		
	    		}
	    		else if(fileType == perfGroupToGraphs) {
	    			perfGroupToGraphsList.add(fileName);		
	    		}
	    		else if(fileType == reportAddnlParams) {
					reportAddnlParamsMapList.add(fileName);		
				}
				else if(fileType == capacityPlanningRule) {
					capacityPlanningRuleList.add(fileName);		
				}
				else if(fileType == FORECAST_RULE) {
					forecastRuleList.add(fileName);		
				}
				else if(fileType == RECOMMENDATION) {
					recommendationList.add(fileName);		
				}
				else if(fileType == FORECASTRULE_TO_RCMNTEMPLATE) {
					forecastRuleToRecommendationList.add(fileName);		
				}  
	            }
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	/**
	 * Selects every column of every DevicePackagePopulator row. Returns null if the query throws.
	 */
	private DataObject getDevicePackDetails()
	{
		
		DataObject dObj = null;
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("DevicePackagePopulator"));    //No I18N
			sq.addSelectColumn(new Column("DevicePackagePopulator", "*"));    //No I18N
			dObj = DataAccess.get(sq);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return dObj;
	}
	
	/**
	 * Returns as soon as the thread starts. The table read inside initialize() has already
	 * finished on the caller's thread by then, because the runnable's constructor runs before the
	 * Thread is created.
	 */
	public void populate()
	{
		new Thread(new PopulateDTAndMonitors()).start();
	}
	/**
	 * Its constructor fills the enclosing instance's lists, and run() then reads them. Both must
	 * happen in that order on the same instance.
	 */
	class PopulateDTAndMonitors implements Runnable
	{
		public PopulateDTAndMonitors()
		{
			initialize();
		}
		public void run()
		{
			try
			{
				// On a fresh start with server role 2, the template, monitor, custom template,
				// priority, storage, REST API and perf-group rows are only flagged as populated.
				// Capacity planning and report parameter files are still imported by their own
				// methods. Vendor, dt-to-monitor, forecast, recommendation and mapping rows are
				// left unflagged. The return also skips default monitor association, the OID
				// refresh, dial props and auto sync.
				if(NmsUtil.isFreshStart() && NmsUtil.getServerRole() == 2) {
					for(String fileName : dtToPopulate)
					{
						updateDevicePackagePopulator(fileName, true);
					}
					for(String fileName : monitorsToPopulate)
					{
						updateDevicePackagePopulator(fileName, true);

					}
					for(String fileName : custdtToPopulate){
						updateDevicePackagePopulator(fileName, true);
					}
					for(String fileName : priorityMonitorsToPopulate){
						updateDevicePackagePopulator(fileName, true);
					}
					// Set once the priority monitor rows are flagged, even though no priority file
					// was imported on this path.
					MonitorHandler.getInstance().isPriorityMonitorsImported = true;
					for(String fileName : storageModelGraphsList)
					{
						updateDevicePackagePopulator(fileName, true);
					}
					for(String fileName : restAPIGraphsList)
					{
						updateDevicePackagePopulator(fileName, true);
					}
					populateCapacityPlanningRuleData();
					for(String fileName : perfGroupToGraphsList) {
						updateDevicePackagePopulator(fileName, true);
					}
					populateReportAddnlParams();
					return ;
				}
				// The first seven calls declare Exception and do not catch it. If any of them
				// throws, the outer catch ends the run and every later step, including the final
				// association and sync, is skipped. The perf-group, forecast, recommendation,
				// mapping, report and capacity steps catch their own exceptions, so one of them
				// failing does not stop the steps after it.
				populateDeviceTemplates();
				populateCustomDeviceTemplates();
				populateMonitors();
				populateVendors();
				populateStorageModelGraphs();
				populateWLCTemplates();
				populateRestApiGraphs();
				populatePerfGroupToMonitor();
				populateForecastRules();
				populateRecommendations();
				populateForecastRuleToRecommendationMapping();
				populateReportAddnlParams();
				populateCapacityPlanningRuleData();
				// Runs after all imports, so default monitors are associated with templates that
				// may have just been added. The OID data refresh and dial props follow.
				MonitorHandler.getInstance().associateDefaultMonitorsToTemplate();
				DBServer.filterList.refreshOIDData();
				MonitorHandler.getInstance().isPriorityMonitorsImported = true;
                                DeviceSnapShotDialsHandler.getInstance().setDialProps();
				// Auto sync of device templates starts only in these editions, and only on the
				// full path, not the fresh-start branch.
				if(NmsUtil.isOPM || NmsUtil.isOPMPLUS) {
					SyncDeviceTemplateTask.getInstance().startAutoSyncprocess();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Missing files are skipped silently and stay unflagged, so they are tried again on the next
	 * start. A failed import also leaves the flag false. A new importer is built for each file.
	 */
	private void populateDeviceTemplates() throws Exception
	{
		OpManagerLogger.printLog(1 ,"DevicePackagePopulator DeviceTemplate files to be populated :::: "+dtToPopulate);
		for(String fileName : dtToPopulate)
		{
			File file = new File(devicePackPath+File.separator+fileName);
			if(!file.exists()){
				continue;
			}
			ImportDeviceTemplate xmlImport = new ImportDeviceTemplate("xml",Boolean.FALSE);
			boolean populated = xmlImport.importDT(fileName);
			if(populated) {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator DeviceTemplate file populated successfully  :::: "+fileName);
				updateDevicePackagePopulator(fileName, populated);
			}else {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator DeviceTemplate file population failed  :::: "+fileName);
			}
		}
	}
	
	/**
	 * Same flow as populateDeviceTemplates, except the importer is built with Boolean.TRUE as its
	 * second argument. The log lines are identical, so only the list printed at the start tells
	 * the two apart.
	 */
	private void populateCustomDeviceTemplates() throws Exception
	{
		OpManagerLogger.printLog(1 ,"DevicePackagePopulator DeviceTemplate files to be populated :::: "+custdtToPopulate);
		for(String fileName : custdtToPopulate)
		{
			File file = new File(devicePackPath+File.separator+fileName);
			if(!file.exists()){
				continue;
			}
			ImportDeviceTemplate xmlImport = new ImportDeviceTemplate("xml",Boolean.TRUE);
			boolean populated = xmlImport.importDT(fileName);
			if(populated) {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator DeviceTemplate file populated successfully  :::: "+fileName);
				updateDevicePackagePopulator(fileName, populated);
			}else {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator DeviceTemplate file population failed  :::: "+fileName);
			}
		}
	}

	/**
	 * Three passes in order. Monitor files and dt-to-monitor files both go through addMonitors,
	 * and priority files go through addPriorityMonitors. Each file is flagged only if its own
	 * import succeeds.
	 */
	private void populateMonitors() throws Exception
	{
		for(String fileName : monitorsToPopulate)
		{
			File file = new File(devicePackPath+File.separator+fileName);
			if(!file.exists()){
				continue;
			}
			ImportMonitors monitors = new ImportMonitors();
			boolean populated = monitors.addMonitors(fileName);
			if(populated) {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator Monitor file populated successfully  :::: "+fileName);
				updateDevicePackagePopulator(fileName, populated);
				// Once the printer monitor file is imported, the Printer category's mandatory
				// monitors are applied to printer devices already in the database.
				if("Printer_Monitors.xml".equals(fileName)){
					associateCartridgeInfoToPrinters();
				}
			}else {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator Monitor file population failed  :::: "+fileName);
			}
		}
		
		for(String fileName : dtToMonitorsToPopulate)
		{
			File file = new File(devicePackPath+File.separator+fileName);
			if(!file.exists()){
				continue;
			}
			ImportMonitors monitors = new ImportMonitors();
			boolean populated = monitors.addMonitors(fileName);
			if(populated) {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator DeviceType To Monitor file populated successfully  :::: "+fileName);
				updateDevicePackagePopulator(fileName, populated);
			}else {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator DeviceType To Monitor file population failed  :::: "+fileName);
			}
		}
		
		
		for(String fileName : priorityMonitorsToPopulate)
		{
			File file = new File(devicePackPath+File.separator+fileName);
			if(!file.exists()){
				continue;
			}
			ImportMonitors monitors = new ImportMonitors();
			boolean populated = monitors.addPriorityMonitors(fileName);
			if(populated) {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator priority Monitor file populated successfully  :::: "+fileName);
				updateDevicePackagePopulator(fileName, populated);
			}else {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator priority Monitor file population failed  :::: "+fileName);
			}
		}
	}

	/**
	 * Sets ISPOPULATED to status on the rows whose FILENAME matches fileName under this criteria.
	 * Every caller passes true, so the update never clears the flag. Exceptions reach the caller.
	 */
	private void updateDevicePackagePopulator(String fileName, boolean status) throws Exception {
		UpdateQuery dpUpRow = new UpdateQueryImpl("DevicePackagePopulator");    //No I18N
		dpUpRow.setUpdateColumn("ISPOPULATED", status);    //No I18N
		Criteria crit = new Criteria(new Column("DevicePackagePopulator", "FILENAME"), fileName, 0);    //No I18N
		dpUpRow.setCriteria(crit);
		DataAccess.update(dpUpRow);
	}
	
	/**
	 * Each vendor file goes through addAndUpdateVendorDetails with the "xml" format. The row is
	 * flagged only when that returns true.
	 */
	private void populateVendors() throws Exception
	{
		for(String fileName : vendorDOFiles)
		{
			File file = new File(devicePackPath+File.separator+fileName);
			if(!file.exists()){
				continue;
			}
			ImportVendorDetails vendorIns = new ImportVendorDetails("xml");
			boolean populated = vendorIns.addAndUpdateVendorDetails(fileName);
			if(populated) {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator VendorDetails file populated successfully  :::: "+fileName);
				updateDevicePackagePopulator(fileName, populated);
			}else {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator VendorDetails file population failed  :::: "+fileName);
			}
		}
	}
	
	/**
	 * A single handler instance serves every storage model file.
	 */
	private void populateStorageModelGraphs() throws Exception
	{
		StorageModelGraphHandler smgh = StorageModelGraphHandler.getInstance();
		for(String fileName : storageModelGraphsList)
		{
			File file = new File(devicePackPath+File.separator+fileName);
			if(!file.exists()){
				continue;
			}
			boolean populated = smgh.addStroageModelToGraphs(fileName);
			if(populated) {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator StorageModel file populated successfully  :::: "+fileName);  //No I18N
				updateDevicePackagePopulator(fileName, populated);
			}else {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator StorageModel file population failed  :::: "+fileName);  //No I18N
			}
		}
	}
	/**
	 * Catches its own exceptions, so a failure here does not stop the calls after it. It is the
	 * one import step called on both the fresh-start path and the full path.
	 */
	private void populateReportAddnlParams(){
		
			try
			{
				for(String fileName : reportAddnlParamsMapList)
				{
					File file = new File(devicePackPath+File.separator+fileName);
					if(!file.exists()){
						continue;
					}
					boolean populated = new ImportMonitors().populateReportAddnlParams(file);
					if(populated) {
						OpManagerLogger.printLog(1 ,"DevicePackagePopulator ReportsAddnlParamsMapping file populated successfully  :::: "+fileName);  //No I18N
						updateDevicePackagePopulator(fileName, true);
					}else {
						OpManagerLogger.printLog(1 ,"DevicePackagePopulator ReportsAddnlParamsMapping file population failed  :::: "+fileName);  //No I18N
					}
				}
			}
			catch (Exception e) {
				OpManagerLogger.printErr(1,"Exception in populatePerfGroupToMonitor ",e);  //No I18N
			}
	}
	/**
	 * On a probe, the file is flagged without any import. Whenever a file is flagged,
	 * AdaptiveThresholdUtil.isPerfgroupPopulated is set to true, so other code can see that
	 * perf-group data has been handled.
	 */
	private void populatePerfGroupToMonitor(){

		try
		{
			for(String fileName : perfGroupToGraphsList)
			{
				File file = new File(devicePackPath+File.separator+fileName);
				if(!file.exists()){
					continue;
				}
				boolean populated = false;
				if(NmsUtil.isProbe) {
					// On a probe the file is only marked as populated
					populated = true;
				}
				else {
					populated = new ImportMonitors().populatePerfGroupToMonitor(file);
				}
				if(populated) {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator PerfGroupToMonitor file populated successfully  :::: "+fileName);  //No I18N
					updateDevicePackagePopulator(fileName, populated);
					AdaptiveThresholdUtil.isPerfgroupPopulated = true;
				}else {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator PerfGroupToMonitor file population failed  :::: "+fileName);  //No I18N
				}
			}
		}catch (Exception e) {
				OpManagerLogger.printErr(1,"Exception in populatePerfGroupToMonitor ",e);  //No I18N
		}
	}
	
	private void populateForecastRules(){
		try{
			for(String fileName : forecastRuleList) {
				File file = new File(devicePackPath+File.separator+fileName);
				// The file's canonical path must start with the canonical devicepackage folder.
				// For example, a name such as "../other.xml" resolves outside that folder, so it
				// is logged and skipped, just like a missing file.
				if(!file.exists() || !file.getCanonicalPath().startsWith(new File(devicePackPath).getCanonicalPath())) {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator.populateForecastRules :: Either file doesn't exist or vulnerability in file path"); //No I18N
					continue;
				}
				boolean populated;
				// Probes flag forecast rule files without importing them.
				if(NmsUtil.isProbe) {
					// On a probe the file is only marked as populated
					populated = true;
				}
				else {
					populated = new ImportMonitors().populateForecastRules(file);
				}
				if(populated) {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator ForecastAlertRule.xml file populated successfully  :::: "+fileName);  //No I18N
					updateDevicePackagePopulator(fileName, populated);
				}else {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator ForecastAlertRule.xml file population failed  :::: "+fileName);  //No I18N
				}
			}
		}catch (Exception e) {
				OpManagerLogger.printErr(1,"Exception in populateForecastRules ",e);  //No I18N
		}
	}
	
	/**
	 * Same containment check and probe handling as populateForecastRules, importing through
	 * populateRecommendation.
	 */
	private void populateRecommendations(){
		try{
			for(String fileName : recommendationList) {
				File file = new File(devicePackPath+File.separator+fileName);
				if(!file.exists() || !file.getCanonicalPath().startsWith(new File(devicePackPath).getCanonicalPath())) {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator.populateRecommendations :: Either file doesn't exist or vulnerability in file path"); //No I18N
					continue;
				}
				boolean populated;
				if(NmsUtil.isProbe) {
					// On a probe the file is only marked as populated
					populated = true;
				}
				else {
					populated = new ImportMonitors().populateRecommendation(file);
				}
				if(populated) {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator Recommendation.xml file populated successfully  :::: "+fileName);  //No I18N
					updateDevicePackagePopulator(fileName, populated);
				}else {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator Recommendation.xml file population failed  :::: "+fileName);  //No I18N
				}
			}
		}catch (Exception e) {
				OpManagerLogger.printErr(1,"Exception in populateForecastRuleToRecommendationMapping ",e);  //No I18N
		}
	}
	/**
	 * Same containment check and probe handling, importing forecast-rule-to-recommendation mapping
	 * files. run() calls it after both forecast rules and recommendations.
	 */
	private void populateForecastRuleToRecommendationMapping(){
		try{
			for(String fileName : forecastRuleToRecommendationList) {
				File file = new File(devicePackPath+File.separator+fileName);
				if(!file.exists() || !file.getCanonicalPath().startsWith(new File(devicePackPath).getCanonicalPath())) {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator.populateForecastRuleToRecommendationMapping :: Either file doesn't exist or vulnerability in file path"); //No I18N
					continue;
				}
				boolean populated;
				if(NmsUtil.isProbe) {
					// On a probe the file is only marked as populated
					populated = true;
				}
				else {
					populated = new ImportMonitors().populateForecastRuleToRecommendation(file);
				}
				if(populated) {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator populateForecastRuleToRecommendationMapping.xml file populated successfully  :::: "+fileName);  //No I18N
					updateDevicePackagePopulator(fileName, populated);
				}else {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator populateForecastRuleToRecommendationMapping.xml file population failed  :::: "+fileName);  //No I18N
				}
			}
		}catch (Exception e) {
				OpManagerLogger.printErr(1,"Exception in populateForecastRuleToRecommendationMapping ",e);  //No I18N
		}
	}
	/**
	 * Does not use the table lists. It reads the fixed file WLCTemplates.xml from CONF_DO_DIR,
	 * only when POPULATE_WLC_TEMPLATE is true. updateWLCTemplatePopulator runs whether the import
	 * succeeded or failed, and nothing runs when the flag is off or the file is missing.
	 */
	private void populateWLCTemplates() throws Exception
	{
		WLCTemplatePopulator wlcTemplatePopulator = WLCTemplatePopulator.getInstance();
		if(WLCConstants.POPULATE_WLC_TEMPLATE) {
			String fileName = "WLCTemplates.xml";
			File file = new File(FileConstants.CONF_DO_DIR+File.separator+fileName);
			if(file.exists()){
				boolean populated = wlcTemplatePopulator.populateWLCTemplates(fileName);
				if(populated) {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator WLCTemplates file populated successfully  :::: "+fileName);
				}else {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator WLCTemplates file population failed  :::: "+fileName);
				}
				wlcTemplatePopulator.updateWLCTemplatePopulator();
				
			}
		}
	}
	private void populateRestApiGraphs() throws Exception
	{
		for(String fileName : restAPIGraphsList)
		{
			File file = new File(devicePackPath+File.separator+fileName);
			if(!file.exists()){
				continue;
			}
			ImportMonitors monitors = new ImportMonitors();
			// Fetched before addRestApiMonitors, so it shows the MerakiUplink graph details as
			// they were before this file's import.
			Map<String, Map<String, Object>> graphProps = RESTAPIUtil.getInstance().getRESTAPIGraphDetails("MerakiUplink");
			boolean populated = monitors.addRestApiMonitors(fileName);
			if(populated) {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator RestApi Monitor file populated successfully  :::: "+fileName);
				updateDevicePackagePopulator(fileName, populated);
				// Runs only when the server role is not 1 and no MerakiUplink details existed
				// before the import. populateMerakiUplinkMonitor fetches the details again, so it
				// acts only if this import created them.
				if(NmsUtil.getServerRole() != 1 && (graphProps == null || graphProps.isEmpty()) ) {
					populateMerakiUplinkMonitor();					
				}
			}else {
				OpManagerLogger.printLog(1 ,"DevicePackagePopulator RestApi Monitor file population failed  :::: "+fileName);
			}
		}
	}
	/**
	 * Does nothing when no MerakiUplink graph details exist. Otherwise it passes them to
	 * populateMerakiUplinkPDForController. Exceptions are printed and not rethrown.
	 */
	public void populateMerakiUplinkMonitor() {
		try {
			Map<String, Map<String, Object>> graphProps = RESTAPIUtil.getInstance().getRESTAPIGraphDetails("MerakiUplink");
			if(graphProps == null || graphProps.isEmpty()) {
				return;
			}
			RESTAPIUtil.getInstance().populateMerakiUplinkPDForController(graphProps);
			OpManagerLogger.printLog(1, "DevicePackagePopulator Meraki Uplink PolledData populated successfully");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the Printer category's mandatory monitor IDs as a comma-separated string and
	 * associates them with every device listed in that category. A null or empty string associates
	 * nothing.
	 */
	public void associateCartridgeInfoToPrinters() {
		try {
				MonitorAssociation monitorAssociation = MonitorAssociation.getInstance();
				String category = "Printer";
				List<String> deviceList = OpManagerDBUtil.getInstance().getDeviceListForCategory(category);
				MonitoringLogger.printLog(1, "PrinterAssociation :: executeUpdate :: deviceList : " + deviceList);
				String[] devices = deviceList.toArray(new String[0]);
				String graphIDs = monitorAssociation.fetchMandatoryMonitorsList(category);
				MonitoringLogger.printLog(1, "PrinterAssociation :: executeUpdate :: graphIDs : " + graphIDs);
				 if (graphIDs != null && !graphIDs.equals("")) { //No I18N
					  // For example, "12,15" becomes {12L, 15L}. Any non-numeric entry throws
					  // NumberFormatException, which the catch below prints.
					  Long[] graphIDArr =  Arrays.stream(graphIDs.split(",")).map(s -> Long.valueOf(s)).toArray(Long[]::new);
					  boolean applied = MonitorHandler.getInstance().associateMonitors(graphIDArr, devices, false);
					  MonitoringLogger.printLog(1, "PrinterAssociation :: executeUpdate :: applied : " + applied);  //No I18N
		         }  
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Declares Exception but catches everything inside, so it never throws to run(). It is called
	 * on both the fresh-start path and the full path, and each file goes through
	 * CapacityPlanningDBUtil.
	 */
	private void populateCapacityPlanningRuleData() throws Exception
	{
		try
		{
			for(String fileName : capacityPlanningRuleList)
			{
				File file = new File(devicePackPath+File.separator+fileName);
				if(!file.exists()){
					continue;
				}
				boolean populated = new CapacityPlanningDBUtil().populateCapacityPlanningRuleData(file);
				if(populated) {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator CapacityPlanningConfigurations file populated successfully  :::: "+fileName);  //No I18N
					updateDevicePackagePopulator(fileName, populated);
				}else {
					OpManagerLogger.printLog(1 ,"DevicePackagePopulator PerfGroupToMonitor file population failed  :::: "+fileName);  //No I18N
				}
			}
		}catch (Exception e) {
				OpManagerLogger.printErr(1,"Exception in populatePerfGroupToMonitor ",e);  //No I18N
		}
	}
	
}
