/*
 * Loads the inventory report column catalogue from an XML file into a singleton once, then serves
 * it to report grids, column pickers and criteria editors, and turns stored device filters into
 * query criteria. Column ids tie the parts together: the same id keys column_map, is the alias of
 * each select column in getAdvReportSQ, and is the model name in getColumnsForGrid.
 * addDeviceFilter saves a filter in one of two forms: a stored select query holding chosen
 * resource or group ids, or an expression over numbered conditions. getResourceCriteria reads
 * filters back; for expressions it tokenizes with getCriteriaExpression and builds a CriteriaNode
 * tree that yields one combined Criteria. Device, group and expression filters are narrowed to the
 * resources the login may see and returned as an IN criteria on NCMResource.RESOURCEID.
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
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Singleton whose column metadata is read only in the constructor. column_map and the three lists
 * change only there. The report and filter methods query the database afresh on each call.
 */
public class NCMInventoryColumnMgr {

    static final Logger LOGGER = Logger.getLogger(NCMInventoryColumnMgr.class.getName());
    private static NCMInventoryColumnMgr columnMgr = null;
    /**
     * Keyed by COLUMN_ID from the XML. Each value holds column_id, table_name, column_name,
     * column_alias (equal to the id), default_displayname, data_type, render_type and
     * condition_type. Columns with option elements also hold options_list. A later element with
     * the same id replaces an earlier one.
     */
    private HashMap<String, HashMap> column_map = new HashMap<>();
    /**
     * Columns whose grid model gets search set to false in getColumnsForGrid; every other column
     * gets an empty string there.
     */
    private ArrayList search_disabled_dolumns = new ArrayList();
    /**
     * Columns whose grid model gets sortable set to false in getColumnsForGrid; the rest get an
     * empty string.
     */
    private ArrayList sorting_disabled_dolumns = new ArrayList();
    /**
     * Ids whose display name in the column pickers may come from
     * SystemProperties.getCustomColumnName instead of the XML default.
     */
    private ArrayList custom_column_ids = new ArrayList();

    /**
     * The XML is parsed before the lists are filled. A parse failure is only logged, so the
     * instance is still built, holding whatever columns were read before the failure.
     */
    private NCMInventoryColumnMgr() {
        initColumnDetails();
        //search and sort disabled colmns
        search_disabled_dolumns.add("backup_status");
        search_disabled_dolumns.add("startup_conflict");
        search_disabled_dolumns.add("running_conflict");
        search_disabled_dolumns.add("oper_status");
        search_disabled_dolumns.add("managed");
        search_disabled_dolumns.add("probe_name");
        search_disabled_dolumns.add("cred_validity");
        search_disabled_dolumns.add("syslog_status");

        sorting_disabled_dolumns.add("probe_name");
        //custom columns
        custom_column_ids.add("cc1");
        custom_column_ids.add("cc2");
        custom_column_ids.add("cc3");
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. The XML file
     * is therefore read once per class loading, and later edits to it are not seen by this
     * instance.
     */
    public static NCMInventoryColumnMgr getInstance() {
        if (columnMgr == null) {
            columnMgr = new NCMInventoryColumnMgr();
        }
        return columnMgr;
    }

    private void initColumnDetails() {
        DocumentBuilder builder = XmlUtil.getSafeDocumentBuilder();
        // The file sits under the server.home system property, in conf/ncm. If that property is
        // unset, string concatenation makes the path begin with the text null.
        String filePath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "ncm";
        try {
            Document document  = builder.parse(new File(filePath + File.separator + "NCMInventoryColumnDetails.xml"));
            // Only element children of the root are treated as columns. Text and comment nodes
            // between them are skipped by the instanceof check below.
            NodeList nodeList  = ((Element) ((Node) document.getDocumentElement())).getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node instanceof Element) {
                    NamedNodeMap gridAttr = node.getAttributes();
                    String column_id = getAttributeValue(gridAttr, "COLUMN_ID");
                    String table_name = getAttributeValue(gridAttr, "TABLE_NAME");
                    String column_name = getAttributeValue(gridAttr, "COLUMN_NAME");
                    String default_displayname = getAttributeValue(gridAttr, "DEFAULT_DISPLAYNAME");
                    // The raw DEFAULT_DISPLAYNAME attribute is passed through NmsUtil.GetString
                    // before storing, so later readers of default_displayname get the converted
                    // text.
                    default_displayname = NmsUtil.GetString(default_displayname);
                    // Missing DATA_TYPE, RENDER_TYPE or CONDITION_TYPE attributes default to
                    // STRING. This keeps render_type non-null for the string switch in
                    // getInvColumnFormatter.
                    String data_type = getAttributeValue(gridAttr, "DATA_TYPE", "STRING");
                    String render_type = getAttributeValue(gridAttr, "RENDER_TYPE", "STRING");
                    String condition_type = getAttributeValue(gridAttr, "CONDITION_TYPE", "STRING");

                    HashMap column_details = new HashMap();
                    column_details.put("column_id", column_id);
                    column_details.put("table_name", table_name);
                    column_details.put("column_name", column_name);
                    column_details.put("column_alias", column_id);
                    column_details.put("default_displayname", default_displayname);
                    column_details.put("data_type", data_type);
                    column_details.put("render_type", render_type);

                    column_details.put("condition_type", condition_type);
                    if (node.hasChildNodes()) {
                        NodeList gridChildren = node.getChildNodes();
                        for (int j = 0; j < gridChildren.getLength(); j++) {
                            Node cNode = gridChildren.item(j);
                            if (cNode instanceof Element) {
                                // Only a child named RendderDetails, in any letter case, supplies
                                // options. Each of its element children becomes one option map
                                // holding key, value and an integer order.
                                if ("RendderDetails".equalsIgnoreCase(cNode.getNodeName())) {
                                    List options_list = new ArrayList();
                                    NodeList column_options = cNode.getChildNodes();
                                    for (int k = 0; k < column_options.getLength(); k++) {
                                        Node column_option = column_options.item(k);
                                        if (column_option instanceof Element) {
                                            NamedNodeMap map = column_option.getAttributes();
                                            Map option = new HashMap();

                                            String option_key = getAttributeValue(map, "OPTION_KEY");
                                            String option_value = getAttributeValue(map, "OPTION_VALUE");
                                            String order = getAttributeValue(map, "ORDER");
                                            option.put("option_key", option_key);
                                            option.put("option_value", option_value);
                                            // ORDER must parse as an integer. A missing or
                                            // non-numeric value throws, the outer catch logs it,
                                            // and no further columns are read. Columns already put
                                            // into column_map stay.
                                            option.put("order", Integer.parseInt(order));
                                            options_list.add(option);
                                        }
                                    }
                                    // Options are reordered on their integer order field by
                                    // RESTApiQueryUtil before being stored with the column.
                                    options_list = RESTApiQueryUtil.getInstance().sortByIntgerComparator(options_list, "order", true);
                                    column_details.put("options_list", options_list);
                                }
                            }
                        }
                    }
                    column_map.put(column_id, column_details);
                }
            }
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Error while parsing grid details xml", exp);
        }
    }

    /**
     * Returns default_value only when the attribute is absent. An attribute that is present but
     * has an empty value stays empty.
     */
    private String getAttributeValue(NamedNodeMap map, String attributeName, String default_value) {
        String val = getAttributeValue(map, attributeName);
        if (val == null) {
            val = default_value;
        }
        return val;
    }

    /**
     * Returns the attribute's text, or null when the element has no attribute of that name.
     */
    private String getAttributeValue(NamedNodeMap map, String attributeName) {
        Node node = map.getNamedItem(attributeName);
        if (node != null) {
            return node.getNodeValue();
        }
        return null;
    }

    /**
     * Returns the report's column ids in their stored ORDER. If getReportColumns failed, its map
     * is empty and this returns null.
     */
    public List<String> getSelectedColumnsForReport(Long report_id) {
        Map<String, Object> reports_columns = getReportColumns(report_id);
        return (List<String>) reports_columns.get("report_columns");
    }

    public List<HashMap> getFilteredInvColumns(Long report_id) {
        List<String> column_ids = getSelectedColumnsForReport(report_id);
        return getFilteredInvColumns(column_ids);
    }

    /**
     * Keeps the caller's order and returns one id/name pair per id; each id must be a key loaded
     * from the XML. For the custom ids cc1 to cc3, the name may be replaced by the one from
     * SystemProperties.getCustomColumnName.
     */
    public List<HashMap> getFilteredInvColumns(List<String> column_ids) {
        List<HashMap> return_map = new ArrayList<>();
        for (String column_id : column_ids) {
            HashMap column_details = column_map.get(column_id);
            String display_name = (String) column_details.get("default_displayname");
            if (custom_column_ids.contains(column_id)) {
                String column_name = SystemProperties.getInstance().getCustomColumnName(column_id);
                display_name = (column_name == column_id) ? display_name : column_name;
            }
            HashMap return_column = new HashMap();
            return_column.put("id", column_id);
            return_column.put("name", display_name);
            return_map.add(return_column);
        }
        return return_map;
    }

    /**
     * Lists the columns not yet chosen, for a column picker. Ids in sel_column_ids are skipped.
     * probe_name appears only when NCMEEUtil reports a valid installation and the server role is
     * 1. column_map is a HashMap with no stable key order, so the result is sorted on name before
     * it is returned.
     */
    public List<HashMap> getAllInvColumns(List sel_column_ids) {
        List<HashMap> return_map = new ArrayList<>();
        for (String column_id : column_map.keySet()) {
            if (sel_column_ids.contains(column_id)) {
                continue;
            }
            if(column_id.equalsIgnoreCase("probe_name") && (!(NCMEEUtil.getInstance().isValidInstallation()) || NmsUtil.getServerRole() != 1)) {
            	continue;
            }
            HashMap column_details = column_map.get(column_id);
            HashMap return_column = new HashMap();
            return_column.put("id", column_id);
            String display_name = (String) column_details.get("default_displayname");
            if (custom_column_ids.contains(column_id)) {
                String column_name = SystemProperties.getInstance().getCustomColumnName(column_id);
                display_name = (column_name == column_id) ? display_name : column_name;
            }
            return_column.put("name", display_name);
            return_map.add(return_column);
        }
        return_map = RESTApiQueryUtil.getInstance().sortByStringComparator(return_map, "name", true);
        return return_map;
    }

    /**
     * Grid columns for a saved report, using the stored display names. getReportColumns has
     * already filled blank names from the XML defaults where the id is known.
     */
    public HashMap getColumnsForGrid(Long report_id) {
        Map<String, Object> reports_columns = getReportColumns(report_id);
        List<String> column_ids = (List<String>) reports_columns.get("report_columns");
        HashMap<String, String> display_name_map = (HashMap<String, String>) reports_columns.get("column_name_map");
        return getColumnsForGrid(column_ids, display_name_map);
    }

    /**
     * Builds column_names and column_models as parallel lists, index for index, for a grid. Both
     * start with a hidden id column that has an empty name, then hold one entry per id in the
     * given order. Example: two ids whose second is oper_status give four names and four models.
     * These are the empty id name, the two display names, and a last empty name for the hidden
     * OPERATIONTYPE model.
     */
    public HashMap getColumnsForGrid(List<String> column_ids, HashMap<String, String> display_name_map) {
        HashMap retrun_map = new HashMap();
        List<String> column_names = new ArrayList<>();
        column_names.add("");
        List<HashMap> column_models = new ArrayList<>();
        HashMap column_model = new HashMap();
        column_model.put("classes", "");
        column_model.put("displayName", "");
        column_model.put("formatter", "");
        column_model.put("hidden", true);
        column_model.put("hidedlg", true);
        column_model.put("index", "id");
        column_model.put("name", "id");
        column_model.put("search", "");
        column_model.put("searchtype", "");
        column_model.put("sortable", "");
        column_models.add(column_model);

        boolean last_operation_status = false;
        for (String column_id : column_ids) {
            // Only noted here, so the hidden OPERATIONTYPE column can be appended after the loop;
            // this column's own entry is built like any other.
            if ("oper_status".equalsIgnoreCase(column_id)) {
                last_operation_status = true;
            }
            String display_name = display_name_map.get(column_id);
            HashMap column_details = column_map.get(column_id);
            // A null or blank name from display_name_map falls back to the XML default, so the map
            // may lack an id. The id itself must still be a key of column_map.
            if ((display_name == null) || (display_name.trim().equals(""))) {
                display_name = (String) column_details.get("default_displayname");
            }

            column_names.add(display_name);
            column_model = new HashMap();
            column_model.put("classes", "");
            column_model.put("displayName", display_name);
            column_model.put("formatter", getInvColumnFormatter((String) column_details.get("render_type")));
            column_model.put("hidden", false);
            // The index joins table and column with a double underscore. The name is the alias,
            // which equals the id and matches the alias getAdvReportSQ gives the select column, so
            // grid rows line up with query results.
            column_model.put("index", (String) column_details.get("table_name") + "__" + (String) column_details.get("column_name"));
            column_model.put("name", (String) column_details.get("column_alias"));
            // The search and sortable flags are either false or an empty string. Consumers must
            // therefore not read them as plain booleans.
            column_model.put("search", (search_disabled_dolumns.contains(column_id)) ? false : "");
            column_model.put("searchtype", "");
            column_model.put("sortable", (sorting_disabled_dolumns.contains(column_id)) ? false : "");
            column_models.add(column_model);
        }
        // The hidden OPERATIONTYPE column goes after every visible column, and only when
        // oper_status was among the ids.
        if (last_operation_status) {
            column_names.add("");
            column_model = new HashMap();
            column_model.put("classes", "");
            column_model.put("displayName", "");
            column_model.put("formatter", "");
            column_model.put("hidden", true);
            column_model.put("hidedlg", true);
            column_model.put("index", "OPERATIONTYPE");
            column_model.put("name", "OPERATIONTYPE");
            column_model.put("search", "");
            column_model.put("searchtype", "");
            column_model.put("sortable", "");
            column_models.add(column_model);
        }
        retrun_map.put("column_names", column_names);
        retrun_map.put("column_models", column_models);
        return retrun_map;
    }

    /**
     * Maps a render type from the XML to a formatter name. STARTUP_CONFLICT and BASELINE_CONFLICT
     * share healthConfigFormatter. IMAGE_FILENAME, and any unlisted type such as the default
     * STRING, give an empty string. A null render_type throws NullPointerException from the string
     * switch.
     */
    public String getInvColumnFormatter(String render_type) {
        String formatter = "";
        switch (render_type) {
            case "DATE" :
                formatter = "formatDate"; break;
            case "BACKUP_STATUS" :
                formatter = "ncm_backup_status"; break;
            case "COMPLIANCE_STATUS" :
                formatter = "ncm_compliance_status"; break;
            case "STARTUP_CONFLICT" :
                formatter = "healthConfigFormatter"; break;
            case "BASELINE_CONFLICT" :
                formatter = "healthConfigFormatter"; break;
            case "OPERATION_STATUS" :
                formatter = "lastoperStatusFormatter1"; break;
            case "MANAGED_STATUS" :
                formatter = "ncm_managed_status"; break;
            case "IMAGE_FILENAME" :
                formatter = ""; break;
            case "CRED_STATUS" :
                formatter = "credentialReport"; break;
            default :
                break;
        }
        return formatter;
    }

    /**
     * Columns offered in the criteria editor, each with id, name and condition_type; DISABLED
     * columns are dropped. For SELECTION columns the options are read from the database through
     * getSortedList, and because putIfAbsent runs afterwards they take priority over any XML
     * options. Other columns carry the XML options_list, which is null when the XML gave none. The
     * result is sorted on name.
     */
    public List<HashMap> getAllColumnsForCriteria() {
        List<HashMap> return_list = new ArrayList<>();
        for (String column_id : column_map.keySet()) {
            HashMap column_details = column_map.get(column_id);
            HashMap return_column = new HashMap();
            return_column.put("id", column_id);
            return_column.put("name", column_details.get("default_displayname"));
            String condition_type = (String) column_details.get("condition_type");
            return_column.put("condition_type", column_details.get("condition_type"));
            if ("SELECTION".equalsIgnoreCase(condition_type)) {
                String table_name = (String) column_details.get("table_name");
                String column_name = (String) column_details.get("column_name");
                return_column.put("options_list", getSortedList(table_name, column_name, true));
            } else if ("DISABLED".equalsIgnoreCase(condition_type)){
                continue;
            }
            return_column.putIfAbsent("options_list", column_details.get("options_list"));
            return_list.add(return_column);
        }
        return_list = RESTApiQueryUtil.getInstance().sortByStringComparator(return_list, "name", true);
        return return_list;
    }

    /**
     * Base query from NCMResource, used both for report rows and for resolving expression filters.
     * Report and condition columns are addressed by the table name stored in column_map, so a new
     * column needs its table joined here. The device template, vendor and personality tables are
     * reached through NCMResourcesInfo with join type 2. The state tables, custom columns,
     * protocol chain and syslog tracking hang off NCMResource with type 1. Only RESOURCEID is
     * selected; callers add the rest.
     */
    public SelectQuery getAdvReportPlainQuery() {
        SelectQuery select_query = new SelectQueryImpl(new Table("NCMResource"));
        select_query.addSelectColumn(new Column("NCMResource", "RESOURCEID"));

        Join join4 = new Join("NCMResource","NCMResourcesInfo",new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"},2);
        select_query.addJoin(join4);
        Join join5 = new Join("NCMResourcesInfo","NCMDeviceTemplate",new String[] {"DEVICETEMPLATEID"},new String[] {"DEVICETEMPLATEID"},2);
        select_query.addJoin(join5);

        Join join6 = new Join("NCMDeviceTemplate","NCMVendorDevice",new String[] {"DEVICETEMPLATEID"},new String[] {"DEVICETEMPLATEID"},2);
        select_query.addJoin(join6);
        Join join7 = new Join("NCMVendorDevice","NCMVendor",new String[] {"VENDORID"},new String[] {"VENDORID"},2);
        select_query.addJoin(join7);

        join6 = new Join("NCMDeviceTemplate","NCMDevicePersonality",new String[] {"DEVICETEMPLATEID"},new String[] {"DEVICETEMPLATEID"},2);
        select_query.addJoin(join6);
        join6 = new Join("NCMDevicePersonality","NCMPersonality",new String[] {"PERSONALITYID"},new String[] {"PERSONALITYID"},2);
        select_query.addJoin(join6);

        Join join10 = new Join("NCMResource","NCMResourceCustomColumn",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
        select_query.addJoin(join10);
        Join join11 = new Join("NCMResource","NCMManagedStateHolder",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
        select_query.addJoin(join11);
        join11 = new Join("NCMResource","NCMBackupStateHolder",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
        select_query.addJoin(join11);
        join11 = new Join("NCMResource","NCMResourcesConfConflict",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
        select_query.addJoin(join11);
        join11 = new Join("NCMResource","NCMBaseRunningConflict",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
        select_query.addJoin(join11);
        join11 = new Join("NCMResource","NCMResourceCompStatus",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
        select_query.addJoin(join11);
        join11 = new Join("NCMResource","NCMCredentialValidity",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
        select_query.addJoin(join11);
        join11 = new Join("NCMResource","NCMDeviceEOL",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
        select_query.addJoin(join11);
        join11 = new Join("NCMResource","NCMOperationStateHolder",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
        select_query.addJoin(join11);
        join5 = new Join("NCMResource","NCMResourcesProtocol",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
        select_query.addJoin(join5);
        join6 = new Join("NCMResourcesProtocol","NCMProtocolCombination",new String[] {"DEVICEPROTOCOLID"},
                new String[] {"DEVICEPROTOCOLID"},1);
        select_query.addJoin(join6);
        
        join6 = new Join("NCMResource","NCMSyslogTrackingState",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
        select_query.addJoin(join6);   
        return select_query;
    }

    /**
     * Adds one select column per id onto the base query, aliased by the id, then sets the report's
     * filter as the criteria. A null criteria from getResourceCriteria becomes an NCMException;
     * that null covers lookup failures and a report without a filter row.
     */
    public SelectQuery getAdvReportSQ(Long report_id, List<String> column_ids, Long login_id) throws DataAccessException, NCMException {
        SelectQuery select_query = getAdvReportPlainQuery();
        for (String column_id : column_ids) {
            HashMap column_details = column_map.get(column_id);
            if ("oper_status".equalsIgnoreCase(column_id)) {
                // Added alongside oper_status, so each row also carries the operation type under
                // the alias oper_type.
                select_query.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONTYPE", "oper_type"));
            }
            // probe_name gets no select column here, although getColumnsForGrid still builds a
            // grid column for it.
            if ("probe_name".equalsIgnoreCase(column_id)) {
                continue;
            }
            String table_name = (String) column_details.get("table_name");
            String column_name = (String) column_details.get("column_name");
            select_query.addSelectColumn(new Column(table_name, column_name, column_id));
        }
        Map<String, Object> report_details = getAdvReportDetails(report_id);
        String filter_type = (String) report_details.get("filter_type");
        Long filter_id = (Long) report_details.get("filter_id");
        Criteria filter_criteria = getResourceCriteria(filter_id, filter_type, login_id);
        if (filter_criteria == null) {
            throw new NCMException("Invalid Criteria or Expression found.");
        }
        select_query.setCriteria(filter_criteria);
        return select_query;
    }

    /**
     * Looks up the filter's stored type first. When no filter row exists, the type is empty and
     * the other overload runs its expression branch.
     */
    public Criteria getResourceCriteria(Long filter_id, Long login_id) {
        Map filter_details = getFilterBasicDetails(filter_id, login_id);
        String filter_type = (String) filter_details.get("filter_type");
        return getResourceCriteria(filter_id, filter_type, login_id);
    }

    /**
     * Resolves a stored filter to an IN criteria on NCMResource.RESOURCEID, with operator 8, the
     * number getCondition gives IN. Only ids present in the login's available resources are kept.
     * Device and device_group filters read a stored select query; other types take the expression
     * path. Any exception, including a missing query id or expression, is logged and null is
     * returned. The finally block closes the last data set and the connection.
     */
    public Criteria getResourceCriteria(Long filter_id, String filter_type, Long login_id) {
        RelationalAPI relapi = RelationalAPI.getInstance();
        java.sql.Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            // Resources the login may see, keyed by resource id; every branch filters its ids
            // against these keys.
            HashMap all_devices = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(login_id);
            if (filter_type.equalsIgnoreCase("device") || filter_type.equalsIgnoreCase("device_group") || filter_type.equalsIgnoreCase("tags")) {
                SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceQueryFilters"));
                sq.addSelectColumn(new Column("NCMDeviceQueryFilters", "QUERYID"));
                Criteria criteria = new Criteria(new Column("NCMDeviceQueryFilters", "FILTER_ID"), filter_id, 0);
                sq.setCriteria(criteria);
                ds = relapi.executeQuery(sq, conn);
                // Starts at -1, so with no matching row -1 is passed to QueryUtil.getSelectQuery.
                // The null check below only catches a row whose QUERYID is null.
                Long query_id = -1L;
                if (ds.next()) {
                    query_id = (Long)ds.getValue("QUERYID");
                }
                if (query_id == null) {
                    throw new NCMException("Filter selection query id is missing. For Device, DeviceGroup and Tags based filters, SelectQuery ID is mandatory");
                }
                SelectQuery select_query = QueryUtil.getSelectQuery(query_id);
                Criteria filter_criteria = select_query.getCriteria();
                // The stored query is the one populateFilterDO saved. Its criteria value is the
                // Long array of chosen resource or device group ids.
                Long[] ids = (Long[])(Long[])filter_criteria.getValue();
                switch (filter_type) {
                    case "device":
                        List<Long> resource_ids = new ArrayList<>();
                        for (Long resource_id : ids) {
                            if (all_devices.containsKey(resource_id)) {
                                resource_ids.add(resource_id);
                            }
                        }
                        // Ids the user cannot access simply drop out. An empty list still yields
                        // an IN criteria with no values.
                        return new Criteria(new Column("NCMResource", "RESOURCEID"), resource_ids.toArray(), 8);
                    case "device_group":
                        // Each chosen group the user may see is expanded into its member resources
                        // through ComplianceUtil, keeping only members found in all_devices. The
                        // list is not de-duplicated, so a resource in two chosen groups appears
                        // twice.
                        HashMap all_devicegroup_map = NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(login_id, false);
                        List<Long> resource_ids_fordg = new ArrayList<>();
                        for (Long dg_id : ids) {
                            if (all_devicegroup_map.containsKey(dg_id)) {
                                long[] resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(dg_id, login_id);
                                for (long res_id : resArray) {
                                    if (all_devices.containsKey(res_id)) {
                                        resource_ids_fordg.add(res_id);
                                    }
                                }
                            }
                        }
                        return new Criteria(new Column("NCMResource", "RESOURCEID"), resource_ids_fordg.toArray(), 8);
                }
            } else {
                SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceFilters"));
                sq.addSelectColumn(new Column("NCMCriteriaExpression", "FILTER_EXPRESSION"));
                Join join = new Join("NCMDeviceFilters", "NCMCriteriaExpression", new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, 2);
                sq.addJoin(join);
                Criteria criteria = new Criteria(new Column("NCMDeviceFilters", "FILTER_ID"), filter_id, 0);
                sq.setCriteria(criteria);
                ds = relapi.executeQuery(sq, conn);
                String criteria_expression = "";
                if (ds.next()) {
                    criteria_expression = (String)ds.getValue("FILTER_EXPRESSION");
                }
                // A null or blank expression raises NCMException; the catch below logs it and null
                // is returned.
                if (criteria_expression == null || "".equals(criteria_expression.trim())) {
                    throw new NCMException("Filter criteria expression is missing. For Criteria based filters, expression is mandatory");
                }
                sq = new SelectQueryImpl(new Table("NCMDeviceFilters"));
                sq.addSelectColumn(new Column("NCMCriteriaConditions", "COLUMN_ID"));
                sq.addSelectColumn(new Column("NCMCriteriaConditions", "CONDITION_NUMBER"));
                sq.addSelectColumn(new Column("NCMCriteriaConditions", "CONDITION"));
                sq.addSelectColumn(new Column("NCMCriteriaConditions", "VALUE"));
                sq.addSelectColumn(new Column("NCMCriteriaConditions", "COMPARATOR"));
                join = new Join("NCMDeviceFilters", "NCMCriteriaConditions", new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, 2);
                sq.addJoin(join);
                // Sorted on CONDITION_NUMBER. The map below is keyed by that Integer, which is the
                // number the expression text refers to; populateFilterDO writes 1, 2, 3 and so on
                // in list order.
                sq.addSortColumn(new SortColumn(new Column("NCMCriteriaConditions", "CONDITION_NUMBER"), true));
                criteria = new Criteria(new Column("NCMDeviceFilters", "FILTER_ID"), filter_id, 0);
                sq.setCriteria(criteria);
                // The previous data set is closed before ds is reused, since finally closes only
                // the last one.
                NCMServerUtil.closeDataSet(ds);
                ds = relapi.executeQuery(sq, conn);
                HashMap criteria_map = new HashMap();
                while (ds.next()) {
                    HashMap<String, String> criteria_info = new HashMap();
                    criteria_info.put("column_id", (String)ds.getValue("COLUMN_ID"));
                    criteria_info.put("condition", (String)ds.getValue("CONDITION"));
                    Integer row_number = (Integer)ds.getValue("CONDITION_NUMBER");
                    String value = (String)ds.getValue("VALUE");
                    String comparator = (String)ds.getValue("COMPARATOR");
                    // For IN comparators the value is parsed as a JSON array and written back.
                    // Malformed JSON throws here, and the whole filter then resolves to null.
                    if ("IN".equalsIgnoreCase(comparator)) {
                        JSONArray valueJSON = new JSONArray(value);
                        value = valueJSON.toString();
                    }
                    criteria_info.put("value", value);
                    criteria_info.put("comparator", comparator);
                    criteria_map.put(row_number, criteria_info);
                }
                // Example: expression (1 AND 2) OR 3 with three stored conditions becomes the
                // tokens ( 1 AND 2 ) OR 3. The tree turns them into one Criteria, and the base
                // query run with it lists the matching RESOURCEID values.
                List criteria_tokens = getCriteriaExpression(criteria_expression, criteria_map);
                CriteriaNode criteria_node = new CriteriaNode(criteria_tokens);
                Criteria res_criteria = criteria_node.getCriteria(criteria_map);
                // The base query is reused so that condition columns from any of its joined tables
                // resolve.
                SelectQuery res_select_query = getAdvReportPlainQuery();
                res_select_query.setCriteria(res_criteria);
                NCMServerUtil.closeDataSet(ds);
                ds = relapi.executeQuery(res_select_query, conn);
                List<Long> res_ids = new ArrayList<>();
                while (ds.next()) {
                    res_ids.add((Long)ds.getValue("RESOURCEID"));
                }
                // Matching ids are narrowed to the login's available resources, as in the device
                // branch.
                List<Long> resource_ids = new ArrayList<>();
                for (Long resource_id : res_ids) {
                    if (all_devices.containsKey(resource_id)) {
                        resource_ids.add(resource_id);
                    }
                }
                        return new Criteria(new Column("NCMResource", "RESOURCEID"), resource_ids.toArray(), 8);
            }
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Exception is:", exp);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return null;
    }

    /**
     * Splits the expression into tokens: brackets, condition numbers as strings, and AND or OR in
     * the letter case written. Spaces are skipped and are not needed between tokens, so 1AND2
     * yields 1, AND, 2. Each number greater than zero must be a key of criteria_map. Other words
     * and any other character throw NCMException.
     */
    public List getCriteriaExpression(String criteria_expression, HashMap criteria_map) throws Exception {
        List token_list = new ArrayList();
        int i = 0;
        while (i < criteria_expression.length()) {
            if (criteria_expression.charAt(i) == '(') {
                token_list.add("(");
                i++;
                continue;
            }
            if (criteria_expression.charAt(i) == ')') {
                token_list.add(")");
                i++;
                continue;
            }
            if (criteria_expression.charAt(i) == ' ') {
                i++;
                continue;
            }
            int token_start = i;
            int number = 0;
            // Digits accumulate in base ten: the characters 1 then 2 give 1*10+2 = 12. The int is
            // autoboxed to Integer, so it matches the Integer keys of criteria_map.
            while (i < criteria_expression.length() && Character.isDigit(criteria_expression.charAt(i))) {
                number = number * 10 + Character.getNumericValue(criteria_expression.charAt(i++));
            }
            if (number != 0) {
                if (!criteria_map.containsKey(number)) {
                    throw new NCMException("Invalid Expression");
                }
                Map condition_details = (Map) criteria_map.get(number);
                token_list.add(String.valueOf(number));
            }
            StringBuilder operator = new StringBuilder();
            while (i < criteria_expression.length() && Character.isAlphabetic(criteria_expression.charAt(i))) {
                operator.append(criteria_expression.charAt(i++));
            }
            // A word is accepted only if it is AND or OR, ignoring case. The continue skips the
            // character check below, since characters were consumed.
            if (operator.length() != 0 && (operator.toString().equalsIgnoreCase("AND") || operator.toString().equalsIgnoreCase("OR"))) {
                token_list.add(operator.toString());
                continue;
            }
            if (operator.length() != 0) {
                throw new NCMException("Invalid Expression");
            }
            // a character that is neither a bracket, a digit nor a letter
            if (i == token_start) {
                throw new NCMException("Invalid Expression");
            }
        }
        return token_list;
    }

    /**
     * Uses the report's stored column ids, in their ORDER, for the other overload.
     */
    public SelectQuery getAdvReportSQ(Long report_id, Long login_id) throws DataAccessException, NCMException {
        Map<String, Object> reports_columns = getReportColumns(report_id);
        List<String> column_ids = (List<String>) reports_columns.get("report_columns");
        return getAdvReportSQ(report_id, column_ids, login_id);
    }

    /**
     * Details for a new filter of the given type. Every visible device or group is offered as not
     * selected, and criteria filters get the criteria column list. isSuccess turns false only when
     * one of these lookups throws; an unknown type returns just the type.
     */
    public Map<String, Object> getFilterDetailsForUI(String filter_type, Long login_id) {
        Map<String, Object> filter_details = new HashMap<>();
        filter_details.put("isSuccess", true);
        try {
            filter_details.put("filter_type", filter_type);
                switch (filter_type) {
                    case "device":
                        HashMap all_devices_map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(login_id);
                        filter_details.put("all_devices", all_devices_map);
                        filter_details.put("not_selected_devices", RESTApiQueryUtil.sortByNameString(all_devices_map, "id", "name"));
                        break;
                    case "device_group":
                        HashMap all_devicegroup_map = NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(login_id, false);
                        filter_details.put("all_device_groups", all_devicegroup_map);
                        filter_details.put("not_selected_device_groups", RESTApiQueryUtil.sortByNameString(all_devicegroup_map, "id", "name"));
                        break;
                    case "criteria":
                        filter_details.put("all_criteria_columns", getAllColumnsForCriteria());
                        break;
                    default:
                        break;
            }
        } catch (Exception e) {
            filter_details.put("isSuccess", false);
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        return filter_details;
    }

    /**
     * Returns filter_id and filter_type; the type is empty when no row matches. On an exception
     * the map is returned without these keys.
     */
    public Map<String, Object> getFilterBasicDetails(Long filter_id, Long login_id) {
        Map<String, Object> filter_details = new HashMap<>();
        RelationalAPI relapi = RelationalAPI.getInstance();
        java.sql.Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceFilters"));
            sq.addSelectColumn(new Column("NCMDeviceFilters", "FILTER_TYPE"));
            Criteria criteria = new Criteria(new Column("NCMDeviceFilters", "FILTER_ID"), filter_id, 0);
            sq.setCriteria(criteria);
            ds = relapi.executeQuery(sq, conn);
            String filter_type = "";
            if (ds.next()) {
                filter_type = (String)ds.getValue("FILTER_TYPE");
            }
            filter_details.put("filter_id", filter_id);
            filter_details.put("filter_type", filter_type);
            return filter_details;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return filter_details;
    }

    /**
     * Finds the filter's type and hands over to the three-argument overload while this connection
     * is still open; this method's finally closes the connection afterwards. A failure here
     * returns only isSuccess set to false.
     */
    public Map<String, Object> getFilterDetailsForUI(Long filter_id, Long login_id) {
        RelationalAPI relapi = RelationalAPI.getInstance();
        java.sql.Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceFilters"));
            sq.addSelectColumn(new Column("NCMDeviceFilters", "FILTER_TYPE"));
            Criteria criteria = new Criteria(new Column("NCMDeviceFilters", "FILTER_ID"), filter_id, 0);
            sq.setCriteria(criteria);
            ds = relapi.executeQuery(sq, conn);
            String filter_type = "";
            if (ds.next()) {
                filter_type = (String)ds.getValue("FILTER_TYPE");
            }
            return getFilterDetailsForUI(filter_id, filter_type, login_id);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        Map<String, Object> filter_details = new HashMap<>();
        filter_details.put("isSuccess", false);
        return filter_details;
    }

    /**
     * Loads a saved filter for editing. Device and group filters read the stored id array and
     * split the visible items into selected and not selected, both sorted by name. Expression
     * filters return the expression text, the condition list and the criteria columns. Any
     * exception leaves isSuccess false alongside whatever keys were already put.
     */
    public Map<String, Object> getFilterDetailsForUI(Long filter_id, String filter_type, Long login_id) {
        Map<String, Object> filter_details = new HashMap<>();
        filter_details.put("isSuccess", true);
        RelationalAPI relapi = RelationalAPI.getInstance();
        java.sql.Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            filter_details.put("filter_id", filter_id);
            filter_details.put("filter_type", filter_type);
            if (filter_type.equalsIgnoreCase("device") || filter_type.equalsIgnoreCase("device_group") || filter_type.equalsIgnoreCase("tags")) {
                SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceQueryFilters"));
                sq.addSelectColumn(new Column("NCMDeviceQueryFilters", "QUERYID"));
                Criteria criteria = new Criteria(new Column("NCMDeviceQueryFilters", "FILTER_ID"), filter_id, 0);
                sq.setCriteria(criteria);
                ds = relapi.executeQuery(sq, conn);
                Long query_id = -1L;
                if (ds.next()) {
                    query_id = (Long)ds.getValue("QUERYID");
                }
                if (query_id == null) {
                    throw new NCMException("Filter selection query id is missing. For Device, DeviceGroup and Tags based filters, SelectQuery ID is mandatory");
                }
                SelectQuery select_query = QueryUtil.getSelectQuery(query_id);
                Criteria filter_criteria = select_query.getCriteria();
                Long[] ids = (Long[])(Long[])filter_criteria.getValue();
                switch (filter_type) {
                    case "device":
                        HashMap all_devices_map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(login_id);
                        HashMap selected_device_map = new HashMap();
                        for (Long resource_id : ids) {
                            // Values come from the visible map, so an id the login cannot see is
                            // still a key but maps to null.
                            selected_device_map.put(resource_id, all_devices_map.get(resource_id));
                        }
                        HashMap not_selected_devices = DeviceChooserUtil.getInstance().getUnSelectedMap(all_devices_map, selected_device_map);
                        filter_details.put("all_devices", all_devices_map);
                        filter_details.put("not_selected_devices", RESTApiQueryUtil.sortByNameString(not_selected_devices, "id", "name"));
                        filter_details.put("selected_devices", RESTApiQueryUtil.sortByNameString(selected_device_map, "id", "name"));
                        break;
                    case "device_group":
                        HashMap all_devicegroup_map = NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(login_id, false);
                        HashMap selected_devicegroup_map = new HashMap();
                        for (Long dg_id : ids) {
                            selected_devicegroup_map.put(dg_id, all_devicegroup_map.get(dg_id));
                        }
                        HashMap not_selected_devicegroups = DeviceChooserUtil.getInstance().getUnSelectedMap(all_devicegroup_map, selected_devicegroup_map);
                        filter_details.put("all_device_groups", all_devicegroup_map);
                        filter_details.put("not_selected_device_groups", RESTApiQueryUtil.sortByNameString(not_selected_devicegroups, "id", "name"));
                        filter_details.put("selected_device_groups", RESTApiQueryUtil.sortByNameString(selected_devicegroup_map, "id", "name"));
                        break;
                }
            } else {
                SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceFilters"));
                sq.addSelectColumn(new Column("NCMCriteriaExpression", "FILTER_EXPRESSION"));
                Join join = new Join("NCMDeviceFilters", "NCMCriteriaExpression", new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, 2);
                sq.addJoin(join);
                Criteria criteria = new Criteria(new Column("NCMDeviceFilters", "FILTER_ID"), filter_id, 0);
                sq.setCriteria(criteria);
                ds = relapi.executeQuery(sq, conn);
                String criteria_expression = "";
                if (ds.next()) {
                    criteria_expression = (String)ds.getValue("FILTER_EXPRESSION");
                }
                if (criteria_expression == null || "".equals(criteria_expression.trim())) {
                    throw new NCMException("Filter criteria expression is missing. For Criteria based filters, expression is mandatory");
                }
                filter_details.put("criteria_expression", criteria_expression);
                // Closed here because the second query below reassigns ds.
                NCMServerUtil.closeDataSet(ds);
                sq = new SelectQueryImpl(new Table("NCMDeviceFilters"));
                sq.addSelectColumn(new Column("NCMCriteriaConditions", "COLUMN_ID"));
                sq.addSelectColumn(new Column("NCMCriteriaConditions", "CONDITION"));
                sq.addSelectColumn(new Column("NCMCriteriaConditions", "VALUE"));
                sq.addSelectColumn(new Column("NCMCriteriaConditions", "COMPARATOR"));
                join = new Join("NCMDeviceFilters", "NCMCriteriaConditions", new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, 2);
                sq.addJoin(join);
                criteria = new Criteria(new Column("NCMDeviceFilters", "FILTER_ID"), filter_id, 0);
                sq.setCriteria(criteria);
                ds = relapi.executeQuery(sq, conn);
                List<HashMap<String, String>> criteria_list = new ArrayList<>();
                while (ds.next()) {
                    HashMap<String, String> criteria_info = new HashMap();
                    criteria_info.put("column_id", (String)ds.getValue("COLUMN_ID"));
                    criteria_info.put("condition", (String)ds.getValue("CONDITION"));
                    String value = (String)ds.getValue("VALUE");
                    String comparator = (String)ds.getValue("COMPARATOR");
                    // The same JSON round trip for IN values as in getResourceCriteria, so the
                    // editor receives array text.
                    if ("IN".equalsIgnoreCase(comparator)) {
                        JSONArray valueJSON = new JSONArray(value);
                        value = valueJSON.toString();
                    }
                    criteria_info.put("value", value);
                    criteria_info.put("comparator", comparator);
                    criteria_list.add(criteria_info);
                }
                filter_details.put("all_criteria_columns", getAllColumnsForCriteria());
                filter_details.put("criteria_list", criteria_list);
            }
            return filter_details;
        } catch (Exception e) {
            filter_details.put("isSuccess", false);
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return filter_details;
    }

    /**
     * Saves a filter from request parameters and returns its id. It returns -1, writing nothing,
     * when the chosen devices or groups include one the user may not access. A blank filter_id
     * creates a new filter; a number updates that filter. filter_type must be present, because a
     * switch on a null String throws NullPointerException. An unknown type saves only the filter
     * row.
     */
    public Long addDeviceFilter(ApiRequestParams params) throws Exception {
        HashMap filter_details = new HashMap();
        String filter_type = params.request.getParameter("filter_type");
        filter_details.put("filter_type", filter_type);
        String filter_id = params.request.getParameter("filter_id");
        if (!(filter_id == null || filter_id.trim().equals(""))) {
            filter_details.put("filter_id", Long.valueOf(filter_id));
        }
            switch (filter_type) {
            case "device":
                // selected_ids is a JSON array of numbers. It is copied into a Long array for the
                // access check and for the stored query.
                JSONArray res_ids_json = new JSONArray(params.request.getParameter("selected_ids"));
                Long[] resource_ids = new Long[res_ids_json.length()];
                for (int i = 0; i < res_ids_json.length(); i++) {
                    Long res_id = res_ids_json.getLong(i);
                    resource_ids[i] = res_id;
                }
                if (NCMUserMgmtUtil.getInstance().isResourceAccessRestricted(resource_ids, Long.valueOf(params.csUId))) {
                return -1L;
                }
                filter_details.put("selected_ids", resource_ids);
                    break;
                case "device_group":
                    JSONArray dg_ids_json = new JSONArray(params.request.getParameter("selected_ids"));
                    Long[] dg_ids = new Long[dg_ids_json.length()];
                    for (int i = 0; i < dg_ids_json.length(); i++) {
                        Long res_id = dg_ids_json.getLong(i);
                        dg_ids[i] = res_id;
                    }
                    if (NCMUserMgmtUtil.getInstance().isDGAccessRestricted(dg_ids, params.csUId)) {
                        return -1L;
                    }
                    filter_details.put("selected_ids", dg_ids);
                    break;
                case "criteria":
                    String criteria_expression = params.request.getParameter("criteria_expression");
                    filter_details.put("criteria_expression", criteria_expression);
                    List<HashMap> criteria_list = new ArrayList<>();
                    // Each condition keeps its list position. populateFilterDO turns that position
                    // into CONDITION_NUMBER, index plus one, which are the numbers the expression
                    // text must use.
                    JSONArray criteria_list_json = new JSONArray(params.request.getParameter("criteria_list"));
                    for (int i = 0; i < criteria_list_json.length(); i++) {
                        JSONObject criteria_json = criteria_list_json.getJSONObject(i);
                        HashMap criteria_map = new HashMap();
                        criteria_map.put("column_id", criteria_json.get("column_id"));
                        criteria_map.put("condition", criteria_json.get("condition"));
                        criteria_map.put("value", criteria_json.get("value"));
                        criteria_map.put("comparator", criteria_json.get("comparator"));
                        criteria_list.add(criteria_map);
                    }
                    filter_details.put("criteria_list", criteria_list);
                    break;
            default:
                break;
            }
        return addDeviceFilter(filter_details, Long.valueOf(params.csUId));
    }

    /**
     * With a positive id, loads the existing filter row, sets the new type, removes the old child
     * rows and rebuilds them from filter_details. Otherwise it adds a new row owned by login_id
     * and named with the current Date's text. The new FILTER_ID is read back from that row and
     * returned.
     */
    private Long addDeviceFilter(HashMap filter_details, Long login_id) throws DataAccessException {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Long filter_id = -1L;
        if (filter_details.containsKey("filter_id")) {
            filter_id = (Long)filter_details.get("filter_id");
        }
        Row filter_row = new Row("NCMDeviceFilters");
        if (filter_id > 0) {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceFilters"));
            sq.addSelectColumn(new Column("NCMDeviceFilters", "*"));
            sq.setCriteria(new Criteria(new Column("NCMDeviceFilters", "FILTER_ID"), filter_id, 0));
            DataObject additional_do = persistence.get(sq);
            filter_row = additional_do.getFirstRow("NCMDeviceFilters");
            filter_row.set("FILTER_TYPE", filter_details.get("filter_type"));
            additional_do.updateRow(filter_row);
            // These deletes go to the database directly, before the rebuilt rows are added. The
            // old query link, expression and conditions are thus replaced rather than merged with
            // the new ones.
            DataAccess.delete(new Criteria(new Column("NCMDeviceQueryFilters", "FILTER_ID"), filter_id, 0));
            DataAccess.delete(new Criteria(new Column("NCMCriteriaExpression", "FILTER_ID"), filter_id, 0));
            DataAccess.delete(new Criteria(new Column("NCMCriteriaConditions", "FILTER_ID"), filter_id, 0));
            // This update stores the type change before populateFilterDO adds the new child rows,
            // which the second update then writes.
            persistence.update(additional_do);
            populateFilterDO(additional_do, filter_details);
            persistence.update(additional_do);
        } else {
            DataObject additional_do = persistence.constructDataObject();
            filter_row.set("FILTER_TYPE", filter_details.get("filter_type"));
            filter_row.set("LOGIN_ID", login_id);
            filter_row.set("NAME", new Date().toString());
            additional_do.addRow(filter_row);
            // The row is added before populateFilterDO runs, because that method reads FILTER_ID
            // from this row to link the child rows.
            persistence.add(additional_do);
            populateFilterDO(additional_do, filter_details);
            persistence.update(additional_do);
            filter_id = (Long)filter_row.get("FILTER_ID");
        }
        return filter_id;
    }

    /**
     * Adds the rows that describe a filter to the DataObject without saving; the caller updates
     * persistence afterwards. Device and group filters store a select query with an IN criteria
     * over the chosen ids, linked by QUERYID in NCMDeviceQueryFilters. Criteria filters store one
     * expression row and one condition row per list entry.
     */
    private void populateFilterDO(DataObject additional_do, HashMap filter_details) throws DataAccessException {
            Row filter_row = additional_do.getFirstRow("NCMDeviceFilters");
            Long filter_id = (Long)filter_row.get("FILTER_ID");
            String filter_type = (String)filter_details.get("filter_type");
        switch (filter_type) {
                case "device":
                    Long[] resource_ids = (Long[])(Long[])filter_details.get("selected_ids");
                    SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
                    sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
                    Criteria criteria = new Criteria(new Column("NCMResource","RESOURCEID"), resource_ids, 8);
                    sq.setCriteria(criteria);
            // QueryUtil places the query into the same DataObject and returns its row, whose
            // QUERYID is linked to the filter.
            Row sq_row = QueryUtil.addSelectQueryIntoDO(sq, additional_do);
                    Object sq_id = sq_row.get("QUERYID");
                    Row query_filter_row = new Row("NCMDeviceQueryFilters");
                    query_filter_row.set("FILTER_ID", filter_id);
                    query_filter_row.set("QUERYID", sq_id);
                    additional_do.addRow(query_filter_row);
                    break;
                case "device_group":
                    Long[] dg_ids = (Long[])(Long[])filter_details.get("selected_ids");
                    SelectQuery dg_sq = new SelectQueryImpl(new Table("NCMDeviceGroup"));
                    dg_sq.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"));
                    Criteria dg_criteria = new Criteria(new Column("NCMDeviceGroup","DEVICE_GROUP_ID"), dg_ids, 8);
                    dg_sq.setCriteria(dg_criteria);
            Row dg_sq_row = QueryUtil.addSelectQueryIntoDO(dg_sq, additional_do);
                    Object dg_query_id = dg_sq_row.get("QUERYID");
                    Row dg_query_filter_row = new Row("NCMDeviceQueryFilters");
                    dg_query_filter_row.set("FILTER_ID", filter_id);
                    dg_query_filter_row.set("QUERYID", dg_query_id);
                    additional_do.addRow(dg_query_filter_row);
                    break;
                case "criteria":

                    String criteria_expression = (String)filter_details.get("criteria_expression");
                    Row criteria_exp_row = new Row("NCMCriteriaExpression");
                    criteria_exp_row.set("FILTER_ID", filter_id);
                    criteria_exp_row.set("FILTER_EXPRESSION", criteria_expression);
                    additional_do.addRow(criteria_exp_row);
                    List<HashMap> criteria_list = (List<HashMap>) filter_details.get("criteria_list");
                    for (int index = 0; index < criteria_list.size(); index++) {
                        HashMap criteria_info = criteria_list.get(index);
                        Row criteria_condition_row = new Row("NCMCriteriaConditions");
                        criteria_condition_row.set("FILTER_ID", filter_id);
                        // Example: a list of three conditions is numbered 1, 2 and 3, so an
                        // expression such as (1 AND 2) OR 3 can reference them.
                        // getResourceCriteria keys its map on these same numbers.
                        criteria_condition_row.set("CONDITION_NUMBER", index + 1);
                        criteria_condition_row.set("COLUMN_ID", criteria_info.get("column_id"));
                        criteria_condition_row.set("CONDITION", criteria_info.get("condition"));
                        criteria_condition_row.set("VALUE", criteria_info.get("value"));
                        criteria_condition_row.set("COMPARATOR", criteria_info.get("comparator"));
                        additional_do.addRow(criteria_condition_row);
                    }
                    break;
            default:
                break;
            }
    }

    /**
     * Reads name, description, type and public flag, plus the linked filter's id and type through
     * NCMAdvReportFilters. The map is empty when no report row matches or on error. getAdvReportSQ
     * then passes a null type, getResourceCriteria returns null, and an NCMException follows.
     */
    public Map<String, Object> getAdvReportDetails(Long report_id) {
        Map<String, Object> report_meta = new HashMap<>();
        RelationalAPI relapi = RelationalAPI.getInstance();
        java.sql.Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMAdvancedReports"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "NAME"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "DESCRIPTION"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "TYPE"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "IS_PUBLIC"));
            sq.addSelectColumn(new Column("NCMDeviceFilters", "FILTER_ID"));
            sq.addSelectColumn(new Column("NCMDeviceFilters", "FILTER_TYPE"));
            Join join = new Join("NCMAdvancedReports","NCMAdvReportFilters",new String[] {"REPORTID"}, new String[] {"REPORTID"},2);
            sq.addJoin(join);
            join = new Join("NCMAdvReportFilters","NCMDeviceFilters",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"},2);
            sq.addJoin(join);
            Criteria criteria = new Criteria(new Column("NCMAdvancedReports", "REPORTID"), report_id, 0);
            sq.setCriteria(criteria);
            ds = relapi.executeQuery(sq, conn);
            if (ds.next()) {
                report_meta.put("report_id", report_id);
                report_meta.put("report_name", ds.getValue("NAME"));
                report_meta.put("report_desc", ds.getValue("DESCRIPTION"));
                report_meta.put("report_type", ds.getValue("TYPE"));
                report_meta.put("is_public", ds.getValue("IS_PUBLIC"));
                report_meta.put("filter_id", ds.getValue("FILTER_ID"));
                report_meta.put("filter_type", ds.getValue("FILTER_TYPE"));
            }
            return report_meta;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return report_meta;
    }

    /**
     * Returns null when the report is missing or the read fails.
     */
    public String getAdvReportName(Long report_id) {
        String reportName = null;
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMAdvancedReports"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "REPORTID"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "NAME"));

            Criteria criteria = new Criteria(new Column("NCMAdvancedReports", "REPORTID"),report_id, 0);
            sq.setCriteria(criteria);
            DataObject dobj = persistence.get(sq);
            if (dobj != null && !dobj.isEmpty()) {
                reportName = (String)dobj.getFirstValue("NCMAdvancedReports", "NAME");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        return reportName;
    }

    /**
     * Returns the ids in ORDER under report_columns and an id-to-name map under column_name_map.
     * On error an empty map is returned.
     */
    public Map<String, Object> getReportColumns(Long report_id) {
        Map<String, Object> column_details = new HashMap<>();
        RelationalAPI relapi = RelationalAPI.getInstance();
        java.sql.Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMAdvReportColumns"));
            sq.addSelectColumn(new Column("NCMAdvReportColumns", "COLUMN_ID"));
            sq.addSelectColumn(new Column("NCMAdvReportColumns", "DISPLAY_NAME"));
            Criteria criteria = new Criteria(new Column("NCMAdvReportColumns", "REPORTID"), report_id, 0);
            sq.setCriteria(criteria);
            sq.addSortColumn(new SortColumn(new Column("NCMAdvReportColumns", "ORDER"), true));
            ds = relapi.executeQuery(sq, conn);
            List<String> report_columns = new ArrayList<>();
            HashMap<String, String> column_name_map = new HashMap<>();
            while (ds.next()) {
                String columnId = ds.getAsString("COLUMN_ID");
                report_columns.add(columnId);
                String displayName = ds.getAsString("DISPLAY_NAME");
                // A blank DISPLAY_NAME takes the XML default only when the id is known; an unknown
                // id keeps the empty name.
                if(displayName.equals("") && (column_map.containsKey(columnId))) {
                    displayName = String.valueOf(column_map.get(columnId).get("default_displayname"));
                }
                column_name_map.put((String)ds.getValue("COLUMN_ID"), displayName);
            }
            column_details.put("report_columns", report_columns);
            column_details.put("column_name_map", column_name_map);
            return column_details;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return column_details;
    }

    /**
     * Reads every value of one column from a table, without de-duplication, and sorts them as
     * strings in the requested direction; used for SELECTION criteria options. A failure, such as
     * a value that is not a String, is logged, and the list is returned as far as it got.
     */
    public List getSortedList(String table_name, String column_name, final boolean ascending) {
        List vendor_list = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        java.sql.Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table(table_name));
            sq.addSelectColumn(new Column(table_name, column_name));
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                vendor_list.add(ds.getValue(column_name));
            }
            Collections.sort(vendor_list, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    if (ascending) {
                        return o1.compareTo(o2);
                    } else {
                        return o2.compareTo(o1);
                    }
                }
            });
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return vendor_list;
    }
    
    private String getUpdatedValue(String value, String condition, boolean isDBUpdate) throws Exception {
     	String startStr = (condition.equals("LIKE") || condition.equals("NOT_LIKE") || condition.equals("ENDS_WITH")) ? "*" : "";
        String endStr = (condition.equals("LIKE") || condition.equals("NOT_LIKE") || condition.equals("STARTS_WITH")) ? "*" : "";
        if (startStr.equals("*") || endStr.equals("*")) {
             boolean isFirstChar = (value.substring(0,1)+"").equals("*");
             value = isFirstChar ? value.substring(1,value.length())+"" : value;
             boolean isLastChar = false;
             if(value.length() >= 2){
                 isLastChar = (value.substring(value.length()-1,value.length())+"").equals("*");
             }
             value = isLastChar ? value.substring(0,value.length()-1) : value;
             if(isDBUpdate){
                 value = startStr + value + endStr;
             }
         }
        return value;
        }

    private Criteria getRangeCriteria(Column column, String value) {
    	try {
    		if(value == null){
    			return null;
    		}
	    	String[] range = value.split("-");
	    	if(range.length != 2) {
	    		return null;
	    	}
	    	String start = range[0].trim();
	    	String end = range[1].trim();
	    	
	    	ArrayList<String> ips = new ArrayList<>();
	    	long startIp = ipToLong(start);
	    	long endIp = ipToLong(end);
	    	while (startIp <= endIp) {
	    	    ips.add(longToIp(startIp));
	    	    startIp++;
	    	}
	    	return new Criteria(column, ips.toArray(), 8);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
		return null;
	}
    
    private long ipToLong(String ipAddress) {
    	  long result = 0;
    	  String[] atoms = ipAddress.split("\\.");

    	  for (int i = 3; i >= 0; i--) {
    	    result |= (Long.parseLong(atoms[3 - i]) << (i * 8));
    	  }

    	  return result & 0xFFFFFFFF;
    	}
    
    private String longToIp(long ip) {
        StringBuilder sb = new StringBuilder(15);

        for (int i = 0; i < 4; i++) {
            sb.insert(0, Long.toString(ip & 0xff));

            if (i < 3) {
                sb.insert(0, '.');
            }

            ip >>= 8;
        }

        return sb.toString();
    } 
    
    /**
     * Parses a JSON array of condition objects into maps with column_id, value, condition and
     * comparator. A missing key makes JSONObject.getString throw.
     */
    public List getCriteriaList(String criteriaJSON) throws Exception{
    	List criteriaList = new ArrayList();
    	JSONArray arr = new JSONArray(criteriaJSON);
    	for(int i=0; i<arr.length(); i++)
    	{
    	    JSONObject obj = (JSONObject)arr.get(i);
    	    String field = obj.getString("column_id");
    	    String value = obj.getString("value"); 
    	    String condition = obj.getString("condition");
    	    String comparator = obj.getString("comparator");
    	    
    	    Map cri = new HashMap();
    	    cri.put("column_id", field);
    	    cri.put("value", value);
    	    cri.put("condition", condition);
    	    cri.put("comparator", comparator);
    	    criteriaList.add(cri);
    	}
    	
    	return criteriaList;	
    }

    /**
     * Parses a JSON array of objects, each with a numeric id and a newName, into maps. A missing
     * key throws.
     */
    public List getCloneList(String criteriaJSON) throws Exception{
        List cloneList = new ArrayList();
        JSONArray arr = new JSONArray(criteriaJSON);
        for(int i=0; i<arr.length(); i++)
        {
            JSONObject obj = (JSONObject)arr.get(i);
            Long id = obj.getLong("id");
            String newName = obj.getString("newName"); 
            
            Map cri = new HashMap();
            cri.put("id", id);
            cri.put("newName", newName);
            cloneList.add(cri);
        }
        
        return cloneList;   
    }
    
    /**
     * Maps a condition name, matched exactly and case-sensitively, to the operator number passed
     * to Criteria. For example EQUAL gives 0 and IN gives 8, the same numbers this class uses
     * directly for its equality and IN criteria. Any other name throws.
     */
    public int getCondition(String condition) throws Exception {
    	if(condition.equals("EQUAL")) return 0;
    	if(condition.equals("NOT_EQUAL")) return 1;
    	if(condition.equals("CONTAINS")) return 12;
    	if(condition.equals("LIKE")) return 2;
    	if(condition.equals("NOT_LIKE")) return 3;
    	if(condition.equals("STARTS_WITH")) return 10;
    	if(condition.equals("ENDS_WITH")) return 11;
    	if(condition.equals("IN")) return 8;
    	if(condition.equals("NOT_IN")) return 9;
    	else throw new Exception("Unknown condition "+ condition);
    }

    /**
     * Turns a raw value into display text using the formatter of the column's render type; null or
     * the string null give null. Managed and credential flags read true, in any case, as the
     * positive text and anything else as the negative. Conflict flags give the Conflict text for
     * true, InSync for false and NA otherwise. Dates must be Timestamps and are formatted by
     * NCMClientUtil. Other formatters return the value unchanged.
     */
    public Object getFormattedValue(String column_id, Object value) {
        if ((value == null) || (value.equals("null"))) {
            return null;
        }
        String formatter = getInvColumnFormatter(String.valueOf(column_map.get(column_id).get("render_type")));           
            switch(formatter) {
                case "ncm_managed_status":
                    if (Boolean.valueOf(String.valueOf(value))) {
                        value = NmsUtil.GetString("Managed");
                    } else {
                        value = NmsUtil.GetString("UnManaged");
                    }
                    break;
                case "healthConfigFormatter":
                    {
                        String updated_value = NmsUtil.GetString("jsp.commonstr.NA");
                        value = String.valueOf(value);
                        if("true".equals(value)) {
                            updated_value = NmsUtil.GetString("jsp.commonstr.Conflict");
                        } else if ("false".equals(value)){
                            updated_value = NmsUtil.GetString("jsp.commonstr.InSync");
                        }
                        value = updated_value;
                        break;
                    }
                case "credentialReport":
                    if (Boolean.valueOf(String.valueOf(value))) {
                        value = NmsUtil.GetString("ncm.ReportTransformer.Credentials_Supplied");
                    } else {
                        value = NmsUtil.GetString("ncm.ReportTransformer.Credentials_Not_Supplied");
                    }
                    break;
                case "formatDate":
                    Timestamp lastBackupAt = (Timestamp) value;
                    value = ( (lastBackupAt != null) && !("".equals(lastBackupAt)) ) ? (NCMClientUtil.getInstance().getFormatedDateString(lastBackupAt.getTime())) : "[NA]";
                    break;
                default:
                    break;
            }
        return value;
    }
    
    /**
     * Reads IS_DEFAULT for the report; returns false when no row matches or the read fails.
     */
    public boolean isDefaultReport(Long reportId) {
    	boolean isDefaultReport = false;
    	java.sql.Connection conn = null;
        DataSet ds = null;
    	SelectQuery sq = new SelectQueryImpl(new Table("NCMAdvancedReports"));
    	sq.addSelectColumn(new Column("NCMAdvancedReports", "IS_DEFAULT"));
    	Criteria criteria = new Criteria(new Column("NCMAdvancedReports", "REPORTID"), reportId, 0);
        sq.setCriteria(criteria);
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
        	conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            if(ds.next()){
                    isDefaultReport = ds.getAsBoolean("IS_DEFAULT");
            	}                
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Error in getting isDefaultReport() ==> "+e);
            e.printStackTrace();
        }finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
		return isDefaultReport;
	}

    /**
     * Tree for a tokenized filter expression. A node holding one token is a leaf naming a
     * condition number; a longer node holds child nodes with the AND or OR tokens between them.
     * The constructor parses and checks the tokens, and getCriteria then builds the Criteria from
     * criteria_map. This inner, non-static class lets leaves read the outer column_map.
     */
    class CriteriaNode {
        private List expression;
        /**
         * Children at positions i and i+1 are joined by comparators at position i, so a valid node
         * has one more child than comparators.
         */
        private List<CriteriaNode> children;
        private List<String> comparators;

        /**
         * Walks the tokens once. A bracket collects tokens up to its matching close and becomes a
         * child parsed recursively; any other token becomes a leaf child, and AND or OR after a
         * child is recorded as a comparator. Example: ( 1 AND 2 ) OR 3 gives a child from 1 AND 2,
         * the comparator OR and a leaf 3. Two comparators in a row, or a final child count other
         * than comparators plus one, throw NCMException.
         */
        public CriteriaNode(List expression) throws NCMException {
            this.expression = expression;
            this.children = new ArrayList<>();
            this.comparators = new ArrayList<>();
            if (expression.size() > 1) {
            int i = 0;
                while (i < expression.size()) {
                    Object token = expression.get(i);

                    if (children.size() > 0 && token instanceof String) {
                        String tokenStr = (String)token;
                        if (tokenStr.equalsIgnoreCase("AND") || tokenStr.equalsIgnoreCase("OR") ) {
                            comparators.add(tokenStr);
                            if (children.size() < comparators.size()) {
                                throw new NCMException("Invalid Expression");
                            }
                            i++;
                            continue;
                        }
                    }
                    if (token.equals("(")) {
                        List tokens = new ArrayList();
                        // Depth starts at 1 for the opening bracket. Nested pairs are kept inside
                        // the collected tokens, and the closing bracket that brings the depth to 0
                        // is left out.
                        int indendation = 1;
                        while (indendation != 0 && i < expression.size() ) {
                            i++;
                            token = expression.get(i);

                            if (token.equals(")")) {
                                indendation--;
                                if (indendation != 0) {
                                    tokens.add(token);
                                }
                                continue;
                            }
                            if (token.equals("(")) {
                                indendation++;
                                tokens.add(token);
                                continue;
                            } else {
                                tokens.add(token);
                            }
                        }
                        if (indendation != 0) {
                            throw new NCMException("Invalid Expression");
                        }
                        CriteriaNode node = new CriteriaNode(tokens);
                        children.add(node);
                        i++;
                    } else if (token.equals(")")) {
                        i++;
                    } else {
                        List tokens = new ArrayList();
                        tokens.add(token);
                        CriteriaNode node = new CriteriaNode(tokens);
                        children.add(node);
                        i++;
                    }
                }
                if (children.size() != comparators.size() + 1) {
                    throw new NCMException("Invalid Expression");
                }
            }
        }

        /**
         * A leaf turns its condition into one Criteria on the table and column given by
         * column_map. IN and NOT_IN values are JSON arrays turned into String arrays; LIKE,
         * NOT_LIKE, STARTS_WITH and ENDS_WITH values first go through
         * RESTApiQueryUtil.getUpdatedValue. An inner node folds its children strictly left to
         * right with and or or, so neither operator takes precedence: 1 OR 2 AND 3 becomes (1 OR
         * 2) AND 3.
         */
        public Criteria getCriteria(HashMap criteria_map) throws Exception {
            if (expression.size() == 1) {
                // The leaf token is the condition number as text. Integer.valueOf turns it back
                // into the Integer key under which getResourceCriteria stored the condition.
                Integer rowNumber = Integer.valueOf((String)expression.get(0));
                HashMap condition_details = (HashMap)criteria_map.get(rowNumber);
                String column_id = (String)condition_details.get("column_id");
                Map column_details = column_map.get(column_id);
                String table_name = (String)column_details.get("table_name");
                String column_name = (String)column_details.get("column_name");
                String condition = (String)condition_details.get("condition");
                String value = (String)condition_details.get("value");
                Object cri_value = value;
                if (condition.equalsIgnoreCase("IN") || condition.equalsIgnoreCase("NOT_IN")) {
                    JSONArray array = new JSONArray(value);
                    String[] val_array = new String[array.length()];
                    for (int index = 0; index < array.length(); index++) {
                        val_array[index] = array.getString(index);
                    }
                    cri_value = val_array;
                } else if (condition.equalsIgnoreCase("LIKE") || condition.equalsIgnoreCase("NOT_LIKE") || condition.equalsIgnoreCase("STARTS_WITH") || condition.equalsIgnoreCase("ENDS_WITH") ) {
                	cri_value = RESTApiQueryUtil.getInstance().getUpdatedValue(value,condition,true);
                }
                return new Criteria(new Column(table_name, column_name), cri_value, getCondition(condition), false);
            } else {
                if (children.size() != comparators.size() + 1) {
                    throw new NCMException("Invalid Expression");
                }
                Criteria criteria = children.get(0).getCriteria(criteria_map);
                for (int i = 1; i < children.size(); i++) {
                    if (comparators.get(i - 1).toString().equalsIgnoreCase("AND")) {
                        criteria = criteria.and(children.get(i).getCriteria(criteria_map));
                    } else {
                        criteria = criteria.or(children.get(i).getCriteria(criteria_map));
                    }
                }
                return criteria;
            }
        }
    }
}
