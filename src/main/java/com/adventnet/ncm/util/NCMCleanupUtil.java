/*
 * Runs a daily cleanup of stored history. getInstance builds the single instance, takes the
 * persistence handle and the shared scheduled executor, and schedules an NCMCleanupTask for the
 * configured time of day. Each run prunes config versions by count and by age, operation audits
 * and optionally user audits, schedule audits with their result files, compliance items marked for
 * delete, old access and localhost log files, syslog trend rows and firmware vulnerability
 * history. The run then queues the next one from its finally block. Audit deletes are split by
 * time ranges, and version deletes go in batches of 50 ids.
 */
package com.adventnet.ncm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.DeleteUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This class is a util class for Cleanup activities. Cleanup activities are performed to remove older versions and older audits.
 */

public class NCMCleanupUtil
{
    private static Logger logger = Logger.getLogger( NCMCleanupUtil.class.getName());
    /**
     * Created lazily by getInstance and null until the first call; later calls reuse it.
     */
    private static NCMCleanupUtil instance = null;
    private NCMClientUtil clientUtil = null;

    private Persistence persistence = null;
    /**
     * Executor shared through NCMClientUtil. Each cleanup run is a one-shot schedule, so the next
     * run exists only because rescheduleTask queues it again.
     */
    private ScheduledThreadPoolExecutor threadPoolExecutor = null;

    /**
     * Client property key giving the number of newest versions to keep per file; a missing or
     * empty value turns count-based version cleanup off.
     */
    public static final String VERSION_HISTORY_SIZE = "VERSION_HISTORY_SIZE";
    /**
     * Client property key read as a number of days, not a count: both audit methods multiply it by
     * the milliseconds in a day. A missing or empty value skips all audit cleanup.
     */
    public static final String AUDIT_HISTORY_SIZE = "AUDIT_HISTORY_SIZE";
    /**
     * Client property key giving the age in days beyond which versions below their file's baseline
     * are removed.
     */
    public static final String VERSION_HISTORY_SIZE_DAYS = "VERSION_HISTORY_SIZE_DAYS";

    /**
     * System property key; any value other than "true", ignoring case, turns off syslog trend
     * deletion. The default is true.
     */
    public static final String SYSOG_MSG_HISTORY_SIZE_CHK = "SYSOG_MSG_HISTORY_SIZE_CHK";
    /**
     * System property key giving the days of syslog message trend rows to keep; the default is 30.
     */
    public static final String SYSOG_MSG_HISTORY_SIZE = "SYSOG_MSG_HISTORY_SIZE";
    /**
     * System property key giving the days of firmware vulnerability history to keep; the default
     * is 30.
     */
    public static final String FV_HISTORY_RETAIN_DAYS = "FV_HISTORY_RETAIN_DAYS";
    
    /**
     * User audits are cleaned only when this is true and AUDIT_HISTORY_SIZE is also set.
     */
    private boolean cleanupUserAudit = false;
    /**
     * Row-count ceiling for one audit delete statement. A time range holding more rows is halved
     * by the part-by-part methods until each piece fits.
     */
    private static final int SAFE_AUDIT_DELETE_COUNT = 10000;

    private NCMCleanupUtil()
    {
       // Boolean.valueOf yields true only for the text "true" in any case, so a missing or other
       // value leaves user-audit cleanup off.
       cleanupUserAudit =  Boolean.valueOf( SystemProperties.getInstance().get("cleanupUserAudit", "false") );
    }

    /**
     * On first call this creates and initializes the instance, which also schedules the first
     * cleanup run. Every later call returns the same object without scheduling again.
     */
    public static NCMCleanupUtil getInstance()
    {
        if( instance == null )
        {
            instance = new NCMCleanupUtil();
            instance.initialize();
        }
        return instance;
    }

    /**
     * The fields must be set before rescheduleTask: it schedules on threadPoolExecutor, and the
     * task it queues uses persistence and clientUtil.
     */
    private void initialize()
    {
        persistence = NCMLookupUtil.getInstance().getPersistence();
        clientUtil = NCMClientUtil.getInstance();
        threadPoolExecutor = clientUtil.getScheduledExecutor();

        rescheduleTask();
    }

    /**
     * Schedules one NCMCleanupTask at the next occurrence of the configured time of day,
     * defaulting to 02:00:00. Example: with 2:00 configured and the clock at 14:00, today's 2:00
     * has passed, so 86,400,000 ms are added and the delay is about twelve hours. A parse or
     * scheduling exception is caught and logged at finest, and then no run is queued.
     */
    private void rescheduleTask()
    {
        Calendar toSchedule = Calendar.getInstance();
        try{

            String hourStr = SystemProperties.getInstance().get("ncm.cleanup.hour", "2");
            String minuteStr = SystemProperties.getInstance().get("ncm.cleanup.minute", "0");
            String secondStr = SystemProperties.getInstance().get("ncm.cleanup.second", "0");

            logger.log(Level.ALL, "CLEANUP TIME IS---->" + hourStr + "hrs " + minuteStr + "min " + secondStr + " sec");

            int hour = Integer.parseInt(hourStr);
            int minute = Integer.parseInt(minuteStr);
            int second = Integer.parseInt(secondStr);


            // Only the time fields are replaced and the date stays today's, which is why the
            // past-time check below is needed.
            toSchedule.set(Calendar.HOUR_OF_DAY, hour); 
            toSchedule.set(Calendar.MINUTE, minute); 
            toSchedule.set(Calendar.SECOND, second);
            toSchedule.set(Calendar.MILLISECOND, 0);

            long scheduleTimeInLong = toSchedule.getTimeInMillis();

            // A time already passed today moves to the same time tomorrow, so the delay is never
            // negative.
            if( scheduleTimeInLong < System.currentTimeMillis() )
            {
                scheduleTimeInLong = scheduleTimeInLong + (24 * 60 * 60 * 1000 );
            }
            long delayForRunningTask =  scheduleTimeInLong - System.currentTimeMillis();

            NCMCleanupTask timerTask = new NCMCleanupTask();
            threadPoolExecutor.schedule(timerTask, delayForRunningTask,TimeUnit.MILLISECONDS);

            logger.finest("Cleanup activity scheduled for "+new Date(scheduleTimeInLong));

        }catch(Exception e){
            logger.finest("Exception in CleaupAudit... "+e);
        }
    }

    /**
     * Inner, non-static class, so it reads the outer instance's clientUtil and cleanupUserAudit.
     * Its steps run in a fixed order, and an exception from any step not wrapped in its own try
     * ends the run early.
     */
    public class NCMCleanupTask implements Runnable
    {

        @Override
        public void run()
        {
            try{
            		NCMClientUtil.doLVCheck();
                //Update license details after the license check
                DeviceMgmtUtils.getInstance().updateLCDetails();
                if (NCMClientUtil.isCrackUser()) {
                    logger.info("########### abnormal termination.. Trying to start again #############");
                    System.out.println("########### abnormal termination.. Trying to start again #############");
                }
                String versionHistorySizeStr = clientUtil.getClientProps(VERSION_HISTORY_SIZE);
                // A non-numeric value makes deleteOlderVersions throw NumberFormatException. That
                // ends the whole run, though the next run is still queued.
                if(versionHistorySizeStr != null && versionHistorySizeStr.length() > 0){
                    logger.finest("Cleanup activity called. Going to delete older versions");
                    deleteOlderVersions();
                }else{
                    logger.finest("Version Cleanup activity wrt count not enabled");
                }
                
                String versionHistorySizeDaysStr = clientUtil.getClientProps(VERSION_HISTORY_SIZE_DAYS);
                // Independent of the count-based pass above; both may run in the same cycle, and
                // the count pass goes first.
                if(versionHistorySizeDaysStr != null && versionHistorySizeDaysStr.length() > 0){
                    logger.finest("Cleanup activity called. Going to delete older versions with respect to timestamp");
                    deleteOlderVersionsDays();
                }else{
                    logger.finest("Version Cleanup activity wrt days not enabled");
                }

                String auditHistorySizeStr = clientUtil.getClientProps(AUDIT_HISTORY_SIZE);
                if(auditHistorySizeStr != null && auditHistorySizeStr.length() > 0){
                    logger.finest("Going to delete older audits");
                    deleteOlderAudits();
                    // Nested under the audit property because deleteOlderUserAudits reuses
                    // AUDIT_HISTORY_SIZE as its day count.
                    if( cleanupUserAudit ) 
                    {
                        deleteOlderUserAudits();
                    }
                }else{
                    logger.finest("Audit Cleanup activity wrt days not enabled");
                }

                //delete schedule audit records
                logger.finest("Going to delete older schedule audit records");
                // Runs on every cycle whatever the properties say, with a fixed 60-day cutoff.
                deleteOlderScheduleAuditRecords();

                logger.finest("Going to delete rules, rulegrps and policies that have been marked");
                ComplianceUtil.getInstance().markedForDeleteCleanup();
                
                // An exception here or in any earlier unguarded step skips the syslog and firmware
                // steps, which guard only their own failures.
                deleteOldAccessAndLocalhostLogs();
                try
                {
                    if (SystemProperties.getInstance().get(SYSOG_MSG_HISTORY_SIZE_CHK, "true").equalsIgnoreCase("true")) {
                        logger.finest("Deleting Syslog Message Trend");
                        int noOfDays = Integer.parseInt(SystemProperties.getInstance().get(SYSOG_MSG_HISTORY_SIZE, "30"));
                        // The 24l literal makes the product long, so large day counts do not
                        // overflow int; 30 days gives 2,592,000,000 ms.
                        long time = System.currentTimeMillis() - ( noOfDays * 24l * 60l * 60l * 1000l);
                        Timestamp timestamp = new Timestamp(time);
                        // Removes trend rows whose UPDATEDAT is strictly before the cutoff.
                        DataAccess.delete("SyslogMSGCount",new Criteria(new Column("SyslogMSGCount","UPDATEDAT"), timestamp, QueryConstants.LESS_THAN));
                        logger.finest("Syslog Message Trend Deleted Successfully");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                // Catches its own exceptions, so a failure there still reaches the closing log
                // line.
                deteleFvHistoryData();

                logger.finest("End of cleanup activity");

            }catch( Exception e ){
                logger.log(Level.SEVERE,"Exception in running cleanup task",e);
            }finally{
                // In finally so that the next day's run is queued even when a step throws.
                rescheduleTask();
            }
         }
    }

    /**
     * Deletes schedule audits finished more than 60 days ago. It first removes each linked result
     * file, then deletes the audit rows. The inner join limits file handling to audits that have a
     * result row, while the final delete uses the time criterion alone.
     */
    private void deleteOlderScheduleAuditRecords() throws Exception{
        SelectQuery sq = new SelectQueryImpl(new Table("Schedule_Audit"));
        sq.addSelectColumn(new Column("Schedule_Audit", "AUDIT_ID"));
        sq.addSelectColumn(new Column("NCMScheduleResultAudit", "AUDIT_ID"));
        sq.addSelectColumn(new Column("NCMScheduleResultAudit", "FILEPATH"));
        Join join = new Join("Schedule_Audit","NCMScheduleResultAudit", new String[]{"AUDIT_ID"},new String[]{"AUDIT_ID"},Join.INNER_JOIN);
        sq.addJoin(join);

        // 60 × 24 × 60 × 60 × 1000 = 5,184,000,000 ms before now.
        Timestamp olderAuditTS = new Timestamp(System.currentTimeMillis() - (60L * 24L * 60L * 60L * 1000L));
        Criteria cri = new Criteria(new Column("Schedule_Audit","SCHEDULE_FINISH_TIME"),olderAuditTS, QueryConstants.LESS_THAN);
        sq.setCriteria(cri);

        DataObject dObj = persistence.get(sq);
        logger.finest("Schedule Audit DO : "+dObj);

        Iterator itr = dObj.getRows("NCMScheduleResultAudit");
        Row auditResultRow = null;
        String filePath = null;
        File fileToDelete = null;
        String FS = System.getProperty("file.separator");
        while(itr.hasNext()){
            auditResultRow = (Row) itr.next();
            filePath = (String)auditResultRow.get("FILEPATH");
            // Result rows without a real path have no file to remove.
            if(filePath == null || filePath.equals("Not Available")){
                continue;
            }
            // Only paths inside a schedule_results folder are passed on, so other stored paths
            // never reach deleteFile.
            if(!filePath.contains("schedule_results")){
                continue;
            }
            // The path is resolved against the shared path or home directory. The schedule_results
            // folder under the same base is passed as the second argument.
            FileUtil.getInstance().deleteFile(ITOMFosUtil.getInstance().getSharedPathOrHomeDir() + FS + filePath, ITOMFosUtil.getInstance().getSharedPathOrHomeDir() + FS + "schedule_results");
        }
        // Deletes by the finish-time criterion after the file loop, so the file paths are read
        // while their rows still exist.
        persistence.delete(cri);
    }

    /**
     * Removes files in the server's logs folder whose names contain localhost_log or access_log
     * and whose last modification is more than ten days old. A failed delete is logged and the
     * loop continues with the next file.
     */
    private void deleteOldAccessAndLocalhostLogs()
        throws Exception
    {
            String logsFolderName = NCMServerUtil.SERVER_HOME + "/logs";
            // Backslashes become forward slashes, which java.io.File accepts on every platform.
            logsFolderName = logsFolderName.replace('\\', '/');

            File logDir = new File(logsFolderName);
            File [] fileArr = logDir.listFiles();
             
            // 864,000,000 ms is 10 × 24 × 60 × 60 × 1000, ten days before now.
            long tenDaysOldTimeForRef = System.currentTimeMillis()-864000000L;

            for(int i=0;i<fileArr.length;i++){
                String logFileName = fileArr[i].getName();
                long lastModifiedTime = fileArr[i].lastModified();
                if( ( logFileName.indexOf("localhost_log")>=0 || logFileName.indexOf("access_log") >=0 )
                         &&  lastModifiedTime < tenDaysOldTimeForRef ){
                    if( !fileArr[i].delete() ){
                      logger.warning("Could not delete log FIleName "+logFileName+" with last mod time "+lastModifiedTime);
                    }
                }
            }
    }
     
    /**
     * This method deletes older versions. Older versions are deleted with respect to the VERSION_HISTORY_SIZE of client properties.
     * VERSION_HISTORY_SIZE of client properties tells number of latest versions to retain.Rest of them should be deleted.
     * 
     * @see com.adventnet.ncm.util.NCMCleanupUtil#deleteVersions(ArrayList)
     * @see com.adventnet.ncm.client.util.NCMClientUtil#getClientProps(String)
     */
    public void deleteOlderVersions() throws Exception
    {
        String versionHistorySizeStr = clientUtil.getClientProps(VERSION_HISTORY_SIZE);
        int keepVersionCount = Integer.parseInt(versionHistorySizeStr);
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
        sq.addSelectColumn(new Column("NCMResourceConfigFile", "FILE_ID"));
        Column countColumn = new Column("NCMResourceConfigFile", "FILE_ID");
        // Counts joined version rows per FILE_ID, giving each file's number of versions.
        countColumn = countColumn.count();
        countColumn.setColumnAlias("COUNTCOLUMN");
        sq.addSelectColumn(countColumn);
        Join join1 = new Join("NCMResourceConfigFile","NCMConfigFileVersion", new String[]{"FILE_ID"},new String[]{"FILE_ID"},Join.INNER_JOIN);
        sq.addJoin(join1);
        Column groupByColumn = new Column("NCMResourceConfigFile", "FILE_ID");
        ArrayList groupByColumnList = new ArrayList();
        groupByColumnList.add(groupByColumn);
        // This HAVING clause keeps only files with more versions than the keep count. Example:
        // with a keep count of 5, a file with 8 versions is examined and one with 5 is not.
        Criteria havingCriteria = new Criteria(countColumn,new Integer(keepVersionCount), QueryConstants.GREATER_THAN);
        GroupByClause gbc = new GroupByClause(groupByColumnList,havingCriteria);
        sq.setGroupByClause(gbc);
        DataObject dataObject= persistence.get(sq);
        ArrayList toDeleteVersions = new ArrayList();
        Iterator it = dataObject.get("NCMResourceConfigFile","FILE_ID");
        while(it.hasNext())
        {
            Long fileId = (Long)it.next();
            // Each file's list excludes its newest keepVersionCount versions and anything at or
            // above its baseline.
            ArrayList olderVersions = getOlderVersions(fileId,keepVersionCount);
            toDeleteVersions.addAll( olderVersions );
        }
        
        // Ids from every file go in one call, which splits them into deletes of 50.
        deleteVersions( toDeleteVersions );
    }

    /**
     * This method gives list of OLDER IDs.
     * 
     * OlderIds : VersionIds other than keepVersionCount latest versions and baseline versions.
     * @see #deleteOlderVersions()
     * 
     * @param fileId
     * @param keepVersionCount number of latest configurations to retain
     * @return List of older versions excluding baselineversions
     * @throws Exception
     */
    private ArrayList getOlderVersions(Long fileId,int keepVersionCount) throws Exception
    {
        ArrayList olderVersions = new ArrayList();

        SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFileVersion"));
        sq.addSelectColumn(new Column("NCMConfigFileVersion", "*"));
        sq.addSelectColumn(new Column("NCMConfigFileBaselineVersion", "*"));
        Join join1 = new Join("NCMConfigFileVersion","NCMConfigFileBaselineVersion", new String[]{"FILE_ID"},new String[]{"FILE_ID"},Join.INNER_JOIN);
        sq.addJoin(join1);

        // Sorting newest first by VERSION_ID lets the counter below skip the keepVersionCount
        // highest ids.
        sq.addSortColumn(new SortColumn(new Column("NCMConfigFileVersion","VERSION_ID"),false));

        Criteria fileIdCriteria = new Criteria(new Column("NCMConfigFileVersion", "FILE_ID"),fileId, QueryConstants.EQUAL);
        sq.setCriteria(fileIdCriteria);

        DataObject dataObject= persistence.get(sq);

        // The inner join with the baseline table means a file without a baseline row yields no
        // rows, so no versions are collected for it.
        Object baseLineValue = dataObject.getFirstValue("NCMConfigFileBaselineVersion","VERSION_ID");
        if( baseLineValue == null )
        {
            return olderVersions;
        }
        // Versions with an id at or above this baseline id are never returned, so the baseline and
        // anything newer survive.
        long baseLineVersionId =  (Long) baseLineValue;
        Long versionId = null;
        int i=0;
        Iterator it = dataObject.get("NCMConfigFileVersion","VERSION_ID");
        while(it.hasNext())
        {
            versionId = (Long)it.next();
            i++;
            // Example: keep 3, ids 10, 9, 8, 7, 6 and baseline 8. Ids 10, 9 and 8 are kept by
            // count, and 7 and 6 fall below the baseline and are returned. With baseline 6,
            // nothing is returned.
            if( i > keepVersionCount )
            {
                if( versionId < baseLineVersionId )
                {
                    olderVersions.add(versionId);
                }
            }
        }

        return olderVersions;
    }

    
    public void deleteOlderAudits() throws Exception
    {
        String auditHistorySizeStr = clientUtil.getClientProps(AUDIT_HISTORY_SIZE);
        // With 30 as the value, the cutoff is 2,592,000,000 ms before now.
        long keepAuditCount = Long.parseLong(auditHistorySizeStr);
        long retainTime = System.currentTimeMillis() - ( keepAuditCount * 24l * 60l * 60l * 1000l);
        // The oldest EXECUTEDON is the lower bound for range splitting. A result of -1 means no
        // rows or a failed query, and then nothing is deleted.
        long minAuditTime = getMinAuditTime();
        if( minAuditTime != -1 ) {
            deleteAuditPartByPart( retainTime, minAuditTime );
        } else {
            logger.info("No older Audits present");
        }
    }

    public void deleteOlderUserAudits() throws Exception
    {
        logger.info("cleanupUserAudit VALUE IS SET TO TRUE.. GOING TO DELETE USERAUDTI");
        String auditHistorySizeStr = clientUtil.getClientProps(AUDIT_HISTORY_SIZE);
        long keepAuditCount = Long.parseLong(auditHistorySizeStr);
        // Same day-based cutoff as for operation audits, applied to LASTACCESSEDTIME.
        long retainTime = System.currentTimeMillis() - ( keepAuditCount * 24l * 60l * 60l * 1000l);
        long minAuditTime = getMinUserAuditTime();
        if( minAuditTime != -1 ) {
            deleteUserAuditPartByPart( retainTime, minAuditTime );
        } else {
            logger.info("No older UserAudit Presents");
        }
    }

    /**
     * Method to delete Audits in a fast way.
     * This Method will try to delete in blocks when the no of audits to be deleted was more . 
     * @param retainTime till what time audit should be kept 
     * @param minTime min Time of the records
     * @return retainTime if audits were deleted, -1 otherwise
     * @throws Exception
     */
    private long deleteAuditPartByPart( long retainTime, long minTime ) throws Exception
    {
        logger.finest("Method called with retainTime"+retainTime+" min time "+minTime);
        // A count of -1 from a failed query takes the first branch, the same as an empty range.
        long count = getOlderAuditsCountWithTimestamp( retainTime );
        if( count <= 0  ) {
            return -1;
        } else if( count <= SAFE_AUDIT_DELETE_COUNT ) {
            Criteria toDeleteCriteria = new Criteria( new Column( "NCMOperationAudit", "EXECUTEDON"), new Timestamp( retainTime ), QueryConstants.LESS_THAN );
            logger.info("Going to delete audit in a block. Criteria used to delete older audits are "+toDeleteCriteria);
            DeleteUtil.executeDelete("NCMOperationAudit",toDeleteCriteria );
            return retainTime;
        } else {
            // Example: minTime 1,000, retainTime 9,000 and 25,000 older rows. The midpoint 5,000
            // is tried first; if that older half holds at most 10,000 rows, it is deleted and
            // 5,000 is returned. The newer half then runs with 5,000 as its lower bound, and its
            // count covers only what remains.
            long newRetainTime = (retainTime + minTime) / 2;
            long newMinTime = (long)deleteAuditPartByPart( newRetainTime, minTime );
            // The newer half runs when the older half reported a delete, and also when the older
            // half holds no rows, as long as the split moved the lower bound.
            if( newMinTime > 0 || ( newRetainTime > minTime && getOlderAuditsCountWithTimestamp( newRetainTime ) == 0 ) ) {
                // The result of the newer half becomes this call's result, so retainTime comes
                // back only when the last piece was deleted.
                return deleteAuditPartByPart( retainTime, newRetainTime );
            } else {
                return -1;
            }
        } 
    }
    /**
     * Same halving scheme as deleteAuditPartByPart, applied to NCM_UserAudit by LASTACCESSEDTIME
     * with the same row ceiling.
     */
    private long deleteUserAuditPartByPart( long retainTime, long minTime ) throws Exception
    {
        logger.finest("USERAUDIT DELETE Method called with retainTime"+retainTime+" min time "+minTime);
        long count = getOlderUserAuditsCountWithTimestamp( retainTime );
        if( count <= 0  ) {
            return -1;
        } else if( count <= SAFE_AUDIT_DELETE_COUNT ) {
            Criteria toDeleteCriteria = new Criteria( new Column( "NCM_UserAudit", "LASTACCESSEDTIME"), new Timestamp( retainTime ), QueryConstants.LESS_THAN );
            logger.info("Going to delete USERAUDIT in a block. Criteria used to delete older audits are "+toDeleteCriteria);
            DeleteUtil.executeDelete("NCM_UserAudit",toDeleteCriteria );
            return retainTime;
        } else {
            long newRetainTime = (retainTime + minTime) / 2;
            long newMinTime = (long)deleteUserAuditPartByPart( newRetainTime, minTime );
            // The newer half runs when the older half deleted rows, or when the older half was
            // empty and the split moved the lower bound.
            if( newMinTime > 0 || ( newRetainTime > minTime && getOlderUserAuditsCountWithTimestamp( newRetainTime ) == 0 ) ) {
                return deleteUserAuditPartByPart( retainTime, newRetainTime );
            } else {
                return -1;
            }
        } 
    }

    // Returns -1 if no records exists
    private long getMinAuditTime() {
        // Takes the minimum over rows with a positive id. An empty table gives no row or a null
        // minimum, and both return -1, as does a query exception, which is only logged.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationAudit"));
        Column countColumn = new Column("NCMOperationAudit", "EXECUTEDON");
        countColumn = countColumn.minimum();
        sq.addSelectColumn(countColumn);
        Criteria timeCriteria = new Criteria( new Column( "NCMOperationAudit", "OPERATION_AUDIT_ID"), new Long(0), QueryConstants.GREATER_THAN );
        sq.setCriteria(timeCriteria);
        DataSet ds = null;
        Connection conn = null;
        Timestamp minTimestamp = null;
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            // The connection is opened per call and closed in finally with the data set.
            ds = relapi.executeQuery(sq,conn);
            logger.finest( relapi.getSelectSQL( sq ) );
            if( ds.next() ) {
                minTimestamp = (Timestamp)ds.getValue(1);
            }
        } catch (Exception e) {
            logger.log( Level.SEVERE ,"Exception in querying for min audit time ",e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        if( minTimestamp != null ) {
            return minTimestamp.getTime();
        } else {
            return -1;
        }
    }

    /**
     * Mirrors getMinAuditTime for NCM_UserAudit: it returns the earliest LASTACCESSEDTIME in ms,
     * or -1 when there are no rows, the minimum is null, or the query fails.
     */
    private long getMinUserAuditTime() {
        SelectQuery sq = new SelectQueryImpl(new Table("NCM_UserAudit"));
        Column countColumn = new Column("NCM_UserAudit", "LASTACCESSEDTIME");
        countColumn = countColumn.minimum();
        sq.addSelectColumn(countColumn);
        Criteria timeCriteria = new Criteria( new Column( "NCM_UserAudit", "AUDITID"), new Long(0), QueryConstants.GREATER_THAN );
        sq.setCriteria(timeCriteria);
        DataSet ds = null;
        Connection conn = null;
        Timestamp minTimestamp = null;
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq,conn);
            logger.finest( relapi.getSelectSQL( sq ) );
            if( ds.next() ) {
                minTimestamp = (Timestamp)ds.getValue(1);
            }
        } catch (Exception e) {
            logger.log( Level.SEVERE ,"Exception in querying for min audit time ",e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        if( minTimestamp != null ) {
            return minTimestamp.getTime();
        } else {
            return -1;
        }
    }

    /**
     * Counts user-audit rows accessed strictly before countTime. It returns -1 when the query
     * fails or returns no row, and callers treat that as nothing to delete.
     */
    private long getOlderUserAuditsCountWithTimestamp( long countTime ) {
        SelectQuery sq = new SelectQueryImpl( new Table( "NCM_UserAudit"));
        Column countColumn = new Column( "NCM_UserAudit", "AUDITID");
        countColumn = countColumn.count();
        sq.addSelectColumn( countColumn );
        Criteria timeCriteria = new Criteria( new Column( "NCM_UserAudit", "LASTACCESSEDTIME"), new Timestamp( countTime), QueryConstants.LESS_THAN );
        sq.setCriteria(timeCriteria);
        DataSet ds = null;
        Connection conn = null;
        long countValue = -1;
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq,conn);
            logger.finest( relapi.getSelectSQL( sq ) );
            if( ds.next() ) {
                // The count is read as an Integer and widened to long.
                countValue = ((Integer)ds.getValue(1)).intValue();
            }
        } catch (Exception e) {
            logger.log( Level.SEVERE ,"Exception in querying for count of audit with timestamp ",e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return countValue;
    }

    // Returns the count of audits executed before countTime, -1 if the query fails
    private long getOlderAuditsCountWithTimestamp( long countTime )
    {
        SelectQuery sq = new SelectQueryImpl( new Table( "NCMOperationAudit"));
        Column countColumn = new Column( "NCMOperationAudit", "OPERATION_AUDIT_ID");
        countColumn = countColumn.count();
        sq.addSelectColumn( countColumn );
        // Uses the same strict less-than as the block delete, so the count matches the rows that
        // delete would remove.
        Criteria timeCriteria = new Criteria( new Column( "NCMOperationAudit", "EXECUTEDON"), new Timestamp( countTime), QueryConstants.LESS_THAN );
        sq.setCriteria(timeCriteria);
        DataSet ds = null;
        Connection conn = null;
        long countValue = -1;
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq,conn);
            logger.finest( relapi.getSelectSQL( sq ) );
            if( ds.next() ) {
                countValue = ((Integer)ds.getValue(1)).intValue();
            }
        } catch (Exception e) {
            logger.log( Level.SEVERE ,"Exception in querying for count of audit with timestamp ",e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        return countValue;
    }

    /**
     * Returns a query over config file versions inner-joined to NCMVersion on VERSION_ID, with no
     * select columns, criteria or sort; callers add those.
     */
    public SelectQuery getConfigFilesSelectQuery()
    {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFileVersion"));
        Join join1 = new Join("NCMConfigFileVersion","NCMVersion", new String[]{"VERSION_ID"},new String[]{"VERSION_ID"},Join.INNER_JOIN);
        sq.addJoin(join1);
        return sq;
    }
    
    /**
     * Removes versions older than the VERSION_HISTORY_SIZE_DAYS cutoff, but only those whose
     * VERSION_NO is below their file's baseline VERSION_NO. It works one baseline row at a time,
     * so files without a baseline row are never touched.
     */
    public void deleteOlderVersionsDays() throws Exception
    {
        String versionHistorySizeDaysStr = clientUtil.getClientProps(VERSION_HISTORY_SIZE_DAYS);
        long keepVersionDaysCount = Long.parseLong(versionHistorySizeDaysStr);
        long retainTime = System.currentTimeMillis() - ( keepVersionDaysCount * 24l * 60l * 60l * 1000l);
        // Built once and combined into every per-file query, so all files share one cutoff.
        Criteria timeStampCri = new Criteria(new Column("NCMVersion","TIMESTAMP"),new Timestamp(retainTime), QueryConstants.LESS_THAN);
        //creating baseline version query
        SelectQuery baselineQueryImpl = new SelectQueryImpl(new Table("NCMConfigFileBaselineVersion"));
        baselineQueryImpl.addSelectColumn(new Column("NCMConfigFileBaselineVersion","FILE_ID"));
        baselineQueryImpl.addSelectColumn(new Column("NCMConfigFileBaselineVersion","VERSION_ID"));
        baselineQueryImpl.addSelectColumn(new Column("NCMVersion","VERSION_ID"));
        baselineQueryImpl.addSelectColumn(new Column("NCMVersion","VERSION_NO"));
        
        Join join = new Join("NCMConfigFileBaselineVersion","NCMVersion", new String[]{"VERSION_ID"},new String[]{"VERSION_ID"},Join.INNER_JOIN);
        baselineQueryImpl.addJoin(join);
        
        DataSet ds = null;
        Connection conn = null;
        try{
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            
            ds = relapi.executeQuery(baselineQueryImpl, conn);
            while(ds.next()){
                Long file_Id = ds.getAsLong("FILE_ID");
                Long version_No = ds.getAsLong("VERSION_NO");
                //creating select query for getting version ids of version no less than baseline version no for particular device
                SelectQuery configFileQueryImpl = new SelectQueryImpl( new Table("NCMConfigFileVersion") );
                configFileQueryImpl.addSelectColumn(new Column("NCMVersion","VERSION_ID"));
                Column timestampCol = new Column("NCMVersion","TIMESTAMP");
                configFileQueryImpl.addSelectColumn(timestampCol);
                SortColumn sortColumn = new SortColumn(timestampCol, false);
                configFileQueryImpl.addSortColumn(sortColumn);
                Join versionJoin = new Join("NCMConfigFileVersion","NCMVersion", new String[]{"VERSION_ID"},new String[]{"VERSION_ID"},Join.INNER_JOIN);
                configFileQueryImpl.addJoin(versionJoin);
                
                Criteria configFileVerCri = new Criteria(new Column("NCMConfigFileVersion","FILE_ID"),file_Id, QueryConstants.EQUAL);
                // Example: baseline VERSION_NO 12 and 30 days kept. Versions numbered 1 to 11 with
                // a TIMESTAMP more than 30 days old are deleted, while 12 and later stay
                // regardless of age.
                Criteria verCri = new Criteria(new Column("NCMVersion","VERSION_NO"),version_No, QueryConstants.LESS_THAN);               
                configFileQueryImpl.setCriteria(configFileVerCri.and(verCri).and(timeStampCri));
                ArrayList deleteVersionIdList = new ArrayList();
                DataSet ds1 = null;
                try{
                    // Reuses the outer connection. A failure is logged, and ids read before it are
                    // still deleted below.
                    ds1 = relapi.executeQuery(configFileQueryImpl, conn );
                    while(ds1.next()){                    
                        deleteVersionIdList.add(ds1.getAsLong("VERSION_ID"));
                    }
                }catch(Exception e){
                    logger.log( Level.SEVERE, "Exception in querying for config version ",e);
                }finally{
                    NCMServerUtil.closeDataSet(ds1);
                }
                if(deleteVersionIdList.size()>0){
                    // An exception from deleteVersions lands in the outer catch, which stops
                    // processing of the remaining baseline rows.
                    deleteVersions(deleteVersionIdList);
                }
            }
       }catch(Exception e){
            logger.log( Level.SEVERE, "Exception in querying for baseline version ",e);
        }finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * Deletes NCMVersion rows by id with an IN criterion, at most 50 ids per statement. Example:
     * 120 ids give deletes of 50, 50 and 20; the final partial batch is flushed when the iterator
     * has no next element.
     */
    public void deleteVersions(ArrayList toDeleteVersions)  throws Exception
    {
        Criteria versionCleanupCriteria = null;
        int maxDeleteCount = 50;
        logger.log( Level.INFO, "Deleting "+ toDeleteVersions.size()+" old history configurations.");

        if(toDeleteVersions.size() > maxDeleteCount){
            logger.log( Level.INFO, "Spliting up the deletion of history configuration logic");
            ArrayList tempList = new ArrayList(); 
            Iterator itr = toDeleteVersions.iterator();
            while(itr.hasNext()){
                tempList.add(itr.next());
                if(tempList.size() == maxDeleteCount || !itr.hasNext()){
                    Long [] versionIdsToBeDeleted = (Long[])tempList.toArray(new Long[tempList.size()]);
                    versionCleanupCriteria = new Criteria(new Column("NCMVersion", "VERSION_ID"), versionIdsToBeDeleted, QueryConstants.IN);
                    logger.info("More versions => Criteria used in version cleanup is "+versionCleanupCriteria);
                    DeleteUtil.executeDelete("NCMVersion",versionCleanupCriteria);
                    // A fresh list per batch keeps each IN criterion at no more than
                    // maxDeleteCount ids.
                    tempList = new ArrayList();
                    continue; 
                }
            }
        }else{
            Long [] versionIdsToBeDeleted = (Long[])toDeleteVersions.toArray(new Long[toDeleteVersions.size()] );
            versionCleanupCriteria = new Criteria(new Column("NCMVersion", "VERSION_ID"), versionIdsToBeDeleted, QueryConstants.IN);
            logger.log( Level.INFO, "Lesser versions => Criteria used in version cleanup is "+versionCleanupCriteria);
            DeleteUtil.executeDelete("NCMVersion",versionCleanupCriteria);
        }
    }
    

    /**
     * Deletes vulnerability rows for every device whose firmware history was updated before the
     * cutoff, then fix-trend rows dated before it. The first delete keys on DEVICE_INFO_ID alone,
     * so all of such a device's vulnerability rows go, not only old ones. An exception is printed
     * and skips the remaining delete.
     */
    public void deteleFvHistoryData() {
    	 try {
	        logger.severe("##### Deleting Firmware Vulnerabilities History data !!!");
	        int noOfDays = Integer.parseInt(SystemProperties.getInstance().get(FV_HISTORY_RETAIN_DAYS, "30"));
	        // The 24l literal keeps the arithmetic in long; the default 30 days gives
	        // 2,592,000,000 ms.
	        long time = System.currentTimeMillis() - (noOfDays * 24l * 60l * 60l * 1000l);
	        Timestamp timestamp = new Timestamp(time);
	        DataAccess.delete("NCMResourcesVulnerabilities", 
	        		new Criteria(new Column("NCMResourcesVulnerabilities", "DEVICE_INFO_ID"), 
	        										getFVHistoryIds(timestamp), 
	        										QueryConstants.IN));
	        		DataAccess.delete("NCMFVFixTrend", new Criteria(new Column("NCMFVFixTrend","DATE"), timestamp, QueryConstants.LESS_THAN));
	        		logger.severe("##### Firmware Vulnerabilities History data deleted successfully!!!");
    	 }
    	 catch (Exception e) {
    		 e.printStackTrace();
		 }
    }
    
    /**
     * Collects the DEVICE_INFO_ID of history rows updated before the timestamp, skipping nulls and
     * keeping duplicates. If the query fails, the ids read so far are still returned.
     */
    private Long[] getFVHistoryIds(Timestamp timestamp){
    	Connection conn = null;
        DataSet ds = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
		SelectQuery sq = new SelectQueryImpl( new Table("NCMResourceFirmwareHistory"));
		sq.addSelectColumn(new Column("NCMResourceFirmwareHistory","DEVICE_INFO_ID"));
		Criteria criteria = new Criteria(new Column("NCMResourceFirmwareHistory","UPDATEDTIME"),timestamp,QueryConstants.LESS_THAN);
		sq.setCriteria(criteria);
		
		ArrayList<Long> list = new ArrayList<Long>(); 
		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery( sq, conn );
			while(ds.next()){
				Long deviceInfoId = ds.getAsLong("DEVICE_INFO_ID");
				if(deviceInfoId != null)
					list.add(deviceInfoId);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
		}
		// Turns the list into a Long array for the IN criterion of the caller.
		return RESTApiQueryUtil.getInstance().getAsLongArr(list);
    }
}
