package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil
{
	private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

	public Color repborder = new Color(0x84ACD4);
	public Color ifHdrColor = new Color(0xBBE3FD);
	public Color ifBorderColor = new Color(0x95C4D9);
	public Font ifHeaderFont = new Font(font, 10, Font.BOLD,
			new Color(0x1C1668));
	public Font ifFont = new Font(font, 9, Font.NORMAL, new Color(0x3CAA));

	/**
	 * Picks one of four localized labels from the two flags; every combination gives a label.
	 */
	public String getDisplayString(boolean isAuthorized, boolean isComments)
			throws Exception
	{
		String result = "";
		if (isAuthorized && isComments)
		{
			result = NmsUtil.GetString("ncm.ReportPdfUtil.AuthorizedComments");
		}
		else if (isAuthorized && !isComments)
		{
			result = NmsUtil.GetString("ncm.ReportPdfUtil.AuthorizedBy");
		}
		else if (!isAuthorized && isComments)
		{
			result = NmsUtil.GetString("ncm.ReportPdfUtil.UnauthorizedComments");
		}
		else
		{
			result = NmsUtil.GetString("ncm.ReportPdfUtil.UnauthorizedBy");
		}
		return result;
	}

	/**
	 * Writes the annotation report into the given document: report info, a seven- or eight-column
	 * table of changes, then the footer and the closing part.
	 */
	public void getAnnotationReport(HttpServletRequest request, Document document) throws BadElementException,
			Exception
			{
		try
		{
			String reportName = NmsUtil.GetString("ncm.change.annotation.header");
			reportName = reportName+" Report";
			startPDFDoc(document, request, reportName);

			Object infoTable = getReportInfoTable(request, false);
			document.add((PdfPTable) infoTable);
			Vector tableData = getAnnotationData(request);
			int columns = 7;
			int[] setW = new int[]
			{ 18, 15, 9, 11, 12, 14, 18 };

			// server role 1 gets an extra probe name column
			if (NCMEEUtil.getInstance().isValidInstallation()
					&& NmsUtil.getServerRole() == 1)
			{
				// The column count, the width array, the header cells and every row's cells must
				// all agree; setWidths needs one width per column, and a row with too few cells is
				// left unfinished.
				columns = 8;
				Integer[] setW2 =
				{ 18, 15, 9, 11, 12, 14, 18 };
				ArrayList<Integer> widthList = new ArrayList<Integer>(
						Arrays.asList(setW2));
				widthList.add(14);
				// Widths become the seven base widths plus 14 for the probe column, giving eight
				// entries to match the eight columns set above.
				setW = widthList.stream().mapToInt(t -> t).toArray();
			}
			PdfPTable table = getPdfPTable(columns, 100, 0, 0, 1);
			table.setWidths(setW);
			table.getDefaultCell().setBorderColor(repborder);

			PdfPCell hdrCell1 = getPdfPCell(new Phrase(
					NmsUtil.GetString("ncm.acd.Captured_On"), ifHeaderFont),
					ifHdrColor, ifBorderColor, (float) 0.5, 4);
			PdfPCell hdrCell2 = getPdfPCell(new Phrase(
					NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont),
					ifHdrColor, ifBorderColor, (float) 0.5, 4);
			PdfPCell hdrCell3 = getPdfPCell(new Phrase(
					NmsUtil.GetString("ncm.acd.Version"), ifHeaderFont),
					ifHdrColor, ifBorderColor, (float) 0.5, 4);
			PdfPCell hdrCell4 = getPdfPCell(new Phrase(
								NmsUtil.GetString("jsp.commonstr.ChangedBy"), ifHeaderFont),
								ifHdrColor, ifBorderColor, (float) 0.5, 4);
			PdfPCell hdrCell5 = getPdfPCell(
					new Phrase(NmsUtil.GetString("jsp.commonstr.ConfigurationType"),
								ifHeaderFont), ifHdrColor, ifBorderColor,
								(float) 0.5, 4);
			PdfPCell hdrCell6 = getPdfPCell(new Phrase(
					NmsUtil.GetString("ncm.acd.Change_Type"), ifHeaderFont),
					ifHdrColor, ifBorderColor, (float) 0.5, 4);
			PdfPCell hdrCell7 = getPdfPCell(new Phrase(
					NmsUtil.GetString("opu.views.ANNOTATION"), ifHeaderFont),
					ifHdrColor, ifBorderColor, (float) 0.5, 4);


			table.addCell(hdrCell1);
			table.addCell(hdrCell2);
			table.addCell(hdrCell3);
			table.addCell(hdrCell4);
			table.addCell(hdrCell5);
			table.addCell(hdrCell6);
			table.addCell(hdrCell7);
			// This repeats the probe test from the width setup, so the header and the column count
			// stay in step for the whole call.
			if (NCMEEUtil.getInstance().isValidInstallation()
					&& NmsUtil.getServerRole() == 1)
			{
				PdfPCell hdrCell8 = getPdfPCell(new Phrase(
						NmsUtil.GetString("ncmee.common.probe.name"), ifHeaderFont),
						ifHdrColor, ifBorderColor, (float) 0.5, 4);
				table.addCell(hdrCell8);
			}

			// A null result means the data fetch failed and was logged; the table is then never
			// added, but the footer below is still written.
			if (tableData != null)
			{
				for (Iterator ifItr = tableData.iterator(); ifItr.hasNext();)
				{
					HashMap rowData = (HashMap) ifItr.next();
					// Rows are keyed by the localized header strings, so these lookups must use
					// exactly the same resource keys that getAnnotationData used when filling the
					// map.
					String capturedTime = String.valueOf(rowData.get(NmsUtil
							.GetString("ncm.acd.Captured_On")));
					String resourceName = String.valueOf(rowData.get(NmsUtil
							.GetString("jsp.commonst.HostName")));
					String versionNo = String.valueOf(rowData.get(NmsUtil
							.GetString("ncm.acd.Version")));
					String changedBy = String.valueOf(rowData.get(NmsUtil
										.GetString("jsp.commonstr.ChangedBy")));
					String fileType = String.valueOf(rowData.get(NmsUtil
							.GetString("jsp.commonstr.ConfigurationType")));
					String changeType = String.valueOf(rowData.get(NmsUtil
							.GetString("ncm.acd.Change_Type")));
					String annotation = String.valueOf(rowData.get(NmsUtil
							.GetString("opu.views.ANNOTATION")));

					PdfPCell cell1 = getPdfPCell(new Phrase(capturedTime,
							ifFont), Color.WHITE, ifBorderColor, (float) 0.5, 4);
					PdfPCell cell2 = getPdfPCell(
							new Phrase(resourceName, ifFont), Color.WHITE,
							ifBorderColor, (float) 0.5, 4);
					PdfPCell cell3 = getPdfPCell(
							new Phrase(versionNo, ifFont), Color.WHITE,
							ifBorderColor, (float) 0.5, 4);
					PdfPCell cell4 = getPdfPCell(
							new Phrase(changedBy, ifFont), Color.WHITE,
							ifBorderColor, (float) 0.5, 4);
					PdfPCell cell5 = getPdfPCell(new Phrase(fileType, ifFont),
														Color.WHITE, ifBorderColor,
														(float) 0.5, 4);
					PdfPCell cell6 = getPdfPCell(
							new Phrase(changeType, ifFont), Color.WHITE,
							ifBorderColor, (float) 0.5, 4);
					PdfPCell cell7 = getPdfPCell(
							new Phrase(annotation, ifFont), Color.WHITE,
							ifBorderColor, (float) 0.5, 4);
					table.addCell(cell1);
					table.addCell(cell2);
					table.addCell(cell3);
					table.addCell(cell4);
					table.addCell(cell5);
					table.addCell(cell6);
					table.addCell(cell7);

					// Each row adds its eighth cell under the same condition as the header,
					// keeping every row as wide as the table.
					if (NCMEEUtil.getInstance().isValidInstallation()
							&& NmsUtil.getServerRole() == 1)
					{
						String probeName = String.valueOf(rowData.get(NmsUtil
								.GetString("ncmee.common.probe.name")));
						PdfPCell cell8 = getPdfPCell(new Phrase(probeName,
								ifFont), Color.WHITE, ifBorderColor, (float) 0.5, 4);
						table.addCell(cell8);
					}
				}
				document.add(table);
				document.add(getDummyTable());
			}
			// An empty or null data set still gets a bottom table, so the report always ends with
			// a footer; only the message text changes.
			String nodatamessage = (tableData == null || tableData.size() == 0) ? NmsUtil
					.GetString("ncm.ReportPdfUtil.NoDeviceAvailable") : "";
					PdfPTable bottomTable = getBottomTable(nodatamessage);
					document.add(bottomTable);
					endPDFDoc(document, request);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "### Exception while generating annotation report : ", e);
		}
			}

	/**
	 * Combines the resource criteria from the request with an optional SEARCH_CRITERIA entry in
	 * the jqParamsMap request attribute before running the query.
	 */
	public Vector getAnnotationData(HttpServletRequest request)
	{
		Vector tableData = new Vector();
		try
		{

			HashMap jqParamsMap = (HashMap) request
					.getAttribute("jqParamsMap");
			Criteria finalCriteria = null;
			finalCriteria = getResourceCriteriaFromRequest(request, "NCMResource", "RESOURCEID");
			// The jqParamsMap attribute may be missing; then only the resource criteria apply.
			if(jqParamsMap!=null && jqParamsMap.get("SEARCH_CRITERIA")!=null){
				Criteria searchCri = (Criteria) jqParamsMap.get("SEARCH_CRITERIA");
				finalCriteria = finalCriteria.and(searchCri);
			}
			tableData = getAnnotationData(finalCriteria);

		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "### Exception in getAnnotationData : ", e);
		}
		return tableData;
	}

	/**
	 * Runs the config-file query under the given criteria plus a fixed version condition, newest
	 * first by timestamp, and returns one map per row keyed by localized header text; returns null
	 * on any failure.
	 */
	public Vector getAnnotationData(Criteria criteria)
	{
		Vector tableData = new Vector();
		try
		{
			NCMLookupUtil.getInstance().getPersistence();

			DataObject dObj = null;
			SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigFilesSelectQuery();
			if (criteria != null)
			{
				sq.setCriteria(criteria);
			}
			// This condition is always added, whether or not the caller passed criteria, so it
			// joins any existing criteria with and.
			Criteria cri2 = new Criteria(new Column("NCMVersion", "VERSION_NO"),
					Integer.valueOf(1), 1);
			if (sq.getCriteria() != null)
			{
				sq.setCriteria(sq.getCriteria().and(cri2));
			}
			else
			{
				sq.setCriteria(cri2);
			}
			// false sorts TIMESTAMP descending, so the newest changes come first.
			SortColumn sortColumn = new SortColumn(new Column("NCMVersion",
					"TIMESTAMP"), Boolean.FALSE.booleanValue());
			sq.addSortColumn(sortColumn);

			RelationalAPI relapi = RelationalAPI.getInstance();
			Connection conn = null;
			DataSet ds = null;
			try
			{
				conn = relapi.getConnection();
				ds = relapi.executeQuery(sq, conn);
				while (ds.next())
				{
					HashMap rowData = new HashMap();
					// TIMESTAMP is cast to java.sql.Timestamp and formatted as a date string
					// before it is stored.
					String timeStamp = NCMClientUtil.getInstance()
							.getFormatedDateString(
									((Timestamp) ds.getValue("TIMESTAMP"))
									.getTime());
					rowData.put(NmsUtil.GetString("ncm.acd.Captured_On"), timeStamp);
					rowData.put(NmsUtil.GetString("jsp.commonst.HostName"),
							ds.getValue("RESOURCENAME"));
					rowData.put(NmsUtil.GetString("ncm.acd.Version"),
							ds.getValue("VERSION_NO"));
					rowData.put(NmsUtil.GetString("jsp.commonstr.ChangedBy"),
							ds.getValue("CHANGED_BY"));
					rowData.put(NmsUtil.GetString("jsp.commonstr.ConfigurationType"),
							ds.getValue("FILE_TYPE"));
					String changeType = String.valueOf(ds
							.getValue("CHANGE_TYPE"));
					// Only a CHANGE_TYPE of "0" is shown as authorized; every other value,
					// including an unexpected one, is shown as unauthorized.
					changeType = (changeType != null && changeType.equals("0")) ? NmsUtil
							.GetString("jsp.commonstr.Authorized")
							: NmsUtil
							.GetString("jsp.commonstr.Unauthorized");
							rowData.put(NmsUtil.GetString("ncm.acd.Change_Type"), changeType);
							rowData.put(
									NmsUtil.GetString("opu.views.ANNOTATION"),
									ds.getValue("ANNOTATION"));
							if (NCMEEUtil.getInstance().isValidInstallation()
									&& NmsUtil.getServerRole() == 1)
							{
								// The probe name is looked up per row, so a large result makes one
								// lookup call per device row.
								String deviceID = ds.getValue(
										"RESOURCEID").toString();
								String probeName = NCMEEUtil.getInstance().getProbeForDevice(deviceID);
								rowData.put(
										NmsUtil.GetString("ncmee.common.probe.name"),
										probeName);

							}
							tableData.add(rowData);
				}
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE,
						"### Exception while iterating annotation dataset : ", e);
				// Returning null here tells callers the fetch failed, as opposed to an empty
				// Vector for no rows; the finally block still closes the data set and connection.
				return null;
			}
			finally
			{
				// The data set is closed before its connection.
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "### Exception while fetching annotation report data : ", e);
			return null;
		}

		return tableData;
	}
	/**
	 * Writes the discovery report for the PROFILE_ID request parameter as a six-column table,
	 * followed by the footer and the closing part.
	 */
	public void getNCMDiscoveryReport(HttpServletRequest request, Document document) throws BadElementException,
			Exception
			{
		try
		{
			startPDFDoc(document, request, NmsUtil.GetString("ncm.discovery.report.header"));

			PdfPTable infoTable = getHeaderTable(NmsUtil.GetString("ncm.discovery.report.header"));
			document.add(infoTable);

			// PROFILE_ID must be present and numeric; otherwise Long.valueOf throws and the catch
			// below only logs it.
			Long profileID = Long.valueOf(request.getParameter("PROFILE_ID"));
			Criteria finalCriteria = new Criteria(new Column("NCMDiscoveryReport", "PROFILEID"),profileID,0);
			HashMap jqParamsMap = (HashMap) request.getAttribute("jqParamsMap");
			// Here jqParamsMap is used without a null test, so this path expects the request
			// attribute to be set.
			if(jqParamsMap.get("SEARCH_CRITERIA")!=null){
				Criteria searchCri = (Criteria) jqParamsMap.get("SEARCH_CRITERIA");
				finalCriteria = finalCriteria.and(searchCri);
			}

			Vector tableData = getDiscoveryReportData(finalCriteria);
			int[] setW =
			{ 10, 12, 10, 8, 8, 15 };
			PdfPTable discoveryTable = getPdfPTable(6, 100, 0, 0, 1);
			discoveryTable.setWidths(setW);
			discoveryTable.getDefaultCell().setBorderColor(repborder);

			PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.IP_Address"),
					ifHeaderFont), ifHdrColor, ifBorderColor, (float) 0.5, 4);
			PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.tools.sysoid." +
					"SysOIDView.SysObjectID"), ifHeaderFont), ifHdrColor, ifBorderColor,
					(float) 0.5, 4);
			PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType")
					, ifHeaderFont), ifHdrColor, ifBorderColor, (float) 0.5, 4);
			PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Series")
					, ifHeaderFont), ifHdrColor, ifBorderColor, (float) 0.5, 4);
			PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model")
					, ifHeaderFont), ifHdrColor, ifBorderColor, (float) 0.5, 4);
			PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Status")
					, ifHeaderFont), ifHdrColor, ifBorderColor, (float) 0.5, 4);

			discoveryTable.addCell(hdrCell1);
			discoveryTable.addCell(hdrCell2);
			discoveryTable.addCell(hdrCell3);
			discoveryTable.addCell(hdrCell4);
			discoveryTable.addCell(hdrCell5);
			discoveryTable.addCell(hdrCell6);
			// tableData is null when getDiscoveryReportData fails; the resulting exception ends
			// the report in the catch below.
			for (Iterator itr = tableData.iterator(); itr.hasNext();)
			{
				HashMap rowData = (HashMap) itr.next();
				// These casts rely on getDiscoveryReportData storing every value as a String.
				String ipAddress = (String)rowData.get(NmsUtil.GetString("ncm.acd.IP_Address"));
				String sysoid = (String)rowData.get(NmsUtil.GetString("ncm.tools.sysoid." +
						"SysOIDView.SysObjectID"));
				String deviceType = (String)rowData.get(NmsUtil.GetString("jsp.commonstr.DeviceType"));
				String series = (String)rowData.get(NmsUtil.GetString("ncm.acd.Series"));
				String model = (String)rowData.get(NmsUtil.GetString("ncm.acd.Model"));
				String status = (String)rowData.get(NmsUtil.GetString("jsp.commonstr.Status"));
				PdfPCell cell1 = getPdfPCell(new Phrase(ipAddress, ifFont), Color.WHITE, ifBorderColor,
						(float) 0.5, 4);
				PdfPCell cell2 = getPdfPCell(new Phrase(sysoid, ifFont), Color.WHITE, ifBorderColor,
						(float) 0.5, 4);
				PdfPCell cell3 = getPdfPCell(new Phrase(deviceType, ifFont), Color.WHITE, ifBorderColor,
						(float) 0.5, 4);
				PdfPCell cell4 = getPdfPCell(new Phrase(series, ifFont), Color.WHITE, ifBorderColor,
						(float) 0.5, 4);
				PdfPCell cell5 = getPdfPCell(new Phrase(model, ifFont), Color.WHITE, ifBorderColor,
						(float) 0.5, 4);
				PdfPCell cell6 = getPdfPCell(new Phrase(status, ifFont), Color.WHITE, ifBorderColor,
						(float) 0.5, 4);
				discoveryTable.addCell(cell1);
				discoveryTable.addCell(cell2);
				discoveryTable.addCell(cell3);
				discoveryTable.addCell(cell4);
				discoveryTable.addCell(cell5);
				discoveryTable.addCell(cell6);
			}
			document.add(discoveryTable);
			document.add(getDummyTable());
			String nodatamessage = (tableData.size() == 0) ? NmsUtil
					.GetString("jsp.commonstr.DataNotAvailable") : "";
					PdfPTable bottomTable = getBottomTable(nodatamessage);
					document.add(bottomTable);
					endPDFDoc(document, request);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "### Exception while fetching NCM Discovery report ###", e);
		}
			}


	/**
	 * Reads all NCMDiscoveryReport columns under the given criteria, sorted by STATUS ascending,
	 * and returns one map per row keyed by localized header text; returns null on failure.
	 */
	public Vector getDiscoveryReportData(Criteria criteria)
	{
		Vector tableData = new Vector();
		try
		{

			SelectQuery sq = new SelectQueryImpl(new Table("NCMDiscoveryReport"));
			sq.addSelectColumn(new Column("NCMDiscoveryReport", "*"));
			if (criteria != null)
			{
				sq.setCriteria(criteria);
			}
			SortColumn sortColumn = new SortColumn(new Column("NCMDiscoveryReport", "STATUS")
			,Boolean.TRUE.booleanValue());
			sq.addSortColumn(sortColumn);
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dobj = persistence.get(sq);

			if (!dobj.isEmpty())
			{
				Iterator itr = dobj.getRows("NCMDiscoveryReport");
				while (itr.hasNext())
				{
					HashMap rowData = new HashMap();
					Row row = (Row)itr.next();
					rowData.put(NmsUtil.GetString("ncm.acd.IP_Address"),String.valueOf(row.get("IPADDRESS")));
					String sysoid = String.valueOf(row.get("SYSOID"));
					rowData.put(NmsUtil.GetString("ncm.tools.sysoid." +
							"SysOIDView.SysObjectID"), (sysoid == null || "".equals(sysoid)) ? "[NA]" : sysoid);
					String deviceType = String.valueOf(row.get("TEMPLATENAME"));
					rowData.put(NmsUtil.GetString("jsp.commonstr.DeviceType"), (deviceType == null || "".equals(deviceType)) ? "[NA]" : deviceType);
					String series = String.valueOf(row.get("SERIES"));
					rowData.put(NmsUtil.GetString("ncm.acd.Series"), (series == null || "".equals(series)) ? "[NA]" : series);

					String model = String.valueOf(row.get("MODEL"));
					rowData.put(NmsUtil.GetString("ncm.acd.Model"), (model == null || "".equals(model)) ? "[NA]" : model);
					String status = String.valueOf(row.get("STATUS"));
					
					if(status != null )
					{					
						// The stored STATUS code is swapped for its localized display text before
						// it is put in the map.
						status = getProperMessage(status);
					}
					rowData.put(NmsUtil.GetString("jsp.commonstr.Status"), status);
					tableData.add(rowData);
				}
			}
		}catch (Exception e) {
			logger.log(Level.SEVERE, "### Exception while fetching discovery report ###", e);
			return null;
		}
		return tableData;
	}
      /**
       * Maps a stored discovery status code to its localized text; any code not listed falls back
       * to the same text as "6_UNKNOWN".
       */
      private String getProperMessage(String msgKey) throws Exception
      
      {
    	  String status = "";
    	  
    	  if (msgKey.equals("1_SUCCESS")) {
              status = "webclient.ncm.discovery.report.status.success";
          }
          else if (msgKey.equals("1_SUCCESS_MANUALLY")) {
              status = "webclient.ncm.discovery.report.status.success.manually";
          }
          else if (msgKey.equals("2_DEVICE_ALREADY_EXISTS")) {
              status = "webclient.ncm.discovery.report.status.alreadyExists";
          }
          else if (msgKey.equals("4_FAILURE")) {
              status = "webclient.ncm.discovery.report.status.failure.pdf";
          }
          else if (msgKey.equals("4_SysOID_NOT_FOUND")) {
              status = "webclient.ncm.discovery.report.status.SysOID";
          }
          else if (msgKey.equals("5_INTERRUPTED")) {
              status = "webclient.ncm.discovery.report.status.interrupted";
          }
          else if (msgKey.equals("6_UNKNOWN")) {
              status = "webclient.ncm.discovery.report.status.unknown";
          }
          else if (msgKey.equals("7_MULTIPLE_IP")) {
              status = "webclient.ncm.discovery.report.status.multipleIPs";
          }
          else if (msgKey.equals("0_YET_TO_ADD")) {
              status = "webclient.ncm.discovery.report.status.yetToAdd.pdf";
          }
          else if (msgKey.equals("3_YET_TO_DISCOVER")) {
              status = "webclient.ncm.discovery.report.status.yetToDiscover";
          }
          else {
              status = "webclient.ncm.discovery.report.status.unknown";
          }
          
    	  return NmsUtil.GetString(status);
      }
	}
