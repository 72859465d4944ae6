/*
 * Serves rogue-device data to the web API: per-type counts, NIC-type and subnet breakdowns, paged
 * lists for the discovered and guest views, widget lists, router details, comment and auto-block
 * updates, and built-in demo data. The listing methods follow one path. A static builder assembles
 * a joined SelectQuery, and setCriteria and addCriteria AND the filters onto it. DataAccess.get
 * then returns one DataObject, and each RogueResources row is linked to its related rows by
 * criteria lookups inside that DataObject. Counts come from getCount. On a probe, the no-argument
 * getDiscoveredDevices rewrites the stored RogueDeviceSummary row, locally and centrally, before
 * the inventory counts are read.
 */
package com.adventnet.netutils.api.rogue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.admin.ColorConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIWidgetUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IntegerCatageryStausUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.lanmgmt.RogueUtils;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state. Instance methods are entry points that take the servlet request or
 * filter strings, while static helpers build queries and clean values. Most methods catch, log and
 * print their own exceptions and then return what they had built so far. Callers therefore usually
 * get an empty or partial result rather than an exception, and must not read an empty map as proof
 * that no devices exist.
 */
public class RogueAPIUtil {

    /**
     * Shared logger registered under the name "OpUtilsAPI" rather than this class's name, so log
     * configuration and filtering for these messages must target that name.
     */
    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    /**
     * Rebuilds this server's RogueDeviceSummary row. When any summary row exists, it deletes them
     * all locally, removes this probe's rows from the central server, and then inserts fresh
     * counts through getRoguetypeData. With no rows it only inserts. Deleting first keeps one
     * summary row per probe instead of adding a new one on every call. Exceptions are logged and
     * swallowed, so a failure part-way leaves whatever the last completed step wrote.
     */
    public static void getDiscoveredDevices() {
        try {
            // On any other server role the method does nothing, so getInventorySummary on those
            // servers reads only live counts and stores no summary.
            if (NmsUtil.getServerRole() == 2) {  //call it for probes only
                // The probe key is passed on as a string. getRoguetypeData parses it with
                // Long.parseLong, so a key that is not a number makes the insert fail; that
                // failure is only printed.
                String probeID = NmsUtil.getProbeKey();
                // The query has no criteria, so the DataObject receives every summary row. The
                // rows are fetched only to learn whether any exist and to have them loaded for
                // deletion.
                SelectQuery query = new SelectQueryImpl(new Table("RogueDeviceSummary"));
                query.addSelectColumn(new Column("RogueDeviceSummary", "PROBEID"));
                query.addSelectColumn(new Column("RogueDeviceSummary", "DISCOVERED"));
                query.addSelectColumn(new Column("RogueDeviceSummary", "TRUSTED"));
                query.addSelectColumn(new Column("RogueDeviceSummary", "ROGUE"));
                query.addSelectColumn(new Column("RogueDeviceSummary", "GUEST"));
                DataObject dObj = DataAccess.get(query);
                Iterator iterator = dObj.getRows("RogueDeviceSummary");
                boolean flag = iterator.hasNext();
                if (dObj != null && flag) {
                    // All fetched summary rows are marked deleted in the DataObject, and update()
                    // writes that deletion to the local database before anything new is inserted.
                    dObj.deleteRows("RogueDeviceSummary", (Criteria) null);
                    DataAccess.update(dObj);
                    // The central delete is limited to this probe's PROBEID, unlike the local
                    // delete, so summary rows that other probes sent to the central server are
                    // kept.
                    Criteria c = new Criteria(new Column("RogueDeviceSummary", "PROBEID"), probeID, 0);
                    // deleting the data from the central oputils
                    new OputilsDistributionUtil().deleteIPAMDataInCentral(c);
                    // insert the data again
                    getRoguetypeData(probeID);
                } else {
                    // insert the data into the table
                    getRoguetypeData(probeID);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in getDiscoveredDevices() in RogueAPIUtil.java");
            ex.printStackTrace();
        }
    }

    /**
     * Takes the four per-type counts from getCount, writes them as one new RogueDeviceSummary row
     * locally, and then sends the same DataObject to the central server. It only adds, so callers
     * must remove the old row first, as getDiscoveredDevices does. A blank or "null" probeID
     * leaves PROBEID unset. A probeID that is not a number throws from parseLong before anything
     * is stored, and the exception is only printed.
     */
    public static void getRoguetypeData(String probeID) {
        try {
            long discoveredCount = getCount(RogueUtils.ROGUE_TYPE_NEW);
            long trustedCount = getCount(RogueUtils.ROGUE_TYPE_TRUSTED);
            long rogueCount = getCount(RogueUtils.ROGUE_TYPE_ROGUE);
            long guestCount = getCount(RogueUtils.ROGUE_TYPE_GUEST);

            // The row is built in a fresh WritableDataObject so that DataAccess.add inserts it as
            // a new row instead of updating an existing one.
            DataObject dataObj = new WritableDataObject();
            Row r = new Row("RogueDeviceSummary");
            if (IPAMAPIUtil.isNotNull(probeID)) {
                r.set("PROBEID", Long.parseLong(probeID));
            }
            r.set("DISCOVERED", discoveredCount);
            r.set("TRUSTED", trustedCount);
            r.set("ROGUE", rogueCount);
            r.set("GUEST", guestCount);
            dataObj.addRow(r);
            // The local add comes before the central copy. If the add throws, the central call is
            // skipped, so the central server never gets a row that this probe failed to store.
            DataAccess.add(dataObj);
            // inserting the data into the central oputils
            new OputilsDistributionUtil().addIPAMDataObjectToCentral(dataObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a map with the single key "byOverall". Its value is a JSON array with one object per
     * type, in the order Discovered, Trusted, Rogue, Guest. Each object holds the RogueType name,
     * a localised Label, a fixed Status string and the Count from getCount. The static refresh
     * runs first so that, on a probe, the stored summary matches the counts returned here. If
     * building the JSON fails part-way, the objects already added are still returned.
     */
    public LinkedHashMap getInventorySummary() {

        // Runs before the counts below. On a probe it deletes and reinserts the summary row, so
        // each inventory request also writes to both the local and the central database.
        getDiscoveredDevices();

        LinkedHashMap inventorySummaryMap = new LinkedHashMap();

        JSONArray inventorySummary = new JSONArray();
        JSONObject resultJSON;

        // Counts are read outside the try. getCount catches its own errors and returns 0 when its
        // query fails, so a database fault shows up as a zero count, not an error.
        long discoveredCount = getCount(RogueUtils.ROGUE_TYPE_NEW);
        long trustedCount = getCount(RogueUtils.ROGUE_TYPE_TRUSTED);
        long rogueCount = getCount(RogueUtils.ROGUE_TYPE_ROGUE);
        long guestCount = getCount(RogueUtils.ROGUE_TYPE_GUEST);
        try {
            resultJSON = new JSONObject();
            resultJSON.put("RogueType", "Discovered");
            resultJSON.put("Label", I18nUtil.getMsg("opu.common.DISCOVERED"));
            // The Status strings are fixed per type in this method. They are not looked up in
            // ColorConstants.ROGUE_MAPPING, which getNicSummary uses for its status.
            resultJSON.put("Status", "3");
            resultJSON.put("Count", discoveredCount);
            inventorySummary.put(resultJSON);

            resultJSON = new JSONObject();
            resultJSON.put("RogueType", "Trusted");
            resultJSON.put("Status", "5");
            resultJSON.put("Label", I18nUtil.getMsg("opu.common.TRUSTED"));
            resultJSON.put("Count", trustedCount);
            inventorySummary.put(resultJSON);

            resultJSON = new JSONObject();
            resultJSON.put("RogueType", "Rogue");
            resultJSON.put("Status", "1");
            resultJSON.put("Label", I18nUtil.getMsg("opu.common.ROGUE"));
            resultJSON.put("Count", rogueCount);
            inventorySummary.put(resultJSON);

            resultJSON = new JSONObject();
            resultJSON.put("RogueType", "Guest");
            resultJSON.put("Status", "4");
            resultJSON.put("Label", I18nUtil.getMsg("opu.common.GUEST"));
            resultJSON.put("Count", guestCount);
            inventorySummary.put(resultJSON);

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in getInventorySummary() in RogueAPIUtil.java");
            ex.printStackTrace();
        }

        inventorySummaryMap.put("byOverall", inventorySummary);

        return inventorySummaryMap;
    }

    /**
     * Groups rogue resources by the NICType.TYPE reached through their IP's OUI and returns one
     * JSON entry per type with its count. Without a severity parameter, only ROGUETYPE equal to
     * RogueUtils.ROGUE_TYPE_NEW is counted. With one, the mapped severity values replace that
     * filter. Each entry sets key and searchkey to the type and value to the count, plus a
     * one-element severity array holding status and count.
     */
    public JSONArray getNicSummary(HttpServletRequest request) {

        String mainFilter = request.getParameter("severity");

        // Default filter. It is replaced outright, not combined, when a severity parameter is
        // given.
        Criteria criteria = new Criteria(new Column("RogueResources", "ROGUETYPE"), RogueUtils.ROGUE_TYPE_NEW, 0);

        if (IPAMAPIUtil.isNotNull(mainFilter)) {
            // ColorConstants turns the severity name into the ROGUETYPE values it covers, and that
            // Integer array is passed with operator code 8.
            Integer[] filterValues = ColorConstants.getSeverityAsIntegerArray(ColorConstants.ROGUE_MAPPING, mainFilter);
            criteria = new Criteria(new Column("RogueResources", "ROGUETYPE"), filterValues, 8);
        }

        // Computed whether or not a filter was given. With no severity, or one the mapping lacks,
        // the lookup yields null and concatenation turns it into the string "null", which then
        // goes out as every entry's status.
        String status = ColorConstants.ROGUE_MAPPING.get(mainFilter) + "";

        JSONArray nicSummaryArr = new JSONArray();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("RogueResources"));
            // RogueResources reaches NICType through IPResources, matching first on RESOURCEID and
            // then on OUI. Each device is therefore grouped by the type recorded for its IP's OUI.
            Join join = new Join(new Table("RogueResources"), new Table("IPResources"), new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
            selectQuery.addJoin(join);

            join = new Join(new Table("IPResources"), new Table("NICType"), new String[]{"OUI"}, new String[]{"OUI"}, 1);
            selectQuery.addJoin(join);
            // The criteria go into the WHERE clause, so rogue resources are filtered before they
            // are grouped and counted.
            selectQuery.setCriteria(criteria);

            Column selectCol = new Column("NICType", "TYPE");
            selectQuery.addSelectColumn(selectCol);
            // The TYPE column goes into both the select list and the group-by list, and the count
            // column is selected after it. The table model therefore has TYPE at index 0 and the
            // count at index 1, which the loop below relies on.
            java.util.List columnList = new ArrayList();
            columnList.add(selectCol);

            selectCol = new Column("NICType", "TYPE");
            selectCol = selectCol.count();
            selectCol.setColumnAlias("Count");
            selectQuery.addSelectColumn(selectCol);

            GroupByClause groupByClause = new GroupByClause(columnList);
            selectQuery.setGroupByClause(groupByClause);

            // Output entries follow ascending TYPE order because the JSON array is filled in row
            // order.
            selectQuery.addSortColumn(new SortColumn(new Column("NICType", "TYPE"), true));

            // The query is rendered to SQL text and run through SQLQueryAPI. That returns a
            // TableModel read by column index, not a DataObject of rows.
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);

            for (int i = 0; i < tableModel.getRowCount(); i++) {

                // Rows with a null TYPE or a null count are skipped, so devices grouped under a
                // null type are left out of the result entirely.
                if (tableModel.getValueAt(i, 0) != null && tableModel.getValueAt(i, 1) != null) {
                    String nicType = tableModel.getValueAt(i, 0) + "";
                    String count = tableModel.getValueAt(i, 1) != null ? (tableModel.getValueAt(i, 1) + "") : "0";

                    JSONObject resultJSON = new JSONObject();
                    JSONObject resultStatusJSON = new JSONObject();
                    JSONArray resultStatusArr = new JSONArray();

                    // Example: a group whose TYPE is "TypeA" with 12 devices and no severity
                    // parameter gives key "TypeA", searchkey "TypeA", value "12" and severity
                    // [{status "null", count "12"}].
                    resultJSON.put("key", nicType);
                    resultJSON.put("searchkey", nicType);
                    resultJSON.put("value", count);
                    resultStatusJSON.put("status", status);
                    resultStatusJSON.put("count", count);
                    resultStatusArr.put(resultStatusJSON);

                    resultJSON.put("severity", resultStatusArr);
                    nicSummaryArr.put(resultJSON);
                }

            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in getNicSummary() in RogueAPIUtil.java");
            ex.printStackTrace();
        }

        return nicSummaryArr;
    }

    // Returns the rogue device count for each subnet
    public JSONArray getSubnetSummary(HttpServletRequest request) {

        // Rows are counted per SubNetwork by getRoguewithSubnetSelectQuery, and the severity
        // filter works as in getNicSummary. Each entry's key is the network address, with "/" and
        // the CIDR value appended when IPAMUtil's map has an entry for the subnet mask. searchkey
        // keeps the bare address. Every entry is sent with the fixed integer status 2 rather than
        // a severity mapping.
        String mainFilter = request.getParameter("severity");

        IPAMUtil ipUtil = new IPAMUtil();
        // Maps subnet-mask strings to CIDR values. It is fetched once per call and only read
        // inside the loop.
        HashMap cidrMap = ipUtil.getCIDRNotation();

        JSONArray nicSummaryArr = new JSONArray();

        Criteria criteria = new Criteria(new Column("RogueResources", "ROGUETYPE"), RogueUtils.ROGUE_TYPE_NEW, 0);

        if (IPAMAPIUtil.isNotNull(mainFilter)) {
            Integer[] filterValues = ColorConstants.getSeverityAsIntegerArray(ColorConstants.ROGUE_MAPPING, mainFilter);
            criteria = new Criteria(new Column("RogueResources", "ROGUETYPE"), filterValues, 8);
        }

        try {

            SelectQuery selectQuery = getRoguewithSubnetSelectQuery("RogueDiscoveredDevices");
            // setCriteria replaces the criteria the builder set on IPResources.ADDRINLONG against
            // SubNetwork.HOSTIPEND. Only the ROGUETYPE filter and the join condition then limit
            // the rows counted here.
            selectQuery.setCriteria(criteria);

            // Like getNicSummary, the query runs as SQL text through SQLQueryAPI, and its cells
            // are read by position.
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                // Indices follow the builder's select order: 0 HOSTIPSTART, 1 NETWORKADDRESS, 2
                // SUBNETMASKADDRESS, 3 HOSTIPEND, 4 NETID, and 5 the IPCount aggregate. Reordering
                // the builder's select columns changes what these reads return.
                String subnetNameOrAddress = tableModel.getValueAt(i, 1) + "";
                String subnetmask = tableModel.getValueAt(i, 2) + "";
                String subnetId = tableModel.getValueAt(i, 4) + "";

                String count = tableModel.getValueAt(i, 5) + "";

                // Example: with NETWORKADDRESS N and a map entry of 24 for its mask, key becomes
                // "N/24" while searchkey stays "N". With no entry for the mask, both are "N".
                Object obj = cidrMap.get(subnetmask);
                String subnetName = subnetNameOrAddress;
                if (obj != null) {
                    subnetNameOrAddress = subnetNameOrAddress + ("/") + cidrMap.get(subnetmask);
                }
                JSONObject resultJSON = new JSONObject();
                JSONObject resultStatusJSON = new JSONObject();
                JSONArray resultStatusArr = new JSONArray();

                resultJSON.put("key", subnetNameOrAddress);
                resultJSON.put("searchkey", subnetName);
                resultJSON.put("value", count);
                // The status is sent as the int 2, while getNicSummary sends its status as a
                // string.
                resultStatusJSON.put("status", 2);
                resultStatusJSON.put("count", count);
                resultStatusArr.put(resultStatusJSON);

                resultJSON.put("severity", resultStatusArr);
                nicSummaryArr.put(resultJSON);
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in getNicSummary() in RogueAPIUtil.java", ex);
            ex.printStackTrace();
        }

        return nicSummaryArr;
    }

    /**
     * Sets RogueResources.COMMENTS for the RESOURCEID request parameter. It returns "" on success,
     * and also when RESOURCEID is absent, in which case nothing is written. It returns
     * IPAMAPIConstants.ERR_FAILURE, and also stores it as the request's errorMessage attribute,
     * when no row matches or any step throws. A missing comments parameter, "null" or "Not
     * Defined" stores an empty string, which clears the comment.
     */
    public String updateRogueComments(HttpServletRequest request) {

        try {
            String resourceId = request.getParameter("RESOURCEID");
            String comments = request.getParameter("comments");

            Row cfRow = null;

            if (resourceId == null) {
                return ("");
            }

            // The id is compared as the raw request string. All columns are selected so that the
            // whole row is loaded and can be written back with only COMMENTS changed.
            Criteria cr = new Criteria(new Column("RogueResources", "RESOURCEID"), resourceId, 0);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("RogueResources"));
            selectQuery.addSelectColumn(new Column(null, "*"));
            selectQuery.setCriteria(cr);
            DataObject data = DataAccess.get(selectQuery);

            // With equality on RESOURCEID, the result holds the matching row or none, and getRow
            // returns the first RogueResources row found.
            cfRow = data.getRow("RogueResources");
            if (cfRow != null && data != null) {
                cfRow.set("COMMENTS", getNullCheck(comments));
                data.updateRow(cfRow);
                // updateRow marks the row changed inside the DataObject, and DataAccess.update
                // writes it to the database. Without the second call the comment would not
                // persist.
                DataAccess.update(data);
            } else {
                logger.log(Level.WARNING, "Error occured in updateRogueComments() in RogueAPIUtil.java==>" + resourceId + " not present in ROGUERESOURCES TABLE");
                request.setAttribute("errorMessage", IPAMAPIConstants.ERR_FAILURE);
                return IPAMAPIConstants.ERR_FAILURE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.WARNING, "Exception occured in updateRogueComments() in RogueAPIUtil.java==>{0} : ", e);
            request.setAttribute("errorMessage", IPAMAPIConstants.ERR_FAILURE);
            return IPAMAPIConstants.ERR_FAILURE;
        }
        return "";
    }

    /**
     * Returns one page of discovered-view devices for rogueType as a LinkedHashMap keyed by MAC
     * address. Each value maps API field names to display strings, and the device entries are
     * followed by whatever entries IPAMAPIUtil.getTotalRecords adds for paging. Filters are
     * applied in this order: subnet, time and type from setCriteria, then the caller's criteria,
     * then the search rules, and last a MAC-address condition. Two devices with the same MAC share
     * one key: the later one's details replace the earlier's, while the key keeps its first
     * position.
     */
    public LinkedHashMap getDiscoveredDevices(HttpServletRequest request, String selectedSubnet, String discoveredInLast, String timePeriod, int rogueType, Criteria criteria) {
        // Request parameters drive paging (page, rows), sorting (sortByColumn, sortByType) and
        // search (_search plus filters). Any of them may be absent, and each feature is then
        // skipped.
        String startIndex = request.getParameter("page");
        String numOfObjects = request.getParameter("rows");
        String sortByColumn = request.getParameter("sortByColumn");
        String sortByType = request.getParameter("sortByType");
        // Boolean.valueOf is true only for "true" in any case, so a missing or other _search value
        // turns search off.
        boolean isSearchCall = Boolean.valueOf(request.getParameter("_search"));

        LinkedHashMap discoveredDeviceMap = new LinkedHashMap();
        LinkedHashMap deviceDetails;

        try {
            SelectQuery selectQuery = getRogueSelectQuery("RogueDiscoveredDevices");
            // Adds the subnet, time-window and ROGUETYPE conditions to the builder's query. It can
            // throw, which lands in the outer catch and returns an empty map.
            setCriteria("RogueDiscoveredDevices", selectQuery, selectedSubnet, discoveredInLast, timePeriod, rogueType);

            // Caller-supplied criteria are ANDed after setCriteria's conditions and never replace
            // them.
            if (criteria != null) {
                selectQuery.setCriteria(addCriteria(selectQuery.getCriteria(), criteria));
            }

            // Below code is to handle the pagination from the start index
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && org.apache.commons.lang3.math.NumberUtils.isDigits(startIndex) && org.apache.commons.lang3.math.NumberUtils.isDigits(numOfObjects)) {
                // Converts the 1-based page number into the row offset given to Range below.
                // Example with rows=25: page 1 gives 0, page 2 gives (1*25)+1 = 26, and page 3
                // gives 51. Page 0 becomes -1 and then 0 through the else branch. A digit string
                // too long for an int throws here, and the whole call returns an empty map.
                startIndex = ((new Integer(startIndex).intValue() - 1)) + "";
                if (new Integer(startIndex).intValue() > 0) {
                    startIndex = (((new Integer(startIndex).intValue() * new Integer(numOfObjects).intValue())) + 1) + "";
                } else {
                    startIndex = (new Integer("0")).toString();
                }
            }

            // Below code is to enable sorting option
            java.util.List sortColumnList = null;
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {

                // SEARCH_KEY maps the API field name to its query Column. sortByType "asc", in any
                // case, sorts ascending, and any other value sorts descending.
                Column column = RogueAPIConstants.SEARCH_KEY.get(sortByColumn);
                SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc") ? true : false);
                sortColumnList = new ArrayList();
                sortColumnList.add(sortColumn);
            }

            // Below code handles the search
            Criteria searchCriteria = null;
            if (isSearchCall) {
                try {
                    JSONArray filters = new JSONArray();
                    int queryConstant = 2;
                    // Only the first filters value is read. It must be a JSON object with a
                    // "rules" array whose items carry "field" and "data", for example
                    // {"rules":[{"field":"f","data":"abc"}]}. Without the parameter, the empty
                    // array adds no search criteria.
                    String[] reqParamsVal = request.getParameterValues("filters");
                    if (reqParamsVal != null) {
                        JSONObject obj = new JSONObject((reqParamsVal[0]));
                        filters = obj.getJSONArray("rules");
                    }

                    if (filters != null) {
                        for (int j = 0; j < filters.length(); j++) {
                            JSONObject obj = filters.getJSONObject(j);
                            String searchField = obj.getString("field");
                            // The field name is turned into a query Column through the same
                            // SEARCH_KEY map that sorting uses.
                            Column searchColumn = RogueAPIConstants.SEARCH_KEY.get(searchField);

                            String searchValue = obj.getString("data") + "";
                            // Each value is wrapped in asterisks and passed with operator code 2,
                            // so data "abc" becomes "*abc*". Rules are joined with AND, so a
                            // device must satisfy every rule.
                            searchValue = "*" + searchValue + "*";

                            Criteria tempCriteria = new Criteria(searchColumn, searchValue, queryConstant, false);
                            searchCriteria = (searchCriteria == null) ? tempCriteria : searchCriteria.and(tempCriteria);
                        }
                    }
                } catch (Exception ex) {
                    // A malformed filters value drops the whole search, but the listing still runs
                    // with its other filters.
                    logger.log(Level.WARNING, "getDiscoveredDevices() isSearchCall Exception {0}", ex);
                    ex.printStackTrace();
                }
            }

            // Re-checks the converted offset before use. Range receives the offset and the page
            // size, for example Range(26, 25) for page 2 with 25 rows.
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && org.apache.commons.lang3.math.NumberUtils.isDigits(startIndex) && org.apache.commons.lang3.math.NumberUtils.isDigits(numOfObjects)) {
                Range range = new Range(new Integer(startIndex), new Integer(numOfObjects));
                selectQuery.setRange(range);
            }
            // Neither the builder nor setCriteria adds a sort column, so the request's sort is the
            // only ordering applied.
            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns(sortColumnList);
            }
            // Search criteria are ANDed after the setCriteria and caller filters, so they can only
            // narrow the listing.
            if (searchCriteria != null) {
                selectQuery.setCriteria(addCriteria(selectQuery.getCriteria(), searchCriteria));
            }
            // Adding a check to get the details only to those ips which will have the macaddress in ip table.
            selectQuery.setCriteria(addCriteria(selectQuery.getCriteria(), new Criteria(new Column("IPResources", "MACADDRESS"), null, 1)));

            // One DataAccess.get fetches every joined table. The loop below links rows by criteria
            // lookups inside this DataObject instead of querying again for each device.
            DataObject dataObj = DataAccess.get(selectQuery);
            // The property must equal "true" exactly to prefer non-trunk FDB rows in the loop. A
            // null or any other value leaves the first FDB match in use.
            String enabledTrunkPort = CommonUtil.getStaticPropertyValue("Trunk_Ports_Rogue");

            boolean istrunkportEnabled = false;
            if (enabledTrunkPort != null) {
                if (enabledTrunkPort.equals("true")) {
                    istrunkportEnabled = true;
                }
            }

            if (dataObj != null) {
                // Each RogueResources row yields at most one entry in the result map.
                Iterator itrRows = dataObj.getRows("RogueResources");
                while (itrRows.hasNext()) {
                    deviceDetails = new LinkedHashMap();
                    Row rogueResourceRow = (Row) itrRows.next();
                    // A null row ends the whole call with null rather than an empty map and
                    // discards entries already built, so callers must handle a null result.
                    if (rogueResourceRow == null) {
                        return null;
                    }
                    Criteria resIdCriteria = new Criteria(new Column("IPResources", "RESOURCEID"), rogueResourceRow.get("RESOURCEID"), 0);
                    // Each rogue row is matched to its IPResources row by RESOURCEID. Devices
                    // without one, or whose IP row has no MAC address, are skipped.
                    Row ipResourceRow = dataObj.getRow("IPResources", resIdCriteria);
                    Map ipStatusMap = null;
                    if (ipResourceRow != null && ipResourceRow.get("MACADDRESS") != null) {
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("RESOURCEID"), getNullCheck(ipResourceRow.get("RESOURCEID") + ""));
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), getNullCheck(ipResourceRow.get("IPADDRESS") + ""));
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("MACADDRESS"), getNullCheck(ipResourceRow.get("MACADDRESS") + ""));
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"), getNullCheck(ipResourceRow.get("DNSNAME") + ""));
                        Integer status = (Integer) ipResourceRow.get("STATUS");
                        if (status != null) {
                            // IPResources.STATUS is an integer code. The "IPResources_STATUS"
                            // category map turns it into a submap whose DESCRIPTION_I18NKEY is
                            // cleaned and then localised for display.
                            ipStatusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("IPResources_STATUS");
                            HashMap subMap = (HashMap) ipStatusMap.get(status);
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("STATUS"), I18nUtil.getMsg(getNullCheck(subMap.get("DESCRIPTION_I18NKEY") + "")));
                        }
                        // Dates are passed as strings through IPAMAPIUtil.getCorrectDate. A null
                        // column reaches it as the string "null".
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("LASTUPDATETIME"), IPAMAPIUtil.getCorrectDate(ipResourceRow.get("LASTUPDATETIME") + ""));
                        // The NIC type is looked up only when IPResources.OUI holds a value, using
                        // the same OUI match as the builder's NICType join.
                        if (isNotNull(ipResourceRow.get("OUI"))) {
                            Criteria ouiCriteria = new Criteria(new Column("NICType", "OUI"), ipResourceRow.get("OUI"), 0);
                            Row nicTypeRow = dataObj.getRow("NICType", ouiCriteria);
                            if (nicTypeRow != null) {
                                deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("TYPE"), getNullCheck(nicTypeRow.get("TYPE") + ""));
                            }
                        }
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("ADDEDTIME"), IPAMAPIUtil.getCorrectDate(rogueResourceRow.get("ADDEDTIME") + ""));
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("COMMENTS"), getNullCheck(rogueResourceRow.get("COMMENTS") + ""));
                        // MANAGEDTIME is added only when it is set, and as its raw string without
                        // the date formatting applied to ADDEDTIME.
                        if (isNotNull(rogueResourceRow.get("MANAGEDTIME"))) {
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("MANAGEDTIME"), getNullCheck(rogueResourceRow.get("MANAGEDTIME") + ""));
                        }
                        // SNMP details come from the SNMPResources row with the same RESOURCEID.
                        // When no such row exists, those four fields are not set here.
                        resIdCriteria = new Criteria(new Column("SNMPResources", "RESOURCEID"), rogueResourceRow.get("RESOURCEID"), 0);
                        Row snmpResourceRow = dataObj.getRow("SNMPResources", resIdCriteria);
                        if (snmpResourceRow != null) {
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("SYSOID"), getNullCheck(snmpResourceRow.get("SYSOID") + ""));
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("SYSLOCATION"), getNullCheck(snmpResourceRow.get("SYSLOCATION") + ""));
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("SYSNAME"), getNullCheck(snmpResourceRow.get("SYSNAME") + ""));
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("SYSDESCR"), getNullCheck(snmpResourceRow.get("SYSDESCR") + ""));
                        }

                        // Concatenation turns a null column into "null", which isNotNull rejects,
                        // so the FDB lookup runs only when at least one of the two MAC values is
                        // real.
                        String macAddress = ipResourceRow.get("MACADDRESS") + "";
                        String virtualMacAddress = ipResourceRow.get("VIRTUAL_MACADDRESS") + "";
                        if (isNotNull(macAddress) || isNotNull(virtualMacAddress)) {
                            // The FDB row may match either MAC. getRow returns the first match,
                            // and the second lookup narrows the same criteria to rows whose
                            // ISTRUNKPORT is false.
                            Criteria joinCriteria = new Criteria(new Column("FDBTable", "MACADDRESS"), macAddress, 0);
                            joinCriteria = joinCriteria.or(new Criteria(new Column("FDBTable", "MACADDRESS"), virtualMacAddress, 0));
                            Row fdbTableRow = dataObj.getRow("FDBTable", joinCriteria);
                            Row directlyConnected = dataObj.getRow("FDBTable", joinCriteria.and(new Column("FDBTable", "ISTRUNKPORT"), false, 0));

                            // With Trunk_Ports_Rogue set to "true", the builder's join admits
                            // trunk-port FDB rows, so a non-trunk match is preferred when one
                            // exists. Otherwise the first match stays.
                            if (fdbTableRow != null && istrunkportEnabled && directlyConnected != null) {
                                fdbTableRow = directlyConnected;
                            }

                            if (fdbTableRow != null) {
                                // From the FDB row the chain continues: VLAN_ID to SPMVlan.ID,
                                // then SPMVlan RESOURCEID and IFINDEX to the SwitchPort row, then
                                // SwitchPort RESOURCEID to SPMInputConfig.SWITCH_ID. Each step
                                // fills more fields, and the chain stops without error where a row
                                // is missing.
                                String vlanID = fdbTableRow.get("VLAN_ID") + "";
                                if (isNotNull(vlanID)) {
                                    joinCriteria = new Criteria(new Column("SPMVlan", "ID"), vlanID, 0);
                                    Row spmVlanRow = dataObj.getRow("SPMVlan", joinCriteria);
                                    if (spmVlanRow != null) {
                                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("VLAN"), getNullCheck(spmVlanRow.get("VLAN") + ""));
                                        String spmVlanResourceId = spmVlanRow.get("RESOURCEID") + "";
                                        String spmVlanIfIndex = spmVlanRow.get("IFINDEX") + "";
                                        if (isNotNull(spmVlanIfIndex) && isNotNull(spmVlanResourceId)) {
                                            // The port is chosen by the switch's RESOURCEID
                                            // together with the interface index, the same pair the
                                            // builder uses for its SwitchPort join.
                                            joinCriteria = new Criteria(new Column("SwitchPort", "RESOURCEID"), spmVlanResourceId, 0);
                                            joinCriteria = joinCriteria.and(new Criteria(new Column("SwitchPort", "IFINDEX"), spmVlanIfIndex, 0));
                                            Row switchPortRow = dataObj.getRow("SwitchPort", joinCriteria);
                                            if (switchPortRow != null) {
                                                deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("PORTNO"), getNullCheck(switchPortRow.get("PORTNO") + ""));
                                                deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"), getNullCheck(switchPortRow.get("IFALIASNAME") + ""));
                                                deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), getNullCheck(switchPortRow.get("IFNAME") + ""));
                                                deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), getNullCheck(switchPortRow.get("IFINDEX") + ""));
                                                String switchPortResourceId = switchPortRow.get("RESOURCEID") + "";
                                                String switchPortIfIndex = switchPortRow.get("IFINDEX") + "";
                                                if (isNotNull(switchPortResourceId) && isNotNull(switchPortIfIndex) && isNotNull(switchPortResourceId)) {
                                                    // Only the switch name is taken from SPMInputConfig,
                                                    // and that row is found by the switch's RESOURCEID.
                                                    joinCriteria = new Criteria(new Column("SPMInputConfig", "SWITCH_ID"), switchPortResourceId, 0);
                                                    Row spmInputConfigRow = dataObj.getRow("SPMInputConfig", joinCriteria);
                                                    if (spmInputConfigRow != null) {
                                                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), getNullCheck(spmInputConfigRow.get("SWITCHNAME") + ""));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Runs after all the optional branches with the discovered-view field
                        // list, so it sees every key that was set for this device.
                        IPAMAPIUtil.updateEmptyFields(deviceDetails, RogueAPIConstants.DISCOVERED_DEVICE_FIELDS_LIST);
                        // The key is the cleaned MAC string as stored in the details, so one MAC
                        // yields one entry however many resources carry it.
                        discoveredDeviceMap.put(deviceDetails.get(RogueAPIConstants.DB_TO_API_MAPPING.get("MACADDRESS")), deviceDetails);
                    }
                }
            }
            // Paging totals are added only when rows is a digit string. getTotalRecords receives
            // the fully filtered query, and its entries go into the same map after the device
            // entries, so callers tell them apart by key.
            if (isNotNull(numOfObjects) && org.apache.commons.lang3.math.NumberUtils.isDigits(numOfObjects)) {
                LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);
                if (totalRecords != null && !totalRecords.isEmpty()) {
                    Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        discoveredDeviceMap.put(me.getKey(), me.getValue());
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDiscoveredDevices() in RogueAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return discoveredDeviceMap;
    }

    /**
     * Returns false for null, for any object whose string form equals "null" ignoring case, and
     * for text that is blank after trimming; it returns true otherwise. Example: "NULL" and "  "
     * give false, but " null " gives true because the "null" test runs before trimming. It is used
     * on request parameters and on strings built by concatenating possibly null columns.
     */
    public static boolean isNotNull(Object str) {
        if (str == null || str.toString().equalsIgnoreCase("null") || str.toString().trim().equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Maps null, "null" in any case and "Not Defined" in any case to "", and leaves everything
     * else untouched, including surrounding spaces. Most display values in this class pass through
     * it because Row values are turned into strings by concatenation, and a missing column would
     * otherwise show as "null".
     */
    private static String getNullCheck(String value) {
        value = (value == null || value.equalsIgnoreCase("null") || value.equalsIgnoreCase("Not Defined")) ? "" : value;
        return value;
    }

    /**
     * Applies the same cleaning as getNullCheck, except that the "null" test ignores surrounding
     * spaces, and then looks up the result through I18nUtil. getRouterSummary uses it for the
     * router status key.
     */
    public static String getNullCheckAndI18N(String value) {
        value = (value == null || value.trim().equalsIgnoreCase("null") || value.equalsIgnoreCase("Not Defined")) ? "" : value;
        return I18nUtil.getMsg(value);
    }

    /**
     * Builds the shared listing query from RogueResources. It joins IPResources by RESOURCEID,
     * FDBTable by MAC address plus port-state conditions, and then SPMVlan, SwitchPort,
     * SPMInputConfig, SNMPResources and NICType. viewName "RogueDiscoveredDevices" adds the
     * NICType columns, "RogueGuestDevices" adds a TempValidRogueResources join of type 2 with its
     * columns, and other names add neither. Every column is aliased "Table.COLUMN". No filter is
     * set here; callers add filters through setCriteria and addCriteria.
     */
    public static SelectQuery getRogueSelectQuery(String viewName) throws Exception {

        SelectQuery query = new SelectQueryImpl(new Table("RogueResources"));

        Join join = new Join(new Table("RogueResources"), new Table("IPResources"), new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
        query.addJoin(join);

        // The FDB join matches on MAC address and requires PORT_STATUS 1 and IS_MULTIMAC_VLAN 0.
        // The ISTRUNKPORT 0 condition is added only under the property check below.
        Criteria startCriteria = new Criteria(new Column("IPResources", "MACADDRESS"), new Column("FDBTable", "MACADDRESS"), 0);
        Criteria endCriteria = new Criteria(new Column("FDBTable", "ISTRUNKPORT"), 0, 0);
        Criteria switchStatusCriteria = new Criteria(new Column("FDBTable", "PORT_STATUS"), 1, 0);
        Criteria multivlanCriteria = new Criteria(new Column("FDBTable", "IS_MULTIMAC_VLAN"), 0, 0);
        Criteria finalCriteria = startCriteria.and(switchStatusCriteria).and(multivlanCriteria);

        String enabledTrunkPort = CommonUtil.getStaticPropertyValue("Trunk_Ports_Rogue");

        // When Trunk_Ports_Rogue holds any value that Boolean.valueOf does not read as true,
        // trunk-port FDB rows are excluded from the join. When the property is null, no trunk
        // condition is added at all.
        if (enabledTrunkPort != null) {
            if (enabledTrunkPort.equals("false") || !Boolean.valueOf(enabledTrunkPort)) {
                finalCriteria = finalCriteria.and(endCriteria);
            }
        }
        // This join takes a whole Criteria instead of column pairs, so the port conditions are
        // part of the join condition itself rather than the WHERE clause.
        join = new Join(new Table("IPResources"), new Table("FDBTable"), finalCriteria, 1);
        query.addJoin(join);

        join = new Join(new Table("FDBTable"), new Table("SPMVlan"), new String[]{"VLAN_ID"}, new String[]{"ID"}, 1);
        query.addJoin(join);

        // SwitchPort is matched on both RESOURCEID and IFINDEX, the same pair the row loops use to
        // pick the port.
        join = new Join("SPMVlan", "SwitchPort", new String[]{"RESOURCEID", "IFINDEX"}, new String[]{"RESOURCEID", "IFINDEX"}, 1);
        query.addJoin(join);

        join = new Join("SwitchPort", "SPMInputConfig", new String[]{"RESOURCEID"}, new String[]{"SWITCH_ID"}, 1);
        query.addJoin(join);

        join = new Join(new Table("IPResources"), new Table("SNMPResources"), new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
        query.addJoin(join);

        join = new Join(new Table("IPResources"), new Table("NICType"), new String[]{"OUI"}, new String[]{"OUI"}, 1);
        query.addJoin(join);

        query.addSelectColumn(new Column("RogueResources", "RESOURCEID", "RogueResources.RESOURCEID"));
        query.addSelectColumn(new Column("RogueResources", "ROGUETYPE", "RogueResources.ROGUETYPE"));
        query.addSelectColumn(new Column("RogueResources", "ADDEDTIME", "RogueResources.ADDEDTIME"));
        query.addSelectColumn(new Column("RogueResources", "MANAGEDTIME", "RogueResources.MANAGEDTIME"));
        query.addSelectColumn(new Column("RogueResources", "COMMENTS", "RogueResources.COMMENTS"));
        // viewName is compared ignoring case. A blank or other name falls through both branches,
        // so only the common columns are selected.
        if (isNotNull(viewName) && viewName.equalsIgnoreCase("RogueDiscoveredDevices")) {
            query.addSelectColumn(new Column("NICType", "OUI", "NICType.OUI"));
            query.addSelectColumn(new Column("NICType", "TYPE", "NICType.TYPE"));
            query.addSelectColumn(new Column("NICType", "USAGETYPE", "NICType.USAGETYPE"));
        } else if (isNotNull(viewName) && viewName.equalsIgnoreCase("RogueGuestDevices")) {
            // Join type 2 here differs from the type 1 used for the other tables. The widget
            // builder uses the same type for this table.
            join = new Join(new Table("RogueResources"), new Table("TempValidRogueResources"), new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            query.addJoin(join);
            query.addSelectColumn(new Column("TempValidRogueResources", "RESOURCEID", "TempValidRogueResources.RESOURCEID"));
            query.addSelectColumn(new Column("TempValidRogueResources", "STATUS", "TempValidRogueResources.STATUS"));
            query.addSelectColumn(new Column("TempValidRogueResources", "ADDEDTIME", "TempValidRogueResources.ADDEDTIME"));
            query.addSelectColumn(new Column("TempValidRogueResources", "VALIDTIME", "TempValidRogueResources.VALIDTIME"));
            query.addSelectColumn(new Column("TempValidRogueResources", "ANNOTATION", "TempValidRogueResources.ANNOTATION"));
        }
        query.addSelectColumn(new Column("IPResources", "RESOURCEID", "IPResources.RESOURCEID"));
        query.addSelectColumn(new Column("IPResources", "IP_INDEX", "IPResources.IP_INDEX"));
        query.addSelectColumn(new Column("IPResources", "IPADDRESS", "IPResources.IPADDRESS"));
        query.addSelectColumn(new Column("IPResources", "ADDRINLONG", "IPResources.ADDRINLONG"));
        query.addSelectColumn(new Column("IPResources", "MACADDRESS", "IPResources.MACADDRESS"));
        query.addSelectColumn(new Column("IPResources", "STATUS", "IPResources.STATUS"));
        query.addSelectColumn(new Column("IPResources", "DNSNAME", "IPResources.DNSNAME"));
        query.addSelectColumn(new Column("IPResources", "OUI", "IPResources.OUI"));
        query.addSelectColumn(new Column("IPResources", "LASTUPDATETIME", "IPResources.LASTUPDATETIME"));
        query.addSelectColumn(new Column("SNMPResources", "RESOURCEID", "SNMPResources.RESOURCEID"));
        query.addSelectColumn(new Column("SNMPResources", "SYSCONTACT", "SNMPResources.SYSCONTACT"));
        query.addSelectColumn(new Column("SNMPResources", "SYSDESCR", "SNMPResources.SYSDESCR"));
        query.addSelectColumn(new Column("SNMPResources", "SYSLOCATION", "SNMPResources.SYSLOCATION"));
        query.addSelectColumn(new Column("SNMPResources", "SYSNAME", "SNMPResources.SYSNAME"));
        query.addSelectColumn(new Column("SNMPResources", "SYSOID", "SNMPResources.SYSOID"));
        query.addSelectColumn(new Column("SNMPResources", "SYSUPTIME", "SNMPResources.SYSUPTIMEs"));
        query.addSelectColumn(new Column("SwitchPort", "RESOURCEID", "SwitchPort.RESOURCEID"));
        query.addSelectColumn(new Column("SwitchPort", "PORTNO", "SwitchPort.PORTNO"));
        query.addSelectColumn(new Column("SwitchPort", "IFALIASNAME", "SwitchPort.IFALIASNAME"));
        query.addSelectColumn(new Column("SwitchPort", "IFINDEX", "SwitchPort.IFINDEX"));
        query.addSelectColumn(new Column("SwitchPort", "IFNAME", "SwitchPort.IFNAME"));
        query.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID", "SPMInputConfig.CONFIG_ID"));
        query.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID", "SPMInputConfig.SWITCH_ID"));
        query.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME", "SPMInputConfig.SWITCHNAME"));
        query.addSelectColumn(new Column("SPMInputConfig", "TASK_ID", "SPMInputConfig.TASK_ID"));
        query.addSelectColumn(new Column("FDBTable", "VLAN_ID", "FDBTable.VLAN_ID"));
        query.addSelectColumn(new Column("FDBTable", "MACADDRESS", "FDBTable.MACADDRESS"));
        query.addSelectColumn(new Column("FDBTable", "ISTRUNKPORT", "FDBTable.ISTRUNKPORT"));
        query.addSelectColumn(new Column("FDBTable", "PORT_STATUS", "FDBTable.PORT_STATUS"));
        query.addSelectColumn(new Column("FDBTable", "IS_MULTIMAC_VLAN", "FDBTable.IS_MULTIMAC_VLAN"));
        query.addSelectColumn(new Column("SPMVlan", "ID", "SPMVlan.ID"));
        query.addSelectColumn(new Column("SPMVlan", "RESOURCEID", "SPMVlan.RESOURCEID"));
        query.addSelectColumn(new Column("SPMVlan", "IFINDEX", "SPMVlan.IFINDEX"));
        query.addSelectColumn(new Column("SPMVlan", "VLAN", "SPMVlan.VLAN"));
        query.addSelectColumn(new Column("SPMVlan", "VLAN_NAME", "SPMVlan.VLAN_NAME"));

        return query;
    }

    /**
     * Builds a per-subnet count. RogueResources is joined to IPResources, and IPResources is
     * joined with type 2 to SubNetwork when ADDRINLONG relates to the subnet's HOSTIPSTART and
     * HOSTIPEND through operator code 14. Rows are grouped by the five selected SubNetwork columns
     * and counted on ADDRINLONG as "IPCount", which gives one row per subnet.
     */
    public static SelectQuery getRoguewithSubnetSelectQuery(String viewName) throws Exception {

        SelectQuery query = new SelectQueryImpl(new Table("RogueResources"));

        Join join = new Join(new Table("RogueResources"), new Table("IPResources"), new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
        query.addJoin(join);

        Criteria subnetCriteria = new Criteria(new Column("IPResources", "ADDRINLONG"), new Object[]{new Column("SubNetwork", "HOSTIPSTART"), new Column("SubNetwork", "HOSTIPEND")}, 14);
        join = new Join(new Table("IPResources"), new Table("SubNetwork"), subnetCriteria, 2);
        query.addJoin(join);
        // Callers that call setCriteria on the result, as getSubnetSummary does, replace this
        // condition instead of adding to it.
        query.setCriteria(new Criteria(new Column("IPResources", "ADDRINLONG"), new Column("SubNetwork", "HOSTIPEND"), 7));
        query.addSelectColumn(new Column("SubNetwork", "HOSTIPSTART", "SubNetwork.HOSTIPSTART"));
        query.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS", "SubNetwork.NETWORKADDRESS"));
        query.addSelectColumn(new Column("SubNetwork", "SUBNETMASKADDRESS", "SubNetwork.SUBNETMASKADDRESS"));
        query.addSelectColumn(new Column("SubNetwork", "HOSTIPEND", "SubNetwork.HOSTIPEND"));
        query.addSelectColumn(new Column("SubNetwork", "NETID", "SubNetwork.NETID"));

        // The count is taken on IPResources.ADDRINLONG, so it counts the joined IP rows in each
        // subnet group.
        Column selectCol = new Column("IPResources", "ADDRINLONG", "IPResources.ADDRINLONG").count();
        selectCol.setColumnAlias("IPCount");
        query.addSelectColumn(selectCol);

        // The group list repeats each non-aggregate select column, as SQL grouping requires when
        // the count is selected alongside them.
        java.util.List groupList = new ArrayList();
        groupList.add(new Column("SubNetwork", "HOSTIPSTART", "SubNetwork.HOSTIPSTART"));
        groupList.add(new Column("SubNetwork", "NETWORKADDRESS", "SubNetwork.NETWORKADDRESS"));
        groupList.add(new Column("SubNetwork", "SUBNETMASKADDRESS", "SubNetwork.SUBNETMASKADDRESS"));
        groupList.add(new Column("SubNetwork", "HOSTIPEND", "SubNetwork.HOSTIPEND"));
        groupList.add(new Column("SubNetwork", "NETID", "SubNetwork.NETID"));
        query.setGroupByClause(new GroupByClause(groupList));

        return query;
    }

    /**
     * Builds the widget query for one ROGUETYPE value. It is like getRogueSelectQuery but without
     * SNMPResources or NICType, always excludes trunk-port FDB rows whatever Trunk_Ports_Rogue
     * says, is limited to Range(0, 100) and is sorted in descending time order. For status 4, the
     * value getGuestDevices passes as its type, it also joins TempValidRogueResources with type 2
     * and sorts on VALIDTIME instead of ADDEDTIME.
     */
    public static SelectQuery getRogueSelectQueryForWidget(int status) throws Exception {

        SelectQuery query = new SelectQueryImpl(new Table("RogueResources"));

        Join join = new Join(new Table("RogueResources"), new Table("IPResources"), new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
        query.addJoin(join);

        Criteria startCriteria = new Criteria(new Column("IPResources", "MACADDRESS"), new Column("FDBTable", "MACADDRESS"), 0);
        Criteria endCriteria = new Criteria(new Column("FDBTable", "ISTRUNKPORT"), 0, 0);
        Criteria switchStatusCriteria = new Criteria(new Column("FDBTable", "PORT_STATUS"), 1, 0);
        Criteria multivlanCriteria = new Criteria(new Column("FDBTable", "IS_MULTIMAC_VLAN"), 0, 0);
        // Unlike getRogueSelectQuery, the ISTRUNKPORT 0 condition is always part of this FDB join.
        Criteria finalCriteria = startCriteria.and(endCriteria).and(switchStatusCriteria).and(multivlanCriteria);

        join = new Join(new Table("IPResources"), new Table("FDBTable"), finalCriteria, 1);
        query.addJoin(join);

        join = new Join(new Table("FDBTable"), new Table("SPMVlan"), new String[]{"VLAN_ID"}, new String[]{"ID"}, 1);
        query.addJoin(join);

        join = new Join("SPMVlan", "SwitchPort", new String[]{"RESOURCEID", "IFINDEX"}, new String[]{"RESOURCEID", "IFINDEX"}, 1);
        query.addJoin(join);

        join = new Join("SwitchPort", "SPMInputConfig", new String[]{"RESOURCEID"}, new String[]{"SWITCH_ID"}, 1);
        query.addJoin(join);

        query.addSelectColumn(new Column("RogueResources", "RESOURCEID", "RogueResources.RESOURCEID"));
        query.addSelectColumn(new Column("RogueResources", "ROGUETYPE", "RogueResources.ROGUETYPE"));
        query.addSelectColumn(new Column("RogueResources", "ADDEDTIME", "RogueResources.ADDEDTIME"));
        if (status == 4) {
            join = new Join(new Table("RogueResources"), new Table("TempValidRogueResources"), new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            query.addJoin(join);
            query.addSelectColumn(new Column("TempValidRogueResources", "VALIDTIME", "TempValidRogueResources.VALIDTIME"));
            query.addSelectColumn(new Column("TempValidRogueResources", "RESOURCEID", "TempValidRogueResources.RESOURCEID"));
        }
        query.addSelectColumn(new Column("IPResources", "RESOURCEID", "IPResources.RESOURCEID"));
        query.addSelectColumn(new Column("IPResources", "IP_INDEX", "IPResources.IP_INDEX"));
        query.addSelectColumn(new Column("IPResources", "IPADDRESS", "IPResources.IPADDRESS"));
        query.addSelectColumn(new Column("IPResources", "MACADDRESS", "IPResources.MACADDRESS"));
        query.addSelectColumn(new Column("IPResources", "DNSNAME", "IPResources.DNSNAME"));
        query.addSelectColumn(new Column("SwitchPort", "RESOURCEID", "SwitchPort.RESOURCEID"));
        query.addSelectColumn(new Column("SwitchPort", "IFINDEX", "SwitchPort.IFINDEX"));
        query.addSelectColumn(new Column("SwitchPort", "PORTNO", "SwitchPort.PORTNO"));
        query.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID", "SPMInputConfig.CONFIG_ID"));
        query.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID", "SPMInputConfig.SWITCH_ID"));
        query.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME", "SPMInputConfig.SWITCHNAME"));
        query.addSelectColumn(new Column("FDBTable", "MACADDRESS", "FDBTable.MACADDRESS"));
        query.addSelectColumn(new Column("FDBTable", "VLAN_ID", "FDBTable.VLAN_ID"));
        query.addSelectColumn(new Column("SPMVlan", "ID", "SPMVLAN.ID"));
        query.addSelectColumn(new Column("SPMVlan", "VLAN", "SPMVLAN.VLAN"));
        query.addSelectColumn(new Column("SPMVlan", "RESOURCEID", "SPMVLAN.RESOURCEID"));
        query.addSelectColumn(new Column("SPMVlan", "IFINDEX", "SPMVLAN.IFINDEX"));
        // The status filter is set directly as the query's only WHERE criteria.
        Criteria criteria = new Criteria(new Column("RogueResources", "ROGUETYPE"), status, 0);
        query.setCriteria(criteria);
        // At most 100 rows from offset 0 are fetched, because the widget receives no paging
        // parameters.
        Range range = new Range(0, 100);
        query.setRange(range);
        java.util.List sortColumnList = new ArrayList();
        if (status == 4) {
            // A false SortColumn flag gives descending order, the opposite of the true flag the
            // listings pass for "asc".
            sortColumnList.add(new SortColumn(new Column("TempValidRogueResources", "VALIDTIME"), false));
        } else {
            sortColumnList.add(new SortColumn(new Column("RogueResources", "ADDEDTIME"), false));
        }
        query.addSortColumns(sortColumnList);

        return query;
    }

    /**
     * Builds the filter for a listing and ANDs it onto the query's existing criteria. The filter
     * combines an OR of address ranges for each permitted subnet, a time window chosen by viewName
     * and discoveredInLast, and ROGUETYPE equal to rogueType, which is always added. It throws on
     * a subnet whose range string cannot be split and parsed, or on a time period too long for an
     * int. In either case the query's criteria are left unchanged.
     */
    public static void setCriteria(String viewName, SelectQuery query, String selectedSubnet, String discoveredInLast, String timePeriodString, int rogueType) throws Exception {
        Criteria criteria = null;
        Criteria addressCriteria = null;
        Long startIpLong = null;
        Long endIpLong = null;
        if (IPAMAPIUtil.isNotNull(selectedSubnet)) {
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            // selectedSubnet is a comma-separated list. Each entry is checked against the current
            // user's subnet scope before its range is fetched; unmapped subnets are logged and
            // skipped.
            String[] subnetArr = selectedSubnet.split(",");
            for (String subnetAddress : subnetArr) {
                if (IPAMAPIUtil.isNotNull(subnetAddress)) {
                    if (!opuscopeuser.isIPAMSubnetAssociateWithUser(subnetAddress)) {
                        logger.log(Level.WARNING, " subnet name : {0} Failure Msg: {1}", new Object[]{subnetAddress, "This subnet is not mapped to this user"});
                        continue;
                    }
                    IPAMAPIUtil ipamapiutil = new IPAMAPIUtil();
                    // getSubnetRangeAndStatus returns a comma-separated string whose first two
                    // parts are read as the start and end addresses in numeric form, giving one
                    // ADDRINLONG range per subnet.
                    String rangeOfSubnet = ipamapiutil.getSubnetRangeAndStatus(subnetAddress);
                    String split[] = rangeOfSubnet.split(",");
                    startIpLong = new Long(split[0]);
                    endIpLong = new Long(split[1]);
                }
                // startIpLong and endIpLong keep their values between iterations. An empty entry,
                // as in "a,,b", therefore adds the previous subnet's range again, while a skipped
                // unmapped subnet adds nothing because of the continue.
                if (startIpLong != null && endIpLong != null) {
                    if (addressCriteria == null) {
                        // Each range uses operator code 14 with a two-element long array. Ranges
                        // are joined by OR, so a device in any selected subnet matches.
                        addressCriteria = new Criteria(new Column("IPResources", "ADDRINLONG"), new long[]{startIpLong.longValue(), endIpLong.longValue()}, 14);
                    } else {
                        addressCriteria = addressCriteria.or(new Criteria(new Column("IPResources", "ADDRINLONG"), new long[]{startIpLong.longValue(), endIpLong.longValue()}, 14));
                    }
                }
            }
            // When every listed subnet is skipped, addressCriteria is still null, and the listing
            // is not restricted by address at all.
            if (subnetArr.length > 0) {
                criteria = addressCriteria;
            }
        }

        SortColumn sortColumn = null;
        int timePeriod;

        if (isNotNull(viewName) && viewName.equalsIgnoreCase("RogueDiscoveredDevices")) {
            // In the discovered view, discoveredInLast must start with "DiscoveredInTheLast" and
            // timePeriodString must be all digits. The window then covers the last N hours of
            // ADDEDTIME. Example: "24" gives a start time 24*60*60*1000 = 86,400,000 ms before
            // now.
            if (isNotNull(discoveredInLast) && isNotNull(timePeriodString) && discoveredInLast.startsWith("DiscoveredInTheLast") && org.apache.commons.lang3.math.NumberUtils.isDigits(timePeriodString) && !timePeriodString.equals("all")) {
                timePeriod = Integer.parseInt(timePeriodString);
                long currentTime = System.currentTimeMillis();
                Timestamp startTime = new Timestamp(currentTime - ((timePeriod) * 60 * 60 * 1000L));
                criteria = addCriteria(criteria, new Criteria(new Column("RogueResources", "ADDEDTIME"), startTime, 4));
            }
        } else if (isNotNull(viewName) && viewName.equalsIgnoreCase("RogueGuestDevices") && isNotNull(discoveredInLast)) {
            // In the guest view with a "GuestToExpire" prefix, two VALIDTIME conditions are added:
            // one against the current time with code 4 and one against the current time plus N
            // hours with code 6.
            if (discoveredInLast.startsWith("GuestToExpire") && isNotNull(timePeriodString) && org.apache.commons.lang3.math.NumberUtils.isDigits(timePeriodString) && !timePeriodString.equals("all")) {
                timePeriod = Integer.parseInt(timePeriodString);

                // timePeriod * 60 * 60 is evaluated in int before the multiplication by 1000L
                // widens it to long. Example: "2" gives 7,200,000 ms, placing the second bound two
                // hours ahead of now.
                long timePeriodMillis = timePeriod * 60 * 60 * 1000L;
                long startTimeLong = System.currentTimeMillis();
                Timestamp startTime = new Timestamp(startTimeLong);
                Timestamp endTime = new Timestamp(startTimeLong + timePeriodMillis);
                criteria = addCriteria(criteria, new Criteria(new Column("TempValidRogueResources", "VALIDTIME"), startTime, 4));
                criteria = addCriteria(criteria, new Criteria(new Column("TempValidRogueResources", "VALIDTIME"), endTime, 6));
            } else if (discoveredInLast.equals("GuestExpired")) {
                Timestamp endTime = new Timestamp(System.currentTimeMillis());
                criteria = addCriteria(criteria, new Criteria(new Column("TempValidRogueResources", "VALIDTIME"), endTime, 7));
            }
        }
        logger.log(Level.INFO, "selectedSubnet : {0}, discoveredInLast : {1}, ", new Object[]{selectedSubnet, discoveredInLast});
        if (sortColumn != null) {
            query.addSortColumn(sortColumn);
        }
        // ROGUETYPE is added last and unconditionally, so even with no other filter the query is
        // limited to one rogue type.
        criteria = addCriteria(criteria, new Criteria(new Column("RogueResources", "ROGUETYPE"), rogueType, 0));
        // The builder's own criteria, if any, come first in the AND. The final setCriteria
        // replaces the query's criteria with this combined one.
        Criteria baseCriteria = query.getCriteria();
        if (baseCriteria != null) {
            criteria = baseCriteria.and(criteria);
        }
        query.setCriteria(criteria);
    }

    /**
     * Guest-view counterpart of getDiscoveredDevices, with rogueType fixed at 4 and the
     * "RogueGuestDevices" view, so the query also carries TempValidRogueResources. deviceTypeList
     * is passed to setCriteria as the discoveredInLast value, which selects the "GuestToExpire" or
     * "GuestExpired" VALIDTIME filters. Paging, sorting, search, the MAC condition, the
     * FDB-to-switch chain and the MAC-keyed result work as in that method. Status, added time,
     * valid time and annotation come from the TempValidRogueResources row.
     */
    public LinkedHashMap getGuestDevices(HttpServletRequest request, String selectedSubnet, String deviceTypeList, String timePeriod, Criteria criteria) {
        String startIndex = request.getParameter("page");
        String numOfObjects = request.getParameter("rows");
        String sortByColumn = request.getParameter("sortByColumn");
        String sortByType = request.getParameter("sortByType");
        boolean isSearchCall = Boolean.valueOf(request.getParameter("_search"));

        LinkedHashMap guestDeviceMap = new LinkedHashMap();
        LinkedHashMap deviceDetails;

        try {
            SelectQuery selectQuery = getRogueSelectQuery("RogueGuestDevices");
            setCriteria("RogueGuestDevices", selectQuery, selectedSubnet, deviceTypeList, timePeriod, 4);
            if (criteria != null) {
                selectQuery.setCriteria(addCriteria(selectQuery.getCriteria(), criteria));
            }

            // Below code is to handle the pagination from the start index
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && org.apache.commons.lang3.math.NumberUtils.isDigits(startIndex) && org.apache.commons.lang3.math.NumberUtils.isDigits(numOfObjects)) {
                // Same offset rule as the discovered listing. With rows=10, page 1 gives 0 and
                // page 4 gives (3*10)+1 = 31.
                startIndex = ((new Integer(startIndex).intValue() - 1)) + "";
                if (new Integer(startIndex).intValue() > 0) {
                    startIndex = (((new Integer(startIndex).intValue() * new Integer(numOfObjects).intValue())) + 1) + "";
                } else {
                    startIndex = (new Integer("0")).toString();
                }
            }

            // Below code is to enable sorting option
            java.util.List sortColumnList = null;
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                Column column = RogueAPIConstants.SEARCH_KEY.get(sortByColumn);
                // Sort direction follows the same rule as the discovered listing: "asc" in any
                // case sorts ascending, and anything else sorts descending.
                SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc") ? true : false);
                sortColumnList = new ArrayList();
                sortColumnList.add(sortColumn);
            }

            // Below code handles the search
            Criteria searchCriteria = null;
            if (isSearchCall) {
                try {
                    JSONArray filters = new JSONArray();
                    int queryConstant = 2;
                    // Search rules come from the first filters value and are ANDed. Each value is
                    // wrapped in asterisks on both sides before being passed with operator code 2.
                    String[] reqParamsVal = request.getParameterValues("filters");
                    if (reqParamsVal != null) {
                        JSONObject obj = new JSONObject((reqParamsVal[0]));
                        filters = obj.getJSONArray("rules");
                    }

                    if (filters != null) {
                        for (int j = 0; j < filters.length(); j++) {
                            JSONObject obj = filters.getJSONObject(j);
                            String searchField = obj.getString("field");
                            Column searchColumn = RogueAPIConstants.SEARCH_KEY.get(searchField);

                            String searchValue = obj.getString("data") + "";
                            searchValue = "*" + searchValue + "*";

                            Criteria tempCriteria = new Criteria(searchColumn, searchValue, queryConstant, false);
                            searchCriteria = (searchCriteria == null) ? tempCriteria : searchCriteria.and(tempCriteria);
                        }
                    }
                } catch (Exception ex) {
                    // A parsing failure drops only the search, and the guest listing still runs
                    // with its other filters.
                    logger.log(Level.WARNING, "getDiscoveredDevices() isSearchCall Exception {0}", ex);
                    ex.printStackTrace();
                }
            }

            if (isNotNull(startIndex) && isNotNull(numOfObjects) && org.apache.commons.lang3.math.NumberUtils.isDigits(startIndex) && org.apache.commons.lang3.math.NumberUtils.isDigits(numOfObjects)) {
                // The range uses the converted offset and the requested page size, just as in the
                // discovered listing.
                Range range = new Range(new Integer(startIndex), new Integer(numOfObjects));
                selectQuery.setRange(range);
            }
            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns(sortColumnList);
            }
            if (searchCriteria != null) {
                selectQuery.setCriteria(addCriteria(selectQuery.getCriteria(), searchCriteria));
            }
            // Adding a check to get the details only to those ips which will have the macaddress in ip table.
            selectQuery.setCriteria(addCriteria(selectQuery.getCriteria(), new Criteria(new Column("IPResources", "MACADDRESS"), null, 1)));

            // All related rows arrive in this one DataObject and are matched below by criteria
            // lookups, without a query per device.
            DataObject dataObj = DataAccess.get(selectQuery);
            String enabledTrunkPort = CommonUtil.getStaticPropertyValue("Trunk_Ports_Rogue");

            boolean istrunkportEnabled = false;
            if (enabledTrunkPort != null) {
                if (enabledTrunkPort.equals("true")) {
                    istrunkportEnabled = true;
                }
            }

            if (dataObj != null) {
                Iterator itrRows = dataObj.getRows("RogueResources");
                while (itrRows.hasNext()) {
                    deviceDetails = new LinkedHashMap();
                    Row rogueResourceRow = (Row) itrRows.next();
                    // A null row makes the method return null instead of the partly built map.
                    if (rogueResourceRow == null) {
                        return null;
                    }
                    Criteria resIdCriteria = new Criteria(new Column("IPResources", "RESOURCEID"), rogueResourceRow.get("RESOURCEID"), 0);
                    Row ipResourceRow = dataObj.getRow("IPResources", resIdCriteria);
                    // Unlike the discovered listing, this loop reads no IP status, last-update
                    // time, NIC type or managed time.
                    if (ipResourceRow != null && ipResourceRow.get("MACADDRESS") != null) {
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("RESOURCEID"), getNullCheck(ipResourceRow.get("RESOURCEID") + ""));
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), getNullCheck(ipResourceRow.get("IPADDRESS") + ""));
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("MACADDRESS"), getNullCheck(ipResourceRow.get("MACADDRESS") + ""));
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"), getNullCheck(ipResourceRow.get("DNSNAME") + ""));
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("COMMENTS"), getNullCheck(rogueResourceRow.get("COMMENTS") + ""));
                        resIdCriteria = new Criteria(new Column("SNMPResources", "RESOURCEID"), rogueResourceRow.get("RESOURCEID"), 0);
                        Row snmpResourceRow = dataObj.getRow("SNMPResources", resIdCriteria);
                        if (snmpResourceRow != null) {
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("SYSOID"), getNullCheck(snmpResourceRow.get("SYSOID") + ""));
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("SYSLOCATION"), getNullCheck(snmpResourceRow.get("SYSLOCATION") + ""));
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("SYSNAME"), getNullCheck(snmpResourceRow.get("SYSNAME") + ""));
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("SYSDESCR"), getNullCheck(snmpResourceRow.get("SYSDESCR") + ""));
                        }

                        String macAddress = ipResourceRow.get("MACADDRESS") + "";
                        String virtualMacAddress = ipResourceRow.get("VIRTUAL_MACADDRESS") + "";
                        if (isNotNull(macAddress) || isNotNull(virtualMacAddress)) {
                            Criteria joinCriteria = new Criteria(new Column("FDBTable", "MACADDRESS"), macAddress, 0);
                            joinCriteria = joinCriteria.or(new Criteria(new Column("FDBTable", "MACADDRESS"), virtualMacAddress, 0));
                            Row fdbTableRow = dataObj.getRow("FDBTable", joinCriteria);
                            // Same trunk preference as the discovered listing: with
                            // Trunk_Ports_Rogue set to "true", a non-trunk FDB row for either MAC
                            // wins over the first match.
                            Row directlyConnected = dataObj.getRow("FDBTable", joinCriteria.and(new Column("FDBTable", "ISTRUNKPORT"), false, 0));

                            if (fdbTableRow != null && istrunkportEnabled && directlyConnected != null) {
                                fdbTableRow = directlyConnected;
                            }

                            if (fdbTableRow != null) {
                                String vlanID = fdbTableRow.get("VLAN_ID") + "";
                                if (isNotNull(vlanID)) {
                                    joinCriteria = new Criteria(new Column("SPMVlan", "ID"), vlanID, 0);
                                    Row spmVlanRow = dataObj.getRow("SPMVlan", joinCriteria);
                                    if (spmVlanRow != null) {
                                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("VLAN"), getNullCheck(spmVlanRow.get("VLAN") + ""));
                                        String spmVlanResourceId = spmVlanRow.get("RESOURCEID") + "";
                                        String spmVlanIfIndex = spmVlanRow.get("IFINDEX") + "";
                                        if (isNotNull(spmVlanIfIndex) && isNotNull(spmVlanResourceId)) {
                                            joinCriteria = new Criteria(new Column("SwitchPort", "RESOURCEID"), spmVlanResourceId, 0);
                                            joinCriteria = joinCriteria.and(new Criteria(new Column("SwitchPort", "IFINDEX"), spmVlanIfIndex, 0));
                                            Row switchPortRow = dataObj.getRow("SwitchPort", joinCriteria);
                                            if (switchPortRow != null) {
                                                deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("PORTNO"), getNullCheck(switchPortRow.get("PORTNO") + ""));
                                                deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"), getNullCheck(switchPortRow.get("IFALIASNAME") + ""));
                                                deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), getNullCheck(switchPortRow.get("IFNAME") + ""));
                                                deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), getNullCheck(switchPortRow.get("IFINDEX") + ""));
                                                String switchPortResourceId = switchPortRow.get("RESOURCEID") + "";
                                                String switchPortIfIndex = switchPortRow.get("IFINDEX") + "";
                                                if (isNotNull(switchPortResourceId) && isNotNull(switchPortIfIndex) && isNotNull(switchPortResourceId)) {
                                                    joinCriteria = new Criteria(new Column("SPMInputConfig", "SWITCH_ID"), switchPortResourceId, 0);
                                                    Row spmInputConfigRow = dataObj.getRow("SPMInputConfig", joinCriteria);
                                                    if (spmInputConfigRow != null) {
                                                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), getNullCheck(spmInputConfigRow.get("SWITCHNAME") + ""));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Map tempDeviceStatusMap = null;
                        // The guest's validity record is matched by RESOURCEID. Without one,
                        // status, added time, valid time and annotation are not set here.
                        resIdCriteria = new Criteria(new Column("TempValidRogueResources", "RESOURCEID"), rogueResourceRow.get("RESOURCEID"), 0);
                        Row tempValidResourceRow = dataObj.getRow("TempValidRogueResources", resIdCriteria);
                        if (tempValidResourceRow != null) {
                            Integer status = (Integer) tempValidResourceRow.get("STATUS");
                            if (status != null) {
                                // Status codes are translated through the
                                // "ROGUE_TEMP_DEVICE_STATUS" category map rather than the IP
                                // status map, and the resulting key is cleaned and localised.
                                tempDeviceStatusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("ROGUE_TEMP_DEVICE_STATUS");
                                HashMap subMap = (HashMap) tempDeviceStatusMap.get(status);
                                deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("STATUS"), I18nUtil.getMsg(getNullCheck(subMap.get("DESCRIPTION_I18NKEY") + "")));
                            }
                            // Added and valid times come from the validity record, not
                            // RogueResources, and pass through IPAMAPIUtil.getCorrectDate as
                            // strings.
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("ADDEDTIME"), IPAMAPIUtil.getCorrectDate(tempValidResourceRow.get("ADDEDTIME") + ""));
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("VALIDTIME"), IPAMAPIUtil.getCorrectDate(tempValidResourceRow.get("VALIDTIME") + ""));
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("ANNOTATION"), getNullCheck(tempValidResourceRow.get("ANNOTATION") + ""));
                        }
                        IPAMAPIUtil.updateEmptyFields(deviceDetails, RogueAPIConstants.GUEST_DEVICE_FIELDS_LIST);
                        // Keyed by MAC like the discovered listing, so a repeated MAC keeps one
                        // entry that holds the later device's details.
                        guestDeviceMap.put(deviceDetails.get(RogueAPIConstants.DB_TO_API_MAPPING.get("MACADDRESS")), deviceDetails);
                    }
                }
            }
            // Paging totals from IPAMAPIUtil.getTotalRecords are merged into the same map after
            // the device entries.
            if (isNotNull(numOfObjects) && org.apache.commons.lang3.math.NumberUtils.isDigits(numOfObjects)) {
                LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);
                if (totalRecords != null && !totalRecords.isEmpty()) {
                    Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        guestDeviceMap.put(me.getKey(), me.getValue());
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getGuestDevices() in RogueAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return guestDeviceMap;
    }

    /**
     * ANDs newCriteria onto criteria, or returns newCriteria alone when criteria is null, so
     * filters can be built up from a null start. Example: addCriteria(null, A) is A, and
     * addCriteria(A, B) is A AND B.
     */
    private static Criteria addCriteria(Criteria criteria, Criteria newCriteria) {
        if (criteria == null) {
            criteria = newCriteria;
        } else {
            criteria = criteria.and(newCriteria);
        }
        return criteria;
    }

    /**
     * Returns a one-entry map. Its key is the value DB_TO_API_MAPPING gives for "subnetlist", and
     * its value is a JSON array of the subnet strings RogueUtils lists for selectedTab. Each
     * element is cast to String, so a non-string element throws, and the map is then returned
     * empty.
     */
    LinkedHashMap getSubnetList(String selectedTab) {
        LinkedHashMap subnetListMap = new LinkedHashMap();
        try {
            RogueUtils rogueUtils = new RogueUtils();
            java.util.List subnetList = rogueUtils.getRogueSubnetAddress(selectedTab);
            JSONArray subnetListJson = new JSONArray();
            for (Object key : subnetList) {
                subnetListJson.put((String) key);
            }
            subnetListMap.put((String) RogueAPIConstants.DB_TO_API_MAPPING.get("subnetlist"), subnetListJson);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSubnetList() in RogueAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return subnetListMap;
    }

    /**
     * Returns a map from router ID string to a detail map for every RouterDetails row, or only for
     * the router whose ID matches routerId when one is given. Each detail map combines
     * RouterDetails with its credential name and RouterCLI settings, adds a localised status and
     * remarks, and uses empty strings for missing values. A routerId that is not a number throws
     * when parsed and yields an empty map.
     */
    public LinkedHashMap getRouterSummary(String routerId) {

        LinkedHashMap routerDetails = new LinkedHashMap();
        Connection connection = null;
        DataSet dataset = null;
        try {
            SelectQuery selectQuery = getRouterDetailsSelectQuery();
            if (isNotNull(routerId)) {
                Criteria criteria = new Criteria(new Column("RouterDetails", "ID"), new Long(routerId), 0);
                selectQuery.setCriteria(criteria);
            }
            // executeQuery needs this connection and returns a DataSet read through it, so both
            // stay open until the loop ends and are closed in the finally block.
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                LinkedHashMap routerSummary = new LinkedHashMap();
                // Values are read by the "Table.COLUMN" aliases set in
                // getRouterDetailsSelectQuery, so renaming an alias there breaks the matching read
                // here.
                routerSummary.put(RogueAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), dataset.getValue("RouterDetails.IPADDRESS"));
                routerSummary.put(RogueAPIConstants.DB_TO_API_MAPPING.get("ID"), dataset.getValue("RouterDetails.ID"));
                routerSummary.put(RogueAPIConstants.DB_TO_API_MAPPING.get("ROUTERNAME"), dataset.getValue("RouterDetails.ROUTERNAME"));
                routerSummary.put(RogueAPIConstants.DB_TO_API_MAPPING.get("LASTUPDATETIME"), IPAMAPIUtil.getCorrectDate("" + dataset.getValue("RouterDetails.LASTUPDATETIME")));
                routerSummary.put(RogueAPIConstants.DB_TO_API_MAPPING.get("OWNER"), getNullCheck("" + dataset.getValue("RouterDetails.OWNER")));
                routerSummary.put("credentialName", getNullCheck("" + dataset.getValue("CredentialManager.CREDENTIALNAME")));

                Map scanStatusMap = null;
                Integer status = (Integer) dataset.getValue("RouterDetails.STATUS");
                if (status != null) {
                    // Status is an integer code mapped through the "Router_STATUS" category map to
                    // an i18n key, which getNullCheckAndI18N then cleans and localises.
                    scanStatusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("Router_STATUS");
                    HashMap subMap = (HashMap) scanStatusMap.get(status);
                    routerSummary.put(RogueAPIConstants.DB_TO_API_MAPPING.get("STATUS"), getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY") + ""));
                }
                String description = "" + dataset.getValue("RouterDetails.REMARKS_I18NKEY");
                String descriptionArgs = "" + dataset.getValue("RouterDetails.REMARKS_I18NARGS");
                // The remark is a message key plus its arguments, combined by
                // SPMAPIUtil.getI18nedValue. Both reach it as strings and are "null" when the
                // columns are empty.
                description = SPMAPIUtil.getI18nedValue(description, descriptionArgs);
                routerSummary.put(RogueAPIConstants.DB_TO_API_MAPPING.get("REMARKS"), getNullCheck(description));
                routerSummary.put(RogueAPIConstants.DB_TO_API_MAPPING.get("SNMP_VERSION"), getNullCheck("" + dataset.getValue("RouterDetails.SNMP_VERSION")));
                routerSummary.put("clipoption", getNullCheck("" + dataset.getValue("RouterDetails.CLIOPTION")));
                routerSummary.put("devicetype", getNullCheck("" + dataset.getValue("RouterCLI.DEVICETYPE")));
                routerSummary.put("cli-user-name", getNullCheck("" + dataset.getValue("RouterCLI.USERNAME")));
                routerSummary.put("cli-sysprompt", getNullCheck("" + dataset.getValue("RouterCLI.SYSPROMPT")));
                routerSummary.put("cli-en-sysprompt", getNullCheck("" + dataset.getValue("RouterCLI.ENABSYSPROMPT")));
                routerSummary.put("cli-en-user-name", getNullCheck("" + dataset.getValue("RouterCLI.ENUSERNAME")));
                routerSummary.put("Action", "");
                // DISPLAY_NAME was added to the query without an alias, so it is read by its bare
                // name.
                routerSummary.put("display-name", getNullCheck(dataset.getValue("DISPLAY_NAME") + ""));
                SPMAPIUtil.updateEmptyFields(routerSummary, RogueAPIConstants.ROUTER_DETAILS_FIELDS_LIST);
                // Keyed by the router ID string, so each router appears once. updateEmptyFields
                // receives the router field list before the entry is stored.
                routerDetails.put(dataset.getValue("RouterDetails.ID") + "", routerSummary);
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getRouterSummary() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getRouterSummary() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getRouterSummary() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            // The dataset and the connection are closed in separate try blocks, so a failure while
            // closing the dataset still lets the connection close.
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getRouterSummary() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getRouterSummary() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
        return routerDetails;
    }

    /**
     * Builds the router query: RouterDetails joined with type 1 to CredentialManager on
     * CREDENTIALID and to RouterCLI on ID equal to RID, selecting the columns getRouterSummary
     * reads. Errors while adding joins or columns are logged, and the partly built query is still
     * returned.
     */
    public static SelectQuery getRouterDetailsSelectQuery() {

        SelectQuery selectQuery = new SelectQueryImpl(new Table("RouterDetails"));

        try {
            Join join = new Join(new Table("RouterDetails"), new Table("CredentialManager"), new String[]{"CREDENTIALID"}, new String[]{"CREDENTIALID"}, 1);
            selectQuery.addJoin(join);

            join = new Join(new Table("RouterDetails"), new Table("RouterCLI"), new String[]{"ID"}, new String[]{"RID"}, 1);
            selectQuery.addJoin(join);

            selectQuery.addSelectColumn(new Column("RouterDetails", "IPADDRESS", "RouterDetails.IPADDRESS"));
            selectQuery.addSelectColumn(new Column("RouterDetails", "ID", "RouterDetails.ID"));
            selectQuery.addSelectColumn(new Column("RouterDetails", "REMARKS_I18NARGS", "RouterDetails.REMARKS_I18NARGS"));
            selectQuery.addSelectColumn(new Column("RouterDetails", "REMARKS_I18NKEY", "RouterDetails.REMARKS_I18NKEY"));
            selectQuery.addSelectColumn(new Column("RouterDetails", "SNMP_VERSION", "RouterDetails.SNMP_VERSION"));
            selectQuery.addSelectColumn(new Column("RouterDetails", "ROUTERNAME", "RouterDetails.ROUTERNAME"));
            selectQuery.addSelectColumn(new Column("RouterDetails", "OWNER", "RouterDetails.OWNER"));
            selectQuery.addSelectColumn(new Column("RouterDetails", "LASTUPDATETIME", "RouterDetails.LASTUPDATETIME"));
            selectQuery.addSelectColumn(new Column("RouterDetails", "STATUS", "RouterDetails.STATUS"));
            selectQuery.addSelectColumn(new Column("RouterDetails", "DISPLAY_NAME"));

            // Pick columns from the relation
            selectQuery.addSelectColumn(new Column("CredentialManager", "CREDENTIALID", "CredentialManager.CREDENTIALID"));
            selectQuery.addSelectColumn(new Column("CredentialManager", "CREDENTIALNAME", "CredentialManager.CREDENTIALNAME"));
            selectQuery.addSelectColumn(new Column("RouterDetails", "CLIOPTION", "RouterDetails.CLIOPTION"));
            selectQuery.addSelectColumn(new Column("RouterCLI", "RID", "RouterCLI.RID"));
            selectQuery.addSelectColumn(new Column("RouterCLI", "DEVICETYPE", "RouterCLI.DEVICETYPE"));
            selectQuery.addSelectColumn(new Column("RouterCLI", "USERNAME", "RouterCLI.USERNAME"));
            selectQuery.addSelectColumn(new Column("RouterCLI", "SYSPROMPT", "RouterCLI.SYSPROMPT"));
            selectQuery.addSelectColumn(new Column("RouterCLI", "ENABSYSPROMPT", "RouterCLI.ENABSYSPROMPT"));
            selectQuery.addSelectColumn(new Column("RouterCLI", "ENUSERNAME", "RouterCLI.ENUSERNAME"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getRouterDetailsSelectQuery() in RogueAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return selectQuery;
    }

    /**
     * Returns the number of RogueResources rows, or 0 when the query fails or returns nothing.
     * With a non-null rogueType it joins IPResources with type 2 and counts only that ROGUETYPE,
     * under the same MAC-address condition the listings add. A null rogueType counts every row
     * with no join. The method is synchronized on the class, so concurrent count requests run one
     * at a time.
     */
    public static synchronized long getCount(Integer rogueType) {
        Long totalCount = 0L;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("RogueResources"));
            Column selectCol = new Column("RogueResources", "RESOURCEID");
            Column countColumn = selectCol.count();
            if (rogueType != null) {
                selectQuery.addJoin(new Join("RogueResources", "IPResources", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
                Criteria criteria = new Criteria(new Column("RogueResources", "ROGUETYPE"), rogueType, 0);
                criteria = criteria.and(new Criteria(new Column("IPResources", "MACADDRESS"), null, 1));
                selectQuery.setCriteria(criteria);
            }

            selectQuery.addSelectColumn(countColumn);
            // The query is rendered to SQL and run through SQLQueryAPI, which returns its single
            // aggregate cell in a TableModel.
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            // An empty or missing result leaves the count at 0.
            if (tableModel == null || tableModel.getRowCount() <= 0) {

            } else {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    // The aggregate query yields one row, and its first cell is parsed as a long;
                    // a null cell is read as 0.
                    totalCount = Long.parseLong(tableModel.getValueAt(0, 0) != null ? (tableModel.getValueAt(0, 0) + "") : "0");
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getCount() in RogueAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return totalCount;
    }

    /**
     * Returns {"WidgetData": [...]} with up to 100 devices of the given ROGUETYPE from
     * getRogueSelectQueryForWidget. Each device is a map of IP, MAC, DNS name, switch name with
     * port, and a time field. For status 4, the time is the TempValidRogueResources VALIDTIME and
     * the guest widget field list is used. Otherwise it is RogueResources.ADDEDTIME under
     * "discovered-time" with the rogue widget list. The method returns an empty object if the
     * DataObject is null, and null if an iterated row is null.
     */
    JSONObject getRogueDeviceDetailsForWidget(int status) {
        LinkedHashMap deviceDetails;
        JSONObject resultJSON = new JSONObject();
        try {
            SelectQuery query = getRogueSelectQueryForWidget(status);
            DataObject dataObj = DataAccess.get(query);
            if (dataObj != null) {
                Iterator itrRows = dataObj.getRows("RogueResources");
                JSONArray devicesJSON = new JSONArray();
                while (itrRows.hasNext()) {
                    deviceDetails = new LinkedHashMap();
                    Row rogueResourceRow = (Row) itrRows.next();
                    if (rogueResourceRow == null) {
                        return null;
                    }
                    Criteria resIdCriteria = new Criteria(new Column("IPResources", "RESOURCEID"), rogueResourceRow.get("RESOURCEID"), 0);
                    Row ipResourceRow = dataObj.getRow("IPResources", resIdCriteria);
                    // Devices without an IP row or without a MAC address are left out of the
                    // widget list.
                    if (ipResourceRow != null && ipResourceRow.get("MACADDRESS") != null) {
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), getNullCheck(ipResourceRow.get("IPADDRESS") + ""));
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("MACADDRESS"), getNullCheck(ipResourceRow.get("MACADDRESS") + ""));
                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"), getNullCheck(ipResourceRow.get("DNSNAME") + ""));

                        String macAddress = ipResourceRow.get("MACADDRESS") + "";
                        String virtualMacAddress = ipResourceRow.get("VIRTUAL_MACADDRESS") + "";
                        if (isNotNull(macAddress) || isNotNull(virtualMacAddress)) {
                            Criteria joinCriteria = new Criteria(new Column("FDBTable", "MACADDRESS"), macAddress, 0);
                            joinCriteria = joinCriteria.or(new Criteria(new Column("FDBTable", "MACADDRESS"), virtualMacAddress, 0));
                            // Takes the first FDB row matching either MAC. The widget query
                            // already excludes trunk-port rows, so there is no trunk preference
                            // step here.
                            Row fdbTableRow = dataObj.getRow("FDBTable", joinCriteria);
                            if (fdbTableRow != null) {
                                String vlanID = fdbTableRow.get("VLAN_ID") + "";
                                if (isNotNull(vlanID)) {
                                    joinCriteria = new Criteria(new Column("SPMVlan", "ID"), vlanID, 0);
                                    Row spmVlanRow = dataObj.getRow("SPMVlan", joinCriteria);
                                    if (spmVlanRow != null) {
                                        String spmVlanResourceId = spmVlanRow.get("RESOURCEID") + "";
                                        String spmVlanIfIndex = spmVlanRow.get("IFINDEX") + "";
                                        if (isNotNull(spmVlanIfIndex) && isNotNull(spmVlanResourceId)) {
                                            joinCriteria = new Criteria(new Column("SwitchPort", "RESOURCEID"), spmVlanResourceId, 0);
                                            joinCriteria = joinCriteria.and(new Criteria(new Column("SwitchPort", "IFINDEX"), spmVlanIfIndex, 0));
                                            Row switchPortRow = dataObj.getRow("SwitchPort", joinCriteria);
                                            if (switchPortRow != null) {
                                                String portNo = getNullCheck(switchPortRow.get("PORTNO") + "");
                                                java.util.List portList = new ArrayList();
                                                // The port number is wrapped in a one-element list,
                                                // so its toString gives "[port]" appended to the
                                                // switch name. Example: switch "sw1" and port "5"
                                                // give "sw1[5]". The value is set only when the
                                                // SPMInputConfig row exists.
                                                portList.add(portNo);

                                                String switchPortResourceId = switchPortRow.get("RESOURCEID") + "";
                                                String switchPortIfIndex = switchPortRow.get("IFINDEX") + "";
                                                if (isNotNull(switchPortResourceId) && isNotNull(switchPortIfIndex) && isNotNull(switchPortResourceId)) {
                                                    joinCriteria = new Criteria(new Column("SPMInputConfig", "SWITCH_ID"), switchPortResourceId, 0);
                                                    Row spmInputConfigRow = dataObj.getRow("SPMInputConfig", joinCriteria);
                                                    if (spmInputConfigRow != null) {
                                                        deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), getNullCheck(spmInputConfigRow.get("SWITCHNAME") + "") + portList.toString());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Status 4 is the type value the guest listing uses. Such devices show the
                        // validity end time, and all other types show when they were added.
                        if (status == 4) {
                            resIdCriteria = new Criteria(new Column("TempValidRogueResources", "RESOURCEID"), rogueResourceRow.get("RESOURCEID"), 0);
                            Row tempValidResourceRow = dataObj.getRow("TempValidRogueResources", resIdCriteria);
                            if (tempValidResourceRow != null) {
                                deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("VALIDTIME"), IPAMAPIUtil.getCorrectDate((tempValidResourceRow.get("VALIDTIME") + "")));
                            }
                            IPAMAPIUtil.updateEmptyFields(deviceDetails, RogueAPIConstants.GUEST_WIDGET_DEVICE_FIELDS_LIST);
                        } else {
                            deviceDetails.put(RogueAPIConstants.DB_TO_API_MAPPING.get("discovered-time"), IPAMAPIUtil.getCorrectDate((rogueResourceRow.get("ADDEDTIME") + "")));
                            IPAMAPIUtil.updateEmptyFields(deviceDetails, RogueAPIConstants.ROGUE_WIDGET_DEVICE_FIELDS_LIST);
                        }
                        devicesJSON.put(deviceDetails);
                    }
                }
                resultJSON.put("WidgetData", devicesJSON);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getRogueDeviceDetailsForWidget() in RogueAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return resultJSON;
    }

    /**
     * Stores both auto-block flags as static properties, normalised to "true" or "false". A
     * parameter that is missing, blank, or anything Boolean.valueOf does not read as true, such as
     * "yes", is stored as "false". Each call therefore rewrites both flags, and omitting one turns
     * it off.
     */
    public void updateAutoBlockPort(HttpServletRequest request) {
        try {
            String guestAutoBlock = request.getParameter("guestAutoBlock");
            String rogueAutoBlock = request.getParameter("rogueAutoBlock");
            guestAutoBlock = (isNotNull(guestAutoBlock) && Boolean.valueOf(guestAutoBlock)) ? "true" : "false";
            rogueAutoBlock = (isNotNull(rogueAutoBlock) && Boolean.valueOf(rogueAutoBlock)) ? "true" : "false";
            CommonUtil.updateStaticPropertyValue("AUTOBLOCK_GUEST_DEVICE", guestAutoBlock);
            CommonUtil.updateStaticPropertyValue("AUTOBLOCK_ROGUE_DEVICE", rogueAutoBlock);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateAutoBlockPort() in RogueAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Parses a built-in string of brace-delimited records into a LinkedHashMap keyed by each
     * record's resource-id. Each value is a LinkedHashMap of field name to value. No database is
     * touched.
     */
    public LinkedHashMap getOPMDemoDiscovered() {
        LinkedHashMap sampleData = new LinkedHashMap();
        try {
            String data = "{mac-address=00:11:22:FE:D4:58,system-description=,"
                    + "comments=,connected-switch=203.0.113.130,last-scan-time=29 May 18- 03:46 PM,connected-port-ifname=A8,oid=,ip-to-dns="
                    + ",resource-id=9307,nic-type=Hewlett-Packard Company,connected-port-ifindex=8,vlan-id=1,ip-address=,connected-switch-port=8,added-time=29 May 18- 03:46 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Unknown},{mac-address=00:11:22:FE:D4:59,system-description=,"
                    + "comments=,connected-switch=203.0.113.130,last-scan-time=29 May 18- 03:46 PM,connected-port-ifname=A15,oid=,ip-to-dns="
                    + ",resource-id=9308,nic-type=Hewlett-Packard Company,connected-port-ifindex=15,vlan-id=1,ip-address=,connected-switch-port=15,added-time=29 May 18- 03:46 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Unknown},{mac-address=00:1B:54:49:66:94,system-description=Cisco IOS Software- 2801 Software (C2801-ADVENTERPRISEK9-M)- Version 15.1(3)T1- RELEASE SOFTWARE (fc2)\r\nTechnical Support: http://www.cisco.com/techsupport\r\nCopyright (c) 1986-2011 by Cisco Systems- Inc.\r\nCompiled Sun 27-Mar-11 07:15 by prod_rel_team,"
                    + "comments=,connected-switch=203.0.113.130,last-scan-time=30 May 18- 12:09 PM,connected-port-ifname=A16,oid=.1.3.6.1.4.1.9.1.619,ip-to-dns=host-4658.example,resource-id=4658,nic-type=Cisco Systems,connected-port-ifindex=16,vlan-id=1,ip-address=203.0.113.131,connected-switch-port=16,added-time=05 Oct 17- 03:47 AM,system-name=core-router.example,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:99:99:00:0C:D5,system-description=,"
                    + "comments=,connected-switch=203.0.113.130,last-scan-time=29 May 18- 03:46 PM,connected-port-ifname=A11,oid=,ip-to-dns="
                    + ",resource-id=9327,nic-type=PEGATRON CORPORATION,connected-port-ifindex=11,vlan-id=1,ip-address=,connected-switch-port=11,added-time=29 May 18- 03:46 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Unknown},{mac-address=00:11:22:CC:09:40,system-description=,"
                    + "comments=,connected-switch=203.0.113.130,last-scan-time=29 May 18- 03:46 PM,connected-port-ifname=A14,oid=,ip-to-dns="
                    + ",resource-id=9325,nic-type=Dell Inc,connected-port-ifindex=14,vlan-id=1,ip-address=,connected-switch-port=14,added-time=29 May 18- 03:46 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Unknown},{mac-address=98:4B:E1:77:5D:38,system-description=,"
                    + "comments=,connected-switch=203.0.113.130,last-scan-time=29 May 18- 03:46 PM,connected-port-ifname=A19,oid=,ip-to-dns="
                    + ",resource-id=9313,nic-type=Hewlett-Packard Company,connected-port-ifindex=19,vlan-id=1,ip-address=,connected-switch-port=19,added-time=29 May 18- 03:46 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Unknown},{mac-address=3C:B1:5B:50:21:68,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-48.example,resource-id=48,nic-type=Avaya Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.79,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:B7:DB:76,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-44.example,resource-id=44,nic-type=Avaya Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.78,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:aA:cc4:2B:C8:44,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-23.example,resource-id=23,nic-type=Apple Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.76,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:01:E1:E1:B1:13,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-77.example,resource-id=77,nic-type=Avaya Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.82,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:88:77:97:13:00,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-86.example,resource-id=86,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.86,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:33:22:55:01:D9,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-107.example,resource-id=107,nic-type=Avaya Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.107,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=34:E6:D7:19:78:B2,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-111.example,resource-id=111,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.111,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=34:E6:D7:12:42:6A,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-119.example,resource-id=119,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.119,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:B7:DB:A5,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-71.example,resource-id=71,nic-type=Avaya Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.81,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=34:E6:D7:3A:DF:94,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-41.example,resource-id=41,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.77,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=5C:26:0A:57:27:29,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-172.example,resource-id=172,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.173,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=0A:F2:5A:E0:D7:CA,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-165.example,resource-id=165,nic-type=,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.166,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:44:11:FD:FD:2D,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-174.example,resource-id=174,nic-type=,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.175,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=02:27:5F:9B:DE:E0,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-180.example,resource-id=180,nic-type=,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.181,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=6E:72:43:BD:B6:90,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-183.example,resource-id=183,nic-type=,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.184,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=3C:B1:5B:4F:CB:EF,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-188.example,resource-id=188,nic-type=Avaya Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.189,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:aa:cc:D4:AF:DE,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-189.example,resource-id=189,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.190,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:00:81:6B:D0:71,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-194.example,resource-id=194,nic-type=,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.195,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:aa:cc:D2:80:E0,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-195.example,resource-id=195,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.196,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:aa:cc:D2:81:82,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-196.example,resource-id=196,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.197,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:aa:cc:D4:AF:FD,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-203.example,resource-id=203,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.204,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:19:2D:E8,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-205.example,resource-id=205,nic-type=,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.206,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:99:90:4F:B9:94,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-210.example,resource-id=210,nic-type=PEGATRON CORPORATION,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.211,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=5C:F9:DD:DE:EF:E7,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-221.example,resource-id=221,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.222,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=6C:A8:49:90:98:87,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-52.example,resource-id=52,nic-type=Avaya Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.80,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=16:F7:54:4B:56:D0,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=13 Oct 17- 10:12 PM,connected-port-ifname=,oid=,ip-to-dns=host-215.example,resource-id=215,nic-type=,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.216,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:0C:29:4E:7B:F6,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=10 Oct 17- 02:17 AM,connected-port-ifname=,oid=,ip-to-dns=host-220.example,resource-id=220,nic-type=VMWARE Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.221,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:00:11:0A:C0:7A,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-143.example,resource-id=143,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.144,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:A6:42:D8,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 12:57 AM,connected-port-ifname=,oid=,ip-to-dns=host-573.example,resource-id=573,nic-type=Avaya Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.73,connected-switch-port=,added-time=04 Oct 17- 12:57 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:33:22:F4:E8:71,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 12:57 AM,connected-port-ifname=,oid=,ip-to-dns=host-588.example,resource-id=588,nic-type=Avaya Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.74,connected-switch-port=,added-time=04 Oct 17- 12:57 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=54:75:D0:5B:C6:81,system-description=Cisco IOS Software- ASR1000 Software (PPC_LINUX_IOSD-ADVENTERPRISEK9-M)- Version 15.5(3)S3- RELEASE SOFTWARE (fc1)\r\nTechnical Support: http://www.cisco.com/techsupport\r\nCopyright (c) 1986-2016 by Cisco Systems- Inc.\r\nCompiled Thu 09-Jun-16 21:38 by mcpre,"
                    + "comments=,connected-switch=,last-scan-time=05 Oct 17- 03:51 AM,connected-port-ifname=,oid=.1.3.6.1.4.1.9.1.1116,ip-to-dns=,resource-id=341,nic-type=Cisco Systems,connected-port-ifindex=,vlan-id=,ip-address=192.168.49.41,connected-switch-port=,added-time=05 Oct 17- 03:51 AM,system-name=cisco,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=3C:B1:5B:4F:DA:34,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 12:57 AM,connected-port-ifname=,oid=,ip-to-dns=host-631.example,resource-id=631,nic-type=Avaya Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.75,connected-switch-port=,added-time=04 Oct 17- 12:57 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:22:11:00:6D:D0,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 12:57 AM,connected-port-ifname=,oid=,ip-to-dns=host-669.example,resource-id=669,nic-type=,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.115,connected-switch-port=,added-time=04 Oct 17- 12:57 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:00:EF:4A,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 12:57 AM,connected-port-ifname=,oid=,ip-to-dns=host-681.example,resource-id=681,nic-type=,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.127,connected-switch-port=,added-time=04 Oct 17- 12:57 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:10:14:8D:93:71,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 12:57 AM,connected-port-ifname=,oid=,ip-to-dns=host-704.example,resource-id=704,nic-type=Avaya Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.150,connected-switch-port=,added-time=04 Oct 17- 12:57 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:B7:E7:D5,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 12:57 AM,connected-port-ifname=,oid=,ip-to-dns=host-780.example,resource-id=780,nic-type=Avaya Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.226,connected-switch-port=,added-time=04 Oct 17- 12:57 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=38:C9:86:09:1F:63,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 12:57 AM,connected-port-ifname=,oid=,ip-to-dns=host-792.example,resource-id=792,nic-type=Apple Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.238,connected-switch-port=,added-time=04 Oct 17- 12:57 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:15:5D:5B:98:00,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=13 Oct 17- 10:12 PM,connected-port-ifname=,oid=,ip-to-dns=host-795.example,resource-id=795,nic-type=Microsoft Corporation,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.241,connected-switch-port=,added-time=04 Oct 17- 12:57 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:16:3F:26,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 12:57 AM,connected-port-ifname=,oid=.1.3.6.1.4.1.674.10892.5,ip-to-dns=bmc-node.example,resource-id=571,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.72,connected-switch-port=,added-time=04 Oct 17- 12:57 AM,system-name=idrac,location=unknown,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:16:35:B0,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 12:57 AM,connected-port-ifname=,oid=.1.3.6.1.4.1.674.10892.5,ip-to-dns=bmc-node.example,resource-id=736,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.182,connected-switch-port=,added-time=04 Oct 17- 12:57 AM,system-name=idrac,location=unknown,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:97:A2,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=809,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.1,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FF:40:20,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=810,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.2,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:F2:0E,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=811,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.3,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:7C:60:D8,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=812,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.4,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:aA:cc:AA:F1:8B,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=815,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.7,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:aa:cc:3D:7A:7C,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=816,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.8,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:C7:2E,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=818,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.10,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:42:62,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=820,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.12,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:5D:32,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=821,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.13,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:D1:AC,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=822,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.14,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:62:6A,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=823,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.15,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:04:98,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=824,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.16,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:E1:66,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=825,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.17,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:57:FA,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=826,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.18,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:aa:cc:46:BE:44,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=827,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.19,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:DB:72:D7,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=829,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.21,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:0C:29:B1:52:D5,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=833,nic-type=VMWARE Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.25,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:DB:7B:57,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=832,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.24,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:33:44:00:58:DC,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=03 Oct 17- 11:52 PM,connected-port-ifname=,oid=,ip-to-dns=host-247.example,resource-id=247,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.248,connected-switch-port=,added-time=03 Oct 17- 11:52 PM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:DA:98:11,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=831,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.23,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:A3:10,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=835,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.27,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:E4:F8,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=836,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.28,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:7C:60:A6,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=837,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.29,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:F4:04,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=838,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.30,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:C7:6C,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=839,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.31,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:D4:68,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=840,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.32,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:D3:30,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=841,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.33,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:D4:FE,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=842,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.34,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:E3:2A,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=843,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.35,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:A1:B8,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=844,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.36,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:aa:cc:43:FC:24,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns=host-845.example,resource-id=845,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.37,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:1D:B6,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=847,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.39,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:33:55:07:85:78,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=848,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.40,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=90:B1:1C:2E:47:CB,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=849,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.41,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:26:17:67:F6,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=850,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.42,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=54:9F:35:0C:20:20,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=851,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.43,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=90:B1:1C:30:0B:4C,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=852,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.44,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:FE:D4:BE,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=853,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.45,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22::F6:5F:03,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=854,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.46,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=54:9F:35:0C:35:4C,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns=host-857.example,resource-id=857,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.49,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=3C:D9:2B:F8:99:78,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=858,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.50,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:77:FB:98,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=860,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.52,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:77:FE:AC,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=862,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.54,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:77:EE:5C,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=863,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.55,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:70:A6:EC,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=864,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.56,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:77:7B:94,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=865,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.57,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:77:5B:CC,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=866,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.58,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:77:FF:A4,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns=host-867.example,resource-id=867,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.59,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:77:0F:5C,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=868,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.60,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:77:7C:A4,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=869,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.61,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:76:51:9C,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=870,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.62,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=98:4B:E1:78:01:A4,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=871,nic-type=Hewlett-Packard Company,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.63,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:55:33:5C:44,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=879,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.71,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used},{mac-address=00:11:22:DB:64:81,system-description=,"
                    + "comments=,connected-switch=,last-scan-time=04 Oct 17- 01:48 AM,connected-port-ifname=,oid=,ip-to-dns="
                    + ",resource-id=830,nic-type=Dell Inc,connected-port-ifindex=,vlan-id=,ip-address=203.0.113.22,connected-switch-port=,added-time=04 Oct 17- 01:48 AM,system-name=,location=,connected-port-ifalias=,discovered-time=,status=Used}";
            // Records are split on "}," and stripped of braces, then split into fields on commas,
            // and each field is split on "=". A field such as "comments=" splits to one part and
            // is stored with an empty value. A field with more than one "=" is also stored empty,
            // and a comma inside a value starts a new field.
            String[] row = data.split("\\},");
            for (int i = 0; i < row.length; i++) {
                String sRow = row[i].replace("{", "");
                sRow = sRow.replace("}", "");
                // ", " is collapsed to "," so that fields separated by a comma and a space parse
                // the same as ones separated by a comma alone.
                sRow = sRow.replace(", ", ",");
                String[] srA = sRow.split(",");
                LinkedHashMap or = new LinkedHashMap();
                for (int j = 0; j < srA.length; j++) {
                    String[] kv = srA[j].split("=");
                    if (kv.length == 2) {
                        or.put(kv[0], kv[1]);
                    } else {
                        or.put(kv[0], "");
                    }
                }
                // Keyed by resource-id, so a repeated id keeps its first position but holds the
                // later record's fields.
                sampleData.put(or.get("resource-id"), or);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception occured in spmPortSampleData() in SPMAPIUtil.java ==>{0} ", ex);
        }
        return sampleData;
    }

    /**
     * Parses a built-in summary string in the same field=value format into a JSONArray of objects.
     * Each object has Status, Label, RogueType and Count, the keys getInventorySummary produces,
     * though every value here is a string. The method returns null only if parsing throws.
     */
    public JSONArray getDemoRogueIPAMTree() {
        JSONArray spmTree = new JSONArray();
        String data;
        JSONObject or;
        try {
            data = "{byOverall=[{Status=3,Label=Discovered,RogueType=Discovered,Count=6601},{Status=5,Label=Trusted,RogueType=Trusted,Count=2000},{Status=1,Label=Rogue,RogueType=Rogue,Count=550},{Status=4,Label=Guest,RogueType=Guest,Count=1000}]}";
            String[] row = data.split("\\},");
            for (int i = 0; i < row.length; i++) {
                String sRow = row[i].replace("{", "");
                sRow = sRow.replace("}", "");
                sRow = sRow.replace(", ", ",");
                // The leading "byOverall=[" and the closing "]" are removed so that only
                // field=value pairs remain in each record.
                sRow = sRow.replace("byOverall=[", "").replace("]", "");
                String[] srA = sRow.split(",");

                or = new JSONObject();

                for (int j = 0; j < srA.length; j++) {
                    String[] kv = srA[j].split("=");
                    if (kv.length == 2) {
                        or.put(kv[0], kv[1]);
                    } else {
                        or.put(kv[0], "");
                    }
                }
                spmTree.put(or);
            }
            return spmTree;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred in getDemoRogueIPAMTree() in SPMTreeUtil.java {0}", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sums the stored RogueDeviceSummary counts per probe for ManagedObject rows of TYPE "Region",
     * joined on PROBEID with type 2. The results are returned under the key IPAMAPIConstants maps
     * for "WidgetData". Each array element is a map of the Trusted, Guest, Rogue and Discovered
     * sums plus the probe's display name. These values come from the summary table that the
     * no-argument getDiscoveredDevices maintains, not from live counts.
     */
    public JSONObject getRecentlyDiscoveredDevicesSummary() {
        JSONObject rogueTypeSummary = new JSONObject();
        try {
            SelectQuery query = new SelectQueryImpl(new Table("RogueDeviceSummary"));
            query.addJoin(new Join("RogueDeviceSummary", "ManagedObject", new String[]{"PROBEID"}, new String[]{"PROBEID"}, 2));
            Criteria criteria = new Criteria(new Column("ManagedObject", "TYPE"), "Region", 0);
            query.setCriteria(criteria);
            Column selectCol = new Column("RogueDeviceSummary", "TRUSTED");
            selectCol = selectCol.summation();
            selectCol.setColumnAlias("Trusted");
            query.addSelectColumn(selectCol);

            selectCol = new Column("RogueDeviceSummary", "GUEST");
            selectCol = selectCol.summation();
            selectCol.setColumnAlias("Guest");
            query.addSelectColumn(selectCol);

            selectCol = new Column("RogueDeviceSummary", "ROGUE");
            selectCol = selectCol.summation();
            selectCol.setColumnAlias("Rogue");
            query.addSelectColumn(selectCol);

            selectCol = new Column("RogueDeviceSummary", "DISCOVERED");
            selectCol = selectCol.summation();
            selectCol.setColumnAlias("Discovered");
            query.addSelectColumn(selectCol);
            // Grouping by PROBEID and DISPLAYNAME gives one row per probe. Both columns are also
            // selected, after the four sums.
            java.util.List columnList = new ArrayList();

            Column groupByColumn = new Column("RogueDeviceSummary", "PROBEID");
            query.addSelectColumn(groupByColumn);
            columnList.add(groupByColumn);

            groupByColumn = new Column("ManagedObject", "DISPLAYNAME");
            query.addSelectColumn(groupByColumn);
            columnList.add(groupByColumn);

            GroupByClause groupByClause = new GroupByClause(columnList);
            query.setGroupByClause(groupByClause);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);

            JSONArray rogueTypeJSONArr = new JSONArray();
            Map toPut = null;
            int j = 0;

            if (tableModel == null || tableModel.getRowCount() <= 0) {

            } else {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    toPut = new HashMap();
                    // Column indices follow the select order: 0 Trusted, 1 Guest, 2 Rogue, 3
                    // Discovered, 4 PROBEID, 5 DISPLAYNAME. Changing the order of the summation
                    // columns above changes these reads.
                    String guestCount = tableModel.getValueAt(i, 1) + "";
                    String trustedCount = tableModel.getValueAt(i, 0) + "";
                    String rogueCount = tableModel.getValueAt(i, 2) + "";
                    String discoveredCount = tableModel.getValueAt(i, 3) + "";
                    String probeName = tableModel.getValueAt(i, 5) + "";
                    // A null sum arrives as the string "null" and, like an empty string, is sent
                    // as "0". Example: a NULL GUEST sum gives Guest "0".
                    toPut.put("Guest", ((!guestCount.equals("null") && guestCount.length() != 0) ? (guestCount + "") : "0"));
                    toPut.put("Trusted", ((!trustedCount.equals("null") && trustedCount.length() != 0) ? (trustedCount + "") : "0"));
                    toPut.put("Rogue", ((!rogueCount.equals("null") && rogueCount.length() != 0) ? (rogueCount + "") : "0"));
                    toPut.put("Discovered", ((!discoveredCount.equals("null") && discoveredCount.length() != 0) ? (discoveredCount + "") : "0"));
                    toPut.put("Probe-name", probeName);
                    // put(j++, map) fills consecutive indices from 0, and org.json wraps each Map
                    // as a JSON object.
                    rogueTypeJSONArr.put(j++, toPut);
                }
            }
            IPAMAPIWidgetUtil ipamWidgetUtil = new IPAMAPIWidgetUtil();
            // The array is stored in the result object under the key
            // IPAMAPIConstants.DB_TO_API_MAPPING gives for "WidgetData".
            ipamWidgetUtil.addDatatoResultObject(rogueTypeSummary, IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"), rogueTypeJSONArr);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in getAllSubnetSummary() in IPAMAPIUtil.java :: {0}", ex.getMessage());
            ex.printStackTrace();
        }
        return rogueTypeSummary;
    }
}
