/*
 * Manages the bundled Nmap folder under the server directory across an upgrade and installs its
 * Windows dependencies. On Windows, moveExistingNmapDirectory moves Nmap aside to Nmap_Windows.
 * renameNmapDirectory later moves it back after deleting any Nmap folder present, and
 * revertNmapRename undoes the aside move. On other systems renameNmapDirectory deletes
 * Nmap_Windows and makes Nmap/nmap executable. Shell steps run through renameNmapFiles, with
 * server.dir as working directory, or through installThirdPartiesSilently, which bounds
 * executeCommands to 600 seconds; both drain child output on two StreamReader threads into the
 * logger.
 */
package com.adventnet.netutils.fw.nmap.utils;

import com.adventnet.me.itom.framework.security.linuxpermission.LinuxPermissionChecks;
import com.adventnet.me.opmanager.operations.util.PostInvocationUtil;
import com.adventnet.nms.util.FileConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lazily created singleton: the private constructor leaves getInstance as the only way to obtain
 * an instance.
 */
public class NmapUpgradeUtil {
    private static Logger logger = Logger.getLogger(NmapUpgradeUtil.class.getName());
    /**
     * Read once when the singleton is built; every folder path below is this value joined with
     * File.separator and a folder name.
     */
    private String rootDir = System.getProperty("server.dir");
    private static NmapUpgradeUtil nmapUpgradeUtil = null;

    /**
     * Synchronized so two threads calling this first at the same moment cannot each create an
     * instance.
     */
    public static synchronized NmapUpgradeUtil getInstance() {
	if (nmapUpgradeUtil == null) {
	    nmapUpgradeUtil = new NmapUpgradeUtil();
	}
	return nmapUpgradeUtil;
    }

    private NmapUpgradeUtil() {
    }

    public void renameNmapDirectory() {
	File nmapDir =new File(this.rootDir+File.separator+"Nmap");
        File nmapWindowsDir;
        try {
	    // Locale.ENGLISH keeps the lowercase conversion of os.name independent of the default
	    // locale, so the "windows" substring test behaves the same everywhere.
	    if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
		nmapWindowsDir = new File(this.rootDir+File.separator+"Nmap_Windows");
                // When Nmap_Windows is absent, the return below still runs the finally block, so
                // the leftover folders are removed even though nothing is moved.
                if (nmapWindowsDir.exists()) {
		    // Nmap is deleted only when both folders exist; a failed delete is swallowed and the
		    // move is still attempted.
		    if(nmapDir.exists() && nmapWindowsDir.exists()){
			try {
                            PostInvocationUtil.getInstance().deleteDirectory(this.rootDir+File.separator+"Nmap");
                        } catch (Exception ex) {
                        }
		    }
		    // The folder names are relative; they resolve against server.dir because
		    // renameNmapFiles sets it as the process working directory.
		    List<String> commandList = new ArrayList<String>();
		    commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
		    commandList.add("/C");
		    commandList.add("move");
		    commandList.add("/y");
		    commandList.add("Nmap_Windows");
		    commandList.add("Nmap");
		    renameNmapFiles(commandList);
		    // Waits half a second, then retries the same move once if Nmap_Windows is still
		    // present; there is no check after the second attempt.
		    Thread.sleep(500);
		    if (nmapWindowsDir.exists()) {
			commandList = new ArrayList<String>();
			commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
			commandList.add("/C");
			commandList.add("move");
			commandList.add("/y");
			commandList.add("Nmap_Windows");
			commandList.add("Nmap");
			renameNmapFiles(commandList);
		    }
	        } else {
		    //Nothing to rename, only the old folders are cleaned up
		    return;
	        }
	    } else {
                // Non-Windows path: Nmap_Windows is removed only when Nmap exists, and any failure
                // of that delete is ignored.
                try
                {
                    if(nmapDir.exists())
                    {
                        PostInvocationUtil.getInstance().deleteDirectory(this.rootDir+File.separator+"Nmap_Windows");
                    }
                }
                catch(Exception ex)
                {
                }
	        List<String> commandList = new ArrayList<String>();
		commandList.add("chmod");
		// With the Linux permission props file, "u+x" adds execute for the owner only; otherwise
		// "+x" is passed with no who-letter.
		if(LinuxPermissionChecks.isLinuxPropsFileExists())
		{
		    commandList.add("u+x");
		}
		else
		{
		 commandList.add("+x");
		}
		// Relative to the server.dir working directory set in renameNmapFiles.
		commandList.add("Nmap/nmap");
		renameNmapFiles(commandList);
            }
	    // Checked on both branches after the work is done; a missing folder is only logged and
	    // does not raise.
	    if (!nmapDir.exists()) {
		logger.log(Level.WARNING, "CRITICAL ====>> OpManager/Nmap directory NOT EXISITS........");
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	    logger.log(Level.WARNING, "Exception occurred in renameNewNmapDirectory() in NmapUpgradeUtil.java || {0} ", ex);
	}finally{
            // The finally block runs on success, on an exception and on the early return; each
            // delete has its own try, so one failure does not stop the others.
            try
            {
                PostInvocationUtil.getInstance().deleteDirectory(this.rootDir+File.separator+"Nmap-old");
            }
            catch(Exception ex)
            {
            }
            try
            {
                PostInvocationUtil.getInstance().deleteDirectory(this.rootDir+File.separator+"Nmap-old-7");
            }
            catch(Exception ex)
            {
            }
            try
            {
                PostInvocationUtil.getInstance().deleteDirectory(this.rootDir+File.separator+"nmap_11600");
            }
            catch(Exception ex)
            {
            }
            try
            {
                PostInvocationUtil.getInstance().deleteDirectory(this.rootDir+File.separator+"Nmap_linux32");
            }
            catch(Exception ex)
            {
            }
        }
    }
    
    /**
     * Unless skipNmap is "true" (case-insensitive), runs the Npcap installer and then the VC++
     * redistributable on Windows, each only when NmapUtil reports its file unmodified. Each run is
     * bounded by installThirdPartiesSilently's 600-second wait; other systems do nothing but log.
     */
    public void installNmapDependencies(){
        try{
            String skipNmap=System.getProperty("skipNmap","false");
            if("true".equalsIgnoreCase(skipNmap)){
                logger.log(Level.WARNING,"NPCAP & VCREDIST INSTALLATION SKIPPED DUE TO SYSTEM PROPERTY CONFIGURATIONS....");
                return;
            }else{
                if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
                    List<String> commandList = new ArrayList<>();
                    String path;
                    try{
                        File file;
                        // The quotes wrap the folder only, so with rootDir C:\srv the third
                        // argument becomes "C:\srv\Nmap\"npcap-1.80-oem.exe, with the file name
                        // appended after the closing quote.
                        path="\""+rootDir+File.separator+"Nmap"+File.separator+"\"";
                        //Installing NPCAP
                        commandList = new ArrayList<>();
                        commandList.add(FileConstants.WIN_SYS_ROOT+"cmd.exe");
                        commandList.add("/C");
                        commandList.add(path+"npcap-1.80"+"-oem.exe");
                        commandList.add("/S");
                        commandList.add("/loopback_support=no");
                        commandList.add("/admin_only=no");
                        logger.log(Level.WARNING,"Going to Install the Npcap Service....");
                        // The installer runs only when isNpCapFileModified returns false;
                        // otherwise the step is skipped and only logged.
                        if(!NmapUtil.getInstance().isNpCapFileModified())
                        {
                            installThirdPartiesSilently(commandList);
                            logger.log(Level.WARNING,"Npcap Installed Successfully....");
                        }
                        else
                        {
                            logger.log(Level.WARNING,"NPCAP INSTALLATION TERMINATED DUE TO FILE MODIFICATION....");
                        }
                        // A fresh list is built rather than cleared, so the Npcap arguments cannot
                        // leak into the VC++ command.
                        commandList=new ArrayList<>();
                        //Installing VC Redist
                        logger.log(Level.WARNING,"Going to Install the VCRedist Service....");
                        commandList.add(FileConstants.WIN_SYS_ROOT+"cmd.exe");
                        commandList.add("/C");
                        commandList.add(path+"vcredist_x86.exe");
                        commandList.add("/q");
                        if(!NmapUtil.getInstance().isVCRedistFileModified())
                        {
                            installThirdPartiesSilently(commandList);
                            logger.log(Level.WARNING,"VCRedist Installed Successfully....");
                        }
                        else
                        {
                            logger.log(Level.WARNING,"VCRedist INSTALLATION TERMINATED DUE TO FILE MODIFICATION....");
                        }
                        // Both service log files are deleted after the two install attempts; an
                        // exception earlier in this try skips these deletions.
                        file = new File(this.rootDir+File.separator+"Nmapservice_log.txt");
                        if(file.exists()){
                            file.delete();
                        }
                        file = new File(this.rootDir+File.separator+"Vcredistservice_log.txt");
                        if(file.exists()){
                            file.delete();
                        }
                    }catch(Exception ex){
                        logger.log(Level.WARNING,"Exception occurred while installing npcap & VcRedist in installNmapDependencies() in NmapUpgradeUtil.java || {0} ", ex);
                    }
                    // Logged whether or not the inner catch fired.
                    logger.log(Level.WARNING,"Npcap & VCRedist Service install process completed successfully");
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING,"Exception occurred in installNmapDependencies() {0} ", ex);
        }
        // Not reached when skipNmap returns early, but logged after an outer exception.
        logger.log(Level.WARNING,"Successfully Completed installNmapDependencies() in NmapUpgradeUtil.java");
    }
    
    /**
     * Honours the same skipNmap flag, then runs the Npcap installer on Windows without the
     * file-modification check used in installNmapDependencies; errors from the install are
     * silently ignored.
     */
    public void executePreNpcapCommands(){
	    try{
		List<String> commandList = new ArrayList<>();
		String path;
                String skipNmap=System.getProperty("skipNmap","false");
                if("true".equalsIgnoreCase(skipNmap)){
                    logger.log(Level.WARNING,"NPCAP & VCREDIST INSTALLATION SKIPPED DUE TO SYSTEM PROPERTY CONFIGURATIONS....");
                    return;
                }
		if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
		    logger.log(Level.WARNING,"Going install the Npcap Upgrade Services....");
		    try {
			path="\""+rootDir+File.separator+"Nmap"+File.separator+"\"";
			commandList = new ArrayList<>();
			commandList.add(FileConstants.WIN_SYS_ROOT+"cmd.exe");
			commandList.add("/C");
			commandList.add(path+"npcap-1.80-oem.exe");
			commandList.add("/S");
			commandList.add("/loopback_support=no");
			commandList.add("/admin_only=no");
                        installThirdPartiesSilently(commandList);
		    } catch (Exception ex) {
		    }
                    // Written whenever the Windows branch is taken, including after a swallowed
                    // failure.
                    logger.log(Level.WARNING,"Npcap upgrade done successfully from 0.99-r7 to 1.31-oem");
		}
	    }catch(Exception ex){
		ex.printStackTrace();
		logger.log(Level.WARNING,"Exception occurred in executePreNpcapCommands() {0} ", ex);
	    }
    }
    /**
    * Call this method to install VC++ Redist or Npcap services silently, waiting up to 600 seconds.
    * @param commandList
    */
    private void installThirdPartiesSilently(List<String> commandList)
    {
        // A new single-thread executor is created per call and shut down in the finally block, so
        // no worker thread outlives the call.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<Object> task = new Callable<Object>() {
            @Override
            public Object call(){
                try
                {
                    executeCommands(commandList);
                }
                catch(Exception ex)
                {
                    logger.log(Level.WARNING,"Exception Occurred in installThirdPartiesSilently in NmapUpgradeUtil.java {0}", ex);
                }
                return null;
            }
        }; 
        Future<Object> future  = executor.submit(task);
        try
        {
            // Blocks the caller for at most 600 seconds; a timeout is logged and the caller
            // continues.
            future.get(600l, TimeUnit.SECONDS);
        }
        catch(TimeoutException ex)
        {
            logger.log(Level.WARNING,"TimeoutException Occurred in installThirdPartiesSilently in NmapUpgradeUtil.java {0}", ex);
        }
        catch (InterruptedException ex) 
        {
           logger.log(Level.WARNING,"InterruptedException :: installThirdPartiesSilently in NmapUpgradeUtil.java : {0}", ex);
        }
        catch (ExecutionException ex) 
        {           
            logger.log(Level.WARNING,"ExecutionException ::  installThirdPartiesSilently in NmapUpgradeUtil.java : {0}", ex);
        }
        finally
        {
            // cancel(true) interrupts the worker if it is still running; on a timeout this
            // interrupts process.waitFor in executeCommands, whose finally then destroys the
            // installer process. shutdown does not wait for the thread.
            future.cancel(true);
            if(executor!=null&&!executor.isShutdown())
            executor.shutdown();
        }
    }
    /**
    * Call this method to run the given command and wait for it to finish.
    * @param commandList
    */
    private void executeCommands(List<String> commandList) 
    {
        InputStream inputStreamFromProcess = null;
        InputStream errorStreamFromProcess = null;
        Process process = null;
        try {
            ProcessBuilder pb = new ProcessBuilder(commandList);
            process = pb.start();
            errorStreamFromProcess = process.getErrorStream();
            inputStreamFromProcess = process.getInputStream();
            // Both readers start before waitFor so the child cannot stall on a full stdout or
            // stderr pipe while this thread waits.
            StreamReader errorStreamReader = new StreamReader(errorStreamFromProcess, "PROCESS ERROR");
            errorStreamReader.start();
            StreamReader inputStreamReader = new StreamReader(inputStreamFromProcess, "PROCESS OUTPUT");
            inputStreamReader.start();
            process.waitFor();            
            logger.log(Level.WARNING, "Command List :: {0} || in executeCommands()  in NmapUpgradeUtil.java executed successfully", commandList);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception While executing the command in executeCommands() in NmapUpgradeUtil.java using RunTime {0}", new Object[]{ex});
            ex.printStackTrace();
        } finally {
            // Destroyed after waitFor returns or fails; the reader threads may still be finishing
            // and end when their streams reach end of file or close.
            if (process != null)
                process.destroy();
        }
    }

    /**
     * Drains one process stream line by line, logging each line at WARNING prefixed with
     * streamType, until end of stream; it then closes the reader chain and the underlying stream.
     */
    private class StreamReader extends Thread {

        InputStream inputStream;
        String streamType;

        private StreamReader(InputStream inputStream, String streamType) {
            this.inputStream = inputStream;
            this.streamType = streamType;
        }

        @Override
        public void run() {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                String line = null;
                
                while ((line = bufferedReader.readLine()) != null) {
                    logger.log(Level.WARNING, "{0} > {1}", new Object[]{streamType, line});
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Close errors are ignored; closing the outer reader first is enough, and the
                // later closes are repeats.
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Same pattern as executeCommands, but the working directory is set to server.dir so relative
     * names like Nmap, Nmap_Windows and Nmap/nmap refer to folders there. It waits without a
     * timeout, so a hung command blocks the caller.
     */
    private void renameNmapFiles(List<String> commandList) {
        Process process = null;
        InputStream inputStreamFromProcess = null;
        InputStream errorStreamFromProcess = null;
        try {
	    logger.log(Level.WARNING, "Going to execute commands in renameNmapFiles() in NmapUpgradeUtil.java || Command --->>  {0}", new Object[]{commandList});
            ProcessBuilder pb = new ProcessBuilder(commandList);
            pb.directory(new File(System.getProperty("server.dir")));
            process = pb.start();
            errorStreamFromProcess = process.getErrorStream();
            inputStreamFromProcess = process.getInputStream();
            StreamReader errorStreamReader = new StreamReader(errorStreamFromProcess, "Run Command PROCESS ERROR");
            errorStreamReader.start();
            StreamReader inputStreamReader = new StreamReader(inputStreamFromProcess, "Run Command PROCESS OUTPUT");
            inputStreamReader.start();
            process.waitFor();
	    logger.log(Level.WARNING, "renameNmapFiles command execution is completed ");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception While executing the command in renameNmapFiles() in NmapUpgradeUtil.java || Command List ===>>>>{0}\n{1}", new Object[]{commandList, ex});
            ex.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
    
    /**
     * Fire-and-forget: the processes are started but never awaited and their output is never read;
     * any exception is ignored. On Windows taskkill /F /IM forcibly ends every nmap.exe; elsewhere
     * both a kill -9 and a pkill command are launched.
     */
    public void killNmapProcess(){
	try {
            if ((System.getProperty("os.name")).toLowerCase().indexOf("windows") > -1)
            { 
                ArrayList commandList = new ArrayList();
                commandList.add("taskkill");
                commandList.add("/F");
                commandList.add("/IM");
                commandList.add("nmap.exe");
                ProcessBuilder pb = new ProcessBuilder(commandList);
		// Merges stderr into stdout so only one stream is left unread.
		pb.redirectErrorStream(true);
		pb.start();
            } else { //for linux version, kill all running nmap processes
                ArrayList commandList = new ArrayList();
		commandList.add("kill");
		commandList.add("-9");
		commandList.add("nmap");
                ArrayList commandList1 = new ArrayList();
		commandList1.add("pkill");
		commandList1.add("nmap");
                
                ProcessBuilder pb1 = new ProcessBuilder(commandList);
                ProcessBuilder pb2 = new ProcessBuilder(commandList1);
                pb1.redirectErrorStream(true);
                pb2.redirectErrorStream(true);
                pb1.start();
                pb2.start();
            }
	} catch (Exception ex) {
	}
    }

    /**
     * Deletes the two service logs, then on Windows moves Nmap aside to Nmap_Windows, retrying
     * once after 500 ms if Nmap is still there. On other systems only the log deletion and cleanup
     * happen.
     */
    public void moveExistingNmapDirectory() {
	try {
	    File file = new File(this.rootDir + File.separator + "Nmapservice_log.txt");
	    if (file.exists()) {
		file.delete();
	    }

            file = new File(this.rootDir + File.separator + "Vcredistservice_log.txt");
	    if (file.exists()) {
		file.delete();
	    }
            
            logger.log(Level.WARNING, "Going to execute the method moveExistingNmapDirectory() in NmapUpgradeUtil.java");
	    List<String> commandList = new ArrayList<String>();
            
	    if(System.getProperty("os.name").trim().toLowerCase().indexOf("windows")!=-1)
	    {
		commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
		commandList.add("/C");
		commandList.add("move");
		commandList.add("/y");
		commandList.add("Nmap");
		commandList.add("Nmap_Windows");
		renameNmapFiles(commandList);
		Thread.sleep(500);
		// Nmap still existing after the first move is taken as a failed move and triggers one
		// retry.
		File nmapDir = new File(this.rootDir+File.separator+"Nmap");
		if (nmapDir.exists()) {
		    commandList = new ArrayList<>();
		    commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
		    commandList.add("/C");
		    commandList.add("move");
		    commandList.add("/y");
		    commandList.add("Nmap");
		    commandList.add("Nmap_Windows");
		    renameNmapFiles(commandList);
		}
	    }
	    logger.log(Level.WARNING, "moveExistingNmapDirectory all commands execution is completed");
	} catch (Exception ex) {
	    ex.printStackTrace();
	    logger.log(Level.WARNING, "Exception occurred in moveExistingNmapDirectory() {0} ", ex);
	} finally {
	    // Removes three of the four leftover folders that renameNmapDirectory cleans; these calls
	    // have no per-call try blocks.
	    PostInvocationUtil.getInstance().deleteDirectory(this.rootDir+File.separator+"Nmap-old");
            PostInvocationUtil.getInstance().deleteDirectory(this.rootDir+File.separator+"Nmap-old-7");
            PostInvocationUtil.getInstance().deleteDirectory(this.rootDir+File.separator+"nmap_11600");
	}
    }

    /**
     * Undo of moveExistingNmapDirectory on Windows: moves Nmap_Windows back to Nmap with one retry
     * after 500 ms. Unlike renameNmapDirectory it neither deletes an existing Nmap nor cleans old
     * folders, and on other systems only the log files are removed.
     */
    public void revertNmapRename() {
        List<String> commandList;
        try {
	    File file = new File(this.rootDir+ File.separator + "Nmapservice_log.txt");
	    if(file.exists()){
		file.delete();
	    }

            file = new File(this.rootDir+ File.separator + "Vcredistservice_log.txt");
	    if(file.exists()){
		file.delete();
	    }

            logger.log(Level.WARNING, "revertNmapRename commands starts to execute");
	    commandList = new ArrayList<String>();
	    if(System.getProperty("os.name").trim().toLowerCase().indexOf("windows")  != -1) {
		commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
		commandList.add("/C");
		commandList.add("move");
		commandList.add("/y");
		commandList.add("Nmap_Windows");
		commandList.add("Nmap");
		renameNmapFiles(commandList);
		// If Nmap_Windows still exists after the pause, the move is retried once more.
		Thread.sleep(500);
		File nmapWindowsDir = new File(this.rootDir+File.separator+"Nmap_Windows");
		if (nmapWindowsDir.exists()) {
		    commandList = new ArrayList<String>();
		    commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
		    commandList.add("/C");
		    commandList.add("move");
		    commandList.add("/y");
		    commandList.add("Nmap_Windows");
		    commandList.add("Nmap");
		    renameNmapFiles(commandList);
		}
	    }
	    logger.log(Level.WARNING, "NmapUpgradeUtil: revertNmapRename() has been completed successfully");
        } catch (Exception ex) {
	    ex.printStackTrace();
	    logger.log(Level.WARNING, "Exception occurred in revertNmapRename() {0} ", ex);
        }
    }    
}
