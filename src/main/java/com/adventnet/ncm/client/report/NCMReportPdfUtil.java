package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.File;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color greybg = new Color(245, 245, 245);
    public Color thColor = new Color(0xdfebf7);
    public Color white = new Color(255, 255, 255);
    public Color black = new Color(0);
    public Color repbg = new Color(0x84acd4);
    public Color repborder = new Color(0x84acd4);
    public Color repborderl = new Color(0x468ed5);
    public Color reptitlebg = new Color(0xcad3dc);
    public Color repinnertitlebg = new Color(0xf1f1f1);
    public Color replabelbg = new Color(0xf1f1f1);
    public Color replabeltxt = white;
    public Color innerTableHeader = new Color(0x84acd4);
    public Color ifHdrColor = new Color(0xbbe3fd);
    public Color ifBorderColor = new Color(0x95c4d9);

    public Color grey = new Color(0xEEEEEE);
    public Color innerBody = new Color(0xcad3dc);
    public Color orange = new Color(245, 197, 66);

    public Color advCriteriaHdrColor = new Color(0xbbe3fd);
    public Color advCriteriaBorderColor = new Color(0x95c4d9);
    public Color advCriteriaNumberBgColor = new Color(0xf0f7ff);

    public BaseFont font = NCMClientUtil.getInstance().getBaseFont();

    public Font anchorFont = new Font(font, 9, Font.NORMAL, Color.BLUE);
    public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
    public Font f1 = new Font(font, 10, Font.NORMAL, Color.BLACK);
    public Font f2 = new Font(font, 11, Font.NORMAL, Color.BLACK);
    public Font f3 = new Font(font, 10, Font.BOLD, Color.BLACK);
    public Font f4 = new Font(font, 12, Font.BOLD, Color.BLACK);
    public Font fw = new Font(font, 10, Font.NORMAL, Color.RED);
    public Font flh = new Font(font, 11, Font.BOLD, new Color(0xa4687));
    public Font ftitle = new Font(font, 12, Font.BOLD, new Color(0xf26522));
    public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);

    public Font whiteFont = new Font(font, 9, Font.NORMAL, Color.WHITE);
    public Font grayFont = new Font(font, 9, Font.NORMAL, Color.GRAY);
    public Font titleFont = new Font(font, 20, Font.NORMAL, Color.WHITE);
    public Font titleInfoFont = new Font(font, 15, Font.BOLD, new Color(0x93a2b1));
    public Font orangeSmallTitleFont = new Font(font, 9, Font.BOLD, new Color(0xf26522));
    public Font greySmallTitleFont = new Font(font, 9, Font.BOLD, new Color(0x93a2b1));
    public Font greySmallFont = new Font(font, 9, Font.NORMAL, new Color(0x93a2b1));
    public Font smallTitleFont = new Font(font, 10, Font.BOLD, new Color(0xa4687));
    public Font ifHeaderFont = new Font(font, 10, Font.BOLD, new Color(0x1c1668));
    public Font ifFont = new Font(font, 9, Font.NORMAL, new Color(0x3caa));
    public Font linkText = new Font(font, 10, Font.NORMAL, Color.BLUE);

    public Font blueSmallTitleFont = new Font(font, 8, Font.BOLD, new Color(0xa4687));
    public Font advCrieriaHeaderFont = new Font(font, 8, Font.BOLD, new Color(0x1c1668));
    public Font advCriteriaFont = new Font(font, 7, Font.NORMAL, new Color(0x3caa));
    public Font advCriteriaSmallFont = new Font(font, 7, Font.NORMAL, new Color(0x3caa));
    public String serverhome = System.getProperty("server.home");
    public String usedDB = PersistenceInitializer.getConfigurationValue("DBName");

    public Color violationRed = new Color(0xFF3F3F);
    public Font exploitPatch = new Font(font, 9, Font.NORMAL, violationRed);
    public Font violationRedFont = new Font(font, 9, Font.BOLD, violationRed);
    public Font violationRedFontF1 = new Font(font, 10, Font.BOLD, violationRed);

    public Color compliantGreen = new Color(0x68BE51);
    public Font compliantGreenFont = new Font(font, 9, Font.BOLD, compliantGreen);
    public Font compliantGreenFontF1 = new Font(font, 10, Font.BOLD, compliantGreen);
    public Font compDetailsHeaderFont = new Font(font, 10, Font.BOLD, new Color(0xf26522));
    public Font compliantGreenFontF2 = new Font(font, 10, Font.NORMAL, compliantGreen);

    public Font datanotavailFont = new Font(font, 9, Font.BOLD, new Color(0xB1B1B1));
    public Font compliantFont = new Font(font, 9, Font.BOLD, new Color(0x509902));
    public Font violationFont = new Font(font, 9, Font.BOLD, new Color(0xcc0000));

    public Font compliantSmallFont = new Font(font, 7, Font.BOLD, new Color(0x509902));
    public Font violationSmallFont = new Font(font, 7, Font.BOLD, new Color(0xcc0000));
    public Font datanotavailSmallFont = new Font(font, 7, Font.BOLD, new Color(0xB1B1B1));
    public static final String IS_EOL_REPORT_VIEW = "isEolReportView";
    
    public NCMReportPdfUtil() {
        // Field initializers cannot call setStyle, so the underline is applied here. Only
        // anchorFont is affected, and each instance owns its own Font objects, so this never
        // changes the fonts of another instance.
        anchorFont.setStyle(Font.UNDERLINE);
    }
    
    /**
     * Construct the Report Header for the PDF file.
     */
    public void startPDFDoc(Document document, HttpServletRequest request, String reportName) throws BadElementException, Exception {

        try {
            Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/Report_top.png");

            imgObj.scalePercent(100);

            NCMUserMgmtUtil userMgmgUtil = NCMUserMgmtUtil.getInstance();
            Long loginID = userMgmgUtil.getAnalyzedLoginID(request);
            String loginName = userMgmgUtil.getLoginName(loginID);

            java.util.Date generateDate = new java.util.Date();
            long dateValue = generateDate.getTime();
            String date = NCMClientUtil.getInstance().getFormatedDateString(dateValue);

            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);
            table.getDefaultCell().setPadding(0);

            String rebrandFlagStr = SystemProperties.getInstance().get("ncm.report.rebrand");
            // Boolean.valueOf treats a missing property (null) or any value other than "true" as
            // false. When the flag is true, one extra logo row goes above the banner, so the cover
            // table has five rows instead of four.
            boolean rebrandFlag = Boolean.valueOf(rebrandFlagStr);

            PdfPCell cell = null;

            if (rebrandFlag) {
                // Include the OpManager logo in the report
                imgObj = Image.getInstance(NmsUtil.AIM_ROOT + FileConstants.FLUIDICV2_IMG_DIR + "opmanager_logo_report.gif");

                imgObj.scalePercent(100);
                cell = new PdfPCell(new Phrase(new Chunk(imgObj, 0, 0)));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setPadding(0);
                cell.setVerticalAlignment(Element.ALIGN_TOP);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(cell);
                imgObj = Image.getInstance(NmsUtil.AIM_ROOT + FileConstants.FLUIDICV2_IMG_DIR + File.separator + "ncm" + File.separator + "Report_Rebrand_top.png");
            } else {
                imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/Report_top.png");
            }

            imgObj.scalePercent(100);
            cell = new PdfPCell(new Phrase(new Chunk(imgObj, 0, 0)));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setPadding(0);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell);

            // The report name is placed on the innerTableHeader colour in the white title font;
            // the banner images above and below frame it.
            cell = new PdfPCell(new Phrase(reportName, titleFont));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setPadding(0);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The fixed 100pt height keeps the title band the same size regardless of the report
            // name's length.
            cell.setFixedHeight(100);
            cell.setBackgroundColor(innerTableHeader);
            table.addCell(cell);

            imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/Report_bottom.png");
            imgObj.scalePercent(100);
            cell = new PdfPCell(new Phrase(new Chunk(imgObj, 0, 0)));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setPadding(0);
            table.addCell(cell);

            // This blank white row of 100pt separates the banner from the generated-on line.
            cell = new PdfPCell(new Phrase(""));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setFixedHeight(100);
            cell.setBackgroundColor(Color.WHITE);
            cell.setPadding(0);
            table.addCell(cell);


            // The message template takes the formatted date as {0} and the login name as {1}.
            cell = new PdfPCell(new Phrase(MessageFormat.format(NmsUtil.GetString("jsp.commonstr.GeneratedOnBy"), date, loginName), titleInfoFont));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setFixedHeight(100);
            cell.setBackgroundColor(Color.WHITE);
            cell.setPadding(0);
            table.addCell(cell);

            // Margins are set after the cover table has been added. iText applies new margins from
            // the next page onward, so the cover keeps the document's original margins and every
            // page after newPage uses 36/36/40/36.
            float leftMargin = 36;
            float rightMargin = 36;
            float topMargin = 40;
            float bottomMargin = 36;
            document.add(table);
            document.setMargins(leftMargin, rightMargin, topMargin, bottomMargin);
            document.newPage();

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in generating Header Page for Pdf Report", ex);
        }
    }

    public void endPDFDoc(Document document, HttpServletRequest request) throws BadElementException, Exception {
        try {
            // This single empty cell with only a 2pt top border draws a separator line 20pt below
            // the preceding content.
            PdfPTable dummy = new PdfPTable(1);
            dummy.setWidthPercentage(100);
            dummy.getDefaultCell().setPadding(5);
            dummy.setSpacingBefore(20);

            PdfPCell dcell = new PdfPCell(new Phrase(""));
            dcell.setPadding(1);
            dcell.setBackgroundColor(white);
            dcell.setBorder(Rectangle.TOP);
            dcell.setBorderColor(replabelbg);
            dcell.setBorderWidth(2f);
            dummy.addCell(dcell);
            document.add(dummy);

            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);
            table.getDefaultCell().setPadding(0);

            PdfPCell dataCell = null;
            String gdprNote, supportMailId, companyName, conf;
            boolean userDefinedMsg = false;
            try {
                String reportDisclaimerMsg = SystemProperties.getInstance().get("ncm.report.disclaimer.msg");
                // A null or empty disclaimer, or an exception while reading it, falls back to the
                // default notes below.
                if (reportDisclaimerMsg != null && !"".equalsIgnoreCase(reportDisclaimerMsg)) {

                    dataCell = new PdfPCell(new Phrase(reportDisclaimerMsg, grayFont));
                    dataCell.setPadding(0);
                    dataCell.setBackgroundColor(white);
                    dataCell.setBorder(Rectangle.NO_BORDER);
                    dataCell.setLeading(0, 1.5f);
                    dataCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    userDefinedMsg = true;
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "@@@ Exception while fetching user defined disclaimer info for reports -- NCMReportPdfUtil @@@ :: " + e);
            }
            // A user-defined disclaimer replaces both default cells, the privacy note and the
            // contact note, not just one of them.
            if (userDefinedMsg) {
                table.addCell(dataCell);
            } else {
                gdprNote = NmsUtil.GetString("ncm.NCMMessageUtil.GDPRNote");
                dataCell = new PdfPCell(new Phrase(gdprNote, grayFont));
                dataCell.setPadding(0);
                dataCell.setBackgroundColor(white);
                dataCell.setBorder(Rectangle.NO_BORDER);
                dataCell.setLeading(0, 1.5f);
                dataCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                table.addCell(dataCell);

                supportMailId = (String) NmsUtil.GetString("ncm.NCMMessageUtil.supportmail");
                companyName = (String) NmsUtil.GetString("ncm.NCMMessageUtil.ZOHO Corp");
                // The notes template takes the company name as argument {0} and the support mail
                // id as {1}.
                conf = MessageFormat.format(NmsUtil.GetString("ncm.NCMMessageUtil.Notes"), companyName, supportMailId);

                dataCell = new PdfPCell(new Phrase(conf, grayFont));
                dataCell.setPadding(0);
                dataCell.setBackgroundColor(white);
                dataCell.setBorder(Rectangle.NO_BORDER);
                dataCell.setLeading(0, 1.5f);
                dataCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                table.addCell(dataCell);
            }
            document.add(table);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while constructing EndPDFDoc ", e);
        }

    }
    
    public PdfPTable getBottomTable(String message) throws Exception {
        // Spacing is 0 before and after. The default-cell top border does not affect the cell
        // added here, which carries its own border.
        PdfPTable bottom = getPdfPTable(1, 100, 0, 0, Rectangle.TOP);
        PdfPCell bottomcell1 = getPdfPCell(new Phrase(message, greySmallTitleFont), white, white, 0.5f);
        bottomcell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        bottom.addCell(bottomcell1);
        return bottom;
    }

    /**
     * The cell holds a single space rather than "", so the row keeps one line of height and acts
     * as a vertical spacer.
     */
    public PdfPTable getDummyTable() throws Exception {
        PdfPTable dummyTable = new PdfPTable(1);
        dummyTable.setWidthPercentage(100);
        dummyTable.getDefaultCell().setPadding(0);
        PdfPCell dummyCell = new PdfPCell(new Phrase(" "));
        dummyCell.setBorderWidth(0f);
        dummyTable.addCell(dummyCell);
        return dummyTable;
    }

    /**
     * spA is the spacing after the table and spB the spacing before it. Width is a percentage of
     * the page's usable width, and border applies only to cells added through the default cell.
     */
    public PdfPTable getPdfPTable(int coloumn, int width, int spA, int spB, int border) {
        PdfPTable dataTable = new PdfPTable(coloumn);
        dataTable.setSpacingAfter(spA);
        dataTable.setSpacingBefore(spB);
        dataTable.setWidthPercentage(width);
        dataTable.getDefaultCell().setBorder(border);
        return dataTable;
    }

    /**
     * The content must be a PdfPTable or a Phrase; any other type throws a ClassCastException.
     * Null yields an empty cell. A border of the given width and colour is drawn on all four
     * sides.
     */
    public PdfPCell getPdfPCell(Object content, Color backRound, Color borderCol, float border) {
        PdfPCell dataCell = null;
        if (content != null) {
            dataCell = content instanceof PdfPTable ? new PdfPCell((PdfPTable) content) : new PdfPCell((Phrase) content);
        } else {
            dataCell = new PdfPCell();
        }
        dataCell.setBackgroundColor(backRound);
        dataCell.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
        dataCell.setBorderWidth(border);
        dataCell.setBorderColor(borderCol);
        dataCell.setPadding(2);
        dataCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return dataCell;
    }

    /**
     * This overload replaces the fixed padding of 2 set by the four-argument version.
     */
    public PdfPCell getPdfPCell(Object content, Color backRound, Color borderCol, float border, float padding) {
        PdfPCell dataCell = getPdfPCell(content, backRound, borderCol, border);
        dataCell.setPadding(padding);
        return dataCell;
    }
    
    public Criteria getTimeCriteriaOfScheduleReport(HttpServletRequest request) throws Exception {
        final String DEFAULT_PREDEFINED_TIME = "last_7_days";
        String time = request.getParameter("TIME_DURATION");
        // A missing TIME_DURATION falls back to the last 7 days. For "custom" (case-insensitive),
        // START_TIME and END_TIME are passed through unchecked and may be null.
        time = (time == null) ? DEFAULT_PREDEFINED_TIME : time;
        HashMap map = new HashMap();
        if ("custom".equalsIgnoreCase(time)) {
            map.put("IS_PREDEFINED", Boolean.FALSE);
            map.put("START_TIME", request.getParameter("START_TIME"));
            map.put("END_TIME", request.getParameter("END_TIME"));
        } else {
            map.put("IS_PREDEFINED", Boolean.TRUE);
            map.put("PREDEFINED_TIME", time);
        }

        time = ReportUtil.getInstance().getTimeDuration(map);
        // The duration string is expected to be "start,end" in epoch milliseconds. Fewer than two
        // parts throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        String[] splittime = time.split(",");

        long startTime = new Long(splittime[0]).longValue();
        long endTime = new Long(splittime[1]).longValue();

        //Get the tableName and column name for the time criteria
        Properties prop = ReportUtil.getInstance().getConfigFileTableProperties();
        String tableName = prop.getProperty("TIME_CRITERIA_TABLE_NAME");
        String columnName = prop.getProperty("TIME_CRITERIA_COLUMN_NAME");

        // 5: greater than start time, 7: less than end time
        Criteria criteria = new Criteria(new Column(tableName, columnName), new Timestamp(startTime), 5);
        // Both bounds apply to the same configured column and are combined with AND, so rows must
        // fall inside the window.
        criteria = criteria.and(new Criteria(new Column(tableName, columnName), new Timestamp(endTime), 7));
        return criteria;
    }

    /**
     * Add Device Group Info Table to Report Header.
     */
    public Object addDGReportInfoTable(HttpServletRequest request, PdfPTable table) throws Exception {
        return addDGReportInfoTable(request, table, true);
    }

    /**
     * Create Pdf Table with Report Header Information.
     *
     * @param request
     * @param table
     * @param showAssociatedDevice
     * @return Report Header Info Table
     * @throws Exception
     */
    public Object addDGReportInfoTable(HttpServletRequest request, PdfPTable table, boolean showAssociatedDevice) throws Exception {
        String resourceNames = "";
        String noResourceMessage = "";
        String dg_name = "";
        boolean isDeviceSpecificReport = false;
        List resourceIdList = null;
        // The device source is chosen in this order: DEVICE_ID, then QUERY_ID (with DG_ID naming
        // the group, or marking the report device specific when DG_ID is absent), then a non-empty
        // DEVICE_GROUP_ID, and finally DG_ID.
        if (request.getParameter("DEVICE_ID") == null) {
            if (request.getParameter("QUERY_ID") != null) {
                if (request.getParameter("DG_ID") != null) {
                    Long dg_Id = Long.valueOf(request.getParameter("DG_ID"));
                    dg_name = NCMClientUtil.getInstance().getDeviceGroupName(dg_Id);
                } else {
                    isDeviceSpecificReport = true;
                }
                resourceIdList = getDeviceListForReport(request);
            } else {
                String dgIdStr = ((request.getParameter("DEVICE_GROUP_ID") != null) && !"".equals(request.getParameter("DEVICE_GROUP_ID"))) ? request.getParameter("DEVICE_GROUP_ID") : request.getParameter("DG_ID");
                // Only the compliance schedule view, and only when no group id is present, takes
                // its ids from the RESOURCEID_LIST request attribute. If that attribute is
                // missing, the size() call below fails with a NullPointerException.
                if (dgIdStr == null && request.getParameter("CUSTOMIZE_DATA_VIEWNAME") != null && request.getParameter("CUSTOMIZE_DATA_VIEWNAME").equalsIgnoreCase("NCMCompCheckSchReportView")) {
                    resourceIdList = (List) request.getAttribute("RESOURCEID_LIST");
                } else {
                    // On any other view with no group id, dgIdStr is null and Long.valueOf throws
                    // a NumberFormatException.
                    Long dg_Id = Long.valueOf(dgIdStr);
                    dg_name = NCMClientUtil.getInstance().getDeviceGroupName(dg_Id);
                    Long loginID = getLoginId(request);
                    resourceIdList = getDeviceListForDGReport(loginID, dg_Id);
                }
            }
            // The "no devices" text is only set on group paths. The DEVICE_ID path always holds
            // exactly one id, so it is never empty.
            noResourceMessage = resourceIdList.size() == 0 ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDevicesFoundDeviceGroup") : "";
        } else {
            isDeviceSpecificReport = true;
            resourceIdList = new ArrayList();
            resourceIdList.add(Long.valueOf(request.getParameter("DEVICE_ID")));
        }
        List resourceNamesList = NCMCredentialUtil.getInstance().getResourceNames(resourceIdList);
        for (int i = 0; i < resourceNamesList.size(); i++) {
            // Names are joined with a comma and two spaces, with no separator after the last one.
            // For example, [a, b, c] becomes "a,  b,  c".
            String comma = i == resourceNamesList.size() - 1 ? "" : ",  ";
            resourceNames += ((String) resourceNamesList.get(i)) + comma;
        }
        // Cells are added as key/value pairs, so the caller's table is expected to have two
        // columns. A device-specific report shows a single device row. A group report shows the
        // group name and, when showAssociatedDevice is set, an associated-devices row.
        if (isDeviceSpecificReport) {
            PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ForDevice"), f1), white, white, 0.5f);
            dn_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell dn_val = getPdfPCell(new Phrase(" : " + resourceNames, f1), white, white, 0.5f);
            dn_val.setPaddingLeft(3);
            dn_key.setLeading(1f, 1.2f);
            dn_val.setLeading(1f, 1.2f);
            table.addCell(dn_key);
            table.addCell(dn_val);
        } else {
            // When the id list is empty, noResourceMessage carries the "no devices" text;
            // otherwise it is "" and only the names appear.
            String assvalue = resourceNames + noResourceMessage;
            PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ForDeviceGroup"), f1), white, white, 0.5f);
            dn_key.setVerticalAlignment(Element.ALIGN_TOP);

            PdfPCell dn_val = getPdfPCell(new Phrase(" : " + dg_name, f1), white, white, 0.5f);
            table.addCell(dn_key);
            table.addCell(dn_val);
            if (showAssociatedDevice) {
                PdfPCell ass_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.AssociatedDevices"), f1), white, white, 0.5f);
                ass_key.setVerticalAlignment(Element.ALIGN_TOP);
                ass_key.setLeading(1f, 1.2f);
                PdfPCell ass_val = getPdfPCell(new Phrase(" : " + assvalue, f1), white, white, 0.5f);
                ass_val.setPaddingLeft(7);
                ass_val.setLeading(1f, 1.2f);
                table.addCell(ass_key);
                table.addCell(ass_val);
            }
        }
        // The same table passed in is returned, now holding the added rows.
        return table;
    }

   
}
