package com.adventnet.nms.poll;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A threshold checked on polled values: for numeric ones (kind "long" or "percentage") the
 * value and rearm value with the type of comparison (max, min, equal); for textual ones the
 * allowed and disallowed values. A THRESHOLD element of the threshold conf file gives its
 * settings as attributes.
 */
public class ThresholdObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Hashtable attrs;

	/** A threshold of the attributes of a THRESHOLD element. */
	public ThresholdObject(Hashtable attributes)
	{
		this.attrs = attributes == null ? new Hashtable() : new Hashtable(attributes);
	}

	private String get(String key, String dflt)
	{
		Object v = attrs.get(key);
		return v == null ? dflt : v.toString();
	}

	private int getInt(String key, int dflt)
	{
		String v = get(key, null);
		return v == null || v.trim().length() == 0 ? dflt : Integer.parseInt(v.trim());
	}

	private double getDouble(String key)
	{
		String v = get(key, null);
		return v == null || v.trim().length() == 0 ? 0d : Double.parseDouble(v.trim());
	}

	public String getName() { return get("name", null); }

	/** long, percentage or string (textual). */
	public String getKind() { return get("kind", "long"); }

	public String getMessage() { return get("message", ""); }

	public String getClrMessage() { return get("clrMessage", ""); }

	public boolean getSendClearStatus() { return !"false".equalsIgnoreCase(get("sendClear", "true")); }

	public String getCategory() { return get("category", "Threshold"); }

	/** max (alarm above the value), min (alarm below it) or equal. */
	public String getThresholdType() { return get("thresholdType", "max"); }

	public double getThresholdValue() { return getDouble("thresholdValue"); }

	public double getRearmValue() { return getDouble("rearmValue"); }

	public int getSeverity() { return getInt("severity", 1); }

	/** Unit of a percentage threshold's total, with the oid the total is read from. */
	public String getOidType() { return get("oidType", null); }

	public String getOidValue() { return get("oid", null); }

	public String getRearmTextualType() { return get("rearmTextualType", null); }

	public String getThresholdTextualType() { return get("thresholdTextualType", null); }

	public String getCheckNumeric() { return get("checkNumeric", "false"); }

	public String getRearmTextValue() { return get("rearmTextValue", null); }

	public String getThresholdTextValue() { return get("thresholdTextValue", null); }

	/** Values of a textual threshold that clear it, separated by commas. */
	public String getAllowedValues() { return get("allowed", null); }

	/** Values of a textual threshold that raise it, separated by commas. */
	public String getDisAllowedValues() { return get("disAllowed", null); }

	public int getTriggerSeverity() { return getInt("triggerSeverity", getSeverity()); }

	public int getResetSeverity() { return getInt("resetSeverity", 5); }

	/** "true" when the threshold is an adaptive one, checked against the forecast value. */
	public String isATEnabled() { return get("isATEnabled", "false"); }

	/** For an adaptive threshold, 1 for a deviation in percent of the forecast, 2 for an absolute one. */
	public String getDeviationType() { return get("deviationType", "2"); }
}
