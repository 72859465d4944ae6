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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;
import org.json.JSONArray;

public class ReportsAPIUtil {
	private Color repborder = new Color(0x84ACD4);
	private static Logger logger = Logger.getLogger("OpUtilsAPI");

	// Writes the switches-by-interface-type report as CSV or PDF, limited to the user's visible columns.
	private void getSwitchesByIfType(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
		String viewAs = request.getParameter("viewAs");
		request.getParameter("reportName");
		String ifType = request.getParameter("ifType");
		ArrayList<String> visibleColumns = new ArrayList<>();
		HashMap visibleColumnsMap = new HashMap<>();
		Connection connection = null;
		DataSet dataset = null;
		try {
			PdfPTable devStatusTable = null;
			String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
			String headerData2 = I18nUtil.getMsg("opu.views.IF_TYPE");
			String headerData3 = I18nUtil.getMsg("opu.views.PORT_COUNT");
			String headerData4 = I18nUtil.getMsg("opu.views.PERCENTAGE");
			String apiKey = request.getParameter("apiKey");
			Long userId = getUserId(apiKey);
			if (isNotNull(ifType)) {
				visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchViewByIfType");
			} else {
				visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_ifTypeView");
			}
			String headerData[] = new String[]{};
			String headerAttributes[] = new String[]{};
			if (visibleColumnsMap.isEmpty() || visibleColumnsMap == null) {
				String visibleColumn[] = {"connected-port-iftype", "ifIndexCount", "port-used"};
				visibleColumns.addAll(Arrays.asList(visibleColumn));
				headerData = new String[]{headerData2, headerData3, headerData4};
				headerAttributes = new String[]{"connected-port-iftype", "ifIndexCount", "port-used"};
			} else {
				JSONArray jsonArr = new JSONArray();
				if (isNotNull(ifType)) {
					jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchViewByIfType");
				} else {
					jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_ifTypeView");
				}
				for (int j = 0; j < jsonArr.length(); j++) {
					visibleColumns.add((String) jsonArr.getString(j));
				}
				headerData = new String[]{headerData1, headerData2, headerData3, headerData4};
				headerAttributes = new String[]{"switch-name", "connected-port-iftype", "ifIndexCount", "port-used"};
			}
			ArrayList visibleHeaderList = new ArrayList<>();
			int widthSize[] = {20, 20, 20, 20};
			int noOfCol = visibleColumns.size();
			int setW[] = new int[noOfCol];
			int j = 0;
			for (int i = 0; i < headerAttributes.length; i++) {
				if (visibleColumns.contains(headerAttributes[i])) {
					visibleHeaderList.add(headerData[i]);
					setW[j] = widthSize[i];
					j++;
				}
			}
			if (viewAs.equals("CSV")) {
				generateCsvRow(visibleHeaderList, responseOutputStream);
			}
			if (viewAs.equals("PDF")) {
				devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);
				int sumOfWidth = Arrays.stream(setW).sum();
				if (sumOfWidth < 60) {
					int widthSizeBalance = (60 - sumOfWidth) / noOfCol;
					Arrays.setAll(setW, k -> setW[k] + widthSizeBalance);
				}
				devStatusTable.setWidths(setW);
				devStatusTable.getDefaultCell().setBorderColor(repborder);
				devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);

			}
			SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByIfType(ifType);
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			Long totalPortCount = 0l;
			int rowCount = 0;
			TableModel tableModel = null;
			if (isNotNull(ifType)) {
				SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfType(null);
				switchViewSelQuery = opuscopeuser.addSPMSwitchJoin(switchViewSelQuery);
				String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
				tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
				rowCount = tableModel.getRowCount();
				totalPortCount = 0l;
				for (int i = 0; i < rowCount; i++) {
					Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
					if (portCount != null) {
						totalPortCount += portCount;
					}
				}
			} else {
				tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
				rowCount = tableModel.getRowCount();
				totalPortCount = 0l;
				for (int i = 0; i < rowCount; i++) {
					Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
					if (portCount != null) {
						totalPortCount += portCount;
					}
				}
			}
			int datasetSize = 1;
			if (rowCount <= 0) {
				datasetSize = 0;
			}
			connection = RelationalAPI.getInstance().getConnection();
			selectQuery = opuscopeuser.addSPMSwitchJoin(selectQuery);
			dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
			while (dataset.next()) {
				String rowData[] = new String[]{};
				String rowAttributes[] = new String[]{};
				if (isNotNull(ifType)) {
					String rowData1 = IPAMAPIUtil.getNullCheck(dataset.getValue("SPMINPUTCONFIG.SWITCHNAME") + "");
					String rowData2 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE") + ""), "IFTYPE");
					String rowData3 = IPAMAPIUtil.getNullCheck(dataset.getValue("ifIypeCount") + "");
					String rowData4 = getUtilization(((Integer) dataset.getValue("ifIypeCount")).intValue(), totalPortCount);
					rowData = new String[]{rowData1, rowData2, rowData3, rowData4};
					rowAttributes = new String[]{"switch-name", "connected-port-iftype", "ifIndexCount", "port-used"};
				} else {
					String rowData1 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE") + ""), "IFTYPE");
					String rowData2 = IPAMAPIUtil.getNullCheck(dataset.getValue("ifIypeCount") + "");
					String rowData3 = getUtilization(((Integer) dataset.getValue("ifIypeCount")).intValue(), totalPortCount);
					rowData = new String[]{rowData1, rowData2, rowData3};
					rowAttributes = new String[]{"connected-port-iftype", "ifIndexCount", "port-used"};
				}
				ArrayList visibleRowList = new ArrayList<>();
				for (int i = 0; i < rowAttributes.length; i++) {
					if (visibleColumns.contains(rowAttributes[i])) {
						visibleRowList.add(rowData[i]);
					}
				}
				if (viewAs.equals("CSV")) {
					generateCsvRow(visibleRowList, responseOutputStream);
				}
				if (viewAs.equals("PDF")) {
					devStatusTable = generatePdfRow(visibleRowList, devStatusTable);
				}
			}
			if (viewAs.equals("PDF")) {
				document.add(devStatusTable);
				document.add(getDummyTable());
				String nodatamessage = "";
				if (datasetSize == 0) {
					nodatamessage = I18nUtil.getMsg("Nodata");
				}
				document.add(getBottomTable(nodatamessage));
			}
		} catch (SQLException ex) {
			logger.log(Level.WARNING, " getSwitchesByIfType() :: SQLException :: {0}", ex);
			ex.printStackTrace();
		} catch (QueryConstructionException ex) {
			logger.log(Level.WARNING, " getSwitchesByIfType() :: QueryConstructionException :: {0}", ex);
			ex.printStackTrace();
		} catch (Exception ex) {
			logger.log(Level.WARNING, " getSwitchesByIfType() :: Exception :: {0}", ex);
			ex.printStackTrace();
		} finally {
			if (dataset != null) {
				try {
					dataset.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, " getSwitchesByIfType() SQLException :: dataset.close {0}", ex);
					ex.printStackTrace();
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, " getSwitchesByIfType() SQLException :: connection.close {0}", ex);
					ex.printStackTrace();
				}
			}
		}

	}

}
