/*
 * Builds a dashboard widget that ranks devices by how many alarms they have, leaving out alarms of
 * severity 5. generateWidget pairs two localized column headers with rows from getData. getData
 * assembles one SQL statement from the widget's parameters, collects bind values in step with the
 * placeholders it writes, runs the statement and turns each row into a name, display name and
 * count. showEdit and saveEdit move the widget's stored time range and settings between its
 * persisted record and the edit request.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.AlarmApiUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.reports.ReportException;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomAlarmWidgetHandler extends DefaultWidgetDataSource {
	
	/**
	 * Resource keys for the two column headers, which generateWidget resolves in this order.
	 */
	final static String[] HEADER_KEYS = {"webclient.reports.tags.DeviceName", "webclient.tab.activealarm"};
	/**
	 * getData replaces the $LOGICALGROUP token with an IN list; the joins rely on the
	 * managed-object alias mo inside the inner query.
	 */
	final static String LOGICALGROUP_FILTER = " INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID=mo.MOID INNER JOIN LOGICALGROUP ON LOGICALGROUPTODEVICE.GROUPID=LOGICALGROUP.GROUPID and LOGICALGROUP.GROUPID IN ( $LOGICALGROUP )";
	final static String BV_FILTER = " INNER JOIN GroupTable as GT ON mo.NAME=GT.MEMBERNAME AND GT.NAME=?";
	final static String GROUPBY_BLOCK = " GROUP BY alert.SOURCE, devicedisplayname ";
	/**
	 * Column 3 is the alarm count produced by the outer SELECT.
	 */
	final static String ORDERBY_BLOCK = " ORDER BY 3 DESC";

	@Override
	public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException{
		WidgetResponse widgetResponse = new WidgetResponse();
		List<String> headers = new ArrayList<String>();
		headers.add(NmsUtil.GetString(HEADER_KEYS[0]));
		headers.add(NmsUtil.GetString(HEADER_KEYS[1]));
		widgetResponse.headers = headers;
		widgetResponse.reportData = getData(params);
		widgetResponse.forward = "TopNProblematicDeviceByAlarmCount";
		return widgetResponse;
	}
	
	@Override
	public EditWidgetResponse showEdit(final Long widgetAssocID, final HttpServletRequest request, final HttpServletResponse response, final EditWidgetResponse widgetResponse) throws WidgetException {
		try {
			widgetResponse.setPage("editTopNProblematicDeviceByAlarmCount");
			final SelectQuery sq = WidgetUtil.getWidgetSQ(widgetAssocID);
			final DataObject dObj = DataAccess.get(sq);
			WidgetUtil.setTimeRangeInRequest(dObj, widgetResponse);
			WidgetUtil.setValuesInRequest(widgetAssocID, request, widgetResponse);
		}
		catch (final Exception e) {
			// Every exception from loading the record or copying its values is wrapped, so callers
			// handle a single type.
			throw new WidgetException(e);
		}
		return widgetResponse;
	}

	@Override
	public void saveEdit(final Long widgetAssocID, final HttpServletRequest request, final HttpServletResponse response) throws WidgetException {
		try {
			final SelectQuery sq = WidgetUtil.getWidgetSQ(widgetAssocID);
			final DataObject dObj = DataAccess.get(sq);
			// The request's values are applied to the loaded record, then a single update writes
			// them back.
			WidgetUtil.setTimeRangeInDO(dObj, request);
			WidgetUtil.setValuesinDO(dObj, request);
			DataAccess.update(dObj);
		}
		catch (final Exception e) {
			throw new WidgetException(e);
		}
		
	}

	public boolean copyAs(Object originalID, Object toCopyID, DataObject toWrite)
			throws ReportException {
		// Nothing is copied; the call only reports success.
		return true;
	}
	
	
	/**
	 * Returns maps keyed name, displayName and alertCount, ordered and limited according to
	 * params.range. On any exception the error is logged and the rows read so far are returned,
	 * which may be an empty list.
	 */
	private List getData(final WidgetParams params)
	{
		final List dataList = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			boolean whereIncluded = false;
			// Bind values and their types are appended in the same order that the ? placeholders
			// enter the query text, because addPreparedStatementValues binds them by position.
			final ArrayList stmtValues = new ArrayList();
			final ArrayList<Integer> stmtTypes = new ArrayList();
			StringBuilder query = new StringBuilder();
			final String dbType = PureServerUtils.getDatabaseName();
			query.append("SELECT alert.SOURCE,devicedisplayname,count(SOURCE) as count FROM (SELECT mo.displayname as devicedisplayname,mo.MOID,mo.NAME,alert.SOURCE,alert.CATEGORY FROM Alert alert INNER JOIN MANAGEDOBJECT mo ON alert.SOURCE=mo.NAME INNER JOIN CATEGORYDEFINITION ctgry ON alert.CATEGORY=ctgry.CATEGORYNAME ");
			// A logical group filter takes precedence over a business view, so only one of the two
			// joins is added. The IN list is built from selectedGroupIds and is given the shared
			// value and type lists.
			if (params.logicalGroupId!=0) {
				query.append(OpManagerUtil.getInstance().findAndReplaceAll(LOGICALGROUP_FILTER, "\\$LOGICALGROUP", ReportUtil.inQueryFormation(params.selectedGroupIds, stmtValues, stmtTypes)));
			}
			else if (params.bview != null) {
				query.append(BV_FILTER);
				stmtValues.add(params.bview);
				stmtTypes.add(ReportUtil.STRING);
			}
			// In MSP central mode, a customer id of -1 selects the filter for all customers, and
			// any other id is parsed as a Long. The returned fragment is appended as text and
			// leaves whereIncluded unchanged. Outside that mode, or when the id is blank, a
			// non-null id becomes a SITEID bind value.
			if (NmsUtil.isMSPCentral && params.customerId != null && !"".equals(String.valueOf(params.customerId).trim())) {
				String mspCentral = "";
				if("-1".equals(String.valueOf(params.customerId))){
					mspCentral = CustomerHandler.getInstance().getCustomerFilter("mo");
				}
				else{
					mspCentral = CustomerHandler.getInstance().getCustomerFilter("mo", Long.valueOf(params.customerId));
				}
				query.append(mspCentral + " ");
			}
			else if (params.customerId != null) {
				query.append(" WHERE mo.SITEID = ? ");
				stmtValues.add(params.customerId);
				stmtTypes.add(ReportUtil.LONG);
				whereIncluded = true;
			}
			if (params.category != null) {
				// whereIncluded decides whether each later condition opens the WHERE clause or
				// extends it with AND.
				if (whereIncluded) {
					query.append(" AND alert.CATEGORY=? ");
					stmtValues.add(params.category);
					stmtTypes.add(ReportUtil.STRING);
				}
				else {
					query.append(" WHERE alert.CATEGORY=? ");
					stmtValues.add(params.category);
					stmtTypes.add(ReportUtil.STRING);
					whereIncluded = true;
				}
			}
			final String productFilterQuery = AlarmApiUtil.getInstance().getProductFilterAlertQuery("alert");
			if (productFilterQuery != null && !productFilterQuery.isEmpty()) {
				if (whereIncluded) {
					query.append(" AND ").append(productFilterQuery).append(" ");
				}
				else {
					query.append(" WHERE ").append(productFilterQuery).append(" ");
					whereIncluded = true;
				}
			}
			// The severity exclusion is added on every path, so the inner query carries at least
			// this condition.
			if (whereIncluded) {
				query.append(" AND alert.SEVERITY NOT IN (5) ");
			}
			else {
				query.append(" WHERE alert.SEVERITY NOT IN (5) ");
				whereIncluded = true;
			}
			// Closes the inner query; the grouping then counts alerts per source and display name.
			query.append(") as alert ");
			query.append(GROUPBY_BLOCK);
			// Type 2 with a positive showOnly picks the N lowest counts. For example, showOnly 5
			// orders ascending and keeps 5 rows, then an outer SELECT reorders those 5 from
			// highest to lowest.
			if (params.range.showOnly > 0 && params.range.type == 2) {
				if (dbType.equals("MSSQL")) {
					query = new StringBuilder("SELECT Top " + params.range.showOnly + " * FROM (").append(query.toString()).append(" ) as alert ORDER BY 3 ASC ");
					query = new StringBuilder("SELECT * FROM (").append(query.toString()).append(" ) as alert ORDER BY 3 DESC ");
				}
				else if (dbType.equals("POSTGRESQL")) {
					query.append(" ORDER BY 3 ASC LIMIT " + params.range.showOnly + ") ");
					// The closing parenthesis appended just above ends the subquery opened here.
					query = new StringBuilder("SELECT * FROM (").append(query.toString()).append(" as alert ORDER BY 3 DESC LIMIT ").append(params.range.showOnly);
				}
			}
			else if (params.range.showOnly > 0 && params.range.type == 1) {
				if (dbType.equals("MSSQL")) {
					query = new StringBuilder("SELECT Top " + params.range.showOnly + " * FROM (").append(query.toString()).append(" ) as alert ORDER BY 3 DESC ");
				}
				else if (dbType.equals("POSTGRESQL")) {
					query.append(" ORDER BY 3 DESC").append(" LIMIT ").append(params.range.showOnly);
				}
			}
			else if (params.range.type == 0) {
				query.append(ORDERBY_BLOCK);
			}
			OpManagerLogger.printLog(4, "CustomAlarmWidgetHandler:: query before stmt "+query);
			stmt = ConnectionPool.getInstance().getPreparedStatement(query.toString());
			ReportUtil.addPreparedStatementValues(stmt, stmtValues, stmtTypes);
			OpManagerLogger.printLog(4, "CustomAlarmWidgetHandler:: query after stmt "+stmt);
			rs = stmt.executeQuery();
			while (rs.next())
			{
			    Map<String, Object> row = new HashMap<String, Object>();
			    row.put("name", rs.getString(1));
			    row.put("displayName", rs.getString(2));
			    row.put("alertCount", rs.getInt(3));
			    dataList.add(row);
			}
		}
		catch (Exception e) {
			OpManagerLogger.printErr(1, "CustomAlarmWidgetHandler:: Exception while fetching data from DB ", e );
		}
		finally {
			// The result set is closed before its statement. Failures here are only logged and do
			// not change the returned list.
			try{
				if(rs != null){
					rs.close();
				}
			 	if(stmt != null){
			    	stmt.close();
			    }
			 }
			 catch(Exception ee){
				 OpManagerLogger.printErr(1, "CustomAlarmWidgetHandler:: Exception while closing DB connection ", ee );
			 }
		}
		return dataList;
	}
	
}
