/*
 * Builds the notification-log report and widget from SystemLog rows joined to devices,
 * notification profiles, log types and trigger types. The constructor fixes five column headers
 * with widths and reads optional server parameters that turn on message truncation. generateReport
 * adds the notificationProfile page definition to the parameters, hands off to the inherited
 * report flow, then marks columns to hide. constructReportData turns each result row into a
 * nine-value list, and the SQL fragments supply the select list and the join conditions. The
 * widget path reuses getData and the same headers, while showEdit and saveEdit load and save the
 * widget's stored settings.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.widgets.EditWidgetResponse;
import com.adventnet.me.opmanager.server.widgets.WidgetException;
import com.adventnet.me.opmanager.server.widgets.WidgetParams;
import com.adventnet.me.opmanager.server.widgets.WidgetResponse;
import com.adventnet.me.opmanager.server.widgets.WidgetUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class NotificationLogs extends LogReports {
	/**
	 * Maps header label to column width; LinkedHashMap keeps insertion order, so the columns show
	 * device, profile, message, type and trigger time, with widths summing to 100%.
	 */
	Map headers = null;
	Boolean truncateDataInViewReport = false;
	/**
	 * Character limit for the message column, used only when truncateDataInViewReport is true; it
	 * stays 1000 when the parameter is absent or fails to parse.
	 */
	int maxLength = 1000;
	public NotificationLogs(){
		headers = new LinkedHashMap();
		headers.put(NmsUtil.GetString("webclient.common.widgets.devicename"), "20%");
		headers.put(NmsUtil.GetString("webclient.common.widgets.profilename"), "15%");
		headers.put(NmsUtil.GetString("webclient.common.widgets.message"), "35%");		
		headers.put(NmsUtil.GetString("webclient.common.widgets.type"), "10%");
		headers.put(NmsUtil.GetString("webclient.common.widgets.triggertime"), "20%");
		try {
			// Boolean.parseBoolean yields false for a missing or non-true value, so truncation is
			// off by default. A non-numeric max length throws NumberFormatException, which the
			// catch below prints, leaving maxLength at 1000.
			truncateDataInViewReport = Boolean.parseBoolean(NmsUtil.getParameter("NOTIFICATION_TRIGGERRED_REPORT_TRUNCATE_DATA"));
			if(NmsUtil.getParameter("NOTIFICATION_TRIGGERRED_REPORT_TRUNCATE_MAXLENGTH")!=null) {
				maxLength = Integer.parseInt(NmsUtil.getParameter("NOTIFICATION_TRIGGERRED_REPORT_TRUNCATE_MAXLENGTH"));
			}
			
		} catch (Exception ex){
			ex.printStackTrace();
		}

	}
	public ReportResponse generateReport(ReportParams params)
	{	
		 // Added before the delegate call, so the parameters passed to the inherited
		 // generateReport already carry it.
		 params.parameterMap.put("pageDefLocalRef", "notificationProfile");
		 ReportResponse reportRes =  super.generateReport(params);
		 Map addnlMap =reportRes.additionalRespData;
		 if(reportRes.reportData != null){
			 // Each row from constructReportData holds nine values. Read as zero-based positions,
			 // these four drop NAME, ACTIONNAME, LOGENTITY and the raw timestamp, leaving five
			 // values to match the five headers.
			 ArrayList skipCol = new ArrayList();
			 skipCol.add(new Integer(1));
			 skipCol.add(new Integer(6));
			 skipCol.add(new Integer(7));
			 skipCol.add(new Integer(8));
			 
			 addnlMap.put("SKIPCOLUMNS", skipCol);
			 reportRes.additionalRespData=addnlMap;
			 reportRes.pageDef = "notificationProfile";
		 }
		return reportRes;
	
	}
	protected void initialize(ReportParams params, ReportResponse resp)
	{
		resp.headers=headers;
		
	}
	protected String getSelectedAndWhereClause(){
		StringBuffer sb=new StringBuffer();
		
		// Unlike getWhereClause, this variant also excludes profiles whose ACTIONNAME is 'Run
		// Book'; both keep only Notification trigger types and non-Audit log types.
		sb.append(" AS SystemLog INNER JOIN ManagedObject ON SystemLog.MOID=ManagedObject.MOID INNER JOIN NotificationProfile ON SystemLog.TRIGGERID=NotificationProfile.PROFILEID INNER JOIN LogType ON SystemLog.TYPE=LogType.ID INNER JOIN LogTriggerType ON SystemLog.TRIGGERTYPE=LogTriggerType.ID AND LogTriggerType.TYPE='Notification' AND LogType.TYPE !='Audit' and NotificationProfile.ACTIONNAME !='Run Book'");
		 return sb.toString();
	}
	protected String getWhereClause(){
		StringBuffer sb=new StringBuffer();		
		sb.append(" AS SystemLog INNER JOIN ManagedObject ON SystemLog.MOID=ManagedObject.MOID " +
				" INNER JOIN NotificationProfile ON SystemLog.TRIGGERID=NotificationProfile.PROFILEID INNER JOIN LogType ON SystemLog.TYPE=LogType.ID INNER JOIN LogTriggerType ON SystemLog.TRIGGERTYPE=LogTriggerType.ID AND LogTriggerType.TYPE='Notification' AND LogType.TYPE !='Audit'");
		 return sb.toString();
	}
	


	protected String getSelectedClause() 
	{	StringBuffer sb = new StringBuffer();
		// This column order fixes the indexes read in constructReportData: 1 display name, 2 name,
		// 3 profile, 4 message, 5 type, 6 collection time, 7 action, 8 log entity.
		sb.append("select ManagedObject.DISPLAYNAME,ManagedObject.NAME,PROFILENAME,LOGMESSAGE,LogType.TYPE,COLLECTIONTIME,ACTIONNAME,LOGENTITY from ");
		return sb.toString();
	}
	
	
	public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException
	{
		WidgetResponse response = new WidgetResponse();
		// The rows and headers are also put on the request so the NotificationProfile view can
		// read them.
		List data=getData(params,false);
		response.reportData=data;
		params.request.setAttribute("headersList", headers);
		params.request.setAttribute("notificationLogs", data);
		response.forward="NotificationProfile";
		return response;
				
	}
	public EditWidgetResponse showEdit(Long widgetAssocID,HttpServletRequest request,HttpServletResponse response,EditWidgetResponse widgetResponse) throws WidgetException
	{
		widgetResponse.setResponse("show","1");
		try{
			WidgetUtil.setValuesInRequest(widgetAssocID,request,widgetResponse);
			
			widgetResponse.setPage("editNotificationLogsPage");
			return widgetResponse;
		}
		catch (DataAccessException ex){
				throw new WidgetException(ex);
		}
	}	
	public void saveEdit(Long widgetAssocID,HttpServletRequest request,HttpServletResponse response) throws WidgetException{
		try{
			// Loads the widget's stored row, overwrites its values from the request and writes it
			// back; any data-access failure becomes a WidgetException.
			DataObject toUpdate=DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));			
			WidgetUtil.setValuesinDO(toUpdate,request);
			DataAccess.update(toUpdate);
			
		}
		catch (DataAccessException e){
				throw new WidgetException(e);
		}
	}
	
	/**
	 * Appends one list per row: columns 1 to 5 as read, with the message cut to maxLength when
	 * enabled (truncate passes null through). Then come the formatted collection time, the action,
	 * the log entity and, last, the raw collection timestamp, nine values in all. Returns the same
	 * ResultSet, now read to its end.
	 */
	protected ResultSet constructReportData(List reportData, ResultSet rs) throws Exception{
		List dataList = null;
		while(rs.next()){
			reportData.add(dataList = new ArrayList());
			for(int i=1; i < 6; i++){
				if (i==4) {
					if (truncateDataInViewReport) {
						dataList.add(StringUtils.truncate(rs.getString(i),maxLength));
					}else{
						dataList.add(rs.getString(i));
					}
				} else {
					dataList.add(rs.getObject(i));
				}
			}
			dataList.add(ReportUtil.getInstance().formatDefaultTime(rs.getTimestamp(6)));
			dataList.add(rs.getObject(7));
			dataList.add(rs.getObject(8));
			dataList.add(rs.getTimestamp(6));
		}
		return rs;
	}
}
