/*
 * Supports custom device and compliance reports: it reads device types (personalities), their
 * column metadata and custom column labels, builds select queries and SQL for the two report
 * kinds, and turns result rows into paged grid maps holding "page" and "rows". Saving a report
 * writes a definition row first and, for non-network types, a compliance row, deleting the
 * definition if the second write fails. Compliance reports first refresh NCMResourceRuleStatus by
 * running each selected rule on each device's running configuration, then count statuses per
 * device. A static persistence field is shared and reassigned by many methods, and getInstance
 * serves the instance helpers.
 */
package com.adventnet.ncm.client.report;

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
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;

public class CustomReportUtil {

    /**
     * Shared by all methods. It is set when the class loads, and many methods overwrite it with a
     * fresh lookup before querying. getAllCustomReports, getValuesForComplianceReport,
     * getDGOfSamePersonality, getResourceIdsOfSavedCR, getDGIdOfCustomReport,
     * complianceDetailsOfSavedCR and getDgNameforId read it as it stands. A few methods declare a
     * local Persistence with the same name instead, which hides this field.
     */
    public static Persistence persistence = getPersistence();
    public static Logger logger = Logger.getLogger(CustomReportUtil.class.getName());
    public static HashMap columnDisplayMap = new HashMap();
    /**
     * Instance handed out by getInstance; the first call creates it and later calls return the
     * same object.
     */
    private static CustomReportUtil inst = null;
    /**
     * REPORTOPTION value for reports built on chosen devices; the methods here treat any other
     * REPORTOPTION value as the device-group option.
     */
    public static final String CUSTOMREPORT_DEVICES = "Device";
    public static final String CUSTOMREPORT_DEVICEGROUP = "DeviceGroup";
    /**
     * REPORTTYPE value of network (hardware) reports. addCustomReportInfo skips the compliance row
     * for this type, and getCustomReportProps adds column lists only for it.
     */
    public static final String CUSTOMREPORT_HARDWARE = "network_report";
    public static final String CUSTOMREPORT_COMPLIANCE = "compliance_report";
    public static final String CUSTOMREPORT_REPORTVIEW = "CustomReports_RTab";

    /**
     * Lazy creation behind a null check: the first caller creates the object and later callers
     * share it.
     */
    public static CustomReportUtil getInstance() {
        if (inst != null) {
            return inst;
        }
        inst = new CustomReportUtil();
        return inst;
    }

    public static Persistence getPersistence() {
        return NCMLookupUtil.getInstance().getPersistence();
    }

    public static DataObject getNewDO() throws DataAccessException {
        return persistence.constructDataObject();
    }

    /**
     * Builds a new ArrayList holding a fresh String copy of each element, in array order. A null
     * array throws NullPointerException, and so does a null element.
     */
    public static List getAsList(String[] values) {
        List list = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            list.add(new String(values[i]));
        }
        return list;
    }

    /**
     * Returns PERSONALITYID to DISPLAYNAME pairs for every personality. The LinkedHashMap keeps
     * insertion order, so entries come out in ascending display-name order, as the query sorts
     * them. Any exception is logged at FINEST and null is returned, so callers must handle null.
     */
    public static LinkedHashMap getAvailablePersonalityNames() throws Exception {
        try {
            LinkedHashMap map = new LinkedHashMap();
            // The shared persistence field is refreshed from the lookup before each query, a
            // pattern repeated across the methods below.
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMPersonality"));
            sq.addSelectColumn(new Column("NCMPersonality", "*"));
            sq.addSortColumn(new SortColumn("NCMPersonality", "DISPLAYNAME", true));
            DataObject dobj = persistence.get(sq);
            Row resRow = null;
            Iterator itr = dobj.getRows("NCMPersonality");
            while (itr.hasNext()) {
                resRow = (Row) itr.next();
                map.put(resRow.get("PERSONALITYID"), resRow.get("DISPLAYNAME"));
            }
            return map;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in retrieving availablePersonality names" + e);
            return null;
        }
    }

    // take the table name stored in NCMColumnDetails for the given personality id.
    public static String getTableNameForPersonality(String templateName) throws Exception {
        // The argument is compared with PERSONALITY_ID, and TABLE_NAME of the first matching row
        // is returned. String.valueOf turns a null first value into the text "null" rather than a
        // null reference. Any exception gives null.
        try {
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery selectquery = new SelectQueryImpl(new Table("NCMColumnDetails"));
            Column column = new Column("NCMColumnDetails", "*");
            selectquery.addSelectColumn(column);
            Criteria cri = new Criteria(new Column("NCMColumnDetails",
                    "PERSONALITY_ID"), templateName, 0);
            selectquery.setCriteria(cri);
            DataObject dobj = persistence.get(selectquery);
            String tableName = null;
            tableName = String.valueOf(dobj.getFirstValue("NCMColumnDetails", "TABLE_NAME"));
            return tableName;
        } catch (Exception e) {
            return null;
        }
    }

    public static HashMap getColumnsFromTable(String tableName, boolean isPersonality) throws Exception {
        return getColumnsFromTable(tableName, isPersonality, null);
    }

    // get all the columns available in the ColumnDetails table..
    public static HashMap getColumnsFromTable(String tableName, boolean isPersonality, String[] selectedColumns) throws Exception {
        // With isPersonality true, the lookup goes to NCMColumnDetails matched by TABLE_NAME;
        // otherwise it goes to ColumnDetails joined with TableDetails. Both paths give a
        // COLUMN_NAME to DISPLAY_NAME map, and a failure anywhere yields null.
        try {
            HashMap map = null;
            if (isPersonality) { /*column details of the selected persoanlity*/

                map = getColumnsFromNCMColumnDetails(tableName, selectedColumns);

            } else {
                map = getColumnsFromColumnDetails(tableName, selectedColumns);
            }
            return map;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in retrieving columns from table" + e);
            return null;
        }
    }

    public static HashMap getColumnsFromColumnDetails(String tableName) {
        return getColumnsFromColumnDetails(tableName, null);
    }

    /**
     * Maps COLUMN_NAME to DISPLAY_NAME for the named table. Rows are found by joining
     * ColumnDetails to TableDetails on TABLE_ID and matching TableDetails.TABLE_NAME. A null or
     * empty selectedColumns array means no column filter; otherwise only the listed column names
     * are kept. Errors are logged at FINEST and give null, while no matching rows give an empty
     * map.
     */
    public static HashMap getColumnsFromColumnDetails(String tableName, String[] selectedColumns) {
        try {
            SelectQuery selectquery = null;
            persistence = NCMLookupUtil.getInstance().getPersistence();
            HashMap map = new HashMap();
            selectquery = new SelectQueryImpl(new Table("ColumnDetails"));
            selectquery.addSelectColumn(new Column("TableDetails", "TABLE_ID"));
            Column column = new Column("ColumnDetails", "*");
            selectquery.addSelectColumn(column);
            SortColumn sc = new SortColumn(new Column("ColumnDetails", "DISPLAY_NAME"), true);
            selectquery.addSortColumn(sc);
            Join join = new Join("ColumnDetails", "TableDetails", new String[]{
                        "TABLE_ID"
                    }, new String[]{"TABLE_ID"}, 1);
            selectquery.addJoin(join);
            Criteria cri = new Criteria(new Column("TableDetails", "TABLE_NAME"), tableName, 0);
            // The extra criteria is ANDed only for a non-empty array, so passing new String[0]
            // behaves like null and returns every column of the table.
            if (selectedColumns != null && selectedColumns.length > 0) {
                Criteria cri1 = new Criteria(new Column("ColumnDetails", "COLUMN_NAME"), selectedColumns, 8);
                cri = cri.and(cri1);
            }
            selectquery.setCriteria(cri);
            DataObject dobj = persistence.get(selectquery);
            Row resRow = null;
            String key = null;
            String value = null;
            if (dobj != null) {
                Iterator itr = dobj.getRows("ColumnDetails");
                while (itr.hasNext()) {
                    resRow = (Row) itr.next();
                    // A COLUMN_NAME that appears twice overwrites the earlier entry, so the last
                    // row read wins for that key.
                    key = (String) resRow.get("COLUMN_NAME");
                    value = (String) resRow.get("DISPLAY_NAME");
                    map.put(key, value);
                }
            }
            return map;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in getColumnsFromColumnDetails names" + e);
            return null;
        }
    }

    public static HashMap getColumnsFromNCMColumnDetails(String tableName) {
        return getColumnsFromNCMColumnDetails(tableName, null);
    }

    /**
     * Gives the same mapping as getColumnsFromColumnDetails, but reads NCMColumnDetails directly.
     * TABLE_NAME sits on each column row there, so no join is needed. Null or empty
     * selectedColumns keeps all columns, and errors give null.
     */
    public static HashMap getColumnsFromNCMColumnDetails(String tableName, String[] selectedColumns) {
        try {
            SelectQuery selectquery = null;
            persistence = NCMLookupUtil.getInstance().getPersistence();
            HashMap map = new HashMap();
            selectquery = new SelectQueryImpl(new Table("NCMColumnDetails"));
            Column column = new Column("NCMColumnDetails", "*");
            selectquery.addSelectColumn(column);
            selectquery.addSortColumn(new SortColumn("NCMColumnDetails", "DISPLAY_NAME", true));
            Criteria cri = new Criteria(new Column("NCMColumnDetails", "TABLE_NAME"), tableName, 0);
            if (selectedColumns != null && selectedColumns.length > 0) {
                Criteria cri1 = new Criteria(new Column("NCMColumnDetails", "COLUMN_NAME"), selectedColumns, 8);
                cri = cri.and(cri1);
            }
            selectquery.setCriteria(cri);
            DataObject dobj = persistence.get(selectquery);
            Row resRow = null;
            String key = null;
            String value = null;
            if (dobj != null) {
                Iterator itr = dobj.getRows("NCMColumnDetails");
                while (itr.hasNext()) {
                    resRow = (Row) itr.next();
                    key = (String) resRow.get("COLUMN_NAME");
                    value = (String) resRow.get("DISPLAY_NAME");
                    map.put(key, value);
                }
            }
            return map;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in getColumnsFromNCMColumnDetails names" + e);
            return null;
        }
    }

    /*return the custom columns with their display names.*/
    public static HashMap getCustomColumns() throws Exception {
        return getCustomColumns(null);
    }

    /**
     * Returns the three custom columns, keyed COLUMNVALUE1..3, with their display names. Labels
     * start from the bundle keys ncm.CustomColumn1..3. Each is replaced by COLUMNNAME1..3 of the
     * first NCMCustomColumnDetails row unless that stored name equals "[NA]" ignoring case.
     * Example: stored names "Rack", "[na]", "Owner" give COLUMNVALUE1 -> Rack, COLUMNVALUE2 -> the
     * bundle label and COLUMNVALUE3 -> Owner.
     */
    public static HashMap getCustomColumns(String[] selectedColumns) throws Exception {
        try {
            SelectQuery selectquery = null;
            persistence = NCMLookupUtil.getInstance().getPersistence();
            selectquery = new SelectQueryImpl(new Table("NCMCustomColumnDetails"));
            Column column = new Column("NCMCustomColumnDetails", "*");
            selectquery.addSelectColumn(column);
            String column1 = "COLUMNVALUE1";
            String column2 = "COLUMNVALUE2";
            String column3 = "COLUMNVALUE3";

            String column1_display = NmsUtil.GetString("ncm.CustomColumn1");
            String column2_display = NmsUtil.GetString("ncm.CustomColumn2");
            String column3_display = NmsUtil.GetString("ncm.CustomColumn3");

            String display1 = null;
            String display2 = null;
            String display3 = null;
            HashMap custumColumnMap = new HashMap();
            final String NO_VALUE = "[NA]";
            DataObject dobj = persistence.get(selectquery);
            // With no stored row, the bundle labels stay in use. A stored row whose name is null
            // makes equalsIgnoreCase throw, and the catch then returns null for the whole call.
            if (!dobj.isEmpty()) {
                Row resRow = dobj.getFirstRow("NCMCustomColumnDetails");
                display1 = (String) resRow.get("COLUMNNAME1");
                display2 = (String) resRow.get("COLUMNNAME2");
                display3 = (String) resRow.get("COLUMNNAME3");
                if (!display1.equalsIgnoreCase(NO_VALUE)) {
                    column1_display = display1;
                }
                if (!display2.equalsIgnoreCase(NO_VALUE)) {
                    column2_display = display2;
                }
                if (!display3.equalsIgnoreCase(NO_VALUE)) {
                    column3_display = display3;
                }
            }
            custumColumnMap.put(column1, column1_display);
            custumColumnMap.put(column2, column2_display);
            custumColumnMap.put(column3, column3_display);
            HashMap returnMap = new HashMap();
            // A non-empty selection keeps only selected names that are one of the three keys. For
            // example {"ADDRESS","COLUMNVALUE2"} returns just COLUMNVALUE2, and a selection
            // containing none of the three returns an empty map. A null or empty selection returns
            // all three.
            if (selectedColumns != null && selectedColumns.length > 0) {
                List selColumnList = new ArrayList();
                selColumnList = Arrays.asList(selectedColumns);
                for (int i = 0; i < selColumnList.size(); i++) {
                    String col = (String) selColumnList.get(i);
                    if (custumColumnMap.containsKey(col)) {
                        String val = (String) custumColumnMap.get(col);
                        returnMap.put(col, val);
                    }
                }
            } else {
                return custumColumnMap;
            }
            return returnMap;
        } catch (Exception ex) {
            logger.log(Level.FINEST, "Exception in getCustomColumns" + ex);
            return null;
        }
    }

    /**
     * Collects RESOURCEID from every NCMResourcesInfo row whose DEVICETEMPLATEID joins to an
     * NCMDevicePersonality row with the given PERSONALITYID, here passed as text. Order follows
     * the DataObject rows. Errors are logged and give null, and no match gives an empty list.
     */
    public static ArrayList getResourceId(String personality) throws Exception {
        try {
            ArrayList resourceId = new ArrayList();
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery selectquery = new SelectQueryImpl(new Table("NCMResourcesInfo"));
            selectquery.addSelectColumn(new Column("NCMDevicePersonality", "*"));
            Column column = new Column("NCMResourcesInfo", "*");
            selectquery.addSelectColumn(column);
            Join join = new Join("NCMResourcesInfo", "NCMDevicePersonality",
                    new String[]{
                        "DEVICETEMPLATEID"
                    }, new String[]{
                        "DEVICETEMPLATEID"
                    }, 1);
            selectquery.addJoin(join);
            //criteria to get resid corresponding to the personality.
            Criteria cri = new Criteria(new Column("NCMDevicePersonality", "PERSONALITYID"), personality, 0);
            selectquery.setCriteria(cri);
            DataObject dobj = persistence.get(selectquery);
            Row resRow = null;
            Iterator itr = dobj.getRows("NCMResourcesInfo");
            while (itr.hasNext()) {
                resRow = (Row) itr.next();
                resourceId.add(resRow.get("RESOURCEID"));
            }
            return resourceId;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in getResourceId" + e);
            return null;
        }
    }

    // builds a SelectQuery row.
    public static Row addSelectQueryRow() throws Exception {
        // Starts an unsaved SelectQuery definition row with STARTINDEX 1 and NUMOFOBJECTS 25. The
        // table, column, sort and criteria row builders below copy QUERYID from this row, so it is
        // the root they all attach to.
        try {
            Row selectQueryRow = new Row("SelectQuery");
            //to set the startindex.
            selectQueryRow.set("STARTINDEX", 1);
            //to set the numofobjects.
            selectQueryRow.set("NUMOFOBJECTS", 25);
            return selectQueryRow;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in addSelectQuery" + e);
            return null;
        }
    }

    // builds a SelectTable row for the select query row.
    public static Row addSelectTableRow(Row selectQueryRow, String tableName, boolean isPersonality, List selectedColumns) throws DataAccessException, Exception {
        // Links a SelectTable row to the query by copying QUERYID, and uses the table name as its
        // own alias. addSelectColumnRow and addSortColumnRow must repeat that TABLEALIAS to refer
        // to this table.
        try {
            Row selectTableRow = new Row("SelectTable");
            selectTableRow.set("QUERYID", selectQueryRow.get("QUERYID"));
            selectTableRow.set("TABLENAME", tableName);
            selectTableRow.set("TABLEALIAS", tableName);
            return selectTableRow;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in addSelectTableRow" + e);
            return null;
        }
    }

    // builds a SelectColumn row for the given column.
    public static Row addSelectColumnRow(Row selectTableRow,
    String tableName, String columnName, int columnIndex, boolean isPersonality) throws DataAccessException, Exception {
        // Copies QUERYID from the select table row and sets the column name as both name and alias
        // under the given table alias. The post-increment on columnIndex changes only the local
        // copy, so each call must be given its own index, for example 0, 1 and 2 for three
        // columns.
        try {
            Row selectColumnRow = new Row("SelectColumn");
            Long queryId = (Long) selectTableRow.get("QUERYID");
            selectColumnRow.set("QUERYID", queryId);
            selectColumnRow.set("COLUMNINDEX", columnIndex++);
            selectColumnRow.set("COLUMNNAME", columnName);
            selectColumnRow.set("COLUMNALIAS", columnName);
            selectColumnRow.set("TABLEALIAS", tableName);
            return selectColumnRow;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in addSelectColumnRow" + e);
            return null;
        }
    }

    // get the tableid from the tabledetails.
    public static String getTableId(String tableName) throws DataAccessException {
        // Returns TABLE_ID from TableDetails for the name, as text. If several rows match, the
        // loop keeps the last one read. No match leaves null, and errors are logged and also give
        // null.
        try {
            String tableId = null;
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery selectquery = new SelectQueryImpl(new Table("TableDetails"));
            Column column = new Column("TableDetails", "*");
            selectquery.addSelectColumn(column);
            Criteria cri = new Criteria(new Column("TableDetails", "TABLE_NAME"), tableName, 0);
            selectquery.setCriteria(cri);
            DataObject dobj = persistence.get(selectquery);
            Row resRow = null;
            Iterator itr = dobj.getRows("TableDetails");
            while (itr.hasNext()) {
                resRow = (Row) itr.next();
                tableId = resRow.get("TABLE_ID").toString();
            }
            return tableId;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in getTableId" + e);
            return null;
        }
    }

    // builds an ascending SortColumn row on RESOURCENAME for the select table row.
    public static Row addSortColumnRow(Row selectTableRow) {
        // SORTINDEX 0 makes this the first sort key. TABLEALIAS is copied from the select table
        // row, so the table behind that alias must have a RESOURCENAME column. Errors are logged
        // and give null.
        try {
            Row sortColumnRow = new Row("SortColumn");
            sortColumnRow.set("SORTINDEX", 0);
            sortColumnRow.set("QUERYID", selectTableRow.get("QUERYID"));
            sortColumnRow.set("TABLEALIAS", selectTableRow.get("TABLEALIAS"));
            sortColumnRow.set("COLUMNNAME", "RESOURCENAME");
            sortColumnRow.set("COLUMNALIAS", "RESOURCENAME");
            sortColumnRow.set("ASCENDING_ORDER", true);
            return sortColumnRow;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in addSortColumnRow" + e);
            return null;
        }
    }

    /**
     *
     * get all the custom reports saved...
     */
    public static DataObject getAllCustomReports() throws Exception {
        // Reads every NCMCustomReports row joined to NCMComplianceCustomReports on CUSTOMREPORTID
        // = COMP_CUSTOMREPORTID. It uses the shared persistence field as it is, without a fresh
        // lookup.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomReports"));
        sq.addSelectColumn(new Column("NCMCustomReports", "*"));
        sq.addJoin(new Join("NCMCustomReports", "NCMComplianceCustomReports", new String[]{
                    "CUSTOMREPORTID"
                }, new String[]{
                    "COMP_CUSTOMREPORTID"
                }, 1));
        return persistence.get(sq);
    }

    // builds a Criteria row for the select query row.
    public static Row addCriteriaRow(Row selectQueryRow) {
        // Creates a Criteria definition row tied to the query through QUERYID. The row is returned
        // unsaved, for the caller to add beside the other definition rows.
        Row criteriaRow = new Row("Criteria");
        criteriaRow.set("QUERYID", selectQueryRow.get("QUERYID"));
        criteriaRow.set("LOGICALREPRESENTATION", "1");
        return criteriaRow;
    }

    /**
     * Looks up PERSONALITYID by PERSONALITYNAME (the internal name, not the display name) and
     * reads it back through the same criteria. Errors are logged at FINEST and give null.
     */
    public Long getPersonalityId(String personalityName) {
        try {
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMPersonality"));
            sq.addSelectColumn(new Column("NCMPersonality", "*"));
            Criteria cri = new Criteria(new Column("NCMPersonality","PERSONALITYNAME"), personalityName, 0);
            sq.setCriteria(cri);
            DataObject dobj = persistence.get(sq);
            return (Long) dobj.getValue("NCMPersonality", "PERSONALITYID", cri);
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in retrieving availablePersonality names" + e);
            return null;
        }
    }

    /*to get the values of the Compliance Report.*/
    public Map getValuesForComplianceReport(Long reportId) throws DataAccessException {
        // Reads the report row joined to its compliance row. Returns a map with keys REPORTNAME,
        // DESCRIPTION and REPORT_OPTION, taken from the first NCMCustomReports row found.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomReports"));
        sq.addSelectColumn(new Column("NCMCustomReports", "*"));
        sq.addSelectColumn(new Column("NCMComplianceCustomReports", "*"));
        Join join = new Join("NCMCustomReports", "NCMComplianceCustomReports", new String[]{
                    "CUSTOMREPORTID"
                }, new String[]{
                    "COMP_CUSTOMREPORTID"
                }, 1);
        sq.addJoin(join);
        Criteria reportIdCri = new Criteria(new Column("NCMCustomReports", "CUSTOMREPORTID"), reportId, 0);
        sq.setCriteria(reportIdCri);
        DataObject dobj = persistence.get(sq);
        String reportName = (String) dobj.getFirstValue("NCMCustomReports", "CUSTOMREPORTNAME");
        String reportDescr = (String) dobj.getFirstValue("NCMCustomReports", "DESCRIPTION");
        String reportOption = (String) dobj.getFirstValue("NCMCustomReports", "REPORT_OPTION");
        Map returnMap = new HashMap();
        returnMap.put("REPORTNAME", reportName);
        returnMap.put("DESCRIPTION", reportDescr);
        returnMap.put("REPORT_OPTION", reportOption);
        return returnMap;
    }

    /* get personalityId of corresponding table name.*/
    public Long getPersonalityIdOfTable(String tableName) {
        // Takes PERSONALITY_ID from the first NCMColumnDetails row for the table. A local
        // Persistence is used, so the shared field is left untouched. Any exception gives null.
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMColumnDetails"));
            sq.addSelectColumn(new Column("NCMColumnDetails", "*"));
            Criteria cri = new Criteria(new Column("NCMColumnDetails", "TABLE_NAME"), tableName, 0);
            sq.setCriteria(cri);
            DataObject dobj = persistence.get(sq);
            return (Long) dobj.getFirstValue("NCMColumnDetails", "PERSONALITY_ID");
        } catch (Exception ex) {
            return null;
        }
    }

    /* get the personalityId of corresp.resourceId
    @param:resourceId.
     */
    public Long getPersonalityIdOfResId(Long resourceId) {
        // Joins NCMResource.DISPLAYTYPE to NCMPersonality.PERSONALITYNAME, so the personality is
        // found through the device's display type string. Only DataAccessException is caught and
        // turned into null; other runtime exceptions reach the caller.
        try {
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
            sq.addSelectColumn(new Column("NCMResource", "*"));
            sq.addSelectColumn(new Column("NCMPersonality", "*"));
            Join join = new Join("NCMResource", "NCMPersonality", new String[]{
                        "DISPLAYTYPE"
                    }, new String[]{
                        "PERSONALITYNAME"
                    }, 2);
            sq.addJoin(join);
            Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, 0);
            sq.setCriteria(cri);
            DataObject dobj = persistence.get(sq);
            return (Long) dobj.getValue("NCMPersonality", "PERSONALITYID", cri);
        } catch (DataAccessException ex) {
            return null;
        }
    }

    /*
    //to get the devices of a particular personality.
    @param personality - the personality id whose devices are returned.
     */
    public HashMap getDevicesOfPersonality(Long personality) throws Exception {
        // Converts the id to text so the String overload of getResourceId can be reused, then maps
        // each resource id to its name from NCMClientUtil. If that lookup returns null, the size()
        // call throws NullPointerException to the caller.
        String personalityValue = String.valueOf(personality);
        HashMap hashMap = new HashMap();
        ArrayList resIdList = getResourceId(personalityValue);
        for (int i = 0; i < resIdList.size(); i++) {
            Long resourceId = (Long) resIdList.get(i);
            String resourceName = NCMClientUtil.getInstance().getResourceName(resourceId);
            hashMap.put(resourceId, resourceName);
        }
        return hashMap;
    }

    /*
    @return the devicegroups which belongs to same personality.
     */
    public HashMap getDGOfSamePersonality() {
        // Scans every device group, runs the group's stored select query and keeps only groups
        // whose NCMResource rows all share one DISPLAYTYPE, compared ignoring case. Each kept
        // group id maps to the personality id that getPersonalityId finds for that type. A group
        // of two devices both typed "X" maps to X's id; a mixed group is left out.
        // DataAccessException gives null.
        try {
            HashMap dg_PersonalityMap = new HashMap();
            DataObject dobj = persistence.get("NCMDeviceGroup", (Criteria) null);
            Iterator it = dobj.getRows("NCMDeviceGroup");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                Long selectQueryId = (Long) r.get("SELECTQUERYID");
                Long dgId = (Long) r.get("DEVICE_GROUP_ID");
                //get the resources of the DG.
                SelectQuery sq = RESTApiQueryUtil.getInstance().getDeviceSubGroupSelectQuery(selectQueryId);
                DataObject tempDataObject = persistence.get(sq);
                int rowCount = tempDataObject.size("NCMResource");
                // A row count of -1 skips the group without reading its types.
                if (rowCount != -1) {
                    Iterator displayTypeIT = tempDataObject.get("NCMResource", "DISPLAYTYPE");
                    if (hasSimilarValue(displayTypeIT)) {
                        String displayType = (String) tempDataObject.getFirstValue("NCMResource", "DISPLAYTYPE");
                        Long personalityId = getPersonalityId(displayType);
                        dg_PersonalityMap.put(dgId, personalityId);
                    }
                }
            }
            return dg_PersonalityMap;
        } catch (DataAccessException ex) {
            return null;
        }
    }

    /*
    @return true,if all the values of the iterator has similar value.
    @param:iterator - list of values
     */
    public boolean hasSimilarValue(Iterator it) {
        // Uses the first element as the reference and stops at the first value that differs
        // ignoring case. "a","A","a" gives true; "a","b" gives false at the second element. The
        // iterator must hold at least one element, because next() on an empty iterator throws
        // NoSuchElementException. A null later value throws NullPointerException.
        boolean result = true;
        String firstValue = (String) it.next();
        while (it.hasNext()) {
            String value = (String) it.next();
            if (value.compareToIgnoreCase(firstValue) != 0) {
                result = false;
                break;
            }
        }
        return result;
    }

    // get the list of reousrceIds present in the corressp. criteria.
    public long[] getResourceIdsOfSavedCR(Long crId) {
        // RESOURCEIDS in the report row holds the id of a saved select query, not a list of ids.
        // QueryUtil rebuilds that query, and running it yields NCMResource rows whose RESOURCEID
        // values are unboxed into a long array in row order. DataAccessException is logged and
        // gives null.
        try {
            Criteria cri = new Criteria(new Column("NCMCustomReports", "CUSTOMREPORTID"), crId, 0);
            DataObject crDO = persistence.get("NCMCustomReports", cri);
            Long queryId = (Long) crDO.getFirstValue("NCMCustomReports", "RESOURCEIDS");
            SelectQuery sq = QueryUtil.getSelectQuery(queryId);
            DataObject resourcesDO = persistence.get(sq);
            Iterator resItr = resourcesDO.getRows("NCMResource");
            ArrayList resourceList = new ArrayList();
            while (resItr.hasNext()) {
                resourceList.add(((Row) resItr.next()).get("RESOURCEID"));
            }
            int size = resourceList.size();
            long[] resArray = new long[size];
            for (int i = 0; i < size; i++) {
                resArray[i] = (Long) resourceList.get(i);
            }
            return resArray;
        } catch (DataAccessException ex) {
            logger.log(Level.ALL, "Exceptionj in getting ResourceIds of Saved Reports for CRID-->" + crId + ", Exception is " + ex);
            return null;
        }
    }

    /*
    @return get the device group id of the corresp. reportId.
    @param:reportId - cr for which dgId to be got.
     */
    public Long getDGIdOfCustomReport(Long reportId) throws DataAccessException {
        // Only reports whose REPORT_OPTION is "DEVICE_GROUP" have a group. For them, RESOURCEIDS
        // is a select query id matched against NCMDeviceGroup.SELECTQUERYID to find
        // DEVICE_GROUP_ID. Any other option returns null, and a null option throws
        // NullPointerException.
        Criteria cri = new Criteria(new Column("NCMCustomReports", "CUSTOMREPORTID"), reportId, 0);
        DataObject customReportsDO = persistence.get("NCMCustomReports", cri);
        String reportOption = (String) customReportsDO.getValue("NCMCustomReports", "REPORT_OPTION", cri);
        if (reportOption.equals("DEVICE_GROUP")) {
            Long selectQueryId = (Long) customReportsDO.getValue("NCMCustomReports", "RESOURCEIDS", cri);
            Criteria dgCri = new Criteria(new Column("NCMDeviceGroup", "SELECTQUERYID"), selectQueryId, 0);
            DataObject dgDO = persistence.get("NCMDeviceGroup", dgCri);
            return (Long) dgDO.getValue("NCMDeviceGroup", "DEVICE_GROUP_ID", dgCri);
        } else {
            return null;
        }
    }

    /*
    @return the displayname corresp. to the personalityId.
    @personalityId- for which the personality name is required.
     */
    public String getDisplayNameOfPersonality(Long personalityId) throws DataAccessException {
        // Returns DISPLAYNAME for the personality id after refreshing the shared persistence
        // field; DataAccessException passes to the caller.
        persistence = NCMLookupUtil.getInstance().getPersistence();
        Criteria cri = new Criteria(new Column("NCMPersonality", "PERSONALITYID"), personalityId, 0);
        DataObject dobj = persistence.get("NCMPersonality", cri);
        return (String) dobj.getValue("NCMPersonality", "DISPLAYNAME", cri);
    }

    /*
    @return the reportOption of the corresp.reportId.
     */
    public String getReportOption(Long reportId) throws DataAccessException {
        // Returns REPORT_OPTION of the NCMCustomReports row with this id, such as the
        // "DEVICE_GROUP" value tested in getDGIdOfCustomReport.
        persistence = NCMLookupUtil.getInstance().getPersistence();
        Criteria cri = new Criteria(new Column("NCMCustomReports", "CUSTOMREPORTID"), reportId, 0);
        DataObject dobj = persistence.get("NCMCustomReports", cri);
        return (String) dobj.getValue("NCMCustomReports", "REPORT_OPTION", cri);
    }

    /*
    @return the DisplayName of corresp. customColumnName
     */
    private String getDisplayNameOfCustomColumn(String columnName) throws DataAccessException {
        // columnName names a column of NCMCustomColumnDetails, such as COLUMNNAME1, and its value
        // in the first row is returned; getCustomColumns reads the same three columns.
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomColumnDetails"));
        sq.addSelectColumn(new Column("NCMCustomColumnDetails", "*"));
        DataObject dobj = persistence.get(sq);
        return (String) dobj.getFirstValue("NCMCustomColumnDetails", columnName);
    }

    public static boolean checkComplianceForResource(Long resourceId, Long ruleId, HashMap bkUpMap, byte[] running) throws Exception {
        // Calls the five-argument form with no summary map.
        return checkComplianceForResource(resourceId, ruleId, bkUpMap, running, null);
    }

    /**
     * Runs one compliance rule on one device's running configuration and returns whether it
     * passes. It first puts ISBACKEDUP=true in bkUpMap, which fillResRuleStatusTable reads to
     * decide whether to store a status. CRITERIA_TYPE picks the check. "Simple" validates only the
     * first criteria row. "Advanced" and "AdvancedBlockCriteria" pass the rule row and all its
     * criteria rows. Any other type leaves the result false. The checker may fill summaryMap.
     */
    public static boolean checkComplianceForResource(Long resourceId, Long ruleId, HashMap bkUpMap, byte[] running, HashMap summaryMap) throws Exception {
        boolean isSuccess = false;
        DataObject ruleDO = ComplianceUtil.getInstance().getCompRuleData(ruleId);
        String runningConfig = null;
        String startupConfig = null;
        String criteriaType = "Simple";
        String ruleSeverity = "Critical";
        boolean ruleStatus = true;
        bkUpMap.put("ISBACKEDUP", true);
        // The byte array is decoded with the platform default charset, as new String(byte[]) does.
        if (running != null) {
            runningConfig = new String(running);
        }
        // startupConfig is never assigned in this method, so this returns false exactly when no
        // running configuration was given.
        if ((runningConfig == null) && (startupConfig == null)) {
            return false;
        }
        boolean isResourceCompliant = true;
        //Corresponding Criterias of the Rule
        Criteria ruleCri = new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleId, 0);
        Row compRuleRow = ruleDO.getRow("NCMComplianceRule", ruleCri);
        Iterator criteriaRows = ruleDO.getRows("NCMCompRuleCriteria", compRuleRow);
        criteriaType = (String) compRuleRow.get("CRITERIA_TYPE");
        // The severity is read only for the log line and does not affect the result.
        ruleSeverity = (String) compRuleRow.get("VIOLATION_SEVERITY");
        logger.finest("Severity : " + ruleSeverity);
        if (criteriaType.equals("Simple")) {
            ArrayList failureLineNoList = new ArrayList();
            // Simple rules read only the first criteria row. The failure line numbers gathered in
            // failureLineNoList are not returned to the caller.
            isSuccess = ComplianceChecker.getInstance().validateSimpleCriteria((Row) criteriaRows.next(), "Running", runningConfig, null, failureLineNoList, summaryMap);
        } else if ((criteriaType.equals("Advanced")) || (criteriaType.equals("AdvancedBlockCriteria"))) {
            ArrayList conResultList = new ArrayList();
            // Advanced rules get the rule row and the whole criteria iterator. Per-condition
            // results go into conResultList, which also stays local.
            isSuccess = ComplianceChecker.getInstance().validateAdvancedCriteria(compRuleRow, criteriaRows, "Running", runningConfig, null, conResultList, summaryMap);
        }
        return isSuccess;
    }

    /*@return the compliance details(compliance policy/Rulegroup/Criteria Criteria) of the saved compliance customreport.
    @param crId-customreport id.
     */
    public HashMap complianceDetailsOfSavedCR(Long crId) throws DataAccessException {
        // Decodes a saved compliance report's criteria back into form values. COMP_CRITERIA holds
        // a saved select query id. If that query selects NCMResourceRuleStatus.STATUS, its
        // criteria is read as (id criteria) AND (status criteria). Status "Violation" gives
        // SHOW=VIOLATED_RULES_ONLY, "Compliant" gives COMPLIANT_RULES_ONLY, and anything else
        // gives ALL_RULES. The id criteria's column alias picks COMP_OPTION and the table whose
        // ids fill VALUE as a long array.
        String compOption = " ";
        HashMap map = new HashMap();
        Criteria cri = new Criteria(new Column("NCMComplianceCustomReports", "COMP_CUSTOMREPORTID"), crId, 0);
        DataObject crDO = persistence.get("NCMComplianceCustomReports", cri);
        Long queryId = (Long) crDO.getFirstValue("NCMComplianceCustomReports", "COMP_CRITERIA");
        SelectQuery sq = QueryUtil.getSelectQuery(queryId);
        //initialize policyName to be used later.
        String policyName = " ";
        Criteria cri1 = sq.getCriteria();
        Criteria compDtlsCri = cri1;
        String columnName = " ";
        Column statusColumn = new Column("NCMResourceRuleStatus", "STATUS");
        String value = "ALL_RULES";
        if (sq.getSelectColumns().contains(statusColumn)) {
            // The left and right parts are taken as the id and status halves, so the right side's
            // value must be a String status.
            Criteria leftCriteria = cri1.getLeftCriteria();
            columnName = leftCriteria.getColumn().getColumnAlias();
            Criteria rightCriteria = cri1.getRightCriteria();
            String compValue = (String) rightCriteria.getValue();
            compDtlsCri = leftCriteria;
            //set the "VIOLATED RULES"option.
            if (compValue.equals("Violation")) {
                value = "VIOLATED_RULES_ONLY";
            } //set the "COMPLIANT RULES" option.
            else if (compValue.equals("Compliant")) {
                value = "COMPLIANT_RULES_ONLY";
            }
        } //criteria does'nt have ncmresourcerulestatus.
        else {
            columnName = cri1.getColumn().getColumnAlias();
        }
        String tableName = " ";
        // Example: alias COMPRULEGROUP_ID gives COMP_OPTION RGIDS, with ids read from
        // NCMCompRuleGroup. A policy-name criteria also becomes POLICYIDS, with the id looked up
        // by name below. An alias matching none of the four leaves compOption and tableName as a
        // single space.
        if (columnName.equals("COMPPOLICY_ID")) {
            compOption = "POLICYIDS";
            tableName = "NCMCompliancePolicy";
        } else if (columnName.equals("COMPRULEGROUP_ID")) {
            compOption = "RGIDS";
            tableName = "NCMCompRuleGroup";
        } else if (columnName.equals("COMPRULE_ID")) {
            compOption = "RULEIDS";
            tableName = "NCMComplianceRule";
        } else if (columnName.equals("COMPPOLICY_NAME")) {
            //when policy name is selected get the policy id coressp. to the policy name.
            compOption = "POLICYIDS";
            tableName = "NCMCompliancePolicy";
            policyName = (String) cri1.getValue();
        }
        //get the compliance ids.
        List idsList = new ArrayList();
        // The query is rerun with only the id half of the criteria, so the status filter does not
        // shrink the set of ids returned.
        if (!columnName.equals("COMPPOLICY_NAME")) {
            sq.setCriteria(compDtlsCri);
            DataObject complianceDO = persistence.get(sq);
            Iterator it = complianceDO.get(tableName, columnName);
            while (it.hasNext()) {
                Long id = (Long) it.next();
                idsList.add(id);
            }
        } else {
            // For a policy name, the id comes from the first NCMCompliancePolicy row with that
            // exact name. If none exists, unboxing null into idArray throws NullPointerException.
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery complianceSq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
            complianceSq.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
            Criteria policyNameCri = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"), policyName, 0);
            complianceSq.setCriteria(policyNameCri);
            DataObject dobj = persistence.get(complianceSq);
            Long policyId = (Long) dobj.getFirstValue("NCMCompliancePolicy", "COMPPOLICY_ID");
            idsList.add(policyId);
        }
        long[] idArray = new long[idsList.size()];
        for (int i = 0; i < idsList.size(); i++) {
            idArray[i] = (Long) idsList.get(i);
        }
        map.put("SHOW", value);
        map.put("COMP_OPTION", compOption);
        map.put("VALUE", idArray);
        return map;
    }

    /*
    @return the longarray as a string separated by commas.
     */
    public String getLongArrayAsString(long[] array) {
        // Joins the values with commas and no spaces; {3, 7, 9} gives "3,7,9". A null or empty
        // array gives the empty string.
        String returnValue = "";
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                String element = String.valueOf(array[i]);
                if (i == 0) {
                    returnValue = element;
                } else {
                    returnValue = returnValue + "," + element;
                }
            }
        }
        return returnValue;
    }

    /**
     * To Store the Rule Compliance status of associated resources
     *
     */
    public static void fillResRuleStatusTable(long[] resIdArr, long[] ruleIdArr) throws DataAccessException {
        // Delegates with a fresh summary map, so the per-rule summaries built during the run are
        // dropped.
        fillResRuleStatusTable(resIdArr, ruleIdArr, new HashMap());
    }

    /**
     * For each resource, fetches its running configuration, runs every rule on it and stores
     * "Compliant" or "Violation" in NCMResourceRuleStatus. An existing row for the resource and
     * rule is updated; otherwise a new one is inserted. resSummaryMap ends up as resourceId ->
     * (ruleId -> summary map from the checker). A resource without configuration is logged and
     * skipped. A failure on one rule or one resource is logged at SEVERE, and the loops continue.
     */
    public static void fillResRuleStatusTable(long[] resIdArr, long[] ruleIdArr, HashMap resSummaryMap) throws DataAccessException {
        // A null resource array stops here with a log line. A null rule array instead fails inside
        // the loop and is caught per resource.
        if (resIdArr == null) {
            logger.log(Level.ALL, "ResIDs array is empty in fillResRuleStatusTable()");
            return;
        }
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject resRuleDO = new WritableDataObject();
        // All existing status rows are loaded once up front, so the update-or-insert choice below
        // is an in-memory lookup rather than a query per pair.
        DataObject tempDO = persistence.get("NCMResourceRuleStatus", (Criteria) null);
        Row tempRow = null;
        Row resRuleStatusRow = null;
        HashMap bkUpMap = new HashMap();
        bkUpMap.put("ISBACKEDUP", true);
        // A null summary map is replaced locally so the puts below work; the caller then does not
        // see the summaries.
        if (resSummaryMap == null) {
            resSummaryMap = new HashMap();
        }
        for (int i = 0; i < resIdArr.length; i++) {
            HashMap ruleSummaryMap = new HashMap();
            try {
                long resourceId = resIdArr[i];
                // Configuration is fetched one resource at a time, with the id wrapped in a
                // one-element array.
                DataObject configContentDO = ComplianceChecker.getInstance().getConfigContentsForResources(new long[]{resourceId}, "Running", false);
                if (configContentDO.isEmpty()) {
                    logger.log(Level.ALL, "RESOURCE With resourceid --> " + resourceId + " doesn't have configuration...");
                } else {
                    byte[] running = ComplianceChecker.getInstance().getFileContentFromDO(configContentDO, "Running");
                    for (int j = 0; j < ruleIdArr.length; j++) {
                        HashMap summaryMap = new HashMap();
                        try {
                            long ruleId = ruleIdArr[j];
                            Criteria resCri = new Criteria(new Column("NCMResourceRuleStatus", "RESOURCEID"), resourceId, 0);
                            Criteria resRuleCri = resCri.and(new Column("NCMResourceRuleStatus", "COMPRULE_ID"), ruleId, 0);
                            boolean status = checkComplianceForResource(resourceId, ruleId, bkUpMap, running, summaryMap);
                            ruleSummaryMap.put(ruleId, summaryMap);
                            // checkComplianceForResource puts true under ISBACKEDUP before it
                            // returns normally. A status is therefore written for every rule whose
                            // check completes without throwing.
                            boolean isBkUp = (Boolean) bkUpMap.get("ISBACKEDUP");
                            if (isBkUp) {
                                String statusValue;
                                if (status) {
                                    statusValue = "Compliant";
                                } else {
                                    statusValue = "Violation";
                                }
                                // An existing row is updated inside tempDO, and the whole tempDO
                                // goes to persistence.update. A new pair gets its own
                                // WritableDataObject holding only the inserted row.
                                tempRow = tempDO.getRow("NCMResourceRuleStatus", resRuleCri);
                                if (tempRow != null) {
                                    tempRow.set("STATUS", statusValue);
                                    tempDO.updateRow(tempRow);
                                    persistence.update(tempDO);
                                } else {
                                    resRuleStatusRow = new Row("NCMResourceRuleStatus");
                                    resRuleStatusRow.set("RESOURCEID", resourceId);
                                    resRuleStatusRow.set("COMPRULE_ID", ruleId);
                                    resRuleStatusRow.set("STATUS", statusValue);
                                    resRuleDO = new WritableDataObject();
                                    resRuleDO.addRow(resRuleStatusRow);
                                    persistence.update(resRuleDO);
                                }
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(CustomReportUtil.class.getName()).log(Level.SEVERE, "EXCEPTION IN UPDATING NCMRESOURCERULESTATUS.TABLE", ex);
                        }
                    }
                    resSummaryMap.put(resourceId, ruleSummaryMap);
                }
            } catch (Exception ex) {
                Logger.getLogger(CustomReportUtil.class.getName()).log(Level.SEVERE, "Exception in Retrreiving Configuration Contents", ex);
            }
        }
    }

    /**
     * Expands rule group ids into rule ids and refreshes their statuses for the resources. The
     * list is passed to each getRulesForRuleGroup call and then replaced by the RULE_IDS entry of
     * the returned map, so each call sees the list the previous group left. An empty or null
     * result writes nothing. Any exception is logged at FINE only.
     */
    public void fillResRuleStatusTable_RG(long[] resIdArr, long[] rgIdArr) {
        try {
            List<Long> ruleIdsList = new ArrayList();
            for (int i = 0; i < rgIdArr.length; i++) {
                Long rgId = rgIdArr[i];
                HashMap map = ComplianceUtil.getInstance().getRulesForRuleGroup(rgId.longValue(), ruleIdsList, false);
                ruleIdsList = (ArrayList) map.get("RULE_IDS");
            }
            if (ruleIdsList != null && ruleIdsList.size() > 0) {
                long[] ruleIdArr = new long[ruleIdsList.size()];
                // ArrayUtils.toPrimitive unboxes the Long array, replacing the array allocated on
                // the previous line.
                ruleIdArr = ArrayUtils.toPrimitive(ruleIdsList.toArray(new Long[ruleIdsList.size()]));
                fillResRuleStatusTable(resIdArr, ruleIdArr);
            }
        } catch (Exception ex) {
            logger.log(Level.FINE, "Exception in  populating data in ncmresourcerulestatus table", ex);
        }
    }

    /**
     * Returns one map per personality with "typeid" (the id as text) and "name" (the display
     * name), sorted by display name. It uses a raw connection and DataSet, both closed in finally.
     * On an exception, the rows read so far are returned.
     */
    public static List getAllDeviceTypes() {
        List toReturn = new ArrayList();
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMPersonality"));
            queryImpl.addSelectColumn(new Column("NCMPersonality", "DISPLAYNAME"));
            queryImpl.addSelectColumn(new Column("NCMPersonality", "PERSONALITYID"));
            queryImpl.addSortColumn(new SortColumn("NCMPersonality", "DISPLAYNAME", true));
            String sqlText = RelationalAPI.getInstance().getSelectSQL(queryImpl);
            logger.log(Level.SEVERE, "Getting all devicetypes :: query = " + sqlText);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(queryImpl, conn);
            while (ds.next()) {
                String name = (String) ds.getValue("DISPLAYNAME");
                Long typeID = (Long) ds.getValue("PERSONALITYID");
                Map tempMap = new HashMap();
                tempMap.put("typeid", typeID + "");
                tempMap.put("name", name);
                toReturn.add(tempMap);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting all deviceTypes = " + toReturn, ex);
            return toReturn;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return toReturn;
    }

    /**
     * Returns the personality-specific table name from NCMColumnDetails. setDistinct makes the
     * many column rows of one table count once, and only the first row is read. No row, or any
     * error, gives null; the connection and DataSet are closed in finally either way.
     */
    public static String getDevTypeSpecificTableName(Long personalityID) {
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMColumnDetails"));
            queryImpl.addSelectColumn(new Column("NCMColumnDetails", "TABLE_NAME"));
            queryImpl.addJoin(new Join("NCMColumnDetails", "NCMPersonality", new String[]{"PERSONALITY_ID"}, new String[]{"PERSONALITYID"}, 2));
            Criteria criteria = new Criteria(new Column("NCMColumnDetails", "PERSONALITY_ID"), personalityID, 0);
            queryImpl.setCriteria(criteria);
            queryImpl.setDistinct(true);
            String sqlText = relapi.getSelectSQL(queryImpl);
            logger.log(Level.SEVERE, "Getting TableName of specific device type :: query = " + sqlText);
            conn = relapi.getConnection();
            ds = RelationalAPI.getInstance().executeQuery(queryImpl, conn);
            if (!ds.next()) {
                return null;
            }
            return (String) ds.getValue("TABLE_NAME");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting tableName of specific device type = " + personalityID, ex.getMessage());
            return null;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * Finds a personality id by display name when one is given, otherwise by internal personality
     * name, and returns the first result row. If both are null or empty, the criteria stays null.
     * No row, or an error, gives null.
     */
    public static Long getPersonalityID(String displayName, String personalityName) {
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMPersonality"));
            queryImpl.addSelectColumn(new Column("NCMPersonality", "PERSONALITYID"));
            Criteria criteria = null;
            if (displayName != null && displayName.length() > 0) {
                criteria = new Criteria(new Column("NCMPersonality", "DISPLAYNAME"), displayName, 0);
            } else if (personalityName != null && personalityName.length() > 0) {
                criteria = new Criteria(new Column("NCMPersonality", "PERSONALITYNAME"), personalityName, 0);
            }
            queryImpl.setCriteria(criteria);
            String sqlText = relapi.getSelectSQL(queryImpl);
            logger.log(Level.INFO, "Getting PersonalityName :: query = " + sqlText);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(queryImpl, conn);
            if (!ds.next()) {
                return null;
            }
            return (Long) ds.getValue("PERSONALITYID");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting personalityID from personalityName = " + personalityName, ex.getMessage());
            return null;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * Returns PERSONALITYNAME for the id, the reverse of the lookup above; no row, or a failed
     * query, gives null.
     */
    public static String getPersonalityName(Long personalityId) {
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMPersonality"));
            queryImpl.addSelectColumn(new Column("NCMPersonality", "PERSONALITYNAME"));
            Criteria criteria = new Criteria(new Column("NCMPersonality", "PERSONALITYID"), personalityId, 0);
            queryImpl.setCriteria(criteria);
            String sqlText = relapi.getSelectSQL(queryImpl);
            logger.log(Level.SEVERE, "Getting PersonalityName :: query = " + sqlText);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(queryImpl, conn);
            if (!ds.next()) {
                return null;
            }
            return (String) ds.getValue("PERSONALITYNAME");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting personalityID from personalityName = " + personalityId, ex.getMessage());
            return null;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * Returns the names of the given resources joined by commas; ids 5 and 8 named r1 and r2 give
     * "r1,r2" in query order. For a login that is not an admin, the ids are also limited to
     * resources that user may see, so other ids are dropped from the result. No match gives the
     * empty string, and errors give null.
     */
    public static String getResourceNamesFromID(List resourceIDs) {
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        StringBuilder strBuilder = new StringBuilder();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMResource"));
            queryImpl.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
            Criteria criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceIDs.toArray(), 8);
            Criteria cri2 = null;
            // Admin status and the allowed resources come from the current login in APIUtil, not
            // from an argument.
            if (!NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId())) {
                Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(APIUtil.getInstance().getLoginId()));
                cri2 = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
            }
            if (cri2 == null) {
                queryImpl.setCriteria(criteria);
            } else {
                queryImpl.setCriteria(criteria.and(cri2));
            }
            String sqlText = relapi.getSelectSQL(queryImpl);
            logger.log(Level.SEVERE, "Getting getResourceNamesFromID :: query = " + sqlText);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(queryImpl, conn);
            while (ds.next()) {
                strBuilder.append((String) ds.getValue("RESOURCENAME")).append(",");
            }
            // Removes the comma added after the last name; this step is skipped when no names were
            // found.
            if (strBuilder.length() > 0) {
                strBuilder.setLength(strBuilder.length() - 1);
            }
            return strBuilder.toString();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting resourceNames From resourcesID  = " + resourceIDs, ex.getMessage());
            return null;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * Uses the same join as the String overload, but over a raw connection. A personality id of -1
     * drops the filter and returns the resource ids of every personality. A null id throws while
     * unboxing inside the try and yields null, as do other errors.
     */
    public static List<Long> getResourceId(Long personalityID) throws Exception {
        List<Long> resourcesList = new ArrayList();
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQuery selectquery = new SelectQueryImpl(new Table("NCMResourcesInfo"));
            selectquery.addSelectColumn(new Column("NCMDevicePersonality", "*"));
            selectquery.addSelectColumn(new Column("NCMResourcesInfo", "*"));
            selectquery.addJoin(new Join("NCMResourcesInfo", "NCMDevicePersonality", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 1));
            if (personalityID != -1) {
                Criteria cri = new Criteria(new Column("NCMDevicePersonality", "PERSONALITYID"), personalityID, 0);
                selectquery.setCriteria(cri);
            }
            String sqlText = relapi.getSelectSQL(selectquery);
            logger.log(Level.SEVERE, "Getting getResourceId :: query = " + sqlText);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectquery, conn);
            while (ds.next()) {
                resourcesList.add((Long) ds.getValue("RESOURCEID"));
            }
            return resourcesList;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getResourceId " + e);
            return null;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * Lists device groups visible to the user: groups whose LOGIN_ID is the user, global groups,
     * and, for an admin, groups with a null LOGIN_ID. A user with a tag keeps only groups linked
     * to it through NCMTagDeviceGroup. deviceGroupID -1 means any group, and a null or empty name
     * means any name. Each entry maps groupID, groupName and description.
     */
    public static List getAllDeviceGroups(Long deviceGroupID, String groupName, Long userId) {
        List toReturn = new ArrayList();
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDeviceGroup"));
            queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"));
            queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"));
            queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DESCRIPTION"));
            Criteria criteria = new Criteria(new Column("NCMDeviceGroup", "LOGIN_ID"), userId, 0);
            // The OR conditions are built first, so the tag, id and name filters added later are
            // ANDed onto the whole visibility condition.
            criteria = criteria.or(new Criteria(new Column("NCMDeviceGroup", "GLOBAL_GROUP"), true, 0));
            if (NCMUserMgmtUtil.getInstance().isAdminServer(userId)) {
                criteria = criteria.or(new Criteria(new Column("NCMDeviceGroup", "LOGIN_ID"), null, 0));
            }
            queryImpl.setCriteria(criteria);
            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(userId);
            // Only a non-null tag id adds the NCMTagDeviceGroup join, its TAG_ID column and the
            // tag criteria.
            if (tagId != null) {
                queryImpl.addJoin(new Join("NCMDeviceGroup", "NCMTagDeviceGroup", new String[]{"DEVICE_GROUP_ID"}, new String[]{"DEVICE_GROUP_ID"}, 1));
                queryImpl.addSelectColumn(new Column("NCMTagDeviceGroup", "TAG_ID"));
                queryImpl.setCriteria(queryImpl.getCriteria().and(RESTApiQueryUtil.getInstance().getCriteriaforTagsDeviceGroups(tagId)));
            }
            // deviceGroupID is unboxed for this test, so a null id throws; callers here pass -1 to
            // mean any group.
            if (deviceGroupID != -1) {
                Criteria cri = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), deviceGroupID, 0);
                queryImpl.setCriteria(queryImpl.getCriteria().and(cri));
            }
            if (groupName != null && groupName.length() > 0) {
                Criteria cri = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"), groupName, 0);
                queryImpl.setCriteria(queryImpl.getCriteria().and(cri));
            }
            String sqlText = RelationalAPI.getInstance().getSelectSQL(queryImpl);
            logger.log(Level.SEVERE, "Getting all device groups :: query = " + sqlText);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(queryImpl, conn);
            while (ds.next()) {
                String devGroupName = (String) ds.getValue("DEVICE_GROUP_NAME");
                Long groupID = (Long) ds.getValue("DEVICE_GROUP_ID");
                String desc = (String) ds.getValue("DESCRIPTION");
                Map tempMap = new HashMap();
                tempMap.put("groupID", groupID);
                tempMap.put("groupName", devGroupName);
                tempMap.put("description", desc);
                toReturn.add(tempMap);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting all device groups = " + toReturn, ex);
            return toReturn;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return toReturn;
    }

    /**
     * Maps each resource id of the personality to a map holding resourceId and resourceName. A
     * null list from getResourceId, which a query error produces, makes size() throw to the
     * caller.
     */
    public static Map getDevicesOfPersonalityID(Long personalityID) throws Exception {
        Map toReturn = new HashMap();
        List<Long> devList = getResourceId(personalityID);
        logger.log(Level.SEVERE, "getDevicesOfPersonalityID == devList == " + devList);
        for (int i = 0; i < devList.size(); i++) {
            Long resID = devList.get(i);
            String resName = NCMClientUtil.getInstance().getResourceName(resID);
            Map tempMap = new HashMap();
            tempMap.put("resourceId", resID);
            tempMap.put("resourceName", resName);
            toReturn.put(resID, tempMap);
        }
        return toReturn;
    }

    /**
     * Wraps the lookup and returns Collections.EMPTY_MAP on any exception. That map is immutable,
     * so callers must not modify a result that may be empty.
     */
    public static Map getDevicesOfSpecificDevTypes(Long personalityID) {
        try {
            Map toReturn = getDevicesOfPersonalityID(personalityID);
            logger.finest("Getting resources details : " + toReturn);
            return toReturn;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting devices list for specific devicetypes = DeviceTypeID = " + personalityID, ex);
            return Collections.EMPTY_MAP;
        }
    }

    /**
     * Reads a report definition joined with its compliance row and copies the values into
     * Properties under lower-case keys; DESCRIPTION keeps its case. Optional columns such as
     * DEVICETYPE, SELECTEDDEVICES or SHOWONLY are put only when not null, because Properties, a
     * Hashtable, rejects null values. Query errors are logged, and the list gathered so far is
     * returned.
     */
    public static List<Properties> getReportDefintions(Long reportID) throws Exception {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomReportDefinition"));
        sq.addJoin(new Join("NCMCustomReportDefinition", "NCMCustomReportCompliance", new String[]{"REPORTID"}, new String[]{"REPORTID"}, 1));
        sq.addSelectColumn(new Column("NCMCustomReportDefinition", "*"));
        sq.addSelectColumn(new Column("NCMCustomReportCompliance", "*"));
        sq.setCriteria(new Criteria(new Column("NCMCustomReportDefinition", "REPORTID"), reportID, 0));
        List list = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            Properties prop = new Properties();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                prop.put("reportid", ds.getAsLong("REPORTID"));
                prop.put("reportname", ds.getValue("REPORTNAME"));
                prop.put("reporttype", ds.getValue("REPORTTYPE"));
                prop.put("DESCRIPTION", ds.getValue("DESCRIPTION"));
                prop.put("reportoption", ds.getValue("REPORTOPTION"));
                if (ds.getValue("DEVICETYPE") != null) {
                    prop.put("devicetype", ds.getValue("DEVICETYPE"));
                }
                if (ds.getValue("SELECTEDDEVICEGROUP") != null) {
                    prop.put("selecteddevicegroup", ds.getValue("SELECTEDDEVICEGROUP"));
                }
                if (ds.getValue("SELECTEDDEVICES") != null) {
                    prop.put("selecteddevices", ds.getValue("SELECTEDDEVICES"));
                }
                if (ds.getValue("SELECTEDREPORTCOLUMNS") != null) {
                    prop.put("selectedreportcolumns", ds.getValue("SELECTEDREPORTCOLUMNS"));
                }
                if (ds.getValue("COMPLIANCEID") != null) {
                    prop.put("complianceid", ds.getAsLong("COMPLIANCEID"));
                }
                if (ds.getValue("SELECTEDCOMPLIANCEPOLICIES") != null) {
                    prop.put("selectedcompliancepolicies", (String) ds.getValue("SELECTEDCOMPLIANCEPOLICIES"));
                }
                if (ds.getValue("SELECTEDRULEGROUPS") != null) {
                    prop.put("selectedrulegroups", (String) ds.getValue("SELECTEDRULEGROUPS"));
                }
                if (ds.getValue("SELECTEDRULES") != null) {
                    prop.put("selectedrules", (String) ds.getValue("SELECTEDRULES"));
                }
                if (ds.getValue("SHOWONLY") != null) {
                    prop.put("showonly", (String) ds.getValue("SHOWONLY"));
                }
                list.add(prop);

            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting report definitions", ex);
        } finally {
            if (conn != null) {
                conn.close();
            }
            if (ds != null) {
                ds.close();
            }
        }
        logger.log(Level.ALL, "Returning customreport definition list---->" + list);
        return list;
    }

    /**
     * CUSTOM REPORTS - NETWORK RELATED DETAILS
     *
     * @param personalityId or personalityTableName
     * @return All column names and display names of the specific network
     * personality
     */
    public static HashMap getColumnsOfHardwareCustomReports(Long personalityId) throws Exception {
        // Resolves the personality's table name first; a personality without a table gives a null
        // name, which is passed on as is.
        String personalityTableName = getDevTypeSpecificTableName(personalityId);
        return getColumnsOfHardwareCustomReports(personalityTableName);
    }

    /**
     * An empty selection array means no filter, because the lookups below narrow only for a
     * non-empty array.
     */
    public static HashMap getColumnsOfHardwareCustomReports(String personalityTableName) throws Exception {
        return getColumnsOfHardwareCustomReports(personalityTableName, new String[0]);
    }

    /**
     * Checks that the personality row exists before resolving its table; an unknown id returns
     * null instead of a map.
     */
    public static HashMap getColumnsOfHardwareCustomReports(Long personalityId, String[] selectedColumns) throws Exception {
        if (isPersonalityAvailable(personalityId)) {
            String personalityTableName = getDevTypeSpecificTableName(personalityId);
            return getColumnsOfHardwareCustomReports(personalityTableName, selectedColumns);
        }
        return null;
    }

    /**
     * Merges, in order, NCMResource columns, the personality table's columns and the three custom
     * columns, all as column name -> display name. A later map overwrites an earlier one on a
     * shared key. Four NCMResource fields are then added with fixed labels, ADDRESS shown as
     * IPADDRESS; with a selection, only the selected ones are added. RESOURCEID is removed at the
     * end, since getHardwareCustomReportSQ selects it separately.
     */
    public static HashMap getColumnsOfHardwareCustomReports(String personalityTableName, String[] selectedColumns) throws Exception {
        HashMap allColumnsMap = new HashMap();
        HashMap ncmResourceTableColumns = getColumnsMapOfTable("NCMResource", false, selectedColumns);
        if (ncmResourceTableColumns.size() > 0) {
            allColumnsMap.putAll(ncmResourceTableColumns);
        }
        HashMap personalityTableColumns = getColumnsMapOfTable(personalityTableName, true, selectedColumns);
        if (personalityTableColumns.size() > 0) {
            allColumnsMap.putAll(personalityTableColumns);
        }
        //adding the defaultcustomcolumns also to getavailablecolumns for a
        //devicetype.
        HashMap customColumns = getCustomColumns(selectedColumns);
        if (customColumns.size() > 0) {
            allColumnsMap.putAll(customColumns);
        }
        logger.log(Level.FINEST, "ALL Columns for personality table--->" + personalityTableName + " is--->" + allColumnsMap);
        // Double-brace initialisation creates an anonymous HashMap subclass holding the four extra
        // column names and their labels.
        HashMap<String, String> otherTableColumns = new HashMap<String, String>() {
            {
                put("ADDRESS", "IPADDRESS");
                put("SYSTEMDESCRIPTION", "SYSTEMDESCRIPTION");
                put("SYSTEMLOCATION", "SYSTEMLOCATION");
                put("SYSTEMCONTACT", "SYSTEMCONTACT");
            }
        };
        //passing the selectedColumns to return only the selColumns values else
        //it will used for returning the all columns values.
        if (selectedColumns != null && selectedColumns.length > 0) {
            List tempList = Arrays.asList(selectedColumns);
            Iterator it = otherTableColumns.keySet().iterator();
            while (it.hasNext()) {
                String colName = (String) it.next();
                if (tempList.contains(colName)) {
                    allColumnsMap.put(colName, otherTableColumns.get(colName));
                }
            }
        } else {
            allColumnsMap.putAll(otherTableColumns);
        }
        allColumnsMap.remove("RESOURCEID");
        return allColumnsMap;
    }

    /**
     * Returns the columns of the given table, or the custom columns when the
     * table is NCMResourceCustomColumn.
     */
    public static HashMap getColumnsMapOfTable(String tableName, boolean isPersonalityTable, String[] selectedColumns) throws Exception {
        // NCMResourceCustomColumn gets all three custom columns from getCustomColumns with no
        // selection, so selectedColumns is ignored for it. Every other table goes through
        // getColumnsFromTable.
        HashMap map = new HashMap();
        if (tableName.equals("NCMResourceCustomColumn")) {
            map = getCustomColumns();
        } else {
            map = getColumnsFromTable(tableName, isPersonalityTable, selectedColumns);
        }
        return map;
    }

    //To get the selected columns corresponding to the tableNames..like personalitytablenames and defaulttablenames (ncmresource) .
    public static HashMap getTablesMapOfSelColumn(String persTableName, String[] columnsArr) throws Exception {
        // Returns a map keyed by table name (NCMResource, the personality table and
        // NCMResourceCustomColumn), each value holding the selected column names with display
        // names. columnsArr must not be null, since Arrays.asList is called on it. Example:
        // {"ADDRESS","COLUMNVALUE2"} gives NCMResource with ADDRESS -> IPADDRESS and
        // NCMResourceCustomColumn with COLUMNVALUE2 and its label.
        HashMap<String, HashMap> returnMap = new HashMap();
        HashMap allNcmResourceColMap = getColumnsMapOfTable("NCMResource", false, columnsArr);
        returnMap.put("NCMResource", allNcmResourceColMap);
        HashMap allChassisColMap = getColumnsMapOfTable(persTableName, true, columnsArr);
        returnMap.put(persTableName, allChassisColMap);
        HashMap allCustomColMap = getCustomColumns(columnsArr);
        HashMap selCustCol = new HashMap();

        List selectedColsList = Arrays.asList(columnsArr);
        //To take the address column which is in ipaddress
        if (selectedColsList.contains("ADDRESS")) {
            // ADDRESS is put into the NCMResource entry by hand with the label IPADDRESS, matching
            // the extra columns in getColumnsOfHardwareCustomReports.
            returnMap.get("NCMResource").put("ADDRESS", "IPADDRESS");
        }
        Iterator it = allCustomColMap.keySet().iterator();
        while (it.hasNext()) {
            String custColName = (String) it.next();
            String custColVal = (String) allCustomColMap.get(custColName);
            // getCustomColumns already filtered by the selection, so this loop copies the same
            // entries into a new map.
            if (selectedColsList.contains(custColName)) {
                selCustCol.put(custColName, custColVal);
            }
        }
        returnMap.put("NCMResourceCustomColumn", selCustCol);
        return returnMap;
    }

    // Builds the query on NCMResource joined with the personality table,
    // the custom column table and the managed state holder.
    // RESOURCEID and RESOURCENAME are always selected; the other columns come
    // from tablesColumnsMap, ordered by their display names.
    public static SelectQuery getHardwareCustomReportSQ(String tableName, HashMap tablesColumnsMap) throws Exception {
        // NCMResource is joined to the personality table and to the custom column table on
        // RESOURCEID with different join types. The managed-state join is added through
        // RESTApiQueryUtil.
        SelectQuery query = new SelectQueryImpl(new Table("NCMResource"));
        query.addJoin(new Join("NCMResource", tableName, new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        query.addJoin(new Join("NCMResource", "NCMResourceCustomColumn", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
        query = RESTApiQueryUtil.getInstance().setManagedStateHolderJoin(query, 1, false);
        Column col1 = new Column("NCMResource", "RESOURCEID");
        col1.setColumnIndex(0);
        query.addSelectColumn(col1, 0);
        // RESOURCENAME is aliased with the localised hostname label, and
        // getNetworkCustomReportDetails reads the name back from each row under that same label.
        Column column2 = new Column("NCMResource", "RESOURCENAME", NmsUtil.GetString("ncm.acd.Hostname"));
        query.addSelectColumn(column2, 1);

        // All display names of all tables are gathered and sorted alphabetically. The sorted list
        // is passed, with each table's map, to addSelectColumntoSq, which adds that table's
        // columns to the query.
        List sortedList = new ArrayList();
        Iterator it = tablesColumnsMap.values().iterator();
        while (it.hasNext()) {
            HashMap map = (HashMap) it.next();

            sortedList.addAll(map.values());
        }
        Collections.sort(sortedList);
        it = tablesColumnsMap.keySet().iterator();
        while (it.hasNext()) {
            String table = (String) it.next();
            HashMap columnsNameDisplayMap = (HashMap) tablesColumnsMap.get(table);
            query = RESTApiQueryUtil.getInstance().addSelectColumntoSq(query, table, columnsNameDisplayMap, sortedList);
        }
        return query;
    }

    /*
     * This method is used for constructinng Hardware Custom Report for display in UI it gets the data from database based on the criteria set for the given sq. Handles Admin and General users Records are obtained based on the user , system config.
     */
    public static Map getNetworkCustomReportDetails(ApiRequestParams params, String tableName, String columnName, String resources) throws Exception {
        // Collects the distinct display names of the selected columns, sorted alphabetically. They
        // are the aliases read from each result row, so the report's value cells follow this
        // sorted order.
        List getColList = new ArrayList();
        // columnName is a comma-separated list of column names, such as "ADDRESS,COLUMNVALUE1".
        // resources, when given, is a comma-separated list of resource ids.
        String[] selColumnArr = columnName.split(",");
        HashMap tablesColumnsMap = getTablesMapOfSelColumn(tableName, selColumnArr);
        Iterator it = tablesColumnsMap.values().iterator();
        while (it.hasNext()) {
            HashMap map = (HashMap) it.next();
            Iterator colIt = map.values().iterator();
            while (colIt.hasNext()) {
                String col = (String) colIt.next();
                if (!getColList.contains(col)) {
                    getColList.add(col);
                }
            }
        }
        Collections.sort(getColList);
        logger.log(Level.ALL, "SelectColumns going to be used are-->" + getColList + "  and its tablename mappings--->" + tablesColumnsMap);
        //Construct selectQuery for columns.
        SelectQuery query = getHardwareCustomReportSQ(tableName, tablesColumnsMap);

        //Check for Admin server
        boolean isAdmin = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
        // A user that is not an admin sees only the resources from
        // getAvailableResourcesInfoForUser. For an admin, the query gets another managed-state
        // join from RESTApiQueryUtil instead.
        if (!isAdmin) {
            HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.userId));
            query.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), map.keySet().toArray(), 8));
        } else {
            query = RESTApiQueryUtil.getInstance().setManagedStateHolderJoin(query, 3, true);
        }
        // A non-empty resources string narrows the rows to those ids. For a user that is not an
        // admin it is ANDed onto the user's resource criteria; for an admin it becomes the
        // criteria set so far.
        if (resources != null && resources.length() > 0) {
            if (!isAdmin) {
                query.setCriteria(query.getCriteria().and(new Criteria(new Column("NCMResource", "RESOURCEID"), resources.split(","), 8)));
            } else {
                query.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), resources.split(","), 8));
            }

            query.setCriteria(query.getCriteria().and(new Criteria(new Column("NCMResource", "RESOURCEID"), resources.split(","), 8)));
        }
        ArrayList rowList = new ArrayList();
        Map rowMap = new HashMap();
        // params must be a JQGridRequestParams; its page number is echoed back under "page".
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        rowMap.put("page", jqParams.ctx.pageNumber);
        // Execute SQ
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;

        try {
            // Paging and the RESOURCENAME sort come from the grid parameters, which may also write
            // paging details into rowMap.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(query, "NCMResource", jqParams, rowMap, new Column("NCMResource", "RESOURCENAME"), true);
            conn = relapi.getConnection();
            logger.log(Level.ALL, "Query to be executed for customreport is" + relapi.getDBAdapter().getSQLGenerator().getSQLForSelect(query));
            ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                ArrayList dataList = new ArrayList();
                HashMap dataMap = new HashMap();
                // Each grid row is {"id": resource id, "cell": [id, HTML-encoded hostname, one
                // value per entry of getColList]}.
                Long resid = (Long) ds.getValue("RESOURCEID");
                dataMap.put("id", resid);
                dataList.add(resid);
                dataList.add(IAMEncoder.encodeHTML((String) ds.getValue(NmsUtil.GetString("ncm.acd.Hostname"))));
                for (int i = 0; i < getColList.size(); i++) {
                    String colName = (String) getColList.get(i);
                    String colValue = (String) ds.getValue((String) getColList.get(i));
                    // HTML encoding is applied only to values whose alias is one of the labels
                    // "Custom Column 1", "Custom Column 2", "Custom Column 3" or "SERIES".
                    if (colName != null && (colName.equals("Custom Column 1")
                            || colName.equals("Custom Column 2") || colName.equals("Custom Column 3")
                            || colName.equals("SERIES"))) {
                        colValue = IAMEncoder.encodeHTML(colValue);
                    }
                    // Null or empty values are shown as the localised "not available" string, so
                    // every cell has text.
                    if (colValue == null || colValue.isEmpty()) {
                        colValue = NmsUtil.GetString("jsp.commonstr.NotAvailable");
                    }
                    dataList.add(colValue);
                }
                dataMap.put("cell", dataList);
                rowList.add(dataMap);
            }
            rowMap.put("rows", rowList);
        } catch (Exception e) {
            // Query errors are logged, and the map is returned without a "rows" entry.
            logger.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return rowMap;
    }

    /**
     * Checks whether the personality exists
     *
     * @param personalityId null or personalityId
     * @return true if the personality exists, else false
     */
    private static boolean isPersonalityAvailable(Long personalityId) throws DataAccessException {
        // Fetches NCMPersonality by the primary key set in a template row and reports whether the
        // returned DataObject holds that row.
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Row row = new Row("NCMPersonality");
        row.set("PERSONALITYID", personalityId);
        DataObject dobj = persistence.get("NCMPersonality", row);
        logger.log(Level.ALL, "PERSONALITY ID DOBJ--->" + dobj);
        return dobj.findRow(row) != null;
    }

    /**
     * Returns the display names of the report's selected columns. DEVICETYPE is stored as the
     * personality id in text form, so Long.valueOf throws for a null or non-numeric value. A
     * personality that no longer exists gives null, and a report with no selected columns gives an
     * empty list.
     */
    public List getCustomReportSelColsforId(Long reportId) throws Exception {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Row row = new Row("NCMCustomReportDefinition");
        row.set("REPORTID", reportId);
        DataObject dobj = persistence.get("NCMCustomReportDefinition", row);
        Long personalityId = Long.valueOf((String) dobj.getFirstValue("NCMCustomReportDefinition", "DEVICETYPE"));
        logger.log(Level.ALL, "Going to check if personality id available--->" + personalityId);
        if (!isPersonalityAvailable(personalityId)) {
            return null;
        }
        String selectedColStr = (String) dobj.getFirstValue("NCMCustomReportDefinition", "SELECTEDREPORTCOLUMNS");
        List toReturn = new ArrayList();
        if (selectedColStr != null && selectedColStr.length() > 0) {
            String[] selectedCol = selectedColStr.split(",");
            HashMap tablesColumnsMap = getColumnsOfHardwareCustomReports(personalityId, selectedCol);
            // The merged map's values are the display names, returned in HashMap order rather than
            // the order saved in the report.
            Iterator it = tablesColumnsMap.values().iterator();
            while (it.hasNext()) {
                String displayName = (String) it.next();
                toReturn.add(displayName);
            }
        }
        return toReturn;
    }

    /**
     * Puts CUSTOMREPORTS_COLUMNSMAP (table name -> selected columns map) and PERSONALITY_TABLE
     * into csvDetailsMap for CSV export. prop must carry devicetype as a numeric id and
     * selectedreportcolumns as a comma-separated list.
     */
    public void getHardwareCustomReportCSVDetailsMap(Properties prop, HashMap csvDetailsMap) throws Exception {
        Long personalityID = Long.valueOf((String) prop.get("devicetype"));
        String tableName = CustomReportUtil.getDevTypeSpecificTableName(personalityID);
        String columns = (String) prop.get("selectedreportcolumns");
        String[] selColumnArr = columns.split(",");
        HashMap tablesColumnsMap = CustomReportUtil.getTablesMapOfSelColumn(tableName, selColumnArr);
        csvDetailsMap.put("CUSTOMREPORTS_COLUMNSMAP", tablesColumnsMap);
        csvDetailsMap.put("PERSONALITY_TABLE", tableName);
    }

    /**
     * Prepares CSV data for a compliance report. getCustomReportComplianceDetails with "ID"
     * resolves the saved selection to ids, and a criteria on the matching rule, rule group or
     * policy id column is built from them. COMPLIANT_RULES_ONLY and VIOLATED_RULES_ONLY add a
     * STATUS condition; any other showonly value keeps all statuses. Example: selectedrulegroups
     * "4,9" with VIOLATED_RULES_ONLY gives selectedColumn COMPRULEGROUP_ID, with groups 4 and 9
     * (if they exist) restricted to Violation rows.
     */
    public static void getComplianceCustomReportCSVDetailsMap(Properties prop, HashMap csvDetailsMap) throws Exception {
        String showOnlyValue = (String) prop.get("showonly");
        Properties complianceProp = CustomReportUtil.getCustomReportComplianceDetails(prop, "ID");
        String selectedColumn = complianceProp.getProperty("selectedColumn");
        // The rule id column is the default, and it is also used when selectedColumn is
        // COMPRULE_ID.
        Column column = new Column("NCMComplianceRule", "COMPRULE_ID");
        if (selectedColumn.equals("COMPPOLICY_ID")) {
            column = new Column("NCMCompliancePolicy", "COMPPOLICY_ID");
        } else if (selectedColumn.equals("COMPRULEGROUP_ID")) {
            column = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");
        }
        long[] selectedIdArr = (long[]) complianceProp.get(selectedColumn);
        Criteria criteria = new Criteria(column, selectedIdArr, 8);
        Criteria shCriteria = criteria;
        //Custom Report "ShowOnly" filter to be handled here.
        if (showOnlyValue.equals("COMPLIANT_RULES_ONLY")) {
            shCriteria = criteria.and(new Criteria(new Column("NCMResourceRuleStatus", "STATUS"), "Compliant", 0));
        } else if (showOnlyValue.equals("VIOLATED_RULES_ONLY")) {
            shCriteria = criteria.and(new Criteria(new Column("NCMResourceRuleStatus", "STATUS"), "Violation", 0));
        }
        // ASSOCIATED_RULEIDS expands the selection to rule ids through
        // getAssociatedRulesArrayOfCR.
        long[] ruleIds = getAssociatedRulesArrayOfCR(complianceProp);
        csvDetailsMap.put("COMPLIANCE_CRITERIA", shCriteria);
        csvDetailsMap.put("selectedColumn", selectedColumn);
        csvDetailsMap.put("ASSOCIATED_RULEIDS", ruleIds);
    }

    /**
     * Builds the join chain from devices to the chosen compliance level. NCMResource,
     * NCMResourceRuleStatus and NCMComplianceRule are always joined. COMPRULEGROUP_ID adds the
     * rule-group map and NCMCompRuleGroup; COMPPOLICY_ID adds those plus the policy map and
     * NCMCompliancePolicy. No select columns or criteria are set here. A null selectedColumn
     * throws inside the try and gives null.
     */
    public static SelectQuery getCompliancceCustomReportsSQ(String selectedColumn) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("NCMResource"));
            query.addJoin(new Join("NCMResource", "NCMResourceRuleStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
            query.addJoin(new Join("NCMResourceRuleStatus", "NCMComplianceRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2));
            if (selectedColumn.equals("COMPRULEGROUP_ID")) {
                query.addJoin(new Join("NCMComplianceRule", "NCMRuleGroupToRuleMap", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2));
                query.addJoin(new Join("NCMRuleGroupToRuleMap", "NCMCompRuleGroup", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 2));
            } else if (selectedColumn.equals("COMPPOLICY_ID")) {
                query.addJoin(new Join("NCMComplianceRule", "NCMRuleGroupToRuleMap", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2));
                query.addJoin(new Join("NCMRuleGroupToRuleMap", "NCMCompRuleGroup", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 2));
                query.addJoin(new Join("NCMCompRuleGroup", "NCMPolicyToRuleGrpMap", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 2));
                query.addJoin(new Join("NCMPolicyToRuleGrpMap", "NCMCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 2));
            }
            return query;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getting SQ of ComplianceCustomReports:", e);
            return null;
        }
    }

    /**
     * Returns the rule ids of the selected policies, rule groups or rules.
     */
    public static long[] getAssociatedRulesArrayOfCR(Properties complianceProperties) throws Exception {
        // Reads the long array stored under the key named by selectedColumn and expands it.
        // Policies and rule groups go through ComplianceUtil to their rules; rule ids are returned
        // as stored. Any other selectedColumn, including the empty string, gives null.
        long[] ruleArr = null;
        String selectedColumn = (String) complianceProperties.get("selectedColumn");
        ComplianceUtil util = ComplianceUtil.getInstance();
        if (selectedColumn.equals("COMPPOLICY_ID")) {
            long[] policyArr = (long[]) complianceProperties.get("COMPPOLICY_ID");
            ruleArr = util.getRulesForPolicy(policyArr);
        } else if (selectedColumn.equals("COMPRULEGROUP_ID")) {
            long[] ruleGroupArr = (long[]) complianceProperties.get("COMPRULEGROUP_ID");
            ruleArr = util.getRulesForRuleGroup(ruleGroupArr);
        } else if (selectedColumn.equals("COMPRULE_ID")) {
            ruleArr = (long[]) complianceProperties.get("COMPRULE_ID");
        }
        return ruleArr;
    }

    /*
     * This method is used for constructing Compliance Custom Report to display in UI we are getting data from NCMResourceRuleStatus table, if data gets updated in this table then we get new data.
     */
    public static Map getComplianceCustomReportDetails(ApiRequestParams params, String resources, Properties complianceProperties) {
        // Builds the compliance grid. It first refreshes NCMResourceRuleStatus for the given
        // resources and the report's rules. It then runs one SQL statement that counts, per
        // device, violations by severity and compliant rules. If complianceProperties has no
        // selectedColumn, a new empty map is returned, without even the "page" entry.
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        Map rowMap = new HashMap();
        rowMap.put("page", jqParams.ctx.pageNumber);
        ArrayList rowList = new ArrayList();
        ComplianceUtil.getInstance();
        try {
            if (complianceProperties.get("selectedColumn") == null) {
                logger.log(Level.SEVERE, "Exception in geting compliance customreport");
                return new HashMap();
            }
            long[] ruleArr = getAssociatedRulesArrayOfCR(complianceProperties);
            // resources is a comma-separated id string, converted into a long array by
            // NCMClientUtil.
            long[] resIds = NCMClientUtil.getInstance().getStringAsLongArray(resources);
            // Refreshing first means each request reruns every rule on each device's running
            // configuration, so the counts reflect the current configuration.
            fillResRuleStatusTable(resIds, ruleArr);

            boolean isAdmin = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
            Criteria userDevCriteria = null;

            if (!isAdmin) {
                HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.userId));
                userDevCriteria = new Criteria(new Column("NCMResource", "RESOURCEID"), map.keySet().toArray(), 8);
            } else {
                // For an admin, the restriction comes from setManagedCriteriaTrue rather than from
                // per-user resources.
                userDevCriteria = RESTApiQueryUtil.getInstance().setManagedCriteriaTrue(null);
            }

            Criteria ruleCri = new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleArr, 8);
            Criteria resCri = new Criteria(new Column("NCMResource", "RESOURCEID"), resIds, 8);
            // The OR with a null COMPRULE_ID keeps devices that have no status row at all. The
            // LEFT JOINs give them a null rule id, and they appear with all four counts at zero.
            Criteria cri = resCri.and(ruleCri.or(new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), null, 0)));

            if (userDevCriteria != null) {
                cri = cri.and(userDevCriteria);
            }

            // The Criteria's text form is spliced into the WHERE clause of hand-written SQL, so it
            // must render as valid SQL for the joined tables.
            String criteriaStr = cri.toString();
            // Example: a device with two Critical violations and one compliant Major rule gets
            // Critical 2, Major 0, Warning 0 and Compliant 1.
            String selectQuery = "SELECT NCMResource.RESOURCEID , RESOURCENAME," + "count(CASE WHEN VIOLATION_SEVERITY='Warning' and STATUS='Violation' THEN 1 END) as Warning," + "count(CASE WHEN VIOLATION_SEVERITY='Major' and STATUS='Violation' THEN 1 END) as Major," + "count(CASE WHEN VIOLATION_SEVERITY='Critical' and STATUS='Violation' THEN 1 END) as Critical," + "count(CASE WHEN STATUS='Compliant' THEN 1 END) as Compliant " + "FROM NCMResource LEFT JOIN NCMResourceRuleStatus ON NCMResource.RESOURCEID=NCMResourceRuleStatus.RESOURCEID " + "LEFT JOIN NCMManagedStateHolder ON NCMManagedStateHolder.RESOURCEID=NCMResource.RESOURCEID " + "LEFT JOIN NCMComplianceRule ON NCMResourceRuleStatus.COMPRULE_ID=NCMComplianceRule.COMPRULE_ID " + "WHERE" + criteriaStr + " GROUP BY NCMResource.RESOURCEID,RESOURCENAME";
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectQuery, conn);
            while (ds.next()) {
                ArrayList dataList = new ArrayList();
                HashMap dataMap = new HashMap();
                Long resid = (Long) ds.getValue("RESOURCEID");
                dataMap.put("id", resid);
                dataList.add(resid);
                dataList.add(IAMEncoder.encodeHTML((String) ds.getValue("RESOURCENAME")));
                // Cell order is id, name, Critical, Major, Warning, Compliant, which differs from
                // the column order of the SELECT.
                dataList.add(ds.getValue("Critical"));
                dataList.add(ds.getValue("Major"));
                dataList.add(ds.getValue("Warning"));
                dataList.add(ds.getValue("Compliant"));
                dataMap.put("cell", dataList);
                rowList.add(dataMap);
                logger.log(Level.SEVERE, "Exception is:" + rowList);
            }
            rowMap.put("rows", rowList);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return rowMap;
    }

    /**
     * Selects all columns of the table only to read its metadata, and returns each column name
     * upper-cased in result-set order. Any error returns Collections.EMPTY_LIST, which is
     * immutable.
     */
    public static List<String> getTableColumnNames(String tableName) {
        DataSet ds = null;
        Connection conn = null;
        List<String> columnList = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQuery query = new SelectQueryImpl(new Table(tableName));
            query.addSelectColumn(new Column(tableName, "*"));
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            int columnCount = ds.getColumnCount();
            // DataSet column positions start at 1, hence i + 1.
            for (int i = 0; i < columnCount; i++) {
                columnList.add(ds.getColumnName(i + 1).toUpperCase());
            }
            return columnList;
        } catch (Exception e) {
            logger.log(Level.SEVERE, " Error while getting columnnames from == " + tableName, e);
        } finally {
            if (conn != null || ds != null) {
                try {
                    NCMServerUtil.closeConnection(conn);
                    NCMServerUtil.closeDataSet(ds);
                } catch (Exception e) { }
            }
        }
        return Collections.EMPTY_LIST;
    }

    // Returns the device type display name if all the resources are mapped to the same device type, else null
    public static String getDeviceTypeAsSame(String resourceIDs) {
        // resourceIDs is pasted into an IN list, so it must be a comma-separated list of numeric
        // ids such as "11,12,13". Grouping by DISPLAYNAME yields one row per distinct device type.
        String query = "SELECT DISPLAYNAME,COUNT(*) as DEVTYPE_CNT FROM NCMRESOURCE JOIN NCMPERSONALITY ON NCMRESOURCE.DISPLAYTYPE=NCMPERSONALITY.PERSONALITYNAME WHERE RESOURCEID IN (" + resourceIDs + ") GROUP BY DISPLAYNAME";
        Connection conn = null;
        DataSet ds = null;
        int numberOfRows = 0;
        RelationalAPI relapi = RelationalAPI.getInstance();
        String devType = null;
        try {
            logger.log(Level.SEVERE, "Getting getResourceIds :: query = " + query);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                numberOfRows++;
                devType = ds.getAsString("DISPLAYNAME");
            }
            logger.log(Level.SEVERE, "Getting numberOfRows = " + numberOfRows);
            // Zero rows, or more than one, mean there is no common type; only exactly one row
            // returns its DISPLAYNAME. Example: two devices of one type and one of another give
            // two rows, so the result is null.
            if (numberOfRows == 0 || numberOfRows != 1) {
                return null;
            }
            logger.log(Level.SEVERE, "Inside condition = " + numberOfRows + " DevType = " + devType);
            return devType;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting same device type count =  " + ex);
        } finally {
            if (conn != null || ds != null) {
                try {
                    NCMServerUtil.closeConnection(conn);
                    NCMServerUtil.closeDataSet(ds);
                } catch (Exception e) { }
            }
        }
        return null;
    }

    // Returns the id, name, model and device type of the given resources, followed by the creator and device count
    public static List<Properties> getDeviceGroupResourcesAndModelInfo(String resourceIDs, String createdBy) {
        // getPreparedStmtForQuery expands the query's single ? placeholder for resList.size()
        // values. On MSSQL, setValues binds each id separately; on other databases, the ids are
        // bound as one bigint SQL array at position 1.
        List resList = Arrays.asList(resourceIDs.split(","));
        String query = "SELECT PERSONALITYID,DISPLAYNAME,NCMRESOURCE.RESOURCEID,RESOURCENAME,MODEL FROM NCMRESOURCE JOIN NCMPERSONALITY ON NCMRESOURCE.DISPLAYTYPE=NCMPERSONALITY.PERSONALITYNAME WHERE NCMRESOURCE.RESOURCEID ? GROUP BY DISPLAYNAME,NCMRESOURCE.RESOURCEID, RESOURCENAME, MODEL,PERSONALITYID";
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement st = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        String devType = null;
        List<Properties> toReturn = new ArrayList();
        List<Properties> otherList = new ArrayList();
        int numberOfResource = 0;
        try {
            conn = relapi.getConnection();
            boolean isMssql = PureServerUtils.getDatabaseName().equalsIgnoreCase("MSSQL");
            Array criteria = isMssql ? null : conn.createArrayOf("bigint", RESTApiQueryUtil.getInstance().getLongArray(resList));
            query = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(query, resList.size(), isMssql);
            st = conn.prepareStatement(query);
            logger.log(Level.SEVERE, "Getting getResourceIds :: query = " + query);
            if (!isMssql) {
                if (resList != null && !resList.isEmpty()) {
                    st.setArray(1, criteria);
                }
            } else {
                RESTApiQueryUtil.getInstance().setValues(st, resList);
            }
            rs = st.executeQuery();
            // personalityId is stored as text while resourceID stays a long; devType keeps the
            // display name of the last row read.
            while (rs.next()) {
                numberOfResource++;
                Properties prop = new Properties();
                prop.put("resourceID", rs.getLong("RESOURCEID"));
                prop.put("resourceName", rs.getString("RESOURCENAME"));
                prop.put("resourceModel", rs.getString("MODEL"));
                prop.put("devType", devType = rs.getString("DISPLAYNAME"));
                prop.put("personalityId", rs.getLong("PERSONALITYID") + "");
                toReturn.add(prop);
            }
            // When rows exist, a final Properties with createdBy and totalDevicesCnt is appended,
            // so three devices give a list of four entries. With no rows the list stays empty.
            // Errors are logged, and whatever was read is returned.
            if (!toReturn.isEmpty()) {
                Properties otherProps = new Properties();
                otherProps.put("createdBy", createdBy);
                otherProps.put("totalDevicesCnt", numberOfResource);
                otherList.add(otherProps);
                toReturn.addAll(otherList);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting same device type count =  " + ex);
        } finally {
            try {
                NCMServerUtil.closeResultSet(rs);
                NCMServerUtil.closeStatement(st);
                NCMServerUtil.closeConnection(conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Saves a report in two steps: the definition row first, then, for every type other than
     * network_report, the compliance row. The || short-circuits, so network reports never reach
     * the compliance step. If the compliance step fails, the definition is deleted by REPORTID,
     * and the delete is distributed when the server-role and installation checks pass. Returns
     * false in that case or on any exception, such as an absent REPORTTYPE parameter.
     */
    public static boolean addCustomReportInfo(HttpServletRequest request, long userID, String userName) {
        try {
            Long reportID = CustomReportUtil.addCustomReportDefinition(request, userID, userName);
            // If the selected report type is 'network_report' then no need to add compliance realted details.
            if (request.getParameter("REPORTTYPE").equalsIgnoreCase(CUSTOMREPORT_HARDWARE) || addComplianceRelatedDetails(request, reportID)) {
                return true;
            } else {
                Criteria delCriteria = new Criteria(new Column("NCMCustomReportDefinition", "REPORTID"), reportID, 0);
                DataAccess.delete(delCriteria);
                try {
                    // Distribution errors are printed and leave the false result unchanged.
                    if (NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation()) {
                        NCMEEDataCollector.getInstance().distributeCustomReportDelete(delCriteria);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Error while adding the custom report  == ", ex);
            return false;
        }
    }

    /**
     * Returns the REPORTID of each stored report whose name is one of eight fixed default report
     * names; names not in the table simply do not appear in the result.
     */
    public static List<Long> getDefaultCustomReportsId() throws Exception {
        List<String> defaultList = new ArrayList();
        List<Long> idList = new ArrayList();
        defaultList.add("Cisco Router General Properties");
        defaultList.add("Cisco Router Chassis Details");
        defaultList.add("Cisco Switch General Properties");
        defaultList.add("Cisco Switch Chassis Details");
        defaultList.add("NetScreen Firewall General Properties");
        defaultList.add("NetScreen Firewall Chassis Details");
        defaultList.add("CiscoIOSPolicy report for CiscoRouters");
        defaultList.add("CiscoIOSPolicy report for CiscoSwitch");
        String[] defaultArray = new String[defaultList.size()];
        defaultArray = defaultList.toArray(defaultArray);
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomReportDefinition"));
        sq.addSelectColumn(new Column("NCMCustomReportDefinition", "REPORTID"));
        Criteria cri = new Criteria(new Column("NCMCustomReportDefinition", "REPORTNAME"), defaultArray, 8);
        sq.setCriteria(cri);
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dobj = persistence.get(sq);
        Iterator it = dobj.get("NCMCustomReportDefinition", "REPORTID");
        while (it.hasNext()) {
            Long reportid = (Long) it.next();
            idList.add(reportid);
        }
        return idList;
    }

    /**
     * If REPORTTYPE is present, a single REPORTID parameter is deleted; otherwise REPORTID is
     * split into an array of ids. The extra criteria excludes the default reports from
     * getDefaultCustomReportsId. If neither parameter is present, delCriteria stays null and and()
     * throws, which is caught and returns false. Returns true even when no row matched.
     */
    public static boolean deleteCustomReportInfo(HttpServletRequest request) {
        try {
            Criteria delCriteria = null;
            List<Long> defaultIds = getDefaultCustomReportsId();
            Long[] defaultArray = new Long[defaultIds.size()];
            defaultArray = defaultIds.toArray(defaultArray);
            Criteria excludeCri = new Criteria(new Column("NCMCustomReportDefinition", "REPORTID"), defaultArray, 9);
            if (request.getParameter("REPORTTYPE") != null) {
                delCriteria = new Criteria(new Column("NCMCustomReportDefinition", "REPORTID"), request.getParameter("REPORTID"), 0);
            } else if (request.getParameter("REPORTID") != null) {
                String[] reportIDArr = RESTApiQueryUtil.getInstance().getAsStringArray(request.getParameter("REPORTID"));
                delCriteria = new Criteria(new Column("NCMCustomReportDefinition", "REPORTID"), reportIDArr, 8);
            }
            // default reports are never deleted
            delCriteria = delCriteria.and(excludeCri);
            DataAccess.delete(delCriteria);
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Error while deleting the custom report  == ", ex);
            return false;
        }
    }

    /**
     * Resolves a definition's saved compliance selection into ids or names. The first present
     * property among selectedcompliancepolicies, selectedrulegroups and selectedrules is used. Its
     * values are checked as numbers by getCriteriaAsLong and quoted into an IN list. columnname
     * "ID" stores a long array under the id column name; any other value stores a name list under
     * the name column. Example: selectedrules "3,5" with "ID" puts COMPRULE_ID -> the ids found
     * among 3 and 5.
     */
    public static Properties getCustomReportComplianceDetails(Properties prop, String columnname) throws Exception {

        SelectQuery queryImpl = null;

        Criteria cri = null;
        String query = null;
        String commaSepValues = null;
        String propName = "";
        String selectColumn = "";
        if ((commaSepValues = (String) prop.get("selectedcompliancepolicies")) != null) {
            String criteria = CustomReportUtil.getInstance().getCriteriaAsLong(commaSepValues);
            if (criteria != null) {
                selectColumn = (columnname != null && columnname.equals("ID")) ? "COMPPOLICY_ID" : "COMPPOLICY_NAME";
                query = "SELECT " + selectColumn + " FROM NCMCompliancePolicy WHERE COMPPOLICY_ID IN (" + criteria + ")";
            }
        } else if ((commaSepValues = (String) prop.get("selectedrulegroups")) != null) {
            String criteria = CustomReportUtil.getInstance().getCriteriaAsLong(commaSepValues);
            if (criteria != null) {
                selectColumn = (columnname != null && columnname.equals("ID")) ? "COMPRULEGROUP_ID" : "COMPRULEGROUP_NAME";
                query = "SELECT " + selectColumn + " FROM NCMCompRuleGroup WHERE COMPRULEGROUP_ID IN (" + criteria + ")";
            }
        } else if ((commaSepValues = (String) prop.get("selectedrules")) != null) {
            String criteria = CustomReportUtil.getInstance().getCriteriaAsLong(commaSepValues);
            if (criteria != null) {
                selectColumn = (columnname != null && columnname.equals("ID")) ? "COMPRULE_ID" : "COMPRULE_NAME";
                query = "SELECT " + selectColumn + " FROM NCMComplianceRule WHERE COMPRULE_ID IN (" + criteria + ")";
            }
        }
        // A parse failure leaves query null, so no list is stored and selectedColumn stays the
        // empty string.
        if (query != null) {
            logger.log(Level.ALL, "Going to execute query " + query + " for columns" + selectColumn);
            if (columnname != null && columnname.equals("ID")) {
                List<Long> idsList = getListFromQuery(query, true);
                long[] idArray = toLongArray(idsList);
                prop.put(selectColumn, idArray);
            } else {
                List<String> namesList = getListFromQuery(query, false);
                prop.put(selectColumn, namesList);

            }
        }
        prop.put("selectedColumn", selectColumn);
        return prop;
    }

    /**
     * Parses each comma-separated part with Long.valueOf and wraps it in single quotes, so "5,12"
     * gives "'5','12'". Parts are not trimmed, so "5, 12" fails on " 12". An empty string also
     * fails, because split gives one empty part. On failure the error is logged and null is
     * returned, which callers read as no selection.
     */
    public String getCriteriaAsLong(String value) {
        try {
            String[] splitValues = value.split(",");
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < splitValues.length; i++) {
                if (i == splitValues.length - 1) {
                    result.append("'").append(Long.valueOf(splitValues[i])).append("'");
                } else {
                    result.append("'").append(Long.valueOf(splitValues[i])).append("',");
                }
            }
            return result.toString();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "### Exception while parsing custom report data : ", e);
        }
        return null;
    }

    /**
     * returns the ids or names fetched by the given query
     *
     */
    private static List getListFromQuery(String queryStr, boolean isId) throws SQLException {
        // Runs the SQL on a raw connection and reads column 1 of each row, as longs when isId is
        // true and as strings otherwise. Errors are printed, and the values read so far are
        // returned.
        List<String> returnNamesList = new ArrayList();
        List<Long> returnIdsList = new ArrayList();
        DataSet ds = null;
        Connection conn = null;
        try {
            RelationalAPI relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection();
            ds = relApi.executeQuery(queryStr, conn);
            if (isId) {
                while (ds.next()) {
                    returnIdsList.add(ds.getAsLong(1));
                }
            } else {
                while (ds.next()) {
                    returnNamesList.add(ds.getAsString(1));
                }
            }
        } catch (Exception e) {
            logger.log(Level.ALL, "Exception in executing Query:" + queryStr + " :::  for Name");
            e.printStackTrace();
        } finally {
            try {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isId ? returnIdsList : returnNamesList;

    }

    /**
     * returns the custom report properties
     *
     */
    private static Properties getCustomReportProps(Properties prop, String reportType, long userID) throws Exception {
        // Fills form properties for editing a saved report. The device option splits the
        // personality's devices into unselected ("devices") and selected ("selecteddevices") lists
        // of resourceId/resourceName maps. The group option records the description of the group
        // named by selecteddevicegroup, and lists every group whose devices share one type as
        // "group - type". Network reports also get the still-available columns and the selected
        // device type.
        String selectedDevType = (String) prop.get("devicetype");
        Long personalityID = -1L;
        if (selectedDevType != null && selectedDevType.length() > 0) {
            // devicetype is looked up as a display name. When it is absent, personalityID stays
            // -1, which getResourceId reads as every personality.
            personalityID = CustomReportUtil.getPersonalityID(selectedDevType, null);
        }

        // reportoption must be present, because equalsIgnoreCase is called on it.
        if (((String) prop.get("reportoption")).equalsIgnoreCase(CustomReportUtil.CUSTOMREPORT_DEVICES)) {
            Map devMap = getDevicesOfSpecificDevTypes(personalityID);
            if (!devMap.isEmpty()) {
                List<String> selectedIDs = Arrays.asList(((String) prop.get("selecteddevices")).split(","));
                Map selectedMap = new HashMap();
                for (int i = 0; i < selectedIDs.size(); i++) {
                    Long resID = Long.valueOf(selectedIDs.get(i));
                    String resName = NCMClientUtil.getInstance().getResourceName(resID);
                    Map tempMap = new HashMap();
                    tempMap.put("resourceId", resID);
                    tempMap.put("resourceName", resName);
                    selectedMap.put(resID, tempMap);
                }
                // Alternate method instead of removeAll(List<Objects>)
                Collection allKeys = new HashSet();
                // Walks the union of both key sets and removes from devMap every key that
                // selectedMap also has, leaving only unselected devices. Example: devices {1,2,3}
                // with selecteddevices "2,5" leave devices {1,3}, and selecteddevices becomes the
                // maps for 2 and 5.
                allKeys.addAll(devMap.keySet());
                allKeys.addAll(selectedMap.keySet());
                for (Object key : allKeys) {
                    if (devMap.containsKey(key) == selectedMap.containsKey(key)) {
                        devMap.remove(key);
                    } // else not in both collections
                }
                List devList = new ArrayList(devMap.values());
                List selectedDevList = new ArrayList(selectedMap.values());
                logger.log(Level.SEVERE, " Devices List == " + devList);
                logger.log(Level.SEVERE, " Selected Devices List == " + selectedDevList);
                prop.put("devices", devList);
                prop.put("selecteddevices", selectedDevList);
            }
        } else {
            List<Map> toList = new ArrayList();
            String selectedDevGroup = (String) prop.get("selecteddevicegroup");
            List<Map> devGroupList = getAllDeviceGroups(-1L, selectedDevGroup, userID);

            // get(0) throws IndexOutOfBoundsException when no visible group has the selected name.
            Long devGroupID = (Long) devGroupList.get(0).get("groupID");
            String description = (String) devGroupList.get(0).get("description");

            // getDeviceTypeAsSame is called on each group's device ids; groups with no devices or
            // with mixed types are left out.
            Map<String, Object> devGroups = CustomReportUtil.getDeviceGroupVsAssociatedResources(userID);
            for (Map.Entry<String, Object> entry : devGroups.entrySet()) {
                String key = entry.getKey();
                String devType = null;
                Properties devProp = (Properties) entry.getValue();
                Map devMap = (Map) devProp.get("devices");
                Map devGroup = (Map) devProp.get("devGroup");
                logger.log(Level.SEVERE, "Key  = " + key + " Device Groups = " + devGroup);
                Set keySet = devMap.keySet();
                if (!keySet.isEmpty()) {
                    Object[] arrObj = keySet.toArray();
                    String resources = NCMServerUtil.ObjectArrayToString(arrObj);
                    devType = CustomReportUtil.getDeviceTypeAsSame(resources);
                    logger.log(Level.SEVERE, "DeviceType  = " + devType);
                    if (devType != null) {
                        devGroup.put("devType", devType);
                        toList.add(devGroup);
                    }
                }
            }

            //Same Devicegroup with deviceType -- groupName - deviceType
            List<Map> toReturnGroupList = new ArrayList();
            // Example: group "Core" whose devices are all of type "T" shows as "Core - T".
            // description and devType are removed, so each entry keeps groupID and groupName.
            for (Map<String, Object> map : toList) {
                Long groupID = (Long) map.get("groupID");
                String groupName = (String) map.get("groupName");
                String deviceType = (String) map.get("devType");
                String groupNameToShow = groupName + " - " + deviceType;
                map.put("groupName", groupNameToShow);
                map.remove("description");
                map.remove("devType");
                toReturnGroupList.add(map);
            }
            prop.put("deviceGroups", toReturnGroupList);
            prop.put("selectedDesc", description);
        }
        if (reportType.equalsIgnoreCase(CustomReportUtil.CUSTOMREPORT_HARDWARE)) {
            // Removing the saved columns from the full map leaves only the columns the user can
            // still add.
            HashMap columnsMap = getColumnsOfHardwareCustomReports(personalityID);
            List selectedColumnsList = Arrays.asList(((String) prop.get("selectedreportcolumns")).split(","));
            for (int i = 0; i < selectedColumnsList.size(); i++) {
                columnsMap.remove(selectedColumnsList.get(i));
            }
            logger.log(Level.SEVERE, " All Columns Map == " + columnsMap);
            logger.log(Level.SEVERE, " Selected Columns List == " + selectedColumnsList);
            prop.put("columnNames", columnsMap);
            prop.put("selectedDevType", selectedDevType);
            logger.log(Level.SEVERE, " For Getting properties  == " + prop);
        }

        return prop;
    }

    /**
     * add into NCMCustomReportDefinition table
     *
     */
    private static Long addCustomReportDefinition(HttpServletRequest request, long userID, String userName) throws Exception {
        // Reads the form parameters, builds one NCMCustomReportDefinition row and returns the
        // REPORTID assigned on add. For a network report, DEVICETYPE is the request value under
        // the device option, or under the group option the personalityId of the first device from
        // getDeviceGroupResourcesAndModelInfo. Its selected columns are normalised through
        // getAsStringArray and getCommaSepString. Compliance reports store only the devices or the
        // group id. REPORTOPTION and REPORTTYPE must be present.
        String reportName = null;
        String description = null;
        String reportType = null;
        String reportOption = null;
        String deviceType = null;
        String selectedDevices = null;
        String selectedDevGroup = null;
        String selectedReportCols = null;
        String devGroupID = null;
        reportName = request.getParameter("REPORTNAME");
        // A null DESCRIPTION parameter is stored as the empty string.
        description = (description = request.getParameter("DESCRIPTION")) != null ? description : "";
        reportOption = request.getParameter("REPORTOPTION");
        reportType = request.getParameter("REPORTTYPE");

        //Updating values corresponding to report type (Network or Compliance)
        if (reportType.equalsIgnoreCase("network_report")) {

            //Updating values corresponding to report option (Device or DG)
            if (reportOption.equalsIgnoreCase(CUSTOMREPORT_DEVICES)) {
                selectedDevices = request.getParameter("SELECTEDDEVICES");
                deviceType = request.getParameter("DEVICETYPE");
            } else {
                // SELECTEDDEVICEGROUP must be a numeric group id here, and the devices read are
                // those visible to the user.
                devGroupID = request.getParameter("SELECTEDDEVICEGROUP");
                Properties props = getAssociatedDevicesForDeviceGroup(Long.valueOf(devGroupID), userID);
                Map devMap = (Map) props.get("devices");
                Set keySet = devMap.keySet();
                if (!keySet.isEmpty()) {
                    Object[] arrObj = keySet.toArray();
                    String resources = NCMServerUtil.ObjectArrayToString(arrObj);
                    List<Properties> details = getDeviceGroupResourcesAndModelInfo(resources, userName);
                    logger.log(Level.SEVERE, "Device Group Associated List = " + details);
                    // Only the first device's personalityId is used, so a group mixing device
                    // types takes the type of whichever row comes first.
                    if (!details.isEmpty()) {
                        deviceType = (String) details.get(0).get("personalityId");
                    }
                }
            }

            selectedReportCols = request.getParameter("SELECTEDREPORTCOLS");
            // The selected column parameter is rewritten as a comma-separated string through
            // getAsStringArray and getCommaSepString.
            String[] selRepColsArray = RESTApiQueryUtil.getInstance().getAsStringArray(selectedReportCols);
            selectedReportCols = RESTApiQueryUtil.getInstance().getCommaSepString(selRepColsArray);
        } else {
            if (reportOption.equalsIgnoreCase(CUSTOMREPORT_DEVICES)) {
                selectedDevices = request.getParameter("SELECTEDDEVICES");
            } else {
                devGroupID = request.getParameter("SELECTEDDEVICEGROUP");
            }
        }

        DataObject addDataObj = DataAccess.constructDataObject();
        Row tableRow = new Row("NCMCustomReportDefinition");
        tableRow.set("REPORTNAME", reportName);
        tableRow.set("DESCRIPTION", description);
        tableRow.set("REPORTTYPE", reportType);
        tableRow.set("REPORTOPTION", reportOption);
        tableRow.set("DEVICETYPE", deviceType);
        // At most one of SELECTEDDEVICES and SELECTEDDEVICEGROUP is filled: devices when that
        // parameter was read, otherwise the group id, which may be null.
        if (selectedDevices != null) {
            String[] devArray = RESTApiQueryUtil.getInstance().getAsStringArray(selectedDevices);
            tableRow.set("SELECTEDDEVICES", RESTApiQueryUtil.getInstance().getCommaSepString(devArray));
        } else {
            tableRow.set("SELECTEDDEVICEGROUP", devGroupID);
        }
        tableRow.set("SELECTEDREPORTCOLUMNS", selectedReportCols);
        addDataObj.addRow(tableRow);

        // REPORTID is read from the DataObject that add returns, not from tableRow. Distribution
        // runs when the server-role and installation checks pass, and its errors are printed
        // without stopping the save.
        addDataObj = DataAccess.add(addDataObj);
        //To distribute CustomReportAdd from Central Server to Child servers
        try {
            if (NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation()) {
                NCMEEDataCollector.getInstance().distributeCustomReportAdd(addDataObj, reportName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (Long) addDataObj.getFirstValue("NCMCustomReportDefinition", "REPORTID");
    }

    /**
     * Select Devices Other than the Personality Types of DG
     *
     */
    public String getOtherPersonalityDevicesOfDG(String reportResourceIds, Long personalityId) throws Exception {
        // Returns the names of the report's resources that are not devices of the given
        // personality, joined by commas. Example: reportResourceIds "1,2,7" with personality
        // devices 1 and 2 gives the name of 7. Null or empty input gives the empty string.
        List resIdList = new ArrayList();
        if (reportResourceIds != null && reportResourceIds.length() > 0) {
            Long[] resIdArr = RESTApiQueryUtil.getInstance().getAsArray(reportResourceIds.split(","));
            resIdList = Arrays.asList(resIdArr);
        }
        HashMap allDevicesOfPersonality = CustomReportUtil.getInstance().getDevicesOfPersonality(personalityId);
        List allDevicesOfPersList = allDevicesOfPersonality.size() > 0 ? Arrays.asList(allDevicesOfPersonality.keySet().toArray()) : new ArrayList();
        StringBuilder toReturn = new StringBuilder();
        List unselectedList = new ArrayList();
        if (resIdList != null && !resIdList.isEmpty()) {
            unselectedList.addAll(resIdList);
            // removeAll compares the report's Long ids with the Long keys from
            // getDevicesOfPersonality through equals.
            unselectedList.removeAll(allDevicesOfPersList);
        }
        if (unselectedList.size() > 0) {
            HashMap resNameMap = CustomTemplateUtil.getInstance().getResourceNameMap(unselectedList);
            Iterator it = resNameMap.values().iterator();
            while (it.hasNext()) {
                String resName = (String) it.next();
                toReturn.append(resName).append(",");
            }
            toReturn.setLength(toReturn.length() - 1);
        }
        return toReturn.toString();
    }

    /**
     * adds the compliance selections of the report into NCMCustomReportCompliance table
     */
    private static boolean addComplianceRelatedDetails(HttpServletRequest request, Long reportID) {
        // Stores one NCMCustomReportCompliance row for the report with at most one selection
        // level. Parameters are checked in the order rules, rule groups, policies; the first one
        // present wins and the others stay null. Values are normalised through getAsStringArray
        // and getCommaSepString, and SHOWONLY is stored as sent. Returns true after the add. Any
        // exception is printed and gives false, which makes addCustomReportInfo delete the
        // definition.
        String selectedRules = null;
        String selectedRuleGroups = null;
        String selectedPolicies = null;
        String ruleSeverity = null;
        try {

            if (request.getParameter("SELECTEDRULES") != null) {
                selectedRules = request.getParameter("SELECTEDRULES");
                String[] selRuleArray = RESTApiQueryUtil.getInstance().getAsStringArray(selectedRules);
                selectedRules = RESTApiQueryUtil.getInstance().getCommaSepString(selRuleArray);
            } else if (request.getParameter("SELECTEDRULEGROUPS") != null) {
                selectedRuleGroups = request.getParameter("SELECTEDRULEGROUPS");
                String[] selRGArray = RESTApiQueryUtil.getInstance().getAsStringArray(selectedRuleGroups);
                selectedRuleGroups = RESTApiQueryUtil.getInstance().getCommaSepString(selRGArray);
            } else if (request.getParameter("SELECTEDPOLICIES") != null) {
                selectedPolicies = request.getParameter("SELECTEDPOLICIES");
                String[] selPolArray = RESTApiQueryUtil.getInstance().getAsStringArray(selectedPolicies);
                selectedPolicies = RESTApiQueryUtil.getInstance().getCommaSepString(selPolArray);
            }
            ruleSeverity = request.getParameter("SHOWONLY");
            DataObject addDataObj = DataAccess.constructDataObject();
            Row tableRow = new Row("NCMCustomReportCompliance");
            tableRow.set("REPORTID", reportID);
            tableRow.set("SELECTEDCOMPLIANCEPOLICIES", selectedPolicies);
            tableRow.set("SELECTEDRULEGROUPS", selectedRuleGroups);
            tableRow.set("SELECTEDRULES", selectedRules);
            tableRow.set("SHOWONLY", ruleSeverity);
            addDataObj.addRow(tableRow);
            DataAccess.add(addDataObj);
            //To distribute CustomReportAdd from Central Server to Child servers
            try {
                if (NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation()) {
                    NCMEEDataCollector.getInstance().distributeCustomReportAdd(addDataObj, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Runs the given query and collects RESOURCEID from every row; errors are logged and give
     * null.
     */
    private static List<Long> getResourceIDs(SelectQuery selectquery) {
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        List<Long> resourcesList = new ArrayList();
        try {
            String sqlText = relapi.getSelectSQL(selectquery);
            logger.log(Level.SEVERE, "Getting getResourceIds :: query = " + sqlText);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectquery, conn);
            while (ds.next()) {
                resourcesList.add((Long) ds.getValue("RESOURCEID"));
            }
            return resourcesList;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getResourceIds " + e);
            return null;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * Maps each visible group id, as text, to the Properties from
     * getAssociatedDevicesForDeviceGroup, with the group's own map added under "devGroup". A
     * failure ends the loop and is logged, and the groups already added are returned.
     */
    public static Map<String, Object> getDeviceGroupVsAssociatedResources(Long userID) {
        Map<String, Object> toReturn = new HashMap();
        try {
            List<Map> devGroups = getAllDeviceGroups(-1L, null, userID);
            Iterator<Map> iterator = devGroups.iterator();
            while (iterator.hasNext()) {
                Map devGroupMap = iterator.next();
                Long groupID = (Long) devGroupMap.get("groupID");
                Properties prop = getAssociatedDevicesForDeviceGroup(groupID, userID);
                prop.put("devGroup", devGroupMap);
                toReturn.put(groupID + "", prop);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting device groups and associated resources=  " + ex);
        }
        return toReturn;
    }

    /**
     * Resolves the group's saved select query id and returns the resources in it that the user may
     * see, under the key "devices".
     */
    public static Properties getAssociatedDevicesForDeviceGroup(Long groupID, Long userID) throws Exception {
        long selectQueryID = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(groupID);
        Map resourceMap = RESTApiQueryUtil.getInstance().getResourceIdsUsingSQForUser(new Long(selectQueryID), userID);
        Properties prop = new Properties();
        prop.put("devices", resourceMap);
        return prop;
    }

    /**
     * Getting All Compliance policies list - {PolicyID, PolicyName}
     *
     */
    public static List<Properties> getCompliancePoliciesList() {
        // Renders the policy SelectQuery as SQL text and runs it through NCMServerUtil, returning
        // one Properties per row. Errors give an immutable empty list.
        try {
            SelectQuery queryImpl = RESTApiQueryUtil.getInstance().getCompliancePolicyQuery();
            String complianceQuery = RelationalAPI.getInstance().getSelectSQL(queryImpl);
            logger.log(Level.SEVERE, "Query of Compliance Policies =  " + complianceQuery);
            return NCMServerUtil.getListFromExecutedQuery(complianceQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting compliance policies =  " + ex);
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Getting All Compliance RuleGroups list - {PolicyName, RuleGroupName, DESC}
     *
     */
    public static List<Properties> getComplianceRuleGroupsList(String compPolicyID) {
        // With a policy id, hand-written SQL joins the policy to its rule groups. Long.valueOf
        // makes a non-numeric id throw, which is logged and gives an empty list. Without an id,
        // the generic rule group query is used.
        String ruleGroupsQuery = null;
        StringBuilder queryBuilder = new StringBuilder();
        try {
            if (compPolicyID != null && compPolicyID.length() > 0) {
                queryBuilder.append("SELECT NCMCompliancePolicy.COMPPOLICY_NAME,NCMCompliancePolicy.DESCRIPTION,NCMCompliancePolicy.CONFIG_TYPE,"
                        + "NCMCompRuleGroup.COMPRULEGROUP_NAME,NCMCompRuleGroup.DESCRIPTION FROM NCMCompliancePolicy");
                queryBuilder.append(" INNER JOIN  NCMPolicyToRuleGrpMap ON NCMCompliancePolicy.COMPPOLICY_ID=NCMPolicyToRuleGrpMap.COMPPOLICY_ID");
                queryBuilder.append(" INNER JOIN NCMCompRuleGroup ON NCMPolicyToRuleGrpMap.COMPRULEGROUP_ID=NCMCompRuleGroup.COMPRULEGROUP_ID");
                queryBuilder.append(" WHERE NCMCompliancePolicy.COMPPOLICY_ID=" + Long.valueOf(compPolicyID));
                ruleGroupsQuery = queryBuilder.toString();
            } else {
                SelectQuery queryImpl = RESTApiQueryUtil.getInstance().getComplianceRuleGroupsQuery();
                ruleGroupsQuery = RelationalAPI.getInstance().getSelectSQL(queryImpl);
            }
            logger.log(Level.SEVERE, "Query of Compliance Rule Groups =  " + ruleGroupsQuery);
            return NCMServerUtil.getListFromExecutedQuery(ruleGroupsQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting compliance rule groups =  " + ex);
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Getting All Compliance Rules list - {RuleID, RuleName, DESC}
     *
     */
    public static List<Properties> getComplianceRulesList(String compPolicyGroupID) {
        // Follows the same pattern one level down: a rule group id lists the rules mapped to that
        // group, and without one all rules come from the generic query.
        String rulesQuery = null;
        StringBuilder queryBuilder = new StringBuilder();
        try {
            if (compPolicyGroupID != null && compPolicyGroupID.length() > 0) {
                queryBuilder.append("SELECT NCMComplianceRule.COMPRULE_ID,NCMComplianceRule.COMPRULE_NAME,NCMComplianceRule.DESCRIPTION FROM NCMComplianceRule");
                queryBuilder.append(" INNER JOIN NCMRuleGroupToRuleMap ON NCMRuleGroupToRuleMap.COMPRULE_ID=NCMComplianceRule.COMPRULE_ID");
                queryBuilder.append(" INNER JOIN NCMCompRuleGroup ON NCMCompRuleGroup.COMPRULEGROUP_ID=NCMRuleGroupToRuleMap.COMPRULEGROUP_ID");
                queryBuilder.append(" WHERE NCMCompRuleGroup.COMPRULEGROUP_ID=" + Long.valueOf(compPolicyGroupID));
                rulesQuery = queryBuilder.toString();
            } else {
                SelectQuery queryImpl = RESTApiQueryUtil.getInstance().getComplianceRulesQuery();
                rulesQuery = RelationalAPI.getInstance().getSelectSQL(queryImpl);
            }
            logger.log(Level.SEVERE, "Query of Compliance Rules =  " + rulesQuery);
            return NCMServerUtil.getListFromExecutedQuery(rulesQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting compliance rules =  " + ex);
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Getting the rule details and criteria patterns of the selected rule -
     * {RuleID, RuleName, DESC, CriteriaType, Severity, Remediation, Pattern}
     *
     */
    public static List<Properties> getRuleCriteriasForSelectedRule(String compRuleID) {
        // Returns the rule's details with one row per criteria pattern, through the inner join. A
        // null or empty id leaves the query text empty.
        String rulesQuery = null;
        StringBuilder queryBuilder = new StringBuilder();
        try {
            if (compRuleID != null && compRuleID.length() > 0) {
                queryBuilder.append("SELECT NCMComplianceRule.COMPRULE_ID,NCMComplianceRule.COMPRULE_NAME,NCMComplianceRule.DESCRIPTION,NCMComplianceRule.CRITERIA_TYPE,NCMComplianceRule.VIOLATION_SEVERITY,NCMComplianceRule.REMEDIATION_DESCR,NCMCompRuleCriteria.PATTERN");
                queryBuilder.append(" FROM NCMComplianceRule INNER JOIN NCMCompRuleCriteria ON NCMComplianceRule.COMPRULE_ID=NCMCompRuleCriteria.COMPRULE_ID");
                queryBuilder.append(" WHERE NCMComplianceRule.COMPRULE_ID=" + Long.valueOf(compRuleID));
            }
            rulesQuery = queryBuilder.toString();
            logger.log(Level.SEVERE, "Query of Compliance Rule Criteria =  " + rulesQuery);
            return NCMServerUtil.getListFromExecutedQuery(rulesQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting compliance rule criteria =  " + ex);
            return Collections.EMPTY_LIST;
        }
    }

    public static List<Properties> getAllCustomReportDetails() {
        // Reads the name, description and type of every definition, with no filter and no paging;
        // errors give an immutable empty list.
        try {
            return NCMServerUtil.getListFromExecutedQuery("SELECT REPORTNAME,DESCRIPTION,REPORTTYPE FROM NCMCustomReportDefinition");
        } catch (Exception ex) {
            ex.printStackTrace();
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Builds a paged grid of all definitions, each row being {"id": REPORTID, "cell": [id, name,
     * description, type]}. Unlike the other grid builders, it rethrows errors after logging. The
     * custom_report usage counter is incremented in finally, whether or not the query succeeds.
     */
    public static Map getAllCustomReportDetailsMap(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        details.put("page", jqParams.ctx.pageNumber);
        ArrayList reportList = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomReportDefinition"));
        sq.addSelectColumn(new Column("NCMCustomReportDefinition", "REPORTID"));
        sq.addSelectColumn(new Column("NCMCustomReportDefinition", "REPORTNAME"));
        sq.addSelectColumn(new Column("NCMCustomReportDefinition", "DESCRIPTION"));
        sq.addSelectColumn(new Column("NCMCustomReportDefinition", "REPORTTYPE"));
        try {
            conn = relapi.getConnection();
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMCustomReportDefinition", jqParams, details, new Column("NCMCustomReportDefinition", "REPORTNAME"), true);
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                HashMap reportMap = new HashMap();
                Long reportId = (Long) ds.getValue("REPORTID");
                ArrayList report = new ArrayList();
                reportMap.put("id", reportId);
                report.add(reportId);
                report.add(ds.getValue("REPORTNAME"));
                report.add(ds.getValue("DESCRIPTION"));
                report.add(ds.getValue("REPORTTYPE"));
                reportMap.put("cell", report);
                reportList.add(reportMap);
            }
            details.put("rows", reportList);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting custom report details", e);
            throw e;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("custom_report");
        }

        return details;
    }

    /**
     * Splits on commas without trimming. String.split drops trailing empty parts, so "a,b," gives
     * [a, b].
     */
    public List stringtoList(String str) {
        String[] strArray = str.split(",");
        List list = new ArrayList();
        for (int i = 0; i < strArray.length; i++) {
            list.add(strArray[i]);
        }
        return list;
    }

    /**
     * Prepares the report form data for a new report (REPORTID absent or "new") or an existing
     * one. It always gathers device types, single-type groups named "group-(type)" with their
     * personality id, the user's resources and all visible groups. An existing network report adds
     * its columns, split into selected and available, and its device or group choice. A compliance
     * report adds the selected policies, rule groups or rules with flags. Selected devices are
     * then limited to the logged-in user's resources, and errors are printed.
     */
    public Map customReportPreRenders(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try {
            String reportIdStr = params.request.getParameter("REPORTID");
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            String reportOption = CUSTOMREPORT_DEVICES;
            String selectedDevice = null;
            String selectedDg = null;
            Long personalityID = -1L;
            List colNameList = null;
            List selectedDeviceList = new ArrayList();
            List compSelectedDeviceList = new ArrayList();
            List devTypes = CustomReportUtil.getAllDeviceTypes();
            
            // The first device type in the sorted list is the default. An empty list throws here,
            // which skips the rest of the form data.
            personalityID = CustomReportUtil.getPersonalityID((String) ((Map) devTypes.get(0)).get("name"), null);
            details.put("devTypes", devTypes);
            List<Long> devList = CustomReportUtil.getResourceId(personalityID);

            List<Map> toList = new ArrayList();
            Map<String, Object> devGroups = CustomReportUtil.getDeviceGroupVsAssociatedResources(params.userId);
            for (Map.Entry<String, Object> entry : devGroups.entrySet()) {
                String key = entry.getKey();
                String devType = null;
                Properties devProp = (Properties) entry.getValue();
                Map devMap = (Map) devProp.get("devices");
                Map devGroup = (Map) devProp.get("devGroup");
                logger.log(Level.SEVERE, "Key  = " + key + " Device Groups = " + devGroup);
                Set keySet = devMap.keySet();
                if (!keySet.isEmpty()) {
                    Object[] arrObj = keySet.toArray();
                    String resources = NCMServerUtil.ObjectArrayToString(arrObj);
                    devType = CustomReportUtil.getDeviceTypeAsSame(resources);
                    logger.log(Level.SEVERE, "DeviceType  = " + devType);
                    if (devType != null) {
                        devGroup.put("devType", devType);
                        toList.add(devGroup);
                    }
                }
            }
            List<Map> toReturnGroupList = new ArrayList();
            for (Map<String, Object> map : toList) {
                String devType = (String) map.get("devType");
                String groupName = (String) map.get("groupName");
                map.remove("description");
                map.put("groupName", groupName + "-(" + devType + ")");
                map.put("personalityId", CustomReportUtil.getPersonalityID(devType, null));
                toReturnGroupList.add(map);
            }

            HashMap compDevmap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.userId));
            List<Map> devGroupList = getAllDeviceGroups(-1L, null, params.userId);
            HashMap compDgMap = new HashMap();
            for (int i = 0; i < devGroupList.size(); i++) {
                HashMap dgMap = (HashMap) devGroupList.get(i);
                compDgMap.put(dgMap.get("groupID"), dgMap.get("groupName"));
            }

            // For a new report, the available columns are those of the first device type, and no
            // selection entries are added.
            if ((reportIdStr == null) || reportIdStr.equals("new")) {
                if (!devTypes.isEmpty()) {
                    String selectedDevType = (String) ((Map) devTypes.get(0)).get("name");
                    personalityID = NCMServerUtil.getPersonalityID(selectedDevType);
                }
                details.put("columnNames", CustomReportUtil.getColumnsOfHardwareCustomReports(personalityID));
            } else {
                Long reportId = Long.valueOf(reportIdStr);
                SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCustomReportDefinition"));
                queryImpl.addSelectColumn(new Column("NCMCustomReportDefinition", "*"));
                queryImpl.addSelectColumn(new Column("NCMCustomReportCompliance", "*"));
                queryImpl.addJoin(new Join("NCMCustomReportDefinition", "NCMCustomReportCompliance", new String[]{"REPORTID"}, new String[]{"REPORTID"}, 1));
                queryImpl.setCriteria(new Criteria(new Column("NCMCustomReportDefinition", "REPORTID"), reportId, 0));
                DataObject dobj = persistence.get(queryImpl);
                Row customReportDefRow = dobj.getFirstRow("NCMCustomReportDefinition");
                String reportType = (String) customReportDefRow.get("REPORTTYPE");
                details.put("reportName", customReportDefRow.get("REPORTNAME"));
                details.put("reportDesc", customReportDefRow.get("DESCRIPTION"));
                reportOption = (String) customReportDefRow.get("REPORTOPTION");
                details.put("reportOption", reportOption);
                details.put("reportType", reportType);
                if (customReportDefRow.get("SELECTEDDEVICES") != null) {
                    selectedDevice = (String) customReportDefRow.get("SELECTEDDEVICES");
                } else {
                    selectedDg = (String) customReportDefRow.get("SELECTEDDEVICEGROUP");
                }
                if (reportType.equals("network_report")) {
                    // DEVICETYPE is stored as a numeric id in text form. It replaces the default
                    // personality, so the device list and columns follow the saved type.
                    personalityID = Long.valueOf((String) customReportDefRow.get("DEVICETYPE"));
                    String deviceType = null;
                    if (personalityID != null && personalityID > 0) {
                        deviceType = CustomReportUtil.getPersonalityName(personalityID);
                    }
                    details.put("deviceType", deviceType);
                    details.put("personalityId", personalityID);
                    devList = CustomReportUtil.getResourceId(personalityID);
                    HashMap columnsMap = CustomReportUtil.getColumnsOfHardwareCustomReports(personalityID);
                    //To put the selected columns in separate map
                    HashMap selectedColsMap = new HashMap();
                    if(customReportDefRow.get("SELECTEDREPORTCOLUMNS")!=null && ((String) customReportDefRow.get("SELECTEDREPORTCOLUMNS")).length()>0){
                        String[] selectedColsArr = ((String) customReportDefRow.get("SELECTEDREPORTCOLUMNS")).split(",");
                        for(int i=0; i<selectedColsArr.length; i++){
                            String columnVal = selectedColsArr[i];
                            // A saved column that is no longer among the available columns gets a
                            // null display name in selectedColsMap.
                            String colDisplayName = (String) columnsMap.get(columnVal);
                            selectedColsMap.put(columnVal, colDisplayName);
                            columnsMap.remove(columnVal);
                        }
                    }
                    details.put("columnNames", columnsMap);
                    details.put("selectedReportCols", selectedColsMap);
                    // The device option requires SELECTEDDEVICES. Those ids are removed from the
                    // type's device list, so the form shows them only as selected.
                    if (reportOption.equals(CUSTOMREPORT_DEVICES)) {
                        String[] strArr = selectedDevice.split(",");
                        for (String str : strArr) {
                            selectedDeviceList.add(Long.valueOf(str));
                        }
                        devList.removeAll(selectedDeviceList);
                    } else {
                        details.put("nwSelectedDG", selectedDg);
                    }
                } else {
                    boolean isCompPolicy = Boolean.FALSE;
                    boolean isCompRG = Boolean.FALSE;
                    boolean isCompRule = Boolean.FALSE;
                    Row customReportCompRow = dobj.getFirstRow("NCMCustomReportCompliance");
                    String compPolicyStr = null;
                    if (customReportCompRow.get("SELECTEDCOMPLIANCEPOLICIES") != null) {
                        compPolicyStr = (String) customReportCompRow.get("SELECTEDCOMPLIANCEPOLICIES");
                        details.put("selectedCompPolicy", stringtoList(compPolicyStr));
                        isCompPolicy = Boolean.TRUE;
                    }
                    String compRGStr = null;
                    if (customReportCompRow.get("SELECTEDRULEGROUPS") != null) {
                        compRGStr = (String) customReportCompRow.get("SELECTEDRULEGROUPS");
                        details.put("selectedCompRG", stringtoList(compRGStr));
                        isCompRG = Boolean.TRUE;
                    }
                    String compRuleStr = null;
                    if (customReportCompRow.get("SELECTEDRULES") != null) {
                        compRuleStr = (String) customReportCompRow.get("SELECTEDRULES");
                        details.put("selectedCompRule", stringtoList(compRuleStr));
                        isCompRule = Boolean.TRUE;
                    }
                    details.put("isCompPolicy", isCompPolicy);
                    details.put("isCompRG", isCompRG);
                    details.put("isCompRule", isCompRule);
                    // Each selected compliance device is removed from the user's available
                    // resource map by its Long key and added to compSelectedDeviceList.
                    if (reportOption.equals(CUSTOMREPORT_DEVICES)) {
                        String[] strArr = selectedDevice.split(",");
                        for (String str : strArr) {
                            compDevmap.remove(Long.valueOf(str));
                            compSelectedDeviceList.add(Long.valueOf(str));
                        }
                    } else {
                        details.put("compSelectedDG", selectedDg);
                    }

                    details.put("reportingOption", (String) customReportCompRow.get("SHOWONLY"));
                }
            }
            List userResList = new ArrayList();
            // Visibility here uses the login id from APIUtil, not params.userId. retainAll then
            // drops selected ids that the current login cannot see.
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(APIUtil.getInstance().getLoginId()));
            if (resourceMap != null && !resourceMap.isEmpty()) {
                userResList = Arrays.asList(resourceMap.keySet().toArray());
            }
            selectedDeviceList.retainAll(userResList);
            details.put("nwSelectedDevices", getDeviceNameMapforResId(selectedDeviceList));
            details.put("nwUnselectedDevices", getDeviceNameMapforResId(devList));
            details.put("nwUnselectedDG", toReturnGroupList);
            compSelectedDeviceList.retainAll(userResList);
            details.put("compUnselectedDevices", compDevmap);
            details.put("compSelectedDevices", getDeviceNameMapforResId(compSelectedDeviceList));
            details.put("compUnselectedDGMap", compDgMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return details;
    }

    /**
     * Elements may be Long or String, since each goes through its text form to Long.valueOf. The
     * map keys keep each element as given, so a String "42" stays a String key mapped to the name
     * of resource 42.
     */
    public Map getDeviceNameMapforResId(List list) throws Exception {
        HashMap map = new HashMap();
        for (int i = 0; i < list.size(); i++) {
            String resName = NCMClientUtil.getInstance().getResourceName(Long.valueOf(list.get(i) + ""));
            map.put(list.get(i), resName);
        }
        return map;
    }

    /**
     * Looks up the group name by numeric id through the shared persistence field; a non-numeric id
     * throws NumberFormatException.
     */
    public String getDgNameforId(String dgId) throws Exception {
        Row row = new Row("NCMDeviceGroup");
        row.set("DEVICE_GROUP_ID", Long.valueOf(dgId));
        DataObject dobj = persistence.get("NCMDeviceGroup", row);
        return (String) dobj.getFirstValue("NCMDeviceGroup", "DEVICE_GROUP_NAME");
    }

    private void updateNCMResourceRuleStatusTable(long resId, long ruleId, String status) {
    }

    /**
     * Unboxes each element in list order; a null element throws NullPointerException.
     */
    public static long[] toLongArray(List<Long> list) {
        long[] ret = new long[list.size()];
        int i = 0;
        for (Long e : list) {
            ret[i++] = e.longValue();
        }
        return ret;
    }

    /**
     * Parses each string with Long.valueOf, so "7" gives 7 and a non-numeric entry throws
     * NumberFormatException.
     */
    public static long[] stringListtoLongArray(List<String> list) {
        long[] ret = new long[list.size()];
        int i = 0;
        for (String e : list) {
            ret[i++] = Long.valueOf(e);
        }
        return ret;
    }
}
