/*
 * Provides web-layer helpers for IP SLA pages: joining map keys, map values, lists or arrays into
 * delimited strings, and turning a time selection into a TimeObject. The request-based
 * getTimeObject stores the "TimeFrame" parameter in the session and maps it to a period code. It
 * then delegates to IpslaReportsGenerator.getTimeObject with the session's "userTimeZone". The
 * three-argument getTimeObject computes start and end timestamps and a subtitle, and for multi-day
 * periods also the chart format, axis label, report period and table name. Custom ranges are sized
 * with getTimeDistributionType.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class IpslaWebClientUtil {
	private static IpslaWebClientUtil webUtil=null;

	public static Logger sysout = Logger.getLogger("systemprint");
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	/**
	 * Lazily creates the instance on first call; every method here is static, so the instance
	 * holds no state.
	 */
	public static IpslaWebClientUtil getInstance(){
		if(webUtil == null){
			webUtil = new IpslaWebClientUtil();
		}
		return webUtil;
	}
	
	public  static String getValuesAsString(Map map, String prefix, String delim){
		Object[] arr = map.values().toArray();
		return getArrayAsString(arr, prefix, delim);
	}
	
	public  static String getValuesAsString(Map map, String delim){
		Object[] arr = map.values().toArray();
		return getArrayAsString(arr, delim);
	}
	
	public  static String getKeysAsString(Map map, String delim){
		Object[] arr = map.keySet().toArray();
		return getArrayAsString(arr, delim);
	}
	
	public  static String getArrayAsString(List list, String delim){
		return getArrayAsString(list.toArray(), delim);
	}
	public static String getArrayAsString(Object[] arr, String delim){
		return getArrayAsString(arr, null, delim);
	}
	
	 /**
	  * Each element gets the prefix and every element but the last is followed by delim. For
	  * example, ["a","b","c"] with prefix "x" and delim "," gives "xa,xb,xc". An empty array gives
	  * "", and null elements appear as "null".
	  */
	 public static String getArrayAsString(Object[] arr,  String prefix, String delim) {
		if (prefix == null) {
			prefix = "";
		}
		String toRet = "";
		int size = arr.length;
		for (int j = 0; j < size; j++) {
			if ((j + 1) == size) {
				toRet += prefix +(arr[j]);
			} else {
				toRet += prefix + (arr[j]) + delim;
			}
		}
		return toRet;
	}	
	
	public static TimeObject getTimeObject(HttpServletRequest request){
		// Falls back to "32" (last hour) when no time frame is stored, the stored value is empty,
		// or it matches none of the names below.
		String period = "32";
		HttpSession session=request.getSession();			
		// A time frame sent with the request is kept in the session, so later requests without the
		// parameter reuse it.
		if(request.getParameter("TimeFrame")!= null)
			session.setAttribute("ipslaTimeFrame", request.getParameter("TimeFrame"));
		if(session.getAttribute("ipslaTimeFrame")!= null && !"".equalsIgnoreCase((String)session.getAttribute("ipslaTimeFrame"))){
		// Names match case-insensitively; for example "weekly" gives "9" and "6hour" gives "31".
		if(((String)session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Today"))
			period = "6";
		else if(((String)session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("6Hour"))
			period = "31";		
		else if(((String)session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Daily"))
			period = "3";
		else if(((String)session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Yesterday"))
			period = "7";
		else if(((String)session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Weekly"))
			period = "9";	
		else if(((String)session.getAttribute("ipslaTimeFrame")).equalsIgnoreCase("Monthly"))
			period = "11";

		}		
		return IpslaReportsGenerator.getTimeObject(period,(String)session.getAttribute("userTimeZone"));	

	}
	
	 public static TimeObject getTimeObject(String period,TimeObject custom_timeObj, String timeZone) {
			TimeObject toRet = new TimeObject(timeZone); 
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
			sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
			Date currDate = new Date(System.currentTimeMillis());
			// Copies the current time to whole seconds in the JVM's default zone, dropping
			// milliseconds; daystart is used only by period "5".
			Date startDate = new Date(currDate.getYear(), currDate
					.getMonth(), currDate.getDate(),currDate
					.getHours(),currDate.getMinutes(),currDate
					.getSeconds());
				
			long daystart = startDate.getTime();
			Timestamp startTime = null;
			Timestamp endTime = null;
			String timeLabel = null;
			// Periods that do not set a unit, such as "32" or "6", keep MINUTE.
			int timeUnit = Calendar.MINUTE;
			long startTimeFull = 0, endTimeFull = 0;
					
			endTime = new Timestamp(System.currentTimeMillis());
			// period codes: 32 last hour, 31 last 6 hours, 16 last 12 hours, 3 last 24 hours,
			// 6 today, 7 yesterday, 4 last 7 days, 8 this week, 9 past 7 days,
			// 5 last 30 days, 10 this month, 11 past 30 days, 23 custom
					if (period.equals("32")) {
				startTime = new Timestamp(System.currentTimeMillis()- (60 * 60 * 1000L));
				timeLabel = "Last hour";
			}else if (period.equals("31")) {
				startTime = new Timestamp(System.currentTimeMillis()- 6*(60 * 60 * 1000L));
				timeLabel = "Last 6  hours";
			} else if (period.equals("16")) {
				startTime = new Timestamp(System.currentTimeMillis()- 12*(60 * 60 * 1000L));
				timeLabel = "Last 12  hours";
			} else if (period.equals("3")) {
				startTime = new Timestamp(System.currentTimeMillis()- 23*(60 * 60 * 1000L));
				timeLabel = "Last 24  hours";
			} else if (period.equals("6")) {
				Vector mytime = TimeZoneUtil.getToday(timeZone);
				Date dateStart = (Date) mytime.get(1);
				// Rounds down to a whole minute, e.g. 90,061,500 ms becomes 90,060,000 ms.
				long dayStart = (dateStart.getTime() / (1000L * 60)) * (1000L * 60);
				startTimeFull = dayStart;
				endTimeFull = System.currentTimeMillis();
				startTime = new Timestamp(startTimeFull);
				endTime = new Timestamp(endTimeFull);
				timeLabel = "Today (" + sdf.format(startTime) + ")";

			} else if (period.equals("7")) {
				Vector mytime = TimeZoneUtil.getToday(timeZone);
				Date dateStart = (Date) mytime.get(1);
				long dayStart = (dateStart.getTime() / (1000L * 60)) * (1000L * 60);
				startTimeFull = dayStart - 24 * (60 * 60 * 1000L);
				// Yesterday ends one minute before today's start, so the range runs from 00:00 to
				// 23:59.
				endTimeFull = dayStart - (60 * 1000L);
				startTime = new Timestamp(startTimeFull);
				endTime = new Timestamp(endTimeFull);
				timeLabel = "Yesterday (" + sdf.format(startTime) + ")";

			} else if (period.equals("4")) {
				Calendar cal_tday = Calendar.getInstance();
				cal_tday.setTimeZone(TimeZone.getTimeZone(timeZone)); 
				// Only the hour and minute are reset to 0:00; seconds and milliseconds keep the
				// current values.
				cal_tday.set(cal_tday.get(Calendar.YEAR),cal_tday.get(Calendar.MONTH),cal_tday.get(Calendar.DAY_OF_MONTH), 0, 0);
				long startDay = cal_tday.getTime().getTime();	

				startTime = new Timestamp(startDay);
				// Moves back six calendar days, so the range covers today plus the six days before
				// it.
				startTime.setDate(startTime.getDate() - 6);
				cal_tday.set(cal_tday.get(Calendar.YEAR),cal_tday.get(Calendar.MONTH),cal_tday.get(Calendar.DAY_OF_MONTH), 23, 59);
				endTime = new Timestamp(cal_tday.getTime().getTime());
				toRet.timeFormat = "EEE";
				toRet.xAxisLabel = "Time (day)";
				toRet.reportPeriod = 2;
				toRet.tableName = "ElementAvailabilityDaily";
				timeLabel = "Last 7 days (" + sdf.format(startTime) + " to "+ sdf.format(endTime) + ")";
				timeUnit = Calendar.HOUR;
			} else if (period.equals("8")) {
				long[] toSet = TimeZoneUtil.getThisWeek(timeZone);
				startTime = new Timestamp(toSet[0]);
				endTime = new Timestamp(toSet[1]);
				toRet.timeFormat = "EEE";
				toRet.xAxisLabel = "Time (day)";
				toRet.reportPeriod = 2;
				toRet.tableName = "ElementAvailabilityDaily";
				timeLabel = "This week (" + sdf.format(startTime) + " to "
						+ sdf.format(endTime) + ")";
				timeUnit = Calendar.DATE;
			} else if (period.equals("9")) {
				startTime = new Timestamp(System.currentTimeMillis()
						- (7 * 24 * 60 * 60 * 1000L));
				endTime = new Timestamp(System.currentTimeMillis());
				toRet.timeFormat = "EEE";
				toRet.xAxisLabel = "Time (day)";
				toRet.reportPeriod = 2;
				toRet.tableName = "ElementAvailabilityDaily";
				timeLabel = "Last 7 days (" + sdf.format(startTime) + " to "
						+ sdf.format(endTime) + ")";
				timeUnit = Calendar.DATE;
			} else if (period.equals("5")) {
				startTimeFull = daystart - (30 * 24 * 60 * 60 * 1000L);
				endTimeFull = daystart;
				startTime = new Timestamp(startTimeFull);
				endTime = new Timestamp(endTimeFull);
				toRet.timeFormat = "dd";
				toRet.xAxisLabel = "Time (date)";
				toRet.reportPeriod = 3;
				toRet.tableName = "ElementAvailabilityDaily";
				timeLabel = "Last 30 days (" + sdf.format(startTime) + " to "
						+ sdf.format(endTime) + ")";
				timeUnit = Calendar.DATE;
			} else if (period.equals("10")) {
				long[] toSet = TimeZoneUtil.getThisMonth(timeZone);
				startTime = new Timestamp(toSet[0]);
				endTime = new Timestamp(toSet[1]);
				toRet.timeFormat = "dd";
				toRet.xAxisLabel = "Time (date)";
				toRet.reportPeriod = 3;
				toRet.tableName = "ElementAvailabilityDaily";
				timeLabel = "This month (" + sdf.format(startTime) + " to "+ sdf.format(endTime) + ")";
				timeUnit =  Calendar.DATE;
			} else if (period.equals("11")) {
				startTimeFull = System.currentTimeMillis() - (30 * 24 * 60 * 60 * 1000L);
				endTimeFull = System.currentTimeMillis();
				startTime = new Timestamp(startTimeFull);
				endTime = new Timestamp(endTimeFull);
				toRet.timeFormat = "dd";
				toRet.xAxisLabel = "Time (date)";
				toRet.reportPeriod = 3;
				toRet.tableName = "ElementAvailabilityDaily";
				timeLabel = "Last month (" + sdf.format(startTime) + " to "
						+ sdf.format(endTime) + ")";
				timeUnit = Calendar.DATE;
			} else if (period.equals("23")) {
				// custom_timeObj must be non-null for period "23"; its timestamps are used as
				// given.
				startTime = custom_timeObj.startTime;
				endTime = custom_timeObj.endTime;
				// A span of more than a day gives type 1, which uses the hourly time format and
				// DATE as the time unit.
				int type = getTimeDistributionType(startTime, endTime);
				switch (type) {
				case 0:
					toRet.timeFormat = "mm";
					timeUnit = Calendar.HOUR_OF_DAY;
					toRet.xAxisLabel = "Time (minute)";
					break;
				case 1:
					toRet.timeFormat = "HH";
					timeUnit = Calendar.DATE;
					toRet.xAxisLabel = "Time (hour)";
					break;
				case 3:
					toRet.timeFormat = "dd";
					timeUnit = Calendar.MONTH;
					toRet.xAxisLabel = "Time (day)";
					break;
				case 4:
					// A span of more than a year yields null rather than a TimeObject, so callers
					// must handle null.
					return null;
				default:
					break;
				}
				timeLabel = "At (" + sdf.format(startTime) + " to "
						+ sdf.format(endTime) + ")";
			}
					
					
			// For an unknown period code, startTime and subTitle stay null while endTime is the
			// current time.
			toRet.subTitle = timeLabel;
			toRet.startTime = startTime;
			toRet.endTime = endTime;
			// The unit is stored in the row map as an Integer, not in the public timeUnit field,
			// so readers need getInt("timeUnit").
			toRet.put("timeUnit", timeUnit);
			return toRet;
		}
		// returns 4 for more than a year, 3 for more than a month, 1 for more than a day, else 0
		private static int getTimeDistributionType(Timestamp startDate,
		Timestamp endDate) {
		// Takes the absolute difference in whole milliseconds and divides by 86,400,000, keeping
		// two decimals rounded down. For example, 36 hours gives 1.50, which is over one day, so
		// the result is 1; exactly 24 hours gives 1.00 and returns 0. The value 2 is never
		// returned.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startDate.getTime());
		int month1 = cal.get(Calendar.MONTH);
		int date1 = cal.get(Calendar.DATE);
		int year1 = cal.get(Calendar.YEAR);
		long date1long = cal.getTime().getTime();
		cal.setTimeInMillis(endDate.getTime());
		int month2 = cal.get(Calendar.MONTH);
		int date2 = cal.get(Calendar.DATE);
		int year2 = cal.get(Calendar.YEAR);
		long date2long = cal.getTime().getTime();
		int aMonth = 31;
		int aYear = 365;
		int aWeek = 7;
		int aDay = 1;
		long days = 1;
		float daysF = 1;
		if (date1long > date2long) {
			daysF = BigDecimal.valueOf(date1long - date2long).divide(
				BigDecimal.valueOf(1000 * 60 * 60 * 24), 2,
				BigDecimal.ROUND_DOWN).floatValue();
		} else {
			daysF = BigDecimal.valueOf(date2long - date1long).divide(
				BigDecimal.valueOf(1000 * 60 * 60 * 24), 2,
				BigDecimal.ROUND_DOWN).floatValue();
		}
		// The comparisons are strict, so exactly 365 days gives 3 and 400 days gives 4; exactly 31
		// days gives 1 and 40 days gives 3.
		if (daysF > aYear) {
			return 4;
		} else if (daysF > aMonth) {
			return 3;
		} else if (daysF > aDay) {
			return 1;
		}
		return 0;
		}
}
