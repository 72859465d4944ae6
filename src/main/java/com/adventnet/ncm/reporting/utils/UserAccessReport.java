/*
 * Builds the user access report from one query over logins, left-joined to contact info, device
 * scope and device group and sorted by login name, turning each result row into a map. The access
 * level is not in the query; it comes from NCMUserMgmtUtil for each login id.
 */
package com.adventnet.ncm.reporting.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMUserMgmtUtil;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

/**
 * The user access report: each login (those the criteria select, all when none) with its access
 * level, mail address and the devices it may see: the device query of its scope and, when that
 * query is a device group's, the group.
 */
public class UserAccessReport
{
	public Vector generateReport(Criteria criteria) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("AaaLogin"));
		// The left joins keep a login that has no contact info or device scope, with null mail
		// address and query id; a login with several NCMUserDevicesInfo rows yields one report row
		// for each.
		sq.addJoin(new Join("AaaLogin", "AaaUserContactInfo", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("AaaLogin", "NCMUserDevicesInfo", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.LEFT_JOIN));
		// A group matches only when its SELECTQUERYID equals the login's QUERY_ID; otherwise the
		// group columns come back null.
		sq.addJoin(new Join("NCMUserDevicesInfo", "NCMDeviceGroup", new String[]{"QUERY_ID"}, new String[]{"SELECTQUERYID"}, Join.LEFT_JOIN));
		sq.addSelectColumn(new Column("AaaLogin", "LOGIN_ID"));
		sq.addSelectColumn(new Column("AaaLogin", "NAME"));
		sq.addSelectColumn(new Column("AaaUserContactInfo", "EMAILID"));
		sq.addSelectColumn(new Column("NCMUserDevicesInfo", "QUERY_ID"));
		sq.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"));
		sq.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"));
		sq.addSelectColumn(new Column("NCMDeviceGroup", "DESCRIPTION"));
		sq.setCriteria(criteria);
		sq.addSortColumn(new SortColumn("AaaLogin", "NAME", true));
		NCMUserMgmtUtil users = NCMUserMgmtUtil.getInstance();
		Vector rows = new Vector();
		try(Connection conn = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(sq, conn))
		{
			while(ds.next())
			{
				Long loginId = ds.getAsLong("LOGIN_ID");
				HashMap row = new HashMap();
				row.put("loginID", loginId);
				row.put("loginName", ds.getAsString("NAME"));
				row.put("emailAddress", ds.getAsString("EMAILID"));
				// Administrator is checked first, so a login that is both is reported as
				// Administrator; a login that is neither is a Power User.
				row.put("accessLevel", users.isAdminServer(loginId) ? "Administrator" : users.isOperator(loginId) ? "Operator" : "Power User");
				row.put("queryID", ds.getAsLong("QUERY_ID"));
				// A non-null group id means the scope query belongs to a device group; only then
				// are the DG_ keys put.
				boolean dgUsed = ds.getValue("DEVICE_GROUP_ID") != null;
				row.put("IS_DG_USED", dgUsed);
				if(dgUsed)
				{
					row.put("DG_NAME", ds.getAsString("DEVICE_GROUP_NAME"));
					row.put("DG_DESCRIPTION", ds.getAsString("DESCRIPTION"));
				}
				rows.add(row);
			}
		}
		return rows;
	}
}
