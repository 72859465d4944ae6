package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;
import org.json.JSONArray;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    private Color repborder = new Color(8694996);

    /*
     * Builds the switches-by-scheduler report and writes it as CSV or PDF,
     * closing the data set and connection afterwards.
     */
    private void getSwitchesByScheduler(HttpServletRequest request, Document doc, OutputStream responseOutputStream) {
        String viewAs = request.getParameter("viewAs");
        request.getParameter("reportName");
        
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap();
        Connection conn = null;
        DataSet ds = null;
        try {
            PdfPTable devStatusTable = null;
            String headerData1 = I18nUtil.getMsg("opu.common.SCHEDULER");
            String headerData2 = I18nUtil.getMsg("opu.views.SWITCH_COUNT");
            String headerData3 = I18nUtil.getMsg("opu.views.USED_PORTS");
            String headerData4 = I18nUtil.getMsg("opu.views.AVAILABLE_PORTS");
            String headerData5 = I18nUtil.getMsg("opu.views.TRANSIENT_PORTS");
            String headerData6 = I18nUtil.getMsg("opu.views.TOTAL_PORTS");
            String headerData7 = I18nUtil.getMsg("opu.views.PORT_USAGE");

            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);

            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchesByScheduler");
            if (visibleColumnsMap.isEmpty() || visibleColumnsMap == null) {
                String [] visibleColumn = new String[] {"task-name","switch-count","used-count","available-count","transient-count","total-count","port-usage"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            } else {
                 JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchesByScheduler"); 
                for (int j = 0; j<jsonArr.length(); j++){
                    visibleColumns.add(jsonArr.getString(j));
                }
            }
            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = new String[] {headerData1,headerData2,headerData3,headerData4,headerData5,headerData6,headerData7};
            String[] headerAttributes = new String[] {"task-name","switch-count","used-count","available-count","transient-count","total-count","port-usage"};
            int[] widthSize = new int[] {20,15,15,15,15,15,15};
             int noOfCol = visibleColumns.size();
            int [] setW = new int[ noOfCol];
            int j = 0;
            for (int i = 0; i < headerAttributes.length; i++) {
                if (visibleColumns.contains(headerAttributes[i])) {
                    visibleHeaderList.add(headerData[i]);
                    setW[j] = widthSize[i];
                    j++;
                }
            }
            if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleHeaderList,responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);
                 int sumOfWidth = Arrays.stream(setW).sum();
                 if ( sumOfWidth < 110 ) {
                    int widthSizeBalance = (int) (110 - sumOfWidth ) / noOfCol;
                    Arrays.setAll(setW,i -> setW[i] + widthSizeBalance);
                 }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByTaskName();
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchSummaryJoin(selectQuery);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString,null);
            int datasetSize = 1;
            int recordCount = tableModel.getRowCount();
            if(recordCount<=0){
                datasetSize = 0;
            }
            DecimalFormat dcf = null;
            Object obj = null;
            String portUsage = "";
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            while(ds.next()){
                portUsage = "";
                dcf = new DecimalFormat("#####0.00");
                obj = ds.getValue("SPMSUMMARY.PORTUSAGE");
                if(obj != null && obj instanceof Float) {
                     portUsage = dcf.format((obj))+" %";
                }
                String rowData1 = IPAMAPIUtil.getNullCheck(ds.getValue("GROUPTASKNAME.TASK_NAME")+"");
                String rowData2 = IPAMAPIUtil.getNullCheck(ds.getValue("SPMINPUTCONFIG.SWITCHCOUNT")+"");
                String rowData3 = IPAMAPIUtil.getNullCheck(ds.getValue("SPMSUMMARY.USED")+"");
                String rowData4 = IPAMAPIUtil.getNullCheck(ds.getValue("SPMSUMMARY.AVAILABLE")+"");
                String rowData5 = IPAMAPIUtil.getNullCheck(ds.getValue("SPMSUMMARY.TRANSIENT")+"");
                String rowData6 = IPAMAPIUtil.getNullCheck(ds.getValue("SPMSUMMARY.TOTAL")+"");
                String rowData7 = portUsage;
                 
               String[] rowData = new String[] {rowData1,rowData2,rowData3,rowData4,rowData5,rowData6,rowData7};
                String[] rowAttributes = new String[] {"task-name","switch-count","used-count","available-count","transient-count","total-count","port-usage"};
                ArrayList visibleRowList = new ArrayList();
                for (int i = 0; i < rowAttributes.length; i++) {
                    if (visibleColumns.contains(rowAttributes[i])) {
                        visibleRowList.add(rowData[i]);
                    }
                }
                 if (viewAs.equals("CSV")) {
                     generateCsvRow(visibleRowList,responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable = generatePdfRow(visibleRowList,devStatusTable);
                }
            }
            if (viewAs.equals("PDF")) {
                doc.add(devStatusTable);
                doc.add(getDummyTable());
                String nodatamessage = ( datasetSize == 0 ) ? I18nUtil.getMsg("Nodata") : "";
                doc.add(getBottomTable(nodatamessage));
            }
        } catch(SQLException ex){
            logger.log(Level.WARNING," getSwitchesByScheduler() :: SQLException :: {0}",ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING," getSwitchesByScheduler() :: QueryConstructionException :: {0}",ex);
            ex.printStackTrace();
        } catch(Exception ex){
            logger.log(Level.WARNING," getSwitchesByScheduler() :: Exception :: {0}",ex);
            ex.printStackTrace();
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING," getSwitchesByScheduler() SQLException :: dataset.close {0}",ex);
                    ex.printStackTrace();
                }
            }
            if(conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING," getSwitchesByScheduler() SQLException :: connection.close {0}",ex);
                    ex.printStackTrace();
                }
            }
        }
    }

}
