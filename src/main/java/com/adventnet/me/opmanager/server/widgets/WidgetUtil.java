package com.adventnet.me.opmanager.server.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.dashboard.embed.EmbedCacheUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The settings of a widget placed on a dashboard (a widget association): its widget
 * (WidgetAssociation.WIDGETID to Widget), its own values by name (AddnlReportParams: ID = the
 * association, KEYCOLUMN, VALUECOLUMN) and its time period (ReportDefaultTimePeriod: REPORTID,
 * PERIOD). The edit form of a widget sends its values as request parameters.
 */
public class WidgetUtil
{
	/** The most columns and rows a custom widget shows. */
	public static final int maxCustomWidgetColumnCount = 10;
	public static final int maxCustomWidgetRowCount = 100;

	private static final String PARAMS = "AddnlReportParams";//No I18N
	private static final String PERIOD = "ReportDefaultTimePeriod";//No I18N
	private static final String MOIDS = "WidgetMOIDDetails";//No I18N
	private static final String REALTIME = "RealTimeWidgetDetails";//No I18N
	/** Request parameters that are not values of the widget. */
	private static final List<String> NOT_WIDGET_VALUES = Arrays.asList("widgetAssocID", "widgetID", "apiKey", "period", "_", "operation", "selCustomerID", "regionID");//No I18N

	/** The association with its widget, values and time period. */
	public static SelectQuery getWidgetSQ(Long widgetAssocID)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("WidgetAssociation"));//No I18N
		sq.addSelectColumn(new Column("WidgetAssociation", "*"));//No I18N
		sq.addSelectColumn(new Column("Widget", "*"));//No I18N
		sq.addSelectColumn(new Column(PARAMS, "*"));//No I18N
		sq.addSelectColumn(new Column(PERIOD, "*"));//No I18N
		sq.addJoin(new Join("WidgetAssociation", "Widget", new String[] {"WIDGETID"}, new String[] {"WIDGETID"}, Join.INNER_JOIN));//No I18N
		sq.addJoin(new Join("WidgetAssociation", PARAMS, new String[] {"ASSOCIATIONID"}, new String[] {"ID"}, Join.LEFT_JOIN));//No I18N
		sq.addJoin(new Join("WidgetAssociation", PERIOD, new String[] {"ASSOCIATIONID"}, new String[] {"REPORTID"}, Join.LEFT_JOIN));//No I18N
		sq.setCriteria(new Criteria(new Column("WidgetAssociation", "ASSOCIATIONID"), widgetAssocID, 0));//No I18N
		return sq;
	}

	/** The name of the widget placed as the association, null when there is none. */
	public static String getWidgetTypeName(Long widgetAssocID) throws DataAccessException
	{
		DataObject dobj = DataAccess.get(getWidgetSQ(widgetAssocID));
		Object name = dobj.isEmpty() ? null : dobj.getFirstValue("Widget", "WIDGETNAME");//No I18N
		return name == null ? null : name.toString();
	}

	private static Object associationId(DataObject widgetDO) throws DataAccessException
	{
		return widgetDO.getFirstValue("WidgetAssociation", "ASSOCIATIONID");//No I18N
	}

	/** Puts the values the edit form sent (and its period) into the widget's rows. */
	public static void setValuesinDO(DataObject widgetDO, HttpServletRequest request) throws DataAccessException
	{
		Object assocId = associationId(widgetDO);
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			String value = request.getParameter(name);
			if (NOT_WIDGET_VALUES.contains(name) || value == null)
			{
				continue;
			}
			Row row = widgetDO.getRow(PARAMS, new Criteria(new Column(PARAMS, "ID"), assocId, 0).and(new Criteria(new Column(PARAMS, "KEYCOLUMN"), name, 0)));//No I18N
			if (row != null)
			{
				row.set("VALUECOLUMN", value);//No I18N
				widgetDO.updateRow(row);
			}
			else
			{
				row = new Row(PARAMS);
				row.set("ID", assocId);//No I18N
				row.set("KEYCOLUMN", name);//No I18N
				row.set("VALUECOLUMN", value);//No I18N
				widgetDO.addRow(row);
			}
		}
		setTimeRangeInDO(widgetDO, request);
	}

	/**
	 * Puts the logical groups a group widget shows (parameter selectedLogicalGroups, group ids
	 * comma separated; All when none is sent) into the widget's rows; the form's other values
	 * are not stored.
	 */
	public static void setLogicalGroupInDO(DataObject widgetDO, HttpServletRequest request) throws DataAccessException
	{
		Object assocId = associationId(widgetDO);
		String groups = request.getParameter("selectedLogicalGroups");//No I18N
		if (groups == null || groups.trim().isEmpty())
		{
			groups = "All";//No I18N
		}
		Row row = widgetDO.getRow(PARAMS, new Criteria(new Column(PARAMS, "ID"), assocId, 0).and(new Criteria(new Column(PARAMS, "KEYCOLUMN"), "selectedLogicalGroups", 0)));//No I18N
		if (row != null)
		{
			row.set("VALUECOLUMN", groups);//No I18N
			widgetDO.updateRow(row);
		}
		else
		{
			row = new Row(PARAMS);
			row.set("ID", assocId);//No I18N
			row.set("KEYCOLUMN", "selectedLogicalGroups");//No I18N
			row.set("VALUECOLUMN", groups);//No I18N
			widgetDO.addRow(row);
		}
	}

	/** Fills the edit form with the widget's values and period. */
	public static void setValuesInRequest(Long widgetAssocID, HttpServletRequest request, EditWidgetResponse widgetResponse) throws DataAccessException
	{
		DataObject widgetDO = DataAccess.get(getWidgetSQ(widgetAssocID));
		for (Iterator it = widgetDO.getRows(PARAMS); it.hasNext();)
		{
			Row row = (Row) it.next();
			Object key = row.get("KEYCOLUMN");//No I18N
			if (key != null)
			{
				widgetResponse.setResponse(key.toString(), row.get("VALUECOLUMN"));//No I18N
				request.setAttribute(key.toString(), row.get("VALUECOLUMN"));//No I18N
			}
		}
		setTimeRangeInRequest(widgetDO, widgetResponse);
	}

	/** Stores the period the edit form sent (parameter period) as the widget's period. */
	public static void setTimeRangeInDO(DataObject widgetDO, HttpServletRequest request) throws DataAccessException
	{
		String period = request.getParameter("period");//No I18N
		if (period == null)
		{
			return;
		}
		Row row = widgetDO.getRow(PERIOD);
		if (row != null)
		{
			row.set("PERIOD", period);//No I18N
			widgetDO.updateRow(row);
		}
		else
		{
			row = new Row(PERIOD);
			row.set("REPORTID", associationId(widgetDO));//No I18N
			row.set("PERIOD", period);//No I18N
			widgetDO.addRow(row);
		}
	}

	/** Gives the edit form the managed objects the widget shows (moID, comma separated). */
	public static void setMOIDsInRequest(Long widgetAssocID, EditWidgetResponse widgetResponse) throws DataAccessException
	{
		DataObject moids = DataAccess.get(MOIDS, new Criteria(new Column(MOIDS, "ID"), widgetAssocID, 0));//No I18N
		List<String> ids = new ArrayList<String>();
		for (Iterator it = moids.getRows(MOIDS); it.hasNext();)
		{
			ids.add(String.valueOf(((Row) it.next()).get("MOID")));//No I18N
		}
		if (!ids.isEmpty())
		{
			widgetResponse.setResponse("moID", String.join(",", ids));//No I18N
		}
	}

	/** Makes the managed object the one the widget shows (its WidgetMOIDDetails row). */
	public static void setMoIDInDO(DataObject widgetDO, Long widgetAssocID, Long moId) throws DataAccessException
	{
		Row row = widgetDO.getRow(MOIDS);
		if (row != null)
		{
			row.set("MOID", moId);//No I18N
			widgetDO.updateRow(row);
		}
		else
		{
			row = new Row(MOIDS);
			row.set("ID", widgetAssocID);//No I18N
			row.set("MOID", moId);//No I18N
			widgetDO.addRow(row);
		}
	}

	/** Gives the edit form the real-time widget's poll interval (seconds) and time window (minutes shown). */
	public static void setPollIntervalTimeWindow(DataObject widgetDO, EditWidgetResponse widgetResponse) throws DataAccessException
	{
		Row row = widgetDO.getRow(REALTIME);
		if (row != null)
		{
			widgetResponse.setResponse("pollInterval", row.get("POLLINTERVAL"));//No I18N
			widgetResponse.setResponse("timeWindow", row.get("TIMEWINDOW"));//No I18N
		}
	}

	/**
	 * Stores the real-time settings the edit form sent: pollInterval (seconds) and timeWindow;
	 * a setting not sent keeps its value.
	 */
	public static void saveRealTimeEditDetails(DataObject widgetDO, Long widgetAssocID, HttpServletRequest request) throws DataAccessException
	{
		Row row = widgetDO.getRow(REALTIME);
		boolean isNew = row == null;
		if (isNew)
		{
			row = new Row(REALTIME);
			row.set("ASSOCIATIONID", widgetAssocID);//No I18N
		}
		String pollInterval = request.getParameter("pollInterval");//No I18N
		if (pollInterval != null)
		{
			row.set("POLLINTERVAL", Integer.valueOf(pollInterval.trim()));//No I18N
		}
		String timeWindow = request.getParameter("timeWindow");//No I18N
		if (timeWindow != null)
		{
			row.set("TIMEWINDOW", Integer.valueOf(timeWindow.trim()));//No I18N
		}
		if (isNew)
		{
			widgetDO.addRow(row);
		}
		else
		{
			widgetDO.updateRow(row);
		}
	}

	/** Gives the edit form the widget's period (period). */
	public static void setTimeRangeInRequest(DataObject widgetDO, EditWidgetResponse widgetResponse) throws DataAccessException
	{
		Row row = widgetDO.getRow(PERIOD);
		if (row != null && row.get("PERIOD") != null)//No I18N
		{
			widgetResponse.setResponse("period", row.get("PERIOD"));//No I18N
		}
	}

	/** Whether authKey is a live embed link (WidgetAuthKey) of the widget; a non-numeric id is not. */
	public static boolean isValidAuth(String widgetID, String authKey)
	{
		try
		{
			return EmbedCacheUtil.getInstance().isValidWidgetLink(Long.parseLong(widgetID.trim()), authKey);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/** The associations (placed copies) of the widgets of that name (an i18n key such as widget.name.customhtml). */
	public static List<Long> getWidgetAssociationIdsByName(String widgetName) throws DataAccessException
	{
		SelectQuery sq = new SelectQueryImpl(new Table("WidgetAssociation"));//No I18N
		sq.addSelectColumn(new Column("WidgetAssociation", "*"));//No I18N
		sq.addJoin(new Join("WidgetAssociation", "Widget", new String[] {"WIDGETID"}, new String[] {"WIDGETID"}, Join.INNER_JOIN));//No I18N
		sq.setCriteria(new Criteria(new Column("Widget", "WIDGETNAME"), widgetName, 0));//No I18N
		List<Long> ids = new java.util.ArrayList<Long>();
		Iterator<?> rows = DataAccess.get(sq).getRows("WidgetAssociation");//No I18N
		while (rows.hasNext())
		{
			ids.add(Long.valueOf(((Row) rows.next()).get("ASSOCIATIONID").toString()));//No I18N
		}
		return ids;
	}

	/**
	 * The widget of the association (of the widget itself on the widget list page) with its data
	 * source (WidgetDataSource: a custom Advanced or Query widget has one) and the report user
	 * details of the report it shows (ReportUserDetails).
	 */
	public static DataObject getCustomWidgetDetails(long id, boolean isListPage) throws DataAccessException
	{
		SelectQuery sq = new SelectQueryImpl(new Table("Widget"));//No I18N
		sq.addSelectColumn(new Column("Widget", "*"));//No I18N
		sq.addSelectColumn(new Column("WidgetDataSource", "*"));//No I18N
		sq.addSelectColumn(new Column("ReportUserDetails", "*"));//No I18N
		sq.addJoin(new Join("Widget", "WidgetDataSource", new String[] {"WIDGETID"}, new String[] {"WIDGETID"}, Join.LEFT_JOIN));//No I18N
		sq.addJoin(new Join("WidgetDataSource", "ReportUserDetails", new String[] {"REPORTID"}, new String[] {"REPORTID"}, Join.LEFT_JOIN));//No I18N
		if (isListPage)
		{
			sq.setCriteria(new Criteria(new Column("Widget", "WIDGETID"), Long.valueOf(id), 0));//No I18N
		}
		else
		{
			sq.addSelectColumn(new Column("WidgetAssociation", "*"));//No I18N
			sq.addJoin(new Join("Widget", "WidgetAssociation", new String[] {"WIDGETID"}, new String[] {"WIDGETID"}, Join.INNER_JOIN));//No I18N
			sq.setCriteria(new Criteria(new Column("WidgetAssociation", "ASSOCIATIONID"), Long.valueOf(id), 0));//No I18N
		}
		return DataAccess.get(sq);
	}
}
