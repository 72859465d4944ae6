package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.List;

/**
 * Queries of the module's grids and rules.
 */
public class NCMSelectQueryUtil
{
	/**
	 * The credential rules (all when no ids are given) with their credential profile and protocol
	 * combination: RULEID, RULENAME, STATUS, CREATED_BY, QUERYID (the devices the rule matches),
	 * PROFILEID, PROFILENAME, COMBINATIONID and the combination's DISPLAYNAME.
	 */
	public static SelectQuery getCredentialRulesSQ(List<Long> ruleIds)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMCredentialsRule"));
		sq.addSelectColumn(new Column("NCMCredentialsRule", "RULEID"));
		sq.addSelectColumn(new Column("NCMCredentialsRule", "RULENAME"));
		sq.addSelectColumn(new Column("NCMCredentialsRule", "STATUS"));
		sq.addSelectColumn(new Column("NCMCredentialsRule", "CREATED_BY"));
		sq.addSelectColumn(new Column("NCMCredentialsRule", "QUERYID"));
		sq.addSelectColumn(new Column("NCMCredentialsRule", "PROFILEID"));
		sq.addSelectColumn(new Column("NCMCredentialsRule", "COMBINATIONID"));
		sq.addSelectColumn(new Column("NCMCredentialProfile", "PROFILENAME"));
		sq.addSelectColumn(new Column("NCMProtocolCombination", "DISPLAYNAME"));
		sq.addJoin(new Join("NCMCredentialsRule", "NCMCredentialProfile", new String[]{"PROFILEID"}, new String[]{"PROFILEID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMCredentialsRule", "NCMProtocolCombination", new String[]{"COMBINATIONID"}, new String[]{"DEVICEPROTOCOLID"}, Join.INNER_JOIN));
		if(ruleIds != null && !ruleIds.isEmpty())
		{
			sq.setCriteria(new Criteria(new Column("NCMCredentialsRule", "RULEID"), ruleIds.toArray(), QueryConstants.IN));
		}
		return sq;
	}

	/**
	 * The firmware history of the devices: each OS version a device ran (NCMResourceFirmwareHistory)
	 * with the device's name, address, series, model and OS type, newest first within a device.
	 */
	public static SelectQuery getOsVersionHistoryDetailsQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceFirmwareHistory"));
		sq.addJoin(new Join("NCMResourceFirmwareHistory", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		for(String col : new String[]{"RESOURCEID", "RESOURCENAME", "ADDRESS", "SERIES", "MODEL", "OSTYPE"})
		{
			sq.addSelectColumn(new Column("NCMResource", col));
		}
		sq.addSelectColumn(new Column("NCMResourceFirmwareHistory", "OSVERSION"));
		sq.addSelectColumn(new Column("NCMResourceFirmwareHistory", "UPDATEDTIME"));
		sq.addSortColumn(new com.adventnet.ds.query.SortColumn("NCMResource", "RESOURCENAME", true));
		sq.addSortColumn(new com.adventnet.ds.query.SortColumn("NCMResource", "RESOURCEID", true));
		sq.addSortColumn(new com.adventnet.ds.query.SortColumn("NCMResourceFirmwareHistory", "UPDATEDTIME", false));
		return sq;
	}
}
