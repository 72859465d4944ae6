/*
 * Deletes expired historic archive files and their rows in the DataArchiveHistoricFiles table once
 * a day; on a server whose role is 1 it instead clears archive rows for stale probe ids. run
 * creates a scheduler on first use and calls doCleanup. doCleanup reads the retention settings
 * into fields and calls performCleanUp, and its finally block queues this same instance again 24
 * hours later, so the task keeps repeating even when cleanup throws. performCleanUp selects
 * expired rows and removes each row's file through deleteFile, which checks the path against the
 * archive root and calls deleteFolder to prune emptied directories; it then deletes the rows.
 */
package com.adventnet.me.opmanager.server.dataarchiver.historic;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileArchiveCleanUpTask implements Runnable {
    /**
     * 24*60*60*1000 = 86,400,000 ms, the delay doCleanup adds to the current time when it
     * re-queues the task; it fits in an int.
     */
    private static final int WAIT_TIME = 24*60*60*1000;  //executed once a day;
    private boolean started = false;
    private static ReportsLogger logger = new ReportsLogger(FileArchiveCleanUpTask.class.getName());
    /**
     * Retention defaults in days, replaced on every run by doCleanup from server parameters.
     * hourlyCleanupFileDays decides only whether an HOURLY row's file is deleted, not whether the
     * row is.
     */
    private int hourlyCleanupDays = 7;
    private int dailyCleanupDays = 180;
    private int hourlyCleanupFileDays = 7;
    /**
     * Created once by the first run that is not on role 1; doCleanup relies on it being set by the
     * time its finally block runs.
     */
    private Scheduler scheduler = null;

    public FileArchiveCleanUpTask() {
        super();
    }

    private void doCleanup(){
        try{
            logger.info("FILE ARCHIVE CLEANUP TRIGGERED");
            // Each parameter is optional: a missing one keeps the field's current value, which is
            // either the default or a value parsed on an earlier run. A non-numeric value throws
            // NumberFormatException, which skips performCleanUp for this run, while fields parsed
            // before it keep their new values.
            String hourlyCleanup = NmsUtil.getParameter("FILE_ARCHIVE_HOURLY_CLEANUP_DAYS");
            String hourlyCleanupFileDeletionInterval = NmsUtil.getParameter("FILE_ARCHIVE_HOURLY_FILE_CLEANUP_DAYS");
            String dailyCleanup = NmsUtil.getParameter("FILE_ARCHIVE_DAILY_CLEANUP_DAYS");
            
            if(hourlyCleanup != null){
                hourlyCleanupDays = Integer.parseInt(hourlyCleanup);
            }
            if(dailyCleanup != null){
                dailyCleanupDays = Integer.parseInt(dailyCleanup);
            }
            if(hourlyCleanupFileDeletionInterval != null){
                hourlyCleanupFileDays = Integer.parseInt(hourlyCleanupFileDeletionInterval);
            }
            else{
                hourlyCleanupFileDays = hourlyCleanupDays;
            }
            performCleanUp();
        }catch(Exception ex){
            logger.throwing(ex);
        }finally{
            // Runs whether or not cleanup failed, which keeps the daily cycle going.
            scheduler.scheduleTask(this, System.currentTimeMillis()+WAIT_TIME);
        }
    }
    
    private void performCleanUp() throws Exception{
        // The 24L literal forces long arithmetic. With dailyCleanupDays 180 the span is
        // 180*86,400,000 = 15,552,000,000 ms, which would overflow an int. With 7 days, hourlyTime
        // is now minus 604,800,000 ms.
        long hourlyTime = System.currentTimeMillis()-(hourlyCleanupDays*24L*60*60*1000l);
        long dailyTime = System.currentTimeMillis()-(dailyCleanupDays*24L*60*60*1000l);
        long hourlyCleanUpFileTime = System.currentTimeMillis()-(hourlyCleanupFileDays*24L*60*60*1000l);
        SelectQuery query = new SelectQueryImpl(new Table(HistoricDataConstants.HISTORIC_TABLE));
        query.addSelectColumn(new Column(HistoricDataConstants.HISTORIC_TABLE, "*"));

        // A row matches when it is HOURLY and its ARCHIVE_TIME compares with hourlyTime by
        // operator code 6, or when it is DAILY and compares the same way with dailyTime; the same
        // criteria later drive the row delete.
        Criteria hourlyCriteria = new Criteria(new Column(HistoricDataConstants.HISTORIC_TABLE, HistoricDataConstants.TIME_COLUMN), hourlyTime, 6);
        hourlyCriteria = hourlyCriteria.and(new Criteria(new Column(HistoricDataConstants.HISTORIC_TABLE, HistoricDataConstants.ARCHIVE_TYPE_COLUMN),"HOURLY",0));
        Criteria dailyCriteria = new Criteria(new Column(HistoricDataConstants.HISTORIC_TABLE, HistoricDataConstants.TIME_COLUMN), dailyTime, 6);
        dailyCriteria = dailyCriteria.and(new Criteria(new Column(HistoricDataConstants.HISTORIC_TABLE, HistoricDataConstants.ARCHIVE_TYPE_COLUMN),"DAILY",0));
        Criteria finalCriteria = hourlyCriteria.or(dailyCriteria);
        query.setCriteria(finalCriteria);

        // A copy is taken so that the criteria used for the delete is a separate object from the
        // one held by the query.
        Criteria deleteCriteria = (Criteria) finalCriteria.clone();

        DataObject dataObject = DataAccess.get(query);
        if(!dataObject.isEmpty()){
            Iterator rows = dataObject.getRows(HistoricDataConstants.HISTORIC_TABLE);
            while(rows.hasNext()) {
                Row eachRow = (Row) rows.next();
                String filePath = eachRow.get(HistoricDataConstants.PATH_COLUMN).toString();
                // The casts assume FAILOVER_TYPE comes back as an Integer and ARCHIVE_TIME as a
                // Long. Any other type throws ClassCastException, which ends performCleanUp before
                // any rows are deleted, although files removed for earlier rows stay removed.
                int failOverType = (int) eachRow.get(HistoricDataConstants.FAILOVER_TYPE_COLUMN);
                long archiveTime = (long) eachRow.get(HistoricDataConstants.TIME_COLUMN);
                // On central editions no files are touched here, but the matching rows are still
                // deleted below.
                if(!(NmsUtil.isOPMCentral_OR_OPMPlusCentral)){
                    String archiveType = eachRow.get(HistoricDataConstants.ARCHIVE_TYPE_COLUMN).toString();
                    // An HOURLY row newer than the file cutoff keeps its file; only DAILY rows
                    // reach the else branch.
                    if(archiveType.equals("HOURLY") && archiveTime <= hourlyCleanUpFileTime){
                        // A false return only produces a warning; the row is deleted below either
                        // way.
                        boolean isDeleted = deleteFile(failOverType,filePath);
                        if(!isDeleted){
                            logger.warning("Unable to delete file during File Archive Cleanup,These will be deleted in a separate scheduler"+filePath);
                        }
                    }
                    else if(!archiveType.equals("HOURLY")) {
                        logger.info(" daily gng to delete");
                        boolean isDeleted = deleteFile(failOverType,filePath);
                        if(!isDeleted){
                            logger.warning("Unable to delete file during File Archive Cleanup,These will be deleted in a separate scheduler"+filePath);
                        }
                    }
                }
            }
            if(deleteCriteria != null){
                // On probe editions a second, separate copy is sent through ITOMEEDataTransfer
                // under the key DELETE_CRITERIA, so the object sent is not the one handed to
                // DataAccess.delete.
                Criteria criteriaToCentral = (Criteria) deleteCriteria.clone();
                // Removes every row that matched the select, including HOURLY rows whose file was
                // kept because it was newer than the file cutoff. This runs only when the select
                // returned rows.
                DataAccess.delete(deleteCriteria);
                if(NmsUtil.isOPMProbe_OR_OPMPlusProbe){
                    ITOMEEDataTransfer.getInstance().sendData("DELETE_CRITERIA", criteriaToCentral, 386, null, 1);
                }
            }
        }
    }
    /**
     * Returns true when the file is gone or its deletion was arranged, and false when deletion was
     * refused or an exception occurred. A missing file counts as deleted unless standard failover
     * is on, because the file may then be absent only from the current server.
     */
    private boolean deleteFile(int failOverType,String filePath) {
        try{
            File fileToDelete = new File(filePath);
            if(!fileToDelete.exists()){
                if(BEFailOverManager.getInstance().isOpmFos()){
                    logger.warning("Standard Failover is enabled and file is not deleted as it is not available in current running server, File Path "+filePath);
                    return false;
                }
                logger.fine("File not in server and file in db, going to delete from DB");
                return true;
            }
            // failOverType 1 bases the check on PureUtils.rootDir with DataRetention appended
            // directly. Type 2 bases it on the failover shared folder plus a separator plus
            // DataRetention.
            String directory = null ;
            if (failOverType == 1) {
                directory = PureUtils.rootDir + HistoricDataConstants.ARCHIVE;
            }else if (failOverType == 2) {
                directory = ITOMFosUtil.getInstance().getSharedFolder()+File.separator+HistoricDataConstants.ARCHIVE;
            }
            File parentDir = new File(directory); 
            // The comparison uses canonical paths, so a stored path with .. segments or links that
            // resolve outside the archive root is refused and the file is left in place.
            if (!fileToDelete.getCanonicalPath().startsWith(parentDir.getCanonicalPath()))
            {
                logger.warning(" LFI detected in deleteFile , File deletion stopped. File Path and original file path : "+ filePath +" ::: "+parentDir.getCanonicalPath());
                return false;
            }
            boolean isFileDeleted = false;
            if(fileToDelete.delete()){
                isFileDeleted = true;
            }else{
                // If immediate deletion fails, the file is queued for removal when the JVM exits,
                // and the method still returns true.
                fileToDelete.deleteOnExit();
            }
            deleteFolder(filePath,parentDir.getCanonicalPath(),isFileDeleted,failOverType);
            return true;
        }catch(Exception e){
            logger.warning("Exception while deleteFile, Message "+e.getMessage());
            logger.throwing(e);
            return false;
        }
    }
    
     /**
      * Walks up from the file's directory, removing each empty directory, and stops at the archive
      * root, at the first non-empty directory or at anything that is not a directory. For example,
      * with root/DataRetention/a/b/f.csv, b is removed if empty, then a, and the loop stops at
      * root/DataRetention.
      */
     private void deleteFolder(String fileName,String parentDirectoryPath,boolean isFileDeleted,int failOverType) throws Exception{
            String dirName = fileName.substring(0,fileName.lastIndexOf(File.separator));
            File dir = new File(dirName);
            
            String directory = null ;
            if (failOverType == 1) {
                directory = PureUtils.rootDir + HistoricDataConstants.ARCHIVE;
            }else if (failOverType == 2) {
                directory = ITOMFosUtil.getInstance().getSharedFolder()+File.separator+HistoricDataConstants.ARCHIVE;
            }
            File parDir = new File(directory); 
            while(!dir.getCanonicalPath().equals(parentDirectoryPath) && dir.isDirectory() && (dir.listFiles() == null || dir.listFiles().length == 0)){
                // Each level is checked again against the archive root, so the walk cannot climb
                // out of it.
                if (!dir.getCanonicalPath().startsWith(parDir.getCanonicalPath()))
                {
                    logger.warning(" LFI detected in deleteFolder , Folder deletion stopped. folder Path and parent folder path : "+ dir.getCanonicalPath() +" ::: "+parDir.getCanonicalPath());
                    return;
                }
                if(isFileDeleted){
                    if(!dir.delete()){
                        dir.deleteOnExit();
                    }
                }else{
                    dir.deleteOnExit();
                }
                // Drops the last path segment to move up one level; the loop works on the stored
                // path string, not on the canonical one.
                dirName = dirName.substring(0,dirName.lastIndexOf(File.separator));
                dir = new File(dirName);
           }
        }
    
     /**
      * Collects the non-null PROBEID values selected by the criteria below and passes them to
      * DumpHistoricDataUtil.deleteFileArchiveMetaDataForProbe, passing nothing when the list is
      * empty. Any error is logged and not rethrown.
      */
     private void cleanUpStaleProbeEntriesFileArchiving() {
        try {
            List<String> probeNamesList = new ArrayList<String>();
            SelectQuery dataArchiveQuery = new SelectQueryImpl(new Table(HistoricDataConstants.HISTORIC_TABLE));
            dataArchiveQuery.setDistinct(true);
            Column probename = Column.getColumn(HistoricDataConstants.HISTORIC_TABLE, HistoricDataConstants.PROBEID_COLUMN);
            dataArchiveQuery.addSelectColumn(probename);
            Column probename1 = Column.getColumn(HistoricDataConstants.HISTORIC_TABLE, HistoricDataConstants.PROBEID_COLUMN);
            SelectQuery moQuery = new SelectQueryImpl(new Table("ManagedObject"));
            Column name = Column.getColumn("ManagedObject", "NAME");
            moQuery.addSelectColumn(name);
            Column type = Column.getColumn("ManagedObject", "TYPE");
            Criteria regionCriteria = new Criteria(type, "Region", 0);
            moQuery.setCriteria(regionCriteria);
            DerivedColumn column = new DerivedColumn("DerivedColAlias", moQuery);
            // probe ids in the archive table that have no matching Region object
            Criteria derivedColCrit = new Criteria(probename1, column, 9);
            dataArchiveQuery.setCriteria(derivedColCrit);
            DataObject dataObject = DataAccess.get(dataArchiveQuery);
            if(!dataObject.isEmpty()) {
                Iterator probeNames = dataObject.getRows(HistoricDataConstants.HISTORIC_TABLE);
                while(probeNames.hasNext()) {
                    Row probeNameRow = (Row)probeNames.next();
                    if (probeNameRow.get(HistoricDataConstants.PROBEID_COLUMN) != null) {
                        probeNamesList.add(probeNameRow.get(HistoricDataConstants.PROBEID_COLUMN).toString());
                    }

                }
            }
            if(!probeNamesList.isEmpty()) {
                DumpHistoricDataUtil.deleteFileArchiveMetaDataForProbe(probeNamesList);
            }
        } catch (Exception e) {
            logger.warning("Exception in cleanUpStaleProbeEntriesFileArchiving, Message :"+e.getMessage());
            logger.throwing(e);
        }
    }
        
    public void run() {
        // Role 1 does only the stale probe cleanup and returns without creating a scheduler or
        // re-queuing, so on that role this class never schedules itself again.
        if(NmsUtil.getServerRole()==1) {
            logger.info("File Archive CleanUp Task Triggered for Central Server");
            cleanUpStaleProbeEntriesFileArchiving();
            return;
        } 
        // The flag stops a second scheduler from being created when the scheduler calls run again
        // on this same instance.
        if(!started){
            scheduler = Scheduler.createScheduler("FileArchiveCleanUpTask", 1);
            scheduler.start();
            started = true;
        }
        doCleanup();
    }
}
