/*
 * Holds a report's time range and chart settings in public fields, plus a time-zone string and an
 * untyped key/value map. The defaults describe an hourly report: format "HH", HOURLY_BASIS and the
 * hourly table. xAxisLabel comes from the "Time" key of the resource bundle for NetFlowUtil's
 * locale. put, get and getInt give access to the map; getInt returns -1 for a missing or
 * non-Integer value.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class TimeObject {
	private String locale = NetFlowUtil.Localevalue;
		/**
		 * The bundle is loaded each time an instance is created, so a missing bundle or "Time" key
		 * makes construction throw.
		 */
		Locale localeObj = new Locale(locale);
		ResourceBundle bundle = ResourceBundle.getBundle(
					"resources/ApplicationResources", localeObj);		
	private HashMap row = new HashMap();
	public static final int UNKNOWN = -1;
	public static final int HOURLY_BASIS = 1;
	public static final int DAILY_BASIS = 2;
	public static final int DATE_BASIS = 3;
	public static final String HOURLY_TABLE = "ElementAvailabilityHourly";
	public static final String DAILY_TABLE = "ElementAvailabilityDaily";
	/**
	 * Used for summary report specifies the time range object
	 */
	public String timeRange = null;

	public Timestamp startTime;

	public Timestamp endTime;

	public String timeFormat = "HH";

	public int reportPeriod = HOURLY_BASIS;

	public String xAxisLabel =  bundle.getString("Time");

	public String groupSuffix= "";
	/**
	 * Label describing the time range 'startTime' - 'endTime'
	 */
	public String subTitle = "";

	public String tableName = "ElementAvailabilityHourly";
	
	public List tablesList;


	public int groupID = 17;

	public String reportGroup = null;

	public String[] additionalGroups = null;

	public String userName = null;
	
	public int timeUnit = Calendar.HOUR_OF_DAY;
	
	private String tZone = null;
	public TimeObject(String tZone){
		this.tZone = tZone;
	}

	public TimeObject(Timestamp stTimeArg, Timestamp endTimeArg, String tZone) {
		this.startTime = stTimeArg;
		this.endTime = endTimeArg;
		this.tZone = tZone;
	}

	public String getTimeZone(){
		return tZone;
	}
	 
	public void setTimeZone(String tZone){
		this.tZone = tZone;
	}
	public Object get(String key) {
		return row.get(key);
	}

	/**
	 * For example, after put("timeUnit", 12) this returns 12; a stored String or an absent key
	 * returns -1.
	 */
	public int getInt(String key) {
		Object obj = row.get(key);
		try {
			if (obj instanceof Integer)
				return ((Integer) obj).intValue();
			else
				return -1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}

	public void put(String key, Object value) {
		row.put(key, value);
	}

	/**
	 * Boxes the int as an Integer so getInt recognizes it on the way back.
	 */
	public void put(String key, int i) {
		try {
			row.put(key, new Integer(i));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
