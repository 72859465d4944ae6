package com.adventnet.ncm.client.report;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An XLSX export: one sheet a part of the report, a bold header row, then one row a record
 * (each record a map from the header key to its value).
 */
public class NCMXSSFWorkBook
{
	private final XSSFWorkbook workbook = new XSSFWorkbook();
	private final CellStyle headerStyle;

	public NCMXSSFWorkBook()
	{
		headerStyle = workbook.createCellStyle();
		Font bold = workbook.createFont();
		bold.setBold(true);
		headerStyle.setFont(bold);
	}

	/**
	 * Adds a sheet: the header labels in the first row, then the value of each header key of each
	 * record ([NA] for none).
	 */
	public void addSheet(String sheetName, List headerKeys, List headerLabels, List records)
	{
		Sheet sheet = workbook.createSheet(org.apache.poi.ss.util.WorkbookUtil.createSafeSheetName(sheetName));
		Row header = sheet.createRow(0);
		int columns = headerKeys == null ? 0 : headerKeys.size();
		for(int i = 0; i < columns; i++)
		{
			Cell cell = header.createCell(i);
			Object label = headerLabels != null && i < headerLabels.size() ? headerLabels.get(i) : headerKeys.get(i);
			cell.setCellValue(String.valueOf(label));
			cell.setCellStyle(headerStyle);
		}
		if(records == null)
		{
			return;
		}
		for(int r = 0; r < records.size(); r++)
		{
			Map record = (Map) records.get(r);
			Row row = sheet.createRow(r + 1);
			for(int i = 0; i < columns; i++)
			{
				Object value = record.get(headerKeys.get(i));
				Cell cell = row.createCell(i);
				if(value instanceof Number)
				{
					cell.setCellValue(((Number) value).doubleValue());
				}
				else
				{
					cell.setCellValue(value == null ? "[NA]" : String.valueOf(value));
				}
			}
		}
	}

	/**
	 * Writes the workbook into the stream, and closes the stream when asked to.
	 */
	public void writeToStream(OutputStream os, boolean closeStream) throws IOException
	{
		try
		{
			workbook.write(os);
			os.flush();
		}
		finally
		{
			workbook.close();
			if(closeStream)
			{
				os.close();
			}
		}
	}
}
