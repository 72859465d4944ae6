/*
 * Serves advanced reports, defined by key/value AddnlReportParams, both as a full report and as a
 * dashboard widget, in each case through CustomReportUtil.getAdvancedReportData. generateReport
 * passes the request's parameters with no row limit. generateWidget loads the widget's parameters
 * and owner through getBaseQuery, limits rows to the widget maximum and sets isEdit from the
 * owner's write permission. Both paths refuse module 7 with a no-privilege message. showEdit
 * returns resp as given, and saveEdit stores nothing.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.report.ReportDataUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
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

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomReports extends DefaultWidgetDataSource implements ReportDataSource{
 private ReportsLogger logger = new ReportsLogger(CustomReports. class.getName());
    /**
     * The advanced report of the report's definition (its AddnlReportParams: moduleId,
     * selectedColumns, headerSequence, criteria, ...), as generateWidget makes a widget's but with
     * every row: its headers, its rows (result), the rest (grouping, column count, or an error) as
     * additional data.
     */
    @Override
    public ReportResponse generateReport(ReportParams params) {
        ReportResponse toRet = new ReportResponse();
        CustomReportParams cusParams = new CustomReportParams();
        cusParams.advancedReports = true;
        cusParams.reportID = String.valueOf(params.reportID);
        cusParams.reportName = params.name;
        cusParams.userId = params.userId;
        // A null addnlParams becomes an empty map, so the moduleId check below sees null and the
        // data is fetched.
        cusParams.advancedReportsData = params.addnlParams == null ? new HashMap() : params.addnlParams;
        Map advancedReportData = new HashMap();
        // Reports of module 7 show a no-privilege message instead of data, as its widgets do
        if("7".equals(cusParams.advancedReportsData.get("moduleId"))){//No i18N
            advancedReportData.put("error", NmsUtil.GetString("webclient.general.noprivilege"));//No i18N
        }else{
            // Passes null for pagination where generateWidget passes a row limit.
            advancedReportData = CustomReportUtil.getInstance().getAdvancedReportData(cusParams, null, false, null);
        }
        toRet.headers = advancedReportData.get("headers");
        // remove takes result out of the map, so the rows are not sent a second time in
        // additionalRespData; headers stays in both.
        toRet.reportData = advancedReportData.remove("result");
        toRet.additionalRespData = advancedReportData;
        return toRet;
    }

    @Override
    public boolean copyAs(Object originalID, Object toCopyID, DataObject toWrite) throws ReportException {
         return true;
    }
        @Override
	public WidgetResponse generateWidget(WidgetParams widgetParams) throws DataNotFoundException{
		CustomReportParams cusParams = new CustomReportParams();
                WidgetResponse widgetResponse = new WidgetResponse();
                cusParams.isWidget = true;
                cusParams.advancedReports = true;
                DataObject widgetObj = null;
                Map gridWidget = new HashMap();                
                gridWidget.put("WidgetType", "CustomWidget");
                gridWidget.put("datasourceName", "Advanced Widget");
		try{
                    // If loading fails, widgetObj stays null and isEdit is false, and
                    // getReportAddnlParams below is still called with null.
                    widgetObj = DataAccess.get(getBaseQuery(widgetParams.reportID));
                    Row customWidgetUserRow = widgetObj.getRow("REPORTUSERDETAILS");
                    // The owner's USERID; a null row or value throws, lands in the catch and gives
                    // isEdit false.
                    long widgetUserID = Long.parseLong(customWidgetUserRow.get("USERID").toString());
                    gridWidget.put("isEdit",ReportDataUtil.getInstance().advancedWidgetWritePermission(widgetUserID));
                }catch(Exception e){
                    logger.warning("generateWidget :: Exception while fetching Widget Params from DB ::::: "+ e);
                    gridWidget.put("isEdit", false);
                }
		// The widget's stored parameters serve both as the widget's addnlParams and as the report
		// definition.
		widgetParams.addnlParams = ReportUtil.getReportAddnlParams(widgetObj);  
                cusParams.advancedReportsData = widgetParams.addnlParams;
                Properties paginationProps = new Properties();
                paginationProps.put("fetchFromRowNumber", 1); //No I18N
                paginationProps.put("rowsToFetch", WidgetUtil.maxCustomWidgetRowCount); //No I18N
                // Widgets of module 7 show a no-privilege message instead of data
                if("7".equals(cusParams.advancedReportsData.get("moduleId"))){//No i18N
                    gridWidget.put("WidgetType", "CustomWidget");//No i18N
                    gridWidget.put("error", NmsUtil.GetString("webclient.general.noprivilege"));//No i18N
                    widgetResponse.additionalRespData = gridWidget;
                    return widgetResponse;
                }
                Map advancedReportData = CustomReportUtil.getInstance().getAdvancedReportData(cusParams,paginationProps,false,null);
                widgetResponse.reportData = advancedReportData.get("rows");
                // rows goes only to reportData. Every other key of the result, such as
                // totalColumns, is merged into gridWidget and overwrites WidgetType or
                // datasourceName if it carries them.
                advancedReportData.remove("rows");
                gridWidget.putAll(advancedReportData);
                Object totalColumn = advancedReportData.get("totalColumns");
                // A missing totalColumns skips the check. With totalColumns 12 against a limit of
                // 10, the column error is set, yet the rows stay in reportData.
                if( totalColumn != null && Integer.parseInt(totalColumn.toString()) > WidgetUtil.maxCustomWidgetColumnCount){
                    gridWidget.put("WidgetType", "CustomWidget");               // No I18N                     
                    gridWidget.put("error", MessageFormat.format(NmsUtil.GetString("webclient.customwidget.gridColumnError"), WidgetUtil.maxCustomWidgetColumnCount)); //No I18N
                    widgetResponse.additionalRespData = gridWidget;
                    return widgetResponse;
                }
                widgetResponse.additionalRespData = gridWidget;
                widgetResponse.forward="CategoryList";//No I18N
		return widgetResponse;
	}
        
        @Override
        public void saveEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response)
                {
        }
        @Override
        public EditWidgetResponse showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response, EditWidgetResponse resp)
                {
            return resp;
        }
        @Override
		public void associateWidget(Object widgetAssocID, Long widgetID, DataObject associationDO) {
        
    }
/**
 * Unlike CustomQueryReport's version, AddnlReportParams is joined on the widget id (WIDGETID to
 * ID) rather than the association id, and no query block is loaded. REPORTUSERDETAILS supplies the
 * owner's USERID that generateWidget uses to set isEdit.
 */
public SelectQuery getBaseQuery(Long widgetAssocID){
        SelectQuery sqi = new SelectQueryImpl(new Table("Widget")); //No I18N
        sqi.addSelectColumn(new Column("Widget","*")); //No I18N
        sqi.addSelectColumn(new Column("WidgetAssociation","*")); //No I18N
        sqi.addSelectColumn(new Column("AddnlReportParams","*")); //No I18N
        sqi.addSelectColumn(new Column("REPORTUSERDETAILS","*")); //No I18N
        sqi.addJoin(new Join("Widget","WidgetAssociation",new String[]{"WIDGETID"}, new String[]{"WIDGETID"}, 2)); //No I18N
        sqi.addJoin(new Join("Widget","AddnlReportParams",new String[]{"WIDGETID"}, new String[]{"ID"},1)); //No I18N
        sqi.addJoin(new Join("Widget","REPORTUSERDETAILS",new String[]{"WIDGETID"}, new String[]{"REPORTID"},2));//No I18N
        sqi.setCriteria(new Criteria(new Column("WidgetAssociation","ASSOCIATIONID"), widgetAssocID, 0));
	    return sqi;
    }
}
