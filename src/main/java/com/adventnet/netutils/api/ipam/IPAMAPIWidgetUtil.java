package com.adventnet.netutils.api.ipam;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.admin.AdminAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.ipam.IPAMTreeAction;
import com.adventnet.netutils.ipv6.IPV6Constants;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class have all util functions of the IPAM widget API's
 */
public class IPAMAPIWidgetUtil {
    /**
     * Shared by the instance methods and the static helpers alike; catch blocks log the exception
     * here at WARNING, and most builders also log the generated SQL here at WARNING just before
     * running it.
     */
    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    
    //Order of properties should be maintained.
    private static LinkedHashMap staticGroupIdMap = new LinkedHashMap();
    /**
     * Holds the last top-ten group ranking built by getTopTenGroupDetailsv2, paired with
     * staticGroupIdMap declared just above, which records the group map that ranking was built
     * from. Both are replaced together, and both are only read or written inside the class-level
     * synchronized block, so a caller never sees a ranking matched to another call's group map.
     */
    private static JSONArray staticTopTenGroupArr = new JSONArray();
    
    /**
     * This method is used to get the data for IPAM home page charts
     */
    public JSONArray getIPAMSummaryCharts(HttpServletRequest request)
    {
        // Dispatches on the case-insensitive "chart" request parameter to one of eight summary
        // builders. An unrecognised name leaves this empty array as the answer. A request without
        // the parameter makes equalsIgnoreCase throw a NullPointerException, which the catch logs
        // before the same empty array is returned.
        JSONArray resultJson = new JSONArray();

        try{
            String chartName =request.getParameter("chart");
            if(chartName.equalsIgnoreCase("AVAILABILITY"))
                resultJson = getIPAvailabilitySummary(request);
            else if(chartName.equalsIgnoreCase("DNS"))
                resultJson = getDNSStatusSummary(request);
            else if(chartName.equalsIgnoreCase("RESERVATION"))
                resultJson = getReservedStatusSummary(request);
            else if(chartName.equalsIgnoreCase("AUTHENTICITY"))
                resultJson = getAuthenticityStatusSummary(request);
            else if(chartName.equalsIgnoreCase("NICTYPE"))
                resultJson = getNicTypeSummary(request);
            else if(chartName.equalsIgnoreCase("DEVICETYPE"))
                resultJson = getDeviceTypeSummary(request);
            else if(chartName.equalsIgnoreCase("ADSTATUS"))
                resultJson = getADStatusSummary(request);
            else if(chartName.equalsIgnoreCase("STACKEDSUBNET"))
                resultJson = getStackedSubnetSummary(request);        
        }catch(Exception ex)
        {
            logger.log(Level.WARNING,"Exception occurred in getIPAMSummaryCharts() in IPAMAPIWidgetUtil.java which is used to load IPAM Home page {0}",ex);
            ex.printStackTrace();
        }
        return resultJson;
    }
    
    /**
     * This method returns, the DNS widget data
     * @param request containing group id
     * @return json with result data
     */
    JSONArray getDNSStatusSummary(HttpServletRequest request) {
        // Collects five DNS counts (success, reverse lookup failed, forward lookup failed, forward
        // mismatch, not applicable) as [translated label, count] pairs from the IPAM summary
        // query, narrowed to the node named in the request. An empty array comes back when the
        // chosen group has no subnet nodes, when every count is zero, or when any step throws.
        JSONArray dnsStatusJSON = new JSONArray();
        try {
            // All four ids come straight from the request and may be null; each is passed through
            // a probe-id helper before any prefix test, and every later test guards with isNotNull
            // before using them.
            String subnetAddress = request.getParameter("subnetAddress");
            String subnetId=request.getParameter("subnetId");
            String ipamGroupId = request.getParameter("groupId");
            subnetAddress= IPAMAPIUtil.removeProbeIdFrmSubnet(subnetAddress);
            ipamGroupId = SPMAPIUtil.removeProbeIDFromGroup(ipamGroupId);
            String supernet_id=request.getParameter("supernetId");
            supernet_id=SPMAPIUtil.removeProbeIDFromGroup(supernet_id);
            subnetId=SPMAPIUtil.removeProbeIDFromGroup(subnetId);
            // The base query is built from the group and supernet ids, and the cells read after
            // execution are taken by position (10 to 13 and 16 here); the other summary builders
            // in this class read the same select list by position too, so the column order
            // produced by getIPAMSummarySelectQuery must not change.
            SelectQuery selectQuery = IPAMAPIGetQuery.getIPAMSummarySelectQuery(ipamGroupId, supernet_id);
            // Read once per call. When subnet overlap is enabled, each tree-node filter below is
            // combined with an extra condition on TreeToSubNet.NETID built from
            // SubNetwork_Inclusions.
            Boolean isOverlapEnabled  = NetUtilities.isSubnetOverlapped();
            if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")){//When user select group in the navable tree
                // getActualGroupId turns the GROUP_ id into a Long, and getSubnetIdCommaSeparated
                // expands it into the child subnet node ids; a group with no nodes ends the method
                // early with the empty array rather than running the query without a group filter.
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);
                Long[] nodeList = getSubnetIdCommaSeparated(groupIdLong);
                if(nodeList != null && nodeList.length > 0) {
                   // The network ids behind the same nodes feed only the overlap subquery; they
                   // are fetched whether or not overlap is enabled.
                   Long[] subnetIdList = getSubnetIDList(nodeList); 
                   Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8);
                   if(isOverlapEnabled){
                       // Overlap condition: a subquery selects SubNetwork_Inclusions.SUBNETID for
                       // rows whose NETID is among the group's network ids, it is wrapped as a
                       // derived column, and TreeToSubNet.NETID is compared with it; the result is
                       // and()-ed with the GID filter on the node ids.
                       SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork_Inclusions"));
                       query1.addSelectColumn(new Column("SubNetwork_Inclusions","SUBNETID"));
                       Criteria tempcriteria = new Criteria(new Column("SubNetwork_Inclusions","NETID"),subnetIdList,8);
                       query1.setCriteria(tempcriteria);
                       Column nodelistColumn1 = new DerivedColumn("nodeListColumn1", query1);
                       Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodelistColumn1,9);
                       selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                   }else{
                       selectQuery.setCriteria(criteria);
                   }                    
                }else{
                    return dnsStatusJSON;
                }
            }
            // This filter is set after the group branch, so when a request carries both a group
            // and a subnet address, the trimmed address comparison is the criteria set on the
            // query last. The SUPERNET_ group branch is only tried when no address is given.
            if (IPAMAPIUtil.isNotNull(subnetAddress)) {
                Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress.trim(), 0);
                selectQuery.setCriteria(criteria);
            }else if (IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("SUPERNET_")) {//When user select a supernet node from the navable tree
                // The numeric id follows the "SUPERNET_" marker, whose length is 9: "SUPERNET_42"
                // yields 42. A tail that is not a number makes parseLong throw, and the catch
                // returns the empty array.
                ipamGroupId = ipamGroupId.substring(ipamGroupId.indexOf("SUPERNET_") + 9);
                long subnetIdLong = Long.parseLong(ipamGroupId);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), subnetIdLong, 0);
                if(isOverlapEnabled){
                  // With overlap on, the column returned by getsupernetsubnetSubQuery for this
                  // supernet is compared with TreeToSubNet.NETID and and()-ed onto the
                  // TreeToSuperNet.GID filter.
                  Column nodeListColumn = IPAMAPIGetQuery.getsupernetsubnetSubQuery(subnetIdLong);
                  Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodeListColumn,9);
                  selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                  }else{
                      selectQuery.setCriteria(criteria);
                  }
            }
            
             if (IPAMAPIUtil.isNotNull(subnetId)) {
                // "SUBNET_" is tested first. "SUBNETX_15" does not contain "SUBNET_", because X
                // comes before the underscore, so it reaches the second test and yields 15. An id
                // with neither prefix is parsed as given.
                if(subnetId.contains("SUBNET_")){//Added for subnets dashboard
                    subnetId = subnetId.substring("SUBNET_".length());
                  }else if(subnetId.contains("SUBNETX_")){//Added for v6 subnets dashboard
                      subnetId = subnetId.substring("SUBNETX_".length());
                  }
                // The subnet id filter is the last criteria set in this method, after the group,
                // address and supernet ones; a non-numeric remainder makes parseLong throw into
                // the catch.
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }
            // The user-scope join is added after every filter is in place, immediately before the
            // SQL text is generated, logged and executed through SQLQueryAPI.
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSummaryJoin(selectQuery);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "getDNSStatusSummary==>{0} ", sqlStringQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                // Null cells count as "0". Every count is kept as text, compared with "0" and
                // later converted with Long.parseLong, so a cell whose text is not a plain integer
                // raises NumberFormatException and the catch returns the pairs appended so far.
                String dnsSuccessCount = tableModel.getValueAt(i, 10) !=null ? "" + tableModel.getValueAt(i, 10) : "0";
                String dnsReverseFail = tableModel.getValueAt(i, 11) !=null ? "" + tableModel.getValueAt(i, 11) : "0";
                String dnsForwardFail = tableModel.getValueAt(i, 12) !=null ? "" + tableModel.getValueAt(i, 12) : "0";
                String dnsForwardMismatch = tableModel.getValueAt(i, 13) !=null ? "" + tableModel.getValueAt(i, 13) : "0";
                String dnsNotAvailable = tableModel.getValueAt(i, 16) !=null ? "" + tableModel.getValueAt(i, 16) : "0";
                // A row is skipped only when all five counts are "0". Otherwise all five pairs are
                // appended in this fixed order with zero values included, so a result with several
                // rows produces repeated groups of five pairs.
                if(!dnsSuccessCount.equals("0") || !dnsReverseFail.equals("0") || !dnsForwardFail.equals("0") || !dnsForwardMismatch.equals("0") || !dnsNotAvailable.equals("0")){
                    JSONArray dnsSuccessArr = new JSONArray();
                    dnsSuccessArr.put(I18nUtil.getMsg("opu.common.Success"));
                    dnsSuccessArr.put(Long.parseLong("" + dnsSuccessCount));
                    dnsStatusJSON.put(dnsSuccessArr);
                    JSONArray dnsReverseFailArr = new JSONArray();
                    dnsReverseFailArr.put(I18nUtil.getMsg("opu.ipam.REV_LOOKUP_FAILED"));
                    dnsReverseFailArr.put(Long.parseLong("" + dnsReverseFail));
                    dnsStatusJSON.put(dnsReverseFailArr);
                    JSONArray dnsForwardFailArr = new JSONArray();
                    dnsForwardFailArr.put(I18nUtil.getMsg("opu.ipam.FWD_LOOKUP_FAILED"));
                    dnsForwardFailArr.put(Long.parseLong("" + dnsForwardFail));
                    dnsStatusJSON.put(dnsForwardFailArr);
                    JSONArray dnsForwardMismatchArr = new JSONArray();
                    dnsForwardMismatchArr.put(I18nUtil.getMsg("opu.ipam.FWD_LOOKUP_IP_MISMATCH"));
                    dnsForwardMismatchArr.put(Long.parseLong("" + dnsForwardMismatch));
                    dnsStatusJSON.put(dnsForwardMismatchArr);
                    JSONArray dnsNotAvailableArr = new JSONArray();
                    dnsNotAvailableArr.put(I18nUtil.getMsg("opu.chart.NOT_APPLICABLE"));
                    dnsNotAvailableArr.put(Long.parseLong("" + dnsNotAvailable));
                    dnsStatusJSON.put(dnsNotAvailableArr);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getDNSStatusWidget() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return dnsStatusJSON;
    }

    /**
     * This method, returns Reserved Status widget data
     * @param request containing group, subnet and supernet ids
     * @return 
     */
    JSONArray getReservedStatusSummary(HttpServletRequest request) {
        // Builds four reserved-IP pairs (not scanned, used, available, transient) from columns 6
        // to 9 of the IPAM summary query. The filters run in the order group, subnet address,
        // subnet id, then supernet. An explicit supernetId takes precedence over a SUPERNET_ group
        // id.
        JSONArray reservedStatusJSON = new JSONArray();
        try {
            String subnetAddress = request.getParameter("subnetAddress");
            String subnetId=request.getParameter("subnetId");
            String ipamGroupId = request.getParameter("groupId");
            subnetAddress=IPAMAPIUtil.removeProbeIdFrmSubnet(subnetAddress);
            ipamGroupId = SPMAPIUtil.removeProbeIDFromGroup(ipamGroupId);
            String supernet_id=request.getParameter("supernetId");
            supernet_id=SPMAPIUtil.removeProbeIDFromGroup(supernet_id);
            subnetId=SPMAPIUtil.removeProbeIDFromGroup(subnetId);
            // Same base query and column layout as the DNS builder; only the positions read
            // differ.
            SelectQuery selectQuery = IPAMAPIGetQuery.getIPAMSummarySelectQuery(ipamGroupId, supernet_id);
            Boolean isOverlapEnabled  = NetUtilities.isSubnetOverlapped();
            // Same group expansion as in getDNSStatusSummary: no child nodes means an immediate
            // empty result, and overlap mode adds the SubNetwork_Inclusions subquery on the
            // group's network ids.
            if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")){//When user select group in the navable tree
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);
                Long[] nodeList = getSubnetIdCommaSeparated(groupIdLong);
                if(nodeList != null && nodeList.length > 0) {
                   Long[] subnetIdList = getSubnetIDList(nodeList);       
                   Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8);
                   if(isOverlapEnabled){
                       SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork_Inclusions"));
                       query1.addSelectColumn(new Column("SubNetwork_Inclusions","SUBNETID"));
                       Criteria tempcriteria = new Criteria(new Column("SubNetwork_Inclusions","NETID"),subnetIdList,8);
                       query1.setCriteria(tempcriteria);
                       Column nodelistColumn1 = new DerivedColumn("nodeListColumn1", query1);
                       Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodelistColumn1,9);
                       selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                   }else{
                       selectQuery.setCriteria(criteria);
                   }                    
                }else{
                    return reservedStatusJSON;
                }
            }
           
            // Unlike the DNS builder, the supernet tests below run whether or not an address was
            // given, so a supernet filter is set after the address and subnet id filters.
            if (IPAMAPIUtil.isNotNull(subnetAddress)) {
                Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress.trim(), 0);
                selectQuery.setCriteria(criteria);
            }
            
            if (IPAMAPIUtil.isNotNull(subnetId)) {
                // Prefix handling matches the other builders: "SUBNET_7" and "SUBNETX_7" both
                // yield 7, and any other text goes to parseLong unchanged.
                if(subnetId.contains("SUBNET_")){//Added for subnets dashboard
                    subnetId = subnetId.substring("SUBNET_".length());
                  }else if(subnetId.contains("SUBNETX_")){//Added for v6 subnets dashboard
                      subnetId = subnetId.substring("SUBNETX_".length());
                  }
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }
            
            // The supernetId parameter is checked before a SUPERNET_ group id, so when both are
            // present the request's supernetId decides the filter; getActualSupernetId gives the
            // Long compared with TreeToSuperNet.GID.
            if (IPAMAPIUtil.isNotNull(supernet_id) && supernet_id.contains("SUPERNET_")) {//when user select LEAF
                Long supernetIdLong = IPAMAPIUtil.getActualSupernetId(supernet_id);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
                if(isOverlapEnabled){
                  Column nodeListColumn = IPAMAPIGetQuery.getsupernetsubnetSubQuery(supernetIdLong);
                  Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodeListColumn,9);
                  selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                  }else{
                      selectQuery.setCriteria(criteria);
                  }
            } else if (IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("SUPERNET_")) {//when user select Node from tree
                // Fallback when only the group id names a supernet: the number after the
                // nine-character marker is used the same way.
                ipamGroupId = ipamGroupId.substring(ipamGroupId.indexOf("SUPERNET_") + 9);
                long subnetIdLong = Long.parseLong(ipamGroupId);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), subnetIdLong, 0);
                if(isOverlapEnabled){
                  Column nodeListColumn = IPAMAPIGetQuery.getsupernetsubnetSubQuery(subnetIdLong);
                  Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodeListColumn,9);
                  selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                  }else{
                      selectQuery.setCriteria(criteria);
                  }
            }
            // Scope join and SQL generation follow the same order as in the DNS builder, after all
            // filters.
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSummaryJoin(selectQuery);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "getReservedStatusSummary==>{0} ", sqlStringQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                // These cells are cast to Long directly, so a non-null value of another type
                // throws ClassCastException and the method returns what it had built; null cells
                // count as zero.
                String reservedNotScanCount = tableModel.getValueAt(i, 6) != null ? ((Long) tableModel.getValueAt(i, 6)).toString()  : "0";
                String reservedUsedCount = tableModel.getValueAt(i, 7) != null ? ((Long) tableModel.getValueAt(i, 7)).toString()  : "0";
                String reservedAvailableCount = tableModel.getValueAt(i, 8) != null ? ((Long) tableModel.getValueAt(i, 8)).toString()  : "0";
                String reservedTransientCount = tableModel.getValueAt(i, 9) != null ? ((Long) tableModel.getValueAt(i, 9)).toString()  : "0";
                // A row adds its four pairs only when at least one reserved count differs from
                // "0", and then adds all four, zeros included.
                if(!reservedNotScanCount.equals("0") || !reservedUsedCount.equals("0") || !reservedAvailableCount.equals("0") || !reservedTransientCount.equals("0")){
                    JSONArray notScanArr = new JSONArray();
                    notScanArr.put(I18nUtil.getMsg("opu.views.RESERVED_NOTSCAN"));
                    notScanArr.put(Long.parseLong("" + reservedNotScanCount));
                    reservedStatusJSON.put(notScanArr);
                    JSONArray usedArr = new JSONArray();
                    usedArr.put(I18nUtil.getMsg("opu.views.RESERVED_USED"));
                    usedArr.put(Long.parseLong("" + reservedUsedCount));
                    reservedStatusJSON.put(usedArr);
                    JSONArray availableArr = new JSONArray();
                    availableArr.put(I18nUtil.getMsg("opu.views.RESERVED_AVAILABLE"));
                    availableArr.put(Long.parseLong("" + reservedAvailableCount));
                    reservedStatusJSON.put(availableArr);
                    JSONArray transientArr = new JSONArray();
                    transientArr.put(I18nUtil.getMsg("opu.views.RESERVED_TRANSIENT"));
                    transientArr.put(Long.parseLong("" + reservedTransientCount));
                    reservedStatusJSON.put(transientArr);
                }
            }
            
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getReservedStatusWidget() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return reservedStatusJSON;
    }

  
    /**
     * This method is used to get Authenticity Status widget data
     * @param request  containing groupId
     * @return list of maps
     */
    JSONArray getAuthenticityStatusSummary(HttpServletRequest request) {
        // Counts rogue resources per rogue type inside the selected scope and returns [translated
        // type label, count] pairs. The query is built here from RogueResources rather than the
        // summary query, so every tree filter adds the joins it compares against.
        JSONArray rogueTypeJSON = new JSONArray();
        try {
            String subnetAddress = request.getParameter("subnetAddress");
            String ipamGroupId = request.getParameter("groupId");
            String subnetId=request.getParameter("subnetId");
            subnetAddress=IPAMAPIUtil.removeProbeIdFrmSubnet(subnetAddress);
            ipamGroupId=SPMAPIUtil.removeProbeIDFromGroup(ipamGroupId);
            subnetId=SPMAPIUtil.removeProbeIDFromGroup(subnetId);
            String supernet_id=request.getParameter("supernetId");
            supernet_id=SPMAPIUtil.removeProbeIDFromGroup(supernet_id);
            // Ids are read and passed through the probe-id helpers exactly as in the summary-table
            // builders; the query starts from RogueResources.
            SelectQuery selectQuery = new SelectQueryImpl(new Table("RogueResources"));
            Boolean isOverlapEnabled  = NetUtilities.isSubnetOverlapped();
            // Rogue rows link to their IP resources through RESOURCEID. The category set aliased
            // C1 supplies the description: its SETNAME must equal "Rogue_Status" and its INTVAL
            // must equal the row's ROGUETYPE.
            Join join = new Join("RogueResources", "IPResources", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
            selectQuery.addJoin(join);
            Criteria startCriteria = new Criteria(new Column("C1", "SETNAME"), "Rogue_Status", 0);
            Criteria endCriteria = new Criteria(new Column("C1", "INTVAL"), new Column("RogueResources", "ROGUETYPE"), 0);
            Criteria finalCriteria = startCriteria.and(endCriteria);
            join = new Join(new Table("RogueResources"), new Table("IntegerCategorySet", "C1"), finalCriteria, 2);
            selectQuery.addJoin(join);            
            // IP resources are tied to subnets by value rather than by key: IPResources.ADDRINLONG
            // is compared with SubNetwork.HOSTIPSTART and with HOSTIPEND, and both conditions are
            // and()-ed into the join.
            startCriteria = new Criteria(new Column("IPResources", "ADDRINLONG"), new Column("SubNetwork", "HOSTIPSTART"), 4);
            endCriteria = new Criteria(new Column("IPResources", "ADDRINLONG"), new Column("SubNetwork", "HOSTIPEND"), 6);
            finalCriteria = startCriteria.and(endCriteria);
            join = new Join(new Table("IPResources"), new Table("SubNetwork"), finalCriteria, 2);
            selectQuery.addJoin(join);
            // Group selection: the node ids come from getSubnetIdCommaSeparated, and an empty node
            // list returns the empty array before any query runs.
            if (IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")) {
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);      
                Long[] nodeList = getSubnetIdCommaSeparated(groupIdLong);
                if (nodeList != null && nodeList.length > 0) {      
                   Long[] subnetIdList = getSubnetIDList(nodeList);     
                   // TreeToSubNet is joined here because the group filter compares its GID and the
                   // overlap condition its NETID. Outside this branch the same join is added by
                   // the subnet-id branch and by the overlap paths of the supernet branches.
                   join = new Join(new Table("SubNetwork"), new Table("TreeToSubNet"), new String[]{"NETID"}, new String[]{"NETID"}, 2);
                   selectQuery.addJoin(join);
                   Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8); 
                   if(isOverlapEnabled){
                       SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork_Inclusions"));
                       query1.addSelectColumn(new Column("SubNetwork_Inclusions","SUBNETID"));
                       Criteria tempcriteria = new Criteria(new Column("SubNetwork_Inclusions","NETID"),subnetIdList,8);
                       query1.setCriteria(tempcriteria);
                       Column nodelistColumn1 = new DerivedColumn("nodeListColumn1", query1);
                       Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodelistColumn1,9);
                       selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                   }else{
                       selectQuery.setCriteria(criteria);
                   }                   
                }
                else
                    return rogueTypeJSON;
            }
            
            // The trimmed subnet address is compared with SubNetwork.NETWORKADDRESS; this filter
            // is set after the group one.
            if (IPAMAPIUtil.isNotNull(subnetAddress)) {
                Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress.trim(), 0);
                selectQuery.setCriteria(criteria);
            }            
            if (IPAMAPIUtil.isNotNull(subnetId)) {
                if(subnetId.contains("SUBNET_")){//Added for subnets dashboard
                    subnetId = subnetId.substring("SUBNET_".length());
                  }else if(subnetId.contains("SUBNETX_")){//Added for v6 subnets dashboard
                      subnetId = subnetId.substring("SUBNETX_".length());
                 }
                // The subnet-id filter needs TreeToSubNet as well, so the join is added before the
                // GID comparison.
                join = new Join(new Table("SubNetwork"), new Table("TreeToSubNet"), new String[]{"NETID"}, new String[]{"NETID"}, 2);
                selectQuery.addJoin(join);
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }
            if (IPAMAPIUtil.isNotNull(supernet_id) && supernet_id.contains("SUPERNET_")) {
                // Supernet filtering walks SubNetwork to SuperNetwork_Inclusions through NETID and
                // on to TreeToSuperNet through SUPERNETID, so TreeToSuperNet.GID can be compared
                // with the supernet node id.
                selectQuery.addJoin(new Join("SubNetwork", "SuperNetwork_Inclusions", new String[]{"NETID"}, new String[]{"NETID"}, 1));
                selectQuery.addJoin(new Join("SuperNetwork_Inclusions", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2));
                Long supernetIdLong = IPAMAPIUtil.getActualSupernetId(supernet_id);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
                if(isOverlapEnabled){
                   // The overlap condition compares TreeToSubNet.NETID, so that table is joined
                   // only in the overlap case.
                   join = new Join(new Table("SubNetwork"), new Table("TreeToSubNet"), new String[]{"NETID"}, new String[]{"NETID"}, 2);
                   selectQuery.addJoin(join);               
                  Column nodeListColumn = IPAMAPIGetQuery.getsupernetsubnetSubQuery(supernetIdLong);
                  Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodeListColumn,9);
                  selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                  }else{
                      selectQuery.setCriteria(criteria);
                  }
            }else if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("SUPERNET_")){
                // Same join chain when the supernet is named by the group id; the number after
                // "SUPERNET_" is parsed from the group id text.
                selectQuery.addJoin(new Join("SubNetwork", "SuperNetwork_Inclusions", new String[]{"NETID"}, new String[]{"NETID"}, 1));
                selectQuery.addJoin(new Join("SuperNetwork_Inclusions", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2));
                ipamGroupId = ipamGroupId.substring(ipamGroupId.indexOf("SUPERNET_") + 9);
                long subnetIdLong = Long.parseLong(ipamGroupId);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), subnetIdLong, 0);
                if(isOverlapEnabled){                   
                    join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                    selectQuery.addJoin(join);
                 Column nodeListColumn = IPAMAPIGetQuery.getsupernetsubnetSubQuery(subnetIdLong);
                  Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodeListColumn,9);
                  selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                  }else{
                      selectQuery.setCriteria(criteria);
                  }
            }  
            // addIPAMSubnetJoin, not the summary variant, is used because this query is built on
            // SubNetwork-based joins rather than the summary query.
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSubnetJoin(selectQuery);
            // The category description key is selected under alias ROGUETYPE and grouped on, with
            // its count aliased Count. Result column 0 is therefore the i18n key and column 1 the
            // count.
            Column rogueTypeColumn = new Column("C1", "DESCRIPTION_I18NKEY", "ROGUETYPE");
            selectQuery.addSelectColumn(rogueTypeColumn);
            Column selectCol = rogueTypeColumn.count();
            selectCol.setColumnAlias("Count");
            selectQuery.addSelectColumn(selectCol);
            List columnList = new ArrayList();
            columnList.add(rogueTypeColumn);
            GroupByClause groupByClause = new GroupByClause(columnList);
            selectQuery.setGroupByClause(groupByClause);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "getAuthenticityStatusSummary==>{0} ", sqlStringQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            for (int i = 0; i < tableModel.getRowCount(); i++) {                
                // Rows with a null key or count are skipped. The count is cast to Long, kept only
                // when its text is all digits, and paired with the key translated through
                // I18nUtil.
                if (tableModel.getValueAt(i, 0) == null || tableModel.getValueAt(i, 1) == null) {
                    continue;
                }
                String rogueType =  tableModel.getValueAt(i, 0).toString();
                String rogueTypeCount = tableModel.getValueAt(i, 1) != null ? ((Long) tableModel.getValueAt(i, 1)).toString()   : "0";
                if(NumberUtils.isDigits(rogueTypeCount)){
                JSONArray rogueTypeArr = new JSONArray();
                rogueTypeArr.put(I18nUtil.getMsg(rogueType));
                rogueTypeArr.put(Long.parseLong("" + rogueTypeCount));
                rogueTypeJSON.put(rogueTypeArr);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getAuthenticityStatusWidget() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return rogueTypeJSON;
    }

    /**
     * This method is used to get NIC Type Widget Data
     * @param request containing group, subnet and supernet ids
     * @return list of maps
     */
    JSONArray getNicTypeSummary(HttpServletRequest request) {
        // Counts IP resources per NIC type within the chosen scope and returns [type, count]
        // pairs; the type text is used as stored, without translation.
        JSONArray nicTypeJSON = new JSONArray();
        try {
            String subnetAddress = request.getParameter("subnetAddress");
            String subnetId = request.getParameter("subnetId");
            String ipamGroupId = request.getParameter("groupId");
            subnetAddress=IPAMAPIUtil.removeProbeIdFrmSubnet(subnetAddress);
            ipamGroupId = SPMAPIUtil.removeProbeIDFromGroup(ipamGroupId);
            subnetId = SPMAPIUtil.removeProbeIDFromGroup(subnetId);
            String supernet_id = request.getParameter("supernetId");
            supernet_id = SPMAPIUtil.removeProbeIDFromGroup(supernet_id);
            // The query starts from IPResources; NIC types and subnets are attached through
            // criteria joins instead of key columns.
            SelectQuery selectQuery = new SelectQueryImpl(new Table("IPResources"));
            Boolean isOverlapEnabled  = NetUtilities.isSubnetOverlapped();
            // Resources are placed in subnets by comparing ADDRINLONG with the host range bounds,
            // and matched to NICType by equal OUI values.
            Criteria startCriteria = new Criteria(new Column("IPResources", "ADDRINLONG"), new Column("SubNetwork", "HOSTIPSTART"), 4);
            Criteria endCriteria = new Criteria(new Column("IPResources", "ADDRINLONG"), new Column("SubNetwork", "HOSTIPEND"), 6);
            Criteria finalCriteria = startCriteria.and(endCriteria);
            Join join = new Join("IPResources", "SubNetwork",finalCriteria, 2);
            selectQuery.addJoin(join);
            Criteria nicTypeCriteria = new Criteria(new Column("IPResources", "OUI"), new Column("NICType", "OUI"), 0);
            join = new Join(new Table("IPResources"), new Table("NICType"),nicTypeCriteria,2);
            selectQuery.addJoin(join);
            // The first criteria compares IPResources.OUI with null and is set before any scope
            // filter; the scope branches below set their criteria after it.
            Criteria nicNotNullCriteria  =new Criteria(new Column("IPResources", "OUI"), null, 1);
            selectQuery.setCriteria(nicNotNullCriteria);
            // The select list is TYPE, COUNT(TYPE) aliased Count, and TYPE again, with the last
            // one used for grouping. The loop reads index 0 as the type and index 1 as the count,
            // so the first two columns must keep this order.
            Column selectCol = new Column("NICType", "TYPE");
            selectQuery.addSelectColumn(selectCol);
            selectCol = new Column("NICType", "TYPE");
            selectCol = selectCol.count();
            selectCol.setColumnAlias("Count");
            selectQuery.addSelectColumn(selectCol);
            selectCol = new Column("NICType", "TYPE");
            selectQuery.addSelectColumn(selectCol);
            List columnList = new ArrayList();
            columnList.add(selectCol);
            GroupByClause groupByClause = new GroupByClause(columnList);
            selectQuery.setGroupByClause(groupByClause);
              // Group selection joins TreeToSubNet on NETID before filtering on its GID, and
              // returns the empty array when the group has no subnet nodes.
              if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")){//When user select group in the navable tree
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);
                Long[] nodeList = getSubnetIdCommaSeparated(groupIdLong);
                if(nodeList != null && nodeList.length > 0)
                {  
                   // Network ids for the group's nodes are fetched here for the overlap subquery,
                   // before the join is added.
                   Long[] subnetIdList = getSubnetIDList(nodeList);
                   join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                   selectQuery.addJoin(join);
                   Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8);
                   if(isOverlapEnabled){
                       SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork_Inclusions"));
                       query1.addSelectColumn(new Column("SubNetwork_Inclusions","SUBNETID"));
                       Criteria tempcriteria = new Criteria(new Column("SubNetwork_Inclusions","NETID"),subnetIdList,8);
                       query1.setCriteria(tempcriteria);
                       Column nodelistColumn1 = new DerivedColumn("nodeListColumn1", query1);
                       Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodelistColumn1,9);
                       selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                   }else{
                       selectQuery.setCriteria(criteria);
                   }     
                }else{
                    return nicTypeJSON;
                }
                
            }
            // The trimmed address filter is set after the group filter.
            if (IPAMAPIUtil.isNotNull(subnetAddress)) {
                Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress.trim(), 0);
                selectQuery.setCriteria(criteria);
            }
            
            // A prefixed subnet id is reduced to its number, TreeToSubNet is joined, and its GID
            // must equal that number.
            if (IPAMAPIUtil.isNotNull(subnetId)) {
                if(subnetId.contains("SUBNET_")){//Added for subnets dashboard
                    subnetId = subnetId.substring("SUBNET_".length());
                  }else if(subnetId.contains("SUBNETX_")){//Added for v6 subnets dashboard
                      subnetId = subnetId.substring("SUBNETX_".length());
                 }
                join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                selectQuery.addJoin(join);
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }
            // As in the authenticity builder, an explicit supernetId wins over a SUPERNET_ group
            // id, and both paths join through SuperNetwork_Inclusions to TreeToSuperNet.
            if (IPAMAPIUtil.isNotNull(supernet_id) && supernet_id.contains("SUPERNET_")) {
                selectQuery.addJoin(new Join("SubNetwork", "SuperNetwork_Inclusions", new String[]{"NETID"}, new String[]{"NETID"}, 1));
                selectQuery.addJoin(new Join("SuperNetwork_Inclusions", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2));
                Long supernetIdLong = IPAMAPIUtil.getActualSupernetId(supernet_id);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
                if(isOverlapEnabled){
                    join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                    selectQuery.addJoin(join);
                    Column nodeListColumn = IPAMAPIGetQuery.getsupernetsubnetSubQuery(supernetIdLong);
                    Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodeListColumn,9);
                    selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                }else{
                      selectQuery.setCriteria(criteria);
                }
            }else if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("SUPERNET_")){//when user select Node from tree
                // The group id's supernet path mirrors the branch above but parses the id from the
                // text after "SUPERNET_".
                selectQuery.addJoin(new Join("SubNetwork", "SuperNetwork_Inclusions", new String[]{"NETID"}, new String[]{"NETID"}, 1));
                selectQuery.addJoin(new Join("SuperNetwork_Inclusions","TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2));
                ipamGroupId = ipamGroupId.substring(ipamGroupId.indexOf("SUPERNET_") + 9);
                long subnetIdLong = Long.parseLong(ipamGroupId);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), subnetIdLong, 0);
                if(isOverlapEnabled){
                 join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                 selectQuery.addJoin(join);
                 Column nodeListColumn = IPAMAPIGetQuery.getsupernetsubnetSubQuery(subnetIdLong);
                 Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodeListColumn,9);
                 selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                }else{
                      selectQuery.setCriteria(criteria);
                }
            }  
            // The scope join comes last, after grouping and all filters have been configured.
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSubnetJoin(selectQuery);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "getNicTypeSummary==>{0} ", sqlStringQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            // Rows with a null type or count are skipped.
            for (int i = 0; i < tableModel.getRowCount(); i++) {          
                if (tableModel.getValueAt(i, 0) == null || tableModel.getValueAt(i, 1) == null) {
                    continue;
                }
                String nicType =  tableModel.getValueAt(i, 0).toString();
                // The count is turned into text by concatenation and kept only if it is all
                // digits; a row ("X", 12) becomes ["X", 12].
                String nicTypeCount = tableModel.getValueAt(i, 1) !=null ? "" + tableModel.getValueAt(i, 1) : "0";
                if(NumberUtils.isDigits(nicTypeCount)){
                JSONArray nicArr = new JSONArray();
                nicArr.put(nicType);
                nicArr.put(Long.parseLong("" + nicTypeCount));
                nicTypeJSON.put(nicArr);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getNicTypeWidget() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return nicTypeJSON;
    }

 
    /**
     * This method is to get Device type Widget Page
     * @param request containing parameters like groupid
     * @return List containing Maps  of Device Types
     */
    JSONArray getDeviceTypeSummary(HttpServletRequest request) {
        // Sums the Inventory COUNT column per device type for the subnets in scope and returns
        // [translated type, total] pairs.
        JSONArray deviceTypeJSON =new JSONArray();
        try {
            String subnetAddress = request.getParameter("subnetAddress");
            String subnetId=request.getParameter("subnetId");
            String ipamGroupId = request.getParameter("groupId");
            subnetAddress=IPAMAPIUtil.removeProbeIdFrmSubnet(subnetAddress);
            ipamGroupId = SPMAPIUtil.removeProbeIDFromGroup(ipamGroupId);
            subnetId=SPMAPIUtil.removeProbeIDFromGroup(subnetId);
            String supernet_id=request.getParameter("supernetId");
            supernet_id=SPMAPIUtil.removeProbeIDFromGroup(supernet_id);
            Boolean isOverlapEnabled  = NetUtilities.isSubnetOverlapped();
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Inventory"));
           
            // Inventory rows are tied to subnets through NETID, and every tree filter below
            // extends that chain from SubNetwork.
            Join join = new Join("Inventory", "SubNetwork", new String[]{"NETID"}, new String[]{"NETID"}, 2);
            selectQuery.addJoin(join);
            // BASE_TYPE is grouped by default. A group selection or a subnet address switches to
            // TYPE, while the subnet-id and supernet branches keep whichever column was chosen
            // before them.
            String columnName="BASE_TYPE";
            if (IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")) {
                columnName="TYPE";
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);
                Long[] nodeList  = getSubnetIdCommaSeparated(groupIdLong);
                // An empty node list for the group returns the empty array; otherwise TreeToSubNet
                // is joined and filtered on GID, with the overlap subquery added when enabled.
                if(nodeList != null && nodeList.length > 0) {
                   Long[] subnetIdList = getSubnetIDList(nodeList);
                join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                selectQuery.addJoin(join);
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8);
                if(isOverlapEnabled){
                    SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork_Inclusions"));
                    query1.addSelectColumn(new Column("SubNetwork_Inclusions","SUBNETID"));
                    Criteria tempcriteria = new Criteria(new Column("SubNetwork_Inclusions","NETID"),subnetIdList,8);
                    query1.setCriteria(tempcriteria);
                    Column nodelistColumn1 = new DerivedColumn("nodeListColumn1", query1);
                    Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodelistColumn1,9);
                    selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                }else{
                    selectQuery.setCriteria(criteria);
                }
                }
                else{
                    return deviceTypeJSON;
                }
                
            }
            
            // Selecting a subnet by address also switches grouping to the finer TYPE column.
            if (IPAMAPIUtil.isNotNull(subnetAddress)) {
                columnName="TYPE";
                Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress.trim(), 0);
                selectQuery.setCriteria(criteria);
            }
            
             // The subnet-id path strips SUBNET_ or SUBNETX_, joins TreeToSubNet and filters on
             // the parsed GID.
             if (IPAMAPIUtil.isNotNull(subnetId)) {
                 if(subnetId.contains("SUBNET_")){//Added for subnets dashboard
                    subnetId = subnetId.substring("SUBNET_".length());
                  }else if(subnetId.contains("SUBNETX_")){//Added for v6 subnets dashboard
                      subnetId = subnetId.substring("SUBNETX_".length());
                  }
                join = new Join(new Table("SubNetwork"), new Table("TreeToSubNet"), new String[]{"NETID"}, new String[]{"NETID"}, 2);
                selectQuery.addJoin(join);
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }
            
            
            // Explicit supernetId takes precedence; the overlap variant also joins TreeToSubNet,
            // because its condition compares TreeToSubNet.NETID.
            if (IPAMAPIUtil.isNotNull(supernet_id) && supernet_id.contains("SUPERNET_")) {
                selectQuery.addJoin(new Join("SubNetwork", "SuperNetwork_Inclusions", new String[]{"NETID"}, new String[]{"NETID"}, 1));
                selectQuery.addJoin(new Join("SuperNetwork_Inclusions", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2));
                Long supernetIdLong = IPAMAPIUtil.getActualSupernetId(supernet_id);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
                if(isOverlapEnabled){
                 join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                 selectQuery.addJoin(join);
                 Column nodeListColumn = IPAMAPIGetQuery.getsupernetsubnetSubQuery(supernetIdLong);
                 Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodeListColumn,9);
                 selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                }else{
                      selectQuery.setCriteria(criteria);
                }
            }else if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("SUPERNET_")){
                // Group-id supernet fallback with the same joins and the id parsed after
                // "SUPERNET_".
                selectQuery.addJoin(new Join("SubNetwork", "SuperNetwork_Inclusions", new String[]{"NETID"}, new String[]{"NETID"}, 1));
                selectQuery.addJoin(new Join("SuperNetwork_Inclusions", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2));
                ipamGroupId = ipamGroupId.substring(ipamGroupId.indexOf("SUPERNET_") + 9);
                long subnetIdLong = Long.parseLong(ipamGroupId);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), subnetIdLong, 0);
                if(isOverlapEnabled){
                 join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                 selectQuery.addJoin(join);
                 Column nodeListColumn = IPAMAPIGetQuery.getsupernetsubnetSubQuery(subnetIdLong);
                 Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodeListColumn,9);
                 selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                }else{
                      selectQuery.setCriteria(criteria);
                }
            }
            // The scope join and the select columns are added after all filters; columnName is
            // fixed by then.
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSubnetJoin(selectQuery);
            // Both the first and the grouping column use the chosen columnName, so the reported
            // label and the grouping always agree.
            Column selectCol = new Column("Inventory", columnName);
            selectQuery.addSelectColumn(selectCol);
            // Each type's value is the SUM of Inventory.COUNT, aliased Count, rather than a row
            // count; only indexes 0 and 1 are read back.
            selectCol = new Column("Inventory", "COUNT");
            selectCol = selectCol.summation();
            selectCol.setColumnAlias("Count");
            selectQuery.addSelectColumn(selectCol);
            selectCol = new Column("Inventory", columnName);
            selectQuery.addSelectColumn(selectCol);
            List columnList = new ArrayList();
            columnList.add(selectCol);
            GroupByClause groupByClause = new GroupByClause(columnList);
            selectQuery.setGroupByClause(groupByClause);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "getDeviceTypeSummary==>{0} ", sqlStringQuery);            
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            // Rows with a null type or total are skipped; a total kept as digits is paired with
            // the translated type name.
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                if (tableModel.getValueAt(i, 0) == null || tableModel.getValueAt(i, 1) == null) {
                    continue;
                }
                String deviceType=tableModel.getValueAt(i, 0).toString();
                String deviceTypeCount= tableModel.getValueAt(i, 1) !=null ? "" + tableModel.getValueAt(i, 1) : "0";
                if(NumberUtils.isDigits(deviceTypeCount)){
                JSONArray deviceTypeArr = new JSONArray();
                deviceTypeArr.put(I18nUtil.getMsg(deviceType));
                deviceTypeArr.put(Long.parseLong("" + deviceTypeCount));
                deviceTypeJSON.put(deviceTypeArr);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getDeviceTypeWidget() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return deviceTypeJSON;
    }

    /**
     * Gets AD Status Summary Page widget
     * @param request, i.e contains groupid and other params
     * @return list of maps
     */
    JSONArray getADStatusSummary(HttpServletRequest request) {
        // Reads the in-AD and not-in-AD counts from columns 14 and 15 of the IPAM summary query
        // for the requested scope and returns them as two [translated label, count] pairs.
        JSONArray adStatusJSON = new JSONArray();
        try {
            String subnetAddress = request.getParameter("subnetAddress");
            String subnetId=request.getParameter("subnetId");
            String ipamGroupId = request.getParameter("groupId");
            subnetAddress=IPAMAPIUtil.removeProbeIdFrmSubnet(subnetAddress);
            ipamGroupId = SPMAPIUtil.removeProbeIDFromGroup(ipamGroupId);
            subnetId=SPMAPIUtil.removeProbeIDFromGroup(subnetId);
            String supernet_id=request.getParameter("supernetId");
            supernet_id=SPMAPIUtil.removeProbeIDFromGroup(supernet_id);
            Boolean isOverlapEnabled  = NetUtilities.isSubnetOverlapped();           
            // Same base summary query as the DNS and reservation builders, so positions 14 and 15
            // belong to that shared select list.
            SelectQuery selectQuery = IPAMAPIGetQuery.getIPAMSummarySelectQuery(ipamGroupId, supernet_id);           
            // Group selection follows the same pattern as the DNS builder, including the early
            // empty return and the overlap subquery.
            if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")){//When user select group in the navable tree
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId); 
                Long[] nodeList  = getSubnetIdCommaSeparated(groupIdLong);
                if(nodeList != null && nodeList.length > 0) {
                   Long[] subnetIdList = getSubnetIDList(nodeList);
                   Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8);
                    if(isOverlapEnabled){
                       SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork_Inclusions"));
                       query1.addSelectColumn(new Column("SubNetwork_Inclusions","SUBNETID"));
                       Criteria tempcriteria = new Criteria(new Column("SubNetwork_Inclusions","NETID"),subnetIdList,8);
                       query1.setCriteria(tempcriteria);
                       Column nodelistColumn1 = new DerivedColumn("nodeListColumn1", query1);
                       Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodelistColumn1,9);
                       selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                    }else{
                           selectQuery.setCriteria(criteria);
                    }
                }else{
                    return adStatusJSON;
                }
            }
            // Address filter set after the group filter.
            if (IPAMAPIUtil.isNotNull(subnetAddress)) {
                Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress.trim(), 0);
                selectQuery.setCriteria(criteria);
            }
            
            // Subnet id prefix handling and parsing are the same as in the other builders.
            if (IPAMAPIUtil.isNotNull(subnetId)) {
                if(subnetId.contains("SUBNET_")){//Added for subnet dashboard
                    subnetId = subnetId.substring("SUBNET_".length());
                  }else if(subnetId.contains("SUBNETX_")){//Added for v6 subnet dashboard
                      subnetId = subnetId.substring("SUBNETX_".length());
                  }
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }
            
            // supernetId takes precedence over a SUPERNET_ group id; both compare
            // TreeToSuperNet.GID and add the overlap condition when enabled.
            if (IPAMAPIUtil.isNotNull(supernet_id) && supernet_id.contains("SUPERNET_")) {//When user select LEAF node
                Long supernetIdLong = IPAMAPIUtil.getActualSupernetId(supernet_id);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
                if(isOverlapEnabled){
                  Column nodeListColumn = IPAMAPIGetQuery.getsupernetsubnetSubQuery(supernetIdLong);
                  Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodeListColumn,9);
                  selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                  }else{
                      selectQuery.setCriteria(criteria);
                  }
            }else if (IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("SUPERNET_")) {//User select any node from tree
                ipamGroupId = ipamGroupId.substring(ipamGroupId.indexOf("SUPERNET_") + 9);
                long supernetIdLong = Long.parseLong(ipamGroupId);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
                if(isOverlapEnabled){
                  Column nodeListColumn = IPAMAPIGetQuery.getsupernetsubnetSubQuery(supernetIdLong);
                  Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodeListColumn,9);
                  selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                  }else{
                      selectQuery.setCriteria(criteria);
                  }
            }
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSummaryJoin(selectQuery);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "getADStatusSummary==>{0} ", sqlStringQuery);                        
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            // Null cells count as "0", and a row adds its two pairs only when at least one count
            // differs from "0".
            for (int i = 0; i < tableModel.getRowCount(); i++) {                
                String inADCount = tableModel.getValueAt(i, 14) !=null ? "" + tableModel.getValueAt(i, 14) : "0";
                String notInADCount = tableModel.getValueAt(i, 15) !=null ? "" + tableModel.getValueAt(i, 15) : "0";
                if(!inADCount.equals("0") || !notInADCount.equals("0")){
                    JSONArray inAdArr = new JSONArray();
                    inAdArr.put(I18nUtil.getMsg("opu.views.IN_AD"));
                    inAdArr.put(Long.parseLong("" + inADCount));
                    adStatusJSON.put(inAdArr);
                    JSONArray nonInAdArr = new JSONArray();
                    nonInAdArr.put(I18nUtil.getMsg("opu.views.NOT_IN_AD"));
                    nonInAdArr.put(Long.parseLong("" + notInADCount));
                    adStatusJSON.put(nonInAdArr);
                }                
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getADStatusWidget() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return adStatusJSON;
    }

    /**
     * Returns Stacked subnet summary data
     * @param request
     * @return 
     */
    JSONArray getStackedSubnetSummary(HttpServletRequest request) {
        // Produces one page of per-subnet stacked bars (used, transient, available, not scanned)
        // plus paging totals. The page and rows values come from the request, and subnets are
        // ordered by HOSTIPSTART. The returned array holds a single object that normally carries
        // graphData, records, total, page and yaxis; if an exception occurs first, the object
        // lacks the keys not yet put.
        String startIndex = request.getParameter("page");
        String ipamGroupId = request.getParameter("groupId");
        ipamGroupId = SPMAPIUtil.removeProbeIDFromGroup(ipamGroupId);
        String numOfObjects = request.getParameter("rows"); 
        String supernet_id=request.getParameter("supernetId");
        supernet_id=SPMAPIUtil.removeProbeIDFromGroup(supernet_id);
        JSONArray graphDataArr =new JSONArray();
        JSONObject totalRecords = new JSONObject();
        // The CIDR map is fetched outside the try block, so a failure there propagates to the
        // caller instead of being logged.
        IPAMUtil ipUtil = new IPAMUtil();
        HashMap cidrMap = ipUtil.getCIDRNotation();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SubNetwork"));  
            // All columns of every joined table are selected because the rows are read back
            // through DataAccess as a DataObject, and the loop fetches SubNetwork, IPAMSummary and
            // TreeToSubNet rows from it by NETID.
            selectQuery.addSelectColumn(new Column(null, "*") );
            selectQuery.addJoin(new Join("SubNetwork", "IPAMSummary", new String[]{"NETID"}, new String[]{"NETID"}, 1));            
            // The base criteria compares SubNetwork.STATUS with 3 and IPAMSummary.NETID with null.
            // Tree filters are and()-ed onto this single object, which is set on the query once,
            // after paging is configured.
            Criteria criteria = new Criteria(new Column("SubNetwork", "STATUS"), 3, 1);
            criteria = criteria.and(new Criteria(new Column("IPAMSummary", "NETID"), null, 1));
           if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")){//When user select Group from the tree
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);
                IPAMTreeAction ipamTreeAction = new IPAMTreeAction();
                // getNodeIDS returns node id strings for the group. Blank entries are not
                // converted, which leaves null elements at their positions in groupOIDs.
                String[] netID = ipamTreeAction.getNodeIDS(groupIdLong.toString());                
                if (netID != null && netID.length > 0) {
                    Long groupOIDs[] = new Long[netID.length];
                    for (int i = 0; i < netID.length; i++) {
                        if (netID[i] != null && netID[i].trim().length() != 0) {
                            groupOIDs[i] = new Long(netID[i]);
                        }
                    }                    
                    // The TreeToSubNet and TreeRelation joins and the GID filter are added only
                    // when the group yields node ids; otherwise no group filter applies.
                    selectQuery.addJoin(new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 2));
                    selectQuery.addJoin(new Join("TreeToSubNet", "TreeRelation", new String[]{"GID"}, new String[]{"GID"}, 2));
                    if (groupOIDs != null && groupOIDs.length > 0) {
                        criteria = criteria.and(new Criteria(new Column("TreeToSubNet", "GID"),groupOIDs, 8));
                    }
                }
            }
            // An explicit supernetId is checked first. Both supernet paths join TreeToSubNet,
            // TreeRelation, SuperNetwork_Inclusions and TreeToSuperNet, then and() a
            // TreeToSuperNet.GID filter onto the criteria.
            if (IPAMAPIUtil.isNotNull(supernet_id) && supernet_id.contains("SUPERNET_")) {//When user select LEAF node
                selectQuery.addJoin(new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 2));
                selectQuery.addJoin(new Join("TreeToSubNet", "TreeRelation", new String[]{"GID"}, new String[]{"GID"}, 2));
                selectQuery.addJoin(new Join("SubNetwork", "SuperNetwork_Inclusions", new String[]{"NETID"}, new String[]{"NETID"}, 1));
                selectQuery.addJoin(new Join("SuperNetwork_Inclusions", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2));
                Long supernetIdLong = IPAMAPIUtil.getActualSupernetId(supernet_id);
                Criteria supernetcriteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
                criteria = criteria.and(supernetcriteria);
            }else if (IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("SUPERNET_")) {
                selectQuery.addJoin(new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 2));
                selectQuery.addJoin(new Join("TreeToSubNet", "TreeRelation", new String[]{"GID"}, new String[]{"GID"}, 2));
                selectQuery.addJoin(new Join("SubNetwork", "SuperNetwork_Inclusions", new String[]{"NETID"}, new String[]{"NETID"}, 1));
                selectQuery.addJoin(new Join("SuperNetwork_Inclusions", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2));
                long subnetIdLong = Long.parseLong(ipamGroupId.substring(ipamGroupId.indexOf("SUPERNET_") + 9));
                Criteria supernetcriteria = new Criteria(new Column("TreeToSuperNet", "GID"), subnetIdLong, 0);
                criteria = criteria.and(supernetcriteria);
            } 
            // page and rows must both be digit strings for a range to be set. The page is made
            // zero-based and then turned into a start index: page 3 with 10 rows gives (3-1)*10+1
            // = 21, while page 1 gives 0. Range then receives that start and the row count.
            if (IPAMAPIUtil.isNotNull(startIndex) && IPAMAPIUtil.isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                startIndex = (new Integer(startIndex).intValue() - 1) + "";
                if (new Integer(startIndex).intValue() > 0) {
                    startIndex = (new Integer(startIndex).intValue() * new Integer(numOfObjects).intValue()) + 1 + "";
                } else {
                    startIndex = new Integer("0").toString();
                }
                Range range = new Range(new Integer(startIndex).intValue(), new Integer(numOfObjects).intValue());
                selectQuery.setRange(range);
            }
            // Subnets are ordered by HOSTIPSTART, and the criteria is set only now, after every
            // tree branch has and()-ed its part onto it.
            SortColumn sortColumn = new SortColumn(new Column("SubNetwork", "HOSTIPSTART"), true);
            selectQuery.addSortColumn(sortColumn);
            selectQuery.setCriteria(criteria);
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSubnetJoin(selectQuery);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, " getStackedSubnetSummary() : actualSQL : {0}", actualSQL);
            // The data query runs through DataAccess.get; the SQL logged just before it is
            // generated only for the log.
            DataObject dataObject = DataAccess.get(selectQuery);
            if (dataObject != null && dataObject.size("SubNetwork") > 0) {
                Iterator itr = dataObject.getRows("SubNetwork");
                JSONArray usedArr = new JSONArray();
                JSONArray transientArr = new JSONArray();
                JSONArray availableArr = new JSONArray();
                JSONArray notScanArr = new JSONArray();
                while (itr.hasNext()) {
                    Row subnetRow = (Row) itr.next();
                     // For each subnet, the matching IPAMSummary and TreeToSubNet rows are looked
                     // up in the same DataObject by NETID. Reassigning the local criteria variable
                     // does not change the query, whose criteria object was set before execution.
                     criteria = new Criteria(new Column("IPAMSummary", "NETID"), subnetRow.get("NETID"), 0);
                    Row ipamSummaryRow = dataObject.getRow("IPAMSummary", criteria);
                    criteria = new Criteria(new Column("TreeToSubNet", "NETID"), subnetRow.get("NETID"), 0);
                    Row treeToSubnetRow = dataObject.getRow("TreeToSubNet", criteria);
                    // The node id becomes SUBNET_<gid>, or SUBNETX_<gid> when the group id is a
                    // SUPERNET_ node, which are the prefixes the summary builders strip from
                    // subnetId.
                    String subnetId = "SUBNET_" + treeToSubnetRow.get("GID");
                    if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("SUPERNET_")){
                    subnetId = "SUBNETX_" + treeToSubnetRow.get("GID");
                    }
                    String subnetAddress = subnetRow.get("NETWORKADDRESS") + "";
                    String subnetMask = subnetRow.get("SUBNETMASKADDRESS") + "";
                    // cidrMap is keyed by the mask text. When the mask is found, its prefix length
                    // is appended, so a mask mapped to 24 turns the label into "<address>/24";
                    // otherwise the bare address is shown.
                    Object obj = cidrMap.get(subnetMask);
                    if (obj != null) {
                        subnetAddress = subnetAddress + "/" + cidrMap.get(subnetMask);
                    }
                    // Counts are rebuilt from text, so a null summary value becomes "null" and new
                    // Long throws, ending the loop in the catch.
                    Long usedCount =new Long( ipamSummaryRow.get("USED")+"");
                    Long transientCount =new Long( ipamSummaryRow.get("TRANSIENT")+"");
                    Long availableCount =new Long( ipamSummaryRow.get("AVAILABLE")+"");
                    Long notScanCount  =new Long( ipamSummaryRow.get("NOTSCAN")+"");
                    // Each point is [label, count, series key, node id]. The four series arrays
                    // grow in step, with one point per subnet in sort order.
                    JSONArray usedCountArr = new JSONArray();
                    usedCountArr.put(subnetAddress);
                    usedCountArr.put(usedCount);
                    usedCountArr.put("used");
                    usedCountArr.put(subnetId);
                    usedArr.put(usedCountArr);
                    JSONArray transientCountArr = new JSONArray();
                    transientCountArr.put(subnetAddress);
                    transientCountArr.put(transientCount);
                    transientCountArr.put("transient");
                    transientCountArr.put(subnetId);
                    transientArr.put(transientCountArr);
                    JSONArray availableCountArr = new JSONArray();
                    availableCountArr.put(subnetAddress);
                    availableCountArr.put(availableCount);
                    availableCountArr.put("available");
                    availableCountArr.put(subnetId);
                    availableArr.put(availableCountArr);
                    JSONArray notScanCountArr = new JSONArray();
                    notScanCountArr.put(subnetAddress);
                    notScanCountArr.put(notScanCount);
                    notScanCountArr.put("notScanned");
                    notScanCountArr.put(subnetId);
                    notScanArr.put(notScanCountArr);                   
                }
                // The series are emitted in the order used, transient, available, not scanned,
                // each with a translated seriesname.
                JSONObject usedJsonObj = new JSONObject();
                usedJsonObj.put("seriesname", I18nUtil.getMsg("opu.views.USED"));
                usedJsonObj.put("data", usedArr);                
                graphDataArr.put(usedJsonObj);
                JSONObject transJsonObj = new JSONObject();
                transJsonObj.put("seriesname", I18nUtil.getMsg("opu.views.TRANSIENT"));
                transJsonObj.put("data", transientArr);                
                graphDataArr.put(transJsonObj);
                JSONObject availableJsonObj = new JSONObject();
                availableJsonObj.put("seriesname", I18nUtil.getMsg("opu.views.AVAILABLE"));
                availableJsonObj.put("data", availableArr);                
                graphDataArr.put(availableJsonObj);
                JSONObject notScanJsonObj = new JSONObject();
                notScanJsonObj.put("seriesname", I18nUtil.getMsg("opu.views.NOT_SCANNED"));
                notScanJsonObj.put("data", notScanArr);                
                graphDataArr.put(notScanJsonObj);
            }    
                
                 //Get the total number of records
            long count = 0;

            // The same query is reused to count every matching subnet: select and sort columns are
            // removed, the range cleared and COUNT(*) added. The total therefore ignores paging
            // but keeps the joins, the criteria and the scope join.
            List selectedColumns = selectQuery.getSelectColumns();
            for (Object temp : selectedColumns) {
                Column column = (Column) temp;
                selectQuery.removeSelectColumn(column);
            }
            List sortedColumns = selectQuery.getSortColumns();
            for (Object temp : sortedColumns) {
                SortColumn column = (SortColumn) temp;
                selectQuery.removeSortColumn(column);
            }
            selectQuery.setRange(null);
            Column countColumn = new Column(null, "*").count();
            countColumn.setColumnAlias("count");
            selectQuery.addSelectColumn(countColumn);
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            // The count stays 0 when the table is empty; otherwise the first cell is parsed.
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    count = Long.parseLong(tableModel.getValueAt(0, 0) + "");
                }
            }
            //Get total number of pages
              long pageLength ; 
               // Without a rows value, the page length equals the total count, which gives a
               // single page; a rows value that is not a number makes new Integer throw.
               if(numOfObjects!=null && !numOfObjects.equals("")){
                 pageLength = new Integer(numOfObjects).intValue() ;
               } else {
                 pageLength = count;
               }
            long pages = 1;
           // Avoid division by zero
              if(pageLength>0) {
                // Ceiling division: 25 records at 10 per page give 2 full pages plus 1 = 3. Zero
                // records give 0, which is raised to 1 so at least one page is reported.
                pages = count % pageLength == 0 ? count / pageLength : (count / pageLength) + 1;
                if (pages == 0) {
                    pages = 1;
                }
             }
               long currentPage = 0;
              // The current page echoes the raw request value, not the zero-based one used for the
              // range. A missing page or 0 becomes 1, and text that is not a number makes
              // Long.valueOf throw into the catch.
              if (request.getParameter("page") != null) {
                currentPage = Long.valueOf(request.getParameter("page"));
            }
            //Current page has to 1 or greater than or equal to 1
            if (currentPage == 0) {
                currentPage = 1;
            }
            // The graph series are copied into totalRecords with the counts as strings, so the
            // client receives paging data and chart data in one object.
            totalRecords.put("graphData", graphDataArr);
            totalRecords.put("records", String.valueOf(count));
            totalRecords.put("total", String.valueOf(pages));
            totalRecords.put("page", String.valueOf(currentPage));
            totalRecords.put("yaxis", I18nUtil.getMsg("opu.views.Count"));
         } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getStackedSubnetSummary() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        // The result is a fresh single-element array; the series already sit inside totalRecords
        // under graphData.
        graphDataArr = new JSONArray();
        graphDataArr.put(totalRecords);
        return graphDataArr;
    }

    /**
     * This method is to get IP Availability data for IPAM Home page and other similiar pages 
     * @param request
     * @return JSON containing data
     */
    public JSONArray getIPAvailabilitySummary(HttpServletRequest request) {
        // Returns four [translated label, count, key] triples for used, available, transient and
        // not scanned, taken from columns 2 to 5 of the IPAM summary query for the requested
        // scope. The third element is a fixed untranslated key such as "used" or "notScanned".
        JSONArray ipAvailabilityJSON = new JSONArray();
        try {
            String subnetAddress = request.getParameter("subnetAddress");
            String subnetId = request.getParameter("subnetId");
            String ipamGroupId = request.getParameter("groupId");
            subnetAddress = IPAMAPIUtil.removeProbeIdFrmSubnet(subnetAddress);
            ipamGroupId = SPMAPIUtil.removeProbeIDFromGroup(ipamGroupId);            
            String supernet_id = request.getParameter("supernetId");
            supernet_id = SPMAPIUtil.removeProbeIDFromGroup(supernet_id);
            subnetId = SPMAPIUtil.removeProbeIDFromGroup(subnetId);
            // Same shared summary query as the other request-based builders; positions 2 to 5
            // belong to its select list.
            SelectQuery selectQuery = IPAMAPIGetQuery.getIPAMSummarySelectQuery(ipamGroupId, supernet_id);
            Boolean isOverlapEnabled  = NetUtilities.isSubnetOverlapped();            
           // Group expansion matches getDNSStatusSummary: an empty node list returns the empty
           // array, and overlap mode adds the SubNetwork_Inclusions subquery.
           if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")){//When user select group in the navable tree
               Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);
               Long[] nodeList = getSubnetIdCommaSeparated(groupIdLong);
               if(nodeList != null && nodeList.length >0){
                   Long[] subnetIdList = getSubnetIDList(nodeList);
                   Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8);
                    if(isOverlapEnabled){
                       SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork_Inclusions"));
                       query1.addSelectColumn(new Column("SubNetwork_Inclusions","SUBNETID"));
                       Criteria tempcriteria = new Criteria(new Column("SubNetwork_Inclusions","NETID"),subnetIdList,8);
                       query1.setCriteria(tempcriteria);
                       Column nodelistColumn1 = new DerivedColumn("nodeListColumn1", query1);
                       Criteria overlappingCriteria = new Criteria(new Column("TreeToSubNet","NETID"),nodelistColumn1,9);
                       selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                    }else{
                           selectQuery.setCriteria(criteria);
                    }                  
                }else{
                   return ipAvailabilityJSON;
                }
           }
            // Address filter, set after the group filter.
            if (IPAMAPIUtil.isNotNull(subnetAddress)) {
                Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress.trim(), 0);
                selectQuery.setCriteria(criteria);
            }
            
            // Subnet id filter after prefix stripping; a non-numeric remainder throws into the
            // catch.
            if (IPAMAPIUtil.isNotNull(subnetId)) {
                if(subnetId.contains("SUBNET_")){//Added for subnets dashboard
                    subnetId = subnetId.substring("SUBNET_".length());
                  }else if(subnetId.contains("SUBNETX_")){//Added for v6 subnets dashboard
                      subnetId = subnetId.substring("SUBNETX_".length());
                  }
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }
            
            // An explicit supernetId here filters TreeToSuperNet.GID alone. The overlap condition
            // is applied only in the SUPERNET_ group-id branch, and there it is compared with
            // IPAMSummary.NETID instead of TreeToSubNet.NETID.
            if (IPAMAPIUtil.isNotNull(supernet_id) && supernet_id.contains("SUPERNET_")) {
                Long supernetIdLong = IPAMAPIUtil.getActualSupernetId(supernet_id);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
                selectQuery.setCriteria(criteria);
            }else if (IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("SUPERNET_")) {//when user select a supernet node in the tree
                ipamGroupId = ipamGroupId.substring(ipamGroupId.indexOf("SUPERNET_") + 9);
                long subnetIdLong = Long.parseLong(ipamGroupId);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), subnetIdLong, 0);
                if(isOverlapEnabled){               
                  Column nodeListColumn = IPAMAPIGetQuery.getsupernetsubnetSubQuery(subnetIdLong);
                  Criteria overlappingCriteria = new Criteria(new Column("IPAMSummary","NETID"),nodeListColumn,9);
                  selectQuery.setCriteria(criteria.and(overlappingCriteria));                          
                }else{
                      selectQuery.setCriteria(criteria);
                }
            }
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSummaryJoin(selectQuery);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "getIPAvailabilitySummary==>{0} ", sqlStringQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                // Null cells count as "0", and Long.parseLong converts the text when the pairs are
                // built.
                String usedCount = tableModel.getValueAt(i, 2) != null ? "" + tableModel.getValueAt(i, 2) : "0";
                String availableCount = tableModel.getValueAt(i, 3) != null ? "" + tableModel.getValueAt(i, 3) : "0";
                String transientCount = tableModel.getValueAt(i, 4) != null ? "" + tableModel.getValueAt(i, 4) : "0";
                String notscannedCount = tableModel.getValueAt(i, 5) != null ? "" + tableModel.getValueAt(i, 5) : "0";
                // A row adds its four triples only when at least one count differs from "0", and
                // then adds all four in fixed order.
                if (!usedCount.equals("0") || !availableCount.equals("0") || !transientCount.equals("0") || !notscannedCount.equals("0")) {
                    JSONArray usedArr = new JSONArray();
                    usedArr.put(I18nUtil.getMsg("opu.views.USED"));
                    usedArr.put(Long.parseLong("" + usedCount));
                      usedArr.put("used");
                    ipAvailabilityJSON.put(usedArr);
                    JSONArray availableArr = new JSONArray();
                    availableArr.put(I18nUtil.getMsg("opu.views.AVAILABLE"));
                    availableArr.put(Long.parseLong("" + availableCount));
                      availableArr.put("available");
                    ipAvailabilityJSON.put(availableArr);
                    JSONArray transientArr = new JSONArray();
                    transientArr.put(I18nUtil.getMsg("opu.views.TRANSIENT"));
                    transientArr.put(Long.parseLong("" + transientCount));
                     transientArr.put("transient");
                    ipAvailabilityJSON.put(transientArr);
                    JSONArray notScannedArr = new JSONArray();
                    notScannedArr.put(I18nUtil.getMsg("opu.views.NOT_SCANNED"));
                    notScannedArr.put(Long.parseLong("" + notscannedCount));
                      notScannedArr.put("notScanned");
                    ipAvailabilityJSON.put(notScannedArr);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getIPAvailabilityWidget() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return ipAvailabilityJSON;
    }

    /**
     * This method is used to get data for dashboard with additional data required..like subnet address
     * @param widgetId
     * @param ipamGroupId
     * @param subnetId
     * @return 
     */
    public JSONObject getGraphDataForDashboard(String widgetId, String ipamGroupId, String subnetId) throws Exception {
        // A non-numeric widget id returns null rather than an empty object, and an id absent from
        // WIDGET_ID_MAP returns an empty object. Ids 2 to 7 map to the v2 builders, with a null
        // supernet id passed to the DNS, reservation and AD ones.
        if(!NumberUtils.isDigits(widgetId))
            return null;
        JSONObject resultJson = new JSONObject();
        // isDigits accepts digit strings of any length, so an id too large for an int makes new
        // Integer throw NumberFormatException to the caller, since this method has no catch.
        if (IPAMAPIConstants.WIDGET_ID_MAP.get(new Integer(widgetId)) != null) {
            JSONArray graphDataJson = null;
            Integer widgetIdInt = new Integer(widgetId);
            switch (widgetIdInt) {
                case 2:
                    graphDataJson = getDNSStatusWidgetv2(ipamGroupId, subnetId, null);
                    break;
                case 3:
                    graphDataJson = getReservedStatusWidgetv2(ipamGroupId, subnetId, null);
                    break;
                case 4:
                    graphDataJson = getAuthenticityStatusWidgetv2(ipamGroupId, subnetId);
                    break;
                case 5:
                    graphDataJson = getNicTypeWidgetv2(ipamGroupId, subnetId);
                    break;
                case 6:
                    graphDataJson = getDeviceTypeWidgetv2(ipamGroupId, subnetId);
                    break;
                case 7:
                    graphDataJson = getADStatusWidgetv2(ipamGroupId, subnetId, null);
                    break;
            }
            // An id that is listed in WIDGET_ID_MAP but has no case here leaves graphDataJson
            // null; org.json's put with a null value removes the key instead of storing it, so the
            // object stays empty.
            addDatatoResultObject(resultJson, IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"), graphDataJson);
        }
        return resultJson;
    }

    /**
     * This method returns widget data for 'dashboards-api' ie., without pagination
     * @param widgetId
     * @return 
     */
    public JSONObject getTopTenSummaryDatav2(String widgetId) {
        // Widget 1 ranks subnets by IPUSAGE and widget 6 ranks groups by used-IP percentage, both
        // with the ascending flag false, so the in-memory sort is descending. Any other id, a
        // non-numeric id or an empty ranking returns null.
        JSONObject resultJson = new JSONObject();
        try {
            if(!NumberUtils.isDigits(widgetId))
                return null;
            JSONArray topTenSubnetJSONArr = null;
            // A digit string too large for an int makes parseInt throw; the catch then returns the
            // empty resultJson, so callers can receive either null or an empty object.
            int widgetIdInt = Integer.parseInt(widgetId);
            switch (widgetIdInt) {
                case 1://Top ten subnets based on IP usage
                    topTenSubnetJSONArr = getTopTenSubnetDetailsv2(false, "IPUSAGE", "USED");
                    break;
                case 6://Top ten groups based on used IPs
                    topTenSubnetJSONArr = getTopTenGroupDetailsv2(false,"USED");
                    break;
            }

            if (topTenSubnetJSONArr == null || topTenSubnetJSONArr.length() <= 0) {
                return null;
            }
            addDatatoResultObject(resultJson, IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"), topTenSubnetJSONArr);

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getTopTenSummaryDatav2() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return resultJson;
    }

    /**
     * Adds data into json object
     * @param resultJson
     * @param key
     * @param data
     * @return 
     */
    public JSONObject addDatatoResultObject(JSONObject resultJson, String key, Object data) throws Exception {
        // Puts data under key on the given object and returns that same object.
        resultJson.put(key, data);
        return resultJson;
    }

    /**
     * This method is to get Top ten data for dashboards API
     * @param isAvailable
     * @param sortColumn
     * @param viewColumn
     * @return 
     */
    public JSONArray getTopTenSubnetDetailsv2(boolean isAvailable, String sortColumn, String viewColumn) {
        // Reads up to ten subnets with their usage and builds one entry per subnet: displayName
        // "network/prefix", value as the rounded usage and name SUBNET_<gid>. It then sorts them
        // again in memory by value through getResultJsonArray. Returns null when the query yields
        // no rows, and the empty array if an exception occurs.
        JSONArray topTenSubnetJSONArr = new JSONArray();
        try {
            SelectQuery query = new SelectQueryImpl(new Table("SubNetwork"));
            // IPAMSummary and TreeToSubNet are joined on NETID so usage and the tree node id come
            // back with each subnet.
            Join join = new Join(new Table("SubNetwork"), new Table("IPAMSummary"), new String[]{"NETID"}, new String[]{"NETID"}, 1);
            query.addJoin(join);
            join = new Join(new Table("SubNetwork"), new Table("TreeToSubNet"), new String[]{"NETID"}, new String[]{"NETID"}, 1);
            query.addJoin(join);
            // Range(1, 10) limits the database result. sortColumn names the IPAMSummary column
            // used both for the SQL ordering and for a criteria comparing it with 0, and
            // isAvailable is passed both to SortColumn and to the in-memory sort.
            Range range = new Range(1, 10);
            query.setRange(range);
            SortColumn sortColumn1= new SortColumn(new Column("IPAMSummary", sortColumn), isAvailable);
             query.addSortColumn(sortColumn1);
            // The select order fixes the positions read below: 0 network address, 1 mask, 2 usage,
            // 3 NETID, 4 tree GID.
            query.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS"));
            query.addSelectColumn(new Column("SubNetwork", "SUBNETMASKADDRESS"));
            query.addSelectColumn(new Column("IPAMSummary", "IPUSAGE"));
            query.addSelectColumn(new Column("IPAMSummary", "NETID"));
            query.addSelectColumn(new Column("TreeToSubNet", "GID"));
            // SubNetwork.STATUS is compared with 0 and with 3, and the two conditions are and()-ed
            // with the sortColumn condition.
            Criteria criteria = new Criteria(new Column("SubNetwork", "STATUS"), 0, 1);
            criteria = criteria.and(new Criteria(new Column("SubNetwork", "STATUS"), 3, 1));
            criteria = criteria.and(new Criteria(new Column("IPAMSummary", sortColumn), 0, 5));
            query.setCriteria(criteria);
            OpUtilsUserScopeUtil opuUserScope  = new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSubnetJoin(query);
            String selectQuery = RelationalAPI.getInstance().getSelectSQL(query);
            TableModel tm = SQLQueryAPI.getAsTableModel(selectQuery, null);
    
            IPAMUtil ipamUtil =new IPAMUtil();
            HashMap maskMap =ipamUtil.getCIDRNotation();
            // The CIDR map is fetched before the empty check. A null or empty result returns null,
            // not an empty array.
            if (tm == null || tm.getRowCount() <= 0) {
                return null;
            }
            LinkedHashMap groupUsageMap = new LinkedHashMap();
            LinkedHashMap groupDetailsMap = new LinkedHashMap();
            for (int i = 0; i < tm.getRowCount(); i++) {
                JSONObject topTenSubnetJSON = new JSONObject();
                String subnetUsage = tm.getValueAt(i, 2) + "";
                String netId = tm.getValueAt(i, 3) + "";
                if (IPAMAPIUtil.isNotNull(subnetUsage)) {
                    // The usage text is parsed as a float and rounded, so "37.6" becomes 38.
                    // Entries are keyed by NETID, so a NETID that appears twice keeps the later
                    // details and value but its first position in the LinkedHashMap.
                    groupUsageMap.put(netId, Integer.parseInt("" + Math.round(Float.parseFloat(subnetUsage))));
                    // The mask is looked up by its text; a mask absent from the map yields the
                    // text "null" after the slash.
                    topTenSubnetJSON.put("displayName", tm.getValueAt(i, 0) + "/" + maskMap.get("" + tm.getValueAt(i, 1)));
                    topTenSubnetJSON.put("value", Integer.parseInt("" + Math.round(Float.parseFloat(subnetUsage))));
                    topTenSubnetJSON.put("name", "SUBNET_" + tm.getValueAt(i, 4));
                    groupDetailsMap.put(netId, topTenSubnetJSON);
                }
            }
            // Both maps share NETID keys, which lets getResultJsonArray pair each sorted usage
            // value with its detail object.
            topTenSubnetJSONArr = getResultJsonArray(groupUsageMap, groupDetailsMap, isAvailable);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception in getTopTenSubnetDetailsv2() method in IPAMAPIUtil.java ==>{0}", ex);
        }
        return topTenSubnetJSONArr;
    }

    /**
     * Returns top ten group details.
     * @param isAscending
     * @param sortColumn
     * @return 
     */
    private JSONArray getTopTenGroupDetailsv2(boolean isAscending, String sortColumn) {
        // Ranks IPv4 groups by the percentage of used IPs and caches the result in the static
        // fields. The group map is read from IPAMAPIUtil on every call, but the per-group queries
        // only run when that map is new or differs from the cached one; otherwise the cached array
        // is returned.
        JSONArray topTenGroupJSONArr = new JSONArray();
        try {
            LinkedHashMap groupIdMap = new LinkedHashMap();
            IPAMAPIUtil ipamApiUtil =new IPAMAPIUtil();
            // getIPv4NodesWithSubnetCount fills the local map passed in; the list of groups is
            // then read from it under the "IPv4Nodes" API key.
            ipamApiUtil.getIPv4NodesWithSubnetCount(groupIdMap);
            
            // The lock covers both the comparison and the rebuild, including one database query
            // per group, so concurrent callers wait for one rebuild instead of each running their
            // own.
            synchronized (IPAMAPIWidgetUtil.class) {
            topTenGroupJSONArr = staticTopTenGroupArr;
            // Map equality comes from AbstractMap: entries are compared key by key with their
            // values' own equals, regardless of insertion order.
            if(staticGroupIdMap == null || staticGroupIdMap.isEmpty() || !groupIdMap.equals(staticGroupIdMap)){ //repopulate only when the group map has changed
                JSONArray groupIdArray =(JSONArray) groupIdMap.get(IPAMAPIConstants.DB_TO_API_MAPPING.get("IPv4Nodes"));
                LinkedHashMap groupUsageMap = new LinkedHashMap();
                LinkedHashMap groupDetailsMap = new LinkedHashMap();
                for (int i = 1; i < groupIdArray.length(); i++) {     //the first entry is skipped
                    JSONObject groupIdJsonObj = (JSONObject) groupIdArray.get(i);
                    // Each entry supplies the group id and name under the API key names from
                    // DB_TO_API_MAPPING; the casts require both to be strings.
                    String groupId = (String) groupIdJsonObj.get(IPAMAPIConstants.DB_TO_API_MAPPING.get("GID"));
                    String groupName = (String) groupIdJsonObj.get(IPAMAPIConstants.DB_TO_API_MAPPING.get("GROUPNAME"));
                    Connection connection = null;
                    DataSet dataSet = null;
                    // Each group gets its own connection from RelationalAPI, closed in the finally
                    // block together with the DataSet, also when continue skips the group.
                    SelectQuery selectQuery = IPAMAPIGetQuery.getGroupLevelSummaryQuery(groupId);
                    try {                        
                        connection = RelationalAPI.getInstance().getConnection();
                        dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
                        if (dataSet != null && dataSet.next()) {
                            // Value 2 of the first row is taken as the total and value 3 as the
                            // used count. A group whose total is empty or "0" is left out.
                            String totalCount = dataSet.getValue(2) + "";
                            String usedCount = dataSet.getValue(3) + "";
                            if ( IPAMAPIUtil.isNotNull(totalCount) && !totalCount.equalsIgnoreCase("0")) {
                                Long usagePercentage =0L;
                                // For sortColumn "USED", groups with no used IPs are skipped. For
                                // any other sortColumn the percentage stays 0 and the next check
                                // drops the group, so only "USED" can produce entries.
                                if(sortColumn.equals("USED")){
                                    if ( IPAMAPIUtil.isNotNull(usedCount) && !usedCount.equalsIgnoreCase("0")) {
                                        // Example: 30 used of 120 gives 25.0, rounded to 25, which
                                        // is stored both as the sort key and as the displayed
                                        // value.
                                        usagePercentage = getPercentage(usedCount, totalCount);                                        
                                    }else{
                                        continue;
                                    }
                                }                                
                                if(usagePercentage != 0){
                                groupUsageMap.put(groupId, Integer.parseInt("" + Math.round(Float.parseFloat("" + usagePercentage))));
                                JSONObject topTenGroupJSON  = new JSONObject();
                                topTenGroupJSON.put("name", groupId);
                                topTenGroupJSON.put("displayName", I18nUtil.getMsg(groupName));
                                topTenGroupJSON.put("value", Integer.parseInt("" + Math.round(Float.parseFloat("" + usagePercentage))));
                                groupDetailsMap.put(groupId, topTenGroupJSON);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A failure in one group's query is logged and only that group is left
                        // out; the loop continues with the next group.
                        logger.log(Level.WARNING, "Exception occured in  ==>{0} ", ex);
                        ex.printStackTrace();
                    } finally {
                        try {
                            if (dataSet != null) {
                                dataSet.close();
                            }
                            if (connection != null) {
                                connection.close();
                            }
                        } catch (Exception ex) {
                            logger.log(Level.WARNING, "Inner Exception in IPAMAPIUtil.java while closing connection  ==>{0} ", ex);
                        }
                    }                    
                }
                // The ranking and the group map are stored only after every group has been
                // processed. An exception outside the loop, such as a null node list, keeps the
                // previous cache and returns the previously cached array.
                topTenGroupJSONArr = getResultJsonArray(groupUsageMap, groupDetailsMap, isAscending);
                staticTopTenGroupArr = topTenGroupJSONArr;
                staticGroupIdMap =groupIdMap;
            }            
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception in getTopTenGroupDetailsv2() in IPAMAPIUtil.java ==>{0}", ex);
        }
        return topTenGroupJSONArr;
    }

    /**
     * This method is used for the sorting of data received
     * @param groupUsageMap
     * @param groupDetailsMap
     * @param isAscending
     * @return 
     */
    private JSONArray getResultJsonArray(LinkedHashMap groupUsageMap, LinkedHashMap groupDetailsMap, boolean isAscending) {
        // Orders the keys of groupUsageMap by their Integer values through sortByOrder and emits
        // the matching detail objects from groupDetailsMap, stopping after ten. Both maps must
        // share keys, since each sorted key is used to fetch its details.
        JSONArray topTenGroupJSONArr = new JSONArray();
        try {
            Map<String, Integer> sortedMap = sortByOrder(groupUsageMap, isAscending);
            int i = 0;
            for (Map.Entry<String, Integer> entry : sortedMap.entrySet()) {
                // The counter limits the array to ten entries; fewer come back when the map is
                // smaller.
                if(i == 10){//only ten result need to be send
                    break;
                }
                // The detail object is fetched by the sorted key, so the array follows the value
                // order and not the insertion order of groupDetailsMap.
                JSONObject resultJSONObject  = (JSONObject) groupDetailsMap.get(entry.getKey());
                topTenGroupJSONArr.put(resultJSONObject);
                i++;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getResultJsonArray() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return topTenGroupJSONArr;
    }

    /**
     * Sorting a map by values using list
     * @param unsortMap
     * @param order
     * @return 
     */
    private static Map<String, Integer> sortByOrder(Map<String, Integer> unsortMap, final boolean order) {

        // Copies the entries into a list, sorts them by value (ascending when order is true,
        // descending otherwise) and rebuilds a LinkedHashMap so iteration follows the sorted
        // order. Collections.sort is stable, so equal values keep their insertion order: {a=40,
        // b=70, c=40} sorted descending gives b, a, c.
        List<Map.Entry<String, Integer>> list = new LinkedList<>(unsortMap.entrySet());
        // Sorting the list based on values
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1,
                    Map.Entry<String, Integer> o2) {
                // The branch is evaluated for every comparison, but order is fixed for the call,
                // so the comparator stays consistent.
                if (order) {
                    return o1.getValue().compareTo(o2.getValue());
                } else {
                    return o2.getValue().compareTo(o1.getValue());

                }
            }
        });
        // Maintaining insertion order with the help of LinkedHashMap
        Map<String, Integer> sortedMap = new LinkedHashMap<>();
        // A LinkedHashMap keeps the sorted sequence on iteration; a plain HashMap would lose it.
        for (Map.Entry<String, Integer> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    public JSONObject getIPAvailabilityWidgetv2(String subnetId) {
        // Builds a single-bar view of used, transient and available IPs as percentages of the
        // total in column 1, plus legend entries with formatted counts; the not-scanned count is
        // not read. barData and legendData are written at fixed indexes 0 to 2, so with several
        // result rows the last row's values remain.
        JSONObject ipAvailabilityJSONObj = new JSONObject();
        int subnetCountInt=0;
        // Read outside the try block, so a failure here reaches the caller.
        Boolean isOverlapEnabled  = NetUtilities.isSubnetOverlapped();  
        try {
            SelectQuery selectQuery = IPAMAPIGetQuery.getIPAMSummarySelectQuery(null, null);           
             // A subnet id must already be numeric here. Without one, overlap mode restricts the
             // summary to NETIDs found as SUBNETID in SubNetwork_Inclusions joined with
             // IPAMSummary, and with overlap off the query stays unfiltered.
             if (IPAMAPIUtil.isNotNull(subnetId)) {
                 Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }
             else if(isOverlapEnabled){
                SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork_Inclusions"));
                query1.addSelectColumn(new Column("SubNetwork_Inclusions","SUBNETID"));
                Join join = new Join("SubNetwork_Inclusions", "IPAMSummary",
                new String[] { "NETID" }, new String[] { "NETID" }, 2);
                query1.addJoin(join);
                Column nodelistColumn1 = new DerivedColumn("nodeListColumn1", query1);
                Criteria criteria = new Criteria(new Column("IPAMSummary","NETID"),nodelistColumn1,9);
                selectQuery.setCriteria(criteria);
            }            
            OpUtilsUserScopeUtil opuUserScope =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSummaryJoin(selectQuery);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "sqlStringQuery in  getIPAvailabilityWidgetv2() in IPAMAPIWidgetUtil.java==>{0} ", sqlStringQuery);            
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            JSONArray tempArr = new JSONArray();
            // One array holding 0 is shared as yaxiscolumnorder by all three series.
            tempArr.put(new Integer("0"));
            JSONArray barDataJSON = new JSONArray();
            JSONArray legendDataJSON = new JSONArray();
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                // Positions 1 to 4 of the shared summary select list are read as total, used,
                // available and transient; null cells count as "0".
                String totalCount = tableModel.getValueAt(i, 1) != null ? "" + tableModel.getValueAt(i, 1) : "0";
                String usedCount = tableModel.getValueAt(i, 2) != null ? "" + tableModel.getValueAt(i, 2) : "0";
                String availableCount = tableModel.getValueAt(i, 3) != null ? "" + tableModel.getValueAt(i, 3) : "0";
                String transientCount = tableModel.getValueAt(i, 4) != null ? "" + tableModel.getValueAt(i, 4) : "0";
                JSONObject resultJSONObj = new JSONObject();
                resultJSONObj.put("seriesname", I18nUtil.getMsg("opu.views.USED"));                
                resultJSONObj.put("yaxiscolumnorder", tempArr);
                JSONArray resultJSON = new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.views.USED"));
                // Example: a total of 200 and 50 used give 25. A total of "0" makes getPercentage
                // return 0 instead of dividing.
                resultJSON.put(getPercentage(usedCount, totalCount));
                JSONArray tempJSONArr = new JSONArray();
                tempJSONArr.put(resultJSON);
                resultJSONObj.put("data", tempJSONArr);
                barDataJSON.put(0, resultJSONObj);
                resultJSON =  new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.views.USED"));
                // The legend shows the raw count formatted by AdminAPIUtil, while the bar carries
                // the percentage.
                resultJSON.put(AdminAPIUtil.getFormattedValue(usedCount));
                legendDataJSON.put(0, resultJSON);
                resultJSONObj = new JSONObject();
                resultJSONObj.put("seriesname", I18nUtil.getMsg("opu.views.TRANSIENT"));                
                resultJSONObj.put("yaxiscolumnorder", tempArr);
                resultJSON = new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.views.TRANSIENT"));
                resultJSON.put(getPercentage(transientCount, totalCount));
                tempJSONArr = new JSONArray();
                tempJSONArr.put(resultJSON);
                resultJSONObj.put("data", tempJSONArr);
                barDataJSON.put(1, resultJSONObj);                
                resultJSON =  new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.views.TRANSIENT"));
                resultJSON.put(AdminAPIUtil.getFormattedValue(transientCount));
                legendDataJSON.put(1, resultJSON);
                resultJSONObj = new JSONObject();
                resultJSONObj.put("seriesname", I18nUtil.getMsg("opu.views.AVAILABLE"));                
                resultJSONObj.put("yaxiscolumnorder", tempArr);
                 resultJSON = new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.views.AVAILABLE"));
                resultJSON.put(getPercentage(availableCount, totalCount));
                tempJSONArr = new JSONArray();
                tempJSONArr.put(resultJSON);
                resultJSONObj.put("data", tempJSONArr);
                barDataJSON.put(2, resultJSONObj);
                resultJSON =  new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.views.AVAILABLE"));
                resultJSON.put(AdminAPIUtil.getFormattedValue(availableCount));
                legendDataJSON.put(2, resultJSON);               
                // Both arrays are put into the result inside the loop, so an empty result table
                // leaves the object without barData and legendData.
                ipAvailabilityJSONObj.put("barData", barDataJSON);                
                ipAvailabilityJSONObj.put("legendData",legendDataJSON);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getIPAvailabilityWidgetv2() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return ipAvailabilityJSONObj;
    }

    /**
     * This method, returns Reserved Status widget data
     * @param ipamGroupId
     * @param subnetId
     * @param supernet_id
     * @return 
     */
    JSONArray getReservedStatusWidgetv2(String ipamGroupId, String subnetId, String supernet_id) {
        // Returns the four reserved counts as [translated label, count text] pairs, appending them
        // for every row including all-zero rows. subnetId is parsed as a plain number, so callers
        // pass it without a SUBNET_ prefix.
        JSONArray reservedStatusJSON = new JSONArray();
        try {                    
            SelectQuery selectQuery = IPAMAPIGetQuery.getIPAMSummarySelectQuery(ipamGroupId, supernet_id);           
            // When the group has no subnet nodes, no group filter is added and the method carries
            // on, whereas the request-based builders return early in that case.
            if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")){
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);
                Long[] nodeList = getSubnetIdCommaSeparated(groupIdLong);
                if(nodeList != null && nodeList.length > 0)
                {
                   Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8);     
                   selectQuery.setCriteria(criteria);
                }                
            }
           
             if (IPAMAPIUtil.isNotNull(subnetId)) {               
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }
            
            // The supernet filter is set after the subnet filter, so when both are given it is the
            // criteria set last.
            if (IPAMAPIUtil.isNotNull(supernet_id) && supernet_id.contains("SUPERNET_")) {//when user select LEAF node
                Long supernetIdLong = IPAMAPIUtil.getActualSupernetId(supernet_id);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
                selectQuery.setCriteria(criteria);
            }
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            for (int i = 0; i < tableModel.getRowCount(); i++) {                
                JSONArray resultJSON = new JSONArray();
                // Values are cast to Long as in getReservedStatusSummary; another type ends in the
                // catch with the pairs already built.
                String reservedNotScanCount = tableModel.getValueAt(i, 6) !=null ? ((Long) tableModel.getValueAt(i, 6)).toString()  : "0";
                String reservedUsedCount = tableModel.getValueAt(i, 7) !=null ? ((Long) tableModel.getValueAt(i, 7)).toString()  : "0";
                String reservedAvailableCount = tableModel.getValueAt(i, 8) !=null ? ((Long) tableModel.getValueAt(i, 8)).toString()  : "0";
                String reservedTransientCount = tableModel.getValueAt(i, 9) !=null ? ((Long) tableModel.getValueAt(i, 9)).toString()  : "0";               
                resultJSON.put(I18nUtil.getMsg("opu.views.RESERVED_NOTSCAN"));
                // Counts stay strings here, unlike the numeric values in the request-based
                // summary.
                resultJSON.put(reservedNotScanCount);
                reservedStatusJSON.put(resultJSON);
                resultJSON = new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.views.RESERVED_USED"));
                resultJSON.put(reservedUsedCount);
                reservedStatusJSON.put(resultJSON);
                resultJSON = new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.views.RESERVED_AVAILABLE"));
                resultJSON.put(reservedAvailableCount);                
                reservedStatusJSON.put(resultJSON);
                resultJSON= new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.views.RESERVED_TRANSIENT"));
                resultJSON.put(reservedTransientCount);
                reservedStatusJSON.put(resultJSON);    
            }
            
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getReservedStatusWidget() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return reservedStatusJSON;
    }

    /**
     * This method returns, the DNS widget data
     * @param ipamGroupId
     * @param subnetId
     * @param supernet_id
     * @return json with result data
     */
    JSONArray getDNSStatusWidgetv2(String ipamGroupId, String subnetId, String supernet_id ) {
        // Returns the five DNS categories as [translated label, percentage] pairs, with each
        // percentage computed against the total in column 1; a total of zero reports 0 for every
        // category.
        JSONArray dnsStatusJSON = new JSONArray();
        try {
            SelectQuery selectQuery = IPAMAPIGetQuery.getIPAMSummarySelectQuery(ipamGroupId, supernet_id);
            // As in the reservation v2 builder, a group with no subnet nodes adds no filter
            // instead of ending the call.
            if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")){
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);
                Long[] nodeList = getSubnetIdCommaSeparated(groupIdLong);
                if(nodeList != null && nodeList.length > 0)
                {   
                   Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8);     
                   selectQuery.setCriteria(criteria);
                }                
            }
           
             if (IPAMAPIUtil.isNotNull(subnetId)) {               
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }
            
            if (IPAMAPIUtil.isNotNull(supernet_id) && supernet_id.contains("SUPERNET_")) {//when user select LEAF node
                Long supernetIdLong = IPAMAPIUtil.getActualSupernetId(supernet_id);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
                selectQuery.setCriteria(criteria);
            }
            // The user-scope join is added here, after the filters and before SQL generation.
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSummaryJoin(selectQuery);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            //Percentages are calculated here from the row counts
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                JSONArray resultJSON = new JSONArray();
                // Column 1 is the total used as the denominator; null cells count as "0".
                String totalCount = tableModel.getValueAt(i, 1) !=null ? "" + tableModel.getValueAt(i, 1) : "0";
                String dnsSuccessCount = tableModel.getValueAt(i, 10) !=null ? "" + tableModel.getValueAt(i, 10) : "0";
                String dnsReverseFail = tableModel.getValueAt(i, 11) !=null ? "" + tableModel.getValueAt(i, 11) : "0";
                String dnsForwardFail = tableModel.getValueAt(i, 12) !=null ? "" + tableModel.getValueAt(i, 12) : "0";
                String dnsForwardMismatch = tableModel.getValueAt(i, 13) !=null ? "" + tableModel.getValueAt(i, 13) : "0";
                String dnsNotAvailable = tableModel.getValueAt(i, 16) !=null ? "" + tableModel.getValueAt(i, 16) : "0";                
                resultJSON.put(I18nUtil.getMsg("opu.common.Success"));
                // Example: a total of 80 with 20 successes gives 25.
                resultJSON.put(getPercentage(dnsSuccessCount, totalCount));
                dnsStatusJSON.put(resultJSON);
                resultJSON = new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.chart.REVERSE_LOOKUP_FAILED"));
                resultJSON.put(getPercentage(dnsReverseFail, totalCount));
                dnsStatusJSON.put(resultJSON);
                resultJSON = new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.chart.FORWARD_LOOKUP_FAILED"));
                resultJSON.put(getPercentage(dnsForwardFail, totalCount));                
                dnsStatusJSON.put(resultJSON);
                resultJSON= new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.chart.FORWARD_LOOKUP_MISMATCH"));
                resultJSON.put(getPercentage(dnsForwardMismatch, totalCount));
                dnsStatusJSON.put(resultJSON);
                resultJSON= new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.chart.NOT_APPLICABLE"));
                resultJSON.put(getPercentage(dnsNotAvailable, totalCount));
                dnsStatusJSON.put(resultJSON);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getDNSStatusWidgetv2() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return dnsStatusJSON;
    }

    /**
     * This method is used to get Authenticity Status widget data
     * @param ipamGroupId
     * @param subnetId
     * @return list of maps
     */
    JSONArray getAuthenticityStatusWidgetv2(String ipamGroupId, String subnetId) {
        JSONArray rogueTypeJSONObj = new JSONArray();
        try {
            // Uses the same rogue-type query as getAuthenticityStatusSummary, limited to group and
            // subnet filters, and returns percentages of the sum over all types. A first pass
            // stores counts as strings and adds up the total, and a second pass replaces index 1
            // of each pair with its percentage.
            SelectQuery selectQuery = new SelectQueryImpl(new Table("RogueResources"));
            Join join = new Join("RogueResources", "IPResources", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
            selectQuery.addJoin(join);
            Criteria startCriteria = new Criteria(new Column("C1", "SETNAME"), "Rogue_Status", 0);
            Criteria endCriteria = new Criteria(new Column("C1", "INTVAL"), new Column("RogueResources", "ROGUETYPE"), 0);
            Criteria finalCriteria = startCriteria.and(endCriteria);
            join = new Join(new Table("RogueResources"), new Table("IntegerCategorySet", "C1"), finalCriteria, 2);
            selectQuery.addJoin(join);            
            startCriteria = new Criteria(new Column("IPResources", "ADDRINLONG"), new Column("SubNetwork", "HOSTIPSTART"), 4);
            endCriteria = new Criteria(new Column("IPResources", "ADDRINLONG"), new Column("SubNetwork", "HOSTIPEND"), 6);
            finalCriteria = startCriteria.and(endCriteria);
            join = new Join(new Table("IPResources"), new Table("SubNetwork"), finalCriteria, 2);
            selectQuery.addJoin(join);
            // A group with no subnet nodes adds neither the TreeToSubNet join nor a filter.
            if (IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")) {
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);
                Long[] nodeList  = getSubnetIdCommaSeparated(groupIdLong);
                if(nodeList != null && nodeList.length > 0)
                {
                   join = new Join(new Table("SubNetwork"), new Table("TreeToSubNet"), new String[]{"NETID"}, new String[]{"NETID"}, 2);
                   selectQuery.addJoin(join);
                   Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8); 
                   selectQuery.setCriteria(criteria);
                }          
            }
            
            // subnetId must be numeric; the TreeToSubNet join is added before the GID comparison.
            if (IPAMAPIUtil.isNotNull(subnetId)) {
                join = new Join(new Table("SubNetwork"), new Table("TreeToSubNet"), new String[]{"NETID"}, new String[]{"NETID"}, 2);
                selectQuery.addJoin(join);
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }          
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSubnetJoin(selectQuery);
            // The grouping and result columns match the summary version: index 0 is the
            // description key and index 1 its count.
            Column rogueTypeColumn = new Column("C1", "DESCRIPTION_I18NKEY", "ROGUETYPE");
            selectQuery.addSelectColumn(rogueTypeColumn);
            Column selectCol = rogueTypeColumn.count();
            selectCol.setColumnAlias("Count");
            selectQuery.addSelectColumn(selectCol);
            List columnList = new ArrayList();
            columnList.add(rogueTypeColumn);
            GroupByClause groupByClause = new GroupByClause(columnList);
            selectQuery.setGroupByClause(groupByClause);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "sqlStringQuery :: RogueType ::{0}", sqlStringQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            //Percentages are calculated here from the row counts
             long totalCount = 0;
            for (int i = 0; i < tableModel.getRowCount(); i++) {                
                if (tableModel.getValueAt(i, 0) == null || tableModel.getValueAt(i, 1) == null) {
                    continue;
                }
                String rogueType =  tableModel.getValueAt(i, 0).toString();
                String rogueTypeCount = tableModel.getValueAt(i, 1) != null ? ((Long) tableModel.getValueAt(i, 1)).toString()   : "0";
                 if(NumberUtils.isDigits(rogueTypeCount)){
                JSONArray resultJSON = new JSONArray();
                resultJSON.put(I18nUtil.getMsg(rogueType));
                resultJSON.put(rogueTypeCount);
                // totalCount covers only the rows that were kept, so the returned percentages add
                // up to about 100 after rounding.
                totalCount += Long.parseLong(rogueTypeCount);                 
                rogueTypeJSONObj.put(resultJSON);
                }
            }
            //calculating percentage for each component of a row
             for(int i=0;i<rogueTypeJSONObj.length();i++){
                JSONArray resultJSON  = (JSONArray) rogueTypeJSONObj.get(i);
                String rogueTypeCount = resultJSON.getString(1);
                // Example: counts 3 and 1 give a total of 4, hence 75 and 25. getString works
                // because the first pass stored each count as a string.
                Long percentage = getPercentage(rogueTypeCount , ""+totalCount);
                resultJSON.put(1,percentage);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getAuthenticityStatusWidgetv2() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return rogueTypeJSONObj;
    }

    /**
     * This method is used to get NIC Type Widget Data
     * @param ipamGroupId
     * @param subnetId
     * @return list of maps
     */
    JSONArray getNicTypeWidgetv2(String ipamGroupId, String subnetId) {
        // Produces one object per NIC type with title, value, status and percentage. status holds
        // the result row index i, so skipped rows leave gaps in that numbering.
        JSONArray nicTypeJSONArr = new JSONArray();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("IPResources"));
            Criteria startCriteria = new Criteria(new Column("IPResources", "ADDRINLONG"), new Column("SubNetwork", "HOSTIPSTART"), 4);
            Criteria endCriteria = new Criteria(new Column("IPResources", "ADDRINLONG"), new Column("SubNetwork", "HOSTIPEND"), 6);
            Criteria finalCriteria = startCriteria.and(endCriteria);
            Join join = new Join("IPResources", "SubNetwork",finalCriteria, 2);
            selectQuery.addJoin(join);
            Criteria nicTypeCriteria = new Criteria(new Column("IPResources", "OUI"), new Column("NICType", "OUI"), 0);
            join = new Join(new Table("IPResources"), new Table("NICType"),nicTypeCriteria,2);
            selectQuery.addJoin(join);
            // The OUI criteria is set first, as in getNicTypeSummary; the scope filters below set
            // theirs after it.
            Criteria nicNotNullCriteria  =new Criteria(new Column("IPResources", "OUI"), null, 1);
            selectQuery.setCriteria(nicNotNullCriteria);
            Column selectCol = new Column("NICType", "TYPE");
            selectQuery.addSelectColumn(selectCol);
            selectCol = new Column("NICType", "TYPE");
            selectCol = selectCol.count();
            selectCol.setColumnAlias("Count");
            selectQuery.addSelectColumn(selectCol);
            selectCol = new Column("NICType", "TYPE");
            selectQuery.addSelectColumn(selectCol);
            List columnList = new ArrayList();
            columnList.add(selectCol);
            GroupByClause groupByClause = new GroupByClause(columnList);
            selectQuery.setGroupByClause(groupByClause);  
            
            // A group with nodes joins TreeToSubNet and filters on GID; a group without nodes adds
            // nothing.
            if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")){//When user select group in the navable tree
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);
                Long[] nodeList = getSubnetIdCommaSeparated(groupIdLong);
                if(nodeList != null && nodeList.length > 0)
                {
                   join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                   selectQuery.addJoin(join);
                   Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8); 
                   selectQuery.setCriteria(criteria);
                }                
            }
            // A numeric subnetId joins TreeToSubNet and compares its GID with the parsed value.
            if (IPAMAPIUtil.isNotNull(subnetId)) { 
                join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                selectQuery.addJoin(join);
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);                
            }
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSubnetJoin(selectQuery);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            //Percentages are calculated here from the row counts
            Long totalCount= 0l;
            for (int i = 0; i < tableModel.getRowCount(); i++) {          
                if (tableModel.getValueAt(i, 0) == null || tableModel.getValueAt(i, 1) == null) {
                    continue;
                }
                String nicType =  tableModel.getValueAt(i, 0).toString();
                String nicTypeCount = tableModel.getValueAt(i, 1) !=null ? "" + tableModel.getValueAt(i, 1) : "0";
                 if(NumberUtils.isDigits(nicTypeCount)){
                JSONObject resultJSON = new JSONObject();
                // Unlike getNicTypeSummary, the type text is translated through I18nUtil here.
                resultJSON.put("title",I18nUtil.getMsg(nicType));
                resultJSON.put("value", new Long(nicTypeCount));
                resultJSON.put("status", i);
                // The running total only covers kept rows and becomes the denominator for each
                // percentage.
                totalCount += Long.parseLong(nicTypeCount);
                nicTypeJSONArr.put( resultJSON);
                 }
            }
            //calculating percentage for each component of a row
             for(int i=0;i<nicTypeJSONArr.length();i++){
                JSONObject resultJSON = (JSONObject) nicTypeJSONArr.get(i);
                Long nicTypeCount = (Long) resultJSON.get("value");
                // The double overload is used because value is stored as a Long. If every kept
                // count is 0, the total is 0 and 0/0 yields NaN, which Math.round turns into 0.
                Long percentage =getPercentage(nicTypeCount.doubleValue(),totalCount.doubleValue());
                resultJSON.put("percentage", percentage);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getNicTypeWidgetv2() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return nicTypeJSONArr;
    }
    
    /**
     * This method is to get Device type Widget Page
     * @param ipamGroupId
     * @param subnetId
     * @return List containing Maps  of Device Types
     */
    JSONArray getDeviceTypeWidgetv2(String ipamGroupId, String subnetId) {
        // Sums Inventory.COUNT per type and turns each sum into a percentage of the grand total.
        // The type column is TYPE when a group or subnet id is given and BASE_TYPE otherwise.
        JSONArray deviceTypeJSONArr = new JSONArray();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Inventory"));
            Join join = new Join("Inventory", "SubNetwork", new String[]{"NETID"}, new String[]{"NETID"}, 2);
            selectQuery.addJoin(join);
            // The column switches when either ipamGroupId has the GROUP_ prefix or a subnetId is
            // present.
            String columnName = "BASE_TYPE";
            if (IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")) {
                columnName = "TYPE";
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);
                Long[] nodeList  = getSubnetIdCommaSeparated(groupIdLong);
                if(nodeList != null && nodeList.length > 0)
                {
                    join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                   selectQuery.addJoin(join);
                   Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8); 
                   selectQuery.setCriteria(criteria);
                }                
            }                        
            if (IPAMAPIUtil.isNotNull(subnetId)) {
                columnName = "TYPE";
                join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                selectQuery.addJoin(join);
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }
            // The select list matches the request version: type, SUM(COUNT) aliased Count, and the
            // grouping type column.
            Column selectCol = new Column("Inventory", columnName);
            selectQuery.addSelectColumn(selectCol);
            selectCol = new Column("Inventory", "COUNT");
            selectCol = selectCol.summation();
            selectCol.setColumnAlias("Count");
            selectQuery.addSelectColumn(selectCol);
            selectCol = new Column("Inventory", columnName);
            selectQuery.addSelectColumn(selectCol);
            List columnList = new ArrayList();
            columnList.add(selectCol);
            GroupByClause groupByClause = new GroupByClause(columnList);
            selectQuery.setGroupByClause(groupByClause);            
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSubnetJoin(selectQuery);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            //Percentages are calculated here from the row counts
             long totalCount= 0;
            // Null rows are skipped; kept sums are stored as strings and added to totalCount.
            for (int i = 0; i < tableModel.getRowCount(); i++) {                
                if (tableModel.getValueAt(i, 0) == null || tableModel.getValueAt(i, 1) == null) {
                    continue;
                }
                String deviceType=tableModel.getValueAt(i, 0).toString();
                String deviceTypeCount= tableModel.getValueAt(i, 1) !=null ? "" + tableModel.getValueAt(i, 1) : "0";
                if(NumberUtils.isDigits(deviceTypeCount)){
                JSONArray resultJSON = new JSONArray();
                resultJSON.put(I18nUtil.getMsg(deviceType));
                resultJSON.put(deviceTypeCount);
                totalCount += Long.parseLong(deviceTypeCount);
                deviceTypeJSONArr.put( resultJSON);
                }
            }
             //calculating percentage for each component of a row
             for(int i=0;i<deviceTypeJSONArr.length();i++){
                JSONArray resultJSON = (JSONArray) deviceTypeJSONArr.get(i);
                String deviceTypeCount = resultJSON.getString(1);
                // Example: sums 6 and 2 give a total of 8, so 75 and 25 replace the stored
                // strings.
                Long percentage =getPercentage(deviceTypeCount,""+totalCount);
                resultJSON.put(1, percentage);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getDeviceTypeWidgetv2() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return deviceTypeJSONArr;
    }
    
        /**
         * Gets AD Status Summary Page widget
         * @param ipamGroupId
         * @param subnetId
         * @param supernet_id
         * @return list of maps
         */
        JSONArray getADStatusWidgetv2(String ipamGroupId, String subnetId, String supernet_id) {
            // Returns [translated label, percentage, count text] triples for in-AD and not-in-AD
            // IPs. The not-in-AD count is derived as total minus in-AD rather than read from
            // column 15.
            JSONArray adStatusJSON = new JSONArray();
            try {            
            SelectQuery selectQuery = IPAMAPIGetQuery.getIPAMSummarySelectQuery(ipamGroupId, supernet_id);           
            // As in the other v2 builders, a group with no subnet nodes adds no filter.
            if(IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.contains("GROUP_")){//When user select group in the tree
                Long groupIdLong = IPAMAPIUtil.getActualGroupId(ipamGroupId);
                Long[] nodeList = getSubnetIdCommaSeparated(groupIdLong);
                if(nodeList != null && nodeList.length >0){
                   Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), nodeList, 8);     
                   selectQuery.setCriteria(criteria);
                }
            }
            if (IPAMAPIUtil.isNotNull(subnetId)) {               
                Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.parseLong(subnetId), 0);
                selectQuery.setCriteria(criteria);
            }
            // The supernet filter is set after the subnet filter.
            if (IPAMAPIUtil.isNotNull(supernet_id) && supernet_id.contains("SUPERNET_")) {//when user select LEAF node
                Long supernetIdLong = IPAMAPIUtil.getActualSupernetId(supernet_id);
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
                selectQuery.setCriteria(criteria);
            }
            // The user-scope join is added here, after the filters and before SQL generation.
            OpUtilsUserScopeUtil opuUserScope  =new OpUtilsUserScopeUtil();
            opuUserScope.addIPAMSummaryJoin(selectQuery);
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            //Percentages are calculated here from the row counts
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                JSONArray resultJSON = new JSONArray();
                // Column 1 is the total and column 14 the in-AD count; null cells count as "0".
                String totalCount = tableModel.getValueAt(i, 1) !=null ? "" + tableModel.getValueAt(i, 1) : "0";
                String inADCount = tableModel.getValueAt(i, 14) !=null ? "" + tableModel.getValueAt(i, 14) : "0";
                String notInADCount =null;
                // Example: a total of 10 with 4 in AD gives 6 not in AD, reported as 40 and 60
                // percent.
                notInADCount = (Long.parseLong(totalCount) - Long.parseLong(inADCount)) + "";               
                resultJSON.put(I18nUtil.getMsg("opu.views.IN_AD"));
                resultJSON.put(getPercentage(inADCount,totalCount));
                resultJSON.put(inADCount);
                adStatusJSON.put(resultJSON);
                resultJSON = new JSONArray();
                resultJSON.put(I18nUtil.getMsg("opu.views.NOT_IN_AD"));
                resultJSON.put(getPercentage(notInADCount,totalCount));
                resultJSON.put(notInADCount);
                adStatusJSON.put(resultJSON);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getADStatusWidgetv2() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return adStatusJSON;
    }

    /**
    * This method returns NETID against each GIDs
    * @param gIDList
    * @return 
    */
      public static Long[] getSubnetIDList(Long[] gIDList) {
          // Maps tree node ids to their network ids through TreeToSubNet, one entry per matching
          // row in database order; the result feeds the overlap subquery. Returns null if the
          // query fails and an empty array when nothing matches.
          Long [] modeListLong =null;
        try {
            SelectQuery query = new SelectQueryImpl(new Table("TreeToSubNet"));
            query.addSelectColumn(new Column("TreeToSubNet", "NETID"));
            // The GID criteria takes the whole node id array, so one query covers every node.
            Criteria tempcriteria = new Criteria(new Column("TreeToSubNet","GID"),gIDList,8);
            query.setCriteria(tempcriteria);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
            logger.log(Level.WARNING, "actualSQL getSubnetIDList() in IPAMAPIWidgetUtil.java ==>{0} ", actualSQL);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            // The array is sized to the row count before it is filled.
            modeListLong =new Long[tableModel.getRowCount()];
              for (int i = 0; i < tableModel.getRowCount(); i++) {
                  // The cast requires NETID to come back as Long; another type throws, and the
                  // partly filled array is returned.
                  Long netid =(Long)tableModel.getValueAt(i,0);
                  modeListLong[i]=netid;
              }
           } catch (Exception ex) {
               logger.log(Level.WARNING, "Exception occured in getSubnetIDList() in IPAMAPIWidgetUtil.java ==>{0} ", ex);
               ex.printStackTrace();
           }
           return modeListLong;
   }
      
    
    /**
     * This method parses the child subnet nodes of a group into an array of ids
     * @param groupIdLong
     */
    public static Long[] getSubnetIdCommaSeparated(Long groupIdLong) {
        // Parses the child node string from IPAMTreeAction into Long ids: "TD=5&TD=7" becomes
        // "TD=5,7", then "5,7", then [5, 7]. Returns null when the string is empty or the call
        // fails.
        Long [] modeListLong =null;
        try {
            String nodeList = IPAMTreeAction.getChildSubnetNodes(groupIdLong.toString());
            if (IPAMAPIUtil.isNotNull(nodeList)) {
                // The order matters: "&TD=" is replaced before the bare "TD=", otherwise the
                // separator would be left as "&" between the ids.
                nodeList = nodeList.replaceAll("&TD=", ",");
                nodeList = nodeList.replaceAll("TD=", "");
                nodeList = nodeList.trim();
                String[] inNodeList = nodeList.split(",");
                // The array is sized to the number of split pieces, but only digit pieces are
                // stored, packed from index 0, so non-numeric pieces leave null slots at the end.
                modeListLong =new Long[inNodeList.length];
                int i =0;
                for(String value:inNodeList){
                    if(IPAMAPIUtil.isNotNull(value)  && NumberUtils.isDigits(value))
                        modeListLong[i++] =Long.parseLong(value);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSubnetIdCommaSeparated() in IPAMAPIWidgetUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return modeListLong;
    }
    
    /**
     * This method is to calculate percentage value
     * @param count
     * @param total
     * @return 
     */
    public static Long getPercentage(double count, double total) {
        // With a total of 0, 0/0 gives NaN, which rounds to 0, and a positive count gives
        // infinity, which rounds to Long.MAX_VALUE; the string overload avoids both by requiring a
        // positive total. Example: 3 of 8 is 37.5, rounded to 38.
        Double percentage = (count / total) * 100;
        return Math.round(percentage);
    }

     /**
     * This method is to calculate percentage value..it checks that both should be number and  string passed should not be blank
     * @param count
     * @param total
     * @return 
     */
    public static Long getPercentage(String count, String total) {
        // Both strings must be non-empty and all digits, otherwise 0 is returned without parsing,
        // and a total that parses to 0 also yields 0. Only plain digit strings reach the
        // French-locale NumberFormat, so it reads them as ordinary integers: "30" and "120" give
        // 25.
        Long percentage = 0l;
        if( IPAMAPIUtil.isNotNull(count) && NumberUtils.isDigits(count) && IPAMAPIUtil.isNotNull(total) && NumberUtils.isDigits(total)){
            try {
                NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
                Number number = format.parse(count);
                double countDouble = number.doubleValue();
                number = format.parse(total);
                double totalDouble = number.doubleValue();
                if(totalDouble > 0){
                percentage = getPercentage(countDouble, totalDouble);
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured in getPercentage(String, String) in IPAMAPIWidgetUtil.java ==>{0} ", ex);
                ex.printStackTrace();
            }
            return percentage;
        }else{
          return percentage;
        }
    }

    /**
     * This method is to get data for IPAM SubnetUsage HeatMap UI
     * @param subnetAddress 
     * @return list of maps containing IPs and their details
     */
    public JSONObject getIPAMSubnetUsageMap(String subnetAddress) {
        
        // Without a subnet id, the first entry of the scanned-subnet list supplies one through its
        // netID, and an empty list returns null. The text "All" skips the range lookup, so
        // addSubnetUsageWidgetData returns early and the result is an empty object.
        if(!IPAMAPIUtil.isNotNull(subnetAddress)){//No subnet given, so the first subnet of the scanned list is used
            try{
                LinkedHashMap scannedSubnetList =new IPAMAPIUtil().getScannedSubnetList();
                if(scannedSubnetList == null || scannedSubnetList.size()<=0){
                    logger.log(Level.WARNING,"No Subnets are scanned in IPAM for HeatMap in IPAMAPIWidgetUtil.java");
                    return null;
                }
                // The scanned list must carry a JSON array under "subnetScannedList"; a null or
                // empty array also returns null.
                JSONArray subnetListJson  = (JSONArray) scannedSubnetList.get("subnetScannedList");
                if(subnetListJson == null || subnetListJson.length() <=0){
                    logger.log(Level.WARNING,"No Subnets are scanned in IPAM for HeatMap in IPAMAPIWidgetUtil.java");
                    return null;            
                }
                //Take the first subnet of the list
                JSONObject jsonObject = (JSONObject) subnetListJson.get(0);
                // If the first entry has no netID, subnetAddress stays empty and no range is
                // looked up.
                if(jsonObject != null && jsonObject.get("netID") != null)
                     subnetAddress = jsonObject.get("netID")+"";
            }catch(Exception ex){
                logger.log(Level.WARNING, "Exception occured in while getting first subnet for heatmap ==>{0} ", ex);
                ex.printStackTrace();
            }
         }  
        String rangeOfSubnet = null;
        if(IPAMAPIUtil.isNotNull(subnetAddress) && !subnetAddress.equalsIgnoreCase("All")){
        // This parse runs outside any try block, so a subnet id that is not a number throws
        // NumberFormatException to the caller.
        long subnetId = Long.parseLong(subnetAddress);
        rangeOfSubnet = new IPAMAPIUtil().getSubnetRangeAndStatus((Long)subnetId);    
        }
        JSONObject resultJson = new JSONObject();
        try
        {          
            // Any failure while building the widget data leaves resultJson with whatever keys were
            // already put.
            addSubnetUsageWidgetData(resultJson, rangeOfSubnet);            
         }catch(Exception ex)
        {
           logger.log(Level.WARNING, "Exception occured in getIPAMSubnetUsageMap() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }       
        return resultJson;
    }
    
    /**
     * This method adds data into json object,
     * @param resultJson
     * @param rangeOfSubnet 
     */
    private void addSubnetUsageWidgetData(JSONObject resultJson, String rangeOfSubnet) {
        try {
            JSONArray topTenSubnetJSONArr = new JSONArray();
            // The heat-map query is built before the null check and discarded when rangeOfSubnet
            // is null, in which case nothing is added to resultJson.
            SelectQuery query = IPAMAPIGetQuery.getSubnetUsageHeatMapQuery(rangeOfSubnet, null);
            Long startIpLong = null;
            Long endIpLong = null;
            if (rangeOfSubnet == null) {
                return;
            }
            // The range text is "start,end" in long form, and the size counts both ends: "100,355"
            // gives 256.
            String[] s = rangeOfSubnet.split(",");
            startIpLong = new Long(s[0]);
            endIpLong = new Long(s[1]);
            long size = (endIpLong - startIpLong) + 1;

            DataObject dataObject = DataAccess.get(query);
            if (dataObject != null) {
                // Only IPResources rows of the fetched DataObject are read; their order is the
                // DataObject's iteration order.
                Iterator rows = dataObject.getRows("IPResources");
                while (rows.hasNext()) {
                    Row ipResourceRow = (Row) rows.next();
                    JSONObject resultJSONObject =new JSONObject();
                    // Each IP becomes an object with address, DNS name and status under the API
                    // key names from DB_TO_API_MAPPING. String concatenation turns null values
                    // into "null" before getNullCheck receives them.
                    resultJSONObject.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), ipResourceRow.get("IPADDRESS") + "");
                    resultJSONObject.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"), IPAMAPIUtil.getNullCheck(ipResourceRow.get("DNSNAME") + ""));
                    resultJSONObject.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("STATUS"), IPAMAPIUtil.getNullCheck(ipResourceRow.get("STATUS") + ""));
                    topTenSubnetJSONArr.put(resultJSONObject);
                }
            }
            // Size goes under the additional-data key and the IP list under the widget-data key.
            HashMap additionalDataMap  =new HashMap();
            additionalDataMap.put("Size",""+size);
            addDatatoResultObject(resultJson,IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetAdditionalData") , additionalDataMap);
            addDatatoResultObject(resultJson,IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"), topTenSubnetJSONArr);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSubnetUsageWidgetData() in IPAMAPIWidgetUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    public JSONObject getIPAMSubnetUsageMapv2(String subnetAddress, String severity) {
        // Uses the same default-subnet selection as getIPAMSubnetUsageMap, passes severity to the
        // heat-map query, and echoes the chosen subnet id ("All" or a defaulted id included) under
        // the additional-data key.
        if(!IPAMAPIUtil.isNotNull(subnetAddress)){//No subnet given, so the first subnet of the scanned list is used
            try{
                LinkedHashMap scannedSubnetList =new IPAMAPIUtil().getScannedSubnetList();
                if(scannedSubnetList == null || scannedSubnetList.size()<=0){
                    logger.log(Level.WARNING,"No Subnets are scanned in IPAM for HeatMap in IPAMAPIWidgetUtil.java");
                    return null;
                }
                JSONArray subnetListJson  = (JSONArray) scannedSubnetList.get("subnetScannedList");
                if(subnetListJson == null || subnetListJson.length() <=0){
                    logger.log(Level.WARNING,"No Subnets are scanned in IPAM for HeatMap in IPAMAPIWidgetUtil.java");
                    return null;            
                }
                //Take the first subnet of the list
                JSONObject jsonObject = (JSONObject) subnetListJson.get(0);
                if(jsonObject != null && jsonObject.get("netID") != null)
                     subnetAddress = jsonObject.get("netID")+"";
            }catch(Exception ex){
                logger.log(Level.WARNING, "Exception occured in while getting first subnet for heatmap ==>{0} ", ex);
                ex.printStackTrace();
            }
         }  
        String rangeOfSubnet = null;
        if(IPAMAPIUtil.isNotNull(subnetAddress) && !subnetAddress.equalsIgnoreCase("All")){
        // As in the first version, a subnet id that is not a number throws here, outside the try
        // block.
        long subnetId = Long.parseLong(subnetAddress);
        rangeOfSubnet = new IPAMAPIUtil().getSubnetRangeAndStatus((Long)subnetId);    
        }
        JSONObject resultJson = new JSONObject();
        try
        {          
           // Widget data is added first and the additional data second; if building the widget
           // data fails inside its own catch, the subnet id is still added.
           addSubnetUsageWidgetDatav2(resultJson, rangeOfSubnet, severity);
           HashMap additionalDataMap  =new HashMap();
           additionalDataMap.put("subnetId",subnetAddress);
           addDatatoResultObject(resultJson,IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetAdditionalData") , additionalDataMap);
         }catch(Exception ex)
        {
           logger.log(Level.WARNING, "Exception occured in getIPAMSubnetUsageMap() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }       
        return resultJson;
    }
    
    /**
     * This method adds data into json object,changed for newUI
     * @param resultJson
     * @param rangeOfSubnet 
     */
    private void addSubnetUsageWidgetDatav2(JSONObject resultJson, String rangeOfSubnet, String severity) {
        try {
            // Builds List (one map per IP) and Details (one counter map per status that occurs)
            // for the heat map. Statuses map as DOWN to Available "5", USED to "1", TRANSIENT to
            // "2", NOTSCAN to "4", and anything else to Unknown "6".
            List  subnetList = new ArrayList();
            List detailsList = new ArrayList();
            SelectQuery query = IPAMAPIGetQuery.getSubnetUsageHeatMapQuery(rangeOfSubnet, severity);
            DataObject dataObject = DataAccess.get(query);
            if (dataObject != null) {
                Iterator rows = dataObject.getRows("IPResources");
                HashMap notScannedMap  = new HashMap();
                 // These label and status templates are prepared up front, and each is only added
                 // to Details when its count ends above zero.
                 notScannedMap.put("Label", I18nUtil.getMsg("opu.views.NOT_SCANNED"));
                 notScannedMap.put("Status", "4");
                 int notScannedCount = 0;
                 HashMap usedMap  = new HashMap();
                 usedMap.put("Label", I18nUtil.getMsg("opu.views.USED"));
                 usedMap.put("Status", "1");
                 int usedCount = 0;
                 HashMap unKnownMap  = new HashMap();
                 unKnownMap.put("Label", I18nUtil.getMsg("opu.common.Unknown"));
                 unKnownMap.put("Status", "6");
                 int unknownCount = 0;
                 HashMap transientMap  = new HashMap();
                 transientMap.put("Label", I18nUtil.getMsg("opu.views.TRANSIENT"));
                 transientMap.put("Status", "2");
                 int transientCount =0;
                 HashMap availableMap  = new HashMap();
                 availableMap.put("Label",I18nUtil.getMsg("opu.views.AVAILABLE"));
                 availableMap.put("Status", "5");
                 int availableCount=0;
                while (rows.hasNext()) {                    
                    Row ipResourceRow = (Row) rows.next();                    
                    HashMap resultMap  = new HashMap();
                    String displayName = ipResourceRow.get("IPADDRESS") + "";
                    resultMap.put("deviceName", displayName);
                    String dnsName = IPAMAPIUtil.getNullCheck(ipResourceRow.get("DNSNAME") + "");
                    // displayName starts as the IP and switches to the DNS name only when that
                    // name is non-empty and differs from the IP, ignoring case.
                    if(IPAMAPIUtil.isNotNull(dnsName) && !displayName.equalsIgnoreCase(dnsName))
                        displayName = dnsName;
                    resultMap.put("displayName", displayName);
                    // A row with no status keeps statusNum "6" but gets no statusStr and is not
                    // added to the unknown count, so the Details counts can total fewer than the
                    // List entries.
                    String numericStatus = "6";
                    if(IPAMAPIUtil.isNotNull(IPAMAPIUtil.getNullCheck(ipResourceRow.get("STATUS") + ""))){
                        // The status text is parsed as an int; text that is not a number throws
                        // and the catch stops the whole widget, leaving resultJson without widget
                        // data.
                        int status = (Integer.parseInt(IPAMAPIUtil.getNullCheck(ipResourceRow.get("STATUS") + "")));
                         if(status == IPResourceUtil.DOWN)
                         {
                             resultMap.put("statusStr", I18nUtil.getMsg("opu.views.AVAILABLE"));  
                             availableCount++;
                             numericStatus = "5";
                         }
                         else if(status == IPResourceUtil.USED)
                         {
                              resultMap.put("statusStr", I18nUtil.getMsg("opu.views.USED"));
                              usedCount++;
                              numericStatus = "1";
                         }
                         else if(status == IPResourceUtil.TRANSIENT)
                         {
                              resultMap.put("statusStr", I18nUtil.getMsg("opu.views.TRANSIENT"));
                              transientCount++;
                              numericStatus = "2";
                         }
                         else if(status == IPResourceUtil.NOTSCAN)
                         {
                              resultMap.put("statusStr", I18nUtil.getMsg("opu.views.NOT_SCANNED"));
                              notScannedCount++;
                              numericStatus = "4";
                         }
                         else
                         {
                              resultMap.put("statusStr", I18nUtil.getMsg("opu.common.Unknown"));
                              unknownCount++;
                         }
                    }
                    resultMap.put("statusNum", numericStatus);
                    subnetList.add(resultMap);
                }
                // Details are appended in the fixed order not scanned, unknown, used, transient,
                // available, regardless of how many of each occurred.
                if(notScannedCount >0){
                 notScannedMap.put("Count", notScannedCount);
                 detailsList.add(notScannedMap);
                }
                if(unknownCount >0){
                unKnownMap.put("Count", unknownCount);
                detailsList.add(unKnownMap);
                }
                if(usedCount >0){
                usedMap.put("Count",usedCount);
                detailsList.add(usedMap);
                } 
                if(transientCount >0){
                transientMap.put("Count", transientCount);
                detailsList.add(transientMap);
                }
                if(availableCount >0){
                availableMap.put("Count", availableCount);
                detailsList.add(availableMap);
                }
            }
            // With a null DataObject both lists stay empty but are still returned under the
            // widget-data key.
            HashMap finalResultMap  = new HashMap();
            finalResultMap.put("List", subnetList);
            finalResultMap.put("Details", detailsList);
            addDatatoResultObject(resultJson,IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"), finalResultMap);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in addSubnetUsageWidgetDatav2() in IPAMAPIWidgetUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
    
    public JSONArray getIPV6SummaryBarCharts(HttpServletRequest request) throws Exception{
        // IPv6 counterpart of getStackedSubnetSummary: it collects the leaf subnets under the
        // group, pages through their usage rows, and returns a single-element array with
        // graphData, records, total, page and yaxis. The group id must be numeric after
        // removeProbeIdFrmSubnet; otherwise parseLong throws into the catch and the object comes
        // back empty.
        String startIndex = request.getParameter("page");
        String ipamGroupId = request.getParameter("groupId");
        ipamGroupId = IPAMAPIUtil.removeProbeIdFrmSubnet(ipamGroupId);
        String numOfObjects = request.getParameter("rows");
        JSONObject totalRecords = new JSONObject();
        LinkedHashMap resultJSON = new LinkedHashMap();
        Connection connection = null;
        ArrayList<String> subnetList = new ArrayList<>();
        JSONArray graphData = new JSONArray();
        try{
        Long groupIdLong = Long.parseLong(ipamGroupId);        
        JSONArray map =  IPAMAPIGetQuery.getIPv6LeafnodesQuery();
        // getIPv6Leaf fills subnetList from the leaf-node JSON for this group, and the usage query
        // is built over that list.
        subnetList =  IPAMAPIUtil.getIPv6Leaf(map, groupIdLong+"", subnetList);
        SelectQuery query =IPAMAPIGetQuery.getIPV6SubnetUsageQuery(subnetList);
        
         // Same page arithmetic as the IPv4 version: page 2 with 20 rows gives a start of
         // (2-1)*20+1 = 21, and page 1 gives 0.
         if (IPAMAPIUtil.isNotNull(startIndex) && IPAMAPIUtil.isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
            startIndex = (new Integer(startIndex).intValue() - 1) + "";
            if (new Integer(startIndex).intValue() > 0) {
                startIndex = (new Integer(startIndex).intValue() * new Integer(numOfObjects).intValue()) + 1 + "";
            } else {
                startIndex = new Integer("0").toString();
             }
             Range range = new Range(new Integer(startIndex).intValue(), new Integer(numOfObjects).intValue());
            query.setRange(range);
         }
        // The connection opened here is closed in finally; that close can throw outside the catch,
        // which is why the method declares Exception.
        connection = RelationalAPI.getInstance().getConnection();
        DataSet dataset = RelationalAPI.getInstance().executeQuery(query, connection);
        JSONObject UsageAr = new JSONObject();
        JSONObject transAr = new JSONObject();
        JSONObject AvailAr = new JSONObject();
        JSONObject NScaAr  = new JSONObject();
        // Series names are fixed English strings here, unlike the translated ones in the IPv4
        // chart, and each point is ["prefix/length", value].
        UsageAr.put("seriesname", "Used");
        transAr.put("seriesname", "Transient");
        AvailAr.put("seriesname", "Available");
        NScaAr.put("seriesname", "Not Scanned");
        JSONArray usedArr = new JSONArray();
        JSONArray transArr = new JSONArray();
        JSONArray availArr = new JSONArray();
        JSONArray notScannnedArr = new JSONArray();
        // Each usage row adds one point to each of the four series, so the series stay aligned by
        // subnet.
        while(dataset.next()){
            JSONArray subused = new JSONArray();
            subused.put(dataset.getValue("ADDRESS_PREFIX")+"/"+dataset.getValue("PREFIX_LENGTH"));
            subused.put(dataset.getValue("USED"));
            usedArr.put(subused);
            subused = new JSONArray();
            subused.put(dataset.getValue("ADDRESS_PREFIX")+"/"+dataset.getValue("PREFIX_LENGTH"));
            subused.put(dataset.getValue("TRANSIENT"));
            transArr.put(subused);
            subused = new JSONArray();
            subused.put(dataset.getValue("ADDRESS_PREFIX")+"/"+dataset.getValue("PREFIX_LENGTH"));
            subused.put(dataset.getValue("AVAILABLE"));
            availArr.put(subused);
            subused = new JSONArray();
            subused.put(dataset.getValue("ADDRESS_PREFIX")+"/"+dataset.getValue("PREFIX_LENGTH"));
            subused.put(dataset.getValue("NOTSCAN"));
            notScannnedArr.put(subused);
        }
       UsageAr.put("data", usedArr);
        graphData.put(UsageAr);
        transAr.put("data", transArr);
        graphData.put(transAr);
        AvailAr.put("data", availArr);
         graphData.put(AvailAr);
        NScaAr.put("data", notScannnedArr);
        graphData.put(NScaAr);   
            resultJSON.put("graphData", graphData);     
            
                long count = 0l;
                // The count reuses the usage query with select and sort columns removed, the range
                // cleared and COUNT(*) added, giving the number of rows across all pages.
                List selectedColumns = query.getSelectColumns();
                for (Object temp : selectedColumns) {
                    Column column = (Column)temp;
                    query.removeSelectColumn(column);
                }
                List sortedColumns = query.getSortColumns();
                for (Object temp : sortedColumns) {
                    SortColumn column = (SortColumn)temp;
                    query.removeSortColumn(column);
                }
                query.setRange(null);
                Column countColumn = new Column(null, "*").count();
                countColumn.setColumnAlias("count");
                query.addSelectColumn(countColumn);
                String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
                TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
                if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    count = Long.parseLong(tableModel.getValueAt(0, 0) + "");
                }
            }
            //Get total number of pages
              long pageLength ; 
               // Paging totals follow the same rules as the IPv4 version: no rows value means one
               // page, zero records still report one page, and the page echoes the raw request
               // value or 1.
               if(numOfObjects!=null && !numOfObjects.equals("")){
                 pageLength = new Integer(numOfObjects).intValue() ;
               } else {
                 pageLength = count;
               }
            long pages = 1;
           // Avoid division by zero
              if(pageLength>0) {
                pages = count % pageLength == 0 ? count / pageLength : (count / pageLength) + 1;
                if (pages == 0) {
                    pages = 1;
                }
             }
               long currentPage = 0;
              if (request.getParameter("page") != null) {
                currentPage = Long.valueOf(request.getParameter("page"));
            }
            //Current page has to 1 or greater than or equal to 1
            if (currentPage == 0) {
                currentPage = 1;
            }
            totalRecords.put("graphData", graphData);
            totalRecords.put("records", String.valueOf(count));
            totalRecords.put("total", String.valueOf(pages));
            totalRecords.put("page", String.valueOf(currentPage));                         
            totalRecords.put("yaxis", I18nUtil.getMsg("opu.views.Count"));
        } catch(Exception ex){
            logger.log(Level.WARNING, "Exception occured in  getIPV6SummaryBarCharts() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }finally {
            if (connection != null) {
                connection.close();
            }
        }
        // The reply is a fresh single-element array holding totalRecords, which already contains
        // the series.
        graphData = new JSONArray();           
        graphData.put(totalRecords);
        return graphData;
    }
    
    public JSONArray getIPV6SummaryCharts(HttpServletRequest request) throws Exception{
        // Counts IPv6 addresses by status, either for addresses without a subnet (viewName
        // IPV6DetailsNoSubnet) or for a comma-separated list of subnet ids. It returns [translated
        // label, count] pairs for used, available, transient, not scanned and a total.
        JSONArray ipAvailabilityJSON = new JSONArray();
        Connection connection = null;
        try{            
            String isGlobal = request.getParameter("isGlobal");
            String viewName = request.getParameter("viewName");
            String ipv6SubnetID = request.getParameter("subnetId");
            SelectQuery selectQuery = IPAMAPIGetQuery.getIPV6Details();
            Criteria criteria = selectQuery.getCriteria();
            Criteria cri =null;
            // For the no-subnet view, the criteria read from the query is discarded and replaced
            // by a comparison of SUBNET_V6_ID with null.
            if(viewName!=null && viewName.equals("IPV6DetailsNoSubnet")){
                criteria = new Criteria(new Column("IPV6_DETAILS", "SUBNET_V6_ID"), null, 0);
                if(isGlobal!=null){
                    if(isGlobal.equals("true")){                    
                        // isGlobal "true" or()-s one criteria per GLOBAL_V6_PREFIX entry with that
                        // prefix as value; any other non-null isGlobal and()-s criteria against
                        // each prefix followed by "*".
                        for(String string : IPV6Constants.GLOBAL_V6_PREFIX ){
                            if(cri == null){
                              cri = new Criteria(new Column("IPV6_DETAILS", "IPV6_ADDRESS"), string, 10);
                            }else{
                      cri = cri.or(new Criteria(new Column("IPV6_DETAILS", "IPV6_ADDRESS"), string, 10));
                      }
                    }
                }else{
                      for(String string : IPV6Constants.GLOBAL_V6_PREFIX )
                      {	
                        if(cri==null)
                            cri = new Criteria(new Column("IPV6_DETAILS", "IPV6_ADDRESS"), string+"*", 3);
                        else    
                            cri = cri.and(new Criteria(new Column("IPV6_DETAILS", "IPV6_ADDRESS"), string+"*", 3));
			    }
                    }
            }
            criteria=criteria.and(cri);
            }else{
                // Otherwise a subnetId other than null or the text "null" is split on commas and
                // and()-ed onto the criteria the query already had.
                if(ipv6SubnetID!=null && !ipv6SubnetID.equalsIgnoreCase("null")){
                cri = new Criteria(new Column("IPV6_DETAILS", "SUBNET_V6_ID"), ipv6SubnetID.split(","), 8);
                criteria=criteria.and(cri);
                }
            }
           selectQuery.setCriteria(criteria);
           
           logger.log(Level.INFO,"query ::: getIPV6SummaryCharts ::: {0}",RelationalAPI.getInstance().getSelectSQL(selectQuery));
            connection = RelationalAPI.getInstance().getConnection();
            // The DataSet is read through the connection opened just before, which finally closes.
            DataSet dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            int count = 0;
            int used_count = 0;
            int transient_count = 0;
            int not_scanned_count = 0;
            int available_count = 0;
            while(dataset.next())
            {
                // Status 1 counts as used, 2 as transient, 5 as not scanned and 3 as available;
                // other statuses are not counted anywhere, including the total. A null status
                // fails the Integer unboxing and ends in the catch with an empty array, since the
                // pairs are built only after the loop.
                if((Integer)(dataset.getValue("IPV6_DETAILS.STATUS"))==1)
                    used_count++;
                else if((Integer)(dataset.getValue("IPV6_DETAILS.STATUS"))==2)
                    transient_count++;
                else if((Integer)(dataset.getValue("IPV6_DETAILS.STATUS"))==5)
                    not_scanned_count++;
                else if((Integer)(dataset.getValue("IPV6_DETAILS.STATUS"))==3)
                    available_count++;
            }
            JSONArray usedArr = new JSONArray();
            usedArr.put(I18nUtil.getMsg("opu.views.USED"));
            usedArr.put(used_count);
            ipAvailabilityJSON.put(usedArr);
            JSONArray availableArr = new JSONArray();
            availableArr.put(I18nUtil.getMsg("opu.views.AVAILABLE"));
            availableArr.put(available_count);
            ipAvailabilityJSON.put(availableArr);
            JSONArray transientArr = new JSONArray();
            transientArr.put(I18nUtil.getMsg("opu.views.TRANSIENT"));
            transientArr.put(transient_count);
            ipAvailabilityJSON.put(transientArr);
            JSONArray notScannedArr = new JSONArray();
            notScannedArr.put(I18nUtil.getMsg("opu.views.NOT_SCANNED"));
            notScannedArr.put(not_scanned_count);
            ipAvailabilityJSON.put(notScannedArr);
            // The total is the sum of the four counted statuses: 3 used, 5 available, 1 transient
            // and 0 not scanned give 9.
            count = used_count + available_count + transient_count + not_scanned_count;
            JSONArray totalCountArr = new JSONArray();
            totalCountArr.put(I18nUtil.getMsg("opu.common.TOTAL_COUNT"));
            totalCountArr.put(count);
            ipAvailabilityJSON.put(totalCountArr);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getIPV6SummaryCharts() in IPAMAPIWidgetUtil.java==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return ipAvailabilityJSON;
    }
}
