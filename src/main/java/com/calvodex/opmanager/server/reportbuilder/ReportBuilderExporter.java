/*
 * Exports a report-builder report to a PDF or XLSX file, then hands the result to a schedule or
 * pushes a download notice to the requesting web session. The constructor fixes the output path
 * and size limits. initReportBuilderExport takes one of three routes: it writes an XLSX directly,
 * renders one chart file, or, when the graph count is too large, splits the work into slices. Each
 * slice's data is cut into chunks that ReportBuilderPDFGenerator tasks render on a small thread
 * pool for PDFMerger to join. The shared customReportParams object is rewritten before each
 * slice's fetch, so slices are started one after another and only rendering runs in parallel.
 * Interface custom-field values read from the database are attached to individual graphs before
 * rendering.
 */
package com.calvodex.opmanager.server.reportbuilder;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.concurrent.ITOMThreadPoolExecutor;
import com.adventnet.me.opmanager.server.ScheduleReports.ScheduleReports;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.XLUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.calvodex.opmanager.server.lazyloading.ITOMCounter;
import com.calvodex.opmanager.server.lazyloading.PDFMerger;
import com.calvodex.opmanager.server.lazyloading.ReportLazyLoadingTask;
import com.calvodex.server.pns.PNSProvider;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ReportBuilderExporter {

    /**
     * Set to true only when statLazyLoadingExportProcess starts its final slice. Together with
     * isLastPdf it marks the one chunk that keeps the disclaimer in addIntoPdfThread.
     */
    private boolean isLastQuery = false;
    /**
     * True while the last chunk of the current slice is being queued. startLazyExport sets it
     * before each call to addIntoPdfThread.
     */
    private boolean isLastPdf = false;
    /**
     * Running 1-based number stamped on each individual graph. It lives on the instance, so
     * numbering continues across chunks and slices instead of restarting in each PDF part.
     */
    int graphSerialNumber = 1;
    /**
     * Maps FIELDNAME to ALIASNAME for interface custom fields. loadCustomFieldsCache fills it when
     * it is null or empty.
     */
    Map customFieldDef = null;
    /**
     * Maps FIELDNAME to ALIASNAME for the OBJECTTYPE 1 rows read by
     * loadCustomFieldsCacheForDevices.
     */
    Map devCustomFieldDef = null;
    /**
     * Reverse of customFieldDef, keyed by ALIASNAME with FIELDNAME as the value.
     * getIntfCustomFieldValues uses it to turn the selected column names back into field names.
     */
    Map customFieldNameVsAliasName = null;
    /**
     * 1-based position of the next chunk submitted for rendering. Chunk 1 is treated as the first
     * page block when header and disclaimer flags are chosen.
     */
    private int pdfIndex = 1;
    private ReportsLogger logger = new ReportsLogger(ReportBuilderExporter.class.getName());
    private CustomReportParams customReportParams = null;
    /**
     * Collects the rendered part files and merges them into fullFileName once it reports it is
     * ready.
     */
    PDFMerger pdfMerger = null;
    /**
     * Directory under NmsUtil.AIM_ROOT where on-demand exports are written. The constructor
     * creates it if it is absent.
     */
    public static String exportReportDirectory = NmsUtil.AIM_ROOT + "ReportBuilder" + File.separator + "Export" + File.separator;
    /**
     * Supplies the report id, output format, schedule flag, export session id and the
     * additionalData map.
     */
    private ReportLazyLoadingTask rllo = null;
    String fileName = null;
    /**
     * Holds the most recent fetch result. It is overwritten for every lazy slice.
     */
    private Map dataMap = null;
    String fullFileName = null;
    /**
     * Maps audit message keys to the operation ids that are passed to doAudit.
     */
    private Map auditOperations = OpManagerServerUtil.auditOperations;
    /**
     * Per-instance pool created with 4 threads and a queue bounded at 100 entries.
     * initReportBuilderExport shuts it down in its finally block, so an instance can serve only
     * one export.
     */
    private ThreadPoolExecutor pdfGenerator = null;
    /**
     * Default 100. It is replaced by ALL_TRAFFIC_MAX_INTF_GRP_REP when that parameter parses as an
     * int.
     */
    private int maxSizeAllTraffic = 100;
    /**
     * Default 250, replaced by INDIVIDUAL_GRAPH_MAX_INTF_GRP_REP when that parses. It is both the
     * lazy-loading threshold and the monitor slice width.
     */
    private int maxSizeIndGraph = 250;

    /**
     * Reads the size limits, takes any prepared CustomReportParams from additionalData, and fixes
     * the output path and the merger. On-demand exports always use the base name "Report" in
     * exportReportDirectory. Scheduled exports must carry a "fileName" entry in additionalData,
     * otherwise the toString call throws.
     */
    public ReportBuilderExporter(ReportLazyLoadingTask rllo) {
        String allTrafficMaxSize = NmsUtil.getParameter("ALL_TRAFFIC_MAX_INTF_GRP_REP");
        if (allTrafficMaxSize != null) {
            // A value that does not parse is only logged, and the default of 100 stays in effect.
            try {
                this.maxSizeAllTraffic = Integer.parseInt(allTrafficMaxSize);
            } catch (Exception e) {
                this.logger.warning("Unable to set maxInstances for allTrafficMaxSize as configured");
                this.logger.throwing(e);
            }
        }
        this.logger.fine("maxSizeAllTraffic : " + this.maxSizeAllTraffic);
        String indGraphMaxSize = NmsUtil.getParameter("INDIVIDUAL_GRAPH_MAX_INTF_GRP_REP");
        if (indGraphMaxSize != null) {
            // Same handling as above: a bad value leaves 250 in place.
            try {
                this.maxSizeIndGraph = Integer.parseInt(indGraphMaxSize);
            } catch (Exception e) {
                this.logger.warning("Unable to set maxInstances for indGraphMaxSize as configured");
                this.logger.throwing(e);
            }
        }
        this.logger.fine("maxSizeIndGraph : " + this.maxSizeIndGraph);
        // Scheduled and unsaved reports depend on this copy. For a stored on-demand report,
        // initReportBuilderExport rebuilds the params from the database instead.
        if (rllo.additionalData != null && rllo.additionalData.containsKey("customReportParams")) {
            this.customReportParams = (CustomReportParams) rllo.additionalData.get("customReportParams");
        }
        String reportType = "Report Builder";
        this.rllo = rllo;
        if (!rllo.isSchedule()) {
            File dir = new File(ReportBuilderExporter.exportReportDirectory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            this.fileName = "Report";
            this.fullFileName = ReportBuilderExporter.exportReportDirectory + this.fileName;
            // Any viewAs other than "PDF" produces the .xlsx extension.
            if (rllo.getViewAs().equals("PDF")) {
                this.fullFileName += ".pdf";
            } else {
                this.fullFileName += ".xlsx";
            }
        } else {
            this.fullFileName = rllo.additionalData.get("fileName").toString();
            reportType = "Schedule Reports";
        }
        // The label passed to the merger is "Report Builder" for on-demand exports or "Schedule
        // Reports" for scheduled ones.
        this.pdfMerger = new PDFMerger(reportType, this.fullFileName);
        FrameworkUtil.getThreadCount("PDF_GENERATOR_QUEUE");
        this.pdfGenerator = new ITOMThreadPoolExecutor("PDF_GENERATOR_QUEUE", 4, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(100));
    }



    /**
     * Runs one export end to end and always shuts the pool down when it finishes. Exceptions from
     * any step, including the lazy path, are logged and reported to the session through
     * sendErrorMessage. The early XLS-for-graph return and an XLS write failure send no error
     * message.
     */
    public void initReportBuilderExport() {
        try {
            Map servletRequestProperties = new HashMap();
            Map timePeriodFilterProperties = new HashMap();
            // Only an on-demand export of a stored report (id not -1) reloads its params from the
            // database and overlays graphType, timeToDisplay and userId from additionalData. In
            // every other case the constructor's params must be non-null, or the next lines throw
            // into the catch block.
            if (this.rllo.getReportId() != -1L && !this.rllo.isSchedule()) {
                CustomReportParams cs = new CustomReportParams();
                DataObject obj = CustomReportUtil.getInstance().getCustomReportDetails(this.rllo.getReportId());
                CustomReportUtil.getInstance().getcustomReportParams(cs, obj);
                if ("XLS".equals(this.rllo.getViewAs()) && "graph".equals(cs.view)) {
                    this.logger.warning("Report Builder Export Triggered for xlsx for a graphical report, Hence export process halted");
                    return;
                }
                if (this.rllo.additionalData != null && this.rllo.additionalData.containsKey("graphType")) {
                    cs.graphType = this.rllo.additionalData.get("graphType").toString();
                }
                if (this.rllo.additionalData != null && this.rllo.additionalData.containsKey("timeToDisplay")) {
                    cs.timeToDisplay = this.rllo.additionalData.get("timeToDisplay").toString();
                }
                // userId is filled from additionalData only when the stored report has none.
                if (cs.userId == null && this.rllo.additionalData != null && this.rllo.additionalData.containsKey("userId")) {
                    cs.userId = (Long) this.rllo.additionalData.get("userId");
                }
                this.customReportParams = cs;
            }
            String displayNames = "";
            // devicelist holds comma-separated MO ids. They are resolved to display names for the
            // audit message: the "Device" category uses the device lookup and every other category
            // uses the interface lookup.
            if (this.customReportParams.devicelist != null && !this.customReportParams.devicelist.isEmpty()) {
                if ("Device".equals(this.customReportParams.reportCategory)) {
                    displayNames = CustomReportUtil.getInstance().getDeviceNameFromMoId(this.customReportParams.devicelist.split(","), "DISPLAYNAME");
                } else {
                    displayNames = CustomReportUtil.getInstance().getInterfaceNameFromMoId(this.customReportParams.devicelist.split(","), "DISPLAYNAME");
                }
            }
            // contains runs on the comma-joined monitorList string, so a match anywhere inside it
            // counts. Forcing "Individual" here comes before isLazyLoadingNeeded, so these reports
            // are sized as monitors times entities.
            boolean isAllTraffic = this.customReportParams.monitorList.contains("All Traffic") || this.customReportParams.monitorList.contains("Traffic Utilization");
            if (isAllTraffic) {
                this.customReportParams.graphReportType = "Individual";
            }
            boolean lazyLoadingNeeded = this.isLazyLoadingNeeded();
            // For table views, a "Device" report without tabletypetoView gets "device" when
            // combinedTable is "true", and otherwise gets tableview. moduleTypeForExport becomes
            // "3" for tables and "2" for graphs.
            if (!"graph".equals(this.customReportParams.view)) {
                if (this.customReportParams.reportCategory.equals("Device") && this.customReportParams.tabletypetoView == null) {
                    if (this.customReportParams.combinedTable.equals("true")) {
                        this.customReportParams.tabletypetoView = "device";
                    } else {
                        this.customReportParams.tabletypetoView = this.customReportParams.tableview;
                    }
                }
                this.customReportParams.moduleTypeForExport = "3";
            } else {
                this.customReportParams.moduleTypeForExport = "2";
            }
            // servletRequestProperties and timePeriodFilterProperties are consumed only by the XLS
            // writer below.
            servletRequestProperties.put("combinedTable", this.customReportParams.combinedTable);
            if (this.customReportParams.tableType != null) {
                servletRequestProperties.put("tabletype", this.customReportParams.tableType);
            }
            servletRequestProperties.put("tableTypeToView", this.customReportParams.tabletypetoView);
            if (this.customReportParams.timePeriod != null) {
                timePeriodFilterProperties.put("timePeriod", this.customReportParams.timePeriod);
                if (this.customReportParams.timePeriod.equalsIgnoreCase("custom")) {
                    timePeriodFilterProperties.put("startTime", this.customReportParams.startTime);
                    timePeriodFilterProperties.put("endTime", this.customReportParams.endTime);
                    timePeriodFilterProperties.put("startHour", this.customReportParams.startHour);
                    timePeriodFilterProperties.put("endHour", this.customReportParams.endHour);
                }
            }
            if (this.customReportParams.timeWindow != null) {
                timePeriodFilterProperties.put("timeWindow", this.customReportParams.timeWindow);
            }
            // The lazy path renders chunks on the pool and returns only after all of them finish.
            // The single path fetches the whole report once.
            if (lazyLoadingNeeded) {
                this.statLazyLoadingExportProcess();
            } else {
                boolean isInterface = !this.customReportParams.reportCategory.equals("Device");
                this.dataMap = this.getReportBuilderData();
                // The XLS branch writes the file, pushes the download and returns before the PDF
                // merge. A failure is only logged.
                if (this.rllo.getViewAs().equals("XLS")) {
                    try {
                        new XLUtil().createXLSFileRepBuilder(this.customReportParams.reportName, NmsUtil.GetString("Report Builder Report"), this.fullFileName, this.dataMap, null, isInterface, timePeriodFilterProperties, servletRequestProperties, "Report Builder");
                        this.downloadReport(this.fileName, "xls");
                    } catch (Exception e2) {
                        this.logger.warning("Exception while creating XLXS for Report Builder, Download Failed, Message : " + e2.getMessage());
                        this.logger.throwing(e2);
                    }
                    return;
                }
                String enableCustomFields = NmsUtil.getParameter("ENABLE_CUSTOM_FIELDS_IN_REPORT_BUILDER");
                String reportCategory = this.customReportParams.reportCategory;
                // Custom fields are added only when the parameter parses as true and the category
                // is exactly "customInterface". The cache is loaded once per instance.
                if (Boolean.parseBoolean(NmsUtil.getParameter("ENABLE_CUSTOM_FIELDS_IN_REPORT_BUILDER")) && this.customReportParams.reportCategory.equals("customInterface")) {
                    if (this.customFieldDef == null || this.customFieldDef.isEmpty()) {
                        this.loadCustomFieldsCache();
                    }
                    // CUSTOM_FIELDS_LIST holds FIELDNAME keys. Names missing from customFieldDef
                    // are dropped, and the alias values of the remaining ones become the SQL
                    // columns that getIntfCustomFieldValues selects.
                    String customFieldsList = NmsUtil.getParameter("CUSTOM_FIELDS_LIST");
                    if (customFieldsList != null) {
                        String[] customFields = customFieldsList.split(",");
                        List<String> customFieldNames = new ArrayList<String>();
                        for (String eachCustomField : customFields) {
                            if (this.customFieldDef.containsKey(eachCustomField)) {
                                customFieldNames.add(this.customFieldDef.get(eachCustomField).toString());
                            }
                        }
                        LinkedHashMap intfCustomFieldValues = this.getIntfCustomFieldValues(customFieldNames);
                        // Each individual graph is numbered, then matched by intfMOName, falling
                        // back to intfName. On a match the graph gets that interface's value map
                        // and the whole configured list, including names that did not resolve.
                        if (this.dataMap != null && !this.dataMap.isEmpty() && this.dataMap.containsKey("individualGraphs")) {
                            List<Map> indGraphs = (List<Map>) this.dataMap.get("individualGraphs");
                            for (Map eachIndGraph : indGraphs) {
                                eachIndGraph.put("graphSerialNumber", this.graphSerialNumber);
                                ++this.graphSerialNumber;
                                Object interfaceName = eachIndGraph.get("intfMOName");
                                if (interfaceName == null) {
                                    interfaceName = eachIndGraph.get("intfName");
                                }
                                if (interfaceName != null && intfCustomFieldValues.containsKey(interfaceName.toString())) {
                                    eachIndGraph.put("customFields", intfCustomFieldValues.get(interfaceName));
                                    eachIndGraph.put("customFieldNames", Arrays.asList(customFields));
                                } else {
                                    // Fallback used when the outer names are absent or unmatched.
                                    // If the name is still null, it is read from the first inner
                                    // graph's intfName and reused for the rest of the loop.
                                    List<Object> graphs = (List<Object>)eachIndGraph.get("graphs");
                                    for (Object eachGr : graphs) {
                                        Map eachGraph = (Map)eachGr;
                                        if (interfaceName == null) {
                                            interfaceName = eachGraph.get("intfName").toString();
                                        }
                                        if (intfCustomFieldValues.containsKey(interfaceName.toString())) {
                                            eachIndGraph.put("customFields", intfCustomFieldValues.get(interfaceName));
                                            eachIndGraph.put("customFieldNames", Arrays.asList(customFields));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // addDayInXAxis is passed on only for the "thismonth" and "Last_Month" periods.
                // timePeriod must be non-null whenever ADD_DAY_X_AXIS_GRP_REP is set.
                Map addnlData = new HashMap();
                String addDayXAxisGrpRep = NmsUtil.getParameter("ADD_DAY_X_AXIS_GRP_REP");
                if (addDayXAxisGrpRep != null && (this.customReportParams.timePeriod.equals("thismonth") || this.customReportParams.timePeriod.equals("Last_Month"))) {
                    addnlData.put("addDayInXAxis", addDayXAxisGrpRep);
                }
                // On this single-file path, headers and the disclaimer are suppressed only for
                // graph views.
                if (Boolean.parseBoolean(NmsUtil.getParameter("IGNORE_HEADERS_DISCLAIMER_PDF_GRP_REP")) && this.customReportParams.view.equals("graph")) {
                    addnlData.put("ignoreDisclaimer", true);
                    addnlData.put("ignoreHeaderFilters", true);
                }
                // Renders the whole dataMap as one file and registers it as source 1. A null name
                // queues nothing, in which case the merger may not report ready and no download
                // follows.
                String exportedFileName = CustomReportUtil.getInstance().generateZChart(new JSONObject(this.dataMap), null, this.customReportParams, addnlData);
                if (exportedFileName != null) {
                    this.pdfMerger.addSourceFileToMerge(exportedFileName, 1);
                }
            }
            // Both the lazy path and the single-file path reach this point. The merge and the
            // notification happen only when PDFMerger reports readiness and the merge succeeds.
            if (this.pdfMerger.isReadyForMerge()) {
                boolean result = this.pdfMerger.mergePDF();
                if (result) {
                    if (this.rllo.isSchedule()) {
                        // Reads ignoreEmail from the params' additionalData, so that map must be
                        // non-null for scheduled runs.
                        boolean ignoreEmail = this.customReportParams.additionalData.get("ignoreEmail") != null && this.customReportParams.additionalData.get("ignoreEmail").toString().equals("true");
                        this.logger.fine("PDF Ready for schedule and email is " + ignoreEmail);
                        if (!ignoreEmail) {
                            ScheduleReports scheduleReports = (ScheduleReports) this.rllo.additionalData.get("scheduleObject");
                            // Prepends this file to the schedule object's comma-separated file
                            // list, updates its length total, and asks it to dispatch the report.
                            String fullfile = this.fullFileName + "," + scheduleReports.getFullfileNameforRep();
                            scheduleReports.setfullFileNameforRep(fullfile);
                            long filelength = fullfile.length();
                            filelength += scheduleReports.getlengthofReportFiles();
                            scheduleReports.setlengthofReportFiles(filelength);
                            scheduleReports.sendType(this.rllo.getReportId(), scheduleReports.getDirName(), scheduleReports.getFullfileNameforRep(), scheduleReports.getlengthofReportFiles());
                        }
                        this.logger.fine("******************************************************************************");
                        this.logger.fine("Report Builder File Created Successfully for Schedule");
                        this.logger.fine("******************************************************************************");
                    } else {
                        // The download notice carries the bare name "Report" with type "pdf". The
                        // audit entry follows.
                        this.downloadReport(this.fileName, "pdf");
                        String auditMessage;
                        if (this.rllo.getViewAs().equals("PDF")) {
                            auditMessage = "webclient.audit.reports.exportpdf";
                        } else {
                            auditMessage = "webclient.audit.reports.exportxls";
                        }
                        String message = "";
                        if (!displayNames.isEmpty()) {
                            message = MessageFormat.format(NmsUtil.GetString(auditMessage), this.customReportParams.monitorList, displayNames);
                        }
                        // When a report name exists, it is prefixed to the formatted audit text and
                        // replaces the message built above. Both format the monitor list and the
                        // device display names.
                        if (this.customReportParams.reportName != null) {
                            message = this.customReportParams.reportName + " " + MessageFormat.format(NmsUtil.GetString(auditMessage), this.customReportParams.monitorList, displayNames);
                        }
                        // The operation id is looked up with the same message key. The level 3 is
                        // passed through unchanged.
                        AuditUtil.getInstance().doAudit((Long) this.auditOperations.get(auditMessage), message, 3, null);
                    }
                }
            }
        } catch (Exception e) {
            this.logger.warning("Exception while initReportBuilderExport,Report Builder Export Failed, Message : " + e.getMessage());
            this.logger.throwing(e);
            this.sendErrorMessage(NmsUtil.GetString("Export Failed, Please try again"));
        } finally {
            // Placed in finally so that every return path, including the XLS-for-graph halt,
            // releases the pool. Calling this method again on the same instance cannot submit new
            // work.
            this.pdfGenerator.shutdown();
        }
    }

    /**
     * Flags the request as an export through additionalData, which must be non-null, and fetches
     * with a new ReportBuilder on every call. It strips the two preview-only keys and returns null
     * when the builder does.
     */
    public Map getReportBuilderData() throws Exception {
        this.customReportParams.additionalData.put("isExport", "true");
        ReportBuilder rb = new ReportBuilder();
        Map dataMap = rb.getReportBuilderData(this.customReportParams);
        if (dataMap != null) {
            dataMap.remove("disableValueType");
            dataMap.remove("showPreviewMessage");
        }
        return dataMap;
    }

    /**
     * Applies only to graph views. "Individual" reports need lazy loading when monitors times
     * entitiesSize exceeds maxSizeIndGraph: with the default 250, 10 monitors and 30 entities give
     * 300 (true), while 10 and 25 give 250 (false). "Average" reports compare the monitor count
     * alone. An empty monitorList still splits into one element.
     */
    public boolean isLazyLoadingNeeded() {
        int entitySize = 0;
        List monitorList = Arrays.asList(this.customReportParams.monitorList.split(","));
        int monitorsSize = monitorList.size();
        if (this.customReportParams.view.equals("graph")) {
            if (this.customReportParams.graphReportType.equals("Individual")) {
                int devicesSize = this.customReportParams.entitiesSize;
                if (monitorsSize * devicesSize > this.maxSizeIndGraph) {
                    return true;
                }
            } else if (this.customReportParams.graphReportType.equals("Average") && monitorsSize > this.maxSizeIndGraph) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits a large graph export into slices and starts them one after another, then blocks until
     * every rendered chunk is done. For example, with maxSize 250, 10 monitors and 60 entities,
     * the work becomes 3 slices of 25 entities starting at 0, 25 and 50. With 600 monitors and 4
     * entities, it becomes 3 monitor slices per entity, so 12 tasks for "Individual" and 3 for
     * "Average".
     */
    public void statLazyLoadingExportProcess() throws Exception {
        try {
            List monitorsList = Arrays.asList(this.customReportParams.monitorList.split(","));
            List<String> perfMonitorsList = this.customReportParams.perfMonitorsList;
            int devicesSize = this.customReportParams.entitiesSize;
            int monitorsSize = monitorsList.size();
            int taskSize = 0;
            int maxSize = this.maxSizeIndGraph;
            this.logger.fine("max size is " + maxSize);
            int idealDevicesSize = 1;
            int totalMonitorSplits = 1;
            // With fewer monitors than maxSize, each task keeps the full monitor list and takes
            // maxSize / monitors entities, rounded down. Otherwise each task takes one entity, and
            // the monitors are cut into ceil(monitors / maxSize) slices.
            if (monitorsSize < maxSize) {
                idealDevicesSize = maxSize / monitorsSize;
            } else {
                totalMonitorSplits = monitorsSize / maxSize;
                if (monitorsSize % maxSize != 0) {
                    ++totalMonitorSplits;
                }
            }
            if (this.customReportParams.graphReportType.equals("Average")) {
                taskSize = totalMonitorSplits;
            } else {
                // Ceiling division of entities by the group size, then multiplied by the number of
                // monitor slices.
                taskSize = devicesSize / idealDevicesSize;
                if (devicesSize % idealDevicesSize != 0) {
                    ++taskSize;
                }
                taskSize *= totalMonitorSplits;
            }
            this.logger.fine("task size is " + taskSize);
            ITOMCounter itomCounter = new ITOMCounter();
            // Each iteration overwrites fields of the shared params before startLazyExport reads
            // them. endIndex always receives idealDevicesSize, the same value for every task.
            for (int i = 0; i < taskSize; ++i) {
                int startIndex = i * idealDevicesSize;
                this.customReportParams.additionalData.put("startIndex", startIndex);
                this.customReportParams.additionalData.put("endIndex", idealDevicesSize);
                if (totalMonitorSplits > 1) {
                    // When monitors are sliced, idealDevicesSize is 1, so i / totalMonitorSplits
                    // is the entity index and i minus that times totalMonitorSplits is the monitor
                    // slice. For example, with 3 splits, task 7 is entity 2, slice 1. This
                    // quotient is the value stored under startIndex.
                    startIndex = i / totalMonitorSplits;
                    this.customReportParams.additionalData.put("startIndex", startIndex);
                    this.customReportParams.additionalData.put("endIndex", idealDevicesSize);
                    int monitorSplitIndex = i - startIndex * totalMonitorSplits;
                    int startIndexForMonitor = monitorSplitIndex * maxSize;
                    // monitorsList was captured before the loop, so every slice is cut from the
                    // original list even though monitorList itself is overwritten here.
                    List<String> monitorsSubList = monitorsList.subList(startIndexForMonitor, Math.min(startIndexForMonitor + maxSize, monitorsSize));
                    this.customReportParams.monitorList = String.join(",", (CharSequence[])monitorsSubList.toArray(new String[0]));
                    // The graphs are drawn from perfMonitorsList, so it is cut to the same slice.
                    if (perfMonitorsList != null) {
                        // retainAll keeps the slice's order and drops monitors that were not in
                        // the original perf list.
                        this.customReportParams.perfMonitorsList = new ArrayList<String>(monitorsSubList);
                        this.customReportParams.perfMonitorsList.retainAll(perfMonitorsList);
                    }
                }
                // Marks the final task, so that its last chunk keeps the disclaimer.
                if (i == taskSize - 1) {
                    this.isLastQuery = true;
                }
                this.startLazyExport(itomCounter);
            }
            this.logger.fine("All Files are triggered and waiting for latch await");
            // Waits on the counter that addIntoPdfThread increments once per submitted generator,
            // and that each generator receives.
            itomCounter.await();
            this.logger.fine("latch waiting finished");
        } catch (Exception e) {
            this.logger.warning("Exception while statLazyLoadingExportProcess,Throwing exception Message " + e.getMessage());
            // Rethrown so that initReportBuilderExport logs the failure, sends the error message
            // and skips the merge.
            throw e;
        }
    }

    /**
     * Fetches the current slice and cuts it into chunks of at most maxGraphs (default 100, or
     * MAX_GRAPH_TO_RENDER_GRP_REP, which throws NumberFormatException if it is not numeric). For
     * example, 250 individual graphs give chunks starting at 0, 100 and 200 with sizes 100, 100
     * and 50. Only the third sets isLastPdf, since 250 - 200 = 50 ≤ 100. An empty result submits
     * nothing and leaves the counter unchanged.
     */
    public void startLazyExport(ITOMCounter latch) throws Exception {
        this.dataMap = this.getReportBuilderData();
        if (this.dataMap != null && !this.dataMap.isEmpty()) {
            int maxGraphs = 100;
            String maxGraphToRenderGrpRep = NmsUtil.getParameter("MAX_GRAPH_TO_RENDER_GRP_REP");
            if (maxGraphToRenderGrpRep != null) {
                maxGraphs = Integer.parseInt(maxGraphToRenderGrpRep);
            }
            if (this.customReportParams.graphReportType.equals("Individual")) {
                // "individualGraphs" must be present for "Individual" reports. Each chunk map
                // carries only that key, as a sub-list view of the fetched list.
                List allIndGraphs = (List) this.dataMap.get("individualGraphs");
                if (maxGraphs < allIndGraphs.size()) {
                    this.isLastPdf = false;
                    for (int i = 0; i < allIndGraphs.size(); i += maxGraphs) {
                        List allIndGraphsSubList = allIndGraphs.subList(i, Math.min(i + maxGraphs, allIndGraphs.size()));
                        Map newIntfMap = new HashMap();
                        newIntfMap.put("individualGraphs", allIndGraphsSubList);
                        if (allIndGraphs.size() - i <= maxGraphs) {
                            this.isLastPdf = true;
                        }
                        this.addIntoPdfThread(latch, newIntfMap);
                    }
                } else {
                    this.isLastPdf = true;
                    this.addIntoPdfThread(latch, this.dataMap);
                }
            } else if (maxGraphs < this.dataMap.size()) {
                this.isLastPdf = false;
                List keys = new ArrayList();
                keys.addAll(this.dataMap.keySet());
                for (int i = 0; i < this.dataMap.size(); i += maxGraphs) {
                    List keySubList = keys.subList(i, Math.min(i + maxGraphs, this.dataMap.size()));
                    Map newDataMap = new HashMap();
                    for (Object eachKey : keySubList) {
                        newDataMap.put(eachKey, this.dataMap.get(eachKey));
                    }
                    if (this.dataMap.size() - i <= maxGraphs) {
                        this.isLastPdf = true;
                    }
                    this.addIntoPdfThread(latch, newDataMap);
                }
            } else {
                this.isLastPdf = true;
                this.addIntoPdfThread(latch, this.dataMap);
            }
        } else {
            this.logger.info("Lazy Export : Report Builder data is empty for one Thread");
        }
    }

    /**
     * Chooses the header and disclaimer flags, attaches custom fields, and submits one rendering
     * task. When IGNORE_HEADERS_DISCLAIMER_PDF_GRP_REP is off, chunk 1 keeps the header filters,
     * the final chunk of the final slice keeps the disclaimer, and middle chunks drop both. So the
     * merged PDF shows each once. When there is only one chunk, the pdfIndex 1 branch wins and the
     * disclaimer is dropped.
     */
    public void addIntoPdfThread(ITOMCounter latch, Map pdfDataMap) throws Exception {
        Map addnlData = new HashMap();
        if (Boolean.parseBoolean(NmsUtil.getParameter("IGNORE_HEADERS_DISCLAIMER_PDF_GRP_REP"))) {
            addnlData.put("ignoreDisclaimer", true);
            addnlData.put("ignoreHeaderFilters", true);
        }
        String addDayXAxisGrpRep = NmsUtil.getParameter("ADD_DAY_X_AXIS_GRP_REP");
        if (addDayXAxisGrpRep != null && (this.customReportParams.timePeriod.equals("thismonth") || this.customReportParams.timePeriod.equals("Last_Month"))) {
            addnlData.put("addDayInXAxis", addDayXAxisGrpRep);
        }
        // Only the two suppression keys are checked here, so addDayInXAxis does not change which
        // branch runs.
        if (!addnlData.containsKey("ignoreHeaderFilters") && !addnlData.containsKey("ignoreDisclaimer")) {
            if (this.pdfIndex == 1) {
                addnlData.put("ignoreDisclaimer", true);
            } else if (this.isLastQuery && this.isLastPdf) {
                addnlData.put("ignoreHeaderFilters", true);
            } else {
                addnlData.put("ignoreDisclaimer", true);
                addnlData.put("ignoreHeaderFilters", true);
            }
        }
        // The category test is against lowercase "device". Values are queried again for every
        // chunk, and each graph is matched the same way as in initReportBuilderExport.
        if (Boolean.parseBoolean(NmsUtil.getParameter("ENABLE_CUSTOM_FIELDS_IN_REPORT_BUILDER")) && !"device".equals(this.customReportParams.reportCategory)) {
            if (this.customFieldDef == null || this.customFieldDef.isEmpty()) {
                this.loadCustomFieldsCache();
            }
            String customFieldsList = NmsUtil.getParameter("CUSTOM_FIELDS_LIST");
            if (customFieldsList != null) {
                String[] customFields = customFieldsList.split(",");
                List<String> customFieldNames = new ArrayList<String>();
                for (String eachCustomField : customFields) {
                    if (this.customFieldDef.containsKey(eachCustomField)) {
                        customFieldNames.add(this.customFieldDef.get(eachCustomField).toString());
                    }
                }
                Map intfCustomFieldValues = this.getIntfCustomFieldValues(customFieldNames);
                if (pdfDataMap != null && !pdfDataMap.isEmpty() && pdfDataMap.containsKey("individualGraphs")) {
                    List<Map> indGraphs = (List<Map>) pdfDataMap.get("individualGraphs");
                    for (Map eachIndGraph : indGraphs) {
                        eachIndGraph.put("graphSerialNumber", this.graphSerialNumber);
                        ++this.graphSerialNumber;
                        Object interfaceName = eachIndGraph.get("intfMOName");
                        if (interfaceName == null) {
                            interfaceName = eachIndGraph.get("intfName");
                        }
                        if (interfaceName != null && intfCustomFieldValues.containsKey(interfaceName.toString())) {
                            eachIndGraph.put("customFields", intfCustomFieldValues.get(interfaceName));
                            eachIndGraph.put("customFieldNames", Arrays.asList(customFields));
                        } else {
                            List<Object> graphs = (List<Object>)eachIndGraph.get("graphs");
                            for (Object eachGr : graphs) {
                                Map eachGraph = (Map)eachGr;
                                if (interfaceName == null) {
                                    interfaceName = eachGraph.get("intfName").toString();
                                }
                                if (intfCustomFieldValues.containsKey(interfaceName.toString())) {
                                    eachIndGraph.put("customFields", intfCustomFieldValues.get(interfaceName));
                                    eachIndGraph.put("customFieldNames", Arrays.asList(customFields));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The generator receives the merger, the counter, the flags and its own index. pdfIndex
        // rises after each submission, so every chunk gets a distinct 1-based position.
        ReportBuilderPDFGenerator pdfGen = new ReportBuilderPDFGenerator(pdfDataMap, this.customReportParams, this.pdfMerger, latch, addnlData);
        pdfGen.setPdfIndex(this.pdfIndex);
        this.pdfGenerator.submit(pdfGen);
        ++this.pdfIndex;
        latch.incrementCounter();
    }

    /**
     * Pushes {"downloadAdvancedReport": {fileName, type, reportType}} to the export session under
     * the "exportAdvancedReport" module. On success it marks fileName.type for deletion when the
     * JVM exits. Failures are logged and never thrown.
     */
    protected void downloadReport(String fileName, String type) {
        try {
            JSONObject downloadObj = new JSONObject();
            Map map = new HashMap();
            map.put("fileName", fileName);
            map.put("type", type);
            map.put("reportType", "Report Builder");
            downloadObj.put("downloadAdvancedReport", map);
            // The return value reports whether the push went out. Only the log line differs
            // between the two outcomes.
            boolean sentSuccess = PNSProvider.sendToSessionByModule(downloadObj.toString(), "exportAdvancedReport", this.rllo.getExportSessionId());
            if (sentSuccess) {
                this.logger.fine("Initiated Download for ::: " + fileName + "." + type);
                new File(fileName + "." + type).deleteOnExit();
            } else {
                this.logger.info("Report Builder :: Failed Download for ::: " + fileName + "." + type);
            }
        } catch (Exception e) {
            this.logger.warning("Exception occurred while initiating fileDownload for ReportBuilder");
            this.logger.throwing(e);
        }
    }

    /**
     * Sends the same envelope as downloadReport, but with a "message" entry instead of file
     * details. Failures are logged and never thrown.
     */
    protected void sendErrorMessage(String message) {
        try {
            JSONObject downloadObj = new JSONObject();
            Map map = new HashMap();
            map.put("message", message);
            downloadObj.put("downloadAdvancedReport", map);
            boolean sentSuccess = PNSProvider.sendToSessionByModule(downloadObj.toString(), "exportAdvancedReport", this.rllo.getExportSessionId());
            if (sentSuccess) {
                this.logger.fine("Error Message sent to UI ");
            } else {
                this.logger.fine("Report Builder :: Failed to send Error Message sent to UI ::: ");
            }
        } catch (Exception e) {
            this.logger.warning("Exception occurred while sendErrorMessage for ReportBuilder");
            this.logger.throwing(e);
        }
    }

    /**
     * Replaces both maps, then reads FIELDNAME and ALIASNAME for OBJECTTYPE 2 from
     * RelationshipTable joined to CustomFieldsDefinition and FieldsMetaData. A repeated key keeps
     * the last row. On an Exception the error is logged, resources are closed and the method
     * returns, leaving the maps empty or partly filled. A partly filled map is non-empty, so it is
     * not reloaded later.
     */
    public void loadCustomFieldsCache() {
        Connection con = null;
        DataSet ds = null;
        this.customFieldDef = new HashMap();
        this.customFieldNameVsAliasName = new HashMap();
        try {
            try {
                con = RelationalAPI.getInstance().getConnection();
                String fieldname;
                SelectQuery query = new SelectQueryImpl(new Table("RelationshipTable"));
                query.addJoin(new Join("RelationshipTable", "CustomFieldsDefinition", new String[]{"CUSTOMFIELDID"}, new String[]{"CUSTOMFIELDID"}, 2));
                query.addJoin(new Join("RelationshipTable", "FieldsMetaData", new String[]{"ID"}, new String[]{"ID"}, 2));
                query.setCriteria(new Criteria(new Column("CustomFieldsDefinition", "OBJECTTYPE"), Integer.valueOf(2), 0));
                query.addSelectColumn(new Column("CustomFieldsDefinition", "FIELDNAME"));
                query.addSelectColumn(new Column("FieldsMetaData", "ALIASNAME"));
                ds = RelationalAPI.getInstance().executeQuery(query, con);
                while (ds.next()) {
                    fieldname = ds.getAsString("FIELDNAME");
                    String aliasname = ds.getAsString("ALIASNAME");
                    this.customFieldDef.put(fieldname, aliasname);
                    this.customFieldNameVsAliasName.put(aliasname, fieldname);
                }
            }
            catch (Exception e) {
                this.logger.warning("Exception in loadCustomFieldsCache");
                this.logger.throwing(e);
                // Close failures are rethrown as RuntimeException. A ResultSet close failure
                // therefore skips the connection close that follows it.
                if (ds != null) {
                    try {
                        ds.close();
                    }
                    catch (SQLException e2) {
                        throw new RuntimeException(e2);
                    }
                }
                if (con != null) {
                    try {
                        con.close();
                    }
                    catch (SQLException e2) {
                        throw new RuntimeException(e2);
                    }
                }
                return;
            }
        }
        catch (Throwable raw) {
            if (ds != null) {
                try {
                    ds.close();
                }
                catch (SQLException e3) {
                    throw new RuntimeException(e3);
                }
            }
            if (con != null) {
                try {
                    con.close();
                }
                catch (SQLException e3) {
                    throw new RuntimeException(e3);
                }
            }
            throw raw;
        }
        // Normal completion closes the data set first and then the connection.
        if (ds != null) {
            try {
                ds.close();
            }
            catch (SQLException e4) {
                throw new RuntimeException(e4);
            }
        }
        if (con != null) {
            try {
                con.close();
            }
            catch (SQLException e4) {
                throw new RuntimeException(e4);
            }
        }
    }

    /**
     * Same query and cleanup as loadCustomFieldsCache, but for OBJECTTYPE 1. It fills only
     * devCustomFieldDef and leaves the reverse map untouched.
     */
    public void loadCustomFieldsCacheForDevices() {
        Connection con = null;
        DataSet ds = null;
        this.devCustomFieldDef = new HashMap();
        try {
            try {
                con = RelationalAPI.getInstance().getConnection();
                String fieldname;
                SelectQuery query = new SelectQueryImpl(new Table("RelationshipTable"));
                query.addJoin(new Join("RelationshipTable", "CustomFieldsDefinition", new String[]{"CUSTOMFIELDID"}, new String[]{"CUSTOMFIELDID"}, 2));
                query.addJoin(new Join("RelationshipTable", "FieldsMetaData", new String[]{"ID"}, new String[]{"ID"}, 2));
                query.setCriteria(new Criteria(new Column("CustomFieldsDefinition", "OBJECTTYPE"), Integer.valueOf(1), 0));
                query.addSelectColumn(new Column("CustomFieldsDefinition", "FIELDNAME"));
                query.addSelectColumn(new Column("FieldsMetaData", "ALIASNAME"));
                ds = RelationalAPI.getInstance().executeQuery(query, con);
                while (ds.next()) {
                    fieldname = ds.getAsString("FIELDNAME");
                    String aliasname = ds.getAsString("ALIASNAME");
                    this.devCustomFieldDef.put(fieldname, aliasname);
                }
            }
            catch (Exception e) {
                this.logger.warning("Exception in loadCustomFieldsCache");
                this.logger.throwing(e);
                if (ds != null) {
                    try {
                        ds.close();
                    }
                    catch (SQLException e2) {
                        throw new RuntimeException(e2);
                    }
                }
                if (con != null) {
                    try {
                        con.close();
                    }
                    catch (SQLException e2) {
                        throw new RuntimeException(e2);
                    }
                }
                return;
            }
        }
        catch (Throwable raw) {
            if (ds != null) {
                try {
                    ds.close();
                }
                catch (SQLException e3) {
                    throw new RuntimeException(e3);
                }
            }
            if (con != null) {
                try {
                    con.close();
                }
                catch (SQLException e3) {
                    throw new RuntimeException(e3);
                }
            }
            throw raw;
        }
        if (ds != null) {
            try {
                ds.close();
            }
            catch (SQLException e4) {
                throw new RuntimeException(e4);
            }
        }
        if (con != null) {
            try {
                con.close();
            }
            catch (SQLException e4) {
                throw new RuntimeException(e4);
            }
        }
    }

    /**
     * Builds "SELECT DEVICENAME,<cols> FROM CustomFieldsForInterfaces INNER JOIN ManagedObject ...
     * WHERE MOID IN (<criteria>)"; for example, [A, B] gives "SELECT DEVICENAME,A,B FROM ...". It
     * returns interface name mapped to an ordered map of field name to value, skipping null
     * values. Interfaces whose fields are all null are absent. On failure it returns whatever was
     * collected so far.
     */
    public LinkedHashMap getIntfCustomFieldValues(List<String> fieldNames) {
        LinkedHashMap interfaceCFsData = new LinkedHashMap();
        Connection con = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String fieldValue;
        try {
            try {
                StringBuffer query = new StringBuffer("SELECT DEVICENAME,");
                for (String fieldName : fieldNames) {
                    query.append(fieldName);
                    query.append(",");
                }
                // Replaces the trailing comma. With an empty list, this removes the comma after
                // DEVICENAME and the query selects only DEVICENAME.
                query.replace(query.length() - 1, query.length(), " FROM CustomFieldsForInterfaces INNER JOIN ManagedObject MO ON MO.NAME = DEVICENAME WHERE MOID IN (");
                GraphicalReportQueryProvider queryProvider = new GraphicalReportQueryProvider(this.customReportParams);
                List<String> psTypes = new ArrayList<String>();
                List<String> psValues = new ArrayList<String>();
                // The criteria text has placeholders whose types and values are collected into
                // psTypes and psValues, then bound by ReportBuilder.setPSValues.
                String criteria = queryProvider.getCriteria("interfaces", psTypes, psValues);
                query.append(criteria);
                query.append(")");
                this.logger.fine("Query for Interface custom fields " + query.toString());
                con = RelationalAPI.getInstance().getConnection();
                ps = con.prepareStatement(query.toString());
                ReportBuilder rb = new ReportBuilder();
                rb.setPSValues(ps, psTypes, psValues);
                rs = ps.executeQuery();
                while (rs.next()) {
                    String interfaceMOName = rs.getString("DEVICENAME");
                    for (String fieldName : fieldNames) {
                        fieldValue = rs.getString(fieldName);
                        // Requires customFieldNameVsAliasName to be loaded. A missing entry throws
                        // NullPointerException into the catch block, which returns the partial
                        // map.
                        String aliasName = this.customFieldNameVsAliasName.get(fieldName).toString();
                        if (fieldValue != null) {
                            // Several rows with the same DEVICENAME merge into one entry, and
                            // later values overwrite earlier ones for the same field.
                            if (interfaceCFsData.containsKey(interfaceMOName)) {
                                ((LinkedHashMap)interfaceCFsData.get(interfaceMOName)).put(aliasName, fieldValue);
                            } else {
                                LinkedHashMap cfData = new LinkedHashMap();
                                cfData.put(aliasName, fieldValue);
                                interfaceCFsData.put(interfaceMOName, cfData);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                this.logger.warning("Exception while fetching customfield values for interfaces to add in Report Builder Export");
                this.logger.throwing(e);
                if (rs != null) {
                    try {
                        rs.close();
                    }
                    catch (SQLException e2) {
                        throw new RuntimeException(e2);
                    }
                }
                if (ps != null) {
                    try {
                        ps.close();
                    }
                    catch (SQLException e2) {
                        throw new RuntimeException(e2);
                    }
                }
                if (con != null) {
                    try {
                        con.close();
                    }
                    catch (SQLException e2) {
                        throw new RuntimeException(e2);
                    }
                }
                return interfaceCFsData;
            }
        }
        catch (Throwable raw) {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (SQLException e3) {
                    throw new RuntimeException(e3);
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                }
                catch (SQLException e3) {
                    throw new RuntimeException(e3);
                }
            }
            if (con != null) {
                try {
                    con.close();
                }
                catch (SQLException e3) {
                    throw new RuntimeException(e3);
                }
            }
            throw raw;
        }
        if (rs != null) {
            try {
                rs.close();
            }
            catch (SQLException e4) {
                throw new RuntimeException(e4);
            }
        }
        if (ps != null) {
            try {
                ps.close();
            }
            catch (SQLException e4) {
                throw new RuntimeException(e4);
            }
        }
        if (con != null) {
            try {
                con.close();
            }
            catch (SQLException dbAccess) {
                throw new RuntimeException(dbAccess);
            }
        }
        return interfaceCFsData;
    }

}
