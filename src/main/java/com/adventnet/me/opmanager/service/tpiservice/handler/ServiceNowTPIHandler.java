package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.opmanager.service.tpiservice.dao.TPICISyncReportHandler;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.ServiceNowService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIServiceFactory;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Handler of the ServiceNow integration (the settings of product SERVICENOW): the key that its
 * plug-in app sends in the TPI_SERVICENOW header, the events switch, the custom fields of the CIs,
 * and the devices of a discovery in progress (deviceCache), whose CIs the discovery asks for
 * through addCISyncRecord once it has added them.
 */
public class ServiceNowTPIHandler implements TPIHandlerInterface {

	public static final String PRODUCT_NAME = "SERVICENOW"; //No I18N
	static final String PLUGIN_KEY = "PluginKey"; //No I18N
	static final String EVENTS_ENABLED = "ServiceNowEvents"; //No I18N
	static final String AUTO_SYNC = "ServiceNowAutoSync"; //No I18N
	static final String CI_TABLE = "cmdb_ci"; //No I18N

	/** IP addresses of the devices that the running discovery is adding. */
	public static Set<String> deviceCache = ConcurrentHashMap.newKeySet();

	private static ServiceNowTPIHandler handle;

	private TPIService service;
	private Logger tpilogout = Logger.getLogger(ServiceNowTPIHandler.class.getName());
	private Logger tpilogerr = Logger.getLogger(ServiceNowTPIHandler.class.getName());
	/** CI field name to device property (SERVICENOW_CI_CUSTOM_FIELD_MAP "field=property,..."). */
	private Map<String, String> ciCustomFields = new HashMap<>();

	public static synchronized ServiceNowTPIHandler getInstance() {
		if (handle == null) {
			handle = new ServiceNowTPIHandler();
		}
		return handle;
	}

	public static void addDeviceInCache(String ipAddress) {
		if (ipAddress != null) {
			deviceCache.add(ipAddress);
		}
	}

	public static void clearDeviceCache() {
		deviceCache.clear();
	}

	@Override
	public void setService(TPIService tpiService) {
		this.service = tpiService;
	}

	/** The service of the saved SERVICENOW settings, made on first use; null when none are saved. */
	@Override
	public synchronized TPIService getService() {
		if (service == null) {
			service = TPIServiceFactory.getService(PRODUCT_NAME);
		}
		return service;
	}

	@Override
	public void setLogger(Logger tpiLogout, Logger tpiLogerr) {
		this.tpilogout = tpiLogout;
		this.tpilogerr = tpiLogerr;
	}

	private TPISettings settings() {
		TPIService s = getService();
		return s != null ? s.getTpiSettings() : null;
	}

	/** Enabled when SERVICENOW settings are saved with status 1. */
	public boolean isIntegrationEnabled() {
		TPISettings settings = settings();
		return settings != null && PRODUCT_NAME.equals(settings.getProductName()) && settings.getStatus() == 1;
	}

	/** Whether alarms go to ServiceNow as events instead of incidents. */
	public boolean isEventsEnabled() {
		return isIntegrationEnabled() && Boolean.parseBoolean(settings().getTPIPropValueWithKey(EVENTS_ENABLED));
	}

	/** Whether key is the plug-in key of the enabled integration (compared in constant time). */
	public boolean validatePluginKey(String key) {
		if (key == null || key.isEmpty() || !isIntegrationEnabled()) {
			return false;
		}
		String stored = settings().getTPIPropValueWithKey(PLUGIN_KEY);
		return stored != null && !stored.isEmpty() && MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Takes the plug-in key saved in the database into the running settings; when none is saved
	 * yet, makes a random one and saves it.
	 */
	public void syncPluginKey() throws TPIException {
		if (!isIntegrationEnabled()) {
			return;
		}
		TPISettings settings = settings();
		TPIProps saved = TPIDao.getInstance().getTPIPropValue(PRODUCT_NAME, PLUGIN_KEY);
		String key = saved != null ? saved.getValue() : null;
		if (key == null || key.isEmpty()) {
			byte[] random = new byte[32];
			new SecureRandom().nextBytes(random);
			key = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
			tpilogout.log(Level.INFO, "ServiceNowTPIHandler :: new plug-in key made"); //No I18N
		}
		List<TPIProps> props = settings.getTpiProps();
		TPIProps current = settings.getTPIPropWithKey(PLUGIN_KEY);
		if (current == null) {
			props.add(new TPIProps(PLUGIN_KEY, key));
		} else if (key.equals(current.getValue())) {
			return;
		} else {
			current.setValue(key);
		}
		settings.setTpiProps(props);
		getService().setTpiSettings(TPIDao.getInstance().updateTPIService(settings));
	}

	/** Reads SERVICENOW_CI_CUSTOM_FIELD_MAP ("ciField=deviceProperty,...") into the CI field map. */
	public void checkForCICustomFields() {
		Map<String, String> fields = new HashMap<>();
		String param = NmsUtil.getParameter("SERVICENOW_CI_CUSTOM_FIELD_MAP"); //No I18N
		if (param != null) {
			for (String mapping : param.split(",")) {
				String[] pair = mapping.split("=");
				if (pair.length == 2 && !pair[0].trim().isEmpty()) {
					fields.put(pair[0].trim(), pair[1].trim());
				}
			}
		}
		ciCustomFields = fields;
		tpilogout.log(Level.INFO, "ServiceNowTPIHandler :: CI custom fields {0}", fields);
	}

	/**
	 * Adds the CI of the device that discovery has just added to ServiceNow's CMDB, when the
	 * integration syncs CIs automatically and may add them (first flag of the asset permission),
	 * and records the result in the CI sync report.
	 */
	public void addCISyncRecord(long moID) {
		try {
			TPISettings settings = settings();
			if (!isIntegrationEnabled() || !Boolean.parseBoolean(settings.getTPIPropValueWithKey(AUTO_SYNC))
					|| settings.getAsset_permission() == null || !settings.getAsset_permission().startsWith("1")) {
				return;
			}
			DeviceCache device = DeviceCacheHandler.getInstance().getDevice(moID);
			if (device == null) {
				tpilogerr.log(Level.WARNING, "ServiceNowTPIHandler :: no device of MOID {0}", moID);
				return;
			}
			JSONObject ci = new JSONObject();
			ci.put("name", device.getDisplayName() != null ? device.getDisplayName() : device.getName()); //No I18N
			ci.put("ip_address", device.getIpAddress()); //No I18N
			ci.put("dns_domain", device.getDnsName()); //No I18N
			ci.put("category", device.getCategory()); //No I18N
			ci.put("model_id", device.getDeviceType()); //No I18N
			Map<String, Object> deviceProps = new HashMap<>();
			deviceProps.put("name", device.getName()); //No I18N
			deviceProps.put("displayName", device.getDisplayName()); //No I18N
			deviceProps.put("ipAddress", device.getIpAddress()); //No I18N
			deviceProps.put("dnsName", device.getDnsName()); //No I18N
			deviceProps.put("category", device.getCategory()); //No I18N
			deviceProps.put("type", device.getDeviceType()); //No I18N
			for (Map.Entry<String, String> field : ciCustomFields.entrySet()) {
				if (deviceProps.get(field.getValue()) != null) {
					ci.put(field.getKey(), deviceProps.get(field.getValue()));
				}
			}
			String ciID = null;
			String message;
			boolean success = false;
			try {
				ciID = ((ServiceNowService) getService()).addRecord(CI_TABLE, ci);
				success = ciID != null;
				message = success ? "CI added" : "ServiceNow returned no sys_id"; //No I18N
			} catch (Exception ex) {
				tpilogerr.log(Level.SEVERE, "ServiceNowTPIHandler :: CI of " + device.getName() + " not added", ex); //No I18N
				message = String.valueOf(ex.getMessage());
			}
			TPICISyncReportHandler.getInstance().updateCISyncRecord(String.valueOf(moID), device.getName(), ciID, CI_TABLE,
					TPICISyncReportHandler.CI_Action.ADD, success, message, null, null, null, "MANAGEDOBJECT", getService()); //No I18N
		} catch (RuntimeException ex) {
			tpilogerr.log(Level.SEVERE, "ServiceNowTPIHandler :: CI sync of MOID " + moID + " failed", ex); //No I18N
		}
	}

	/**
	 * Raises an incident of the alarm's ticket fields (props), kept in ServiceNowTicketDetails
	 * with the alarm's entity and create time; the alarm's incident sysId, when it has one, is
	 * resolved with the close notes on a clear and otherwise gets the description as work notes.
	 */
	public void sendIncident(String severity, Properties props, String sysId) throws TPIException {
		ServiceNowService s = (ServiceNowService) getService();
		boolean clear = "Clear".equals(severity); //No I18N
		if (sysId != null) {
			s.updateRecord("incident", sysId, clear ? new JSONObject().put("state", "6").put("close_notes", props.getProperty("ticketCloseNotes")) //No I18N
					: new JSONObject().put("work_notes", props.getProperty("ticketDescription"))); //No I18N
			return;
		}
		if (clear) {
			return;
		}
		JSONObject incident = new JSONObject().put("short_description", props.getProperty("title")).put("description", props.getProperty("ticketDescription")) //No I18N
				.put("category", props.getProperty("ticketCategory")).put("subcategory", props.getProperty("ticketSubcategory")) //No I18N
				.put("impact", props.getProperty("ticketImpact")).put("urgency", props.getProperty("ticketUrgency")); //No I18N
		Map<String, Object> row = new HashMap<>();
		row.put("ID", s.addRecord("incident", incident)); //No I18N
		row.put("ENTITY", props.getProperty("entity")); //No I18N
		row.put("TIME", props.getProperty("createTime")); //No I18N
		TPIDao.getInstance().addRecord("ServiceNowTicketDetails", row, s); //No I18N
	}

	/**
	 * Sends the alarm (props) as an event of ServiceNow's event management: node, type, severity
	 * (0 for a clear), description, keyed by the alarm's entity.
	 */
	public void sendEvent(Properties props) throws TPIException {
		String severity = props.getProperty("severity"); //No I18N
		((ServiceNowService) getService()).addRecord("em_event", new JSONObject().put("source", NmsUtil.localHostName).put("node", props.getProperty("source")) //No I18N
				.put("type", props.getProperty("instance_eventtype")).put("message_key", props.getProperty("entity")).put("description", props.getProperty("ticketDescription")) //No I18N
				.put("severity", String.valueOf(severity).equals(String.valueOf(SeverityInfo.getInstance().getClear())) ? "0" : severity)); //No I18N
	}
}
