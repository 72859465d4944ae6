/*
 * Manages scheduled tasks for the persistence layer and the task-engine Scheduler, and turns
 * schedule form input from an HTTP request into recurrence properties. Status changes and
 * deletions read Scheduled_Task, Task_Input, Composite and NCMPollingFile rows, act on each
 * schedule through the Scheduler, then send a grid push notification. Composite schedules are
 * removed by walking their sub-schedule ids recursively before the parent is removed. Email
 * recipients are written to NCMEmail only when not already present, comparing against the rows
 * read first. Two small mappings convert between a task type's displayed name and its working
 * name.
 */
package com.adventnet.ncm.client.schedule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMTaskEngine;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Scheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ScheduleUtils
{
    /**
     * Shared by every static method here; only the email, deletion and notification paths log
     * through it.
     */
    private static Logger logger = Logger.getLogger(ScheduleUtils.class.getName());

    /**
     * Task type names; getScheduleTaskTypeDisplayName and getScheduleTaskTypeWorkingName swap the
     * download and upload pair.
     */
    public static final String CONFIGURATION_BACKUP_SCHEDULE = "Configuration Backup";
    public static final String REPORT_SCHEDULE = "Report Generation";
    public static final String CONFIGURATION_DOWNLOAD_SCHEDULE = "Configuration Download";
    public static final String COMPLIANCE_CHECK_SCHEDULE = "Compliance Check";
    public static final String CONFIGURATION_UPLOAD_SCHEDULE = "Configuration Upload";
    public static final String CUSTOM_TEMPLATE_SCHEDULE = "Custom Template";
    public static final String PCI_REVIEW_SCHEDULE="PCI Review";
    public static final String SWITCH_PORT_SCHEDULE = "Switch Port Mapper";
    public static final String SYNC_CONFIG_SCHEDULE="Sync Configuration";
    public static final String SCHEDULE_DISCOVER_DEVICES = "Device Discovery";

    /**
     * Recurrence names compared against the SCHEDULE_TYPE request parameter in
     * getRecurrenceProperties to pick which form fields are read.
     */
    public static final String RECURRENCE_ONCE_ONLY="Once Only";
    public static final String RECURRENCE_HOURLY="Hourly";
    public static final String RECURRENCE_MONTHLY="Monthly";
    public static final String RECURRENCE_DAILY="Daily";
    public static final String RECURRENCE_WEEKLY="Weekly";

    /**
     * Status markers and report map keys exposed as constants; none of them is read by the methods
     * here.
     */
    public static final String INSTANT_RT_SCHEDULE = "INSTANT_RT_SCHEDULE";
    public static final String PCI_REVIEW_PENDING = "PENDING";
    public static final String PCI_REVIEW_REVIEWED = "REVIEWED";
    public static final String NOTASSIGNED = "NOTASSIGNED";
    
    public static final String ADVANCED_REPORT_KEY = "ADVANCED_REPORT";
    public static final String REPORT_FILE_TYPE_KEY = "REPORT_FILE_TYPE";
    public static final String REPORT_ID_KEY = "REPORT_ID";
    public static final String IS_ADVANCED_REPORT_KEY = "IS_ADVANCED_REPORT";
    public static final String REPORT_TYPE_KEY = "REPORT_TYPE";
    public static final String ADVANCED_REPORT_TEMPLATE_MAP_KEY = "advancedReportsTemplateMap";
    public static final String REPORT_TEMPLATE_NAME = "REPORT_TEMPLATE_NAME";
        
    public static void updateScheduleStatus( long[] scheduleIdArray , String status ) throws Exception
    {
        // Loads every matching Scheduled_Task row in one query, then changes each through the
        // Scheduler and builds one grid row per schedule for a single push update.
        Persistence persistence = (NCMLookupUtil.getInstance()).getPersistence();

        // To fetch the records that are from the Scheduled_Task table of the passed scheduleIds.
        Criteria criteria = new Criteria(new Column("Scheduled_Task","SCHEDULE_ID"),scheduleIdArray, 8 );
        DataObject dObj = persistence.get("Scheduled_Task", criteria );

        Scheduler sch = NCMTaskEngine.getInstance().getScheduler();

        // A status of exactly "DISABLE" yields admin status 4; any other value, including null,
        // yields 3.
        int adminStatus = 3;
        if( "DISABLE".equals( status ) )
            adminStatus = 4;

        Row row = null;
        Iterator rows = dObj.getRows("Scheduled_Task");
        List gridRows = new ArrayList();
        while( rows.hasNext() ){
            row = (Row) rows.next();
            // The Scheduler needs both the schedule id and the task id from the same row, so ids
            // with no Scheduled_Task row are skipped silently.
            sch.setScheduledTaskAdminStatus( (((Long)row.get("SCHEDULE_ID")).longValue()) ,
                                        (((Long)row.get("TASK_ID")).longValue()), adminStatus );

            // Each grid entry is {id, columns:{Scheduled_Task__ADMIN_STATUS}} so the client can
            // patch the status cell of that row in place.
            Map gridRow = new HashMap();
            gridRow.put("id", row.get("SCHEDULE_ID"));
            Map columns  =  new HashMap();
            columns.put("Scheduled_Task__ADMIN_STATUS", adminStatus);
            gridRow.put("columns", columns);
            gridRows.add(gridRow);
        }
        // Notification failures are logged and swallowed, so admin status changes already made
        // through the Scheduler are kept.
        try{
            Map obj=new HashMap();
            obj.put("data",gridRows);
            NCMPushNotificationUtil.getInstance().alertInstantlyNCMGrid(obj,"Scheduled_Task");
        }catch(Exception e){
            logger.log(Level.SEVERE,"Error due to , ",e);
        }

    }

    /**
     * This method can be used to delete the schedules based
     * on the schedule ids.
     * It iterates through the array of ids and removes the
     * schedules one at a time. Used for both single and bulk
     * deletion of schedules.
     */
    public static void deleteSchedules(long[] scheduleIdArray) throws Exception
    {
        Criteria criteria = null;
        DataObject dObj = null;
        Long scheduleId = null;
        
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Scheduler sch = NCMTaskEngine.getInstance().getScheduler();
        Long instanceId = null;

        /** unschedule the task inputs and remove the schedules*/
        for(int i = 0; i< scheduleIdArray.length ; i++)
        {
            scheduleId = new Long(scheduleIdArray[i]);
            logger.log(Level.FINEST, "Schedule Id : " + scheduleId );

            /** unschedule the task input of this schedule, if any*/
            Criteria criteria1 = new Criteria( new Column("Task_Input", "SCHEDULE_ID"),scheduleId, 0);
            // Only the first INSTANCE_ID is unscheduled; if several Task_Input rows share the
            // schedule id, the rest are left as they are.
            DataObject dobj1 = persistence.get("Task_Input", criteria1);
            if( dobj1 != null && !dobj1.isEmpty() && dobj1.containsTable("Task_Input") )
            {
                instanceId = (Long)dobj1.getFirstValue("Task_Input", "INSTANCE_ID");
                sch.unscheduleTaskInput(instanceId.longValue());
            }

            /**
             * Check if it is a composite schedule by looking for the schedule id
             * in the Composite table. If it is not found, remove that as an ordinary schedule.
             * Otherwise, remove its sub schedules and then the composite schedule itself.
             */
            criteria = new Criteria( new Column("Composite", "SCHEDULE_ID"),scheduleId, 0);
            dObj = persistence.get("Composite", criteria );

            // Delete the template file of the schedule
            deleteTemplateFile( scheduleId);
            
            // No Composite row means a simple schedule, removed by id; otherwise
            // deleteSubSchedules removes the parts and, with true, the composite itself.
            if( dObj.isEmpty() )
            {
                logger.log(Level.FINEST, "Simple Schedule");
                sch.removeSchedule(scheduleId);
            }
            else
            {
                logger.log(Level.FINEST, "Composite Schedule");
                deleteSubSchedules(dObj,persistence,true,sch);
            }
        }
        // Sent once after the whole loop and not guarded; if it throws, the schedules above are
        // already removed but the caller still gets the exception.
        NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("DELETE","NCMSchedule");
    }
    
        // Deletes the template file stored for the schedule
        static void deleteTemplateFile( Long scheduleId ) throws Exception{
            // Looks up the template file record whose INSTANCE_ID equals the schedule id; a
            // schedule with no record returns early below.
            Criteria cri = new Criteria( new Column( "NCMPollingFile", "INSTANCE_ID"), scheduleId, 0);
            DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get( "NCMPollingFile" , cri );

            if( ! dobj.containsTable( "NCMPollingFile" ) )
                return;   //No file exists

            String fileName = (String)dobj.getFirstValue("NCMPollingFile", "FILENAME");
            String fileLocn = CustomTemplateUtil.getInstance().getTemplateFileLocation();
            // Path is template directory plus separator plus the stored FILENAME; a missing file
            // on disk is skipped, so stale records do not cause errors.
            String filePath = fileLocn + CustomTemplateUtil.FS + fileName;

            File file = new File(filePath);
            if(file.exists()){
                FileUtil.getInstance().deleteFile(filePath , fileLocn );
            }
        }
        
    /**
     * Convenience overload that takes the Persistence handle from NCMLookupUtil and delegates.
     */
    public static void deleteSubSchedules(DataObject dObj, boolean deleteCompSchedule,
        Scheduler sch)throws Exception
    {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        deleteSubSchedules(dObj, persistence,deleteCompSchedule, sch);
    }

    public static void deleteSubSchedules(DataObject dObj, Persistence persistence,
        boolean deleteCompSchedule, Scheduler sch) throws Exception
    {
        // Reads only the first Composite row of dObj; it holds the two sub-schedule ids and the
        // composite's own SCHEDULE_ID.
        Row compRow = dObj.getFirstRow("Composite");
        Long subScheduleId1 = (Long)compRow.get("SUB_SCHEDULE_ID1");
        Criteria criteria = new Criteria(new Column("Composite", "SCHEDULE_ID"),subScheduleId1, 0);
        DataObject dObj1 = persistence.get("Composite", criteria );
        // The first sub-schedule may itself be composite: if a Composite row exists for it,
        // recursion removes its parts and, because true is passed, that nested composite too.
        if( dObj1.isEmpty() )
        {
            sch.removeSchedule(subScheduleId1);
        }
        else
        {
            deleteSubSchedules(dObj1, persistence, true,sch);
        }
        // The second sub-schedule is removed directly as a simple schedule, without checking the
        // Composite table.
        Long subScheduleId2 = (Long)compRow.get("SUB_SCHEDULE_ID2");;
        sch.removeSchedule(subScheduleId2);
        // Removal order is first sub-schedule, second sub-schedule, then the composite; with false
        // the caller keeps the composite schedule itself.
        if(deleteCompSchedule)
            sch.removeSchedule((Long)compRow.get("SCHEDULE_ID"));


    }

    /**
     * Method to retrieve the various recurrence properties stored in the request object
     */
    public static HashMap getRecurrenceProperties(HttpServletRequest request)
    {
        // The returned map always holds SCHEDULE_TYPE; an unmatched type returns just that entry,
        // and a missing parameter throws NullPointerException on equals.
        HashMap prop = new HashMap();

        String scheduleType = request.getParameter("SCHEDULE_TYPE");
        prop.put("SCHEDULE_TYPE", scheduleType);
        if (scheduleType.equals(RECURRENCE_HOURLY)) {
            //Setting Start Date of Schedule
            //Calendar.set format month, date year, hour, minute, second
            String startDate =  request.getParameter("HOURLY_START_DATE");
            // Hour and minute are zero-padded only for the RECURRENCE_DETAILS text; e.g. hour 9
            // becomes "09" and is parsed back to 9 for the Calendar.
            int hourlyHour = new Integer(request.getParameter("HOURLY_START_TIME_HOUR")).intValue();
            String startTimeHour = (hourlyHour < 10) ? ("0" + String.valueOf(hourlyHour)) : (String.valueOf(hourlyHour)) ;
            int min = new Integer(request.getParameter("HOURLY_START_TIME_MIN")).intValue();
            String startTimeMin = (min < 10) ? ("0" + String.valueOf(min)) : (String.valueOf(min)) ;

            Calendar calendar = Calendar.getInstance();
            // Start date is read by position: characters 0-1 month, 3-4 day, 6 to end year;
            // Calendar months are zero-based, so "07" becomes 6.
            int month = (new Integer(startDate.substring(0,2)).intValue())-1;
            int date = new Integer(startDate.substring(3,5)).intValue();
            int year = new Integer(startDate.substring(6,startDate.length())).intValue();
            int hour = new Integer(startTimeHour).intValue();
            int minutes = new Integer(startTimeMin).intValue();
            // Calendar.set with five fields leaves seconds and milliseconds from the current time,
            // so START_DATE can carry up to a minute of extra milliseconds.
            calendar.set(year,month,date,hour,minutes);
            long startDateInLong = calendar.getTimeInMillis();
            prop.put("START_DATE", new Long(startDateInLong));

            //Need to set the time period parameter here
            String hourlyInterval = request.getParameter("HOURLY_INTERVAL");
            // HOURLY_INTERVAL must be a whole number; a non-numeric value throws
            // NumberFormatException from the Long constructor.
            prop.put("TIME_PERIOD", new Long(hourlyInterval));

            //Set recurrence Details
            String recurrenceDetails = "From " + startDate + ", " + startTimeHour + " : " + startTimeMin + ", every " + hourlyInterval + " hour(s)"  ;
            prop.put("RECURRENCE_DETAILS", recurrenceDetails);
        }
        else if (scheduleType.equals(RECURRENCE_DAILY)) {

            String startDate =  request.getParameter("DAILY_START_DATE");
            int dailyHour = new Integer(request.getParameter("DAILY_START_TIME_HOUR")).intValue();
            String startTimeHour = (dailyHour < 10) ? ("0" + String.valueOf(dailyHour)) : (String.valueOf(dailyHour)) ;
            int min = new Integer(request.getParameter("DAILY_START_TIME_MIN")).intValue();
            String startTimeMin = (min < 10) ? ("0" + String.valueOf(min)) : (String.valueOf(min)) ;

            // Daily schedules store time of day as fractional hours plus day and zero-based month
            // from the start date; the year is not stored.
            prop.put("TIME_OF_DAY", getNoOfHours(startTimeHour,startTimeMin) );
            prop.put("DATE_OF_MONTH",getDateOfMonth(startDate) );
            prop.put("MONTH_OF_YEAR",getMonthOfYear(startDate) );

            String recurrenceDetails = "From " + startDate + ", " + startTimeHour + " : " + startTimeMin + ", everyday"  ;
            prop.put("RECURRENCE_DETAILS", recurrenceDetails);
        }
        else if (scheduleType.equals(RECURRENCE_WEEKLY)) {
            int weeklyHour = new Integer(request.getParameter("WEEKLY_START_TIME_HOUR")).intValue();
            String startTimeHour = (weeklyHour < 10) ? ("0" + String.valueOf(weeklyHour)) : (String.valueOf(weeklyHour)) ;
            int min = new Integer(request.getParameter("WEEKLY_START_TIME_MIN")).intValue();
            String startTimeMin = (min < 10) ? ("0" + String.valueOf(min)) : (String.valueOf(min)) ;

            prop.put("TIME_OF_DAY", getNoOfHours(startTimeHour,startTimeMin) );

            // Each WEEKLY_DAYS value holds two comma-separated tokens: the first is parsed into
            // DAYS_OF_WEEK, the second goes into the text, so "2,Mon" adds 2 and "Mon". No
            // selection returns null and throws on length.
            String[] weekDays = request.getParameterValues("WEEKLY_DAYS");
            ArrayList daysOfWeekList = new ArrayList();
            int len = weekDays.length;
            String daysString = "";
            StringTokenizer strTok = null;
            for(int i=0; i<len; i++)
            {
                strTok = new StringTokenizer(weekDays[i], ",");
                // nextElement and nextToken advance the same tokenizer, so this consumes the first
                // token and the next line reads the second.
                daysOfWeekList.add(new Integer((String)strTok.nextElement()));
                if(i==0){
                    daysString = strTok.nextToken();
                } else {
                    daysString = daysString + "," + strTok.nextToken();
                }
            }
            prop.put("DAYS_OF_WEEK", daysOfWeekList);

            String recurrenceDetails = "At " + startTimeHour + " : " + startTimeMin + " on " + daysString ;
            prop.put("RECURRENCE_DETAILS", recurrenceDetails);

        }
        else if (scheduleType.equals(RECURRENCE_MONTHLY)) {
            int monthlyHour = new Integer(request.getParameter("MONTHLY_START_TIME_HOUR")).intValue();
            String startTimeHour = (monthlyHour < 10) ? ("0" + String.valueOf(monthlyHour)) : (String.valueOf(monthlyHour)) ;
            int min = new Integer(request.getParameter("MONTHLY_START_TIME_MIN")).intValue();
            String startTimeMin = (min < 10) ? ("0" + String.valueOf(min)) : (String.valueOf(min)) ;

            prop.put("TIME_OF_DAY", getNoOfHours(startTimeHour,startTimeMin) );

            // MONTHLY_MONTHS values follow the same two-token layout as weekly days: a number for
            // MONTHS_LIST and a label for the text.
            String[] months = request.getParameterValues("MONTHLY_MONTHS");
            ArrayList monthsList = new ArrayList();
            int len = months.length;
            StringTokenizer strTok = null;
            String monthsString = "";
            for(int i=0; i<len; i++){
                strTok = new StringTokenizer(months[i], ",");
                monthsList.add(new Integer(strTok.nextToken()));
                if(i==0){
                    monthsString = strTok.nextToken();
                }
                else{
                    monthsString = monthsString + "," + strTok.nextToken();
                }
            }

            String recurrenceDetails = "";
            String date =  request.getParameter("MONTHLY_DATE_OF_MONTH");
            // The day of month comes straight from the form as an Integer; unlike the daily branch
            // it is not cut from a date string.
            prop.put("DATE_OF_MONTH", new Integer(date));
            recurrenceDetails = "At " + startTimeHour + " : " + startTimeMin + " every Day " + date + " of " + monthsString;

            prop.put("MONTHS_LIST",monthsList );
            prop.put("RECURRENCE_DETAILS",recurrenceDetails );
        }
        else if (scheduleType.equals(RECURRENCE_ONCE_ONLY)) {

            int onceHour = new Integer(request.getParameter("ONCEONLY_START_TIME_HOUR")).intValue();
            String startTimeHour = (onceHour < 10) ? ("0" + String.valueOf(onceHour)) : (String.valueOf(onceHour)) ;
            int min = new Integer(request.getParameter("ONCEONLY_START_TIME_MIN")).intValue();
            String startTimeMin = (min < 10) ? ("0" + String.valueOf(min)) : (String.valueOf(min)) ;

            String startDate =  request.getParameter("ONCEONLY_START_DATE");
            Calendar calendar = Calendar.getInstance();
            // Same positional date parsing as the hourly branch; only START_DATE is stored, with
            // no period, for a single run.
            int month = (new Integer(startDate.substring(0,2)).intValue())-1;
            int date = new Integer(startDate.substring(3,5)).intValue();
            int year = new Integer(startDate.substring(6,startDate.length())).intValue();
            int hour = new Integer(startTimeHour).intValue();
            int minutes = new Integer(startTimeMin).intValue();
            calendar.set(year,month,date,hour,minutes);

            long startDateInLong = calendar.getTimeInMillis();
            prop.put("START_DATE", new Long(startDateInLong));

            String recurrenceDetails =  "At " + startDate + ", " + startTimeHour + " : " + startTimeMin  ;
            prop.put("RECURRENCE_DETAILS", recurrenceDetails);

        }
        return prop;
    }

    /**
     * 9:44 is represented by number as 9.733 (9 + (44/60)) ...
     * return this new value
     */
    public static Float getNoOfHours(String timeHour, String timeMin)
    {
        // Minutes are held in a float so the division keeps fractions; "09" and "05" give 9 + 5/60
        // = 9.0833.
        int hr = new Integer(timeHour).intValue();
        float mnt = new Integer(timeMin).intValue();
        float fmnt = mnt/60;
        float ftime = hr+fmnt;
        return new Float(ftime);
    }

    public static Integer getDateOfMonth(String date)
    {
        // Takes characters 3-4 as the day; the input must be at least five characters or substring
        // throws.
        int dat= new Integer(date.substring(3,5)).intValue();
        return new Integer(dat);
    }

    public static Integer getMonthOfYear(String date)
    {
        // Returns the month zero-based to match Calendar, so "12" yields 11.
        int month= (new Integer(date.substring(0,2)).intValue())-1;
        return new Integer(month);
    }

    public static Integer getYearOfDecade(String date)
    {
        // Reads exactly characters 6-9, unlike the parsers above that read to the end; inputs
        // shorter than ten characters throw StringIndexOutOfBoundsException.
        int year = new Integer(date.substring(6,10)).intValue();
        return new Integer(year);
    }

    /**
     * This method can be called from any where to add the NCMEmail details.
     * duplicates will not be added
     */
    public static void addNewEmailRecipients(String[] passedArr) throws Exception
    {
        // Delegates with a null map, so the added rows are written but no copy is handed back.
        addNewEmailRecipients(passedArr, null);
    }
    
    public static void addNewEmailRecipients(String[] passedArr , HashMap<String,Object> toProbe) throws Exception
    {
        Persistence persistence = (NCMLookupUtil.getInstance()).getPersistence();
        // Collects all new NCMEmail rows so they are written in one persistence add.
        WritableDataObject dObj = new WritableDataObject();
        Row row = null;

        String emailAdd= null;
        //Getting the Email address values already added to the NCMEmail table.
        ArrayList existingEmails = getExistingEmailsFromNCMEmail();

        for( int i = 0; i < passedArr.length ; i++ ){
            // Addresses are trimmed before the duplicate check, so " a@x " and "a@x" count as the
            // same value.
            emailAdd = passedArr[i].trim();
            /**
             * If the new Email address is already added no need to add it again.
             */
            if ( ! DeviceMgmtUtils.getInstance().checkEmailAddrExists(emailAdd,existingEmails) ){
                logger.log(Level.FINEST, "Adding Email Address : "+ emailAdd);
                row = new Row("NCMEmail");
                row.set("ADDRESS", emailAdd);
                dObj.addRow(row);
                // The accepted address is appended to the list passed to the check, so a repeat
                // later in the same array is tested against it too.
                existingEmails.add(emailAdd);
            }
        }
        // Nothing is written when every address already exists; otherwise toProbe, if given,
        // receives a clone taken before the add.
        if( ! dObj.isEmpty() )
        {
            if( toProbe != null ){
                toProbe.put( "Email_Recipents_Add", dObj.clone() );
            }
            persistence.add(dObj);
        }

    }
    /**
     * This method can be used to get the existing Email address from the NCMEmail table.
     */
    public static ArrayList getExistingEmailsFromNCMEmail()throws Exception
    {
        Persistence persistence = (NCMLookupUtil.getInstance()).getPersistence();
        ArrayList existingEmails = new ArrayList();
        // A null Criteria fetches every NCMEmail row; the list holds ADDRESS values in row order.
        DataObject dobj = persistence.get( "NCMEmail" , (Criteria) null );
        Iterator itr = dobj.getRows( "NCMEmail" );
        Row row = null;

        while( itr.hasNext() ){
            row = (Row) itr.next();
            existingEmails.add( row.get("ADDRESS") );
        }
        return existingEmails;

    }

    /*
     * This method returns schedule task type display name.
     * This is required for some schedule types because working name is
     * different from display name. 
     * On other hand, most of the schedule task types share the same working
     * name and display name.
     */
    public static String getScheduleTaskTypeDisplayName(String taskType) throws Exception{
        // Only the download type is renamed, to the upload name; every other type, including
        // unknown ones, is returned unchanged.
        if(taskType.equals(CONFIGURATION_DOWNLOAD_SCHEDULE)){
            return CONFIGURATION_UPLOAD_SCHEDULE;
        }else{
            return taskType;
        }
    }

    /*
     * This method returns schedule task type working name.
     * This is required for some schedule types because working name is
     * different from display name. 
     * On other hand, most of the schedule task types share the same working
     * name and display name.
     */
    public static String getScheduleTaskTypeWorkingName(String taskType) throws Exception{
        // Inverse of getScheduleTaskTypeDisplayName: the upload name maps back to the download
        // name, so a display-then-working round trip returns the original type.
        if(taskType.equals(CONFIGURATION_UPLOAD_SCHEDULE)){
            return CONFIGURATION_DOWNLOAD_SCHEDULE;
        }else{
            return taskType;
        }
    }

}
