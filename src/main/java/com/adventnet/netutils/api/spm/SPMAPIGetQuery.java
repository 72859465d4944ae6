/*
 * Builds, but never runs, persistence-layer SelectQuery objects that read switch configurations,
 * per-switch port summaries, ports, VLANs, forwarding-table MAC entries, alerts, port history and
 * audit rows. Each query starts from one base table and reaches the others through joins. Every
 * method is static, builds a fresh query per call and shares nothing but the logger, so calls may
 * come in any order and callers may add criteria, ranges or sort columns afterwards.
 * getPortDetailsSearchSelectQuery is layered on getSearchPortViewSelectQuery, and the search and
 * view builders also add columns from optional custom-field tables when their table definitions
 * exist. Failures are handled per method: some log and return a partly built query, two return
 * null, and the rest let the exception reach the caller.
 */
package com.adventnet.netutils.api.spm;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class SPMAPIGetQuery {
	/**
	 * Shared by every catch block in the class. Each call passes the exception as the {0} message
	 * parameter of Logger.log, so only its toString text lands in the log record, not its stack
	 * trace; the blocks that also call printStackTrace write the trace to standard error.
	 */
	private static Logger logger = Logger.getLogger("OpUtilsAPI");
	
	/**
	 * Builds the main switch listing: one row per SPMInputConfig entry, widened by left joins so a
	 * switch still appears when its IP, SNMP, summary, tree, task or credential rows are missing.
	 * Select aliases are written as "Table.COLUMN" so readers can tell apart columns that share a
	 * name, such as CONFIG_ID from SPMInputConfig, SPMSummary and SPMTreeToSwitch. If anything
	 * throws, the warning is logged and the query is returned with whatever joins and columns were
	 * added before the failure.
	 */
	public static SelectQuery getSwitchViewSelectQuery() {
		SelectQuery selectQuery = new SelectQueryImpl(new Table("SPMInputConfig"));
		try {
			// IPResources here and SNMPResources below are both matched from
			// SPMInputConfig.SWITCH_ID to their RESOURCEID, so both describe the same device from
			// different tables.
			selectQuery.addJoin(new Join("SPMInputConfig", "IPResources", new String[] { "SWITCH_ID" },new String[] { "RESOURCEID" }, Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("SPMInputConfig", "GroupTaskName", new String[] { "TASK_ID" },new String[] { "TASK_ID" }, Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("SPMInputConfig", "SNMPResources",new String[] { "SWITCH_ID" }, new String[] { "RESOURCEID" }, Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("SPMInputConfig", "SPMSummary", new String[] { "CONFIG_ID" },new String[] { "CONFIG_ID" }, Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("SPMInputConfig", "SPMTreeToSwitch", new String[] { "CONFIG_ID" },new String[] { "CONFIG_ID" }, Join.LEFT_JOIN));
			// SPMTreeRelation is reached only through SPMTreeToSwitch.GID and none of its columns
			// is selected, so it contributes only to criteria a caller adds on it.
			selectQuery.addJoin(new Join("SPMTreeToSwitch", "SPMTreeRelation", new String[] { "GID" },new String[] { "GID" }, Join.LEFT_JOIN));
			// The chain SNMPResources.SYSOID to OIDData.OID to SwitchOIDData.OID supplies
			// SwitchOIDData.TYPE for the switch's SNMP object identifier; because these are left
			// joins, an unknown OID leaves TYPE null instead of dropping the switch.
			selectQuery.addJoin(new Join("SNMPResources", "OIDData",new String[]{"SYSOID"},new String[] {"OID"},Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("OIDData", "SwitchOIDData",new String[]{"OID"},new String[] {"OID"},Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("SPMInputConfig","CredentialManager",new String[] { "CREDENTIALID" },new String[] { "CREDENTIALID" },Join.LEFT_JOIN));
			// Passes a null range, so this builder sets no row window; paging is left to whoever
			// runs the query.
			selectQuery.setRange(null);
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID", "SPMInputConfig.CONFIG_ID"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID", "SPMInputConfig.SWITCH_ID"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "TASK_ID", "SPMInputConfig.TASK_ID"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "LAST_SCAN_TIME", "SPMInputConfig.LAST_SCAN_TIME"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME", "SPMInputConfig.SWITCHNAME"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "ROUTERNAME", "SPMInputConfig.ROUTERNAME"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "STATUS", "SPMInputConfig.STATUS"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "OWNER", "SPMInputConfig.OWNER"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig","SNMPSWEEPENABLED","SPMInputConfig.SNMPSWEEPENABLED"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig","SYSDETAILS","SPMInputConfig.SYSDETAILS"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig","SNMP_VERSION","SPMInputConfig.SNMP_VERSION"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig","ARPDETAILS","SPMInputConfig.ARPDETAILS"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig","REMARKS","SPMInputConfig.REMARKS"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig","REMARKS_I18NKEY","SPMInputConfig.REMARKS_I18NKEY"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig","REMARKS_I18NARGS","SPMInputConfig.REMARKS_I18NARGS"));
			selectQuery.addSelectColumn(new Column("IPResources","RESOURCEID","IPResources.RESOURCEID"));
			selectQuery.addSelectColumn(new Column("IPResources","IPADDRESS","IPResources.IPADDRESS"));
			selectQuery.addSelectColumn(new Column("IPResources","DNSNAME","IPResources.DNSNAME"));
			selectQuery.addSelectColumn(new Column("IPResources","ADDRINLONG","IPResources.ADDRINLONG"));
			selectQuery.addSelectColumn(new Column("IPResources","MACADDRESS","IPResources.MACADDRESS"));
			selectQuery.addSelectColumn(new Column("GroupTaskName", "TASK_ID","GroupTaskName.TASK_ID"));
			selectQuery.addSelectColumn(new Column("GroupTaskName", "TASK_NAME","GroupTaskName.TASK_NAME"));
			selectQuery.addSelectColumn(new Column("GroupTaskName", "OWNER","GroupTaskName.OWNER"));
			// SPMSummary.CONFIG_ID is selected separately from SPMInputConfig.CONFIG_ID; under the
			// left join it is null when the switch has no summary row, which lets a reader detect
			// that case.
			selectQuery.addSelectColumn(new Column("SPMSummary", "CONFIG_ID","SPMSummary.CONFIG_ID"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "USED","SPMSummary.USED"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "AVAILABLE","SPMSummary.AVAILABLE"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "TRANSIENT","SPMSummary.TRANSIENT"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "TOTAL","SPMSummary.TOTAL"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "VLAN_COUNT","SPMSummary.VLAN_COUNT"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "PORTUSAGE","SPMSummary.PORTUSAGE"));
			selectQuery.addSelectColumn(new Column("SNMPResources", "RESOURCEID","SNMPResources.RESOURCEID"));
			selectQuery.addSelectColumn(new Column("SNMPResources", "SYSDESCR","SNMPResources.SYSDESCR"));
			selectQuery.addSelectColumn(new Column("SNMPResources", "SYSNAME","SNMPResources.SYSNAME"));
			selectQuery.addSelectColumn(new Column("SNMPResources", "SYSCONTACT","SNMPResources.SYSCONTACT"));
			selectQuery.addSelectColumn(new Column("SNMPResources","SYSLOCATION","SNMPResources.SYSLOCATION"));
			selectQuery.addSelectColumn(new Column("SNMPResources","SYSUPTIME","SNMPResources.SYSUPTIME"));
			selectQuery.addSelectColumn(new Column("SPMTreeToSwitch","CONFIG_ID","SPMTreeToSwitch.CONFIG_ID"));
			selectQuery.addSelectColumn(new Column("SPMTreeToSwitch","GID","SPMTreeToSwitch.GID"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "EXCLUDEPORTCNT","SPMSummary.EXCLUDEPORTCNT"));
			selectQuery.addSelectColumn(new Column("SwitchOIDData", "TYPE","SwitchOIDData.TYPE"));	
			selectQuery.addSelectColumn(new Column("SPMInputConfig","PROBEID","SPMInputConfig.PROBEID"));			
			selectQuery.addSelectColumn(new Column("CredentialManager","CREDENTIALID","CredentialManager.CREDENTIALID"));	
			selectQuery.addSelectColumn(new Column("CredentialManager","CREDENTIALNAME","CredentialManager.CREDENTIALNAME"));	
			
			// Unlike the left joins above, the joins in both branches are inner joins, so in
			// either mode switches whose PROBEID finds no match are dropped from the result. When
			// NmsUtil.isMSPCentral is set, PROBEID is matched to
			// CustomerToRegionalServerMap.REGIONALSERVERID, then to RegionalServerInfo by STARTID,
			// then to ManagedObject by NAME, which supplies CUSTOMERID and DISPLAYNAME.
			if(NmsUtil.isMSPCentral){
				selectQuery.addJoin(new Join("SPMInputConfig","CustomerToRegionalServerMap",new String[] { "PROBEID" },new String[] { "REGIONALSERVERID" },Join.INNER_JOIN));
				// This alias is spelled "CustomerToRegionalServerMap.customerID" in mixed case, so
				// readers must use that exact spelling.
				selectQuery.addSelectColumn(new Column("CustomerToRegionalServerMap","CUSTOMERID","CustomerToRegionalServerMap.customerID"));
				selectQuery.addJoin(new Join("CustomerToRegionalServerMap","RegionalServerInfo",new String[] { "REGIONALSERVERID" }, new String[] { "STARTID" },Join.INNER_JOIN));
				selectQuery.addJoin(new Join("RegionalServerInfo","ManagedObject",new String[] { "NAME" }, new String[] { "NAME" },Join.INNER_JOIN));
				selectQuery.addSelectColumn(new Column("ManagedObject", "DISPLAYNAME","ManagedObject.DISPLAYNAME"));
			}else if(NmsUtil.getServerRole() == 1){
				// Reached only when isMSPCentral is false and getServerRole() returns 1. The ON
				// condition pairs a column-to-column match on PROBEID with a constant test TYPE =
				// "Region", so other ManagedObject rows never join; for any other role no
				// ManagedObject join is added and DISPLAYNAME is not selected.
				Criteria spmCriteria = new Criteria(new Column("SPMInputConfig","PROBEID"), new Column("ManagedObject","PROBEID"),QueryConstants.EQUAL);
				spmCriteria = spmCriteria.and(new Criteria(new Column("ManagedObject","TYPE"),"Region",QueryConstants.EQUAL));
				selectQuery.addJoin(new Join("SPMInputConfig","ManagedObject",spmCriteria,Join.INNER_JOIN));
				selectQuery.addSelectColumn(new Column("ManagedObject", "DISPLAYNAME","ManagedObject.DISPLAYNAME"));
			}				
			// get data from the SPM Switch Level table
			TableDefinition tDef = MetaDataUtil.getTableDefinitionByName("SPMSwitchLevelCustomField");
			// A null definition means the optional custom-field table does not exist, and the
			// query is returned without custom columns.
			if (tDef != null) {
				List columnList = new ArrayList();
				// The join is declared from IPResources to SPMSwitchLevelCustomField, but its ON
				// condition compares SPMInputConfig.CONFIG_ID with the custom table's CONFIG_ID,
				// so custom rows line up by switch configuration.
				Criteria cfCriteria = new Criteria(new Column("SPMInputConfig","CONFIG_ID"), new Column("SPMSwitchLevelCustomField","CONFIG_ID"),QueryConstants.EQUAL);
				Join cfJoin = new Join(new Table("IPResources"),
						new Table("SPMSwitchLevelCustomField"), cfCriteria,
						Join.LEFT_JOIN);
				selectQuery.addJoin(cfJoin);
				List cfColumnList = tDef.getColumnNames();
				Iterator iterator = cfColumnList.iterator();
				// Skips the first name returned by getColumnNames, so that column is never
				// selected while every later column is. On a definition with no columns this
				// next() throws NoSuchElementException, which the outer catch logs.
				iterator.next();
				while (iterator.hasNext()) {
					String columnName = (String) iterator.next();
					// Example: a custom column named NOTES would be selected under the alias
					// "SPMSwitchLevelCustomField.NOTES".
					String columnName1="SPMSwitchLevelCustomField." + columnName;
					// here we have given the alias names for conflicting field names
					columnList.add(new Column("SPMSwitchLevelCustomField",columnName,columnName1));
				}
				// Columns are gathered in a list and added only after the loop, so a failure
				// inside the loop adds none of them.
				selectQuery.addSelectColumns(columnList);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception due to getSwitchViewSelectQuery Select Query{0}",ex);
		}
		return selectQuery;
	}	
	
	/**
	 * Builds a free-text switch search over a smaller column set than getSwitchViewSelectQuery,
	 * ordered by SPMInputConfig.SWITCH_ID. One search term is OR-ed across the switch name, IP
	 * address, DNS name, MAC address, SNMP sysDescr and sysName, plus any searchable custom-field
	 * columns. The combined criteria is set on the query only at the end of the try block, so if
	 * anything throws before that, the query is returned after logging with no criteria at all.
	 */
	public static SelectQuery getSwitchSelectQueryForSearch(String searchValue, String isExactMatch) {
		SelectQuery selectQuery = new SelectQueryImpl(new Table("SPMInputConfig"));
		try {
			selectQuery.addJoin(new Join("SPMInputConfig", "SPMSummary", new String[] { "CONFIG_ID" },new String[] { "CONFIG_ID" }, Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("SPMInputConfig", "IPResources", new String[] { "SWITCH_ID" },new String[] { "RESOURCEID" }, Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("SPMInputConfig", "SNMPResources",new String[] { "SWITCH_ID" }, new String[] { "RESOURCEID" }, Join.LEFT_JOIN));
			selectQuery.addSortColumn(new SortColumn(new Column("SPMInputConfig","SWITCH_ID"),true));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID", "SPMInputConfig.CONFIG_ID"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID", "SPMInputConfig.SWITCH_ID"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "LAST_SCAN_TIME", "SPMInputConfig.LAST_SCAN_TIME"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME", "SPMInputConfig.SWITCHNAME"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "STATUS", "SPMInputConfig.STATUS"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig","REMARKS","SPMInputConfig.REMARKS"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig","REMARKS_I18NKEY","SPMInputConfig.REMARKS_I18NKEY"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig","REMARKS_I18NARGS","SPMInputConfig.REMARKS_I18NARGS"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "CONFIG_ID","SPMSummary.CONFIG_ID"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "USED","SPMSummary.USED"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "AVAILABLE","SPMSummary.AVAILABLE"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "TRANSIENT","SPMSummary.TRANSIENT"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "TOTAL","SPMSummary.TOTAL"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "VLAN_COUNT","SPMSummary.VLAN_COUNT"));
			selectQuery.addSelectColumn(new Column("SPMSummary", "PORTUSAGE","SPMSummary.PORTUSAGE"));
			selectQuery.addSelectColumn(new Column("IPResources","RESOURCEID","IPResources.RESOURCEID"));
			selectQuery.addSelectColumn(new Column("IPResources","IPADDRESS","IPResources.IPADDRESS"));
			selectQuery.addSelectColumn(new Column("IPResources","DNSNAME","IPResources.DNSNAME"));
			selectQuery.addSelectColumn(new Column("IPResources","MACADDRESS","IPResources.MACADDRESS"));
			selectQuery.addSelectColumn(new Column("SNMPResources", "RESOURCEID","SNMPResources.RESOURCEID"));
			selectQuery.addSelectColumn(new Column("SNMPResources", "SYSDESCR","SNMPResources.SYSDESCR"));
			selectQuery.addSelectColumn(new Column("SNMPResources", "SYSNAME","SNMPResources.SYSNAME"));
			selectQuery.addSelectColumn(new Column("SNMPResources", "SYSUPTIME","SNMPResources.SYSUPTIME"));
			// srcStr is the form used for every text comparison; searchValue stays raw for the
			// numeric check on custom columns below.
			String srcStr=searchValue;
			int searchConstrains=QueryConstants.EQUAL;
			// Only the literal "Exact_Match", in any case, keeps EQUAL on the raw value; a value
			// for which IPAMAPIUtil.isNull is true, or any other value, switches to LIKE with the
			// text wrapped in "*" wildcards. Example: searchValue "core" with isExactMatch null
			// gives LIKE "*core*"; with "EXACT_MATCH" it gives EQUAL "core".
			if (IPAMAPIUtil.isNull(isExactMatch) || !isExactMatch.equalsIgnoreCase("Exact_Match")) {
				searchConstrains=QueryConstants.LIKE;
				srcStr="*"+searchValue+"*";
			}
			// Every term uses the same srcStr and operator, so in LIKE mode a row matches when any
			// one of these six columns contains the text.
			Criteria switchCri = new Criteria(new Column("SPMInputConfig","SWITCHNAME"), srcStr, searchConstrains, false);
			switchCri  = switchCri .or(new Column("IPResources","IPADDRESS"), srcStr, searchConstrains, false);
			switchCri  = switchCri .or(new Column("IPResources","DNSNAME"), srcStr, searchConstrains, false);
			switchCri  = switchCri .or(new Column("IPResources","MACADDRESS"), srcStr, searchConstrains, false);
			switchCri  = switchCri .or(new Column("SNMPResources", "SYSDESCR"), srcStr, searchConstrains, false);
			switchCri  = switchCri .or(new Column("SNMPResources", "SYSNAME"), srcStr, searchConstrains, false);

			// get data from the SPM Switch Level table
			TableDefinition tDef = MetaDataUtil.getTableDefinitionByName("SPMSwitchLevelCustomField");
			if (tDef != null) {
				List columnList = new ArrayList();
				String switchLevelTb="SPMSwitchLevelCustomField";
				Table customFieldTable =  new Table(switchLevelTb,switchLevelTb);
				// Adds the join only if the query's table list does not already hold a Table with
				// this name and alias, so the custom table is never joined twice; nothing earlier
				// in this method adds it.
				if (!(selectQuery.getTableList()).contains(customFieldTable)){
					Criteria cfCriteria = new Criteria(new Column("SPMInputConfig","CONFIG_ID"), new Column(switchLevelTb,"CONFIG_ID"),QueryConstants.EQUAL);
					Join cfJoin = new Join(new Table("IPResources"),new Table(switchLevelTb), cfCriteria,Join.LEFT_JOIN);
					selectQuery.addJoin(cfJoin);
				}
				List cfColumnList = tDef.getColumnNames();
				Iterator iterator = cfColumnList.iterator();
				// As in getSwitchViewSelectQuery, the first custom column is skipped; each later
				// column is selected and, depending on its type, also added to the search.
				iterator.next();
				while (iterator.hasNext()) {
					String columnName = (String) iterator.next();
					String columnName1=switchLevelTb+"." + columnName;
					// here we have given the alias names for conflicting field names
					columnList.add(new Column(switchLevelTb,columnName,columnName1));
					// The type name from the table definition decides how a column joins the OR
					// chain. CHAR columns get the same text comparison as the fixed columns,
					// BIGINT columns get a numeric EQUAL only for an all-digit search value, and
					// columns of any other type are selected but not searched.
					String dataType = tDef.getColumnType(columnName.trim());
					if (dataType.equalsIgnoreCase("CHAR")) {
						switchCri  = switchCri .or(new Column(switchLevelTb,columnName,columnName1), srcStr, searchConstrains, false);
					} else if (dataType.equalsIgnoreCase("BIGINT")) {
						// The digit check uses the raw searchValue, not the wildcard form, and the
						// comparison is EQUAL even in LIKE mode. Example: "1024" adds column =
						// 1024, while "10.24" or "abc" adds nothing. A digit string too long for a
						// long makes parseLong throw NumberFormatException, which reaches the
						// outer catch before setCriteria runs.
						if (Pattern.matches("\\d+", searchValue)) {
							switchCri  = switchCri .or(new Column(switchLevelTb,columnName,columnName1), Long.parseLong(searchValue),QueryConstants.EQUAL, false);
						}
					}
				}
				selectQuery.addSelectColumns(columnList);
			}
			// Set once after every OR term is collected; it replaces nothing, since no criteria
			// was set earlier in this method.
			selectQuery.setCriteria(switchCri );
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception due to getSwitchSelectQueryForSearch Select Query{0}",ex);
		}	
		return selectQuery;
	}	
	
	/**
	 * Builds the per-port view: one row per OpUtilsSNMPInterface entry whose RESOURCEID matches an
	 * SPMInputConfig.SWITCH_ID, because that is the only inner join. SwitchPort is matched on both
	 * RESOURCEID and IFINDEX, so interfaces without a SwitchPort row still appear with null port
	 * columns. Unlike the switch builders, this one returns null on any exception, so callers must
	 * check for null before adding criteria.
	 */
	public static SelectQuery getPortViewSelectQuery (){
		try {
			SelectQuery query = new SelectQueryImpl(new Table("OpUtilsSNMPInterface"));
			
			Join join = new Join("OpUtilsSNMPInterface","SwitchPort",new String []{"RESOURCEID","IFINDEX"},new String[]{"RESOURCEID","IFINDEX"},Join.LEFT_JOIN);
			query.addJoin(join);			
			join = new Join("OpUtilsSNMPInterface","SPMInputConfig",new String [] {"RESOURCEID"},new String[] {"SWITCH_ID"},Join.INNER_JOIN);
			query.addJoin(join);			
			join = new Join("SPMInputConfig","OpUtilsResources",new String [] {"SWITCH_ID"},new String[] {"RESOURCEID"},Join.LEFT_JOIN);
			query.addJoin(join);
			join = new Join(new Table("SPMInputConfig"),new Table("GroupTaskName"), new String[]{"TASK_ID"},new String[]{"TASK_ID"}, Join.LEFT_JOIN);
			query.addJoin(join);
			// IPResources is used here under the alias IPResources1, reached from the switch's
			// OpUtilsResources row; every select column and the Owner join below refer to that
			// alias rather than to the plain table name.
			join = new Join(new Table("OpUtilsResources"), new Table("IPResources","IPResources1"), new String[]{"RESOURCEID"},new String[]{"RESOURCEID"}, Join.LEFT_JOIN);
			query.addJoin(join);
			join = new Join("OpUtilsSNMPInterface","SNMPResources",new String [] {"RESOURCEID"},new String[] {"RESOURCEID"},Join.LEFT_JOIN);
			query.addJoin(join);
			join = new Join("SNMPResources","OIDData",new String [] {"SYSOID"},new String[] {"OID"},Join.LEFT_JOIN);
			query.addJoin(join);
			join = new Join("OIDData","SwitchOIDData",new String []{"OID"},new String[]{"OID"},Join.LEFT_JOIN);
			query.addJoin(join);
			// Owner is matched by name, IPResources1.LOGGED_ON_USER against Owner.NAME, so the
			// owner columns are null when no owner of that name exists.
			join = new Join(new Table("IPResources","IPResources1"),new Table("Owner"), new String[]{"LOGGED_ON_USER"},new String[]{"NAME"}, Join.LEFT_JOIN);
			query.addJoin(join);

			query.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID", "SPMInputConfig.CONFIG_ID"));
			query.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID", "SPMInputConfig.SWITCH_ID"));
			query.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME", "SPMInputConfig.SWITCHNAME"));
			query.addSelectColumn(new Column("SPMInputConfig", "ROUTERNAME", "SPMInputConfig.ROUTERNAME"));
			query.addSelectColumn(new Column("SPMInputConfig", "STATUS", "SPMInputConfig.STATUS"));
			query.addSelectColumn(new Column("SPMInputConfig", "LAST_SCAN_TIME", "SPMInputConfig.LAST_SCAN_TIME"));
			query.addSelectColumn(new Column("SPMInputConfig", "OWNER", "SPMInputConfig.OWNER"));
			query.addSelectColumn(new Column("SPMInputConfig", "SNMP_VERSION", "SPMInputConfig.SNMP_VERSION"));
			query.addSelectColumn(new Column("GroupTaskName", "TASK_ID","GroupTaskName.TASK_ID"));
			query.addSelectColumn(new Column("GroupTaskName", "TASK_NAME","GroupTaskName.TASK_NAME"));
			query.addSelectColumn(new Column("GroupTaskName", "OWNER","GroupTaskName.OWNER"));
			// OpUtilsResources.RESOURCEID is published as "Resources.RESOURCEID" and the
			// OpUtilsSNMPInterface columns as "SNMPInterface.*", so readers must use these
			// prefixes rather than the table names.
			query.addSelectColumn(new Column("OpUtilsResources","RESOURCEID","Resources.RESOURCEID"));
			query.addSelectColumn(new Column("IPResources1","RESOURCEID","IPResources1.RESOURCEID"));
			query.addSelectColumn(new Column("IPResources1","IP_INDEX","IPResources1.IP_INDEX"));
			query.addSelectColumn(new Column("IPResources1","IPADDRESS","IPResources1.IPADDRESS"));
			query.addSelectColumn(new Column("IPResources1","ADDRINLONG","IPResources1.ADDRINLONG"));
			query.addSelectColumn(new Column("IPResources1","MACADDRESS","IPResources1.MACADDRESS"));
			query.addSelectColumn(new Column("IPResources1","OUI","IPResources1.OUI"));
			query.addSelectColumn(new Column("IPResources1","DNSNAME","IPResources1.DNSNAME"));
			query.addSelectColumn(new Column("IPResources1","LASTUPDATETIME","IPResources1.LASTUPDATETIME"));
			query.addSelectColumn(new Column("IPResources1","LASTALIVETIME","IPResources1.LASTALIVETIME"));
			query.addSelectColumn(new Column("IPResources1","STATUS","IPResources1.STATUS"));
			query.addSelectColumn(new Column("IPResources1","LOGGED_ON_USER","IPResources1.LOGGED_ON_USER"));
			query.addSelectColumn(new Column("SNMPResources","RESOURCEID","SNMPResources.RESOURCEID"));
			query.addSelectColumn(new Column("SNMPResources","SYSDESCR","SNMPResources.SYSDESCR"));
			query.addSelectColumn(new Column("SNMPResources","SYSOID","SNMPResources.SYSOID"));
			query.addSelectColumn(new Column("SNMPResources","SYSNAME","SNMPResources.SYSNAME"));
			query.addSelectColumn(new Column("SNMPResources","SYSLOCATION","SNMPResources.SYSLOCATION"));
			query.addSelectColumn(new Column("OpUtilsSNMPInterface","RESOURCEID","SNMPInterface.RESOURCEID"));
			query.addSelectColumn(new Column("OpUtilsSNMPInterface","IFINDEX","SNMPInterface.IFINDEX"));
			query.addSelectColumn(new Column("OpUtilsSNMPInterface","PHYSADDR","SNMPInterface.PHYSADDR"));
			query.addSelectColumn(new Column("OpUtilsSNMPInterface","IFSPEED","SNMPInterface.IFSPEED"));
			query.addSelectColumn(new Column("OpUtilsSNMPInterface","IFDESCR","SNMPInterface.IFDESCR"));
			query.addSelectColumn(new Column("OpUtilsSNMPInterface","IFTYPE","SNMPInterface.IFTYPE"));
			query.addSelectColumn(new Column("OpUtilsSNMPInterface","IFMTU","SNMPInterface.IFMTU"));
			query.addSelectColumn(new Column("OpUtilsSNMPInterface","DUPLEX","SNMPInterface.DUPLEX"));
			query.addSelectColumn(new Column("SwitchPort","RESOURCEID","SwitchPort.RESOURCEID"));
			query.addSelectColumn(new Column("SwitchPort","IFINDEX","SwitchPort.IFINDEX"));
			query.addSelectColumn(new Column("SwitchPort","PORTNO","SwitchPort.PORTNO"));
			query.addSelectColumn(new Column("SwitchPort","STATUS","SwitchPort.STATUS"));
			query.addSelectColumn(new Column("SwitchPort","OPERATIONALSTATUS","SwitchPort.OPERATIONALSTATUS"));
			query.addSelectColumn(new Column("SwitchPort","LAST_CHANGE_TIME","SwitchPort.LAST_CHANGE_TIME"));
			query.addSelectColumn(new Column("SwitchPort","IFNAME","SwitchPort.IFNAME"));
			query.addSelectColumn(new Column("SwitchPort","AVAILABILITY","SwitchPort.AVAILABILITY"));
			query.addSelectColumn(new Column("SwitchPort","LOCATION","SwitchPort.LOCATION"));
			query.addSelectColumn(new Column("SwitchPort","ADMINSTATUS","SwitchPort.ADMINSTATUS"));
			query.addSelectColumn(new Column("SwitchPort","IFALIASNAME","SwitchPort.IFALIASNAME"));
			query.addSelectColumn(new Column("SwitchPort","MULTIMACPORT","SwitchPort.MULTIMACPORT"));
			query.addSelectColumn(new Column("SwitchOIDData", "TYPE","SwitchOIDData.TYPE"));
			query.addSelectColumn(new Column("Owner", "OWNERID","Owner.OWNERID"));
			query.addSelectColumn(new Column("Owner", "NAME","Owner.NAME"));
			query.addSelectColumn(new Column("Owner", "DESIGNATION","Owner.DESIGNATION"));
			query.addSelectColumn(new Column("Owner", "LOCATION","Owner.LOCATION"));
			query.addSelectColumn(new Column("Owner", "PHON_NUMBER","Owner.PHON_NUMBER"));
			query.addSelectColumn(new Column("Owner", "EMAIL","Owner.EMAIL"));
			return query;
		} catch (Exception ex){
			logger.log(Level.WARNING,"Exception occured in getPortViewSelectQuery() in SPMAPIGetQuery.java ==>{0} ",ex);
			ex.printStackTrace();
			return null;
		}
	}
		
	/**
	 * Builds a join-only skeleton with no select columns, rooted at SPMInputConfig and reaching
	 * SwitchPort through OpUtilsResources and OpUtilsSNMPInterface; the caller must add the
	 * columns, such as an aggregate, and any criteria. All joins are left joins, so a switch with
	 * no interfaces still contributes one row with null port columns. Like getPortViewSelectQuery,
	 * it returns null on exception.
	 */
	public static SelectQuery getPortViewCountSelectQuery (){
		try {
			SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
			
			Join join = new Join("SPMInputConfig","OpUtilsResources",new String [] {"SWITCH_ID"},new String[]{"RESOURCEID"},Join.LEFT_JOIN);
			query.addJoin(join);
			join = new Join(new Table("SPMInputConfig"),new Table("GroupTaskName"), new String[]{"TASK_ID"},new String[]{"TASK_ID"}, Join.LEFT_JOIN);
			query.addJoin(join);
			// GroupTaskName, SPMTreeToSwitch and the IPResources1 alias contribute no columns
			// here; they are joined so a caller's criteria can refer to task, tree GID or address
			// columns.
			join = new Join(new Table("SPMInputConfig"),new Table("SPMTreeToSwitch"), new String[]{"CONFIG_ID"},new String[]{"CONFIG_ID"}, Join.LEFT_JOIN);
			query.addJoin(join);
			join = new Join(new Table("OpUtilsResources"), new Table("IPResources","IPResources1"), new String[]{"RESOURCEID"},new String[]{"RESOURCEID"}, Join.LEFT_JOIN);
			query.addJoin(join);
			join = new Join("OpUtilsResources","SNMPResources",new String [] {"RESOURCEID"},new String[] {"RESOURCEID"},Join.LEFT_JOIN);
			query.addJoin(join);
			join = new Join("OpUtilsResources","OpUtilsSNMPInterface",new String [] {"RESOURCEID"},new String[] {"RESOURCEID"},Join.LEFT_JOIN);
			query.addJoin(join);
			// SwitchPort is matched on both RESOURCEID and IFINDEX of the interface, so each
			// interface pairs with the port row of the same index.
			join = new Join("OpUtilsSNMPInterface","SwitchPort",new String []{"RESOURCEID","IFINDEX"},new String[]{"RESOURCEID","IFINDEX"},Join.LEFT_JOIN);
			query.addJoin(join);
					
			return query;
		} catch (Exception ex){
			logger.log(Level.WARNING,"Exception occured in getPortViewCountSelectQuery() in SPMAPIGetQuery.java ==>{0} ",ex);
			ex.printStackTrace();
			return null;
		}
	}	
	
	/**
	 * Builds the audit listing for the tool id "SWITCH_PORT_MAPPER". The inner join to
	 * IntegerCategorySet, aliased C1, keeps only audit rows whose ACTION value has an entry in the
	 * "Audit_Status" set, and supplies that entry's icon, color and description. There is no try
	 * block, so any exception from the query API reaches the caller.
	 */
	public static SelectQuery getSPMAuditSelectQuery(){ 
		SelectQuery query = new SelectQueryImpl(new Table("Audit")); 
		// Both conditions sit in the join's ON clause rather than in the WHERE clause, so only
		// "Audit_Status" category rows can pair with an audit row.
		Criteria startCriteria = new Criteria(new Column("C1","SETNAME"), "Audit_Status", QueryConstants.EQUAL); 
		Criteria endCriteria = new Criteria(new Column("C1","INTVAL"), new Column("Audit", "ACTION"), QueryConstants.EQUAL); 
		Criteria finalCriteria = startCriteria.and(endCriteria); 
		Join join = new Join(new Table("Audit"), new Table("IntegerCategorySet", "C1"),finalCriteria, Join.INNER_JOIN); 
		query.addJoin(join); 
		Criteria criteria = new Criteria(new Column("Audit", "TOOL_ID"), "SWITCH_PORT_MAPPER", QueryConstants.EQUAL); 
		query.setCriteria(criteria); 
		List columnList = new ArrayList(); 
		columnList.add(new Column("Audit","ACTION","Audit.ACTION")); 
		columnList.add(new Column("Audit","AUDIT_ID","Audit.AUDIT_ID")); 
		columnList.add(new Column("Audit","TOOL_ID","Audit.TOOL_ID")); 
		columnList.add(new Column("Audit","SOURCE_OBJECT","Audit.SOURCE_OBJECT")); 
		columnList.add(new Column("Audit","USERNAME","Audit.USERNAME")); 
		columnList.add(new Column("Audit","TIME","Audit.TIME")); 
		columnList.add(new Column("Audit","DESCRIPTION","Audit.DESCRIPTION")); 
		columnList.add(new Column("Audit","DESCRIPTION_I18NKEY","Audit.DESCRIPTION_I18NKEY")); 
		columnList.add(new Column("Audit","DESCRIPTION_I18NARGS","Audit.DESCRIPTION_I18NARGS"));
		// The C1 columns are aliased under the real table name IntegerCategorySet, so result
		// readers never see the C1 alias.
		columnList.add(new Column("C1","ICON","IntegerCategorySet.ICON")); 
		columnList.add(new Column("C1","COLOR","IntegerCategorySet.COLOR")); 
		columnList.add(new Column("C1","DESCRIPTION","IntegerCategorySet.DESCRIPTION")); 
		columnList.add(new Column("C1","DESCRIPTION_I18NKEY","IntegerCategorySet.DESCRIPTION_I18NKEY")); 
		query.addSelectColumns(columnList); 
		return query; 
	}
	
	public static SelectQuery getSwitchAlertsViewSelectQuery() {
		// Builds the alert listing: one row per SPMAlerts entry, left-joined to its switch
		// configuration through SWITCHCONFIGID = CONFIG_ID and from there to IP, task and tree
		// rows. An alert whose configuration row is gone still appears with null switch columns.
		// Exceptions are logged and the partly built query is returned.
		SelectQuery selectQuery = new SelectQueryImpl(new Table("SPMAlerts"));
		try {
			Join join = new Join("SPMAlerts", "SPMInputConfig", new String[] { "SWITCHCONFIGID" },new String[] { "CONFIG_ID" }, Join.LEFT_JOIN);
			selectQuery.addJoin(join);
			join = new Join("SPMInputConfig", "IPResources", new String[] { "SWITCH_ID" },new String[] { "RESOURCEID" }, Join.LEFT_JOIN);
			selectQuery.addJoin(join);
			join = new Join("SPMInputConfig", "GroupTaskName", new String[] { "TASK_ID" },new String[] { "TASK_ID" }, Join.LEFT_JOIN);
			selectQuery.addJoin(join);
			join = new Join("SPMInputConfig", "SPMTreeToSwitch", new String[] { "CONFIG_ID" },new String[] { "CONFIG_ID" }, Join.LEFT_JOIN);
			selectQuery.addJoin(join);

			selectQuery.setRange(null);
			
			selectQuery.addSelectColumn(new Column("SPMAlerts", "ALERTID","SPMAlerts.ALERTID"));
			selectQuery.addSelectColumn(new Column("SPMAlerts", "SWITCHCONFIGID","SPMAlerts.SWITCHCONFIGID"));
			selectQuery.addSelectColumn(new Column("SPMAlerts", "IFINDEX","SPMAlerts.IFINDEX"));
			selectQuery.addSelectColumn(new Column("SPMAlerts", "CONDITION","SPMAlerts.CONDITION"));
			selectQuery.addSelectColumn(new Column("SPMAlerts", "LASTUPDATETIME","SPMAlerts.LASTUPDATETIME"));
			selectQuery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NKEY","SPMAlerts.DESCRIPTION_I18NKEY"));
			selectQuery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NARGS","SPMAlerts.DESCRIPTION_I18NARGS"));

			selectQuery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID","SPMInputConfig.CONFIG_ID"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID","SPMInputConfig.SWITCH_ID"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME","SPMInputConfig.SWITCHNAME"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "TASK_ID","SPMInputConfig.TASK_ID"));
			
			selectQuery.addSelectColumn(new Column("SPMTreeToSwitch","CONFIG_ID","SPMTreeToSwitch.CONFIG_ID"));
			selectQuery.addSelectColumn(new Column("SPMTreeToSwitch","GID","SPMTreeToSwitch.GID"));
			
			selectQuery.addSelectColumn(new Column("GroupTaskName", "TASK_ID","GroupTaskName.TASK_ID"));
			selectQuery.addSelectColumn(new Column("GroupTaskName", "TASK_NAME","GroupTaskName.TASK_NAME"));
			selectQuery.addSelectColumn(new Column("GroupTaskName", "OWNER","GroupTaskName.OWNER"));

			// This alias is all upper case, "IPRESOURCES.RESOURCEID", while the next two use
			// "IPResources.", so readers must match the case used here.
			selectQuery.addSelectColumn(new Column("IPResources","RESOURCEID","IPRESOURCES.RESOURCEID"));
			selectQuery.addSelectColumn(new Column("IPResources","IPADDRESS","IPResources.IPADDRESS"));
			selectQuery.addSelectColumn(new Column("IPResources","IP_INDEX","IPResources.IP_INDEX"));
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception while getting getSwitchAlertsViewSelectQuery in SPMAPIGetQuery.java || {0}",ex);
			ex.printStackTrace();
		}	
	return selectQuery;
	}
	
	public static SelectQuery getPortHistorySelectQuery() {
		// Builds the port history listing from PortHistory, matched to SPMInputConfig on SWITCH_ID
		// in both tables, then to the switch's IPResources and tree mapping. No IPResources column
		// is selected, so that join serves only criteria added later. Errors are logged and the
		// partly built query is returned.
		SelectQuery selectQuery = new SelectQueryImpl(new Table("PortHistory"));
		try {
			Join join = new Join("PortHistory", "SPMInputConfig", new String[] { "SWITCH_ID" },new String[] { "SWITCH_ID" }, Join.LEFT_JOIN);
			selectQuery.addJoin(join);
			join = new Join("SPMInputConfig", "IPResources", new String[] { "SWITCH_ID" },new String[] { "RESOURCEID" }, Join.LEFT_JOIN);
			selectQuery.addJoin(join);
			join = new Join("SPMInputConfig", "SPMTreeToSwitch", new String[] { "CONFIG_ID" },new String[] { "CONFIG_ID" }, Join.LEFT_JOIN);
			selectQuery.addJoin(join);

			selectQuery.setRange(null);
			
			// Address, VLAN and interface fields are read from PortHistory itself; no SwitchPort
			// or SPMVlan table is joined in this query.
			selectQuery.addSelectColumn(new Column("PortHistory", "SWITCH_ID","PortHistory.SWITCH_ID"));
			selectQuery.addSelectColumn(new Column("PortHistory", "ID","PortHistory.ID"));
			selectQuery.addSelectColumn(new Column("PortHistory", "MACADDRESS","PortHistory.MACADDRESS"));
			selectQuery.addSelectColumn(new Column("PortHistory", "IFINDEX","PortHistory.IFINDEX"));
			selectQuery.addSelectColumn(new Column("PortHistory", "PORTNO","PortHistory.PORTNO"));
			selectQuery.addSelectColumn(new Column("PortHistory", "IFDESCR","PortHistory.IFDESCR"));
			selectQuery.addSelectColumn(new Column("PortHistory", "BAUDRATE","PortHistory.BAUDRATE"));
			selectQuery.addSelectColumn(new Column("PortHistory", "IFTYPE","PortHistory.IFTYPE"));
			selectQuery.addSelectColumn(new Column("PortHistory", "IFMTU","PortHistory.IFMTU"));
			selectQuery.addSelectColumn(new Column("PortHistory", "DUPLEX","PortHistory.DUPLEX"));
			selectQuery.addSelectColumn(new Column("PortHistory", "IPADDRESS","PortHistory.IPADDRESS"));
			selectQuery.addSelectColumn(new Column("PortHistory", "DNSNAME","PortHistory.DNSNAME"));
			selectQuery.addSelectColumn(new Column("PortHistory", "DETECTEDTIME","PortHistory.DETECTEDTIME"));
			selectQuery.addSelectColumn(new Column("PortHistory", "IFALIASNAME","PortHistory.IFALIASNAME"));
			selectQuery.addSelectColumn(new Column("PortHistory", "VLAN","PortHistory.VLAN"));
			selectQuery.addSelectColumn(new Column("PortHistory", "VLAN_NAME","PortHistory.VLAN_NAME"));
			selectQuery.addSelectColumn(new Column("PortHistory", "DESCRIPTION","PortHistory.DESCRIPTION"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID","SPMInputConfig.CONFIG_ID"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID","SPMInputConfig.SWITCH_ID"));
			selectQuery.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME","SPMInputConfig.SWITCHNAME"));
			selectQuery.addSelectColumn(new Column("SPMTreeToSwitch","CONFIG_ID","SPMTreeToSwitch.CONFIG_ID"));
			selectQuery.addSelectColumn(new Column("SPMTreeToSwitch","GID","SPMTreeToSwitch.GID"));
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception while getting getPortHistorySelectQuery in SPMAPIGetQuery.java || {0}",ex);
			ex.printStackTrace();
		}	
	return selectQuery;
}
	
	public static SelectQuery getSwitchSummaryQuery() {
		// Lists per-switch port counts. Both joins are inner, so a switch appears only when it has
		// an SPMSummary row and at least one SPMTreeToSwitch row, and it appears once per tree
		// mapping row. Columns are added without aliases, so readers refer to them by plain column
		// name. On an exception the warning is logged and the query is returned as built so far,
		// or null if the constructor itself threw.
		SelectQuery query = null;
		try {
			query = new SelectQueryImpl(new Table("SPMInputConfig"));
			Join join = new Join("SPMInputConfig", "SPMSummary", new String[] { "CONFIG_ID" },new String[] { "CONFIG_ID" }, Join.INNER_JOIN);
			query.addJoin(join);
		    Join joinTree = new Join("SPMInputConfig", "SPMTreeToSwitch", new String[] { "CONFIG_ID" },new String[] { "CONFIG_ID" }, Join.INNER_JOIN);
			query.addJoin(joinTree);
			query.addSelectColumn(new Column("SPMInputConfig" , "SWITCHNAME"));
			query.addSelectColumn(new Column("SPMSummary" , "USED"));
			query.addSelectColumn(new Column("SPMSummary" , "AVAILABLE"));
			query.addSelectColumn(new Column("SPMSummary" , "TRANSIENT"));
			query.addSelectColumn(new Column("SPMSummary" , "EXCLUDEPORTCNT"));
			query.addSelectColumn(new Column("SPMSummary" , "TOTAL"));
			query.addSelectColumn(new Column("SPMSummary" , "PORTUSAGE"));
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getSwitchSummaryQuery() in SPMAPIGetQuery.java ==>{0} ",ex);
			ex.printStackTrace();
		}
			return query;		
	}	
	
	/************************************************************************************
	 * function name : getSwitchSummaryQueryForWidget
	 * function details: this function used to give the summary of all switches
	 ************************************************************************************/
	public static SelectQuery getSwitchSummaryQueryForWidget() {
		// Same inner joins as getSwitchSummaryQuery, but every column is an aggregate. Each
		// SPMTreeToSwitch row of a switch repeats that switch's joined row, so its values enter
		// every sum and the count once per tree mapping. On an exception the query built so far,
		// or null, is returned after logging.
		SelectQuery query = null;
		try {
			query = new SelectQueryImpl(new Table("SPMInputConfig"));
			Join join = new Join("SPMInputConfig", "SPMSummary", new String[] { "CONFIG_ID" },new String[] { "CONFIG_ID" }, Join.INNER_JOIN);
			query.addJoin(join);
		    Join joinTree = new Join("SPMInputConfig", "SPMTreeToSwitch", new String[] { "CONFIG_ID" },new String[] { "CONFIG_ID" }, Join.INNER_JOIN);
			query.addJoin(joinTree);

			// No group-by column is added, so the sums and the count collapse all joined rows into
			// one result row. summation() returns a new aggregate column, and the alias is set on
			// that returned object. Example: two switches with USED 10 and 5, each with one tree
			// mapping, give Used = 15 and SwitchCount = 2.
			Column selectCol = new Column("SPMSummary" , "USED");
			selectCol = selectCol.summation();
			selectCol.setColumnAlias("Used");
			query.addSelectColumn(selectCol);
			
			selectCol = new Column("SPMSummary" , "AVAILABLE");
			selectCol = selectCol.summation();
			selectCol.setColumnAlias("Available");
			query.addSelectColumn(selectCol);

			selectCol = new Column("SPMSummary" , "TRANSIENT");
			selectCol = selectCol.summation();
			selectCol.setColumnAlias("Transient");
			query.addSelectColumn(selectCol);
			
			selectCol = new Column("SPMSummary" , "TOTAL");
			selectCol = selectCol.summation();
			selectCol.setColumnAlias("Total");
			query.addSelectColumn(selectCol);
			
			selectCol = new Column("SPMSummary" , "CONFIG_ID");
			// count() counts non-null SPMSummary.CONFIG_ID values over the joined rows; the inner
			// join makes that value non-null on every row, so it equals the joined row count.
			selectCol = selectCol.count();
			selectCol.setColumnAlias("SwitchCount");
			query.addSelectColumn(selectCol);

			selectCol = new Column("SPMSummary" , "EXCLUDEPORTCNT");
			selectCol = selectCol.summation();
			selectCol.setColumnAlias("excludePortCount");
			query.addSelectColumn(selectCol);
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getSwitchSummaryQueryForWidget() in SPMAPIGetQuery.java ==>{0} ",ex);
			ex.printStackTrace();
		}
			return query;		
	}	
	
	 /**************************************************************************************
	      function name : getPortDetailsSearchSelectQuery 
	      function details: this function used to give the search SelectQuery 
	 **************************************************************************************/
	public static SelectQuery getPortDetailsSearchSelectQuery(String sValue,String isStacked,String isExactMatch) {
		// Starts from getSearchPortViewSelectQuery, which already left-joins the port-level
		// custom-field table when it exists. The sort on SwitchPort.PORTNO is added before the try
		// block, so it stays even when building the criteria fails. Any failure inside is logged
		// and the query is returned with whatever criteria it had reached.
		SelectQuery selectQuery = getSearchPortViewSelectQuery();
		selectQuery.addSortColumn(new SortColumn(new Column("SwitchPort","PORTNO"),true));
		Criteria criteria=null;
		try{
			String searchValue=sValue;
			int searchConstrains=QueryConstants.EQUAL;
			// Same exact-match rule as getSwitchSelectQueryForSearch: only "Exact_Match", in any
			// case, gives EQUAL on the raw value; otherwise LIKE on "*value*".
			if (IPAMAPIUtil.isNull(isExactMatch) || !isExactMatch.equalsIgnoreCase("Exact_Match")) {
				searchConstrains=QueryConstants.LIKE;
				searchValue="*"+searchValue+"*";
			}
			// IPResources2 is the alias getSearchPortViewSelectQuery joins on FDBTable.MACADDRESS,
			// so these two terms match the IP or DNS name of hosts whose MAC was learned on a
			// port, not the switch's own address.
			criteria = new Criteria(new Column("IPResources2","IPADDRESS"), searchValue, searchConstrains, false);
			criteria  = criteria .or(new Column("IPResources2","DNSNAME"), searchValue, searchConstrains, false);
			criteria  = criteria .or(new Column("FDBTable","MACADDRESS"), searchValue, searchConstrains, false);
			criteria  = criteria .or(new Column("SPMVlan","VLAN_NAME"), searchValue, searchConstrains, false);
			criteria  = criteria .or(new Column("SwitchPort","IFNAME"), searchValue, searchConstrains, false);
			criteria  = criteria .or(new Column("SwitchPort","IFALIASNAME"), searchValue, searchConstrains, false);
			// The VLAN number is searched only when SPMAPIUtil.isIntegerVal accepts the raw
			// sValue, but the comparison uses searchValue, which in LIKE mode carries the
			// wildcards, for example "*20*" for input "20".
			if(SPMAPIUtil.isIntegerVal(sValue)){
				criteria  = criteria .or(new Column("SPMVlan","VLAN"), searchValue, searchConstrains, false);
			}
			TableDefinition tDef = MetaDataUtil.getTableDefinitionByName("SPMPortLevelCustomField");
			if (tDef != null) {
				List columnList = new ArrayList();
				List cfColumnList = tDef.getColumnNames();
				Iterator iterator = cfColumnList.iterator();
				// As in the switch search, the first custom column is skipped. CHAR columns take
				// the text comparison with searchValue, and BIGINT columns take an EQUAL on the
				// parsed sValue only when sValue is all digits.
				iterator.next();
				while (iterator.hasNext()) {
					String columnName = (String) iterator.next();
					String columnName1="SPMPortLevelCustomField." + columnName;
					// here we have given the alias names for conflicting field names
					columnList.add(new Column("SPMPortLevelCustomField",columnName,columnName1));
					String dataType = tDef.getColumnType(columnName.trim());
					if (dataType.equalsIgnoreCase("CHAR")) {
						criteria  = criteria .or(new Column("SPMPortLevelCustomField",columnName,columnName1), searchValue, searchConstrains, false);
					} else if (dataType.equalsIgnoreCase("BIGINT")) {
						if (Pattern.matches("\\d+", sValue)) {
							criteria  = criteria .or(new Column("SPMPortLevelCustomField",columnName,columnName1), Long.parseLong(sValue),QueryConstants.EQUAL, false);
						}
					}
				}
				selectQuery.addSelectColumns(columnList);
			}
			// The search OR chain is narrowed by two fixed filters: SwitchPort.STATUS must equal 1
			// and MULTIMACPORT must equal the chosen value. MULTIMACPORT stays 0 unless
			// SPMAPIUtil.isNotNull accepts isStacked and isStacked is not "true" in any case.
			// Example: isStacked null or "TRUE" gives 0; "false" gives 1.
			Criteria excludedPortCriteria=new Criteria(new Column("SwitchPort", "STATUS"), new Integer(1),QueryConstants.EQUAL);
			Criteria stackedPortCriteria=new Criteria(new Column("SwitchPort", "MULTIMACPORT"), new Integer(0),QueryConstants.EQUAL, false);
			if(SPMAPIUtil.isNotNull(isStacked) && !isStacked.equalsIgnoreCase("true")){
				stackedPortCriteria=new Criteria(new Column("SwitchPort", "MULTIMACPORT"), new Integer(1),QueryConstants.EQUAL,false);
			}
			// Each and() wraps the whole OR chain, giving STATUS = 1 AND (MULTIMACPORT = x AND
			// (term OR term ...)), so both fixed filters apply to every search term and not just
			// to the first.
			criteria=stackedPortCriteria.and(criteria);
			criteria=excludedPortCriteria.and(criteria);
			try {
				if(criteria!=null){
					// getSearchPortViewSelectQuery sets no criteria, so this is null as that
					// method stands; a base criteria, if present, is and-ed in front rather than
					// replaced.
					Criteria baseCriteria = selectQuery.getCriteria();
					if (baseCriteria != null) {
						criteria = baseCriteria.and(criteria);
					}
					selectQuery.setCriteria(criteria);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}catch (Exception ex){
			logger.log(Level.WARNING,"Exception occured while adding custom column data in getPortDetailsSearchSelectQuery() in SPMAPIGetQuery.java ==>{0} ",ex);
			ex.printStackTrace();
		}
		return selectQuery;
	}
	
	 /**************************************************************************************************
	      function name : getInventorySummaryForSwitches 
	      function details: this function used to give the port summary of switches, optionally joined by vendor
	 **************************************************************************************************/
	public static SelectQuery getInventorySummaryForSwitches(Criteria criteria,String joinName) {
		// Builds one aggregate row of USED, AVAILABLE, TRANSIENT and TOTAL over SPMSummary,
		// limited by the inner join to switches that have a summary row. The given criteria is set
		// unchanged when non-null. A joinName of "byVendor", in any case, adds inner joins out to
		// SwitchOIDData, which makes SNMP and OID columns available to that criteria and drops
		// switches whose SNMP or OID rows are missing. There is no try block, so exceptions reach
		// the caller.
		SelectQuery selectQuerySummary = new SelectQueryImpl(new Table("SPMInputConfig"));
		selectQuerySummary.addJoin(new Join("SPMInputConfig", "SPMSummary", new String[] { "CONFIG_ID" },new String[] { "CONFIG_ID" }, Join.INNER_JOIN));
	  	if(criteria!=null){
	  		selectQuerySummary.setCriteria(criteria);
	  	}
	  	if(SPMAPIUtil.isNotNull(joinName) && joinName.equalsIgnoreCase("byVendor")){
	  		selectQuerySummary.addJoin(new Join("SPMInputConfig","IPResources",new String[] { "SWITCH_ID" },new String[] { "RESOURCEID" },Join.INNER_JOIN));
	  		selectQuerySummary.addJoin(new Join("IPResources","SNMPResources",new String[] { "RESOURCEID" },new String[] { "RESOURCEID" },Join.INNER_JOIN));
	  		selectQuerySummary.addJoin(new Join("SNMPResources","OIDData",new String[] { "SYSOID" },new String[] { "OID" },Join.INNER_JOIN));
	  		selectQuerySummary.addJoin(new Join("OIDData","SwitchOIDData",new String[] { "OID" },new String[] { "OID" },Join.INNER_JOIN));
	  	}
	  	// Each column is first built with its own name as alias; summation() then returns a new
	  	// aggregate column, the alias is set again on that returned column, and that column is the
	  	// one added.
	  	Column usedSumColumn = new Column("SPMSummary","USED","USED");
	  	usedSumColumn=usedSumColumn.summation();
	  	usedSumColumn.setColumnAlias("USED");
	  	selectQuerySummary.addSelectColumn(usedSumColumn);
	  	Column availableSumColumn = new Column("SPMSummary","AVAILABLE","AVAILABLE");
	  	availableSumColumn=availableSumColumn.summation();
	  	availableSumColumn.setColumnAlias("AVAILABLE");
	  	selectQuerySummary.addSelectColumn(availableSumColumn);
		Column transientSumColumn = new Column("SPMSummary","TRANSIENT","TRANSIENT");
		transientSumColumn=transientSumColumn.summation();
		transientSumColumn.setColumnAlias("TRANSIENT");
		selectQuerySummary.addSelectColumn(transientSumColumn);
	  	Column totalSumColumn = new Column("SPMSummary","TOTAL","TOTAL");
	  	totalSumColumn=totalSumColumn.summation();
	  	totalSumColumn.setColumnAlias("TOTAL");
	  	selectQuerySummary.addSelectColumn(totalSumColumn);
	  	return selectQuerySummary;
	}
	
	    
	/**
	 * @param macaddress criteria applied to the query
	 * @return	Select Query
	 * Forms the select query for getting Mac address details
	 */
	public static SelectQuery getMACAddressDetailsQuery(Criteria macaddress){
		// Builds a MAC lookup over the forwarding table: each FDBTable entry is followed to its
		// VLAN, port, interface, switch configuration, SNMP and IP rows through inner joins, so an
		// entry missing any link in that chain is dropped. The caller's criteria is set unchanged
		// as the only filter. Aliases are bare column names; the repeated RESOURCEID and IFINDEX
		// aliases hold equal values within a row because the join conditions equate them, as do
		// VLAN_ID and ID, while the two MACADDRESS aliases come from FDBTable and IPResources and
		// can differ.
		SelectQuery selectQuery = new SelectQueryImpl(new Table("FDBTable"));
		selectQuery.addJoin(new Join("FDBTable","SPMVlan",new String[] { "VLAN_ID" },new String[] { "ID" },Join.INNER_JOIN));
		selectQuery.addJoin(new Join("SPMVlan","SwitchPort",new String[] { "RESOURCEID", "IFINDEX" },new String[] { "RESOURCEID", "IFINDEX" },Join.INNER_JOIN));
		selectQuery.addJoin(new Join("SwitchPort","OpUtilsSNMPInterface",new String[] { "RESOURCEID", "IFINDEX" },new String[] { "RESOURCEID", "IFINDEX" },Join.INNER_JOIN));
		selectQuery.addJoin(new Join("SwitchPort","SPMInputConfig", new String[] { "RESOURCEID" },new String[] { "SWITCH_ID" },Join.INNER_JOIN));//No I18N
		selectQuery.addJoin(new Join("OpUtilsSNMPInterface","SNMPResources",new String[] { "RESOURCEID" },new String[] { "RESOURCEID" },Join.INNER_JOIN));//No I18N
		selectQuery.addJoin(new Join("SNMPResources","IPResources",new String[] { "RESOURCEID" },new String[] { "RESOURCEID" },Join.INNER_JOIN));
		// This left join supplies a DESCRIPTION for the port's MULTIMACPORT value, matched against
		// IntegerCategorySet.INTVAL; DESCRIPTION is null when no category row has that value.
		selectQuery.addJoin(new Join("SwitchPort","IntegerCategorySet", new String[] {"MULTIMACPORT"}, new String[] {"INTVAL"},Join.LEFT_JOIN));
		
		selectQuery.addSelectColumn(new Column("FDBTable","VLAN_ID","VLAN_ID"));
		selectQuery.addSelectColumn(new Column("FDBTable","MACADDRESS","MACADDRESS"));
		selectQuery.addSelectColumn(new Column("SPMVlan","ID","ID"));
		selectQuery.addSelectColumn(new Column("SPMVlan","VLAN_NAME","VLAN_NAME"));
		selectQuery.addSelectColumn(new Column("SPMVlan","RESOURCEID","RESOURCEID"));
		selectQuery.addSelectColumn(new Column("SPMVlan","IFINDEX","IFINDEX"));
		selectQuery.addSelectColumn(new Column("SwitchPort","PORTNO","PORTNO"));
		selectQuery.addSelectColumn(new Column("SwitchPort","RESOURCEID","RESOURCEID"));
		selectQuery.addSelectColumn(new Column("SwitchPort","IFINDEX","IFINDEX"));
		selectQuery.addSelectColumn(new Column("SwitchPort","OPERATIONALSTATUS","OPERATIONALSTATUS"));
		selectQuery.addSelectColumn(new Column("SwitchPort","LAST_CHANGE_TIME","LAST_CHANGE_TIME"));
		selectQuery.addSelectColumn(new Column("SwitchPort","AVAILABILITY","AVAILABILITY"));
		selectQuery.addSelectColumn(new Column("SwitchPort","MULTIMACPORT","MULTIMACPORT"));
		selectQuery.addSelectColumn(new Column("SwitchPort","LOCATION","LOCATION"));
		selectQuery.addSelectColumn(new Column("SwitchPort","IFNAME","IFNAME"));
		selectQuery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID","CONFIG_ID"));
		selectQuery.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME","SWITCHNAME"));
		selectQuery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID","SWITCH_ID"));
		selectQuery.addSelectColumn(new Column("SPMInputConfig", "LAST_SCAN_TIME","LAST_SCAN_TIME"));
		selectQuery.addSelectColumn(new Column("OpUtilsSNMPInterface","RESOURCEID","RESOURCEID"));
		selectQuery.addSelectColumn(new Column("OpUtilsSNMPInterface","IFINDEX","IFINDEX"));
		selectQuery.addSelectColumn(new Column("OpUtilsSNMPInterface","PHYSADDR","PHYSADDR"));
		selectQuery.addSelectColumn(new Column("OpUtilsSNMPInterface","IFSPEED","IFSPEED"));
		selectQuery.addSelectColumn(new Column("OpUtilsSNMPInterface","IFDESCR","IFDESCR"));
		selectQuery.addSelectColumn(new Column("OpUtilsSNMPInterface","IFTYPE","IFTYPE"));//No I18N
		selectQuery.addSelectColumn(new Column("SNMPResources","RESOURCEID","RESOURCEID"));
		selectQuery.addSelectColumn(new Column("SNMPResources","SYSDESCR","SYSDESCR"));
		selectQuery.addSelectColumn(new Column("SNMPResources","SYSOID","SYSOID"));
		selectQuery.addSelectColumn(new Column("SNMPResources","SYSNAME","SYSNAME"));
		selectQuery.addSelectColumn(new Column("SNMPResources","SYSLOCATION","SYSLOCATION"));
		selectQuery.addSelectColumn(new Column("IPResources","IP_INDEX","IP_INDEX"));
		selectQuery.addSelectColumn(new Column("IPResources","MACADDRESS","MACADDRESS"));
		selectQuery.addSelectColumn(new Column("IPResources","DNSNAME","DNSNAME"));
		selectQuery.addSelectColumn(new Column("IPResources","LASTUPDATETIME","LASTUPDATETIME"));
		selectQuery.addSelectColumn(new Column("IPResources","IPADDRESS","IPADDRESS"));
		selectQuery.addSelectColumn(new Column("IPResources","RESOURCEID","RESOURCEID"));
		selectQuery.addSelectColumn(new Column("IntegerCategorySet", "DESCRIPTION","DESCRIPTION"));
		
		selectQuery.setCriteria(macaddress);
		return selectQuery;
	}
	
	
	/**
	 * Builds the port search base: from each switch configuration through its IPResources row,
	 * aliased IPResources1, to its SwitchPort rows, their VLAN rows, the forwarding-table MACs of
	 * each VLAN, and finally a second IPResources alias, IPResources2, for the host owning each
	 * learned MAC. Every join is a left join, so a switch with no ports or a port with no learned
	 * MACs still yields a row. It sets no criteria; getPortDetailsSearchSelectQuery adds them.
	 */
	public static SelectQuery getSearchPortViewSelectQuery() {
		SelectQuery query = new SelectQueryImpl (new Table("SPMInputConfig"));
		try {
			Join join = new Join (new Table("SPMInputConfig"),new Table("IPResources","IPResources1"),new String[]{"SWITCH_ID"},new String[]{"RESOURCEID"}, Join.LEFT_JOIN);
			query.addJoin(join);
			join = new Join (new Table("IPResources","IPResources1"),new Table("SwitchPort"),new String[]{"RESOURCEID"},new String[]{"RESOURCEID"}, Join.LEFT_JOIN);
			query.addJoin(join);
			
			Criteria startCriteria = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("SPMVlan", "RESOURCEID"), QueryConstants.EQUAL); //No I18N
			Criteria endCriteria = new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("SPMVlan", "IFINDEX"), QueryConstants.EQUAL); //No I18N
			Criteria finalCriteria = startCriteria.and(endCriteria);
			 // The ON condition requires both RESOURCEID and IFINDEX to match, so VLAN rows attach
			 // to their own port; a port with several VLANs or MAC entries produces one row per
			 // combination.
			 join = new Join(new Table("SwitchPort"), new Table("SPMVlan"), finalCriteria, Join.LEFT_JOIN);
			query.addJoin(join);
			join = new Join("SPMVlan", "FDBTable",new String[]{"ID"},new String[]{"VLAN_ID"}, Join.LEFT_JOIN);
			query.addJoin(join);

			Criteria c1 = new Criteria(new Column("IPResources2", "MACADDRESS"), new Column("FDBTable", "MACADDRESS"),QueryConstants.EQUAL);
			// IPResources2 is matched by MAC address instead of RESOURCEID, so it holds the IP
			// record of a host seen on the port, separate from IPResources1, which is the switch
			// itself.
			join=new Join(new Table("FDBTable"),new Table("IPResources","IPResources2"),c1,Join.LEFT_JOIN);
			query.addJoin(join);

			query.addSelectColumn(new Column("SPMInputConfig","CONFIG_ID","SPMInputConfig.CONFIG_ID"));
			query.addSelectColumn(new Column("SPMInputConfig","SWITCH_ID","SPMInputConfig.SWITCH_ID"));
			query.addSelectColumn(new Column("SPMInputConfig","SWITCHNAME","SPMInputConfig.SWITCHNAME"));
			query.addSelectColumn(new Column("SPMInputConfig","STATUS","SPMInputConfig.STATUS"));
			query.addSelectColumn(new Column("SPMInputConfig","LAST_SCAN_TIME","SPMInputConfig.LAST_SCAN_TIME"));
			// SwitchPort.RESOURCEID is selected twice, under "Resources.RESOURCEID" and
			// "SwitchPort.RESOURCEID", so readers get the same value under either alias.
			query.addSelectColumn(new Column("SwitchPort","RESOURCEID","Resources.RESOURCEID"));
			query.addSelectColumn(new Column("IPResources1", "RESOURCEID","IPResources1.RESOURCEID"));
			query.addSelectColumn(new Column("IPResources1", "IPADDRESS","IPResources1.IPADDRESS"));
			query.addSelectColumn(new Column("IPResources1","MACADDRESS","IPResources1.MACADDRESS"));
			query.addSelectColumn(new Column("IPResources1","DNSNAME","IPResources1.DNSNAME"));
			query.addSelectColumn(new Column("IPResources1","STATUS","IPResources1.STATUS"));
			query.addSelectColumn(new Column("SwitchPort","RESOURCEID","SwitchPort.RESOURCEID"));
			query.addSelectColumn(new Column("SwitchPort","IFINDEX","SwitchPort.IFINDEX"));
			query.addSelectColumn(new Column("SwitchPort","PORTNO","SwitchPort.PORTNO"));
			query.addSelectColumn(new Column("SwitchPort","STATUS","SwitchPort.STATUS"));
			query.addSelectColumn(new Column("SwitchPort","OPERATIONALSTATUS","SwitchPort.OPERATIONALSTATUS"));
			query.addSelectColumn(new Column("SwitchPort","LAST_CHANGE_TIME","SwitchPort.LAST_CHANGE_TIME"));
			query.addSelectColumn(new Column("SwitchPort","IFNAME","SwitchPort.IFNAME"));
			query.addSelectColumn(new Column("SwitchPort","ADMINSTATUS","SwitchPort.ADMINSTATUS"));
			query.addSelectColumn(new Column("SwitchPort","IFALIASNAME","SwitchPort.IFALIASNAME"));
			// A failure while adding custom-field columns is logged here, and the query is still
			// returned with all the base joins and columns above.
			try {
				// get data from the SPM Port Level table
				TableDefinition tDef = MetaDataUtil.getTableDefinitionByName("SPMPortLevelCustomField");
				if (tDef != null) {
					List columnList = new ArrayList();
					// Port-level custom rows are matched to SwitchPort on both RESOURCEID and
					// IFINDEX, so they attach to a single port rather than to every port of the
					// switch.
					Criteria cfCriteria = new Criteria(new Column("SwitchPort","RESOURCEID"), new Column("SPMPortLevelCustomField","RESOURCEID"),QueryConstants.EQUAL);
					cfCriteria = cfCriteria.and(new Criteria(new Column("SwitchPort","IFINDEX"), new Column("SPMPortLevelCustomField","IFINDEX"),QueryConstants.EQUAL));
					Join cfJoin = new Join(new Table("SwitchPort"),
							new Table("SPMPortLevelCustomField"), cfCriteria,
							Join.LEFT_JOIN);
					query.addJoin(cfJoin);
					List cfColumnList = tDef.getColumnNames();
					Iterator iterator = cfColumnList.iterator();
					// The first custom column is skipped here too, and only the remaining ones are
					// selected.
					iterator.next();
					while (iterator.hasNext()) {
						String columnName = (String) iterator.next();
						String columnName1="SPMPortLevelCustomField." + columnName;
						// here we have given the alias names for conflicting field names
						columnList.add(new Column("SPMPortLevelCustomField",columnName,columnName1));
					}
					query.addSelectColumns(columnList);
				}
			} catch (Exception e) {
				logger.log(Level.WARNING,"SPMAPIGetQuery getSearchPortViewSelectQuery exception --> {0}",e);
			}
		}catch(Exception e){
			logger.log(Level.WARNING,"SPMAPIGetQuery outer getSearchPortViewSelectQuery exception --> {0}",e);
		}
		return query;
	}
		  
	/**
	 * @return	Select Query
	 * Forms the select query for getting the switch, port, VLAN and MAC address details of connected switches
	 */
	public static SelectQuery getConnectedSwitchDetailsQuery(){
		// Builds a switch, port, VLAN and MAC map: switch configuration, its IPResources row, its
		// SNMP interfaces, their SwitchPort rows, VLANs and forwarding-table entries, all as left
		// joins, giving one row per switch, interface, VLAN and MAC combination. Unlike
		// getSearchPortViewSelectQuery, it reaches SwitchPort through OpUtilsSNMPInterface, which
		// supplies the interface speed, and it does not resolve MACs to IP records. Exceptions are
		// logged and the partial query is returned.
		SelectQuery query = new SelectQueryImpl (new Table("SPMInputConfig"));
		try {
			Join join = new Join ("SPMInputConfig","IPResources",new String[]{"SWITCH_ID"},new String[]{"RESOURCEID"},Join.LEFT_JOIN);
			query.addJoin(join);
			join = new Join ("IPResources","OpUtilsSNMPInterface",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.LEFT_JOIN);
			query.addJoin(join);
			// The interface-to-port join uses both RESOURCEID and IFINDEX, so an interface pairs
			// only with the port of its own index.
			join = new Join ("OpUtilsSNMPInterface","SwitchPort",new String[]{"RESOURCEID","IFINDEX"},new String[]{"RESOURCEID","IFINDEX"},Join.LEFT_JOIN);
			query.addJoin(join);

			Criteria startCriteria = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("SPMVlan", "RESOURCEID"), QueryConstants.EQUAL); //No I18N
			Criteria endCriteria = new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("SPMVlan", "IFINDEX"), QueryConstants.EQUAL); //No I18N
			Criteria finalCriteria = startCriteria.and(endCriteria);

			join = new Join(new Table("SwitchPort"), new Table("SPMVlan"), finalCriteria, Join.LEFT_JOIN);
			query.addJoin(join);
			join = new Join("SPMVlan", "FDBTable",new String[]{"ID"},new String[]{"VLAN_ID"}, Join.LEFT_JOIN);
			query.addJoin(join);

			query.addSelectColumn(new Column("SPMInputConfig" , "CONFIG_ID","SPMInputConfig.CONFIG_ID"));
			query.addSelectColumn(new Column("SPMInputConfig" , "SWITCH_ID","SPMInputConfig.SWITCH_ID"));
			query.addSelectColumn(new Column("SPMInputConfig" , "SWITCHNAME","SPMInputConfig.SWITCHNAME"));
			query.addSelectColumn(new Column("IPResources" , "RESOURCEID","IPResources.RESOURCEID"));
			query.addSelectColumn(new Column("OpUtilsSNMPInterface" , "RESOURCEID","SNMPInterface.RESOURCEID"));
			query.addSelectColumn(new Column("OpUtilsSNMPInterface" , "IFINDEX","SNMPInterface.IFINDEX"));
			query.addSelectColumn(new Column("OpUtilsSNMPInterface" , "IFSPEED","SNMPInterface.IFSPEED"));
			query.addSelectColumn(new Column("SwitchPort" , "RESOURCEID","SwitchPort.RESOURCEID"));
			query.addSelectColumn(new Column("SwitchPort" , "IFINDEX","SwitchPort.IFINDEX"));
			query.addSelectColumn(new Column("SwitchPort" , "PORTNO","SwitchPort.PORTNO"));
			query.addSelectColumn(new Column("SwitchPort" , "IFNAME","SwitchPort.IFNAME"));
			query.addSelectColumn(new Column("FDBTable" , "MACADDRESS","FDBTable.MACADDRESS"));
			query.addSelectColumn(new Column("FDBTable" , "VLAN_ID","FDBTable.VLAN_ID"));
			query.addSelectColumn(new Column("SPMVlan","ID","SPMVlan.ID"));
			query.addSelectColumn(new Column("SPMVlan","RESOURCEID","SPMVlan.RESOURCEID"));
			query.addSelectColumn(new Column("SPMVlan","IFINDEX","SPMVlan.IFINDEX"));
			query.addSelectColumn(new Column("SPMVlan","VLAN","SPMVlan.VLAN"));
			query.addSelectColumn(new Column("SPMVlan","VLAN_NAME","SPMVlan.VLAN_NAME"));
		} catch (Exception e) {
			logger.log(Level.WARNING,"SPMAPIGetQuery outer getConnectedSwitchDetailsQuery exception --> {0}",e);
		}
		
		return query;
	}
	
	
	  /**************************************************************************
	      function name :getSwitchPortDetailsSelectQuery 
	      function details: this function used to give the mapping table data
	 **************************************************************************/  
	public static SelectQuery getSwitchPortDetailsSelectQuery() {		
		// Builds the port-to-MAC mapping. The inner join keeps only configurations that have
		// SwitchPort rows, and VLAN and forwarding-table rows are left-joined so ports without
		// VLANs or learned MACs still appear. Columns carry no aliases and there is no try block,
		// so any exception reaches the caller.
		SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
		query.addJoin(new Join("SPMInputConfig","SwitchPort",new String[]{"SWITCH_ID"},new String[]{"RESOURCEID"},Join.INNER_JOIN));
		  
		Criteria startCriteria = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("SPMVlan", "RESOURCEID"), QueryConstants.EQUAL); //No I18N
	    Criteria endCriteria = new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("SPMVlan", "IFINDEX"), QueryConstants.EQUAL); //No I18N
	    Criteria finalCriteria = startCriteria.and(endCriteria);
	    
		// The ON condition matches VLAN rows to ports on both RESOURCEID and IFINDEX, and each
		// learned MAC under a VLAN adds its own row for that port.
		Join join = new Join(new Table("SwitchPort"), new Table("SPMVlan"), finalCriteria, Join.LEFT_JOIN);
		query.addJoin(join);
		join = new Join("SPMVlan", "FDBTable",new String[]{"ID"},new String[]{"VLAN_ID"}, Join.LEFT_JOIN);
		query.addJoin(join);

		query.addSelectColumn(new Column("SwitchPort" , "RESOURCEID"));
		query.addSelectColumn(new Column("SwitchPort" , "IFINDEX"));
		query.addSelectColumn(new Column("SwitchPort" , "PORTNO"));
		query.addSelectColumn(new Column("SwitchPort" , "MULTIMACPORT"));
		query.addSelectColumn(new Column("SwitchPort" , "OPERATIONALSTATUS"));
		query.addSelectColumn(new Column("FDBTable" , "VLAN_ID"));
		query.addSelectColumn(new Column("FDBTable" , "MACADDRESS"));
		query.addSelectColumn(new Column("SPMVlan","ID"));
		query.addSelectColumn(new Column("SPMVlan","RESOURCEID"));
		query.addSelectColumn(new Column("SPMVlan","IFINDEX"));
		return query;
	}
}
