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

	/** The state of the vulnerability data update (NCMFVSyncDetails): version, status, time. */
	public static SelectQuery getFirmVulnSyncDetailsSQ()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMFVSyncDetails"));
		sq.addSelectColumn(new Column("NCMFVSyncDetails", "FILE_VERSION"));
		sq.addSelectColumn(new Column("NCMFVSyncDetails", "STATUS"));
		sq.addSelectColumn(new Column("NCMFVSyncDetails", "LASTUPDATEDTIME"));
		return sq;
	}

	/** The devices that are not managed (NCMManagedStateHolder.MANAGED false), with their address and template. */
	public static SelectQuery getUnmanagedDevicesSQ()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addJoin(new Join("NCMResource", "NCMManagedStateHolder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.LEFT_JOIN));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMResource", "ADDRESS"));
		sq.addSelectColumn(new Column("NCMDeviceTemplate", "DISPLAYNAME"));
		sq.setCriteria(new Criteria(new Column("NCMManagedStateHolder", "MANAGED"), Boolean.FALSE, QueryConstants.EQUAL));
		return sq;
	}

	/**
	 * The multi-configuration device templates with their template and vendor names and the
	 * devices that use them (left joins; the caller counts and groups).
	 */
	public static SelectQuery getMultiConfigTemplatesSQ()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMMultiConfigTemplates"));
		sq.addJoin(new Join("NCMMultiConfigTemplates", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMMultiConfigTemplates", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMMultiConfigTemplates", "NCMResourcesInfo", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.LEFT_JOIN));
		sq.addSelectColumn(new Column("NCMMultiConfigTemplates", "DEVICETEMPLATEID"));
		sq.addSelectColumn(new Column("NCMDeviceTemplate", "DISPLAYNAME"));
		sq.addSelectColumn(new Column("NCMMultiConfigTemplates", "CONFIGCOUNT"));
		sq.addSelectColumn(new Column("NCMMultiConfigTemplates", "DESCRIPTION"));
		sq.addSelectColumn(new Column("NCMVendor", "DISPLAYNAME", "VENDOR"));
		return sq;
	}
}
