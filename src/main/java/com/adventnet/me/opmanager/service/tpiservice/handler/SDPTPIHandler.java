package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.opmanager.server.eventdb.servicedesk.LogaTicket;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICISyncReportHandler;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPRecordParameter;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.SDPMSPDao;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIServiceFactory;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler of the on-premises service desk integration: the settings of product SDPRESTAPI, or
 * SDPMSPRESTAPI for the MSP edition of the service desk. It checks the connection and the version
 * of the service desk at start, keeps the advanced settings complete, and reads the MSP mappings
 * (customer, account, site) that the requests of an MSP central server are raised with.
 */
public class SDPTPIHandler implements TPIHandlerInterface {

	public static final String SDP_PRODUCT = "SDPRESTAPI"; //No I18N
	public static final String SDP_MSP_PRODUCT = "SDPMSPRESTAPI"; //No I18N
	static final String REST_API_VERSION = "SDPRestApiVersion"; //No I18N
	static final String REOPEN_DAYS = "ReopenDays"; //No I18N
	/** Advanced settings and their values when a saved setting lacks them. */
	static final String[][] ADVANCED_SETTINGS = {{"AutoSync", "false"}, {"SDPRelationshipSync", "false"}, {"deleteCIAuto", "false"}}; //No I18N
	/** The first service desk build with the v3 REST API. */
	static final long FIRST_V3_BUILD = 11000;
	/** The first MSP service desk build with the newer request API. */
	static final long LATEST_MSP_BUILD = 10600;

	/** Set while an asset sync runs; the sync clears it when done. */
	public static boolean isAssetSyncInprocess = false;

	private static SDPTPIHandler handle;

	private SDPService service;
	private String sdpMSPBuild;
	private Logger tpilogout = Logger.getLogger(SDPTPIHandler.class.getName());
	private Logger tpilogerr = Logger.getLogger(SDPTPIHandler.class.getName());

	public static synchronized SDPTPIHandler getInstance() {
		if (handle == null) {
			handle = new SDPTPIHandler();
		}
		return handle;
	}

	@Override
	public void setService(TPIService tpiService) {
		this.service = (SDPService) tpiService;
	}

	/** The service of the saved SDPRESTAPI (else SDPMSPRESTAPI) settings; null when neither is saved. */
	@Override
	public synchronized SDPService getService() {
		if (service == null) {
			for (String product : new String[]{SDP_PRODUCT, SDP_MSP_PRODUCT}) {
				TPIService made = TPIServiceFactory.getService(product);
				if (made instanceof SDPService && made.getTpiSettings() != null) {
					service = (SDPService) made;
					break;
				}
			}
		}
		return service;
	}

	@Override
	public void setLogger(Logger tpiLogout, Logger tpiLogerr) {
		this.tpilogout = tpiLogout;
		this.tpilogerr = tpiLogerr;
	}

	private TPISettings settings() {
		SDPService s = getService();
		return s != null ? s.getTpiSettings() : null;
	}

	/** Enabled when SDPRESTAPI or SDPMSPRESTAPI settings are saved with status 1. */
	public boolean isIntegrationEnabled() {
		TPISettings settings = settings();
		return settings != null && (SDP_PRODUCT.equals(settings.getProductName()) || SDP_MSP_PRODUCT.equals(settings.getProductName())) && settings.getStatus() == 1;
	}

	/** The value of the settings' property key, or null. */
	public String getTpiProp(String key) {
		TPISettings settings = settings();
		return settings != null ? settings.getTPIPropValueWithKey(key) : null;
	}

	private void saveSettings(TPISettings settings) throws TPIException {
		getService().setTpiSettings(TPIDao.getInstance().updateTPIService(settings));
	}

	/** Sets the property, adding it when missing; true when its value changed. */
	private static boolean setProp(TPISettings settings, String key, String value) {
		TPIProps prop = settings.getTPIPropWithKey(key);
		if (prop == null) {
			settings.getTpiProps().add(new TPIProps(key, value));
			return true;
		}
		if (value.equals(prop.getValue())) {
			return false;
		}
		prop.setValue(value);
		return true;
	}

	/** The CI of the device in the CMDB ("name", "citype", "ciid"), looked up by the device's name; empty when there is none. */
	public HashMap getAssetDetails(ManagedObject mobj) throws TPIException {
		TPISettings settings = settings();
		if (settings == null) {
			throw new TPIException("The service desk is not configured"); //No I18N
		}
		return getService().getCIDetails(mobj.getName(), mobj.getDisplayName(), null, settings.getServerURL(), settings.getApikey());
	}

	/**
	 * Updates the device's CI in the CMDB with the device's current details: the CI of the type
	 * and name in assetDetails (the stored mapping or the CMDB's own answer), the attributes its
	 * type lacks added first. The CI is kept as the device's in SDPAssetDetails, and the asset
	 * sync's counters record the update or the error.
	 */
	public void updateAsset(ManagedObject mobj, HashMap assetDetails) throws Exception {
		TPISettings settings = settings();
		if (settings == null) {
			throw new TPIException("The service desk is not configured"); //No I18N
		}
		String ipAddress = mobj.getProperties().getProperty("ipAddress"); //No I18N
		SDPAssetRecord record = com.adventnet.me.opmanager.service.tpiservice.opmimplementation.util.SDPAssetUtil.getAssetModelFrommoobj(mobj, assetDetails);
		if (record == null) {
			com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler.SDPAssetSync.setErrorCounter(mobj.getDisplayName(), ipAddress, "No asset record for the device"); //No I18N
			return;
		}
		try {
			addMissingfieldsinthisXML(record);
			getService().updateCI(record, settings.getServerURL(), settings.getApikey());
		} catch (TPIException ex) {
			com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler.SDPAssetSync.setErrorCounter(mobj.getDisplayName(), ipAddress, ex.getMessage());
			throw ex;
		}
		if (record.getCiId() == null && assetDetails.get("ciid") != null) { //No I18N
			record.setCiId(String.valueOf(assetDetails.get("ciid"))); //No I18N
		}
		saveAssetMapping(mobj, record, TPICISyncReportHandler.CI_Action.UPDATE);
		com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler.SDPAssetSync.setUpdatDeviceSyncCounter(mobj.getDisplayName(), ipAddress, record.getCiId(), record.getCiType());
	}

	/**
	 * Adds the device as a CI of the CMDB (its category's CI type, the attributes that type lacks
	 * added first) and keeps the CI as the device's in SDPAssetDetails.
	 */
	public void addAsset(ManagedObject mobj) throws Exception {
		TPISettings settings = settings();
		if (settings == null) {
			throw new TPIException("The service desk is not configured"); //No I18N
		}
		String ipAddress = mobj.getProperties().getProperty("ipAddress"); //No I18N
		SDPAssetRecord record = com.adventnet.me.opmanager.service.tpiservice.opmimplementation.util.SDPAssetUtil.getAssetModelFrommoobj(mobj, null);
		if (record == null) {
			com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler.SDPAssetSync.setErrorCounter(mobj.getDisplayName(), ipAddress, "No asset record for the device"); //No I18N
			return;
		}
		try {
			addMissingfieldsinthisXML(record);
			getService().addCI(record, settings.getServerURL(), settings.getApikey());
		} catch (TPIException ex) {
			com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler.SDPAssetSync.setErrorCounter(mobj.getDisplayName(), ipAddress, ex.getMessage());
			throw ex;
		}
		saveAssetMapping(mobj, record, TPICISyncReportHandler.CI_Action.ADD);
		com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler.SDPAssetSync.setDeviceSyncCounter(mobj.getDisplayName(), ipAddress, record.getCiId(), record.getCiType());
	}

	/** Keeps the device's CI in SDPAssetDetails and in the CI sync records (TPICISYNCREPORT), where the relationship sync reads it. */
	private void saveAssetMapping(ManagedObject mobj, SDPAssetRecord record, TPICISyncReportHandler.CI_Action action) {
		String moID = mobj.getProperties().getProperty("moID"); //No I18N
		if (moID != null && moID.matches("\\d+")) { //No I18N
			Map<String, Object> criteria = new HashMap<>();
			criteria.put("MOID", Long.valueOf(moID)); //No I18N
			TPIDao.getInstance().deleteRecord("SDPAssetDetails", criteria, getService()); //No I18N
			Map<String, Object> row = new HashMap<>(criteria);
			row.put("CIID", record.getCiId()); //No I18N
			row.put("CINAME", record.getCiName()); //No I18N
			row.put("CITYPE", record.getCiType()); //No I18N
			TPIDao.getInstance().addRecord("SDPAssetDetails", row, getService()); //No I18N
			TPICISyncReportHandler.getInstance().updateCISyncRecord(moID, record.getCiName(), record.getCiId(),
					record.getCiType(), action, true, "CI synced", null, null, null, "MANAGEDOBJECT", getService()); //No I18N
		}
	}

	/**
	 * Adds to the record's CI type the attributes of the record that the type lacks (the CMDB
	 * refuses a record with unknown attributes); true when some were added.
	 */
	public boolean addMissingfieldsinthisXML(SDPAssetRecord record) throws TPIException {
		TPISettings settings = settings();
		if (settings == null || record.getCiType() == null) {
			return false;
		}
		List<String> existing = getService().getCITypeAttributes(record.getCiType(), settings.getServerURL(), settings.getApikey());
		List<String> missing = new ArrayList<>();
		for (SDPRecordParameter parameter : record.getParameters()) {
			if (!existing.contains(parameter.getName()) && !missing.contains(parameter.getName())) {
				missing.add(parameter.getName());
			}
		}
		if (missing.isEmpty()) {
			return false;
		}
		getService().addCIAttributes(record.getCiType(), missing, settings.getServerURL(), settings.getApikey());
		tpilogout.log(Level.INFO, "SDPTPIHandler :: attributes {0} added to the CI type {1}", new Object[]{missing, record.getCiType()}); //No I18N
		return true;
	}

	/**
	 * Maps this server's relationship types to the CMDB's of the same name (with the inverse
	 * type, "-1" for none) for the integration, in ITOM_TPI_RELATIONSHIP_TYPE_MAPPING; types
	 * mapped before are kept.
	 */
	public void getRelationshipTypes() {
		TPISettings settings = settings();
		if (settings == null) {
			return;
		}
		try {
			JSONArray types = getService().getRelationshipTypes(new JSONObject().put("list_info", new JSONObject().put("row_count", 100))); //No I18N
			Map<String, Long> opmTypes = TPIDao.getInstance().getOPMRelationshipTypesForTPI(settings.getProductName());
			List<Object> mapped = new ArrayList<>();
			for (Map<String, Object> row : TPIDao.getInstance().getQueryOutput("SELECT RELATIONSHIP_TYPE_ID FROM ITOM_TPI_RELATIONSHIP_TYPE_MAPPING WHERE TPIID = ?", new ArrayList<>(Arrays.asList(settings.getId())), null)) { //No I18N
				mapped.add(((Number) row.get("RELATIONSHIP_TYPE_ID")).longValue()); //No I18N
			}
			for (int i = 0; i < types.length(); i++) {
				JSONObject type = types.getJSONObject(i);
				Long opmType = opmTypes.get(type.optString("name")); //No I18N
				if (opmType == null || mapped.contains(opmType) || !type.has("id")) { //No I18N
					continue;
				}
				JSONObject inverse = type.optJSONObject("inverse_type"); //No I18N
				Map<String, Object> row = new HashMap<>();
				row.put("TPIID", settings.getId()); //No I18N
				row.put("RELATIONSHIP_TYPE_ID", opmType); //No I18N
				row.put("TPI_RELATIONSHIP_TYPE_ID", String.valueOf(type.get("id"))); //No I18N
				row.put("TPI_INVERSE_TYPE_ID", inverse != null && inverse.has("id") ? String.valueOf(inverse.get("id")) : "-1"); //No I18N
				TPIDao.getInstance().addRecord("ITOM_TPI_RELATIONSHIP_TYPE_MAPPING", row, getService()); //No I18N
				mapped.add(opmType);
			}
		} catch (TPIException ex) {
			tpilogerr.log(Level.WARNING, "SDPTPIHandler :: relationship types not read: " + ex.getMessage()); //No I18N
		}
	}

	/** Whether the service desk answers with the saved URL and key (by listing its request statuses). */
	public boolean checkConnection() {
		TPISettings settings = settings();
		if (settings == null) {
			return false;
		}
		try {
			getService().getStatuses(settings.getServerURL(), settings.getApikey());
			tpilogout.log(Level.INFO, "SDPTPIHandler :: service desk {0} reachable", settings.getServerURL());
			return true;
		} catch (TPIException ex) {
			tpilogerr.log(Level.WARNING, "SDPTPIHandler :: service desk " + settings.getServerURL() + " not reachable: " + ex.getMessage()); //No I18N
			return false;
		}
	}

	/**
	 * Saves the REST API version to use with the service desk (property SDPRestApiVersion): v3 from
	 * build 11000 on, v1 before.
	 */
	public void setSDPRestApiVersion() throws TPIException {
		TPISettings settings = settings();
		if (settings == null) {
			return;
		}
		String build = getService().getBuildNumber(settings.getServerURL(), settings.getApikey());
		String version = parseBuild(build) >= FIRST_V3_BUILD ? "v3" : "v1"; //No I18N
		if (setProp(settings, REST_API_VERSION, version)) {
			saveSettings(settings);
		}
	}

	private static long parseBuild(String build) {
		try {
			return Long.parseLong(build.trim());
		} catch (RuntimeException ex) {
			return -1;
		}
	}

	/** Adds the advanced settings that the saved settings lack, with their default values. */
	public void checkAndAddSDPAdvancedSettingsPropsOnStartUp() throws TPIException {
		TPISettings settings = settings();
		if (settings == null) {
			return;
		}
		boolean added = false;
		for (String[] setting : ADVANCED_SETTINGS) {
			if (settings.getTPIPropWithKey(setting[0]) == null) {
				settings.getTpiProps().add(new TPIProps(setting[0], setting[1]));
				added = true;
			}
		}
		if (added) {
			saveSettings(settings);
		}
	}

	/**
	 * Keeps the reopen days (within which a closed request is reopened instead of raising a new
	 * one) a whole number of zero or more: a missing or wrong value becomes the server parameter
	 * SDP_REOPEN_DAYS, or 0.
	 */
	public void checkAndUpdateReopenDaysProp() throws TPIException {
		TPISettings settings = settings();
		if (settings == null) {
			return;
		}
		String value = settings.getTPIPropValueWithKey(REOPEN_DAYS);
		if (value != null && value.trim().matches("\\d+")) { //No I18N
			return;
		}
		String param = NmsUtil.getParameter("SDP_REOPEN_DAYS"); //No I18N
		setProp(settings, REOPEN_DAYS, param != null && param.trim().matches("\\d+") ? param.trim() : "0"); //No I18N
		saveSettings(settings);
	}

	/** Asks the MSP service desk for its build number and keeps it for isSDPMSPLatestVersion. */
	public String getSDPMSPVersion(String serverURL, String apiKey) throws TPIException {
		sdpMSPBuild = getService().getBuildNumber(serverURL, apiKey);
		tpilogout.log(Level.INFO, "SDPTPIHandler :: MSP service desk build {0}", sdpMSPBuild);
		return sdpMSPBuild;
	}

	/** Whether the MSP service desk last asked is of the newer request API (build 10600 on); sets SDPConstants.isLatestSDPMSP. */
	public boolean isSDPMSPLatestVersion() {
		SDPConstants.isLatestSDPMSP = sdpMSPBuild != null && parseBuild(sdpMSPBuild) >= LATEST_MSP_BUILD;
		return SDPConstants.isLatestSDPMSP;
	}

	/** The request statuses of the service desk: name to ID. */
	public Map<String, String> getAllStatus(String serverURL, String apiKey) throws TPIException {
		Map<String, String> statuses = new HashMap<>(getService().getStatuses(serverURL, apiKey));
		tpilogout.log(Level.INFO, "SDPTPIHandler :: request statuses {0}", statuses);
		return statuses;
	}

	private void checkMSP() throws TPIException {
		if (!isIntegrationEnabled() || !SDP_MSP_PRODUCT.equals(settings().getProductName())) {
			throw new TPIException("The MSP service desk integration is not enabled"); //No I18N
		}
	}

	/** customerId, probeId, openStatusName and closeStatusName mapped to the notification profile. */
	public Properties getMappedCustomerForProfile(long profileId) throws TPIException {
		checkMSP();
		return SDPMSPDao.getInstance().getMappedCustomerForProfile(profileId);
	}

	/** accountId and accountName of the service desk account mapped to the customer. */
	public Properties getMappedAccountForCustomer(long customerId) throws TPIException {
		checkMSP();
		return SDPMSPDao.getInstance().getMappedAccountForCustomer(customerId);
	}

	/** siteId and siteName of the service desk site mapped to the customer's probe. */
	public Properties getMappedSiteForProbe(long customerId, long probeId) throws TPIException {
		checkMSP();
		return SDPMSPDao.getInstance().getMappedSiteForProbe(customerId, probeId);
	}

	/**
	 * The line added to the description of the requests of an MSP central server: the server
	 * parameter SDP_REQUEST_SIGNATURE, else the name of this server.
	 */
	public String getRequestSignatureString() {
		String signature = NmsUtil.getParameter("SDP_REQUEST_SIGNATURE"); //No I18N
		if (signature == null || signature.isEmpty()) {
			signature = "Raised by the network monitoring server " + NmsUtil.localHostName; //No I18N
		}
		return "<br><br>" + signature; //No I18N
	}

	/**
	 * Sends an alarm's request of the ticket action (props: the ticket fields and the alarm) to
	 * the service desk's request servlet: a clear closes the alarm's request woID with the close
	 * notes and forgets it; an alarm that has a request adds its description to it as notes; any
	 * other (or one whose request the desk no longer has) raises a request, kept in ProcessTicket
	 * with the alarm's entity and modTime.
	 */
	public void sendRequest(String severity, Properties props, Long woID, String modTime) throws Exception {
		Map<String, String> form = new LinkedHashMap<>();
		if (woID != null) {
			boolean clear = "Clear".equals(severity); //No I18N
			form.put("operation", clear ? "CloseRequest" : "AddNotes"); //No I18N
			form.put("workOrderID", String.valueOf(woID)); //No I18N
			form.put(clear ? "closeComment" : "notesText", props.getProperty(clear ? "ticketCloseNotes" : "ticketDescription")); //No I18N
			form.put("closeAccepted", clear ? "Accepted" : null); //No I18N
			String response = getService().sendToRequestServlet(form);
			boolean gone = LogaTicket.getInstance().isWorkOrderPresentError(woID, response);
			if (clear && !gone && response.contains("<operationstatus>Success</operationstatus>")) { //No I18N
				TPIDao.getInstance().deleteRecord("ProcessTicket", java.util.Collections.singletonMap("ID", (Object) woID), getService()); //No I18N
			}
			if (clear || !gone) {
				return;
			}
			form.clear();
		} else if ("Clear".equals(severity)) { //No I18N
			return;
		}
		form.put("operation", "AddRequest"); //No I18N
		form.put("reqtemplate", SDPConstants.templateName); //No I18N
		String[][] fields = {{"subject", "title"}, {"description", "ticketDescription"}, {"category", "ticketCategory"}, {"subcategory", "ticketSubcategory"}, //No I18N
				{"item", "ticketItem"}, {"priority", "ticketPriority"}, {"group", "ticketGroup"}, {"technician", "ticketTechnician"}, //No I18N
				{"impact", "ticketImpact"}, {"urgency", "ticketUrgency"}, {"account", "accountName"}, {"site", "siteName"}}; //No I18N
		for (String[] field : fields) {
			form.put(field[0], props.getProperty(field[1]));
		}
		String response = getService().sendToRequestServlet(form);
		if (!response.contains("<workorderid>")) { //No I18N
			throw new TPIException("Request not raised: " + response); //No I18N
		}
		LogaTicket.getInstance().addTicketsToDB(response, new SDPRequest(props.getProperty("entity"), modTime)); //No I18N
	}
}
