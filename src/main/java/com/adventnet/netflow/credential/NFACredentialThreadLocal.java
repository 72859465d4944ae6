package com.adventnet.netflow.credential;

import java.util.HashMap;
import java.util.Map;

/**
 * The credentials of the request being served on this thread (set by NFACredentialFilter):
 * named values, among them "UserRole", the role as a number (0 Administrator, 1 OPERATOR,
 * 2 any other role).
 */
public class NFACredentialThreadLocal
{
	private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

	public static void clear()
	{
		VALUES.get().clear();
	}

	public static void set(String key, Object value)
	{
		VALUES.get().put(key, value);
	}

	public static Object get(String key)
	{
		return VALUES.get().get(key);
	}

	/** Keeps the user's id, login name and role name for the request. */
	public static void setAllGrpRole(NFACredentialBean bean)
	{
		set("UserId", bean.getUserId());
		set("UserName", bean.getLoginName());
		set("UserRoleName", bean.getUserRole());
	}

	/** Whether the request's user has the named role. */
	public static boolean isUserRole(String roleName)
	{
		Object role = get("UserRole");
		return role != null && ((Number) role).longValue() == roleId(roleName);
	}

	private static long roleId(String roleName)
	{
		if ("Administrator".equals(roleName))
		{
			return 0;
		}
		return "OPERATOR".equals(roleName) ? 1 : 2;
	}
}
