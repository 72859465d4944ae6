/*
 * Builds the data for two VPN tunnel widgets by composing SQL over the VPN tunnel, managed object,
 * topology and polled data tables, running it on a pooled connection and turning each result into
 * a Properties map for the view named by widgetForward. generateWidget picks getVPNSummary or
 * getVPNDownSummary by widget name. Both queries share three helpers: appendFilterQuery adds scope
 * joins, getOrderBy adds database-specific ordering and row limits, and
 * setValueInPreparedStatement binds placeholders in the order the query text emits them. The
 * summary path merges several polled rows per tunnel into one map through getVPNPolledData.
 * showEdit and saveEdit load and persist the widget's edit settings.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.VPNDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import test.VPNConstants;

public class OpmVPNWidgets extends DefaultWidgetDataSource{

	/**
	 * View name used both as the forward for generated data and as the page set by showEdit.
	 */
	protected String widgetForward = "OPMVPNWidget";

	@Override
	public WidgetResponse generateWidget(WidgetParams params)
			throws DataNotFoundException {
		WidgetResponse response = new WidgetResponse();
		List<Properties> responseData = new ArrayList<Properties>();
		// Starts as an empty map, and nothing in this class adds to it.
		response.additionalRespData = new HashMap();
		try {
			// A widget name matching neither case still sets an empty list as reportData. Both
			// query methods catch their own exceptions, so this catch mainly covers failures in
			// the switch itself, such as a null name.
			switch(params.widgetName) {
			case "widget.name.currvpntunneldown": responseData = getVPNDownSummary(params);
			break;
			case "widget.name.vpntunnelsummary": responseData = getVPNSummary(params);
							 break;
			}
			response.reportData = responseData;
			response.forward = widgetForward;
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}	
	
	
	
	
	
	@Override
	public EditWidgetResponse showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response, EditWidgetResponse widgetResponse) throws WidgetException {
		
		try {			
			// Loads the widget's stored definition, which feeds the time range and saved values
			// into the edit response.
			DataObject widgetDO = DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));
			String name = (String)widgetDO.getFirstValue("Widget", "WIDGETNAME");
			WidgetUtil.setTimeRangeInRequest(widgetDO, widgetResponse);
			WidgetUtil.setValuesInRequest(widgetAssocID, request, widgetResponse);
			widgetResponse.removeResponse("categoryDispList");
			widgetResponse.removeResponse("categoryList");
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		// Set outside the try, so the edit page is still chosen when loading the stored widget
		// fails.
		widgetResponse.setPage(widgetForward);
		return widgetResponse;

	}
	
	/**
	 * Looks up the WidgetMOIDDetails row whose ID equals the association ID and exposes its MOID
	 * as selectedDevice. If no row exists, the response is left unchanged; a DataAccessException
	 * is wrapped in a WidgetException.
	 */
	private void setMoIDInRequest(Long widgetAssocID, EditWidgetResponse widgetResponse, String name) throws WidgetException {
		try {
			String moidTable = "WidgetMOIDDetails";
			DataObject moidRow= DataAccess.get(moidTable, new Criteria(new Column(moidTable, "ID"), widgetAssocID, 0));
			Row idRow = moidRow.getRow(moidTable);
			if (idRow != null) { 
					widgetResponse.setResponse("selectedDevice", idRow.get("MOID"));			
			}	
		} catch (DataAccessException dae) {
			throw new WidgetException(dae);
		}
	}
	
	@Override
	public void saveEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response) throws WidgetException {
		
		String deviceID = request.getParameter("deviceID");
		String isMultiDevices = request.getParameter("isMultiDevices");
		try {
			// Copies request values into the loaded widget object and persists it. Unlike
			// showEdit, a database failure here is rethrown as a WidgetException.
			DataObject widgetDO = DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));		
			WidgetUtil.setValuesinDO(widgetDO, request);
			DataAccess.update(widgetDO);
		}
		catch(DataAccessException dae) {
			throw new WidgetException(dae);
		}
	}
	
	/**
	 * Returns one map per tunnel, keyed by device name and instance, with device details, tunnel
	 * status, traffic and uptime taken from the polled statistics joined to that tunnel.
	 */
	private List<Properties> getVPNSummary(ReportParams params){
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Properties> response = new ArrayList<Properties>();
		String widgetName = ((WidgetParams) params).widgetName;
		
		
		try {
			StringBuilder querySB = new StringBuilder();
			StringBuilder pdFilter = new StringBuilder();
			List<String> pdFilterList = VPNConstants.TUNNEL_STATUS_GRAPHNAMES; 
			// Builds a NOT IN clause that drops tunnel-status poll names from the PolledData join.
			// For example, names A and B give " AND pd.NAME NOT IN ( 'A','B' ) ". A null or empty
			// list adds no filter.
			if(pdFilterList!= null && pdFilterList.size()>0) {
				pdFilter.append(" AND pd.NAME NOT IN ( ");
				pdFilter.append("'").append(pdFilterList.get(0)).append("'");
				int j = pdFilterList.size();
				for(int i=1;i<j;i++) {
					pdFilter.append(",'").append(pdFilterList.get(i)).append("'");
				}
				pdFilter.append(" ) ");
			}
			
			String subQuery = null;
			String statsTableName = ReportUtil.getInstance().getTodayRawTableName();
			// Reads today's raw statistics table. The subquery finds each VPN Monitors poll's
			// latest TTIME, and the LEFT JOIN keeps only that sample, or a NULL VALUE when none
			// exists. The subquery's own placeholder comes first in the text, so it is bound
			// first.
			if(!NmsUtil.isMSPCentral && NmsUtil.getServerRole() != 1) {
				subQuery = "(Select pd.ID, max(st.TTIME) as MAXTIME from VPNTUNNELDETAILS vpn INNER JOIN ManagedObject mo on vpn.DEVICENAME=mo.NAME INNER JOIN TopoObject topo on mo.NAME=topo.NAME INNER JOIN PolledData pd on mo.NAME=pd.AGENT INNER JOIN GRAPHTOPOLLMAP map on pd.ID=map.POLLID INNER JOIN VENDORSUBCATEGORYDETAILS vendor on map.GRAPHID=vendor.GRAPHID and vendor.SUBCATEGORYNAME=? inner join "+statsTableName+" st on pd.ID=st.POLLID group by pd.ID) as maxTimes";
				querySB.append(" mo.NAME, mo.DISPLAYNAME, mo.STATUS, topo.IPADDRESS, mo.TYPE, vpn.TUNNELHOSTNAME, vpn.INSTANCE, vpn.TUNNELSTATUS, pd.ID, pd.NAME as PDNAME, stats.VAL as VALUE from VPNTUNNELDETAILS vpn INNER JOIN ManagedObject mo on vpn.DEVICENAME=mo.NAME INNER JOIN TopoObject topo on mo.NAME=topo.NAME INNER JOIN PolledData pd on mo.NAME=pd.AGENT ")
				  .append(pdFilter.toString())
				  .append(" INNER JOIN GRAPHTOPOLLMAP map on pd.ID=map.POLLID INNER JOIN VENDORSUBCATEGORYDETAILS vendor on map.GRAPHID=vendor.GRAPHID LEFT JOIN ")
				  .append(subQuery)
				  .append(" ON pd.ID=maxTimes.ID LEFT JOIN ")
				  .append(statsTableName)
				  .append(" stats on pd.ID=stats.POLLID AND stats.INSTANCE=vpn.INSTANCE AND stats.TTIME=maxTimes.MAXTIME ");
				  querySB.append(appendFilterQuery(params, "mo"))
				  .append(" WHERE vendor.SUBCATEGORYNAME=? AND vpn.POLLENABLED='true'");
				
			}else {
				// Reads the current hourly table and accepts every sample in the last hour (end
				// time minus 3,600,000 ms). A poll can therefore return several rows, and later
				// rows overwrite earlier values for the same tunnel.
				statsTableName = DynamicTableHandler.getInstance().getCurrentHourlyStatsTables();
				long endTime1 = System.currentTimeMillis();
				long startTime1 = endTime1 - (1 * 60 * 60 * 1000); //last interval time hour
				querySB.append(" mo.NAME, mo.DISPLAYNAME, mo.STATUS, topo.IPADDRESS, mo.TYPE, vpn.TUNNELHOSTNAME, vpn.INSTANCE, vpn.TUNNELSTATUS, pd.ID, pd.NAME as PDNAME, stats.VAL as VALUE from VPNTUNNELDETAILS vpn INNER JOIN " +
						"ManagedObject mo on vpn.DEVICENAME=mo.NAME INNER JOIN TopoObject topo on mo.NAME=topo.NAME INNER JOIN PolledData pd on mo.NAME=pd.AGENT ")
				  .append(pdFilter.toString())
				  .append(" INNER JOIN GRAPHTOPOLLMAP map on pd.ID=map.POLLID INNER JOIN VENDORSUBCATEGORYDETAILS vendor on map.GRAPHID=vendor.GRAPHID LEFT JOIN ")
				  .append(statsTableName)
				  .append(" stats on pd.ID=stats.POLLID AND stats.INSTANCE=vpn.INSTANCE AND stats.TTIME BETWEEN ")
				  .append(startTime1).append(" AND ").append(endTime1).append(" ");
				  querySB.append(appendFilterQuery(params, "mo"))
					  .append(" WHERE vendor.SUBCATEGORYNAME=? AND vpn.POLLENABLED='true'");
			}
			
			String dbType = PureServerUtils.getDatabaseName();
			int totalSelRows = -1;
			int totalRows = -1;
			String topStr = "";
			// When a range type is set and showOnly is positive, up to showOnly*3 rows are
			// fetched, because one tunnel spans several rows, while distinct tunnels are capped at
			// showOnly. For example, showOnly 5 fetches 15 rows for at most 5 tunnels. MSSQL gets
			// TOP here; PostgreSQL gets LIMIT from getOrderBy.
			if(params.range.type !=0 && params.range.showOnly>0) {
				totalRows = params.range.showOnly*3;
				topStr = "MSSQL".equals(dbType) ? " Top "+totalRows : "";
				totalSelRows = params.range.showOnly;
			}
			StringBuilder sb = new StringBuilder();
			// Passing stats.TTIME lets getOrderBy sort by sample time when range.type is 1 or 2.
			sb.append(" SELECT ").append(topStr).append(querySB.toString()).append(getOrderBy(params, dbType, "mo.NAME,vpn.INSTANCE", "stats.TTIME", totalRows));
			OpManagerLogger.printLog(4, "OpmVPNWidgets -> getVPNSummary Widget "+widgetName+" Total Rows ="+totalSelRows+" Qry::"+sb.toString());
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(sb.toString());
			// subQuery is non-null only in the first branch, which adds the leading subcategory
			// binding. FALSE for skipSubCtgy binds the WHERE subcategory placeholder.
			setValueInPreparedStatement(ps, params, subQuery != null, Boolean.FALSE);
			rs =  APIDBUtil.getInstance().getResultSet(ps); 
			Properties vpnProps;
			Map<String, Properties> vpnPropMap = new HashMap<String, Properties>();
			List<String> propsKeyList = new ArrayList<String>();
			while(rs.next()) {
				String instance = rs.getString("INSTANCE");
				String name = rs.getString("NAME");
				// A tunnel is identified by device name plus instance, so one device can
				// contribute several tunnels.
				String propsKey = name+"|"+instance;
				vpnProps = vpnPropMap.get(propsKey);
				// A new map is created only for an unseen key while fewer than totalSelRows
				// tunnels are held. With showOnly 2, a third distinct key leaves vpnProps null,
				// and its rows are skipped below. Traffic and uptime default to NA until polled
				// data fills them.
				if(vpnProps == null && (totalSelRows == -1 || vpnPropMap.size() < totalSelRows)) {
					vpnProps = new Properties();
					vpnPropMap.put(propsKey, vpnProps);
					propsKeyList.add(propsKey);
					String dispName = rs.getString("DISPLAYNAME");
					String tunnelHostName = rs.getString("TUNNELHOSTNAME");
					int tunnelStatus = rs.getInt("TUNNELSTATUS");
					vpnProps.setProperty("deviceName", name);
					vpnProps.setProperty("displayName", dispName);
					vpnProps.setProperty("hostName", tunnelHostName);
					vpnProps.setProperty("mostatus",String.valueOf(rs.getInt("STATUS")));
					vpnProps.put("devIPAddress", rs.getString("IPADDRESS"));
					vpnProps.setProperty("type", rs.getString("TYPE"));	
					vpnProps.setProperty("txBytes","NA");
					vpnProps.setProperty("rxBytes","NA");
					vpnProps.setProperty("upTime","NA");
					setVPNStatusProps(vpnProps, tunnelStatus);
					
				}
				if(vpnProps == null) {
					continue;
				}
				String pdName = rs.getString("PDNAME");
				// getLong yields 0 for SQL NULL, so wasNull is what separates a missing sample
				// from a real zero.
				Long value = rs.getLong("VALUE");
				boolean isNullCol = rs.wasNull();
				getVPNPolledData(pdName, vpnProps, value, isNullCol);
			}
			// The key list keeps first-seen query order, which the HashMap does not preserve.
			Iterator<String> it = propsKeyList.iterator();
			vpnProps = null;
			while(it.hasNext()) {
				vpnProps = vpnPropMap.get(it.next());
				if(vpnProps != null) {
					response.add(vpnProps);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Runs on every path. A failure inside the row loop returns an empty list, because
			// maps are only copied into the response after the loop.
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return response;
	}
	
	
	/**
	 * Returns one map per row for poll-enabled tunnels whose TUNNELSTATUS equals the Critical
	 * severity value. There is no statistics join, so each row is one tunnel and the row limit
	 * equals showOnly with no multiplier.
	 */
	private List<Properties> getVPNDownSummary(ReportParams params){
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Properties> response = new ArrayList<Properties>();
		String widgetName = ((WidgetParams) params).widgetName;
		try {
			StringBuilder querySB = new StringBuilder();
			querySB.append(" mo.NAME, mo.DISPLAYNAME, mo.STATUS, topo.IPADDRESS, mo.TYPE, vpn.TUNNELHOSTNAME, vpn.INSTANCE, vpn.TUNNELSTATUS from VPNTUNNELDETAILS vpn INNER JOIN " +
				"ManagedObject mo on vpn.DEVICENAME=mo.NAME INNER JOIN TopoObject topo on mo.NAME=topo.NAME ")
				.append(appendFilterQuery(params, "mo"))
			    .append(" WHERE vpn.POLLENABLED='true' AND vpn.TUNNELSTATUS=")
				.append(SeverityInfo.getInstance().getValue("Critical"));

			String dbType = PureServerUtils.getDatabaseName();
			int totalSelRows = -1;
			int totalRows = -1;
			String topStr = "";
			if(params.range.type !=0 && params.range.showOnly>0) {
				totalRows = params.range.showOnly;
				topStr = "MSSQL".equals(dbType) ? " Top "+totalRows : "";
				totalSelRows = params.range.showOnly;
			}
			StringBuilder sb = new StringBuilder();
			// With no time column, getOrderBy orders by device name and instance only.
			sb.append(" SELECT ").append(topStr).append(querySB.toString()).append(getOrderBy(params, dbType, "mo.NAME,vpn.INSTANCE",null, totalRows));
			OpManagerLogger.printLog(4, "OpmVPNWidgets -> getVPNDownSummary Widget "+widgetName+" Total Rows ="+totalSelRows+" Qry::"+sb.toString());
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(sb.toString());
			// The query has no subquery and no subcategory placeholder, so only the business view
			// name, if present, is bound.
			setValueInPreparedStatement(ps, params, Boolean.FALSE, Boolean.TRUE);
			rs =  APIDBUtil.getInstance().getResultSet(ps); 
			while(rs.next()) {
				Properties vpnProps = new Properties();
				String instance =  rs.getString("INSTANCE");
				String name = rs.getString("NAME");
				int tunnelStatus = rs.getInt("TUNNELSTATUS");
				String dispName = rs.getString("DISPLAYNAME");
				String tunnelHostName = rs.getString("TUNNELHOSTNAME");
				vpnProps.setProperty("deviceName", name);
				vpnProps.setProperty("displayName", dispName);
				vpnProps.setProperty("hostName", tunnelHostName);
				vpnProps.setProperty("mostatus",String.valueOf(rs.getInt("STATUS")));
				vpnProps.put("devIPAddress", rs.getString("IPADDRESS"));
				vpnProps.setProperty("type", rs.getString("TYPE"));
				setVPNStatusProps(vpnProps, tunnelStatus);
				response.add(vpnProps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return response;
	}
	
	/**
	 * Maps a severity value to a label and a status: Critical means down, Clear means up, and any
	 * other value is stored as Unknown. The status is stored as the severity's numeric value in
	 * string form.
	 */
	private void setVPNStatusProps(Properties vpnProps, int value) {
		String statusStr = VPNConstants.TUNNEL_UNKNOWN;
		int status = SeverityInfo.getInstance().getValue("Unknown");
		if(value == SeverityInfo.getInstance().getValue("Critical")) {
			statusStr = VPNConstants.TUNNEL_DOWN;
			status = SeverityInfo.getInstance().getValue("Critical");
		} else if(value == SeverityInfo.getInstance().getValue("Clear")) {
			statusStr = VPNConstants.TUNNEL_UP;
			status = SeverityInfo.getInstance().getValue("Clear");
		}
		vpnProps.setProperty("statusStr", statusStr);
		vpnProps.setProperty("status", String.valueOf(status));
	}
	
	/**
	 * Tunnel-status polls override the status set from TUNNELSTATUS. A NULL value means unknown,
	 * and a value equal to that poll's configured up value means up, otherwise down. For other
	 * polls, NULL values are ignored, traffic is formatted with a Bps suffix, and uptime is scaled
	 * by 1000 before formatting.
	 */
	private void getVPNPolledData(String pollName, Properties vpnProps, Long value, boolean isNull) {
		if(VPNConstants.TUNNEL_STATUS_GRAPHNAMES.contains(pollName)) {
			if(isNull) {
				vpnProps.setProperty("statusStr", VPNConstants.TUNNEL_UNKNOWN);
				vpnProps.setProperty("status", String.valueOf(SeverityInfo.getInstance().getValue("Unknown")));
			}else {
				// Compares string forms, so a value of 1 matches a configured "1".
				if (VPNConstants.TUNNEL_STATUS_UP_VALUE.get(pollName).equals(String.valueOf(value))) {
					vpnProps.setProperty("statusStr", VPNConstants.TUNNEL_UP);
					vpnProps.setProperty("status", String.valueOf(SeverityInfo.getInstance().getValue("Clear")));
				} else {
					vpnProps.setProperty("statusStr", VPNConstants.TUNNEL_DOWN);
					vpnProps.setProperty("status", String.valueOf(SeverityInfo.getInstance().getValue("Critical")));
				}
			}
			
		}else if(!isNull){
			if (VPNConstants.TUNNEL_TXBYTES_GRAPHNAMES.contains(pollName)) {
				vpnProps.setProperty("txBytes", OpManagerUtil.getInstance().getFormattedIfSpeed(value) + "Bps");
			}else if (VPNConstants.TUNNEL_RXBYTES_GRAPHNAMES.contains(pollName)) {
				vpnProps.setProperty("rxBytes", OpManagerUtil.getInstance().getFormattedIfSpeed(value) + "Bps");
			} else if (VPNConstants.TUNNEL_UPTIME_GRAPHNAMES.contains(pollName)) {
				vpnProps.setProperty("upTime", VPNDBUtil.getInstance().getUpTime(pollName, value * 1000));
			}
		}
	}
	
	/**
	 * Applies only the first matching scope: logical group, then business view (which adds one
	 * placeholder), then business-view-scoped user, then device-group-scoped user. The user ID is
	 * concatenated into the SQL rather than bound. When none apply, the result is an empty string.
	 */
	private String appendFilterQuery(ReportParams params, String columnAlias) {
		String appendQuery = "";
		if (params.logicalGroupId != 0L) {
			appendQuery = appendQuery + ReportUtil.getLogicalGroupCriteriaForDevice(params, columnAlias);
		}
		else if (params.bview != null) {
			appendQuery = " INNER JOIN GroupTable as GT ON "+columnAlias+".NAME=GT.MEMBERNAME AND GT.NAME=?";
		}
		else if (params.isBVScopedUser) {
			appendQuery = " INNER JOIN GroupTable as GT ON "+columnAlias+".NAME=GT.MEMBERNAME inner join BusinessViewDetails on GT.NAME=BusinessViewDetails.GROUPNAME inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID and AaaLogin.USER_ID="+params.userId+" ";
		}
		else if (params.isDeviceGroupScopedUser) {
			appendQuery = GroupUserUtil.getInstance().getQueryFilterForDevGroupUser(columnAlias+".MOID");
		}
		return appendQuery;
	}
	
	
	/**
	 * Placeholders are numbered in text order: subquery subcategory, business view name, then
	 * WHERE subcategory. Changing the query layout requires matching changes here.
	 */
	private void setValueInPreparedStatement(PreparedStatement ps, ReportParams params, boolean subQuery, boolean skipSubCtgy) throws Exception {
		int i = 0;
		if(subQuery) {
			ps.setString(++i, "VPN Monitors");
		}
		if(params.bview != null) {
			ps.setString(++i, params.bview);
		}
		if(skipSubCtgy == false) {
			ps.setString(++i, "VPN Monitors");
		}

	}
	
	/**
	 * Only MSSQL and POSTGRESQL get an ORDER BY; any other database gets an empty string.
	 * range.type 1 sorts by col2 descending and 2 by col2 ascending, each followed by col1; other
	 * types sort by col1 alone.
	 */
	private String getOrderBy(ReportParams params, String dbType, String col1, String col2, int totalRows) {
		if("MSSQL".equals(dbType)) {
			StringBuilder sb = new StringBuilder();
			if(col2 == null) {
				return sb.append(" order by ").append(col1).toString();
			}
			switch(params.range.type) {
			case 1: return sb.append(" order by ").append(col2).append(" DESC,").append(col1).toString();
			case 2: return sb.append(" order by ").append(col2).append(",").append(col1).toString();
			default: return sb.append(" order by ").append(col1).toString();
			}
		}else if("POSTGRESQL".equals(dbType)) {
			StringBuilder sb = new StringBuilder();
			// For example, totalRows 15 gives " LIMIT 15 OFFSET 0", while -1 adds nothing.
			String limitStr = totalRows > 0 ? " LIMIT " + totalRows + " OFFSET 0" : "";
			if(col2 == null) {
				return sb.append(" order by ").append(col1).append(limitStr).toString();
			}
			switch(params.range.type) {
			// LIMIT is only added when totalRows is positive, so no negative LIMIT is produced.
			case 1: return sb.append(" order by ").append(col2).append(" DESC,").append(col1).append(limitStr).toString();
			case 2: return sb.append(" order by ").append(col2).append(",").append(col1).append(limitStr).toString();
			default: return sb.append(" order by ").append(col1).toString();
			}
		}
		return "";
	}

}
