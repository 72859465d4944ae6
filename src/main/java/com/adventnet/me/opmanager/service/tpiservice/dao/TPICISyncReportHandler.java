package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;

/**
 * Class for performing actions in the "TPICISyncReport" table.
 */
public class TPICISyncReportHandler {

	public static enum CI_Action {
		ADD,
		UPDATE,
		DELETE
	}

	private static TPICISyncReportHandler handle = null;

	/**
	 * The null check sits outside the lock with no second check inside. Two threads racing here
	 * can each create an instance; the later assignment wins.
	 */
	public static TPICISyncReportHandler getInstance() {
		if(handle == null) {
			synchronized (TPICISyncReportHandler.class) {
				handle = new TPICISyncReportHandler();
			}
		}
		return handle;
	}

	/**
	 * Method for updating CI Sync details in the TPICISYNCREPORT table, for a particular MO ID
	 * - ADD: record is added, or updated if it is already present in the DB.
	 * - UPDATE: record is updated, or added if it is not present in the DB.
	 * - DELETE: record is archived.
	 * 
	 * @param resourceId MO ID of the device
	 * @param ciName name of the CI
	 * @param ciID ID of the CI
	 * @param ciType type of the CI
	 * @param action action performed on the CI
	 * @param isSuccess whether the sync succeeded
	 * @param Message sync message
	 * @param elementId element ID
	 * @param assetId asset ID
	 * @param applicationId application ID
	 * @param tableName table name
	 * @param service TPI service
	 */
	public void updateCISyncRecord(String resourceId, String ciName, String ciID, String ciType, CI_Action action, Boolean isSuccess, String Message, Long elementId, Long assetId, String applicationId, String tableName, TPIService service) {

		TPIConstants.getDebugLogger().log("-----TPICISyncReportHandler: updateCISyncRecord starts------");

		Map<String, Object> rowData = new HashMap<>();

		if(resourceId != null && !resourceId.isEmpty() && ciName != null && service != null && isSuccess != null && service.getTpiSettings() != null) {

			long tpiId = service.getTpiSettings().getId();

			TPIConstants.getDebugLogger().log("updateCISyncRecord: Data: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + "; CINAME: " + ciName + "; CIID: " + ciID + "; CITYPE: " + ciType + "; ACTION: " + action + "; ISSUCCESS: " + isSuccess + "; MESSAGE: " + Message);

			String[] ciTypeCriteria = {"",ciType};

			// A successful sync must carry both an ID and a type. A failed sync may still be
			// recorded with either one null.
			if(isSuccess && (ciID == null || ciType == null)) {
				service.getTpilogerr().log(Level.INFO, "CIID or CITYPE is null for the CI: " + ciName + "; MOID / ResourceId: " + resourceId + "; CIID: " + ciID + "; CITYPE:" + ciType);
				return;
			}

			Map<String, String> ciDetails = getCiDetailsFromDB(resourceId, service);
			String ciIdFromDB = "";
			boolean isRecordPresent = false;

			// getCiDetailsFromDB returns an empty map if its query throws. In that case ADD and
			// UPDATE are skipped, as the record cannot be known to be absent.
			if ((ciDetails == null || ciDetails.isEmpty()) && action != CI_Action.DELETE) {
				service.getTpilogerr().log(Level.SEVERE, "updateCISyncRecord: CI details lookup failed, entry not updated for MOID / ResourceId: " + resourceId + "; ACTION: " + action);
				return;
			}
			if (ciDetails != null && !ciDetails.isEmpty()){
				ciIdFromDB = ciDetails.get("CIID");
				isRecordPresent = Boolean.parseBoolean(ciDetails.get("ISRECORDPRESENT"));
			}

			switch (action) {
			case ADD:

				// ADD on an existing row overwrites it and resets ADDEDTIME to now. It does not
				// touch ASSETID, APPLICATIONID or TABLENAME.
				if(isRecordPresent) { // Updating byAdd operation, incase if record is present in table
					TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_ADD --> updateRecord: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId +", CIID: " + ciID + ", CITYPE: " + ciType);

					rowData.put("CINAME", ciName);
					rowData.put("CIID", ciID);
					rowData.put("CITYPE", ciType);
					rowData.put("ADDEDTIME", System.currentTimeMillis());
					rowData.put("LASTUPDATEDTIME", System.currentTimeMillis());
					rowData.put("ISSUCCESS", isSuccess);
					rowData.put("MESSAGE", Message);
					rowData.put("ELEMENTID", elementId);

					TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<>();
					TPICriteriaModel tpiId_criteria = new TPICriteriaModel("TPIID", tpiId, 0, "");
					TPICriteriaModel moId_criteria = new TPICriteriaModel("RESOURCEID", resourceId, 0,"and");
					criteriaList.add(tpiId_criteria);
					criteriaList.add(moId_criteria);

					updateRecord(rowData, criteriaList, service);
				}
				else { // Adding record, if record is not present in DB table
					TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_ADD --> AddRecord: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + ", CIID: " + ciID + ", CITYPE: " + ciType);

					rowData.put("TPIID", tpiId);
					rowData.put("ELEMENTID", elementId);
					rowData.put("ASSETID", assetId);
					rowData.put("APPLICATIONID", applicationId);
					rowData.put("TABLENAME", tableName);
					rowData.put("RESOURCEID", resourceId);
					rowData.put("CINAME", ciName);
					rowData.put("CIID", ciID);
					rowData.put("CITYPE", ciType);
					rowData.put("ADDEDTIME", System.currentTimeMillis());
					rowData.put("LASTUPDATEDTIME", System.currentTimeMillis());
					rowData.put("ISARCHIVED", false);
					rowData.put("ISDELETED", false);
					rowData.put("ISSUCCESS", isSuccess);
					rowData.put("MESSAGE", Message);

					addRecord(rowData, service);
				}

				break;

			case UPDATE:

				if(!isRecordPresent) { // Adding record by update operation, if record is not present in DB table
					TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_UPDATE --> AddRecord: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + ", CIID: " + ciID + ", CITYPE: " + ciType);

					rowData.put("TPIID", tpiId);
					rowData.put("ELEMENTID", elementId);
					rowData.put("ASSETID", assetId);
					rowData.put("APPLICATIONID", applicationId);
					rowData.put("TABLENAME", tableName);
					rowData.put("RESOURCEID", resourceId);
					rowData.put("CINAME", ciName);
					rowData.put("CIID", ciID);
					rowData.put("CITYPE", ciType);
					// ADDEDTIME is written as null because a CI first recorded through UPDATE has
					// no known add time. The report then shows it as an update, not an add.
					rowData.put("ADDEDTIME", null);
					rowData.put("LASTUPDATEDTIME", System.currentTimeMillis());
					rowData.put("ISARCHIVED", false);
					rowData.put("ISDELETED", false);
					rowData.put("ISSUCCESS", isSuccess);
					rowData.put("MESSAGE", Message);

					addRecord(rowData, service);
					break;
				}

				TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_UPDATE --> UpdateRecord: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + ", CIID: " + ciID + ", CITYPE: " + ciType);

				// While updating the CI details, for a particular MOID, added time field has to be retained, if the CI is not newly created.
				if(!ciIdFromDB.equals(ciID)) {
					rowData.put("ADDEDTIME", null);
				}
				rowData.put("CIID", ciID);
				rowData.put("CITYPE", ciType);
				rowData.put("CINAME", ciName);
				rowData.put("LASTUPDATEDTIME", System.currentTimeMillis());
				rowData.put("ISSUCCESS", isSuccess);
				rowData.put("MESSAGE", Message);
				rowData.put("ELEMENTID", elementId);

				TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<>();
				TPICriteriaModel tpiId_criteria = new TPICriteriaModel("TPIID", tpiId, 0, "");
				TPICriteriaModel moId_criteria = new TPICriteriaModel("RESOURCEID", resourceId, 0,"and");
				criteriaList.add(tpiId_criteria);
				criteriaList.add(moId_criteria);

				updateRecord(rowData, criteriaList, service);
				break;

			case DELETE:
				TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_DELETE: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + ", CIID: " + ciID + ", CITYPE: " + ciType + ", isSuccess:" + isSuccess);
				/*
				 * On deleting the CI, resourceId for that record is replaced with -1 and the record is archived
				 * in the CI sync report table.
				 */
				rowData.put("RESOURCEID", -1L);
				rowData.put("LASTUPDATEDTIME", System.currentTimeMillis());
				rowData.put("ISARCHIVED", true);
				// ISSUCCESS is cleared when automatic CI deletion is disabled by the SNOW asset permission or the SDP deleteCIAuto property
				if(service.getTpiSettings().getAsset_permission()!= null){
					TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_DELETE: SNOW Assetpermission: "+service.getTpiSettings().getAsset_permission() + "; getAsset_permission().charAt(2):" + service.getTpiSettings().getAsset_permission().charAt(2));
				}
				TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_DELETE: SDP deleteCIAuto: "+service.getTpiSettings().getTPIPropValueWithKey("deleteCIAuto"));
				// Automatic deletion counts as disabled when the third character of the asset
				// permission is not '1', or when deleteCIAuto is set to a non-empty value that
				// does not parse as true. In that case the row is archived with ISSUCCESS null and
				// ISDELETED false. The asset permission must then be at least three characters
				// long, or charAt throws.
				if((service.getTpiSettings().getAsset_permission() != null && service.getTpiSettings().getAsset_permission().charAt(2)!='1') || (service.getTpiSettings().getTPIPropValueWithKey("deleteCIAuto") !=null && !service.getTpiSettings().getTPIPropValueWithKey("deleteCIAuto").isEmpty() && !Boolean.parseBoolean(service.getTpiSettings().getTPIPropValueWithKey("deleteCIAuto")))){
					rowData.put("ISDELETED", false);
					rowData.put("ISSUCCESS", null);
				}else{
					if(isSuccess){
						rowData.put("ISDELETED", true);
					}else{
						rowData.put("ISDELETED", false);
					}

					rowData.put("ISSUCCESS", isSuccess);

				}
				rowData.put("MESSAGE", Message);

				TPIModelList<TPICriteriaModel> criteriaList1 = new TPIModelList<>();
				TPICriteriaModel tpiId_criteria1 = new TPICriteriaModel("TPIID", tpiId, 0, "");
				TPICriteriaModel moId_criteria1 = new TPICriteriaModel("RESOURCEID", resourceId, 0,"and");
				criteriaList1.add(tpiId_criteria1);
				criteriaList1.add(moId_criteria1);

				updateRecord(rowData, criteriaList1, service);
				break;

			default :
				break;
			}

		} else {
			String logMsg = "updateCISyncRecord: CI entries not updated in table, as value of MOID / CINAME / service / isSuccess is null, Data: service: " + service + "; MOID / ResourceId: " + resourceId + "; CINAME: " + ciName + "; CIID: " + ciID + "; CITYPE: " + ciType + "; ACTION: " + action + "; ISSUCCESS: " + isSuccess + "; MESSAGE: " + Message;
			if (service != null) {
				service.getTpilogerr().log(Level.INFO, logMsg);
			} else {
				TPIConstants.getDebugLogger().log(logMsg);
			}
		}

		TPIConstants.getDebugLogger().log("-----TPICISyncReportHandler: updateCISyncRecord ends------");
	}

	/**
	 * Method to fetch CI ID and CI Type value for a particular MO Id.
	 * 
	 * @param resourceId MO ID of the device
	 * @param service TPI service
	 * @return map of the CI details and whether a record is present
	 */
	public Map<String, String> getCiDetailsFromDB(String resourceId, TPIService service) {

		TPIConstants.getDebugLogger().log("--------TPICISyncReportHandler: getCiDetailsFromDB starts------");

		Map<String,String> ciDetails = new HashMap<>();

		if(resourceId != null && !resourceId.isEmpty() && service != null && service.getTpiSettings() != null && service.getTpiSettings().getId() != null) {
			String ciID = "";
			String ciType = "";
			String ciName = "";
			Long addedTime = null;
			String isRecordPresent = "false";
			long tpiId = service.getTpiSettings().getId();

			try {

				TPIConstants.getDebugLogger().log("getCiDetailsFromDB: Data: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId);

				TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<>();
				TPICriteriaModel tpiId_criteria = new TPICriteriaModel("TPIID", tpiId, 0, "and");
				TPICriteriaModel moId_criteria = new TPICriteriaModel("RESOURCEID", resourceId, 0,"and");
				criteriaList.add(tpiId_criteria);
				criteriaList.add(moId_criteria);

				// Rows are sorted by LASTUPDATEDTIME, descending going by the false flag, so index
				// 0 is taken as the most recent row for this TPI and resource.
				List<Map<String, Object>> queryResult = service.getDBHandler().sortedQueryRecordWithCustomCriteria("TPICISYNCREPORT", "LASTUPDATEDTIME", false, criteriaList, service);

				if(queryResult !=null && !queryResult.isEmpty()) {
					ciID = (queryResult.get(0).get("CIID") != null) ? (String) queryResult.get(0).get("CIID") : "";
					ciType = (queryResult.get(0).get("CITYPE") != null) ? (String) queryResult.get(0).get("CITYPE") : "";
					ciName = (queryResult.get(0).get("CINAME") != null) ? (String) queryResult.get(0).get("CINAME") : "";
					addedTime = (queryResult.get(0).get("ADDEDTIME") != null) ? (Long) queryResult.get(0).get("ADDEDTIME") : null;
					isRecordPresent = "true";
				}

				TPIConstants.getDebugLogger().log("getCiDetailsFromDB: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + "; CIID: " + ciID + "; CITYPE: " + ciType + "; CINAME:" + ciName + "; ADDEDTIME:" + addedTime);

				ciDetails.put("CIID", ciID);
				ciDetails.put("CITYPE", ciType);
				ciDetails.put("CINAME", ciName);
				// String.valueOf turns a null added time into the string "null", not a null value.
				ciDetails.put("ADDEDTIME", String.valueOf(addedTime));
				ciDetails.put("ISRECORDPRESENT", isRecordPresent);

			} catch (Exception e) {
				service.getTpilogerr().log(Level.SEVERE, "Error while executing DB Query - TPICISync - getCiDetailsFromDB: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + "; ErrorMessage: " + e.getMessage());
			}

			TPIConstants.getDebugLogger().log("--------TPICISyncReportHandler: getCiDetailsFromDB ends------");
			return ciDetails;

		} else {
			// The map holds the same keys as the found case, with ISRECORDPRESENT "false". If
			// service itself is null, the log call below throws.
			ciDetails.put("CIID", "");
			ciDetails.put("CITYPE", "");
			ciDetails.put("CINAME", "");
			ciDetails.put("ADDEDTIME", null);
			ciDetails.put("ISRECORDPRESENT", "false");
			service.getTpilogerr().log(Level.INFO, "getCiDetailsFromDB: Returns CI details as empty value as service / MOID value is null, Data: service: " + service + "; MOID / ResourceId: " + resourceId);			
			return ciDetails;
		}
	}

	/**
	 * Method to fetch values for CI Sync report table from TPICISYNCREPORT table in DB.
	 * - Devices in the given map that have no synced record are listed as not synced.
	 * 
	 * @param moidMap device details keyed by MO ID
	 * @param timeFormatStr format of the displayed time
	 * @param locale locale of the displayed time
	 * @param service TPI service
	 * @return report rows
	 */
	public JSONArray getCISyncReportData(Map<String, Map<String, Object>> moidMap, String timeFormatStr, Locale locale, TPIService service) {

		TPIConstants.getDebugLogger().log("---------TPICISyncReportHandler: getCISyncReportData starts---------");

		// SimpleDateFormat is not thread-safe, so a new instance is built for each call and never
		// shared.
		SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatStr, locale);
		JSONArray reportData = new JSONArray();

		if(service != null && service.getTpiSettings() != null) {

			long tpiId = service.getTpiSettings().getId();

			try {

				TPIConstants.getDebugLogger().debugLog("getCISyncReportData: TPIID: "+ tpiId + "; MOIDMAP: " + moidMap.toString());

				TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<>();
				TPICriteriaModel tpiId_criteria = new TPICriteriaModel("TPIID", tpiId, 0, "and");
				criteriaList.add(tpiId_criteria);

				List<Map<String, Object>> queryResult = service.getDBHandler().sortedQueryRecordWithCustomCriteria("TPICISYNCREPORT", "LASTUPDATEDTIME", false, criteriaList, service);

				if(queryResult !=null && !queryResult.isEmpty()) {
					// A new map is built for each row, so every element of the array holds the
					// values of its own row only.
					for (Map<String, Object> rowData : queryResult) {
						Map<String, Object> details = new HashMap<>();

						Long addedTime = null;
						Long lastUpdatedTime = null;
						Boolean isArchived = null;
						String opuApplicationID = RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPU) +"";
						// Rows with a null ISSUCCESS, which covers deletions archived while
						// automatic deletion is off, are left out. Rows whose APPLICATIONID
						// matches the OPU application are also left out.
						if(rowData.get("ISSUCCESS")!=null && ((rowData.get("APPLICATIONID") == null) || (rowData.get("APPLICATIONID")!=null) && !rowData.get("APPLICATIONID").toString().equals(opuApplicationID))) {
							details.put("status", ((Boolean) rowData.get("ISSUCCESS")) ? TPIConstants.TPI_CISYNC_REPORT.get("success") : TPIConstants.TPI_CISYNC_REPORT.get("error") );
							if(rowData.get("RESOURCEID") != null) {
								String resourceId = (String) rowData.get("RESOURCEID");
								details.put("moId", resourceId);
								if(moidMap.containsKey(resourceId)){
									Map<String, Object> deviceNameMap = moidMap.get(resourceId);
									details.put("OPM_deviceName", deviceNameMap.get("DISPLAYNAME"));
									details.put("moName", deviceNameMap.get("NAME"));
									details.put("OPM_category", deviceNameMap.get("CATEGORY"));
									// Matched devices are removed from the caller's map, which is
									// changed in place. The loop below then lists the devices left
									// over as not synced.
									moidMap.remove(resourceId);
								} else{
									details.put("OPM_deviceName", "");
									details.put("moName", "");
									details.put("OPM_category", "");
								}
							}
							
							if(rowData.get("CINAME") != null && !rowData.get("CINAME").equals("")) {
								details.put("ciName", rowData.get("CINAME"));
							}
							if(rowData.get("CIID") != null) {
								details.put("ciId", rowData.get("CIID"));
							}
							if(rowData.get("CITYPE") != null) {
								details.put("ciType", rowData.get("CITYPE"));
							}
							if(rowData.get("ADDEDTIME") != null) {
								addedTime = (Long) rowData.get("ADDEDTIME");
							}
							if(rowData.get("LASTUPDATEDTIME") != null) {
								lastUpdatedTime = (Long) rowData.get("LASTUPDATEDTIME");
							}
							if(rowData.get("ISARCHIVED") != null) {
								isArchived = (Boolean) rowData.get("ISARCHIVED");
							}
							if(rowData.get("MESSAGE") != null) {
								details.put("message", rowData.get("MESSAGE"));
							}

							if(isArchived!=null && isArchived) {
								details.put("action", TPIConstants.TPI_CISYNC_REPORT.get("delete"));
								details.put("mSeconds", lastUpdatedTime);
								details.put("time", timeFormat.format(new Date(lastUpdatedTime)));
							} else if (addedTime != null && addedTime.equals(lastUpdatedTime)) {
								details.put("action", TPIConstants.TPI_CISYNC_REPORT.get("add"));
								details.put("mSeconds", addedTime);
								details.put("time", timeFormat.format(new Date(addedTime)));
							} else{
								details.put("action", TPIConstants.TPI_CISYNC_REPORT.get("update"));
								details.put("mSeconds", lastUpdatedTime);
								details.put("time", timeFormat.format(new Date(lastUpdatedTime)));
							}
							details.put("resync","ReSync");
							reportData.put(details);
						}
					}
				}
					// This loop also runs when no sync row exists for the TPI, so every device
					// left in the map is listed.
					for(Map.Entry<String, Map<String, Object>> moMap : moidMap.entrySet()){
						Map<String, Object> details = new HashMap<>();
						Map<String, Object> deviceDetails = moMap.getValue();					
						details.put("status", "not synced");
						details.put("moId", moMap.getKey());
						details.put("OPM_deviceName", deviceDetails.get("DISPLAYNAME"));
						details.put("OPM_category", deviceDetails.get("CATEGORY"));
						details.put("moName", deviceDetails.get("NAME"));
						details.put("ciName", "not synced");
						details.put("ciId", "not synced");
						details.put("ciType", "not synced");
						details.put("message", "not synced");
						details.put("action", "not synced");
						// mSeconds 0 lets not-synced rows sort as the oldest entries.
						details.put("mSeconds", 0);
						details.put("time", "not synced");
						reportData.put(details);
					}

			} catch (Exception e) {
				service.getTpilogerr().log(Level.SEVERE, "Error while executing DB Query - TPICISync - getCISyncReportData: TPIID: " + tpiId + "; Error Message: " + e.getMessage());
				// The exception is rethrown after logging, unlike the add and update helpers,
				// which only log.
				throw e;
			}
		} else {
			String logMsg = "getCISyncReportData: Returns empty report data as service / service.getTpiSettings is null, Data: service";
			if (service != null) {
				service.getTpilogerr().log(Level.INFO, logMsg);
			} else {
				TPIConstants.getDebugLogger().log(logMsg);
			}
		}

		TPIConstants.getDebugLogger().debugLog("getCISyncReportData: reportData: " + reportData);
		TPIConstants.getDebugLogger().log("---------TPICISyncReportHandler: getCISyncReportData ends---------");
		return reportData;
	}

	/**
	 * Method to insert a new row in TPICISyncReport table.
	 * 
	 * @param rowData column values of the new row
	 * @param servce TPI service
	 */
	private void addRecord(Map<String, Object> rowData, TPIService servce) {
		// Failures are logged and swallowed, so callers cannot tell whether the insert happened.
		try {
			servce.getDBHandler().addRecord("TPICISYNCREPORT", rowData, servce);
		} catch (Exception e) {
			servce.getTpilogerr().log(Level.SEVERE, "Error while executing DB Query - TPICISync - addRecord: " + e.getMessage());
		}
	}

	/**
	 * Method to update data in existing row of TPICISyncReport table.
	 * 
	 * @param rowData column values to update
	 * @param criteria criteria selecting the rows
	 * @param servce TPI service
	 */
	private void updateRecord(Map<String, Object> rowData, TPIModelList<TPICriteriaModel> criteria, TPIService servce) {
		// Failures are logged and swallowed. An update whose criteria match no rows does not
		// insert a new one.
		try {
			servce.getDBHandler().updateRecordWithCustomCriteria("TPICISYNCREPORT", rowData, criteria, servce);
		} catch (Exception e) {
			servce.getTpilogerr().log(Level.SEVERE, "Error while executing DB Query - TPICISync - updateRecord: " + e.getMessage());
		}
	}
}
