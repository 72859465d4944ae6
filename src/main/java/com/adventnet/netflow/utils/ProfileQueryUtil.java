package com.adventnet.netflow.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Reads of the flow module's profile settings: DSCP code point names and DSCP groups, and
 * whether filter, profile and schedule names are taken.
 */
public class ProfileQueryUtil
{
	private static final ProfileQueryUtil INSTANCE = new ProfileQueryUtil();

	public static ProfileQueryUtil getInstance()
	{
		return INSTANCE;
	}

	/** Code point to name, in the order of the query (CODE_POINT, DSCP_NAME rows). */
	public LinkedHashMap getDscpGroupList(String query)
	{
		LinkedHashMap map = new LinkedHashMap();
		for (Object o : DBQueryUtil.getInstance().getResult(query, 2, null))
		{
			Vector row = (Vector) o;
			map.put(row.get(0), row.get(1));
		}
		return map;
	}

	/**
	 * Group id to a list of its name and its code points (GROUP_ID, GROUP_NAME, CODE_POINTS rows;
	 * the code points of several rows of a group joined by commas).
	 */
	public Hashtable getAppGroupList(String query)
	{
		Hashtable groups = new Hashtable();
		for (Object o : DBQueryUtil.getInstance().getResult(query, 3, null))
		{
			Vector row = (Vector) o;
			ArrayList group = (ArrayList) groups.get(row.get(0));
			if (group == null)
			{
				group = new ArrayList();
				group.add(row.get(1));
				group.add(row.get(2));
				groups.put(row.get(0), group);
			}
			else if (row.get(2) != null)
			{
				group.set(1, (group.get(1) == null) ? row.get(2) : group.get(1) + "," + row.get(2));
			}
		}
		return groups;
	}

	/** Whether a DSCP code point already carries this name. */
	public boolean doesDscpGroupNameExist(String name)
	{
		LinkedList params = new LinkedList();
		params.add(name);
		return DBQueryUtil.getInstance().executeQueryForSingleValue("select CODE_POINT from DscpMap where DSCP_NAME = ?", params) != null;
	}

	/**
	 * Whether a report filter ("FILTER", FilterDetails) or report profile ("PROFILE",
	 * ReportProfile) of this name exists, the name compared without regard to case.
	 */
	public boolean doesNameExists(String name, String type)
	{
		LinkedList params = new LinkedList();
		params.add(name);
		String sql = "FILTER".equals(type) ? "select FILTER_NAME from FilterDetails where lower(FILTER_NAME) = lower(?)" : "select PROFILE_NAME from ReportProfile where lower(PROFILE_NAME) = lower(?)";
		return DBQueryUtil.getInstance().executeQueryForSingleValue(sql, params) != null;
	}

	/** Whether a schedule (Schedule) of this name exists, the name compared without regard to case. */
	public boolean doesSchNameExists(String name)
	{
		LinkedList params = new LinkedList();
		params.add(name);
		return DBQueryUtil.getInstance().executeQueryForSingleValue("select SCHEDULE_NAME from Schedule where lower(SCHEDULE_NAME) = lower(?)", params) != null;
	}

	/**
	 * The live interface groups (BusinessView rows of state 0) by id: one group, or all for -1;
	 * a user who is no administrator sees only the groups whose role (named after the group) he
	 * holds; igName narrows to names containing it.
	 */
	public HashMap getBusinessList(long bussID, long uID, boolean isAdmin, String igName, HashMap sfMap)
	{
		StringBuilder sql = new StringBuilder("select * from BusinessView where BUSS_STATE = 0");
		LinkedList<Object> params = new LinkedList<Object>();
		if (bussID != -1)
		{
			sql.append(" and BUSS_ID = ?");
			params.add(Long.valueOf(bussID));
		}
		if (igName != null && !igName.isEmpty())
		{
			sql.append(" and BUSS_NAME like ?");
			params.add("%" + igName + "%");
		}
		if (!isAdmin && uID != -1)
		{
			sql.append(" and BUSS_NAME in (select AaaRole.NAME from AaaRole join AaaAuthorizedRole on AaaAuthorizedRole.ROLE_ID = AaaRole.ROLE_ID join AaaAccount on AaaAccount.ACCOUNT_ID = AaaAuthorizedRole.ACCOUNT_ID join AaaLogin on AaaLogin.LOGIN_ID = AaaAccount.LOGIN_ID where AaaLogin.USER_ID = ?)");
			params.add(Long.valueOf(uID));
		}
		sql.append(" order by BUSS_ID");
		HashMap groups = new HashMap();
		for (Object o : DBQueryUtil.getInstance().getResult(sql.toString(), 3, params))
		{
			Vector row = (Vector) o;
			Long id = Long.valueOf(String.valueOf(row.get(0)));
			long speed = (row.get(2) == null) ? 0 : Long.parseLong(String.valueOf(row.get(2)));
			groups.put(id, new BusinessView(id, (String) row.get(1), speed));
		}
		return groups;
	}
}
