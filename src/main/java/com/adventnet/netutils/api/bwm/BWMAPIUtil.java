/*
 * Builds the JSON and map payloads behind the bandwidth monitoring API. These cover inventory and
 * status summaries, SNMP interface discovery and adding, interface and device lists, alert lists
 * and counts, per-host graph series, and per-interface speed, volume, utilisation and packet
 * reports over current, daily, monthly and yearly data. Most methods build a SelectQuery, often
 * from BWMAPIGetQuery, run it through RelationalAPI, SQLQueryAPI or DataAccess, and turn each row
 * into JSON whose keys mostly come from BWMAPIConstants.DB_TO_API_MAPPING. The only shared state
 * is the static bwmDeviceInterfaceMap: getNewInterfaces merges a device's discovery result into it
 * and addBWMInterfaces hands it to BWMonitorUseBean, both while holding a lock on the map. Most
 * methods catch Exception, log it and return what they had built so far, so callers usually get
 * partial or empty results rather than an exception.
 */
package com.adventnet.netutils.api.bwm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.util.CredentialTest;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.admin.AdminAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IntegerCatageryStausUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.networkmgmt.BWMonitorUseBean;
import com.adventnet.netutils.networkmgmt.BandWidthUtil;
import com.adventnet.netutils.networkmgmt.NetworkMonitorUseBean;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BWMAPIUtil class contains methods used by the API to get
 * the data shown on the Bandwidth Monitoring Page.
 *
 * BWMAPIUtil Class is used for get various values related with Bandwidth Monitoring
 */
public class BWMAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    /**
     * Discovery results shared by every instance and every request. getNewInterfaces merges into
     * it and addBWMInterfaces reads it, each inside a synchronized block on this same object,
     * which is the only guard this plain HashMap has. The merge uses putAll, so a later discovery
     * of the same device replaces that device's earlier entry instead of adding to it.
     */
    private static HashMap bwmDeviceInterfaceMap = new HashMap();

    /**
     * Combines two summaries for the inventory view. "byOverall" holds the UP and DOWN totals and
     * "byIfSpeed" holds the per-speed breakdown, which the request's "severity" values can filter.
     * LinkedHashMap keeps that key order in the response. Both helpers catch their own exceptions
     * and return an array, empty on failure, so both keys are always present.
     */
    @SuppressWarnings("rawtypes")
    public LinkedHashMap getInventorySummaryForBWM(HttpServletRequest request) {
        LinkedHashMap inventorySummaryMap = new LinkedHashMap();
        JSONArray ipSummary = getBWMSummaryByStatus();
        inventorySummaryMap.put("byOverall", ipSummary);
        JSONArray ifSpeedBySummary = getInventorySummaryByIfSpeed(request);
        inventorySummaryMap.put("byIfSpeed", ifSpeedBySummary);
        return inventorySummaryMap;
    }

    private JSONArray getBWMSummaryByStatus() {
        JSONArray bwmSummaryJSONArr = new JSONArray();
        try {
            Long upCount = 0L, downCount = 0L;
            // The count query comes ready-made from BWMAPIGetQuery. It is turned into SQL text and
            // run through SQLQueryAPI, so its result is read as a plain TableModel by column
            // index: 0 is the interface status and 1 the number of interfaces with it.
            SelectQuery selectQuery = BWMAPIGetQuery.getBWMInterfaceCountQuery();
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            // Status "1" goes to the UP bucket and every other status to DOWN. For example, rows
            // (1, 7), (2, 3) and (5, 1) give UP 7 and DOWN 4.
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                String ifStatus = tableModel.getValueAt(i, 0).toString();
                if (ifStatus.equalsIgnoreCase("1")) // if it is UP
                {
                    // A null count cell is read as "0"; any other cell is parsed through its text.
                    // A count that is not a whole number throws before either entry is added, so
                    // the result is then an empty array.
                    upCount = upCount + Long.parseLong(tableModel.getValueAt(i, 1) != null ? "" + tableModel.getValueAt(i, 1) : "0");
                } else {
                    downCount = downCount + Long.parseLong(tableModel.getValueAt(i, 1) != null ? "" + tableModel.getValueAt(i, 1) : "0");
                }
            }
            // UP is always added before DOWN. The Status strings are the same codes
            // getInventorySummaryByIfSpeed uses: "5" for up and "1" for down, so a client can pass
            // them back as severity filters.
            JSONObject resultJSON = new JSONObject();
            resultJSON.put("Label", I18nUtil.getMsg("opu.common.UP"));
            resultJSON.put("Count", upCount);
            resultJSON.put("Status", "5");
            bwmSummaryJSONArr.put(resultJSON);
            resultJSON = new JSONObject();
            resultJSON.put("Label", I18nUtil.getMsg("opu.common.DOWN"));
            resultJSON.put("Count", downCount);
            resultJSON.put("Status", "1");
            bwmSummaryJSONArr.put(resultJSON);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWMSummaryByStatus() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return bwmSummaryJSONArr;
    }

    /**
     * Groups interfaces by BAUDRATE_IFSPEED and IF_STATUS, then folds the sorted rows into one
     * JSON object per speed. Each object holds a total "value" and a "severity" array of
     * per-status counts. For example, rows (10M, 3, status 1), (10M, 2, status 4) and (100M, 5,
     * status 1) become {key 10M, value 5, severity [{status 5, count 3}, {status 1, count 2}]} and
     * {key 100M, value 5, severity [{status 5, count 5}]}.
     */
    @SuppressWarnings("unchecked")
    private JSONArray getInventorySummaryByIfSpeed(HttpServletRequest request) {
        JSONArray summaryJSONArr = new JSONArray();
        try {
            // The single value only decides whether to filter at all. The list itself comes from
            // IPAMAPIUtil.getParamValues, so several severity values in one request are all
            // honoured.
            String mainFilter = request.getParameter("severity");
            Criteria criteria = null;
            if (IPAMAPIUtil.isNotNull(mainFilter)) {
                List statusList = Arrays.asList(IPAMAPIUtil.getParamValues(request, "severity"));
                List<Long> statusInList = new ArrayList<Long>();
                if (statusList != null && statusList.size() > 0) {
                    // API severity "5" (up) is translated into IF_STATUS 1.
                    if (statusList.contains("5")) {
                        statusInList.add(new Long(1));
                    }
                    // API severity "1" (down) selects IF_STATUS values 2 through 8. Asking for
                    // both "5" and "1" therefore covers IF_STATUS 1 to 8.
                    if (statusList.contains("1")) {
                        statusInList.add(new Long(2));
                        statusInList.add(new Long(3));
                        statusInList.add(new Long(4));
                        statusInList.add(new Long(5));
                        statusInList.add(new Long(6));
                        statusInList.add(new Long(7));
                        statusInList.add(new Long(8));
                    }
                }
                // The IN criteria is built whenever a severity parameter is present, even if
                // neither "5" nor "1" was among its values. For example, severity=3 yields an IN
                // over an empty list.
                criteria = new Criteria(new Column("BWInterfaces", "IF_STATUS"), statusInList.toArray(), QueryConstants.IN);
            }
            // The query reads BWInterfaces alone. The optional status filter is its only criteria.
            SelectQuery selectQuery = new SelectQueryImpl(new Table("BWInterfaces"));// No I18N
            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }
            Column selectCol = new Column("BWInterfaces", "BAUDRATE_IFSPEED");

            selectQuery.addSelectColumn(selectCol);

            // Speed and status form the GROUP BY, and the count column is only selected. Each
            // result row is therefore (speed, count, status), which fixes the column indexes 0, 1
            // and 2 read in the loop below.
            List columnList = new ArrayList();

            columnList.add(selectCol);

            // count() on the speed column counts the rows in each speed-and-status group. The
            // "Count" alias only names that column in the generated SQL.
            Column selectColCount = selectCol.count();
            selectColCount.setColumnAlias("Count");
            selectQuery.addSelectColumn(selectColCount);

            Column selectColOper = new Column("BWInterfaces", "IF_STATUS");
            selectQuery.addSelectColumn(selectColOper);
            columnList.add(selectColOper);

            GroupByClause groupByClause = new GroupByClause(columnList);
            selectQuery.setGroupByClause(groupByClause);

            // The ascending sort on speed keeps all rows of one speed next to each other. The fold
            // below depends on this, because it opens a new object every time the speed text
            // changes.
            selectQuery.addSortColumn(new SortColumn(selectCol, true));
            String strQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(strQuery, null);

            // Fold state: ifSpeed is the speed of the group being built, totalCount is its running
            // sum, and ifSpeedJSON and severityArr are the object and array being filled. ifSpeed
            // starts null, and equalsIgnoreCase(null) is false, so the first usable row always
            // opens a group.
            String ifSpeed = null;
            long totalCount = 0;
            JSONObject ifSpeedJSON = null;
            JSONArray severityArr = null;
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                // Rows with a null speed or a null count are skipped entirely, so they neither
                // open a group nor add to the current one.
                if (tableModel.getValueAt(i, 0) != null && tableModel.getValueAt(i, 1) != null) {
                    // Speeds are compared as text, ignoring case. On a change, the previous group,
                    // if there is one, is closed by storing its severity array and total before
                    // the new object is created.
                    if (!tableModel.getValueAt(i, 0).toString().equalsIgnoreCase(ifSpeed)) {
                        if (ifSpeedJSON != null) {
                            ifSpeedJSON.put("severity", severityArr);
                            ifSpeedJSON.put("value", totalCount);
                            summaryJSONArr.put(ifSpeedJSON);
                        }
                        totalCount = 0;
                        ifSpeed = tableModel.getValueAt(i, 0).toString();
                        ifSpeedJSON = new JSONObject();
                        ifSpeedJSON.put("searchkey", ifSpeed);
                        ifSpeedJSON.put("key", ifSpeed);

                        severityArr = new JSONArray();
                    }

                    // Column 1 is already known to be non-null here, so the "0" fallback does not
                    // apply. The text must still parse as a long, or the whole summary stops and
                    // only the groups already closed are returned.
                    long tempCount = Long.parseLong(tableModel.getValueAt(i, 1) != null ? "" + tableModel.getValueAt(i, 1) : "0");
                    totalCount += tempCount;
                    JSONObject resultJSON = new JSONObject();
                    // The colour status starts as 5 (up) and becomes 1 for any IF_STATUS other
                    // than 1. A null status concatenates to "null" and also ends up as 1.
                    Integer colorStatus = new Integer("5");
                    if (!(tableModel.getValueAt(i, 2) + "").trim().equalsIgnoreCase("1")) {
                        colorStatus = new Integer("1");
                    }
                    resultJSON.put("status", colorStatus);
                    resultJSON.put("count", tempCount);
                    severityArr.put(resultJSON);
                }
            }
            // The last group has no later speed change to close it, so it is flushed here after
            // the loop. Without this step the highest speed would be missing from the result.
            if (ifSpeedJSON != null) {
                ifSpeedJSON.put("severity", severityArr);
                ifSpeedJSON.put("value", totalCount);
                summaryJSONArr.put(ifSpeedJSON);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getInventorySummaryByIfSpeed() in SPMAPIUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }

        return summaryJSONArr;
    }

    /**
     * Discovers the interfaces of one device over SNMP and lists them for selection. It tries each
     * comma-separated credential name until one answers, checks that the chosen credential has a
     * read community, runs the discovery, and merges the result into bwmDeviceInterfaceMap for a
     * later addBWMInterfaces call. It returns the already monitored interfaces (isAdded true)
     * followed by the new ones (isAdded false). On a handled failure it sets the request's
     * "errorMessage" attribute and returns null; on an exception it logs and returns whatever
     * array it had built.
     */
    @SuppressWarnings("unchecked")
    public JSONArray getNewInterfaces(HttpServletRequest request) {
        JSONArray interfaceJSONArray = new JSONArray();
        try {
            String ipOrHost = request.getParameter("ipOrHost");
            String deviceCredential = request.getParameter("credentialNames");
            // There is no null check on the credential parameter. If it is missing, split throws,
            // and the handler below returns an empty array rather than null.
            String credNames[] = deviceCredential.split(",");
            credNames = SPMAPIUtil.trimArray(credNames);
            String actualDeviceCredential = null;
            // The first credential whose test reports result "true" wins, and the loop stops
            // there. A null Properties from checkSnmpWithRetries ends the whole search at once
            // instead of moving on to the next name.
            for (String credentialNameTemp : credNames) {
                CredentialTest credentialTest = new CredentialTest();
                Properties prop = credentialTest.checkSnmpWithRetries(ipOrHost, credentialNameTemp);
                if (prop == null) {
                    // The error text is formatted with the whole comma-separated parameter, not
                    // with the single name that failed.
                    request.setAttribute("errorMessage", MessageFormat.format(NmsUtil.GetString("webclient.api.adddevice.crednotexist"), new Object[]{deviceCredential}));
                    return null;
                }
                String result = prop.getProperty("result");
                if (result != null && result.equalsIgnoreCase("true")) {
                    actualDeviceCredential = credentialNameTemp;
                    break;
                }
            }
            // This is reached only when every credential answered with a result other than "true".
            if (actualDeviceCredential == null) {
                request.setAttribute("errorMessage", I18nUtil.getMsg("opu.ql.NO_RESPONSE_SNMP"));
                return null;
            }
            DataObject snmpCredDO = CredentialsUtil.getInstance().getSnmpCredentialDO(actualDeviceCredential);
            String switchCommunity = null;
            Row snmpRow;
            // The community is read only from the SnmpCredentialDetails row. An empty data object
            // or a missing row leaves it null, which is then reported with the same "credential
            // does not exist" message.
            if (!snmpCredDO.isEmpty() && ((snmpRow = snmpCredDO.getRow("SnmpCredentialDetails")) != null)) {
                switchCommunity = (String) snmpRow.get("READCOMMUNITY");
            }
            if (IPAMAPIUtil.isNull(switchCommunity)) {
                request.setAttribute("errorMessage", MessageFormat.format(NmsUtil.GetString("webclient.api.adddevice.crednotexist"), new Object[]{deviceCredential}));
                return null;
            }
            // Discovery reports problems by setting "errorMessage" on the request rather than by
            // throwing, so the attribute is checked after this call.
            HashMap discoveredMap = new BWMonitorUseBean().getDeviceInterfaces(ipOrHost, actualDeviceCredential, request);
            // The merge happens before the error check, so a discovery that set an error message
            // still puts its result into the shared map.
            synchronized (bwmDeviceInterfaceMap) {
                bwmDeviceInterfaceMap.putAll(discoveredMap);
            }
            // An unset attribute concatenates to the text "null". IPAMAPIUtil.isNotNull has to
            // treat that text as empty for the method to go on past this point.
            String errorMessage = "" + request.getAttribute("errorMessage");
            if (IPAMAPIUtil.isNotNull(errorMessage)) {
                return null;
            }
            // The device entry is looked up by the same ipOrHost text the caller sent. It holds
            // two inner maps, "existingInterfacesMap" and "newInterfacesMap", each mapping an
            // Integer ifIndex to the interface's Row.
            HashMap deviceInterfacesMap = (HashMap) discoveredMap.get(ipOrHost);
            if (deviceInterfacesMap.size() > 0) {
                HashMap existingInterfacesMap = (HashMap) deviceInterfacesMap.get("existingInterfacesMap");
                HashMap newInterfacesMap = (HashMap) deviceInterfacesMap.get("newInterfacesMap");
                if (existingInterfacesMap != null && existingInterfacesMap.size() > 0) {
                    Iterator itr = existingInterfacesMap.keySet().iterator();
                    while (itr.hasNext()) {
                        // Keys are cast to Integer, so both inner maps must be keyed by Integer
                        // ifIndex values.
                        Integer ifIndex = (Integer) itr.next();
                        JSONObject jsonObject = new JSONObject();
                        Row ifRow = (Row) existingInterfacesMap.get(ifIndex);
                        // IF_STATUS 1 is shown as UP, and any other value, or null, as DOWN. The
                        // raw integer is kept alongside as ifStatusInt.
                        Integer ifStatus = (Integer) ifRow.get("IF_STATUS");
                        jsonObject.put("ifStatusInt", ifStatus);
                        String existIfStatus = I18nUtil.getMsg("opu.common.DOWN");
                        if (ifStatus != null && ifStatus.equals(new Integer(1))) {
                            existIfStatus = I18nUtil.getMsg("opu.common.UP");
                        }
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), ifIndex);
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IF_STATUS"), existIfStatus);
                        // The name and speed are built by concatenation, so a null column reaches
                        // getNullCheck as the text "null".
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + ifRow.get("IFNAME")));
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFSPEED"), IPAMAPIUtil.getNullCheck("" + ifRow.get("IFSPEED")));
                        // isAdded true marks interfaces that are already monitored. The loop below
                        // marks the newly found ones false, and both kinds end up in the same
                        // array, existing ones first.
                        jsonObject.put("isAdded", Boolean.TRUE);
                        interfaceJSONArray.put(jsonObject);
                    }
                }
                if (newInterfacesMap != null && newInterfacesMap.size() > 0) {
                    Iterator itr = newInterfacesMap.keySet().iterator();
                    while (itr.hasNext()) {
                        Integer ifIndex = (Integer) itr.next();
                        JSONObject jsonObject = new JSONObject();
                        Row ifRow = (Row) newInterfacesMap.get(ifIndex);
                        // Uses the same UP/DOWN rule as the existing interfaces, so the client
                        // sees one status format for both kinds.
                        Integer ifStatus = (Integer) ifRow.get("IF_STATUS");
                        jsonObject.put("ifStatusInt", ifStatus);
                        String existIfStatus = I18nUtil.getMsg("opu.common.DOWN");
                        if (ifStatus != null && ifStatus.equals(new Integer(1))) {
                            existIfStatus = I18nUtil.getMsg("opu.common.UP");
                        }
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), ifIndex);
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IF_STATUS"), existIfStatus);
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + ifRow.get("IFNAME")));
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFSPEED"), IPAMAPIUtil.getNullCheck("" + ifRow.get("IFSPEED")));
                        jsonObject.put("isAdded", Boolean.FALSE);
                        interfaceJSONArray.put(jsonObject);
                    }
                } else {
                    // With no new interfaces, the array of existing ones is returned as it is.
                    // This gives the same result as falling through to the final return.
                    return interfaceJSONArray;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in addBWMDevice() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return interfaceJSONArray;
    }

    /**
     * Counts every row in BWInterfaces with a COUNT(*) query. Only cell (0, 0) is read, and the
     * loop rereads it once per row, so the result is always that first cell. Returns 0 when the
     * model is null or empty, or when the query fails.
     */
    public static long getBWMCount() {
        Long interfacecount = 0L;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("BWInterfaces"));

            Column countColumn = new Column(null, "*").count();
            selectQuery.addSelectColumn(countColumn);

            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    interfacecount = Long.parseLong("" + tableModel.getValueAt(0, 0));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWMCount() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return interfacecount;
    }

    /**
     * Adds the interfaces the request selects by passing the whole shared discovery map to
     * BWMonitorUseBean while holding the map's lock, so no discovery merge can run at the same
     * time. The map holds a device's interfaces only after getNewInterfaces has run for that
     * device. Returns true only when no exception was thrown and no "errorMessage" attribute was
     * set.
     */
    public boolean addBWMInterfaces(HttpServletRequest request) {
        try {
            synchronized (bwmDeviceInterfaceMap) {
                new BWMonitorUseBean().addNewBWMInterfaces(request, bwmDeviceInterfaceMap);
            }
            // The bean reports failures through the request attribute, so success is decided here
            // and not by the absence of an exception alone.
            String errorMessage = "" + request.getAttribute("errorMessage");
            if (IPAMAPIUtil.isNotNull(errorMessage)) {
                return false;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in addBWMInterfaces() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Lists the keys of NetworkMonitorUseBean's host alert map as a plain JSON array; the map's
     * values are dropped. The array is stored under the API key mapped from "deviceList", and on
     * failure the returned map is empty.
     */
    LinkedHashMap getDeviceList() {
        LinkedHashMap deviceListMap = new LinkedHashMap();
        try {
            NetworkMonitorUseBean nwmUseBean = new NetworkMonitorUseBean();
            Map<String, String> deviceList = nwmUseBean.populateHostAlertMap();
            JSONArray deviceListJSONArr = new JSONArray();
            for (Map.Entry<String, String> entry : deviceList.entrySet()) {
                String key = entry.getKey();
                deviceListJSONArr.put(key);
            }
            deviceListMap.put(BWMAPIConstants.DB_TO_API_MAPPING.get("deviceList"), deviceListJSONArr);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDeviceList() in NWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return deviceListMap;
    }


    /**
     * Runs the BWMAPIGetQuery interface query with the caller's criteria and maps each joined
     * BandWidthHost, BWInterfaces and BlockPacketCollection row into one JSON object. Rows come
     * back ordered by IFINDEX and then by host name. The data set and connection are closed in
     * finally whether or not the read succeeded. Any exception leaves the array holding the rows
     * read up to that point.
     */
    JSONArray getBWMInterfaces(Criteria criteria) {
        JSONArray allBWMInterfacesArray = new JSONArray();
        Connection connection = null;
        DataSet dataset = null;
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getBWMinterfacesQuery();
            selectQuery.setCriteria(criteria);

            connection = RelationalAPI.getInstance().getConnection();
            // Sorts on IFINDEX first and host name second, both ascending. The JSON array keeps
            // this order because rows are appended as they are read.
            ArrayList sorColumnList = new ArrayList();
                    sorColumnList.add(new SortColumn(new Column("BWInterfaces", "IFINDEX"), true));
                    sorColumnList.add(new SortColumn(new Column("BandWidthHost", "NAME"), true));
                    selectQuery.addSortColumns(sorColumnList);
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

            while (dataset.next()) {
                JSONObject interfaceDetails = new JSONObject();
                // Every value is built by concatenation, so numbers arrive as strings and a null
                // column reaches getNullCheck as "null".
                interfaceDetails.put("hostId", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.ID")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("NAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.NAME")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.IPADDRESS")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ID"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.ID")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), IPAMAPIUtil.getNullCheck("" +dataset.getValue("BWInterfaces.IFINDEX")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.IFNAME")));

                // ifSpeedInt keeps the raw IFSPEED text, while the mapped IFSPEED key gets
                // getBaudRate's text. A speed that passes isNotNull but is not a whole number
                // makes getBaudRate throw, which ends the row loop.
                interfaceDetails.put("ifSpeedInt", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.IFSPEED")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFSPEED"), IPAMAPIUtil.getNullCheck(getBaudRate("" + dataset.getValue("BWInterfaces.IFSPEED"))));

                // LAST_POLL_TIME goes through AdminAPIUtil.getCorrectDate as text and is then
                // passed to the null check.
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("LAST_POLL_TIME"), IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + dataset.getValue("BWInterfaces.LAST_POLL_TIME"))));

                // The status text comes from the BWIFSTATUS category map, whose entry for each
                // status code holds a DESCRIPTION. A null status skips the lookup. The raw code is
                // still written under ifstatusint, as "null" text when absent.
                Map statusMap = null;
                Integer interfaceStatus = (Integer) dataset.getValue("BWInterfaces.IF_STATUS");
                if (interfaceStatus != null) {
                    statusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("BWIFSTATUS");
                    HashMap subMap = (HashMap) statusMap.get(interfaceStatus);
                    interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IF_STATUS"), IPAMAPIUtil.getNullCheck(subMap.get("DESCRIPTION") + ""));
                }
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ifstatusint"), IPAMAPIUtil.getNullCheck("" + interfaceStatus));
                // The unicast and broadcast blocking flags come from the BlockPacketCollection
                // columns that the query joins in.
                interfaceDetails.put("isUnicast", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BlockPacketCollection.BLOCK_UNICASTPACKETS")));
                interfaceDetails.put("isBroadcast", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BlockPacketCollection.BLOCK_BROADCOSTPACKETS")));

                allBWMInterfacesArray.put(interfaceDetails);
            }

        } catch (SQLException exp) {
            logger.log(Level.WARNING, " getBWMInterfaces() :: SQLException :: {0}", exp);
            exp.printStackTrace();
        } catch (QueryConstructionException exp) {
            logger.log(Level.WARNING, " getBWMInterfaces() :: QueryConstructionException :: {0}", exp);
            exp.printStackTrace();
        } catch (Exception exp) {
            logger.log(Level.WARNING, " getBWMInterfaces() :: Exception :: {0}", exp);
            exp.printStackTrace();
        } finally {
            // The data set is closed before the connection. A failure closing the data set is
            // logged and does not stop the connection from being closed.
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException se) {
                    logger.log(Level.WARNING, " getBWMInterfaces() SQLException :: dataset.close {0}", se);
                    se.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException se) {
                    logger.log(Level.WARNING, " getAllGetBWMInterfaces() SQLException ::  connection.close {0}", se);
                    se.printStackTrace();
                }
            }
        }
        return allBWMInterfacesArray;
    }

    /**
     * Like getBWMInterfaces, but each row also carries figures from BWCollectedData, and only rows
     * whose LATEST column equals 1 are read. Each row adds speed text from the relative values and
     * interval, volume text in KB, utilisation against IFSPEED, and the four packet counts as raw
     * text. Connection handling and error behaviour match getBWMInterfaces.
     */
    JSONArray getAllBWMInterfaces(Criteria criteria) {
        JSONArray allBWMInterfacesArray = new JSONArray();
        Connection connection = null;
        DataSet dataset = null;
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getAllIBWMinterfacesQuery();
            // The LATEST filter is applied in both branches below. It is ANDed onto the caller's
            // criteria when one is given, and used alone otherwise, so a null criteria still
            // limits rows to LATEST = 1.
            Criteria latestC = new Criteria(new Column("BWCollectedData", "LATEST"), new Integer(1), 0);
            if(criteria!=null){
                selectQuery.setCriteria(criteria.and(latestC));
            }else{
                selectQuery.setCriteria(latestC);
            }

            connection = RelationalAPI.getInstance().getConnection();
            ArrayList sorColumnList = new ArrayList();
                    // Same ordering as getBWMInterfaces, IFINDEX and then host name, so both lists
                    // line up row for row when they cover the same interfaces.
                    sorColumnList.add(new SortColumn(new Column("BWInterfaces", "IFINDEX"), true));
                    sorColumnList.add(new SortColumn(new Column("BandWidthHost", "NAME"), true));
                    selectQuery.addSortColumns(sorColumnList);
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

            while (dataset.next()) {
                JSONObject interfaceDetails = new JSONObject();
                interfaceDetails.put("hostId", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.ID")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("NAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.NAME")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.IPADDRESS")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ID"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.ID")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.IFINDEX")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.IFNAME")));
                interfaceDetails.put("ifSpeedInt", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.IFSPEED")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFSPEED"), IPAMAPIUtil.getNullCheck(getBaudRate("" + dataset.getValue("BWInterfaces.IFSPEED"))));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("LAST_POLL_TIME"), IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + dataset.getValue("BWInterfaces.LAST_POLL_TIME"))));

                Map statusMap = null;
                Integer interfaceStatus = (Integer) dataset.getValue("BWInterfaces.IF_STATUS");
                if (interfaceStatus != null) {
                    statusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("BWIFSTATUS");
                    HashMap subMap = (HashMap) statusMap.get(interfaceStatus);
                    interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IF_STATUS"), IPAMAPIUtil.getNullCheck(subMap.get("DESCRIPTION") + ""));
                }
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ifstatusint"), IPAMAPIUtil.getNullCheck("" + interfaceStatus));

                // TIME_INTERVAL is read once as text and reused for both speed conversions. The
                // utilisation calls read it from the data set again.
                String timeInterval = "" + dataset.getValue("BWCollectedData.TIME_INTERVAL");
                // The relative value becomes speed text through convertSpeedVolume. That helper
                // returns "--" for input isNotNull rejects, and otherwise the converted or
                // original text, depending on how far its parsing gets.
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_RELATIVE_VALUE"), IPAMAPIUtil.getNullCheck(convertSpeedVolume("" + dataset.getValue("BWCollectedData.OUT_RELATIVE_VALUE"), ""+timeInterval )));
                // convertVolumeToKB parses the volume with the French number format and returns
                // "--" unless the figure is positive.
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("BWCOLLECTEDDATA.OUT_VOLUME"), IPAMAPIUtil.getNullCheck(convertVolumeToKB("" + dataset.getValue("BWCollectedData.OUT_VOLUME"))));
                String outUtil = "" + dataset.getValue("BWCollectedData.OUT_UTIL");
                // Utilisation takes the stored util figure, the interface speed and the interval,
                // all as text. getUtilization returns "--" for a rejected value and the unchanged
                // text when the value is not a whole number.
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("BWCOLLECTEDDATA.OUT_UTIL"), IPAMAPIUtil.getNullCheck(getUtilization(outUtil, ""+dataset.getValue("BWInterfaces.IFSPEED"), ""+dataset.getValue("BWCollectedData.TIME_INTERVAL"))));

                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_RELATIVE_VALUE"), IPAMAPIUtil.getNullCheck(convertSpeedVolume("" + dataset.getValue("BWCollectedData.IN_RELATIVE_VALUE"), "" + timeInterval )));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("BWCOLLECTEDDATA.IN_VOLUME"), IPAMAPIUtil.getNullCheck(convertVolumeToKB("" + dataset.getValue("BWCollectedData.IN_VOLUME"))));
                String inUtil = "" + dataset.getValue("BWCollectedData.IN_UTIL");
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("BWCOLLECTEDDATA.IN_UTIL"), IPAMAPIUtil.getNullCheck(getUtilization(inUtil, ""+dataset.getValue("BWInterfaces.IFSPEED"), ""+dataset.getValue("BWCollectedData.TIME_INTERVAL"))));

                // The unicast and broadcast packet counts are passed through as text without
                // conversion.
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_UNICAST_VALUE"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWCollectedData.OUT_UNICAST_VALUE")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWCollectedData.OUT_BROADCAST_VALUE")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_UNICAST_VALUE"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWCollectedData.IN_UNICAST_VALUE")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWCollectedData.IN_BROADCAST_VALUE")));
                allBWMInterfacesArray.put(interfaceDetails);
            }

        } catch (SQLException exp) {
            logger.log(Level.WARNING, " getAllGetBWMInterfaces() :: SQLException :: {0}", exp);
            exp.printStackTrace();
        } catch (QueryConstructionException exp) {
            logger.log(Level.WARNING, " getAllGetBWMInterfaces() :: QueryConstructionException :: {0}", exp);
            exp.printStackTrace();
        } catch (Exception exp) {
            logger.log(Level.WARNING, " getAllGetBWMInterfaces() :: Exception :: {0}", exp);
            exp.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException se) {
                    logger.log(Level.WARNING, " getAllGetBWMInterfaces() SQLException :: dataset.close {0}", se);
                    se.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException se) {
                    logger.log(Level.WARNING, " getAllGetBWMInterfaces() SQLException ::  connection.close {0}", se);
                    se.printStackTrace();
                }
            }
        }
        return allBWMInterfacesArray;
    }

    
    // #AdminValues
    /**
     * This method will get the admin values like DeviceList,IfSpeed
     *
     * @param :HttpServletRequest
     * @return : LinkedHashMap
     */
    public LinkedHashMap getAllAdminValues(HttpServletRequest request) {
        // Builds two option lists for admin forms. "deviceList" holds {value, display} pairs from
        // BWMonitorUseBean's host alert map, with the key as value and the map's value as display.
        // "ifSpeedList" wraps the bean's speed list directly. A failure while building the device
        // list leaves both keys out; a failure in the speed part keeps deviceList.
        LinkedHashMap adminValues = new LinkedHashMap();
        try {
            BWMonitorUseBean bwMonitorUseBean = new BWMonitorUseBean();
            // This reads BWMonitorUseBean's host map, while getDeviceList reads the one on
            // NetworkMonitorUseBean. The keys and values are cast to String, so a map holding
            // other types fails here.
            Map deviceMap = bwMonitorUseBean.populateHostAlertMap();
            JSONArray deviceArray = new JSONArray();
            Iterator itr = deviceMap.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                String value = (String) deviceMap.get(key);
                JSONObject json = new JSONObject();
                json.put("value", key);
                json.put("display", value);
                deviceArray.put(json);
            }
            adminValues.put("deviceList", deviceArray);
            // The list is wrapped as it is, so its element order and element types pass straight
            // into the JSON array.
            List ifSpeedList = bwMonitorUseBean.populateHostSpeedMap();
            JSONArray ifSpeedArray = new JSONArray(ifSpeedList);
            adminValues.put("ifSpeedList", ifSpeedArray);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getAllAdminValues() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        logger.log(Level.WARNING, "getAllAdminValues ::: {0}", adminValues);
        return adminValues;
    }// End of method

    // #ListAllInterfaceList
    /**
     * This method will get all interface list
     *
     * @param :String
     * @return : LinkedHashMap
     */
    public LinkedHashMap getAllInterfaceList(String hostName) {
        // Lists a host's interfaces as {value, display} pairs. The String key of the bean's map
        // becomes the value and its Long entry the display. Both are cast, so a map with other
        // types throws before "interfacelist" is put, and the method then returns an empty map.
        LinkedHashMap allInterfaceList = new LinkedHashMap();
        try {
            BWMonitorUseBean bwMonitorUseBean = new BWMonitorUseBean();
            Map interfacemap = bwMonitorUseBean.populateInterfaceNamesListMap(hostName);
            JSONArray interfaceArray = new JSONArray();
            Iterator itr = interfacemap.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                Long value = (Long) interfacemap.get(key);
                JSONObject json = new JSONObject();
                json.put("value", key);
                json.put("display", value);
                interfaceArray.put(json);
            }
            allInterfaceList.put("interfacelist", interfaceArray);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getAllInterfaceList() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return allInterfaceList;
    }// ENd of methods

    // #alertcount
    /**
     * This method will get the alert count
     *
     * @param :HttpServletRequest
     * @return : LinkedHashMap
     */
    public LinkedHashMap getGetAlertCount(HttpServletRequest request) {
        // Copies eight fixed keys from the bean's global alert summary into a nested "alertCount"
        // map, in a fixed order: the WARNING, MAJOR and CRITICAL counts for IN, the same three for
        // OUT, then INTOTAL and OUTTOTAL. The summary is requested with the literal " All Devices"
        // text and empty filters. A key the summary lacks is copied as null rather than left out.
        LinkedHashMap alertCountMap = new LinkedHashMap();
        try {
            LinkedHashMap alertCount = new LinkedHashMap();
            Map alertDataMap = new BWMonitorUseBean().getAlertGlobalSummaryData(request, "", " All Devices", "", "");
            alertCount.put("INWARNING", alertDataMap.get("INWARNING"));
            alertCount.put("INMAJOR", alertDataMap.get("INMAJOR"));
            alertCount.put("INCRITICAL", alertDataMap.get("INCRITICAL"));
            alertCount.put("OUTWARNING", alertDataMap.get("OUTWARNING"));
            alertCount.put("OUTMAJOR", alertDataMap.get("OUTMAJOR"));
            alertCount.put("OUTCRITICAL", alertDataMap.get("OUTCRITICAL"));
            alertCount.put("INTOTAL", alertDataMap.get("INTOTAL"));
            alertCount.put("OUTTOTAL", alertDataMap.get("OUTTOTAL"));
            alertCountMap.put("alertCount", alertCount);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getGetAlertCount() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return alertCountMap;
    }// End of method

    // #ListAllAlerts
    /**
     * This method will get all BWM Alerts
     *
     * @param :HttpServletRequest
     * @return : LinkedHashMap
     */
    LinkedHashMap getAllBWMAlerts(HttpServletRequest request) {
        // Lists alerts keyed by alert ID, in query order. Paging is optional, and filters for
        // host, interface, traffic type and alert type come from
        // BWMAPIGetQuery.getBWMAlertCriteria; an ipOrHost name filter is ANDed on top. Each alert
        // carries text descriptions from category maps together with its raw codes. Exceptions are
        // logged and leave the alerts read so far, and finally closes the data set and connection.
        LinkedHashMap allBWMAlertsMap = new LinkedHashMap();
        Connection connection = null;
        DataSet dataset = null;
        try {
            String hostName = request.getParameter("ipOrHost");
            String startIndex = request.getParameter("startIndex");
            String numOfObjects = request.getParameter("numOfObjects");
            String hostId = request.getParameter("hostId");
            String ifID = request.getParameter("ifID");
            String trafficType = request.getParameter("trafficType");
            String alertType = request.getParameter("alertType");

            SelectQuery query = BWMAPIGetQuery.getAllBWMAlertsSelectQuery();
            // The range stays null when paging is absent or malformed. For example, startIndex
            // "-1" fails NumberUtils.isDigits because of the sign, so that request returns every
            // alert.
            Range range = null;
            if (IPAMAPIUtil.isNotNull(startIndex) && IPAMAPIUtil.isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                range = new Range(new Integer(startIndex), new Integer(numOfObjects));
            }
            query.setRange(range);
            // The query is passed in along with the filter values. The returned criteria is set
            // only when it is not null.
            Criteria criteria = BWMAPIGetQuery.getBWMAlertCriteria(query, hostId, ifID, trafficType, alertType);
            if (criteria != null) {
                query.setCriteria(criteria);
            }
            // The host-name filter is combined with whatever criteria the query already holds, so
            // it narrows the other filters rather than replacing them.
            if (IPAMAPIUtil.isNotNull(hostName)) {
                Criteria hostCriteria = new Criteria(new Column("BandWidthHost", "NAME"), hostName, 0);
                if (hostCriteria != null) {
                    Criteria baseCriteria = query.getCriteria();
                    if (baseCriteria != null) {
                        criteria = baseCriteria.and(hostCriteria);
                    } else {
                        criteria = hostCriteria;
                    }
                    query.setCriteria(criteria);
                }
            }
            // The connection comes from RelationalAPI and is closed in finally together with the
            // data set.
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(query, connection);
            while (dataset.next()) {
                LinkedHashMap bwmAlerts = new LinkedHashMap();
                // Alert IDs become strings so they can key the result map. If an ID showed up
                // twice, the later row would replace the earlier entry's data while keeping its
                // original position.
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("alertid"), "" + dataset.getValue("BWMonitorAlerts.ID"));
                bwmAlerts.put("hostId", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.ID")));
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("NAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.NAME")));
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.IPADDRESS")));
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ID"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.ID")));
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.IFNAME")));
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ALERT_DATETIME"), IPAMAPIUtil.getNullCheck(IPAMAPIUtil.getCorrectDate("" + dataset.getValue("BWMonitorAlerts.ALERT_DATETIME"))));
                Map statusMap = null;
                // The severity text comes from the BWAlert_Severity category map when the code is
                // present.
                Integer status = (Integer) dataset.getValue("BWMonitorAlerts.ALERTTYPE");
                if (status != null) {
                    statusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("BWAlert_Severity");
                    HashMap subMap = (HashMap) statusMap.get(status);
                    bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ALERTTYPE"), IPAMAPIUtil.getNullCheck(subMap.get("DESCRIPTION") + ""));
                }
                // Severity codes 1 and 3 are swapped for the API
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("alerttypeint"), "" + ((status == 1) ? 3 : ((status == 3) ? 1 : status)));
                statusMap = null;
                // The same variable is reused for TRAFFIC_TYPE, and its text is looked up in
                // BWAlert_Type. The raw code is written as text, which is "null" when the column
                // is empty.
                status = (Integer) dataset.getValue("BWMonitorAlerts.TRAFFIC_TYPE");
                if (status != null) {
                    statusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("BWAlert_Type");
                    HashMap subMap = (HashMap) statusMap.get(status);
                    bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("TRAFFIC_TYPE"), IPAMAPIUtil.getNullCheck(subMap.get("DESCRIPTION") + ""));
                }
                bwmAlerts.put(BWMAPIConstants.DB_TO_API_MAPPING.get("traffictypeint"), "" + status);

                allBWMAlertsMap.put((String) bwmAlerts.get(BWMAPIConstants.DB_TO_API_MAPPING.get("alertid")), bwmAlerts);
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getAllBWMAlerts() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getAllBWMAlerts() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getAllBWMAlerts() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAllBWMAlerts() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAllBWMAlerts() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }

            }

        }
        return allBWMAlertsMap;
    }// End of method

    // #GetInterfaceCount
    /**
     * This method will get the interface count
     *
     * @param :No Params
     * @return : LinkedHashMap
     */
    LinkedHashMap getInterfaceCount() {
        // Returns {"count": {"interfacecount": n, "alertcount": m}} from two COUNT(*) queries, one
        // on BWInterfaces and one on BWMonitorAlerts. Each count is read from cell (0, 0) and
        // stays 0 when its model is empty. "count" is added only at the end, so a failure in
        // either query leaves the outer map empty.
        LinkedHashMap interfaceCountMap = new LinkedHashMap();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("BWInterfaces"));
            Column countColumn = new Column(null, "*").count();
            selectQuery.addSelectColumn(countColumn);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            Long interfacecount = (long) 0;
            LinkedHashMap countDetailsMap = new LinkedHashMap();
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    // Only cell (0, 0) is read. The loop repeats that same read once per row.
                    interfacecount = Long.parseLong(tableModel.getValueAt(0, 0) + "");
                }
            }
            countDetailsMap.put("interfacecount", interfacecount);
            // A fresh query object is built for the alert table instead of reusing the interface
            // query.
            selectQuery = new SelectQueryImpl(new Table("BWMonitorAlerts"));
            countColumn = new Column(null, "*").count();
            selectQuery.addSelectColumn(countColumn);
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            Long alertCount = (long) 0;
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    alertCount = Long.parseLong(tableModel.getValueAt(0, 0) + "");
                }
            }
            countDetailsMap.put("alertcount", alertCount);

            interfaceCountMap.put("count", countDetailsMap);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getInterfaceCount() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

        return interfaceCountMap;
    }// End of method

    /**
     * Puts an empty string under every listed key that is absent or mapped to null, changing the
     * given map in place. Keys that already hold a value, even an empty string, are left as they
     * are.
     */
    private static void updateEmptyFields(HashMap ipDetails, String[] fieldList) {
        for (String cur : fieldList) {
            if (ipDetails.get(cur) == null) {
                ipDetails.put(cur, "");
            }
        }
    }// End of the methos
    // #Helper Method

    /**
     * This method will get the volume in KB
     *
     * @param :String
     * @return : String
     */
    private String convertVolumeToKB(String value) {
        // Returns "--" unless the text parses to a positive number. Parsing uses the French
        // locale, where the comma is the decimal mark, and NumberFormat.parse stops at the first
        // character it cannot use. So "2048" gives 2048.0, "2048,5" gives 2048.5, and "2048.5"
        // gives 2048. A parse failure is logged and also yields "--".
        String val = "--";
        try {
            if (IPAMAPIUtil.isNotNull(value)) {
                NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
                Number number = format.parse(value);
                double vol = number.doubleValue();
                if (vol > 0) {
                    val = BandWidthUtil.convertVolulmeKB(vol);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in convertVolumeToKB() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return val;
    }// End of the method

    /**
     * This method will get the utilization
     *
     * @param :String,String,String
     * @return : String
     */
    private String getUtilization(String value, String ifSpeed, String timeInterval) {
        // Returns "--" for text that isNotNull rejects. A whole-number value is converted by
        // NetUtilities.convertUtilizationValue using the interface speed and interval. Text that
        // is not a whole number, such as "12.5", is returned unchanged after its stack trace is
        // printed.
        if (!IPAMAPIUtil.isNotNull(value)) {
            return "--";
        }
        if (value != null && (value instanceof String)) {
            try {
                long l = Long.parseLong(value);
                value = NetUtilities.convertUtilizationValue(l, ifSpeed, timeInterval);
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            }
        }
        return value;
    }// End of the method

    /**
     * This method will get the speed volume
     *
     * @param :String,String
     * @return : String
     */
    private String convertSpeedVolume(String value, String timeInterval) {
        // Turns a relative value and interval into speed text in two steps. First, a whole-number
        // value is replaced by NetUtilities.convertSpeedValue's result. Then that text is parsed
        // in the French locale and, when positive, passed to BandWidthUtil.convertSpeedUnits.
        // Missing input gives "--", and the text "--" is returned untouched. A value that is not a
        // whole number skips the first step. When the parse fails or the number is not positive,
        // the result of the first step is returned.
        try {
            if (!IPAMAPIUtil.isNotNull(value)) {
                return "--";
            }
            if (value != null && !value.equals("--")) {
                if (value instanceof String) {
                    try {
                        long l = Long.parseLong(value);
                        value = NetUtilities.convertSpeedValue(l, timeInterval);
                    } catch (NumberFormatException ne) {
                        ne.printStackTrace();
                    }
                }
                // The second step reads the first step's text in the French locale, so a dot in
                // that text ends the parse at the whole part.
                NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
                Number number = format.parse(value);
                Double vol = number.doubleValue();
                if (vol > 0) {
                    value = BandWidthUtil.convertSpeedUnits(vol);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in convertSpeedVolume() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return value;
    }// End of method

    /**
     * This method will get the baudrate
     *
     * @param :String
     * @return : String
     */
    private String getBaudRate(String value) {
        // Positive whole numbers go to BandWidthUtil.getBaudRate. Zero and negative numbers come
        // back as the same text, and text isNotNull rejects becomes "0". parseLong throws for
        // anything else, such as "1.5E9". That exception is not caught here, so it ends the
        // caller's loop and reaches the caller's handler.
        if (IPAMAPIUtil.isNotNull(value)) {
            long vol = Long.parseLong(value);
            if (vol > 0) {
                value = BandWidthUtil.getBaudRate(vol);
            }
        } else {
            value = "0";
        }
        return value;
    }// End of method

    /**
     * Builds one inbound graph series per interface of a host from current collected data. A first
     * query picks the interface IDs with getInCurrentDataIFIDByGroup; a second fetches those
     * interfaces with their BWCollectedData rows, and each row becomes an [ABSOLUTE_TIME, rate]
     * pair. The rate is IN_RELATIVE_VALUE / (TIME_INTERVAL * 1,000,000) * 1000 * 8, rounded to two
     * places. For example, 1,500,000 over 60 gives 1,500,000 / 60,000,000 * 8000 = 200.0.
     */
    public JSONArray getBWHostInCurrentData(HttpServletRequest request)
    {
        // hostId is passed to the query builder as received, with no null or number check here.
        String hostID = request.getParameter("hostId");
        JSONArray deviceJsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getInCurrentDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    // Each cell in column 0 must parse as a long. One bad ID ends the method with
                    // an empty array.
                    ifIDList.add(Long.parseLong("" + tableModel.getValueAt(i, 0)));
                }
            }

            // The ID list is sized into an array for the second query, even when it is empty.
            selectQuery = BWMAPIGetQuery.getBWHostCurrentDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.INFO, "BWM Current data Query - {0}", actualSQL);
            // The returned data object holds rows of both BWInterfaces and BWCollectedData. Those
            // rows are split per interface below by an in-memory filter.
            DataObject dataObj = DataAccess.get(selectQuery);
            if (dataObj != null  && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject jsonObject = new JSONObject();
                    Row interfaceRow = (Row) itr.next();    
                    String ifName = "" + interfaceRow.get("IFNAME");
                    String ifId = "" + interfaceRow.get("ID");
                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);
                    JSONArray graphDataArr = new JSONArray();
                    // Collected rows are filtered to those whose IFID equals this interface's ID.
                    // Converting the ID text to Long throws if the ID is not a number.
                    Criteria criteria = new Criteria(new Column("BWCollectedData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("BWCollectedData", criteria);
                    // value is declared outside the row loop. A row whose relative value or
                    // interval fails the check therefore repeats the previous row's rate, or 0.0
                    // for the first row.
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONArray interfaceDataArr = new JSONArray();
                        Row bwCollectedDataRow = (Row) dataItr.next();
                        String absTime = "" + bwCollectedDataRow.get("ABSOLUTE_TIME");
                        // ABSOLUTE_TIME must parse as a long. Each point is [time, rate] in that
                        // order.
                        interfaceDataArr.put(Long.parseLong(absTime));
                        String inRelativeValue = "" + bwCollectedDataRow.get("IN_RELATIVE_VALUE");
                        String timeInterval = "" + bwCollectedDataRow.get("TIME_INTERVAL");
                        if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
                            Float floatValue = (new Float(inRelativeValue) / (new Float(timeInterval) * 1000 * 1000) * 1000 * 8);
                            value = CommonUtil.roundDouble(floatValue, 2);
                        }
                        interfaceDataArr.put(value);
                        graphDataArr.put(interfaceDataArr);
                    }
                    jsonObject.put("data", graphDataArr);    
                    deviceJsonArray.put(jsonObject);
                }
            }
        } catch (Exception ex) {
           logger.log(Level.WARNING, "Exception occured in getBWHostInCurrentData() in BWMAPIUtil.java || Exception :: {0}", ex);
           ex.printStackTrace();
        }
        return deviceJsonArray;
    }

    /**
     * The outbound counterpart of getBWHostInCurrentData. Interface IDs come from
     * getOutCurrentDataIFIDByGroup, and the same formula is applied to OUT_RELATIVE_VALUE. For
     * example, 3,000,000 over 300 gives 3,000,000 / 300,000,000 * 8000 = 80.0. Unlike the inbound
     * version, it does not log the generated SQL.
     */
    public JSONArray getBWHostOutCurrentData(HttpServletRequest request)
    {
        String hostID = request.getParameter("hostId");
        JSONArray deviceJsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getOutCurrentDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    // The same ID parsing rule applies: a non-numeric cell ends the method with an
                    // empty array.
                    ifIDList.add(Long.parseLong("" + tableModel.getValueAt(i, 0)));
                }
            }
            selectQuery = BWMAPIGetQuery.getBWHostCurrentDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            // The data object carries the BWInterfaces rows and their BWCollectedData rows for
            // every ID in the list.
            DataObject dataObj = DataAccess.get(selectQuery);
            if (dataObj != null  && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject jsonObject = new JSONObject();
                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    String ifId = "" + interfaceRow.get("ID");
                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);
                    JSONArray graphDataArr = new JSONArray();
                    // Only rows whose IFID matches this interface go into its series; rows loaded
                    // for other IDs are used by their own interfaces.
                    Criteria criteria = new Criteria(new Column("BWCollectedData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("BWCollectedData", criteria);
                    // Declared outside the row loop, so a rejected row carries forward the last
                    // accepted rate.
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONArray interfaceDataArr = new JSONArray();
                        Row bwCollectedDataRow = (Row) dataItr.next();
                        String absTime = "" + bwCollectedDataRow.get("ABSOLUTE_TIME");
                        interfaceDataArr.put(Long.parseLong(absTime));
                        // inRelativeValue is read from OUT_RELATIVE_VALUE here, so this series is
                        // outbound despite the variable's name.
                        String inRelativeValue = "" + bwCollectedDataRow.get("OUT_RELATIVE_VALUE");
                        String timeInterval = "" + bwCollectedDataRow.get("TIME_INTERVAL");
                        if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
                            Float floatValue = (new Float(inRelativeValue) / (new Float(timeInterval) * 1000 * 1000) * 1000 * 8);
                            value = CommonUtil.roundDouble(floatValue, 2);
                        }
                        interfaceDataArr.put(value);
                        graphDataArr.put(interfaceDataArr);
                    }
                    jsonObject.put("data", graphDataArr);    
                    deviceJsonArray.put(jsonObject);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWHostOutCurrentData() in BWMAPIUtil.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonArray;
    }

    /**
     * The daily counterpart of the inbound host series. Interface IDs come from
     * getInDailyDataIFIDByGroup, rows from DailyData, and time from START_TIME. Each point is
     * [START_TIME, rate, host name]. Rows with a null IN_RELATIVE_VALUE are dropped before any
     * point is built, so a gap shows as a missing point rather than a repeated value.
     */
    public JSONArray getBWHostInDailyData(HttpServletRequest request)
    {
        String hostID = request.getParameter("hostId");
        JSONArray deviceJsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getInDailyDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    // A non-numeric ID cell ends the method here with an empty array.
                    ifIDList.add(Long.parseLong("" + tableModel.getValueAt(i, 0)));
                }
            }

            // The daily query builder takes the same Long ID array as the current-data builder.
            selectQuery = BWMAPIGetQuery.getBWHostDailyDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
           
            DataObject dataObj = DataAccess.get(selectQuery);
            // The host name is looked up once per call and appended as the third element of every
            // point. It is null when the host ID has no BandWidthHost row.
            String hostName = getBWHostName(hostID);
            if (dataObj != null  && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject jsonObject = new JSONObject();
                    Row interfaceRow = (Row) itr.next();    
                    String ifName = "" + interfaceRow.get("IFNAME");
                    String ifId = "" + interfaceRow.get("ID");
                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);
                    JSONArray graphDataArr = new JSONArray();
                    // DailyData rows are matched to the interface by IFID in memory.
                    Criteria criteria = new Criteria(new Column("DailyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("DailyData", criteria);
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONArray interfaceDataArr = new JSONArray();
                        Row dailyDataRow = (Row) dataItr.next();
                        // The skip happens before START_TIME is read, so a row with no inbound
                        // value does not need a parseable time.
                        if(dailyDataRow.get("IN_RELATIVE_VALUE") == null){
                            continue;
                        }
                        String absTime = "" + dailyDataRow.get("START_TIME");
                        interfaceDataArr.put(Long.parseLong(absTime));
                        String inRelativeValue = "" + dailyDataRow.get("IN_RELATIVE_VALUE");
                        String timeInterval = "" + dailyDataRow.get("TIME_INTERVAL");
                        if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
                            // Same rate formula as the current series. For example, 900,000 over
                            // 3600 gives 900,000 / 3,600,000,000 * 8000 = 2.0.
                            Float floatValue = (new Float(inRelativeValue) / (new Float(timeInterval) * 1000 * 1000) * 1000 * 8);
                            value = CommonUtil.roundDouble(floatValue, 2);
                        }
                        interfaceDataArr.put(value);
                        interfaceDataArr.put(hostName);
                        graphDataArr.put(interfaceDataArr);
                    }
                    jsonObject.put("data", graphDataArr);    
                    deviceJsonArray.put(jsonObject);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWHostInDailyData() in BWMAPIUtil.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonArray;
    }

    /**
     * Outbound daily series: IDs come from getOutDailyDataIFIDByGroup, values from DailyData's
     * OUT_RELATIVE_VALUE, and points are [START_TIME, rate, host name]. Unlike the inbound daily
     * version, rows are not pre-filtered on a null value. Such a row reaches the isNotNull check
     * as the text "null".
     */
    public JSONArray getBWHostOutDailyData(HttpServletRequest request)
    {
        String hostID = request.getParameter("hostId");
        JSONArray deviceJsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getOutDailyDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    ifIDList.add(Long.parseLong("" + tableModel.getValueAt(i, 0)));
                }
            }
            selectQuery = BWMAPIGetQuery.getBWHostDailyDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            DataObject dataObj = DataAccess.get(selectQuery);
            // The host name is fetched after the data, once per call, and is the same for every
            // point.
            String hostName = getBWHostName(hostID);
            if (dataObj != null  && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject jsonObject = new JSONObject();
                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    String ifId = "" + interfaceRow.get("ID");
                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);
                    JSONArray graphDataArr = new JSONArray();
                    // IFID filter that narrows the shared DailyData rows to this interface.
                    Criteria criteria = new Criteria(new Column("DailyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("DailyData", criteria);
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONArray interfaceDataArr = new JSONArray();
                        Row dailyDataRow = (Row) dataItr.next();
                        String absTime = "" + dailyDataRow.get("START_TIME");
                        // Every DailyData row here must have a START_TIME that parses as a long,
                        // since no row is skipped before this read.
                        interfaceDataArr.put(Long.parseLong(absTime));
                        String inRelativeValue = "" + dailyDataRow.get("OUT_RELATIVE_VALUE");
                        String timeInterval = "" + dailyDataRow.get("TIME_INTERVAL");
                        if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
                            // For example, 4,500,000 over 3600 gives 4,500,000 / 3,600,000,000 *
                            // 8000 = 10.0.
                            Float floatValue = (new Float(inRelativeValue) / (new Float(timeInterval) * 1000 * 1000) * 1000 * 8);
                            value = CommonUtil.roundDouble(floatValue, 2);
                        }
                        interfaceDataArr.put(value);
                        interfaceDataArr.put(hostName);
                        graphDataArr.put(interfaceDataArr);
                    }
                    jsonObject.put("data", graphDataArr);    
                    deviceJsonArray.put(jsonObject);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWHostOutDailyData() in BWMAPIUtil.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonArray;
    }

    /**
     * Monthly inbound series from MonthlyData. Interface IDs come from
     * getInMonthlyDataIFIDByGroup, and there is one series per BWInterfaces row, with [START_TIME,
     * rate, host name] points in the order the data object returns the rows. The rate uses the
     * same formula as the current and daily series.
     */
    public JSONArray getBWHostInMonthlyData(HttpServletRequest request)
    {
        String hostID = request.getParameter("hostId");
        JSONArray deviceJsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getInMonthlyDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    ifIDList.add(Long.parseLong("" + tableModel.getValueAt(i, 0)));
                }
            }
            // The monthly query is given the IDs chosen by the grouping query, so only those
            // interfaces get a series.
            selectQuery = BWMAPIGetQuery.getBWHostMonthlyDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);             
            DataObject dataObj = DataAccess.get(selectQuery);
            String hostName = getBWHostName(hostID);
            if (dataObj != null  && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject jsonObject = new JSONObject();
                    Row interfaceRow = (Row) itr.next();    
                    String ifName = "" + interfaceRow.get("IFNAME");
                    String ifId = "" + interfaceRow.get("ID");
                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);
                    JSONArray graphDataArr = new JSONArray();
                    // The IFID filter picks this interface's MonthlyData rows out of the shared
                    // data object.
                    Criteria criteria = new Criteria(new Column("MonthlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("MonthlyData", criteria);
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONArray interfaceDataArr = new JSONArray();
                        Row monthDataRow = (Row) dataItr.next();
                        String absTime = "" + monthDataRow.get("START_TIME");
                        interfaceDataArr.put(Long.parseLong(absTime));
                        String inRelativeValue = "" + monthDataRow.get("IN_RELATIVE_VALUE");
                        String timeInterval = "" + monthDataRow.get("TIME_INTERVAL");
                        if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
                            // For example, 2,592,000,000 over 2,592,000 gives 2,592,000,000 /
                            // 2,592,000,000,000 * 8000 = 8.0.
                            Float floatValue = (new Float(inRelativeValue) / (new Float(timeInterval) * 1000 * 1000) * 1000 * 8);
                            value = CommonUtil.roundDouble(floatValue, 2);
                        }
                        interfaceDataArr.put(value);
                        // The third element repeats the host name on every monthly point.
                        interfaceDataArr.put(hostName);
                        graphDataArr.put(interfaceDataArr);
                    }
                    jsonObject.put("data", graphDataArr);    
                    deviceJsonArray.put(jsonObject);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWHostInMonthlyData() in BWMAPIUtil.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonArray;
    }

    /**
     * Monthly outbound series: IDs come from getOutMonthlyDataIFIDByGroup and values from
     * MonthlyData's OUT_RELATIVE_VALUE. The points have the same [START_TIME, rate, host name]
     * shape as the inbound version.
     */
    public JSONArray getBWHostOutMonthlyData(HttpServletRequest request)
    {
        String hostID = request.getParameter("hostId");
        JSONArray deviceJsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getOutMonthlyDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    // A non-numeric ID cell ends the method with an empty array.
                    ifIDList.add(Long.parseLong("" + tableModel.getValueAt(i, 0)));
                }
            }
            selectQuery = BWMAPIGetQuery.getBWHostMonthlyDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            DataObject dataObj = DataAccess.get(selectQuery);
            String hostName = getBWHostName(hostID);
            if (dataObj != null  && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject jsonObject = new JSONObject();
                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    String ifId = "" + interfaceRow.get("ID");
                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);
                    JSONArray graphDataArr = new JSONArray();
                    // Rows are matched to this interface in memory by IFID.
                    Criteria criteria = new Criteria(new Column("MonthlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("MonthlyData", criteria);
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONArray interfaceDataArr = new JSONArray();
                        Row monthDataRow = (Row) dataItr.next();
                        String absTime = "" + monthDataRow.get("START_TIME");
                        interfaceDataArr.put(Long.parseLong(absTime));
                        String inRelativeValue = "" + monthDataRow.get("OUT_RELATIVE_VALUE");
                        String timeInterval = "" + monthDataRow.get("TIME_INTERVAL");
                        if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
                            // For example, 1,296,000,000 over 2,592,000 gives 1,296,000,000 /
                            // 2,592,000,000,000 * 8000 = 4.0.
                            Float floatValue = (new Float(inRelativeValue) / (new Float(timeInterval) * 1000 * 1000) * 1000 * 8);
                            value = CommonUtil.roundDouble(floatValue, 2);
                        }
                        interfaceDataArr.put(value);
                        interfaceDataArr.put(hostName);
                        graphDataArr.put(interfaceDataArr);
                    }
                    jsonObject.put("data", graphDataArr);    
                    deviceJsonArray.put(jsonObject);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWHostOutMonthlyData() in BWMAPIUtil.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonArray;
    }

    //========================================================================
    public JSONArray getBWHostInYearlyData(HttpServletRequest request) {

        // Yearly inbound series from YearlyData, built the same way as the monthly one. IDs come
        // from getInYearlyDataIFIDByGroup, a second query loads those interfaces, and each row
        // gives a [START_TIME, rate, host name] point. The request's hostId is used both for the
        // ID query and for the host name added to every point.
        String hostID = request.getParameter("hostId");

        JSONArray deviceJsonArray = new JSONArray();
        JSONObject jsonObject = null;
        JSONArray graphDataArr = null;
        
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getInYearlyDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList<>();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    // Long.valueOf around parseLong yields the same Long that autoboxing gives in
                    // the other series methods.
                    ifIDList.add(Long.valueOf(Long.parseLong(tableModel.getValueAt(i, 0) + "")));
                }
            }

            selectQuery = BWMAPIGetQuery.getBWHostYearlyDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            DataObject dataObj = DataAccess.get(selectQuery);
            Row interfaceRow;

            String ifName;
            String ifId;
            // Looked up once, before the loops, and reused for every point of every series.
            String hostName = getBWHostName(hostID);

            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    jsonObject = new JSONObject();
                    interfaceRow = (Row) itr.next();
                    ifName = interfaceRow.get("IFNAME") + "";
                    ifId = interfaceRow.get("ID") + "";

                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);

                    graphDataArr = new JSONArray();

                    // The IFID filter keeps this interface's YearlyData rows only.
                    Criteria criteria = new Criteria(new Column("YearlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("YearlyData", criteria);

                    JSONArray interfaceDataArr = null;
                    Row yearDataRow;

                    String absTime;
                    String inRelativeValue;
                    String timeInterval;

                    // Declared per interface but outside the row loop, so a rejected row repeats
                    // the previous accepted rate and a new interface starts again from 0.0.
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        interfaceDataArr = new JSONArray();
                        yearDataRow = (Row) dataItr.next();

                        absTime = yearDataRow.get("START_TIME") + "";
                        interfaceDataArr.put(Long.parseLong(absTime));

                        inRelativeValue = yearDataRow.get("IN_RELATIVE_VALUE") + "";
                        timeInterval = yearDataRow.get("TIME_INTERVAL") + "";
                        if (IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                            // The Float operands make this float arithmetic, just like the integer
                            // literals elsewhere. For example, 1,000 over 1 gives 1,000 /
                            // 1,000,000 * 8000 = 8.0.
                            Float floatValue = (new Float(inRelativeValue)) / ((new Float(timeInterval)) * (1000F * 1000F)) * 1000F * 8f;
                            value = CommonUtil.roundDouble(floatValue, 2);
                        }
                        interfaceDataArr.put(value);
                        interfaceDataArr.put(hostName);

                        graphDataArr.put(interfaceDataArr);
                    }
                    jsonObject.put("data", graphDataArr);
                    deviceJsonArray.put(jsonObject);
                }
            }
            
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWHostInYearlyData() in BWMAPIUtil.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }

        return deviceJsonArray;
    }
    
    //========================================================================
    public JSONArray getBWHostOutYearlyData(HttpServletRequest request) {

        // Yearly outbound series: IDs come from getOutYearlyDataIFIDByGroup and values from
        // YearlyData's OUT_RELATIVE_VALUE, with the same point shape and formula as the inbound
        // yearly series.
        String hostID = request.getParameter("hostId");

        JSONArray deviceJsonArray = new JSONArray();
        JSONObject jsonObject = null;
        JSONArray graphDataArr = null;
        
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getOutYearlyDataIFIDByGroup(hostID);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            ArrayList<Long> ifIDList = new ArrayList<>();
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    // One non-numeric ID ends the method with an empty array.
                    ifIDList.add(Long.valueOf(Long.parseLong(tableModel.getValueAt(i, 0) + "")));
                }
            }

            selectQuery = BWMAPIGetQuery.getBWHostYearlyDataSelectQuery(ifIDList.toArray(new Long[ifIDList.size()]));
            actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            DataObject dataObj = DataAccess.get(selectQuery);
            Row interfaceRow;

            String ifName;
            String ifId;
            String hostName = getBWHostName(hostID);

            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    jsonObject = new JSONObject();
                    interfaceRow = (Row) itr.next();
                    ifName = interfaceRow.get("IFNAME") + "";
                    ifId = interfaceRow.get("ID") + "";

                    jsonObject.put("seriesname", ifName);
                    jsonObject.put("ifId", ifId);

                    graphDataArr = new JSONArray();

                    // The IFID filter keeps this interface's yearly rows.
                    Criteria criteria = new Criteria(new Column("YearlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("YearlyData", criteria);

                    JSONArray interfaceDataArr = null;
                    Row yearDataRow;

                    String absTime;
                    String inRelativeValue;
                    String timeInterval;

                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        interfaceDataArr = new JSONArray();
                        yearDataRow = (Row) dataItr.next();

                        absTime = yearDataRow.get("START_TIME") + "";
                        interfaceDataArr.put(Long.parseLong(absTime));

                        // The variable keeps its inbound name but is read from OUT_RELATIVE_VALUE.
                        inRelativeValue = yearDataRow.get("OUT_RELATIVE_VALUE") + "";
                        timeInterval = yearDataRow.get("TIME_INTERVAL") + "";
                        if (IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                            // For example, 5,000 over 1 gives 5,000 / 1,000,000 * 8000 = 40.0.
                            Float floatValue = (new Float(inRelativeValue)) / ((new Float(timeInterval)) * (1000F * 1000F)) * 1000F * 8f;
                            value = CommonUtil.roundDouble(floatValue, 2);
                        }
                        interfaceDataArr.put(value);
                        interfaceDataArr.put(hostName);

                        graphDataArr.put(interfaceDataArr);
                    }
                    jsonObject.put("data", graphDataArr);
                    deviceJsonArray.put(jsonObject);
                }
            }
            
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWHostOutYearlyData() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }

        return deviceJsonArray;
    }

    //========================================================================
    public JSONObject getBWInterfaceCurrentTraffic(HttpServletRequest request) {

        // Builds the current-data report for one interface in one of three categories taken from
        // "category": "speed", "volume" or "util". Each BWCollectedData row gives an in and an out
        // graph point [time, value] plus one grid entry. A running min, max, total and count feed
        // the summary table, except for volume, whose summary comes from
        // getSummaryTableVolumeData. A missing ifID or category throws inside the try, so the
        // caller gets only the keys already set.
        String ifId = request.getParameter("ifID");
        String category = request.getParameter("category");

        JSONObject deviceJsonObj = new JSONObject();
        try {
            // Min starts at Double.MAX_VALUE and max at 0, so the first counted sample sets both.
            // A min still at MAX_VALUE after the loop means no sample was counted.
            Double inMin = Double.MAX_VALUE;
            Double inMax = 0d;
            Double inTot = 0d;
            Double outMin = Double.MAX_VALUE;
            Double outMax = 0d;
            Double outTot = 0d;
            int inCount = 0;
            int outCount = 0;

            JSONArray deviceJsonArray = new JSONArray();
            JSONArray deviceJsonGridArray = new JSONArray();
            SelectQuery selectQuery = BWMAPIGetQuery.getBWHostCurrentDataSelectQuery(new Long[]{new Long(ifId)});
            // The host name is read from the interface lookup as text. It becomes "null" when that
            // lookup returns no hostName.
            String hostName = getBWHostNameFromIfId(ifId).get("hostName") + "";
            DataObject dataObj = DataAccess.get(selectQuery);
            // Start and end times begin at opposite extremes and are narrowed by each row's
            // ABSOLUTE_TIME. With no rows, they keep those extremes when they are formatted.
            Long startTime = Long.MAX_VALUE;
            Long endTime = Long.MIN_VALUE;

            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {

                // Only the first BWInterfaces row is used, because the query asks for a single
                // interface ID.
                Row interfaceRow = dataObj.getFirstRow("BWInterfaces");
                Row bwcollectedRow;
                String absTime;
                String inValue = null;
                String outValue = null;
                // French-locale parser for the volume grid text. The comma is the decimal mark,
                // and parsing stops at the first character it does not accept.
                NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
                if (interfaceRow != null) {
                    JSONObject gridJSONObj;
                    JSONObject outDataObj = new JSONObject();
                    JSONObject inDataObj = new JSONObject();

                    JSONArray interfaceOutDataArr;
                    JSONArray interfaceInDataArr;
                    JSONArray inGraphDataArr;
                    JSONArray outGraphDataArr;

                    String inRelativeValue;
                    String outRelativeValue;
                    String timeInterval;
                    String ifName;

                    ifName = interfaceRow.get("IFNAME") + "";
                    deviceJsonObj.put("ifName", ifName);
                    deviceJsonObj.put("hostName", hostName);

                    outDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.OUT"));
                    inDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.IN"));

                    inGraphDataArr = new JSONArray();
                    outGraphDataArr = new JSONArray();

                    Float floatValue;
                    Double inDoubleValue = 0.0;
                    Double outDoubleValue = 0.0;
                    Criteria criteria = new Criteria(new Column("BWCollectedData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("BWCollectedData", criteria);

                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        gridJSONObj = new JSONObject();

                        interfaceOutDataArr = new JSONArray();
                        interfaceInDataArr = new JSONArray();

                        // Per-row values are reset so that nothing from the previous row reaches
                        // this row's grid entry.
                        inValue = null;
                        outValue = null;
                        inDoubleValue = 0.0;
                        outDoubleValue = 0.0;

                        bwcollectedRow = (Row) dataItr.next();

                        absTime = bwcollectedRow.get("ABSOLUTE_TIME") + "";
                        
                        Long absTimeLong = Long.parseLong(absTime);
                        
                        if(startTime > absTimeLong){
                            startTime = absTimeLong;
                        }
                        
                        if(endTime < absTimeLong){
                            endTime = absTimeLong;
                        }
                        
                        // Each point starts with the time. A value is appended only when the
                        // category branch accepts the row, so a rejected row leaves a one-element
                        // point.
                        interfaceOutDataArr.put(absTimeLong);
                        interfaceInDataArr.put(absTimeLong);

                        outRelativeValue = bwcollectedRow.get("OUT_RELATIVE_VALUE") + "";
                        inRelativeValue = bwcollectedRow.get("IN_RELATIVE_VALUE") + "";
                        timeInterval = bwcollectedRow.get("TIME_INTERVAL") + "";

                        // Categories are matched ignoring case, and at most one branch can match.
                        // Any other category leaves points holding only a time and adds no summary
                        // "Data" key.
                        if (category.equalsIgnoreCase("speed")) {
                            // out speed
                            if (IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                // Current speed leaves out the 1,000,000 divisor used by the host
                                // series. For example, 1,500,000 over 60 gives 1,500,000 / 60 *
                                // 8000 = 200,000,000. The graph gets that figure divided by 1000
                                // (200,000.0), while the grid and summary use 200,000,000 rounded
                                // to two places.
                                floatValue = (new Float(outRelativeValue)) / (new Float(timeInterval)) * 1000F * 8f;
                                interfaceOutDataArr.put(CommonUtil.roundDouble(floatValue / (new Float(1000F).floatValue()), 2));

                                outDoubleValue = CommonUtil.roundDouble(floatValue, 2);

                                // Only positive speeds count toward min, max, average and the grid
                                // text, so zero samples do not pull the minimum down to 0.
                                if (outDoubleValue > 0) {
                                    if (outMin > outDoubleValue) {
                                        outMin = outDoubleValue;
                                    }
                                    if (outMax < outDoubleValue) {
                                        outMax = outDoubleValue;
                                    }

                                    outTot = outTot + outDoubleValue;
                                    outCount++;

                                    outValue = BandWidthUtil.convertSpeedUnits(outDoubleValue);
                                }
                            }

                            // in speed
                            if (IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                // Same conversion for inbound traffic. For example, 750,000 over
                                // 60 gives 100,000,000, and the graph shows 100,000.0.
                                floatValue = (new Float(inRelativeValue)) / (new Float(timeInterval)) * 1000F * 8f;
                                interfaceInDataArr.put(CommonUtil.roundDouble(floatValue / (new Float(1000F).floatValue()), 2));

                                inDoubleValue = CommonUtil.roundDouble(floatValue, 2);

                                if (inDoubleValue > 0) {
                                    if (inMin > inDoubleValue) {
                                        inMin = inDoubleValue;
                                    }
                                    if (inMax < inDoubleValue) {
                                        inMax = inDoubleValue;
                                    }

                                    inTot = inTot + inDoubleValue;
                                    inCount++;
                                    inValue = BandWidthUtil.convertSpeedUnits(inDoubleValue);
                                }
                            }
                        }

                        if (category.equalsIgnoreCase("volume")) {
                            // out volume
                            if (IPAMAPIUtil.isNotNull(outRelativeValue)) {
                                // The graph volume is the relative value divided by 1,000,000 and
                                // rounded to two places, so 2,500,000 becomes 2.5. The grid text
                                // is convertVolulmeKB of the raw figure after the French-locale
                                // parse.
                                floatValue = (new Float(outRelativeValue)) / (new Float(1000F * 1000F));
                                value = CommonUtil.roundDouble(floatValue, 2);

                                Number number = format.parse(outRelativeValue);
                                outDoubleValue = number.doubleValue();

                                // Only a positive volume gets grid text. Zero leaves outValue
                                // null, while the graph point still gets 0.0.
                                if (outDoubleValue > 0) {
                                    outValue = BandWidthUtil.convertVolulmeKB(outDoubleValue);
                                }
                                interfaceOutDataArr.put(value);
                            }

                            // in volume
                            if (IPAMAPIUtil.isNotNull(inRelativeValue)) {
                                floatValue = (new Float(inRelativeValue)) / (new Float(1000F * 1000F));
                                value = CommonUtil.roundDouble(floatValue, 2);

                                Number number = format.parse(inRelativeValue);
                                inDoubleValue = number.doubleValue();

                                if (inDoubleValue > 0) {
                                    inValue = BandWidthUtil.convertVolulmeKB(inDoubleValue);
                                }

                                interfaceInDataArr.put(value);
                            }
                        }

                        // Utilisation is relative value / (interval * IFSPEED) * 1000 * 8 * 100,
                        // rounded to three places. For example, 75 over 60 on IFSPEED 1,000,000
                        // gives 75 / 60,000,000 * 800,000 = 1.0. Unlike speed, every value is
                        // counted here, zeros included.
                        if (category.equalsIgnoreCase("util")) {

                            // IFSPEED is read from the interface row as text. A null speed becomes
                            // "null", which new Float cannot parse.
                            String ifSpeed = "" + interfaceRow.get("IFSPEED");

                            if (IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                floatValue = (new Float(outRelativeValue) / ((new Float(timeInterval) * new Float(ifSpeed))) * 1000F * 8F * 100F);
                                value = CommonUtil.roundDouble(floatValue, 3);

                                if (outMin > value) {
                                    outMin = value;
                                }
                                if (outMax < value) {
                                    outMax = value;
                                }

                                outTot = outTot + value;
                                outCount++;
                                outValue = value.toString();
                                outDoubleValue = value;
                                interfaceOutDataArr.put(value);
                            }

                            if (IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                floatValue = (new Float(inRelativeValue) / ((new Float(timeInterval) * new Float(ifSpeed))) * 1000F * 8F * 100F);
                                value = CommonUtil.roundDouble(floatValue, 3);

                                if (inMin > value) {
                                    inMin = value;
                                }
                                if (inMax < value) {
                                    inMax = value;
                                }

                                inTot = inTot + value;
                                inCount++;
                                inValue = value.toString();
                                inDoubleValue = value;
                                interfaceInDataArr.put(value);
                            }
                        }

                        // Both series get a point for every row, even when the category added no
                        // value to it.
                        outGraphDataArr.put(interfaceOutDataArr);
                        inGraphDataArr.put(interfaceInDataArr);

                        // The grid entry keeps the formatted time, the raw time text, display text
                        // for in and out, and the numeric figures set in the branches above.
                        gridJSONObj.put("collectedtime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(absTime)));
                        gridJSONObj.put("collectedtimeinms", absTime);
                        gridJSONObj.put("inValue", IPAMAPIUtil.getNullCheckHyphen(inValue));
                        gridJSONObj.put("inDoubleValue", inDoubleValue);
                        gridJSONObj.put("outValue", IPAMAPIUtil.getNullCheckHyphen(outValue));
                        gridJSONObj.put("outDoubleValue", outDoubleValue);
                        deviceJsonGridArray.put(gridJSONObj);
                    }
                    // The in series is added before the out series, so GraphData is always [in,
                    // out] when an interface row exists.
                    inDataObj.put("data", inGraphDataArr);
                    deviceJsonArray.put(inDataObj);

                    outDataObj.put("data", outGraphDataArr);
                    deviceJsonArray.put(outDataObj);
                }
            }
                
            deviceJsonObj.put("GraphData", deviceJsonArray);
            
            deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(startTime+"")));
            deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(endTime+"")));
            
            deviceJsonObj.put("TrafficData", deviceJsonGridArray);
            
            // No sample seen: report a minimum of zero instead of the sentinel
            inMin = inMin == Double.MAX_VALUE ? 0 : inMin;
            outMin = outMin == Double.MAX_VALUE ? 0 : outMin;
            // The speed summary formats max, min and average through convertSpeedUnits. The
            // average is total / count, rounded to 3 places for in and 2 for out.
            if (category.equalsIgnoreCase("speed")) {
                JSONArray summaryMapArr = null;
                LinkedHashMap summaryDataMap = null;

                summaryMapArr = new JSONArray();
                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN"));
                summaryDataMap.put("Max", BandWidthUtil.convertSpeedUnits(inMax));
                summaryDataMap.put("Min", BandWidthUtil.convertSpeedUnits(inMin));
                summaryDataMap.put("Avg", BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble((inTot / inCount), 3)));
                summaryMapArr.put(summaryDataMap);

                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT"));
                summaryDataMap.put("Max", BandWidthUtil.convertSpeedUnits(outMax));
                summaryDataMap.put("Min", BandWidthUtil.convertSpeedUnits(outMin));
                summaryDataMap.put("Avg", BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble((outTot / outCount), 2)));
                summaryMapArr.put(summaryDataMap);

                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", summaryMapArr));
            } else if (category.equalsIgnoreCase("volume")) {
                // The volume summary is computed by the database over every BWCollectedData row of
                // the interface, not from the figures gathered in the loop.
                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", getSummaryTableVolumeData("BWCollectedData", ifId)));
            } else if (category.equalsIgnoreCase("util")) {
                // The utilisation summary returns plain numbers rather than formatted text, with
                // the average rounded to three places for both directions.
                JSONArray summaryMapArr = null;
                LinkedHashMap summaryDataMap = null;

                summaryMapArr = new JSONArray();
                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN"));
                summaryDataMap.put("Max", inMax);
                summaryDataMap.put("Min", inMin);
                summaryDataMap.put("Avg", CommonUtil.roundDouble((inTot / inCount), 3));
                summaryMapArr.put(summaryDataMap);
                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT"));
                summaryDataMap.put("Max", outMax);
                summaryDataMap.put("Min", outMin);
                summaryDataMap.put("Avg", CommonUtil.roundDouble((outTot / outCount), 3));
                summaryMapArr.put(summaryDataMap);

                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", summaryMapArr));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWInterfaceCurrentTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }

        return deviceJsonObj;
    }

    /**
     * method to get the Interface's Daily Report in Speed, Volume and
     * Utilization formats
     *
     * @param request request carrying the "ifID" and "category" parameters
     * @return graph, grid and summary data of the interface
     */
    public JSONObject getBWInterfaceDailyTraffic(HttpServletRequest request) {
        // Daily counterpart of getBWInterfaceCurrentTraffic, built from DailyData rows whose time
        // is START_TIME. Unlike the current version, it loops over every BWInterfaces row
        // returned, although each pass filters DailyData by the same requested ifID. Speed, volume
        // and util follow the same branches, but the speed statistics here use the unrounded float
        // rather than a rounded copy.
        String ifId = request.getParameter("ifID");
        String category = request.getParameter("category");
        JSONObject deviceJsonObj = new JSONObject();
        try {
            Double inMin = Double.MAX_VALUE, inMax = 0.0, inTot = 0.0;
            Double outMin = Double.MAX_VALUE, outMax = 0.0, outTot = 0.0;
            int inCount = 0, outCount = 0;
            JSONArray deviceJsonArray = new JSONArray();
            JSONArray deviceJsonGridArray = new JSONArray();
            // The request's single ID is wrapped in an array for the shared daily query builder.
            SelectQuery selectQuery = BWMAPIGetQuery.getBWHostDailyDataSelectQuery(new Long[]{new Long(ifId)});
            DataObject dataObj = DataAccess.get(selectQuery);
            // Host name as text; it becomes "null" when the interface lookup finds no host.
            String hostName = "" + getBWHostNameFromIfId(ifId).get("hostName");
            Long startTime = Long.MAX_VALUE;
            Long endTime = Long.MIN_VALUE;
            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
                while (itr.hasNext()) {
                    JSONObject outDataObj = new JSONObject();
                    JSONObject inDataObj = new JSONObject();
                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    deviceJsonObj.put("ifName", ifName);
                    deviceJsonObj.put("hostName", hostName);
                    outDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.OUT"));
                    inDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.IN"));
                    JSONArray inGraphDataArr = new JSONArray();
                    JSONArray outGraphDataArr = new JSONArray();
                    // The filter uses the requested ifID, not the ID of the current interface row.
                    Criteria criteria = new Criteria(new Column("DailyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("DailyData", criteria);
                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONObject gridJSONObj = new JSONObject();
                        JSONArray interfaceOutDataArr = new JSONArray();
                        JSONArray interfaceInDataArr = new JSONArray();
                        String inValue, outValue;
                        // Per-row display text and numeric figures are reset before the branches
                        // run.
                        inValue = outValue = null;
                        Double inDoubleValue, outDoubleValue;
                        inDoubleValue = outDoubleValue = 0.0;
                        Row dailyDataRow = (Row) dataItr.next();
                        String absTime = "" + dailyDataRow.get("START_TIME");
                        Long absTimeLong = Long.parseLong(absTime);
                        if (startTime > absTimeLong) {
                            startTime = absTimeLong;
                        }
                        if (endTime < absTimeLong) {
                            endTime = absTimeLong;
                        }
                        interfaceOutDataArr.put(absTimeLong);
                        interfaceInDataArr.put(absTimeLong);
                        String outRelativeValue = "" + dailyDataRow.get("OUT_RELATIVE_VALUE");
                        String inRelativeValue = "" + dailyDataRow.get("IN_RELATIVE_VALUE");
                        String timeInterval = "" + dailyDataRow.get("TIME_INTERVAL");
                        if (category.equalsIgnoreCase("speed")) {
                            if (IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                // For example, daily speed of 900,000 over 3600 gives 900,000 /
                                // 3600 * 8000 = 2,000,000. The graph gets 2,000.0, and min, max
                                // and total use 2,000,000 unrounded.
                                Float floatValue = (new Float(outRelativeValue) / new Float(timeInterval)) * 1000 * 8;
                                interfaceOutDataArr.put(CommonUtil.roundDouble(floatValue / new Float(1000).floatValue(), 2));
                                Double vol = floatValue.doubleValue();
                                // Only positive speeds count, so a row with zero traffic leaves
                                // min, max, total and count unchanged.
                                if (vol > 0.0) {
                                    if (outMin > vol) {
                                        outMin = vol;
                                    }
                                    if (outMax < vol) {
                                        outMax = vol;
                                    }
                                    outTot = outTot + vol;
                                    outCount++;
                                    outValue = BandWidthUtil.convertSpeedUnits(vol);
                                }

                            }
                            if (IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                // Inbound speed uses the same steps. For example, 450,000 over
                                // 3600 gives 1,000,000 in the statistics and 1,000.0 on the graph.
                                Float floatValue = (new Float(inRelativeValue) / new Float(timeInterval)) * 1000 * 8;
                                interfaceInDataArr.put(CommonUtil.roundDouble(floatValue / new Float(1000).floatValue(), 2));
                                Double vol = floatValue.doubleValue();
                                if (vol > 0.0) {
                                    if (inMin > vol) {
                                        inMin = vol;
                                    }
                                    if (inMax < vol) {
                                        inMax = vol;
                                    }
                                    inTot = inTot + vol;
                                    inCount++;
                                    inValue = BandWidthUtil.convertSpeedUnits(vol);
                                }

                            }
                        }
                        if (category.equalsIgnoreCase("volume")) {
                            if (IPAMAPIUtil.isNotNull(outRelativeValue)) {
                                // The daily volume graph divides by 1,000,000 like the current
                                // report, while the monthly and yearly reports divide by
                                // 1,000,000,000.
                                Float floatValue = new Float(outRelativeValue) / new Float(1000000);
                                value = (Double) CommonUtil.roundDouble(floatValue, 2);
                                interfaceOutDataArr.put(value);
                                // The grid text comes from the French-locale parse of the raw
                                // figure, independent of the rounded graph value.
                                Number number = format.parse(outRelativeValue);
                                double vol = number.doubleValue();
                                if (vol > 0.0) {
                                    outValue = BandWidthUtil.convertVolulmeKB(vol);
                                }
                            }
                            if (IPAMAPIUtil.isNotNull(inRelativeValue)) {
                                Float floatValue = new Float(inRelativeValue) / new Float(1000000);
                                value = (Double) CommonUtil.roundDouble(floatValue, 2);
                                interfaceInDataArr.put(value);
                                Number number = format.parse(inRelativeValue);
                                double vol = number.doubleValue();
                                if (vol > 0.0) {
                                    inValue = BandWidthUtil.convertVolulmeKB(vol);
                                }
                            }
                        }
                        if (category.equalsIgnoreCase("util")) {
                            String ifSpeed = "" + interfaceRow.get("IFSPEED");
                            if (IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                // Same utilisation formula as the current report. For example, 150
                                // over 60 on IFSPEED 2,000,000 gives 150 / 120,000,000 * 800,000 =
                                // 1.0.
                                Float floatValue = ((new Float(outRelativeValue) / (new Float(timeInterval) * new Float(ifSpeed))) * 1000 * 8 * 100);
                                value = (Double)CommonUtil.roundDouble(floatValue, 3);
                                // Every utilisation value counts toward min and max, including
                                // 0.0.
                                if (outMin > value) {
                                    outMin = value;
                                }
                                if (outMax < value) {
                                    outMax = value;
                                }
                                outTot = outTot + value;
                                outCount++;
                                outValue = value.toString();
                                interfaceOutDataArr.put(value);
                            }
                            if (IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)) {
                                Float floatValue = ((new Float(inRelativeValue) / (new Float(timeInterval) * new Float(ifSpeed))) * 1000 * 8 * 100);
                                value = (Double)CommonUtil.roundDouble(floatValue, 3);
                                if (inMin > value) {
                                    inMin = value;
                                }
                                if (inMax < value) {
                                    inMax = value;
                                }
                                inTot = inTot + value;
                                inCount++;
                                inValue = value.toString();
                                interfaceInDataArr.put(value);
                            }
                        }
                        outGraphDataArr.put(interfaceOutDataArr);
                        inGraphDataArr.put(interfaceInDataArr);
                        gridJSONObj.put("collectedtime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(absTime)));
                        gridJSONObj.put("collectedtimeinms", absTime);
                        gridJSONObj.put("inValue", IPAMAPIUtil.getNullCheckHyphen(inValue));
                        gridJSONObj.put("inDoubleValue", inDoubleValue);
                        gridJSONObj.put("outValue", IPAMAPIUtil.getNullCheckHyphen(outValue));
                        gridJSONObj.put("outDoubleValue", outDoubleValue);
                        deviceJsonGridArray.put(gridJSONObj);
                    }
                    inDataObj.put("data", inGraphDataArr);
                    deviceJsonArray.put(inDataObj);
                    outDataObj.put("data", outGraphDataArr);
                    deviceJsonArray.put(outDataObj);
                }
            }
            // Times are formatted after the loop. Without rows, the extremes Long.MAX_VALUE and
            // Long.MIN_VALUE are what reach getCorrectDate.
            deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + startTime)));
            deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + endTime)));
            deviceJsonObj.put("GraphData", deviceJsonArray);
            deviceJsonObj.put("TrafficData", deviceJsonGridArray);
            inMin = (inMin == Double.MAX_VALUE) ? (0.0) : (Double) inMin;
            outMin = (outMin == Double.MAX_VALUE) ? (0.0) : (Double) outMin;
            // Same summary layout as the current report: IN first, then OUT, with speed text from
            // convertSpeedUnits.
            if (category.equalsIgnoreCase("speed")) {
                JSONArray summaryMapArr = new JSONArray();
                LinkedHashMap summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN"));
                summaryDataMap.put("Max", BandWidthUtil.convertSpeedUnits(inMax));
                summaryDataMap.put("Min", BandWidthUtil.convertSpeedUnits(inMin));
                summaryDataMap.put("Avg", BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble(inTot / inCount, 3)));
                summaryMapArr.put(summaryDataMap);
                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT"));
                summaryDataMap.put("Max", BandWidthUtil.convertSpeedUnits(outMax));
                summaryDataMap.put("Min", BandWidthUtil.convertSpeedUnits(outMin));
                summaryDataMap.put("Avg", BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble(outTot / outCount, 2)));
                summaryMapArr.put(summaryDataMap);
                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", summaryMapArr));
            } else if (category.equalsIgnoreCase("volume")) {
                // For the aggregate tables, getSummaryTableVolumeData takes its time bounds from
                // START_TIME.
                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", getSummaryTableVolumeData("DailyData", ifId)));
            } else if (category.equalsIgnoreCase("util")) {
                // The utilisation summary is plain numbers, with the average rounded to three
                // places.
                JSONArray summaryMapArr = new JSONArray();
                LinkedHashMap summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN"));
                summaryDataMap.put("Max", inMax);
                summaryDataMap.put("Min", inMin);
                summaryDataMap.put("Avg", CommonUtil.roundDouble(inTot / inCount, 3));
                summaryMapArr.put(summaryDataMap);
                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT"));
                summaryDataMap.put("Max", outMax);
                summaryDataMap.put("Min", outMin);
                summaryDataMap.put("Avg", CommonUtil.roundDouble(outTot / outCount, 3));
                summaryMapArr.put(summaryDataMap);
                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", summaryMapArr));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWInterfaceDailyTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonObj;
    }
	
	/**
	 * This method is used for getting monthly traffic graph data
	 * @param request
	 * @return JSONObject
	 */
	public JSONObject getBWInterfaceMonthlyTraffic (HttpServletRequest request) {
		// Monthly report for one interface from MonthlyData, with the same shape as the daily one:
		// [START_TIME, value] points per direction, one grid row per sample, and a summary chosen
		// by category. The volume graph here is scaled by 1,000,000,000 instead of 1,000,000. The
		// speed statistics use the unrounded float.
		String ifId = request.getParameter("ifID");
		String category = request.getParameter("category");
		
		JSONObject deviceJsonObj = new JSONObject();
		try{
    		Double inMin =Double.MAX_VALUE;
	    	Double inMax = 0.0;
	    	Double inTot = 0.0;
	    	Double outMin = Double.MAX_VALUE;
	    	Double outMax = 0.0;
	    	Double outTot = 0.0;
	    	int inCount = 0;
	    	int outCount = 0;
	    	JSONArray deviceJsonArray = new JSONArray();
	    	JSONArray deviceJsonGridArray = new JSONArray();
	    	// One-element ID array for the monthly query builder, which the host series also use
	    	// with many IDs.
	    	SelectQuery selectQuery = BWMAPIGetQuery.getBWHostMonthlyDataSelectQuery(new Long[]{new Long(ifId)});
	    	DataObject dataObj = DataAccess.get(selectQuery);
	    	
	    	String hostName = ""+getBWHostNameFromIfId(ifId).get("hostName");
	    	Long startTime = Long.MAX_VALUE;
	    	Long endTime = Long.MIN_VALUE;
	    	// With no BWInterfaces rows, the result still gets times, empty graph and grid arrays,
	    	// and a summary.
	    	if(dataObj != null && dataObj.size("BWInterfaces") > 0){
	    		Iterator itr = dataObj.getRows("BWInterfaces");
	    		
	    		NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
	    		while (itr.hasNext()) {
					JSONObject outDataObj = new JSONObject();
					JSONObject inDataObj = new JSONObject();
					Row interfaceRow = (Row) itr.next(); 
					String ifName = ""+interfaceRow.get("IFNAME");
					deviceJsonObj.put("ifName", ifName);
					deviceJsonObj.put("hostName", hostName);
					
					outDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.OUT"));
					inDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.IN"));
					
					JSONArray inGraphDataArr =new JSONArray();
					JSONArray outGraphDataArr =new JSONArray();
					// The IFID filter selects this interface's MonthlyData rows from the loaded
					// object.
					Criteria criteria = new Criteria(new Column("MonthlyData", "IFID"), new Long(ifId), 0);
					Iterator dataItr = dataObj.getRows("MonthlyData", criteria);
					Double value = 0.0;
					while (dataItr.hasNext()) {
						JSONObject gridJSONObj = new JSONObject();
						JSONArray interfaceOutDataArr = new JSONArray();
						JSONArray interfaceInDataArr = new JSONArray();
						String inValue = null;
						String outValue = null;
						Double inDoubleValue = 0.0;
						Double outDoubleValue = 0.0;
						Row monthlyDataRow = (Row) dataItr.next();
						String absTime  = ""+monthlyDataRow.get("START_TIME");
						Long absTimeLong = Long.parseLong(absTime);
						// A single-statement if without braces. Each row can move the start
						// earlier or the end later.
						if(startTime > absTimeLong)
							startTime = absTimeLong;
						if(endTime < absTimeLong)
							endTime = absTimeLong;
						
						interfaceOutDataArr.put(absTimeLong);
						interfaceInDataArr.put(absTimeLong);
						
						
						String outRelativeValue = ""+monthlyDataRow.get("OUT_RELATIVE_VALUE");
						String inRelativeValue = ""+monthlyDataRow.get("IN_RELATIVE_VALUE");
						String timeInterval = ""+monthlyDataRow.get("TIME_INTERVAL");
						
						if(category.equalsIgnoreCase("speed")){
							if(IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
								// For example, 2,592,000,000 over 2,592,000 gives 1,000 * 8000 =
								// 8,000,000 in the statistics and 8,000.0 on the graph.
								Float floatValue = new Float(outRelativeValue) / new Float(timeInterval) * 1000 * 8;
								interfaceOutDataArr.put(CommonUtil.roundDouble((floatValue/new Float(1000)),2));
								Double vol = floatValue.doubleValue();
								// Zero or negative speeds leave the statistics and the display
								// text unchanged.
								if(vol > 0)	{
									if (outMin > vol){
										outMin = vol;
					                }
					                if (outMax < vol){
					                	outMax = vol;
					                }
							 		outTot += vol;
							 		outCount++;
									outValue = BandWidthUtil.convertSpeedUnits(vol);
								}
							}
							if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
								Float floatValue = new Float(inRelativeValue) / new Float(timeInterval) * 1000 * 8;
								interfaceInDataArr.put(CommonUtil.roundDouble((floatValue/new Float(1000)),2));
								Double vol = floatValue.doubleValue();
								if(vol > 0)	{
									if (inMin > vol){
										inMin = vol;
					                }
					                if (inMax < vol){
					                	inMax = vol;
					                }
							 		inTot += vol;
							 		inCount++;
									inValue = BandWidthUtil.convertSpeedUnits(vol);
								}
							}
						}
						if(category.equalsIgnoreCase("volume")){
							if(IPAMAPIUtil.isNotNull(outRelativeValue)){
								// For example, 3,000,000,000 becomes 3.0 on the graph, while the
								// grid text still comes from convertVolulmeKB on the raw figure.
								Float floatValue = new Float(outRelativeValue) / new Float(1000000000);
								value = CommonUtil.roundDouble(floatValue,2);
								interfaceOutDataArr.put(value);
								Number number = format.parse(outRelativeValue);
								double vol = number.doubleValue();
								// Only a positive volume gets display text; otherwise outValue
								// stays null.
								if(vol > 0)	outValue = BandWidthUtil.convertVolulmeKB(vol);
							}
							if(IPAMAPIUtil.isNotNull(inRelativeValue)){
								Float floatValue = new Float(inRelativeValue) / new Float(1000000000);
								value = CommonUtil.roundDouble(floatValue,2);
								interfaceInDataArr.put(value);
								Number number = format.parse(inRelativeValue);
								double vol = number.doubleValue();
								if(vol > 0)	inValue = BandWidthUtil.convertVolulmeKB(vol);
							}
						}
						if(category.equalsIgnoreCase("util")){
							String ifSpeed = ""+interfaceRow.get("IFSPEED");
							if(IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
								// Same utilisation formula. For example, 300 over 120 on IFSPEED
								// 1,000,000 gives 300 / 120,000,000 * 800,000 = 2.0.
								Float floatValue = new Float(outRelativeValue) / (new Float(timeInterval) * new Float(ifSpeed)) * 1000 * 8 * 100;
								value = CommonUtil.roundDouble(floatValue,3);
								if (outMin > value){
									outMin = value;
				                }
				                if (outMax < value){
				                	outMax = value;
				                }
						 		outTot += value;
						 		outCount++;
						 		interfaceOutDataArr.put(value);
						 		outValue = value.toString();
							}
							if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval)){
								Float floatValue = new Float(inRelativeValue) / (new Float(timeInterval) * new Float(ifSpeed))* 1000 * 8 * 100;
								value = CommonUtil.roundDouble(floatValue,3);
								if (inMin > value){
									inMin = value;
				                }
				                if (inMax < value){
				                	inMax = value;
				                }
						 		inTot += value;
						 		inCount++;
						 		inValue = value.toString();
						 		interfaceInDataArr.put(value);
							}
						}
						outGraphDataArr.put(interfaceOutDataArr);
						inGraphDataArr.put(interfaceInDataArr);
						
						gridJSONObj.put("collectedtime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(absTime)));
						gridJSONObj.put("collectedtimeinms",absTime);
						gridJSONObj.put("inValue",IPAMAPIUtil.getNullCheckHyphen(inValue));
						gridJSONObj.put("inDoubleValue", inDoubleValue);
						gridJSONObj.put("outValue", IPAMAPIUtil.getNullCheckHyphen(outValue));
						gridJSONObj.put("outDoubleValue", outDoubleValue);
						deviceJsonGridArray.put(gridJSONObj);
					}
					
					inDataObj.put("data", inGraphDataArr);
					deviceJsonArray.put(inDataObj);
					outDataObj.put("data", outGraphDataArr);
					deviceJsonArray.put(outDataObj);
					
				}
	    	}
	    	
	    	deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(""+startTime)));
			deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(""+endTime)));
			deviceJsonObj.put("GraphData", deviceJsonArray);
			deviceJsonObj.put("TrafficData", deviceJsonGridArray);
			
			// Resets a minimum still at its sentinel to 0.0, after unboxing, so an empty summary
			// shows 0 instead of Double.MAX_VALUE.
			inMin = inMin.doubleValue() == Double.MAX_VALUE ? 0D :inMin.doubleValue();		
			outMin = outMin.doubleValue() == Double.MAX_VALUE ? 0D :outMin.doubleValue();	
			
			if(category.equalsIgnoreCase("speed")){
				JSONArray summaryMapArr = new JSONArray();
				LinkedHashMap summaryDataMap = new LinkedHashMap();
				summaryDataMap.put("Traffic",I18nUtil.getMsg("IN"));
		   		summaryDataMap.put("Max",BandWidthUtil.convertSpeedUnits(inMax));
		   		summaryDataMap.put("Min",BandWidthUtil.convertSpeedUnits(inMin));
				// Speed summary: the in average is rounded to three places and the out average
				// below to two before unit formatting.
				summaryDataMap.put("Avg",BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble(inTot/inCount, 3)));
				summaryMapArr.put(summaryDataMap);
					
			   	summaryDataMap = new LinkedHashMap();
			   	summaryDataMap.put("Traffic",I18nUtil.getMsg("OUT"));
			   	summaryDataMap.put("Max",BandWidthUtil.convertSpeedUnits(outMax));
			   	summaryDataMap.put("Min",BandWidthUtil.convertSpeedUnits(outMin));
			   	summaryDataMap.put("Avg",BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble(outTot/outCount, 2)));
			   	summaryMapArr.put(summaryDataMap);
			   	
			   	deviceJsonObj.put("Data",new JSONObject().put("trafficdata", summaryMapArr));
			}
			else if(category.equalsIgnoreCase("volume")){
				// The monthly volume summary is aggregated by the database over START_TIME-based
				// MonthlyData rows.
				deviceJsonObj.put("Data",new JSONObject().put("trafficdata", getSummaryTableVolumeData("MonthlyData",ifId)));
			}
			else if(category.equalsIgnoreCase("util")){
				JSONArray summaryMapArr = new JSONArray();
				LinkedHashMap summaryDataMap = new LinkedHashMap();
				summaryDataMap.put("Traffic",I18nUtil.getMsg("IN"));
				summaryDataMap.put("Max",inMax);
				summaryDataMap.put("Min",inMin);
				summaryDataMap.put("Avg",CommonUtil.roundDouble(inTot/inCount, 3));
				summaryMapArr.put(summaryDataMap);
						
				summaryDataMap = new LinkedHashMap();
				summaryDataMap.put("Traffic",I18nUtil.getMsg("OUT"));
				summaryDataMap.put("Max",outMax);
				summaryDataMap.put("Min",outMin);
				summaryDataMap.put("Avg",CommonUtil.roundDouble(outTot/outCount, 3));
				summaryMapArr.put(summaryDataMap);
				
				deviceJsonObj.put("Data",new JSONObject().put("trafficdata", summaryMapArr));
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured in getBWInterfaceMonthlyTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
			ex.printStackTrace();
		}
		
		return deviceJsonObj;
	}

    /**
     * This method is used to get Yearly traffic information for particular Interface
     *
     * @param request HttpServletRequest
     * @return JSONObject containing Yearly traffic information for particular Interface
     */
    public JSONObject getBWInterfaceYearlyTraffic(HttpServletRequest request)
    {
        // Yearly report for one interface from YearlyData. The running min, max, total and count
        // are declared outside the try but behave as in the other reports. The volume graph is
        // scaled by 1,000,000,000, and the speed statistics use the unrounded float.
        String ifId = request.getParameter("ifID");
        String category = request.getParameter("category");

        JSONObject deviceJsonObj = new JSONObject();

        Double inMin = Double.MAX_VALUE;
        Double inMax = 0.0;
        Double inTot = 0.0;

        Double outMin = Double.MAX_VALUE;
        Double outMax = 0.0;
        Double outTot = 0.0;

        int inCount = 0;
        int outCount = 0;
        try {
            JSONArray deviceJsonArray = new JSONArray();
            // Preparing the data to be shown as grid
            JSONArray deviceJsonGridArray = new JSONArray();

            // Single-ID array, because the same yearly query builder serves the host series, which
            // pass many IDs.
            SelectQuery selectQuery = BWMAPIGetQuery.getBWHostYearlyDataSelectQuery(new Long[]{new Long(ifId)});
            DataObject dataObj = DataAccess.get(selectQuery);

            String hostName = "" + getBWHostNameFromIfId(ifId).get("hostName");
            Long startTime = Long.MAX_VALUE;
            Long endTime = Long.MIN_VALUE;

            // Without BWInterfaces rows the loops are skipped, and only the times, empty arrays
            // and summary are added.
            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");

                NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);

                while (itr.hasNext()) {
                    JSONObject outDataObj = new JSONObject();
                    JSONObject inDataObj = new JSONObject();
                    Row interfaceRow = (Row) itr.next();

                    String ifName = "" + interfaceRow.get("IFNAME");

                    deviceJsonObj.put("ifName", ifName);
                    deviceJsonObj.put("hostName", hostName);

                    outDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.OUT")); //NO I18N
                    inDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.IN")); //NO I18N

                    JSONArray inGraphDataArr = new JSONArray();
                    JSONArray outGraphDataArr = new JSONArray();

                    // The IFID filter keeps this interface's yearly rows out of everything the
                    // query loaded.
                    Criteria criteria = new Criteria(new Column("YearlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("YearlyData", criteria);

                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONObject gridJSONObj = new JSONObject();
                        JSONArray interfaceOutDataArr = new JSONArray();
                        JSONArray interfaceInDataArr = new JSONArray();
                        String inValue = null;
                        String outValue = null;
                        Double inDoubleValue = 0.0;
                        Double outDoubleValue = 0.0;
                        Row yearDataRow = (Row) dataItr.next();
                        String absTime = "" + yearDataRow.get("START_TIME");
                        Long absTimeLong = Long.parseLong(absTime);

                        if(startTime > absTimeLong)
                        {
                            startTime = absTimeLong;
                        }
                        if(endTime < absTimeLong)
                        {
                            endTime = absTimeLong;
                        }

                        interfaceOutDataArr.put(absTimeLong);
                        interfaceInDataArr.put(absTimeLong);
                        String outRelativeValue = "" + yearDataRow.get("OUT_RELATIVE_VALUE");
                        String inRelativeValue = "" + yearDataRow.get("IN_RELATIVE_VALUE");
                        String timeInterval = "" + yearDataRow.get("TIME_INTERVAL");

                        if (category.equalsIgnoreCase("speed")){ // No I18N
                            if(IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval))
                            {
                                // For example, 31,536,000 over 31,536 gives 1,000 * 8000 =
                                // 8,000,000; the graph shows 8,000.0.
                                Float floatValue = (((new Float(outRelativeValue)) / (new Float(timeInterval))) * 1000) * 8 ;
                                interfaceOutDataArr.put(CommonUtil.roundDouble(floatValue / new Float(1000F).floatValue(),2));

                                Double vol = floatValue.doubleValue();
                                // Only positive speeds update the statistics and the grid text.
                                if(vol > 0)
                                {
                                    if (outMin > vol) {
                                        outMin = vol;
                                    }
                                    if (outMax < vol) {
                                        outMax = vol;
                                    }
                                    outTot += vol;
                                    outCount++;

                                    outValue = BandWidthUtil.convertSpeedUnits(vol);
                                }
                            }
                            if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval))
                            {
                                Float floatValue = (((new Float(inRelativeValue)) / (new Float(timeInterval))) * 1000) * 8 ;
                                interfaceInDataArr.put(CommonUtil.roundDouble(floatValue / new Float(1000F).floatValue(),2));

                                Double vol = floatValue.doubleValue();
                                if(vol > 0) {
                                    if (inMin > vol) {
                                        inMin = vol;
                                    }
                                    if (inMax < vol) {
                                        inMax = vol;
                                    }
                                    inTot += vol;
                                    inCount++;

                                    inValue = BandWidthUtil.convertSpeedUnits(vol);
                                }
                            }
                        }
                        if (category.equalsIgnoreCase("volume")){ //No I18N
                            if(IPAMAPIUtil.isNotNull(outRelativeValue))
                            {
                                // 1000F*1000F*1000F is computed in float, and 1,000,000,000 is
                                // exactly representable as a float, so this divisor equals the
                                // monthly one.
                                Float floatValue = (new Float(outRelativeValue) / new Float(1000F*1000F*1000F));
                                value = CommonUtil.roundDouble(floatValue, 2);
                                interfaceOutDataArr.put(value);

                                // The grid text parses the raw figure in the French locale,
                                // independent of the graph value.
                                Number number = format.parse(outRelativeValue);
                                double vol = number.doubleValue();
                                if(vol > 0)
                                {
                                    outValue = BandWidthUtil.convertVolulmeKB(vol);
                                }
                            }
                            if(IPAMAPIUtil.isNotNull(inRelativeValue))
                            {
                                Float floatValue = (new Float(inRelativeValue) / new Float(1000F*1000F*1000F));
                                value = CommonUtil.roundDouble(floatValue, 2);
                                interfaceInDataArr.put(value);

                                Number number = format.parse(inRelativeValue);
                                double vol = number.doubleValue();
                                if(vol > 0)
                                {
                                    inValue = BandWidthUtil.convertVolulmeKB(vol);
                                }
                            }
                        }

                        if (category.equalsIgnoreCase("util")){ //No I18N
                            String ifSpeed = "" + interfaceRow.get("IFSPEED");

                            if(IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval))
                            {
                                // For example, 750 over 600 on IFSPEED 1,000,000 gives 750 /
                                // 600,000,000 * 800,000 = 1.0.
                                Float floatValue = ((new Float(outRelativeValue) / (new Float(timeInterval) * new Float(ifSpeed))) * 1000 * 8) * 100;
                                value =  CommonUtil.roundDouble(floatValue, 3);
                                if (outMin > value) {
                                    outMin = value;
                                }
                                if (outMax < value) {
                                    outMax = value;
                                }
                                outTot += value;
                                outCount++;

                                outValue = value.toString();
                                interfaceOutDataArr.put(value);
                            }

                            if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval))
                            {
                                Float floatValue = ((new Float(inRelativeValue) / (new Float(timeInterval) * new Float(ifSpeed))) * 1000 * 8) * 100;
                                value =  CommonUtil.roundDouble(floatValue, 3);
                                if (inMin > value) {
                                    inMin = value;
                                }
                                if (inMax < value) {
                                    inMax = value;
                                }
                                inTot += value;
                                inCount++;

                                inValue = value.toString();
                                interfaceInDataArr.put(value);
                            }

                        }

                        outGraphDataArr.put(interfaceOutDataArr);
                        inGraphDataArr.put(interfaceInDataArr);

                        gridJSONObj.put("collectedtime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(absTime)));
                        gridJSONObj.put("collectedtimeinms", absTime);
                        gridJSONObj.put("inValue", IPAMAPIUtil.getNullCheckHyphen(inValue));
                        gridJSONObj.put("inDoubleValue", inDoubleValue);
                        gridJSONObj.put("outValue", IPAMAPIUtil.getNullCheckHyphen(outValue));
                        gridJSONObj.put("outDoubleValue", outDoubleValue);


                        deviceJsonGridArray.put(gridJSONObj);
                    }
                    inDataObj.put("data", inGraphDataArr);
                    deviceJsonArray.put(inDataObj);

                    outDataObj.put("data", outGraphDataArr);
                    deviceJsonArray.put(outDataObj);
                }
            }
            // When no rows were read, the extremes are what reach getCorrectDate.
            deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(""+startTime)));
            deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(""+endTime)));

            deviceJsonObj.put("GraphData", deviceJsonArray);
            deviceJsonObj.put("TrafficData", deviceJsonGridArray);

            //            setting default minimum value
            inMin = inMin == Double.MAX_VALUE ? 0.0 : inMin;
            outMin = outMin == Double.MAX_VALUE ? 0.0 : outMin;

            // Speed summary with IN before OUT, formatted through convertSpeedUnits.
            if (category.equalsIgnoreCase("speed")) {
                JSONArray summaryMapArr = new JSONArray();
                LinkedHashMap summaryDataMap = new LinkedHashMap();

                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN")); //No I18N
                summaryDataMap.put("Max", BandWidthUtil.convertSpeedUnits(inMax));
                summaryDataMap.put("Min", BandWidthUtil.convertSpeedUnits(inMin));
                summaryDataMap.put("Avg", BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble(inTot/inCount, 3)));
                summaryMapArr.put(summaryDataMap);

                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT")); //No I18N
                summaryDataMap.put("Max", BandWidthUtil.convertSpeedUnits(outMax));
                summaryDataMap.put("Min", BandWidthUtil.convertSpeedUnits(outMin));
                summaryDataMap.put("Avg", BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble(outTot/outCount, 2)));
                summaryMapArr.put(summaryDataMap);

                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", summaryMapArr));
            } else if (category.equalsIgnoreCase("volume")) {
                // The volume summary is aggregated by the database over the YearlyData rows of
                // this interface.
                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", getSummaryTableVolumeData("YearlyData", ifId)));
            } else if (category.equalsIgnoreCase("util")) {
                JSONArray summaryMapArr = new JSONArray();
                LinkedHashMap summaryDataMap = new LinkedHashMap();

                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN")); //No I18N
                summaryDataMap.put("Max", inMax);
                summaryDataMap.put("Min", inMin);
                summaryDataMap.put("Avg", CommonUtil.roundDouble(inTot/inCount, 3));
                summaryMapArr.put(summaryDataMap);

                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT")); // No I18N
                summaryDataMap.put("Max", outMax);
                summaryDataMap.put("Min", outMin);
                summaryDataMap.put("Avg", CommonUtil.roundDouble(outTot / outCount, 3));
                summaryMapArr.put(summaryDataMap);

                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", summaryMapArr));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Exception occured in getBWInterfaceYearlyTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonObj;
    }

    /**
     * This method is used to get summary data (max, min, avg) of the In/Out relative volume of a particular interface from the given table
     * @param tableName String containing required table name like BWCollectedData, YearlyData
     * @param ifID
     * @return JSONArray containing summary data of the In/Out relative volume
     */
    public JSONArray getSummaryTableVolumeData(String tableName, String ifID) {
        // Asks the database for time bounds and for the max, min and average of OUT_RELATIVE_VALUE
        // and IN_RELATIVE_VALUE for one interface in the given table. It then formats them as two
        // rows, IN first and OUT second. The select order fixes the indexes read below: 0 max
        // time, 1 min time, 2 to 4 out max, min and avg, and 5 to 7 in max, min and avg. Each
        // figure is parsed in the French locale, cut to a long, and shown through convertVolulmeKB
        // only when positive; otherwise it is "-".
        JSONArray summaryMapArr = new JSONArray();
        try {
            Column maxTimeColumn = new Column(tableName, "ABSOLUTE_TIME").maximum();
            Column minTimeColumn = new Column(tableName, "ABSOLUTE_TIME").minimum();
            // BWCollectedData is timed by ABSOLUTE_TIME; the aggregate tables use START_TIME.
            if (!tableName.equals("BWCollectedData")) {
                maxTimeColumn = new Column(tableName, "START_TIME").maximum();
                minTimeColumn = new Column(tableName, "START_TIME").minimum();
            }

            SelectQuery selquery = new SelectQueryImpl(new Table(tableName));
            maxTimeColumn.setColumnAlias("MaxTime");
            selquery.addSelectColumn(maxTimeColumn);
            minTimeColumn.setColumnAlias("MinTime");
            selquery.addSelectColumn(minTimeColumn);

            Column maxOutRelColumn = new Column(tableName, "OUT_RELATIVE_VALUE", "OUT_REL_MAX").maximum();
            maxOutRelColumn.setColumnAlias("maxOutRel");
            selquery.addSelectColumn(maxOutRelColumn);
            Column minOutRelColumn = new Column(tableName, "OUT_RELATIVE_VALUE", "OUT_REL_MIN").minimum();
            minOutRelColumn.setColumnAlias("minOutRel");
            selquery.addSelectColumn(minOutRelColumn);
            Column avgOutRelColumn = new Column(tableName, "OUT_RELATIVE_VALUE", "OUT_REL_AVG").average();
            avgOutRelColumn.setColumnAlias("avgOutRel");
            selquery.addSelectColumn(avgOutRelColumn);

            Column maxInRelColumn = new Column(tableName, "IN_RELATIVE_VALUE", "IN_REL_MAX").maximum();
            maxInRelColumn.setColumnAlias("maxInRel");
            selquery.addSelectColumn(maxInRelColumn);
            Column minInRelColumn = new Column(tableName, "IN_RELATIVE_VALUE", "IN_REL_MIN").minimum();
            minInRelColumn.setColumnAlias("minInRel");
            selquery.addSelectColumn(minInRelColumn);
            Column avgInRelColumn = new Column(tableName, "IN_RELATIVE_VALUE", "IN_REL_AVG").average();
            avgInRelColumn.setColumnAlias("avgInRel");
            selquery.addSelectColumn(avgInRelColumn);

            // ifID is passed as text here, while getSummaryTablePacketData converts it to Long
            // first.
            selquery.setCriteria(new Criteria(new Column(tableName, "IFID"), ifID, 0));
            String selQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
            TableModel tm = SQLQueryAPI.getAsTableModel(selQuery, null);
            NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
            String value = "-"; //No I18N
            // Only a null model is checked, and row 0 is read directly. An aggregate without GROUP
            // BY gives one row even when no samples match, and its null cells reach isNotNull as
            // the text "null".
            if (tm != null) {
                LinkedHashMap summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN")); // No I18N
                // Column 5 is the inbound maximum.
                if(IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 5))) {
                    Number number = format.parse(""+tm.getValueAt(0, 5));
                    if(number.longValue() > 0)
                    {
                        // longValue keeps only the whole part. For example, a figure that parses
                        // as 1536.7 is formatted from 1536.
                        value = BandWidthUtil.convertVolulmeKB(number.longValue());
                    }
                }
                summaryDataMap.put("Max", new String(value));

                // value is reset before each figure, so a rejected figure shows "-" and never the
                // previous one.
                value = "-"; //No I18N
                // Column 6 is the inbound minimum.
                if(IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 6))) {
                    Number number = format.parse(""+tm.getValueAt(0, 6));
                    if(number.longValue() > 0)
                    {
                        value = BandWidthUtil.convertVolulmeKB(number.longValue());
                    }
                }
                summaryDataMap.put("Min", new String(value));
                value = "-"; //No I18N
                // Column 7 is the inbound average.
                if(IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 7))) {
                    Number number = format.parse(""+tm.getValueAt(0, 7));
                    if(number.longValue() > 0)
                    {
                        value = BandWidthUtil.convertVolulmeKB(number.longValue());
                    }
                }
                summaryDataMap.put("Avg", new String(value));

                summaryMapArr.put(summaryDataMap);

                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT")); // No I18N
                value = "-"; //No I18N
                // The OUT row reads the outbound maximum at column 2.
                if(IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 2))) {
                    Number number = format.parse(""+tm.getValueAt(0, 2));
                    if(number.longValue() > 0)
                    {
                        value = BandWidthUtil.convertVolulmeKB(number.longValue());
                    }
                }
                summaryDataMap.put("Max", new String(value));

                value = "-"; //No I18N
                // Column 3 is the outbound minimum.
                if(IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 3))) {
                    Number number = format.parse(""+tm.getValueAt(0, 3));
                    if(number.longValue() > 0)
                    {
                        value = BandWidthUtil.convertVolulmeKB(number.longValue());
                    }
                }
                summaryDataMap.put("Min", new String(value));
                value = "-"; //No I18N
                // Column 4 is the outbound average.
                if(IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 4))) {
                    Number number = format.parse(""+tm.getValueAt(0, 4));
                    if(number.longValue() > 0)
                    {
                        value = BandWidthUtil.convertVolulmeKB(number.longValue());
                    }
                }
                summaryDataMap.put("Avg", new String(value));
                summaryMapArr.put(summaryDataMap);
            }
        }catch(Exception e) {
            logger.log(Level.WARNING,"Exception occured in getSummarayTableVolumeData() in BWMAPIUtil.java || Exception : {0}",e);
        }
        return summaryMapArr;
    }

    /**
     * This method is used to construct queries for selection of particular In/Out relative values from the given table
     * @param tm
     * @param tableName
     * @param ifID
     * @return String Array containing the select queries
     */
    public String[] getSelectQuery(TableModel tm, String tableName, String ifID) {
        // Builds four SQL strings that fetch TIME_INTERVAL, a time or ID column, and IFID for the
        // samples matching a summary figure. query[0] uses the out max in column 2 of tm, query[1]
        // the out min in 3, query[2] the in max in 5, and query[3] the in min in 6, the same
        // layout getSummaryTableVolumeData reads. The same query object is reused with a new
        // criteria each time, and the join to BWInterfaces stays for all four. If construction
        // fails, the entries not yet filled stay null.
        String[] query = new String[4];
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table(tableName));

            selquery.addSelectColumn(new Column(tableName, "TIME_INTERVAL"));
            // Aggregate tables report START_TIME, while BWCollectedData reports its row ID
            // instead.
            if (!tableName.equalsIgnoreCase("BWCollectedData")) {
                selquery.addSelectColumn(new Column(tableName, "START_TIME"));
            } else {
                selquery.addSelectColumn(new Column(tableName, "ID"));
            }
            selquery.addSelectColumn(new Column(tableName, "IFID"));
            selquery.addJoin(new Join(tableName, "BWInterfaces", new String[]{"IFID"},
                    new String[]{"ID"}, 2));

            // Matches the exact maximum value, so every sample tied at that value is selected.
            selquery.setCriteria(new Criteria(new Column(tableName,
                    "OUT_RELATIVE_VALUE"), tm.getValueAt(0, 2), 0));
            query[0] = RelationalAPI.getInstance().getSelectSQL(selquery);

            selquery.setCriteria(new Criteria(new Column(tableName, "OUT_RELATIVE_VALUE"), tm.getValueAt(0, 3), 0));
            query[1] = RelationalAPI.getInstance().getSelectSQL(selquery);

            selquery.setCriteria(new Criteria(new Column(tableName, "IN_RELATIVE_VALUE"), tm.getValueAt(0, 5), 0));
            query[2] = RelationalAPI.getInstance().getSelectSQL(selquery);

            selquery.setCriteria(new Criteria(new Column(tableName, "IN_RELATIVE_VALUE"), tm.getValueAt(0, 6), 0));
            query[3] = RelationalAPI.getInstance().getSelectSQL(selquery);

        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING," getSelectQuery : QueryConstructionException  : {0}", ex);
        }
        return query;
    }

    /**
     * The API to get the current packet traffic of an interface
     *
     * @param request HttpServletRequest
     * @return deviceJsonObj
     */
    public JSONObject getBWInterfaceCurrentPacketTraffic(HttpServletRequest request) {
        // Packet report for one interface from current collected data. It has four series, added
        // to GraphData in the order out unicast, in unicast, out non-unicast, in non-unicast. Each
        // point is [ABSOLUTE_TIME, count], each sample gets a grid row keyed by the mapped packet
        // column names, and the summary comes from getSummaryTablePacketData. Counts are not
        // converted and must parse as long when present.
        String ifId = request.getParameter("ifID");
        JSONObject deviceJsonObj = new JSONObject();

        try {
            JSONArray deviceJsonArray = new JSONArray();
            JSONArray deviceJsonGridArray = new JSONArray();

            SelectQuery selectQuery = BWMAPIGetQuery.getBWHostCurrentDataSelectQuery(new Long[]{new Long(ifId)});
            String hostName = "" + getBWHostNameFromIfId(ifId).get("hostName");
            DataObject dataObj = DataAccess.get(selectQuery);
            Long startTime = Long.MAX_VALUE;
            Long endTime = Long.MIN_VALUE;

            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");

                // The loop runs once per interface row returned; each pass filters the collected
                // rows by the requested ifID.
                while (itr.hasNext()) {
                    JSONObject outUnicastObj = new JSONObject();
                    JSONObject inUnicastObj = new JSONObject();
                    JSONObject outNonUnicastObj = new JSONObject();
                    JSONObject inNonUnicastObj = new JSONObject();

                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    deviceJsonObj.put("ifName", ifName);
                    deviceJsonObj.put("hostName", hostName);

                    outUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.OUT_UNICAST"));
                    outUnicastObj.put("ifId", ifId);
                    inUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.IN_UNICAST"));
                    inUnicastObj.put("ifId", ifId);
                    outNonUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.OUT_NONUNICAST"));
                    outNonUnicastObj.put("ifId", ifId);
                    inNonUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.IN_NONUNICAST"));
                    inNonUnicastObj.put("ifId", ifId);

                    JSONArray outUnicastGraphDataArr = new JSONArray();
                    JSONArray inUnicastGraphDataArr = new JSONArray();
                    JSONArray outNonUnicastGraphDataArr = new JSONArray();
                    JSONArray inNonUnicastGraphDataArr = new JSONArray();

                    // The filter keeps only rows of the requested interface.
                    Criteria criteria = new Criteria(new Column("BWCollectedData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("BWCollectedData", criteria);

                    while (dataItr.hasNext()) {

                        JSONObject gridJSONObj = new JSONObject();
                        JSONArray interfaceOutUnicastArr = new JSONArray();
                        JSONArray interfaceOutNonUnicastArr = new JSONArray();
                        JSONArray interfaceInUnicastArr = new JSONArray();
                        JSONArray interfaceInNonUnicastArr = new JSONArray();

                        Row bwcollectedRow = (Row) dataItr.next();
                        String absTime = "" + bwcollectedRow.get("ABSOLUTE_TIME");
                        Long absTimeLong = Long.parseLong(absTime);
                        if (startTime > absTimeLong) {
                            startTime = absTimeLong;
                        }
                        if (endTime < absTimeLong) {
                            endTime = absTimeLong;
                        }
                        interfaceOutUnicastArr.put(absTimeLong);
                        interfaceOutNonUnicastArr.put(absTimeLong);
                        interfaceInUnicastArr.put(absTimeLong);
                        interfaceInNonUnicastArr.put(absTimeLong);

                        // The non-unicast series below read the BROADCAST columns.
                        String outUnicastValue = "" + bwcollectedRow.get("OUT_UNICAST_VALUE");
                        // A missing count leaves the point as [time] only, while the grid shows
                        // whatever getNullCheckHyphen gives for the text.
                        if (IPAMAPIUtil.isNotNull(outUnicastValue)) {
                            interfaceOutUnicastArr.put(Long.parseLong(outUnicastValue));
                        }
                        String outNonUnicastValue = "" + bwcollectedRow.get("OUT_BROADCAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(outNonUnicastValue)) {
                            interfaceOutNonUnicastArr.put(Long.parseLong(outNonUnicastValue));
                        }
                        String inUnicastValue = "" + bwcollectedRow.get("IN_UNICAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(inUnicastValue)) {
                            interfaceInUnicastArr.put(Long.parseLong(inUnicastValue));
                        }
                        String inNonUnicastValue = "" + bwcollectedRow.get("IN_BROADCAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(inNonUnicastValue)) {
                            interfaceInNonUnicastArr.put(Long.parseLong(inNonUnicastValue));
                        }

                        // Every row adds a point to all four series, so the series stay aligned by
                        // index.
                        outUnicastGraphDataArr.put(interfaceOutUnicastArr);
                        inUnicastGraphDataArr.put(interfaceInUnicastArr);
                        outNonUnicastGraphDataArr.put(interfaceOutNonUnicastArr);
                        inNonUnicastGraphDataArr.put(interfaceInNonUnicastArr);

                        gridJSONObj.put("collectedtime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(absTime)));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_UNICAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(inUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(inNonUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_UNICAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(outUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(outNonUnicastValue));
                        deviceJsonGridArray.put(gridJSONObj);

                    }

                    outUnicastObj.put("data", outUnicastGraphDataArr);
                    deviceJsonArray.put(outUnicastObj);
                    inUnicastObj.put("data", inUnicastGraphDataArr);
                    deviceJsonArray.put(inUnicastObj);
                    outNonUnicastObj.put("data", outNonUnicastGraphDataArr);
                    deviceJsonArray.put(outNonUnicastObj);
                    inNonUnicastObj.put("data", inNonUnicastGraphDataArr);
                    deviceJsonArray.put(inNonUnicastObj);
                }

            }
            deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(startTime + "")));
            deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(endTime + "")));
            deviceJsonObj.put("GraphData", deviceJsonArray);
            deviceJsonObj.put("TrafficData", deviceJsonGridArray);
            // The summary is computed separately in the database, over every row of the table for
            // this interface.
            deviceJsonObj.put("Data", new JSONObject().put("trafficdata", getSummaryTablePacketData("BWCollectedData", ifId)));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWInterfaceCurrentPacketTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonObj;
    }

    /**
     * The API to get the daily packet traffic of an interface
     *
     * @param request HttpServletRequest
     * @return deviceJsonObj
     */
    public JSONObject getBWInterfaceDailyPacketTraffic(HttpServletRequest request) {
        // Daily packet report built the same way from DailyData. START_TIME is the time of each
        // point and grid row, and DailyData is the table used for the summary.
        String ifId = request.getParameter("ifID");
        JSONObject deviceJsonObj = new JSONObject();

        try {
            JSONArray deviceJsonArray = new JSONArray();
            JSONArray deviceJsonGridArray = new JSONArray();

            // The single requested ID is wrapped for the daily query builder.
            SelectQuery selectQuery = BWMAPIGetQuery.getBWHostDailyDataSelectQuery(new Long[]{new Long(ifId)});
            DataObject dataObj = DataAccess.get(selectQuery);

            String hostName = "" + getBWHostNameFromIfId(ifId).get("hostName");
            Long startTime = Long.MAX_VALUE;
            Long endTime = Long.MIN_VALUE;

            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");

                while (itr.hasNext()) {
                    JSONObject outUnicastObj = new JSONObject();
                    JSONObject inUnicastObj = new JSONObject();
                    JSONObject outNonUnicastObj = new JSONObject();
                    JSONObject inNonUnicastObj = new JSONObject();

                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    deviceJsonObj.put("ifName", ifName);
                    deviceJsonObj.put("hostName", hostName);

                    outUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.OUT_UNICAST"));
                    outUnicastObj.put("ifId", ifId);
                    inUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.IN_UNICAST"));
                    inUnicastObj.put("ifId", ifId);
                    outNonUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.OUT_NONUNICAST"));
                    outNonUnicastObj.put("ifId", ifId);
                    inNonUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.IN_NONUNICAST"));
                    inNonUnicastObj.put("ifId", ifId);

                    JSONArray outUnicastGraphDataArr = new JSONArray();
                    JSONArray inUnicastGraphDataArr = new JSONArray();
                    JSONArray outNonUnicastGraphDataArr = new JSONArray();
                    JSONArray inNonUnicastGraphDataArr = new JSONArray();

                    Criteria criteria = new Criteria(new Column("DailyData", "IFID"), new Long(ifId), 0);
                    // Rows of this interface are picked from the shared data object by IFID.
                    Iterator dataItr = dataObj.getRows("DailyData", criteria);

                    while (dataItr.hasNext()) {

                        JSONObject gridJSONObj = new JSONObject();
                        JSONArray interfaceOutUnicastArr = new JSONArray();
                        JSONArray interfaceOutNonUnicastArr = new JSONArray();
                        JSONArray interfaceInUnicastArr = new JSONArray();
                        JSONArray interfaceInNonUnicastArr = new JSONArray();

                        Row dailyDataRow = (Row) dataItr.next();
                        String absTime = "" + dailyDataRow.get("START_TIME");
                        // START_TIME must parse as a long for every daily row, since none is
                        // skipped before this.
                        Long absTimeLong = Long.parseLong(absTime);
                        if (startTime > absTimeLong) {
                            startTime = absTimeLong;
                        }
                        if (endTime < absTimeLong) {
                            endTime = absTimeLong;
                        }
                        interfaceOutUnicastArr.put(absTimeLong);
                        interfaceOutNonUnicastArr.put(absTimeLong);
                        interfaceInUnicastArr.put(absTimeLong);
                        interfaceInNonUnicastArr.put(absTimeLong);

                        String outUnicastValue = "" + dailyDataRow.get("OUT_UNICAST_VALUE");
                        // Counts are parsed as long, so a fractional count stored in an aggregate
                        // row throws and ends the report.
                        if (IPAMAPIUtil.isNotNull(outUnicastValue)) {
                            interfaceOutUnicastArr.put(Long.parseLong(outUnicastValue));
                        }
                        String outNonUnicastValue = "" + dailyDataRow.get("OUT_BROADCAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(outNonUnicastValue)) {
                            interfaceOutNonUnicastArr.put(Long.parseLong(outNonUnicastValue));
                        }
                        String inUnicastValue = "" + dailyDataRow.get("IN_UNICAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(inUnicastValue)) {
                            interfaceInUnicastArr.put(Long.parseLong(inUnicastValue));
                        }
                        String inNonUnicastValue = "" + dailyDataRow.get("IN_BROADCAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(inNonUnicastValue)) {
                            interfaceInNonUnicastArr.put(Long.parseLong(inNonUnicastValue));
                        }

                        outUnicastGraphDataArr.put(interfaceOutUnicastArr);
                        inUnicastGraphDataArr.put(interfaceInUnicastArr);
                        outNonUnicastGraphDataArr.put(interfaceOutNonUnicastArr);
                        inNonUnicastGraphDataArr.put(interfaceInNonUnicastArr);

                        gridJSONObj.put("collectedtime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(absTime)));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_UNICAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(inUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(inNonUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_UNICAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(outUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(outNonUnicastValue));

                        deviceJsonGridArray.put(gridJSONObj);
                    }

                    outUnicastObj.put("data", outUnicastGraphDataArr);
                    deviceJsonArray.put(outUnicastObj);
                    inUnicastObj.put("data", inUnicastGraphDataArr);
                    deviceJsonArray.put(inUnicastObj);
                    outNonUnicastObj.put("data", outNonUnicastGraphDataArr);
                    deviceJsonArray.put(outNonUnicastObj);
                    inNonUnicastObj.put("data", inNonUnicastGraphDataArr);
                    deviceJsonArray.put(inNonUnicastObj);
                }

            }
            deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(startTime + "")));
            deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(endTime + "")));
            deviceJsonObj.put("GraphData", deviceJsonArray);
            deviceJsonObj.put("TrafficData", deviceJsonGridArray);
            // DailyData is the table for the summary, so getSummaryTablePacketData takes its
            // bounds from START_TIME.
            deviceJsonObj.put("Data", new JSONObject().put("trafficdata", getSummaryTablePacketData("DailyData", ifId)));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWInterfaceDailyPacketTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonObj;
    }
    
    /**
     * Function to get the Bandwidth management interface monthly traffic details
     * @param request {"ifID" : "an interface ID"}
     * @return deviceJsonObj {"startTime" : "Start time for monthly packets traffic", "endTime" : "End time for monthly packets traffic", "hostName" : "The host name", "ifName" : "The interface name", "TrafficData" : [{}...], "GraphData" : [{}...], "Data" : {"trafficdata" : [...]}}
     */
    public JSONObject getBWInterfaceMonthlyPacketTraffic(HttpServletRequest request)
    {
        // Monthly packet report from MonthlyData. It has the same shape as the daily one,
        // including [time, count] points and the four-series order.
        String ifId = request.getParameter("ifID");
        JSONObject deviceJsonObj = new JSONObject();
        try {
            JSONArray deviceJsonArray = new JSONArray();
            JSONArray deviceJsonGridArray = new JSONArray();
            // One-element ID array for the monthly query builder.
            SelectQuery selectQuery = BWMAPIGetQuery.getBWHostMonthlyDataSelectQuery(new Long[]{new Long(ifId)});
            DataObject dataObj = DataAccess.get(selectQuery);
            String hostName = "" + getBWHostNameFromIfId(ifId).get("hostName");
            Long startTime = Long.MAX_VALUE;
            Long endTime = Long.MIN_VALUE;
            // With no interface rows, the report still carries times, empty arrays and the
            // database summary.
            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject outUnicastObj = new JSONObject();
                    JSONObject inUnicastObj = new JSONObject();
                    JSONObject outNonUnicastObj = new JSONObject();
                    JSONObject inNonUnicastObj = new JSONObject();
                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    deviceJsonObj.put("ifName", ifName);
                    deviceJsonObj.put("hostName", hostName);
                    outUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.OUT_UNICAST"));
                    outUnicastObj.put("ifId", ifId);
                    inUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.IN_UNICAST"));
                    inUnicastObj.put("ifId", ifId);
                    outNonUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.OUT_NONUNICAST"));
                    outNonUnicastObj.put("ifId", ifId);
                    inNonUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.IN_NONUNICAST"));
                    inNonUnicastObj.put("ifId", ifId);
                    JSONArray outUnicastGraphDataArr = new JSONArray();
                    JSONArray inUnicastGraphDataArr = new JSONArray();
                    JSONArray outNonUnicastGraphDataArr = new JSONArray();
                    JSONArray inNonUnicastGraphDataArr = new JSONArray();
                    // comparator 0: equality on the interface id
                    Criteria criteria = new Criteria(new Column("MonthlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("MonthlyData", criteria);
                    while (dataItr.hasNext()) {
                        JSONObject gridJSONObj = new JSONObject();
                        JSONArray interfaceOutUnicastArr = new JSONArray();
                        JSONArray interfaceOutNonUnicastArr = new JSONArray();
                        JSONArray interfaceInUnicastArr = new JSONArray();
                        JSONArray interfaceInNonUnicastArr = new JSONArray();
                        Row monthlyDataRow = (Row) dataItr.next();
                        String absTime = "" + monthlyDataRow.get("START_TIME");
                        // Month start times widen the reported start and end.
                        Long absTimeLong = Long.parseLong(absTime);
                        if (startTime > absTimeLong) {
                            startTime = absTimeLong;
                        }
                        if (endTime < absTimeLong) {
                            endTime = absTimeLong;
                        }
                        interfaceOutUnicastArr.put(absTimeLong);
                        interfaceOutNonUnicastArr.put(absTimeLong);
                        interfaceInUnicastArr.put(absTimeLong);
                        interfaceInNonUnicastArr.put(absTimeLong);
                        String outUnicastValue = "" + monthlyDataRow.get("OUT_UNICAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(outUnicastValue)) {
                            // Present counts are parsed as long and appended after the time.
                            interfaceOutUnicastArr.put(Long.parseLong(outUnicastValue));
                        }
                        String outNonUnicastValue = "" + monthlyDataRow.get("OUT_BROADCAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(outNonUnicastValue)) {
                            interfaceOutNonUnicastArr.put(Long.parseLong(outNonUnicastValue));
                        }
                        String inUnicastValue = "" + monthlyDataRow.get("IN_UNICAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(inUnicastValue)) {
                            interfaceInUnicastArr.put(Long.parseLong(inUnicastValue));
                        }
                        String inNonUnicastValue = "" + monthlyDataRow.get("IN_BROADCAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(inNonUnicastValue)) {
                            interfaceInNonUnicastArr.put(Long.parseLong(inNonUnicastValue));
                        }
                        outUnicastGraphDataArr.put(interfaceOutUnicastArr);
                        inUnicastGraphDataArr.put(interfaceInUnicastArr);
                        outNonUnicastGraphDataArr.put(interfaceOutNonUnicastArr);
                        inNonUnicastGraphDataArr.put(interfaceInNonUnicastArr);
                        gridJSONObj.put("collectedtime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(absTime)));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_UNICAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(inUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(inNonUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_UNICAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(outUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(outNonUnicastValue));
                        deviceJsonGridArray.put(gridJSONObj);
                    }
                    outUnicastObj.put("data", outUnicastGraphDataArr);
                    deviceJsonArray.put(outUnicastObj);
                    inUnicastObj.put("data", inUnicastGraphDataArr);
                    deviceJsonArray.put(inUnicastObj);
                    outNonUnicastObj.put("data", outNonUnicastGraphDataArr);
                    deviceJsonArray.put(outNonUnicastObj);
                    inNonUnicastObj.put("data", inNonUnicastGraphDataArr);
                    deviceJsonArray.put(inNonUnicastObj);
                }
            }
            deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + startTime)));
            deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + endTime)));
            deviceJsonObj.put("GraphData", deviceJsonArray);
            deviceJsonObj.put("TrafficData", deviceJsonGridArray);
            // The summary comes from MonthlyData aggregates for this interface.
            deviceJsonObj.put("Data", new JSONObject().put("trafficdata", getSummaryTablePacketData("MonthlyData", ifId)));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWInterfaceMonthlyPacketTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonObj;
    }
    
    /**
     * Function to get the Bandwidth management interface yearly traffic details
     * @param request {"ifID" : "an interface ID"}
     * @return deviceJsonObj {"startTime" : "Start time for the yearly packets traffic", "endTime" : "End time for the yearly packets traffic", "hostName" : "The host name", "ifName" : "The interface name", "TrafficData" : [{}...], "GraphData" : [{}...], "Data" : {"trafficdata" : [...]}}
     */
    public JSONObject getBWInterfaceYearlyPacketTraffic(HttpServletRequest request)
    {
        // Yearly packet report from YearlyData, built like the monthly one, with START_TIME times
        // and a summary over YearlyData.
        String ifId = request.getParameter("ifID");
        JSONObject deviceJsonObj = new JSONObject();
        try {
            JSONArray deviceJsonArray = new JSONArray();
            JSONArray deviceJsonGridArray = new JSONArray();
            // One-element ID array for the yearly query builder.
            SelectQuery selectQuery = BWMAPIGetQuery.getBWHostYearlyDataSelectQuery(new Long[]{new Long(ifId)});
            DataObject dataObj = DataAccess.get(selectQuery);
            String hostName = "" + getBWHostNameFromIfId(ifId).get("hostName");
            Long startTime = Long.MAX_VALUE;
            Long endTime = Long.MIN_VALUE;
            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");
                while (itr.hasNext()) {
                    JSONObject outUnicastObj = new JSONObject();
                    JSONObject inUnicastObj = new JSONObject();
                    JSONObject outNonUnicastObj = new JSONObject();
                    JSONObject inNonUnicastObj = new JSONObject();
                    Row interfaceRow = (Row) itr.next();
                    String ifName = "" + interfaceRow.get("IFNAME");
                    deviceJsonObj.put("ifName", ifName);
                    deviceJsonObj.put("hostName", hostName);
                    outUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.OUT_UNICAST"));
                    outUnicastObj.put("ifId", ifId);
                    inUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.IN_UNICAST"));
                    inUnicastObj.put("ifId", ifId);
                    outNonUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.OUT_NONUNICAST"));
                    outNonUnicastObj.put("ifId", ifId);
                    inNonUnicastObj.put("seriesname", I18nUtil.getMsg("opu.views.IN_NONUNICAST"));
                    inNonUnicastObj.put("ifId", ifId);
                    JSONArray outUnicastGraphDataArr = new JSONArray();
                    JSONArray inUnicastGraphDataArr = new JSONArray();
                    JSONArray outNonUnicastGraphDataArr = new JSONArray();
                    JSONArray inNonUnicastGraphDataArr = new JSONArray();
                    // comparator 0: equality on the interface id
                    Criteria criteria = new Criteria(new Column("YearlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("YearlyData", criteria);
                    while (dataItr.hasNext()) {
                        JSONObject gridJSONObj = new JSONObject();
                        JSONArray interfaceOutUnicastArr = new JSONArray();
                        JSONArray interfaceOutNonUnicastArr = new JSONArray();
                        JSONArray interfaceInUnicastArr = new JSONArray();
                        JSONArray interfaceInNonUnicastArr = new JSONArray();
                        Row yearlyDataRow = (Row) dataItr.next();
                        String absTime = "" + yearlyDataRow.get("START_TIME");
                        // Year start times narrow the reported start and end.
                        Long absTimeLong = Long.parseLong(absTime);
                        if (startTime > absTimeLong) {
                            startTime = absTimeLong;
                        }
                        if (endTime < absTimeLong) {
                            endTime = absTimeLong;
                        }
                        interfaceOutUnicastArr.put(absTimeLong);
                        interfaceOutNonUnicastArr.put(absTimeLong);
                        interfaceInUnicastArr.put(absTimeLong);
                        interfaceInNonUnicastArr.put(absTimeLong);
                        String outUnicastValue = "" + yearlyDataRow.get("OUT_UNICAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(outUnicastValue)) {
                            // A present count is parsed as long and appended after the time.
                            interfaceOutUnicastArr.put(Long.parseLong(outUnicastValue));
                        }
                        String outNonUnicastValue = "" + yearlyDataRow.get("OUT_BROADCAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(outNonUnicastValue)) {
                            interfaceOutNonUnicastArr.put(Long.parseLong(outNonUnicastValue));
                        }
                        String inUnicastValue = "" + yearlyDataRow.get("IN_UNICAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(inUnicastValue)) {
                            interfaceInUnicastArr.put(Long.parseLong(inUnicastValue));
                        }
                        String inNonUnicastValue = "" + yearlyDataRow.get("IN_BROADCAST_VALUE");
                        if (IPAMAPIUtil.isNotNull(inNonUnicastValue)) {
                            interfaceInNonUnicastArr.put(Long.parseLong(inNonUnicastValue));
                        }
                        outUnicastGraphDataArr.put(interfaceOutUnicastArr);
                        inUnicastGraphDataArr.put(interfaceInUnicastArr);
                        outNonUnicastGraphDataArr.put(interfaceOutNonUnicastArr);
                        inNonUnicastGraphDataArr.put(interfaceInNonUnicastArr);
                        gridJSONObj.put("collectedtime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(absTime)));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_UNICAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(inUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(inNonUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_UNICAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(outUnicastValue));
                        gridJSONObj.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheckHyphen(outNonUnicastValue));
                        deviceJsonGridArray.put(gridJSONObj);
                    }
                    outUnicastObj.put("data", outUnicastGraphDataArr);
                    deviceJsonArray.put(outUnicastObj);
                    inUnicastObj.put("data", inUnicastGraphDataArr);
                    deviceJsonArray.put(inUnicastObj);
                    outNonUnicastObj.put("data", outNonUnicastGraphDataArr);
                    deviceJsonArray.put(outNonUnicastObj);
                    inNonUnicastObj.put("data", inNonUnicastGraphDataArr);
                    deviceJsonArray.put(inNonUnicastObj);
                }
            }
            deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + startTime)));
            deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + endTime)));
            deviceJsonObj.put("GraphData", deviceJsonArray);
            deviceJsonObj.put("TrafficData", deviceJsonGridArray);
            // The summary comes from YearlyData aggregates for this interface.
            deviceJsonObj.put("Data", new JSONObject().put("trafficdata", getSummaryTablePacketData("YearlyData", ifId)));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWInterfaceYearlyPacketTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonObj;
    }
	
	/**
	 * Database summary of packet counts for one interface: the max, min and average of the four
	 * count columns, returned as four rows in the order in unicast, in non-unicast, out unicast,
	 * out non-unicast. The select order gives cell indexes 0 for min time and 1 for max time, then
	 * max, min and avg triples at 2 to 4 (out unicast), 5 to 7 (out broadcast), 8 to 10 (in
	 * unicast) and 11 to 13 (in broadcast). Max and min are shown as text, and averages are
	 * rounded to two places, or "-" when isNotNull rejects them.
	 */
	public JSONArray getSummaryTablePacketData(String tableName,String ifID)
	{
		JSONArray summaryMapArr=new JSONArray();
		try
		{
			Column maxTimeColumn	=	new Column(tableName,"ABSOLUTE_TIME","MAX_TIME").maximum();
			maxTimeColumn.setColumnAlias("MAX_TIME");
			
			Column minTimeColumn	=	new Column(tableName,"ABSOLUTE_TIME","MIN_TIME").minimum();
			minTimeColumn.setColumnAlias("MIN_TIME");
			
			// BWCollectedData is timed by ABSOLUTE_TIME, and the aggregate tables by START_TIME.
			if(!tableName.equals("BWCollectedData"))
			{
				
				maxTimeColumn	=	new Column(tableName,"START_TIME","MAX_TIME").maximum();
				minTimeColumn	=	new Column(tableName,"START_TIME","MIN_TIME").minimum();
			}
			SelectQuery selquery	=	new SelectQueryImpl(new Table(tableName));
			// Min time is added before max time, which puts them at indexes 0 and 1 and the count
			// aggregates from index 2 on.
			selquery.addSelectColumn(minTimeColumn);
			selquery.addSelectColumn(maxTimeColumn);
			
			Column outUniMaxCol		=	new Column(tableName,"OUT_UNICAST_VALUE","OUT_UNI_MAX").maximum();
			outUniMaxCol.setColumnAlias("OUT_UNI_MAX");
			selquery.addSelectColumn(outUniMaxCol);
			Column outUniMinCol		=	new Column(tableName,"OUT_UNICAST_VALUE","OUT_UNI_MIN").minimum();
			outUniMinCol.setColumnAlias("OUT_UNI_MIN");
			selquery.addSelectColumn(outUniMinCol);
			Column outUniAvgCol		=	new Column(tableName,"OUT_UNICAST_VALUE","OUT_UNI_AVG").average();
			outUniAvgCol.setColumnAlias("OUT_UNI_AVG");
			selquery.addSelectColumn(outUniAvgCol);
			
			Column outNonUniMaxCol	=	new Column(tableName,"OUT_BROADCAST_VALUE","OUT_NONUNI_MAX").maximum();
			outNonUniMaxCol.setColumnAlias("OUT_NONUNI_MAX");
			selquery.addSelectColumn(outNonUniMaxCol);
			Column outNonUniMinCol	=	new Column(tableName,"OUT_BROADCAST_VALUE","OUT_NONUNI_MIN").minimum();
			outNonUniMinCol.setColumnAlias("OUT_NONUNI_MIN");
			selquery.addSelectColumn(outNonUniMinCol);
			Column outNonUniAvgCol	=	new Column(tableName,"OUT_BROADCAST_VALUE","OUT_NONUNI_AVG").average();
			outNonUniAvgCol.setColumnAlias("OUT_NONUNI_AVG");
			selquery.addSelectColumn(outNonUniAvgCol);
			
			Column inUniMaxCol		=	new Column(tableName,"IN_UNICAST_VALUE","IN_UNI_MAX").maximum();
			inUniMaxCol.setColumnAlias("IN_UNI_MAX");
			selquery.addSelectColumn(inUniMaxCol);
			Column inUniMinCol		=	new Column(tableName,"IN_UNICAST_VALUE","IN_UNI_MIN").minimum();
			inUniMinCol.setColumnAlias("IN_UNI_MIN");
			selquery.addSelectColumn(inUniMinCol);
			Column inUniAvgCol		=	new Column(tableName,"IN_UNICAST_VALUE","IN_UNI_AVG").average();
			inUniAvgCol.setColumnAlias("IN_UNI_AVG");
			selquery.addSelectColumn(inUniAvgCol);
			
			Column inNonUniMaxCol	=	new Column(tableName,"IN_BROADCAST_VALUE","IN_NONUNI_MAX").maximum();
			inNonUniMaxCol.setColumnAlias("IN_NONUNI_MAX");
			selquery.addSelectColumn(inNonUniMaxCol);
			Column inNonUniMinCol	=	new Column(tableName,"IN_BROADCAST_VALUE","IN_NONUNI_MIN").minimum();
			inNonUniMinCol.setColumnAlias("IN_NONUNI_MIN");
			selquery.addSelectColumn(inNonUniMinCol);
			Column inNonUniAvgCol	=	new Column(tableName,"IN_BROADCAST_VALUE","IN_NONUNI_AVG").average();
			inNonUniAvgCol.setColumnAlias("IN_NONUNI_AVG");
			selquery.addSelectColumn(inNonUniAvgCol);
			
			// ifID is converted to Long here, so a non-numeric ID throws and the method returns an
			// empty array after logging.
			selquery.setCriteria(new Criteria(new Column(tableName,"IFID"),new Long(ifID),QueryConstants.EQUAL));
			
			String selQuery=RelationalAPI.getInstance().getSelectSQL(selquery);
			TableModel tm = SQLQueryAPI.getAsTableModel(selQuery,null);
				
			if (tm != null)
			{	
				
				//OUT_UNI_MAX	OUT_UNI_MIN	OUT_UNI_AVG	OUT_NONUNI_MAX	OUT_NONUNI_MIN	OUT_NONUNI_AVG	IN_UNI_MAX	IN_UNI_MIN	IN_UNI_AVG	IN_NONUNI_MAX	IN_NONUNI_MIN	IN_NONUNI_AVG
				LinkedHashMap summaryDataMap=new LinkedHashMap();
				summaryDataMap.put("Traffic",I18nUtil.getMsg("opu.bwm.IN_UNICAST_NO_OF_PACKETS"));
				// The in unicast row reads indexes 8, 9 and 10.
				summaryDataMap.put("Max",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 8)));
				summaryDataMap.put("Min",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 9)));
				// new Double parses the average text, so text that isNotNull accepts but that is
				// not numeric throws, and the method returns only the rows already added.
				summaryDataMap.put("Avg",IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 10))?CommonUtil.roundDouble(new Double(""+tm.getValueAt(0, 10)),2):"-");
				summaryMapArr.put(summaryDataMap);
				
				summaryDataMap=new LinkedHashMap();
				summaryDataMap.put("Traffic",I18nUtil.getMsg("opu.bwm.IN_NON_UNICAST_NO_OF_PACKETS"));
				// The in non-unicast row reads indexes 11, 12 and 13.
				summaryDataMap.put("Max",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 11)));
				summaryDataMap.put("Min",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 12)));
				summaryDataMap.put("Avg",IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 13))?CommonUtil.roundDouble(new Double(""+tm.getValueAt(0, 13)),2):"-");
				summaryMapArr.put(summaryDataMap);
				
				summaryDataMap=new LinkedHashMap();
				summaryDataMap.put("Traffic",I18nUtil.getMsg("opu.bwm.OUT_UNICAST_NO_OF_PACKETS"));
				// The out unicast row reads indexes 2, 3 and 4.
				summaryDataMap.put("Max",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 2)));
				summaryDataMap.put("Min",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 3)));
				summaryDataMap.put("Avg",IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 4))?CommonUtil.roundDouble(new Double(""+tm.getValueAt(0, 4)),2):"-");
				summaryMapArr.put(summaryDataMap);
				
				summaryDataMap=new LinkedHashMap();
				summaryDataMap.put("Traffic",I18nUtil.getMsg("opu.bwm.OUT_NON_UNICAST_NO_OF_PACKETS"));
				// The out non-unicast row reads indexes 5, 6 and 7.
				summaryDataMap.put("Max",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 5)));
				summaryDataMap.put("Min",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 6)));
				summaryDataMap.put("Avg",IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 7))?CommonUtil.roundDouble(new Double(""+tm.getValueAt(0, 7)),2):"-");
				summaryMapArr.put(summaryDataMap);
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception occured in getSummaryTablePacketData() IN BWMAPIUtil.java || Exception : ",e);
		}
		return summaryMapArr;
	}
	
	
	/**
	 * Lists a host's interfaces with their in and out speed text, using
	 * getDeviceBandwidthDataQuery. When several BWCollectedData rows match an interface, each one
	 * overwrites the speed keys, so the last one iterated is what is returned. When none match,
	 * the speed keys are absent.
	 */
	public JSONArray getDeviceBandwidthData(HttpServletRequest request){

		String hostID=request.getParameter("hostId");
		JSONArray deviceJsonArray=new JSONArray();
		try{

			SelectQuery selectQuery=BWMAPIGetQuery.getDeviceBandwidthDataQuery(hostID);

			DataObject dataObj=DataAccess.get(selectQuery);

			if(dataObj!=null && (dataObj.size("BWInterfaces")>0) ){
				Iterator itr=dataObj.getRows("BWInterfaces");

				while(itr.hasNext()){
					JSONObject jsonObject=new JSONObject();

					Row interfaceRow=(Row)itr.next();
					String ifId=""+interfaceRow.get("ID");

					jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ID"), IPAMAPIUtil.getNullCheck(ifId));
					jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), IPAMAPIUtil.getNullCheck(""+interfaceRow.get("IFINDEX")));
					jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck(""+interfaceRow.get("IFNAME")));
					jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFSPEED"),IPAMAPIUtil.getNullCheck(getBaudRate(""+interfaceRow.get("IFSPEED"))));

					// Collected rows are matched to the interface by IFID in memory; a non-numeric
					// ID throws and ends the list.
					Criteria criteria=new Criteria(new Column("BWCollectedData","IFID"),new Long(ifId),QueryConstants.EQUAL);
					Iterator dataItr=dataObj.getRows("BWCollectedData", criteria);
					while(dataItr.hasNext()){

						Row bwCollectedDataRow=(Row)dataItr.next();
						// Speed text comes from convertSpeedVolume, using each row's own
						// TIME_INTERVAL.
						jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_RELATIVE_VALUE"), IPAMAPIUtil.getNullCheck(convertSpeedVolume(""+bwCollectedDataRow.get("IN_RELATIVE_VALUE"),""+bwCollectedDataRow.get("TIME_INTERVAL"))));
						jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_RELATIVE_VALUE"), IPAMAPIUtil.getNullCheck(convertSpeedVolume(""+bwCollectedDataRow.get("OUT_RELATIVE_VALUE"),""+bwCollectedDataRow.get("TIME_INTERVAL"))));
					}
					// The last poll time comes from the interface row, not from the collected
					// data.
					jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("LAST_POLL_TIME"), IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(""+interfaceRow.get("LAST_POLL_TIME"))));
					deviceJsonArray.put(jsonObject);

				}


			}
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getDeviceBandwidthData() in BWMAPIUtil.java ||  Exception :: {0}",ex);
			ex.printStackTrace();
		}
		return deviceJsonArray;
	}



	/**
	 * Looks up BandWidthHost.NAME by ID. Returns null when the ID matches no row or the lookup
	 * fails, and the text "null" when the row's NAME is null. Only the first matching row is used.
	 */
	public String getBWHostName(String hostID){
		String hostName=null;
		try{


			Criteria criteria=new Criteria(new Column("BandWidthHost","ID"),hostID,QueryConstants.EQUAL);
			DataObject dataObj=DataAccess.get("BandWidthHost",criteria);
			if(dataObj!=null && (dataObj.size("BandWidthHost")>0) ){
				Row bwHostRow=dataObj.getFirstRow("BandWidthHost");
				hostName=""+bwHostRow.get("NAME");
			}
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getBWHostName() in BWMAPIUtil.java ==>{0} ",ex);
			ex.printStackTrace();
		}
		return hostName;
	}

	/**
	 * Loads BandWidthHost and BWInterfaces for one interface ID and returns, as text, whichever of
	 * hostName, hostId and ifName it finds. Keys are added only for tables that have rows, so the
	 * map can be empty. Callers that concatenate map.get("hostName") then get the text "null".
	 */
	public LinkedHashMap getBWHostNameFromIfId(String ifId){
		LinkedHashMap hostNameMap=new LinkedHashMap();
		try{

			List tableList=new ArrayList();
			tableList.add("BandWidthHost");
			tableList.add("BWInterfaces");
			Criteria criteria=new Criteria(new Column("BWInterfaces","ID"),ifId,QueryConstants.EQUAL);
			DataObject dataObj=DataAccess.get(tableList,criteria);
			if(dataObj!=null){
				if( (dataObj.size("BandWidthHost")>0) ){
					Row bwHostRow=dataObj.getFirstRow("BandWidthHost");
					hostNameMap.put("hostName",""+bwHostRow.get("NAME"));
					hostNameMap.put("hostId",""+bwHostRow.get("ID"));
				}
				if( (dataObj.size("BWInterfaces")>0) ){
					Row bwInterfaceRow=dataObj.getFirstRow("BWInterfaces");
					hostNameMap.put("ifName",""+bwInterfaceRow.get("IFNAME"));
				}
			}
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getBWHostNameFromIfId() in BWMAPIUtil.java ==>{0} ",ex);
			ex.printStackTrace();
		}
		return hostNameMap;
	}

	/**
	 * Renames an interface. When ifSpeed is a digit string, it also sets IFSPEED and the
	 * BAUDRATE_IFSPEED text that BandWidthUtil.getBaudRate derives from it, so the two speed
	 * columns change together. IFNAME is set on every call from whatever ifName holds. Returns
	 * false when ifID is not a number or the update throws.
	 */
	public boolean updateBWInterfaceName(HttpServletRequest request){
		try{
			String ifId=request.getParameter("ifID");
			String ifName=request.getParameter("ifName");
			String ifSpeed=request.getParameter("ifSpeed");

			UpdateQuery updateQuery=new UpdateQueryImpl("BWInterfaces");
			updateQuery.setUpdateColumn("IFNAME",ifName);

			// isDigits rejects signs, decimals and exponents, so "-1" or "1e9" leave both speed
			// columns unchanged.
			if(IPAMAPIUtil.isNotNull(ifSpeed) && NumberUtils.isDigits(ifSpeed)){
				updateQuery.setUpdateColumn("IFSPEED",new Long(ifSpeed));
				updateQuery.setUpdateColumn("BAUDRATE_IFSPEED",BandWidthUtil.getBaudRate(new Long(ifSpeed)));
			}

			// The update is limited to the row whose ID equals ifID.
			Criteria criteria=new Criteria(new Column("BWInterfaces","ID"),new Long(ifId),QueryConstants.EQUAL);
			updateQuery.setCriteria(criteria);
			DataAccess.update(updateQuery);
			return true;

		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in updateBWInterfaceName() in BWMAPIUtil.java ==>{0} ",ex);
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Counts alerts by traffic type and severity from getBWMAlertsSummaryQuery, optionally for one
	 * host or one interface. Returns an IN row and an OUT row, each with WARNING, MAJOR, CRITICAL
	 * and TOTAL. Each model row is (count, traffic type, severity): traffic type 1 is IN and
	 * anything else OUT; severity 1 is WARNING, 2 MAJOR and anything else CRITICAL. Counts are
	 * assigned, not added, so one row per pair is expected. For example, rows (4,1,1), (2,1,3) and
	 * (5,2,2) give IN 4/0/2 with total 6, and OUT 0/5/0 with total 5.
	 */
	public JSONArray getBWMAlertsSummary(String hostId,String ifId){
		JSONArray summaryMapArr=new JSONArray();
		try{

			SelectQuery selQuery=BWMAPIGetQuery.getBWMAlertsSummaryQuery();

			// A host filter is applied only when hostId is given; it must be numeric or the Long
			// conversion throws.
			if(IPAMAPIUtil.isNotNull(hostId)){
				Criteria criteria=new Criteria(new Column("BWMonitorAlerts","HOSTID"),new Long(hostId),QueryConstants.EQUAL);
				selQuery.setCriteria(criteria);
			}
			if(IPAMAPIUtil.isNotNull(ifId)){
				Criteria criteria=new Criteria(new Column("BWMonitorAlerts","IFID"),new Long(ifId),QueryConstants.EQUAL);
				selQuery.setCriteria(criteria);
			}
			
			String selectQueryStr = RelationalAPI.getInstance().getSelectSQL(selQuery);
			TableModel tm = SQLQueryAPI.getAsTableModel(selectQueryStr,null);
			
			int inWarning=0;
			int inMajor=0;
			int inCritical=0;

			int outWarning=0;
			int outMajor=0;
			int outCritical=0;

			for(int i=0;i<tm.getRowCount();i++){

				// Both code cells are cast to Integer. A null traffic type or severity makes
				// equals throw, and the method then returns an empty array.
				Integer trafficType=(Integer)tm.getValueAt(i,1);
				Integer severityType=(Integer)tm.getValueAt(i,2);

				if(trafficType.equals(new Integer(1))){
					if(severityType.equals(new Integer(1))){
						inWarning=Integer.parseInt(""+tm.getValueAt(i,0));
					}else if(severityType.equals(new Integer(2))){
						inMajor=Integer.parseInt(""+tm.getValueAt(i,0));
					}else{
						inCritical=Integer.parseInt(""+tm.getValueAt(i,0));
					}
				}else{
					if(severityType.equals(new Integer(1))){
						outWarning=Integer.parseInt(""+tm.getValueAt(i,0));
					}else if(severityType.equals(new Integer(2))){
						outMajor=Integer.parseInt(""+tm.getValueAt(i,0));
					}else{
						outCritical=Integer.parseInt(""+tm.getValueAt(i,0));
					}
				}
			}

			// The totals are computed here from the three severities rather than read from the
			// query.
			LinkedHashMap summaryDataMap=new LinkedHashMap();
			summaryDataMap.put("Traffic",I18nUtil.getMsg("IN"));
			summaryDataMap.put("WARNING",inWarning);
			summaryDataMap.put("MAJOR",inMajor);
			summaryDataMap.put("CRITICAL",inCritical);
			summaryDataMap.put("TOTAL",(inWarning+inMajor+inCritical));
			summaryMapArr.put(summaryDataMap);

			summaryDataMap=new LinkedHashMap();
			summaryDataMap.put("Traffic",I18nUtil.getMsg("OUT"));
			summaryDataMap.put("WARNING",outWarning);
			summaryDataMap.put("MAJOR",outMajor);
			summaryDataMap.put("CRITICAL",outCritical);
			summaryDataMap.put("TOTAL",(outWarning+outMajor+outCritical));
			summaryMapArr.put(summaryDataMap);

		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getBwmAlertsSummary() in BWMAPIUtil.java || Exception : ",ex);
			ex.printStackTrace();
		}
		return summaryMapArr;
	}
}
