/*
 * Runs the generation of one advanced report, either by sending an on-demand request to probes or
 * by building an inventory report directly. On the probe path, startReportGeneration reads the
 * report's criteria JSON and turns probe display-name filters into probe names and ManagedObject
 * or OpManagerObject filters into filter objects. It then starts a probe request, stores a
 * request-to-report mapping row, and sends each probe a builder carrying the time range, monitors
 * and filters. Last, it schedules a one-shot checker after the default timeout. parseTimeFilters
 * fills the monitor lists, the filter lists and the shared params that the per-probe loop then
 * reads. Failures go through setReportFailedMessage, which records status, logs, drops the cache
 * entry and cleans up the request.
 */
package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.server.advancedreports.AdvReportsConstants;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsDataStore;
import com.calvodex.opmanager.server.advancedreports.Module;
import com.calvodex.opmanager.server.util.BusinessHoursInReport;
import com.me.opmanager.itomee.OpmeeHandler;
import com.me.opmanager.itomee.ProbeRequestGenerator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance serves one report; run() logs the report name and calls startReportGeneration, so
 * the whole generation happens on whatever thread runs this Runnable.
 */
public class OnDemandReportInitiator implements Runnable {
    
    private long reportId;
    private int advRepModuleId;
    private OnDemandReportUtil odRepUtil;
    private ReportsLogHandler logHandler;
    protected CustomReportParams customReportParams;
    
    /**
     * Filled by parseTimeFilters from selectedColumns keys "1000", "1001" and "1002"; each builder
     * only receives a list when it is non-null and non-empty.
     */
    private Set<String> perfMonitorsList = new HashSet<String>();
    private List<String> availMonitorsList, perfGroupIds;
    /**
     * Parallel lists: each availability filter adds "AVAILABILITY" to filterTypes and its value to
     * filterValues at the same index; parseTimeFilters replaces both lists on every call.
     */
    private LinkedList<String> filterTypes = new LinkedList<String>(),filterValues = new LinkedList<String>();
    /**
     * Keyed by "ManagedObject" or "OpManagerObject"; filled once before the probe loop, and the
     * same map instance is handed to every probe's builder.
     */
    Map<String, List<OnDemandReportFilterObject>> filtersMap = new HashMap<String, List<OnDemandReportFilterObject>>();
    
    /**
     * One ReportParams shared by every builder; each parseTimeFilters call replaces its
     * parameterMap and rewrites its time fields.
     */
    ReportParams params = new ReportParams();
    private ReportsLogger logger = new ReportsLogger(OnDemandReportInitiator.class.getName());
    private OnDemandReportsCache reportCache;
    
    /**
     * Copied from the report cache in the constructor; value 1 makes status changes and down
     * probes get pushed to the UI.
     */
    private int generationType=-1;
    
    /**
     * reportID and the "moduleId" entry must parse as numbers or a NumberFormatException escapes
     * the constructor; the cache entry for reportId is used without a null check.
     */
    public OnDemandReportInitiator(CustomReportParams customReportParams){
        reportId = Long.parseLong(customReportParams.reportID);
        this.customReportParams = customReportParams;
        advRepModuleId = Integer.parseInt(customReportParams.advancedReportsData.get("moduleId").toString());
        odRepUtil = OnDemandReportUtil.getInstance();
        reportCache = odRepUtil.getReportCache(reportId);
        logHandler = ReportsLogHandler.getInstance();
        generationType = reportCache.getGenerationType();
    }

    public void startReportGeneration () {
        // Stays -1 until a probe request is started, so a failure before then reaches
        // setReportFailedMessage with -1.
        long requestId=-1;
        try{
            if(odRepUtil.isOnDemandRequest(customReportParams)){
                odRepUtil.addReportStatus(reportId,1L,System.currentTimeMillis());
                if(generationType==1) {
                    odRepUtil.sendReportStatusToUI(1L, reportId);
                }
                List<String> probeNames = new ArrayList<String>();
                JSONObject filters = new JSONObject(customReportParams.advancedReportsData.get("criteria").toString());
                // Any DISPLAYNAME filter clears this, even one whose name cannot be resolved; if
                // every named probe is unknown, probeNames stays empty and the all-probes list is
                // not used.
                boolean allProbes = true;
                if(filters.has("filters")){
                    JSONObject allInventoryFilters = (JSONObject) filters.get("filters");
                    if (allInventoryFilters.has(AdvReportsConstants.PROBEDETAILS_COMPONENT.toString())){
                        JSONArray probeFilters = (JSONArray) allInventoryFilters.get(AdvReportsConstants.PROBEDETAILS_COMPONENT.toString());
                        for (int i=0; i<probeFilters.length(); i++){
                            JSONObject eachFilter = probeFilters.getJSONObject(i);
                            String columnName = eachFilter.get("columnName").toString(),
                            probeDisplayName = eachFilter.getString("value");
                            // Probe filters on any other column are ignored.
                            if(columnName.equals("DISPLAYNAME")){
                                String probeNameFromDisplayName = OpmeeHandler.getInstance().getProbeNameFromDisplayName(probeDisplayName);
                                if (probeNameFromDisplayName != null) {
                                    probeNames.add(probeNameFromDisplayName);
                                }else {
                                    logger.info("Probe name specified in Filter is not available, Specified Probe Name is : " + probeDisplayName);
                                    String message = MessageFormat.format(NmsUtil.GetString("opmanager.advreports.probeNotAvailable"), probeDisplayName);
                                    ReportsLogHandler.getInstance().addLogEntry(reportId, CustomReportUtil.advReportType, message, "ERROR");
                                    reportCache.setPartiallyGenerated(true);
                                }
                                allProbes =false;
                            }
                        }
                    }
                    // Column types for both inventory components come from module 1's data,
                    // whatever advRepModuleId is.
                    Module devicesModuleData = AdvancedReportsDataStore.getInstance().getModuleData(1);
                    if(allInventoryFilters.has(AdvReportsConstants.MANAGEDOBJECT_COMPONENT.toString())){
                        JSONArray managedObjectFilters = (JSONArray) allInventoryFilters.get(AdvReportsConstants.MANAGEDOBJECT_COMPONENT.toString());
                        for (int i=0; i<managedObjectFilters.length(); i++){
                            JSONObject eachFilter = managedObjectFilters.getJSONObject(i);
                            String columnName = eachFilter.getString("columnName");
                            String operator = eachFilter.getString("operator");
                            String columnType = devicesModuleData.componentData.get(AdvReportsConstants.MANAGEDOBJECT_COMPONENT).inventoryData.get(columnName).columnType;
                            OnDemandReportFilterObject filterObject = new OnDemandReportFilterObject(columnName, eachFilter.getString("value"), "ManagedObject", columnType, operator);
                            // Filters are grouped per component; the list is created on the first
                            // filter and appended to afterwards.
                            if(filtersMap.containsKey("ManagedObject")){
                                filtersMap.get("ManagedObject").add(filterObject);
                            } else {
                                List<OnDemandReportFilterObject> filterObjects = new ArrayList<OnDemandReportFilterObject>();
                                filterObjects.add(filterObject);
                                filtersMap.put("ManagedObject", filterObjects);
                            }
                        }
                    }
                    // OpManagerObject filters are honored only when the report's module id is 1;
                    // otherwise they are skipped.
                    if (allInventoryFilters.has(AdvReportsConstants.OPMANAGEROBJECT_COMPONENTID.toString()) && advRepModuleId==1) {
                        JSONArray opManagerObjectFilters = (JSONArray) allInventoryFilters.get(AdvReportsConstants.OPMANAGEROBJECT_COMPONENTID.toString());
                        for (int i=0; i<opManagerObjectFilters.length(); i++){
                            JSONObject eachFilter = opManagerObjectFilters.getJSONObject(i);
                            String columnName = eachFilter.getString("columnName");
                            String columnType = devicesModuleData.componentData.get(AdvReportsConstants.OPMANAGEROBJECT_COMPONENTID).inventoryData.get(columnName).columnType;
                            String operator = eachFilter.getString("operator");
                            OnDemandReportFilterObject filterObject = new OnDemandReportFilterObject(columnName, eachFilter.getString("value"), "OpManagerObject", columnType, operator);
                            if(filtersMap.containsKey("OpManagerObject")){
                                filtersMap.get("OpManagerObject").add(filterObject);
                            } else {
                                List<OnDemandReportFilterObject> filterObjects = new ArrayList<OnDemandReportFilterObject>();
                                filterObjects.add(filterObject);
                                filtersMap.put("OpManagerObject", filterObjects);
                            }
                        }
                    }
                }
                // Parsed once here but read again inside parseTimeFilters for every probe.
                JSONObject selectedColumnsData = new JSONObject(customReportParams.advancedReportsData.get("selectedColumns").toString());
                if (allProbes) {
                    probeNames.addAll(OpmeeHandler.getInstance().getAllProbeNames());
                }
                // startRequestGeneration returns either a request id or one of the two error
                // constants checked below, each of which ends generation after recording failure.
                ProbeRequestGenerator generator = new ProbeRequestGenerator(28L, probeNames);
                requestId = generator.startRequestGeneration();
                if (requestId == ProbeRequestConstants.INTERNAL_ERROR) {
                    setReportFailedMessage(requestId, "opmanager.advreports.internalError");
                    return;
                }
                if (requestId == ProbeRequestConstants.ALL_PROBES_DOWN) {
                    setReportFailedMessage(requestId, "opmanager.advreports.allProbesDown");
                    return;
                }
                // The REPORTTOREQUESTMAPPING row linking requestId to reportId is written to the
                // database before any probe is sent the request.
                DataObject dataObject = new WritableDataObject();
                mapRequestToReportId(dataObject, requestId, reportId);
                DataAccess.update(dataObject);
                Map<String, Long> allProbeRequestIds = generator.getAllProbeRequestIds();
                // The probes expected to respond and the loop below both use
                // generator.getProbeNames(); down probes are reported separately.
                reportCache.setProbesToRespond(generator.getProbeNames());
                List<String> downProbes = generator.getDownProbes();
                for (String eachSelectedProbe : generator.getProbeNames()) {
                    // Every probe shares requestId but gets its own probe request id from the
                    // generator's map.
                    long probeRequestId = allProbeRequestIds.get(eachSelectedProbe);
                    OnDemandReportBuilder onDemandReportBuilder = new OnDemandReportBuilder(reportId, requestId, probeRequestId, 1, params);
                    // Called per probe, so availability filter lists are rebuilt rather than
                    // accumulating duplicates across probes, and params is reset before each
                    // builder gets it.
                    parseTimeFilters(filters, selectedColumnsData, onDemandReportBuilder);
                    if (availMonitorsList != null && !availMonitorsList.isEmpty()) {
                        onDemandReportBuilder.setAvailabilityMonitors(availMonitorsList);
                    }
                    if (perfMonitorsList != null && !perfMonitorsList.isEmpty()) {
                        onDemandReportBuilder.setPerformanceMonitors(perfMonitorsList);
                        // Module id 2 flags interface monitors, but only when performance monitors
                        // were selected.
                        if (advRepModuleId == 2) {
                            onDemandReportBuilder.setInterfaceMonitorsSelected(true);
                        }
                    }
                    if (perfGroupIds != null && !perfGroupIds.isEmpty()) {
                        onDemandReportBuilder.setPerfGroupIds(perfGroupIds);
                    }
                    if (filterTypes != null && filterValues != null && !filterTypes.isEmpty() && !filterValues.isEmpty()) {
                        onDemandReportBuilder.setFilterTypes(filterTypes);
                        onDemandReportBuilder.setFilterValues(filterValues);
                    }
                    if (filtersMap != null && !filtersMap.isEmpty()) {
                        onDemandReportBuilder.setInventoryFilters(filtersMap);
                    }
                    onDemandReportBuilder.setAdvancedReportsModuleId(advRepModuleId);
                    generator.sendObjectToProbes(eachSelectedProbe, onDemandReportBuilder);
                }
                // Down probes mark the report partial; with generationType 1 they are also pushed
                // to the UI.
                if (downProbes != null && !downProbes.isEmpty()) {
                    if(generationType==1){
                        odRepUtil.sendProbeDownMessageToUI(reportId,downProbes);
                    }
                    reportCache.setPartiallyGenerated(true);
                    StringBuffer allProbeNames = new StringBuffer();
                    for (String eachDownProbe : downProbes) {
                        allProbeNames.append(eachDownProbe);
                        allProbeNames.append(",");
                    }
                    // Names are joined with trailing commas and the last one is cut: downProbes
                    // [p1, p2] builds "p1,p2," and yields "p1,p2"; the emptiness check above keeps
                    // the cut from running on an empty buffer.
                    String message = MessageFormat.format(NmsUtil.GetString("opmanager.advreports.probesDownMessage"), allProbeNames.replace(allProbeNames.length() - 1, allProbeNames.length(), "").toString(), customReportParams.reportName);
                    // Generation type is read again from the cache; type 3 prefixes the message
                    // with the scheduled-reports label.
                    if (reportCache.getGenerationType() == 3) {
                        message = NmsUtil.GetString("webclient.module.pii.scheduledReports")
                                + " - " + message;
                    }
                    logHandler.addLogEntry(reportId, CustomReportUtil.advReportType, message, "ERROR");
                }
                // Schedule a check for probe responses once the default timeout elapses
                String threadName = "ODReport_" + reportId + "_" + requestId;
                // One single-thread scheduler per request, named like ODReport_5_12 for report 5
                // and request 12, runs the checker once at now plus DEFAULT_TIMEOUT and is kept in
                // the util's cache.
                Scheduler scheduler = Scheduler.createScheduler(threadName, 1);
                scheduler.start();
                OnDemandReportChecker reportChecker = new OnDemandReportChecker(requestId, reportId);
                long timeToCheck = System.currentTimeMillis() + ProbeRequestConstants.DEFAULT_TIMEOUT;
                scheduler.scheduleTask(reportChecker, timeToCheck);
                odRepUtil.addSchedulerToCache(scheduler);
            }else {
                generateInventoryReport();
            }
        }catch(Exception e){
            try {
                // Nested try so that a failure while recording the failure is logged without
                // hiding the original exception, which is logged next.
                setReportFailedMessage(requestId, "opmanager.advreports.internalError");
            } catch(Exception exception) {logger.throwing(exception);}
            logger.warning("Exception in startReportGeneration, Message : "  + e.getMessage());
            logger.throwing(e);
        }
    }
    
    /**
     * The non-probe path records status 1, notifies the UI for generation type 1, then builds the
     * report with request id -1.
     */
    private void generateInventoryReport() throws Exception {
        odRepUtil.addReportStatus(reportId,1L,System.currentTimeMillis());
        if(generationType==1) {
            odRepUtil.sendReportStatusToUI(1L, reportId);
        }
        OnDemandReportUtil.getInstance().generateReport(reportId,-1L);
    }
    
    /**
     * Only adds the row to dataObject; the caller must pass it to DataAccess.update for it to be
     * stored.
     */
    private void mapRequestToReportId(DataObject dataObject, Object requestId, long reportId) throws Exception {
        Row reportToRequestMappingRow = new Row("REPORTTOREQUESTMAPPING");
        reportToRequestMappingRow.set("REQUESTID", requestId);
        reportToRequestMappingRow.set("REPORTID", reportId);
        dataObject.addRow(reportToRequestMappingRow);
    }
        
    /**
     * Rewrites the monitor lists, filter lists and params from the criteria and selected columns,
     * and sets business-hour data on the given builder.
     */
    private void parseTimeFilters(JSONObject filters,JSONObject selectedColumnData,OnDemandReportBuilder odReportBuilder)throws Exception{
        availMonitorsList = new ArrayList<String>();
        filterTypes = new LinkedList<String>();
        filterValues = new LinkedList<String>();
        // perfMonitorsList and perfGroupIds are replaced only when their key is present, so
        // otherwise they keep whatever they held before.
        if(selectedColumnData.has("1000")) {
            perfMonitorsList = new HashSet<String>(APIUtil.getInstance().JSONArrayToList( (JSONArray)selectedColumnData.get("1000")));
        }
        if(selectedColumnData.has("1001")) {
            availMonitorsList = APIUtil.getInstance().JSONArrayToList( (JSONArray)selectedColumnData.get("1001"));
        }
        if(selectedColumnData.has("1002")) {
            perfGroupIds = APIUtil.getInstance().JSONArrayToList((JSONArray)selectedColumnData.get("1002"));
        }
        
        // timePeriod must exist; a missing key throws a JSONException that startReportGeneration
        // turns into an internal-error failure.
        String timePeriod =  filters.get("timePeriod").toString();
        String timeWindow = null;
        if(filters.has("timeWindow")){
            timeWindow =  filters.get("timeWindow").toString();
        }
        params.parameterMap = new HashMap();
        if(filters.has("excludedDays")){
            params.parameterMap.put("excludedDays",filters.get("excludedDays"));
        }
        // The time object is initialized before start and end times are written into it.
        params.initializeTimeObject();
        // A custom period combines each date string with its hour string; any other period is
        // resolved by ReportUtil.getDates into StartTime and EndTime values.
        if("custom".equals(timePeriod)){
            java.util.Date dt1=ReportUtil.getInstance().parseAndSetDateWithHour(new Date(), filters.get("startDate").toString() , filters.get("startHour").toString());
            java.util.Date dt2=ReportUtil.getInstance().parseAndSetDateWithHour(new Date(), filters.get("endDate").toString() , filters.get("endHour").toString());
            params.time.startTime = dt1.getTime();
            params.time.endTime = dt2.getTime();
        }else{
            Map timeMap = ReportUtil.getInstance().getDates(timePeriod);
            params.time.startTime = new Long(timeMap.get("StartTime").toString());
            params.time.endTime = new Long(timeMap.get("EndTime").toString());
        }
        
        // Window "9-17" gives startHour 9 and endHour 17; an empty window or "0-24" means the
        // whole day. A set window takes precedence over a business rule, which takes precedence
        // over excludedDays in this chain.
        if(timeWindow!=null && !timeWindow.equals("") && !timeWindow.equals("0-24")){
            try{
            	Integer.parseInt(timeWindow.substring(0, timeWindow.indexOf("-")));
            }catch (Exception ex) {
            	ex.printStackTrace();
            }
            params.time.timeWindow = true;
            params.time.startHour = Integer.parseInt(timeWindow.substring(0, timeWindow.indexOf("-")));
            params.time.endHour = Integer.parseInt(timeWindow.substring(timeWindow.indexOf("-") + 1));
            
        }
        else if(filters.has("businessRuleID")){
            // A business rule marks the params as business-hour based and gives the builder the
            // rule's "timeSettings" map.
            params.parameterMap.put("isBusinessHour","true");
            params.businessRuleID =  filters.get("businessRuleID").toString();
            odReportBuilder.setBusinessHourFilterExist(true);
            Map<String,String> bhRuleConfig = (Map) BusinessHoursInReport.getBusinessRuleDetails(params.businessRuleID).get("timeSettings");
            odReportBuilder.setBusinessHourRuleConfig(bhRuleConfig);
        }else if(filters.has("excludedDays")){
        	params.parameterMap.put("excludedDays", filters.get("excludedDays"));
        }

        // With hasAvailability "true", "Availability" is added to the monitors once, and the
        // nested "filters" object must hold a "1001" array or a JSON exception is thrown.
        if (filters.has("hasAvailability") && filters.get("hasAvailability").toString().equals("true")) {
            if (availMonitorsList != null && !availMonitorsList.contains("Availability")) {
                availMonitorsList.add("Availability");
            }
            JSONObject criteriaObjects = (JSONObject) filters.get("filters");
            JSONArray availFilters = (JSONArray) criteriaObjects.get("1001");
            for (int i = 0; i < availFilters.length(); i++) {
                JSONObject eachAvailFilter = (JSONObject) availFilters.get(i);
                filterTypes.add("AVAILABILITY");
                filterValues.add(eachAvailFilter.get("value").toString());
            }
        }
        // Module id 2 marks the params as interface-based for every probe.
        if(advRepModuleId == 2) {
            params.isIntf = true;
        }
    }
    
    /**
     * Order matters: status 3 is recorded and sent to the UI, the error is logged, then the report
     * leaves the cache and the request is cleaned up.
     */
    private void setReportFailedMessage(long requestId,String messageKey)throws Exception{
        odRepUtil.addReportStatus(reportId,3L,System.currentTimeMillis());
        if(generationType==1) {
            odRepUtil.sendReportStatusToUI(3L, reportId);
        }
        String message = NmsUtil.GetString(messageKey);
        if (reportCache.getGenerationType() == 3) {
            message = NmsUtil.GetString("webclient.module.pii.scheduledReports") + " - " + message;
        }
        logHandler.addLogEntry(reportId,CustomReportUtil.advReportType,message,"ERROR");
        odRepUtil.deleteFromCache(reportId);
        odRepUtil.cleanUpRequest(requestId);
    }

    /**
     * Entry point when run on a thread; it only logs and delegates, so errors are handled inside
     * startReportGeneration.
     */
    @Override
    public void run() {
        logger.info("OnDemand Report Generation Triggered for reportName : " + customReportParams.reportName);
        startReportGeneration();
    }

}
