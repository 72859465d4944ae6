/*
 * Produces one advanced report file on demand, either for a direct request or as one of several
 * reports that a schedule bundles together. The constructor loads the report definition into
 * CustomReportParams, reads the report's cache entry and chooses the output format.
 * generateODReport sends generation type 3 to generateOdReportForSchedule. Otherwise it writes an
 * XLSX or PDF under the on-demand report directory and records it in the database. In schedule
 * runs, each finished report is removed from the shared OnDemandScheduleCache; when the last one
 * goes, the files are handed to sendType, the schedule is updated and its cache entry is deleted.
 * The AdvancedReportExportHelper carries the open workbook or PDF parts between these steps.
 */
package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.appmanager.AppManagerRequestUtil;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.ScheduleReports.ScheduleReports;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.report.ReportDataUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.me.opmanager.server.util.PersistLogs;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.server.util.XLUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.advancedreports.AdvReportsConstants;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportExportHelper;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsUtil;
import com.calvodex.opmanager.server.lazyloading.SXSSFStream;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class OnDemandReportGenerator {
    private long reportId;
    private String viewAs;
    private long requestId;
    private OnDemandReportUtil odRepUtil = null;
    private AdvancedReportExportHelper exportHelper = null;
    private CustomReportParams cusParams = null;
    private String reportDescription = null;
    /**
     * Cache entry for this report; its generation type decides between the schedule path and the
     * direct path.
     */
    private OnDemandReportsCache reportCache = null;
    private ReportsLogger logger = new ReportsLogger(OnDemandReportGenerator.class.getName());
    /**
     * Set only when the report was requested by a schedule (generation type 3); stays null
     * otherwise.
     */
    private OnDemandScheduleCache scheduleCache = null;
    
    /**
     * Throws on any failure while loading the report definition, so no half-built generator is
     * returned.
     */
    public OnDemandReportGenerator(long oddreportId, long requestId) throws Exception {
        this.reportId = oddreportId;
        this.requestId = requestId;
        cusParams = new CustomReportParams();
        DataObject obj = CustomReportUtil.getInstance().getCustomReportDetails(oddreportId);
        CustomReportUtil.getInstance().getcustomReportParams(cusParams, obj);
        Row reportDefinition = obj.getRow("ReportDefinition");
        
        // For default advanced reports the stored description is a resource key and is translated
        // through NmsUtil.GetString; user-made reports keep their text as typed.
        if (reportDefinition.get("DESCRIPTION") != null) {
            if (cusParams.isDefaultAdvancedReport != true ) {
                reportDescription = reportDefinition.get("DESCRIPTION").toString();
            } else {
                reportDescription = NmsUtil.GetString(reportDefinition.get("DESCRIPTION").toString());
            }
        }

        odRepUtil = OnDemandReportUtil.getInstance();
        reportCache = odRepUtil.getReportCache(reportId);
        // generation type 3: report requested by a schedule
        if (reportCache.getGenerationType() == 3) {
            // The cast from Object to long needs the stored value to be a Long; an Integer here
            // would throw ClassCastException.
            long scheduleId = (long)reportCache.getScheduleProps().get("scheduleId");
            scheduleCache = odRepUtil.getODScheduleCache(scheduleId);
            this.viewAs = scheduleCache.getScheduleViewType();
            exportHelper = new AdvancedReportExportHelper(this);
            // In merge mode the helper reuses the schedule's shared SXSSF stream, so every report
            // in the schedule becomes a sheet of one workbook.
            if (scheduleCache.isXlsMerge()) {
                exportHelper.sxssf = scheduleCache.getSxssfStream();
            }
        } else {
            // Direct requests take their format from the report data, and XLS is used when none is
            // stored.
            Object reportFormat = cusParams.advancedReportsData.get("reportFormat");
            if(reportFormat == null)
            {
                reportFormat = "XLS"; //No I18N
            }
            viewAs = reportFormat.toString();
            exportHelper = new AdvancedReportExportHelper(this);
        }
    }

    public long getReportId() {
        return reportId;
    }

    public String getViewAs() {
        return viewAs;
    }
    
    public long getRequestId() {
        return this.requestId;
    }

    /**
     * Generates OD Report
     */
    public synchronized boolean generateODReport(){
        // Returns false when an APM precondition fails or any exception occurs. The schedule
        // branch sets true after generateOdReportForSchedule returns, whatever that method's own
        // result was. Both public generators are synchronized on this instance, so calls on one
        // generator never overlap.
        boolean status = false;
        try{
            if (reportCache.getGenerationType() == 3) {
                generateOdReportForSchedule();
                status = true;
            } else {
                long userId = reportCache.getUserId();
                cusParams.userId = userId;
                Map advancedReportData = null;
                // Module "7" pulls its data from Applications Manager. The edition, install,
                // privilege, plugin and token checks each write a localized error entry and stop
                // with false before any request is made.
                if(cusParams.advancedReportsData.get("moduleId").equals("7")){
                    // APM Integration Start
                    if(!ReportDataUtil.getInstance().checkAPMReportsCompatibleEditions()) {
                        logger.info("APM AdvancedReport:: Edition not compatible for fetch data from Applications Manager");
                        String message = NmsUtil.GetString("webclient.general.noprivilege");
                        ReportsLogHandler.getInstance().addLogEntry(reportId, CustomReportUtil.advReportType, message, "ERROR");
                        return false;
                    }
                    if(!AppManagerAuthUtil.isAppManagerInstalled()){
                        logger.info("APM AdvancedReport:: App Manager not installed");
                        String message = NmsUtil.GetString("webclient.apm.inventory.notinstalled");
                        ReportsLogHandler.getInstance().addLogEntry(reportId, CustomReportUtil.advReportType, message, "ERROR");
                        return false;
                    }
                    if(!ReportDataUtil.getInstance().checkAPMAuthorizationForReports(userId,true, true)){
                        String message = NmsUtil.GetString("webclient.general.noprivilege");
                        ReportsLogHandler.getInstance().addLogEntry(reportId, CustomReportUtil.advReportType, message, "ERROR");
                        logger.info("APM AdvancedReport:: User not have privilege to fetch data from Applications Manager");
                        return false;
                    }
                    if(!AppManagerAuthUtil.isAuthTokenBasedAPMPlugin){
                        String message = NmsUtil.GetString("webclient.apm.inventory.notrun");
                        ReportsLogHandler.getInstance().addLogEntry(reportId, CustomReportUtil.advReportType, message, "ERROR");
                        logger.info("APM AdvancedReport :: isAuthTokenBasedAPMPlugin is false");
                        return false;
                    }
                    if(!AppManagerAuthUtil.isLoadUserTokenSuccess) {
                        String message = NmsUtil.GetString("webclient.general.noprivilege");
                        ReportsLogHandler.getInstance().addLogEntry(reportId, CustomReportUtil.advReportType, message, "ERROR");
                        logger.info("APM AdvancedReport :: User tokens are not loaded");
                        return false;
                    }
                    // Data is fetched by a POST that uses the user's token. The request body is
                    // built from cusParams, and the user is identified by the user name with its
                    // domain.
                    String apmUserName = APIUtil.getInstance().getUserNameWithDomainName(userId);
                    String jsonString = AppManagerRequestUtil.getAPIResponseUsingUserToken(AppManagerAuthUtil.advReportDataApi,
                            CustomReportUtil.getInstance().advReportDataString(cusParams), "POST",  apmUserName, "localhost", "APM AdvancedReport"); //No I18N
                    // An empty or missing response stops with false and is recorded only in the
                    // logger, not in ReportsLogHandler.
                    if (jsonString == null || jsonString.isEmpty()) {
                        logger.info("APM AdvancedReport:: Response not return from Applications Manager for ODReports.");
                        return false;
                    } else {
                        if (jsonString != null && !jsonString.isEmpty()){
                            if (jsonString.equals("unauthorized")) {
                                String message = NmsUtil.GetString("webclient.general.noprivilege");
                                ReportsLogHandler.getInstance().addLogEntry(reportId, CustomReportUtil.advReportType, message, "ERROR");
                                logger.info("APM AdvancedReport::  User not authorized to get data from Applications Manager, ");
                                return false;
                            }
                            // Only the first element of the "data" array is used, converted into a
                            // map. When "data" is absent, advancedReportData stays null and
                            // generation below falls back to the normal AdvancedReportsUtil path.
                            org.json.JSONObject jsonObject =new org.json.JSONObject(jsonString);
                            if (jsonObject.has("data")) {
                                advancedReportData = APIUtil.getInstance().JSONObjectToMap(new org.json.JSONObject(jsonObject.getJSONArray("data").get(0).toString()));
                            } else {
                                String message = NmsUtil.GetString("webclient.general.noprivilege");
                                ReportsLogHandler.getInstance().addLogEntry(reportId, CustomReportUtil.advReportType, message, "ERROR");
                                logger.info("APM AdvancedReport:: Data not return from Applications Manager, ");
                            }
                        } else {
                            logger.info("APM AdvancedReport:: Response not return from Applications Manager,  ");
                        }
                    }
                }
                // APM Integration End

                String userName = ITOMAAAUtil.checkUserPermission(userId, "bvRestricted") ? UserUtil.getInstance().getUserNameFromUserId(userId) : null;//No I18N
                // A default report's name is a resource key; it is replaced only when its
                // translation is non-empty.
                if (cusParams.isDefaultAdvancedReport == true && (NmsUtil.GetString(cusParams.reportName) != null && !"".equals(NmsUtil.GetString(cusParams.reportName))) ) {
                    cusParams.reportName = NmsUtil.GetString(cusParams.reportName);
                }
                // Spaces become underscores, then slashes are dropped. Example: "CPU / Memory"
                // becomes "CPU_/_Memory" and then "CPU__Memory".
                String repName = cusParams.reportName.replaceAll(" ", "_");
                repName = repName.replaceAll("/","");//No I18N
                String datePath = odRepUtil.getDateFolderPath();
                // Below, the format name is appended directly to this path with no separator, so
                // datePath must end in a separator for "XLS" or "PDF" to become its own folder.
                String folderpath = AdvReportsConstants.ODREPORT_PARENT_DIRECTORY + File.separator + reportId + File.separator + datePath;
                File file = null;
                String fileName = null;
                
                exportHelper.viewAs = viewAs;
                // viewAs is always set by the constructor. A format other than XLS or PDF matches
                // neither branch: file stays null, nothing is recorded, yet status still becomes
                // true.
                if(viewAs.equals("XLS")) { //No I18N
                    folderpath += "XLS"; //No I18N
                    fileName = folderpath + File.separator + repName + "_" + APIUtil.getInstance().getDateString() + ".xlsx";
                    file = new File(folderpath);
                    if(!file.exists())
                    {
                        file.mkdirs();
                    }
                    // APM Data
                    if(cusParams.advancedReportsData.get("moduleId").equals("7") && advancedReportData != null){
                        new XLUtil().createXlsForAdvReport(advancedReportData, NmsUtil.GetString("webclient.common.advancedReport"), fileName, cusParams.reportName, reportDescription, "OnDemand Reports"); //No I18N
                    } else {
                        // The workbook is streamed: the sheet header is written first,
                        // generateReport adds rows through the helper, and generateXLSX writes the
                        // finished file.
                        SXSSFStream sxssf = new SXSSFStream(fileName);
                        String currSheetName = "Advanced Report"; //No I18N
                        exportHelper.currSheetName = currSheetName;
                        // The field itself is replaced with the labelled text used in the sheet
                        // header.
                        reportDescription = "Report Description : "+((reportDescription==null)?"":reportDescription); //No I18N
                        sxssf.createSheet(currSheetName,NmsUtil.GetString("webclient.common.advancedReport"), "Report Name : "+cusParams.reportName,reportDescription); //No I18N
                        exportHelper.sxssf = sxssf;
                        new AdvancedReportsUtil().generateReport(cusParams, userName, exportHelper);
                        sxssf.generateXLSX(sxssf.getSxssfWB(), new File(fileName));
                    }
                } else if("PDF".equals(viewAs)) { //No I18N
                    folderpath += "PDF"; //No I18N
                    fileName = folderpath + File.separator + repName + "_" + APIUtil.getInstance().getDateString() + ".pdf";
                    file = new File(folderpath);
                    if(!file.exists())
                    {
                        file.mkdirs();
                    }
                    // APM Data
                    if(cusParams.advancedReportsData.get("moduleId").equals("7") && advancedReportData != null){
                        new PDFUtil().createPdfForAdvReports(advancedReportData, cusParams.reportName, reportDescription,fileName,"OnDemand Reports"); //No I18N
                    } else {
                        // PDF output is assembled in parts. The header goes into a temp file tied
                        // to this request, generateReport adds the report sections, and mergePDF
                        // joins all parts into the final file.
                        exportHelper.tempFileName = odRepUtil.getTempFileName(requestId);
                        exportHelper.initPDF(exportHelper.tempFileName, cusParams.reportName, reportDescription);//Init PDF - Header Background  
                        new AdvancedReportsUtil().generateReport(cusParams,userName,exportHelper);
                        //Merging the pdf files content to one 
                        exportHelper.mergePDF(fileName);//pdf write
                    }
                }
                // Only a file written by one of the two format branches is recorded against the
                // report and user.
                if(file != null && fileName != null)
                {
                    odRepUtil.addFileMetaDataToDB(reportId, new File(fileName), userId);
                }
                status = true;
            }
        } catch (Exception e) {
            logger.warning("Exception in generateODReport ::  MESSAGE :: " + e.getMessage());
            logger.throwing(e);
            String message = NmsUtil.GetString("opmanager.advreports.fileCreationFailed");
            try{
                ReportsLogHandler.getInstance().addLogEntry(reportId, CustomReportUtil.advReportType, message, "ERROR");
            }catch (Exception ex){
                logger.warning("Exception in generateODReport ::  MESSAGE :: " + ex.getMessage());
                logger.throwing(ex);
            }
            status = false;
        }
        return status;
    }

    /**
     * Generates OD Report based on Schedule's request
     */
    public synchronized boolean generateOdReportForSchedule() throws Exception{
        // Returns true only when a file was produced and recorded for this report, or when the
        // merged XLS path completes. Exceptions inside the try are caught, but the cache cleanup
        // called from the catch can still throw to the caller.
        boolean status = false;
        Map schProps = reportCache.getScheduleProps();
        // Concatenating with "" turns a missing property into the text "null" rather than a null
        // reference.
        String reportformat = schProps.get("REPORTFORMAT") +"";
        String reportName = schProps.get("REPORTNAMES") +"";
        String translatedRepName = reportName;
        ScheduleReports schReports = scheduleCache.getScheduleReports();
        
        // Here the id is parsed from its string form, so it works whatever numeric type is stored,
        // unlike the cast in the constructor.
        long scheduleId = Long.parseLong(schProps.get("scheduleId").toString());
        try {
            // The definition is looked up by the scheduled report name into a local
            // CustomReportParams, which hides the field loaded by the constructor. The schedule
            // owner's id becomes the user.
            DataObject customReportDetails = CustomReportUtil.getInstance().getCustomReportDetails(reportName);
            CustomReportParams cusParams = new CustomReportParams();
            CustomReportUtil.getInstance().getcustomReportParams(cusParams, customReportDetails);
            cusParams.userId = schReports.getScheduleUserID();
            if (cusParams.isDefaultAdvancedReport == true) {
              translatedRepName = NmsUtil.GetString(reportName);
            }
            
            String proper = schReports.getProperDateFormat(scheduleId);
            // Every report in one schedule run writes into the same folder: the shared path or
            // home directory, then OPMReports, then the schedule name and the formatted date.
            String dirName = ITOMFosUtil.getInstance().getSharedPathOrHomeDir() + "OPMReports" + File.separator + schProps.get("SCHEDULENAME") + "-" + proper; //No I18N
            schReports.setDirName(dirName);
            File dfile = new File(dirName);
            if (!dfile.exists()) {
                dfile.mkdirs();
            }
            exportHelper.viewAs = reportformat;
            if ("PDF".equalsIgnoreCase(reportformat)) {
                String fileName = dirName + File.separator + schProps.get("SCHEDULENAME") + " - " + translatedRepName + " - " + proper + ".pdf";//No I18N
                exportHelper.tempFileName = odRepUtil.getTempFileName(requestId);
                exportHelper.initPDF(exportHelper.tempFileName, translatedRepName, reportDescription);//Init PDF - Header Background
                new AdvancedReportsUtil().generateReport(cusParams,null,exportHelper);
                // generateReport reports its failures through exceptionInReportGeneration rather
                // than by throwing. The field is cleared after handling so the next report that
                // uses this helper starts clean.
                if(exportHelper.exceptionInReportGeneration != null){
                    logger.warning("Exception occured while generating OnDemand report during schedule, Message : "+exportHelper.exceptionInReportGeneration.getMessage());
                    logger.throwing(exportHelper.exceptionInReportGeneration);
                    removeReportFromCacheAndSendMail(reportName, schReports, scheduleId, false);
                    status = false;
                    exportHelper.exceptionInReportGeneration = null;
                    return status;
                }
                // If no PDF parts were produced, no file is written and status stays false, but
                // the report is still removed from the cache so the schedule can finish.
                if (exportHelper.pdfToMerge != null && !exportHelper.pdfToMerge.isEmpty()) {
                    exportHelper.mergePDF(fileName);//pdf write
                    createFileAndSetAttributes(schReports, fileName);
                    exportHelper.pdfToMerge.clear();
                    status = true;
                }
                removeReportFromCacheAndSendMail(reportName, schReports, scheduleId, false);
            } else {
                String fileName = dirName + File.separator + schProps.get("SCHEDULENAME") + " - " + translatedRepName + " - " + proper + ".xlsx";//No I18N
                // In merge mode the first report creates and records the target file. Later
                // reports take the first entry of the comma-joined list, which is where
                // createFileAndSetAttributes placed the most recently added file.
                if (scheduleCache.isXlsMerge()) {
                    exportHelper.tempFileName = schReports.getFullfileNameforRep();
                    if (exportHelper.tempFileName == null || exportHelper.tempFileName.isEmpty()) {
                        createFileAndSetAttributes(schReports, fileName);
                        exportHelper.tempFileName = fileName;
                    } else {
                        exportHelper.tempFileName = exportHelper.tempFileName.split(",")[0];
                    }
                } else {
                    exportHelper.sxssf = new SXSSFStream(fileName);
                }
                exportHelper.currSheetName = translatedRepName;
                // Sheet names of 30 or more characters are cut to their first 29. Example: a
                // 35-character name becomes a 29-character sheet name.
                if (translatedRepName.length() >= 30) {
                    exportHelper.currSheetName = translatedRepName.substring(0, 29);
                    logger.fine("Advanced Report Name is more than 30 characters, hence trimming it while creating XLSX Sheet"); //No I18N
                    logger.fine("Report Name :: " + translatedRepName); //No I18N
                    logger.fine("Sheet Name :: " + exportHelper.currSheetName); //No I18N
                }
                reportDescription = "Report Description : "+((reportDescription==null)?"":reportDescription); //No I18N
                exportHelper.sxssf.createSheet(exportHelper.currSheetName, NmsUtil.GetString("webclient.common.advancedReport"), "Report Name : " + translatedRepName, reportDescription); //No I18N
                new AdvancedReportsUtil().generateReport(cusParams,null,exportHelper);
                if(exportHelper.exceptionInReportGeneration == null){
                    // The merged workbook is not written here; removeReportFromCacheAndSendMail
                    // writes it once, after the last report of the schedule.
                    if (scheduleCache.isXlsMerge()) {
                        removeReportFromCacheAndSendMail(reportName, schReports, scheduleId, true);
                        status = true;
                    } else {
                        exportHelper.sxssf.generateXLSX(exportHelper.sxssf.getSxssfWB(), new File(fileName));
                        createFileAndSetAttributes(schReports, fileName);
                        removeReportFromCacheAndSendMail(reportName, schReports, scheduleId, false);
                        status = true;
                    }
                } else {
                    logger.warning("Exception occured while generating OnDemand report during schedule, Message : "+exportHelper.exceptionInReportGeneration.getMessage());
                    logger.throwing(exportHelper.exceptionInReportGeneration);
                    removeReportFromCacheAndSendMail(reportName, schReports, scheduleId, false);
                    status = false;
                    exportHelper.exceptionInReportGeneration = null;
                }
            }
        } catch (Exception e) {
            logger.warning("Exeption Occured in generateOdReportForSchedule, Message , " + e.getMessage());
            logger.throwing(e);
            // Passing the schedule's merge flag lets a failing last report still flush the shared
            // workbook before the files are sent.
            removeReportFromCacheAndSendMail(reportName, schReports, scheduleId, scheduleCache.isXlsMerge());
        }
        
        return status;
    }
    
    
    /**
     * Each finished or failed report is removed from the schedule cache. Only when that empties
     * the list does the schedule complete: in merge mode the workbook is written to tempFileName
     * and its size added, then the files are sent, the schedule is updated and its cache entry
     * deleted. The workbook must be written before sending so that the file and its length exist.
     */
    private void removeReportFromCacheAndSendMail(String reportName,ScheduleReports scheduleReports,long scheduleId,boolean isXLSMerge) throws Exception {
        Map schProps = reportCache.getScheduleProps();
        logger.fine("Removing reportName from scheduleCache for  scheduleName :: reportName " + schProps.get("SCHEDULENAME") +" :: "+reportName); //No I18N
        scheduleCache.removeReportNameFromList(reportName);
        logger.fine(" Existing ReportNames to be scheduled are "+scheduleCache.getReportNames()); //No I18N
        if (scheduleCache.allReportsGenerated()) {
            if (isXLSMerge) {
                exportHelper.sxssf.generateXLSX(exportHelper.sxssf.getSxssfWB(), new File(exportHelper.tempFileName));
                scheduleReports.setlengthofReportFiles(scheduleReports.getlengthofReportFiles() + new File(exportHelper.tempFileName).length());
            }
            sendAndUpdateSchedule(scheduleReports, scheduleId);
            odRepUtil.deleteFromScheduleReportCache(scheduleId);
           
        }
    }
    
    private void createFileAndSetAttributes(ScheduleReports schReports, String fileName) throws IOException{
        File file = new File(fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        // The newest file is put first in the comma-joined list. Example: with "b.xlsx" already
        // stored, adding "a.pdf" gives "a.pdf,b.xlsx".
        String fullfile = fileName + "," + schReports.getFullfileNameforRep(); //No I18N
        schReports.setfullFileNameforRep(fullfile);

        // The size is read now. A merged PDF adds its real size, while a merge-mode XLSX is still
        // empty and adds 0; its real size is added when the workbook is finally written.
        long filelength = file.length();
        filelength = filelength + schReports.getlengthofReportFiles();
        schReports.setlengthofReportFiles(filelength);
    }
    
    /**
     * Exceptions are printed and swallowed, so if sendType fails, the audit entry and the schedule
     * updates after it are skipped.
     */
    private void sendAndUpdateSchedule(ScheduleReports sch, long scheduleId) {
        try{
            sch.sendType(scheduleId, sch.getDirName(), sch.getFullfileNameforRep(), sch.getlengthofReportFiles());
            addAudit(scheduleId);
            sch.updateScheduleTime(scheduleId);
            sch.setupdated(true);
            sch.setupdatedmonthly(true);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Records a success entry against the schedule once its files have been sent.
     */
    private void addAudit(long scheduleId){
        PersistLogs lobj =new PersistLogs(); 
        lobj.addReportLog(scheduleId,"Report generated successfully"); 
    }

}
