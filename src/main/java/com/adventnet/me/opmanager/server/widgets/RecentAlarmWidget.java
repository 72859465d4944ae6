package com.adventnet.me.opmanager.server.widgets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

/**
 * The recent-alarms widget: the newest alarms (source, category, entity, display name, severity,
 * message, time), limited to the severities chosen for the widget (WidgetAlarmSeverity: one row
 * of ID = the widget association and SEVERITY per severity shown) and to the widget's count (10
 * unless set). Subclasses (the recent events) give their own query with the same columns.
 */
public class RecentAlarmWidget extends DefaultWidgetDataSource
{
	/** The page the widget is shown with. */
	protected String showPage = "RecentAlarms";//No I18N

	/** What the rows are: alarms or events. */
	protected String type = "alarms";//No I18N

	/** Whether cleared rows are shown too. */
	protected String opClear = "false";//No I18N

	/** The rows of the widget; the columns in the order the widget shows them. */
	protected String getQuery(WidgetParams params)
	{
		int count = params.range != null && params.range.showOnly != 0 ? params.range.showOnly : 10;
		StringBuilder sql = new StringBuilder("SELECT a.SOURCE, a.CATEGORY, a.ENTITY, a.DISPLAYNAME, a.SEVERITY, a.MMESSAGE, a.MODTIME FROM Alert a");//No I18N
		if (params.reportID != null && hasSeverityFilter(params.reportID))
		{
			sql.append(" INNER JOIN WidgetAlarmSeverity ws ON a.SEVERITY = ws.SEVERITY AND ws.ID = ").append(params.reportID.longValue());//No I18N
		}
		if (!"true".equals(opClear))//No I18N
		{
			sql.append(" WHERE a.SEVERITY <> 5");//No I18N
		}
		sql.append(" ORDER BY a.MODTIME DESC");//No I18N
		return "MSSQL".equalsIgnoreCase(PureServerUtils.getDatabaseName()) ? sql.toString().replaceFirst("^SELECT", "SELECT TOP " + count) : sql + " LIMIT " + count;//No I18N
	}

	private boolean hasSeverityFilter(Long widgetAssocID)
	{
		try
		{
			DataObject dObj = getDataObject(widgetAssocID);
			return dObj.getRows("WidgetAlarmSeverity").hasNext();//No I18N
		}
		catch (DataAccessException e)
		{
			return false;
		}
	}

	/** The widget association with its severity rows. */
	protected DataObject getDataObject(Long widgetAssocID) throws DataAccessException
	{
		SelectQuery sq = new SelectQueryImpl(new Table("WidgetAssociation"));//No I18N
		sq.addSelectColumn(new Column("WidgetAssociation", "*"));//No I18N
		sq.addSelectColumn(new Column("WidgetAlarmSeverity", "*"));//No I18N
		sq.addJoin(new Join("WidgetAssociation", "WidgetAlarmSeverity", new String[] {"ASSOCIATIONID"}, new String[] {"ID"}, 1));//No I18N
		sq.setCriteria(new Criteria(new Column("WidgetAssociation", "ASSOCIATIONID"), widgetAssocID, 0));//No I18N
		return DataAccess.get(sq);
	}

	@Override
	public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException
	{
		WidgetResponse response = new WidgetResponse();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		String sql = getQuery(params);
		if (sql != null)
		{
			try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("source", rs.getString(1));//No I18N
					row.put("category", rs.getString(2));//No I18N
					row.put("entity", rs.getString(3));//No I18N
					row.put("displayName", rs.getString(4));//No I18N
					row.put("severity", rs.getInt(5));//No I18N
					row.put("message", rs.getString(6));//No I18N
					row.put("time", rs.getObject(7));//No I18N
					rows.add(row);
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "RecentAlarmWidget :: cannot read the " + type + " of widget " + params.reportID, e);//No I18N
				throw new DataNotFoundException(e);
			}
		}
		response.reportData = rows;
		response.forward = showPage;
		response.additionalRespData = new HashMap();
		response.additionalRespData.put("type", type);//No I18N
		response.additionalRespData.put("opClear", opClear);//No I18N
		return response;
	}

	/** The check boxes of the edit form by the severity each stands for. */
	private static final String[][] SEVERITY_PARAMS = {{"Critical", "1"}, {"Trouble", "2"}, {"Attention", "3"}, {"ServiceDown", "4"}, {"Clear", "5"}, {"UnKnown", "6"}, {"UnManaged", "7"}};//No I18N

	/**
	 * Saves the severities ticked in the edit form ("on") as the widget's filter; with "All", or
	 * none ticked, the widget keeps no filter and shows every severity.
	 */
	public static void updateSeverity(HttpServletRequest request, Long widgetAssocID) throws DataAccessException
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			boolean auto = con.getAutoCommit();
			con.setAutoCommit(false);
			try
			{
				try (PreparedStatement del = con.prepareStatement("DELETE FROM WidgetAlarmSeverity WHERE ID = ?"))//No I18N
				{
					del.setLong(1, widgetAssocID);
					del.executeUpdate();
				}
				if (request.getParameter("All") == null)//No I18N
				{
					try (PreparedStatement ins = con.prepareStatement("INSERT INTO WidgetAlarmSeverity (ID, SEVERITY) VALUES (?, ?)"))//No I18N
					{
						for (String[] sp : SEVERITY_PARAMS)
						{
							if ("on".equals(request.getParameter(sp[0])))//No I18N
							{
								ins.setLong(1, widgetAssocID);
								ins.setInt(2, Integer.parseInt(sp[1]));
								ins.executeUpdate();
							}
						}
					}
				}
				con.commit();
			}
			catch (Exception e)
			{
				con.rollback();
				throw e;
			}
			finally
			{
				con.setAutoCommit(auto);
			}
		}
		catch (Exception e)
		{
			throw new DataAccessException("cannot save the severities of widget " + widgetAssocID + ": " + e.getMessage(), e);//No I18N
		}
	}
}
