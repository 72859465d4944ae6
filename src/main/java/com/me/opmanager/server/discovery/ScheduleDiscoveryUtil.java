package com.me.opmanager.server.discovery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.discovery.NetworkDiscovery;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;

/**
 * Discovery profiles and their rules. A profile (DiscoveryProfile) keeps the settings of one
 * discovery; its rules (DiscoveryRule: RULETYPE ADD, IGNORE or REDISCOVER; a device property CRITERIA,
 * a CONDITION and a VALUE) decide which found devices are added (a device must match one ADD rule when
 * the profile has addRule), which are left alone (IGNORE, which wins over the others) and which known
 * devices are rediscovered (REDISCOVER). What happened to each device of a profile run is logged in
 * DiscoveryReport when the profile asks for it (logReport).
 */
public class ScheduleDiscoveryUtil {
	private static final ScheduleDiscoveryUtil INSTANCE = new ScheduleDiscoveryUtil();
	private static final Logger LOGGER = Logger.getLogger("Discovery");//No I18N

	public static ScheduleDiscoveryUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Stores a discovery profile and, with executeNow "true", runs its discovery now (in this thread).
	 * Returns the profile id, -1 when it could not be stored.
	 */
	public long addProfile(Properties props) {
		long profileId = -1;
		String sql = "INSERT INTO DiscoveryProfile (PROFILENAME, PROFILEPROPS, CREATEDTIME) VALUES (?, ?, ?)";//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			JSONObject json = new JSONObject();
			for (String key : props.stringPropertyNames()) {
				json.put(key, props.getProperty(key));
			}
			ps.setString(1, props.getProperty("profileName", ""));
			ps.setString(2, json.toString());
			ps.setLong(3, System.currentTimeMillis());
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				if (rs.next()) {
					profileId = rs.getLong(1);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot store the discovery profile " + props.getProperty("profileName"), e);//No I18N
			return -1;
		}
		props.setProperty("profileId", String.valueOf(profileId));
		if (Boolean.parseBoolean(props.getProperty("executeNow", "false"))) {
			NetworkDiscovery.getInstance().invokeNetworkDiscovery(props);
		}
		return profileId;
	}

	/** Sets the display name (when given) and the device type of a found device, and with a known type its category and vendor. */
	public void setDeviceNameAndType(String displayName, String deviceType, OpManagerObject opmObj) {
		if (displayName != null && !displayName.trim().isEmpty()) {
			opmObj.setDisplayName(displayName);
		}
		if (deviceType == null || deviceType.trim().isEmpty()) {
			return;
		}
		opmObj.setType(deviceType);
		String category = queryString("SELECT cd.CATEGORYNAME FROM DevicePackage dp JOIN DevicePackageToCategory dc ON dc.DEVICETYPEID = dp.DEVICETYPEID JOIN CategoryDefinition cd ON cd.CATEGORYID = dc.CATEGORYID WHERE dp.DEVICETYPE = ?", deviceType);//No I18N
		if (category != null) {
			opmObj.setCategory(category);
		}
		setVendor(opmObj);
	}

	/** Sets the vendor of a device from its device type (DevicePackageToVendor); an unknown type keeps the vendor it has. */
	public void setVendor(OpManagerObject opmObj) {
		String vendorId = queryString("SELECT dv.VENDORID FROM DevicePackage dp JOIN DevicePackageToVendor dv ON dv.DEVICETYPEID = dp.DEVICETYPEID WHERE dp.DEVICETYPE = ?", opmObj.getType());//No I18N
		if (vendorId != null) {
			opmObj.setVendorID(Long.parseLong(vendorId));
		}
	}

	/** Whether a newly found device is to be added under the profile's ADD and IGNORE rules. */
	public boolean checkRule(OpManagerObject opmObj, Properties discProfileProps) {
		String profileId = discProfileProps.getProperty("profileId");
		if (isTrue(discProfileProps.get("ignoreRule")) && matchesAny(opmObj, getRules(profileId, "IGNORE"))) {//No I18N
			logReport(opmObj, "Ignored by discovery rule", "IGNORE", discProfileProps);//No I18N
			return false;
		}
		if (isTrue(discProfileProps.get("addRule")) && !matchesAny(opmObj, getRules(profileId, "ADD"))) {//No I18N
			logReport(opmObj, "Not matching any add rule", "SKIP", discProfileProps);//No I18N
			return false;
		}
		return true;
	}

	/**
	 * Whether a device found again (oldMO is the stored one) is to be updated: not when it matches an
	 * IGNORE rule, and with rediscoveryDeviceRule only when it matches a REDISCOVER rule (a new device, oldMO
	 * null, passes its category's discovery filter under the IGNORE rules alone).
	 */
	public boolean checkRule(OpManagerObject opmObj, Properties discProfileProps, TopoObject oldMO, Properties additionalProps) {
		String profileId = discProfileProps.getProperty("profileId");
		if (isTrue(discProfileProps.get("ignoreRule")) && (matchesAny(opmObj, getRules(profileId, "IGNORE")) || (oldMO != null && matchesAny(oldMO, getRules(profileId, "IGNORE"))))) {//No I18N
			logReport(opmObj, "Ignored by discovery rule", "IGNORE", discProfileProps);//No I18N
			return false;
		}
		if (oldMO != null && isTrue(discProfileProps.get("rediscoveryDeviceRule")) && !matchesAny(opmObj, getRules(profileId, "REDISCOVER"))) {//No I18N
			return false;
		}
		return true;
	}

	/** Whether a known device that did not answer may be handled by the rediscovery rule: not when it matches an IGNORE rule. */
	public boolean checkIgnoreRule(TopoObject oldMO, Properties discProfileProps) {
		return oldMO == null || !matchesAny(oldMO, getRules(discProfileProps.getProperty("profileId"), "IGNORE"));//No I18N
	}

	/**
	 * A known device at this address did not answer: the profile's deviceRemoveAction decides -
	 * DELETE removes it, UNMANAGE stops monitoring it, anything else (SKIP) leaves it.
	 */
	public void checkRediscoveryRule4DownDevice(String ipAddress, Properties discProfileProps) {
		String action = discProfileProps.getProperty("deviceRemoveAction", "SKIP");//No I18N
		if (!"DELETE".equalsIgnoreCase(action) && !"UNMANAGE".equalsIgnoreCase(action)) {//No I18N
			return;
		}
		String name = queryString("SELECT NAME FROM TopoObject WHERE IPADDRESS = ?", ipAddress);//No I18N
		if (name == null) {
			return;
		}
		try {
			TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
			ManagedObject mo = topoAPI.getByName(name);
			if (!(mo instanceof OpManagerObject) || !checkRule((OpManagerObject) mo, discProfileProps, null, null)) {
				return;
			}
			if ("DELETE".equalsIgnoreCase(action)) {//No I18N
				topoAPI.deleteObjectAndSubElements(name);
				logReport((OpManagerObject) mo, "Device deleted as it is not responding", "DELETE", discProfileProps);//No I18N
			} else if (mo.getManaged()) {
				mo.setManaged(false);
				topoAPI.updateObject(mo);
				logReport((OpManagerObject) mo, "Device unmanaged as it is not responding", "UNMANAGE", discProfileProps);//No I18N
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot apply the rediscovery rule to " + name, e);//No I18N
		}
	}

	/** Records when a device was added (isNew) and last discovered (OPMDEVICEDETAILS). */
	public void addToDiscoveryResult(Long moid, boolean isNew) {
		if (moid == null) {
			return;
		}
		long now = System.currentTimeMillis();
		String sql = "INSERT INTO OPMDEVICEDETAILS (MOID, ADDED_TIME, LASTDISCOVEREDTIME) VALUES (?, ?, ?) ON CONFLICT (MOID) DO UPDATE SET LASTDISCOVEREDTIME = EXCLUDED.LASTDISCOVEREDTIME"//No I18N
				+ (isNew ? ", ADDED_TIME = EXCLUDED.ADDED_TIME" : "");//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setLong(1, moid);
			ps.setLong(2, now);
			ps.setLong(3, now);
			ps.executeUpdate();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot record the discovery of " + moid, e);//No I18N
		}
	}

	/** Logs what happened to a device in a profile run (when the profile has logReport). */
	public void logReport(OpManagerObject opmObj, String remarks, String action, Properties discProfileProps) {
		if (discProfileProps == null || discProfileProps.getProperty("profileId") == null || !isTrue(discProfileProps.getProperty("logReport", "false"))) {
			return;
		}
		String sql = "INSERT INTO DiscoveryReport (PROFILEID, NAME, DISPLAYNAME, IPADDRESS, CATEGORY, TYPE, ACTION, REMARKS, TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setLong(1, Long.parseLong(discProfileProps.getProperty("profileId")));
			ps.setString(2, opmObj.getName());
			ps.setString(3, opmObj.getDisplayName());
			ps.setString(4, opmObj.getIpAddress());
			ps.setString(5, opmObj.getCategory());
			ps.setString(6, opmObj.getType());
			ps.setString(7, action);
			ps.setString(8, remarks);
			ps.setLong(9, System.currentTimeMillis());
			ps.executeUpdate();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot log the discovery of " + opmObj.getName(), e);//No I18N
		}
	}

	/** Evaluates the group discovery rules (the given rule sets, or the configured ones when null) on the discovered devices, in the background. */
	public void startRuleEngineThread(Vector devices, List ruleSets) {
		if (devices == null || devices.isEmpty()) {
			return;
		}
		final List devicesCopy = new ArrayList(devices);
		Thread t = new Thread(() -> {
			LogicalGroupUtil groupUtil = LogicalGroupUtil.getInstance();
			List sets = (ruleSets != null) ? ruleSets : groupUtil.getRuleSets();
			if (sets == null || sets.isEmpty()) {
				return;
			}
			for (Object device : devicesCopy) {
				if (device instanceof OpManagerObject) {
					groupUtil.scheduleDeviceRuleEvaluation((OpManagerObject) device, sets);
				}
			}
		}, "DiscoveryRuleEngine");//No I18N
		t.setDaemon(true);
		t.start();
	}

	/** The rules [criteria, condition, value] of one type of a profile. */
	List<String[]> getRules(String profileId, String ruleType) {
		List<String[]> rules = new ArrayList<String[]>();
		if (profileId == null) {
			return rules;
		}
		String sql = "SELECT CRITERIA, CONDITION, VALUE FROM DiscoveryRule WHERE PROFILEID = ? AND RULETYPE = ?";//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setLong(1, Long.parseLong(profileId));
			ps.setString(2, ruleType);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					rules.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the " + ruleType + " rules of profile " + profileId, e);//No I18N
		}
		return rules;
	}

	/** Whether the device matches at least one of the rules. */
	static boolean matchesAny(TopoObject device, List<String[]> rules) {
		for (String[] rule : rules) {
			if (matches(propertyOf(device, rule[0]), rule[1], rule[2])) {
				return true;
			}
		}
		return false;
	}

	/** The device property a rule criterion names: DisplayName, IPAddress, Category, Type, Vendor (id), DNSName. */
	static String propertyOf(TopoObject device, String criteria) {
		switch (criteria == null ? "" : criteria.toLowerCase()) {
			case "displayname": return device.getDisplayName();//No I18N
			case "ipaddress": return device.getIpAddress();//No I18N
			case "type": return device.getType();//No I18N
			case "name": return device.getName();//No I18N
			case "category": return (device instanceof OpManagerObject) ? ((OpManagerObject) device).getCategory() : null;//No I18N
			case "vendor": return (device instanceof OpManagerObject) ? String.valueOf(((OpManagerObject) device).getVendorID()) : null;//No I18N
			case "dnsname": return (device instanceof Node) ? ((Node) device).getDnsName() : null;//No I18N
			default: return null;
		}
	}

	/** Case-insensitive match of a value against a condition: equals, notequals, contains, notcontains, startswith, endswith. */
	static boolean matches(String actual, String condition, String expected) {
		if (actual == null || condition == null || expected == null) {
			return false;
		}
		String a = actual.toLowerCase();
		String e = expected.toLowerCase();
		switch (condition.toLowerCase()) {
			case "equals": return a.equals(e);//No I18N
			case "notequals": return !a.equals(e);//No I18N
			case "contains": return a.contains(e);//No I18N
			case "notcontains": return !a.contains(e);//No I18N
			case "startswith": return a.startsWith(e);//No I18N
			case "endswith": return a.endsWith(e);//No I18N
			default: return false;
		}
	}

	private static boolean isTrue(Object flag) {
		return flag != null && Boolean.parseBoolean(flag.toString());
	}

	private String queryString(String sql, String param) {
		if (param == null) {
			return null;
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, param);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Discovery lookup failed for " + param, e);//No I18N
			return null;
		}
	}
}
