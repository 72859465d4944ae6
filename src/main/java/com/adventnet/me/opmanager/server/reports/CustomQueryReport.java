/*
 * Serves a saved query as a report and as a dashboard widget. generateReport runs the full query
 * and returns all of its rows. generateWidget runs the query capped at the widget row limit and
 * turns the result into a grid or tile description. showEdit and saveEdit read and write the
 * widget's stored Filters and Period. The widget paths load their definition through getBaseQuery,
 * keyed by association id, then pass the query text, the time period and the filter JSON to
 * QueryUtil. Query failures come back as an "error" entry in additionalRespData rather than as
 * exceptions.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.widgets.DefaultWidgetDataSource;
import com.adventnet.me.opmanager.server.widgets.EditWidgetResponse;
import com.adventnet.me.opmanager.server.widgets.WidgetParams;
import com.adventnet.me.opmanager.server.widgets.WidgetResponse;
import com.adventnet.me.opmanager.server.widgets.WidgetUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.queryreports.QueryParams;
import com.calvodex.opmanager.server.queryreports.QueryUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomQueryReport extends DefaultWidgetDataSource implements ReportDataSource{
 private ReportsLogger logger = new ReportsLogger(CustomQueryReport. class.getName());
    @Override
    public ReportResponse generateReport(ReportParams params) {
        ReportResponse toRet = new ReportResponse();
        toRet.reportData = generateReport(params, toRet);
        return toRet;
    }
    
        /**
         * The rows of the report's query (its CustomQueryBlock) over the period the report is asked
         * for (else its stored Period), with its stored Filters, as generateWidget runs a widget's
         * query but with every row; the query's column names are the headers. A query that fails
         * gives no rows and its message as "error".
         */
        public Object generateReport(ReportParams params,ReportResponse toRet)
          {
            List rows = new ArrayList();
            // addnlParams may be null; the empty map used then leaves Period null and Filters
            // "{}".
            Map addnl = params.addnlParams == null ? new HashMap() : params.addnlParams;
            try{
                QueryParams queryParams = new QueryParams();
                queryParams.query = (String) QueryUtil.getInstance().getReportQueryBlock(String.valueOf(params.reportID)).get("query");
                queryParams.previewquery = queryParams.query;
                queryParams.getColumnDetails = false;
                // A time period given in the request wins over the stored Period. If the request
                // names a period, the stored one is not used at all.
                queryParams.timePeriod = params.time != null && params.time.timePeriod != null ? params.time.timePeriod : (String) addnl.get("Period");
                String filters = addnl.get("Filters") != null ? (String) addnl.get("Filters") : "{}";
                Map reportData = QueryUtil.getInstance().getQueryData(queryParams, filters, null);
                // ErrorMessage is checked first: with an error, rows stay empty and only the error
                // is returned. If neither key is present, the report is empty and carries no
                // error.
                if(reportData.get("ErrorMessage") != null){
                    toRet.additionalRespData = new HashMap();
                    toRet.additionalRespData.put("error", reportData.get("ErrorMessage").toString());
                }else if(reportData.get("headers") != null){
                    toRet.headers = reportData.get("headers");
                    rows = (List) reportData.get("rows");
                }
            }catch(Exception e){
                logger.warning("CustomQueryReport :: generateReport :: Exception while fetching Report Data ::::: "+ e.getMessage());
                logger.throwing(e);
                toRet.additionalRespData = new HashMap();
                toRet.additionalRespData.put("error", e.getMessage());
            }
            // The initial empty list, unless headers came back; then it is whatever getQueryData
            // stored under rows.
            return rows;
        }

    @Override
    public boolean copyAs(Object originalID, Object toCopyID, DataObject toWrite) throws ReportException {
         return true;
    }
        @Override
	public WidgetResponse generateWidget(WidgetParams widgetParams) throws DataNotFoundException{
		WidgetResponse widgetResponse = new WidgetResponse();
		Long reportID = widgetParams.reportID;
                QueryUtil queryUtil = QueryUtil.getInstance();
                QueryParams queryParams = new QueryParams();
                String query = null;
                Map gridWidget = new HashMap();
                gridWidget.put("WidgetType", "CustomWidget");
                gridWidget.put("datasourceName", "Query Widget");
                Map reportData = null;
                String filters = "{}";
                boolean isTileWidget = false;
		try{
                    // isEdit false leaves out ReportUserDetails, which only saveEdit needs.
                    DataObject reportDO = DataAccess.get(getBaseQuery(reportID, false));
                    Iterator addnlRows = reportDO.getRows("AddnlReportParams");
                    // Every parameter row is scanned: Filters, LOADTYPE and Period are picked up,
                    // and other keys are ignored. A later row with the same key overwrites an
                    // earlier one.
                    while(addnlRows.hasNext()){
                        Row addnlParam = (Row)addnlRows.next();
                        if(addnlParam.get("KEYCOLUMN").equals("Filters") && addnlParam.get("VALUECOLUMN")!="{}"){
                            filters = (String)addnlParam.get("VALUECOLUMN"); //No I18N
                        }
                        if(addnlParam.get("KEYCOLUMN").equals("LOADTYPE")){
                            gridWidget.put("LOADTYPE", (String)addnlParam.get("VALUECOLUMN"));
                        }
                        if(addnlParam.get("KEYCOLUMN").equals("Period")){
                            queryParams.timePeriod = (String) addnlParam.get("VALUECOLUMN");
                        }
                    }
                    // Only a LOADTYPE of "Tile", in any case, makes a tile widget; a missing
                    // LOADTYPE gives a grid.
                    if("Tile".equalsIgnoreCase((String) gridWidget.get("LOADTYPE"))){
                        isTileWidget = true;
                    }
                    // If the DB read fails here or above, query stays null and is still passed to
                    // getQueryData below.
                    Row colRow = reportDO.getRow("CustomQueryBlock");
                    query = (String) colRow.get("QUERYBLOCK");
                }catch(Exception e){
                    logger.warning("generateWidget :: Exception while fetching Widget Params from DB ::::: "+ e);
                }
                queryParams.query = query;
                queryParams.previewquery = query;
                queryParams.getColumnDetails = false;
                queryParams.isView = true;
                Properties prop = new Properties();
                // Asks for rows starting at 1 and at most WidgetUtil.maxCustomWidgetRowCount of
                // them, unlike generateReport, which sets no pagination.
                prop.put("fetchFromRowNumber", 1);
                prop.put("rowsToFetch", WidgetUtil.maxCustomWidgetRowCount);
                queryParams.paginationProps = prop;
                try{
                     reportData = queryUtil.getQueryData(queryParams, filters, null);
                    // When the ErrorMessage key is present, the widget ends either way. A non-null
                    // message becomes an error; a null one gives an empty response flagged
                    // CustomWidget with error null.
                    if(reportData.containsKey("ErrorMessage")){
                        if(reportData.get("ErrorMessage") != null){
                            widgetResponse.additionalRespData = new HashMap();
                            widgetResponse.additionalRespData.put("WidgetType", "CustomWidget");
                            // The text before "NmsStorageException:" is dropped so only the
                            // storage message shows; "x NmsStorageException: bad column" shows "
                            // bad column". If the marker ends the text, split yields one part and
                            // the full message is kept.
                            if(reportData.get("ErrorMessage").toString().contains("NmsStorageException")){
                                String[] errParts = reportData.get("ErrorMessage").toString().split("NmsStorageException:");
                                widgetResponse.additionalRespData.put("error", errParts.length > 1 ? errParts[1] : reportData.get("ErrorMessage").toString());
                            }
                            else{
                                widgetResponse.additionalRespData.put("error", reportData.get("ErrorMessage").toString());
                            }
                            return widgetResponse;
                        }
                        else{
                            widgetResponse.additionalRespData = new HashMap();
                            widgetResponse.additionalRespData.put("CustomWidget", true); //No I18N
                            widgetResponse.additionalRespData.put("error", null);
                            return widgetResponse;
                        }
                    }
                }
                catch(Exception e)
                {
                    logger.warning("CustomQueryReport :: generateWidget :: Exception while fetching Widget Data ::::: "+ e.getMessage());
                    logger.throwing(e);
                    widgetResponse.additionalRespData = new HashMap();
                    widgetResponse.additionalRespData.put("WidgetType", "CustomWidget");
                    widgetResponse.additionalRespData.put("error", e.getMessage());
                    return widgetResponse;
                }
                // If getQueryData threw, an error widget was already returned above.
                List<String> headers = (List<String>)reportData.get("headers");
                // A tile accepts at most one column. A grid accepts up to
                // maxCustomWidgetColumnCount columns: with a limit of 10, an 11-column result is
                // rejected and a 10-column one passes.
                if(isTileWidget){
                        if(headers.size() >1){          //No I18N
                            widgetResponse.additionalRespData = new HashMap();
                            widgetResponse.additionalRespData.put("WidgetType", "CustomWidget");    //No I18N
                            widgetResponse.additionalRespData.put("error", NmsUtil.GetString("webclient.customwidget.tileColumnError"));//No I18N
                            return widgetResponse;
                        }
                }else {
                    if(headers.size() > WidgetUtil.maxCustomWidgetColumnCount ){    //No I18N
                        widgetResponse.additionalRespData = new HashMap();
                        widgetResponse.additionalRespData.put("WidgetType", "CustomWidget");    //No I18N
                        // MessageFormat puts the column limit into the localized error text.
                        widgetResponse.additionalRespData.put("error", MessageFormat.format(NmsUtil.GetString("webclient.customwidget.gridColumnError"), WidgetUtil.maxCustomWidgetColumnCount));                  //No I18N
                        return widgetResponse;
                    }
                }
                
                // Each header becomes an upper-cased name and a column model with a fixed width of
                // 120 and sorting off. colNameList and colModelList keep the order of headers.
                List colList = new ArrayList();
                List colModelList = new ArrayList();
                for(String colName : headers){
                    Map width = new HashMap();
                    width.put("name", colName.toUpperCase());
                    width.put("width", 120);
                    width.put("sortable", false);
                    colModelList.add(width);
                    colList.add(colName.toUpperCase());
                }
                gridWidget.put("colNameList", colList);
                gridWidget.put("colModelList", colModelList);
                // Period and UserFilters are added to the description only when present,
                // reflecting the settings the query ran with.
                if(queryParams.timePeriod != null){
                    gridWidget.put("Period", queryParams.timePeriod);
                }
                if(reportData.get("UserFilters") != null){
                    gridWidget.put("Filters", reportData.get("UserFilters"));
                }
                
                widgetResponse.additionalRespData = gridWidget;
                // The rows go in reportData, and the column description and settings go in
                // additionalRespData.
                widgetResponse.reportData = reportData.get("rows");
                widgetResponse.forward="CategoryList";//No I18N
		return widgetResponse;
	}
        
        @Override
        public void saveEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response)
                {
            String filters = request.getParameter("Filters");
            String period = request.getParameter("period");
            boolean isFilterUpdated = false;
            boolean isPeriodUpdated = false;
            try {
                // isEdit true also loads ReportUserDetails, which updateReportUserDetails receives
                // inside obj before obj is saved.
                DataObject obj = DataAccess.get(getBaseQuery(widgetAssocID, true));
                CustomReportUtil.getInstance().updateReportUserDetails(obj);
                Iterator addnlRows = obj.getRows("AddnlReportParams");
                while(addnlRows.hasNext()){
                    Row addnlParam = (Row)addnlRows.next();
                    String keyColumn = addnlParam.get("KEYCOLUMN").toString();
                    // Rows with any other key are left unchanged.
                    switch(keyColumn){
                        case "Filters":
                            if(filters != null && !filters.isEmpty()){
                                isFilterUpdated = true;
                                addnlParam.set("VALUECOLUMN", filters);
                                obj.updateRow(addnlParam);
                            }
                            else{
                                obj.deleteRow(addnlParam);
                            }
                            break;
                        case "Period":
                            if(period != null && !period.isEmpty()){
                                isPeriodUpdated = true;
                                addnlParam.set("VALUECOLUMN", period);
                                obj.updateRow(addnlParam);
                            }
                            else{
                                obj.deleteRow(addnlParam);
                            }
                            break;
                    }                    
                }
                // The flags prevent a second row for a key that was already updated. For example,
                // Filters given with no stored Filters row adds a new row whose ID is
                // widgetAssocID.
                if(!isFilterUpdated && filters != null && !filters.isEmpty()){
                    Row filterRow = new Row("AddnlReportParams");
                    filterRow.set("ID",widgetAssocID);
                    filterRow.set("KEYCOLUMN", "Filters");
                    filterRow.set("VALUECOLUMN",filters);
                    obj.addRow(filterRow);
                }
                if(!isPeriodUpdated && period != null && !period.isEmpty()){
                    Row periodRow = new Row("AddnlReportParams");
                    periodRow.set("ID",widgetAssocID);
                    periodRow.set("KEYCOLUMN", "Period");
                    periodRow.set("VALUECOLUMN",period);
                    obj.addRow(periodRow);
                }
                DataAccess.update(obj);          
            } catch (Exception e) {
                logger.warning("CustomQueryReport :: saveEdit ::Exception while updating Widget Data : "+e.getMessage());
                logger.throwing(e);
            }
        }
        @Override
        public EditWidgetResponse showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response, EditWidgetResponse resp)
                {
            try{
                DataObject res = DataAccess.get(getBaseQuery(widgetAssocID, false));
                Row queryRow = res.getRow("CustomQueryBlock");
                QueryParams queryParams = new QueryParams();
                queryParams.query = (String) queryRow.get("QUERYBLOCK");
                queryParams.previewquery = (String) queryRow.get("QUERYBLOCK");
                queryParams.getColumnDetails = false;
                queryParams.isView = true;
                Properties prop = new Properties();
                prop.put("fetchFromRowNumber", 1); //No I18N
                // Only one row is requested, because the result of getFinalQuery is read only for
                // Istimebased and UserFilters.
                prop.put("rowsToFetch", 1); //No I18N
                queryParams.paginationProps = prop;
                Map filterMap = QueryUtil.getInstance().getFinalQuery(queryParams,"{}"); //No I18N
                // The filter details are set only when getFinalQuery returns a non-empty map
                // without an InfoMessage.
                if(!filterMap.containsKey("InfoMessage") && !filterMap.isEmpty()){
                    resp.setResponse("isTimeBased", filterMap.get("Istimebased")); //No I18N
                    resp.setResponse("userFilter", filterMap.get("UserFilters")); //No I18N
                }
                Row widgetAssocRow = res.getRow("WidgetAssociation"); //No I18N
                resp.setResponse("widgetName", widgetAssocRow.get("NAME")); //No I18N
                // A null DESCRIPTION is sent as an empty string.
                resp.setResponse("widgetDescription", widgetAssocRow.get("DESCRIPTION") != null ? widgetAssocRow.get("DESCRIPTION").toString() : ""); //No I18N
                resp.setResponse("widgetID", widgetAssocID.toString()); //No I18N
                Iterator addnRows = res.getRows("AddnlReportParams"); //No I18N
                while(addnRows.hasNext()){
                    Row addnlRow= (Row) addnRows.next();
                    // Stored keys such as Filters, Period and LOADTYPE reach the form under their
                    // own names and can overwrite keys set above.
                    resp.setResponse((String)addnlRow.get("KEYCOLUMN"), (String)addnlRow.get("VALUECOLUMN")); //No I18N
                }
                resp.setResponse("customQueryWidget", true);
            }
            catch (Exception e) {
                logger.warning("CustomQueryReport :: showEdit :: Exception while showing Widget Edit Data : "+e.getMessage());
                logger.throwing(e);
            }
            return resp;
        }
        @Override
		public void associateWidget(Object widgetAssocID, Long widgetID, DataObject associationDO) {
        
    }
/**
 * Loads one widget association, chosen by ASSOCIATIONID, together with its Widget, its
 * CustomQueryBlock (REPORTID matched to WIDGETID) and its AddnlReportParams (ID matched to the
 * association id). With isEdit, ReportUserDetails is added, matched on REPORTID.
 */
public SelectQuery getBaseQuery(Long widgetAssocID, boolean isEdit){
        SelectQuery sqi = new SelectQueryImpl(new Table("Widget")); //No I18N
        sqi.addSelectColumn(new Column("Widget","*")); //No I18N
        sqi.addSelectColumn(new Column("WidgetAssociation","*")); //No I18N
        sqi.addSelectColumn(new Column("AddnlReportParams","*")); //No I18N
        sqi.addSelectColumn(new Column("CustomQueryBlock","*"));
        if(isEdit){
            sqi.addSelectColumn(new Column("ReportUserDetails","*"));
        }
        sqi.addJoin(new Join("Widget","WidgetAssociation",new String[]{"WIDGETID"}, new String[]{"WIDGETID"}, 2)); //No I18N
        sqi.addJoin(new Join("Widget","CustomQueryBlock", new String[]{"WIDGETID"}, new String[]{"REPORTID"}, 2)); //No I18N
        sqi.addJoin(new Join("WidgetAssociation","AddnlReportParams",new String[]{"ASSOCIATIONID"}, new String[]{"ID"},1)); //No I18N
        if(isEdit){
            sqi.addJoin(new Join("Widget", "ReportUserDetails", new String[]{"WIDGETID"}, new String[]{"REPORTID"},2));
        }
        sqi.setCriteria(new Criteria(new Column("WidgetAssociation","ASSOCIATIONID"), widgetAssocID, 0));
	    return sqi;
    }
}
