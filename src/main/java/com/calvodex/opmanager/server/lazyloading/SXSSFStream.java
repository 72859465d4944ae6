package com.calvodex.opmanager.server.lazyloading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * A streamed XLSX workbook for report exports: rows are flushed to a temporary file as they are
 * written, so a large report does not stay in memory. Each report gets a sheet that starts with its
 * title, name and description lines; rows are appended to the current sheet.
 */
public class SXSSFStream
{
	/** Rows kept in memory per sheet before they are flushed. */
	private static final int ROW_WINDOW = 100;

	private final String fileName;
	private final SXSSFWorkbook sxssfWB = new SXSSFWorkbook(ROW_WINDOW);
	private final CellStyle boldStyle;
	private SXSSFSheet currentSheet;
	private int nextRow;

	public SXSSFStream(String fileName)
	{
		this.fileName = fileName;
		Font bold = sxssfWB.createFont();
		bold.setBold(true);
		boldStyle = sxssfWB.createCellStyle();
		boldStyle.setFont(bold);
	}

	public SXSSFWorkbook getSxssfWB()
	{
		return sxssfWB;
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Starts a new sheet (the name made safe and unique within the workbook) and writes the title, the
	 * report name line and the description line at its top, then a blank line.
	 */
	public void createSheet(String sheetName, String title, String reportNameLine, String descriptionLine)
	{
		String safeName = WorkbookUtil.createSafeSheetName(sheetName == null || sheetName.isEmpty() ? "Report" : sheetName);
		String uniqueName = safeName;
		for (int i = 1; sxssfWB.getSheet(uniqueName) != null; i++)
		{
			String suffix = "_" + i;
			uniqueName = (safeName.length() + suffix.length() > 31 ? safeName.substring(0, 31 - suffix.length()) : safeName) + suffix;
		}
		currentSheet = sxssfWB.createSheet(uniqueName);
		nextRow = 0;
		for (String line : new String[] { title, reportNameLine, descriptionLine })
		{
			if (line != null)
			{
				writeCells(java.util.Collections.singletonList(line), true);
			}
		}
		nextRow++;
	}

	/** Appends one row of values (written as text, null as empty) to the current sheet; bold for headers. */
	public void writeCells(List values, boolean bold)
	{
		if (currentSheet == null)
		{
			createSheet("Report", null, null, null);
		}
		Row row = currentSheet.createRow(nextRow++);
		for (int i = 0; i < values.size(); i++)
		{
			Cell cell = row.createCell(i);
			Object value = values.get(i);
			if (value instanceof Number)
			{
				cell.setCellValue(((Number) value).doubleValue());
			}
			else
			{
				cell.setCellValue(value == null ? "" : value.toString());
			}
			if (bold)
			{
				cell.setCellStyle(boldStyle);
			}
		}
	}

	/** Writes the workbook to the file and frees its temporary files. */
	public void generateXLSX(SXSSFWorkbook workbook, File file) throws Exception
	{
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file))
		{
			workbook.write(out);
		}
		finally
		{
			workbook.dispose();
		}
	}
}
