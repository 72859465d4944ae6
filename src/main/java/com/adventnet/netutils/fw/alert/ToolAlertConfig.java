package com.adventnet.netutils.fw.alert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The alert types of one tool that send a mail or a syslog message when they occur (table
 * AlertTypeConfig: TOOL_ID, FEATURE_ID, ALERT_TYPE, EMAIL_ENABLED, SYSLOG_ENABLED).
 */
abstract class ToolAlertConfig
{
	private static final Logger LOGGER = Logger.getLogger(ToolAlertConfig.class.getName());

	private final String toolId;

	ToolAlertConfig(String toolId)
	{
		this.toolId = toolId;
	}

	/** True when the alert type is set to send by the channel ("EMAIL_ENABLED" or "SYSLOG_ENABLED"). */
	public boolean isSelectedFor(String alertType, String channel)
	{
		try
		{
			Criteria criteria = new Criteria(new Column("AlertTypeConfig", "TOOL_ID"), toolId, 0).and(new Criteria(new Column("AlertTypeConfig", "ALERT_TYPE"), alertType, 0));
			DataObject dobj = DataAccess.get("AlertTypeConfig", criteria);
			Iterator rows = dobj.getRows("AlertTypeConfig");
			while (rows.hasNext())
			{
				Object flag = ((Row) rows.next()).get(channel);
				if (flag != null && Boolean.parseBoolean(flag.toString()))
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the alert settings of " + toolId, ex);
		}
		return false;
	}

	/** True when the alert type of the feature ("IPAM", "IPV6", "DHCP") is set to send by the channel. */
	public boolean isSelectedFor(String featureId, String alertType, String channel)
	{
		try
		{
			Criteria criteria = new Criteria(new Column("AlertTypeConfig", "TOOL_ID"), toolId, 0).and(new Criteria(new Column("AlertTypeConfig", "FEATURE_ID"), featureId, 0)).and(new Criteria(new Column("AlertTypeConfig", "ALERT_TYPE"), alertType, 0));
			DataObject dobj = DataAccess.get("AlertTypeConfig", criteria);
			Row row = dobj.getRow("AlertTypeConfig");
			Object flag = row == null ? null : row.get(channel);
			return flag != null && Boolean.parseBoolean(flag.toString());
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the alert settings of " + toolId, ex);
			return false;
		}
	}

	/** The alert types set to send by mail or syslog, separated by commas ("" when none). */
	public String getOnlySelectedAlerts()
	{
		List<String> types = new ArrayList<String>();
		try
		{
			DataObject dobj = DataAccess.get("AlertTypeConfig", new Criteria(new Column("AlertTypeConfig", "TOOL_ID"), toolId, 0));
			Iterator rows = dobj.getRows("AlertTypeConfig");
			while (rows.hasNext())
			{
				Row row = (Row) rows.next();
				boolean mail = row.get("EMAIL_ENABLED") != null && Boolean.parseBoolean(row.get("EMAIL_ENABLED").toString());
				boolean syslog = row.get("SYSLOG_ENABLED") != null && Boolean.parseBoolean(row.get("SYSLOG_ENABLED").toString());
				String type = String.valueOf(row.get("ALERT_TYPE"));
				if ((mail || syslog) && !types.contains(type))
				{
					types.add(type);
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the alert settings of " + toolId, ex);
		}
		return String.join(",", types);
	}

	/**
	 * Stores the alert types of the feature that the request selects: the parameters
	 * "emailAlerts" and "syslogAlerts" list them (several values or separated by commas); the
	 * feature's other types are switched off.
	 */
	public void updateAlertDetails(String featureId, String tool, HttpServletRequest request)
	{
		List<String> mail = getValues(request, "emailAlerts");
		List<String> syslog = getValues(request, "syslogAlerts");
		try
		{
			Criteria criteria = new Criteria(new Column("AlertTypeConfig", "TOOL_ID"), tool, 0).and(new Criteria(new Column("AlertTypeConfig", "FEATURE_ID"), featureId, 0));
			DataAccess.getTransactionManager().begin();
			DataAccess.delete("AlertTypeConfig", criteria);
			List<String> types = new ArrayList<String>(mail);
			for (String type : syslog)
			{
				if (!types.contains(type))
				{
					types.add(type);
				}
			}
			if (types.isEmpty())
			{
				DataAccess.getTransactionManager().commit();
				return;
			}
			DataObject dobj = DataAccess.constructDataObject();
			for (String type : types)
			{
				Row row = new Row("AlertTypeConfig");
				row.set("TOOL_ID", tool);
				row.set("FEATURE_ID", featureId);
				row.set("ALERT_TYPE", type);
				row.set("EMAIL_ENABLED", Boolean.valueOf(mail.contains(type)));
				row.set("SYSLOG_ENABLED", Boolean.valueOf(syslog.contains(type)));
				dobj.addRow(row);
			}
			DataAccess.add(dobj);
			DataAccess.getTransactionManager().commit();
		}
		catch (Exception ex)
		{
			try
			{
				DataAccess.getTransactionManager().rollback();
			}
			catch (Exception rollbackEx)
			{
				LOGGER.log(Level.WARNING, "Cannot roll back the alert settings of " + tool + " " + featureId, rollbackEx);
			}
			LOGGER.log(Level.WARNING, "Cannot store the alert settings of " + tool + " " + featureId, ex);
		}
	}

	private static List<String> getValues(HttpServletRequest request, String name)
	{
		List<String> values = new ArrayList<String>();
		String[] params = request.getParameterValues(name);
		if (params == null)
		{
			return values;
		}
		for (String param : params)
		{
			for (String value : param.split(","))
			{
				if (value.trim().length() > 0 && !values.contains(value.trim()))
				{
					values.add(value.trim());
				}
			}
		}
		return values;
	}
}
