/*
 * Finds firewall rules whose schedule objects are active, expired, recurring or upcoming, and
 * registers daily e-mail notifications around each rule's expiry. createRuleExpiryNotification
 * expands request parameters into one saveExpiryNotification call per rule. That call reads the
 * rule's displayed schedule through getRuleExpiryStartDate, drops the rule's earlier notification
 * row and writes Schedule, Periodic, notification and task rows. getExpiryConfgiuredRules runs one
 * joined query per device and splits each schedule value into windows. It passes each window to
 * addRuleExpiryResult or addRuleExpiryResultForBarracuda to set the rule's state and decide
 * inclusion, and to the matching checkRuleScheduleState method for any later windows. These
 * methods compare windows with the current clock at call time and share no mutable state.
 */
package com.adventnet.fa.server.api.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.fa.server.ResourceDetails;
import com.adventnet.fa.server.api.FwaApiUtil;
import com.adventnet.fa.server.api.handler.ComplianceAPIHandler;
import com.adventnet.fa.server.rules.DeviceRuleUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RuleExpiryScheduleUtil {

	private static final Logger LOGGER = Logger
			.getLogger(RuleExpiryScheduleUtil.class.getName());

	/**
	 * Lazily created shared instance. getInstance is synchronized, so concurrent first calls still
	 * create only one object.
	 */
	private static RuleExpiryScheduleUtil ruleExpiryUtil = null;

	public static synchronized RuleExpiryScheduleUtil getInstance() {
		if (ruleExpiryUtil == null) {
			ruleExpiryUtil = new RuleExpiryScheduleUtil();
		}
		return ruleExpiryUtil;
	}

	/**
	 * Two request shapes are accepted. When deviceGroupID is present, notifyRulesMap must be a
	 * JSON array of objects, each holding a rid and a rules array of strings, and the schedule
	 * name embeds the group id: group 7 with rule 12 gives ruleexpschedule_7_Grp_rule_12.
	 * Otherwise rid and the ruleNumbers list are used, so rid 101 with rule 12 gives
	 * ruleexpschedule_101_rule_12. Every rule shares the mail, subject and day settings read later
	 * by saveExpiryNotification.
	 */
	public void createRuleExpiryNotification(HttpServletRequest request) {
		try {
			String ruleNames = request.getParameter("ruleNumbers");
			String resId = request.getParameter("rid");
			Long rID = 0L;
			String deviceGroupId = request.getParameter("deviceGroupID");
			String ruleVsRid = request.getParameter("notifyRulesMap");
			String scheduleName = null;
			if (deviceGroupId != null) {
				JSONArray rulesRidArray = new JSONArray(ruleVsRid);
				for (int i = 0; i < rulesRidArray.length(); i++) {
					JSONObject ruleVsRidObj = (JSONObject) rulesRidArray.get(i);
					JSONArray ruleArray = (JSONArray) ruleVsRidObj.get("rules");
					// rid may be a JSON number or a numeric string. Any other value throws, and the
					// remaining rules are skipped.
					rID = ruleVsRidObj.getLong("rid");
					for (int j = 0; j < ruleArray.length(); j++) {
						// A rule element that is not a JSON string throws ClassCastException,
						// which ends the whole loop in the catch below.
						String rule = (String) ruleArray.get(j);
						scheduleName = "ruleexpschedule_" + deviceGroupId
								+ "_Grp_rule_" + rule;
						saveExpiryNotification(request, rID, rule, scheduleName);
					}
				}
			} else {
				// rid must be a decimal long. A missing or non-numeric value throws
				// NumberFormatException, and no schedule is saved.
				rID = new Long(resId);
				// Without ruleNumbers nothing is saved and no error is raised.
				if (ruleNames != null) {
					String[] ruleNamesArr = FwaApiUtil.getInstance()
							.getAsStringArray(ruleNames);
					for (String rule : ruleNamesArr) {
						scheduleName = "ruleexpschedule_" + rID + "_rule_"
								+ rule;
						saveExpiryNotification(request, rID, rule, scheduleName);
					}

				}
			}
		} catch (Exception e) {
			// Failures are only printed, so the caller cannot tell how many rules were scheduled
			// before the exception.
			e.printStackTrace();
		}
	}

	/**
	 * Turns the rule's displayed schedule text into one expiry date at the requested hour. It then
	 * builds a Periodic schedule that repeats every 24 hours from beforedays before that date to
	 * afterdays after it, and binds the CBWorkFlow task to it. Mail, subject, hour and day counts
	 * come from the request, so every rule in one createRuleExpiryNotification call gets the same
	 * settings.
	 */
	public void saveExpiryNotification(HttpServletRequest request, Long rID,
			String rule, String scheduleName) {
		try {
			StringUtils conversionUtil = new StringUtils();
			// NotiMailId is split into addresses, which are stored joined by commas in TO_ADDRESS.
			String[] mailArr = FwaApiUtil.getInstance().getAsStringArray(
					request.getParameter("NotiMailId"));
			String toMail = String.join(",", mailArr);
			String subject = request.getParameter("NotiSubject");
			// expirytime is an hour of day that is later given ":00:00", so "09" becomes 09:00:00.
			// beforedays and afterdays are day counts.
			String expirytime = request.getParameter("expirytime");
			String beforedays = request.getParameter("beforedays");
			String afterdays = request.getParameter("afterdays");
			DataObject schedule = DataAccess.constructDataObject();
			// The Periodic, notification and Scheduled_Task rows copy this row's SCHEDULE_ID,
			// which ties all of them to this Schedule row in the same DataObject.
			Row scheduleRow = new Row("Schedule");
			scheduleRow.set("SCHEDULE_NAME", scheduleName);
			schedule.addRow(scheduleRow);
			// A rule with no matching schedule object yields null, and the contains call then
			// throws. The catch below prints it, and nothing is saved for that rule.
			String expiryDate = getRuleExpiryStartDate(rID, rule);
			// An "@" separates date and time in the displayed value. It becomes a space so the
			// text can later be parsed as "yyyy-MM-dd HH:mm:ss".
			if (expiryDate.contains("@")) {
				expiryDate = expiryDate.replaceAll("@", " ");
				if (expiryDate.contains("-")) {
					int count = StringUtils.countMatches(expiryDate, "-");
					// Exactly one dash means a single start-end range with slash-separated dates.
					// "D1@10:00-D2@18:00" becomes "D1 10:00:00,D2 18:00:00", and the comma step
					// below keeps only D2.
					if (count == 1) {
						String startDate = StringUtils.substringBefore(
								expiryDate, "-") + ":00";
						String endDate = StringUtils.substringAfter(expiryDate,
								"-") + ":00";
						expiryDate = startDate + "," + endDate;
					} else {
						List<Date> dateList = new ArrayList<Date>();
						for (String dateString : expiryDate.split("<br>")) {
							dateString = dateString.substring(dateString.indexOf("-"),
									dateString.lastIndexOf(" "));
							dateList.add(new Date(dateString));
						}
						Date notiDate = Collections.max(dateList);
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						expiryDate = formatter.format(notiDate);
					}
				}
				// Slashes turn into dashes to match the yyyy-MM-dd pattern that
				// getExpiryNotifyTime parses.
				if (expiryDate.contains("/")) {
					expiryDate = expiryDate.replaceAll("/", "-");
				}
			}
			// For a "start,end" value, only the end date is kept: the text after the comma up to
			// its last space, which drops the end's own time of day.
			if(expiryDate.indexOf(",") > 0){
				expiryDate = expiryDate.substring(expiryDate.indexOf(",") + 1, expiryDate.lastIndexOf(" "));	
			}
			// The requested hour replaces the schedule's own time, giving for example "D2
			// 09:00:00".
			expiryDate = expiryDate + " " + expirytime + ":00:00";
			Row perScheduleRow = new Row("Periodic");
			// The sign is prepended to the raw text, so beforedays must be an unsigned digit
			// string: "3" gives -3, while "-3" would give "--3" and throw.
			int days = Integer.parseInt("-" + beforedays);
			// The start is the expiry date moved back beforedays days and the end is it moved
			// forward afterdays days, both at the requested hour. For beforedays 3 and afterdays 2
			// the notices run daily from three days before expiry to two days after.
			Timestamp startDate = getExpiryNotifyTime(expiryDate, days);
			days = Integer.parseInt("+" + afterdays);
			Timestamp endDate = getExpiryNotifyTime(expiryDate, days);
			perScheduleRow.set("START_DATE", startDate);
			perScheduleRow.set("END_DATE", endDate);
			perScheduleRow.set("TIME_PERIOD", new Long(24));
			perScheduleRow.set("UNIT_OF_TIME", "Hours");
			perScheduleRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
			schedule.addRow(perScheduleRow);
			// Only one notification row is kept per rid and rule. The delete runs at once, before
			// the new rows are written by DataAccess.update, so a failure after this point leaves
			// the rule without a notification row.
			deleteExistingNotificationRow(rID, rule);
			Row expirySchRow = new Row("RuleExpiryNotificationSchedule");
			expirySchRow.set("RID", rID);
			expirySchRow.set("SCHEDULEID", scheduleRow.get("SCHEDULE_ID"));
			expirySchRow.set("POLICYNAME", "-");
			expirySchRow.set("RULENAME", rule);
			expirySchRow.set("SCHEDULED_TIME", expirytime);
			// getExpiryNotificationDetails reads this exact text back by position ("before 3
			// days,after 2 days"). Changing the wording means changing that parser too.
			expirySchRow.set("SCHEDULED_DAYS", "before " + beforedays
					+ " days,after " + afterdays + " days");
			expirySchRow.set("TO_ADDRESS", toMail);
			expirySchRow.set("SUBJECT", subject);
			schedule.addRow(expirySchRow);
			LOGGER.log(Level.FINE, "RuleExpiry.addSchedule() DataObject is :::::::::::::: "
					+ schedule);
			// The scheduler assigns the id that the task input and the Scheduled_Task row below
			// refer to.
			long scheduleID = ComplianceAPIHandler.getScheduler()
					.createSchedule(schedule);
			Row taskInput = new Row("Task_Input");
			// Task_Input and Scheduled_Task columns are set by position, so these indexes must
			// follow those tables' column order.
			taskInput.set(2, new Long(scheduleID));
			DataObject tIDO = new WritableDataObject();
			tIDO.addRow(taskInput);
			String taskName = "CBWorkFlow";
			Long taskID = ComplianceAPIHandler.getTaskID(taskName);
			Row scheduledTaskRow = new Row("Scheduled_Task");
			scheduledTaskRow.set(1, Long.valueOf(scheduleID));
			scheduledTaskRow.set(2, taskID);
			// The ReportTimeOut system property, default 1500, must parse as an int, or the whole
			// save fails in the catch.
			scheduledTaskRow.set(7, new Integer(Integer.parseInt(System
					.getProperty("ReportTimeOut", "1500"))));
			schedule.addRow(scheduledTaskRow);
			// The Scheduled_Task row joins the schedule DataObject, and all of its rows are
			// written together here before the task is scheduled by name.
			DataAccess.update(schedule);
			ComplianceAPIHandler.getScheduler().scheduleTask(scheduleName,
					taskName, tIDO, 1, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every notification row matching both rid and rule name. Errors are printed and
	 * otherwise ignored.
	 */
	public void deleteExistingNotificationRow(long rID, String rule) {
		try {
			Criteria deleteSchedulesCrt = new Criteria(new Column(
					"RuleExpiryNotificationSchedule", "RID"), Long.valueOf(rID),
					QueryConstants.EQUAL);
			deleteSchedulesCrt = deleteSchedulesCrt.and(new Criteria(
					new Column("RuleExpiryNotificationSchedule", "RULENAME"),
					rule, QueryConstants.EQUAL));
			DataAccess.delete(deleteSchedulesCrt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" text, adds days calendar days (negative moves back) and
	 * returns the moment as a Timestamp. For "D 09:00:00" and -3, it returns 09:00 three days
	 * before D. Text after the seconds, such as the fraction in a Timestamp.toString value, is
	 * ignored by the parse. Unparseable input returns null.
	 */
	public Timestamp getExpiryNotifyTime(String expiryDate, int days) {
		Timestamp notifyTime = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(expiryDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, days);
			// Formatting and reparsing with the same pattern drops any milliseconds, so the result
			// has whole seconds.
			String result = sdf.format(new Date(calendar.getTimeInMillis()));
			long time = sdf.parse(result).getTime();
			notifyTime = new Timestamp(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notifyTime;
	}

	/**
	 * Returns the TO_DISPLAY text of the schedule object used by the named rule on device rID, or
	 * null when there is none. RuleDetails joins FirewallObjects by schedule name and
	 * PolicyDetails by policy id. The track tables are left-joined so rules without tracking data
	 * still qualify.
	 */
	public String getRuleExpiryStartDate(Long rID, String rulename) {
		String expiryValue = null;
		try {
			SelectQueryImpl schSQL = new SelectQueryImpl(new Table(
					"RuleDetails"));
			schSQL.addSelectColumn(new Column("RuleDetails", "*"));
			Join j = new Join("RuleDetails", "FirewallObjects", new String[] { "SCHEDULE" },
					new String[] { "NAME" }, Join.INNER_JOIN);
			schSQL.addJoin(j);
			schSQL.addSelectColumn(new Column("FirewallObjects", "*"));
			
			 Join join1 = new Join("RuleDetails", "PolicyDetails", new String[]
	                    {
	                        "POLICYID"
	                    }, new String[]
	                    {
	                        "POLICYID"
	                    }, Join.INNER_JOIN);

	            schSQL.addJoin(join1);
				
	            Criteria joinCriteria1 = new Criteria(Column.getColumn("RuleDetails", "RULENAME"), Column.getColumn("RuleTrackInfo", "RULE_NAME"), QueryConstants.EQUAL);
	            Criteria joinCriteria2 = new Criteria(Column.getColumn("PolicyDetails", "POLICYNAME"), Column.getColumn("RuleTrackInfo", "POLICY_NAME"), QueryConstants.EQUAL);
	            Criteria availableCrit = new Criteria(Column.getColumn("RuleTrackInfo", "RULE_AVAILABILITY"), new Integer(1), QueryConstants.EQUAL);
	            // Track rows are matched on both rule and policy name, and only while
	            // RULE_AVAILABILITY is 1. Otherwise the left join leaves the track columns null.
	            Join join2 = new Join("RuleDetails", "RuleTrackInfo", joinCriteria1.and(joinCriteria2).and(availableCrit), Join.LEFT_JOIN);

	            schSQL.addJoin(join2);  
	            Join join3 = new Join("RuleTrackInfo", "ExcludedSecurityRulesDetails", new String[]{"TRACK_ID"}, new String[]{"TRACK_ID"}, Join.LEFT_JOIN);  

	            schSQL.addJoin(join3);
	            // Null here means the left join found no exclusion entry. The condition therefore
	            // keeps rules that are not in ExcludedSecurityRulesDetails, including rules with
	            // no track row at all.
	            Criteria crit = new Criteria(new Column("ExcludedSecurityRulesDetails", "TRACK_ID"), null, QueryConstants.EQUAL);
			
			Criteria crt = new Criteria(new Column("FirewallObjects",
					"OBJECT_TYPE"), "Schedule", QueryConstants.EQUAL);
			crt = crt.and(new Criteria(new Column("RuleDetails", "RULENAME"),
					rulename, QueryConstants.EQUAL));
			Criteria crt1 = crt.and(new Criteria(new Column("FirewallObjects",
					"RID"), new Long(rID), QueryConstants.EQUAL));
			schSQL.setCriteria(crt1.and(crit));
			DataObject dobj = DataAccess.get(schSQL);
			// When several rows match, for example the same rule name in two policies, only the
			// first FirewallObjects row supplies the value.
			if (!dobj.isEmpty()) {
				Row row = dobj.getFirstRow("FirewallObjects");
				expiryValue = (String) row.get("TO_DISPLAY");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return expiryValue;
	}
	
	/**
	 * Loads the notification settings that saveExpiryNotification stored for a rid and rule, under
	 * the same keys as the request parameters plus mailid and mailsubject. The result is an empty
	 * map when none exist. If several rows match, the last one read wins.
	 */
	public HashMap getExpiryNotificationDetails(Long rID, String ruleName){
		 HashMap scheduleMap = new HashMap();
		 try{
			 SelectQueryImpl sql = new SelectQueryImpl(new Table("RuleExpiryNotificationSchedule"));
			 sql.addSelectColumn(new Column("RuleExpiryNotificationSchedule", "*"));
	         Criteria crt = new Criteria(new Column("RuleExpiryNotificationSchedule", "RID"), rID, QueryConstants.EQUAL);
	         crt = crt.and(new Criteria(new Column("RuleExpiryNotificationSchedule", "RULENAME"), ruleName, QueryConstants.EQUAL));
	         sql.setCriteria(crt);
	         DataObject doo = DataAccess.get(sql);
	         Iterator itr = doo.getRows("RuleExpiryNotificationSchedule");
	         while(itr.hasNext())
	         {
	            Row r = (Row)itr.next();
	 		    scheduleMap.put("expirytime", (String)r.get("SCHEDULED_TIME"));
	 		    String scheduledays = (String)r.get("SCHEDULED_DAYS");
	 		    String[] day = scheduledays.split(",");
	 		    String before = day[0];
	 		    // "before 3 days" with the 7-character prefix removed, up to "days" and trimmed,
	 		    // gives "3". The after part skips its 6-character prefix the same way, so "after 2
	 		    // days" gives "2". A row in any other format throws, and the map returns whatever
	 		    // was filled before.
	 		    before = before.substring(7, before.indexOf("days")).trim();
	 		    String after = day[1];
	 		    after = after.substring(6, after.indexOf("days")).trim();
	 		    scheduleMap.put("beforedays", before);
	 		    scheduleMap.put("afterdays", after);
	 		    scheduleMap.put("mailid", (String)r.get("TO_ADDRESS"));
	 		    scheduleMap.put("mailsubject", (String)r.get("SUBJECT"));    		
	         }
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 return scheduleMap;
 }
	
	/**
	 * Maps each schedule object name on device rID, except the one named "always", to a map of its
	 * type, days, time and start and end timestamps. These are the keys addRuleExpiryResult and
	 * checkRuleScheduleState read. Objects with the same name overwrite one another.
	 */
	public HashMap loadFirewallScheduleObjects(Long rID)
    {
        HashMap resultMap = new HashMap();

        try
        {
          	SelectQueryImpl schSQL = new SelectQueryImpl(new Table("FirewallObjects"));
            schSQL.addSelectColumn(new Column("FirewallObjects", "*"));

            Criteria crt = new Criteria(new Column("FirewallObjects", "OBJECT_TYPE"), "Schedule", QueryConstants.EQUAL);
            Criteria crt1 = crt.and(new Criteria(new Column("FirewallObjects", "RID"), rID, QueryConstants.EQUAL));
            crt1 = crt1.and(new Criteria(new Column("FirewallObjects", "NAME"), "always", QueryConstants.NOT_EQUAL));
            schSQL.setCriteria(crt1);
            
 
            DataObject doo = DataAccess.get(schSQL);

            Iterator itr = doo.getRows("FirewallObjects");

           

            while (itr.hasNext())
            {
                Row r = (Row) itr.next();
                HashMap scheduleMap = new HashMap();
                String scheduleName = (String) r.get("NAME");
                scheduleMap.put("scheduleType", (String) r.get("SUB_TYPE"));
			    scheduleMap.put("daysOfWeek", (String) r.get("DAYSOFWEEK"));
			    scheduleMap.put("time", (String) r.get("TIME"));
			    scheduleMap.put("startTime", (Timestamp) r.get("STARTTIME"));
			    scheduleMap.put("endTime", (Timestamp) r.get("ENDTIME"));

                resultMap.put(scheduleName, scheduleMap);
            }

           
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return resultMap;
    }
	
	 /**
	  * Converts a displayed "date@HH:mm:ss" value with slash-separated dates into a Timestamp. It
	  * goes through getExpiryNotifyTime with a zero-day shift and returns null when the text does
	  * not parse.
	  */
	 private Timestamp getModifiedTime(String date)
	    {
	        Timestamp startTime = null;

	        try
	        {
	            String sdate = date.replaceAll("@", " ");
	            sdate = sdate.replaceAll("/", "-");
	            startTime = getExpiryNotifyTime(sdate, 0);

	            
	        }

	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }

	        return startTime;
	    }
	
	/**
	 * Returns one map per scheduled rule that fits the view named by type ("active", "expired",
	 * "recurring", "upcoming"; any other value keeps all). filter is either a day count such as
	 * "7" or a non-numeric value, which the evaluators treat as no day window. For a device group,
	 * rule maps from every member device are collected into one list and tagged with rid and
	 * devname.
	 */
	public ArrayList getExpiryConfgiuredRules(Long resId, String type,String filter, boolean isDeviceGroup) {
		Connection conn = null;
		DataSet ds = null;
		ArrayList ruleDetails = new ArrayList();
		String deviceList = null;
		try {
			if(isDeviceGroup) {
				deviceList = ResourceDetails.getGroupDevices(resId);
			}else {
				deviceList = resId.toString();
			}
			// A group id expands to a comma-separated list of resource ids. Each one gets its own
			// query, and all share the one conn and ds variables. The previous pair is closed
			// before the next is opened, and the last pair is closed in the finally block.
			for (String res : deviceList.split(",")) {
				Long rID = Long.parseLong(res);
				// This map serves the fallback branch below, where each value entry is the name of
				// a schedule object on the same device.
				HashMap<String, HashMap> scheduleMap = loadFirewallScheduleObjects(rID);
				String deviceType = ComplianceAPIHandler.getDeviceTypeFor(rID);
				String displayName = DeviceRuleUtil.getInstance().getDisplayNameValue(rID);
				StringUtils conversionUtil = new StringUtils();
				boolean isPfsense = false;
				boolean isPaloalto = false;
				boolean isCheckpoint = false;
				boolean isSophosXG = false;
				boolean isFortigate =false;
				boolean isBarracuda =false;
				boolean isCisco = false;
				// The device type string picks one flag by exact match. An unmatched type leaves
				// all flags false and takes the schedule-name lookup path.
				if ("Pfsense".equals(deviceType)) {
					isPfsense = true;
				} else if ("FortiGate".equals(deviceType)) {
					isFortigate = true;
				}else if ("Paloalto".equals(deviceType)) {
					isPaloalto = true;
	            }else if ("Check Point".equals(deviceType)) {
	            	isCheckpoint = true;
	            }else if ("Sophos XG".equals(deviceType)) {
	            	isSophosXG = true;
	            }else if ("Cisco".equals(deviceType)) {
	            	isCisco = true;
	            }else if ("Barracuda".equals(deviceType)) {
	            	isBarracuda = true;
	            }
	            SelectQueryImpl schSQL = new SelectQueryImpl(new Table("RuleDetails"));
	            schSQL.addSelectColumn(new Column("RuleDetails", "*"));
	            Join j = new Join("RuleDetails", "FirewallObjects", new String[] { "SCHEDULE" },
	                    new String[] { "NAME" }, Join.INNER_JOIN);
	            schSQL.addJoin(j);
	            schSQL.addSelectColumn(new Column("FirewallObjects", "*"));

	             Join join1 = new Join("RuleDetails", "PolicyDetails", new String[]
	                    {
	                        "POLICYID"
	                    }, new String[]
	                    {
	                        "POLICYID"
	                    }, Join.INNER_JOIN);

	            schSQL.addJoin(join1);
				
	            Criteria joinCriteria1 = new Criteria(Column.getColumn("RuleDetails", "RULENAME"), Column.getColumn("RuleTrackInfo", "RULE_NAME"), QueryConstants.EQUAL);
	            Criteria joinCriteria2 = new Criteria(Column.getColumn("PolicyDetails", "POLICYNAME"), Column.getColumn("RuleTrackInfo", "POLICY_NAME"), QueryConstants.EQUAL);
	            Criteria availableCrit = new Criteria(Column.getColumn("RuleTrackInfo", "RULE_AVAILABILITY"), new Integer(1), QueryConstants.EQUAL);
	            Join join2 = new Join("RuleDetails", "RuleTrackInfo", joinCriteria1.and(joinCriteria2).and(availableCrit), Join.LEFT_JOIN);

	            schSQL.addJoin(join2);  
	            Join join3 = new Join("RuleTrackInfo", "ExcludedSecurityRulesDetails", new String[]{"TRACK_ID"}, new String[]{"TRACK_ID"}, Join.LEFT_JOIN);  

	            schSQL.addJoin(join3);
	            // Same exclusion rule as in getRuleExpiryStartDate: only rules without an
	            // ExcludedSecurityRulesDetails entry are returned.
	            Criteria crit = new Criteria(new Column("ExcludedSecurityRulesDetails", "TRACK_ID"), null, QueryConstants.EQUAL);
	            
	            Criteria crt = new Criteria(new Column("FirewallObjects", "OBJECT_TYPE"), "Schedule", QueryConstants.EQUAL);
	            crt = crt.and(new Criteria(new Column("RuleDetails", "RID"), rID, QueryConstants.EQUAL));
	            
	            // The database prefilters by schedule sub-type: the recurring view drops one-time
	            // objects and the expired view drops recurring ones. isBarracuda devices skip this
	            // because their evaluation does not use SUB_TYPE.
	            if(!isBarracuda)
				{
	            	if("recurring".equals(type)){
	                	crt = crt.and(new Criteria(new Column("FirewallObjects", "SUB_TYPE"), "onetime", QueryConstants.NOT_EQUAL));
	                }else if("expired".equals(type)){
	                	crt = crt.and(new Criteria(new Column("FirewallObjects", "SUB_TYPE"), "recurring", QueryConstants.NOT_EQUAL));
	                }
				}
	            
	            // Requiring FirewallObjects.RID as well keeps a rule from joining a same-named
	            // schedule object on another device. Objects named "always" never match.
	            Criteria crt1 = crt.and(new Criteria(new Column("FirewallObjects", "RID"), rID, QueryConstants.EQUAL));
	            crt1 = crt1.and(new Criteria(new Column("FirewallObjects", "NAME"), "always", QueryConstants.NOT_EQUAL));
	            schSQL.setCriteria(crt1.and(crit));
	            RelationalAPI relapi = RelationalAPI.getInstance();
	            // The previous device's data set and connection are closed before new ones are
	            // opened, so only one pair is open at a time.
	            NCMServerUtil.closeDataSet(ds);
	            NCMServerUtil.closeConnection(conn);
	            conn = relapi.getConnection();
	            ds = relapi.executeQuery(schSQL, conn);
	            LOGGER.fine("getExpiryConfgiuredRules---schSQL---------------:" + schSQL);
	            while (ds.next()) {
		            HashMap rule = new HashMap();
		            String ruleName = (String) ds.getValue("RULENAME");
					rule.put("ruleNumber", ruleName);
					rule.put("scheduleName", ds.getValue("SCHEDULE"));			
					String scheduleType = (String) ds.getValue("SUB_TYPE");
				    rule.put("scheduleType", scheduleType);
				    String daysOfWeek = (String)ds.getValue("DAYSOFWEEK");
				    String time = (String)ds.getValue("TIME");
				    // A null day list means every day. Otherwise each three-letter day found
				    // anywhere in the value adds its full name in Monday-first order. "MON 08:00 -
				    // FRI 18:00,SAT 09:00 - SAT 12:00" gives "monday friday saturday", and the raw
				    // frames, with commas turned into "<br>", become the time that
				    // isCurrentTimeWithinRange reads.
				    if(isBarracuda)
					{
						if(daysOfWeek == null)
						{
							 daysOfWeek = "sunday monday tuesday wednesday thursday friday saturday";
							 rule.put("daysOfWeek", daysOfWeek);
						}else
						{
							String[] dayAbbreviations = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
					        String[] fullDayNames = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
							StringBuilder result = new StringBuilder();
					
					        for (int i = 0; i < dayAbbreviations.length; i++) {
					            if (daysOfWeek.contains(dayAbbreviations[i])) {
					                if (result.length() > 0)
					                    {
					                    	result.append(" ");
					                    }
					                    result.append(fullDayNames[i]);
					                }
					        }
					        rule.put("daysOfWeek", result.toString());
							rule.put("time",daysOfWeek.replaceAll(",", "<br>"));							
						}
					}else{
					    // The other device types store the day list under the lower-case key
					    // "daysofweek", which the final display step may overwrite.
					    rule.put("daysofweek", daysOfWeek);
					    rule.put("time", time);
					}
				    Timestamp startTime = (Timestamp)ds.getValue("STARTTIME");
				    rule.put("starttime", startTime);
				    Timestamp endTime = (Timestamp)ds.getValue("ENDTIME");
				    rule.put("endtime", endTime);
				    String valueInConf = (String) ds.getValue("VALUE_IN_CONFIG");
				    
				    String toDisplay = (String) ds.getValue("TO_DISPLAY");
					rule.put("srcInt", ds.getValue("SRC_INT"));
					rule.put("dstInt", ds.getValue("DST_INT"));
					rule.put("source", ds.getValue("RULE_SRC"));
	                rule.put("destination", ds.getValue("RULE_DST"));
	                rule.put("service", ds.getValue("SERVICE"));
	                rule.put("action", ds.getValue("ACTION"));            
	                if(isDeviceGroup){
						rule.put("rid", rID);
						rule.put("devname", displayName);
					}
	                 
	                // Stored notification settings are merged into the rule map, so callers see
	                // them next to the schedule fields.
	                HashMap expiryNotifMap = getExpiryNotificationDetails(rID, ruleName);
	                if(!expiryNotifMap.isEmpty()){
	                	rule.putAll(expiryNotifMap);
	                }
	                
					// For these device types, a non-group schedule is evaluated once from the
					// row's own columns. addRuleExpiryResult both sets state on the rule map and
					// decides whether the rule belongs in the list.
					if (!"ScheduleGroup".equals(scheduleType) && (isFortigate || isCisco || "SRX Log Format".equals(deviceType))){
						HashMap filterMap = new HashMap();		
						filterMap.put("filter", filter);
						filterMap.put("daysOfWeek", daysOfWeek);
						filterMap.put("time", time);
						filterMap.put("startTime", startTime);
						filterMap.put("endTime", endTime);
						filterMap.put("type", type);
						filterMap.put("scheduleType", scheduleType);
						ArrayList expiryList = addRuleExpiryResult(rule, filterMap);
						if (!expiryList.isEmpty()) {
				            ruleDetails.add(rule);
				        }
						
					} else {					
						boolean isAdded = false;
						boolean isActive = false;
						boolean skip = false;
						boolean isrecurring = false;
						// For these types a "daily" schedule takes its windows from TO_DISPLAY
						// instead, with ">daily" put where each ">" stood.
						if ((isPaloalto || isCheckpoint || isSophosXG) &&  toDisplay.contains("daily")) {
							valueInConf = toDisplay.replaceAll(">", ">daily");
						}
						
						// Each "<br>" entry is one window. isAdded becomes true once a window
						// passes addRuleExpiryResult, and each later window is only checked for an
						// active state. Parsing is chosen per entry by its text: daily, a dated
						// range, a "day" prefix, or days followed by a time.
						for (String val : valueInConf.split("<br>")) {
							val = val.trim();
							HashMap schMap = new HashMap();
							if (isPaloalto || isCheckpoint || isSophosXG || isPfsense) {
								schMap.put("filter", filter);
								schMap.put("type", type);
								schMap.put("scheduleType", scheduleType);
								// For "daily 08:00-18:00" the second token, "08:00-18:00", becomes
								// the time and all seven days apply.
								if(val.contains("daily")){
									daysOfWeek = "sunday monday tuesday wednesday thursday friday saturday";
									schMap.put("daysOfWeek", daysOfWeek);
									String[] tm = val.split(" ");
									schMap.put("time", tm[1]);
									
								}else if(val.contains("/")){
									// A dated range such as "D1@10:00-D2@18:00" splits on its dash
									// into two timestamps. This works only because the dates use
									// slashes, not dashes.
									String data[] = val.split("-");
									startTime = getModifiedTime(data[0] + ":00");
									endTime = getModifiedTime(data[1] + ":00");
									schMap.put("startTime", startTime);
									schMap.put("endTime", endTime);
								}else if(val.trim().startsWith("day ")){
									// The last space-separated token is the time, and everything
									// before it is the day text.
									time=StringUtils.substringAfterLast(val, " ").trim();
									daysOfWeek=StringUtils.substringBefore(val, time).trim();
									schMap.put("daysOfWeek", daysOfWeek);
									schMap.put("time", time);
								}else{
									String[] rec = val.split(" ");
									daysOfWeek = rec[0];
									time = rec[1];
									// Order matters because replacement is case-sensitive. TH is
									// replaced before T so Thursday is not read as Tuesday, and
									// the inserted lower-case names are never matched again.
									// "M-W-F" becomes "monday-wednesday-friday".
									if(isPfsense){
										daysOfWeek = daysOfWeek.replace("SU", "sunday");
										daysOfWeek = daysOfWeek.replace("M", "monday");
										daysOfWeek = daysOfWeek.replace("TH", "thursday");
										daysOfWeek = daysOfWeek.replace("T", "tuesday");
										daysOfWeek = daysOfWeek.replace("W", "wednesday");
										daysOfWeek = daysOfWeek.replace("F", "friday");
										daysOfWeek = daysOfWeek.replace("SA", "saturday");
									}
									schMap.put("daysOfWeek", daysOfWeek);
									schMap.put("time", time);
								}
							} else {								
								if(isBarracuda)
								{
									schMap.put("filter", filter);
									schMap.put("type", type);
									schMap.put("scheduleType", scheduleType);
									if(daysOfWeek == null)
									{
										 daysOfWeek = "sunday monday tuesday wednesday thursday friday saturday";
										 schMap.put("daysOfWeek", daysOfWeek);
									}else
									{
										String[] dayAbbreviations = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
								        String[] fullDayNames = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
										StringBuilder result = new StringBuilder();
								
								        for (int i = 0; i < dayAbbreviations.length; i++) {
								            if (daysOfWeek.contains(dayAbbreviations[i])) {
								                if (result.length() > 0)
								                    {
								                    	result.append(" ");
								                    }
								                    result.append(fullDayNames[i]);
								                }
								            }

								        schMap.put("daysOfWeek", result.toString());
										schMap.put("time",daysOfWeek.replaceAll(",", "<br>"));
										
									}
									schMap.put("startTime", startTime);
									schMap.put("endTime", endTime);
								}else{
									// For other vendors each entry is the name of a schedule
									// object. A name missing from scheduleMap gives an empty
									// map, which the isEmpty check below skips.
									schMap = scheduleMap.getOrDefault(val, new HashMap());
								}
							}
							// filter and type are set again on every non-empty map, including ones
							// taken from scheduleMap. Once any window is recurring, isrecurring
							// stays true for the rest of the rule.
							if (!schMap.isEmpty()) {
								schMap.put("filter", filter);
								schMap.put("type", type);
								String schType = (String)schMap.get("scheduleType");
								if("recurring".equals(schType)){
									isrecurring = true;
								}
								// Outside isBarracuda, an expired view drops the whole rule once a
								// recurring window appears. A recurring view drops it at a
								// one-time window met before any recurring one. skip ends the scan
								// and keeps the rule out.
								if(!isBarracuda &&  (("expired".equals(type) && isrecurring) || ("recurring".equals(type) && "onetime".equals(schType) && !isrecurring))){
									skip = true;
									break;
								}
								if (!isAdded) {
									ArrayList expiryList = new ArrayList();
									if(!"Barracuda".equalsIgnoreCase(deviceType)){
										expiryList = addRuleExpiryResult(rule, schMap);
									}else {
										expiryList = addRuleExpiryResultForBarracuda(rule, schMap);
									}
									if (!expiryList.isEmpty()) {
										isAdded = true;
									}
								}else{
									String state = null;
									if(!"Barracuda".equalsIgnoreCase(deviceType)){
										state = checkRuleScheduleState(schMap);
									}else {
										state = checkRuleScheduleStateForBarracuda(schMap);
									}
									
									// A later window that is currently active marks the rule
									// active. In the expired view that takes the rule out of the
									// result. Either way the scan stops.
									if("active".equals(state)){
										isActive =  true;
										rule.put("state", "active");
										if("expired".equals(type)){  
											isAdded = false;
							            }
										break;
									}
								}
							}
							if(isActive){
								break;
							}
						}
						// The rule is listed only if some window qualified and no skip happened.
						// The "@" separators are shown as spaces.
						if (isAdded && !skip) {
							toDisplay = toDisplay.replaceAll("@", " ");
							if (isPfsense){
								rule.put("daysofweek", "-");
							    rule.put("time", "-");
							    rule.put("starttime", "-");
							    rule.put("endtime", "-");
							    // Longer day runs are shortened first. Otherwise
							    // "M-T-W-TH-F-SA-SU" would be cut by the shorter pattern into
							    // "M-F-SA-SU".
							    toDisplay = toDisplay.replaceAll("M-T-W-TH-F-SA-SU", "M-SU");
								toDisplay = toDisplay.replaceAll("M-T-W-TH-F-SA", "M-SA");
								toDisplay = toDisplay.replaceAll("M-T-W-TH-F", "M-F");
								toDisplay = toDisplay.replaceAll("M-T-W-TH", "M-TH");
								toDisplay = toDisplay.replaceAll("M-T-W", "M-W");
								rule.put("range", toDisplay.replaceAll(",", " to "));
							}else if(!isBarracuda){
								rule.put("daysofweek", toDisplay.replaceAll(",", " to "));
							}
							ruleDetails.add(rule);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the last device's data set and connection, whether the loop finished or
			// threw.
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return ruleDetails;
	}

	/**
	 * Returns a Date carrying only the current hour and minute, parsed on the formatter's default
	 * base date, so only its time of day is meaningful.
	 */
	private Date getCurrentTime(){
		Date cTime = null;
		try{
			SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
			DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH:mm");
			LocalDateTime now = LocalDateTime.now();
			cTime = parser.parse(dtf.format(now));
		}catch(Exception e){
			e.printStackTrace();
		}
		return cTime;
	}
	
    /**
     * Lower-case English weekday name, for example "monday", matched by substring against the day
     * lists in filter maps.
     */
    private String getToday(){
    	String today = null;
    	try{
    		Calendar calendar = Calendar.getInstance();
    		Date date = calendar.getTime();
    		today = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date.getTime()).toLowerCase();
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return today;
    }
    
    /**
     * Returns "active", "inactive", "expired", or null when parsing fails. time must be
     * "HH:mm-HH:mm" and is placed on today's date. The entry is active while the clock lies within
     * startTime..endTime, or when it is recurring, today's name is in daysOfWeek and the clock is
     * inside the time window. Otherwise it is expired once endTime has passed, else inactive. With
     * "08:00-18:00", a recurring entry listing today is active at 10:30.
     */
    public String checkRuleScheduleState (HashMap filterMap){
    	try{
    	String daysOfWeek = (String)filterMap.get("daysOfWeek");
 		String time = (String)filterMap.get("time");		
 		String scheduleType = (String)filterMap.get("scheduleType");	
 		Timestamp startTime = (Timestamp)filterMap.get("startTime");
 		Timestamp endTime = (Timestamp)filterMap.get("endTime");    		
 		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        String today = getToday();
        Date sTime = null;
        Date eTime = null;    		
        if(time != null){
   		    String[] timedata = time.split("-");
   		    // Timestamp.toString starts with yyyy-mm-dd followed by a space, so the text before
   		    // the first space is today's date.
   		    String cdate = new Timestamp(System.currentTimeMillis()).toString();
   		    cdate = cdate.substring(0,cdate.indexOf(" "));
   		    String date = cdate + " " +timedata[0]+":00";
   			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   		    sTime = format.parse(date);
   		    date = cdate + " " +timedata[1]+":00";
   		    eTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        }
        Date cTime = new Date();    		
        boolean active = false;
	    boolean expired = false;    		
 		if(endTime != null){
 			if(currentTime.compareTo(endTime) > 0){
 				 expired = true;
 			}
 		}
 		boolean isStartTimePass = startTime != null && currentTime.compareTo(startTime) >= 0;
		boolean isEndTimePass = endTime != null && currentTime.compareTo(endTime) <= 0;
 		boolean issTimePass = sTime != null && cTime.compareTo(sTime) >= 0;
	    boolean iseTimePass = eTime != null && cTime.compareTo(eTime) <= 0;
	    if(((isStartTimePass && isEndTimePass) || ("recurring".equals(scheduleType) && daysOfWeek != null && daysOfWeek.contains(today) && issTimePass && iseTimePass))){
 			active = true;
 		} 		
 		if(active){
 			return "active";
 		}else if(!expired){
 			return "inactive";
 		}		
 		return "expired";
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    return null;
 	}
        
        /**
         * Like addRuleExpiryResultForBarracuda, but it returns a state only for the view in type:
         * "active" for the active view, "expired" for the expired view, and "inactive" for other
         * views while inside the window. Otherwise it returns null. The day-time frames are read
         * from the "time" key.
         */
        public String checkRuleScheduleStateForBarracuda (HashMap filterMap){
        	
        	String rule = null;
        	try{
        		String daysOfWeek = (String) filterMap.get("time");
        	    String filter = (String) filterMap.get("filter");
        	    String type = (String) filterMap.get("type");
                boolean isTypeactive = "active".equals(type);
        	    boolean isTypeexpired = "expired".equals(type);
        	    
        	    String startTimeValue = filterMap.get("startTime") != null  ? filterMap.get("startTime").toString(): null;
        	    String endTimeValue = filterMap.get("endTime") != null ? filterMap.get("endTime").toString(): null;
        	    
        	    boolean active = false;
        	    boolean expired = false;
        	    boolean inactive = false;
        	    
        	    // Timestamp.toString gives one fractional digit for whole seconds, such as ".0",
        	    // which this pattern expects.
        	    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");
        	    LocalDateTime startTime =  (startTimeValue != null) ? LocalDateTime.parse(startTimeValue, formatter):null;
        	    LocalDateTime endTime =  null;
        	    if(endTimeValue != null)
            	{
        	    	endTime = LocalDateTime.parse(endTimeValue , formatter);
            	}   
        	    LocalDateTime currentTime = LocalDateTime.now();
        	    Integer filterRange = (filter != null && !"all".equalsIgnoreCase(filter))? Integer.parseInt(filter):null;
        	    if(startTime != null && endTime != null)
        	    {
        	    	LocalDateTime updatedTime = currentTime;                   
        	    	if(filterRange != null)
        	    	{
        	        	updatedTime = currentTime.minusDays(filterRange);
        	    	}
        	        
        	     // Check if current time is after start and before end
                    if ((currentTime.isAfter(startTime)) && (currentTime.isBefore(endTime))) {
                        // Being inside the start-end span sets inactive here. Whether the rule
                        // counts as active is decided afterwards from the day-time frames.
                        inactive = true;
                    }else
                    {
                    	boolean currentTimeExpired = currentTime.isAfter(endTime);
                        boolean updatedTimeExpired = updatedTime.isAfter(endTime);
                        // Outside the span, expired is set for the active view, when no day filter
                        // applies, or when now and now minus filter days fall on different sides
                        // of the end. With filter "7", an end 3 days ago counts and an end 10 days
                        // ago does not.
                        if (isTypeactive || filterRange == null || currentTimeExpired != updatedTimeExpired) {
                            expired = true;
                        }
                    }
        	    }else
        	    {
        	    	inactive = true;
        	    }

                    if (daysOfWeek != null && !daysOfWeek.isEmpty()) {
                        Integer timeRange = filterRange;
                        // Day-time frames are tested at the current time moved forward by the
                        // filter's day count. Without frames, anything not expired counts as
                        // active.
                        active = (!expired) && isCurrentTimeWithinRange(daysOfWeek, timeRange);
                    } else if (!expired) {
                        active = true;
                    }

                    if (isTypeactive) {
                        if (active) {
                            rule = "active";
                        }
                    } else if (isTypeexpired) {
                        if (expired) {
                            rule = "expired";
                        }
                    } else if (inactive) {
                        rule = "inactive";
                    }
        	    
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	return rule;        	
        	
        }
        
    /**
     * Sets the rule's "state" to active, expired or inactive, and returns a list holding the rule
     * only if it fits the requested view. Otherwise, or when evaluation throws, the list is empty.
     * time may use "-" or " to " between its two HH:mm parts. A time with neither separator
     * throws, and the rule is left out.
     */
    public ArrayList addRuleExpiryResult(HashMap rule, HashMap filterMap){
    	LOGGER.finer("addRuleExpiryResult----------------filterMap:" + filterMap);
    	ArrayList ruleDetails = new ArrayList();
    	try{
    		String filter = (String) filterMap.get("filter");  		
    		String daysOfWeek = (String)filterMap.get("daysOfWeek");
    		String time = (String)filterMap.get("time");
    		String type = (String)filterMap.get("type");
    		String scheduleType = (String)filterMap.get("scheduleType");
    		Timestamp startTime = (Timestamp)filterMap.get("startTime");		
    		Timestamp endTime = (Timestamp)filterMap.get("endTime");    		
    		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
    		String today = getToday();	
    		
    		Date sTime = null;
    		Date eTime = null;    		
    		if(time != null){
                String[] timedata = null;
                if(time.contains("-")) {
                	timedata = time.split("-");
                }else if(time.contains(" to ")) {
                	timedata = time.split(" to ");
                }
                String cdate = new Timestamp(System.currentTimeMillis()).toString();
                cdate = cdate.substring(0,cdate.indexOf(" "));
                String date = cdate + " " +timedata[0]+":00";
                sTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                date = cdate + " " +timedata[1]+":00";
                eTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
    		}

    		Date cTime = new Date();
    		boolean isTypeactive =  "active".equals(type);
    		boolean isTypeexpired =  "expired".equals(type);
    		boolean isTyperecurring =  "recurring".equals(type);
    		boolean expired = false;    		
    		if(endTime != null){
    			if(currentTime.compareTo(endTime) > 0){
    				 expired = true;
    			}
    		}
    		
    		boolean isStartTimePass = startTime != null && currentTime.compareTo(startTime) >= 0;
    		boolean isEndTimePass = endTime != null && currentTime.compareTo(endTime) <= 0;
    		boolean issTimePass = sTime != null && cTime.compareTo(sTime) >= 0;
    	    boolean iseTimePass = eTime != null && cTime.compareTo(eTime) <= 0;
    	    boolean active = false;
    	    StringUtils conversionUtil = new StringUtils(); 
    	    // Recurring and periodic entries are active only when any dates contain now, today's
    	    // name or "daily" appears in the day list, and the clock lies in the time window.
    	    // Other entries depend on their start and end timestamps alone.
    	    if("recurring".equals(scheduleType) || "periodic".equals(scheduleType)){
    	    	active = ((startTime == null && endTime == null) || (isStartTimePass && isEndTimePass)) && daysOfWeek != null && (conversionUtil.containsIgnoreCase(daysOfWeek, today) || conversionUtil.containsIgnoreCase(daysOfWeek, "daily")) && issTimePass && iseTimePass;
    	    }else{
    	    	active = isStartTimePass && isEndTimePass;
	    	}
    	    if(active){
    	    	rule.put("state", "active");
    	    }else if(expired){
    	    	 rule.put("state", "expired");
    	    }else{
    	    	rule.put("state", "inactive");
    	    }
    	    
    		Calendar calendar = Calendar.getInstance();
    		Date date = calendar.getTime();
    		if(isTypeactive){
        		// A numeric filter looks that many days ahead. It keeps windows that have not
        		// ended and start before now plus filter days. A non-numeric filter keeps only
        		// rules that are active now.
        		if(filter.matches("\\d+")){
        			int days = Integer.parseInt("+" + filter);
        			Timestamp filterTime = getExpiryNotifyTime(currentTime.toString(), days);
        			Date fTime = new Date(filterTime.getTime());
        			String tomorrow = null;
        			boolean isFutureActive = startTime != null && endTime.compareTo(currentTime) >= 0 && startTime.compareTo(filterTime) <= 0;    		
            		// For filter "1", recurring entries count only when tomorrow's name is in the
            		// day list and the window start, taken on today's date, is no later than this
            		// time tomorrow. Larger filters keep every recurring entry.
            		if("1".equals(filter)){
            			calendar.setTime(date );
            			calendar.add(Calendar.DATE, 1);
            			date = calendar.getTime();
            			tomorrow = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date.getTime()).toLowerCase();
            			if(isFutureActive || ("recurring".equals(scheduleType) && daysOfWeek.contains(tomorrow) && sTime != null && sTime.compareTo(fTime) <= 0)){
                			ruleDetails.add(rule);
                		}		    			
            		}else{
            			if(isFutureActive || "recurring".equals(scheduleType)){
                			ruleDetails.add(rule);
                		}
            		}	        		
	    		}else if(active){
	    			ruleDetails.add(rule);
	    		}
    		}else if(isTypeexpired){
        		// A numeric filter keeps windows that ended within the last filter days: with "7",
        		// an end 3 days ago is kept and one 10 days ago is not. A non-numeric filter keeps
        		// every ended window.
        		if(filter.matches("\\d+")){
        			int days = Integer.parseInt("-" + filter);
        			Timestamp filterTime = getExpiryNotifyTime(currentTime.toString(), days);
        			boolean isExpired = endTime != null && endTime.compareTo(currentTime) < 0 && endTime.compareTo(filterTime) > 0;
        			if(isExpired){
    	        		ruleDetails.add(rule);
    	        	}	        		
	    		}else if(expired){
	    			 ruleDetails.add(rule);
	    		}
    		}else if(isTyperecurring){
    			// The recurring view keeps recurring entries, and periodic entries only while now
    			// lies between their start and end.
    			if("recurring".equals(scheduleType) ||  ("periodic".equals(scheduleType) && isStartTimePass && isEndTimePass)){
            		ruleDetails.add(rule);
            	}
    		}else if("upcoming".equals(type)){
    			// This keeps one-time windows that have not yet started, plus every recurring
    			// schedule.
    			if((startTime != null  && currentTime.compareTo(startTime) < 0 && endTime.compareTo(currentTime) > 0) || "recurring".equals(scheduleType)){
    				ruleDetails.add(rule);
    			}
    		}else{
    			ruleDetails.add(rule);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return ruleDetails;
    }
    
    /**
     * Evaluates a day-time frame schedule, read from the "time" key, and always sets the rule's
     * state. It returns the rule in a list when it fits the view: active needs active, expired
     * needs expired, recurring needs not expired, upcoming needs not expired and inactive, and any
     * other view keeps all. The expiry test matches checkRuleScheduleStateForBarracuda.
     */
    public ArrayList addRuleExpiryResultForBarracuda(HashMap rule, HashMap filterMap){
    	LOGGER.finer("addRuleExpiryResult----------------filterMap:" + filterMap);
    	ArrayList ruleDetails = new ArrayList();
    	try{
    		String daysOfWeek = (String)filterMap.get("time");
    		String filter = (String) filterMap.get("filter");
    		String type = (String)filterMap.get("type");
    		boolean isTypeactive =  "active".equals(type);
    		boolean isTypeexpired =  "expired".equals(type);
			boolean isTyperecurring =  "recurring".equals(type);
    		boolean isUpcoming = "upcoming".equals(type);
    		
    		String startTimeValue = filterMap.get("startTime") != null  ? filterMap.get("startTime").toString(): null;
    	    String endTimeValue = filterMap.get("endTime") != null ? filterMap.get("endTime").toString(): null;
    	    
    	    boolean active = false;
    	    boolean expired = false;
    	    boolean inactive = false;
    	    
    	    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");
    	    LocalDateTime startTime =  (startTimeValue != null) ? LocalDateTime.parse(startTimeValue, formatter):null;
    	    
    	    LocalDateTime endTime =  null;
    	    if(endTimeValue != null)
        	{
    	    	endTime = LocalDateTime.parse(endTimeValue , formatter);
        	}
    	   
    	    LocalDateTime currentTime = LocalDateTime.now();
    	    Integer filterRange = (filter != null && !"all".equalsIgnoreCase(filter))? Integer.parseInt(filter):null;
    	    if(startTime != null && endTime != null)
    	    {
    	    	LocalDateTime updatedTime = currentTime;                   
    	    	if(filterRange != null)
    	    	{
    	        	updatedTime = currentTime.minusDays(filterRange);
    	    	}
    	        
    	     // Check if current time is after start and before end
                if ((currentTime.isAfter(startTime)) && (currentTime.isBefore(endTime))) {
                    inactive = true;
                }else
                {
                	// Outside the span, the end counts as passed within the filter window when now
                	// is after the end but now minus filter days is not. The active view and a
                	// missing day filter mark expired without that test.
                	boolean currentTimeExpired = currentTime.isAfter(endTime);
                    boolean updatedTimeExpired = updatedTime.isAfter(endTime);
                    if (isTypeactive || filterRange == null || currentTimeExpired != updatedTimeExpired) {
                        expired = true;
                    }
                }
    	    }else
    	    {
    	    	inactive = true;
    	    }
    	    
            if (daysOfWeek != null && !daysOfWeek.isEmpty()) {
                Integer timeRange = filterRange;
                active = (!expired) && isCurrentTimeWithinRange(daysOfWeek, timeRange);
            } else if (!expired) {
                // Without day frames, a schedule that has not expired is simply active, so
                // inactive is cleared and the upcoming view no longer includes it.
                active = true;
                inactive = false;
            }
    	    
    	    if(active) {
    	    	rule.put("state", "active");
    	    }else if(expired){
    	    	 rule.put("state", "expired");
    	    }else {
    	    	rule.put("state", "inactive");
    	    }
    	    
    	    if(isTypeactive) {
    	    	if(active) {
    	    		ruleDetails.add(rule);
    	    	}
    	    }else if(isTypeexpired) {
    	    	if(expired){
	        		ruleDetails.add(rule);
	        	}	        		
    	    }else if(isTyperecurring) {
    	    	if(!expired && (active || inactive)) {
    	    		ruleDetails.add(rule);
    	    	}
    	    }else if (isUpcoming) {
    	    	if(!expired && inactive) {
    	    		ruleDetails.add(rule);
    	    	}
    	    }else
    	    {
    	    	ruleDetails.add(rule);
    	    }
    	    
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return ruleDetails;
    }
    
    
    
    /**
     * Returns true when the current moment, shifted forward by timeRange days if given, falls
     * inside any "DAY HH:mm - DAY HH:mm" frame of scheduleStr, with frames separated by "<br>". A
     * frame that does not split into exactly two parts ends the scan with true, so one malformed
     * frame counts the schedule as in range. Frames that span more than two days, such as MON to
     * WED, match on every day between their start and end days as well.
     */
    public boolean isCurrentTimeWithinRange(String scheduleStr, Integer timeRange) {
        LocalDateTime currentTime = LocalDateTime.now();
        if(timeRange != null)
        {
        	// The frames are checked against a moment timeRange days ahead, so a day filter asks
        	// whether the schedule will be in range then.
        	currentTime = currentTime.plusDays(timeRange);
        }
        
        
        DayOfWeek currentDay = currentTime.getDayOfWeek();
        LocalTime currentTimeOnly = currentTime.toLocalTime();

        // Split the schedule into individual day-time frames
        String[] dayTimeFrames = scheduleStr.split("<br>");

        for (String dayTimeFrame : dayTimeFrames) {
        	
            // Trim any leading or trailing whitespace
            String trimmedFrame = dayTimeFrame.trim();

            // Skip if the part is empty
            if (trimmedFrame.isEmpty()) {
                continue;
            }


            // Split into start and end parts around the dash
            String[] parts = trimmedFrame.split("\\s*-\\s*");
            if(parts.length != 2)
            {
                LOGGER.info("daysOfWeek value does not have time Range data");
                return true;   
            }
            
            // Parse the start time and day
            String[] startParts = parts[0].split("\\s+");
            // Unknown day names throw IllegalArgumentException out of this method, and each time
            // part must parse as HH:mm.
            DayOfWeek startDay = getDayOfWeek(startParts[0]);
            LocalTime startTime = LocalTime.parse(startParts[1]);

            // Parse the end time and day
            String[] endParts = parts[1].split("\\s+");
            DayOfWeek endDay = getDayOfWeek(endParts[0]);
            LocalTime endTime = LocalTime.parse(endParts[1]);

            // Check if the current day and time is within this range
            if (currentDay.equals(startDay)) {
                if (startDay.equals(endDay)) {
                    // Current time should be between start time and end time on the same day
                    if (!currentTimeOnly.isBefore(startTime) && !currentTimeOnly.isAfter(endTime)) {
                        return true;
                    }
                } else {
                    // Current time should be after start time on the start day
                    if (currentTimeOnly.isAfter(startTime)) {
                        return true;
                    }
                }
            } else if (currentDay.equals(endDay)) {
                // Current time should be before end time on the end day
                if (currentTimeOnly.isBefore(endTime)) {
                    return true;
                }
            } else if (isDayBetween(currentDay, startDay, endDay)) {
                // Any time on a day strictly between the start and end days is in range
                return true;
            }
        }

        return false;
    }

    /**
     * Uses DayOfWeek numbers, Monday 1 to Sunday 7, and wraps across the week end. From Friday (5)
     * to Monday (1), only Saturday (6) and Sunday (7) lie between. Equal start and end days match
     * nothing.
     */
    private boolean isDayBetween(DayOfWeek day, DayOfWeek startDay, DayOfWeek endDay) {
        int d = day.getValue();
        int s = startDay.getValue();
        int e = endDay.getValue();
        if (s < e) {
            return d > s && d < e;
        }
        if (s > e) {
            return d > s || d < e;
        }
        return false;
    }

    /**
     * Accepts the three-letter English day names in any letter case.
     */
    public DayOfWeek getDayOfWeek(String dayAbbreviation) {
        switch (dayAbbreviation.toUpperCase()) {
            case "MON": return DayOfWeek.MONDAY;
            case "TUE": return DayOfWeek.TUESDAY;
            case "WED": return DayOfWeek.WEDNESDAY;
            case "THU": return DayOfWeek.THURSDAY;
            case "FRI": return DayOfWeek.FRIDAY;
            case "SAT": return DayOfWeek.SATURDAY;
            case "SUN": return DayOfWeek.SUNDAY;
            default: throw new IllegalArgumentException("Invalid day abbreviation: " + dayAbbreviation);
        }
    }
    
    /**
     * Lists the rule-report schedules stored for a device or device group in the five rule
     * categories, each map carrying the device or group display name. The display name is looked
     * up before the query, outside the try block, so a failure there reaches the caller.
     */
    public ArrayList getRuleExpiryScheduleDetails(Long rID, boolean isDeviceGroup){
    	ArrayList schList  = new ArrayList();
    	String	displayName ="";
    	if(isDeviceGroup){
    		displayName = ResourceDetails.getDeviceGroupName(rID);
    	}else {
    		displayName = DeviceRuleUtil.getInstance().getDisplayNameValue(rID);
    	}
    	try
    	{
    		 SelectQueryImpl schSQL = new SelectQueryImpl(new Table(
					 "RuleExpiryScheduleDetails"));
			 schSQL.addSelectColumn(new Column("RuleExpiryScheduleDetails", "*"));			
	         Criteria crt = new Criteria(new Column("RuleExpiryScheduleDetails", "RID"), new Long(rID), QueryConstants.EQUAL);
	         crt = crt.and(new Criteria(new Column("RuleExpiryScheduleDetails", "ISDEVICEGROUP"), isDeviceGroup, QueryConstants.EQUAL));
	         Criteria crt2 = new Criteria(new Column("RuleExpiryScheduleDetails", "RULE_CATEGORY"), new String[]{"All Scheduled Rules","Active Rules","Upcoming Rules","Expired Rules","Recurring Rules"}, QueryConstants.IN);
	         schSQL.setCriteria(crt.and(crt2));
             DataObject dobj = DataAccess.get(schSQL);
             if(!dobj.isEmpty())
             {
            	 Iterator iter = dobj.getRows("RuleExpiryScheduleDetails");
	    		 while(iter.hasNext()){
	    			 HashMap schMap = new HashMap();
	    			 Row row = (Row)iter.next();
	    			 schMap.put("Category",(String)row.get("RULE_CATEGORY"));
	    			 schMap.put("reportName",(String)row.get("REPORTNAME"));
	    			 schMap.put("displayName",displayName);
	    			 schMap.put("createdOn",(String)row.get("CREATED_ON"));
	    			 // STATUS is unboxed to boolean, so a null value throws, and the rows after it
	    			 // are not returned.
	    			 boolean status = (boolean)row.get("STATUS");
	    			 schMap.put("enable",status);
	    			 schMap.put("mailID",(String)row.get("EMAIL_ID"));
	    			 schMap.put("ReportID",row.get("REPORTID"));
	    			 schMap.put("status", status);
	    			 schMap.put("lastGenerated", (String)row.get("LAST_GENERATED"));
	    			 String schDetails = (String)row.get("SCHEDULE_DETAILS");
	    			 schMap.put("scheduleDetails",schDetails);
	    			 // SCHEDULE_DETAILS is cut apart by position. A value shaped like "X 2 Days @
	    			 // 10 Hrs 30 Mins" gives schDays "2", schHrs "10" and schMins "30". A value
	    			 // without these markers throws.
	    			 schMap.put("schDays",schDetails.substring(schDetails.indexOf(" ")+1, schDetails.indexOf(" Day")));
	    			 schMap.put("schHrs",schDetails.substring(schDetails.indexOf("@")+2,schDetails.indexOf(" Hrs")));
	    			 schMap.put("schMins",schDetails.substring(schDetails.indexOf("Hrs")+4,schDetails.indexOf(" Min")));
	    			 schList.add(schMap);
	    		 }
    		  }
    		 
    	 }catch(Exception e){
    		 e.printStackTrace();
    	 }
    	return schList;
    }
    
}
