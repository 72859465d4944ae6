/*
 * Produces the files for one scheduled run: reads the schedule's properties, writes each report
 * queued on the task as a PDF or an XLSX sheet in a per-run directory, then sends the result and
 * moves the schedule on. scheduleAdvancedReport loops until the task is empty, reusing the
 * inherited sxssf, tempFileName and pdfToMerge state. createFileAndSetAttributes builds up the
 * file list and total size on the ScheduleReports object, which sendAndUpdateSchedule later hands
 * to sendType. Query reports are filled by getQueryData from the stored query and the schedule's
 * saved filters.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.ScheduleReports.ScheduleReports;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.util.PersistLogs;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.lazyloading.ReportLazyLoadingTask;
import com.calvodex.opmanager.server.lazyloading.SXSSFStream;
import com.calvodex.opmanager.server.queryreports.QueryParams;
import com.calvodex.opmanager.server.queryreports.QueryUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AdvancedReportScheduler extends AdvancedReportExportHelper{
	
	private ReportsLogger logger = new ReportsLogger(QueryUtil.class.getName());
	
	public AdvancedReportScheduler(ReportLazyLoadingTask rllo) throws Exception {
		super(rllo);
	}

	/**
	 * With an empty task, the properties come from the database by the task's id; otherwise they
	 * come from rllo.getReportToExport, which is called again for each later loop pass until
	 * rllo.isEmpty() is true.
	 */
	public void scheduleAdvancedReport() {
		try{
			Map schProps = null;
			if(rllo.isEmpty()){
				schProps = getSchduleReportProps(rllo.getReportId());
			} else {
				schProps = rllo.getReportToExport();
			}
			// Concatenation turns a missing key into the text "null" instead of throwing; e.g.
			// with no REPORTFORMAT the value is "null", which falls to the XLSX branch.
			String reportformat = schProps.get("REPORTFORMAT") + "";
			String reportName = schProps.get("REPORTNAMES") + "";
			String reportDescription = null;
			if(schProps.containsKey("DESCRIPTION")){
				reportDescription = schProps.get("DESCRIPTION") + "";
			}
			
			// The report kind defaults to advanced and only a TYPEID of 15 selects the query path;
			// it is decided once, from the first properties, and kept for every later report in
			// the loop.
			boolean isAdvReport = true;
			boolean isQueryReport = false;
			if (schProps.containsKey("TYPEID")) {
				int reptype = Integer.parseInt(schProps.get("TYPEID").toString());
				if (reptype == 15) {
					isAdvReport = false;
					isQueryReport = true;
				}
			}

			// Report details are looked up by report name, not by id.
			DataObject customReportDetails = CustomReportUtil.getInstance().getCustomReportDetails(reportName);
			CustomReportParams cusParams = new CustomReportParams();
			if(isAdvReport){				
				CustomReportUtil.getInstance().getcustomReportParams(cusParams,customReportDetails);
			}
			ScheduleReports schReports = new ScheduleReports();
			// Schedule object precedence: rllo.schReport with its file list reset to "", then a
			// ScheduleObject from the properties, else a new ScheduleReports.
			if(rllo.schReport != null){
				schReports = rllo.schReport;
				schReports.setfullFileNameforRep("");
			}else if(schProps.containsKey("ScheduleObject")){
				schReports = (ScheduleReports) schProps.get("ScheduleObject");
			}
			String proper = schReports.getProperDateFormat(rllo.getReportId());
			// Gives e.g. "<scheduleDir>Daily-<proper>" for SCHEDULENAME "Daily"; if checkLFI
			// rejects this path the method ends without writing, sending or updating the schedule.
			String dirName = scheduleReportDirectory + schProps.get("SCHEDULENAME") + "-" + proper;
			if(ReportUtil.getInstance().checkLFI(dirName, "Schedule Reports")){
				schReports.setDirName(dirName);
				File dfile = new File(dirName);
				if(!dfile.exists()) {
					dfile.mkdirs();		
				}
				// A do-while, so the report already loaded above is always handled; each later
				// pass finds schProps null and loads the next queued report.
				do{
					if(schProps == null){
						schProps = rllo.getReportToExport();
						reportName = schProps.get("REPORTNAMES") + "";
						if(schProps.containsKey("DESCRIPTION")){
							reportDescription = schProps.get("DESCRIPTION") + "";
						}
						customReportDetails = CustomReportUtil.getInstance().getCustomReportDetails(reportName);
						cusParams = new CustomReportParams();
						if(isAdvReport){				
							CustomReportUtil.getInstance().getcustomReportParams(cusParams,customReportDetails);
						}
					}
					// The schedule object's user id wins when set; otherwise USERID from the
					// properties is used.
					cusParams.userId = (schReports.getScheduleUserID() == null ) ? (Long) schProps.get("USERID") : schReports.getScheduleUserID();
					if("PDF".equalsIgnoreCase(reportformat)) {
						// Page numbering restarts at 1 for each PDF.
						pdfPageNumber = 1;
						if(cusParams.isDefaultAdvancedReport) {
				        	reportName = NmsUtil.GetString(reportName);
				        	reportDescription = NmsUtil.GetString(reportDescription);
				        }
						// E.g. "<dir>/Daily - CPU - <proper>.pdf".
						String fileName = dirName + File.separator + schProps.get("SCHEDULENAME") + " - " + reportName + " - " + proper +".pdf";
						tempFileName = new File(exportReportDirectory+"temp"+File.separator+System.currentTimeMillis()+".pdf").getAbsolutePath();
				    	initPDF(tempFileName, reportName, reportDescription);
				    	if(isAdvReport){
				    		// Unlike the export path, no user name is passed here.
				    		Map resultMap = new AdvancedReportsUtil().generateReport(cusParams,null,this);
				    		if(resultMap != null && resultMap.size() == 0) {
				    			writeRow(resultMap);
				    		}
				    	} else if (isQueryReport){
			    			Map resultMap = getQueryData(customReportDetails);
			    			// An ErrorMessage ends the whole run: the schedule time is advanced,
			    			// but nothing is sent and any remaining queued reports are skipped.
			    			if(resultMap.containsKey("ErrorMessage")){
	                            logger.info("QueryReportSchedule: Error in scheduling query report " + resultMap.get("ErrorMessage").toString());
	                            // the schedule still gets its next run time
	                            schReports.updateScheduleTime(rllo.getReportId());
	                            return;
	                        } else if(resultMap.containsKey("InfoMessage")){
	                        	writeRow(new HashMap());
	                        }
			    		} 
				    	// Merging and registering happen only when page parts were collected;
				    	// pdfToMerge is cleared so the next report starts with none.
				    	if(pdfToMerge != null && !pdfToMerge.isEmpty()){
			    			mergePDF(fileName);
			    			createFileAndSetAttributes(schReports, fileName);
			    			pdfToMerge.clear();
			    		}
				    }
					else {
						if(cusParams.isDefaultAdvancedReport) {
				        	reportName = NmsUtil.GetString(reportName);
				        	reportDescription = NmsUtil.GetString(reportDescription);
				        }
						String fileName = dirName + File.separator + schProps.get("SCHEDULENAME") + " - " + reportName + " - " + proper + ".xlsx";
			    		// Without merging, each report gets its own registered file and a new
			    		// workbook; with merging, the first report registers its file and later
			    		// ones reuse the first entry of the list, e.g. "a.xlsx," splits to
			    		// "a.xlsx".
			    		if(!rllo.isXLSMerge()){
			    			createFileAndSetAttributes(schReports, fileName);
			    			sxssf = new SXSSFStream(fileName);
			    		} else {
			    			tempFileName = schReports.getFullfileNameforRep();
			    			if(tempFileName == null || tempFileName.isEmpty()){
			    				createFileAndSetAttributes(schReports, fileName);
			    				tempFileName = fileName;
			    			} else {
			    				tempFileName = tempFileName.split(",")[0];
			    			}
						}
			    		currSheetName = reportName;
			    		// Names of 30 or more characters are cut to their first 29, e.g. a
			    		// 35-character name gives a 29-character sheet name.
			    		if (reportName.length() >= 30) {
			    			currSheetName = reportName.substring(0, 29);
			    			OpManagerLogger.printLog(4, "Report Name is more than 30 characters, hence trimming it while creating XLSX Sheet");
			    			OpManagerLogger.printLog(4, "Report Name :: " + reportName);
			    			OpManagerLogger.printLog(4, "Sheet Name :: " + currSheetName);
			    		}
			    		reportDescription = "Report Description : "+ ((reportDescription == null) ? "" : reportDescription);
			    		
			    		// In merge mode each report adds another sheet to the same workbook.
			    		sxssf.createSheet(currSheetName, NmsUtil.GetString("webclient.common.advancedReport"),"Report Name : "+reportName, reportDescription);
			    		
			    		if(isAdvReport){
				    		Map resultMap = new AdvancedReportsUtil().generateReport(cusParams,null,this);
				    		if(resultMap != null && resultMap.size() == 0) {
				    			writeRow(resultMap);				    		
				    		}
			    		} else if (isQueryReport){
			    			Map resultMap = getQueryData(customReportDetails);
			    			if(resultMap.containsKey("ErrorMessage")){
                                OpManagerLogger.printLog(1,"QueryReport: Error in scheduling query report "+ resultMap.get("ErrorMessage").toString());
                                schReports.updateScheduleTime(rllo.getReportId());
                                return;
                            } else if(resultMap.containsKey("InfoMessage")){
                            	writeRow(new HashMap());
                            }
			    		} 
			    		// Without merging, each workbook is written right away; in merge mode it
			    		// is written once after the loop to tempFileName.
			    		if(!rllo.isXLSMerge()){
			    			sxssf.generateXLSX(sxssf.getSxssfWB(), new File(fileName));
			    		}
				    }
					// Clearing these makes the next pass load the next report, while isAdvReport
					// and reportformat carry over unchanged.
					schProps = null;
					customReportDetails = null;
					reportDescription = null;
				}while(!rllo.isEmpty()); 
				if(rllo.isXLSMerge()){
					sxssf.generateXLSX(sxssf.getSxssfWB(), new File(tempFileName));
				}
				// Runs once after the loop, for all files produced in this run.
				sendAndUpdateSchedule(schReports);
			}
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "Exception occured while generating Advanced Reports for Schedulereports. ", ex);
		}
	}
	
	/**
	 * Joins the schedule's report types with its settings, schedule record and user mapping for
	 * one schedule id and copies the needed fields into a map. When several rows match, later rows
	 * overwrite the same keys, so the map holds the last row's values. Any failure is logged and
	 * the map is returned empty or partly filled.
	 */
	private Map getSchduleReportProps(long scheduleId){
		Map schProps = new HashMap();
		try{	
		SelectQuery advQuery = new SelectQueryImpl(new Table("ScheduleReportTypes"));
        advQuery.addJoin(new Join(new Table("ScheduleReportTypes"),new Table("ScheduleSettings"),new String[] { "SCHEDULEID" },new String[] { "SCHEDULEID" }, 2));
        advQuery.addJoin(new Join(new Table("ScheduleReportTypes"),new Table("ScheduleReports"),new String[] { "SCHEDULEID" },new String[] { "SCHEDULEID" }, 2));
        Criteria crit = new Criteria(new Column("ScheduleReportTypes", "SCHEDULEID"), new Column("SCHEDULETOUSERMAPPING", "SCHEDULEID"), 0);
        advQuery.addJoin(new Join("ScheduleReportTypes", "SCHEDULETOUSERMAPPING", crit, 2));
        advQuery.addSelectColumn(new Column("ScheduleReportTypes", "REPORTNAMES"));
        advQuery.addSelectColumn(new Column("ScheduleReportTypes", "SCHEDULEID"));
        advQuery.addSelectColumn(new Column("ScheduleSettings", "ReportFormat"));
        advQuery.addSelectColumn(new Column("ScheduleSettings", "SCHEDULEID"));        
        advQuery.addSelectColumn(new Column("ScheduleReports", "SCHEDULENAME"));
        advQuery.addSelectColumn(new Column("ScheduleReports", "DESCRIPTION"));
        advQuery.addSelectColumn(new Column("ScheduleReports", "SCHEDULEID"));
        advQuery.addSelectColumn(new Column("ScheduleReports", "TYPEID"));
        advQuery.addSelectColumn(new Column("SCHEDULETOUSERMAPPING", "SCHEDULEID"));
        advQuery.addSelectColumn(new Column("SCHEDULETOUSERMAPPING", "LAST_MODIFIED_USERID"));
        
        advQuery.setCriteria(new Criteria(new Column("ScheduleReportTypes", "SCHEDULEID"),Long.valueOf(scheduleId), 0));
		DataObject dataObj  = DataAccess.get(advQuery);
        Iterator<Row> iter = dataObj.getRows("ScheduleReportTypes");
        while(iter.hasNext()){
        	Row row = iter.next();
        	Row schSetting = dataObj.getRow("ScheduleSettings",row);
        	Row scheduleReports = dataObj.getRow("ScheduleReports",row);
        	Row scheduleUser = dataObj.getRow("SCHEDULETOUSERMAPPING",row);
        	schProps.put("REPORTFORMAT", schSetting.get("ReportFormat").toString());
        	schProps.put("REPORTNAMES", row.get("REPORTNAMES").toString());
        	schProps.put("SCHEDULENAME",scheduleReports.get("SCHEDULENAME"));
        	schProps.put("DESCRIPTION",scheduleReports.get("DESCRIPTION"));
        	schProps.put("TYPEID",scheduleReports.get("TYPEID"));
        	schProps.put("USERID", scheduleUser.get("LAST_MODIFIED_USERID"));
        }
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "Exception occured while getSchduleReportProps for Advanced Reports ", ex);
		}
		return schProps;
	}
	
	/**
	 * Order: send the files, log success, advance the schedule time, then set both updated flags;
	 * an exception at any step skips the later ones and is printed instead of rethrown.
	 */
	private void sendAndUpdateSchedule(ScheduleReports sch){
        try{
        	logger.fine("ScheduleReports-DEBUG, Send and update schedule, ScheduleId: "+rllo.getReportId());
        	sch.sendType(rllo.getReportId(),sch.getDirName(),sch.getFullfileNameforRep(),sch.getlengthofReportFiles());
            addAudit();
            sch.updateScheduleTime(rllo.getReportId());
            sch.setupdated(true);
            sch.setupdatedmonthly(true);
        }catch(Exception ex){
        	ex.printStackTrace();	
        }
    }
	
	private void addAudit()
    {
      new PersistLogs().addReportLog(rllo.getReportId(), "Report generated successfully");
    }
	
	/**
	 * Registers an output file: creates it empty if it is missing, puts its path at the front of
	 * the comma-separated list and adds its current length to the running total. E.g. list
	 * "a.pdf," with total 1000 plus a 500-byte "b.pdf" gives "b.pdf,a.pdf," and 1500. XLSX files
	 * are registered before they are written, so a new one adds 0. A rejected path throws, which
	 * ends the run through the caller's catch.
	 */
	private void createFileAndSetAttributes(ScheduleReports schReports, String fileName) throws Exception{
	    java.io.File file = new java.io.File(fileName);
	    if(ReportUtil.getInstance().checkLFI(fileName, "Schedule Reports")){
		    if(!file.exists()){
		        file.createNewFile();
		    }
		    String fullfile = fileName+","+schReports.getFullfileNameforRep();
		    schReports.setfullFileNameforRep(fullfile);
		    long filelength = file.length();
		    filelength += schReports.getlengthofReportFiles();
		    
		    //setting collective length of xls/pdf merged file till now, used for calculating size of total file
		    schReports.setlengthofReportFiles(filelength);
	    } else {
	    	throw new Exception("Cannot generate Schedule Reports for "+fileName+" due to LFI vulnerability");
	    }
    }
	
	/**
	 * Builds QueryParams marked as a schedule for this schedule id, loads the stored query of the
	 * report's ReportDefinition ID and runs it through QueryUtil with this scheduler as the row
	 * writer. Only Filters and timePeriod come from the schedule's saved JSON data; exceptions are
	 * logged and rethrown.
	 */
	public Map getQueryData(DataObject obj)	throws Exception {
		try {
			logger.fine("ScheduleReports-DEBUG:: QueryReportSchedule: Fetch data, scheduleId "+ rllo.getReportId());
			QueryParams queryParams = new QueryParams();
			queryParams.isSchedule = true;
			queryParams.scheduleId = rllo.getReportId(); 
			Row row = obj.getRow("ReportDefinition");
            String repID=row.get("ID").toString();
			Map queryData = QueryUtil.getInstance().getReportQueryBlock(repID);
			queryParams.query = queryData.get("query").toString();
			queryParams.previewquery = queryParams.query;
			String userFilters = "";

			JSONObject filterData = QueryUtil.getInstance().getScheduleAddnlData(queryParams.scheduleId);
			String[] requestParams = { "Filters", "timePeriod" };
			for (int i = 0; i < requestParams.length; i++) {
				// Keys missing from the saved data leave timePeriod at its default and userFilters
				// as "".
				if (filterData.keySet().contains(requestParams[i])) {
					switch (requestParams[i]) {
					case "timePeriod":
						queryParams.timePeriod = filterData
								.get(requestParams[i]).toString();
						break;
					case "Filters":
						userFilters = filterData.get(requestParams[i])
								.toString();
						break;
					default:
						break;
					}
				}
			}
			Map resultMap = QueryUtil.getInstance().getQueryData(queryParams, userFilters,this);
			logger.fine("ScheduleReports-DEBUG:: QueryReportSchedule: data fetched successfully, scheduleId "+ rllo.getReportId());
			return resultMap;
		} catch (Exception e) {
			logger.warning("QueryReportSchedule: Exception in schedule query report " + e.getMessage());
			logger.throwing(e);
			throw e;
		}
	}
}
