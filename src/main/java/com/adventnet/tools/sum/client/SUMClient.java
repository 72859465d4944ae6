package com.adventnet.tools.sum.client;

import com.adventnet.tools.sum.client.ui.SUMProgressDialog;
import com.adventnet.tools.sum.client.util.SUMClientUtil;
import com.adventnet.tools.sum.common.api.SUMAPIManager;
import com.adventnet.tools.sum.common.util.SUMParser;
import com.adventnet.tools.sum.common.util.SUMUtil;
import com.adventnet.tools.sum.log.SUMConsoleLogger;
import com.adventnet.tools.sum.log.SUMLogManager;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * This is the UML client startup class.
 *
 */
public class SUMClient {

    /**
     * UML client will be started in Command line mode.
     */

    public static int COMMANDLINE_MODE = 0;

    /**
     * UML client will be started in GUI mode.
     */

    public static int GUI_MODE = 1;

    private String hostName = null;
    private int port = 0;
    private int mode = COMMANDLINE_MODE;
    private String rootDir = null;
    private String confDir = null;
    private String country = null;
    private String language = null;
    private SUMProgressDialog proDialog = null;
    private String protocol  = null;

    /**
     * Creates an object SUMClient with the given args. Mode can be GUI or
     * Command line.Default mode is Command line
     *
     * @param hostName    Host name
     * @param port        port no.
     * @param mode        mode of update manager
     * @param rootDir     root directory where SUM is installed
     * @param confDir     directory to find the conf and resources files
     * @param country     locale for internalization
     * @param language    locale for internalization
     */
    public SUMClient(String hostName, int port, int mode, String rootDir, String confDir, String country, String language)
    {
        this.hostName = hostName;
        this.port = port;
        this.mode = mode;
        this.rootDir = rootDir;
        this.confDir = confDir;
        this.country = country;
        this.language = language;
    } 

    /**
     * Creates an object SUMClient with the given args. Mode can be GUI or
     * Command line.Default mode is Command line
     *
     * @param hostName    Host name
     * @param port        port no.
     * @param mode        mode of update manager
     * @param rootDir     root directory where SUM is installed
     * @param confDir     directory to find the conf and resources files
     * @param country     locale for internalization
     * @param language    locale for internalization
     * @param protocol        	Protocol to be used.
     */
    public SUMClient(String hostName, int port, int mode, String rootDir, String confDir, String country, String language, String protocol)
    {
        this.hostName = hostName;
        this.port = port;
        this.mode = mode;
        this.rootDir = rootDir;
        this.confDir = confDir;
        this.country = country;
        this.language = language;
        this.protocol = protocol;
    } 

    /**
     * Sets the SUMHome directory, SmartConfDir, initialize log manager
     * Makes a socket connection to the host in thread
     *
     * @return true if there are no problem in the initialization of SUMClient
     *         false other wise
     */
    public boolean doSmartUpdate()
    {
        // Both directories are set before anything reads SUMParser or SUMUtil.getSUMHome(), since
        // the marker path below and the configuration lookup depend on them.
        SUMUtil.setSUMHome(rootDir);
        SUMUtil.setSmartConfDir(confDir);
        // Deleting the file since it is used to reflect whether to start SUMClient 
        // during client shutdown
        File tempFile = new File(SUMUtil.getSUMHome()+File.separator+"Patch"+File.separator+"smarttmp.txt");
        // The marker is cleared at every start so that only an install or uninstall begun in this
        // run (see invokeUpdateManager) leaves it behind for the shutdown check.
        if(tempFile.exists())
        {
            tempFile.delete();
        }
        try
        {
            // A parse failure returns false, while a disabled smart update returns true: "nothing
            // to do" is a success, only unreadable configuration is a failure.
            boolean smartupdate = SUMParser.getInstance().isSmartUpdateForClient();
            if(smartupdate == false)
            {
                return true;
            }
        }
        catch(Exception excp)
        {
            SUMUtil.printError("Unable to parse SmartUpdateManager.xml");
            return false;
        }
        // Locale and loggers are set up only after smart update is known to be enabled, so a
        // disabled client never initialises them.
        SUMUtil.setLocale(country, language);
        SUMConsoleLogger.init();
        new SUMLogManager();
        // When the AutomaticUpdate interval has not yet passed, the run counts as successful
        // without contacting the server.
        if(!checkForUpdate())
        {
            return true;
        }
        Properties props = SUMParser.getInstance().getGeneralProps();
        String enabled = props.getProperty("ProgressBarEnabled");
        // A missing ProgressBarEnabled entry means the dialog is shown; any value other than
        // "true" (case ignored) hides it.
        if(enabled == null)
        {
            enabled = "true";
        }
        if(enabled.equalsIgnoreCase("true"))
        {
            startCheckDialog();	
        }
        // The socket is opened on its own thread so that this thread can poll the progress status
        // and drive the dialog at the same time.
        new Thread(new Runnable()
        {
            public void run()
            {
                SUMClientUtil.initializeCommonSocket(hostName, port, mode,protocol);
            }
        }, "Init Thread").start();
        // This blocks until the progress status leaves 104, so checkExitStatus reads the final
        // exit status of the worker.
        showProgressDetails();
        return checkExitStatus();
    }

    /**
     * SUMClient will be started only when a particular period of time has passed since
     * the last client startup
     *
     * @return true if the period has lapsed and client can be startup,
     *         false otherwise
     */
    private boolean checkForUpdate()
    {
        // AutomaticUpdate is a number of days; a missing or non-numeric value becomes 0, which
        // means check on every start.
        Properties props = SUMParser.getInstance().getClientProps();
        String autoUpdate = (String)props.get("AutomaticUpdate");
        int autoUpdateDays = 0;
        try
        {
            autoUpdateDays = Integer.parseInt(autoUpdate);
        }
        catch(Exception excp)
        {
            autoUpdateDays = 0;
        }
        if(autoUpdateDays == 0)
        {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        String lastUpdate = (String)props.get("LastUpdateDate");    
        long lastUpdateTime = 0;
        try
        {
            // A missing or unparsable LastUpdateDate counts as never updated: the current time is
            // stored and the check goes ahead.
            lastUpdateTime = Long.parseLong(lastUpdate);	
        }
        catch(Exception excp)
        {
            lastUpdateTime = 0;
        }
        if(lastUpdateTime == 0)
        {
            SUMParser.getInstance().updateDate(currentTime);
            return true;
        }
        // The 24L forces long arithmetic so large day counts do not overflow int. Example: 7 days
        // adds 7*86,400,000 = 604,800,000 ms to the last update time.
        if(currentTime >= lastUpdateTime+(autoUpdateDays*24L*60*60*1000))
        {
            SUMParser.getInstance().updateDate(currentTime);
            return true;
        }
        return false;
    }

    /**
     * Displays the status of the operation currently being performed by the client
     */
    private void showProgressDetails()
    {
        int progressStatus = SUMClientUtil.getProgressStatus();
        SUMUtil.printOut("");
        int checkCount = 0;
        // The loop runs while the status is 104 and re-reads it once per second; any other value
        // ends it.
        while(progressStatus == 104)
        {
            sleep(1000);
            progressStatus = SUMClientUtil.getProgressStatus();
            int dStatus = SUMClientUtil.getDownloadStatus();
            // Download status 500 is handled in both modes and skips the dialog updates for this
            // pass.
            if(dStatus == 500)
            {
                SUMClientUtil.showDownloadMessage(); 
                sleep(1000);
                continue;
            }
            if(mode == GUI_MODE)
            {
                try
                {
                    if(proDialog == null)
                    {
                        proDialog = SUMProgressDialog.getInstance();
                    }
                    if(proDialog != null)
                    {
                        if(dStatus == 501)
                        {
                            proDialog.updateFileLabel(SUMUtil.getString("Preparing to install the downloaded patch"));
                            proDialog.setDialogTitle(SUMUtil.getString("Installation Status"));
                            proDialog.setCancelEnabled(false);
                        }
                        else
                        {
                            // Status 502 changes the search message and continues, so
                            // displayDownLoadStatus and the progress counter are not advanced for
                            // it.
                            if(dStatus == 502) 
                            {
                                proDialog.updateFileLabel(SUMUtil.getString("Checking for latest patch version"));
                                proDialog.setDialogTitle(SUMUtil.getString("Checking for latest version"));
                                proDialog.setCancelEnabled(false);
                                SUMClientUtil.stopSearchMessage();
                                proDialog.setCellSpacing(2);
                                proDialog.setCellLength(10);
                                sleep(200);
                                continue;
                            }
                            proDialog.updateFileLabel(SUMUtil.getString("Checking for latest patch version"));
                            proDialog.setDialogTitle(SUMUtil.getString("Checking for latest version"));
                            proDialog.setCancelEnabled(false);
                            SUMClientUtil.showSearchMessage();
                        }
                        proDialog.displayDownLoadStatus("", checkCount, false);
                        proDialog.setCellSpacing(2);
                        proDialog.setCellLength(10);
                    } 
                    // The counter moves in steps of 25 and wraps after passing 100: 0, 25, 50, 75,
                    // 100, 125 -> 0.
                    checkCount = checkCount + 25;
                    if(checkCount > 100 )
                    {
                        checkCount = 0;
                    }
                }
                catch(Error excp)
                {
                    // Unable to show progress status in gui mode. so switching to command line mode.
                    mode = COMMANDLINE_MODE;
                    SUMClientUtil.setStartMode(mode);

                }
                sleep(200);
            }

        }
    }

    /**
     * Sleep the current thread for a particular amount of time
     *
     * @param sleepTime the time the thread must sleep in ms.
     */
    private void sleep(int sleepTime)
    {
        try
        {
            Thread.sleep(sleepTime);
        }
        catch(Exception excp)
        {
            // do nothing.
        }
    }

    /**
     * Check the exit status of the client
     *
     * @return boolean based on the exit status.
     */
    private boolean checkExitStatus()
    {
        // The exit status is read before the connection is closed so that closing cannot change
        // the value acted on.
        int exitStatus = SUMClientUtil.getExitStatus();
        // closing of the socket connection.
        try
        {
            SUMClientUtil.getCommonSocket().closeConnection();
        }
        catch(Exception excp)
        {
            SUMLogManager.fail("Exception while closing Connection");
        }

        // With 105, a host given on the command line is named in the message; otherwise the Host
        // from the client properties is used. AutoUpdate true prints to the console instead of
        // showing a message.
        if(exitStatus == 105)
        {
            closeDialog();
            Properties props = SUMParser.getInstance().getClientProps();
            String hname = (String)props.get("Host");
            String auto = (String)props.get("AutoUpdate");
            boolean autoUpdate = (Boolean.valueOf(auto)).booleanValue();
            if(hostName != null && !hostName.trim().equals("")) 
            {
                if(autoUpdate == false)
                {
                    SUMClientUtil.showMessage(SUMUtil.getString("Unable to connect to UpdateManagerServer in")+" "+hostName, SUMUtil.getString("The SmartUpdate option in server may be disabled in server side"), "Connection Refused");
                }
                else
                {
                    System.out.println(SUMUtil.getString("Unable to connect to UpdateManagerServer in")+" "+hostName+" "+SUMUtil.getString("The SmartUpdate option in server may be disabled in server side"));
                }
            }
            else
            { 
                if(autoUpdate == false)
                {
                    SUMClientUtil.showMessage(SUMUtil.getString("Unable to connect to UpdateManagerServer in")+" "+hname, SUMUtil.getString("The SmartUpdate option in server may be disabled in server side"), "Connection Refused");
                }
                else
                {
                    System.out.println(SUMUtil.getString("Unable to connect to UpdateManagerServer in")+" "+hname+" "+SUMUtil.getString("The SmartUpdate option in server may be disabled in server side"));
                }
            }
            dispose();
            System.gc();
            return true;  
        }
        else if(exitStatus == 100)
        {
            closeDialog();
            SUMClientUtil.showMessage("Update Manager Client exited abnormally. Please refer logs for more details.", null, "Abnormal Program Termination");
            SUMClientUtil.revertPatch();
            System.exit(0);
        }
        else if(exitStatus == 103)
        {
            // When Patch installation starts create the file "smarttmp.txt" in Patch folder
            // This is used to reflect when clien shutdown is called to start SUMClient during shutdown
            invokeUpdateManager("Please wait till the installation starts.", "Automatic Patch installation");
        }
        else if(exitStatus == 107)
        {
            // When Patch uninstallation starts create the file "smarttmp.txt" in Patch folder
            // This is used to reflect when clien shutdown is called to start SUMClient during shutdown
            invokeUpdateManager("Please wait till the uninstallation starts.", "Automatic Patch uninstallation");
        }
        else if(exitStatus == 102)
        {
            closeDialog();
            SUMClientUtil.revertPatch();
            SUMLogManager.log("Shutting down client");
            System.exit(0);
 
        }
        // Any status not handled above ends as a normal return of true after cleanup.
        closeDialog();
        dispose();
        System.gc();
        return true;
    }

    /**
     * Creates the file "smarttmp.txt" in Patch folder
     * Used to reflect when client shutdown is called to start SUMClient during shutdown.
     * 
     * @param message message to be displayed
     * @param title message title
     */
    private void invokeUpdateManager(final String message, final String title)
    {
        // The dialog is closed and the message is shown on a separate thread so that the sleep and
        // exit below do not wait for it.
        closeDialog();
        new Thread(new Runnable()
        {
            public void run()
            {
                SUMClientUtil.showMessage(message, null, title);
            }
        }, "Message Thread").start();
        // Sleep for 3 seconds before creating the file "smarttmp.txt" in Patch folder
        try
        {
            // The 3-second pause lets the message appear before the process exits.
            Thread.sleep(3000);
        }
        catch(Exception excp)
        {
            // do nothing.
        }
        File file = new File(SUMUtil.getSUMHome()+File.separator+"Patch"+File.separator+"smarttmp.txt");
        try
        {
            // The marker is the signal read during client shutdown; a failure to create it is
            // ignored, and the exit still happens.
            file.createNewFile();
        }
        catch(IOException iexcp)
        {
            //do nothing
        }
        // Exit code 126 tells the launching process that an installation or uninstallation was
        // started.
        System.exit(126);
    }

    /**
     * Starts a swing dialog to show the progress status
     */
    private void startCheckDialog()
    {
        // In command-line mode nothing is shown. An Error while building the dialog switches to
        // command-line mode instead of failing the run.
        if(mode == GUI_MODE)
        {
            try
            {
                proDialog = SUMProgressDialog.getInstance();
                proDialog.updateFileLabel(SUMUtil.getString("Checking for latest patch version"));
                proDialog.setDialogTitle(SUMUtil.getString("Checking for latest version"));
                proDialog.setCancelEnabled(false);
                proDialog.setVisible(true);
            }
            catch(Error err)
            {
                // Unable to show progress status in gui mode. so switching to command line mode.
                mode = COMMANDLINE_MODE;
                SUMClientUtil.setStartMode(mode);
            }
        }
    }

    /**
     * Closes the swing dialog 
     */
    private void closeDialog()
    {
        if(mode == GUI_MODE)
        {
            if(proDialog != null)
            {
                proDialog.close();
            }
            // Clearing the reference makes showProgressDetails fetch a fresh instance if it is
            // called again.
            proDialog = null;
        }
    }

    /**
     * Disposes the client: closing of UML client
     */
    public void dispose()
    {
        proDialog = null;
        // revertPatch is called here as well, so every normal exit path reverts the patch as part
        // of cleanup.
        SUMClientUtil.revertPatch();
        SUMLogManager.dispose();
        SUMClientUtil.dispose();
        SUMParser.getInstance().dispose();
        try
        {
            // Exceptions from the API manager are ignored so that dispose always completes.
            SUMAPIManager.getInstance().dispose();
        }
        catch(Exception excp)
        {
            // do nothing.
        }
    }

    /**
     * Creates an object SUMClient with the given args. Mode can be GUI or
     * Command line.Default mode is Command line
     *
     * @param -help        Prints the usage of the command line options of SUMClient.
     * @param -host hostName Host name where the Server is running
     * @param -g Open the SUMClient in GUI mode
     * @param -c Open the SUMClient in Command line mode. Default mode is Command line.
     * @param  -rootDir "root directory" The SmartUpdateManager root directory
     * @param  -confDir "conf directory" The directory where the SmartUpdateManager.xml file is present.
     * @param -language language for the internatalization purpose.
     * @param -country country name for the internationalization purpose.
     */
    public static void main(String[] args)
    {
        int length = args.length;
        String hostName = null;
        String rootdir = System.getProperty("user.dir");
        String confdir ="conf";
        String language ="en";
        String country ="US";
        int mode = COMMANDLINE_MODE;
        for(int i=0; i<length; i++)
        {
            if(args[i].trim().equals("-help"))
            {
                printUsage();
                System.exit(0);
            }
            else if(args[i].trim().equals("-host"))
            {
                // Each option that takes a value consumes the next argument; a missing value
                // prints the usage and exits with 0.
                if(++i<length)
                {
                    hostName = args[i].trim();
                }
                else
                {
                    printUsage();
                    System.exit(0);
                }
            }
            else if(args[i].trim().equals("-rootDir"))
            {
                if(++i<length)
                {
                    rootdir = args[i].trim();
                }
                else
                {
                    printUsage();
                    System.exit(0);
                }
            }
            else if(args[i].trim().equals("-confDir"))
            {
                if(++i<length)
                {
                    confdir = args[i].trim();
                }
                else
                {
                    printUsage();
                    System.exit(0);
                }
            }
            else if(args[i].trim().equals("-g"))
            {
                mode = GUI_MODE;
            }
            else if(args[i].trim().equals("-c"))
            {
                mode = COMMANDLINE_MODE;
            }
            else if(args[i].trim().equals("-language"))
            {
                if(++i<length)
                {
                    language = args[i].trim();
                }
                else
                {
                    printUsage();
                    System.exit(0);
                }
            }
            else if(args[i].trim().equals("-country"))
            {
                if(++i<length)
                {
                    country = args[i].trim();
                }
                else
                {
                    printUsage();
                    System.exit(0);
                }
            }
            else
            {
                printUsage();
                System.exit(0);
            }
        }
        // Port 0 is passed; the transport also receives the Port value from the client properties.
        SUMClient sumc = new SUMClient(hostName, 0, mode, rootdir, confdir, country, language);
        // The result is ignored, and the JVM always exits with 0 here unless an earlier path has
        // already exited.
        sumc.doSmartUpdate();
	System.exit(0);
    }

    /**
     *prints the usage of the command line options.
     */
    private static void printUsage()
    {
        System.out.println("Usage: java com.adventnet.tools.sum.client.SUMClient {options}");
        System.out.println("  Options are:");
        System.out.println("    -help     Show this usage report.");
        System.out.println("    -host hostName  Host where the SUM Server is running (The value given here will precede over the Host argument given in SmartUpdateManager.xml file.");
        System.out.println("     -g Open the SUMClient in GUI mode.");
        System.out.println("     -c Open the SUMClient in Command line mode.The default mode is Command line.");
        System.out.println("     -rootDir \"root directory\" The SmartUpdateManager root directory");
        System.out.println("     -confDir \"conf directory\" The directory where the SmartUpdateManager.xml file is present.");
        System.out.println("     -country countryName The country name for internationalization purpose.");
        System.out.println("     -language language The language for internationalization purpose.");
    }
}
