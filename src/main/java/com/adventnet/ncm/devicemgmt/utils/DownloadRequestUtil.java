package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Approval requests for configuration changes made by users who need approval
 * (NCMApprovalRequest: REQUEST_ID, LOGIN_ID, REQUEST_TYPE, STATUS, SCHEDULE_ID, CREATED_TIME).
 */
public class DownloadRequestUtil
{
	private static DownloadRequestUtil instance = null;

	private DownloadRequestUtil()
	{
	}

	public static synchronized DownloadRequestUtil getInstance()
	{
		if(instance == null)
		{
			instance = new DownloadRequestUtil();
		}
		return instance;
	}

	/**
	 * The readable name of a request type ("Custom Template", "File", "Startup", "Running",
	 * "Schedule" ...); unknown types are shown as they are.
	 */
	public String getSourceValue(String requestType)
	{
		if(requestType == null)
		{
			return "";
		}
		switch(requestType)
		{
			case "CustomTemplate":
			case "Custom Template":
				return "Configlet";
			case "File":
				return "File";
			case "Schedule":
				return "Scheduled Configlet";
			case "Running":
				return "Running Configuration";
			case "Startup":
				return "Startup Configuration";
			default:
				return requestType;
		}
	}

	/**
	 * The address of the web client mails link to (the "ncm.client.url" setting, by default this
	 * server on port 8060), ending with "/".
	 */
	public String getClientURL()
	{
		String url = SystemProperties.getInstance().get("ncm.client.url", "http://127.0.0.1:8060/");
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * Files an approval request for a configlet schedule.
	 */
	public void createDownloadScheduleRequest(Long scheduleId, Long loginId, String status, HttpServletRequest request) throws Exception
	{
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dobj = persistence.constructDataObject();
		Row row = new Row("NCMApprovalRequest");
		row.set("LOGIN_ID", loginId);
		row.set("REQUEST_TYPE", "Schedule");
		row.set("STATUS", status);
		row.set("SCHEDULE_ID", scheduleId);
		row.set("CREATED_TIME", new Timestamp(System.currentTimeMillis()));
		dobj.addRow(row);
		persistence.add(dobj);
	}

	/**
	 * True when any of the schedules has an approval request that is not yet approved or
	 * rejected.
	 */
	public boolean isWaitingForApproval_Schedule(long[] scheduleIds) throws Exception
	{
		Long[] ids = new Long[scheduleIds.length];
		for(int i = 0; i < ids.length; i++)
		{
			ids[i] = scheduleIds[i];
		}
		Criteria cri = new Criteria(new Column("NCMApprovalRequest", "SCHEDULE_ID"), ids, QueryConstants.IN);
		cri = cri.and(new Column("NCMApprovalRequest", "STATUS"), new String[]{"APPROVED", "REJECTED"}, QueryConstants.NOT_IN);
		return !DataAccess.get("NCMApprovalRequest", cri).isEmpty();
	}

	/**
	 * The details of the request being made, as a central sends them on with a schedule: the
	 * login, the request type and the time.
	 */
	public HashMap getDownloadRequestDetails(HttpServletRequest request, Long loginId)
	{
		HashMap details = new HashMap();
		details.put("LOGIN_ID", loginId);
		details.put("REQUEST_TYPE", request == null ? null : request.getParameter("requestType"));
		details.put("CREATED_TIME", System.currentTimeMillis());
		return details;
	}

	/**
	 * The names of the devices of the saved query, comma-separated, for approval mails.
	 */
	public String getDevicesListForEmail(Long queryId, Long loginId) throws Exception
	{
		SelectQuery sq = QueryUtil.getSelectQuery(queryId);
		sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		StringBuilder sb = new StringBuilder();
		Iterator itr = dobj.getRows("NCMResource");
		while(itr.hasNext())
		{
			if(sb.length() > 0)
			{
				sb.append(",");
			}
			sb.append(((Row) itr.next()).get("RESOURCENAME"));
		}
		return sb.toString();
	}
}
