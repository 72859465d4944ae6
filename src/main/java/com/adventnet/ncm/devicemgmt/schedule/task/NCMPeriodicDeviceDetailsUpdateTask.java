/*
 * Refreshes the local end-of-life/end-of-sale database and imports recently changed device
 * templates from a remote feed, run as a scheduled task. executeTask applies the gates
 * (prepopulation or online demo, a first-run marker, product and module flags), then calls
 * updateEOLEOSLocalDatabase and updateDeviceTemplatesData. Both methods keep their state in
 * SystemProperties as "dd-MMM-yyyy hh:mm:ss" timestamps, compared against the feed's times to
 * decide what to fetch. Files are downloaded into the temp directory through getXMLFilePath. Every
 * exception is logged and swallowed, so a run never fails the scheduler.
 */
package com.adventnet.ncm.devicemgmt.schedule.task;

import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.OnLineDemoXMLParser;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.DTCreatorQuery;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.admin.proxy.HttpUtil;
import com.adventnet.ncm.devicemgmt.devicetemplate.NewDeviceTemplate;
import com.adventnet.ncm.devicemgmt.eol.EolConstants;
import com.adventnet.ncm.devicemgmt.eol.EolManager;
import com.adventnet.ncm.externaldb.NCMStratusManager;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NCMPeriodicDeviceDetailsUpdateTask implements Task {
	
	/**
	 * Key under which the feed's Last_Updated_Time is stored after a successful database swap; the
	 * next run compares against it.
	 */
	public static final String EOLEOS_LAST_UPDATION_PROPERTY_NAME = "EOLEOS_Database_Last_Updation";
	
    private static final Logger LOGGER = Logger.getLogger(NCMPeriodicDeviceDetailsUpdateTask.class.getName());

	@Override
	public void executeTask(TaskContext arg0) throws TaskExecutionException {

		try {
				LOGGER.severe("################# NCMPeriodicDeviceDetailsUpdateTask");
				// Prepopulation and online demo runs do no updates at all.
				if(RESTApiQueryUtil.getInstance().isPrepopulation() || OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
					
				}
				else {
					String firstStart = SystemProperties.getInstance().get("NCM_COLD_START_PERIODIC");
					// Only the absence of the marker is checked: the first run just creates it and
					// does nothing else, and every later run does the updates.
					if(firstStart == null) 
					{
						SystemProperties.getInstance().put("NCM_COLD_START_PERIODIC","false");
					}
					else {
						
						boolean isNCMEnabled = false;
						try {
								// Module id 4 is NCM
								isNCMEnabled = OpManagerServerUtil.getEnabledModuleIds(ITOMAAAUtil.getSuperAdminUserId()).contains(4);
			                }
						catch (Exception e) {
	        				LOGGER.log(Level.SEVERE, "### Exception while fetching NCM Module property in syncCveFixData : " + e);
	                    }
						LOGGER.log(Level.INFO, "### NCMPeriodicDeviceDetailsUpdateTask > isNCMEnabled : " + isNCMEnabled);
		        		// Standalone installs (none of the OPM, OPMPLUS or NetFlow flags set) go
		        		// by NmsUtil.isNCM; otherwise the super admin's module list decides, and a
		        		// failed lookup leaves it false.
		        		boolean executeTask = (!NmsUtil.isOPM && !NmsUtil.isOPMPLUS && !NmsUtil.isNetFlow) ? NmsUtil.isNCM : isNCMEnabled;
		        		LOGGER.severe("##### NCMPeriodicDeviceDetailsUpdateTask PreCheck : "+executeTask);
		        		if(executeTask) {
		        			LOGGER.severe("### Daily Update Starts ###");
		        			updateEOLEOSLocalDatabase();
		        			// Templates sync here only outside a valid NCMEE installation, while
		        			// the check below covers valid NCMEE installations, so a run never
		        			// syncs templates twice.
		        			if(!NCMEEUtil.getInstance().isValidInstallation()) {
	        					updateDeviceTemplatesData();
		        			}
		        		}
		        		// On a valid NCMEE installation, server role 1 syncs templates even when
		        		// executeTask is false.
		        		if (NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation()) { 
	    					updateDeviceTemplatesData();
						}
					}
				}
			}
			catch(Exception ex) {
				LOGGER.log(Level.SEVERE,"## Exception occurred in Periodic Schedule executeTask : ",ex);
			}
		}

	@Override
	public void stopTask() throws TaskExecutionException {
	}
	
	/**
	 * Builds a name-to-{url, ID} map of downloadable, non-bundled templates changed since the last
	 * sync and within two weeks, drops those already present, imports the rest, then stamps the
	 * sync time.
	 */
	public void updateDeviceTemplatesData() {
		try {
			// Get latest device template list
			List deviceTemplateList = DTCreatorQuery.getInstance().getLatestDeviceTemplates();
			if(deviceTemplateList != null && deviceTemplateList.size() > 0) {
				// Device Template specific list of data stores as map 
				HashMap<String, HashMap> templateMap = new HashMap<>();
				for (int i = 0; i < deviceTemplateList.size(); i++) {
					// Extract device template data for one by one template 
					Map templateData = (Map) deviceTemplateList.get(i);
					// String.valueOf turns a missing value into "null", so a template without
					// these flags counts as not bundled and as enabled for download.
					String isBundled = String.valueOf(templateData.get("Bundled_in_Product"));
					if(!"true".equalsIgnoreCase(isBundled)) {
						String is_Enabled_To_Download = String.valueOf(templateData.get("Is_Enabled_To_Download"));
						if(!"false".equalsIgnoreCase(is_Enabled_To_Download)) {
							String templateName = (String) templateData.get("Name");
							
							String xmlUrl = (String) templateData.get("Device_Template_XML");
							String modified_Time_Str = (String) templateData.get("Modified_Time");
							String added_time_Str = (String) templateData.get("Added_Time");
							
							// A missing or unparsable time throws here, outside the per-template
							// try, so the outer catch ends the whole sync for this run.
							SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
							Date modifiedTime = formatter.parse(modified_Time_Str);
							Date addedTime = formatter.parse(added_time_Str);
							
							// Uses the later of the two times; for example added 01-Jan and
							// modified 05-Jan gives 05-Jan.
							Date dtProcessedTime = (modifiedTime.after(addedTime)) ? modifiedTime : addedTime;
							
							// Processed time and last sync time are compared, if sync time is later than edit time, 
							// then no need to sync for the device template
							String lastSyncTime = SystemProperties.getInstance().get("DT_Creator_Sync_Time");
							if(lastSyncTime != null && lastSyncTime.trim().length() > 0) {
								// If sync time later than edit time, then no need to sync for the device template
								Date lastSyncDate = formatter.parse(lastSyncTime);
								// Only a sync strictly later than the processed time skips the
								// template; equal times still sync.
								if(lastSyncDate.after(dtProcessedTime)) {
									continue;
								}
							}
							
							Date currentDate = new Date(System.currentTimeMillis());
							// If modified time of the device template is before 2 weeks ago, then device template will not be fetched from creator
							Date date2WeeksBefore = RESTApiQueryUtil.getInstance().getDateBeforeorAfterNDays(currentDate, -14);
							
							// The cutoff is requested 14 days back from now; templates last
							// changed before it are never fetched by this task.
							if(dtProcessedTime.after(date2WeeksBefore)) {
								HashMap dtCreatorMap = new HashMap();
								dtCreatorMap.put("url", xmlUrl);
								dtCreatorMap.put("ID", templateData.get("ID"));
								// Keyed by name, so a later entry with the same name replaces an
								// earlier one.
								templateMap.put(templateName, dtCreatorMap);
							}
						}
					}
				}
				// To avoid duplicate syncing of existing device templates
				ArrayList<String> existingTemplates = RESTApiQueryUtil.getInstance().getListOfExistingDeviceTemplates(templateMap.keySet().toArray());
				// When the lookup returns null, nothing is imported and the sync time stays
				// unchanged, so the next run tries the same templates again.
				if(existingTemplates != null) {
					// Extract the templates which are not available in NCM to import into NCM
					for(String name : templateMap.keySet()) {
						if(existingTemplates.contains(name)) {
							continue;
						}
						// Each template has its own try, so one bad download or import does not
						// stop the rest; NCMException is logged as an already imported template.
						try {
							// URL to download XML
							HashMap dtCreatorMap = templateMap.get(name);
							String xmlFileDownloadURL = (String)dtCreatorMap.get("url");
							
							// Resolve the download URL through Stratus
							xmlFileDownloadURL = NCMStratusManager.getUrl("DEVICE_TEMPLATE", xmlFileDownloadURL);
							
							// Download file and get file object
							File file = getXMLFilePath(xmlFileDownloadURL);
							
							// XML file parsed to get Document object to add in NCM 
							Document doc;
							// The stream is closed before the import; the downloaded file itself
							// stays in the temp directory.
							try (FileInputStream fis = new FileInputStream(file)) {
								doc = XmlUtil.parseXML(fis);
							}
							Element rootElem = doc.getDocumentElement();
							
							// Add template to NCM
							NewDeviceTemplate.getInstance().addDeviceTemplate(rootElem, "System", "IMPORT");
						} catch (NCMException ncme) {
							LOGGER.log(Level.SEVERE, "Device Template : " + name + " is already imported to NCM.");
						} catch (Exception e) {
							LOGGER.log(Level.SEVERE, "##Periodic NCM Data Updation## Exception occurred while adding Device Template : " + name + " ", e);
						}
					}
					// The stamp is written after the loop whatever the individual imports did, and
					// an error while writing it is ignored.
					try {
						// Update last sync time
						SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
						SystemProperties.getInstance().put("DT_Creator_Sync_Time", formatter.format(new Date(System.currentTimeMillis())));
					}
					catch(Exception e) {}
				}
				LOGGER.severe("##Periodic NCM Data Updation## Device Template data has been updated successfully");
			}
			else {
				// Reached when the template list is null or empty.
				LOGGER.severe("##Periodic NCM Data Updation## Creator Sync not enabled / Error occurred while getting device template list from creator");
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "##Periodic NCM Data Updation## Exception occurred while updating Device Template data", e);
		}
	}
	
	/**
	 * Downloads into the temp folder under the product root and wraps the path that HttpUtil
	 * returns.
	 */
	private File getXMLFilePath(String url) throws Exception {
		String downloadTempDir = PureUtils.rootDir+File.separator+"temp"+File.separator;
		String dtFile = HttpUtil.getInstance().downloadFile(url, downloadTempDir);
		return new File(dtFile);
	}
	
	/**
	 * Replaces the local EOL/EOS XML with a newer copy from the feed when enabled, then recomputes
	 * EOL data for all devices.
	 */
	public void updateEOLEOSLocalDatabase() {
		try {
			String skipCreatorSync = (String) SystemProperties.getInstance().get("ncm.creator.skipEOLSync");
			LOGGER.info("###Skip Creator Sync : "+skipCreatorSync);
			
			// An expired AMS module or the skip property set to "true" returns before anything,
			// including the device recompute at the end.
			if(LicenseUtil.getInstance().isModuleExpired("AMS") || (skipCreatorSync != null && skipCreatorSync.equals("true"))) {
				LOGGER.info("### Skipping EOL sync with creator. Either License check failed or creator sync is disabled ###");
				return;
			}
			
			// JVM system property, off by default; when off, no file is fetched but device EOL
			// data is still recomputed from the current local file.
			boolean isXmlSyncEnabled = Boolean.parseBoolean(System.getProperty("ncm.eol.xml.sync","false"));
			if(isXmlSyncEnabled) {
			
				String jsonString = String.valueOf(NCMStratusManager.getData("EOL_DAILY_UPDATE"));
	            // String.valueOf turns a null result into the text "null", so that literal is
	            // checked too.
	            if (jsonString != null && !jsonString.equals("null")) {
	                JSONObject jsonobj = new JSONObject(jsonString);
	                JSONArray jsonArray = jsonobj.getJSONArray("EOL_EOS_Data_Report");
	                // Only the first record of the report is read.
	                JSONObject data = jsonArray.getJSONObject(0);
	                String lastUpdationTimeFromDB = (String)SystemProperties.getInstance().get(EOLEOS_LAST_UPDATION_PROPERTY_NAME);
	                String lastUpdationTimeFromCreator = data.getString("Last_Updated_Time");
	                boolean needUpdation = false;
	                // With no stored time the file is always fetched; otherwise only a feed time
	                // strictly after the stored one triggers it.
	                if(lastUpdationTimeFromDB == null) {
	                	needUpdation = true;
	                }
	                else {
	                	// compare the date
	                	 SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
	                	 Date fromDB = formatter.parse(lastUpdationTimeFromDB);
	                	 Date fromCreator = formatter.parse(lastUpdationTimeFromCreator);
	                	 needUpdation = fromCreator.after(fromDB);
	                }
	                if(needUpdation) {
	                	String xmlFileDownloadURL = (String)data.get("EOL_EOS_Data_File");
	                	xmlFileDownloadURL = NCMStratusManager.getUrl("EOL_DAILY_UPDATE", xmlFileDownloadURL);
	                	
	                	// Download file and get file object
	                	File fileFromCreator = getXMLFilePath(xmlFileDownloadURL);
	                	File localFile = new File(EolConstants.EOLEOS_XML_LOCAL_DATABASE_PATH);
	                	File backupFile = new File(localFile.getParent()+File.separator+"EOL.dat.bak");
	                	
	                	// Backup the present database
	                	boolean backedUp = localFile.renameTo(backupFile);
	                	//copy the new downloaded file to the database
	                	if(fileFromCreator.renameTo(localFile)) {
	                		// Move the backup to the downloaded file's location
	                		if(backedUp) {
	                			backupFile.renameTo(fileFromCreator);
	                		}
	                		
	                		// The time is stored only after a successful replace, so a failed swap
	                		// is retried on the next run.
	                		SystemProperties.getInstance().put(EOLEOS_LAST_UPDATION_PROPERTY_NAME,lastUpdationTimeFromCreator);
	                	}
	                	else {
	                		if(backedUp) {
	                			backupFile.renameTo(localFile);
	                		}
	                		LOGGER.severe("##Periodic NCM Data Updation## Could not replace EOL EOS local DB with the downloaded file");
	                	}
	               }
	               else {
	            	   LOGGER.severe("##Periodic NCM Data Updation## EOL EOS local DB is already upto date");
	               }
	            }
			}
			// Runs whether or not the file was replaced, so device EOL data is recomputed on every
			// non-skipped run.
			EolManager.getInstance().updateAllDevicesEolData();
		}
		catch( Exception e) {
			LOGGER.log(Level.SEVERE, "##Periodic NCM Data Updation## Error occurred while updating EOL EOS Local DB", e);
		}
	}

}
