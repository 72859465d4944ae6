/*
 * Builds scheduler DataObjects from a property map, registers them with NCMTaskEngine, binds a
 * workflow and its task input to them, and records the related email, tag and audit data.
 * createSchedule is the main path. It picks one row builder by SCHEDULE_TYPE to fill a single
 * schedule DataObject with Schedule rows plus Periodic, Calendar or Composite rows. It creates
 * that schedule, adds email rows into the task input, binds the workflow, and then adjusts the
 * Scheduled_Task row found by the returned SCHEDULE_ID. In an enterprise central setup it also
 * sends a copy to every probe region and disables the central one. The executeEmailWorkFlow
 * overloads later read back the NCMEmailRecipients row that saveEmailInfo stored, and the audit
 * methods add or update NCMScheduleResultAudit rows while a schedule runs.
 */
package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.UserContactInfoUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.schedule.ScheduleUtils;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMTaskEngine;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.TaskContext;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Reached through getInstance; besides the logger it keeps no per-call state, so each method works
 * only from its arguments and the database.
 */
public class SchedulingUtils {

    private Logger logger = Logger.getLogger(SchedulingUtils.class.getName());
    /**
     * Lazily created on the first getInstance call.
     */
    private static SchedulingUtils schedulingUtils = null;

    /**
     * Adds the device selection for a schedule to taskInput: nothing for the file option, an
     * NCMPollingDeviceGroup row for a device group, or a stored SelectQuery for a custom
     * selection. Each row is tied to the task input by its INSTANCE_ID.
     */
    public void fillDGInfoInDataObject(HashMap deviceGroupMap, DataObject taskInput, Long loginID) throws Exception {
        Object instanceId = taskInput.getFirstValue("Task_Input", "INSTANCE_ID");
        // Both IsDeviceGroupSelected and IsFileOptionSelected must be present as Booleans, because
        // a missing value fails on unboxing.
        boolean dg_selected = (Boolean) deviceGroupMap.get("IsDeviceGroupSelected");
        boolean isFileSelected = (Boolean) deviceGroupMap.get("IsFileOptionSelected");
        // Only the presence of IsDefaultSchedule counts and its value is never read, so a mapping
        // to false still skips the empty-group check below.
        boolean isDefaultSchedule = deviceGroupMap.containsKey("IsDefaultSchedule");
        
        logger.log(Level.SEVERE, "isDefaultSchedule:  "+isDefaultSchedule);
        
        // With the file option chosen, no selection rows are added and taskInput is left as it
        // was.
        if(isFileSelected){
        	return;
        }
        
        if (dg_selected) {
            Object dg_id = deviceGroupMap.get("DEVICE_GROUP_ID");
            Long id = ((Long) dg_id).longValue();
            List list = RESTApiQueryUtil.getInstance().getAssociatedResourceIdsForUser(id, loginID);
            // Unless this is a default schedule, the group must contain at least one resource
            // associated for loginID. Otherwise error 30020 is thrown before any row is added to
            // taskInput.
            if(!isDefaultSchedule && list.size() <= 0){
            NCMException e = new NCMException(NmsUtil.GetString("ncm.mid.noDeviceAvailableinDG"), 30020);
            throw e;            	
            }
            // Links the chosen group to this task input through the same INSTANCE_ID.
            Row backup_dg_row = new Row("NCMPollingDeviceGroup");
            backup_dg_row.set("INSTANCE_ID", instanceId);
            backup_dg_row.set("DEVICE_GROUP_ID", dg_id);
            taskInput.addRow(backup_dg_row);
        } else {
            // Without a group, the caller's SelectQuery is stored inside taskInput itself, and the
            // QUERYID of the returned row is recorded in NCMPollingCriteria against the same
            // INSTANCE_ID.
            SelectQuery sq = (SelectQuery) deviceGroupMap.get("SELECTQUERY");
            Row sq_row = QueryUtil.addSelectQueryIntoDO(sq, taskInput);
            Row polling_criteria = new Row("NCMPollingCriteria");
            polling_criteria.set("INSTANCE_ID", instanceId);
            polling_criteria.set("QUERYID", sq_row.get("QUERYID"));
            taskInput.addRow(polling_criteria);
        }

    }

    /**
     * This method creates the Schedule. Also associates the schedule to the Workflow.
     */
    public DataObject createSchedule(Long tagId, String scheduleName, String workFlowName, String fromAddress, String[] toAddress, String subject, DataObject taskInput, HashMap prop, String taskType, Long loginID) throws Exception {
        // The three mail-condition arguments default to null, so saveEmailInfo sets neither NOTIFY
        // flag and leaves EXCLUDE_CONFIG_CHANGE_INMAIL unset.
        return createSchedule(tagId, scheduleName, workFlowName, fromAddress, toAddress, subject, taskInput, prop, taskType, loginID, null, null, null);
    }
    public DataObject createSchedule(String scheduleName, String workFlowName, String fromAddress, String[] toAddress, String subject, DataObject taskInput, HashMap prop, String taskType, Long loginID) throws Exception {
        // Same defaults, with a null tagId passed on to addTagtoObject.
        return createSchedule(null, scheduleName, workFlowName, fromAddress, toAddress, subject, taskInput, prop, taskType, loginID, null, null, null);
    }

    /**
     * This method creates the Schedule. Also associates the schedule to the Workflow.
     */
    public DataObject createSchedule(Long tagId, String scheduleName, String workFlowName, String fromAddress, String[] toAddress, String subject, DataObject taskInput, HashMap prop, String taskType, Long loginID, String notifCondition, String config_Change_Condition, String includeConfigChangesInMail) throws Exception {
        // The steps run in this order: build the schedule rows, add the NCMSchedule row, create
        // the schedule, add the email rows to taskInput, bind the workflow, tag it, adjust
        // Scheduled_Task, enable auditing, optionally distribute, and finally push a grid
        // notification.
        logger.log(Level.FINER, "Create Scheduler in SchedulingUtils called, Schedule Name :" + scheduleName);
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        String adminStatus = "Enabled";
        boolean isDistribute = false;
        // Distribution happens only on a valid enterprise installation with server role 1. There,
        // a "Report Generation" task is distributed only for the three named reports, and every
        // other task type is always distributed. For example, a "Report Generation" task with
        // REPORT_NAME "SecurityAudit_Report" gives true, while any other report name gives false.
        if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1){
        	if(taskType.equals("Report Generation")){
        		// For report tasks, taskInput must carry an NCMScheduleRT row with a REPORT_NAME,
        		// because the equals calls below run on the value read here.
        		String reportName = (String) taskInput.getFirstValue("NCMScheduleRT","REPORT_NAME");
        		if(reportName.equals("HardwareInventoryReport_RTab") || reportName.equals("SecurityAudit_Report")||reportName.equals("ConfigurationAanlysis_Report")){
        			isDistribute = true;
        		}
        	}
        	else{
        		isDistribute = true;
        	}
        }
        	
        // Every row the builders add goes into this one DataObject, which is created through
        // NCMTaskEngine and returned.
        DataObject schedule = persistence.constructDataObject();
        // SCHEDULE_TYPE must be one of the five strings tested below. Any other value leaves
        // scheduleRow null, and reading its SCHEDULE_ID then fails.
        String scheduleType = (String) prop.get("SCHEDULE_TYPE");
        Row scheduleRow = null;
        if ("Hourly".equals(scheduleType)) {
            scheduleRow = createHourlySchedule(scheduleName, adminStatus, prop, schedule);
        } else if ("Daily".equals(scheduleType)) {
            scheduleRow = createDailySchedule(scheduleName, adminStatus, prop, schedule);
        } else if ("Weekly".equals(scheduleType)) {
            // A null orgScheduleRow makes the weekly and monthly builders create their own
            // Schedule rows named after scheduleName.
            scheduleRow = createWeeklySchedule(scheduleName, adminStatus, prop, schedule, null);
        } else if ("Monthly".equals(scheduleType)) {
            scheduleRow = createMonthlySchedule(scheduleName, adminStatus, prop, schedule, null);
        } else if ("Once Only".equals(scheduleType)) {
            scheduleRow = scheduleOnce(scheduleName, adminStatus, prop, schedule);
        }

        // SKIP_MAIL and IS_PUBLIC are optional, and an absent key counts as false.
        boolean skipMail = false;
        if(prop.get("SKIP_MAIL") != null) {
            skipMail = (Boolean) prop.get("SKIP_MAIL");
        }
        boolean isPublic = false;
        if(prop.get("IS_PUBLIC") != null){
        	isPublic = (Boolean)prop.get("IS_PUBLIC");
        }
        
        Row ncmScheduleRow = new Row("NCMSchedule");
        // The NCMSchedule row shares the id of the top Schedule row. For a multi-day weekly or
        // multi-month schedule, that is the final Composite's Schedule row.
        ncmScheduleRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
        ncmScheduleRow.set("LOGIN_ID", loginID);
        ncmScheduleRow.set("TASK_TYPE", taskType);
        ncmScheduleRow.set("RECURRENCE_TYPE", scheduleType);
        ncmScheduleRow.set("RECURRENCE_DETAILS", (String)prop.get("RECURRENCE_DETAILS"));
        ncmScheduleRow.set("SKIP_MAIL", skipMail);
        // IS_CENTRAL and CENTRAL_STATUS are both set from the same distribution decision.
        ncmScheduleRow.set("IS_CENTRAL", isDistribute);
        ncmScheduleRow.set("IS_PUBLIC", isPublic);
        ncmScheduleRow.set("CENTRAL_STATUS", isDistribute);
        schedule.addRow(ncmScheduleRow);

        logger.log(Level.FINER, "Creating Schedule for " + scheduleName + " Schedule DO is " + schedule);
        logger.log(Level.FINER, "Creating Schedule for " + scheduleName + " Task Input DO is " + taskInput);

        // The schedule is created before the workflow is bound, since scheduleWorkFlow is given
        // only the schedule name.
        NCMTaskEngine.getInstance().createSchedule(schedule);

        // update NCM_EMAIL_TASK_INPUT, NCM_TO_ADDRESS tables
        logger.log(Level.FINER, "Saving Email Info");
        // The email rows are added into taskInput itself, so they have to be in place before
        // taskInput is handed to scheduleWorkFlow below.
        if (!skipMail) {
            saveEmailInfo(scheduleName, fromAddress, toAddress, subject, taskInput, notifCondition, config_Change_Condition, includeConfigChangesInMail);
        }

        logger.log(Level.FINE, "Scheduling Workflow " + workFlowName + " for schedule " + scheduleName);
        DataObject retDO = NCMTaskEngine.getInstance().scheduleWorkFlow(scheduleName, workFlowName, taskInput);
        // This SCHEDULE_ID, taken from the DataObject that scheduleWorkFlow returns, is used for
        // tagging, the Scheduled_Task lookup and disabling.
        Long scheduleID = (Long) retDO.getFirstValue("Task_Input", "SCHEDULE_ID");
        logger.finest("Schedule ID for updating transaction time is ... " + scheduleID);
        //linking the Schedule to the given Tag.
        RESTApiQueryUtil.getInstance().addTagtoObject(tagId, scheduleID, "NCMTagSchedule", "SCHEDULE_ID");
        // Setting the transaction time
        Criteria criteria = new Criteria (new Column("Scheduled_Task", "SCHEDULE_ID"), scheduleID, 0);
        // Reads back the Scheduled_Task row that binding the workflow produced, so that its
        // settings can be changed and saved.
        DataObject scheduledWFDO = persistence.get("Scheduled_Task", criteria);
        Row scheduledWorkflowRow = scheduledWFDO.getFirstRow("Scheduled_Task");
        
        // createPeriodicScheduleForADSync and addNCMEEDeviceSyncSchedule apply the same three
        // settings. SKIP_MISSED_SCHEDULE true means missed runs are not made up.
        scheduledWorkflowRow.set("TRANSACTION_TIME",new Integer(18000));
        scheduledWorkflowRow.set("SKIP_MISSED_SCHEDULE",new Boolean(true));
        scheduledWorkflowRow.set("SCHEDULE_MODE",new Integer(0));
        scheduledWFDO.updateRow(scheduledWorkflowRow);
        persistence.update(scheduledWFDO);
        // Enable Audit Page
        NCMTaskEngine.getInstance().setScheduledWorkFlowAuditStatus(scheduleName, workFlowName, true);
        
        
        // To distribute the scheduled task to the probes and disable the schedule in central server.
        if (isDistribute){
        	// The rename happens only in memory, after the central schedule already exists under
        	// the plain name. The probes receive the "_noc" name, and the returned DataObject
        	// carries it too.
        	scheduleName = scheduleName+"_noc";
        	Row schRow = schedule.getRow("Schedule");
        	schRow.set("SCHEDULE_NAME", scheduleName);
        	schedule.updateRow(schRow);
        	
        	// The POOL_ID of the bound task input is resolved to its thread pool name by joining
        	// ThreadPool to Task_Input, and only the first matching row is used.
        	Long poolId = (Long) retDO.getFirstValue("Task_Input","POOL_ID");
        	 long[] scheduleIdArray = new long[]{scheduleID};
        	RelationalAPI relapi = RelationalAPI.getInstance();
        	Connection conn = null;
        	DataSet ds = null;
        	String poolName = "";
        	   try
                {
                    SelectQuery sq = new SelectQueryImpl(new Table("ThreadPool"));
                    sq.addSelectColumn(new Column("ThreadPool", "THREADPOOL_ID"));
                    sq.addSelectColumn(new Column("ThreadPool", "THREADPOOL_NAME"));
                    sq.addJoin(new Join("ThreadPool", "Task_Input", new String[] { "THREADPOOL_ID" }, new String[] { "POOL_ID" }, 2));
                    sq.setCriteria(new Criteria(new Column("ThreadPool", "THREADPOOL_ID"), poolId, 0));
                    conn = relapi.getConnection();
                    ds = relapi.executeQuery(sq, conn);
                    if (ds.next())
                    {
                    	 poolName = (String)ds.getValue("THREADPOOL_NAME");
                    }
                }
                catch (Exception e)
                {
                	// A failed lookup is only printed. poolName stays empty and distribution still
                	// goes ahead.
                	e.printStackTrace();
                }
                finally
                {
                    // The data set and connection are closed in finally whether or not the query
                    // succeeded.
                    NCMServerUtil.closeDataSet(ds);
                    NCMServerUtil.closeConnection(conn);
                }
        	   
        	   
        	// Everything the probes receive is packed into one map, which DataObjectUtil converts
        	// into the transfer DataObject.
        	HashMap<String,Object> distributeSchedule = new HashMap<String, Object>();
        	distributeSchedule.put("scheduleName",scheduleName);
        	distributeSchedule.put("workFlowName",workFlowName);
        	distributeSchedule.put("taskInput",taskInput);
        	distributeSchedule.put("schedule",schedule);
        	distributeSchedule.put("scheduledWFDO",scheduledWFDO);
        	distributeSchedule.put("skipMail",skipMail);
        	distributeSchedule.put("poolName",poolName);
        	distributeSchedule.put("taskType",taskType);
        	
        	if(taskType.equals("Custom Template")){
        		// For "Custom Template" tasks, prop must hold the Booleans isFileUpload and
        		// isDownloadNeedsApproval. FILENAME is read only when uploading, and the
        		// HttpServletRequest under "request" is read only when approval is needed.
        		boolean isFileUpload = (Boolean)prop.get("isFileUpload");
        		boolean isDownloadNeedsApproval = (Boolean)prop.get("isDownloadNeedsApproval");
        		distributeSchedule.put("isFileUpload", isFileUpload);
        		distributeSchedule.put("isDownloadNeedsApproval", isDownloadNeedsApproval);
        		if(isFileUpload){
        			distributeSchedule.put("FILENAME", (String)prop.get("FILENAME"));
        		}
        		if(isDownloadNeedsApproval){
        			HttpServletRequest req = (HttpServletRequest)prop.get("request");
        			distributeSchedule.put("loginID", loginID);
        			// The download request details are built from the live request and the login,
        			// and they travel with the distributed schedule.
        			HashMap temp = DownloadRequestUtil.getInstance().getDownloadRequestDetails(req, loginID);
        			distributeSchedule.put("downloadRequestDetails", temp);
        		}
        	}
        	
        	distributeSchedule.put("OperationType", 23);
        	
        	com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(distributeSchedule);
        	
        	List<String> probeRegion = NCMEEUtil.getInstance().getRegionIds();
        	Iterator<String> iter = probeRegion.iterator();
        	
        	// The same converted object is sent to each region id from getRegionIds. With no
        	// regions nothing is sent, yet the central copy is still disabled below.
        	while(iter.hasNext()){
        		String probe = iter.next();
        		ITOMEEDataTransfer.getInstance().sendData(probe, dataObj, 2602);
        	}
        	
        	// Disables the central schedule by the id that scheduleWorkFlow returned, after all
        	// the sends.
        	ScheduleUtils.updateScheduleStatus(scheduleIdArray, "DISABLE");
        
        }
        
        //Handling PUSH Notification..
        NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD", "NCMSchedule"); 
        
        // When distributed, this DataObject holds the Schedule row renamed with "_noc".
        return schedule;
    }

    /**
     * This method is used to create and schedule only periodic schedule for the ADSyncWorkFlow.
     */
    public DataObject createPeriodicScheduleForADSync(String scheduleName, long startDate, long timePeriod) throws Exception{
        // Unlike createSchedule, this creates no NCMSchedule row, email rows or tag, and the task
        // input is a single Task_Input row with no columns set.
        String workFlowName = "ADSyncWorkFlow";
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        String adminStatus = "Enabled";
        DataObject scheduleDO = createADSyncScheduleDO(scheduleName, startDate, timePeriod);
        DataObject taskInputDO = persistence.constructDataObject();
        Row taskRow = new Row("Task_Input");
        taskInputDO.addRow(taskRow);
        logger.log(Level.FINEST, "Creating Schedule for " + scheduleName + " Schedule DO is " + scheduleDO);
        NCMTaskEngine.getInstance().createSchedule(scheduleDO);
        // The workflow is bound only after the schedule exists, and its returned SCHEDULE_ID is
        // used to find the Scheduled_Task row.
        DataObject retDO = NCMTaskEngine.getInstance().scheduleWorkFlow(scheduleName, workFlowName, taskInputDO);
        Long scheduleID = (Long) retDO.getFirstValue("Task_Input", "SCHEDULE_ID");
        logger.finest("Schedule ID for updating transaction time is ... " + scheduleID);
        // Setting the transaction time
        Criteria criteria = new Criteria (new Column("Scheduled_Task", "SCHEDULE_ID"), scheduleID, 0);
        DataObject scheduledWFDO = persistence.get("Scheduled_Task", criteria);
        logger.finest("scheduledWFDO is ... " + scheduledWFDO);
        Row scheduledWorkflowRow = scheduledWFDO.getFirstRow("Scheduled_Task");
        
        scheduledWorkflowRow.set("TRANSACTION_TIME",new Integer(18000));
        scheduledWorkflowRow.set("SKIP_MISSED_SCHEDULE",new Boolean(true));
        scheduledWorkflowRow.set("SCHEDULE_MODE",new Integer(0));
        scheduledWFDO.updateRow(scheduledWorkflowRow);
        logger.finest("After updating scheduledWFDO is ... " + scheduledWFDO);
        persistence.update(scheduledWFDO);
        // Enable Audit Page        
        NCMTaskEngine.getInstance().setScheduledWorkFlowAuditStatus(scheduleName, workFlowName, true);
        return scheduleDO;
    }

    /**
     * Builds a Schedule row with one Periodic row repeating every timePeriod minutes from
     * startDate. For example, timePeriod 1440 repeats once a day from the given start. The
     * Periodic row takes the SCHEDULE_ID that the new Schedule row holds, so both rows are linked
     * before anything is persisted.
     */
    public DataObject createADSyncScheduleDO(String scheduleName, long startDate, long timePeriod) throws Exception{
        DataObject dobj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
        Row scheduleRow = new Row("Schedule");
        scheduleRow.set("SCHEDULE_NAME", scheduleName);
        dobj.addRow(scheduleRow);
        Row perScheduleRow = new Row("Periodic");
        perScheduleRow.set("START_DATE", new Timestamp(startDate));
        perScheduleRow.set("TIME_PERIOD", new Long(timePeriod));
        perScheduleRow.set("UNIT_OF_TIME", "minutes");
        perScheduleRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
        dobj.addRow(perScheduleRow);
        return dobj;
    }

    /**
     * "Disabled" maps to 4 and every other string maps to 3. A null adminStatus throws.
     */
    private Integer getAdminStatusIntValue(String adminStatus) {
        int value = 3;
        if (adminStatus.equals("Disabled")) {
            value = 4;
        }
        return new Integer(value);
    }

    /**
     * Needs START_DATE as epoch milliseconds (Long) and TIME_PERIOD (Long) in prop, and
     * TIME_PERIOD is counted in hours.
     */
    private Row createHourlySchedule(String scheduleName, String adminStatus, HashMap prop, DataObject scheduleDO) throws Exception {
        Row scheduleRow = new Row("Schedule");
        scheduleRow.set("SCHEDULE_NAME", scheduleName);
        scheduleDO.addRow(scheduleRow);
        createHourlyPeriodicRow(scheduleRow, prop,scheduleDO);
        return scheduleRow;
    }

    /**
     * Public so that a Periodic row can be attached to a Schedule row the caller already has. For
     * example, START_DATE at 09:00 with TIME_PERIOD 4 repeats every 4 hours from 09:00.
     */
    public void createHourlyPeriodicRow(Row scheduleRow, HashMap prop,DataObject scheduleDO) throws Exception{
        Row perScheduleRow = new Row("Periodic");
        perScheduleRow.set("START_DATE", new Timestamp(((Long)prop.get("START_DATE")).longValue()));
        perScheduleRow.set("TIME_PERIOD", (Long)prop.get("TIME_PERIOD"));
        perScheduleRow.set("UNIT_OF_TIME", "Hours");
        perScheduleRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
        scheduleDO.addRow(perScheduleRow);
    }

    /**
     * Used both by createSchedule and by addNCMEEDeviceSyncSchedule.
     */
    private Row createDailySchedule(String scheduleName, String adminStatus, HashMap prop,DataObject scheduleDO) throws Exception {
        Row scheduleRow = new Row("Schedule");
        scheduleRow.set("SCHEDULE_NAME", scheduleName);
        scheduleDO.addRow(scheduleRow);
        createDailyCalendarRow(scheduleRow,prop,scheduleDO);
        return scheduleRow;
    }

    /**
     * DATE_OF_MONTH, MONTH_OF_YEAR and YEAR_OF_DECADE are copied from prop as given. A missing key
     * yields null from get, and that null is passed on to set.
     */
    public void createDailyCalendarRow(Row scheduleRow, HashMap prop,DataObject scheduleDO) throws Exception
    {
        Row calScheduleRow = new Row("Calendar");
        calScheduleRow.set("REPEAT_FREQUENCY", "Daily");
        setTimeOfDay(prop, calScheduleRow);
        calScheduleRow.set("DATE_OF_MONTH", (Integer)prop.get("DATE_OF_MONTH"));
        calScheduleRow.set("MONTH_OF_YEAR", (Integer)prop.get("MONTH_OF_YEAR"));
        calScheduleRow.set("YEAR_OF_DECADE", (Integer)prop.get("YEAR_OF_DECADE"));
        calScheduleRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
        scheduleDO.addRow(calScheduleRow);
    }

    /**
     * Builds one Calendar row per entry of DAYS_OF_WEEK. With more than one day, it joins the
     * resulting schedules into a chain of union Composite rows and returns the Schedule row at the
     * top of the chain. When orgScheduleRow is given, that row is used instead of a new one,
     * either for the single day or for the last Composite.
     */
    public Row createWeeklySchedule(String scheduleName, String adminStatus, HashMap prop, DataObject scheduleDO,Row orgScheduleRow)
            throws Exception
    {
        ArrayList listOfDays = (ArrayList)prop.get("DAYS_OF_WEEK");
        int size = listOfDays.size();
        for (int i = 0; i < size; i++) {
            Row scheduleRow = null;
            // True only when there is exactly one day and orgScheduleRow is given. Then the
            // caller's row is reused. Otherwise a new Schedule row is made, named scheduleName_i
            // for several days or scheduleName for one day.
            if ((size <= 1) && ((size != 1) || (orgScheduleRow != null))) {
                scheduleRow = orgScheduleRow;
            } else {
                scheduleRow = new Row("Schedule");
                if (size > 1) {
                    scheduleRow.set("SCHEDULE_NAME", scheduleName + "_" + i);
                } else {
                    scheduleRow.set("SCHEDULE_NAME", scheduleName);
                }
                scheduleDO.addRow(scheduleRow);
            }

            Row calScheduleRow = new Row("Calendar");
            calScheduleRow.set("REPEAT_FREQUENCY", "Weekly");
            // TIME_OF_DAY is required for every Calendar row, because setTimeOfDay unboxes it.
            setTimeOfDay(prop, calScheduleRow);

            calScheduleRow.set("DAY_OF_WEEK", (Integer) listOfDays.get(i));
            calScheduleRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
            scheduleDO.addRow(calScheduleRow);

            // With a single day there is nothing to combine, so the schedule that owns the
            // Calendar row is returned at once.
            if (size == 1) {
                return scheduleRow;
            }
        }
        // The Calendar rows are combined pairwise. Worked example for days [1,3,5] without
        // orgScheduleRow: the loop makes schedules name_0, name_1 and name_2. Composite one unions
        // the first two Calendar schedules under a new Schedule "name_0_0". Composite two unions
        // composite one with the third under "name_1_1", which is then renamed to the plain name.
        if (size > 1)
        {
            // This relies on the Calendar and Schedule iterators yielding rows in the order the
            // loop above added them.
            Iterator iter = scheduleDO.getRows("Calendar");
            Iterator iterSchedule = scheduleDO.getRows("Schedule");
            Row previousRow = (Row)iter.next();
            Row scheduleRow = null;
            int j = 0;
            while (iter.hasNext()) {
                Row currentRow = (Row)iter.next();
                Row schRow = (Row)iterSchedule.next();

                // Only the last Composite, which covers every day, takes the caller's
                // orgScheduleRow. The earlier links still get new Schedule rows.
                if ((orgScheduleRow != null) && (!iter.hasNext())) {
                    scheduleRow = orgScheduleRow;
                }
                else {
                    scheduleRow = new Row("Schedule");
                    scheduleRow.set("SCHEDULE_NAME", schRow.get("SCHEDULE_NAME") + "_" + j++);
                    scheduleDO.addRow(scheduleRow);
                }

                Row compositeRow = new Row("Composite");
                compositeRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
                compositeRow.set("SUB_SCHEDULE_ID1", previousRow.get("SCHEDULE_ID"));
                compositeRow.set("OPERATOR", "union");
                compositeRow.set("SUB_SCHEDULE_ID2", currentRow.get("SCHEDULE_ID"));
                scheduleDO.addRow(compositeRow);
                // The next Composite refers to this one, so the chain grows by one union for each
                // further day.
                previousRow = compositeRow;
            }
            // Without orgScheduleRow, the top Schedule row takes the plain schedule name that
            // callers look up.
            if (orgScheduleRow == null) {
                scheduleRow.set("SCHEDULE_NAME", scheduleName);
            }

            return scheduleRow;
        }
        // An empty DAYS_OF_WEEK list adds nothing and returns null.
        return null;
    }

    /**
     * Follows the same structure as createWeeklySchedule, with one Calendar row for each month in
     * MONTHS_LIST. The chaining, naming and orgScheduleRow rules are identical.
     */
    public Row createMonthlySchedule(String scheduleName, String adminStatus, HashMap prop, DataObject scheduleDO,Row orgScheduleRow) throws Exception
    {
        Integer dayOfWeek = (Integer)prop.get("DAY_OF_WEEK");
        Integer dateOfMonth = (Integer)prop.get("DATE_OF_MONTH");
        ArrayList monthsList = (ArrayList)prop.get("MONTHS_LIST");

        int monthsSize = monthsList.size();
        for (int i = 0; i < monthsSize; i++) {
            Row scheduleRow = null;
            if ((monthsSize <= 1) && ((monthsSize != 1) || (orgScheduleRow != null)))
                scheduleRow = orgScheduleRow;
            else {
                scheduleRow = new Row("Schedule");
                if (monthsSize > 1)
                    scheduleRow.set("SCHEDULE_NAME", scheduleName + "_" + i);
                else {
                    scheduleRow.set("SCHEDULE_NAME", scheduleName);
                }
                scheduleDO.addRow(scheduleRow);
            }

            Row calScheduleRow = new Row("Calendar");
            setTimeOfDay(prop, calScheduleRow);

            // With DAY_OF_WEEK set, the run repeats weekly on that day, limited to the given
            // month. Otherwise it repeats yearly on DATE_OF_MONTH of that month.
            if (dayOfWeek != null) {
                calScheduleRow.set("REPEAT_FREQUENCY", "Weekly");
                calScheduleRow.set("DAY_OF_WEEK", dayOfWeek);
                calScheduleRow.set("MONTH_OF_YEAR", (Integer)monthsList.get(i));
            } else {
                calScheduleRow.set("REPEAT_FREQUENCY", "Yearly");
                calScheduleRow.set("MONTH_OF_YEAR", (Integer)monthsList.get(i));

                // A DATE_OF_MONTH of 32 is replaced by the month's last day, using zero-based
                // months. For example, month 0 or 11 gets 31, month 3 gets 30, and month 1 gets
                // 28. Any other value is stored as given, and DATE_OF_MONTH must be present here
                // because it is unboxed.
                if (dateOfMonth.intValue() == 32) {
                    int month = ((Integer)monthsList.get(i)).intValue();
                    if ((month == 0) || (month == 2) || (month == 4) || (month == 6) || (month == 7) || (month == 9) || (month == 11)) {
                        calScheduleRow.set("DATE_OF_MONTH", Integer.valueOf(31));
                    }
                    else if (month == 1)
                        calScheduleRow.set("DATE_OF_MONTH", Integer.valueOf(28));
                    else if ((month == 3) || (month == 5) || (month == 8) || (month == 10))
                        calScheduleRow.set("DATE_OF_MONTH", Integer.valueOf(30));
                }
                else {
                    calScheduleRow.set("DATE_OF_MONTH", dateOfMonth);
                }

            }

            calScheduleRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
            scheduleDO.addRow(calScheduleRow);

            if (monthsSize == 1) {
                return scheduleRow;
            }
        }
        if (monthsSize > 1)
        {
            // Chains the monthly Calendar rows into union Composites exactly as the weekly builder
            // does.
            Iterator iter = scheduleDO.getRows("Calendar");
            Iterator iterSchedule = scheduleDO.getRows("Schedule");
            Row previousRow = (Row)iter.next();
            Row scheduleRow = null;
            int j = 0;
            while (iter.hasNext()) {
                Row currentRow = (Row)iter.next();
                Row schRow = (Row)iterSchedule.next();

                if ((orgScheduleRow != null) && (!iter.hasNext())) {
                    scheduleRow = orgScheduleRow;
                }
                else {
                    scheduleRow = new Row("Schedule");
                    scheduleRow.set("SCHEDULE_NAME", schRow.get("SCHEDULE_NAME") + "_" + j++);
                    scheduleDO.addRow(scheduleRow);
                }

                Row compositeRow = new Row("Composite");
                compositeRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
                compositeRow.set("SUB_SCHEDULE_ID1", previousRow.get("SCHEDULE_ID"));
                compositeRow.set("OPERATOR", "union");
                compositeRow.set("SUB_SCHEDULE_ID2", currentRow.get("SCHEDULE_ID"));
                scheduleDO.addRow(compositeRow);
                previousRow = compositeRow;
            }
            // Without orgScheduleRow, the top Schedule row is renamed to the plain scheduleName.
            if (orgScheduleRow == null) {
                scheduleRow.set("SCHEDULE_NAME", scheduleName);
            }

            return scheduleRow;
        }
        // An empty MONTHS_LIST adds nothing and returns null.
        return null;
    }

    /**
     * Builds a single run: a Schedule row with a Periodic row whose start and end are the same
     * instant.
     */
    private Row scheduleOnce(String scheduleName, String adminStatus, HashMap prop, DataObject scheduleDO) throws Exception
    {
        Row scheduleRow = new Row("Schedule");
        scheduleRow.set("SCHEDULE_NAME", scheduleName);
        scheduleDO.addRow(scheduleRow);
        createOnceOnlyPeriodicRow(scheduleRow,prop,scheduleDO);
        return scheduleRow;
    }
    public void createOnceOnlyPeriodicRow(Row scheduleRow, HashMap prop,DataObject scheduleDO) throws Exception{

        Row perScheduleRow = new Row("Periodic");
        // Needs START_DATE in epoch milliseconds. The stored timestamp keeps its seconds, and only
        // the comparison below zeroes them.
        Timestamp timeStamp = new Timestamp (((Long)prop.get("START_DATE")).longValue());
        Calendar cal=Calendar.getInstance();
        cal.setTimeInMillis((Long)prop.get("START_DATE"));
        cal.set(Calendar.SECOND,0);
        Long uitime = cal.getTimeInMillis();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.SECOND,0);
        Long currentTime = cal.getTimeInMillis();
        // The seconds of both values are set to 0 before comparing, and a start not later than now
        // fails with code 30010. For example, a start of 10:05:40.000 against a current time of
        // 10:05:10.000 becomes 10:05:00 against 10:05:00 and is rejected.
        if(currentTime >= uitime){
        	throw new NCMException("Expired Time",30010);
        }    
        perScheduleRow.set("START_DATE", timeStamp);
        perScheduleRow.set("END_DATE", timeStamp);
        // A time period of 0 seconds, together with END_DATE equal to START_DATE, limits the
        // schedule to one run.
        perScheduleRow.set("TIME_PERIOD", new Long(0));
        perScheduleRow.set("UNIT_OF_TIME", "Seconds");
        perScheduleRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
        scheduleDO.addRow(perScheduleRow);
    }

    /**
     * TIME_OF_DAY is read as hours, possibly fractional, and stored as whole minutes, with any
     * fraction dropped. For example, 13.5 becomes 810 and 9.999 becomes 599.
     */
    private void setTimeOfDay(HashMap prop, Row calScheduleRow) {
        Float timeOfDay = (Float)prop.get("TIME_OF_DAY");
        long timeInMinutes = (long)(timeOfDay.floatValue() * 60.0F);
        calScheduleRow.set("TIME_OF_DAY", new Long(timeInMinutes));
        calScheduleRow.set("UNIT_OF_TIME", "Minutes");
    }

    /**
     * Adds one NCM_Email_Task_Input row, one NCM_To_Address row for each distinct recipient and
     * one NCMEmailRecipients row to the task input DataObject. All of them are linked through the
     * NCM_INPUT_ID of the email row, and the recipients row is tied to the task by INSTANCE_ID.
     */
    private void saveEmailInfo(String scheduleName, String fromAddress, String[] toAddress, String subject, DataObject emailInfo, String notifCondition, String config_Change_Condition, String includeConfigChangeInMail) throws Exception {
        logger.log(Level.FINEST, "saveEmailInfo called, Schedule Name :", scheduleName);

        Object taskInputInstanceId = emailInfo.getFirstValue("Task_Input", "INSTANCE_ID");
        Row emailRow = new Row("NCM_Email_Task_Input");
        emailRow.set("FROM_ADDRESS", fromAddress);
        emailRow.set("SUBJECT", subject);
        emailInfo.addRow(emailRow);

        // A null toAddress array leaves the email row without recipient rows. executeEmailWorkFlow
        // then finds none and sends nothing.
        if (toAddress != null) {
            Row toRow = null;
            int len = toAddress.length;
            for (int i = 0; i < len; i++) {
                toRow = new Row("NCM_To_Address");
                toRow.set("NCM_INPUT_ID", emailRow.get("NCM_INPUT_ID"));
                toRow.set("NCM_TO_ADDRESS", toAddress[i]);
                // A repeated address yields a row equal to one already added, so findRow keeps
                // each address only once.
                if(emailInfo.findRow(toRow) == null)
                    emailInfo.addRow(toRow);
            }
        }

        Row emailRecipientsRow = new Row("NCMEmailRecipients");
        emailRecipientsRow.set("INSTANCE_ID", taskInputInstanceId);
        emailRecipientsRow.set("NCM_INPUT_ID", emailRow.get("NCM_INPUT_ID"));
        // Boolean.valueOf turns "true" in any case into true and every other string into false. A
        // null argument leaves the column unset.
        if(includeConfigChangeInMail != null){
            emailRecipientsRow.set("EXCLUDE_CONFIG_CHANGE_INMAIL",Boolean.valueOf(includeConfigChangeInMail));
        }
        // Only the exact string "true" sets a notify flag, and any other value leaves the column
        // unset.
        if(notifCondition != null && notifCondition.equals("true")){
        	emailRecipientsRow.set("NOTIFY_ON_ERROR", new Boolean(true));
        }
        if(config_Change_Condition != null && config_Change_Condition.equals("true")){
        	emailRecipientsRow.set("NOTIFY_ON_CONFIG_CHANGE", Boolean.TRUE);
        }
        logger.log(Level.FINEST, "Adding entry in NCMEmailRecipients table", emailRecipientsRow);
        emailInfo.addRow(emailRecipientsRow);
    }
    
    /**
     * This method is used to send Email.
     */
    public void executeEmailWorkFlow(Object taskInputInstance,String emailMessage,String subject) throws Exception {
    	// Has no attachment, and both condition arguments are false, so mail goes out only when
    	// neither NOTIFY flag is stored.
    	executeEmailWorkFlow(taskInputInstance,emailMessage,null,false,false,subject);
    }
    
    /**
     * This method is used to send Email.
     */
    public void executeEmailWorkFlow(Object taskInputInstance,String emailMessage) throws Exception {
    	// Falls back to the default subject through the five-argument overload.
    	executeEmailWorkFlow(taskInputInstance,emailMessage,null,false,false);
    }
    
    /**
     * This method is used to send Email.
     */
    public void executeEmailWorkFlow(Object taskInputInstance,String emailMessage,boolean errorOccured,boolean configChanged,String subject) throws Exception {
        executeEmailWorkFlow(taskInputInstance,emailMessage,null,errorOccured,configChanged,subject);
    }
    
    /**
     * This method is used to send Email.
     */
    public void executeEmailWorkFlow(Object taskInputInstance,String emailMessage,boolean errorOccured,boolean configChanged) throws Exception {
        executeEmailWorkFlow(taskInputInstance,emailMessage,null,errorOccured,configChanged);
    }
    
    /**
     * This method is used to send Email.
     */
    public void executeEmailWorkFlow(Object taskInputInstance,String emailMessage,String attachmentPath,boolean errorOccured,boolean configChanged) throws Exception {
        // Supplies the fixed default subject that the shorter overloads also end up with.
        executeEmailWorkFlow(taskInputInstance,emailMessage,attachmentPath,errorOccured,configChanged,"Network Configuration Manager");
    }
    
    /**
     * This method is used to send Email.
     */
    public void executeEmailWorkFlow(Object taskInputInstance,String emailMessage,String attachmentPath,boolean errorOccured,boolean configChanged,String subject) throws Exception {
        // Sends emailMessage to every stored recipient of the task instance, but only when its
        // stored notify conditions allow it.
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Row emailRecipientsRow = new Row("NCMEmailRecipients");
        emailRecipientsRow.set("INSTANCE_ID", taskInputInstance);
        // The lookup uses a row holding only INSTANCE_ID, and getFirstValue takes the first match.
        DataObject dObj = persistence.get("NCMEmailRecipients", emailRecipientsRow);
        // Both NOTIFY columns must hold a value here, because a null fails on unboxing to boolean.
        boolean notifyOnError = (Boolean)dObj.getFirstValue("NCMEmailRecipients", "NOTIFY_ON_ERROR");
        boolean notifyOnConfigChange = (Boolean)dObj.getFirstValue("NCMEmailRecipients", "NOTIFY_ON_CONFIG_CHANGE");
        logger.finest("Notify on Error : "+notifyOnError +"the backup error is is--"+errorOccured);
        logger.finest("Notify on config change : "+notifyOnConfigChange +"--the config changed error is--"+configChanged);
        boolean send_mail_on_backup_failure = false;
        boolean send_mail_on_config_change = false;
        if(notifyOnError && errorOccured){
        	send_mail_on_backup_failure = true;
        }
        if(notifyOnConfigChange && configChanged){
        	send_mail_on_config_change = true;
        }
        // Mail is sent when no condition is set at all, or when a set condition actually occurred.
        // For example, with NOTIFY_ON_ERROR true, NOTIFY_ON_CONFIG_CHANGE false, errorOccured
        // false and configChanged true, no mail is sent.
        if(!notifyOnError && !notifyOnConfigChange || send_mail_on_backup_failure || send_mail_on_config_change){
            Long inputId = (Long) dObj.getFirstValue("NCMEmailRecipients", "NCM_INPUT_ID");
            logger.log(Level.FINEST, "Email Task Input Id :", inputId);
            Criteria criteria = new Criteria(new Column("NCM_To_Address", "NCM_INPUT_ID"), inputId, 0);
            DataObject toAddrDO = persistence.get("NCM_To_Address", criteria);
            int toAddrCount = 0;
            Iterator iterator = toAddrDO.getRows("NCM_To_Address");
            // Collect all recipients as a comma separated list
            StringBuilder builder = new StringBuilder();
            while(iterator.hasNext()){
            	toAddrCount ++;
            	Row toRow = (Row)iterator.next();
            	if(builder.length()>0)
                {	
                	builder.append("," + toRow.get("NCM_TO_ADDRESS"));
                }
                else
                {
                	builder.append(toRow.get("NCM_TO_ADDRESS"));
                }
                
            }
            // With no recipient rows, the method returns without sending.
            if(toAddrCount == 0) return;
            // The message serves as both bodies. The attachment mode is "BOTH" only for a
            // non-empty attachmentPath and "" otherwise.
            OpManagerUtil.getInstance().sendMail(emailMessage, emailMessage,(attachmentPath == null || "".equalsIgnoreCase(attachmentPath))?"":"BOTH", null, subject,builder.toString().split(","), null, attachmentPath);
        }else {
        	logger.finest("Not going to send mail...");
        }
    }

    /**
     * Lazily creates the shared instance on the first call and returns the same one afterwards.
     */
    public static SchedulingUtils getInstance(){
        if(schedulingUtils == null) {
            schedulingUtils = new SchedulingUtils();
        }
        return schedulingUtils;
    }

    /**
     * Starts an audit record for a run that covers totalDevice devices. It is marked INPROGRESS
     * with 0 completed, and updateScheduleAudit later finds it by schedKey.
     */
    public void addScheduleAudit(TaskContext taskContext,String relativeFilePathName, String schedKey,int totalDevice) throws Exception {
        Row taskInputRow = taskContext.getTaskInputRow();
        Object scheduleId = taskInputRow.get("SCHEDULE_ID");
        // The login name is that of the user who created the schedule, found from the SCHEDULE_ID
        // of the task input.
        String loginName = NCMServerUtil.getScheduleCreatedLoginName(scheduleId);
        Row scheduleResultAuditRow = new Row("NCMScheduleResultAudit");
        scheduleResultAuditRow.set("FILEPATH", relativeFilePathName);
        scheduleResultAuditRow.set("LOGIN_NAME", loginName);
        scheduleResultAuditRow.set("SCHEDULE_KEY",schedKey);
        scheduleResultAuditRow.set("SCHEDULE_RUNNING_STATUS","INPROGRESS");
        scheduleResultAuditRow.set("TOTAL_DEVICES", totalDevice);
        scheduleResultAuditRow.set("COMPLETED_DEVICES", 0);

        DataObject scheduleResultAuditDO = new WritableDataObject();
        scheduleResultAuditDO.addRow(scheduleResultAuditRow);
        // The row is handed to the task context as its audit info rather than written directly
        // here.
        taskContext.setAuditInfo(scheduleResultAuditDO);
        
      //Handling PUSH Notification..
        NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD", "NCMScheduleResultAudit");       
    }

    /**
     * Updates every audit row with this SCHEDULE_KEY. COMPLETED_DEVICES is always set, the status
     * only when newStatus is non-empty, and the end time and failed count only for "COMPLETED".
     */
    public void updateScheduleAudit(String schedKey,int completedDevice, String newStatus, int faliedcount) throws Exception {
    	UpdateQueryImpl updateQuery = new UpdateQueryImpl("NCMScheduleResultAudit");
    	updateQuery.setCriteria(new Criteria(new Column("NCMScheduleResultAudit", "SCHEDULE_KEY"), schedKey, 0));
		updateQuery.setUpdateColumn("COMPLETED_DEVICES", completedDevice);
		if(newStatus != null && !newStatus.equals("")){
			updateQuery.setUpdateColumn("SCHEDULE_RUNNING_STATUS", newStatus);
		}
		// Finishing a run stamps the current time as SCHEDULE_END_TIME. For example, ("k", 10,
		// "COMPLETED", 2) records 10 completed and 2 failed devices.
		if(newStatus !=null && newStatus.equals("COMPLETED")){
			updateQuery.setUpdateColumn("SCHEDULE_END_TIME", new Timestamp(System.currentTimeMillis()));
			updateQuery.setUpdateColumn("FAILED_DEVICES", faliedcount);
		}
		DataAccess.update(updateQuery);
		
		//Handling PUSH Notification..
        NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("UPDATE", "NCMScheduleResultAudit");
    }
    
    /**
     * Passes 0 as the failed count, which is written only when newStatus is "COMPLETED".
     */
    public void updateScheduleAudit(String schedKey,int completedDevice, String newStatus) throws Exception {
        updateScheduleAudit(schedKey,completedDevice,newStatus,0);
    }

    /**
     * Records only the file path and the creator's login name, without a key, status or device
     * counts.
     */
    public void addScheduleAudit(TaskContext store,String relativeFilePathName) throws Exception {
        String loginName = NCMServerUtil.getScheduleCreatedLoginName(store.getScheduleID());
        Row scheduleResultAuditRow = new Row("NCMScheduleResultAudit");
        scheduleResultAuditRow.set("FILEPATH", relativeFilePathName);
        scheduleResultAuditRow.set("LOGIN_NAME", loginName);
        DataObject scheduleResultAuditDO = new WritableDataObject();
        scheduleResultAuditDO.addRow(scheduleResultAuditRow);
        store.setAuditInfo(scheduleResultAuditDO);
        
      //Handling PUSH Notification..
        NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD", "NCMScheduleResultAudit");       
    }
    
    /**
     * Tells the schedule's creator by mail that no device was available. Failures are logged and
     * never thrown to the caller.
     */
    public void sendScheduleFailedEmail(String scheduleName, String type, Long loginID) {
    	String fromAddress = null;
		try {
			fromAddress = NCMClientUtil.getInstance().getDefaultFromAddress();
			Properties contactProps = UserContactInfoUtil.getInstance().getLoginContactDetails(loginID);
			// A login without an "eId" contact value gets an empty address, and no mail is sent.
			String toEmail = contactProps.getProperty("eId") != null ? contactProps.getProperty("eId"):"";
			logger.log(Level.SEVERE, "Sending email : toEmail"+  toEmail);
			if(!toEmail.equals("")){
				ArrayList<String> toAddressList = new ArrayList<String>();
				toAddressList.add(toEmail);
			// type and scheduleName are passed to the subject format in that order, and the body
			// format gets scheduleName only.
			EmailReportUtil.getInstance().sendEmail(fromAddress, toAddressList, null,
						MessageFormat.format(NmsUtil.GetString("ncm.Schedule.NoDeviceAvailableSubject"), type, scheduleName),
												MessageFormat.format(NmsUtil.GetString("ncm.Schedule.DeviceNotAvailableBody"), scheduleName),"");
			}
		} catch (Exception e) {
			
			logger.log(Level.SEVERE, "Exception while sending email : "+e);
		}
		
		
	}
    
    /**
     * Creates a daily schedule bound to workFlowName, without an NCMSchedule row, email rows, tag
     * or audit. Any failure is logged and swallowed, so the caller gets no error.
     */
    public void addNCMEEDeviceSyncSchedule(String scheduleName, String workFlowName, DataObject taskInput, HashMap prop){
    	 Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
    	 try{
    		 String adminStatus = "Enabled";
    		 DataObject schedule = persistence.constructDataObject();
             Row scheduleRow = null;
             // prop must hold TIME_OF_DAY, because the daily builder reads it through
             // setTimeOfDay.
             scheduleRow = createDailySchedule(scheduleName, adminStatus, prop, schedule);
      
            NCMTaskEngine.getInstance().createSchedule(schedule);
            DataObject retDO = NCMTaskEngine.getInstance().scheduleWorkFlow(scheduleName, workFlowName, taskInput);
            Long scheduleID = (Long) retDO.getFirstValue("Task_Input", "SCHEDULE_ID");
            Criteria criteria = new Criteria (new Column("Scheduled_Task", "SCHEDULE_ID"), scheduleID, 0);
            DataObject scheduledWFDO = persistence.get("Scheduled_Task", criteria);
            Row scheduledWorkflowRow = scheduledWFDO.getFirstRow("Scheduled_Task");
            
            // These are the same Scheduled_Task settings that createSchedule applies after binding
            // its workflow.
            scheduledWorkflowRow.set("TRANSACTION_TIME",new Integer(18000));
            scheduledWorkflowRow.set("SKIP_MISSED_SCHEDULE",Boolean.TRUE);
            scheduledWorkflowRow.set("SCHEDULE_MODE",new Integer(0));
            scheduledWFDO.updateRow(scheduledWorkflowRow);
            persistence.update(scheduledWFDO);
         }catch(Exception e){
            logger.log(Level.SEVERE,"Exception in adding NCMEE sync device schedule",e);
         }
    }

}
