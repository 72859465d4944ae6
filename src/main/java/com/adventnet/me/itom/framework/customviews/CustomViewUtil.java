/*
 * Saves, edits, lists, deletes and renders per-user saved views over a module's advanced-report
 * data. Each view is a ViewDetails row plus a ViewConfig row with KEY "criteria" whose VALUE holds
 * the filter JSON text. Every lookup also requires CREATEDBY to equal the current user, so callers
 * only reach views they created. Name uniqueness is checked per module across all users before
 * saving or renaming. Rendering takes the module's ViewConfig from CustomViewConfigParser, builds
 * an AdvancedReportBuilder from it and the stored criteria, and runs the report twice: once for
 * rows and once for the record count used in paging.
 */
package com.adventnet.me.itom.framework.customviews;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.CurrentUserDetails;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportBuilder;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsDataStore;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsUtil;
import com.calvodex.opmanager.server.advancedreports.Component;
import com.calvodex.opmanager.server.advancedreports.InventoryProperties;
import com.calvodex.opmanager.server.advancedreports.Module;
import java.util.Arrays;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class CustomViewUtil {

    /**
     * Created lazily by getInstance. That method is synchronized, so two concurrent first calls
     * cannot build two instances.
     */
    private static CustomViewUtil instance;

    private CustomViewUtil(){
    }

    public static synchronized CustomViewUtil getInstance() {
        if(instance == null) {
            instance = new CustomViewUtil();
        }
        return instance;
    }

    /**
     * On a name clash within the module, returns {"error": {"message": ...}} and writes nothing.
     * On success, returns "viewId" and "message".
     */
    public Map<String, Object> saveCustomView(String viewName, String description, String moduleName, String filters) throws DataAccessException {
        if(isCustomViewNameExists(viewName, moduleName)) {
            return Collections.singletonMap("error", Collections.singletonMap("message", NmsUtil.GetString("webclient.admin.customview.exists")));
        }
        DataObject dobj = DataAccess.constructDataObject();

        // Add the view details
        Row viewRow = new Row("ViewDetails");
        viewRow.set("VIEW_NAME", viewName);
        if(description != null) {
            viewRow.set("DESCRIPTION", description);
        }
        viewRow.set("MODULE", moduleName);
        viewRow.set("CREATEDBY", CurrentUserDetails.getCurrentUser().getUserId());
        dobj.addRow(viewRow);

        // Add the view config
        Row viewConfigRow = new Row("ViewConfig");
        // The config row takes its VIEW_ID from the details row in the same DataObject, so both
        // rows are persisted together by the single add below.
        viewConfigRow.set("VIEW_ID", viewRow.get("VIEW_ID"));
        viewConfigRow.set("KEY", "criteria");
        viewConfigRow.set("VALUE", filters);
        dobj.addRow(viewConfigRow);

        DataAccess.add(dobj);

        Map<String, Object> details = new HashMap<>();
        details.put("viewId", viewRow.get("VIEW_ID"));
        details.put("message", NmsUtil.GetString("webclient.admin.customview.addsuccess"));

        // Auditing runs only after the add succeeds. A DataAccessException from the add propagates
        // before any audit entry is written.
        AuditUtil.getInstance().doAudit((Long) OpManagerServerUtil.auditOperations.get("webclient.audit.customview.create"), MessageFormat.format(NmsUtil.GetString("webclient.audit.customview.create.success"), viewName, moduleName), 3, null);

        return details;
    }

    /**
     * The viewId must be numeric, because Long.parseLong throws otherwise. If no view has that id
     * for the current user, the method returns only a "notfound" message and changes nothing.
     */
    public Map<String, Object> updateCustomView(String viewId, String viewName, String description, String filters) throws DataAccessException {

        SelectQuery sq = new SelectQueryImpl(Table.getTable("ViewDetails"));
        sq.addSelectColumn(Column.getColumn(null, "*"));
        // The left join loads the view's ViewConfig rows into the same DataObject, so one update
        // call below writes both tables.
        sq.addJoin(new Join("ViewDetails", "ViewConfig", new String[] {"VIEW_ID"}, new String[] {"VIEW_ID"}, Join.LEFT_JOIN));
        sq.setCriteria(new Criteria(Column.getColumn("ViewDetails", "VIEW_ID"), Long.parseLong(viewId), QueryConstants.EQUAL)
                .and(Column.getColumn("ViewDetails", "CREATEDBY"), CurrentUserDetails.getCurrentUser().getUserId(), QueryConstants.EQUAL));
        DataObject dobj = DataAccess.get(sq);

        Map<String, Object> details = new HashMap<>();
        if(dobj.isEmpty()) {
            details.put("message", NmsUtil.GetString("webclient.admin.customview.notfound"));
            return details;
        }

        // Update the view details
        Row viewRow = dobj.getRow("ViewDetails");
        // The clash check runs only when the name actually changes, so saving "A" as "A" does not
        // match itself. Renaming "A" to "B" checks "B" within the view's stored module.
        if(!viewRow.getString("VIEW_NAME").equals(viewName) && isCustomViewNameExists(viewName, viewRow.getString("MODULE"))) {
            return Collections.singletonMap("error", Collections.singletonMap("message", NmsUtil.GetString("webclient.admin.customview.exists")));
        }
        viewRow.set("VIEW_NAME", viewName);
        if(description != null) {
            viewRow.set("DESCRIPTION", description);
        }
        // The criteria already required CREATEDBY to be the current user, so this rewrites the
        // same value.
        viewRow.set("CREATEDBY", CurrentUserDetails.getCurrentUser().getUserId());
        dobj.updateRow(viewRow);

        // Update the view config
        Row viewConfigRow = dobj.getRow("ViewConfig");
        viewConfigRow.set("VIEW_ID", viewRow.get("VIEW_ID"));
        viewConfigRow.set("KEY", "criteria");
        viewConfigRow.set("VALUE", filters);
        dobj.updateRow(viewConfigRow);

        DataAccess.update(dobj);

        details.put("viewId", viewRow.get("VIEW_ID"));
        details.put("message", NmsUtil.GetString("webclient.admin.customview.updatesuccess"));

        AuditUtil.getInstance().doAudit((Long) OpManagerServerUtil.auditOperations.get("webclient.audit.customview.update"), MessageFormat.format(NmsUtil.GetString("webclient.audit.customview.update.success"), viewName, viewRow.get("MODULE")), 3, null);

        return details;
    }

    /**
     * Merges the stored name, description, creator and id with editAdvancedReport's result for the
     * module's columns and the stored filter. Keys returned by editAdvancedReport replace any
     * same-named keys set here.
     */
    public Map<String, Object> getCustomViewConfig(String viewId) throws DataAccessException {


        SelectQuery sq = new SelectQueryImpl(Table.getTable("ViewDetails"));
        sq.addSelectColumn(Column.getColumn(null, "*"));
        sq.addJoin(new Join("ViewDetails", "ViewConfig", new String[] {"VIEW_ID"}, new String[] {"VIEW_ID"}, Join.LEFT_JOIN));
        sq.setCriteria(new Criteria(Column.getColumn("ViewDetails", "VIEW_ID"), Long.parseLong(viewId), QueryConstants.EQUAL)
                .and(Column.getColumn("ViewDetails", "CREATEDBY"), CurrentUserDetails.getCurrentUser().getUserId(), QueryConstants.EQUAL));
        DataObject dobj = DataAccess.get(sq);

        Map<String, Object> details = new HashMap<>();
        if(dobj.isEmpty()) {
            details.put("message", NmsUtil.GetString("webclient.admin.customview.notfound"));
            return details;
        }

        Row viewRow = dobj.getRow("ViewDetails");
        details.put("viewName", (String)viewRow.get("VIEW_NAME"));
        details.put("description", (String)viewRow.get("DESCRIPTION"));
        details.put("createdby", (Long)viewRow.get("CREATEDBY"));
        details.put("viewId", viewRow.get("VIEW_ID"));

        // The stored VALUE text must be valid JSON, or the JSONObject constructor throws.
        JSONObject filter = new JSONObject((String) dobj.getFirstValue("ViewConfig", "VALUE"));
        ViewConfig vc = CustomViewConfigParser.getInstance().getViewConfig((String)dobj.getFirstValue("ViewDetails", "MODULE"));

        CustomReportParams params = new CustomReportParams();
        params.advancedReports = true;
        params.advancedReportsData.put("moduleId", vc.getReportModuleID());
        params.advancedReportsData.put("headerSequence", vc.getHeaderSequence());
        params.advancedReportsData.put("selectedColumns", vc.getColumns());
        params.advancedReportsData.put("criteria", filter);

        details.putAll(CustomReportUtil.getInstance().editAdvancedReport(params));

        return details;
    }

    /**
     * Paging applies only when both rows and page are non-empty. Otherwise paginationProps stays
     * null and the defaults of 50 and 1 are still reported in the result.
     */
    public Map getCustomViewData(String viewId, String rows, String page, String sortBy, String sortType) throws Exception {

        SelectQuery sq = new SelectQueryImpl(Table.getTable("ViewDetails"));
        sq.addSelectColumn(Column.getColumn(null, "*"));
        sq.addJoin(new Join("ViewDetails", "ViewConfig", new String[] {"VIEW_ID"}, new String[] {"VIEW_ID"}, Join.LEFT_JOIN));
        sq.setCriteria(new Criteria(Column.getColumn("ViewDetails", "VIEW_ID"), Long.parseLong(viewId), QueryConstants.EQUAL)
                .and(Column.getColumn("ViewDetails", "CREATEDBY"), CurrentUserDetails.getCurrentUser().getUserId(), QueryConstants.EQUAL));
        DataObject dobj = DataAccess.get(sq);

        if(dobj.isEmpty()) {
            Map<String, Object> details = new HashMap<>();
            details.put("result", Collections.singletonMap("message", NmsUtil.GetString("webclient.admin.customview.notfound")));
            return details;
        }

        ViewConfig vc = CustomViewConfigParser.getInstance().getViewConfig((String)dobj.getFirstValue("ViewDetails", "MODULE"));

        Properties paginationProps = null;

        int rowCount = 50;
        int pageNum = 1;

        if (rows != null && !"".equals(rows) && page != null && !"".equals(page)) {
            paginationProps = new Properties();
            rowCount = Integer.parseInt(rows);
            pageNum = Integer.parseInt(page);
            // Row numbers start at 1. For example, rows=25 and page=3 fetch from row 25*2+1 = 51.
            paginationProps.put("fetchFromRowNumber", String.valueOf((rowCount * (pageNum - 1) + 1)));
            paginationProps.put("rowsToFetch", String.valueOf(rowCount));
        }

        AdvancedReportsUtil advancedReportsUtil = new AdvancedReportsUtil(paginationProps, false);
        advancedReportsUtil.setIsPreviewReport(true);

        AdvancedReportBuilder builder = constructAdvReportBuilder(vc, dobj, getSortByJson(vc, sortBy, sortType), null);
        Map viewData = advancedReportsUtil.generateReport(builder, null);

        Map<String, Object> result = new HashMap<>();
        result.put("rows", viewData.get("rows"));

        // The second run, built with the true flag, supplies the "records" count. Only "rows" is
        // taken from the first run.
        AdvancedReportsUtil util = new AdvancedReportsUtil(paginationProps, true);
        util.setIsPreviewReport(true);

        // A fresh builder is made for this run instead of reusing the first one.
        builder = constructAdvReportBuilder(vc, dobj, getSortByJson(vc, sortBy, sortType), null);
        Map metaData = util.generateReport(builder, null);

        int recordsCount = metaData.get("records") != null ?(int)metaData.get("records") : 0;
        result.put("page", pageNum);
        result.put("pageLength", rowCount);
        // This is the page count rounded up. For example, 101 records at 50 per page gives 2 plus
        // 1, which is 3. When no count comes back, the page count is 0.
        result.put("total", recordsCount != 0 ? ((recordsCount / rowCount) + (((recordsCount % rowCount) != 0) ? 1 : 0)) : 0);
        result.put("records", recordsCount);

        return result;
    }

    /**
     * Fills a builder from the module config and the stored criteria text. A caller's sortBy
     * overrides the config's sort. The config's groupBy applies only when no sort is set from
     * either source, so any sort suppresses the default grouping.
     */
    private AdvancedReportBuilder constructAdvReportBuilder(ViewConfig vc, DataObject dobj, String sortBy, String groupBy) throws DataAccessException {
        AdvancedReportBuilder builder = new AdvancedReportBuilder();
        builder.moduleId = String.valueOf(vc.getReportModuleID());
        builder.setSelectedColumnsData(vc.getColumns());
        builder.criteria = (String) dobj.getFirstValue("ViewConfig", "VALUE");
        builder.userName = APIUtil.getInstance().getUserName();
        builder.headerSequence = vc.getHeaderSequence();
        builder.groupBy = groupBy;
        builder.sortBy = sortBy;

        // Turns off the builder's default time filter for views.
        builder.skipDefaultTimeFilter = true;
        builder.ignoreColumnFilterandFunction.addAll(Arrays.asList(vc.getIgnoreColumnFilterandFunction()));
        builder.overrideCustomFunction.putAll(vc.getOverrideCustomFunction());
        builder.displayableColumnName.putAll(vc.getDisplayableColumnName());
        builder.customizedFetchColumn.putAll(vc.getCustomizedFetchColumn());

        if(builder.sortBy == null && vc.getSortBy() != null) {
            builder.sortBy = vc.getSortBy();
        }
        if(builder.groupBy == null && builder.sortBy == null && vc.getGroupBy() != null) {
            builder.groupBy = vc.getGroupBy();
        }

        return builder;
    }

    /**
     * Lists the current user's views for one module as name and id pairs. The "views" key is
     * always present, holding an empty list when there are none.
     */
    public Map<String, Object> listCustomViews(String moduleName) throws DataAccessException {

        List<Map<String, Object>> customViews = new ArrayList<>();
        Map<String, Object> customViewsData = new HashMap<>();
        customViewsData.put("views", customViews);

        SelectQuery sq = new SelectQueryImpl(Table.getTable("ViewDetails"));
        sq.addSelectColumn(Column.getColumn(null, "*"));
        sq.setCriteria(new Criteria(Column.getColumn("ViewDetails", "CREATEDBY"), CurrentUserDetails.getCurrentUser().getUserId(), QueryConstants.EQUAL)
                .and(Column.getColumn("ViewDetails", "MODULE"), moduleName, QueryConstants.EQUAL));
        DataObject dobj = DataAccess.get(sq);
        Iterator<Row> itr = dobj.getRows("ViewDetails");

        while (itr.hasNext()) {
            Row viewRow = itr.next();
            Map<String, Object> viewDetail = new HashMap<>();
            viewDetail.put("viewName", viewRow.get("VIEW_NAME"));
            viewDetail.put("viewId", viewRow.get("VIEW_ID"));
            customViews.add(viewDetail);
        }

        return customViewsData;
    }

    /**
     * Reads the view first, both to return "notfound" when it is missing and to keep its name and
     * module for the audit message after the row is gone. The delete repeats the same id and owner
     * criteria.
     */
    public Map<String, Object> deleteCustomView(String viewId) throws Exception {

        SelectQuery sq = new SelectQueryImpl(Table.getTable("ViewDetails"));
        sq.addSelectColumn(Column.getColumn(null, "*"));
        sq.setCriteria(new Criteria(Column.getColumn("ViewDetails", "VIEW_ID"), Long.parseLong(viewId), QueryConstants.EQUAL)
                .and(Column.getColumn("ViewDetails", "CREATEDBY"), CurrentUserDetails.getCurrentUser().getUserId(), QueryConstants.EQUAL));
        DataObject dobj = DataAccess.get(sq);

        Map<String, Object> details = new HashMap<>();
        if(dobj.isEmpty()) {
            details.put("message", NmsUtil.GetString("webclient.admin.customview.notfound"));
            return details;
        }

        Row view = dobj.getFirstRow("ViewDetails");

        DataAccess.delete("ViewDetails", new Criteria(Column.getColumn("ViewDetails", "VIEW_ID"), Long.parseLong(viewId), QueryConstants.EQUAL)
                .and(Column.getColumn("ViewDetails", "CREATEDBY"), CurrentUserDetails.getCurrentUser().getUserId(), QueryConstants.EQUAL));

        AuditUtil.getInstance().doAudit((Long) OpManagerServerUtil.auditOperations.get("webclient.audit.customview.delete"), MessageFormat.format(NmsUtil.GetString("webclient.audit.customview.delete.success"), view.getString("VIEW_NAME"), view.getString("MODULE")), 3, null);
        return Collections.singletonMap("message", NmsUtil.GetString("webclient.admin.customview.deletesuccess"));
    }

    /**
     * Turns a display column name into the one-element JSON array string the report builder takes
     * as its sort. It first matches sortBy against the displayable-name values. If that fails, it
     * matches against the keys of the customized fetch column maps; there, the break leaves only
     * the innermost loop, so a later match replaces an earlier one. It then finds the module
     * inventory entry with that column id. It returns null when nothing matches, for example when
     * sortBy is null, or when any exception occurs; the builder then falls back to the config's
     * sort.
     */
    private String getSortByJson(ViewConfig vc, String sortBy, String sortType) {

        try {
            String columnId = null;
            for (Map.Entry<String, String> e : vc.getDisplayableColumnName().entrySet()) {
                if(e.getValue().equals(sortBy)) {
                    columnId = e.getKey();
                    break;
                }
            }
            if(columnId == null) {
                for (Map.Entry<String, List<Map<String, String>>> e : vc.getCustomizedFetchColumn().entrySet()) {
                    for (Map<String, String> m : e.getValue()) {
                        for (Map.Entry<String, String> v : m.entrySet()) {
                            if(v.getKey().equals(sortBy)) {
                                columnId = e.getKey();
                                break;
                            }
                        }
                    }
                }
            }

            Module m = AdvancedReportsDataStore.getInstance().getModuleData(vc.getReportModuleID());
            for(Component c : m.componentData.values()) {
                for(Object inventory : c.inventoryData.values()) {
                    InventoryProperties prop = (InventoryProperties) inventory;
                    if(prop.columnID.equals(columnId)) {
                        JSONObject sort = new JSONObject();
                        sort.put("id", c.id);
                        sort.put("columnName", prop.columnName);
                        sort.put("orderBy", sortType);
                        return "[" + sort.toString() + "]";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches name and module for every user, not only the current one. A lookup failure counts as
     * "exists", so save and rename return the clash error instead of writing.
     */
    private boolean isCustomViewNameExists(String viewName, String module) {
        try {
            DataObject dobj = DataAccess.get("ViewDetails", new Criteria(Column.getColumn("ViewDetails", "VIEW_NAME"), viewName, QueryConstants.EQUAL)
                    .and(Column.getColumn("ViewDetails", "MODULE"), module, QueryConstants.EQUAL));
            return !dobj.isEmpty();
        } catch (DataAccessException e) {
            e.printStackTrace();
            return true;
        }
    }
}
