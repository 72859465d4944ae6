/*
 * Builds the select queries behind the switch port and DHCP reports. Two private bases hold the
 * shared joins: the switch base links each switch (SPMInputConfig) to its IP and SNMP resources
 * and, through SYSOID, to its vendor row; the port base links each port to its switch and SNMP
 * interface and sorts by switch name, then interface index. The public builders extend a fresh
 * base with their own joins, columns, criteria and grouping; every call builds a new query object,
 * so a caller's filters stay with that one query.
 */
package com.adventnet.netutils.api.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries of the switch and DHCP reports. The callers read the rows by the "TABLE.COLUMN"
 * aliases (upper case) or by the aliases set below, and add their own filters, ranges and sorts.
 */
public class ReportsAPIGetQuery {

    /**
     * Aliases each column as table and column joined by a dot and upper-cased, e.g.
     * col("SwitchPort", "IFINDEX") is read back as "SWITCHPORT.IFINDEX"; the same column name from
     * two tables, such as IFINDEX from SwitchPort and OpUtilsSNMPInterface, thus gets two distinct
     * keys.
     */
    private static Column col(String table, String column) {
        return new Column(table, column, (table + "." + column).toUpperCase());
    }

    private static void addColumns(SelectQuery query, String table, String... columns) {
        for (String column : columns) {
            query.addSelectColumn(col(table, column));
        }
    }

    /** Switches (SPMInputConfig) with their IP resource, SNMP resource and vendor. */
    private static SelectQuery getSwitchBaseQuery() {
        // Selects no columns and sets no sort, leaving both to the callers. Every join is LEFT, so
        // a switch with no IP, SNMP or OID match still yields a row, with nulls in the missing
        // tables' columns, SwitchOIDData TYPE included.
        SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
        query.addJoin(new Join("SPMInputConfig", "IPResources", new String[]{"SWITCH_ID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("SPMInputConfig", "SNMPResources", new String[]{"SWITCH_ID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
        // The vendor is reached in two hops, the switch's SYSOID to OIDData, then that OID to
        // SwitchOIDData; when SNMPResources has no row, both hops yield nulls.
        query.addJoin(new Join("SNMPResources", "OIDData", new String[]{"SYSOID"}, new String[]{"OID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("OIDData", "SwitchOIDData", new String[]{"OID"}, new String[]{"OID"}, Join.LEFT_JOIN));
        return query;
    }

    /** Ports (SwitchPort) of the switches with their interface and switch. */
    private static SelectQuery getPortBaseQuery() {
        SelectQuery query = new SelectQueryImpl(new Table("SwitchPort"));
        // The INNER join drops ports whose RESOURCEID matches no configured switch; the interface
        // join is LEFT and matches on both RESOURCEID and IFINDEX, because the same IFINDEX value
        // recurs on different devices.
        query.addJoin(new Join("SwitchPort", "SPMInputConfig", new String[]{"RESOURCEID"}, new String[]{"SWITCH_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", new String[]{"RESOURCEID", "IFINDEX"}, new String[]{"RESOURCEID", "IFINDEX"}, Join.LEFT_JOIN));
        addColumns(query, "SPMInputConfig", "CONFIG_ID", "SWITCH_ID", "SWITCHNAME");
        addColumns(query, "SwitchPort", "RESOURCEID", "IFINDEX", "PORTNO", "STATUS", "IFNAME", "IFALIASNAME", "OPERATIONALSTATUS",
                "ADMINSTATUS", "LOCATION", "AVAILABILITY", "LAST_CHANGE_TIME", "MULTIMACPORT");
        addColumns(query, "OpUtilsSNMPInterface", "IFINDEX", "IFDESCR", "IFTYPE", "IFMTU", "BAUDRATE", "IFSPEED", "DUPLEX", "PHYSADDR");
        query.addSortColumn(new SortColumn(col("SPMInputConfig", "SWITCHNAME"), true));
        query.addSortColumn(new SortColumn(col("SwitchPort", "IFINDEX"), true));
        return query;
    }

    /** Switches with their port usage (SPMSummary), task and vendor, the busiest first. */
    public static SelectQuery getSwitchesByUsage() {
        SelectQuery query = getSwitchBaseQuery();
        // Both joins are LEFT, so a switch with no SPMSummary row or no task still appears, with a
        // null PORTUSAGE that the database places by its own null ordering in the descending sort.
        query.addJoin(new Join("SPMInputConfig", "SPMSummary", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("SPMInputConfig", "GroupTaskName", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        addColumns(query, "SPMInputConfig", "CONFIG_ID", "SWITCH_ID", "SWITCHNAME", "PROBEID", "LAST_SCAN_TIME");
        addColumns(query, "IPResources", "IPADDRESS", "DNSNAME");
        addColumns(query, "SNMPResources", "SYSDESCR");
        addColumns(query, "SPMSummary", "TOTAL", "USED", "AVAILABLE", "TRANSIENT", "PORTUSAGE");
        addColumns(query, "GroupTaskName", "TASK_NAME");
        addColumns(query, "SwitchOIDData", "TYPE");
        query.addSortColumn(new SortColumn(col("SPMSummary", "PORTUSAGE"), false));
        return query;
    }

    /** All ports of all switches; callers filter on SwitchPort AVAILABILITY, switch and task. */
    public static SelectQuery getSwitchPortByStatus() {
        SelectQuery query = getPortBaseQuery();
        query.addJoin(new Join("SPMInputConfig", "GroupTaskName", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        addColumns(query, "GroupTaskName", "TASK_NAME");
        return query;
    }

    /** One row per scan task: number of switches and their summed/average port usage. */
    public static SelectQuery getSwitchesByTaskName() {
        SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
        // The INNER join leaves out switches with no task row, so they count in no group;
        // SPMSummary stays LEFT, so a task whose switches lack summaries still shows, with null
        // sums.
        query.addJoin(new Join("SPMInputConfig", "GroupTaskName", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("SPMInputConfig", "SPMSummary", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.LEFT_JOIN));
        Column taskId = col("GroupTaskName", "TASK_ID");
        Column taskName = col("GroupTaskName", "TASK_NAME");
        query.addSelectColumn(taskId);
        query.addSelectColumn(taskName);
        // SQL COUNT of a column skips nulls, so a switch with a null SWITCHNAME is not counted.
        Column count = new Column("SPMInputConfig", "SWITCHNAME").count();
        count.setColumnAlias("SPMINPUTCONFIG.SWITCHCOUNT");
        query.addSelectColumn(count);
        // The sums take the same SPMSUMMARY.<name> keys as the per-switch summary columns, e.g.
        // two switches with TOTAL 24 and 48 give SPMSUMMARY.TOTAL 72.
        for (String name : new String[]{"TOTAL", "USED", "AVAILABLE", "TRANSIENT"}) {
            Column sum = new Column("SPMSummary", name).summation();
            sum.setColumnAlias("SPMSUMMARY." + name);
            query.addSelectColumn(sum);
        }
        // Averaged, not summed: switches with PORTUSAGE 50 and 100 give 75 for their task, and SQL
        // AVG leaves switches with a null PORTUSAGE out of the average.
        Column usage = new Column("SPMSummary", "PORTUSAGE").average();
        usage.setColumnAlias("SPMSUMMARY.PORTUSAGE");
        query.addSelectColumn(usage);
        List groupBy = new ArrayList();
        // The group-by columns carry no aliases, unlike the selected ones; grouping by TASK_NAME
        // beside TASK_ID is what lets the name be selected next to the aggregates.
        groupBy.add(new Column("GroupTaskName", "TASK_ID"));
        groupBy.add(new Column("GroupTaskName", "TASK_NAME"));
        query.setGroupByClause(new GroupByClause(groupBy));
        query.addSortColumn(new SortColumn(new Column("GroupTaskName", "TASK_NAME", "GROUPTASKNAME.TASK_NAME"), false));
        return query;
    }

    /** One row per vendor (SwitchOIDData TYPE, "vendorTypeColumn") with its number of switches ("switchCountColumn"). */
    public static SelectQuery getSwitchesByVendor() {
        SelectQuery query = getSwitchBaseQuery();
        // These aliases are plain words, not TABLE.COLUMN keys. Because the base joins are LEFT,
        // switches with no SwitchOIDData match fall into one group with a null TYPE.
        query.addSelectColumn(new Column("SwitchOIDData", "TYPE", "vendorTypeColumn"));
        Column count = new Column("SPMInputConfig", "SWITCHNAME").count();
        count.setColumnAlias("switchCountColumn");
        query.addSelectColumn(count);
        List groupBy = new ArrayList();
        groupBy.add(new Column("SwitchOIDData", "TYPE"));
        query.setGroupByClause(new GroupByClause(groupBy));
        query.addSortColumn(new SortColumn(new Column("SwitchOIDData", "TYPE", "SWITCHOIDDATA.TYPE"), true));
        return query;
    }

    /** Per switch, the number of used ports ("ifIndexCount") of the interface speed given (all when null). */
    public static SelectQuery getSwitchesByIfSpeed(String ifSpeed) {
        SelectQuery query = new SelectQueryImpl(new Table("SwitchPort"));
        query.addJoin(new Join("SwitchPort", "SPMInputConfig", new String[]{"RESOURCEID"}, new String[]{"SWITCH_ID"}, Join.INNER_JOIN));
        // Unlike the port base, both joins are INNER, so a port with no interface row is counted
        // under no speed.
        query.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", new String[]{"RESOURCEID", "IFINDEX"}, new String[]{"RESOURCEID", "IFINDEX"}, Join.INNER_JOIN));
        query.addSelectColumn(col("SPMInputConfig", "SWITCHNAME"));
        query.addSelectColumn(col("OpUtilsSNMPInterface", "BAUDRATE"));
        Column count = new Column("OpUtilsSNMPInterface", "IFINDEX").count();
        count.setColumnAlias("ifIndexCount");
        query.addSelectColumn(count);
        Criteria criteria = new Criteria(new Column("SwitchPort", "STATUS"), Integer.valueOf(1), 0);
        // The speed filter is added only for a non-blank value other than "all" in any letter
        // case: null, "  " or "ALL" keep every speed, and a value with surrounding spaces passes
        // the test but is compared untrimmed.
        if (ifSpeed != null && ifSpeed.trim().length() > 0 && !ifSpeed.equalsIgnoreCase("all")) {
            criteria = criteria.and(new Criteria(new Column("OpUtilsSNMPInterface", "BAUDRATE"), ifSpeed, 0));
        }
        query.setCriteria(criteria);
        List groupBy = new ArrayList();
        // Grouping by switch and BAUDRATE gives one row per pair, e.g. a switch with used ports at
        // two speeds yields two rows, each with its own ifIndexCount.
        groupBy.add(new Column("SPMInputConfig", "SWITCHNAME"));
        groupBy.add(new Column("OpUtilsSNMPInterface", "BAUDRATE"));
        query.setGroupByClause(new GroupByClause(groupBy));
        query.addSortColumn(new SortColumn(new Column("OpUtilsSNMPInterface", "BAUDRATE"), true));
        return query;
    }

    /** Per switch, the number of used ports ("ifIypeCount") of the interface type given (all when null). */
    public static SelectQuery getSwitchesByIfType(String ifType) {
        SelectQuery query = new SelectQueryImpl(new Table("SwitchPort"));
        query.addJoin(new Join("SwitchPort", "SPMInputConfig", new String[]{"RESOURCEID"}, new String[]{"SWITCH_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", new String[]{"RESOURCEID", "IFINDEX"}, new String[]{"RESOURCEID", "IFINDEX"}, Join.INNER_JOIN));
        query.addSelectColumn(col("SPMInputConfig", "SWITCHNAME"));
        query.addSelectColumn(col("OpUtilsSNMPInterface", "IFTYPE"));
        Column count = new Column("OpUtilsSNMPInterface", "IFINDEX").count();
        // The count comes back under exactly this spelling, ifIypeCount, so it must be read by
        // that key.
        count.setColumnAlias("ifIypeCount");
        query.addSelectColumn(count);
        Criteria criteria = new Criteria(new Column("SwitchPort", "STATUS"), Integer.valueOf(1), 0);
        // Same rule as the speed filter: null, blank or "all" in any case keeps every interface
        // type; otherwise the raw ifType string is matched against IFTYPE.
        if (ifType != null && ifType.trim().length() > 0 && !ifType.equalsIgnoreCase("all")) {
            criteria = criteria.and(new Criteria(new Column("OpUtilsSNMPInterface", "IFTYPE"), ifType, 0));
        }
        query.setCriteria(criteria);
        List groupBy = new ArrayList();
        groupBy.add(new Column("SPMInputConfig", "SWITCHNAME"));
        groupBy.add(new Column("OpUtilsSNMPInterface", "IFTYPE"));
        query.setGroupByClause(new GroupByClause(groupBy));
        query.addSortColumn(new SortColumn(new Column("OpUtilsSNMPInterface", "IFTYPE"), true));
        return query;
    }

    /**
     * Used ports whose connected device answers on more than one IP address: ports joined through
     * the forwarding table (FDBTable) to the IP resources of the learned MAC addresses.
     */
    public static SelectQuery getSwitchesWithVirtualIp() {
        SelectQuery query = getPortBaseQuery();
        // Every join from port to IP resource is INNER, so only ports with a VLAN entry, a learned
        // MAC and an IPResources row for that MAC remain; the SNMP and OID joins after them are
        // LEFT.
        query.addJoin(new Join("SwitchPort", "SPMVlan", new String[]{"RESOURCEID", "IFINDEX"}, new String[]{"RESOURCEID", "IFINDEX"}, Join.INNER_JOIN));
        query.addJoin(new Join("SPMVlan", "FDBTable", new String[]{"ID"}, new String[]{"VLAN_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FDBTable", "IPResources", new String[]{"MACADDRESS"}, new String[]{"MACADDRESS"}, Join.INNER_JOIN));
        query.addJoin(new Join("IPResources", "SNMPResources", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("SNMPResources", "OIDData", new String[]{"SYSOID"}, new String[]{"OID"}, Join.LEFT_JOIN));
        addColumns(query, "IPResources", "IPADDRESS", "MACADDRESS", "DNSNAME", "ADDRINLONG");
        addColumns(query, "OIDData", "BASE_TYPE");
        // a MAC address that maps to more than one IP address in the IP resources
        SelectQuery multiIp = new SelectQueryImpl(new Table("IPResources"));
        // The HAVING test is passed inside the GroupByClause and compares each MAC's count of
        // RESOURCEID rows, not a column value.
        multiIp.addSelectColumn(new Column("IPResources", "MACADDRESS"));
        List groupBy = new ArrayList();
        groupBy.add(new Column("IPResources", "MACADDRESS"));
        multiIp.setGroupByClause(new GroupByClause(groupBy, new Criteria(new Column("IPResources", "RESOURCEID").count(), Integer.valueOf(1), 5)));
        // The outer filter tests FDBTable MACADDRESS against the subquery's MAC list, wrapped as
        // the derived column multiIpMacs; a port whose MAC has two IP resources returns two rows,
        // one per joined IPResources row.
        query.setCriteria(new Criteria(new Column("SwitchPort", "STATUS"), Integer.valueOf(1), 0)
                .and(new Criteria(new Column("FDBTable", "MACADDRESS"), new com.adventnet.ds.query.DerivedColumn("multiIpMacs", multiIp), 8)));
        return query;
    }

    /** Ports that connect stacked switches: used ports through which more than one MAC address is learned. */
    public static SelectQuery getStackedPortDetails() {
        SelectQuery query = getPortBaseQuery();
        // No VLAN or FDB join is needed here, since MULTIMACPORT is read off the port row itself;
        // it is ANDed with the STATUS test.
        query.setCriteria(new Criteria(new Column("SwitchPort", "MULTIMACPORT"), Integer.valueOf(0), 1)
                .and(new Criteria(new Column("SwitchPort", "STATUS"), Integer.valueOf(1), 0)));
        return query;
    }

    /** Ports whose administrative status is down (ifAdminStatus 2). */
    public static SelectQuery getAdministrativelyDisabledPorts() {
        SelectQuery query = getPortBaseQuery();
        // Only ADMINSTATUS is tested, so ports of any STATUS are included.
        query.setCriteria(new Criteria(new Column("SwitchPort", "ADMINSTATUS"), Integer.valueOf(2), 0));
        return query;
    }

    /** All ports with their operational status; callers filter up (1) or down (2) and the time of change. */
    public static SelectQuery getPortsByOperationalStatus() {
        // Returns the base as it is; getPortBaseQuery builds a new query on each call, so a
        // caller's filters never reach another caller.
        return getPortBaseQuery();
    }

    /** Ports with the devices learned on them: VLAN, MAC (FDBTable) and IP resource of each MAC. */
    public static SelectQuery getConnectedDetailsQuery() {
        SelectQuery query = getPortBaseQuery();
        // LEFT joins keep ports with no VLAN or learned MAC as one row with nulls; otherwise a
        // port repeats once per VLAN, MAC and matching IP resource.
        query.addJoin(new Join("SwitchPort", "SPMVlan", new String[]{"RESOURCEID", "IFINDEX"}, new String[]{"RESOURCEID", "IFINDEX"}, Join.LEFT_JOIN));
        query.addJoin(new Join("SPMVlan", "FDBTable", new String[]{"ID"}, new String[]{"VLAN_ID"}, Join.LEFT_JOIN));
        // IPResources is joined under the alias IPResources1, so its select columns must name that
        // alias and come back under IPRESOURCES1.* keys, e.g. IPRESOURCES1.LASTALIVETIME.
        query.addJoin(new Join(new Table("FDBTable"), new Table("IPResources", "IPResources1"), new String[]{"MACADDRESS"}, new String[]{"MACADDRESS"}, Join.LEFT_JOIN));
        addColumns(query, "SPMVlan", "ID", "VLAN", "VLAN_NAME");
        addColumns(query, "FDBTable", "MACADDRESS");
        for (String name : new String[]{"RESOURCEID", "IPADDRESS", "DNSNAME", "MACADDRESS", "LASTALIVETIME"}) {
            query.addSelectColumn(new Column("IPResources1", name, ("IPResources1." + name).toUpperCase()));
        }
        return query;
    }

    /** Switches with IP, DNS name, task, vendor, scan time and port summary. */
    public static SelectQuery getSwitchesList() {
        SelectQuery query = getSwitchBaseQuery();
        query.addJoin(new Join("SPMInputConfig", "GroupTaskName", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("SPMInputConfig", "SPMSummary", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.LEFT_JOIN));
        // The SwitchPort and interface joins add no selected columns but repeat each switch once
        // per port; setDistinct(true) then folds those identical rows back together.
        query.addJoin(new Join("SPMInputConfig", "SwitchPort", new String[]{"SWITCH_ID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", new String[]{"RESOURCEID", "IFINDEX"}, new String[]{"RESOURCEID", "IFINDEX"}, Join.LEFT_JOIN));
        addColumns(query, "SPMInputConfig", "CONFIG_ID", "SWITCH_ID", "SWITCHNAME", "LAST_SCAN_TIME", "REMARKS");
        addColumns(query, "IPResources", "IPADDRESS", "DNSNAME");
        addColumns(query, "GroupTaskName", "TASK_NAME");
        addColumns(query, "SwitchOIDData", "TYPE");
        addColumns(query, "SPMSummary", "TOTAL", "USED", "AVAILABLE", "TRANSIENT");
        query.setDistinct(true);
        query.addSortColumn(new SortColumn(col("SPMInputConfig", "SWITCHNAME"), true));
        return query;
    }

    /** Addresses of the DHCP scopes with their scope, server and the IP/SNMP resource of the address. */
    public static SelectQuery getDHCPIPAddresses() {
        SelectQuery query = new SelectQueryImpl(new Table("DHCPResources"));
        // Addresses whose scope or server row is missing are dropped by the INNER joins;
        // IPResources is LEFT joined on AddrInLong = ADDRINLONG, so an address with no resource
        // row keeps null resource and SNMP columns.
        query.addJoin(new Join("DHCPResources", "DHCPScopes", new String[]{"DHCPScopeID"}, new String[]{"DHCPScopeID"}, Join.INNER_JOIN));
        query.addJoin(new Join("DHCPScopes", "DHCPServers", new String[]{"DHCPServerID"}, new String[]{"DHCPServerID"}, Join.INNER_JOIN));
        query.addJoin(new Join("DHCPResources", "IPResources", new String[]{"AddrInLong"}, new String[]{"ADDRINLONG"}, Join.LEFT_JOIN));
        query.addJoin(new Join("IPResources", "SNMPResources", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
        // Mixed-case columns come back upper-cased, e.g. LeaseExpiryDate as
        // DHCPRESOURCES.LEASEEXPIRYDATE.
        addColumns(query, "DHCPResources", "DHCPScopeID", "AddrInLong", "ISLEASED", "ISRESERVED", "LeaseExpiryDate", "DHCPClientName", "DHCPClientOwner", "DHCPClientComment");
        addColumns(query, "DHCPScopes", "ScopeName", "ScopeAddress");
        addColumns(query, "DHCPServers", "DHCPServerID", "ServerAddress");
        addColumns(query, "IPResources", "RESOURCEID", "MACADDRESS", "DNSNAME", "STATUS", "LASTUPDATETIME");
        addColumns(query, "SNMPResources", "SYSLOCATION", "SYSDESCR");
        query.addSortColumn(new SortColumn(col("DHCPResources", "AddrInLong"), true));
        return query;
    }
}
