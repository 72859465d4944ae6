/*
 * Records upgrade audit data in the database, keyed by a patch ID that is remembered on disk
 * between steps. addPatchEntry inserts an InstalledPatchDetails row and writes its generated ID
 * plus build number to Patch/BuildProps.properties under the server.dir system property.
 * addPPMAudit then attaches PPMAudit rows to that ID, and updatePatchEntry sets the final status
 * and deletes the file. The in-memory buildProps is shared by these methods and reloaded from the
 * file only when it is empty. Every public method catches and logs its own exceptions, so callers
 * never see a failure.
 */
package com.adventnet.me.opmanager.operations.server.ppmaudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PPMAuditUtil {

    private static final Logger LOGGER = Logger.getLogger(PPMAuditUtil.class.getName());

    /**
     * Created lazily by getInstance; volatile so a thread that skips the lock still sees a fully
     * built instance.
     */
    private static volatile PPMAuditUtil ppmAuditUtil = null;


    /**
     * Cache of the file's PATCH_ID and BUILD_NUMBER keys; an empty object means "not yet loaded"
     * and triggers loadBuildProps on the next audit or update call.
     */
    private Properties buildProps = new Properties();
    private String propFilePath = System.getProperty("server.dir")+File.separator+"Patch"+File.separator+"BuildProps.properties";

    private PPMAuditUtil() {}

    public static PPMAuditUtil getInstance() {
        if(ppmAuditUtil == null) {
            synchronized(PPMAuditUtil.class) {
                // Re-checked under the class lock so two threads that both saw null create only
                // one instance.
                ppmAuditUtil = (ppmAuditUtil == null ) ? new PPMAuditUtil() : ppmAuditUtil;
            }
        }
        return ppmAuditUtil;
    }

    //Overloaded method for adding PPMAudit entry without identifier
    public void addPPMAudit(String message) {
        addPPMAudit(message, null);
    }

    public void addPPMAudit(String message, String identifier){
        try {
            // Messages are capped at 500 characters: a 620-character message keeps characters 0 to
            // 499 and drops the rest.
            if(message.length() > 500){
                LOGGER.log(Level.INFO,"PPMAuditUtil ::::: Message specified is larger than 500 characters and hence trimming it.. ");
                message = message.substring(0, 500);
            }
            // If the file is missing, loadBuildProps leaves the properties empty, so the load is
            // retried on each later call.
            if(buildProps.isEmpty()) {
                loadBuildProps();
            }
            // Without a patch ID no row is written; the message only reaches the log.
            if(buildProps.getProperty("PATCH_ID") == null) {
                LOGGER.log(Level.INFO,"PPMAuditUtil ::::: BuildId does not exist in the Properites file. Exiting addPPMAudit with message : "+message);
            } else {
                // A non-numeric PATCH_ID throws here and is caught below, so no audit row is
                // added.
                long patchId = Long.valueOf(buildProps.getProperty("PATCH_ID"));
                DataObject dataObj = DataAccess.constructDataObject();
                Row row = new Row("PPMAudit");
                row.set("PATCH_ID", patchId);
                row.set("MESSAGE", message);
                row.set("IDENTIFIER", identifier);
                row.set("TIME", new Timestamp(System.currentTimeMillis()));
                dataObj.addRow(row);
                DataAccess.add(dataObj);
                LOGGER.log(Level.INFO,"PPMAuditUtil ::::: PPM Audit entry added into the DB with message "+message);
            }
        }catch(Exception ex){
            LOGGER.log(Level.INFO,"PPMAuditUtil ::::: Exception while adding PPM audit entry in DB:"+ex.getMessage());
        }
    }

    public void addPatchEntry(long buildNo, long ppmBuildNo, String serverMode, String description, String status) {
        try{
            File propsFile = new File(propFilePath);
            if(propsFile.exists()) {
                LOGGER.log(Level.INFO,"PPMAuditUtil ::::: BuildProps.properties exists. Hence deleting it...");
                propsFile.delete();
            }
            // The old file and cache are cleared before the insert, so if the insert fails later
            // calls find no PATCH_ID rather than a stale one.
            buildProps.clear();
            Timestamp appliedDate = new Timestamp(System.currentTimeMillis());
            DataObject dataObj = DataAccess.constructDataObject();
            Row row = new Row("InstalledPatchDetails");
            row.set("BUILD_NUMBER", buildNo);
            row.set("PPM_BUILD_NUMBER", ppmBuildNo);
            row.set("SERVERMODE", serverMode);
            row.set("DESCRIPTION", description);
            row.set("APPLIED_DATE", appliedDate);
            row.set("STATUS",status);
            row.set("BUILD_TYPE", System.getProperty("build.type","Hotfix"));
            dataObj.addRow(row);
            DataAccess.add(dataObj);
            // The generated ID is read back from the same DataObject after the insert; this is the
            // key the other methods match on.
            Row buildRow = dataObj.getFirstRow("InstalledPatchDetails");
            long patchId = Long.valueOf(buildRow.get("ID").toString());
            LOGGER.log(Level.INFO,"PPMAuditUtil ::::: Patch entry added into the DB with buildId "+patchId);
            // Persisting the ID lets audit and status calls in later steps, which start with an
            // empty cache, find this patch row.
            storeBuildProps(patchId,buildNo);
        }catch(Exception ex){
            LOGGER.log(Level.INFO,"PPMAuditUtil ::::: Exception while adding patch entry in DB: "+ex.getMessage());
        }
    }

    public void updatePatchEntry(String status){
        try{
            if(buildProps.isEmpty()) {
                loadBuildProps();
            }
            LOGGER.log(Level.INFO, "PPMAuditUtil.updatePatchEntry() :: PATCH_ID from buildProps :: {0}, pg.migration.install.failure :: {1}, status :: {2}, pg.migration.patch.id :: {3}",new Object[]{buildProps.getProperty("PATCH_ID"),Boolean.getBoolean("pg.migration.install.failure"),status,System.getProperty("pg.migration.patch.id")});
            String patchID = buildProps.getProperty("PATCH_ID");
            // Fallback only when the file gave no ID, the pg.migration.install.failure system
            // property is "true" and the status is FAILURE; the ID then comes from the system
            // property saved by an earlier SUCCESS call.
            if((patchID == null) && (Boolean.getBoolean("pg.migration.install.failure") && "FAILURE".equals(status)) && System.getProperty("pg.migration.patch.id") != null){
                patchID = System.getProperty("pg.migration.patch.id");
            }
            LOGGER.log(Level.INFO, "PPMAuditUtil.updatePatchEntry() :: patchID before processing {0}", patchID);
            if(patchID == null) {
                LOGGER.log(Level.INFO,"PPMAuditUtil ::::: BuildId does not exist in the Properites file. Exiting updatePatchEntry for status : "+status);
            } else {
                // Saving the ID as a system property lets a later FAILURE call in the same JVM
                // still update this row after the file below is deleted.
                if("SUCCESS".equals(status)){
                    System.setProperty("pg.migration.patch.id",patchID);
                }
                LOGGER.log(Level.INFO, "PPMAuditUtil.updatePatchEntry() :: patchID :: {0}", patchID);
                Timestamp appliedDate = new Timestamp(System.currentTimeMillis());
                UpdateQuery uq = new UpdateQueryImpl("InstalledPatchDetails");
                uq.setUpdateColumn("STATUS",status);
                uq.setUpdateColumn("APPLIED_DATE",appliedDate);
                Criteria updateCriteria = new Criteria(new Column("InstalledPatchDetails","ID"), patchID, 0);
                uq.setCriteria(updateCriteria);
                DataAccess.update(uq);
            }

            // Runs whether or not a row was updated, ending the file's life for this upgrade.
            File propsFile = new File(propFilePath);
            if(propsFile.exists()) {
                propsFile.delete();
                LOGGER.log(Level.INFO,"PPMAuditUtil ::::: Deleted BuildProps.properties at the end of the upgrade.");
            }
        }catch(Exception ex){
            LOGGER.log(Level.INFO,"PPMAuditUtil ::::: Exception while updating status in PatchEntry: "+ex.getMessage());
        }
    }

    private void loadBuildProps() {
        FileInputStream fis = null;
        try{
            File propsFile = new File(propFilePath);
            fis = new FileInputStream(propsFile);
            // Loads into the shared object, so keys already present are kept unless the file
            // overrides them.
            buildProps.load(fis);
            LOGGER.log(Level.INFO,"PPMAuditUtil ::::: Loaded BuildProps with buildId "+buildProps.getProperty("PATCH_ID")+ " and buildNumber "+buildProps.getProperty("BUILD_NUMBER"));
        }catch(Exception ex){
            LOGGER.log(Level.INFO,"PPMAuditUtil ::::: Exception loading BuildProps with error: "+ex.getMessage());
        }finally {
            if(fis != null){
                try{
                    fis.close();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    private void storeBuildProps(long patchId, long buildNo){
        FileOutputStream out = null;
        try {
            // Both keys are set in the cache before the write, so this process has the new ID even
            // if writing the file fails.
            buildProps.setProperty("PATCH_ID", String.valueOf(patchId));
            buildProps.setProperty("BUILD_NUMBER", String.valueOf(buildNo));
            File propsFile = new File(propFilePath);
            out = new FileOutputStream(propsFile);
            buildProps.store(out, "BuildProperties");
            LOGGER.log(Level.INFO,"PPMAuditUtil ::::: Stored BuildProps with buildId "+buildProps.getProperty("PATCH_ID")+ " and buildNumber "+buildProps.getProperty("BUILD_NUMBER"));
        }catch(Exception ex) {
            LOGGER.log(Level.INFO,"PPMAuditUtil ::::: Exception storing BuildProps with error: "+ex.getMessage());
        }finally {
            if(out != null){
                try{
                    out.close();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

}
