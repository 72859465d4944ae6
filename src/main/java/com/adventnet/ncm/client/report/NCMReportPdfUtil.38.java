package com.adventnet.ncm.client.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.PagingContext;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMReportPdfUtil
{
    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
    public Color repborder = new Color(0x84acd4);
    public Color innerTableHeader = new Color(0x84acd4);
    public Color ifHdrColor = new Color(0xbbe3fd);
    public Color ifBorderColor = new Color(0x95c4d9);
    public Color innerBody = new Color(0xcad3dc);
    public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
	public Font flt = new Font(font,11,Font.BOLD,Color.WHITE);
    public Font ifHeaderFont = new Font(font, 10, Font.BOLD, new Color(0x1c1668));
    public Font ifFont = new Font(font, 9, Font.NORMAL, new Color(0x003caa));
    public String serverhome = System.getProperty("server.home");

    /**
     * Turns the jqGrid paging filters into maps of searchField, searchValue and searchOper, one
     * map per filter value. A field can therefore appear several times in the list.
     */
    public ArrayList getJQGridSearchFilters(JQGridRequestParams jqParams){
		ArrayList filtersList = new ArrayList();
		try {
			Map<String, List<PagingContext.Filter>> jqGridFilters = jqParams.ctx.filters;
			if(jqGridFilters != null)
			{
				for(String field : jqGridFilters.keySet()){
					List<PagingContext.Filter> filterList = jqGridFilters.get(field);
					if ((filterList != null) && (filterList.size() > 0)) {
						for (PagingContext.Filter filter : filterList) {
							HashMap filterMap = new HashMap();
							// Field names are expected in the form "Table__COLUMN", and only the
							// column part is kept. Names without "__" are skipped rather than
							// rejected.
							String[] columns = field.split("__"); 
							if(columns.length < 2) {
								continue;
							}
							filterMap.put("searchField", columns[1]);
							filterMap.put("searchValue", filter.getSearchString());
							filterMap.put("searchOper", jqParams.ctx.getQueryComparator(filter.getSearchOper()));
							filtersList.add(filterMap);
						}
					}
				}
			}
		}catch (Exception e){
			logger.log(Level.SEVERE, "### Exception in getJQGridSearchFilters : ", e);
		}
		return filtersList;
	}

    /**
     * Builds a readable "<label> contains <value>" string for the report header. It returns null
     * when the field has no label for this view, so callers must handle null.
     */
    public String getCriteriaString(HashMap filterMap, String viewName)
	{
		StringBuffer criteriaString = new StringBuffer();
		try {
			String columnName = (String) filterMap.get("searchField");
			String columnValue = (String) filterMap.get("searchValue");
			columnName = getColumnsNameForField(columnName, viewName);
			criteriaString = columnName != null ?
					criteriaString.append(columnName).append(" contains ").append(columnValue) :
					null;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "### Exception in getCriteriaString : ", e);
		}
		return criteriaString != null ? criteriaString.toString() : null;
	}
    
    /**
     * Labels exist only for AnnotationReport_RTab. Every other view, and any unknown column, gives
     * null.
     */
    public String getColumnsNameForField(String columnName, String viewName) {
		String result = null;
		try {
			HashMap columnMap = new HashMap();
			// The keys are the raw column names that follow "__" in the grid filter field names.
			if (viewName != null && viewName.equals("AnnotationReport_RTab")) {
				columnMap.put("TIMESTAMP", NmsUtil.GetString("ncm.acd.Captured_On"));
				columnMap.put("RESOURCENAME", NmsUtil.GetString("jsp.commonst.HostName"));
				columnMap.put("VERSION_NO", NmsUtil.GetString("ncm.acd.Version"));
				columnMap.put("CHANGED_BY", NmsUtil.GetString("jsp.commonstr.ChangedBy"));
				columnMap.put("FILE_TYPE", NmsUtil.GetString("jsp.commonstr.ConfigurationType"));
				columnMap.put("CHANGE_TYPE", NmsUtil.GetString("ncm.acd.Change_Type"));
				columnMap.put("ANNOTATION", NmsUtil.GetString("opu.views.ANNOTATION"));
			}
			if (columnMap != null && !columnMap.isEmpty())
				result = (String) columnMap.get(columnName);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "### Exception in getColumnsForReport : ", e);
		}
		return result;
	}

    public void getBackupStatusReport(HttpServletRequest request,Document document) throws BadElementException,Exception
    {
        try
        {
            startPDFDoc(document,request,NmsUtil.GetString("jsp.report.Report.NetworkBackupStatusReport"));
            PdfPTable infoTable2 = (PdfPTable)getReportInfoBackupStatusTable(request);
            document.add(infoTable2);
            // Every row is restricted to the devices selected in the request, whatever status
            // filter is applied.
            List resIdList = getDeviceListforNipperReport(request);
            // 8 = IN comparator
            Criteria resCriteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resIdList.toArray(new Long[resIdList.size()]), 8);
			Criteria backupStatusCriteria = null;
            String filterValue = request.getParameter("FILTER_VALUE");
            if(filterValue != null){
                // Dashes are accepted as separators as well as commas, so "SUCCESS-FAILURE" and
                // "SUCCESS,FAILURE" split into the same two statuses. "ALL" adds no status
                // criteria at all, which leaves only the resource restriction.
                filterValue=filterValue.replaceAll("-",",");
                String[] backupStsArr = filterValue.split(",");
                if(!(filterValue.equals("ALL"))){
					backupStatusCriteria = new Criteria(new Column("NCMBackupStateHolder", "BACKUP_STATUS"), backupStsArr, 8, false);
				}
            }
            // backupStatusCriteria stays null when FILTER_VALUE is missing or equals "ALL", and in
            // that case only resCriteria limits the rows.
            Criteria finalcriteria = RESTApiQueryUtil.getInstance().getCriteria(backupStatusCriteria, resCriteria);
            HashMap countMap=RESTApiQueryUtil.getInstance().getBackupDeviceCount(finalcriteria);
            // The graph and its spacer are skipped together when charts are disabled, so the
            // detailed table then directly follows the info table.
            if(!NCMReportsQueryUtil.isChartDisabled()){
                PdfPTable detailedTable = getBackupReportGraph(document,countMap,NmsUtil.GetString("ncm.acd.Backup_Status"));
                document.add(detailedTable);
                document.add(getDummyTable());
            }
            HashMap criteriaMap = new HashMap();
            criteriaMap.put("CRITERIA",finalcriteria);
            // Only CRITERIA is set, so getBackupStatusReportData receives a null RES_CRITERIA for
            // this call.
            Vector tableData = this.getBackupStatusReportData(criteriaMap);
            // server role 1 = central server
            boolean isCentral = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
            // The column count must equal the number of header cells and cells per row added
            // below: 8 normally and 9 with the probe column. If they differ, PdfPTable wraps the
            // cells and every row after that is shifted.
            PdfPTable discoveryTable  = getPdfPTable(8, 100, 0, 0, 1);
            // On a central server one extra column holds the probe name, and it gets the narrowest
            // relative width.
            if(isCentral){
                discoveryTable = getPdfPTable(9, 100, 0, 0, 1);
				int[] setW = {2, 2, 2, 2, 1, 1, 2, 2, 1};
                discoveryTable.setWidths(setW);
			}else{
				int[] setW = {2, 2, 2, 2, 1, 1, 2, 2};
                discoveryTable.setWidths(setW);
			}
            discoveryTable.getDefaultCell().setBorderColor(repborder);

            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Host_Name") , ifHeaderFont), ifHdrColor,
                ifBorderColor, 0.5f, 4.0f);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.IP_Address") , ifHeaderFont), ifHdrColor,
                ifBorderColor, 0.5f, 4.0f);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Backup_Status") , ifHeaderFont), ifHdrColor,
                ifBorderColor, 0.5f, 4.0f);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.customreports.devicetemplate") , ifHeaderFont), ifHdrColor,
                ifBorderColor, 0.5f, 4.0f);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Series") , ifHeaderFont), ifHdrColor,
                ifBorderColor, 0.5f, 4.0f);
            PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model") , ifHeaderFont), ifHdrColor,
                ifBorderColor, 0.5f, 4.0f);
            PdfPCell hdrCell7 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Last_Backup_at") , ifHeaderFont), ifHdrColor,
                ifBorderColor, 0.5f, 4.0f);
            PdfPCell hdrCell8 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.LastSuccessfulBackupAt") , ifHeaderFont), ifHdrColor,
                ifBorderColor, 0.5f, 4.0f);
            discoveryTable.addCell(hdrCell1);
            discoveryTable.addCell(hdrCell2);
            discoveryTable.addCell(hdrCell3);
            discoveryTable.addCell(hdrCell4);
            discoveryTable.addCell(hdrCell5);
            discoveryTable.addCell(hdrCell6);
            discoveryTable.addCell(hdrCell7);
            discoveryTable.addCell(hdrCell8);
            if(isCentral)
            {
				// The probe header is centred, while the other headers keep the alignment that
				// getPdfPCell gives them.
				PdfPCell hdrCell9 = getPdfPCell(new Phrase(NmsUtil.GetString("ncmee.common.probe.name") , ifHeaderFont), ifHdrColor,
				ifBorderColor, 0.5f, 4.0f);
				hdrCell9.setHorizontalAlignment(Element.ALIGN_CENTER);
				discoveryTable.addCell(hdrCell9);    
			}
            Iterator itr = tableData.iterator();
            while(itr.hasNext()){
                HashMap rowData = (HashMap)itr.next();
                String hostname = (String)rowData.get("NCMResource__RESOURCENAME");
                String ipAddress = (String)rowData.get("NCMResource__ADDRESS");
                String backupSts = (String)rowData.get("NCMBackupStateHolder__BACKUP_STATUS");
                String deviceTemplate = (String)rowData.get("NCMDeviceTemplate__DISPLAYNAME");
                String series = (String)rowData.get("NCMResource__SERIES");
                String model = (String)rowData.get("NCMResource__MODEL");
                String lastBackupTime = (String)rowData.get("NCMBackupStateHolder__TIMESTAMP");
                String lastSuccessfulBackupTime = (String)rowData.get("NCMOperationStateHolder__LASTBACKUPOPERATIONTIME");
                PdfPCell cell1 = getPdfPCell(new Phrase(hostname, ifFont), Color.WHITE, ifBorderColor, .5f, 4.0f);
                PdfPCell cell2 = getPdfPCell(new Phrase(ipAddress, ifFont), Color.WHITE, ifBorderColor, .5f, 4.0f);
                PdfPCell cell3 = getPdfPCell(new Phrase(backupSts, ifFont), Color.WHITE, ifBorderColor, .5f, 4.0f);
                PdfPCell cell4 = getPdfPCell(new Phrase(deviceTemplate, ifFont), Color.WHITE, ifBorderColor, .5f, 4.0f);
                PdfPCell cell5 = getPdfPCell(new Phrase(series, ifFont), Color.WHITE, ifBorderColor, .5f, 4.0f);
                PdfPCell cell6 = getPdfPCell(new Phrase(model, ifFont), Color.WHITE, ifBorderColor, .5f, 4.0f);
                PdfPCell cell7 = getPdfPCell(new Phrase(lastBackupTime, ifFont), Color.WHITE, ifBorderColor, .5f, 4.0f);
                PdfPCell cell8 = getPdfPCell(new Phrase(lastSuccessfulBackupTime, ifFont), Color.WHITE, ifBorderColor, .5f, 4.0f);
                discoveryTable.addCell(cell1);
                discoveryTable.addCell(cell2);
                discoveryTable.addCell(cell3);
                discoveryTable.addCell(cell4);
                discoveryTable.addCell(cell5);
                discoveryTable.addCell(cell6);
                discoveryTable.addCell(cell7);
                discoveryTable.addCell(cell8);
                if(isCentral)
                {
					// PROBE_NAME is read only on a central server, matching the extra header cell
					// added above.
					String probeName = (String)rowData.get("PROBE_NAME");
					PdfPCell cell9 = getPdfPCell(new Phrase(probeName, ifFont), Color.WHITE, ifBorderColor, .5f, 4.0f);
					discoveryTable.addCell(cell9);
				}
            }
            document.add(discoveryTable);
            document.add(getDummyTable());
            // An empty result still produces the header-only table, followed by a "data not
            // available" line.
            String nodatamessage = tableData.size()==0?NmsUtil.GetString("jsp.commonstr.DataNotAvailable"):"";
            document.add(getBottomTable(nodatamessage));
            endPDFDoc(document,request);
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE,"### Exception while fetching Network Backup Status report ###",e);
        }
    }

    /**
     * Returns null instead of an empty Vector when the query fails. The iterating callers then
     * throw inside their own try blocks and log the error there.
     */
    public Vector getBackupStatusReportData(HashMap map){
        Vector tableData = new Vector();
        try{
            Criteria finalCriteria =  (Criteria) map.get("CRITERIA");
            Criteria resCriteria = (Criteria)map.get("RES_CRITERIA");
            tableData =  RESTApiQueryUtil.getInstance().getBackupStatusReportData(RESTApiQueryUtil.getCriteria(finalCriteria,resCriteria),false,null,null); 
            return tableData;
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE,"### Exception while fetching Network Backup Status report ###",e);
        }
        return null;
    }

	/**
	 * Each row is keyed by its localized column label rather than by the query column name, so the
	 * keys follow the active language. The probe name is added only on a central server.
	 */
	public Vector getBackupStatusFileExportData(HashMap map){
		Vector resultData = new Vector();
		try{
		    boolean isCentral =  NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
            Criteria finalCriteria =  (Criteria) map.get("CRITERIA");
            Vector reportData = this.getBackupStatusReportData(map);
            Iterator itr = reportData.iterator();
            while(itr.hasNext()){
				HashMap rowDataMap = new HashMap();
				HashMap rowData = (HashMap)itr.next();
				rowDataMap.put(NmsUtil.GetString("jsp.commonstr.HostName"), rowData.get("NCMResource__RESOURCENAME"));
				rowDataMap.put(NmsUtil.GetString("jsp.commonstr.IpAddress"), rowData.get("NCMResource__ADDRESS"));
				rowDataMap.put(NmsUtil.GetString("ncm.acd.Backup_Status"), rowData.get("NCMBackupStateHolder__BACKUP_STATUS"));
				rowDataMap.put(NmsUtil.GetString("jsp.report.customreports.devicetemplate"), rowData.get("NCMDeviceTemplate__DISPLAYNAME"));
				rowDataMap.put(NmsUtil.GetString("jsp.commonstr.Serie"), rowData.get("NCMResource__SERIES"));
				rowDataMap.put(NmsUtil.GetString("jsp.commonstr.Model"), rowData.get("NCMResource__MODEL"));
				rowDataMap.put(NmsUtil.GetString("jsp.commonstr.LastBackupAt"), rowData.get("NCMBackupStateHolder__TIMESTAMP"));
				rowDataMap.put(NmsUtil.GetString("jsp.commonstr.LastSuccessfulBackupAt"), rowData.get("NCMOperationStateHolder__LASTBACKUPOPERATIONTIME"));
				if(isCentral)
				{
					rowDataMap.put(NmsUtil.GetString("ncmee.common.probe.name"), rowData.get("PROBE_NAME"));
				}
				resultData.add(rowDataMap);
			}
            return resultData;
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"### Exception while fetching Network Backup Status report ###",e);
		}
		return null;
	}
    public PdfPTable getBackupReportGraph(Document document,HashMap countMap,String labelName) throws Exception
    {
        Long successCount = (Long)countMap.get("SUCCESS");
        Long failureCount = (Long)countMap.get("FAILURE");
        Long notStartedCount = (Long)countMap.get("NOTSTARTED");

        // All three counts must be present and non-null in countMap, because unboxing a missing
        // key throws. The sum is narrowed to int, so the pie total is only exact while it fits in
        // an int; for example 40 + 7 + 3 gives a total of 50.
        int total = (int)(successCount + failureCount + notStartedCount);
        JSONArray jsonArr = new JSONArray();
        JSONObject reviewedJsonObj = getChartData(NmsUtil.GetString("jsp.commonstr.Failure"), failureCount.longValue(), 0x00FF0000);
        JSONObject pendingJsonObj = getChartData(NmsUtil.GetString("jsp.commonstr.Success"), successCount.longValue(), 0x0068be51);
        JSONObject notAssignedJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up"), notStartedCount.longValue(), 0x00FFB51E);
        // Slices go in the same order as the legend rows below (failure, success, not backed up),
        // so the chart and legend colours line up only if both orders are kept together.
        jsonArr.put(reviewedJsonObj);
        jsonArr.put(pendingJsonObj);
        jsonArr.put(notAssignedJsonObj);
        java.awt.Image img = createPieChartImage(jsonArr, total, 150, 100);
        PdfPTable table = new PdfPTable(2);
        table.setWidths(new int[]
        {
            60, 40
        });
        table.getDefaultCell().setPadding(4);
        table.setWidthPercentage(100);
        PdfPCell cell = getPdfPCell(new Phrase(labelName, flt), innerTableHeader, innerBody, 0.5f);
        cell.setColspan(2);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPadding(4);
        table.addCell(cell);
        PdfPTable innerTable = new PdfPTable(4);
        innerTable.setWidths(new int[]
        {
            5, 65, 5, 25
        });
        // Legend icons are read from the file system under the server.home property. If that
        // property is unset, the path starts with "null" and Image.getInstance throws, so the
        // caller gets no chart.
        Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/conflict_bg.gif");
        // All legend icons and the pie image are scaled to 70% so that they fit the row height of
        // the legend.
        imgObj.scalePercent(70);
        PdfPCell icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0f);
        PdfPCell icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Failure"), f0), Color.WHITE, Color.WHITE, 0f);
        PdfPCell icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0f);
        PdfPCell icell_4 = getPdfPCell(new Phrase(String.valueOf(failureCount), f0), Color.WHITE, Color.WHITE, 0f);
        innerTable.addCell(icell_1);
        innerTable.addCell(icell_2);
        innerTable.addCell(icell_3);
        innerTable.addCell(icell_4);
        imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/unchanged_bg.gif");
        imgObj.scalePercent(70);
        icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0f);
        icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Success"), f0), Color.WHITE, Color.WHITE, 0f);
        icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0f);
        icell_4 = getPdfPCell(new Phrase(String.valueOf(successCount), f0), Color.WHITE, Color.WHITE, 0f);
        innerTable.addCell(icell_1);
        innerTable.addCell(icell_2);
        innerTable.addCell(icell_3);
        innerTable.addCell(icell_4);
        imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/changed_bg.gif");
        imgObj.scalePercent(70);
        icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0f);
        icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up"), f0), Color.WHITE, Color.WHITE, 0f);
        icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0f);
        icell_4 = getPdfPCell(new Phrase(String.valueOf(notStartedCount), f0), Color.WHITE, Color.WHITE, 0f);
        innerTable.addCell(icell_1);
        innerTable.addCell(icell_2);
        innerTable.addCell(icell_3);
        innerTable.addCell(icell_4);
        // The legend sits in the wider 60% column and the pie image in the 40% column, matching
        // the widths set on the outer table.
        cell = getPdfPCell(innerTable, Color.WHITE, innerBody, 0.5f);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        // Only the bottom and left borders are drawn here, using the iText Rectangle bits BOTTOM
        // (2) and LEFT (4). Together with the bottom and right borders on the chart cell, the two
        // cells read as one framed box.
        cell.setBorder(0x000002 | 0x000004);
        table.addCell(cell);
        // The AWT chart image is converted with a white background so that any transparent areas
        // render white in the PDF.
        imgObj = Image.getInstance(img, Color.WHITE);
        imgObj.scalePercent(70);
        Chunk chunk = new Chunk(imgObj, 0, 0);
        cell = getPdfPCell(new Phrase(chunk), Color.WHITE, innerBody, .5f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(0x000002 | 0x000008);
        table.addCell(cell);
        return table;
    }

}
