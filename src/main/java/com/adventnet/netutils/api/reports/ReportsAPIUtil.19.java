package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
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

    

	private void getAdvancedAdministrativelyDisabledPorts(HttpServletRequest request, Document document,OutputStream responseOutputStream)
    {
        String switchName = request.getParameter("switchName");
        String viewAs = request.getParameter("viewAs");
        String reportName = request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<>();

        HashMap headerMap = new HashMap();
               
        HashMap visibleColumnsMap = new HashMap();
        Connection connection = null;
        DataSet dataset = null;
        try
        {
        	PdfPTable devStatusTable = null;

            String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            String headerData2 = I18nUtil.getMsg("opu.views.PORT");
            String headerData3 = I18nUtil.getMsg("opu.views.ADMIN_STATUS");
            String headerData4 = I18nUtil.getMsg("IfName");
            String headerData5 = I18nUtil.getMsg("opu.common.IF_ALIAS");
            String headerData6 = I18nUtil.getMsg("opu.views.IF_SPEED");
            String headerData7 = I18nUtil.getMsg("opu.views.IF_TYPE");
            String headerData8= I18nUtil.getMsg("opu.views.IF_DESCR");
            
            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);
            
            String gridId = "OpUtils_Reports_AdministrativelyDisablePorts";
            visibleColumnsMap = getColumnsIfExist(userId, gridId);
            
            if(!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
            	JSONArray jsonArr = new JSONArray();
            	jsonArr = (JSONArray) visibleColumnsMap.get(gridId);
            	for(int j=0; j<jsonArr.length(); j++) {
            		visibleColumns.add(jsonArr.getString(j));
            	}
            }
            else {
            	String[] visibleColumn = {"switch-name","connected-switch-port","admin-status","connected-port-ifname","connected-port-ifalias","connected-port-speed","connected-port-iftype","connected-port-ifdesc"};
            	visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
                 

            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = {headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8};
            String[] headerAttributes = {"switch-name", "connected-switch-port", "admin-status", "connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
            int[] widthSize = { 20, 10, 10, 15, 15, 15, 15, 15};
            int noOfCol=visibleColumns.size();
            int setW[] = new int[noOfCol];
            ArrayList<String> headerAttributesList = new ArrayList<String>();
            headerAttributesList.addAll(Arrays.asList(headerAttributes));
            visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);
            if(viewAs.equals("CSV")) {
            	generateCsvRow(visibleHeaderList, responseOutputStream);
            } 
            if(viewAs.equals("PDF")) {
                String switch_name = "";
                if (!isNotNull(switchName)) {
                	switch_name = I18nUtil.getMsg("All");
                } else {
                	switch_name = switchName;
                }
                headerMap.put("Switch_Name", switch_name);
                if (isNotNull(switchName)) {
                    PDFUtil headerObject = new PDFUtil();
                    headerObject.addFilterHeader(document, headerMap);
                }
                devStatusTable = getPdfPTable(noOfCol, 190/noOfCol, 0, 0, 1);
                devStatusTable.setSpacingBefore(10f);
                devStatusTable.setWidthPercentage(90f);
                devStatusTable.getDefaultCell().setPadding(3);
                devStatusTable.getDefaultCell().setHorizontalAlignment(0);
                devStatusTable.getDefaultCell().setVerticalAlignment(1);
                devStatusTable.getDefaultCell().setMinimumHeight(15f);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
            	generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
            	// widen the columns evenly when their total is below 115
            	int sum = Arrays.stream(setW).sum();
    			if(sum < 115) {
    				int num = (115-sum)/noOfCol;
    				Arrays.setAll(setW, j -> setW[j] + num );
    			}
    			devStatusTable.setWidths(setW);
            }

            /*Execute the generated query*/

            SelectQuery selectQuery = getAdministrativelyDisabledPortsSelectQuery(request);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
            int rowCount = tableModel.getRowCount();
            int datasetSize = 1;
            if(rowCount <= 0){
            	datasetSize = 0;
            }
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

            while (dataset.next()) {
            	
                String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO"));
                String rowData3 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.ADMINSTATUS"));
                rowData3 = getI18NKeyFromIntegerCategorySet(rowData3, "SwitchPort_OPERATIONALSTATUS");                
                String rowData4 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME"));
                String rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFALIASNAME"));
                String rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                String rowData7 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE"));
                rowData7 = getI18NKeyFromIntegerCategorySet(rowData7, "IFTYPE");
                String rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR"));
                /*Prepare String[]'s visible columns data to pass it to generateAdvancedPdfRow() method*/
                String[] rowData = {rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8};
                String[] rowAttributes = {"switch-name", "connected-switch-port", "admin-status", "connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
                ArrayList visibleRowList = new ArrayList();
                ArrayList<String> rowAttributesList = new ArrayList<String>();
                rowAttributesList.addAll(Arrays.asList(rowAttributes));
                visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData);
                if(viewAs.equals("CSV")) {
                	generateCsvRow(visibleRowList, responseOutputStream);
                } 
                if(viewAs.equals("PDF")) {
                	devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                	generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
                }
            }
            if(viewAs.equals("PDF")) {
            	document.add(devStatusTable);
            	document.add(getDummyTable());
            	String nodatamessage = "";
                nodatamessage = (datasetSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        }
        catch (java.sql.SQLException ex) {
            logger.log(Level.WARNING, " getAdvancedAdministrativelyDisabledPorts() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        }
        catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getAdvancedAdministrativelyDisabledPorts() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, " getAdvancedAdministrativelyDisabledPorts() :: Exception :: {0}", ex);
            ex.printStackTrace();
        }
        finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedAdministrativelyDisabledPorts() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedAdministrativelyDisabledPorts() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

}
