package com.adventnet.netutils.fw;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The alerts of all tools of the module in one list (GlobalAlertView), each linked to the tool's own
 * alert row through the tool's mapping table (such as GlobalAlertToSPM), and the alert history
 * settings of each tool (AlertCountConfig).
 */
public class GlobalAlertPersist
{
	private static final Logger LOGGER = Logger.getLogger(GlobalAlertPersist.class.getName());

	/**
	 * Adds the alert to the DataObject (written with it by the caller): a GlobalAlertView row and,
	 * when a mapping table is given, its row linking the alert to the tool's alert ALERTID.
	 */
	public static DataObject addAlertIntoGlobalAlert(DataObject data, String toolId, String description, String i18nKey, String i18nArgs, String alertType, long time, String mappingTable, Object toolAlertId) throws Exception
	{
		Row alert = new Row("GlobalAlertView");
		alert.set("TOOL_ID", toolId);
		alert.set("DESCRIPTION", description);
		alert.set("DESCRIPTION_I18NKEY", i18nKey);
		alert.set("DESCRIPTION_I18NARGS", i18nArgs);
		alert.set("ALERT_TYPE", alertType);
		alert.set("TIME", Long.valueOf(time));
		data.addRow(alert);
		if (mappingTable != null)
		{
			Row mapping = new Row(mappingTable);
			mapping.set("ID", alert.get("ID"));
			mapping.set("ALERTID", toolAlertId);
			data.addRow(mapping);
		}
		return data;
	}

	/** The tool's alert history settings: "COUNT" (alerts kept) and "HISTORY_STATUS"; empty when not set. */
	public static Map getAlertHistory(String toolId)
	{
		Map map = new HashMap();
		try
		{
			DataObject dobj = DataAccess.get("AlertCountConfig", new Criteria(new Column("AlertCountConfig", "TOOL_ID"), toolId, 0));
			Row row = dobj.getRow("AlertCountConfig");
			if (row != null)
			{
				map.put("COUNT", row.get("COUNT"));
				map.put("HISTORY_STATUS", row.get("HISTORY_STATUS"));
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the alert history settings of " + toolId, ex);
		}
		return map;
	}

	/** Stores the request's "COUNT" and "HISTORY_STATUS" as the tool's alert history settings. */
	public static void updateAlertHistoryConf(HttpServletRequest request, String toolId)
	{
		String count = request.getParameter("COUNT");
		String status = request.getParameter("HISTORY_STATUS");
		try
		{
			DataObject dobj = DataAccess.get("AlertCountConfig", new Criteria(new Column("AlertCountConfig", "TOOL_ID"), toolId, 0));
			Row row = dobj.getRow("AlertCountConfig");
			boolean isNew = row == null;
			if (isNew)
			{
				row = new Row("AlertCountConfig");
				row.set("TOOL_ID", toolId);
			}
			if (count != null && count.trim().matches("\\d+"))
			{
				row.set("COUNT", Integer.valueOf(count.trim()));
			}
			if (status != null)
			{
				row.set("HISTORY_STATUS", status.trim());
			}
			if (isNew)
			{
				dobj.addRow(row);
				DataAccess.add(dobj);
			}
			else
			{
				DataAccess.update(row);
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot store the alert history settings of " + toolId, ex);
		}
	}

	/**
	 * The alert types the tool has raised (GlobalAlertView ALERT_TYPE) with their sound setting,
	 * which is the default one ("default") for each: columns ALERT_TYPE and SOUND.
	 */
	public static TableModel getDefalutSoundConfigTableModel(String toolId)
	{
		DefaultTableModel model = new DefaultTableModel(new Object[] {"ALERT_TYPE", "SOUND"}, 0);
		try
		{
			DataObject dobj = DataAccess.get("GlobalAlertView", new Criteria(new Column("GlobalAlertView", "TOOL_ID"), toolId, 0));
			TreeSet types = new TreeSet();
			for (Iterator it = dobj.getRows("GlobalAlertView"); it.hasNext();)
			{
				Object type = ((Row) it.next()).get("ALERT_TYPE");
				if (type != null)
				{
					types.add(String.valueOf(type));
				}
			}
			for (Object type : types)
			{
				model.addRow(new Object[] {type, "default"});
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the alert types of " + toolId, ex);
		}
		return model;
	}
}
