package com.adventnet.me.opmanager.networkpath.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.ThresholdObject;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Alarms and thresholds of the links of network paths.
 */
public class NetworkPathAPIUtil
{
	static final int CLEAR_SEVERITY = 5;

	private static final NetworkPathAPIUtil INSTANCE = new NetworkPathAPIUtil();

	public static NetworkPathAPIUtil getInstance()
	{
		return INSTANCE;
	}

	/** Alarms of the source with the alarm codes: entity to its "Severity" and "AlarmCode". */
	public Map<String, Map<String, String>> getLinksAlerts(String source, List<String> alarmCodes)
	{
		Map<String, Map<String, String>> alerts = new HashMap<String, Map<String, String>>();
		try
		{
			Criteria crit = new Criteria(Column.getColumn("Alert", "SOURCE"), source, QueryConstants.EQUAL)//No I18N
					.and(new Criteria(Column.getColumn("Alert", "ALARMCODE"), alarmCodes.toArray(new String[0]), QueryConstants.IN));//No I18N
			DataObject dobj = DataAccess.get("Alert", crit);//No I18N
			if (dobj == null || dobj.isEmpty())
			{
				return alerts;
			}
			Iterator it = dobj.getRows("Alert");//No I18N
			while (it.hasNext())
			{
				Row row = (Row) it.next();
				Map<String, String> alert = new HashMap<String, String>();
				alert.put("Severity", String.valueOf(row.get("SEVERITY")));//No I18N
				alert.put("AlarmCode", String.valueOf(row.get("ALARMCODE")));//No I18N
				alerts.put(String.valueOf(row.get("ENTITY")), alert);//No I18N
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "NetworkPathAPIUtil.getLinksAlerts: cannot read the link alarms of " + source, e);//No I18N
		}
		return alerts;
	}

	/**
	 * Checks the value against the thresholds (severity to threshold, most severe first). The
	 * first one violated gives "severity", "message" and "thresholdValue". When none is violated
	 * the severity is clear (5), and "rearm" is set when the value is back past the rearm value of
	 * the most severe threshold. "clsMessage" is the clear message of the most severe threshold.
	 * A missing value violates nothing and does not rearm.
	 */
	public Map computeThresholdAndGetEventMessage(Double value, Map<Integer, ThresholdObject> thresholds)
	{
		Map result = new HashMap();
		result.put("severity", CLEAR_SEVERITY);//No I18N
		ThresholdObject first = null;
		for (Map.Entry<Integer, ThresholdObject> entry : thresholds.entrySet())
		{
			ThresholdObject tobj = entry.getValue();
			if (first == null)
			{
				first = tobj;
				result.put("clsMessage", tobj.getClrMessage());//No I18N
			}
			if (value != null && isViolated(value, tobj.getThresholdType(), tobj.getThresholdValue()))
			{
				result.put("severity", entry.getKey());//No I18N
				result.put("message", tobj.getMessage());//No I18N
				result.put("thresholdValue", tobj.getThresholdValue());//No I18N
				return result;
			}
		}
		if (first != null && value != null && isRearmed(value, first.getThresholdType(), first.getRearmValue()))
		{
			result.put("rearm", Boolean.TRUE);//No I18N
			result.put("message", first.getClrMessage());//No I18N
			result.put("thresholdValue", first.getRearmValue());//No I18N
		}
		return result;
	}

	/** max: above the threshold; min: below it; equal: at it. */
	static boolean isViolated(double value, String type, double threshold)
	{
		if ("min".equalsIgnoreCase(type))//No I18N
		{
			return value < threshold;
		}
		if ("equal".equalsIgnoreCase(type))//No I18N
		{
			return value == threshold;
		}
		return value > threshold;
	}

	/** max: below the rearm value; min: above it; equal: not at it. */
	static boolean isRearmed(double value, String type, double rearm)
	{
		if ("min".equalsIgnoreCase(type))//No I18N
		{
			return value > rearm;
		}
		if ("equal".equalsIgnoreCase(type))//No I18N
		{
			return value != rearm;
		}
		return value < rearm;
	}
}
