package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.spm.SPMTreeAction;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;

public class ReportsAPIUtil {
        private static Logger logger = Logger.getLogger("OpUtilsAPI");

	private Color repborder = new Color(0x84ACD4);

	// Writes the connected IP details report as CSV or PDF, limited to the user's saved columns if any.
	private void getAdvancedConnectedIPDetailsReport(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
		Long[] groupIdArr = IPAMAPIUtil.getParamValuesAsLong(request, "groupId");
		Long[] vlanIdArr = IPAMAPIUtil.getParamValuesAsLong(request, "vlanId");
		String[] switchIPArr = IPAMAPIUtil.getParamValues(request, "switchIp");
		String viewAs = request.getParameter("viewAs");
		request.getParameter("reportName");
		ArrayList<String> visibleColumns = new ArrayList<String>();
		HashMap headerMap = new HashMap<String, String>();;
		HashMap visibleColumnsMap = new HashMap();
		Connection connection = null;
		DataSet dataset = null;
		try {
			PdfPTable devStatusTable = null;
			
			String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
			String headerData2 = I18nUtil.getMsg("opu.views.PORT");
			String headerData3 = I18nUtil.getMsg("opu.views.IFINDEX");
			String headerData4 = I18nUtil.getMsg("opu.views.VLANID");
			String headerData5 = I18nUtil.getMsg("opu.views.VLAN_NAME");
			String headerData6 = I18nUtil.getMsg("opu.views.CONNECTED_IP");
			String headerData7 = I18nUtil.getMsg("opu.views.CONNECTED_MAC");
			String headerData8 = I18nUtil.getMsg("opu.views.CONNECTED_DNS");
			String headerData9 = I18nUtil.getMsg("opu.views.LAST_ALIVE_TIME");
			String headerData10 = I18nUtil.getMsg("opu.views.IFNAME");
			String headerData11 = I18nUtil.getMsg("opu.views.STATUS");
			String headerData12 = I18nUtil.getMsg("opu.views.AVAILABILITY");
			String headerData13 = I18nUtil.getMsg("opu.views.ADMIN_STATUS");
			String headerData14 = I18nUtil.getMsg("opu.views.LAST_CHANGE_TIME");
			String headerData15 = I18nUtil.getMsg("IfAlias");
			String headerData16 = I18nUtil.getMsg("IfDesc");
			String headerData17 = I18nUtil.getMsg("ncm.acd.ifType");
			String headerData18 = I18nUtil.getMsg("opu.views.SYS_NAME");
			
			String apiKey = request.getParameter("apiKey");
			Long userId = getUserId(apiKey);
			visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_ConnectedIPDetails");
			if(visibleColumnsMap.isEmpty() || visibleColumnsMap == null){
				String visibleColumn[] = new String[]{"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "vlan", "vlan-name", "connected-ip", "connected-mac", "connected-dns", "status-change-time"};
				visibleColumns.addAll(Arrays.asList(visibleColumn));
			}
			else {
				JSONArray jsonArr = new JSONArray();
				jsonArr = (JSONArray)visibleColumnsMap.get("OpUtils_Reports_ConnectedIPDetails");
				for(int j=0;j<jsonArr.length();j++){
					visibleColumns.add(jsonArr.getString(j));
				}
			}
			String headerData[] = new  String[]{headerData1,headerData2,headerData3, headerData4, headerData5, headerData6,headerData7, headerData8, headerData9,headerData10,headerData11,headerData12,headerData13,headerData14, headerData15, headerData16, headerData17,headerData18};
			String headerAttributes[] = new  String[]{"switch-name","connected-switch-port","connected-port-ifindex",  "vlan", "vlan-name", "connected-ip", "connected-mac", "connected-dns", "last-alive-time","connected-port-ifname", "operational-status", "availability", "admin-status", "status-change-time", "connected-port-ifalias", "connected-port-ifdesc", "connected-port-iftype","system-name"};
			int widthSize[] = new int[] {10,6,6,6,10,10,10,10,9,6,6,8,8,10,6,6,6,9};
			int noOfCol = visibleColumns.size();
			ArrayList visibleHeaderList = new ArrayList();
			int[] setW=new int[noOfCol];
			ArrayList<String> headerAttributesList = new ArrayList<String>();
			headerAttributesList.addAll(Arrays.asList(headerAttributes));
			visibleHeaderList = getChoosedColumns(visibleColumns,headerAttributesList,headerData,widthSize,setW);
			if(viewAs.equals("CSV"))
				generateCsvRow(visibleHeaderList,responseOutputStream);
			else if(viewAs.equals("PDF")){
				String switch_name = "";
				String group_name = "";
				String vlan_name = "";
				if(switchIPArr != null && switchIPArr.length > 0){
					switch_name = Arrays.asList(switchIPArr).toString();
				}
				else {
					switch_name = I18nUtil.getMsg("All");
				}
				headerMap.put("SwitchIPArr", switch_name);
				if(vlanIdArr != null && vlanIdArr.length > 0){
					vlan_name = Arrays.asList(vlanIdArr).toString();
				}
				else {
					vlan_name = I18nUtil.getMsg("All");
				}
				headerMap.put("VlanIdArr", vlan_name);
				if(groupIdArr != null && groupIdArr.length > 0) {
					group_name = SPMAPIUtil.getSPMGroupNameListFromId(groupIdArr).toString();
				}
				else {
					group_name = I18nUtil.getMsg("All");
				}
				headerMap.put("GroupIdArr", group_name);
				if(ReportsAPIUtil.isNotNull(switch_name) || ReportsAPIUtil.isNotNull(vlan_name) || ReportsAPIUtil.isNotNull(group_name)){
					PDFUtil headerObject = new PDFUtil();
					headerObject.addFilterHeader(document,headerMap);
				}
				devStatusTable = getPdfPTable(noOfCol, 190/noOfCol, 0, 0, 1);
				devStatusTable.setSpacingBefore(10);
				devStatusTable.setWidthPercentage(90);
				devStatusTable.getDefaultCell().setPadding(3);
				devStatusTable.getDefaultCell().setHorizontalAlignment(0);
				devStatusTable.getDefaultCell().setVerticalAlignment(1);
				devStatusTable.getDefaultCell().setMinimumHeight(15);
				devStatusTable.getDefaultCell().setBorderColor(repborder);
				generateAdvancedPdfRow(visibleHeaderList,devStatusTable,true);
				// spread the unused width evenly over the visible columns
				int sumOfWidth = Arrays.stream(setW).sum();
				if(sumOfWidth < 121){
					int widthSizeBalance = (121-sumOfWidth)/noOfCol;
					Arrays.setAll(setW, i -> setW[i]+widthSizeBalance);
				}
				devStatusTable.setWidths(setW);

			}
			SelectQuery selectQuery = ReportsAPIGetQuery.getConnectedDetailsQuery();
			Criteria criteria = new Criteria(new Column("SwitchPort", "MULTIMACPORT"), new Integer(0), 0);
			criteria = criteria.and(new Criteria(new Column("SwitchPort", "STATUS"), new Integer(1), 0));
			selectQuery.setCriteria(criteria);
			if(vlanIdArr != null && vlanIdArr.length > 0) {
				Criteria vlanCriteria = new Criteria(new Column("SPMVlan", "VLAN"), vlanIdArr, 8);
                                criteria = vlanCriteria.and(selectQuery.getCriteria());
                                selectQuery.setCriteria(criteria);
			}
			if(groupIdArr != null  && groupIdArr.length > 0) {
				selectQuery.addJoin(new Join("SPMInputConfig", "SPMTreeToSwitch", new String[] { "CONFIG_ID" }, new String[] { "CONFIG_ID" }, 1));
                		selectQuery.addJoin(new Join("SPMTreeToSwitch", "SPMTreeRelation", new String[] { "GID" }, new String[] { "GID" }, 2));
                                selectQuery.addJoin(new Join("SPMTreeRelation", "SPMTreeGroups", new String[] { "GID" }, new String[] { "GID" }, 2));
                                Criteria groupCriteria = new Criteria(new Column("SPMTreeRelation", "GID"), SPMTreeAction.getNodeIDSArr(groupIdArr), 8);
                                criteria = groupCriteria.and(selectQuery.getCriteria());
                                selectQuery.setCriteria(criteria);
			}
			if(switchIPArr != null && switchIPArr.length > 0) {
				Criteria switchCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchIPArr, 8);
                                criteria = switchCriteria.and(selectQuery.getCriteria());
                                selectQuery.setCriteria(criteria);
			}
			SortColumn sortColumn = new SortColumn(new Column("SwitchPort", "PORTNO"),true);
			selectQuery.addSortColumn(sortColumn);
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil(); 
			opuscopeuser.addSPMSwitchJoin(selectQuery);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			logger.log(Level.WARNING, "getAdvancedConnectedIPDetailsReport() :: actualSQL :: {0}",actualSQL);

			LinkedHashMap portDetailsMap = getConnectedIPDetails(selectQuery,request);
			Iterator itr = portDetailsMap.keySet().iterator();
			int datasetSize = portDetailsMap.size();
			while(itr.hasNext()) {
				Object itrObj = portDetailsMap.get(itr.next());
                        	if(itrObj instanceof LinkedHashMap){
					LinkedHashMap portDetails = (LinkedHashMap)itrObj;
                                	String rowData1 = IPAMAPIUtil.getNullCheck(""+portDetails.get("switch-name"));
					String rowData2 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-switch-port"));
					String rowData3 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifindex"));
					String rowData4 = IPAMAPIUtil.getNullCheck(""+portDetails.get("vlan"));
					String rowData5 = IPAMAPIUtil.getNullCheck(""+portDetails.get("vlan-name"));
					String rowData6 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-ip"));
					String rowData7 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-mac"));
					String rowData8 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-dns"));
					String rowData9 = IPAMAPIUtil.getNullCheck(""+portDetails.get("last-alive-time"));
					String rowData10 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifname"));
				       	String rowData11 = IPAMAPIUtil.getNullCheck(""+portDetails.get("operational-status"));
					String rowData12 = IPAMAPIUtil.getNullCheck(""+portDetails.get("availability"));
					String rowData13 = IPAMAPIUtil.getNullCheck(""+portDetails.get("admin-status"));
					String rowData14 = IPAMAPIUtil.getNullCheck(""+portDetails.get("status-change-time"));
					String rowData15 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifalias"));
					String rowData16 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifdesc"));
					String rowData17 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-iftype"));
					String rowData18 = IPAMAPIUtil.getNullCheck(""+portDetails.get("system-name"));
					String rowData[] = new String[]{rowData1,rowData2,rowData3,rowData4,rowData5,rowData6,rowData7,rowData8,rowData9,rowData10,rowData11,rowData12,rowData13,rowData14,rowData15,rowData16,rowData17,rowData18};
					String rowAttributes[] = new String[]{"switch-name","connected-switch-port","connected-port-ifindex",  "vlan", "vlan-name", "connected-ip", "connected-mac", "connected-dns", "last-alive-time","connected-port-ifname", "operational-status", "availability", "admin-status", "status-change-time", "connected-port-ifalias", "connected-port-ifdesc", "connected-port-iftype","system-name"};
					ArrayList visibleRowList = new ArrayList();
					ArrayList<String> rowAttributesList = new ArrayList<String>();
					rowAttributesList.addAll(Arrays.asList(rowAttributes));
					visibleRowList = getVisibleRowData(visibleColumns,rowAttributesList,rowData);
					if(viewAs.equals("CSV"))
						generateCsvRow(visibleRowList,responseOutputStream);
					if(viewAs.equals("PDF")){
						devStatusTable.getDefaultCell().setBorderWidth(0.5f);
						generateAdvancedPdfRow(visibleRowList,devStatusTable,false);
					}
				}
			}
			if(viewAs.equals("PDF")){
				document.add(devStatusTable);
				document.add(getDummyTable());
				String nodatamessage = datasetSize==0?I18nUtil.getMsg("Nodata"):"";
				document.add(getBottomTable(nodatamessage));
			}

		} catch (SQLException ex) {
			logger.log(Level.WARNING, " getAdvancedConnectedIPDetailsReport() :: SQLException :: {0}",ex);
			ex.printStackTrace();
		}
		catch (QueryConstructionException ex) {
			logger.log(Level.WARNING, " getAdvancedConnectedIPDetailsReport() :: QueryConstructionException :: {0}",ex);
			ex.printStackTrace();
		}
		catch (Exception ex) {
			logger.log(Level.WARNING, " getAdvancedConnectedIPDetailsReport() :: Exception :: {0}",ex);
			ex.printStackTrace();
		}
		finally {
			if(dataset != null){
				try {
					dataset.close();
				}
				catch (SQLException ex) {
					logger.log(Level.WARNING, " getAdvancedConnectedIPDetailsReport() SQLException :: dataset.close {0}",ex); 
					ex.printStackTrace();
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ex) {
						logger.log(Level.WARNING, " getAdvancedConnectedIPDetailsReport() SQLException ::  connection.close {0}",ex); 
					ex.printStackTrace();
				}
			}
		}
	}
}
