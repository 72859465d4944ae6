package com.adventnet.me.opmanager.aiops.ziabot.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.aiops.ziabot.model.ZiaBotModel;
import com.adventnet.me.opmanager.aiops.ziabot.model.ZiaFormFields;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The replies of the chat bot as the client draws them ("type": text, grid, summary, options or
 * form, with "status" success or error), and the alarm list of the device chosen in the chat.
 */
public class ZiaBotActionUtil
{
	/** Severity of a cleared alarm. */
	static final int CLEAR_SEVERITY = 5;

	/** Alarms listed at most when the chat gives no limit. */
	static final int DEFAULT_LIMIT = 100;

	private static final ZiaBotActionUtil INSTANCE = new ZiaBotActionUtil();

	public static ZiaBotActionUtil getInstance()
	{
		return INSTANCE;
	}

	private static JSONObject reply(String type, String status)
	{
		return new JSONObject().put("type", type).put("status", status);//No I18N
	}

	public JSONObject generateErrorResponse()
	{
		return reply("text", "error").put("message", NmsUtil.GetString("webclient.general.unknownerror"));//No I18N
	}

	public JSONObject generateTextTypeResponse(String message)
	{
		return generateTextTypeResponse(message, "success");//No I18N
	}

	public JSONObject generateTextTypeResponse(String message, String status)
	{
		return reply("text", status).put("message", message);//No I18N
	}

	/** A table named name, one row per element. */
	public JSONObject generateGridTypeResponse(String name, JSONArray rows)
	{
		return reply("grid", "success").put("name", name).put("data", rows);//No I18N
	}

	public JSONObject generateSummaryTypeResponse(JSONObject data)
	{
		return reply("summary", "success").put("data", data);//No I18N
	}

	/** A summary of kind type (summary, text) named name, of the device. */
	public JSONObject generateSummaryTypeResponse(JSONObject data, String type, String name, String device)
	{
		return reply(type, "success").put("name", name).put("device", device).put("data", data);//No I18N
	}

	/** Options the chat answers with; each has an id and a label. */
	public JSONObject generateOptionTypeResponse(JSONArray options)
	{
		return reply("options", "success").put("options", options);//No I18N
	}

	public JSONObject generateFormTypeResponse(String formName, JSONArray fields)
	{
		return reply("form", "success").put("name", formName).put("fields", fields);//No I18N
	}

	/** The field errors of a submitted form (each with fieldName and errorMessage). */
	public JSONObject addErrorResponse(List<JSONObject> fieldErrors)
	{
		return new JSONObject().put("message_type", "form_error").put("errors", new JSONArray(fieldErrors));//No I18N
	}

	/** The fields of the form of the bot's flow file; empty when the bot is off or has no such form. */
	public List<ZiaFormFields> getFormFields(String formName)
	{
		ZiaBotModel model = ZiaBotUtil.getInstance().getZiaBotModel();
		return model != null ? model.getFormFields(formName) : Collections.<ZiaFormFields>emptyList();
	}

	/**
	 * The alarms of the device chosen in the chat (memory key select_device), newest first, as a
	 * grid (type "list") or as options to choose an alarm from (type "options"). Filters:
	 * isAcknowledge ("true" only acknowledged, "false" only not acknowledged), viewId
	 * "ActiveAlarms" (not cleared), limit.
	 */
	public JSONObject getAlarmDetailsOfDevice(Map memoryMap, String type, Map<String, String> filters)
	{
		Object device = memoryMap != null ? memoryMap.get("select_device") : null;//No I18N
		if (device == null)
		{
			return generateErrorResponse();
		}
		StringBuilder sql = new StringBuilder("SELECT ID, ENTITY, SEVERITY, MMESSAGE, MODTIME, WHO FROM Alert WHERE SOURCE = ?");//No I18N
		List<Object> params = new ArrayList<Object>();
		params.add(String.valueOf(device));
		if (filters != null && "true".equalsIgnoreCase(filters.get("isAcknowledge")))//No I18N
		{
			sql.append(" AND WHO IS NOT NULL AND WHO <> ''");//No I18N
		}
		else if (filters != null && "false".equalsIgnoreCase(filters.get("isAcknowledge")))//No I18N
		{
			sql.append(" AND (WHO IS NULL OR WHO = '')");//No I18N
		}
		if (filters != null && "ActiveAlarms".equals(filters.get("viewId")))//No I18N
		{
			sql.append(" AND SEVERITY <> ?");//No I18N
			params.add(CLEAR_SEVERITY);
		}
		sql.append(" ORDER BY MODTIME DESC");//No I18N
		int limit = DEFAULT_LIMIT;
		try
		{
			if (filters != null && filters.get("limit") != null)//No I18N
			{
				limit = Math.max(1, Integer.parseInt(filters.get("limit")));//No I18N
			}
		}
		catch (NumberFormatException e)
		{
			limit = DEFAULT_LIMIT;
		}
		JSONArray alarms = new JSONArray();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString()))
		{
			for (int i = 0; i < params.size(); i++)
			{
				ps.setObject(i + 1, params.get(i));
			}
			ps.setMaxRows(limit);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					if ("options".equals(type))//No I18N
					{
						// the alarm's numeric id, which the alarm actions resolve (FaultMgr.getEntityForAlarm)
						alarms.put(new JSONObject().put("id", String.valueOf(rs.getLong(1))).put("text", rs.getString(4)));//No I18N
					}
					else
					{
						alarms.put(new JSONObject().put("id", rs.getLong(1)).put("entity", rs.getString(2)).put("severity", rs.getInt(3))//No I18N
								.put("message", rs.getString(4)).put("modTime", rs.getLong(5)).put("acknowledgedBy", rs.getString(6) != null ? rs.getString(6) : ""));//No I18N
					}
				}
			}
		}
		catch (Exception e)
		{
			com.adventnet.me.opmanager.utils.OpManagerLogger.ZIA_ERR.fail("ZiaBotActionUtil.getAlarmDetailsOfDevice :: " + device, e);//No I18N
			return generateErrorResponse();
		}
		if (alarms.length() == 0)
		{
			return generateTextTypeResponse(NmsUtil.GetString("webclient.api.listalarms.notfound"));//No I18N
		}
		return "options".equals(type) ? generateOptionTypeResponse(alarms) : generateGridTypeResponse("AlarmsList", alarms);//No I18N
	}
}
