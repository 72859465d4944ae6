package com.adventnet.netutils.api.ipam;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The queries of the IP address manager API and widgets. The callers read the results by column
 * position, so the order of the select columns below is part of each method's contract.
 */
public class IPAMAPIGetQuery
{
	/** IPAMSummary columns summed by getIPAMSummarySelectQuery, from position 1 on. */
	private static final String[] SUMMARY_COLUMNS = {"TOTAL", "USED", "AVAILABLE", "TRANSIENT", "NOTSCAN", "RESERVED_NOTSCAN", "RESERVED_USED", "RESERVED_AVAILABLE",
			"RESERVED_TRANSIENT", "DNS_SUCCESS", "DNS_REVERSE_FAIL", "DNS_FORWARD_FAIL", "DNS_FORWARD_MISMATCH", "PART_AD", "PART_NON_AD", "DNS_NOT_AVAILABLE"};

	/**
	 * One row summing the IPAMSummary of the subnets the caller's criteria select (on TreeToSubNet,
	 * SubNetwork or, when a supernet is named, TreeToSuperNet): 0 number of subnets, 1 total,
	 * 2 used, 3 available, 4 transient, 5 not scanned, 6-9 reserved not scanned/used/available/
	 * transient, 10 DNS success, 11 reverse look-up failed, 12 forward failed, 13 forward mismatch,
	 * 14 in AD, 15 not in AD, 16 DNS not applicable.
	 */
	public static SelectQuery getIPAMSummarySelectQuery(String groupId, String supernetId)
	{
		SelectQuery query = new SelectQueryImpl(new Table("TreeToSubNet"));
		query.addJoin(new Join("TreeToSubNet", "SubNetwork", new String[] {"NETID"}, new String[] {"NETID"}, Join.INNER_JOIN));
		query.addJoin(new Join("SubNetwork", "IPAMSummary", new String[] {"NETID"}, new String[] {"NETID"}, Join.INNER_JOIN));
		boolean supernet = IPAMAPIUtil.isNotNull(supernetId) || (groupId != null && groupId.contains("SUPERNET_"));
		if (supernet)
		{
			query.addJoin(new Join("SubNetwork", "SuperNetwork_Inclusions", new String[] {"NETID"}, new String[] {"NETID"}, Join.LEFT_JOIN));
			query.addJoin(new Join("SuperNetwork_Inclusions", "TreeToSuperNet", new String[] {"SUPERNETID"}, new String[] {"SUPERNETID"}, Join.LEFT_JOIN));
		}
		Column count = new Column("SubNetwork", "NETID").count();
		count.setColumnAlias("SUBNETCOUNT");
		query.addSelectColumn(count);
		for (String name : SUMMARY_COLUMNS)
		{
			Column sum = new Column("IPAMSummary", name).summation();
			sum.setColumnAlias(name);
			query.addSelectColumn(sum);
		}
		return query;
	}

	/**
	 * The subnets (SubNetwork_Inclusions SUBNETID) that subnets of the supernet include, as a
	 * sub-query column for IN / NOT IN criteria on NETID.
	 */
	public static Column getsupernetsubnetSubQuery(long supernetGid)
	{
		SelectQuery query = new SelectQueryImpl(new Table("SubNetwork_Inclusions"));
		query.addJoin(new Join("SubNetwork_Inclusions", "SuperNetwork_Inclusions", new String[] {"NETID"}, new String[] {"NETID"}, Join.INNER_JOIN));
		query.addJoin(new Join("SuperNetwork_Inclusions", "TreeToSuperNet", new String[] {"SUPERNETID"}, new String[] {"SUPERNETID"}, Join.INNER_JOIN));
		query.addSelectColumn(new Column("SubNetwork_Inclusions", "SUBNETID"));
		query.setCriteria(new Criteria(new Column("TreeToSuperNet", "GID"), Long.valueOf(supernetGid), 0));
		return new DerivedColumn("supernetSubnets", query);
	}

	/**
	 * One row for the subnets placed directly under the group (GID, "GROUP_" prefix allowed):
	 * 1 number of subnets, 2 total addresses, 3 used addresses (positions from 1).
	 */
	public static SelectQuery getGroupLevelSummaryQuery(String groupId)
	{
		SelectQuery query = new SelectQueryImpl(new Table("TreeToSubNet"));
		query.addJoin(new Join("TreeToSubNet", "IPAMSummary", new String[] {"NETID"}, new String[] {"NETID"}, Join.INNER_JOIN));
		query.addSelectColumn(new Column("TreeToSubNet", "NETID").count());
		query.addSelectColumn(new Column("IPAMSummary", "TOTAL").summation());
		query.addSelectColumn(new Column("IPAMSummary", "USED").summation());
		query.setCriteria(new Criteria(new Column("TreeToSubNet", "GID"), Long.valueOf(groupId.replaceAll("[^0-9]", "")), 0));
		return query;
	}

	/**
	 * The addresses (IPResources rows) from start to end of the range "start,end" (addresses as
	 * numbers), with the status given (all when null), lowest first.
	 */
	public static SelectQuery getSubnetUsageHeatMapQuery(String rangeOfSubnet, String severity)
	{
		SelectQuery query = new SelectQueryImpl(new Table("IPResources"));
		query.addSelectColumn(new Column(null, "*"));
		Criteria criteria = null;
		if (rangeOfSubnet != null)
		{
			String[] range = rangeOfSubnet.split(",");
			criteria = new Criteria(new Column("IPResources", "ADDRINLONG"), Long.valueOf(range[0].trim()), 4)
					.and(new Criteria(new Column("IPResources", "ADDRINLONG"), Long.valueOf(range[1].trim()), 6));
		}
		if (IPAMAPIUtil.isNotNull(severity))
		{
			Criteria status = new Criteria(new Column("IPResources", "STATUS"), Integer.valueOf(severity.trim()), 0);
			criteria = criteria == null ? status : criteria.and(status);
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column("IPResources", "ADDRINLONG"), true));
		return query;
	}

	/**
	 * The IPv6 prefix tree: one object per SUBNET_V6 row with "id", "parentId" and "isLeaf".
	 */
	public static JSONArray getIPv6LeafnodesQuery() throws Exception
	{
		SelectQuery query = new SelectQueryImpl(new Table("SUBNET_V6"));
		query.addSelectColumn(new Column(null, "*"));
		DataObject data = DataAccess.get(query);
		JSONArray nodes = new JSONArray();
		for (Iterator it = data.getRows("SUBNET_V6"); it.hasNext();)
		{
			Row row = (Row) it.next();
			JSONObject node = new JSONObject();
			node.put("id", "" + row.get("SUBNET_V6_ID"));
			node.put("parentId", "" + row.get("PARENT_ID"));
			node.put("isLeaf", Boolean.TRUE.equals(row.get("IS_LEAF")) || "1".equals("" + row.get("IS_LEAF")) || "true".equals("" + row.get("IS_LEAF")));
			nodes.put(node);
		}
		return nodes;
	}

	/**
	 * Prefix and usage of the IPv6 prefixes (SUBNET_V6_ID) listed: ADDRESS_PREFIX, PREFIX_LENGTH,
	 * USED, TRANSIENT, AVAILABLE, NOTSCAN.
	 */
	public static SelectQuery getIPV6SubnetUsageQuery(List<String> subnetIds)
	{
		SelectQuery query = new SelectQueryImpl(new Table("SUBNET_V6"));
		query.addJoin(new Join("SUBNET_V6", "IPV6_SUMMARY", new String[] {"SUBNET_V6_ID"}, new String[] {"SUBNET_V6_ID"}, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("SUBNET_V6", "SUBNET_V6_ID"));
		query.addSelectColumn(new Column("SUBNET_V6", "ADDRESS_PREFIX"));
		query.addSelectColumn(new Column("SUBNET_V6", "PREFIX_LENGTH"));
		query.addSelectColumn(new Column("IPV6_SUMMARY", "USED"));
		query.addSelectColumn(new Column("IPV6_SUMMARY", "TRANSIENT"));
		query.addSelectColumn(new Column("IPV6_SUMMARY", "AVAILABLE"));
		query.addSelectColumn(new Column("IPV6_SUMMARY", "NOTSCAN"));
		Long[] ids = new Long[subnetIds.size()];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = Long.valueOf(subnetIds.get(i));
		}
		query.setCriteria(new Criteria(new Column("SUBNET_V6", "SUBNET_V6_ID"), ids.length == 0 ? new Long[] {Long.valueOf(-1)} : ids, 8));
		query.addSortColumn(new SortColumn(new Column("SUBNET_V6", "SUBNET_V6_ID"), true));
		return query;
	}

	/** The IPv6 addresses (IPV6_DETAILS, all columns), criteria set to "has an address". */
	public static SelectQuery getIPV6Details()
	{
		SelectQuery query = new SelectQueryImpl(new Table("IPV6_DETAILS"));
		query.addSelectColumn(new Column(null, "*"));
		query.setCriteria(new Criteria(new Column("IPV6_DETAILS", "IPV6_ADDRESS"), null, 1));
		return query;
	}

	/**
	 * The addresses of the subnets with their status text (IntegerCategorySet, set
	 * "IPResources_STATUS"), reserved text ("t1", set "IPResources_RESERVED"), SNMP location and
	 * subnet; the caller adds subnet and group criteria to the one set here.
	 */
	private static SelectQuery getIPStatusSelectQuery(Criteria criteria)
	{
		SelectQuery query = new SelectQueryImpl(new Table("IPResources"));
		query.addJoin(new Join("IPResources", "SubNetwork", new String[] {"NETID"}, new String[] {"NETID"}, Join.INNER_JOIN));
		query.addJoin(new Join("IPResources", "SNMPResources", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		Criteria status = new Criteria(new Column("IntegerCategorySet", "SETNAME"), "IPResources_STATUS", 0)
				.and(new Criteria(new Column("IntegerCategorySet", "INTVAL"), new Column("IPResources", "STATUS"), 0));
		query.addJoin(new Join(new Table("IPResources"), new Table("IntegerCategorySet"), status, Join.LEFT_JOIN));
		Criteria reserved = new Criteria(new Column("t1", "SETNAME"), "IPResources_RESERVED", 0)
				.and(new Criteria(new Column("t1", "INTVAL"), new Column("IPResources", "RESERVED"), 0));
		query.addJoin(new Join(new Table("IPResources"), new Table("IntegerCategorySet", "t1"), reserved, Join.LEFT_JOIN));
		String[] columns = {"RESOURCEID", "ADDRINLONG", "IPADDRESS", "DNSNAME", "STATUS", "RESERVED", "LASTALIVETIME", "LASTUPDATETIME"};
		for (String column : columns)
		{
			query.addSelectColumn(new Column("IPResources", column, "IPResources." + column));
		}
		query.addSelectColumn(new Column("IntegerCategorySet", "DESCRIPTION_I18NKEY", "IntegerCategorySet.DESCRIPTION_I18NKEY"));
		query.addSelectColumn(new Column("t1", "DESCRIPTION_I18NKEY", "t1.DESCRIPTION_I18NKEY"));
		query.addSelectColumn(new Column("SNMPResources", "SYSLOCATION", "SNMPResources.SYSLOCATION"));
		query.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS", "SubNetwork.NETWORKADDRESS"));
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column("IPResources", "ADDRINLONG"), true));
		return query;
	}

	/** Criteria on IPResources STATUS of the comma-separated status numbers, or null when none is given. */
	private static Criteria getStatusCriteria(String status)
	{
		if (!IPAMAPIUtil.isNotNull(status) || status.equalsIgnoreCase("all"))
		{
			return null;
		}
		java.util.List<Integer> values = new java.util.ArrayList<Integer>();
		for (String value : status.split(","))
		{
			if (value.trim().matches("[0-9]+"))
			{
				values.add(Integer.valueOf(value.trim()));
			}
		}
		return values.isEmpty() ? null : new Criteria(new Column("IPResources", "STATUS"), values.toArray(new Integer[0]), 8);
	}

	/** The addresses that are not in use (status available, 3, unless other statuses are given). */
	public static SelectQuery getUnUsedIPSelectQuery(String status)
	{
		Criteria criteria = getStatusCriteria(status);
		return getIPStatusSelectQuery(criteria != null ? criteria : new Criteria(new Column("IPResources", "STATUS"), Integer.valueOf(3), 0));
	}

	/** The addresses reserved as static (IPResources RESERVED 1), of the statuses given (all when none). */
	public static SelectQuery getReservedStaticIPSelectQuery(String status)
	{
		Criteria criteria = new Criteria(new Column("IPResources", "RESERVED"), Integer.valueOf(1), 0);
		Criteria statusCriteria = getStatusCriteria(status);
		return getIPStatusSelectQuery(statusCriteria == null ? criteria : criteria.and(statusCriteria));
	}

	/** The audit trail (Audit rows with their Tool row), newest first; limited by the criteria when given. */
	public static SelectQuery getOpUtilsAuditSelectQuery(Criteria criteria)
	{
		SelectQuery query = new SelectQueryImpl(new Table("Audit"));
		query.addJoin(new Join("Audit", "Tool", new String[] {"TOOL_ID"}, new String[] {"TOOL_ID"}, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("Audit", "*"));
		query.addSelectColumn(new Column("Tool", "*"));
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column("Audit", "TIME"), false));
		return query;
	}

	/** The distinct values of an Audit column (users, actions, changed objects), of the tool given when not "all". */
	public static SelectQuery getOpUtilsAuditFilterSelectQuery(String tool, Column column)
	{
		SelectQuery query = new SelectQueryImpl(new Table("Audit"));
		query.addSelectColumn(column);
		query.setDistinct(true);
		if (IPAMAPIUtil.isNotNull(tool) && !tool.equalsIgnoreCase("all"))
		{
			query.setCriteria(new Criteria(new Column("Audit", "TOOL_ID"), tool, 0));
		}
		query.addSortColumn(new SortColumn(column, true));
		return query;
	}
}
