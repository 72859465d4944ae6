/*
 * Lists configuration-backup schedules for the calling user as jqGrid-style rows. One joined query
 * reads NCMSchedule with the Schedule name, limited to the Configuration Backup task type. For a
 * user who is not an administrator, it is also limited to the schedule ids the scope utility
 * returns. Each schedule becomes one row, and ConfigRESTApiModule.page cuts out the requested
 * page; a failure is answered as isSuccess false with the exception message.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMScopeUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The settings part of the module's REST API: the configuration backup schedules the caller may
 * see (all for an administrator, else the caller's own and the public ones). Grid replies carry
 * page, total, records and rows of {id: schedule id, cell: [name, recurrence type, recurrence
 * details, mail skipped, public]}.
 */
public class SettingsRESTApiModule extends DefaultApiHandler
{
	private static final Logger LOGGER = Logger.getLogger(SettingsRESTApiModule.class.getName());

	public void backupSchedules(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		Map<String, Object> result = new HashMap<>();
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("NCMSchedule"));
			sq.addSelectColumn(new Column("NCMSchedule", "*"));
			sq.addSelectColumn(new Column("Schedule", "SCHEDULE_ID"));
			sq.addSelectColumn(new Column("Schedule", "SCHEDULE_NAME"));
			sq.addJoin(new Join("NCMSchedule", "Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, Join.INNER_JOIN));
			Criteria cri = new Criteria(new Column("NCMSchedule", "TASK_TYPE"), "Configuration Backup", QueryConstants.EQUAL);
			if(!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId))
			{
				ArrayList visible = NCMScopeUtil.getInstance().getSchedulesForUser(params.csUId);
				if(visible.isEmpty())
				{
					// An empty list gets -1 added so the IN list is never empty; unless a schedule
					// has id -1, the user then sees no schedules. The add changes the list that
					// getSchedulesForUser returned.
					visible.add(-1L);
				}
				cri = cri.and(new Column("NCMSchedule", "SCHEDULE_ID"), visible.toArray(), QueryConstants.IN);
			}
			sq.setCriteria(cri);
			// The query sorts by schedule name ascending, and rows are then taken from the
			// Schedule row set of the result.
			sq.addSortColumn(new SortColumn(new Column("Schedule", "SCHEDULE_NAME"), true));
			DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
			List<Map<String, Object>> rows = new ArrayList<>();
			Iterator itr = dobj.getRows("Schedule");
			while(itr.hasNext())
			{
				Row schedule = (Row) itr.next();
				// The two tables come back as separate row sets, so each schedule's NCMSchedule
				// row is looked up again by SCHEDULE_ID. A schedule is skipped when none is found.
				Row ncm = dobj.getRow("NCMSchedule", new Criteria(new Column("NCMSchedule", "SCHEDULE_ID"), schedule.get("SCHEDULE_ID"), QueryConstants.EQUAL));
				if(ncm == null)
				{
					continue;
				}
				List<Object> cell = new ArrayList<>();
				cell.add(schedule.get("SCHEDULE_NAME"));
				cell.add(ncm.get("RECURRENCE_TYPE"));
				cell.add(ncm.get("RECURRENCE_DETAILS"));
				cell.add(ncm.get("SKIP_MAIL"));
				cell.add(ncm.get("IS_PUBLIC"));
				Map<String, Object> gridRow = new HashMap<>();
				gridRow.put("id", schedule.get("SCHEDULE_ID"));
				gridRow.put("cell", cell);
				rows.add(gridRow);
			}
			// page is shared with ConfigRESTApiModule, so paging, records and the copy of the page
			// slice work the same here.
			ConfigRESTApiModule.page(params, rows, result);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to list the backup schedules", e);
			result.put("isSuccess", false);
			result.put("statusMsg", e.getMessage());
		}
		params.resp.sendMapResponse(params, result);
	}
}
