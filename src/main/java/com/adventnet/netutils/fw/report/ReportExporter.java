/*
 * Keeps a per-tool registry of report providers and their formats, checks whether a tool can
 * export, and builds numbered report file paths. registerTool fills two Hashtables keyed by tool
 * ID, and deregisterTools removes entries from both so they stay in step. generateReport stores
 * the session user in a thread-local, and the no-user overloads of getFileName and cleanUpReports
 * read it on the same thread. getInstance hands out one shared instance.
 */
package com.adventnet.netutils.fw.report;

import com.adventnet.netutils.fw.MyReports;
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.netutils.fw.util.WebClientUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps the report providers registered per tool and builds
 * the file names of the exported reports.
 */
public class ReportExporter 
{
    /**
     * Maps tool ID to its ReportDataProvider; formatMap holds the same keys mapped to the
     * provider's format array.
     */
    private Hashtable toolMap=null;
    private Hashtable formatMap=null;
    private Logger logger = null;
    /**
     * User of the current thread, set by generateReport from the session's "user" attribute; it is
     * an empty string until generateReport runs on that thread.
     */
    private ThreadLocal<String> userName=ThreadLocal.withInitial(() -> "");
    private static ReportExporter reportExporter=null;
    
    private ReportExporter()
    {
        toolMap= new Hashtable();
        formatMap=new Hashtable();
    }
    
    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ReportExporter getInstance()
    {
        if (reportExporter == null)
        {
            reportExporter=new ReportExporter();
        }
        return reportExporter;
    }
    
    
    public void registerTool(String toolID,ReportDataProvider reportProvider)
    {
        // Registering an existing ID replaces both its provider and its formats.
        toolMap.put(toolID,reportProvider);
        
        formatMap.put(toolID,reportProvider.getReportFormats());
    }
    
    public String[] getFormatsForTool(String toolID)
    {
        // Returns null for a tool that was never registered.
        return (String[])formatMap.get(toolID);
    }
    
    /**
     * Return codes: 0 ready, 1 tool not registered, 2 provider has no data; the registration check
     * comes first, so an unknown tool gives 1.
     */
    public int verifyReportStatus(String toolID)
    {
        ReportDataProvider reportProvider=null;
        reportProvider=(ReportDataProvider)toolMap.get(toolID);
        if( reportProvider == null )
        {
            
            getLogger().log(Level.WARNING,"Reports : ReportExporter : verifyReportStatus() : Tool {0} not registered for report generation.",toolID);
            return 1;
        }
        if(!reportProvider.isDataAvailable())
        {
            
            getLogger().log(Level.WARNING,"Reports : ReportExporter : verifyReportStatus() : Tool {0} has no data to export.",toolID);
            return 2;
        }
        return 0;
    }
    
    
    public int generateReport(String toolID,String toolText,String reportType,HttpServletResponse response,HttpSession session)
    {
        // Stored before the checks, so a later getFileName or cleanUpReports on this thread uses
        // this user even when a check fails.
        userName.set((String) session.getAttribute("user"));
        
        ReportDataProvider reportProvider=null;
        reportProvider=(ReportDataProvider)toolMap.get(toolID);
        
        if( reportProvider == null )
        {
            
            getLogger().log(Level.WARNING,"Reports : ReportExporter : generateReport() : Tool {0} not registered for report generation.",toolID);
            return 1;
        }
        if(!reportProvider.isDataAvailable())
        {
            
            getLogger().log(Level.WARNING,"Reports : ReportExporter : generateReport() : Tool {0} has no data to export.",toolID);
            return 2;
        }
        return 0;
    }
    
    
    public String getFileName(String toolID,String fileFormat)
    {
        return getFileName(toolID,fileFormat,userName.get());
    }
    public String getFileName(String toolID,String fileFormat,String uName)
    {
        // Spaces become underscores before counting, so "Ping Tool" matches files named
        // "Ping_Tool...".
        toolID=toolID.replace(' ','_');
        String path = WebClientUtilities.getReportsDir(uName).getAbsolutePath();
        File reportsDir = WebClientUtilities.getReportsDir(uName);
        
        // The count of matching files is appended to the name: with "Ping_Tool.pdf" and
        // "Ping_Tool1.pdf" present the result ends in "Ping_Tool2.pdf", and with none it ends in
        // "Ping_Tool.pdf".
        String[] reportNames = reportsDir.list(new MyNameFilter(toolID));
        if (reportNames.length > 0)
        {
             toolID = toolID+reportNames.length;
        }
        return path + File.separator + toolID + "." + fileFormat;
        
    }
    
    /**
     * Numbers the file like getFileName, but in the given job directory, and the tool ID keeps its
     * spaces.
     */
    public String getScheduledReportName(File jobReportsDir,String toolID,String fileFormat)
    {
        String path = jobReportsDir.getAbsolutePath();
        String[] reportNames = jobReportsDir.list(new MyNameFilter(toolID));
        if (reportNames.length > 0)
        {
             toolID = toolID+reportNames.length;
        }
        return path + File.separator + toolID + "." + fileFormat;
    }
    
        
    public void cleanUpReports()
    {
        cleanUpReports(userName.get());
    }
    
    public void cleanUpReports(String uName)
    {
        this.log("Reports : ReportExporter : cleanUpReports() : Cleaning up reports.");
        new MyReports().cleanUpReports(uName);
    }
    
    
    class MyNameFilter implements FilenameFilter
    {
        String toolName = "";
        public MyNameFilter(String toolName)
        {
            this.toolName = toolName;
        }
        /**
         * Prefix match, so names of other tools that begin with this ID are counted too; for
         * example, "Ping" also matches "PingSweep.pdf".
         */
        public boolean accept(File reportsDir,String name)
        {
            if (name.startsWith(toolName))
                return true;
            return false;
        }
    }
    
    private void log(String msg)
    {
        getLogger().log(Level.INFO,msg);
    }
    private Logger getLogger()
    {
        // Created on the first log call.
        if (logger == null)
        {
            logger = NetUtilsLogManager.getInstance().getNetUtilsLogger("framework_reports");
        }
        return logger;
    }
    
    public void deregisterTools(String sessionID)
    {
       Enumeration en=toolMap.keys();
        while(en.hasMoreElements())
        {
           String key=(String)en.nextElement();
           // Any key containing the session ID anywhere is removed, so per-session tool IDs must
           // embed that ID.
           if(key.indexOf(sessionID)!=-1)
           {
               toolMap.remove(key);
               formatMap.remove(key);
              
           }
        }
    }//end of deregister
    
    
    
}
