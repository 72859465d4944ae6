/*
 * Keeps a single shared instance that reads and writes per-account report view settings and builds
 * the queries and counts behind the report widgets. A view's settings are one NCMUserViewDC row
 * plus a device-group row and either a predefined-time row or a custom-time row. getTimeDuration
 * turns a time choice into a "start,end" string of epoch milliseconds, which the settings methods
 * and constructTimeCriteria split on the comma. The trend map is seeded with one zero-filled entry
 * per day by getDateMap and then filled from raw SQL whose dialect depends on the configured
 * database. Other methods either return an unexecuted SelectQuery for the caller to run, or run it
 * through the shared Persistence or a pooled connection and return a DataObject or a count.
 */
package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * This util class is used for the Reports related actions, like fetching data from the tables related to Report module.
 */
public class ReportUtil {

    private static Logger logger = Logger.getLogger(ReportUtil.class.getName());
    /**
     * Lazily created by getInstance and then shared by every caller; the constructor is private,
     * so getInstance is the only way to get an instance.
     */
    private static ReportUtil reportUtil = null;
    public static boolean isHomeForNotEOLView = false;
    public static final String DEFAULT_DEVICEGROUP_NAME = "All Devices Group";
	public static final String SELECTQUERYID = "SELECTQUERYID_STR";
    /**
     * Cached after the first lookup in getDefaultDeviceGroupID and never cleared, so a later
     * rename of the default group is not seen while the class stays loaded.
     */
    private static Long default_dg_id = null;
	public static final String DEFAULT_PREDEFINED_TIME = "last_7_days";
	/**
	 * Shared static formatter whose pattern matches the slash form of custom dates accepted by
	 * getTimeDuration.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("MM/dd/yyyy");
    private static final String TABLEVIEWFORMAT = "Table";
	public static final String CSUID_KEY = "csUId";
    public static final String USER_ID_KEY = "userId";
    public static final String REPORT_ID_KEY = "report_id";
    public static final String EXPORT_TYPE_KEY = "export_type";

    /**
     * Set once in the constructor and used by every lookup, add and update in this class.
     */
    private Persistence persistence = null;
    /**
     * Static, yet reassigned by each construction; since getInstance constructs only once, in
     * practice it is set once.
     */
    private static DeviceChooserUtil deviceChooserUtil = null;
	/**
	 * Read once per instance; Boolean.parseBoolean yields false when the system property is absent
	 * or anything other than "true" in any case.
	 */
	boolean isStandAlone = Boolean.parseBoolean(System.getProperty("check.ncm.standalone"));

    /**
     * Both lookups can throw, and getInstance passes the exception on to its caller.
     */
    private ReportUtil() throws Exception {
        persistence = NCMLookupUtil.getInstance().getPersistence();
        deviceChooserUtil = DeviceChooserUtil.getInstance();
    }

    /**
     * Returns the instance of the ReportUtil class.
     * @return ReportUtil class.
     */
    public static ReportUtil getInstance() throws Exception {
        // The null check and the assignment are not synchronized, so two first calls that overlap
        // can each run the constructor.
        if (reportUtil == null) {
            reportUtil = new ReportUtil();
        }
        return reportUtil;
    }

    /**
     * Returns the ID of the default Device group.
     * @return
     * @throws Exception
     */
    public Long getDefaultDeviceGroupID() throws Exception {
        // Only the first call queries the database; later calls return the cached ID.
        if( default_dg_id == null ){
            // Looks the group up by its fixed name DEFAULT_DEVICEGROUP_NAME, passing comparator
            // code 0.
            Criteria cri = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"),DEFAULT_DEVICEGROUP_NAME,0);
            DataObject dobj = persistence.get("NCMDeviceGroup",cri);
            // If several groups matched, only the first row's ID is kept.
            default_dg_id = (Long) dobj.getFirstValue("NCMDeviceGroup", "DEVICE_GROUP_ID");
        }

        return default_dg_id;
    }

	/**
	 * Returns the time interval in milliseconds.
	 * @param map Predefined Time or start and end time
	 * @return start-time,end-time
	 * @throws Exception
	 */
	public String getTimeDuration(HashMap map) throws Exception {
        // IS_PREDEFINED must be present, because unboxing a missing value into the primitive
        // throws.
        boolean isPredefined = (Boolean) map.get("IS_PREDEFINED");
        String result_str = "";
        Calendar calendar = Calendar.getInstance();
        // Predefined keys are matched exactly and in this order; an unknown key leaves result_str
        // empty, so callers that split on the comma would find no second value.
        if(isPredefined) {
            String pre_value = (String) map.get("PREDEFINED_TIME");

            // Start is today at 00:00:00 and end is the current instant. Only the hour, minute and
            // second fields are reset.
            if(pre_value.equals("today")) {
                long current_time = calendar.getTimeInMillis();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                long start_time = calendar.getTimeInMillis();
                result_str = ""+start_time+","+current_time;
            }
            else if(pre_value.equals("yesterday")) {
                // Subtracts 86,400,000 ms to land on yesterday, then sets 00:00:00 and 23:59:59 on
                // that same day to get its bounds.
                long before_time = calendar.getTimeInMillis()-(24*60*60*1000);
                Calendar temp = Calendar.getInstance();
                temp.setTime(new Date(before_time));
                temp.set(Calendar.HOUR_OF_DAY, 0);
                temp.set(Calendar.MINUTE, 0);
                temp.set(Calendar.SECOND, 0);
                long start_time = temp.getTimeInMillis();
                temp.set(Calendar.HOUR_OF_DAY, 23);
                temp.set(Calendar.MINUTE, 59);
                temp.set(Calendar.SECOND, 59);
                long end_time = temp.getTimeInMillis();
                result_str = ""+start_time+","+end_time;
            }
            else if(pre_value.equals("last_7_days")) {
                long current_time = calendar.getTimeInMillis();
                // 6 × 86,400,000 = 518,400,000 ms, so the range covers today plus the six days
                // before it, seven calendar days in all, ending now.
                long start_time = current_time-(6*24*60*60*1000);
                result_str = ""+start_time+","+current_time;
            }
            else if(pre_value.equals("last_30_days")) {
                long current_time = calendar.getTimeInMillis();
                // The L suffix makes the product long: 29 × 86,400,000 = 2,505,600,000 exceeds the
                // int maximum of 2,147,483,647.
                long start_time = current_time-(29L*24*60*60*1000);
                result_str = ""+start_time+","+current_time;
            }
            else if(pre_value.equals("last_week")) {
                // Calendar numbers days of the week 1 to 7 with Sunday as 1; for DAY_OF_WEEK 4
                // this steps back 4 + 6 = 10 days, and the end is that start plus 6 days.
                int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
                calendar.add(Calendar.DATE, -(currentDay+6));
                long start_time = calendar.getTimeInMillis();
                Calendar temp = Calendar.getInstance();
                temp.setTimeInMillis(start_time);
                temp.add(Calendar.DATE, 6);
                long endTime = temp.getTimeInMillis();
                result_str = ""+start_time+","+endTime;
            }
            else if(pre_value.equals("last_month")) {
                // Sets the date to day 1 of the previous month; Calendar is lenient by default, so
                // month -1 in January rolls back to December of the year before.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentYear = calendar.get(Calendar.YEAR);
                long start_time = calendar.getTimeInMillis();
                Calendar temp = Calendar.getInstance();
                // The end date is the last day of that same month, from getMonthLastDate with its
                // 0-based month; only the date fields are set, so the clock time stays that of the
                // Calendar instance.
                temp.set(currentYear, currentMonth, getMonthLastDate(currentMonth, currentYear));
                long endTime = temp.getTimeInMillis();
                result_str = ""+start_time+","+endTime;
            }
            else if(pre_value.equals("this_month")) {
                long endTime = calendar.getTimeInMillis();
                // Moves to day 1 of the current month. set(year, month, day) leaves the
                // time-of-day fields unchanged, so the start keeps the current clock time.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
                long start_time = calendar.getTimeInMillis();
                result_str = ""+start_time+","+endTime;
            }
            else if(pre_value.equals("this_week")) {
                long endTime = calendar.getTimeInMillis();
                int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
                // Steps back DAY_OF_WEEK - 1 days; for DAY_OF_WEEK 4 that is 3 days back, to day 1
                // of the week, at the current clock time.
                calendar.add(Calendar.DATE, -(currentDay-1));
                long start_time = calendar.getTimeInMillis();
                result_str = ""+start_time+","+endTime;
            }
        }
        else
        {
            String startTime = (String)map.get("START_TIME");
            String endTime = (String)map.get("END_TIME");
            // Custom dates are accepted in two forms, with two-digit month and day and a
            // four-digit year, separated by colons or by slashes.
            String datePattern = "\\d{2}:\\d{2}:\\d{4}";
            String datePattern1 = "\\d{2}/\\d{2}/\\d{4}";
            // When both strings fail these patterns, they are handled below as epoch-millisecond
            // numbers instead.
            Boolean startTimeValid = (startTime.matches(datePattern) || startTime.matches(datePattern1) );
            Boolean endTimeValid = (endTime.matches(datePattern) || endTime.matches(datePattern1) );
            if(startTimeValid && endTimeValid)
            {
                // Fixed character positions: 0-2 is the month, 3-5 the day, 6 onward the year.
                // Month "03" becomes Calendar month 2 because Calendar months are 0-based.
                int month = new Integer(startTime.substring(0,2)).intValue()-1;
                int date =  new Integer(startTime.substring(3,5)) ;
                int year =  new Integer(startTime.substring(6,startTime.length())) ;
                // The start day is taken from 00:00:00; the end day, set below, runs to 23:59:59,
                // so both chosen days are fully included.
                calendar.set(year, month, date, 0, 0, 0);
                long start_time = calendar.getTimeInMillis();

                month = new Integer(endTime.substring(0,2)).intValue()-1;
                date =  new Integer(endTime.substring(3,5)) ;
                year =  new Integer(endTime.substring(6,endTime.length())) ;
                calendar.set(year, month, date, 23,59,59 );
                long end_time = calendar.getTimeInMillis();
                result_str = ""+start_time+","+end_time;
            }
            else
            {
                // new Long throws NumberFormatException if the string is not a number, and that
                // exception is passed on to the caller.
                calendar.setTimeInMillis(new Long(startTime));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                Long startTimeLong = calendar.getTimeInMillis();
                calendar.setTimeInMillis(new Long(endTime));
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                Long endTimeLong = calendar.getTimeInMillis();
                result_str = ""+startTimeLong+","+endTimeLong;
            }
        }
        // Format is "start,end" in epoch milliseconds, for example "1000,2000"; callers split on
        // the comma and parse both halves as longs.
        return result_str;
    }

    /**
     * Returns the number of days the given month has.
     * @param month range of the value will be 0 to 11
     * @param year
     * @return number of days in a month
     */
    private static int getMonthLastDate(int month, int year){
        // month is 0-based; month 1 reaches the default branch and gets 29 when the year is
        // divisible by 4 and 28 otherwise.
        switch(month){
            case 0:case 2:case 4:case 6:case 7:case 9:case 11: return 31;
            case 3:case 5:case 8:case 10: return 30;
            default: return ((year % 4 == 0) ? 29 : 28);
        }
    }

	/**
	 * Used to handle Device Chooser related info.
	 *
	 * @param request
	 * @param accountId
	 */
	public void handleDCInfo(HttpServletRequest request, long accountId) throws Exception{

		// The view name from the request selects which stored settings to look for.
		String customizeDataViewName = request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
		DataObject dobj = getStoredDCInfo(customizeDataViewName,accountId);

        // When a user-view row already exists for this account and view, it is edited in place;
        // otherwise a full new set of rows is created.
        if( dobj.containsTable("NCMUserViewDC")){
            updateDCInfo(request,dobj);
        }
        else{
            addDCInfo(request, accountId);
        }
	}

	/**
	 * Fetched the already stored info from DB.
	 *
	 * @param viewName
	 * @param accountId
	 * @return
	 * @throws Exception
	 */
	public DataObject getStoredDCInfo(String viewName, long accountId) throws Exception {

        // The fetch spans the view, the user-view link, the device-group setting with its group,
        // and both kinds of time setting.
        List tablelist = new ArrayList();
        tablelist.add("NCMViewDC");
        tablelist.add("NCMUserViewDC");
        tablelist.add("NCMDeviceGroupDC");
        tablelist.add("NCMDeviceGroup");
        tablelist.add("NCMPredefinedTimeDC");
        tablelist.add("NCMCustomTimeDC");

        // These three tables are passed to Persistence as the second list, apart from the main
        // table list.
        List omitlist = new ArrayList();
        omitlist.add("NCMPredefinedTimeDC");
        omitlist.add("NCMCustomTimeDC");
        omitlist.add("NCMDeviceGroup");

        // Limits the rows to this account and this view name, both with comparator code 0.
        Criteria criteria = new Criteria(new Column("NCMUserViewDC","ACCOUNT_ID"),new Long(accountId),0);
        criteria = criteria.and(new Criteria(new Column("NCMViewDC","VIEW_NAME"),viewName, 0));

        return persistence.get(tablelist,omitlist,criteria);
	}

	/**
	 * Gets the row from NCMViewDC table for the given view name.
	 *
	 * @param viewName
	 * @return Row
	 * @throws Exception
	 */
	public Row getViewDataCustomizationRow( String viewName ) throws Exception {
        // Unlike getViewDCRow, this does no empty check before reading the row from the result.
        Criteria criteria = new Criteria(new Column("NCMViewDC","VIEW_NAME"),viewName,0);
        DataObject dobj = persistence.get( "NCMViewDC" , criteria );
        return dobj.getRow("NCMViewDC");
	}

	/**
	 * Updates the existing info corresponding to the DC changes of each user accounts.
	 *
	 * @param request
	 * @param dobj
	 * @throws Exception
	 */
	public void updateDCInfo(HttpServletRequest request, DataObject dobj) throws Exception{

		// new Boolean(String) is true only for "true" ignoring case, so a missing DG_COMPONENT
		// parameter selects the time branch.
		boolean isDGComponent = new Boolean(request.getParameter("DG_COMPONENT"));
		// The first user-view row acts as the parent used to reach its related device-group and
		// time rows.
		Row viewDCRow = dobj.getFirstRow("NCMUserViewDC");

		// A single request changes either the device group or the time setting, never both.
		if(isDGComponent) {
			Long dg_id = new Long(request.getParameter("DEVICE_GROUP_ID"));
			Row dgRow = dobj.getRow("NCMDeviceGroupDC",viewDCRow);
			dgRow.set("DEVICE_GROUP_ID",dg_id);
			dobj.updateRow(dgRow);
		}
		else {
			String pre_value = request.getParameter("PREDEFINED_TIME");
			String start_time = request.getParameter("START_TIME");
			String end_time = request.getParameter("END_TIME");
			String time_comp = request.getParameter("TIMECOMPONENT");
			// TIMECOMPONENT must be present, because equals is called on it directly.
			boolean predefinedSelected = time_comp.equals("PREDEFINED");
			// A view stores either a predefined time row or a custom time row; this flag tells
			// which one exists now.
			boolean predefinedUsed = dobj.containsTable("NCMPredefinedTimeDC");

			Object accountId = viewDCRow.get("ACCOUNT_ID");
			Object customizeDataViewId = viewDCRow.get("VIEW_ID");
			// When the kind of time setting stays the same, the existing row is edited; when it
			// changes, the old row is deleted and a row of the other kind is added.
			if(predefinedSelected) {
				if(predefinedUsed) {
					Row preDC = dobj.getRow("NCMPredefinedTimeDC",viewDCRow);
					preDC.set("TIME",pre_value);
					dobj.updateRow(preDC);
				} else {
					// Switching from custom to predefined: the custom row is removed before the
					// new predefined row is added for the same account and view.
					Row customDC = dobj.getRow("NCMCustomTimeDC",viewDCRow);
					dobj.deleteRow(customDC);

					Row preDC = new Row("NCMPredefinedTimeDC");
					preDC.set("ACCOUNT_ID", accountId);
					preDC.set("VIEW_ID",customizeDataViewId);
					preDC.set("TIME",pre_value);
					dobj.addRow(preDC);
				}
			}
			else {
				// Custom dates go through getTimeDuration so the stored range runs from 00:00:00
				// on the start day to 23:59:59 on the end day.
				HashMap map = new HashMap();

				map.put("IS_PREDEFINED",new Boolean(false));
				map.put("START_TIME",start_time);
				map.put("END_TIME",end_time);

	            String timeDuration = getTimeDuration(map);
	            String[] values = timeDuration.split(",");
	            long start_time_long = new Long(values[0]);
	            long end_time_long = new Long(values[1]);

	            // Switching from predefined to custom replaces the row; otherwise the existing
	            // custom row gets the new bounds.
	            if(predefinedUsed) {
					Row preDC = dobj.getRow("NCMPredefinedTimeDC",viewDCRow);
					dobj.deleteRow(preDC);

					Row customDC = new Row("NCMCustomTimeDC");
					customDC.set("ACCOUNT_ID",accountId);
					customDC.set("VIEW_ID",customizeDataViewId);
					customDC.set("START_TIME", new Timestamp(start_time_long));
					customDC.set("END_TIME", new Timestamp(end_time_long));
					dobj.addRow(customDC);

				} else {
					Row customDC = dobj.getRow("NCMCustomTimeDC",viewDCRow);

					customDC.set("START_TIME", new Timestamp(start_time_long));
					customDC.set("END_TIME", new Timestamp(end_time_long));
					dobj.updateRow(customDC);
				}

			}
		}

		// All row changes made above are only staged in dobj; this single call writes them.
		persistence.update(dobj);
	}

	/**
	 * Persist the newly created DC objects for each user account.
	 *
	 * @param request
	 * @param accountId
	 * @throws Exception
	 */
	public void addDCInfo(HttpServletRequest request, long accountId) throws Exception {
		// Same flag reading as updateDCInfo, so a missing parameter means the time setting is
		// being saved.
		boolean isDGComponent = new Boolean(request.getParameter("DG_COMPONENT"));
		String customizeDataViewName = request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
		// getViewId needs a matching NCMViewDC row for this name, because it calls get on the
		// lookup result directly.
		Object customizeDataViewId = getViewId(customizeDataViewName);
		DataObject dobj = new WritableDataObject();


        // Every new record gets the user-view row, one device-group row and exactly one time row;
        // whichever setting was not chosen gets a default.
        Row viewDCRow = new Row("NCMUserViewDC");
        viewDCRow.set("ACCOUNT_ID",new Long(accountId));
        viewDCRow.set("VIEW_ID",customizeDataViewId);
        dobj.addRow(viewDCRow);

        if(isDGComponent) {
			Long dg_id = new Long(request.getParameter("DEVICE_GROUP_ID"));

			Row dgRow = new Row("NCMDeviceGroupDC");
			dgRow.set("ACCOUNT_ID",new Long(accountId));
			dgRow.set("VIEW_ID",customizeDataViewId);
			dgRow.set("DEVICE_GROUP_ID",dg_id);
			dobj.addRow(dgRow);

			// Only the device group was chosen, so the time defaults to DEFAULT_PREDEFINED_TIME.
			Row preDC = new Row("NCMPredefinedTimeDC");
			preDC.set("ACCOUNT_ID",new Long(accountId));
			preDC.set("VIEW_ID",customizeDataViewId);
			preDC.set("TIME",DEFAULT_PREDEFINED_TIME);
			dobj.addRow(preDC);
		}
		else {
			// Only the time was chosen, so the device group defaults to the default group from
			// getDefaultDeviceGroupID.
			Row dgRow = new Row("NCMDeviceGroupDC");
			dgRow.set("ACCOUNT_ID",new Long(accountId));
			dgRow.set("VIEW_ID",customizeDataViewId);
			dgRow.set("DEVICE_GROUP_ID",getDefaultDeviceGroupID());
			dobj.addRow(dgRow);

			String pre_value = request.getParameter("PREDEFINED_TIME");
			String start_time = request.getParameter("START_TIME");
			String end_time = request.getParameter("END_TIME");
			String time_comp = request.getParameter("TIMECOMPONENT");
			// TIMECOMPONENT is compared directly, so it must be present in the request.
			boolean predefinedSelected = time_comp.equals("PREDEFINED");

			if(predefinedSelected) {
				Row preDC = new Row("NCMPredefinedTimeDC");
				preDC.set("ACCOUNT_ID",new Long(accountId));
				preDC.set("VIEW_ID",customizeDataViewId);
				preDC.set("TIME",pre_value);
				dobj.addRow(preDC);
			}
			else {
	            // As in updateDCInfo, custom bounds are normalized to whole days before being
	            // stored as Timestamps.
	            HashMap map = new HashMap();

	            map.put("IS_PREDEFINED",new Boolean(false));
	            map.put("START_TIME",start_time);
	            map.put("END_TIME",end_time);

	            String timeDuration = getTimeDuration(map);
	            String[] values = timeDuration.split(",");
	            long start_time_long = new Long(values[0]);
	            long end_time_long = new Long(values[1]);

				Row customDC = new Row("NCMCustomTimeDC");
				customDC.set("ACCOUNT_ID",new Long(accountId));
				customDC.set("VIEW_ID",customizeDataViewId);
				customDC.set("START_TIME", new Timestamp(start_time_long));
				customDC.set("END_TIME", new Timestamp(end_time_long));
				dobj.addRow(customDC);
			}
		}
		// Adds all the new rows together in one call.
		persistence.add(dobj);
	}

	/**
	 * Updates the given query with the specified criteria.
	 *
	 * @param query
	 * @param newCriteria
	 * @throws Exception
	 */
	public void updateCriteria(SelectQuery query, Criteria newCriteria) throws Exception {

        // The query's current criteria are kept and combined with the new ones, never replaced.
        Criteria existingCriteria = query.getCriteria();
		// When both are null there is nothing to set, and the query is left untouched.
		if (existingCriteria == null && newCriteria == null) {
            logger.log(Level.FINEST, "No criteria added in the query.");
			return ;
		}

		// The three branches below cover every remaining case, so finalCriteria is never null when
		// it is set on the query.
		Criteria finalCriteria = null;
        if(existingCriteria != null && newCriteria != null) {
            finalCriteria = existingCriteria.and(newCriteria);
        }
        else if(existingCriteria != null && newCriteria == null) {
            finalCriteria = existingCriteria;
        }
        else if(existingCriteria == null && newCriteria != null) {
            finalCriteria = newCriteria;
        }
		// With both present the result is existing AND new, so calling this repeatedly only ever
		// narrows the query further.
		query.setCriteria(finalCriteria);
        logger.log(Level.FINEST, "Criteria properly updated in the query");
	}

	/**
	 * Gets the predefined time map for UI.
	 *
	 * @return
	 */
	public LinkedHashMap getPredefinedTimeMap() {

        // LinkedHashMap keeps insertion order, which fixes the order the options appear in; each
        // key is one that getTimeDuration handles.
        LinkedHashMap predefinedTimeMap = new LinkedHashMap();
        predefinedTimeMap.put("today","Today");
        predefinedTimeMap.put("yesterday","Yesterday");
        predefinedTimeMap.put("last_7_days","Last 7 Days");
        predefinedTimeMap.put("last_30_days","Last 30 Days");

        return predefinedTimeMap;
	}

	/**
	 * Gets the row from NCMViewDC table for the given view name.
	 * @param viewName
	 * @return
	 * @throws Exception
	 */
	public Row getViewDCRow(String viewName) throws Exception {
	    // Looks the view up by name with comparator code 0.
	    Criteria criteria = new Criteria(new Column("NCMViewDC","VIEW_NAME"),viewName, 0);
	    DataObject dobj = persistence.get("NCMViewDC",criteria);
	    // Returns null when no view has this name, so callers must check for it.
	    if( ! dobj.isEmpty() ){
	    	return dobj.getFirstRow("NCMViewDC");
	    }
	    else{
	    	return null;
	    }
	}

	/**
	 * Gets the view ID from the VIEW_NAME column of the NCMViewDC table.
	 * @param viewName
	 * @return
	 * @throws Exception
	 */
	public Object getViewId(String viewName) throws Exception {
        // Throws NullPointerException when no view has this name, because getViewDCRow then
        // returns null.
        return getViewDCRow(viewName).get("VIEW_ID");
    }

	/**
	 * Converts the given date string's format from "MM/dd/yyyy" to "MMM dd, yyyy"
	 * @param datestr
	 * @return date string
	 * @throws Exception
	 */
	public String convertDate(String datestr) throws Exception{
		// This parses with an MM/dd/yyyy formatter and outputs a date such as "Mar 05, 2024".
		Date date = new SimpleDateFormat("MM/dd/yyyy").parse(datestr);
		// A new formatter is made on each call, so no formatter state is shared between threads.
		SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy");
		return sdf2.format(date);
	}

//  ********************************** Report Generation related  *********************************************************


	/**
	 * Gets the Properties of the NCMVersion table.
	 * @return prop
	 */
	public Properties getConfigFileTableProperties() {
        // Names the table and timestamp column that time criteria are applied to for configuration
        // file reports.
        Properties prop = new Properties();
        prop.setProperty("TIME_CRITERIA_TABLE_NAME", "NCMVersion");
        prop.setProperty("TIME_CRITERIA_COLUMN_NAME", "TIMESTAMP");
		return prop;
    }

	/**
	 * Gets the Properties of the NCMApprovalRequestAudit table.
	 * @return prop
	 */

	public Properties getChangeAuditTableProperties() {
        // The same two keys as getConfigFileTableProperties, pointing at the audit table and its
        // creation-time column.
        Properties prop = new Properties();
        prop.setProperty("TIME_CRITERIA_TABLE_NAME", "NCMApprovalRequestAudit");
        prop.setProperty("TIME_CRITERIA_COLUMN_NAME", "CREATED_TIME");
		return prop;
    }

	/**
	 * Constructs the Map used to log date based authorized and Unauthorized changes log details of the device group.
	 * @param resCriteria Criteria for Resources
	 * @param timeCriteria Criteria for Time
	 * @return
	 * @throws Exception
	 */
	public LinkedHashMap getConfigChangeTrendMap( Criteria resCriteria, Criteria timeCriteria) throws Exception {

		// Declared outside the try so the finally block can close it even when the connection call
		// itself fails.
		Connection conn = null;
		// Seeded first with every day in the time range at zero counts, so days with no changes
		// still appear and the map is returned even if the queries fail.
		LinkedHashMap dateMap = getDateMap( timeCriteria );

		try{
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();

			// When resCriteria is a compound criterion, its left part's value holds the resource
			// IDs; otherwise its own value does. Either way the value must be a Long array.
			long resourceCount = resCriteria.getLeftCriteria() != null? ((Long[])resCriteria.getLeftCriteria().getValue()).length: ((Long[])resCriteria.getValue()).length;

			// With no resources, no SQL runs and the zero-filled day map is returned.
			if (resourceCount > 0) {
				// The SQL is built as text per database, because grouping by the date part of a
				// timestamp is written differently in each.
				String usedDB = PersistenceInitializer.getConfigurationValue("DBName");
                String authorizedQuery = null;
                String unAuthorizedQuery = null;

                // For MySQL and PostgreSQL both criteria objects are concatenated straight into
                // the SQL as text.
                if (usedDB.equals("mysql") || usedDB.equals("postgres")) {
                    // The join chain runs from version to config file version, to resource config
                    // file, to resource; VERSION_NO != 1 leaves out each file's first version.
                    String queryStr = "select date(NCMVersion.TIMESTAMP) DATE, count(NCMVersion.VERSION_ID) from NCMVersion "
                            + "inner join NCMConfigFileVersion on NCMVersion.VERSION_ID = NCMConfigFileVersion.VERSION_ID "
                            + "inner join NCMResourceConfigFile on NCMConfigFileVersion.FILE_ID = NCMResourceConfigFile.FILE_ID "
                            + "inner join NCMResource on NCMResourceConfigFile.RESOURCEID = NCMResource.RESOURCEID "
                            + "where NCMVersion.VERSION_NO != " + 1 + " and " + resCriteria + " and " + timeCriteria;

                    // The two queries differ only in the CHANGE_TYPE filter: 0 fills the
                    // "Authorized" counts and 1 fills the "Unauthorized" counts.
                    authorizedQuery = queryStr + " and NCMVersion.CHANGE_TYPE=" + 0 + " group by DATE";
                    unAuthorizedQuery = queryStr + " and NCMVersion.CHANGE_TYPE=" + 1 + " group by DATE";
                }
                else if (usedDB.equals("oracle")) {

                    // Oracle and SQL Server use the adapter's SQL generator to render the
                    // criteria; setTypeForCriteria is given the NCMVersion table first so the time
                    // criterion is typed against it.
                    List tableList = new ArrayList();
                    tableList.add(new Table("NCMVersion"));

                    String criteria = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(resCriteria);
                    QueryUtil.setTypeForCriteria(timeCriteria, tableList);
                    criteria = criteria + " and " + RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(timeCriteria);

                    // to_char with 'YYYY-MM-DD' produces the same text form the result loop parses
                    // with yyyy-MM-dd.
                    String queryStr = "select to_char(NCMVersion.TIMESTAMP,'YYYY-MM-DD'), count(NCMVersion.VERSION_ID) from NCMVersion "
                            + "inner join NCMConfigFileVersion on NCMVersion.VERSION_ID = NCMConfigFileVersion.VERSION_ID "
                            + "inner join NCMResourceConfigFile on NCMConfigFileVersion.FILE_ID = NCMResourceConfigFile.FILE_ID "
                            + "inner join NCMResource on NCMResourceConfigFile.RESOURCEID = NCMResource.RESOURCEID "
                            + "where NCMVersion.VERSION_NO != " + 1 + " and " + criteria;

                    authorizedQuery = queryStr + " and NCMVersion.CHANGE_TYPE=" + 0 + " group by to_char(NCMVersion.TIMESTAMP,'YYYY-MM-DD')";
                    unAuthorizedQuery = queryStr + " and NCMVersion.CHANGE_TYPE=" + 1 + " group by to_char(NCMVersion.TIMESTAMP,'YYYY-MM-DD')";
                }
                else if (usedDB.equals("mssql")) {

                    List tableList = new ArrayList();
                    tableList.add(new Table("NCMVersion"));

                    String criteria = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(resCriteria);
                    QueryUtil.setTypeForCriteria(timeCriteria, tableList);
                    criteria = criteria + " and " + RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(timeCriteria);

                    // Style 121 of CONVERT gives "yyyy-mm-dd hh:mi:ss.mmm"; varchar(10) keeps only
                    // its first ten characters, the yyyy-mm-dd date.
                    String queryStr = "select CONVERT (varchar(10),NCMVersion.TIMESTAMP, 121), count(NCMVersion.VERSION_ID) from NCMVersion "
                            + "inner join NCMConfigFileVersion on NCMVersion.VERSION_ID = NCMConfigFileVersion.VERSION_ID "
                            + "inner join NCMResourceConfigFile on NCMConfigFileVersion.FILE_ID = NCMResourceConfigFile.FILE_ID "
                            + "inner join NCMResource on NCMResourceConfigFile.RESOURCEID = NCMResource.RESOURCEID "
                            + "where NCMVersion.VERSION_NO != " + 1 + " and " + criteria;

                    authorizedQuery = queryStr + " and NCMVersion.CHANGE_TYPE=" + 0 + " group by CONVERT (varchar(10),NCMVersion.TIMESTAMP, 121)";
                    unAuthorizedQuery = queryStr + " and NCMVersion.CHANGE_TYPE=" + 1 + " group by CONVERT (varchar(10),NCMVersion.TIMESTAMP,121)";
                }

                // Each query has its own try/finally so its result set and statement are closed
                // before the next query runs.
                ResultSet rs_auth_trend = null;
                PreparedStatement prst1 = null;
                try {
                    prst1 = conn.prepareStatement(authorizedQuery);
                    rs_auth_trend = prst1.executeQuery();

                    // if then do/while reads every row and does nothing when the query returns
                    // none.
                    if (rs_auth_trend.next()) {
                        do {
                            String date = rs_auth_trend.getObject(1).toString();
                            // Converts the database's yyyy-MM-dd text into the "MMM dd, yyyy" form
                            // that getDateMap uses for its keys, so the lookup below finds the
                            // day.
                            date = new SimpleDateFormat("MMM dd, yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));

                            Integer count = new Integer(rs_auth_trend.getObject(2).toString());

                            // A date that is not a key in dateMap gives null here; the exception
                            // that follows ends the loop, is logged by the outer catch, and the
                            // map is returned as filled so far.
                            HashMap changesMap = (HashMap) dateMap.get(date);
                            changesMap.put("Authorized", count);
                        } while (rs_auth_trend.next());
                    }
                } finally {
                    closeResultSet(rs_auth_trend);
                    closePreparedStatement(prst1);
                }

                // Same pattern as the authorized query, filling the "Unauthorized" entry of each
                // day.
                ResultSet rs_unauth_trend = null;
                PreparedStatement prst2 = null;
                try {
                    prst2 = conn.prepareStatement(unAuthorizedQuery);
                    rs_unauth_trend = prst2.executeQuery();

                    if (rs_unauth_trend.next()) {
                        do {
                            String date = rs_unauth_trend.getObject(1).toString();
                            date = new SimpleDateFormat("MMM dd, yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));

                            Integer count = new Integer(rs_unauth_trend.getObject(2).toString());

                            HashMap changesMap = (HashMap) dateMap.get(date);
                            changesMap.put("Unauthorized", count);
                        } while (rs_unauth_trend.next());
                    }
                } finally {
                    closeResultSet(rs_unauth_trend);
                    closePreparedStatement(prst2);
                }
            }
            logger.log(Level.FINEST, "ConfigChangedTrendGraph : Map = " + dateMap);
        } catch (Exception e) {
			// Any failure is logged and not thrown, so the caller always gets the day map,
			// possibly only zero-filled.
			logger.log(Level.SEVERE, "Exception while executing Chagne Trend graph select queries ",e);
		} finally {
			// Closing the connection in the finally block happens on every path, including when no
			// query ran.
			NCMServerUtil.closeConnection(conn);
        }
		return dateMap;
	}

    /**
     * Tolerates null and logs close errors instead of throwing, so the finally blocks that call it
     * always go on to close the statement.
     */
    private void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception in closing ResultSet ",e);
        }
    }

    /**
     * Same pattern as closeResultSet, for statements.
     */
    private void closePreparedStatement(PreparedStatement prst) {
        try {
            if (prst != null) {
                prst.close();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception in closing PreparedStatement ",e);
        }
    }

    /**
     * Gets the count of not EOL details.
     * @return
     * @throws Exception
     */
    public long getNOTEOLDeviceCount(Criteria resCriteria) throws Exception {

		// Counts the resources that have no EOL details: first all resource IDs present in
		// NCMDeviceEOL are collected, then resources are selected against that ID list.
		SelectQuery ncmResourceInfoJoinncmDeviceEolSQ1 = new SelectQueryImpl(new Table("NCMResource"));
        ncmResourceInfoJoinncmDeviceEolSQ1.addSelectColumn(new Column("NCMResource","*"));
        ncmResourceInfoJoinncmDeviceEolSQ1.addSelectColumn(new Column("NCMDeviceEOL","*"));
        // Uses join type 2, unlike the second query below, which uses join type 1.
        ncmResourceInfoJoinncmDeviceEolSQ1.addJoin(new Join("NCMResource","NCMDeviceEOL",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2));
		DataObject dobjInnerJoin=persistence.get(ncmResourceInfoJoinncmDeviceEolSQ1);
		// len is used as a countdown index to fill the array, so len1 keeps the original size.
		int len = dobjInnerJoin.size("NCMDeviceEOL");
		int len1 = len;
		long [] IdArray = null;
		// With no EOL rows the array stays null and the second query is skipped.
		if(len > 0){
		 IdArray = new long[len];
		}else{
		 IdArray = null;
		}
		try {
			Iterator itr1 = dobjInnerJoin.getRows("NCMDeviceEOL");
			while(itr1.hasNext()) {
				Row eolRow = (Row) itr1.next();
				long ncmresourceid = (Long)eolRow.get("RESOURCEID");
				len --;
				// Fills the array from the last index backward; with 3 EOL rows the indexes filled
				// are 2, 1, then 0.
				IdArray[len] = ncmresourceid;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		// Counted one by one while iterating the matching rows.
		long eolDataNotAvailable =0;
		if(len1 > 0 ){
			SelectQuery ncmResourceInfoJoinncmDeviceEolSQ = new SelectQueryImpl(new Table("NCMResource"));
			ncmResourceInfoJoinncmDeviceEolSQ.addSelectColumn(new Column("NCMResource","*"));
			ncmResourceInfoJoinncmDeviceEolSQ.addSelectColumn(new Column("NCMDeviceEOL","*"));
			// The collected EOL resource IDs go into the criterion with comparator code 9.
			Criteria idForEOLDataNotAvailable = new Criteria(new Column("NCMResource", "RESOURCEID"), IdArray, 9);
			ncmResourceInfoJoinncmDeviceEolSQ.addJoin(new Join("NCMResource","NCMDeviceEOL",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},1));
			ncmResourceInfoJoinncmDeviceEolSQ.setCriteria(idForEOLDataNotAvailable);
			DataObject dobjLeftJoin=persistence.get(ncmResourceInfoJoinncmDeviceEolSQ);
			// resCriteria is not part of this query; it is applied here when reading rows from the
			// result, so only resources in the caller's scope are counted.
			Iterator itr=dobjLeftJoin.getRows("NCMResource",resCriteria);
			while( itr.hasNext() ) {
				Row noteolidRow = (Row)itr.next();
				long ncmresourceid = (Long) noteolidRow.get("RESOURCEID");
				eolDataNotAvailable++;
			}
		}else{
			// With no EOL records at all, every device in scope is counted, through
			// getAllDeviceCount.
			eolDataNotAvailable = getAllDeviceCount(resCriteria);
		}
		return eolDataNotAvailable;
	}

    /**
     * Gets the count of already EOL details.
     * @return
     * @throws Exception
     */
    public long getEOLDeviceCount(Criteria resCriteria) throws Exception {

    	// Counts EOL rows joined to resources in scope whose FUTURE_EOL is 0;
    	// getTOBEEOLDeviceCount is the same with FUTURE_EOL 1.
    	SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMDeviceEOL","*"));
		sq.addSelectColumn(new Column("NCMResource","*"));
		sq.addJoin(new Join("NCMResource","NCMDeviceEOL",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2));
		// Uses Integer.valueOf(0) and comparator code 0 on FUTURE_EOL, combined with AND onto the
		// caller's resource criteria.
		Criteria criteria = new Criteria(new Column("NCMDeviceEOL", "FUTURE_EOL"), Integer.valueOf(0),0);
		resCriteria = resCriteria.and(criteria);
		sq.setCriteria(resCriteria);


		DataObject dob = persistence.get(sq);
		long eolDeviceCount = dob.size("NCMDeviceEOL");

		// A negative size from the DataObject is reported as a count of 0.
		if(eolDeviceCount < 0) {
			eolDeviceCount =0;
		}
		return eolDeviceCount;
	}

    /**
     * To get the count of devices to be end of life.
     * @return
     * @throws Exception
     */
    public long getTOBEEOLDeviceCount(Criteria resCriteria) throws Exception {

    	// Same query as getEOLDeviceCount apart from the FUTURE_EOL value.
    	SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
    	sq.addSelectColumn(new Column("NCMDeviceEOL","*"));
		sq.addSelectColumn(new Column("NCMResource","*"));
		sq.addJoin(new Join("NCMResource","NCMDeviceEOL",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2));
		// FUTURE_EOL 1 separates these rows from the ones counted by getEOLDeviceCount.
		Criteria criteria = new Criteria(new Column("NCMDeviceEOL", "FUTURE_EOL"), Integer.valueOf(1),0);
		resCriteria = resCriteria.and(criteria);
		sq.setCriteria(resCriteria);
		DataObject dob = persistence.get(sq);

		long toBEeolDeviceCount = dob.size("NCMDeviceEOL");
		if(toBEeolDeviceCount < 0) {
			toBEeolDeviceCount =0;
		}
		return toBEeolDeviceCount;
    }

    /**
     * To get the number of devices on Resources Info
     * @return
     * @throws Exception
     */
    public long getAllDeviceCount(Criteria resCriteria) throws Exception {

		// Counts resources in scope that also have an NCMResourcesInfo row, through join type 2.
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
        sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
        sq.addSelectColumn(new Column("NCMResource", "*"));
        sq.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"},
                new String[]{"RESOURCEID"}, 2));
        sq.setCriteria(resCriteria);

        DataObject dobj = persistence.get(sq);
        // The count is the number of NCMResourcesInfo rows in the result; a negative size becomes
        // 0 below.
        long allDevicesCount = dobj.size("NCMResourcesInfo");
        if(allDevicesCount < 0) {
            allDevicesCount = 0;
        }
        return allDevicesCount;
    }

    /**
     * Gets the SelectQuery with the filter details of review status showing count against each status, from the given criteria.
     * @param resCriteria
     * @return
     * @throws Exception
     */
    public SelectQuery getReviewStatusSQ(Criteria resCriteria) throws Exception {

    	// Only builds the query; the caller executes it and reads the per-state counts from the
    	// column aliased COUNTCOLUMN.
    	SelectQuery sq = new SelectQueryImpl(new Table("NCMPCIReviewStateHolder"));
        sq.addSelectColumn(new Column("NCMPCIReviewStateHolder","REVIEW_STATE"));

        // count() over the same column that is grouped gives one count per distinct REVIEW_STATE
        // value.
        Column countColumn = new Column("NCMPCIReviewStateHolder","REVIEW_STATE").count();
        countColumn.setColumnAlias("COUNTCOLUMN");
        sq.addSelectColumn(countColumn);
        // Joining to NCMResource lets resCriteria, which is written against NCMResource columns,
        // limit the states counted.
        sq.addJoin(new Join("NCMPCIReviewStateHolder", "NCMResource",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},2));

        List groupList = new ArrayList();
        groupList.add(new Column("NCMPCIReviewStateHolder","REVIEW_STATE"));
        // Grouping by REVIEW_STATE alone means the result has one row per state value.
        sq.setGroupByClause(new GroupByClause(groupList));
        sq.setCriteria(resCriteria);

        return sq;
    }

    /**
     * Gets the SelectQuery with the filter details of backup status showing count against each status, from the given criteria.
     * @param resCriteria
     * @return
     * @throws Exception
     */
    public SelectQuery getBackupCountSQ(Criteria resCriteria) throws Exception {

    	// Same shape as getReviewStatusSQ for backup status: one row per BACKUP_STATUS value, with
    	// its count aliased COUNTCOLUMN.
    	SelectQuery sq = new SelectQueryImpl(new Table("NCMBackupStateHolder"));
        sq.addSelectColumn(new Column("NCMBackupStateHolder","BACKUP_STATUS"));

        Column countColumn = new Column("NCMBackupStateHolder","BACKUP_STATUS").count();
        countColumn.setColumnAlias("COUNTCOLUMN");
        sq.addSelectColumn(countColumn);
        sq.addJoin(new Join("NCMBackupStateHolder", "NCMResource",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},2));

        List groupList = new ArrayList();
        groupList.add(new Column("NCMBackupStateHolder","BACKUP_STATUS"));
        sq.setGroupByClause(new GroupByClause(groupList));
        sq.setCriteria(resCriteria);

        return sq;
    }

    /**
     * Gets SelectQuery to get the count of devices, which has changed running configuration in the time range specified.
     *
     * @param resCriteria Criteria for Resources
     * @param timeCriteria Criteria for Time range
     * @return
     * @throws Exception
     */
    public SelectQuery getConfigChangedDeviceCountSQ(Criteria resCriteria, Criteria timeCriteria) throws Exception {

        // Only builds the query; executing it gives one number, the count of distinct resources
        // with matching versions.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
        // distinct() before count() makes a resource with several changed versions count once.
        sq.addSelectColumn(new Column("NCMResource", "RESOURCEID").distinct().count());

        // Join chain from resource to info, to resource config file, to config file, to config
        // file version, to version, all with join type 2, so a resource is counted only when it
        // has a version row.
        Join join1 = new Join("NCMResource", "NCMResourcesInfo", new String[] { "RESOURCEID" },
                new String[] { "RESOURCEID" }, 2);
        sq.addJoin(join1);

        Join join2 = new Join("NCMResourcesInfo", "NCMResourceConfigFile", new String[] { "RESOURCEID" },
                new String[] { "RESOURCEID" }, 2);
        sq.addJoin(join2);

        Join join3 = new Join("NCMResourceConfigFile", "NCMConfigFile", new String[] { "FILE_ID" },
                new String[] { "FILE_ID" }, 2);
        sq.addJoin(join3);

        Join join4 = new Join("NCMConfigFile", "NCMConfigFileVersion", new String[] { "FILE_ID" },
                new String[] { "FILE_ID" }, 2);
        sq.addJoin(join4);

        Join join5 = new Join("NCMConfigFileVersion", "NCMVersion", new String[] { "VERSION_ID" },
                new String[] { "VERSION_ID" }, 2);
        sq.addJoin(join5);

        // A VERSION_NO criterion against 1 with comparator code 1, the same filter used by
        // getDeviceConfigChangesCount and getConfigChangedDevicesDO.
        Criteria criteria = new Criteria(new Column("NCMVersion", "VERSION_NO"), 1, 1);

        // The version filter, resource scope and time range are all combined with AND.
        sq.setCriteria(criteria.and(resCriteria).and(timeCriteria));

        return sq;
    }

    /**
     * Gets the select query with the filter details of configuration conflict status, showing count against each status.
     *
     * @param resCriteria Criteria for Resources
     * @return
     * @throws Exception
     */
    public SelectQuery getConfigurationConflictCountSQ(Criteria resCriteria) throws Exception {

        // Returns one row per ISCONFLICT value with a resource count beside it, for the caller to
        // execute.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
        sq.addSelectColumn(new Column("NCMResourcesInfo", "RESOURCEID").count());
        sq.addSelectColumn(new Column("NCMResourcesConfConflict", "ISCONFLICT"));

        // The conflict table is joined with join type 1 while NCMResource uses join type 2.
        Join join1 = new Join("NCMResourcesInfo","NCMResourcesConfConflict", new String[] { "RESOURCEID" },
        		new String[] { "RESOURCEID" }, 1);
        sq.addJoin(join1);

        Join join2 = new Join("NCMResourcesInfo", "NCMResource", new String[] { "RESOURCEID" },
                new String[] { "RESOURCEID" }, 2);
        sq.addJoin(join2);
        // The returned query replaces sq, so the join added by RESTApiQueryUtil is part of what
        // this method returns.
        sq = RESTApiQueryUtil.getInstance().setManagedStateHolderJoin(sq, 1, false);
        List groupList = new ArrayList();
        // Grouping by ISCONFLICT alone gives one count per conflict value.
        groupList.add(new Column("NCMResourcesConfConflict", "ISCONFLICT"));
        sq.setGroupByClause(new GroupByClause(groupList));
        sq.setCriteria(resCriteria);
        return sq;
    }

    /**
     * Gets the DataObject with details of devices, which config changed within the specified time range.
     *
     * @param resCriteria Criteria for Resources
     * @param timeCriteria Criteria for Time range
     * @return
     * @throws Exception
     */
    public DataObject getConfigChangedDevicesDO(Criteria resCriteria, Criteria timeCriteria) throws Exception {

        // Uses the same join chain and filters as getConfigChangedDeviceCountSQ, but executes the
        // query and returns the per-resource rows instead of a count.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
        sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));

        Join join1 = new Join("NCMResource", "NCMResourcesInfo", new String[] { "RESOURCEID" },
                new String[] { "RESOURCEID" }, 2);
        sq.addJoin(join1);

        Join join2 = new Join("NCMResourcesInfo", "NCMResourceConfigFile", new String[] { "RESOURCEID" },
                new String[] { "RESOURCEID" }, 2);
        sq.addJoin(join2);

        Join join3 = new Join("NCMResourceConfigFile", "NCMConfigFile", new String[] { "FILE_ID" },
                new String[] { "FILE_ID" }, 2);
        sq.addJoin(join3);

        Join join4 = new Join("NCMConfigFile", "NCMConfigFileVersion", new String[] { "FILE_ID" },
                new String[] { "FILE_ID" }, 2);
        sq.addJoin(join4);

        Join join5 = new Join("NCMConfigFileVersion", "NCMVersion", new String[] { "VERSION_ID" },
                new String[] { "VERSION_ID" }, 2);
        sq.addJoin(join5);

        // The VERSION_NO criterion matches the one in the counting query, so the two methods agree
        // on which devices changed.
        Criteria criteria = new Criteria(new Column("NCMVersion", "VERSION_NO"), 1, 1);

        sq.setCriteria(criteria.and(resCriteria).and(timeCriteria));

        // One resource can appear in several rows, one per matching version; constructResourceList
        // removes the duplicates.
        DataObject dobj = persistence.get(sq);

        return dobj;
    }

    /**
     * Gets the DataObject with the devices matching the given conflict type.
     *
     * @param resCriteria Criteria for Resources
     * @param conflictType Type of conflict
     * @return
     * @throws Exception
     */
    public DataObject getConflictDevicesDO(Criteria resCriteria, String conflictType) throws Exception {

        // "NO_CONFLICT" maps to false and "CONFLICT" to true; null or any other string leaves the
        // value null, and it is still passed into the criterion below.
        Object cri_value = null;
        if(conflictType != null) {
            if(conflictType.equals("NO_CONFLICT")) {
                cri_value = new Boolean(false);
            } else if(conflictType.equals("CONFLICT")) {
                cri_value = new Boolean(true);
            }
        }

        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
        sq.addSelectColumn(new Column("NCMResourcesInfo", "RESOURCEID"));

        // Both joins use join type 1, and the variable is reused for the second join.
        Join join = new Join("NCMResourcesInfo", "NCMResourcesConfConflict", new String[] { "RESOURCEID" },
                new String[] { "RESOURCEID" }, 1);
        sq.addJoin(join);

        join = new Join("NCMResourcesInfo", "NCMResource", new String[] { "RESOURCEID" },
                new String[] { "RESOURCEID" }, 1);
        sq.addJoin(join);
        // Compares ISCONFLICT with the chosen Boolean using comparator code 0.
        Criteria criteria = new Criteria(new Column("NCMResourcesConfConflict", "ISCONFLICT"), cri_value,
                0);

        sq.setCriteria(criteria.and(resCriteria));
        List groupList = new ArrayList();
        groupList.add(new Column("NCMResourcesInfo", "RESOURCEID"));
        // Grouping by RESOURCEID gives one row per resource even when several joined rows match.
        sq.setGroupByClause(new GroupByClause(groupList));
        return persistence.get(sq);
    }

    /**
     * Constructs the criteria for select queries with the given time duration and the date String.
     *
     * @param timeDuration
     * @param dateString
     * @return
     * @throws Exception
     */
    public Criteria constructTimeCriteria(String timeDuration, String dateString) throws Exception {

        // dateString must be in the "MMM dd, yyyy" form that getDateMap produces, and is read as
        // that day at 00:00:00.
        long selectedTime = new SimpleDateFormat("MMM dd, yyyy").parse(dateString).getTime();

        // timeDuration is the "start,end" millisecond string from getTimeDuration.
        String[] values = timeDuration.split(",");
        long startTime = new Long(values[0]);
        long endTime = new Long(values[1]);

        // The day's start is raised to the range start when that is later; for example, with the
        // day at 0 ms and the range starting at 1000 ms, the criterion starts at 1000.
        long selectedStartTime = selectedTime <= startTime ? startTime : selectedTime;
        // The end is 23:59:59 on the day of the chosen start; endTime from the range is parsed but
        // does not limit it.
        Calendar temp = Calendar.getInstance();
        temp.setTime(new Date(selectedStartTime));
        temp.set(Calendar.HOUR_OF_DAY, 23);
        temp.set(Calendar.MINUTE, 59);
        temp.set(Calendar.SECOND, 59);
        long selectedEndTime = temp.getTimeInMillis();

        // Start and end criteria on NCMVersion.TIMESTAMP use comparator codes 5 and 7 and are
        // joined with and; getDateMap reads a criterion of this two-part shape, with Timestamp
        // values.
        Criteria timeCriteria = new Criteria(new Column("NCMVersion", "TIMESTAMP"), new Timestamp(selectedStartTime), 5);
        timeCriteria = timeCriteria.and(new Criteria(new Column("NCMVersion", "TIMESTAMP"), new Timestamp(selectedEndTime), 7));

        return timeCriteria;
    }

    /**
     * Gets the Map for the date map, which is used for logging date based changes details.
     *
     * @param timeCriteria
     * @return
     */
    private LinkedHashMap getDateMap(Criteria timeCriteria) {

        // LinkedHashMap keeps the days in date order, which the caller relies on when reading the
        // trend map.
        LinkedHashMap map = new LinkedHashMap();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");

        try {
            Criteria leftCri = timeCriteria.getLeftCriteria();
            Criteria rightCri = timeCriteria.getRightCriteria();

            // Expects timeCriteria to be two criteria joined with AND, left holding the start
            // Timestamp and right holding the end; any other shape throws here and leaves the map
            // empty.
            long startTime = ((Timestamp) leftCri.getValue()).getTime();
            long endTime = ((Timestamp) rightCri.getValue()).getTime();
            // One step is 86,400,000 ms, so each pass moves forward exactly 24 hours.
            long dayCount = 24 * 60 * 60 * 1000;
            // The loop includes the end; for a range from 0 ms to 6 × 86,400,000 ms it creates 7
            // entries, and two steps that land on the same formatted day share one key.
            while(startTime<=endTime){
                String dateStr = sdf.format(new Date(startTime));

                HashMap changesMap = new HashMap();
                changesMap.put("Authorized", new Integer(0));
                changesMap.put("Unauthorized", new Integer(0));

                map.put(dateStr, changesMap);
                startTime+=dayCount;
            }

            logger.log(Level.FINEST,"Successfully constructed the Date Map " + map);
        } catch (Exception ex) {
            // Errors are only logged, and the map built so far is returned, possibly empty.
            logger.log(Level.SEVERE, "Exception while constructiong the Date Map "+ ex);
        }
        return map;
    }

    /**
     * Returns the url string for the view passed with its parameters.
     * @param viewName
     * @param reqParams
     * @param title
     * @param isHome
     * @return
     */
    public String getReturnURL(String viewName, String reqParams, String title, boolean isHome) {

        // On the home page the view opens in the default content area through a JavaScript call
        // with the parameters as given.
        String returnURL ="javascript:addViewWithParamsToCA('"+viewName+"','"+viewName+"','DEFAULTCONTENTAREA','"+reqParams+"','"+viewName+"');";
        // Elsewhere the view opens in a dialog; only this branch escapes the title, through
        // RESTApiQueryUtil.getEscapedString, before it goes into the script text.
        if(!isHome) {
            title = RESTApiQueryUtil.getEscapedString(title);
            returnURL ="javascript:showURLInDialog('"+viewName+".cc?"+reqParams+"','title="+title+"');";
        }
        return returnURL;
    }

    /**
     * Builds a query that counts resources per display type, series and model, sorted by display
     * type; it is only built here, not run.
     */
    private SelectQuery getDeviceModelCountSQ( Criteria resCriteria ) throws Exception {

		Column displayTypeColumn 	= 	new Column( "NCMResource" , "DISPLAYTYPE" );
		Column seriesColumn 		= 	new Column( "NCMResource" , "SERIES"	 	);
		Column modelColumn 			= 	new Column( "NCMResource" , "MODEL" 		);

		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));

		sq.addSelectColumn( displayTypeColumn  	);
		sq.addSelectColumn( seriesColumn 		);
		sq.addSelectColumn( modelColumn 		);
		// count() on the model column gives the number of resources in each display type, series
		// and model group.
		sq.addSelectColumn( modelColumn.count()	);

		sq.addSortColumn(new SortColumn( displayTypeColumn ,true));
		// Joins NCMResource to itself on RESOURCEID with join type 2.
		sq.addJoin(new Join( "NCMResource",
				"NCMResource",
				new String[] { "RESOURCEID" },
				new String[] { "RESOURCEID" },
				2));

		sq.setCriteria(resCriteria);

		List groupList = new ArrayList();
		groupList.add( displayTypeColumn 	);
		groupList.add( seriesColumn 		);
		groupList.add( modelColumn  		);

		// The three selected columns, apart from the count, are all grouped, so each row is one
		// unique combination.
		sq.setGroupByClause(new GroupByClause(groupList));

		return sq;
	}

	/**
	 * Constructs the unique list of elements from the two lists passed initially.
	 * @param total
	 * @param subset
	 * @return
	 * @throws Exception
	 */
	public List getUniqueList(List total, List subset) throws Exception {
		// Keeps the elements of total that are absent from subset, in their original order; for
		// total [1, 2, 3] and subset [2] the result is [1, 3]. Duplicates in total are kept.
		List uniqueList = new ArrayList();
		for(int i=0; i<total.size(); i++) {
			if(!subset.contains(total.get(i))) {
				uniqueList.add(total.get(i));
			}
		}
		return uniqueList;
	}

	/**
	 * Returns the list of the Resource ID's in the given criteria.
	 * @param resCriteria
	 * @return
	 * @throws Exception
	 */
	public List getResourceListFromCriteria(Criteria resCriteria) throws Exception {
		// The criterion's value must be a Long array, so this only works on a single criterion
		// over resource IDs, not on a compound one.
		Long[] resourceIds = (Long[])resCriteria.getValue();
		List list = new ArrayList();
		for(int i=0; i<resourceIds.length; i++) {
			list.add(resourceIds[i]);
		}
		return list;
	}

	/**
	 * Constructs the list of the RESOURCEID column values from the given DataObject.
	 * @param dobj
	 * @return
	 * @throws Exception
	 */
	public List constructResourceList(DataObject dobj) throws Exception {
		// Collects each distinct RESOURCEID once, in first-seen order.
		List list = new ArrayList();
		// Reads NCMResourcesInfo rows when the DataObject has that table and NCMResource rows
		// otherwise, so it accepts the results of getConfigChangedDevicesDO and
		// getConflictDevicesDO.
		String tableName = dobj.containsTable("NCMResourcesInfo")? "NCMResourcesInfo" : "NCMResource";
		Iterator itr = dobj.getRows(tableName);
		while(itr.hasNext()) {
			Row row = (Row)itr.next();
			Object object = row.get("RESOURCEID");
			// List.contains makes the de-duplication scan the whole list for each row.
			if(!list.contains(object)) {
				list.add(object);
			}
		}
		return list;
	}

	/**
	 * Gets the DataObject with the resources matching the given criteria, sorted by resource name.
	 * @return
	 * @throws Exception
	 */
	public DataObject getResourceDetailsDO( Criteria resCriteria ) throws Exception {

		// Returns every NCMResource column for resources in scope, in ascending order of resource
		// name.
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column( "NCMResource" , "*" ));
		sq.addSortColumn(new SortColumn(new Column("NCMResource", "RESOURCENAME"),true));
		sq.setCriteria(resCriteria);

		return persistence.get(sq);
	}

	/**
	 * Updates the config changes report details criteria in the SelectQuery.
	 * @param query
	 * @param resCriteria
	 * @param timeCriteria
	 * @param changeType
	 * @throws Exception
	 */
	public void updateConfigChangesReportCriteria(SelectQuery query, Criteria resCriteria, Criteria timeCriteria, String changeType, HttpServletRequest request) throws Exception {

		// Chooses, from the change type and request, the resource and time filter to add to the
		// query; updateCriteria then ANDs it onto whatever the query already has.
		Criteria finalCriteria = null;
		// For "UNCHANGED", the devices in scope minus those with changes in the range are listed
		// as explicit IDs with comparator code 8.
		if(changeType.equals("UNCHANGED")) {
			DataObject changedDO = getConfigChangedDevicesDO( resCriteria, timeCriteria  );
			List changedlist = constructResourceList(changedDO);
			List totalList = getResourceListFromCriteria( resCriteria  );
			List unchangedlist = getUniqueList(totalList, changedlist);
			// Example: with scope IDs [1, 2, 3] and changed IDs [2], the criterion lists IDs [1,
			// 3].
			finalCriteria = new Criteria(new Column("NCMResource" , "RESOURCEID"), unchangedlist.toArray(new Long[unchangedlist.size()]), 8);
		} else {
			// new Boolean is true only for "true" ignoring case, so a missing
			// SHOW_DETAILED_CHANGES parameter means the summary path.
			boolean showChangesDetails = new Boolean(request.getParameter("SHOW_DETAILED_CHANGES"));
			if(!showChangesDetails) {
				// Checks whether the query already includes NCMVersion, because timeCriteria is
				// written against NCMVersion.TIMESTAMP.
				boolean isContainsVersionTableJoin = false;
				Iterator itr = query.getTableList().iterator();
				while(itr.hasNext()) {
					Table table = (Table)itr.next();
					if(table.getTableName().equals("NCMVersion")) {
						isContainsVersionTableJoin = true;
						break;
					}
				}
				// When NCMVersion is in the query, the resource and time criteria can be applied
				// directly.
				if(isContainsVersionTableJoin) {
					finalCriteria = resCriteria.and(timeCriteria);
				} else {
					// Otherwise the changed devices are resolved first and limited by explicit
					// resource ID, since the time columns are not in this query.
					DataObject changedDO = getConfigChangedDevicesDO( resCriteria, timeCriteria  );
					List changedlist = constructResourceList(changedDO);
					finalCriteria = new Criteria(new Column("NCMResource" , "RESOURCEID"), changedlist.toArray(new Long[changedlist.size()]), 8);
				}
			} else {
				// The detailed view is for one device; RESOURCEID must be present and numeric, or
				// new Long throws.
				Long resourceId = new Long(request.getParameter("RESOURCEID"));
				finalCriteria = new Criteria(new Column("NCMResource" , "RESOURCEID"), resourceId, 0);
				finalCriteria = finalCriteria.and( timeCriteria );
			}
		}
		updateCriteria(query, finalCriteria);
	}

	/**
	 * Method to get the count of Config file changes count the specified device.
     * @param resourceId
     * @param timeCriteria
     * @param changeType : -1 for 'ALL', 0 for 'AUTHORIZED' and 1 for 'UNAUTHORIZED.
     * @return count
     * @throws Exception
	 */
	public long getDeviceConfigChangesCount( Long resourceId, Criteria timeCriteria, int changeType ) throws Exception {

		// Stays 0 when the query finds no row or fails.
		long count = 0;

		SelectQuery  sq = new SelectQueryImpl(new Table("NCMVersion"));
		// Counts version IDs reached from the resource through config file links, one per matching
		// version.
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID").count());

		// The joins run from version up to resource, so the RESOURCEID criterion can limit the
		// versions counted.
		sq.addJoin(new Join("NCMVersion", "NCMConfigFileVersion", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID"               },           2));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMResourceConfigFile", new String[] { "FILE_ID"}, new String[] {"FILE_ID"       },           2));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMResource", new String[] { "RESOURCEID"}, new String[] { "RESOURCEID"        },      2));

		Criteria criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId,        0);
    	criteria = criteria.and(new Criteria(new Column("NCMVersion", "VERSION_NO"), new Long(1), 1));
    	// -1 leaves out the CHANGE_TYPE filter so every change type is counted; 0 or 1 limits the
    	// count to that one type.
    	if (changeType != -1) {
    		criteria = criteria.and(new Criteria(new Column("NCMVersion", "CHANGE_TYPE"), new Integer(changeType), 0));
    	}
    	sq.setCriteria(criteria.and(timeCriteria));

		Connection conn 			= 	null;
		DataSet countDS = null;
		try{
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			countDS = relapi.executeQuery(sq, conn);
			// The count is read from column 1 of the first row and cast to Integer before being
			// widened to long.
			count = countDS.next()? (Integer)countDS.getValue(1):0;
		}
		catch(Exception e)
		{
			// Failures are logged and not thrown, so callers get 0 when the count could not be
			// read.
			logger.log(Level.SEVERE, "Exception while fetching Config Changes count info", e);
		}finally{
			// The data set is closed before the connection, and both are closed on every path.
			NCMServerUtil.closeDataSet(countDS);
			NCMServerUtil.closeConnection(conn);
		}
		return count;
	}


	/**
	 * Verifies whether the vendor is supported or not.
	 *
	 * @param vendor
	 * @return
	 */
	public boolean isVendorSupportedForSecReports(String vendor) {

		// An exact, case-sensitive match against a list that is built anew on each call.
		List supportedVendors = getSupportedVendorsForSecReports();
		return supportedVendors.contains(vendor);
	}

	/**
	 * Gets the list of supported vendors.
	 *
	 * @return
	 */
	public List getSupportedVendorsForSecReports() {

		// The names are compared exactly as written here, so callers must use the same spelling
		// and case.
		List<String> vendorList = new ArrayList<String>();
		vendorList.add("Cisco");
		vendorList.add("PaloAlto");
		vendorList.add("Fortinet");
		vendorList.add("Hillstone");
		vendorList.add("Netscreen");
		vendorList.add("PFSense");
		vendorList.add("WatchGuard");
		vendorList.add("Dell");
		vendorList.add("Juniper");
		vendorList.add("CheckPoint");
		return vendorList;
	}

	/**
	 * Gets the details of Security Report.
	 *
	 * @param loginID
	 * @param resourceId
	 * @param resName
	 * @param reportType
	 * @param reportHome
	 * @return
	 * @throws Exception
	 */
	public Map getSecurityReport(Long loginID, Long resourceId, String resName, String reportType, String reportHome) throws Exception {

		// The map always gets isNipperReport, isSuccess and statusMsg; fileName is added only once
		// a resource name is found.
		Map rep = new HashMap();
		boolean isSuccess = false;
		boolean isNipperReport = false;
		String statusMsg = "";
		String tempresName = "";
		try {
			// Without the "ncmSecurityReportsRead" permission, no data is read and only the
			// unauthorized message is returned.
			if (ITOMAAAUtil.checkUserPermission(loginID, "ncmSecurityReportsRead")) {
				// When the caller gives no name, it is looked up from the resource ID; a null
				// result leads to the invalid-resource message.
				resName = (resName == null) ? NCMClientUtil.getInstance().getResourceName(resourceId) : resName;
				if (resName != null) {
					// Replaces "..", forward and back slashes, and a trailing dot with "_"; for
					// example "a/b.." becomes "a_b_". The cleaned name is used in the file name
					// and messages.
					tempresName = resName.replaceAll("(\\.\\.)|[/\\\\]|[\\.]$", "_");
					// Sets the success message in advance, from the key for the report type; it is
					// kept unless a later branch replaces it.
					statusMsg = (reportType.equals("SecurityAuditReport")) ? MessageFormat.format(NmsUtil.GetString("ncm.nipper.securityauditreport.Success"), IAMEncoder.encodeHTML(tempresName)) : MessageFormat.format(NmsUtil.GetString("ncm.nipper.configanalysisreport.Success"), IAMEncoder.encodeHTML(tempresName));
					boolean isVersionAvailable = false;
					// The file name combines the report type, resource ID and cleaned name, for
					// example "SecurityAuditReport_For_5_core1.html".
					String fileName = reportType + "_For_" + resourceId + "_" + tempresName + ".html";
					rep.put("fileName", fileName);
					// A report needs the device's current running configuration; with no version
					// row, the message saying so for this device is used.
					DataObject versionDO = VersionUtils.getInstance().getCurrentRunningConfigDO(new Long(resourceId));
					isVersionAvailable = versionDO.containsTable("NCMVersion");
					if (isVersionAvailable) {
						// The stored contents of the running version are read into a byte array
						// and passed to both report generators.
						byte[] fileContents = VersionUtils.getByteArrayFromStream((InputStream) versionDO.getFirstValue("NCMVersion", "FILE_CONTENTS"));
						Long runVerId = (Long) versionDO.getFirstValue("NCMVersion", "VERSION_ID");
						// Only "SecurityAuditReport" tries RESTApiQueryUtil's audit first; other
						// report types go straight to the Nipper path below because isSuccess is
						// still false.
						if (reportType.equals("SecurityAuditReport")) {
							Map resultMap = RESTApiQueryUtil.getInstance().getSecurityAuditReport(resourceId, loginID, runVerId, fileContents, tempresName, reportHome, fileName);
							if (resultMap != null && !resultMap.isEmpty()) {
								isSuccess = (Boolean) resultMap.get("isSuccess");
							}
						}
						if (!isSuccess) // Falls back to the Nipper generated report when the above did not succeed.
						{
							// Marks the result as the Nipper-generated report whether or not
							// generation then succeeds.
							isNipperReport = true;
							Map resultMap = RESTApiQueryUtil.getInstance().getNipperGeneratedReport(resourceId, reportHome, tempresName, reportType, fileContents);
							if (resultMap != null && !resultMap.isEmpty()) {
								isSuccess = (Boolean) resultMap.get("isSuccess");
								// When this path fails, its own status message replaces the
								// success message set earlier.
								statusMsg = (!isSuccess) ? (String) resultMap.get("statusMsg") : statusMsg;
							}
						}
					} else {
						// No running configuration version exists, so no report is attempted and
						// isSuccess stays false.
						statusMsg = MessageFormat.format(NmsUtil.GetString("jsp.reports.NipperReport.ThisDevice"),IAMEncoder.encodeHTML(tempresName));
					}
				} else {
					statusMsg = NmsUtil.GetString("ncm.nipper.report.invalidResource");
				}
			} else {
				statusMsg = NmsUtil.GetString("ncm.nipper.unauthorized.users");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while fetching data for nipper reports", ex);
			// Any exception gives the failure message for the report type, using whatever cleaned
			// name was set before the error, which may be empty.
			statusMsg = (reportType.equals("SecurityAuditReport")) ? MessageFormat.format(NmsUtil.GetString("ncm.nipper.securityauditreport.Failure"), IAMEncoder.encodeHTML(tempresName)) : MessageFormat.format(NmsUtil.GetString("ncm.nipper.configanalysisreport.Failure"), IAMEncoder.encodeHTML(tempresName));
		}
		// The flags are written after the try, so they reflect how far the method got even when an
		// exception was caught.
		rep.put("isNipperReport", isNipperReport);
		rep.put("isSuccess", isSuccess);
		rep.put("statusMsg", statusMsg);
        return rep;
	}

	/**
	 * Check whether the given loginId has access to nipper Audit ,
	 * If the user is admin, access is permitted else the user, who requested for the given bulk execution id is allowed to get
	 * the audit details
	 * @param bulkExecutionId
	 * @param userId
	 * @return
	 */
    public boolean hasNipperAuditAccess(Long bulkExecutionId, Long userId) {
    	// Stays false when the execution ID matches nothing, when the query fails, or when the
    	// user is neither admin nor the requester.
    	boolean hasAccess=false;
    	Connection conn=null;
    	DataSet ds=null;
    	try
    	{
    		SelectQuery sq = new SelectQueryImpl(new Table("NCMNipperBulkExecution"));
	    	sq.addSelectColumn(new Column("AaaLogin","LOGIN_ID"));
	    	// Finds the requester's login ID by matching the stored LOGIN_NAME to AaaLogin NAME,
	    	// with join type 2.
	    	sq.addJoin(new Join("NCMNipperBulkExecution","AaaLogin",new String[] {"LOGIN_NAME"},new String[] {"NAME"},2));
	    	sq.setCriteria(new Criteria(new Column("NCMNipperBulkExecution","EXECUTION_ID"),bulkExecutionId,0));
	    	RelationalAPI relApi=RelationalAPI.getInstance();
	    	conn=relApi.getConnection();
	    	ds=relApi.executeQuery(sq, conn);
	    	// Only the first matching row is checked.
	    	if(ds.next())
	    	{
	    		Long loginId=ds.getAsLong("LOGIN_ID");
	    		// An admin, as judged by isAdminServer, gets access to any execution; anyone else
	    		// only to executions they requested.
	    		hasAccess=NCMUserMgmtUtil.getInstance().isAdminServer(userId) || loginId.equals(userId);
	    	}
    	}
    	catch(Exception e)
    	{
    		// Errors are logged and access is denied rather than the exception being thrown.
    		logger.log(Level.SEVERE, " ::: Exception while checking if the user has access to particular nipper audit with given bulk execution id"+e);
    	}finally
    	{
    		NCMServerUtil.closeDataSet(ds);
    		NCMServerUtil.closeConnection(conn);
    	}
    	return hasAccess;
    }
}
