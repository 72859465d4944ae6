/*
 * Produces chart data for report-builder widgets. generateWidget reads the widget type and hands
 * network-path widgets to NetworkPathWidget; for other types it calls
 * buildCustomReportParamsForWidget. That method copies the widget's additional params and collects
 * device or interface MOIDs and monitor names, using getInterfaceAndMonitorsList for interface
 * widgets and narrowing them for business-view or device-group scoped users. The params then go to
 * ReportBuilder, and generateWidget adds axis titles and chart type to the response. showEdit and
 * saveEdit read and write only the widget's time range.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.opmanager.server.reportbuilder.ReportBuilder;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportBuilderWidget extends DefaultWidgetDataSource {
 	/**
 	 * Used for warnings and stack traces in the interface scoping step, in generateWidget and in
 	 * the params builder.
 	 */
 	private ReportsLogger logger = new ReportsLogger(ReportBuilderWidget.class.getName());
 	
 	/*
 	 * If the ReportBuilder widget is of type interface 
 	 * it will get the interface details from the InterfaceWidgetDetails table
 	 * 
 	 * */
 	public void getInterfaceAndMonitorsList(Map widgetMap,String entityType) {
 		// widgetMap must hold a Long under ASSOCIATIONID. On success it receives interfacesList, a
 		// comma-separated MOID string, and monitorsList, a mutable list of monitor names.
 		ResultSet rs = null;
 		PreparedStatement ps = null;
		try {
			String query = "select INTERFACESNAME,MONITORSNAME from InterfaceWidgetDetails where ASSOCIATIONID = ?";
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIPreparedStatement(query);
			ps.setLong(1, (Long)widgetMap.get("ASSOCIATIONID"));
			rs = APIDBUtil.getInstance().getResultSet(ps);
			 if (rs.next()) {
				 widgetMap.put("interfacesList", rs.getString(1));
				 // Monitor names are stored as a comma-split ArrayList so later code gets a
				 // resizable list, not the fixed-size view that Arrays.asList returns.
				 widgetMap.put("monitorsList", new ArrayList<>(Arrays.asList(rs.getString(2).split(","))));
		     }
		} catch(Exception e) {
			e.printStackTrace();
		}finally {
			OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs, ps);
		}
		
		/*
		 * For BV or device group scoped users, keep only the interfaces
		 * of the devices they are allowed to see.
		 * */
		if("Interface_Group".equals(entityType)) {
			// Interface_Group widgets keep the full interface list and skip the per-user narrowing
			// below.
			return;
		}
		
		ResultSet rsBV = null;
 		PreparedStatement psBV = null;
		try {
			boolean isBvUser = ITOMAAAUtil.checkUserPermission("bvRestricted");
			boolean isDeviceGroupScopedUser = ITOMAAAUtil.checkUserPermission("devGroupRestricted");
			if(isBvUser || isDeviceGroupScopedUser) {
				// The list is removed before querying. If the user may see none of the interfaces,
				// the key stays absent, buildCustomReportParamsForWidget returns without a device
				// list, and generateWidget produces no chart.
				List interfaceList = Arrays.asList(widgetMap.remove("interfacesList").toString().split(","));
				StringBuffer query = new StringBuffer("");
				if(isBvUser) {
					// Keeps interfaces whose parent node belongs to a business view mapped to the
					// current user ID.
					query.append("SELECT mo.moid from Managedobject mo INNER JOIN IPADDRESS IPA ON IPA.NAME = mo.name ")
					.append("INNER JOIN GroupTable on GroupTable.MEMBERNAME=IPA.PARENTNODE INNER JOIN BusinessViewDetails ")
					.append("on GroupTable.NAME=BusinessViewDetails.GROUPNAME ")
					.append("inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID ")
					.append("inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID ")
					.append("and AaaLogin.USER_ID= ").append(APIUtil.getInstance().getUserId())
					.append(" and mo.moid in (");
				}else if(isDeviceGroupScopedUser) {
					// Keeps interfaces whose parent node passes the device-group filter for the
					// current user.
					query.append("select mo.moid from ipaddress ipa inner join managedobject mo ")
					.append("on ipa.name=mo.name AND ipa.PARENTNODE in ( ")
					.append("select ManagedObject.NAME from ManagedObject ")
					.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("ManagedObject.MOID"))
					.append(") and mo.MOID in (");
				}
				int size = interfaceList.size();
				// Writes one placeholder per interface and closes the IN list; three interfaces
				// give "?,?,?)".
				for(int i=1; i<= size; i++){
					if(i < size) {
						query.append("?,");
					}
					else{
						query.append("?)");
					}
				}
				int i = 1;
				NmsUtil.relapi.getConnectionPool();
				psBV = ConnectionPool.getInstance().getRestAPIPreparedStatement(query.toString());
				for (Object id :interfaceList) { 
			  		// Each stored interface ID is bound as a long, in the same order as the
			  		// placeholders.
			  		psBV.setLong(i++, Long.parseLong(id.toString()));
			  	}
				rsBV = APIDBUtil.getInstance().getResultSet(psBV);
				StringBuffer interfaceMOID =new StringBuffer("");
			  	while(rsBV.next()) {
			  		interfaceMOID.append(rsBV.getString("MOID")).append(",");
			  	}
			  	// Drops the trailing comma, so "12,15," is stored as "12,15". With no rows
			  	// returned, nothing is put back.
			  	if(interfaceMOID.length()>1) {
			  		widgetMap.put("interfacesList", interfaceMOID.substring(0,interfaceMOID.length()-1));
			  	}
			  	
			}
		} catch(Exception e) {
			logger.warning("Exception in ReportBuilderWidget getInterfaceAndMonitorsList, Message "+e.getMessage());
			logger.throwing(e);
		}finally {
			OpManagerDBUtil.getInstance().closeResultSetAndStmt(rsBV, psBV);
		}
 	}
 	
 	/**
 	 * The first title is always the localized time label. A second title is added only when the
 	 * name exactly matches one known monitor. A comma-joined list such as "Interface Rx
 	 * Traffic,Interface Tx Traffic", or a null name, leaves only the time title.
 	 */
 	public List getXYTilesList(String monitorName) {
 		List<String> xyTitlesList=new ArrayList<>();
		xyTitlesList.add(NmsUtil.GetString("webclient.general.time"));
		if (monitorName != null) {
			switch (monitorName) {
			case "Interface Rx Traffic":
			case "Interface Tx Traffic":
				xyTitlesList.add(NmsUtil.GetString("webclient.devices.intfgraph.traffic"));
				break;
			case "Interface Rx Utilization":
			case "Interface Tx Utilization":
				xyTitlesList.add(NmsUtil.GetString("webclient.devices.intfgraph.util"));
				break;
			case "Interface Rx Errors":
			case "Interface Tx Errors":
			case "Interface Rx Discards":
			case "Interface Tx Discards":
				xyTitlesList.add(NmsUtil.GetString("ipsla.NumberofPacktets"));
				break;
			case "Interfaces Availability":
			case "Traffic Utilization":
				xyTitlesList.add(NmsUtil.GetString("weblient.cpuutil.unit"));
				break;
			case "InterfacesAvailability":
				xyTitlesList.add(NmsUtil.GetString("Percentage"));
				break;
			}

		} 
		
		return xyTitlesList;
 	}
 	
	@Override
	public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException {
		WidgetResponse response = new WidgetResponse();
		Long widgetAssocID = params.reportID;
		String widgetType="";
		try {
			// If the lookup fails, widgetType stays empty and the widget is handled as a device
			// widget.
			widgetType = WidgetUtil.getWidgetTypeName(widgetAssocID);
		}catch(DataAccessException e) {
			e.printStackTrace();
		}
		if("widget.typename.customNetworkPath".equals(widgetType)) {
			 params.loadType="customNetworkPath";
			 // Custom network-path widgets are answered entirely by NetworkPathWidget, with
			 // loadType set first.
			 return new NetworkPathWidget().getWidgetResponse(params);
		}
		try {

		 CustomReportParams customReportParams = buildCustomReportParamsForWidget(params,widgetAssocID,widgetType);
		 Map widgetData = new HashMap<>();
		 // With no devices or interfaces collected, ReportBuilder is not called and the response
		 // carries no reportData.
		 if(customReportParams.devicelist != null && !customReportParams.devicelist.isEmpty()) {
		 ReportBuilder reportBuilder = new ReportBuilder();
		 Map reportBuilderData = reportBuilder.getReportBuilderData(customReportParams);
		 // These two keys are removed before the emptiness check, so a result holding only them
		 // counts as empty.
		 reportBuilderData.remove("disableValueType");
		 reportBuilderData.remove("showPreviewMessage");
		 if(!reportBuilderData.isEmpty()) {
			 widgetData.put("chartData", reportBuilderData);
			 response.reportData = widgetData;
			 if("widget.typename.customInterface".equals(widgetType)) {
				 // Setting loadType to customInterface keeps interface widgets out of the line,
				 // bar and area handling below.
				 params.loadType="customInterface";
				 widgetData.put("xyTitles",getXYTilesList(customReportParams.monitorList));
			 }else if(params.addnlParams!=null && params.addnlParams.get("graphReportType")!=null && !params.addnlParams.get("graphReportType").toString().equals("Individual")) {
				 Map.Entry<String,String> entry = (Map.Entry<String, String>) reportBuilderData.entrySet().iterator().next();
				 // The Y title comes from the first chart key: "Router1 - CPU Utilization" gives
				 // "CPU Utilization", and a key without "-" is used whole.
				 String[] xyTitles = {NmsUtil.GetString("webclient.general.time"), entry.getKey().contains("-")?entry.getKey().split(" - ")[1]:entry.getKey().toString()};
				  widgetData.put("xyTitles", xyTitles);
			 }
		 	}
		}
		List chartTypeList = Arrays.asList(new String[] {"line","bar","area" });
		// A loadType of line, bar or area becomes the chartType, with stroke width 1, and
		// params.loadType is replaced by CustomGraph. Callers therefore see the changed params.
		if(chartTypeList.contains(params.loadType)) {
			if(response.additionalRespData == null) {
				response.additionalRespData = new HashMap<>();
				response.additionalRespData.put("chartType", params.loadType);
				params.loadType="CustomGraph";
				response.additionalRespData.put("strokeWidth", 1);
			}else {
				response.additionalRespData.put("chartType", params.loadType);
				response.additionalRespData.put("strokeWidth", 1);
				params.loadType="CustomGraph";
			}
		}
		if(params.addnlParams!=null && params.addnlParams.get("graphReportType")!=null) {
			String graphReportType = params.addnlParams.get("graphReportType").toString();
			// additionalRespData may still be null here when loadType was not a chart type, so
			// it is created when needed.
			if(response.additionalRespData == null) {
				response.additionalRespData = new HashMap<>();
			}
			response.additionalRespData.put("graphReportType", graphReportType);
		}
		 
		}catch(Exception e) {
			// Any failure, including one from the params builder, is logged and the response is
			// returned with whatever was filled in so far.
			logger.warning("Exception while generateWidget, Message :"+e.getMessage());
			logger.throwing(e);
		}
		return response;
	}

	/*
	 * Builds the CustomReportParams for the widget from its additional params
	 * and the monitors associated with it.
	 * 
	 * */
	private CustomReportParams buildCustomReportParamsForWidget(WidgetParams params,long widgetAssocID,String widgetType)throws Exception{
		ResultSet rs = null;
		ResultSet rs1 = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		List devicesMoIdList = new ArrayList<>();
		List monitorsList = new ArrayList<>();
		CustomReportParams customReportParams = new CustomReportParams();
		// Marks the request as coming from a widget so ReportBuilder receives that flag in
		// additionalData.
		customReportParams.additionalData.put("widgetRequest", "true");
		try {
		    if(params.addnlParams!=null && !params.addnlParams.isEmpty()) {
		    	for (Object eachParam : params.addnlParams.keySet()) {
		    		String key = eachParam.toString();
		    		// Only the listed keys are copied; other additional params are ignored.
		    		String value = params.addnlParams.get(key).toString();
		    		switch(key) {
		    		case "tableview": customReportParams.tableview = value;break;
		    		case "view" : customReportParams.view = value; break;
		    		case "combinedTable" : customReportParams.combinedTable = value; break;
		    		case "startHour" : customReportParams.startHour = value; break;
		    		case "endHour" : customReportParams.endHour = value; break;
		    		case "startTime" : customReportParams.startTime = value; break;
		    		case "endTime" : customReportParams.endTime = value; break;
		    		case "tableType" : customReportParams.tableType = value; break;
		    		case "ReportCategory" : customReportParams.reportCategory = value; break;
		    		case "graphType" : customReportParams.graphType = value; break;
		    		case "graphReportType" : customReportParams.graphReportType = value; break;
		    		case "seriesType" : customReportParams.seriesType = value; break;
		    		case "entityType" : customReportParams.entityType = value; break;
		    		}
		    	}
		    }
			if("widget.typename.customInterface".equals(widgetType)) {
				Map widgetMap = new HashMap<>();
				widgetMap.put("ASSOCIATIONID", params.reportID);
				getInterfaceAndMonitorsList(widgetMap,customReportParams.entityType);
				if(widgetMap.containsKey("interfacesList")) {
					String intfMoid = widgetMap.get("interfacesList").toString();
					customReportParams.devicelist = intfMoid;
				} else {
					// Returns early with no device list, monitor list or time settings, which
					// makes generateWidget skip ReportBuilder.
					return customReportParams;
				}
				monitorsList = (List) widgetMap.get("monitorsList");
				// If either availability name is present, only InterfacesAvailability is requested
				// as an availability monitor and the performance list stays unset.
				if(monitorsList.contains("Interfaces Availability") || monitorsList.contains("InterfacesAvailability")) {
        			customReportParams.availMonitorsList.add("InterfacesAvailability");
        		} else {
        			customReportParams.perfMonitorsList = monitorsList;
        		}
				customReportParams.reportCategory = "customInterface";
				
			} else {
				customReportParams.reportCategory = "Device";
				// Rows for the three availability instances are excluded here, while rows with a
				// NULL instance are kept.
				String query="SELECT pd.POLICYNAME,mo.MOID from WidgetMonitorDetails w INNER JOIN PolledData pd ON w.MONITORID=pd.ID "
						+ "and w.ASSOCIATIONID=? and (w.instance not in ('DevicesAvailability','Packet_Loss','ResponseTime') or w.instance IS NULL) INNER JOIN ManagedObject mo on pd.agent = mo.name ";
				// Business-view scoping does not apply to Device_Group widgets, but device-group
				// scoping still does.
				boolean isBvUser = ITOMAAAUtil.checkUserPermission("bvRestricted") && !"Device_Group".equals(customReportParams.entityType);
				boolean isDeviceGroupScopedUser = ITOMAAAUtil.checkUserPermission("devGroupRestricted");
				if(isBvUser) {
					query +="INNER JOIN GroupTable on GroupTable.MEMBERNAME=pd.agent INNER JOIN BusinessViewDetails on GroupTable.NAME=BusinessViewDetails.GROUPNAME inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID and AaaLogin.NAME= ?";
	            }else if(isDeviceGroupScopedUser) {
	            	query += GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("mo.MOID");
	            }
				ps = ConnectionPool.getInstance().getPreparedStatement(query); 
				// The association ID is placeholder 1 because it sits in the first join. The user
				// name from the business-view join follows as placeholder 2.
				ps.setLong(1,widgetAssocID);
				if(isBvUser) {
					ps.setString(2,APIUtil.getInstance().getUserName());
				}
				rs = APIDBUtil.getInstance().getResultSet(ps);
				while(rs.next()) {
					String policyname = rs.getString("POLICYNAME");
		    		if(!monitorsList.contains(policyname)) {
		    			monitorsList.add(policyname);
		    		}
		    		// One MOID is added per row, so a device with several monitors appears that
		    		// many times in the device list.
		    		devicesMoIdList.add(rs.getString("MOID"));
		    		// Assigns the same list object on every row; with no rows, perfMonitorsList is
		    		// left unset.
		    		customReportParams.perfMonitorsList = monitorsList;
				}
				// Used only when no performance monitors were found; the widget is then read as an
				// availability widget.
				if(monitorsList.isEmpty() && devicesMoIdList.isEmpty()) {
					String availQuery = "select mo.MOID, w.INSTANCE FROM WidgetMonitorDetails w INNER JOIN PolledData pd ON w.MONITORID=pd.ID INNER JOIN Managedobject mo on pd.agent=mo.name ";
					if(isBvUser) {
						availQuery += "INNER JOIN GroupTable on GroupTable.MEMBERNAME=pd.agent INNER JOIN BusinessViewDetails on GroupTable.NAME=BusinessViewDetails.GROUPNAME inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID and AaaLogin.NAME= ? ";
					}
					else if(isDeviceGroupScopedUser) {
						availQuery += GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("mo.MOID");
					}
					availQuery+= " where w.INSTANCE IN ('DevicesAvailability','Packet_Loss','ResponseTime') and ASSOCIATIONID = ?";
					ps1 = ConnectionPool.getInstance().getPreparedStatement(availQuery);
					// Here the user name placeholder comes first because the business-view join
					// precedes the WHERE clause with the association ID, so psCount shifts the ID
					// to index 2 for business-view users.
					int psCount = 1;
					if(isBvUser) {
						ps1.setString(psCount,APIUtil.getInstance().getUserName());
						psCount++;
					}
					ps1.setLong(psCount, widgetAssocID);
					rs1 = APIDBUtil.getInstance().getResultSet(ps1);
					while (rs1.next()) {
						devicesMoIdList.add(rs1.getString("MOID"));
						// One instance name is added per row and duplicates are kept, unlike the
						// performance loop above.
						monitorsList.add(rs1.getString("INSTANCE"));
					}
					customReportParams.availMonitorsList = monitorsList;
				}
				customReportParams.devicelist = String.join(",", devicesMoIdList);
			}
			// Monitor names are passed as one comma-joined string; generateWidget also uses it for
			// the interface axis title.
			customReportParams.monitorList = String.join(",", monitorsList);
			customReportParams.timeWindow = params.time.timeWindowValue;
			customReportParams.timePeriod = params.time.timePeriod;
			if(customReportParams.seriesType != null) {
				// Maps MIN, MAX and AVG to the value column names that ReportBuilder expects; any
				// other value passes through unchanged.
				switch(customReportParams.seriesType) {
		    		case "MIN" : customReportParams.seriesType = "MINVALUE";break;
		    		case "MAX" : customReportParams.seriesType = "MAXVALUE";break;
		    		case "AVG": customReportParams.seriesType = "VAL";break;
		    	}
			}
			
		}catch(Exception e){
			logger.warning("Exception while build customreportparams, message:"+e.getMessage());
			// The exception is rethrown after logging, so generateWidget's handler ends the
			// request with an incomplete response.
			throw e;
		}finally {
			try {
				// Both statement pairs are closed whether or not the availability fallback ran.
				OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
				OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs1, ps1);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return customReportParams;
	}
	
	@Override
	public EditWidgetResponse showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response,  EditWidgetResponse widgetResponse) throws WidgetException {
		try {
			DataObject widgetDO = DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));
			// Copies the stored time range into the edit response. On failure the trace is printed
			// and the edit page is still returned.
			WidgetUtil.setTimeRangeInRequest(widgetDO, widgetResponse);
		}catch(Exception e){
			e.printStackTrace();
		}
		widgetResponse.setPage("editWidget");
		return widgetResponse;
	}
	
	@Override
	public void saveEdit(Long widgetAssocID,HttpServletRequest request,HttpServletResponse response) throws WidgetException {
		try {
			// Reads the widget row, overwrites its time range from the request and writes it back;
			// a DataAccessException becomes a WidgetException.
			DataObject toUpdate = DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));
			WidgetUtil.setTimeRangeInDO(toUpdate, request);
			DataAccess.update(toUpdate);
		} catch (DataAccessException e) {
			throw new WidgetException(e);
		}
	}

}
