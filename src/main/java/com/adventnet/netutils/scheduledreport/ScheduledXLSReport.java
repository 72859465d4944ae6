/*
 * Builds an .xlsx spreadsheet for a scheduled report and writes it to a file under the report home
 * directory. createReport hands off to createXLSReport, which picks the data source by report
 * name: a map of ports with connected details, a JSON array for the three switch layout views, or
 * a SQL query read 100 rows at a time. Each source fills one sheet with a title row, a header row
 * of display names taken from the selected-column map, and data rows. addDisclaimerForXls then
 * appends a note block, and the workbook is written. The two font fields are set at the start of
 * each build and read by the title, header and data cell helpers, so those helpers depend on
 * createXLSReport having set them first.
 */
package com.adventnet.netutils.scheduledreport;

import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.reports.ReportsAPIUtil;
import com.adventnet.netutils.fw.QueryExecutor;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduledXLSReport implements ScheduledReportCreator {

    String fs = File.separator;
    /**
     * Uses ScheduledReport's class name, so this class logs under that logger.
     */
    private static Logger logger = Logger.getLogger(ScheduledReport.class.getName());
    /**
     * Created again for each workbook in createXLSReport and shared by title and header cells;
     * cellFont is shared the same way by data cells.
     */
    XSSFFont hdrFont;
    XSSFFont cellFont;

    @Override
   public void createReport(ScheduledReportContext schContext) {
        try {
            // Exceptions from the build are printed here rather than passed to the caller.
            createXLSReport(schContext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void createXLSReport(ScheduledReportContext schContext) throws Exception {

        XSSFWorkbook wb = new XSSFWorkbook();
        FileOutputStream fos = null;
        try {

            // Drives the paging loop of the SQL branch; false stops further query pages.
            boolean iscontinueQueryExcec = true;

            String query = schContext.getQueryDetails();
            String reportName = schContext.getReportName();
            String qRptName = schContext.getQRptName();
            String toolName = schContext.getToolID();
            // With "/" as separator, a home of "/r", tool "t", report "n" and query name "q" give
            // the output file "/r/t/n/q.xlsx". The directory must already exist, or
            // FileOutputStream throws and the catch block runs with fos still null.
            String filePath = schContext.getRptHome() + fs + toolName + fs + reportName + fs;

            fos = new FileOutputStream(new File(filePath + qRptName + ".xlsx"));

            hdrFont = wb.createFont();
            hdrFont.setColor(IndexedColors.ORANGE.getIndex());
            hdrFont.setBold(true);

            cellFont = wb.createFont();
            cellFont.setColor(IndexedColors.DARK_BLUE.getIndex());

            XSSFSheet sheet = wb.createSheet("ScheduledXLSReport");
            sheet.setDefaultColumnWidth(20);
            int rowNum = 0;
            XSSFRow row = sheet.createRow((short) rowNum);

            // Row 0 holds the title, so headers start on row 1 and data on row 2.
            rowNum++;
            XSSFCellStyle cellStyle = wb.createCellStyle();
            cellStyle.setFont(cellFont);

            // Maps column keys to display headers; in the map and JSON branches its iteration
            // order fixes the column order.
            LinkedHashMap selectedColumns = ScheduledReport.getColumnNames(schContext.getQRptName());

            if (!qRptName.equalsIgnoreCase("SwitchIfTypeReportLayoutView") && !qRptName.equalsIgnoreCase("SwitchIfSpeedReportLayoutView") && !qRptName.equalsIgnoreCase("SwitchVendorReportLayoutView")) {
                if (qRptName.equalsIgnoreCase("ConnectedPortIPDetailsReport")) {

                    LinkedHashMap portDetailsMap = new ReportsAPIUtil().getPortsWithConnectedDetails(null, null, null);
                    // A null or empty map writes neither title nor header, so the sheet keeps only
                    // the empty row 0 and the disclaimer.
                    if (portDetailsMap != null && portDetailsMap.size() > 0) {
                        int colNum = 0;
                        createTitleCell(wb, row, 0, qRptName);
                        row = sheet.createRow((short) rowNum);
                        for (Object key : selectedColumns.keySet()) {
                            createHeaderCell(wb, row, (short) colNum, "" + selectedColumns.get(key));
                            colNum++;
                        }
                        Iterator itr = portDetailsMap.values().iterator();
                        rowNum++;
                        while (itr.hasNext()) {
                            Object portDetailsObj = itr.next();
                            // Values that are not maps are skipped without using up a sheet row.
                            if (portDetailsObj instanceof LinkedHashMap) {
                                LinkedHashMap portDetails = (LinkedHashMap) portDetailsObj;
                                colNum = 0;
                                row = sheet.createRow(rowNum);
                                for (Object key : selectedColumns.keySet()) {
                                    // A key missing from the port map becomes the string "null"
                                    // before it is passed to getNullCheckAndI18N.
                                    String value = "" + portDetails.get(key);
                                    createCell(wb, row, (short) colNum, IPAMAPIUtil.getNullCheckAndI18N(value));
                                    colNum++;
                                }
                                rowNum++;
                            }
                        }
                    }
                } else {

                    // first execution
                    int colNum;
                    // The first page asks for a window starting at 1 with size 100; later pages
                    // start at querySkipcount + 1.
                    String queryLocal = QueryExecutor.setRangeForQuery(query, 1, 100);
                    TableModel tm = SQLQueryAPI.getAsTableModel(queryLocal, null);

                    if (tm == null || tm.getRowCount() == 0) {
                        iscontinueQueryExcec = false;
                    }

                    int querySkipcount = 0;
                    // A null table model gives zero columns, so the header loop is skipped; the
                    // paging loop is skipped because the flag was cleared.
                    int colCount = tm == null ? 0 : tm.getColumnCount();

                    createTitleCell(wb, row, 0, qRptName);
                    row = sheet.createRow((short) rowNum);

                    rowNum++;
                    colNum = 0;
                    // Headers come in query column order and only for columns found in
                    // selectedColumns; the data loop applies the same filter so values stay under
                    // their headers.
                    for (int c = 0; c < colCount; c++) {
                        String columnName = tm.getColumnName(c);

                        if (selectedColumns.containsKey(columnName)) {
                            columnName = "" + selectedColumns.get(columnName);
                            createHeaderCell(wb, row, (short) colNum, columnName);
                            colNum++;
                        }
                    }

                    while (iscontinueQueryExcec) {
                        int rowCount = tm.getRowCount();
                        colCount = tm.getColumnCount();

                        for (int r = 0; r < rowCount; r++) {
                            row = sheet.createRow(rowNum);
                            colNum = 0;
                            for (int c = 0; c < colCount; c++) {

                                String columnName = tm.getColumnName(c);
                                if (selectedColumns.containsKey(columnName)) {
                                    String value = "" + tm.getValueAt(r, c);

                                    // Timestamps are rendered through getCorrectDate instead of
                                    // their default string form.
                                    if (tm.getValueAt(r, c) instanceof Timestamp) {

                                        value = IPAMAPIUtil.getCorrectDate("" + tm.getValueAt(r, c));
                                    } else if (columnName.equalsIgnoreCase("SPMSUMMARY.PORTUSAGE")) {
                                        if (tm.getValueAt(r, c) != null) {
                                            Double percentage = Double.parseDouble("" + tm.getValueAt(r, c));
                                            DecimalFormat format = new DecimalFormat("##.00");
                                            value = format.format(percentage) + " %";
                                        } else {
                                            value = "";
                                        }
                                    }
                                    createCell(wb, row, (short) colNum, IPAMAPIUtil.getNullCheckAndI18N(value));
                                    colNum++;
                                }
                            }
                            rowNum++;
                        }

                        // A page shorter than 100 rows is taken as the last one. With 250 rows the
                        // pages hold 100, 100 and 50. With exactly 200 rows a third fetch returns
                        // no rows; the loop writes nothing for it and then stops.
                        if (rowCount < 100) {
                            iscontinueQueryExcec = false;
                            querySkipcount = 0;
                        } else {
                            querySkipcount = querySkipcount + 100;
                            queryLocal = QueryExecutor.setRangeForQuery(query, querySkipcount + 1, 100);
                            tm = SQLQueryAPI.getAsTableModel(queryLocal, null);
                            rowCount = tm.getRowCount();
                            iscontinueQueryExcec = true;
                        }
                    }
                }
            } else {
                JSONArray jsonArray = null;

                if (qRptName.equalsIgnoreCase("SwitchIfTypeReportLayoutView")) {
                    jsonArray = new ReportsAPIUtil().getSwitchesByIfType((String) null);
                } else if (qRptName.equalsIgnoreCase("SwitchIfSpeedReportLayoutView")) {
                    jsonArray = new ReportsAPIUtil().getSwitchesByIfSpeed((String) null);
                } else if (qRptName.equalsIgnoreCase("SwitchVendorReportLayoutView")) {
                    jsonArray = new ReportsAPIUtil().getSwitchesByVendor();
                }
                // A null or empty array leaves the sheet with only the empty row 0 and the
                // disclaimer.
                if (jsonArray != null && jsonArray.length() > 0) {
                    int colNum = 0;
                    createTitleCell(wb, row, 0, qRptName);
                    row = sheet.createRow((short) rowNum);
                    for (Object key : selectedColumns.keySet()) {
                        createHeaderCell(wb, row, (short) colNum, "" + selectedColumns.get(key));
                        colNum++;
                    }
                    rowNum++;
                    for (int r = 0; r < jsonArray.length(); r++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(r);
                        colNum = 0;
                        row = sheet.createRow(rowNum);
                        for (Object key : selectedColumns.keySet()) {
                            // If a key is missing from an element, getString throws, and the catch
                            // block writes the rows built so far.
                            createCell(wb, row, (short) colNum, IPAMAPIUtil.getNullCheckAndI18N(jsonObject.getString(key.toString())));
                            colNum++;
                        }
                        rowNum++;
                    }
                }
            }

            // Placed after the data so its rows go below the last data row.
            addDisclaimerForXls(wb);

            wb.write(fos);

        } catch (Exception ex) {
            // After a failure, the workbook built so far is still written to the open stream. If
            // that write throws, the exception leaves this method, and createReport prints it.
            if (fos != null) {
                wb.write(fos);
            }
            logger.log(Level.WARNING, "Exception occurred in createXLSReport() in ScheduledXLSReport.java : {0}", ex);
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                // Runs on both the success and failure paths, so the stream is closed even when
                // writing fails.
                fos.close();
            }
        }
    }

    /**
     * Adds a three-line note to the last sheet with two empty rows above it. If the last data row
     * is 10, the note goes in rows 13, 14 and 15; if only the title row exists, it goes in rows 3,
     * 4 and 5. Errors are printed and not passed on, so the caller still writes the workbook.
     */
    public void addDisclaimerForXls(XSSFWorkbook wb) {
        try {
            String note = "*********************************************************************NOTE****************************************************";
            XSSFSheet sheet= wb.getSheetAt(wb.getNumberOfSheets() - 1);
            final XSSFRow prevrow = sheet.createRow(sheet.getLastRowNum() + 3);
            // getLastRowNum now returns the row just created, so the three note rows are
            // consecutive.
            final XSSFRow row1 = sheet.createRow(sheet.getLastRowNum() + 1);
            final XSSFRow nextrow = sheet.createRow(sheet.getLastRowNum() + 1);
            createDisclaimerCell(wb, prevrow, (short) 0, note);
            createDisclaimerCell(wb, row1, (short) 0, NmsUtil.GetString("webclient.pdfxls.disclaimer"));
            // Replacing "NOTE" turns the closing line into asterisks only.
            createDisclaimerCell(wb, nextrow, (short) 0, note.replace("NOTE", "******"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres the text in the bold orange header font. Each call creates its own cell style.
     */
    private void createTitleCell(XSSFWorkbook wb, XSSFRow row, int column, String val) {

        XSSFCell cell = row.createCell(column);
        cell.setCellValue(val);
        XSSFCellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        cellStyle.setFont(hdrFont);
        cell.setCellStyle(cellStyle);

    }

    /**
     * Adds thin borders on all four sides and a solid pale-blue fill to the centred header-font
     * style.
     */
    private void createHeaderCell(XSSFWorkbook wb, XSSFRow row, int column, String value) {

        XSSFCell cell = row.createCell(column);
        cell.setCellValue(value);
        XSSFCellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
        cellStyle.setFillForegroundColor(IndexedColors.PALE_BLUE.getIndex());
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cellStyle.setFont(hdrFont);

        cell.setCellStyle(cellStyle);

    }

    /**
     * Values are always stored as text, so numbers and dates in data cells are string cells.
     */
    private void createCell(XSSFWorkbook wb, XSSFRow row, short column, String val) {

        XSSFCell cell = row.createCell(column);
        cell.setCellValue(val);
        XSSFCellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        cellStyle.setFont(cellFont);
        cell.setCellStyle(cellStyle);
    }

    private void createDisclaimerCell(XSSFWorkbook wb, XSSFRow row, short column, String val) {

        XSSFCell cell = row.createCell(column);
        // A value that IPAMAPIUtil.isNull reports as null becomes an empty cell.
        if (IPAMAPIUtil.isNull(val)) {
            cell.setCellValue("");
        } else {
            cell.setCellValue(val);
        }
        XSSFCellStyle cellStyle = wb.createCellStyle();
        PDFUtil pdfutil = new PDFUtil();
        // Each disclaimer cell gets its own black font, sized by PDFUtil.getDisclaimerFontSize,
        // instead of the shared fonts.
        XSSFFont disclaimerFont = wb.createFont();
        disclaimerFont.setFontHeightInPoints(pdfutil.getDisclaimerFontSize());
        disclaimerFont.setColor(IndexedColors.BLACK.getIndex());
        cellStyle.setFont(disclaimerFont);
        cell.setCellStyle(cellStyle);
    }
}
