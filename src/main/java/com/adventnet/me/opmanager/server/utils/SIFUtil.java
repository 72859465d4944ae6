/*
 * Collects diagnostic material (logs, selected configuration files, debug text files, backup logs,
 * PostgreSQL logs and, when enabled, NetFlow and App Manager files) into a zip in the support
 * directory, and offers helpers to upload that zip, copy and delete directory trees and append
 * report lines to text files. createSupportZip drives the work: it starts a support-analysis task
 * on a thread pool, opens a zip file system over the new zip, fills it through copyFileToZip,
 * copyFilesToZip and zipDirectories, then waits for the analysis task before adding its output
 * folder. A scheduled task later records the zip's checksum in a file-integrity whitelist. The
 * static fields am_home, supportDirectory, blockedExtensions and copyOptions are shared by the zip
 * and copy helpers, and createSupportZip is synchronized so two calls never fill zips at the same
 * time.
 */
package com.adventnet.me.opmanager.server.utils;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.opmanager.server.reports.ServerHealthReport;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.SupportAnalysisUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.server.whitelist.dao.WhitelistDao;
import com.adventnet.me.opmanager.server.whitelist.util.WhitelistScanUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netflow.dbutils.DBInfo;
import com.adventnet.netflow.dbutils.SupportUtility;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.opm.util.DBParamsParser;
import com.adventnet.start.opm.StartupHandlerUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility class to create the Support Information File(zip)
 */

public class SIFUtil {
    /**
     * Line count at which checkAndWrite flushes a buffered list to disk; lists with fewer than
     * 1000 entries are left to keep growing.
     */
    static final int MAXSIZE = 1000;
    /**
     * Installation root with a trailing separator, so bare file names such as "netstat.txt" can be
     * appended directly.
     */
    private static String am_home = PureUtils.rootDir + File.separator;
    /**
     * Support folder under the root; only zipPgsqlLogs uses it, to create a pgsql folder on disk.
     */
    private static String supportDirectory = am_home + "support" + File.separator;
    /**
     * File name endings that zipDirectories leaves out, so archives, lock files and heap dumps
     * found in the log tree are not copied into the zip.
     */
    private static String [] blockedExtensions = {".zip", ".lck", ".hprof"};
    /**
     * Options shared by every copy: REPLACE_EXISTING lets a copy overwrite a file already at the
     * target, and COPY_ATTRIBUTES carries over attributes such as the modification time.
     */
    private static StandardCopyOption [] copyOptions = {StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES};

    /**
     * Creates the support zip in the support directory from the logs, configuration and debug files.
     * @return the download link of the zip, or null if the zip could not be created.
     */

    public static synchronized String createSupportZip(final String messageToSupport , String fileName) throws Exception {
        // Web path prefix for the result; the file name without ".zip" is added only after every
        // step succeeds, and the value becomes null on any failure, e.g. "OpMan_X" gives
        // "/support/OpMan_X".
        String downLoadLink = "/support/";
        // Configuration files copied from CONF_DIR into support/conf; any name not present on disk
        // is skipped by copyFilesToZip.
        String[] confFileList = { "alert.filters", "clientparameters.conf", "database_params.conf",
                "data-dictionary.xml", "DataManagement.xml", "driverURLs.properties", "maps.conf",
                "NmsProcessesBE.conf", "OIDType.data", "opmanager_categoryInfo.xml", "opmanager_diagnostics.xml",
                "opmanager_snapshot_dial.xml", "opmanager_snapshotInfo.xml", "Ping.properties", "Polling.conf",
                "Ports.properties", "securitydbData.xml", "seed.file", "serverparameters.conf", "SMSServer.conf",
                "Threshold.conf", "ups_monitors.xml", "opmanager_graphInfo.xml", "threads.conf", "discovery.properties",
                "FailOver.xml", "NOCServerDetails.xml", "ZohoCreator.properties"};
        // Service wrapper configurations read from CONF_ACTUALDIR rather than CONF_DIR, also
        // placed in support/conf.
        String[] wrapperConfFileList ={"wrapper.conf", "wrapper_linux.conf", "framework_wrapper.conf", "framework_wrapper_linux.conf", "itom_wrapper.conf", "itom_wrapper_linux.conf"};
        // Patch tracking files placed in support/conf/JarTracker.
        String[] jarTrackerFileList = {"probesCustomPatchDetails.properties", "fixes_id.properties"};
        // initRelationalAPI fills the shared NmsUtil.relapi from the database params file; if that
        // fails the error is only printed and zipping still goes on.
        if(NmsUtil.relapi == null){
            initRelationalAPI();
        }
        // The zip file is created inside this folder, so it must exist first; mkdir creates only
        // the last path level.
        File supportDir = new File(FileConstants.SUPPORT_DIR);
        if (!supportDir.exists()) {
            supportDir.mkdir();
        }
        // The future is kept so the analysis can be awaited after the other files are zipped; the
        // analysis and the file collection run at the same time.
        List<Future<?>> futures = new ArrayList<>();
        ExecutorService executor = Executors.newFixedThreadPool(3);
        {
            futures.add(executor.submit(new Runnable() {
                @Override
                public void run() {
                    SupportAnalysisUtil.getInstance().createZipOfSupportAnalysis(false,false);
                }
            }));
        }
        // shutdown refuses new tasks but lets the submitted analysis finish, after which the pool
        // threads end.
        executor.shutdown();
        // outFilename keeps the name without extension for the download link, while fileName gains
        // ".zip" for the zip and the checksum task.
        String outFilename = fileName;
        fileName = (fileName + ".zip");

        //Zip file created at support directory
        URI zipURI = URI.create("jar:" + Paths.get(FileConstants.SUPPORT_DIR + fileName).toUri());

        // With the "create" flag the zip file system provider creates the zip file when it is
        // absent; if a zip with this name already holds a support folder, the createDirectory call
        // below throws and the method returns null.
        Map<String, String> env = new HashMap<>();
        env.put("create", "true");

        // Taken before the try so the finally block can report the total time on both success and
        // failure.
        long startTime = System.currentTimeMillis();
        // Closing the zip file system at the end of try-with-resources writes the zip to disk; any
        // exception inside the block turns the result into null.
        try (FileSystem zipFS = FileSystems.newFileSystem(zipURI, env)) {

            // Define the root directory inside the zip
            Path rootDirInZip = zipFS.getPath("support");
            // Files.createDirectory needs its parent to exist, so the root folder is made before
            // every folder below it.
            Files.createDirectory(rootDirInZip);

            // Define log, debug, and conf directories inside the root directory inside the zip
            Path logsFolderInZip = zipFS.getPath("support" + File.separator + "logs");
            Path debugFolderInZip = zipFS.getPath("support" + File.separator + "debug");
            Path confFolderInZip = zipFS.getPath("support" + File.separator + "conf");
            // createDirectories is used here because both user and user/admin are new levels.
            Path userFolderInZip = zipFS.getPath("support" + File.separator + "user" +File.separator+ "admin");
            Path pgsqlFolderInZip = zipFS.getPath("support" + File.separator + "pgsql");
            Path restoreLogsFolderInZip = zipFS.getPath("support" + File.separator + "logs"+File.separator+"restorelogs");
            Path jarTrackerFolderInZip = zipFS.getPath("support" + File.separator + "conf"+ File.separator +"JarTracker");
            // Only the path is prepared here; the folder is created later and only when App
            // Manager is installed.
            Path AppManagerInZip = zipFS.getPath("support" + File.separator + "APM_logs");

            // Order matters: logs and conf are created before restorelogs and JarTracker, which
            // sit inside them.
            Files.createDirectory(logsFolderInZip);
            Files.createDirectory(debugFolderInZip);
            Files.createDirectory(confFolderInZip);
            Files.createDirectories(userFolderInZip);
            Files.createDirectory(pgsqlFolderInZip);
            Files.createDirectory(restoreLogsFolderInZip);
            Files.createDirectory(jarTrackerFolderInZip);

            // The whole log tree is copied with any supportAnalysis folder skipped, since that
            // folder is still being written by the analysis task and is added after it finishes.
            zipDirectories(Paths.get(FileConstants.LOGS_DIR), logsFolderInZip, true);

            // Each list is copied into the given folder in the zip; names that do not exist under
            // the source directory are silently skipped.
            copyFilesToZip(zipFS, FileConstants.CONF_DIR, confFolderInZip.toString(), confFileList);
            copyFilesToZip(zipFS, FileConstants.CONF_ACTUALDIR, confFolderInZip.toString(), wrapperConfFileList);
            copyFilesToZip(zipFS, FileConstants.JAR_TRACKER, jarTrackerFolderInZip.toString(), jarTrackerFileList);

            // Single files follow the same rule: a missing source file is skipped without error.
            copyFileToZip(zipFS, FileConstants.USERS_DIR + "admin", userFolderInZip.toString(), "Tree.xml");
            copyFileToZip(zipFS, FileConstants.CONF_APPLICATION_DIR, confFolderInZip.toString(), "HostResource.xml");
            copyFileToZip(zipFS, FileConstants.PATCH_DIR, debugFolderInZip.toString(), "specs.xml");
            copyFileToZip(zipFS, FileConstants.HTML_DIR, debugFolderInZip.toString(), "About.properties");
            copyFileToZip(zipFS, FileConstants.LIB_DIR, debugFolderInZip.toString(), "AdventNetLicense.xml");
            // Text outputs found at the installation root all go into support/debug.
            copyFileToZip(zipFS, am_home, debugFolderInZip.toString(), "ipconfig.txt");
            copyFileToZip(zipFS, am_home, debugFolderInZip.toString(), "Dblog.txt");
            copyFileToZip(zipFS, am_home, debugFolderInZip.toString(), "i18nlog.txt");
            copyFileToZip(zipFS, am_home, debugFolderInZip.toString(), "netstat.txt");
            copyFileToZip(zipFS, am_home, debugFolderInZip.toString(), "portconfigerr.txt");
            copyFileToZip(zipFS, am_home, debugFolderInZip.toString(), "Serviceerr.txt");
            copyFileToZip(zipFS, am_home, debugFolderInZip.toString(), "startserviceerr.txt");
            copyFileToZip(zipFS, FileConstants.BLOG_DIR, debugFolderInZip.toString(), "customerInfo.txt");

            // Adds top-level .txt files from the backup folder, up to ten newest PostgreSQL .csv
            // logs when PostgreSQL is in use, and NetFlow logs when the edition or support-info
            // XML asks for them.
            zipBackupRestoreLogs(zipFS,restoreLogsFolderInZip);
            zipPgsqlLogs(zipFS,pgsqlFolderInZip);
            zipNetflowLogs(zipFS, debugFolderInZip);
            // This time covers only the file collection, not the wait for the analysis task below.
            long timeTaken = System.currentTimeMillis() - startTime;
            OpManagerLogger.printLog(1, "Completed logs zip, time taken in milliseconds :: " + timeTaken + " :: seconds :: " + (timeTaken / 1000));

            OpManagerLogger.printLog(1, "Before wait for SupportAnalysis task to complet");
            // future.get blocks until the analysis task ends; a failure there is only printed, so
            // zipping continues with whatever the analysis left in its folder.
            for (Future<?> future : futures) {
                try {
                    future.get(); // This will block until the task is completed
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            OpManagerLogger.printLog(1, "After wait for SupportAnalysis task to complete");

            // Because the earlier walk skipped supportAnalysis before creating it, the folder is
            // normally absent here; the exists check keeps createDirectory from throwing if it is
            // present.
            Path supportAnalysisFolderInZip = zipFS.getPath("support" + File.separator + "logs" + File.separator+"supportAnalysis");
            if (!Files.exists(supportAnalysisFolderInZip)) {
                Files.createDirectory(supportAnalysisFolderInZip);
            }
            // With the flag false nothing is skipped; the walk's root maps onto the folder created
            // just above, so it is not created again.
            zipDirectories(Paths.get(FileConstants.LOGS_DIR + "supportAnalysis"), supportAnalysisFolderInZip, false);
            OpManagerLogger.printLog(1, "Added supportAnalysis folder in zip");
            // App Manager logs and three of its configuration files are added only when App
            // Manager is installed.
            if(AppManagerAuthUtil.isAppManagerInstalled()){
                Files.createDirectory(AppManagerInZip);
                zipDirectories(Paths.get(FileConstants.APMLOGS_DIR), AppManagerInZip, false);
                copyFileToZip(zipFS, FileConstants.APMCONF_DIR, AppManagerInZip.toString(), "AMServer.properties");
                copyFileToZip(zipFS, FileConstants.APMCONF_DIR, AppManagerInZip.toString(), "Plugin.properties");
                copyFileToZip(zipFS, FileConstants.APMWORKINGCONF_DIR, AppManagerInZip.toString(), "DatabaseSchema.conf");
                OpManagerLogger.printLog(1, "Added APM_logs folder in zip");
            }
            // The checksum task receives the name with ".zip" and runs 30 seconds later on its own
            // thread, independent of this method's return.
            ScheduledExecutorService checkSumExec = Executors.newSingleThreadScheduledExecutor();
            CheckSumRunnable runnable = new CheckSumRunnable(fileName);
            // The scheduler is shut down at once; the delayed task still runs and the thread then ends.
            checkSumExec.schedule(runnable, 30, TimeUnit.SECONDS);
            checkSumExec.shutdown();

            // Reached only when every step above succeeded.
            downLoadLink=downLoadLink+outFilename;

        }
        catch (Exception e)
        {
            // Any failure while building the zip is logged and reported to the caller as a null
            // link.
            OpManagerLogger.printErr(1, "There was a problem in creating the support file. Please zip it manually.",e);
            downLoadLink=null;
	}
        finally {
            // Runs on both success and failure, measuring from before the zip file system was
            // opened.
            long timeTaken = System.currentTimeMillis() - startTime;
            OpManagerLogger.printLog(1, "Time taken to zip the files in milliseconds :: " + timeTaken + " :: seconds :: " + (timeTaken / 1000));
        }
        return downLoadLink;
    }

    /**
     * For OPM and OPM Plus editions the support-info XML decides whether NetFlow details are
     * included; every other edition always includes them.
     */
    private static boolean isNetflowDetailsNeeded() {
        if (NmsUtil.isOPM || NmsUtil.isOPMPLUS) {
            Map<String, Boolean> moduleMap = getModulesToZip();
            // A missing support info XML or a missing Module named "NetFlow" reads as false.
            return Boolean.TRUE.equals(moduleMap.get("NetFlow"));
        }
        return true;
    }

    /**
     * Reads every Module element of the support-info XML into a map of its name attribute to its
     * include attribute; Boolean.valueOf is true only for "true" in any case, so "yes" or an empty
     * attribute gives false, a repeated name keeps its last value, and a missing file gives an
     * empty map.
     */
    private static Map<String,Boolean> getModulesToZip() {
        File f = new File(FileConstants.SUPPORTINFO_XML);
        Map<String,Boolean> moduleMap = new HashMap<>(3);
        if (f.exists()) {
            Document sDoc = XmlUtil.createDocument(f.toString());
            NodeList moduleList = sDoc.getElementsByTagName("Module");
            int length = moduleList.getLength();
            for(int i=0; i < length; i++) {
                Element elt = (Element) moduleList.item(i);
                moduleMap.put(elt.getAttribute("name"), Boolean.valueOf(elt.getAttribute("include")));
            }
        }
        return moduleMap;
    }

    /**
     * Builds a text table of every registered scheduler: three banner lines, a header, then one
     * row per scheduler with name and total, active and idle thread counts, each column padded to
     * 30 characters and ended by a tab.
     */
    public static ArrayList schedulerDetails(){
        ArrayList<String> toRet = new ArrayList<String>();
        toRet.add("====================================================================================================");
        toRet.add("SCHEDULER DETAILS");
        toRet.add("====================================================================================================");
        toRet.add(String.format("%-30s\t", "THREAD NAME") + String.format("%-30s\t", "TOTAL THREAD COUNT") + String.format("%-30s\t", "ACTIVE THREAD COUNT") + String.format("%-30s\t", "IDLE THREAD COUNT") );
        Scheduler scheduler;
        // Each name from the registry is looked up again with getScheduler to read its thread
        // counts.
        Vector v = Scheduler.getAllSchedulerNames();
        for(int e = 0; e < v.size(); e++) {
            String schedulerName = v.get(e).toString();
            scheduler = Scheduler.getScheduler(schedulerName);
            toRet.add(String.format("%-30s\t", schedulerName) + String.format("%-30s\t", scheduler.getNumThreads()) + String.format("%-30s\t", scheduler.getActiveThreads()) + String.format("%-30s\t", scheduler.getIdleThreads()));
        }
        return toRet;
    }

    /**
     * Flattens the health report into one text line per entry: the data is a map of device to a
     * map of protocol to a map whose "repList" holds Properties, and each Properties gives a line
     * of device and protocol (padded to 40) followed by DispName (padded to 10) and LtimeVal
     * (padded to 40).
     */
    public static ArrayList getServerHealthReport(){
        Map healthReportMap = new LinkedHashMap();
        ServerHealthReport healthReport = new ServerHealthReport();
        String propLine = null;
        ArrayList<String> healthList=new ArrayList<String>();
        healthList.add("================================================================================================");
        healthList.add("SEARVER HEALTH REPORT [ DIAGNOSTICS ]");
        healthList.add("=================================================================================================");
        try{
            // Any exception from here on is printed and the lines built so far are returned, so a
            // partial report still comes back with its banner.
            healthReportMap = (Map)healthReport.getData("ALL",null);

            for(Object key:healthReportMap.keySet()){
                HashMap outHashMap =  (HashMap)healthReportMap.get(key);
                String devName = key.toString();
                for(Object key2:outHashMap.keySet()){
                    HashMap innerHashMap =  (HashMap)outHashMap.get(key2);
                    String protoclName = key2.toString();
                    ArrayList templist = (ArrayList)innerHashMap.get("repList");
                    for(int k=0;k < templist.size() ; k++){
                        Properties prop = (Properties)templist.get(k);
                        propLine = String.format("%-10s\t",prop.get("DispName")) + String.format("%-40s\t",prop.get("LtimeVal"));
                        healthList.add(String.format("%-40s\t",devName) + String.format("%-40s\t" , protoclName)+propLine);
                    }

                }
            }

        }catch(Exception ee){
            ee.printStackTrace();
        }
        return healthList;
    }

    /**
     * Returns the length of the longest non-null string across all arrays in the list; every
     * element must be a String array, null entries are ignored and an empty list gives 0, e.g.
     * {"ab", null} and {"abcd"} give 4.
     */
    public static int getMaxStrLength(ArrayList toWrite){
        int maxLength=0;
        for(int i = 0;i< toWrite.size() ; i++){
            String [] temp = (String[])toWrite.get(i);
            for(int j = 0;j< temp.length ; j++){
                if(temp[j]!=null && maxLength < temp[j].length()){
                    maxLength=temp[j].length();
                }
            }
        }
        return maxLength;
    }

    /**
     * Flushes a buffered list only once it holds at least MAXSIZE lines; the list is cleared only
     * when the write succeeded, so failed lines stay in the list for the next attempt.
     */
    public static void checkAndWrite(ArrayList toWrite,String home){
        if(toWrite.size() < MAXSIZE){
            return;
        }
        if(writeIntoFile(toWrite,home)){
            toWrite.clear();
        }
    }

    /**
     * Appends each list element as a line to the file at the given path, opening it in append mode
     * so earlier content is kept; the result is false only when an exception escapes the writing
     * loop.
     */
    public static boolean writeIntoFile(ArrayList toWrite,String home){
        PrintWriter printwriter = null;
        try
        {
            printwriter = new PrintWriter(new BufferedWriter(new FileWriter((home), true)));
        }
        catch(Exception pwexp)
        {
            OpManagerLogger.printErr(1, "Exception in print writer initialization",pwexp );
        }
        boolean toRet=true;
        try
        {
            for(Iterator ite=toWrite.iterator();ite.hasNext();){
                // Every element is cast to String, so the list must hold only strings.
                printwriter.println((String)ite.next());
            }
        }
        catch(Exception pwexp)
        {
            OpManagerLogger.printErr(1, "problem in print writer",pwexp);
            toRet=false;
        }
        finally
        {
            // Flushing and closing in finally saves lines already written even when the loop
            // stopped partway.
            if(printwriter != null)
            {
                printwriter.flush();
                printwriter.close();
            }
        }
        return toRet;

    }


    /**
     * emptyFile selects all the files and directory contained in the specified directory for deletion.
     * @param dir file to be deleted
     * @return The boolean value for deletion of the file.
     **/
    public static boolean emptyFile(File dir) {
        // Children are deleted first because File.delete removes only empty directories; the walk
        // stops at the first child that cannot be deleted, leaving the remaining entries in place,
        // and a plain file is simply deleted.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = emptyFile(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Adds the files and subdirectories of the given directory to the zip stream, naming the
     * entries relative to <code>home</code>.
     * @param jos zip stream to be written to
     * @param directory directory to be zipped
     * @param home base path that is cut from the entry names
     */
    public static void zipRecursively(ZipOutputStream jos, String directory, String home) {
        // The directory must exist and be readable, since listFiles gives no array otherwise.
        File dir = new File(directory);
        File[] files = dir.listFiles();
        ZipEntry je = null;
        String fi = null;
        File file = null;
        for (int i = 0; i < files.length; i++) {
            file = files[i];
            fi = file.getAbsolutePath();
            if (file.isDirectory()) {
                // Entry names cut the absolute path at home.length() - 1, so home is expected to
                // end with a separator and the name keeps a leading one, e.g. home "/opt/app/"
                // (length 9) and "/opt/app/logs" give "/logs".
                String supportdir = fi.substring(home.length() - 1, fi.length());
                // A trailing separator marks the entry as a directory entry in the zip.
                je = new ZipEntry(supportdir + File.separator);
                try {
                    jos.putNextEntry(je);
                } catch (IOException ioe) {
                    OpManagerLogger.printErr(1, "", ioe);
                }
                // Recursion passes the same home, so every nested entry stays relative to the
                // original base.
                zipRecursively(jos, fi, home);
            }
            else {
                // The same cut as for directories, e.g. "/opt/app/logs/a.txt" with home
                // "/opt/app/" gives "/logs/a.txt".
                String supportfile = fi.substring(home.length() - 1, fi.length());
                je = new ZipEntry(supportfile);
                try {
                    jos.putNextEntry(je);
                } catch (IOException ioex) {
                    OpManagerLogger.printErr(1, "", ioex);
                }
                try {
                    // The bytes are written into the entry just opened; putNextEntry on the next
                    // pass closes it, and a read failure leaves that entry truncated while the
                    // loop goes on.
                    getFileContents(file.getAbsolutePath(), jos);
                } catch (Exception fe) {
                    OpManagerLogger.printErr(1, "Exception in getFileContents", fe);
                }
            }
        }
    }

    /**
     * getFileContents gets the contents of the file.
     * @param fileName file to be Zipped
     * @param ous object to be written to
     * @return The boolean value for Zipping the file.
     */
    public static boolean getFileContents(String fileName, OutputStream ous) {
        // Copies the file into the given stream in 1024-byte chunks and leaves the stream open for
        // the caller; false means the file could not be opened or read.
        File fi = new File(fileName);
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        int i;
        try {
            fis = new FileInputStream(fi);
            bis = new BufferedInputStream(fis);
            byte[] bytes = new byte[1024];
            while ((i = bis.read(bytes)) != -1) {
                ous.write(bytes, 0, i);
            }
        } catch (FileNotFoundException fnfe) {
            OpManagerLogger.printErr(1, "Exception thrown in getfilecontents method",fnfe);
            return false;
        }
        catch (IOException ioe) {
            OpManagerLogger.printErr(1, "Exception thrown in getContentfiles method",ioe);
            return false;
        } finally {
            // Errors while closing are only logged and do not change the true result.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
            catch (Exception e) {
                OpManagerLogger.printErr(1, "Exception thrown in getContentfiles method",e);
            }

        }
        return true;
    }

    /**
     * Builds the support file name from the build number and the current time, with a suffix for the server role.
     * @return the support file name without extension.
     **/

    public static String getFileName() {
        // Calendar.MONTH is zero-based, so it indexes this array directly, e.g. month 2 gives
        // "Mar".
        String[] Months = {
                "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
        };
        Calendar rightNow = Calendar.getInstance();
        // Fields are not zero-padded and the hour is on a 24-hour clock, e.g. hour 14, minute 7,
        // second 9 give "_14_7_9".
        String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)] + "_" + rightNow.get(Calendar.DATE) + "_" + rightNow.get(
                Calendar.YEAR)
                + "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "_" + rightNow.get(Calendar.MINUTE) + "_" + rightNow.get(
                Calendar.SECOND);
        String fileName = "OpMan_" + OpManagerUtil.getInstance().getBuildNumber() + "_" + uniqueTimeStr;
        // Role 1 appends "_Central", role 2 appends "_Probe", and any other role leaves the name
        // without a suffix.
        if (NmsUtil.getServerRole() == 1) {
            fileName += "_Central";
        }
        else if (NmsUtil.getServerRole() == 2) {
            fileName += "_Probe";
        }
        return fileName;
    }

    /**
     * Copies the content of one directory to another directory. The directory to be copied could have
     * subdirectories and files underneath it. The files with the pattern specified in <code>excludeExtn</code>
     * will be ignored from copied.
     * @param source source directory that has to be copied.
     * @param destination A <code>destination</code> directory where the content<code>source</code>
     * directory has to be copied.
     * @param excludeExtn A <code>String</code> that specifies a pattern for exclusion of files from copied.
     * @return <code>boolean</code> status of successful completion of the copy operation.
     * @see #copyFile(File, File)
     * @see #copyRecursively(File[], String, String)
     * @see #getListOfFiles(File)
     */
    public static boolean copyDirectory(String source, String destination, String excludeExtn) {
        // Copies only when the source is a non-empty directory; the result is true even if single
        // files inside fail to copy.
        File src = new File(source);
        if (src.exists() && src.isDirectory() && src.list().length != 0) {
            File dest = new File(destination);
            // The copy lands in a folder named after the source inside destination, e.g. source
            // "/a/logs" and destination "/b" give "/b/logs".
            File destsrc = new File(dest.getPath() + File.separator + src.getName());
            copyRecursively(getListOfFiles(src), destsrc.getPath(), excludeExtn);
            return true;
        }
        return false;
    }

    /**
     * Copies a <code>sourceFile</code> to another <code>destFile </code>. If the <code>destFile</code>
     * contains the name of the file to be copied override it, otherwise the <code>destFile</code> becomes
     * the folder that will contain the <code>sourceFile</code>.
     * @param sourceFile a source <code>File</code> that has to be copied.
     * @param destFile a destination <code>File</code>
     * @return <code>boolean</code> status of successful completion of the copy operation.
     * @see Files#copy(Path source, Path target, CopyOption... options)
     */
    public static boolean copyFile(File sourceFile, File destFile) {
        try {
            // A null source or destination is rejected before any disk change.
            if (sourceFile == null || destFile == null) {
                return false;
            }
            // Missing parent folders of the destination are created before copying.
            File parentDestFile_lv = new File(destFile.getParent());
            if (parentDestFile_lv != null && !parentDestFile_lv.exists()) {
                parentDestFile_lv.mkdirs();
            }
            // When the destination is an existing directory, the file is placed inside it under
            // its own name, e.g. source "x.log" and directory "/b" give "/b/x.log";
            // copyRecursively relies on this.
            if (destFile.isDirectory()) {
                destFile = new File(appendFileSeparator(destFile.getAbsolutePath()) + sourceFile.getName());
            }

            // Only IOException is caught and turned into false; the copy replaces an existing
            // target and keeps attributes.
            Files.copy(sourceFile.toPath(), destFile.toPath(), copyOptions);
        } catch (IOException io) {
            OpManagerLogger.printErr(1, "Exception in copyFile", io);
            return false;
        }
        return true;
    }

    /**
     * Copies the given files into the <code>dest</code> directory, descending into subdirectories.
     * Files whose names end with <code>excludeExtn</code> are skipped.
     * @param files the files and directories to be copied.
     * @param dest the destination directory, created if it does not exist.
     * @param excludeExtn the ending of file names to be skipped.
     */
    public static void copyRecursively(File[] files, String dest, String excludeExtn) {
        // The destination folder is created first so copyFile can place files inside it.
        File f = new File(dest);
        if (!f.exists()) {
            f.mkdirs();
        }
        for (int i = 0; i < files.length; i++) {
            f = files[i];
            if (f.isDirectory()) {
                // Each subdirectory is copied into a same-named folder under dest, keeping the
                // tree shape.
                copyRecursively(getListOfFiles(f), appendFileSeparator(dest) + f.getName(), excludeExtn);
            }
            else {
                // excludeExtn must not be null; a file is skipped when its name ends with it, e.g.
                // ".lck" skips "db.lck".
                if (!f.getName().endsWith(excludeExtn)) {
                    copyFile(f, new File(dest));
                }
            }
        }
    }

    /**
     * Convenience method to return a Array of <code>File</code> contained in a particular directory
     * @param src the directory from where the list of files has to be created.
     * @return <code>File</code> array of files under the <code>src</code> directory.
     *
     */
    public static File[] getListOfFiles(File src) {
        // src must be a directory, since list gives no array otherwise; the order of names is
        // whatever the file system returns.
        String tmpStr = src.getAbsolutePath() + File.separator;
        String[] fileArr = src.list();
        File[] file = new File[fileArr.length];
        for (int i = 0; i < fileArr.length; i++) {
            file[i] = new File(tmpStr + fileArr[i]);
        }
        return file;
    }

    /**
     * Method to append file separator at the end of a path String
     * @param path String to which file separator has to be appended
     * @return <code>String</code> with file separator appended, if a null is passed it will
     * return file separator as the output.
     */
    public static String appendFileSeparator(String path) {
        if (path == null) {
            return File.separator;
        }
        else if (!path.endsWith(File.separator)) {
            return path + File.separator;
        }
        return path;
    }

    public static void initRelationalAPI() {
        try {
            // Reads connection details from the database params file and stores a new
            // RelationalAPI in the shared NmsUtil.relapi; if the parser is null nothing is set,
            // and any exception is printed, leaving relapi as it was.
            DBParamsParser parser = DBParamsParser.getInstance(new File(FileConstants.DBPARAMS_CONF));
            if (parser != null) {
                String url = parser.getURL();
                String driverName = parser.getDriverName();
                String userName = parser.getUserName();
                String passWord = parser.getPassword();
                NmsUtil.relapi = new RelationalAPI(url, userName, passWord, driverName, true, parser.getNumberOfTransactionalConnections(), parser.getNumberOfNonTransactionalConnections(), null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the file list in descending order of date.
     * @param files
     * @return files (descending order)
     */
    public static File[] sortFileListByDecendingDate(File[] files) {
        // Sorts in place and returns the same array; the comparator compares the second file's
        // time to the first's, reversing the order so the newest comes first, e.g. times 100, 300,
        // 200 become 300, 200, 100.
        Arrays.sort(files, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return new Long(((File) obj2).lastModified()).compareTo(new Long(((File) obj1).lastModified()));
            }
        });
        return files;
    }

    /**
     * Uploads the support file together with the user's message to the support upload server.
     */

    public static boolean UploadSIF(Properties prop)
    {
        String urlStr = "https://upload.vendor.example/upload_file/";
        // Each field is read from the given properties; a missing requestID becomes an empty
        // string so a text body can still be added for it.
        String subject = (String)prop.get("subject");
        String build = (String)prop.get("build");
        String userType = (String)prop.get("userType");
        String fromAddress = (String)prop.get("fromAddress");
        String userMessage = (String)prop.get("userMessage");
        String supportFile = (String)prop.get("supportFile");
        // supportFile is a name relative to the support folder under the installation root.
        String supportFilePath = PureUtils.rootDir + File.separator + "support" + File.separator + supportFile;
        String requestID = (String) prop.get("requestID");
        if(requestID == null){
            requestID = "";
        }
        boolean flag = false;

        try
        {
            long starttime = System.currentTimeMillis();
            // The recipient is chosen by edition in the order of these checks, so the first
            // matching flag wins, and an EBS customer overrides every edition choice.
            String toAddress = "product-support@vendor.example";
            if (NmsUtil.isMSPEdition) {
                toAddress = "msp-support@vendor.example";
            } else if (NmsUtil.isOPMPLUS) {
                toAddress = "plus-support@vendor.example";
            } else if (NmsUtil.isNCM) {
                toAddress = "config-support@vendor.example";
            } else if (NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
                toAddress = "flow-support@vendor.example";
            } else if (NmsUtil.isFWA) {
                toAddress = "firewall-support@vendor.example";
            } else if (NmsUtil.isOpUtils) {
                toAddress = "utils-support@vendor.example";
            }
            if(OpManagerUtil.getInstance().isEBSCustomer()){
                toAddress = NmsUtil.ebsEmailAddress;
            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(urlStr);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            File file = new File(supportFilePath);
            // Canonical paths resolve ".." and links, so a name such as "../conf/x" that leads out
            // of the support folder, or one naming the folder itself, is refused before anything
            // is sent.
            if (!isInsideDirectory(file, new File(PureUtils.rootDir + File.separator + "support"))) {
                OpManagerLogger.printLog(1, "Support file is not inside the support directory :: " + supportFile);
                return false;
            }
            // The zip goes as a file part and every other field as a plain text part of one
            // multipart body.
            builder.addPart("uploadfile", new FileBody(file));
            builder.addTextBody("toAddress",toAddress);
            builder.addTextBody("todo","upload");
            builder.addTextBody("fromAddress",fromAddress);
            builder.addTextBody("reason",userMessage);
            builder.addTextBody("subject",subject);
            builder.addTextBody("user",userType);
            builder.addTextBody("build",build);
            builder.addTextBody("requestID",requestID);
            HttpEntity entity = builder.build();
            httppost.setEntity(entity);
            HttpResponse response = null;
            try{
                response = httpclient.execute(httppost);
            }catch (Exception e){
                e.printStackTrace();
            }
            HttpEntity r_entity = response.getEntity();
            String responseString = null;

            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read only on status 200.
            if(statusCode == 200)
            {
                responseString = EntityUtils.toString(r_entity);
            }

            long endtime = System.currentTimeMillis();
            long restime = endtime - starttime;
            // The result is true only when the server answers with status 200.
            flag = (statusCode == 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Path.startsWith compares whole name components, not characters, so "/x/supportOld/f" is not
     * inside "/x/support" while "/x/support/f" is; the directory itself is excluded by the equals
     * check.
     */
    private static boolean isInsideDirectory(File file, File dir) throws IOException {
        Path base = dir.getCanonicalFile().toPath();
        Path target = file.getCanonicalFile().toPath();
        return target.startsWith(base) && !target.equals(base);
    }

    /**
     * Reads the stream line by line on a new thread and logs each line until the stream ends, so
     * the caller is not blocked; a null stream is ignored.
     */
    public static void printProcess(final InputStream inpStr) {
        if (inpStr == null) {
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                BufferedReader br = null;
                String line = null;
                try {
                    br = new BufferedReader(new InputStreamReader(inpStr));
                    while ((line = br.readLine()) != null) {
                        OpManagerLogger.printLog(1, line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (br != null) {
                            // The reader is closed in finally, which also closes the wrapped
                            // stream.
                            br.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    private static void zipNetflowLogs(FileSystem zipFS,Path debugFolderInZip) throws IOException {

        // When NetFlow details are needed, the two utilities run first, then the two named logs
        // are copied from support/debug if they exist.
        boolean netflowDetailsNeeded = isNetflowDetailsNeeded();
        if (netflowDetailsNeeded) {
            SupportUtility.callMain();
            DBInfo.callMain();
            String[] nfaLogs = { "NFA_Support.log", "NFA_DBInfo.log" };
            copyFilesToZip(zipFS, FileConstants.SUPPORT_DIR + "debug", debugFolderInZip.toString(), nfaLogs);
        }
    }

    private static void addToFileIntegrityWhiteList(final String fileName){
        try {
            // Builds a one-element JSON array with the zip name, its folder and the checksum of
            // support/<name>, then adds it to the whitelist marked "Whitelisted" with source
            // "System"; failures are logged, not rethrown.
            JSONArray json = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("fileName", fileName);
            obj.put("filePath", File.separator+"support");
            obj.put("currentChecksum", WhitelistScanUtil.getInstance().getFileChecksum("support" + File.separator+ fileName));
            json.put(obj);
            new WhitelistDao().addCustomFilesInDB(json,"Whitelisted","System");
        } catch (Exception e) {
            e.printStackTrace();
            OpManagerLogger.DAIO_ERR.log("SIFUtil :: Exception occurred while whitelist the file " + fileName, 3);
        }
    }
    private static void zipPgsqlLogs(FileSystem zipFS, Path pgsqlFolderInZip) throws IOException {
        // Runs only when the database is PostgreSQL.
        if (!StartupHandlerUtil.getInstance().isPgsql()) {
            return;
        }
        File pgsqlLog = new File(supportDirectory + "pgsql");
        // This creates a pgsql folder on disk under the support directory, separate from the pgsql
        // folder inside the zip.
        pgsqlLog.mkdirs();
        int pgFileCntToBeCollected = 10;
        int fileCount = 0;
        String pgsqlLogLocation = am_home + File.separator + "pgsql" + File.separator + "data" + File.separator + "pg_log";
        File pgsqllogFile = new File(pgsqlLogLocation);
        // Files are ordered newest first so that the count limit keeps the most recent logs.
        File[] fileList = sortFileListByDecendingDate(pgsqllogFile.listFiles());
        for (int i = 0; i < fileList.length; i++) {
            String logfileName = fileList[i].getName();
            // Non-.csv files are passed over while counting; with 12 .csv logs the 10 newest are
            // copied and the method returns at the next file after the tenth.
            if (logfileName.endsWith(".csv") && fileCount < pgFileCntToBeCollected) {
                fileCount++;
                copyFileToZip(zipFS, pgsqlLogLocation, pgsqlFolderInZip.toString(), logfileName );
            } else if (fileCount >= pgFileCntToBeCollected) {
                return;
            }
        }
    }

    private static void zipBackupRestoreLogs(FileSystem zipFS, Path restoreLogsFolderInZip) throws IOException {
        File restoreLogs = new File(am_home + File.separator + "backup");
        if (restoreLogs.exists()) {
            // Only the top level of the backup folder is scanned; names ending in ".txt" are
            // copied into restorelogs.
            File[] restoreFileList = restoreLogs.listFiles();
            for (int i = 0; i < restoreFileList.length; i++) {
                String restoreFileName = restoreFileList[i].getName();
                if (restoreFileName.endsWith(".txt")) {
                    copyFileToZip(zipFS, am_home + File.separator + "backup", restoreLogsFolderInZip.toString(), restoreFileName);
                }
            }
        }
    }

    /**
     * A missing source file is skipped silently; the target folder must already exist in the zip
     * and an existing entry with the same name is replaced.
     */
    private static void copyFileToZip(FileSystem zipFS, String sourceDirLocation, String targetDirLocationInZip, String fileName) throws IOException {
        Path sourceFile = Paths.get(sourceDirLocation + File.separator + fileName);
        if (Files.exists(sourceFile)) {
            Path pathInZipfile = zipFS.getPath(targetDirLocationInZip + File.separator + fileName);
            Files.copy(sourceFile, pathInZipfile, copyOptions);
        }
    }

    private static void copyFilesToZip(FileSystem zipFS, String sourceDirLocation, String targetDirLocationInZip, String[] filesList) throws IOException {
        // Same rule as copyFileToZip applied to each name in turn, so missing names do not stop
        // the rest.
        for (String confFile : filesList) {
            Path sourceFile = Paths.get(sourceDirLocation + File.separator + confFile);
            if (Files.exists(sourceFile)) {
                Path pathInZipfile = zipFS.getPath(targetDirLocationInZip + File.separator + confFile);
                Files.copy(sourceFile, pathInZipfile, copyOptions);
            }
        }
    }

    // Walk through the directory and copy each file to the zip file system
    private static void zipDirectories(Path sourceDirPath, Path targetDirInZip, boolean skipSupportAnalysis) throws IOException {
        // The walk visits a directory before its contents, so each folder is created in the zip
        // before its files are copied; relative paths are re-resolved as strings because a path
        // from the default file system cannot be resolved against a zip path directly.
        Files.walkFileTree(sourceDirPath, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                // Files whose names end with a blocked extension are left out, and the walk
                // continues.
                if (Arrays.stream(blockedExtensions).anyMatch(file.toFile().getName()::endsWith)) {
                    return FileVisitResult.CONTINUE;
                }
                Path targetFile = targetDirInZip.resolve(sourceDirPath.relativize(file).toString());
                Files.copy(file, targetFile, copyOptions);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                // When the flag is set, any directory named supportAnalysis at any depth is
                // skipped before its folder is created, so no empty folder appears in the zip.
                if (skipSupportAnalysis && "supportAnalysis".equals(dir.toFile().getName())) {
                    OpManagerLogger.printLog(1, "Ignoring supportAnalysis folder since skipSupportAnalysis is true");
                    return FileVisitResult.SKIP_SUBTREE; // Skip the directory and its entire subtree
                }
                // Create the corresponding directory in the zip file system if it doesn't exist
                if (!dir.equals(sourceDirPath)) {
                    // The walk's root is left out because it maps onto targetDirInZip, which the
                    // caller already created and createDirectory would refuse.
                    Path targetDir = targetDirInZip.resolve(sourceDirPath.relativize(dir).toString());
                    Files.createDirectory(targetDir);
                }
                return FileVisitResult.CONTINUE;
            }

            // Returning CONTINUE means a file whose attributes cannot be read is left out instead
            // of ending the whole walk with an exception.
            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                // Handle file visit failure
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Task that adds the finished zip to the file-integrity whitelist, run once by the scheduled
     * executor in createSupportZip.
     */
    private static class CheckSumRunnable implements Runnable {
        /**
         * Zip name including ".zip", resolved under the support folder by the checksum lookup.
         */
        final String zipFileName;

        CheckSumRunnable(String zipFileName) {
            this.zipFileName = zipFileName;
        }

        /**
         * Any exception is printed here so the scheduled task ends quietly instead of storing it
         * in an unread future.
         */
        @Override
        public void run() {
            try {
                OpManagerLogger.printLog(1, "CheckSumRunnable zipFileName :: " + zipFileName);
                addToFileIntegrityWhiteList(zipFileName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
