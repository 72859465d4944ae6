/*
 * Applies upgrade-time changes for the firewall analysis module, chosen by comparing build
 * numbers. copyLuceneJars backs up the Lucene jars from lib into a LuceneBkp folder under the
 * given patch directory. installChanges swaps database-specific report configs, removes temp
 * upload files, truncates CountryCode and inserts SystemConfigurations flags and ImportedLogs
 * updates that depend on the previous build. postInstallChanges reads LuceneBkp from
 * rootDir/Patch/<patchversion>/<context>, so the jars only reach indexes/oldJars if the backup was
 * made there earlier. Most steps catch and print their own exceptions, so one failing step does
 * not stop the next.
 */
package com.adventnet.me.opmanager.operations.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FwaMigrationHandler {

    private static final Logger LOGGER = Logger.getLogger(FwaMigrationHandler.class.getName());
    /**
     * Shared instance, created on first call under the class lock taken by the synchronized
     * getInstance.
     */
    private static FwaMigrationHandler handler = null;
    /**
     * Set by dbSpecificFileHandling from database_params.conf; it holds null if that file could
     * not be read.
     */
    private String dbType = null;

    public static synchronized FwaMigrationHandler getInstance(){
        if(handler == null){
            handler = new FwaMigrationHandler();
        }
        return handler;
    }

    public void copyLuceneJars(int buildNo, String patchDir){
        try{
            // Backup happens only when the build number is 128510 or lower.
            if(buildNo <=128510){
                String luceneBkpLoc = patchDir+File.separator+"LuceneBkp";
                File oldLuceneFile = new File(luceneBkpLoc);
                // An existing LuceneBkp folder skips the copy, so a rerun never overwrites the
                // jars saved the first time.
                if(!oldLuceneFile.exists()){
                    oldLuceneFile.mkdir();
                    String src_loc = PureUtils.rootDir+File.separator+"lib";
                    copyFile(src_loc, luceneBkpLoc, "LogSearchAPI.jar");
                    copyFile(src_loc, luceneBkpLoc, "lucene-analyzers-common.jar");
                    copyFile(src_loc, luceneBkpLoc, "lucene-core.jar");
                    copyFile(src_loc, luceneBkpLoc, "lucene-highlighter.jar");
                    copyFile(src_loc, luceneBkpLoc, "lucene-misc.jar");
                    copyFile(src_loc, luceneBkpLoc, "lucene-queryparser.jar");
                    copyFile(src_loc, luceneBkpLoc, "lucene-suggest.jar");
                    LOGGER.log(Level.INFO,"lucene jars copy done");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void installChanges(Properties p) throws Exception{
        dbSpecificFileHandling();
        deleteImportTmpFiles();
        executeQuery("truncate table CountryCode");
        // The context defaults to "BE" when the properties do not give one; the result picks which
        // of the flag steps below run.
        int preBuildNo = PostInvocationUtil.getInstance().getPreviousBuildNumber(p.getProperty("context", "BE"), p.getProperty("patchversion"));
        LOGGER.log(Level.INFO,"preBuildNo :::: "+preBuildNo);
        // The three steps below each compare preBuildNo against their own thresholds, so an older
        // starting build gets more flags and updates.
        addPropForNewReport(preBuildNo);
        addPropForRiskTableChanges(preBuildNo);
        handleForFTPRemovalChanges(preBuildNo);
    }

    public void postInstallChanges(Properties p, boolean isWindows){
        // Recomputed from the same properties as installChanges rather than passed along.
        int preBuildNo = PostInvocationUtil.getInstance().getPreviousBuildNumber(p.getProperty("context", "BE"), p.getProperty("patchversion"));
        oldBuildChanges(p, preBuildNo, isWindows);
        setFwaProperty();
    }

    public void revertChanges(Properties p) throws Exception{
    }

    private void copyFile(String src, String dest, String name){
        try{
            File src_file = new File(src, name);
            File dst_file = new File(dest, name);

            LOGGER.log(Level.INFO,"src_file :::"+src_file+" dst_file ::: "+dst_file);
            // REPLACE_EXISTING overwrites a jar already at the target; a missing source throws and
            // is only printed, so the remaining copies still run.
            Files.copy(src_file.toPath(), dst_file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void setFwaProperty() {
        try{
            Row row = new Row("SystemConfigurations");
            row.set("CONF_NAME","regenerateSQL");
            row.set("CONF_VALUE","true");
            DataObject dobj = DataAccess.constructDataObject();
            dobj.addRow(row);
            DataAccess.add(dobj);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void oldBuildChanges(Properties p, int preBuildNo, boolean isWindows){
        try{
            // Example: preBuildNo 128400, Resources and PathInfo both non-empty, no oldJars folder
            // and a LuceneBkp present leads to copying the seven jars, the migration jar and the
            // OS script, then recording luceneUpgrade_Time.
            if(preBuildNo <= 128510){
                DataObject doo = DataAccess.get("Resources", (Criteria)null);
                LOGGER.log(Level.INFO," is Resource doo empty "+doo.isEmpty());
                String patch_loc = PureUtils.rootDir+File.separator+"Patch"+File.separator+p.getProperty("patchversion")+File.separator+p.getProperty("context");
                String src_loc = patch_loc+File.separator+"LuceneBkp";
                File bkpFile = new File(src_loc);
                // When Resources has no rows and a backup exists, the backup folder is deleted
                // instead of copied; when Resources has rows but PathInfo is empty, the backup is
                // left untouched.
                if(!doo.isEmpty()){
                    doo = DataAccess.get("PathInfo", (Criteria)null);
                    LOGGER.log(Level.INFO,"is Pathinfo doo empty"+doo.isEmpty());
                    if(!doo.isEmpty()){
                        String oldJarPath = PureUtils.rootDir+File.separator+"server"+File.separator+"default"+File.separator+"indexes"+File.separator+"oldJars";
                        File oldJarLoc = new File(oldJarPath);
                        // An existing oldJars folder skips the whole copy, so this runs once per
                        // installation.
                        if(!oldJarLoc.exists()){
                            oldJarLoc.mkdirs();
                            if(bkpFile.exists()){
                                copyFile(src_loc, oldJarPath, "LogSearchAPI.jar");
                                copyFile(src_loc, oldJarPath, "lucene-analyzers-common.jar");
                                copyFile(src_loc, oldJarPath, "lucene-core.jar");
                                copyFile(src_loc, oldJarPath, "lucene-highlighter.jar");
                                copyFile(src_loc, oldJarPath, "lucene-misc.jar");
                                copyFile(src_loc, oldJarPath, "lucene-queryparser.jar");
                                copyFile(src_loc, oldJarPath, "lucene-suggest.jar");
                                LOGGER.log(Level.INFO,"lucene jars copy done");

                                String post_install_loc = patch_loc+File.separator+"PostInstall";
                                File mig = new File(post_install_loc+File.separator+"lib"+File.separator+"LuceneMigrationUtil.jar");
                                LOGGER.log(Level.INFO, "Lucene Mig Jar available ::: "+mig.exists());
                                // A missing migration jar throws here, and the catch below then
                                // skips the script copy and the timestamp row.
                                Files.copy(mig.toPath(), new File(oldJarLoc,"LuceneMigrationUtil.jar").toPath(),StandardCopyOption.REPLACE_EXISTING);
                                // The isWindows flag picks between the .bat and .sh version of the
                                // data fetcher script.
                                if(isWindows){
                                    Files.copy(new File(post_install_loc+File.separator+"troubleshooting"+File.separator+"Lucene_DataFetcher.bat").toPath(), new File(oldJarLoc,"Lucene_DataFetcher.bat").toPath(),StandardCopyOption.REPLACE_EXISTING);
                                }else{
                                    Files.copy((new File(post_install_loc+File.separator+"troubleshooting"+File.separator+"Lucene_DataFetcher.sh")).toPath(), new File(oldJarLoc,"Lucene_DataFetcher.sh").toPath(),StandardCopyOption.REPLACE_EXISTING);
                                }
                                LOGGER.log(Level.INFO,"Files are moved :::");
                                Row row = new Row("SystemConfigurations");
                                row.set("CONF_NAME","luceneUpgrade_Time");
                                // The value is the copy time in milliseconds since the epoch,
                                // stored as text.
                                row.set("CONF_VALUE",String.valueOf(System.currentTimeMillis()));
                                DataObject dobj = DataAccess.constructDataObject();
                                dobj.addRow(row);
                                DataAccess.add(dobj);
                            }
                        }
                    }

                }
                else if(bkpFile.exists()){
                    PostInvocationUtil.getInstance().deleteDirectory(src_loc);
                    LOGGER.log(Level.INFO,"Lucene Bkp Folder deleted successfully:::");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void deleteImportTmpFiles(){
        try{
            File tmpLoc = new File(PureUtils.rootDir+File.separator+"server"+File.separator+"tmp");
            if(tmpLoc.exists()){
                // Only top-level entries whose names start with "upload_" are deleted; subfolders
                // are not searched.
                for(String file : tmpLoc.list()){
                    if(file.startsWith("upload_")){
                        (new File(tmpLoc+File.separator+file)).delete();
                    }
                }

            }
            // Runs whenever the tmp cleanup does not throw, even if server/tmp is absent.
            PostInvocationUtil.getInstance().deleteDirectory(PureUtils.rootDir+File.separator+"lib"+File.separator+"FirewallService");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void dbSpecificFileHandling(){
        try{
            File rootDir = new File(PureUtils.rootDir);
            // If the file can't be read, getConfigurationProps returns null, the next line throws
            // and the catch leaves the report configs unchanged.
            Properties dbProps = getConfigurationProps(rootDir.getCanonicalPath() + (File.separator + "conf" + File.separator + "database_params.conf"));
            dbType = (String)dbProps.get("databasename");
            if("mssql".equalsIgnoreCase(dbType)){
                String fa_path = PureUtils.rootDir+File.separator+"conf"+File.separator+"FirewallAnalyzer"+File.separator;
                // For MSSQL, reportconfigurations_mssql.xml becomes the active
                // reportconfigurations.xml and the previous active file is kept as
                // reportconfigurations_postgres.xml.
                renameFile("postgres", "mssql", fa_path+"reportconfigurations", ".xml");
            }
        }catch(Exception x){
            x.printStackTrace();
        }
    }

    private void executeQuery(String qry){
        try{
            RelationalAPI rel =  RelationalAPI.getInstance();
            // Failures are printed, not thrown, so a failed truncate does not stop installChanges.
            rel.execute(qry);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private Properties getConfigurationProps(String confFile) {
        Properties prop = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(confFile));
            prop = new Properties();
            prop.load(fis);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Failed to read the {0} file...{1}",new Object[]{confFile, e.getMessage()});
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        // Null when opening or parsing the file fails; a Properties object otherwise.
        return prop;
    }

    private static void renameFile(String oldExt, String newExt, String filePath, String fileExtension) throws Exception{
        File fileObj = new File(filePath+fileExtension);
        File renameExists = new File(filePath+"_"+oldExt+fileExtension);
        File modifiedFile = new File(filePath+"_"+newExt+fileExtension);
        LOGGER.log(Level.INFO, " is modifiedFile exists :: {0}", modifiedFile.exists());
        // Nothing happens unless the _newExt variant exists; after one swap it has been renamed
        // away, so a second run changes nothing.
        if(modifiedFile.exists() ){
            if(fileObj.exists()){
                // An older _oldExt backup is removed first so the current file can be renamed onto
                // that name.
                if (renameExists.exists()) {
                    renameExists.delete();
                }
                boolean isrptConfRenamed = fileObj.renameTo(new File(filePath+"_"+oldExt+fileExtension));
                LOGGER.log(Level.INFO, " isrptConfRenamed {0} ", isrptConfRenamed);
            }
            // Clears the target name in case the earlier rename failed, so the variant can take
            // its place.
            renameExists = new File(filePath+fileExtension);
            if (renameExists.exists()) {
                renameExists.delete();
            }
            boolean ismssqlFileRenamed = modifiedFile.renameTo(new File(filePath+fileExtension));
            LOGGER.log(Level.INFO, " ismssqlFileRenamed {0}", ismssqlFileRenamed);
        }
    }

    private void addPropForNewReport(int preBuildNo){
        // Example: preBuildNo 128300 skips the first two flags (128151, 128262) and adds
        // JasperReportRemoval, RuleMgmtConsReportCountUpdate and DropSqlFunction.
        if(preBuildNo < 128151){
            // Each flag is inserted in its own try, so one failed insert does not block the rest.
            try{
                Row row = new Row("SystemConfigurations");
                row.set("CONF_NAME","StandardRptRepopulation");
                row.set("CONF_VALUE","true");
                DataObject dobj = DataAccess.constructDataObject();
                dobj.addRow(row);
                DataAccess.add(dobj);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(preBuildNo < 128262){
            try{
                Row row = new Row("SystemConfigurations");
                row.set("CONF_NAME","StandardRptUpgrade");
                row.set("CONF_VALUE","true");
                DataObject dobj = DataAccess.constructDataObject();
                dobj.addRow(row);
                DataAccess.add(dobj);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(preBuildNo < 128333){
            try{
                Row row = new Row("SystemConfigurations");
                row.set("CONF_NAME","JasperReportRemoval");
                row.set("CONF_VALUE","true");
                DataObject dobj = DataAccess.constructDataObject();
                dobj.addRow(row);
                DataAccess.add(dobj);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(preBuildNo < 128333){
            try{
                Row row = new Row("SystemConfigurations");
                row.set("CONF_NAME","RuleMgmtConsReportCountUpdate");
                row.set("CONF_VALUE","true");
                DataObject dobj = DataAccess.constructDataObject();
                dobj.addRow(row);
                DataAccess.add(dobj);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(preBuildNo < 128455){
            try{
                Row row = new Row("SystemConfigurations");
                row.set("CONF_NAME","DropSqlFunction");
                row.set("CONF_VALUE","true");
                DataObject dobj = DataAccess.constructDataObject();
                dobj.addRow(row);
                DataAccess.add(dobj);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private void addPropForRiskTableChanges(int preBuildNo){
        // Only builds below 128333 get this flag.
        if(preBuildNo < 128333){
            try{
                Row row = new Row("SystemConfigurations");
                row.set("CONF_NAME","isUpdateRiskyRulesColumns");
                row.set("CONF_VALUE","true");
                DataObject dobj = DataAccess.constructDataObject();
                dobj.addRow(row);
                DataAccess.add(dobj);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private void handleForFTPRemovalChanges(int preBuildNo){
        // Applies only when upgrading from a build below 128454.
        if(preBuildNo < 128454){
            try{
                SelectQueryImpl sql = new SelectQueryImpl(new Table("ImportedLogs"));
                sql.addSelectColumn(new Column("ImportedLogs", "*"));
                // Only ImportedLogs rows whose PROTOCOL column holds "FTP" are selected; with no
                // matches the loop does not run and the log line is still written.
                Criteria crit = new Criteria(new Column("ImportedLogs", "PROTOCOL"), "FTP", 0);
                sql.setCriteria(crit);
                DataObject dobj = DataAccess.get(sql);
                Iterator it = dobj.getRows("ImportedLogs");
                while(it.hasNext()){
                    Row row = (Row)it.next();
                    // The status is set to 1023 and the interval to 0 for each matched row, which
                    // the log line below reports as disabling the schedule.
                    row.set("STATUS", 1023);
                    row.set("TIME_INTERVAL", 0);
                    dobj.updateRow(row);
                    DataAccess.update(dobj);
                }
                LOGGER.info("Import schedules --> Using FTP protocol has been disabled.");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
