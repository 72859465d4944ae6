package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.lazyloading.SXSSFStream;

/**
 * Writes reports whose data is at hand as a whole into XLSX files: one sheet with the title, the
 * report name and description, the filters the report was made with, the column headers and one
 * row per record (values by header, or in header order).
 */
public class XLUtil
{
	/** The columns of a top-N or interface table row, in order (the device of an availability row comes first by itself); the PDF export (CustomReportUtil) lays them out alike. */
	public static final String[] LIST_COLUMNS = { "deviceDisplayName", "intfDisplayName", "interfaceDisplayName", "instance", "min", "max", "avg", "perc95th", "Availability" };//No I18N

	/** An advanced report given whole (headers, rows) into fileName. */
	public void createXlsForAdvReport(Map reportData, String title, String fileName, String reportName, String reportDescription, String reportType) throws Exception
	{
		SXSSFStream sxssf = new SXSSFStream(fileName);
		sxssf.createSheet(reportType, title, "Report Name : " + reportName, "Report Description : " + (reportDescription == null ? "" : reportDescription));//No I18N
		Collection rows = reportData == null ? null : (Collection) (reportData.get("rows") != null ? reportData.get("rows") : reportData.get("result"));//No I18N
		writeTable(sxssf, reportData == null ? null : (Collection) reportData.get("headers"), rows);//No I18N
		sxssf.generateXLSX(sxssf.getSxssfWB(), new File(fileName));
	}

	/**
	 * A report builder report (headers, result) into fileName, under the time period and the table
	 * settings it was made with: the combined table (headers, result) as one table, top-N and interface tables
	 * (rows per monitor or interface) as one section each. Graph data has no table and writes the no-data line.
	 */
	public void createXLSFileRepBuilder(String reportName, String title, String fileName, Map dataMap, Map addnlData, boolean isInterface, Map timePeriodProps, Map requestProps, String reportType) throws Exception
	{
		SXSSFStream sxssf = new SXSSFStream(fileName);
		sxssf.createSheet(reportType, title, "Report Name : " + reportName, null);//No I18N
		for (Map props : new Map[] { timePeriodProps, requestProps })
		{
			if (props == null)
			{
				continue;
			}
			for (Object key : props.keySet())
			{
				if (props.get(key) != null)
				{
					List cells = new ArrayList();
					cells.add(key);
					cells.add(props.get(key));
					sxssf.writeCells(cells, false);
				}
			}
		}
		List category = new ArrayList();
		category.add(isInterface ? "Interfaces" : "Devices");//No I18N
		sxssf.writeCells(category, false);
		sxssf.writeCells(new ArrayList(), false);
		// top-N and interface tables: a section per monitor (or interface), its name over its rows
		boolean sections = false;
		for (Object key : dataMap == null || dataMap.containsKey("headers") ? Collections.emptySet() : dataMap.keySet())//No I18N
		{
			Object rows = dataMap.get(key);
			List columns = new ArrayList(Arrays.asList(LIST_COLUMNS));
			columns.retainAll(rows instanceof List && !((List) rows).isEmpty() && ((List) rows).get(0) instanceof Map ? ((Map) ((List) rows).get(0)).keySet() : Collections.emptySet());
			if (!columns.isEmpty())
			{
				sxssf.writeCells(new ArrayList(List.of(key)), true);
				writeTable(sxssf, columns, (List) rows);
				sections = true;
			}
		}
		if (!sections)
		{
			writeTable(sxssf, dataMap == null ? null : (Collection) dataMap.get("headers"), dataMap == null ? null : (Collection) dataMap.get("result"));//No I18N
		}
		sxssf.generateXLSX(sxssf.getSxssfWB(), new File(fileName));
	}

	private void writeTable(SXSSFStream sxssf, Collection headerSet, Collection rows)
	{
		if (headerSet == null || headerSet.isEmpty() || rows == null || rows.isEmpty())
		{
			List cells = new ArrayList();
			cells.add(NmsUtil.GetString("webclient.common.nodata"));//No I18N
			sxssf.writeCells(cells, false);
			return;
		}
		List headers = new ArrayList(headerSet);
		List display = new ArrayList();
		// a combined report-builder table keeps each row's device beside its values
		boolean devices = rows.iterator().next() instanceof Map && ((Map) rows.iterator().next()).containsKey("deviceDiplayName");//No I18N
		if (devices)
		{
			display.add(NmsUtil.GetString("webclient.reports.tags.DeviceName"));//No I18N
		}
		for (Object header : headers)
		{
			display.add(NmsUtil.GetString(String.valueOf(header)));
		}
		sxssf.writeCells(display, true);
		for (Object row : rows)
		{
			List cells = new ArrayList();
			if (devices)
			{
				cells.add(((Map) row).get("deviceDiplayName"));//No I18N
			}
			for (int i = 0; i < headers.size(); i++)
			{
				cells.add(row instanceof Map ? ((Map) row).get(headers.get(i)) : row instanceof List && i < ((List) row).size() ? ((List) row).get(i) : null);
			}
			sxssf.writeCells(cells, false);
		}
	}
}
