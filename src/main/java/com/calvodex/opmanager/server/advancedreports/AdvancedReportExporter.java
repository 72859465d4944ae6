/*
 * Exports one stored report, chosen by the task's report id, to an XLSX workbook or a PDF, then
 * passes the file to the inherited download step and records an audit entry. exportAdvancedReport
 * loads the report definition, picks the advanced or query path from its TYPE and builds the
 * output file name. It then fills the output through AdvancedReportsUtil.generateReport or
 * getQueryData, both of which receive this exporter so rows go into the sheet or PDF state held by
 * the helper base class. The output must be opened (sxssf or initPDF) before data is generated and
 * closed (generateXLSX or mergePDF) afterwards.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.lazyloading.ReportLazyLoadingTask;
import com.calvodex.opmanager.server.lazyloading.SXSSFStream;
import com.calvodex.opmanager.server.queryreports.QueryParams;
import com.calvodex.opmanager.server.queryreports.QueryServiceConstants;
import com.calvodex.opmanager.server.queryreports.QueryUtil;

import java.awt.AWTError;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class AdvancedReportExporter extends AdvancedReportExportHelper{
	
	private ReportsLogger logger = new ReportsLogger(QueryUtil.class.getName());
	
	public AdvancedReportExporter(ReportLazyLoadingTask rllo) throws Exception {
		super(rllo);
	}

	// Reads viewAs, exportReportDirectory, rllo and tempFileName from the helper base class;
	// nothing is returned, and every exception, including AWTError, ends in a log entry instead of
	// reaching the caller.
	public void exportAdvancedReport() {
		CustomReportParams cusParams = new CustomReportParams();
		DataObject obj=null;
		String reportName = "";
		String reportDescription = null;
		try {
			obj = CustomReportUtil.getInstance().getCustomReportDetails(Long.valueOf(rllo.getReportId()));
			Row reportDefinition = obj.getRow("ReportDefinition");
			String repID = reportDefinition.get("ID").toString();
			reportName = reportDefinition.get("NAME").toString();
			Row cusRep = obj.getRow("CustomReport");
			if(reportDefinition.get("DESCRIPTION")!= null)
			{
				reportDescription = reportDefinition.get("DESCRIPTION").toString();
			}
			// Reports that have a CustomReport row keep their stored name and description as is;
			// the others have both passed through NmsUtil.GetString first.
			if ((cusRep == null)) {
	        	reportName = NmsUtil.GetString(reportName);
	        	reportDescription = NmsUtil.GetString(reportDescription);
	        }
			// TYPE is compared against two type constants; a report matching neither still gets an
			// output file, but no data is written and the audit message prefix stays empty.
			Long reptype = Long.parseLong(reportDefinition.get("TYPE").toString());
			boolean isAdvReport = (reptype.equals(CustomReportUtil.advReportType));
			boolean isQueryReport = (reptype.equals(QueryServiceConstants.reportType));
			if(isAdvReport){
				// Only advanced reports fill cusParams; for query reports it keeps its defaults
				// and is never read.
				CustomReportUtil.getInstance().getcustomReportParams(cusParams,obj);
			}
			String userName = APIUtil.getInstance().getUserName();
			// Spaces become underscores and slashes are dropped so the name can be used in a file
			// name, e.g. "CPU / Memory" becomes "CPU_/_Memory" and then "CPU__Memory".
			String repName = reportName.replaceAll(" ","_");
			repName =repName.replaceAll("/", "");
			String fileName = null;
			if("XLS".equals(viewAs)){
				// The xlsx subdirectory is created on demand below the export directory.
				java.io.File file = new java.io.File(exportReportDirectory+java.io.File.separator+"xlsx"+java.io.File.separator);	
				if(!file.exists()){
						file.mkdirs();
		       		}
				// Gives e.g. "<exportDir>/xlsx/CPU__Memory_<date>.xlsx", with the date part from
				// APIUtil.getDateString.
				fileName = exportReportDirectory+java.io.File.separator+"xlsx"+java.io.File.separator+repName+"_"+ APIUtil.getInstance().getDateString() +".xlsx";
				sxssf = new SXSSFStream(fileName);
				if(isAdvReport){
					currSheetName = NmsUtil.GetString("webclient.common.advancedReport");
				} else if (isQueryReport){
					currSheetName = NmsUtil.GetString("opm.reports.queryReport");
				}
				// The prefix is added even with no description, which then yields just "Report
				// Description : ".
				reportDescription = "Report Description : "+ ((reportDescription == null) ? "" : reportDescription);
				sxssf.createSheet(currSheetName, currSheetName, "Report Name : "+reportName, reportDescription);
				
				if(isAdvReport){
					// generateReport gets this exporter as its row writer, so rows reach the sheet
					// during the call; afterwards writeRow runs once more only when the returned
					// map is non-null and has size zero.
					Map resultMap = new AdvancedReportsUtil().generateReport(cusParams,userName,this);
					if(resultMap != null && resultMap.size() == 0) {
						writeRow(resultMap);
					}
				} else if (isQueryReport){
					Map resultMap = getQueryData(repID);
					// An ErrorMessage key returns before the workbook is written, so no file,
					// download or audit follows; a map holding InfoMessage is passed to writeRow.
					if(resultMap.containsKey("ErrorMessage")){
						logger.info("QueryReportExport: Error in exporting query report xls " + resultMap.get("ErrorMessage").toString());
                        return;
					} else if(resultMap.containsKey("InfoMessage")){
						writeRow(resultMap);
					}
				}

				// The workbook is written to its final file only after all rows have been added.
				sxssf.generateXLSX(sxssf.getSxssfWB(), new File(fileName));
		    } else if("PDF".equals(viewAs)) {
		    	java.io.File file = new java.io.File(exportReportDirectory+java.io.File.separator+"pdf"+java.io.File.separator);
		    	if(!file.exists()){
		    		file.mkdirs();
		        }
		    	fileName = exportReportDirectory+java.io.File.separator+"pdf"+java.io.File.separator+repName+"_"+ APIUtil.getInstance().getDateString() +".pdf";
		    	// PDF content first goes to a temporary file named by the current milliseconds;
		    	// mergePDF later produces the file at fileName from it.
		    	tempFileName = exportReportDirectory+"temp"+java.io.File.separator+System.currentTimeMillis()+".pdf";
		    	
		    	initPDF(tempFileName, reportName, reportDescription);
		    	
				if(isAdvReport){
	    			Map resultMap = new AdvancedReportsUtil().generateReport(cusParams,userName,this);
	    			if(resultMap != null && resultMap.size() == 0) {
	    				writeRow(resultMap);
	    			}
	    		} else if (isQueryReport){
	    			Map resultMap = getQueryData(repID);
	    			if(resultMap.containsKey("ErrorMessage")){
                        logger.warning("QueryReportExport: Error in exporting query report pdf "+ resultMap.get("ErrorMessage").toString());
                        return;
                    } else if(resultMap.containsKey("InfoMessage")){
                    	// Unlike the XLS path, the PDF path passes a fresh empty map to writeRow
                    	// and not resultMap.
                    	writeRow(new HashMap());
                    }
	    		} 
				mergePDF(fileName);
		    }
			// The download name is the file name without its directory and last extension, e.g.
			// "CPU__Memory_<date>.xlsx" gives "CPU__Memory_<date>"; the format argument is viewAs
			// in lower case.
			super.downloadReport(new File(fileName).getName().replaceFirst("[.][^.]+$", ""), viewAs.toLowerCase());
			
			String auditMsg = "";
			if(isAdvReport){
				auditMsg = NmsUtil.GetString("webclient.common.advancedReport")+"["+repName+","+repID+"] ";
			} else if (isQueryReport){
				auditMsg = NmsUtil.GetString("opm.reports.queryReport")+"["+repName+","+repID+"] ";
			}
			//for audits
			if(viewAs.equalsIgnoreCase("pdf")){
				Map auditOperations = OpManagerServerUtil.auditOperations;
				AuditUtil.getInstance().doAudit((Long) auditOperations.get("opm.audit.advreports.exportPDF"), auditMsg+ NmsUtil.GetString("webclient.audit.reports.exportpdf"), 3, null, null, rllo.getApiThreadLocal());
			}else{
				Map auditOperations = OpManagerServerUtil.auditOperations;
				AuditUtil.getInstance().doAudit((Long) auditOperations.get("opm.audit.advreports.exportXLS"), auditMsg + NmsUtil.GetString("webclient.audit.reports.exportxls"), 3, null, null, rllo.getApiThreadLocal());
			}
		}catch(AWTError er){
			OpManagerLogger.printErr(1, "Exception occured while Exporting  Reports ", er);
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "Exception occured while Exporting  Reports ", ex);
		}
	}
	
	// Loads the stored query of repID, copies the request values present in rllo.additionalData
	// into QueryParams and runs it through QueryUtil with this exporter as the row writer. The
	// returned map is what exportAdvancedReport checks for ErrorMessage or InfoMessage; exceptions
	// are logged and rethrown.
	public Map getQueryData(String repID)	throws Exception {
		try {
			logger.fine("QueryReportExport: Fetch data, reportId " + repID);
			QueryParams queryParams = new QueryParams();
			Map repData = QueryUtil.getInstance().getReportQueryBlock(repID);
			String userFilters = "";
			String[] requestParams = { "Filters", "StartHour", "EndHour","startTime", "endTime", "period" };
			for (int i = 0; i < requestParams.length; i++) {
				// A value is copied, via toString, only when its key is present; absent keys leave
				// the QueryParams defaults and userFilters as "".
				if (rllo.additionalData.containsKey(requestParams[i])) {
					switch (requestParams[i]) {
					case "StartHour":
						queryParams.startHour = rllo.additionalData.get(requestParams[i]).toString();
						break;
					case "EndHour":
						queryParams.endHour = rllo.additionalData.get(requestParams[i]).toString();
						break;
					case "startTime":
						queryParams.startTime = rllo.additionalData.get(requestParams[i]).toString();
						break;
					case "endTime":
						queryParams.endTime = rllo.additionalData.get(requestParams[i]).toString();
						break;
					case "period":
						queryParams.timePeriod = rllo.additionalData.get(requestParams[i]).toString();
						break;
					case "Filters":
						userFilters = rllo.additionalData.get(requestParams[i]).toString();
						break;
					default:
						break;
					}
				}
			}
			queryParams.query = repData.get("query").toString();
			// The preview query is set to the same text as the query.
			queryParams.previewquery = queryParams.query;
			Map resultMap = QueryUtil.getInstance().getQueryData(queryParams, userFilters,this);
			logger.fine("QueryReportExport: Data fetched successfully, reportId "+ repID);
			return resultMap;
		} catch (Exception e) {
			logger.warning("QueryReportExport: Exception in export query report " + e.getMessage());
			logger.throwing(e);
			throw e;
		}
	}
}
