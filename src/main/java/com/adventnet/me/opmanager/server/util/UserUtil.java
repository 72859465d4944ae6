package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

/**
 * What a user is and may use: the login and name of a user id, the scope restrictions
 * (business views, device groups, interface groups), the administrator kinds, and the modules
 * enabled and visible for the user. A user's modules are the MODULE_&lt;module&gt; properties
 * (AaaUserProperty, "true"/"false"); a module without a property is enabled.
 */
public class UserUtil
{
	/** The modules of the network management suite that are its core (not plug-ins), in the order of their ids (OpManagerServerUtil.getEnabledModuleIds). */
	public static final List<String> ITOM_CORE_MODULES = Collections.unmodifiableList(Arrays.asList("OpManager", "NFA", "FWA", "NCM", "OpUtils"));//No I18N

	private static final UserUtil INSTANCE = new UserUtil();

	/** User id to the probe ids the user may use, for installations that restrict probes per user. */
	private final Map<Long, Set<Long>> userToProbes = new ConcurrentHashMap<Long, Set<Long>>();

	private UserUtil()
	{
	}

	public static UserUtil getInstance()
	{
		return INSTANCE;
	}

	private static Object first(String sql, Object param)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setObject(1, param);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getObject(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UserUtil :: query failed for " + param + " : " + sql, e);//No I18N
			return null;
		}
	}

	private static Long asLong(Object o)
	{
		return o == null ? null : Long.valueOf(((Number) o).longValue());
	}

	// ---- Active Directory auto-login ------------------------------------------------------------

	/**
	 * Keeps which core modules the users of the domain's group filter get (AdModuleMapping):
	 * "modulesAllowed" of the parameters names them (a list or comma-separated text), the others
	 * are off. Replaces what was kept for that filter.
	 */
	public void updateADModuleMap(long domainId, long filterId, Map paramsMap) throws Exception
	{
		List<String> allowed = com.calvodex.opmanager.server.ADCredentialHandler.toIds(paramsMap.get("modulesAllowed"));//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM AdModuleMapping WHERE AD_ID = ? AND FILTERID = ?"))//No I18N
			{
				ps.setLong(1, domainId);
				ps.setLong(2, filterId);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO AdModuleMapping (AD_ID, FILTERID, MODULE_NAME, ENABLED) VALUES (?, ?, ?, ?)"))//No I18N
			{
				for (String module : ITOM_CORE_MODULES)
				{
					ps.setLong(1, domainId);
					ps.setLong(2, filterId);
					ps.setString(3, module);
					ps.setBoolean(4, allowed.contains(module));
					ps.executeUpdate();
				}
			}
		}
	}

	/** The modules of all users of the domain (filter -1); see updateADModuleMap(long, long, Map). */
	public void updateADModuleMap(long domainId, Map paramsMap) throws Exception
	{
		updateADModuleMap(domainId, -1L, paramsMap);
	}

	/**
	 * Gives a user created by auto-login the modules kept for its group filter, or else for all
	 * users of the domain, as its MODULE_ properties (see getUserModuleMap). The rows added, null
	 * when nothing is kept for the domain. Its caller hands the user id (under the name loginId).
	 */
	public com.adventnet.persistence.DataObject associateADModuleToUser(long domainId, long filterId, Long userId) throws Exception
	{
		Map<String, Boolean> modules = new LinkedHashMap<String, Boolean>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT FILTERID, MODULE_NAME, ENABLED FROM AdModuleMapping WHERE AD_ID = ? AND FILTERID IN (?, -1) ORDER BY FILTERID"))//No I18N
		{
			ps.setLong(1, domainId);
			ps.setLong(2, filterId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// the rows of the group filter (ordered after -1) win over those of all users
					modules.put(rs.getString(2), rs.getBoolean(3));
				}
			}
		}
		if (modules.isEmpty() || userId == null)
		{
			return null;
		}
		com.adventnet.persistence.DataObject moduleDO = new com.adventnet.persistence.WritableDataObject();
		for (Map.Entry<String, Boolean> e : modules.entrySet())
		{
			com.adventnet.persistence.Row row = new com.adventnet.persistence.Row("AaaUserProperty");//No I18N
			row.set("USER_ID", userId);//No I18N
			row.set("PROP_NAME", "MODULE_" + e.getKey());//No I18N
			row.set("PROP_VALUE", String.valueOf(e.getValue()));//No I18N
			moduleDO.addRow(row);
		}
		com.adventnet.persistence.DataAccess.add(moduleDO);
		return moduleDO;
	}

	/** After users were deleted: what is kept of them outside their own rows goes too. */
	public void deleteUserPostHandle(List<Long> userIds, List<Long> loginIds) throws Exception
	{
		for (Long userId : userIds)
		{
			userToProbes.remove(userId);
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM UserToLogicalGroup WHERE LOGIN_ID = ?"))//No I18N
		{
			for (Long loginId : loginIds)
			{
				if (loginId != null)
				{
					ps.setLong(1, loginId.longValue());
					ps.executeUpdate();
				}
			}
		}
	}

	/** The rows of the new user (userDO) that the probes take to create the same user. */
	public com.adventnet.persistence.DataObject getUserDOForProbes(com.adventnet.persistence.DataObject userDO, long userId) throws Exception
	{
		com.adventnet.persistence.DataObject probeDO = new com.adventnet.persistence.WritableDataObject();
		for (Object table : userDO.getTableNames())
		{
			java.util.Iterator it = userDO.getRows((String) table);
			while (it.hasNext())
			{
				probeDO.addRow((com.adventnet.persistence.Row) it.next());
			}
		}
		return probeDO;
	}

	/** The picture of the user (the USER_IMAGE property) by user id; empty when it has none. */
	public Map<String, String> getUserImageMap(String userId)
	{
		Map<String, String> image = new HashMap<String, String>();
		Object value = first("SELECT PROP_VALUE FROM AaaUserProperty WHERE PROP_NAME = 'USER_IMAGE' AND USER_ID = ?", Long.valueOf(userId));//No I18N
		if (value != null)
		{
			image.put(userId, String.valueOf(value));
		}
		return image;
	}

	// ---- identity -------------------------------------------------------------------------------

	public Long getLoginIdFromUserId(Long userId)
	{
		return asLong(first("SELECT LOGIN_ID FROM AaaLogin WHERE USER_ID = ?", userId));//No I18N
	}

	public Long getUserIdFromLoginId(Long loginId)
	{
		return asLong(first("SELECT USER_ID FROM AaaLogin WHERE LOGIN_ID = ?", loginId));//No I18N
	}

	public String getUserNameFromUserId(Long userId)
	{
		Object name = first("SELECT NAME FROM AaaLogin WHERE USER_ID = ?", userId);//No I18N
		return name == null ? null : name.toString();
	}

	public Properties getUserDetailsForKey(String apiKey)
	{
		return APIUtil.getInstance().getUserDetailsForKey(apiKey);
	}

	/** true when the API key is known and its user is authorized. */
	public boolean isUserAuthorized(String apiKey)
	{
		OpManagerAPICache cache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("apicache", apiKey);//No I18N
		return cache != null && Boolean.TRUE.equals(cache.getProperties().get("isUserAuthorized"));//No I18N
	}

	/** true when the user is known and authorized. */
	public boolean isUserAuthorized(Long userId)
	{
		OpManagerAPICache cache = userId == null ? null : (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", userId);//No I18N
		return cache != null && Boolean.TRUE.equals(cache.getProperties().get("isUserAuthorized"));//No I18N
	}

	private String getUserProperty(Long userId, String propName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT PROP_VALUE FROM AaaUserProperty WHERE USER_ID = ? AND PROP_NAME = ?"))//No I18N
		{
			ps.setObject(1, userId);
			ps.setString(2, propName);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UserUtil :: cannot read " + propName + " of user " + userId, e);//No I18N
			return null;
		}
	}

	/** The kind of user in a managed service installation (e.g. Customer), null when not set. */
	public String getMSPUserType(Long userId)
	{
		return getUserProperty(userId, "USER_TYPE");//No I18N
	}

	public boolean isMSPCustomerUser(Long userId)
	{
		return "Customer".equals(getMSPUserType(userId));//No I18N
	}

	/** Whether the user of the request administers a customer of a managed service installation. */
	public boolean isMSPCustomerAdmin()
	{
		Long userId = APIUtil.getInstance().getUserId();
		return NmsUtil.isMSPEdition && isMSPCustomerUser(userId) && ITOMAAAUtil.checkUserPermission(userId, "adminAccess");//No I18N
	}

	// ---- scope and administrator kinds ----------------------------------------------------------

	public boolean isBVScopedUser(Long userId)
	{
		return ITOMAAAUtil.checkUserPermission(userId, "bvRestricted");//No I18N
	}

	public boolean isDeviceGroupScopedUser(Long userId)
	{
		return ITOMAAAUtil.checkUserPermission(userId, "devGroupRestricted");//No I18N
	}

	public boolean isIntfGroupUser(Long userId)
	{
		return ITOMAAAUtil.checkUserPermission(userId, "intfGroupRestricted");//No I18N
	}

	public boolean isBVOrDeviceGrpScopedUser(Long userId)
	{
		return isBVScopedUser(userId) || isDeviceGroupScopedUser(userId);
	}

	/** Whether the user of the request has administrator access. */
	public boolean isAdminUser()
	{
		return isAdministratorUser(APIUtil.getInstance().getUserId());
	}

	public boolean isAdministratorUser(Long userId)
	{
		return ITOMAAAUtil.checkUserPermission(userId, "adminAccess");//No I18N
	}

	/** An administrator who may only read. */
	public boolean isROAdmin(Long userId)
	{
		return ITOMAAAUtil.checkUserPermission(userId, "ROAdmin");//No I18N
	}

	/** An administrator with no scope restriction and every core module. */
	public boolean isCompleteAccessAdminUser(Long userId)
	{
		return isAdministratorUser(userId) && !isROAdmin(userId) && !ITOMAAAUtil.checkUserHasAnyPermission(userId, ITOMAAAUtil.RESTRICTION_PERMISSIONS) && isAllCoreModulesEnabled(userId);
	}

	/**
	 * Whether the built-in super administrator may be deleted: only when another user keeps
	 * complete administrator access, so that the installation is never left without one.
	 */
	public boolean isAdminDeleteAllowed()
	{
		Long superAdminId = ITOMAAAUtil.getSuperAdminUserId();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT DISTINCT USER_ID FROM AaaLogin"))//No I18N
		{
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Long userId = rs.getLong(1);
					if (!userId.equals(superAdminId) && isCompleteAccessAdminUser(userId))
					{
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UserUtil.isAdminDeleteAllowed :: cannot read the users", e);//No I18N
		}
		return false;
	}

	/** Whether the user of the request administers network monitoring without restriction. */
	public boolean isOPMCompleteAccessAdminUser()
	{
		Long userId = APIUtil.getInstance().getUserId();
		return isAdministratorUser(userId) && !isROAdmin(userId) && !ITOMAAAUtil.checkUserHasAnyPermission(userId, ITOMAAAUtil.OPM_RESTRICTION_PERMISSIONS) && Boolean.TRUE.equals(getUserModuleMap(userId).get("OpManager"));//No I18N
	}

	// ---- modules --------------------------------------------------------------------------------

	/** The modules of the products of this installation: product name to module name. */
	public Map<String, String> getDefaultModuleMapForProducts()
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String module : ITOM_CORE_MODULES)
		{
			map.put(module, module);
		}
		return map;
	}

	/** The product modules that this installation has. */
	public Map<String, String> getAllowedModuleListForProducts()
	{
		Set<Integer> enabled = OpManagerServerUtil.getEnabledModuleIds();
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < ITOM_CORE_MODULES.size(); i++)
		{
			if (enabled.contains(i + 1))
			{
				map.put(ITOM_CORE_MODULES.get(i), ITOM_CORE_MODULES.get(i));
			}
		}
		return map;
	}

	/** Each module of the products with whether the user may use it. */
	public Map<String, Boolean> getUserModuleMap(Long userId)
	{
		Map<String, Boolean> modules = new LinkedHashMap<String, Boolean>();
		Map<String, String> props = new HashMap<String, String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT PROP_NAME, PROP_VALUE FROM AaaUserProperty WHERE USER_ID = ? AND PROP_NAME LIKE ?"))//No I18N
		{
			ps.setObject(1, userId);
			ps.setString(2, "MODULE_%");//No I18N
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					props.put(rs.getString(1).substring("MODULE_".length()), rs.getString(2));//No I18N
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UserUtil.getUserModuleMap :: failed for user " + userId, e);//No I18N
		}
		for (String module : getDefaultModuleMapForProducts().values())
		{
			String v = props.get(module);
			modules.put(module, v == null || Boolean.parseBoolean(v));
		}
		return modules;
	}

	/** The modules shown to the user: is&lt;Module&gt;Visible to whether it is. */
	public Map<String, Boolean> getUserVisibleModuleMap(Long userId)
	{
		Map<String, Boolean> visible = new LinkedHashMap<String, Boolean>();
		Set<Integer> installed = OpManagerServerUtil.getEnabledModuleIds();
		Map<String, Boolean> modules = getUserModuleMap(userId);
		int i = 1;
		for (Map.Entry<String, Boolean> e : modules.entrySet())
		{
			visible.put("is" + e.getKey() + "Visible", e.getValue() && installed.contains(i));//No I18N
			i++;
		}
		visible.put("isIPAMVisible", visible.get("isOpUtilsVisible"));//No I18N
		return visible;
	}

	/** The modules the user may use, module name to true. */
	public Map getEnabledModules(Long userId)
	{
		Map<String, Boolean> enabled = new LinkedHashMap<String, Boolean>();
		for (Map.Entry<String, Boolean> e : getUserModuleMap(userId).entrySet())
		{
			if (e.getValue())
			{
				enabled.put(e.getKey(), Boolean.TRUE);
			}
		}
		return enabled;
	}

	public boolean isAllModulesEnabled(Long userId)
	{
		Map<String, Boolean> modules = getUserModuleMap(userId);
		return !modules.isEmpty() && !modules.containsValue(Boolean.FALSE);
	}

	public boolean isAllCoreModulesEnabled(Long userId)
	{
		for (Map.Entry<String, Boolean> e : getUserModuleMap(userId).entrySet())
		{
			if (!e.getValue() && ITOM_CORE_MODULES.contains(e.getKey()))
			{
				return false;
			}
		}
		return true;
	}

	public boolean isModuleEnabledForCurrentUser(String module)
	{
		return Boolean.TRUE.equals(getUserModuleMap(APIUtil.getInstance().getUserId()).get(module));
	}

	/** Whether the module (e.g. isIPAMVisible) is shown to the user of the request. */
	public boolean isModuleVisible(String visibleKey)
	{
		return Boolean.TRUE.equals(getUserVisibleModuleMap(APIUtil.getInstance().getUserId()).get(visibleKey));
	}

	/** A user of the request who may not use network monitoring. */
	public boolean isNonOPMUser()
	{
		return !isModuleEnabledForCurrentUser("OpManager");//No I18N
	}

	/** Network monitoring runs as an add-on of another product of the suite. */
	public boolean isOPMAddOnModeEnabled()
	{
		return (NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isFWA || NmsUtil.isOpUtils) && !NmsUtil.isOPM;
	}

	// ---- probes ---------------------------------------------------------------------------------

	/** Whether probes are given to users one by one (USER_PROBE_ACCESS setting, central only). */
	public boolean userSpecificProbeAccessEnabled()
	{
		return (NmsUtil.isCentral || NmsUtil.isMSPCentral || NmsUtil.isOPMCentral_OR_OPMPlusCentral) && "true".equalsIgnoreCase(String.valueOf(OpManagerServerUtil.systemSettingsProps.get("USER_PROBE_ACCESS")));//No I18N
	}

	/** Reads which probes each user may use (UserToProbeMapping: USER_ID, PROBEID). */
	public void loadUserToProbesMap()
	{
		Map<Long, Set<Long>> map = new HashMap<Long, Set<Long>>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT USER_ID, PROBEID FROM UserToProbeMapping"); ResultSet rs = ps.executeQuery())//No I18N
		{
			while (rs.next())
			{
				map.computeIfAbsent(rs.getLong(1), k -> new HashSet<Long>()).add(rs.getLong(2));
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UserUtil.loadUserToProbesMap :: cannot read the probes of the users", e);//No I18N
			return;
		}
		userToProbes.putAll(map);
		userToProbes.keySet().retainAll(map.keySet());
	}

	/** A user who may use every probe: probes are not given one by one, or none is given to the user. */
	public boolean isAllProbesAccessUser(Long userId)
	{
		return !userSpecificProbeAccessEnabled() || !userToProbes.containsKey(userId);
	}

	/**
	 * The APIs a user with probes given one by one may call without naming a probe: the request
	 * paths (module path/operation) of the PROBE_ACCESS_WHITELISTED_APIS setting, comma separated.
	 */
	public boolean isWhitelistedAPI(String apiPath)
	{
		Object list = OpManagerServerUtil.systemSettingsProps.get("PROBE_ACCESS_WHITELISTED_APIS");//No I18N
		if (apiPath == null || list == null)
		{
			return false;
		}
		for (String path : String.valueOf(list).split(","))
		{
			if (apiPath.equals(path.trim()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the API call comes from the quick links page (its Referer is that page), where the
	 * probe chosen in the page does not apply.
	 */
	public boolean isFromQuickLinksPage(javax.servlet.http.HttpServletRequest request, String apiPath)
	{
		String referer = request.getHeader("Referer");//No I18N
		return referer != null && referer.toLowerCase().contains("quicklinks");//No I18N
	}

	/**
	 * Whether the user, limited to business views or device groups, may open a remote desktop to the
	 * device: it must lie in one of the groups given to the user's login.
	 */
	public boolean checkRDPAccessForUser(long userId, String deviceName)
	{
		Long loginId = getLoginIdFromUserId(userId);
		if (loginId == null || deviceName == null)
		{
			return false;
		}
		String sql = "SELECT 1 FROM ManagedObject INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID = ManagedObject.MOID"//No I18N
				+ " INNER JOIN UserToLogicalGroup ON UserToLogicalGroup.GROUPID = LOGICALGROUPTODEVICE.GROUPID WHERE UserToLogicalGroup.LOGIN_ID = ? AND ManagedObject.NAME = ?";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setLong(1, loginId);
			ps.setString(2, deviceName);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UserUtil.checkRDPAccessForUser :: cannot check " + deviceName + " for " + userId, e);//No I18N
			return false;
		}
	}

	// ---- users synced from the central server (probe) ------------------------------------------

	/** Stores the rows of a user the central server added (the DataObject of getUserDOForProbes). */
	public void handleAddUserFromCentral(com.me.opmanager.extranet.remote.communication.fw.DataObject dataObject) throws Exception
	{
		com.adventnet.persistence.DataAccess.add((com.adventnet.persistence.DataObject) dataObject.getObjectData());
	}

	/** Writes the changed rows of a user the central server changed. */
	public void handleUpdateUserFromCentral(com.me.opmanager.extranet.remote.communication.fw.DataObject dataObject) throws Exception
	{
		com.adventnet.persistence.DataAccess.update((com.adventnet.persistence.DataObject) dataObject.getObjectData());
	}

	/** Deletes the users the central server deleted: a criteria, or their user ids (one or a list). */
	public void handleDeleteUserFromCentral(com.me.opmanager.extranet.remote.communication.fw.DataObject dataObject) throws Exception
	{
		Object data = dataObject.getObjectData();
		if (data instanceof com.adventnet.ds.query.Criteria)
		{
			com.adventnet.persistence.DataAccess.delete((com.adventnet.ds.query.Criteria) data);
			return;
		}
		java.util.Collection ids = data instanceof java.util.Collection ? (java.util.Collection) data : Collections.singletonList(data);
		java.util.List<Long> userIds = new java.util.ArrayList<Long>();
		java.util.List<Long> loginIds = new java.util.ArrayList<Long>();
		for (Object id : ids)
		{
			long userId = ((Number) id).longValue();
			userIds.add(userId);
			loginIds.add(getLoginIdFromUserId(userId));
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM AaaUser WHERE USER_ID = ?"))//No I18N
		{
			for (Long userId : userIds)
			{
				ps.setLong(1, userId);
				ps.executeUpdate();
			}
		}
		deleteUserPostHandle(userIds, loginIds);
	}

	/** Stores the pictures of the users (user id to picture). */
	public void updateUserImageinProbes(Map imageMap) throws Exception
	{
		for (Object e : imageMap.entrySet())
		{
			Map.Entry entry = (Map.Entry) e;
			setUserProperty(Long.parseLong(String.valueOf(entry.getKey())), "USER_IMAGE", String.valueOf(entry.getValue()));//No I18N
		}
	}

	/** Writes the password rows the central server changed for the user. */
	public void updatePasswordForUser(com.adventnet.persistence.DataObject passwordDO, String userName, String domainName, Long userId) throws Exception
	{
		com.adventnet.persistence.DataAccess.update(passwordDO);
		OpManagerLogger.printLog(1, "UserUtil :: password of " + userName + (domainName == null ? "" : " (" + domainName + ")") + " changed by the central server");//No I18N
	}

	/** Writes the external keys rows the central server sent. */
	public void populateKeyDOinProbes(com.adventnet.persistence.DataObject keyDO) throws Exception
	{
		com.adventnet.persistence.DataAccess.update(keyDO);
	}

	/** Sets which modules the user sees (module name to "true"/"false"), read back by getUserModuleMap. */
	public void updateUserVisibleModuleMap(long userId, Map visibleModuleMap) throws Exception
	{
		for (Object e : visibleModuleMap.entrySet())
		{
			Map.Entry entry = (Map.Entry) e;
			setUserProperty(userId, "MODULE_" + entry.getKey(), String.valueOf(entry.getValue()));//No I18N
		}
	}

	private static void setUserProperty(long userId, String name, String value) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO AaaUserProperty (USER_ID, PROP_NAME, PROP_VALUE) VALUES (?, ?, ?) ON CONFLICT (USER_ID, PROP_NAME) DO UPDATE SET PROP_VALUE = EXCLUDED.PROP_VALUE"))//No I18N
		{
			ps.setLong(1, userId);
			ps.setString(2, name);
			ps.setString(3, value);
			ps.executeUpdate();
		}
	}
}
