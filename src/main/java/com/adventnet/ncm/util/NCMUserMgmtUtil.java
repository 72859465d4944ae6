package com.adventnet.ncm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMUserPermissions;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Who may see and do what in the configuration-management module. Users are logins (AaaLogin);
 * their permissions come from the framework's role permissions (NCMUserPermissions keys).
 * A login's devices are all devices, or those of the stored query NCMUserDevicesInfo names for
 * it; its device groups are the global groups, the groups it created, and for administrators all.
 */
public class NCMUserMgmtUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMUserMgmtUtil.class.getName());

	private static NCMUserMgmtUtil instance = null;

	private NCMUserMgmtUtil()
	{
	}

	public static synchronized NCMUserMgmtUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NCMUserMgmtUtil();
		}
		return instance;
	}

	private static Long toLong(Object id)
	{
		if(id == null)
		{
			return null;
		}
		if(id instanceof Long)
		{
			return (Long) id;
		}
		if(id instanceof Number)
		{
			return ((Number) id).longValue();
		}
		String s = String.valueOf(id).trim();
		return s.isEmpty() ? null : Long.valueOf(s);
	}

	/** The user of a login: the AAA checks are keyed by user id. */
	private static Long userOf(Long loginId)
	{
		return loginId == null ? null : UserUtil.getInstance().getUserIdFromLoginId(loginId);
	}

	private Set getPermissions(Object loginId)
	{
		try
		{
			Set permissions = ITOMAAAUtil.getPermissionsForUser(userOf(toLong(loginId)));
			return permissions == null ? Collections.emptySet() : permissions;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the permissions of login " + loginId, e);
			return Collections.emptySet();
		}
	}

	/**
	 * True for the super administrator and for logins holding administrator access.
	 */
	public boolean isAdminServer(Object loginId)
	{
		Long id = toLong(loginId);
		if(id == null)
		{
			return false;
		}
		try
		{
			if(ITOMAAAUtil.isSuperAdmin(userOf(id)))
			{
				return true;
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to check super administrator " + loginId, e);
		}
		Set permissions = getPermissions(id);
		return permissions.contains("adminAccess") || permissions.contains("administrator");
	}

	public boolean isAdminRoleUser(Object loginId)
	{
		return isAdminServer(loginId);
	}

	/**
	 * An operator only reads: operator access and no write permission of the module.
	 */
	public boolean isOperator(Object loginId)
	{
		if(isAdminServer(loginId))
		{
			return false;
		}
		Set permissions = getPermissions(loginId);
		return !permissions.contains(NCMUserPermissions.NCM_DEV_MGMT_WRITE) && !permissions.contains(NCMUserPermissions.NCM_CONFIG_AUTOMATION_WRITE);
	}

	/**
	 * A power user may change configurations (configuration-automation write).
	 */
	public boolean isPowerUser(Object loginId)
	{
		return !isAdminServer(loginId) && getPermissions(loginId).contains(NCMUserPermissions.NCM_CONFIG_AUTOMATION_WRITE);
	}

	/**
	 * Approval of configuration operations is switched on by the "APPROVAL_NEEDED" module setting;
	 * it never applies to administrators.
	 */
	public boolean isApprovalNeeded(Object loginId)
	{
		return !isAdminServer(loginId) && "true".equalsIgnoreCase(NCMClientUtil.getInstance().getClientProps("APPROVAL_NEEDED"));
	}

	/**
	 * Downloads need approval when approval is on and the login lacks configuration write.
	 */
	public boolean isDownloadNeedsApproval(Object loginId)
	{
		return isApprovalNeeded(loginId) && !getPermissions(loginId).contains(NCMUserPermissions.NCM_CONFIG_AUTOMATION_WRITE);
	}

	public boolean isCredentialsReportAllowed(Object loginId)
	{
		return isAdminServer(loginId) || getPermissions(loginId).contains(NCMUserPermissions.NCM_SECURITY_REPORTS_READ);
	}

	/**
	 * Changing API methods (add, update, delete, execute, ...) are refused to logins without any
	 * write permission of the module.
	 */
	public boolean isAPIRestricted(String methodName, Object loginId)
	{
		if(methodName == null || isAdminServer(loginId))
		{
			return false;
		}
		String m = methodName.toLowerCase();
		boolean changing = m.startsWith("add") || m.startsWith("update") || m.startsWith("delete") || m.startsWith("remove") || m.startsWith("edit") || m.startsWith("exe") || m.startsWith("execute") || m.startsWith("create") || m.startsWith("enable") || m.startsWith("disable") || m.startsWith("import");
		if(!changing)
		{
			return false;
		}
		Set permissions = getPermissions(loginId);
		return !(permissions.contains(NCMUserPermissions.NCM_DEV_MGMT_WRITE) || permissions.contains(NCMUserPermissions.NCM_CONFIG_AUTOMATION_WRITE) || permissions.contains(NCMUserPermissions.NCM_COMPLIANCE_WRITE) || permissions.contains(NCMUserPermissions.NCM_DEV_GROUPS_WRITE));
	}

	public String getLoginName(Object loginId)
	{
		try
		{
			DataObject dobj = DataAccess.get("AaaLogin", new Criteria(new Column("AaaLogin", "LOGIN_ID"), toLong(loginId), QueryConstants.EQUAL));
			if(!dobj.isEmpty())
			{
				return (String) dobj.getFirstValue("AaaLogin", "NAME");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the name of login " + loginId, e);
		}
		return null;
	}

	public Long getLoginID(String loginName)
	{
		try
		{
			DataObject dobj = DataAccess.get("AaaLogin", new Criteria(new Column("AaaLogin", "NAME"), loginName, QueryConstants.EQUAL, false));
			if(!dobj.isEmpty())
			{
				return (Long) dobj.getFirstValue("AaaLogin", "LOGIN_ID");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the login id of " + loginName, e);
		}
		return null;
	}

	/**
	 * The login the request runs for: the "LOGIN_ID" parameter when given, else the signed-in user.
	 */
	public Long getAnalyzedLoginID(HttpServletRequest request)
	{
		String param = request.getParameter("LOGIN_ID");
		if(param != null && !param.trim().isEmpty())
		{
			return Long.valueOf(param.trim());
		}
		return getCreatedLoginID(request);
	}

	/**
	 * The signed-in user of the request, or null.
	 */
	public Long getCreatedLoginID(HttpServletRequest request)
	{
		try
		{
			return toLong(APIUtil.getInstance().getLoginId());
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * A query over NCMResource with all its columns and the managed state of each device
	 * (NCMManagedStateHolder, left joined).
	 */
	public SelectQuery getResourceSelectQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMResource", "*"));
		sq.addSelectColumn(new Column("NCMManagedStateHolder", "*"));
		sq.addJoin(new Join("NCMResource", "NCMManagedStateHolder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		return sq;
	}

	/**
	 * The devices the login may see, id to name.
	 */
	public LinkedHashMap getAvailableResourcesInfoForUser(Object loginId) throws Exception
	{
		return getAvailableResourcesInfoForUser(loginId, false);
	}

	/**
	 * The devices the login may see, id to name. With onlyManaged, devices marked unmanaged
	 * (NCMManagedStateHolder.MANAGED false) are left out.
	 */
	public LinkedHashMap getAvailableResourcesInfoForUser(Object loginId, boolean onlyManaged) throws Exception
	{
		Long id = toLong(loginId);
		SelectQuery sq = null;
		if(id != null && !isAdminServer(id))
		{
			DataObject scope = DataAccess.get("NCMUserDevicesInfo", new Criteria(new Column("NCMUserDevicesInfo", "LOGIN_ID"), id, QueryConstants.EQUAL));
			if(!scope.isEmpty() && scope.getFirstValue("NCMUserDevicesInfo", "QUERY_ID") != null)
			{
				sq = QueryUtil.getSelectQuery((Long) scope.getFirstValue("NCMUserDevicesInfo", "QUERY_ID"));
			}
		}
		if(sq == null)
		{
			sq = getResourceSelectQuery();
		}
		else
		{
			sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
			sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
		}
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		LinkedHashMap map = new LinkedHashMap();
		java.util.Set unmanaged = new java.util.HashSet();
		if(onlyManaged)
		{
			Iterator states = DataAccess.get("NCMManagedStateHolder", new Criteria(new Column("NCMManagedStateHolder", "MANAGED"), Boolean.FALSE, QueryConstants.EQUAL)).getRows("NCMManagedStateHolder");
			while(states.hasNext())
			{
				unmanaged.add(((Row) states.next()).get("RESOURCEID"));
			}
		}
		Iterator itr = dobj.getRows("NCMResource");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			if(!unmanaged.contains(row.get("RESOURCEID")))
			{
				map.put(row.get("RESOURCEID"), row.get("RESOURCENAME"));
			}
		}
		return map;
	}

	/**
	 * The device groups the login may use, id to name: all for administrators, else the global
	 * groups and those the login created. With onlyOwn, only the groups the login created.
	 */
	public LinkedHashMap getAvailableDGInfoForUser(Object loginId, boolean onlyOwn) throws Exception
	{
		return getAvailableDGInfoForUser(loginId, onlyOwn, false);
	}

	/**
	 * As above; for schedules (forSchedule) the global groups are offered to every login.
	 */
	public LinkedHashMap getAvailableDGInfoForUser(Object loginId, boolean onlyOwn, boolean forSchedule) throws Exception
	{
		Long id = toLong(loginId);
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceGroup"));
		sq.addSelectColumn(new Column("NCMDeviceGroup", "*"));
		Criteria own = new Criteria(new Column("NCMDeviceGroup", "LOGIN_ID"), id, QueryConstants.EQUAL);
		if(onlyOwn)
		{
			sq.setCriteria(own);
		}
		else if(forSchedule || !isAdminServer(id))
		{
			sq.setCriteria(own.or(new Criteria(new Column("NCMDeviceGroup", "GLOBAL_GROUP"), Boolean.TRUE, QueryConstants.EQUAL)));
		}
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		LinkedHashMap map = new LinkedHashMap();
		Iterator itr = dobj.getRows("NCMDeviceGroup");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			map.put(row.get("DEVICE_GROUP_ID"), row.get("DEVICE_GROUP_NAME"));
		}
		return map;
	}

	/**
	 * NCMResource.RESOURCEID in the devices the login may see.
	 */
	public Criteria getDeviceCriteriaForUser(Object loginId) throws Exception
	{
		Object[] ids = getAvailableResourcesInfoForUser(loginId).keySet().toArray();
		if(ids.length == 0)
		{
			ids = new Object[]{-1L};
		}
		return new Criteria(new Column("NCMResource", "RESOURCEID"), ids, QueryConstants.IN);
	}

	/**
	 * The managed objects (device names) the login may see, id (as text) to name.
	 */
	public HashMap getMOIDsForUser(Object loginId) throws Exception
	{
		HashMap result = new HashMap();
		HashMap resources = getAvailableResourcesInfoForUser(loginId);
		for(Object key : resources.keySet())
		{
			result.put(String.valueOf(key), resources.get(key));
		}
		return result;
	}

	/**
	 * True when any of the given devices (one id, an array or a collection of ids) is outside
	 * what the login may see.
	 */
	public boolean isResourceAccessRestricted(Object resourceIds, Object loginId) throws Exception
	{
		if(isAdminServer(loginId))
		{
			return false;
		}
		return !containsAll(getAvailableResourcesInfoForUser(loginId), resourceIds);
	}

	/**
	 * True when any of the given device groups is outside the groups the login may use.
	 */
	public boolean isDGAccessRestricted(Object groupIds, Object loginId) throws Exception
	{
		if(isAdminServer(loginId))
		{
			return false;
		}
		return !containsAll(getAvailableDGInfoForUser(loginId, false), groupIds);
	}

	private static boolean containsAll(HashMap allowed, Object ids)
	{
		Collection values;
		if(ids instanceof Collection)
		{
			values = (Collection) ids;
		}
		else if(ids instanceof Object[])
		{
			values = java.util.Arrays.asList((Object[]) ids);
		}
		else if(ids instanceof long[])
		{
			values = new java.util.ArrayList();
			for(long l : (long[]) ids)
			{
				values.add(l);
			}
		}
		else
		{
			values = Collections.singletonList(ids);
		}
		for(Object value : values)
		{
			if(!allowed.containsKey(toLong(value)))
			{
				return false;
			}
		}
		return true;
	}

	public HashMap getUnauthorizedError()
	{
		HashMap map = new HashMap();
		map.put("isSuccess", false);
		map.put("statusMsg", "You are not authorized to perform this operation");
		return map;
	}

	public void sendUnauthorizedError(ApiRequestParams params) throws Exception
	{
		params.resp.sendMapResponse(params, getUnauthorizedError());
	}
}
