package com.adventnet.me.itom.framework.usermgmnt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Roles and permissions of the users. A role (AaaRole: ROLE_ID, NAME) implies other roles and
 * permissions (AaaImpliedRole: ROLE_ID implies IMPLIEDROLE_ID), so a user has the roles granted to
 * the account of the login (AaaLogin, AaaAccount, AaaAuthorizedRole) and everything they imply.
 * The restriction permissions narrow what a user sees instead of granting something.
 */
public class ITOMAAAUtil
{
	/** The restrictions of network monitoring: business view, device group, interface group. */
	public static final List<String> OPM_RESTRICTION_PERMISSIONS = Collections.unmodifiableList(Arrays.asList("bvRestricted", "devGroupRestricted", "intfGroupRestricted"));//No I18N

	/** Every restriction permission of the modules. */
	public static final List<String> RESTRICTION_PERMISSIONS = Collections.unmodifiableList(Arrays.asList("bvRestricted", "devGroupRestricted", "intfGroupRestricted", "ncmRestricted", "opuRestricted", "restrictedCustomerAccess"));//No I18N

	private static final String SUPER_ADMIN_ROLE = "superadmin";//No I18N

	private static final String USER_ROLES_SQL = "SELECT AaaRole.NAME FROM AaaLogin INNER JOIN AaaAccount ON AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID INNER JOIN AaaAuthorizedRole ON AaaAuthorizedRole.ACCOUNT_ID=AaaAccount.ACCOUNT_ID INNER JOIN AaaRole ON AaaRole.ROLE_ID=AaaAuthorizedRole.ROLE_ID WHERE AaaLogin.USER_ID = ?";//No I18N

	private static Map<Long, String> roleNames = new HashMap<Long, String>();
	private static Map<String, Set<String>> impliedByRole = new HashMap<String, Set<String>>();
	private static final Map<Long, Set<String>> userPermissions = new ConcurrentHashMap<Long, Set<String>>();
	private static volatile boolean loaded = false;
	private static volatile long generation = 0;

	/** (Re)reads the roles and what each implies; the users' permissions are computed again. */
	public static synchronized void loadRolesAndPermissions()
	{
		Map<Long, String> names = new HashMap<Long, String>();
		Map<String, Set<String>> direct = new HashMap<String, Set<String>>();
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement("SELECT ROLE_ID, NAME FROM AaaRole"); ResultSet rs = ps.executeQuery())//No I18N
			{
				while (rs.next())
				{
					names.put(rs.getLong(1), rs.getString(2));
				}
			}
			try (PreparedStatement ps = con.prepareStatement("SELECT ROLE_ID, IMPLIEDROLE_ID FROM AaaImpliedRole"); ResultSet rs = ps.executeQuery())//No I18N
			{
				while (rs.next())
				{
					String by = names.get(rs.getLong(1));
					String implied = names.get(rs.getLong(2));
					if (implied != null && by != null)
					{
						direct.computeIfAbsent(by, k -> new HashSet<String>()).add(implied);
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ITOMAAAUtil.loadRolesAndPermissions :: cannot read the roles", e);//No I18N
			return;
		}
		roleNames = names;
		impliedByRole = direct;
		generation++;
		userPermissions.clear();
		loaded = true;
	}

	private static void ensureLoaded()
	{
		if (!loaded)
		{
			loadRolesAndPermissions();
		}
	}

	/** The names of the roles that can be given to users: those that imply something. */
	public static List<String> getRoleNamesList()
	{
		ensureLoaded();
		return new ArrayList<String>(impliedByRole.keySet());
	}

	public static String getRoleName(Long roleId)
	{
		ensureLoaded();
		return roleId == null ? null : roleNames.get(roleId);
	}

	/** The id of the role or permission of that name, null when there is none. */
	public static Long getRoleOrPermissionId(String name)
	{
		ensureLoaded();
		for (Map.Entry<Long, String> e : roleNames.entrySet())
		{
			if (e.getValue().equals(name))
			{
				return e.getKey();
			}
		}
		return null;
	}

	/** The roles and everything they imply, through any number of steps. */
	public static Set<String> getAllPermissionsForRoles(Collection<String> roles)
	{
		ensureLoaded();
		Set<String> all = new LinkedHashSet<String>();
		if (roles == null)
		{
			return all;
		}
		List<String> todo = new ArrayList<String>(roles);
		while (!todo.isEmpty())
		{
			String role = todo.remove(todo.size() - 1);
			if (role != null && all.add(role))
			{
				Set<String> implied = impliedByRole.get(role);
				if (implied != null)
				{
					todo.addAll(implied);
				}
			}
		}
		return all;
	}

	/**
	 * As getAllPermissionsForRoles; a user who lacks some core module does not get that module's
	 * permissions (those that start with the module name, e.g. ncm... for the module ncm).
	 */
	public static Set<String> getAllPermissionsForRoles(Collection<String> roles, boolean allCoreModulesEnabled, Map<String, Boolean> userModuleMap)
	{
		Set<String> all = getAllPermissionsForRoles(roles);
		if (allCoreModulesEnabled || userModuleMap == null)
		{
			return all;
		}
		for (Map.Entry<String, Boolean> e : userModuleMap.entrySet())
		{
			if (!Boolean.TRUE.equals(e.getValue()))
			{
				String module = e.getKey().toLowerCase();
				all.removeIf(p -> p.toLowerCase().startsWith(module) && !RESTRICTION_PERMISSIONS.contains(p));
			}
		}
		return all;
	}

	/** The permissions of the user, from the roles granted to the user's login. */
	public static Set<String> getPermissionsForUser(Long userId)
	{
		if (userId == null)
		{
			return Collections.emptySet();
		}
		Set<String> perms = userPermissions.get(userId);
		if (perms == null)
		{
			long gen = generation;
			List<String> roles = new ArrayList<String>();
			try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(USER_ROLES_SQL))
			{
				ps.setLong(1, userId.longValue());
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						roles.add(rs.getString(1));
					}
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "ITOMAAAUtil.getPermissionsForUser :: cannot read the roles of " + userId, e);//No I18N
				return Collections.emptySet();
			}
			perms = Collections.unmodifiableSet(getAllPermissionsForRoles(roles));
			synchronized (ITOMAAAUtil.class)
			{
				if (gen == generation)
				{
					userPermissions.put(userId, perms);
				}
			}
		}
		return perms;
	}

	/** Whether the user of the API request has the permission. */
	public static boolean checkUserPermission(String permission)
	{
		return checkUserPermission(APIUtil.getInstance().getUserId(), permission);
	}

	public static boolean checkUserPermission(Long userId, String permission)
	{
		return getPermissionsForUser(userId).contains(permission);
	}

	/** Whether the user of the API request has any of the permissions. */
	public static boolean checkUserHasAnyPermission(Collection<String> permissions)
	{
		return checkUserHasAnyPermission(APIUtil.getInstance().getUserId(), permissions);
	}

	public static boolean checkUserHasAnyPermission(Long userId, Collection<String> permissions)
	{
		return permissions != null && !Collections.disjoint(getPermissionsForUser(userId), permissions);
	}

	/**
	 * Each restriction permission the user has, with the permissions the user holds under it (the
	 * user's permissions that are not restrictions).
	 */
	public static Map<String, Set<String>> getRestrictedPermissions(Long userId)
	{
		Set<String> perms = getPermissionsForUser(userId);
		Set<String> granted = new HashSet<String>(perms);
		granted.removeAll(RESTRICTION_PERMISSIONS);
		Map<String, Set<String>> restricted = new HashMap<String, Set<String>>();
		for (String r : RESTRICTION_PERMISSIONS)
		{
			if (perms.contains(r))
			{
				restricted.put(r, granted);
			}
		}
		return restricted;
	}

	/** The super administrator: the user granted the superadmin role, the first user otherwise. */
	public static Long getSuperAdminUserId()
	{
		Object[] admin = superAdmin();
		return admin == null ? null : (Long) admin[0];
	}

	public static String getSuperAdminUserName()
	{
		Object[] admin = superAdmin();
		return admin == null ? null : (String) admin[1];
	}

	public static boolean isSuperAdmin(Long userId)
	{
		return userId != null && userId.equals(getSuperAdminUserId());
	}

	/**
	 * Whether the password is the local password of the login name: the password of the login's
	 * account (AaaAccPassword, AaaPassword) is the hex digest, by the row's ALGORITHM, of the password
	 * followed by the row's SALT. False for an unknown name or one without a stored password.
	 */
	public static boolean verifyLocalAuth(String loginName, String password) throws Exception
	{
		if (loginName == null || password == null)
		{
			return false;
		}
		String sql = "SELECT AaaPassword.PASSWORD, AaaPassword.SALT, AaaPassword.ALGORITHM FROM AaaLogin INNER JOIN AaaAccount ON AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID INNER JOIN AaaAccPassword ON AaaAccPassword.ACCOUNT_ID=AaaAccount.ACCOUNT_ID INNER JOIN AaaPassword ON AaaPassword.PASSWORD_ID=AaaAccPassword.PASSWORD_ID WHERE AaaLogin.NAME = ?";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, loginName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next() || rs.getString(1) == null)
				{
					return false;
				}
				String salt = rs.getString(2) == null ? "" : rs.getString(2);
				String algorithm = rs.getString(3) == null ? "SHA-256" : rs.getString(3);//No I18N
				byte[] digest = java.security.MessageDigest.getInstance(algorithm).digest((password + salt).getBytes(java.nio.charset.StandardCharsets.UTF_8));
				StringBuilder hex = new StringBuilder();
				for (byte b : digest)
				{
					hex.append(String.format("%02x", b & 0xff));//No I18N
				}
				return java.security.MessageDigest.isEqual(hex.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), rs.getString(1).toLowerCase().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
		}
	}

	/** deleteRole: the role was deleted. */
	public static final int ROLE_DELETED = 1;
	/** deleteRole: there is no role of that id. */
	public static final int ROLE_NOT_FOUND = 2;
	/** deleteRole: users still have the role; it is kept. */
	public static final int ROLE_IN_USE = 3;

	/**
	 * Deletes a role that no user has, and its place among the roles that imply it: ROLE_DELETED,
	 * ROLE_NOT_FOUND, or ROLE_IN_USE when it is given to users (then nothing changes). With
	 * fromCentral the deletion was decided by the central server and is applied here as it is.
	 */
	public static synchronized int deleteRole(long roleId, boolean fromCentral) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM AaaRole WHERE ROLE_ID = ?"))//No I18N
			{
				ps.setLong(1, roleId);
				try (ResultSet rs = ps.executeQuery())
				{
					if (!rs.next() || rs.getLong(1) == 0)
					{
						return ROLE_NOT_FOUND;
					}
				}
			}
			try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM AaaAuthorizedRole WHERE ROLE_ID = ?"))//No I18N
			{
				ps.setLong(1, roleId);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next() && rs.getLong(1) > 0)
					{
						return ROLE_IN_USE;
					}
				}
			}
			boolean autoCommit = con.getAutoCommit();
			con.setAutoCommit(false);
			try
			{
				try (PreparedStatement ps = con.prepareStatement("DELETE FROM AaaImpliedRole WHERE ROLE_ID = ? OR IMPLIEDROLE_ID = ?"))//No I18N
				{
					ps.setLong(1, roleId);
					ps.setLong(2, roleId);
					ps.executeUpdate();
				}
				for (String sql : new String[] {"DELETE FROM ITOMRole WHERE ROLE_ID = ?", "DELETE FROM AaaRole WHERE ROLE_ID = ?"})//No I18N
				{
					try (PreparedStatement ps = con.prepareStatement(sql))
					{
						ps.setLong(1, roleId);
						ps.executeUpdate();
					}
				}
				con.commit();
			}
			catch (Exception e)
			{
				con.rollback();
				throw e;
			}
			finally
			{
				con.setAutoCommit(autoCommit);
			}
		}
		OpManagerLogger.printLog(2, "ITOMAAAUtil.deleteRole :: role " + roleId + " deleted" + (fromCentral ? " as the central server asked" : ""));//No I18N
		loadRolesAndPermissions();
		return ROLE_DELETED;
	}

	/**
	 * Stores a role the central server added or changed (operation ADD or UPDATE), as its
	 * DataObject gives it: the AaaRole rows (ROLE_ID, NAME), what each implies (AaaImpliedRole,
	 * which replaces what the role implied before) and ITOMRole (CREATEDBY, EDITABLE).
	 */
	public void synchNewRoleToProbe(DataObject roleDO, String operation) throws Exception
	{
		synchronized (ITOMAAAUtil.class)
		{
			try (Connection con = RelationalAPI.getInstance().getConnection())
			{
				boolean autoCommit = con.getAutoCommit();
				con.setAutoCommit(false);
				try
				{
					for (Iterator<Row> roles = roleDO.getRows("AaaRole"); roles.hasNext();)//No I18N
					{
						Row role = roles.next();
						long roleId = ((Number) role.get("ROLE_ID")).longValue();//No I18N
						try (PreparedStatement ps = con.prepareStatement("INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (?, ?) ON CONFLICT (ROLE_ID) DO UPDATE SET NAME = EXCLUDED.NAME"))//No I18N
						{
							ps.setLong(1, roleId);
							ps.setString(2, (String) role.get("NAME"));//No I18N
							ps.executeUpdate();
						}
						try (PreparedStatement ps = con.prepareStatement("DELETE FROM AaaImpliedRole WHERE ROLE_ID = ?"))//No I18N
						{
							ps.setLong(1, roleId);
							ps.executeUpdate();
						}
					}
					for (Iterator<Row> implied = roleDO.getRows("AaaImpliedRole"); implied.hasNext();)//No I18N
					{
						Row r = implied.next();
						try (PreparedStatement ps = con.prepareStatement("INSERT INTO AaaImpliedRole (ROLE_ID, IMPLIEDROLE_ID) VALUES (?, ?) ON CONFLICT DO NOTHING"))//No I18N
						{
							ps.setLong(1, ((Number) r.get("ROLE_ID")).longValue());//No I18N
							ps.setLong(2, ((Number) r.get("IMPLIEDROLE_ID")).longValue());//No I18N
							ps.executeUpdate();
						}
					}
					for (Iterator<Row> itomRoles = roleDO.getRows("ITOMRole"); itomRoles.hasNext();)//No I18N
					{
						Row r = itomRoles.next();
						try (PreparedStatement ps = con.prepareStatement("INSERT INTO ITOMRole (ROLE_ID, CREATEDBY, EDITABLE) VALUES (?, ?, ?) ON CONFLICT (ROLE_ID) DO UPDATE SET CREATEDBY = EXCLUDED.CREATEDBY, EDITABLE = EXCLUDED.EDITABLE"))//No I18N
						{
							ps.setLong(1, ((Number) r.get("ROLE_ID")).longValue());//No I18N
							ps.setObject(2, r.get("CREATEDBY"));//No I18N
							ps.setObject(3, r.get("EDITABLE") == null ? Boolean.TRUE : r.get("EDITABLE"));//No I18N
							ps.executeUpdate();
						}
					}
					con.commit();
				}
				catch (Exception e)
				{
					con.rollback();
					throw e;
				}
				finally
				{
					con.setAutoCommit(autoCommit);
				}
			}
			OpManagerLogger.printLog(2, "ITOMAAAUtil.synchNewRoleToProbe :: " + operation + " of roles from the central server stored");//No I18N
			loadRolesAndPermissions();
		}
	}

	private static Object[] superAdmin()
	{
		String byRole = "SELECT AaaLogin.USER_ID, AaaLogin.NAME FROM AaaLogin INNER JOIN AaaAccount ON AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID INNER JOIN AaaAuthorizedRole ON AaaAuthorizedRole.ACCOUNT_ID=AaaAccount.ACCOUNT_ID INNER JOIN AaaRole ON AaaRole.ROLE_ID=AaaAuthorizedRole.ROLE_ID WHERE AaaRole.NAME = ? ORDER BY AaaLogin.USER_ID";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement(byRole))
			{
				ps.setString(1, SUPER_ADMIN_ROLE);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						return new Object[] {Long.valueOf(rs.getLong(1)), rs.getString(2)};
					}
				}
			}
			try (PreparedStatement ps = con.prepareStatement("SELECT USER_ID, NAME FROM AaaLogin ORDER BY USER_ID"); ResultSet rs = ps.executeQuery())//No I18N
			{
				if (rs.next())
				{
					return new Object[] {Long.valueOf(rs.getLong(1)), rs.getString(2)};
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ITOMAAAUtil :: cannot find the super administrator", e);//No I18N
		}
		return null;
	}
}
