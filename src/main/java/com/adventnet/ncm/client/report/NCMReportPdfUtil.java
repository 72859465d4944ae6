package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.model.table.CVTableModel;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMAPIUtil;
import com.adventnet.ncm.api.NCMClientPropsUtil;
import com.adventnet.ncm.api.NCMSelectQueryUtil;
import com.adventnet.ncm.api.PagingContext;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.compliance.ComplianceClientUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.deviceprop.RecentConfigChangesData;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.BlockConfiguration;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.configlet.NCMProConfigletVariableUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.devicemgmt.utils.DownloadRequestUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.reporting.utils.GenerateNetworkInventoryReport;
import com.adventnet.ncm.reporting.utils.ReportSchedulingUtils;
import com.adventnet.ncm.reporting.utils.ReportUtils;
import com.adventnet.ncm.reporting.utils.UserAccessReport;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.utilities.BackupConfigUtil;
import com.adventnet.ncm.versioning.utils.SelectQueryUtils;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.lowagie.text.Anchor;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Report-building code for NCM PDF output: the device OS version and model
 * count data, the device inventory report and the device management status report.
 *
 * Builds PDF report content for NCM.
 *
 * Renders the configuration upload request report as PDF tables: pending, executable, approved and
 * rejected requests, in that order, each followed by a spacer and a bottom table.
 *
 * To create the PDF Report Construction Table.
 *
 * Builds the PDF body of the configuration changes report with iText tables. The colors and fonts
 * below are shared by every cell this class creates.
 *
 * Writes the device policy sections and the per-rule sections of a compliance PDF report.
 *
 * Builds the PDF tables for compliance reports. The colour and font fields are shared by every
 * table this class builds, so changing one restyles all of them. Colours given as a single int are
 * packed 0xRRGGBB values.
 *
 * Builds user and consent audit reports as PDF tables, reading rows from NCM_UserAudit. Each
 * public report method writes the title, the table, a spacer, a footer row and then closes the
 * page with endPDFDoc, in that order.
 *
 * Builds PDF table fragments for compliance rule reports; colour and font fields are public and
 * shared by every table this instance renders.
 *
 * This class provides methods to generate PDF reports of configuration compliance
 *
 * This class is a Utility class for NCM Reports PDF
 *
 * Builds the PDF tables for NCM reports. Every report here shares the colours and fonts declared
 * below.
 */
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

   
    
    public Object getReportInfoTable(HttpServletRequest request,boolean timeComponentSupported) throws Exception {
        String resourceNames = "";
        String noResourceMessage = "";
        String dg_name = "";
        String from_time = null;
        String to_time = null;
        boolean isDeviceSpecificReport = false;
        List resourceIdList = null;

        if (request.getParameter("DEVICE_ID") == null) {
            if (request.getParameter("QUERY_ID") != null) {
                if (request.getParameter("DG_ID") != null) {    //For DG+Query report.
                    Long dg_Id = Long.valueOf(request.getParameter("DG_ID"));
                    dg_name = NCMClientUtil.getInstance().getDeviceGroupName(dg_Id);
                } else {
                    isDeviceSpecificReport = true;
                }
                resourceIdList = getDeviceListForReport(request);
            } else {
                String dgIdStr = ((request.getParameter("DEVICE_GROUP_ID") != null) && !("".equals(request.getParameter("DEVICE_GROUP_ID")))) ? request.getParameter("DEVICE_GROUP_ID") : request.getParameter("DG_ID");
                Long dg_Id = Long.valueOf(dgIdStr);
                if("DeviceEOLReport_RTab".equals(request.getParameter("CUSTOMIZE_DATA_VIEWNAME")))
                {
                	BackupConfigUtil bUtil = new BackupConfigUtil();
                	dg_Id = bUtil.getDeviceGroupId("All Devices Group");
                }
                dg_name = NCMClientUtil.getInstance().getDeviceGroupName(dg_Id);
                Long loginID = getLoginId(request);
                
                resourceIdList = getDeviceListForDGReport(loginID, dg_Id);                
            }
            noResourceMessage = (resourceIdList.size() == 0) ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDevicesFoundDeviceGroup") : "";
        } else {
            isDeviceSpecificReport = true;
            resourceIdList = new ArrayList();
            resourceIdList.add(Long.valueOf(request.getParameter("DEVICE_ID")));
        }
        List resourceNamesList = NCMCredentialUtil.getInstance().getResourceNames(resourceIdList);
        for (int i = 0; i < resourceNamesList.size(); i++) {
            String comma = (i == (resourceNamesList.size() - 1)) ? "" : ",  ";
            resourceNames = resourceNames + (String) resourceNamesList.get(i) + comma;
        }
        if(timeComponentSupported){
       String timeDuration = request.getParameter("TIME_DURATION");
              if (timeDuration != null) {
           HashMap map = new HashMap();
           if ("custom".equalsIgnoreCase(timeDuration)) {
          map.put("IS_PREDEFINED", Boolean.FALSE);
          map.put("START_TIME", request.getParameter("START_TIME"));
          map.put("END_TIME", request.getParameter("END_TIME"));
           } else {
          map.put("IS_PREDEFINED", Boolean.TRUE);
          map.put("PREDEFINED_TIME", timeDuration);
           }
           timeDuration = ReportUtil.getInstance().getTimeDuration(map);
           String[] splittime = timeDuration.split(",");
           Date fromDate = new Date(Long.parseLong(splittime[0]));
           Date toDate = new Date(Long.parseLong(splittime[1]));
           from_time = NCMClientUtil.getInstance().getFormatedDateString(fromDate.getTime());
           to_time = NCMClientUtil.getInstance().getFormatedDateString(toDate.getTime());
       }   
            }
        // Build Search Criteria
        StringBuffer criteriaString = new StringBuffer();
        if (request.getAttribute("jqParamsMap") != null) {
            HashMap jqParamsMap = (HashMap) request.getAttribute("jqParamsMap");
            if (jqParamsMap.get("SEARCH_FILTERS") != null) {
                ArrayList searchFilters = (ArrayList) jqParamsMap.get("SEARCH_FILTERS");
                for (int i = 0; i < searchFilters.size(); i++) {
                    HashMap filterMap = (HashMap) searchFilters.get(i);

                    String result = getCriteriaString(filterMap, request.getParameter("CUSTOMIZE_DATA_VIEWNAME"));
                    criteriaString = (i == searchFilters.size() - 1) ? criteriaString.append(result).append(" ") : criteriaString.append(result).append(", ");
                }
            }
        }

        PdfPTable maintable = getPdfPTable(1, 100, 0, 0, 0);

        PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), repbg, repborder, 0.5f);
        cell.setPadding(4f);
        maintable.addCell(cell);

        PdfPTable table = getPdfPTable(2, 100, 0, 0, 0);
        int[] iw = {20, 80};
        table.setWidths(iw);

        if (isDeviceSpecificReport) {
            PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ForDevice"), f1), white, white, 0.5f);
            dn_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell dn_val = getPdfPCell(new Phrase(" : " + resourceNames, f1), white, white, 0.5f);
            dn_val.setPaddingLeft(3);
            dn_key.setLeading(1.0f, 1.2f);
            dn_val.setLeading(1.0f, 1.2f);
            table.addCell(dn_key);
            table.addCell(dn_val);
        } else {
            String assvalue = resourceNames + noResourceMessage;

            PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ForDeviceGroup"), f1), white, white, 0.5f);
            dn_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell dn_val = getPdfPCell(new Phrase(" : " + dg_name, f1), white, white, 0.5f);
            PdfPCell ass_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.AssociatedDevices"), f1), white, white, 0.5f);
            ass_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell ass_val = getPdfPCell(new Phrase(assvalue, f1), white, white, 0.5f);
            ass_val.setPaddingLeft(7);
            ass_key.setLeading(1.0f, 1.2f);
            ass_val.setLeading(1.0f, 1.2f);

            table.addCell(dn_key);
            table.addCell(dn_val);
            table.addCell(ass_key);
            table.addCell(ass_val);
        }
        
        if(from_time != null && to_time != null){        	
        PdfPCell tm_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.TimeDuration"), f1), white, white, 0.5f);
        PdfPCell tm_val = getPdfPCell(new Phrase(" : "+from_time+"  to  "+to_time, f1), white, white, 0.5f);
        table.addCell(tm_key);
        table.addCell(tm_val);
        }
       if (criteriaString.toString().length() != 0) {
            PdfPCell criteriaKey = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.useraudit.searchcriteria"), f1), white, white, 0.5f);
            PdfPCell criteriaValue = getPdfPCell(new Phrase(criteriaString.toString(), f1), white, white, 0.5f);
            criteriaValue.setPaddingLeft(7);
            criteriaKey.setLeading(1.0f, 1.2f);
            criteriaValue.setLeading(1.0f, 1.2f);
            table.addCell(criteriaKey);
            table.addCell(criteriaValue);
        }
        
        maintable.addCell(getPdfPCell(table, white, repborder, 0.5f));
        maintable.addCell(getDummyTable());
        return maintable;
    }

    public Object getReportInfoTable(HttpServletRequest request, List resourceNamesList) throws Exception {
        String dg_name = "";
        boolean isDeviceSpecificReport = false;
        String noDeviceMessage = "";
        if (request.getParameter("DEVICE_ID") == null) {
            if (request.getParameter("QUERY_ID") != null) {
                if (request.getParameter("DG_ID") != null) {    //For DG+Query report.
                    Long dg_Id = Long.valueOf(request.getParameter("DG_ID"));
                    dg_name = NCMClientUtil.getInstance().getDeviceGroupName(dg_Id);
                } else {
                    isDeviceSpecificReport = true;
                    resourceNamesList = new ArrayList();
                    resourceNamesList.addAll(NCMCredentialUtil.getInstance().getResourceNames(getDeviceListForReport(request)));
                }
            } else {
                String dgIdStr = ((request.getParameter("DEVICE_GROUP_ID") != null) && !("".equals(request.getParameter("DEVICE_GROUP_ID")))) ? request.getParameter("DEVICE_GROUP_ID") : request.getParameter("DG_ID");
                Long dg_Id = Long.valueOf(dgIdStr);
                dg_name = NCMClientUtil.getInstance().getDeviceGroupName(dg_Id);                
            }
            if (!isDeviceSpecificReport) {
				noDeviceMessage = (resourceNamesList.size() == 0) ? NmsUtil .GetString("webclient.iphone.category.nodevice") : "";
			}
        } else {
            isDeviceSpecificReport = true;
            List resourceIdList = new ArrayList();
            resourceNamesList = new ArrayList();
            resourceIdList.add(Long.valueOf(request.getParameter("DEVICE_ID")));
            resourceNamesList.addAll(NCMCredentialUtil.getInstance().getResourceNames(resourceIdList));
        }

        String resourceNames = "";
        for (int index = 0; index < resourceNamesList.size(); index++) {
            String comma = (index == (resourceNamesList.size() - 1)) ? "" : ",  ";
            resourceNames = resourceNames + (resourceNamesList.get(index)) + comma;
        }
        resourceNames = resourceNames + noDeviceMessage;

        PdfPTable maintable = getPdfPTable(1, 100, 0, 0, 0);


        PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), repbg, repborder, 0.5f);
        cell.setPadding(4f);
        maintable.addCell(cell);

        PdfPTable table = getPdfPTable(2, 100, 0, 0, 0);
        int[] iw = {20, 80};
        table.setWidths(iw);
        if (isDeviceSpecificReport) {
            PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ForDevice"), f1), white, white, 0.5f);
            dn_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell dn_val = getPdfPCell(new Phrase(" : " + resourceNames, f1), white, white, 0.5f);
            dn_val.setPaddingLeft(3);
            dn_key.setLeading(1.0f, 1.2f);
            dn_val.setLeading(1.0f, 1.2f);
            table.addCell(dn_key);
            table.addCell(dn_val);
        } else {
            PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ForDeviceGroup"), f1), white, white, 0.5f);
            dn_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell dn_val = getPdfPCell(new Phrase(" : " + dg_name, f1), white, white, 0.5f);
            dn_val.setPaddingLeft(7);
            dn_val.setLeading(1.0f, 1.2f);
            dn_val.setLeading(1.0f, 1.2f);
            PdfPCell ass_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.AssociatedDevices"), f1), white, white, 0.5f);
            ass_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell ass_val = getPdfPCell(new Phrase(" : " + resourceNames, f1), white, white, 0.5f);
            ass_val.setPaddingLeft(7);
            ass_key.setLeading(1.0f, 1.2f);
            ass_val.setLeading(1.0f, 1.2f);
            table.addCell(dn_key);
            table.addCell(dn_val);
            table.addCell(ass_key);
            table.addCell(ass_val);
        }        

        maintable.addCell(getPdfPCell(table, white, repborder, 0.5f));
        maintable.addCell(getDummyTable());
        return maintable;
    }
    public List getDeviceListForDGReport(Long loginID, Long dg_id) throws Exception {
        DeviceChooserUtil deviceChooserUtil = DeviceChooserUtil.getInstance();
        long queryId = deviceChooserUtil.getDeviceGroupSelectQueryID(dg_id);
        return deviceChooserUtil.getAssociatedResourceIdsUsingSQForUser(Long.valueOf(queryId), loginID);
    }

    // To get DeviceList for Query Reports.
    public List getDeviceListForReport(HttpServletRequest request) throws Exception {
        DeviceChooserUtil deviceChooserUtil = DeviceChooserUtil.getInstance();
        Long queryID = new Long(request.getParameter("QUERY_ID"));
        Long loginID = getLoginId(request);
        return deviceChooserUtil.getAssociatedResourceIdsUsingSQForUser(queryID, loginID);
    }
 public Criteria getResourceCriteriaFromRequest(HttpServletRequest request) throws Exception {
        return getResourceCriteriaFromRequest(request, "NCMResource", "RESOURCEID");
    }


  public Criteria getResourceCriteriaFromRequest(HttpServletRequest request, String criteriaTable, String criteriaCol) throws Exception {
        List resIdList = getDeviceList(request);
        Criteria criNew = new Criteria(new Column(criteriaTable, criteriaCol), resIdList.toArray(new Long[resIdList.size()]), 8);
        criNew = NCMEEUtil.getInstance().addCriteriaForMSPCustomer(criNew, "NCMResource", criteriaCol, getLoginId(request));
        return criNew;
    }
  
    private Long getLoginId(HttpServletRequest request) throws Exception {
        Long loginId = -1L;
        if (request.getParameter("apiKey") == null) {
            loginId = NCMUserMgmtUtil.getInstance().getCreatedLoginID(request);
        } else {
            Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
            loginId = Long.valueOf(userDetailsForKey.getProperty("USERID"));
        }
        return loginId;
    }

    public List getDeviceList(HttpServletRequest request) throws Exception {
        List resIdList = null;
        Long loginID = -1L;
        if (request.getParameter("DEVICE_ID") == null) {
            if (request.getParameter("QUERY_ID") != null) {
                resIdList = getDeviceListForReport(request);
            } else {
                String dgIdStr = ((request.getParameter("DEVICE_GROUP_ID") != null) && !("".equals(request.getParameter("DEVICE_GROUP_ID")))) ? request.getParameter("DEVICE_GROUP_ID") : request.getParameter("DG_ID");
                Long dg_Id = Long.valueOf(dgIdStr);
                if(request.getParameter("CUSTOMIZE_DATA_VIEWNAME") != null && "DeviceEOLReport_RTab".equals(request.getParameter("CUSTOMIZE_DATA_VIEWNAME")))
                {
                	BackupConfigUtil bUtil = new BackupConfigUtil();
                	dg_Id = bUtil.getDeviceGroupId("All Devices Group");
                	logger.log(Level.ALL, "EOL REPORT::::::: All Devices Group ID is"+dg_Id);
                }
                loginID = getLoginId(request);
                resIdList = getDeviceListForDGReport(loginID, dg_Id);
            	
            }
        } else {
            resIdList = new ArrayList();
            resIdList.add(Long.valueOf(request.getParameter("DEVICE_ID")));
        }
        return resIdList;
    }
  
    
  public PdfPTable getHeaderTable(String title) throws Exception{
          PdfPTable header =   getPdfPTable(1, 100, 0, 0, 0);  
          header.getDefaultCell().setPadding(25f);
          PdfPCell headcell = getPdfPCell(new Phrase(title, ftitle), white, repborder, 0f);
          headcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
          headcell.setHorizontalAlignment(Element.ALIGN_LEFT);
          headcell.setBorderWidth(0f);
          header.addCell(headcell);
          
          Image imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/login_mid.gif");
          imgObj.scalePercent(100);
          
          headcell = new PdfPCell(imgObj);
          headcell.setBorderWidth(0f);
          headcell.setVerticalAlignment(Element.ALIGN_TOP);          
          
          header.addCell(getPdfPCell(new Phrase("",ftitle), white, repborder, 0f));
        
          return header;
      }
    
 public void getScheduleHardwareReport(HttpServletRequest request,Document document) throws BadElementException, Exception {
        startPDFDoc(document,request,NmsUtil.GetString("ncm.mid.Hardware_Inventory_Report"));
        PdfPTable infoTable = (PdfPTable) getReportInfoTable(request,false);
        document.add(infoTable);
        GenerateNetworkInventoryReport generateNIReport = new GenerateNetworkInventoryReport();
        Criteria criteria = getResourceCriteriaFromRequest(request);
        Vector tableData = generateNIReport.generateReport(criteria);
        addHardwareInventoryPdfPTable(document, tableData);        
        String nodatamessage = (tableData.size() == 0) ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable") : "";
        document.add(getBottomTable(nodatamessage));
        endPDFDoc(document, request);
    }
    
    /**
     * Writes one block per row of tableData: a header bar with the host name and last backup time,
     * followed by general, chassis, optional custom column, interface and inventory sections. Each
     * row map is expected to hold a RESOURCEID of type Long, plus HARDWARE_MAP and SEQUENCE_LIST
     * for the chassis section.
     */
    private void addHardwareInventoryPdfPTable(com.lowagie.text.Document document ,java.util.Vector tableData) throws Exception
    {
    	String hostName, ipAddress, lastBackupDate, value1, value2, value3;
        value1 = value2 = value3 = "";
    	
    	List resIds = new ArrayList();
    	HashMap rowData = null;
    	for(int i=0;i<tableData.size();i++) 
    	{
    		rowData = (HashMap)tableData.elementAt(i);
    		String addressVal =  (String) rowData.get("HOSTNAME");
            Long resId = (Long) rowData.get("RESOURCEID");
            resIds.add(resId);
    	}
    	Map resInvMap = new HashMap();
        Map resIntfMap = new HashMap();
    	// Inventory and interface data are fetched once for all devices rather than per row. With
    	// no rows, both lookups are skipped and the maps stay empty, so every containsKey check
    	// below is false.
    	if(resIds.size() > 0)
    	{
    		resInvMap = com.adventnet.ncm.api.NCMAPIUtil.getInstance().getCiscoInventory(resIds);
            resIntfMap = NCMAPIUtil.getInstance().interfaceList(resIds);
    	}
    	String serverhome = System.getProperty("server.home");
    	for(int i=0;i<tableData.size();i++) 
        {
        	rowData = (HashMap)tableData.elementAt(i);
	    	PdfPTable table = getPdfPTable(2, 100, 0 , 0, 4);
	        table.getDefaultCell().setPadding(25);
	        
	        hostName = (String) rowData.get("HOSTNAME");
	        ipAddress = (String) rowData.get("IPADDRESS");
	        lastBackupDate = (String) rowData.get("LASTBACKUPDATE");
	        value1 = (String)rowData.get("COLUMNVALUE1"); 
	        value2 = (String)rowData.get("COLUMNVALUE2");  
	        value3 = (String)rowData.get("COLUMNVALUE3");; 
	        
	        // The custom column details are read again for every device, so all devices see the
	        // same fallback values and column names.
	        DataObject cusDobj = NCMServerUtil.getCustomColumnDetails();
	        // A blank, missing or "[NA]" value for this device falls back to the first row of the
	        // shared custom column details. It becomes "[NA]" only when no such details exist. The
	        // same rule is applied to the second and third values below.
	        if("".equals(value1) || value1 == null || value1.equals("[NA]"))
	        {
	        	if(cusDobj.isEmpty())
	        	{
	        		value1 = "[NA]";
	        	}
	        	else
	        		value1 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE1"); 
	        }
	        
	        if("".equals(value2) || value2 == null || value2.equals("[NA]"))
	        {
	        	if(cusDobj.isEmpty())
	        	{
	        		value2 = "[NA]";
	        	}
	        	else
	        		value2 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE2");  
	        }
	        
	        if("".equals(value3) || value3 == null || value3.equals("[NA]"))
	        {
	        	if(cusDobj.isEmpty())
	        	{
	        		value3 = "[NA]";
	        	}
	        	else
	        		value3 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE3");  
	        }
	        // HOST NAME    
	        Image imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif");
	        // Scaling the icon to 70 percent keeps it near the height of the 11-point host name
	        // font.
	        imgObj.scalePercent(70);
	        Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
	        
	        Phrase phrase = new Phrase(" "+hostName,flt);
	        // Inserting at index 0 puts the device icon before the host name text in the same
	        // cell.
	        phrase.add(0,imgPhrase);
	        PdfPCell cell = getPdfPCell(phrase,repbg,repborder,0,4);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        // No-wrap keeps the host name and the backup time each on one line in the two-column
	        // header bar.
	        cell.setNoWrap(true);
	        table.addCell(cell);
	
	        cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.LastBackupAt")+" : "+lastBackupDate,whiteFont),repbg,repborder,0,4);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setNoWrap(true);
	        table.addCell(cell);
	        document.add(table);
	
	
	        // General Properties
	        PdfPCell emptyCell = getPdfPCell(new Phrase(" ", f0) , white, repborder, 0);
	        table = getPdfPTable( 5, 100, 0 ,0 ,0);
	        // The narrow first column acts as an indent. Every later row therefore starts with
	        // emptyCell so that labels line up under the section heading, which spans the
	        // remaining four columns.
	        table.setWidths(new int[]{2, 24 , 25, 24 , 25});
	        table.addCell(emptyCell);
	        cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.GeneralProperties"),orangeSmallTitleFont),white,repborder,0.5f,4);
	        // Spanning four columns after the indent cell fills the row of five, leaving only a
	        // bottom rule as the heading's underline.
	        cell.setColspan(4);
	        cell.setBorder(Rectangle.BOTTOM);
	        cell.setBorderColorBottom(repborder);
	        table.addCell(cell);
	        table.addCell(emptyCell);
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+ipAddress,f0),white,repborder,0,3));
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.SeriesModel"),f3),white,repborder,0,3));
	        // The "" + prefix turns a null series or model into the text "null" rather than
	        // failing inside Phrase.
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("SERIES")+", "+rowData.get("MODEL"),f0),white,repborder,0,3));
	        table.addCell(emptyCell);
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("DEVICETYPE"),f0),white,repborder,0,3));
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.OSTypeOSVersion"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("OSTYPE")+", "+rowData.get("OSVERSION"),f0),white,repborder,0,3));
	        table.addCell(emptyCell);
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.SystemLocation"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("SYSTEMLOCATION"),f0),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.report.EOSD"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("ENDOFSALEDATE"),f0),white,repborder,0,3));
	        table.addCell(emptyCell);
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.SystemDescription"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("SYSTEMDESCRIPTION"),f0),white,repborder,0,3));
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.report.EOSUD"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("ENDOFSUPPORTDATE"),f0),white,repborder,0,3));
	        String eosd = (String)rowData.get("ENDOFSUPPORTDATE");
	        logger.finest("The eosd is"+eosd);
	        table.addCell(emptyCell);
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.SystemContact"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("SYSTEMCONTACT"),f0),white,repborder,0,3));
	
	
	        // add blank line
	        cell = getPdfPCell(new Phrase(" ", f3), white, repborder, 0);
	        // A five-column span makes the blank spacer fill a whole row, which closes the table
	        // before it is added to the document.
	        cell.setColspan(5);
	        table.addCell(cell);
	        document.add(table);
	
	        // Chassis properties
	        table = getPdfPTable( 5, 100, 0 ,0 , 0);
	        table.setWidths(new int[]{2, 24 , 25, 24 , 25});
	        table.addCell(emptyCell);
	
	        cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChassisDetails"),orangeSmallTitleFont),white,repborder,0.5f,4);
	        cell.setColspan(4);
	        cell.setBorder(Rectangle.BOTTOM);
	        cell.setBorderColorBottom(repborder);
	        table.addCell(cell);
	
	        HashMap hardwareMap = (HashMap) rowData.get("HARDWARE_MAP");
	        List sequenceList = (List) rowData.get("SEQUENCE_LIST");
	        String macAddress = (String)rowData.get("MACADDRESS");
	        String imageFile = (String)rowData.get("IMAGEFILENAME");
	        String serialNo = (String)rowData.get("SERIALNUMBER");
	        table.addCell(emptyCell);
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.SerialNumber"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+serialNo,f0),white,repborder,0,3));
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.MACAddress"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+macAddress,f0),white,repborder,0,3));

	        // hardware entries are laid out two per row
	        for(Iterator itr = sequenceList.iterator();itr.hasNext();)
	        {
	            String key = (String)itr.next();
	            table.addCell(emptyCell);
	            table.addCell(getPdfPCell(new Phrase(key,f3),white,repborder,0,3));
	            table.addCell(getPdfPCell(new Phrase(" "+hardwareMap.get(key),f0),white,repborder,0,3));
	            if(itr.hasNext())
	            {
	                key = (String)itr.next();
	                table.addCell(getPdfPCell(new Phrase(key,f3),white,repborder,0,3));
	                table.addCell(getPdfPCell(new Phrase(""+hardwareMap.get(key),f0),white,repborder,0,3));
	            }
	            else
	            {
	                table.addCell(emptyCell);
	                table.addCell(emptyCell);
	            }
	        }
	        table.addCell(emptyCell);
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ImageFileName"),f3),white,repborder,0,3));
	        // The image file name spans the last three columns, so this row has five cells in
	        // total: the indent, the label and the value.
	        cell = getPdfPCell(new Phrase(""+imageFile,f0),white,repborder,0,3);
	        cell.setColspan(3);
	        table.addCell(cell);
	
	        // add blank line
	        cell = getPdfPCell(new Phrase(" ", f3), white, repborder, 0);
	        cell.setColspan(5);
	        table.addCell(cell);
	        document.add(table);
	
	        //add custom columns
	        String colName1 = "[NA]";
	        String colName2 = "[NA]";
	        String colName3 = "[NA]";
	        if(!cusDobj.isEmpty())
	        {
	        	colName1 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNNAME1");
	        	colName2 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNNAME2");
	        	colName3 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNNAME3");
	        }
	        // A column name still equal to "[NA]", either because no details exist or because that
	        // name was never set, is replaced by the default localized label for that column slot.
	        if("[NA]".equalsIgnoreCase(colName1))
	        	colName1 = NmsUtil.GetString("ncm.CustomColumn1");
	        if("[NA]".equalsIgnoreCase(colName2))
	        	colName2 = NmsUtil.GetString("ncm.CustomColumn2");
	        if("[NA]".equalsIgnoreCase(colName3))
	        	colName3 = NmsUtil.GetString("ncm.CustomColumn3");
	        
	        boolean col1NotBlank=false,col2NotBlank=false,col3NotBlank=false;
	        if(!"[NA]".equalsIgnoreCase(value1))
	        	col1NotBlank=true;
	        if(!"[NA]".equalsIgnoreCase(value2))
	        	col2NotBlank=true;
	        if(!"[NA]".equalsIgnoreCase(value3))
	        	col3NotBlank=true;
	
	        // The custom column block is emitted only when at least one of the three values
	        // resolved to something other than "[NA]" (case-insensitive). If all three are "[NA]",
	        // the heading and rows are left out entirely.
	        if(col1NotBlank||col2NotBlank||col3NotBlank)
	        {
	        table = getPdfPTable( 5, 100, 0 ,0 , 0);
	        table.setWidths(new int[]{2, 24 , 25, 24 , 25});
	        table.addCell(emptyCell);
	
	        cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.customColumnDetails"),orangeSmallTitleFont),white,repborder,0.5f,4);
	        cell.setColspan(4);
	        cell.setBorder(Rectangle.BOTTOM);
	        cell.setBorderColorBottom(repborder);
	        table.addCell(cell);
	
	        table.addCell(emptyCell);
	        
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString(colName1),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+value1,f0),white,repborder,0,3));
	        
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString(colName2),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+value2,f0),white,repborder,0,3));
	        
	        table.addCell(emptyCell);
	        
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString(colName3),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+value3,f0),white,repborder,0,3));
	        
	        // add blank line
	        cell = getPdfPCell(new Phrase(" ", f3), white, repborder, 0);
	        cell.setColspan(5);
	        table.addCell(cell);
	        document.add(table);
	        }
	        
	        // add interface information 
	        Long resId = (Long) rowData.get("RESOURCEID");
	        // The interface section is added only for devices present in the interface map. Its
	        // heading and trailing spacer table are still added when the stored list is null or
	        // empty; only the data table is skipped.
	        if(resIntfMap.containsKey(resId))
	        {
	            table = getPdfPTable( 2, 100, 0 ,0 , 0);
	            // A two-column layout with widths 2 and 98 keeps the same small indent as the
	            // five-column sections above it.
	            table.setWidths(new int[]{2, 98});
	            table.addCell(emptyCell);
	            table.setSpacingAfter(5f);
	
	            cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.InterfaceDetails"),orangeSmallTitleFont),white,repborder,0.5f,4);
	            cell.setBorder(Rectangle.BOTTOM);
	            cell.setBorderColorBottom(repborder);
	            table.addCell(cell);
	            //add element to the document
	            document.add(table);
	
	            List interfaceList = (List) resIntfMap.get(resId);
	            if(interfaceList != null && ! interfaceList.isEmpty() )
	            {
	                PdfPTable interfaceTable = getInterfacePdfPTable(interfaceList);
	                document.add(interfaceTable);
	            }
	            document.add(getDummyTable());
	        }
	        // add Inventory Details
	        if(resInvMap.containsKey(resId))
	        {
	            table = getPdfPTable( 2, 100, 0 ,0 , 0);
	            table.setWidths(new int[]{2, 98});
	            table.addCell(emptyCell);
	            table.setSpacingAfter(5f);
	
	            cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.vct.Inventory_Details"),orangeSmallTitleFont),white,repborder,0.5f,4);
	            cell.setBorder(Rectangle.BOTTOM);
	            cell.setBorderColorBottom(repborder);
	            table.addCell(cell);
	            //add element to the document
	            document.add(table);
	
	            List invList = (List) resInvMap.get(resId);
	            if(invList != null && ! invList.isEmpty() )
	            {
	                PdfPTable invTable = getCiscoInvPdfTable(invList);
	                document.add(invTable);
	            }
	            document.add(getDummyTable());
	        }
        }
    }
    /**
     * Builds the inventory grid: one header row of name, description, PID, VID and serial number,
     * then one row per map in invList, keyed by NAME, DESCR, PID, VID and SN. Any exception is
     * printed and a blank one-column table is returned, so the caller always gets something it can
     * add to the document.
     */
    private PdfPTable getCiscoInvPdfTable(List invList)
    {
        try
        {
            PdfPTable ciscoInvTable = getPdfPTable(5, 100, 0, 0, 0);
            // The widths are relative weights: of the total 100, the description column takes 40
            // and the other four columns take 15 each.
            int[] setW = {15, 40, 15,15, 15};
            ciscoInvTable.setWidths(setW);
            ciscoInvTable.getDefaultCell().setBorderColor(ifBorderColor);
            
            PdfPCell ifNameHdrCell = 
                getPdfPCell(new Phrase(NmsUtil.GetString("opu.views.NAME"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
            PdfPCell ipAddressHdrCell = 
                getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Description"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
            PdfPCell pidHdrCell = 
                getPdfPCell(new Phrase(NmsUtil.GetString("webclient.ncm.cisco.inventory.pid"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
            PdfPCell vidHdrCell = 
                getPdfPCell(new Phrase(NmsUtil.GetString("webclient.ncm.cisco.inventory.vid"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
            PdfPCell snHdrCell = 
                getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.SerialNumber"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);

            ciscoInvTable.addCell(ifNameHdrCell);
            ciscoInvTable.addCell(ipAddressHdrCell);
            ciscoInvTable.addCell(pidHdrCell);
            ciscoInvTable.addCell(vidHdrCell);
            ciscoInvTable.addCell(snHdrCell);
            
            for(Iterator ifItr=invList.iterator();ifItr.hasNext();)
            {
                // Each element must be a HashMap; any other type throws ClassCastException, which
                // the catch below turns into the blank fallback table.
                HashMap map = (HashMap) ifItr.next();
                String name = (String) map.get("NAME");
                String desc = (String) map.get("DESCR");
                String pid = (String) map.get("PID");
                String vid = (String) map.get("VID");
                String sn= (String) map.get("SN");
                
                PdfPCell nameCell = getPdfPCell(new Phrase(name,ifFont),Color.WHITE, ifBorderColor, 0.5F, 4);
                PdfPCell descCell = getPdfPCell(new Phrase(desc,ifFont),Color.WHITE, ifBorderColor, 0.5F, 4);
                PdfPCell pidCell = getPdfPCell(new Phrase(pid, ifFont),Color.WHITE, ifBorderColor, 0.5F, 4);
                PdfPCell vidCell = getPdfPCell(new Phrase(vid , ifFont),Color.WHITE, ifBorderColor, 0.5F, 4);
                PdfPCell snCell = getPdfPCell(new Phrase(sn , ifFont),Color.WHITE, ifBorderColor, 0.5F, 4);
                
                ciscoInvTable.addCell(nameCell);
                ciscoInvTable.addCell(descCell);
                ciscoInvTable.addCell(pidCell);
                ciscoInvTable.addCell(vidCell);
                ciscoInvTable.addCell(snCell);
            }
            return ciscoInvTable;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return new PdfPTable(1);
    }

	 /**
	  * Builds a seven column interface table with a header row and one row per map in the list.
	  * Each map must hold String values under the keys read below. On any exception the trace is
	  * printed and an empty one column table is returned instead, so callers always get a table.
	  */
	 private PdfPTable getInterfacePdfPTable(final List interfaceList) {
		 try
		 {
			final PdfPTable interfaceTable = this.getPdfPTable(7, 100, 0, 0, 0);
			// Relative column widths; they must stay seven entries to match the column count.
			final int[] setW={15,10,15,5,5,8,8};
			interfaceTable.setWidths(setW);
			interfaceTable.getDefaultCell().setBorderColor(ifBorderColor);
			final PdfPCell ifNameHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Interface_Name"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			final PdfPCell ipAddressHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			final PdfPCell typeHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("opu.views.TYPE"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			final PdfPCell adminHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("opu.views.ADMIN_STATUS"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			final PdfPCell operHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.interface.operStat"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			final PdfPCell inSpeedHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("index.Inspeed"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			final PdfPCell outSpeedHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("index.Outspeed"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			interfaceTable.addCell(ifNameHdrCell);
			interfaceTable.addCell(ipAddressHdrCell);
			interfaceTable.addCell(typeHdrCell);
			interfaceTable.addCell(adminHdrCell);
			interfaceTable.addCell(operHdrCell);
			interfaceTable.addCell(inSpeedHdrCell);
			interfaceTable.addCell(outSpeedHdrCell);
			final Iterator ifItr = interfaceList.iterator();
			while (ifItr.hasNext()) {
				final HashMap map = (HashMap)ifItr.next();
				final String interfaceName = (String)map.get("InterfaceName");
				final String ipaddress = (String)map.get("IpAddress");
				final String type = (String)map.get("Type");
				final String adminStatus = (String)map.get("AdminStatus");
				final String operStatus = (String)map.get("OperStatus");
				final String inSpeed = (String)map.get("InSpeed");
				final String outSpeed = (String)map.get("OutSpeed");
				final PdfPCell ifNameCell = this.getPdfPCell(new Phrase(interfaceName, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				final PdfPCell ipAddressCell = this.getPdfPCell(new Phrase(ipaddress, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				final PdfPCell typeCell = this.getPdfPCell(new Phrase(type, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				final PdfPCell adminStatCell = this.getPdfPCell(new Phrase(adminStatus, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				final PdfPCell operStatCell = this.getPdfPCell(new Phrase(operStatus, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				final PdfPCell inSpeedCell = this.getPdfPCell(new Phrase(inSpeed, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				final PdfPCell outSpeedCell = this.getPdfPCell(new Phrase(outSpeed, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				interfaceTable.addCell(ifNameCell);
				interfaceTable.addCell(ipAddressCell);
				interfaceTable.addCell(typeCell);
				interfaceTable.addCell(adminStatCell);
				interfaceTable.addCell(operStatCell);
				interfaceTable.addCell(inSpeedCell);
				interfaceTable.addCell(outSpeedCell);
			}
			return interfaceTable;
		 }
		 catch(Exception e)
		 {
			e.printStackTrace();
		 }
		 return new PdfPTable(1);
	 }
	 /**
	  * Looks up the resource row whose RESOURCEID equals the given row's, using an equality
	  * criteria, and returns its ADDRESS. Throws if the data object has no such row, because the
	  * result is used without a null check.
	  */
	 public String getIpAddress(final DataObject dobj, final Row resourceRow) throws Exception {
		 Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceRow.get("RESOURCEID"), 0);
		 final Row resRow = dobj.getRow("NCMResource", cri);
		 return (String)resRow.get("ADDRESS");
	 }

	 /**
	  * Writes the network health status report into an already created document: report header,
	  * info table, one row per device, then a spacer and a bottom table. The document must be open
	  * and ready for content, and endPDFDoc is always the last step on success.
	  */
	 public void getScheduleNetworkHealthStatusReport(final HttpServletRequest request, final Document document) throws BadElementException, Exception {
	        this.startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.NetworkHealthStatusReport"));
	        PdfPTable infoTable = (PdfPTable)this.getReportInfoTable(request, false);
	        document.add(infoTable);
	        // Fetches every row before the table is built. On query failure this is an empty
	        // vector, so the report still renders with only the header row and the "no device"
	        // message below it.
	        final Vector tableData=getNetworkHealthStatusData(request);
	        PdfPTable devStatusTable = null;

	        // Seven columns; the header cells and the per-row cells below must be added in the
	        // same order (host, IP, type, model, last backup, conflict, compliance), or values
	        // land under the wrong headings.
	        devStatusTable = this.getPdfPTable(7,100, 0, 0, 1);
	        // Relative widths, not points; they sum to 100, so each number is that column's share
	        // of the table width.
	        final int[] setW = { 20,20,15,10,15,10,10 };
	        devStatusTable.setWidths(setW);
	        devStatusTable.getDefaultCell().setBorderColor(this.repborder);
	        final PdfPCell hdrCell1 = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        final PdfPCell hdrCell7 = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        final PdfPCell hdrCell2 = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        final PdfPCell hdrCell3 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        final PdfPCell hdrCell4 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Last_Backup_at"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        final PdfPCell hdrCell5 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Startup-Running_Conflict_Status"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        final PdfPCell hdrCell6 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Compliance_Status"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        devStatusTable.addCell(hdrCell1);
	        devStatusTable.addCell(hdrCell7);
	        devStatusTable.addCell(hdrCell2);
	        devStatusTable.addCell(hdrCell3);
	        devStatusTable.addCell(hdrCell4);
	        devStatusTable.addCell(hdrCell5);
	        devStatusTable.addCell(hdrCell6);
	        PdfPCell cell1=null;
	        PdfPCell cell2=null;
	        PdfPCell cell3=null;
	        PdfPCell cell4=null;
	        PdfPCell cell5=null;
	        PdfPCell cell6=null;
	        PdfPCell cell9=null;
	        // Each map comes from getNetworkHealthStatusData, so the keys read here must match the
	        // ones it puts.
	        final Iterator ifItr = tableData.iterator();
	        while(ifItr.hasNext()){
	            final HashMap rowData = (HashMap)ifItr.next();
	            final String resourceName=(String)rowData.get("ResourceName");
	            final String ipAddr=(String)rowData.get("ipAddr");
	            final String deviceType=(String)rowData.get("DeviceType");
	            final String model=(String)rowData.get("Model");
	            final String lastBackupAt=(String)rowData.get("LastBackupAt");
	            final String isConflict=(String)rowData.get("ConflictStatus");
	            final String compStatus=(String)rowData.get("ComplianceStatus");
	            Image ImgObj = null;
	            cell1=this.getPdfPCell(new Phrase( resourceName,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
	            cell9=this.getPdfPCell(new Phrase( ipAddr,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
	            cell2=this.getPdfPCell(new Phrase( deviceType,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
	            cell3=this.getPdfPCell(new Phrase( model,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
	            cell4=this.getPdfPCell(new Phrase( lastBackupAt,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);

	            // Starts from the "no config" icon and the NA label; these stay only when the
	            // conflict status is neither "true" nor "false", which covers the "[NA]"
	            // placeholder for a null ISCONFLICT value.
	            ImgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/no_config_ico.gif");
	            ImgObj.scalePercent(70);
	            Phrase conflictImgPhrase = new Phrase(new Chunk(ImgObj, 0.0f, 0.0f));
	            String conflictStr = NmsUtil.GetString("jsp.commonstr.NA");
	            // The status is compared as text because the data map stores Boolean.toString(),
	            // so only the exact lowercase strings "true" and "false" match.
	            if("true".equals(isConflict)){
                    final Image vioObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/conflict_ico.gif");
                    vioObj.scalePercent(70);
                    conflictImgPhrase = new Phrase(new Chunk(vioObj, 0.0f, 0.0f));
                    conflictStr = NmsUtil.GetString("jsp.commonstr.Conflict");
	            }
	            else if("false".equals(isConflict)){
                    final Image vioObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/no_conflict_ico.gif");
                    vioObj.scalePercent(70);
                    conflictImgPhrase = new Phrase(new Chunk(vioObj, 0.0f, 0.0f));
                    conflictStr = NmsUtil.GetString("jsp.commonstr.InSync");
                }
	            // The leading space separates the text from the icon, which is inserted at index 0
	            // so it shows before the label.
	            Phrase conflictStrPhrase = new Phrase(" " + conflictStr, this.ifFont);
                conflictStrPhrase.add(0, conflictImgPhrase);
	            cell5=this.getPdfPCell(conflictStrPhrase, Color.WHITE, ifBorderColor,0.5f, 4.0f);
	            cell5.setHorizontalAlignment(5);

	            // Same fallback pattern as the conflict cell: only the exact strings "Compliant"
	            // and "Violation" get their own icon and label, and anything else, including
	            // "[NA]", shows the no config icon with NA.
	            ImgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/no_config_ico.gif");
                ImgObj.scalePercent(70);
                Phrase compImgPhrase = new Phrase(new Chunk(ImgObj, 0.0f, 0.0f));
                String compStr = NmsUtil.GetString("jsp.commonstr.NA");
                if("Compliant".equals(compStatus)){
                    ImgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/compliant_ico.gif");
                    ImgObj.scalePercent(70);
                    compImgPhrase = new Phrase(new Chunk(ImgObj, 0.0f, 0.0f));
                    compStr = NmsUtil.GetString("jsp.commonstr.Compliant");
                }else if("Violation".equals(compStatus)){
                    ImgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/violation_ico.gif");
                    ImgObj.scalePercent(70);
                    compImgPhrase = new Phrase(new Chunk(ImgObj, 0.0f, 0.0f));
                    compStr = NmsUtil.GetString("jsp.commonstr.Violation");
                }

                Phrase compStrPhrase = new Phrase(" " + compStr, this.ifFont);
                compStrPhrase.add(0, compImgPhrase);
                cell6=this.getPdfPCell(compStrPhrase, Color.WHITE, ifBorderColor,0.5f, 4.0f);
                cell6.setHorizontalAlignment(5);

	            devStatusTable.addCell(cell1);
	            devStatusTable.addCell(cell9);
	            devStatusTable.addCell(cell2);
	            devStatusTable.addCell(cell3);
	            devStatusTable.addCell(cell4);
	            devStatusTable.addCell(cell5);
	            devStatusTable.addCell(cell6);

	        }
	        document.add(devStatusTable);

            // Spacer between the device table and the bottom table.
            document.add(this.getDummyTable());
        // An empty message is passed when there is data, so the bottom table is still added in
        // both cases.
        String nodatamessage = "";
        if(tableData.size()==0)
        	nodatamessage = NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable");
        PdfPTable interfaceTable = this.getBottomTable(nodatamessage);
        document.add(interfaceTable);
        this.endPDFDoc(document, request);
	 }

	/**
	 * Runs the device status query filtered by the resources in the request and turns each result
	 * row into a map keyed for the PDF table. Never returns null; any failure is logged and yields
	 * the rows gathered so far.
	 */
	private Vector getNetworkHealthStatusData(HttpServletRequest request) {
		Vector tableData=new Vector();
		try
		{
        SelectQuery sq=RESTApiQueryUtil.getInstance().deviceStatusReportQuery();
        Criteria cri=getResourceCriteriaFromRequest(request);
        sq.setCriteria(cri);
        Connection conn = null;
        DataSet ds = null;
        try
        {
            RelationalAPI relapi=RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds=relapi.executeQuery(sq, conn);
            while(ds.next())
             {
            	HashMap rowData=new HashMap();
                 // resId is stored in the map but not read by the PDF table builder.
                 Long resId=(Long)ds.getValue("RESOURCEID");
                 String resourceName=(String)ds.getValue("RESOURCENAME");
                 String ipAddr=(String)ds.getValue("ADDRESS");
                 String deviceType=(String)ds.getValue("DISPLAYTYPE");
                 // "[NA]" is the placeholder for every optional column, and the renderer relies on
                 // it not matching any real status value.
                 String model="[NA]";
                 String lastBackupAt="[NA]";
                 String isConflict="[NA]";
                 String compStatus="[NA]";
                 Object modelObj = ds.getValue("MODEL");
                 model = modelObj!=null ? (String)modelObj : "[NA]";
                 // -1 marks "never backed up", since the column can be null; any stored time is
                 // formatted, so a real time of -1 would also show as "[NA]".
                 long lastBackup = -1;
                 if(ds.getValue("LASTBACKUPOPERATIONTIME")!=null){
                    lastBackup = (Long)ds.getValue("LASTBACKUPOPERATIONTIME");
                 }
                 lastBackupAt = lastBackup==-1 ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(lastBackup);
                 Boolean isconflictBool=(Boolean)ds.getValue("ISCONFLICT");
                 // Stores the Boolean as its string form, "true" or "false", which is what the
                 // renderer compares against.
                 if(isconflictBool!=null) isConflict=isconflictBool.toString();
                 Object compSt = ds.getValue("COMPLIANCE_STATUS");
                 compStatus = compSt!=null ? (String)compSt : "[NA]";
                
                 rowData.put("resId", resId);
                 rowData.put("ResourceName", resourceName);
                 rowData.put("ipAddr", ipAddr);
                 rowData.put("DeviceType", deviceType);
                 rowData.put("Model", model);
                 rowData.put("LastBackupAt", lastBackupAt);
                 rowData.put("ConflictStatus", isConflict);
                 rowData.put("ComplianceStatus", compStatus);
                
                 tableData.add(rowData);
             }
        }
         catch (Exception e) {
             logger.log(Level.ALL, "Exception in getting PCI Data for PDF : ",e);
         }
         finally{

             // Closed in finally so the data set and the pooled connection are released even when
             // reading a row throws; the data set is closed before its connection.
             NCMServerUtil.closeDataSet(ds);
             NCMServerUtil.closeConnection(conn);
         }

		}
		catch(Exception ex)
		{
			logger.log(Level.ALL, "Exception in getting DeviceSTatus Data"+ex);
		}
		return tableData;
	}
	

	 /**
	  * Writes the firmware inventory report: for each device type, OS type and OS version group it
	  * adds a title bar with the device count, then a table of the matching devices and a spacer.
	  */
	 public void getScheduleFirmwareReport(final HttpServletRequest request, final Document document) throws BadElementException, Exception {
	        this.startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.FirmfareInventoryReport"));
	        PdfPTable infoTable = (PdfPTable)this.getReportInfoTable(request, false);
	        document.add(infoTable);
	        final NCMLookupUtil lookUpUtil=NCMLookupUtil.getInstance();
	        // The returned persistence object is not kept; only the call is made.
	        lookUpUtil.getPersistence();
	        final Criteria criteria=getResourceCriteriaFromRequest(request);
	        final HashMap dataMap=getDeviceOSVersionCountDataMap(criteria);
	        // Each row is read as [device type, OS type, OS version, device count]; the loop
	        // depends on at least four entries per row.
	        final String[][] rowData=(String[][])dataMap.get("STRING_DATA");
	        String nodatamessage = "";
	        // With no groups the loop adds nothing, and the message set here is not added to the
	        // document in this method.
	        if(rowData.length==0)	
	        	nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
	        for(int i=0;i<rowData.length;i++)
	        {
	        	String deviceType = rowData[i][0];
	        	String osType = rowData[i][1];
	        	String osVersion = rowData[i][2];
	        	String deviceCount = rowData[i][3];
	        	// Two-cell title bar: the left cell has the device type and count, the right cell,
	        	// right aligned, has the OS type and version.
	        	final PdfPTable table = this.getPdfPTable(2, 100, 4, 0, 0);
	            Phrase phrase = new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType") +": ", smallTitleFont);
	            phrase.add(new Phrase(deviceType, orangeSmallTitleFont));
	            phrase.add(new Phrase("  ( ", greySmallFont));
	            phrase.add(new Phrase(deviceCount, orangeSmallTitleFont));
	            phrase.add(new Phrase(NmsUtil.GetString("jsp.schedule.ScheduleProperties.Devices")+" )", greySmallFont));
	            PdfPCell cell = this.getPdfPCell(phrase, white, this.repborder, 0.5f, 4.0f);
	            // No wrap keeps each title on one line; border 2 draws only the bottom edge as an
	            // underline, and vertical alignment 6 puts the text at the bottom of the cell.
	            cell.setNoWrap(true);
	            cell.setBorder(2);
	            cell.setVerticalAlignment(6);
	            table.addCell(cell);
	            phrase = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.OSTypeOSVersion"), smallTitleFont);
	            phrase.add(new Phrase(" "+ osType +",  "+osVersion , orangeSmallTitleFont));
	            cell = this.getPdfPCell(phrase, white, this.repborder, 0.5f, 4.0f);
	            cell.setHorizontalAlignment(2);
	            cell.setVerticalAlignment(6);
	            cell.setNoWrap(true);
	            cell.setBorder(2);
	            table.addCell(cell);
	            document.add(table);
	             
	            // Runs once per group, so the number of lookups grows with the number of OS
	            // version groups.
	            final Vector tableData=getOSVersionInnerTableData(request,deviceType,osType,osVersion);
	            PdfPTable innerTable = null;
		        innerTable = this.getPdfPTable(4, 100, 0, 0, 1);
		        // Relative widths that sum to 100 for host, IP, series and model; the header and
		        // row cells must stay in this order.
		        final int[] setW = { 35, 20, 25, 20 };
		        innerTable.setWidths(setW);
		        innerTable.getDefaultCell().setBorderColor(this.repborder);
		        PdfPCell hdrCell1 = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
		        PdfPCell hdrCell2 = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
		        PdfPCell hdrCell3 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Series"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
		        PdfPCell hdrCell4 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
		        innerTable.addCell(hdrCell1);
		        innerTable.addCell(hdrCell2);
		        innerTable.addCell(hdrCell3);
		        innerTable.addCell(hdrCell4);
		        PdfPCell cell1=null;
		        PdfPCell cell2=null;
		        PdfPCell cell3=null;
		        PdfPCell cell4=null;
		        final Iterator ifItr = tableData.iterator();
		        while(ifItr.hasNext()){
		            final HashMap rowData1 = (HashMap)ifItr.next();
		            final String resourceName=(String)rowData1.get("ResourceName");
		            final String ipAddress=(String)rowData1.get("IpAddress");
		            final String model=(String)rowData1.get("Model");
		            final String series=(String)rowData1.get("Series");
		             
		             // Each host name is shown with the device icon placed before a space and the
		             // name, in the same way as the status cells.
		             Image imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif");
		             imgObj.scalePercent(70);
		             Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0.0f, 0.0f));
		             Phrase phrase1 = new Phrase(" " + resourceName, this.ifFont);
		             phrase1.add(0, imgPhrase);
		             cell1=this.getPdfPCell(phrase1, Color.WHITE, ifBorderColor,0.5f, 4.0f);
		             cell1.setVerticalAlignment(5);
		             cell1.setNoWrap(true);
		             cell2=this.getPdfPCell(new Phrase( ipAddress,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
		             cell3=this.getPdfPCell(new Phrase( series,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
		             cell4=this.getPdfPCell(new Phrase( model,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
		             innerTable.addCell(cell1);
		             innerTable.addCell(cell2);
		             innerTable.addCell(cell3);
		             innerTable.addCell(cell4);
		        }
		        document.add(innerTable);
	            document.add(this.getDummyTable());
	        	
	        }
	          
	        this.endPDFDoc(document, request);
	 }

    private Vector getOSVersionInnerTableData(HttpServletRequest request, String deviceType, String osType, String osVersion) throws Exception {
        Criteria newCriteria = new Criteria(new Column("NCMResource", "DISPLAYTYPE"), deviceType, QueryConstants.EQUAL);
        newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "OSVERSION"), osVersion, QueryConstants.EQUAL) );
        newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "OSTYPE"), osType, QueryConstants.EQUAL));

        Criteria criteria = getResourceCriteriaFromRequest(request);

        SelectQuery selectQuery = RESTApiQueryUtil.getInstance().getFirmwareInvDataQuery(newCriteria.and(criteria));
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dobj = persistence.get(selectQuery);
        Vector tableData = new Vector();

            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("NCMResource");
                while (itr.hasNext()) {
                    HashMap rowData = new HashMap();
                    Row resourceRow = (Row) itr.next();

                    Long resId = (Long) resourceRow.get("RESOURCEID");
                    String resourceName = (String) resourceRow.get("RESOURCENAME");
                    String ipAddress = " ";
                    String model = "[NA]";
                    String series = "[NA]";

                    Row criRow = new Row("NCMResource");
                    criRow.set("RESOURCEID", resId);
                    // Model and series fall back to "[NA]" when the row or its values are absent.
                    if (dobj.getRow("NCMResource", criRow) != null) {
                        Object modelObj = dobj.getValue("NCMResource", "MODEL", criRow);
                        model = modelObj != null ? (String) modelObj : "[NA]";
                        Object seriesObj = dobj.getValue("NCMResource", "SERIES", criRow);
                        series = seriesObj != null ? (String) seriesObj : "[NA]";
                    }
                    // getIpAddress is called twice; a null result is replaced with a single space
                    // so the PDF cell is never given null text.
                    ipAddress = getIpAddress(dobj, resourceRow) != null ? getIpAddress(dobj, resourceRow) : " ";
                    rowData.put("ResourceName", resourceName);
                    rowData.put("Series", series);
                    rowData.put("Model", model);
                    rowData.put("IpAddress", ipAddress);
                    tableData.add(rowData);
                }
            }

        logger.log(Level.ALL, "OsVersion inner TableData" + tableData);
        return tableData;
    }
        private SelectQuery getDeviceOSVersionCountSQ(Criteria resCriteria) throws Exception {

        Column displayTypeColumn = new Column("NCMResource", "DISPLAYTYPE");
        Column osVersionColumn = new Column("NCMResource", "OSVERSION");
        Column osTypeColumn = new Column("NCMResource", "OSTYPE");

        SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
        sq.addSelectColumn(displayTypeColumn);
        sq.addSelectColumn(osTypeColumn);
        sq.addSelectColumn(osVersionColumn);
        // Column order matters: callers read indexes 1 to 4 as display type, OS type, OS version
        // and count, so reordering these select columns breaks the row arrays.
        sq.addSelectColumn(osVersionColumn.count());
        sq.addSortColumn(new SortColumn(displayTypeColumn, true));
        sq.setCriteria(resCriteria);
        List groupList = new ArrayList();
        groupList.add(displayTypeColumn);
        groupList.add(osVersionColumn);
        groupList.add(osTypeColumn);
        // Every non-aggregate select column must be grouped, otherwise the database rejects the
        // COUNT query.
        sq.setGroupByClause(new GroupByClause(groupList));
        return sq;
    }

    public HashMap getDeviceOSVersionCountDataMap(Criteria resCriteria) throws Exception {
        Connection conn = null;
        DataSet ds = null;
        HashMap map = new HashMap();
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            HashMap osVersionCountMap = new HashMap();
            String deviceType = "";
            // The resource count is read from the left side of a compound criteria, or from the
            // criteria itself, and that side's value must be a Long[] of resource ids; any other
            // shape throws and the catch below returns an empty map. With no ids selected the
            // query is skipped, so STRING_DATA becomes a zero-length array rather than null.
            long resourceCount = resCriteria.getLeftCriteria() != null ? ((Long[]) resCriteria.getLeftCriteria().getValue()).length : ((Long[]) resCriteria.getValue()).length;
            LinkedList valueList = new LinkedList();

            if(resourceCount > 0) {
                SelectQuery sq = getDeviceOSVersionCountSQ(resCriteria);
                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {

                    // The key joins the three grouped columns, for example "Router IOS, 12.4"; two
                    // groups that differ only in ways this format hides would collide and the
                    // later row wins in DATA_MAP, while STRING_DATA keeps both.
                    deviceType = (String) ds.getValue(1) +" "+(String) ds.getValue(2)+", "+(String) ds.getValue(3);

                    // COUNT comes back as an Integer here; a different numeric type from the
                    // driver would fail the cast and end in the catch with an empty map.
                    long deviceCount = (Integer) ds.getValue(4);                
                    osVersionCountMap.put(deviceType, new Long(deviceCount));
                    String value[] = {(String) ds.getValue(1), (String) ds.getValue(2),(String) ds.getValue(3), ((Integer) ds.getValue(4)).toString()};

                    valueList.add(value);
                    // This put replaces the Long stored just above under the same key, so DATA_MAP
                    // values end up as String[] rows of type, OS type, version and count, matching
                    // the model count map.
                    osVersionCountMap.put(deviceType, value);
                }
            }
            logger.log(Level.FINEST, "DeviceOSVersionCountGraph : map=" + osVersionCountMap);
            // Rows are copied into a fixed array in query order, sorted by display type, so the
            // PDF lists groups in that order.
            String[][] rowData = new String[valueList.size()][4];

            for (int count = 0; count < valueList.size(); count++) {
                rowData[count] = (String[]) valueList.get(count);
            }

            map.put("DATA_MAP", osVersionCountMap);
            map.put("STRING_DATA", rowData);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while executing OSVersion Count graph select queries ", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return map;
    }

    private SelectQuery getDeviceModelCountSQ(Criteria resCriteria) throws Exception {

        Column displayTypeColumn = new Column("NCMResource", "DISPLAYTYPE");
        Column seriesColumn = new Column("NCMResource", "SERIES");
        Column modelColumn = new Column("NCMResource", "MODEL");

        SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
        // Callers read indexes 1 to 4 as display type, series, model and count, so the select
        // order must stay in step with them.
        sq.addSelectColumn(displayTypeColumn);
        sq.addSelectColumn(seriesColumn);
        sq.addSelectColumn(modelColumn);
        sq.addSelectColumn(modelColumn.count());
        sq.addSortColumn(new SortColumn(displayTypeColumn, true));
        sq.setCriteria(resCriteria);
        List groupList = new ArrayList();
        groupList.add(displayTypeColumn);
        groupList.add(seriesColumn);
        groupList.add(modelColumn);
        sq.setGroupByClause(new GroupByClause(groupList));
        return sq;
    }

    public HashMap getDeviceModelCountDataMap(Criteria resCriteria) throws Exception {
        Connection conn = null;
        DataSet ds = null;
        HashMap map = new HashMap();

        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            HashMap deviceTypeCountMap = new HashMap();
            String deviceType = "";
            // Same rule as the OS version count: the left or sole criteria must carry a Long[] of
            // resource ids, and zero ids skips the query and yields an empty STRING_DATA array.
            long resourceCount = resCriteria.getLeftCriteria() != null ? ((Long[]) resCriteria.getLeftCriteria().getValue()).length : ((Long[]) resCriteria.getValue()).length;
            LinkedList valueList = new LinkedList();

            if (resourceCount > 0) {
                SelectQuery sq = getDeviceModelCountSQ(resCriteria);
                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {

                    deviceType = (String) ds.getValue(1) + " " + (String) ds.getValue(2) + ", " + (String) ds.getValue(3);

                    long count = (Integer) ds.getValue(4);
                    String value[] = {(String) ds.getValue(1), (String) ds.getValue(2), (String) ds.getValue(3), ((Integer) ds.getValue(4)).toString()};

                    valueList.add(value);

                    deviceTypeCountMap.put(deviceType, value);
                }
            }
            logger.log(Level.FINEST, "DeviceTypeCountGraph : map=" + deviceTypeCountMap);
            String[][] rowData = new String[valueList.size()][4];

            for (int count = 0; count < valueList.size(); count++) {
                rowData[count] = (String[]) valueList.get(count);
            }
            map.put("DATA_MAP", deviceTypeCountMap);
            map.put("STRING_DATA", rowData);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while executing DeviceType Count graph select queries ", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return map;
    }

    public void getScheduleDeviceInventoryReport(HttpServletRequest request, Document document) throws BadElementException, Exception {

        String nodatamessage = null;
        try {
            startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.DeviceInventoryReport"));
            PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, false);
            document.add(infoTable);

            Criteria criteria = getResourceCriteriaFromRequest(request);
            HashMap dataMap = getDeviceModelCountDataMap(criteria);

            String[][] rowData = (String[][]) dataMap.get("STRING_DATA");
            // An empty result prints the not-available message at the bottom; otherwise the
            // message is empty. If an exception occurs before this line, the message stays null
            // when handed to the bottom table.
            nodatamessage = (rowData.length == 0) ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";

            for (int i = 0; i < rowData.length; i++) {
                String deviceType = rowData[i][0];
                String series = rowData[i][1];
                String model = rowData[i][2];
                String deviceCount = rowData[i][3];

                // Two columns: device type with count on the left, series and model aligned right
                // on the same line.
                PdfPTable table = getPdfPTable(2, 100, 4, 0, 1);

                Phrase phrase = new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType") + " : ", smallTitleFont);
                phrase.add(new Phrase(deviceType, orangeSmallTitleFont));
                phrase.add(new Phrase("  ( ", greySmallFont));
                phrase.add(new Phrase(deviceCount, orangeSmallTitleFont));
                phrase.add(new Phrase(" " + NmsUtil.GetString("jsp.schedule.ScheduleProperties.Devices") + ")", greySmallFont));
                PdfPCell cell = getPdfPCell(phrase, white, repborder, 0.5f, 4);
                cell.setVerticalAlignment(Chunk.ALIGN_BOTTOM);
                cell.setNoWrap(true);
                cell.setBorder(2);
                table.addCell(cell);

                phrase = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.SeriesModel") + " ", smallTitleFont);
                phrase.add(new Phrase(series + ",  " + model, orangeSmallTitleFont));
                cell = getPdfPCell(phrase, white, repborder, 0.5f, 4);
                cell.setNoWrap(true);
                cell.setBorder(2);
                cell.setHorizontalAlignment(Chunk.ALIGN_RIGHT);
                cell.setVerticalAlignment(Chunk.ALIGN_BOTTOM);
                table.addCell(cell);

                // Adding upper table to document
                document.add(table);

                // The inner query repeats the request's resource criteria, so only devices in the
                // selected set for this type, series and model are listed.
                Vector tableData = getDeviceInventoryInnerTableData(request, deviceType, series, model); //No I18N
                // Table for InnerTable
                PdfPTable innerTable = getPdfPTable(2, 100, 0, 0, 1);
                // Host name and IP address share the width equally.
                int setW[] = {50, 50};
                innerTable.setWidths(setW);
                innerTable.getDefaultCell().setBorderColor(repborder);

                PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N
                PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N

                innerTable.addCell(hdrCell1);
                innerTable.addCell(hdrCell2);

                Iterator ifItr = tableData.iterator();

                while (ifItr.hasNext()) {
                    HashMap rowData1 = (HashMap) ifItr.next();
                    String resourceName = (String) rowData1.get("ResourceName"); //No I18N
                    String ipAddress = (String) rowData1.get("IpAddress"); //No I18N

                    // The icon is loaded again for every device row from the server home
                    // directory; a missing file throws and the catch below abandons the remaining
                    // groups but still writes the bottom table.
                    Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/devices_ico.gif");
                    imgObj.scalePercent(70f);
                    Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
                    Phrase phrase1 = new Phrase(" "+resourceName, ifFont);
                    // The icon is inserted at position 0 so it sits before the host name.
                    phrase1.add(0, imgPhrase);
                    PdfPCell cell1 = getPdfPCell(phrase1, Color.WHITE, ifBorderColor , 0.5f, 4);
                    cell1.setVerticalAlignment(Chunk.ALIGN_MIDDLE);
                    cell1.setNoWrap(true);
                    PdfPCell cell2 = getPdfPCell(new Phrase(ipAddress, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4); //No I18N
                    innerTable.addCell(cell1);
                    innerTable.addCell(cell2);
                }
                document.add(innerTable);
                // A spacer table separates one device group from the next.
                document.add(getDummyTable());
            }
        } catch (Exception exception) {
            // Errors are only logged, so a partial report is still closed and returned instead of
            // failing the whole schedule.
            logger.log(Level.ALL, "Exception in creating DeviceInventoryTable {0}", exception);
        }
        // The bottom table and document end run even after a failure, so the PDF is always
        // finished.
        document.add(getBottomTable(nodatamessage));
        endPDFDoc(document, request);
    }

    private Vector getDeviceInventoryInnerTableData(HttpServletRequest request, String deviceType, String series, String model) throws Exception {
        Criteria newCriteria = new Criteria(new Column("NCMResource", "DISPLAYTYPE"), deviceType, QueryConstants.EQUAL); //No I18N
        newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "SERIES"), series, QueryConstants.EQUAL)); //No I18N
        newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "MODEL"), model, QueryConstants.EQUAL)); //No I18N

        Criteria criteria = getResourceCriteriaFromRequest(request);

        SelectQuery selectQuery = RESTApiQueryUtil.getInstance().getFirmwareInvDataQuery(newCriteria.and(criteria));
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dobj = persistence.get(selectQuery);
        Vector tableData = new Vector(); //To hold the data of inner Table
        if (!dobj.isEmpty()) {
            Iterator itr = dobj.getRows("NCMResource"); //No I18N
            while (itr.hasNext()) {
                HashMap rowData = new HashMap();
                Row resourceRow = (Row) itr.next();
                Long resId = (Long) resourceRow.get("RESOURCEID"); //No I18N
                String resourceName = (String) resourceRow.get("RESOURCENAME"); //No I18N
                // A missing IP address becomes a single space so the cell has text to render.
                String ipAddress = (getIpAddress(dobj, resourceRow) != null ? getIpAddress(dobj, resourceRow) : " ");

                rowData.put("ResourceName", resourceName); //No I18N;
                rowData.put("IpAddress", ipAddress); //No I18N
                tableData.add(rowData);
            }
        }
        logger.log(Level.ALL, "SeriesModel inner TableData" + tableData); //No I18N
        return tableData;
    }

    public void getScheduleDeviceManagementReport(HttpServletRequest request, Document document) throws BadElementException, Exception {

        startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.DeviceManagementStatusReport"));
        PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, false);
        document.add(infoTable);

        Vector tableData = getDeviceMgmtData(request);
        PdfPTable devStatusTable = getPdfPTable(5, 100, 0, 0, 1);
        // Widths are relative parts of 100: host name 30, last backup 20, credentials 12, protocol
        // 23, syslog 15.
        int setW[] = {30, 20, 12, 23, 15};
        devStatusTable.setWidths(setW);
        devStatusTable.getDefaultCell().setBorderColor(repborder);

        PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N
        PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Last_Backup_at"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N
        PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Credentials"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N
        PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Protocol_Used"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N
        PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.devicegroup.DeviceInitialPropertiesView.RealTime"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N

        devStatusTable.addCell(hdrCell1);
        devStatusTable.addCell(hdrCell2);
        devStatusTable.addCell(hdrCell3);
        devStatusTable.addCell(hdrCell4);
        devStatusTable.addCell(hdrCell5);

        Iterator ifItr = tableData.iterator();
        while (ifItr.hasNext()) {
            HashMap rowData = (HashMap) ifItr.next();
            String resourceName = (String) rowData.get("ResourceName"); //No I18N
            String lastBackupAt = (String) rowData.get("LastBackupAt"); //No I18N
            Boolean isCredAvail = (Boolean) rowData.get("CredentialStatus"); //No I18N
            String syslog = (String) rowData.get("SyslogStatus"); //No I18N
            String protocol = (String) rowData.get("Protocol"); //No I18N

            PdfPCell cell1 = getPdfPCell(new Phrase(resourceName, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell2 = getPdfPCell(new Phrase(lastBackupAt, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);

            Image ImgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/ready_ico.gif");//No I18N
            ImgObj.scalePercent(70f);
            Phrase credAvailImgPhrase = new Phrase(new Chunk(ImgObj, 0, 0));
            // Unboxing a null credential status throws here, so every row from getDeviceMgmtData
            // must carry a Boolean CredentialStatus.
            if (!isCredAvail) {
                Image vioObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/notready_ico.gif");//No I18N
                vioObj.scalePercent(70f);
                credAvailImgPhrase = new Phrase(new Chunk(vioObj, 0, 0));
            }

            PdfPCell cell3 = NCMReportPdfUtil.this.getPdfPCell(credAvailImgPhrase, Color.WHITE, ifBorderColor, 0.5f, 4);
            cell3.setHorizontalAlignment(Chunk.ALIGN_MIDDLE);

            PdfPCell cell4 = getPdfPCell(new Phrase(protocol, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);

            // The no-data icon is the default; only the exact strings "Enabled" and "Disabled"
            // switch it to success or failed, and any other value, including null, keeps the
            // default.
            ImgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/no_data_ico.gif");//No I18N
            ImgObj.scalePercent(70f);
            Phrase syslogImgPhrase = new Phrase(new Chunk(ImgObj, 0, 0));
            if ("Enabled".equals(syslog)) { //No I18N
                ImgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/success_ico.gif");//No I18N
                ImgObj.scalePercent(70f);
                syslogImgPhrase = new Phrase(new Chunk(ImgObj, 0, 0));
            } else if ("Disabled".equals(syslog)) { //No I18N
                ImgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/failed_ico.gif");//No I18N
                ImgObj.scalePercent(70f);
                syslogImgPhrase = new Phrase(new Chunk(ImgObj, 0, 0));
            }
            PdfPCell cell5 = getPdfPCell(syslogImgPhrase, Color.WHITE, ifBorderColor, 0.5f, 4);
            cell5.setHorizontalAlignment(Chunk.ALIGN_MIDDLE);

            // Cells must be added in header order, five per row, or values fall under the wrong
            // headings.
            devStatusTable.addCell(cell1);
            devStatusTable.addCell(cell2);
            devStatusTable.addCell(cell3);
            devStatusTable.addCell(cell4);
            devStatusTable.addCell(cell5);
        }

        document.add(devStatusTable);

        // The empty message is decided after the table is added, so an empty report still shows
        // the header row above the message.
        String nodatamessage = (tableData.size() == 0) ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable") : ""; //No I18N
        document.add(getDummyTable());
        document.add(getBottomTable(nodatamessage));
        endPDFDoc(document, request);
    }

    private Vector getDeviceMgmtData(HttpServletRequest request) {
        Vector tableData = new Vector();
        try {
            SelectQuery sq = RESTApiQueryUtil.getInstance().deviceStatusReportQuery();
            sq.addSelectColumn(new Column("NCMOperationStateHolder", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResourcesConfConflict", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMCredentialValidity", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME"));
            sq.addSelectColumn(new Column("NCMSyslogTrackingState", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResourcesProtocol", "*"));
            sq.addSelectColumn(new Column("NCMProtocolCombination", "*"));
            Criteria cri1 = getResourceCriteriaFromRequest(request);
            sq.setCriteria(cri1);
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(sq);
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("NCMResource");
                while (itr.hasNext()) {
                    HashMap rowData = new HashMap();
                    Row resourceRow = (Row) itr.next();
                    Long resId = (Long) resourceRow.get("RESOURCEID");
                    String resourceName = (String) resourceRow.get("RESOURCENAME");
                    String lastBackupAt = "[NA]";
                    boolean credential = false;
                    String sysloSt = "[NA]";
                    String protocol = "[NA]";
                    Row criRow = new Row("NCMOperationStateHolder");
                    criRow.set("RESOURCEID", resId);
                    if (dobj.getRow("NCMOperationStateHolder", criRow) != null) {
                        long lastBackup = (Long) dobj.getValue("NCMOperationStateHolder",
                                "LASTBACKUPOPERATIONTIME", criRow);
                        lastBackupAt = (lastBackup == -1)
                                ? "[NA]"
                                : NCMClientUtil.getInstance().getFormatedDateString(lastBackup);
                    }
                    criRow = new Row("NCMCredentialValidity");
                    criRow.set("RESOURCEID", resId);
                    if (dobj.getRow("NCMCredentialValidity", criRow) != null) {
                        Object credObj = dobj.getValue("NCMCredentialValidity", "VALIDITY", criRow);
                        credential = (credObj != null) ? (Boolean) credObj : false;
                    }
                    if (credential) {
                        criRow = new Row("NCMResourcesProtocol");
                        criRow.set("RESOURCEID", resId);
                        Row resProtRow = dobj.findRow(criRow);
                        if (resProtRow != null) {
                            Object protId = resProtRow.get("DEVICEPROTOCOLID");

                            Criteria crit = new Criteria(new Column("NCMProtocolCombination",
                                    "DEVICEPROTOCOLID"), protId, 0);
                            Object protObj = dobj.getValue("NCMProtocolCombination", "DISPLAYNAME",
                                    crit);
                            protocol = (protObj != null) ? (String) protObj : " ";
                        }
                    }
                    criRow = new Row("NCMSyslogTrackingState");
                    criRow.set("RESOURCEID", resId);
                    if (dobj.getRow("NCMSyslogTrackingState", criRow) != null) {
                        Object syslogStObj = dobj.getValue("NCMSyslogTrackingState", "STATE",
                                criRow);
                        sysloSt = (syslogStObj != null) ? (String) syslogStObj : "[NA]";
                    }
                    String ipAddress = (getIpAddress(dobj, resourceRow) != null)
                            ? getIpAddress(dobj, resourceRow)
                            : " ";
                    rowData.put("ResourceName", resourceName);
                    rowData.put("LastBackupAt", lastBackupAt);
                    rowData.put("CredentialStatus", credential);
                    rowData.put("SyslogStatus", sysloSt);
                    rowData.put("Ipaddress", ipAddress);
                    rowData.put("Protocol", protocol);
                    tableData.add(rowData);
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.ALL, "Eception in getting DeviceSTatus Data \n {0}", ex);
        }
        return tableData;
    }

    public void getScheduleDeviceAuditReport(HttpServletRequest request, Document document)
            throws BadElementException, Exception {
        startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.DeviceAuditReport"));
        PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, false);
        document.add(infoTable);
        Vector tableData = getDeviceAuditData(request);
        PdfPTable devStatusTable = getPdfPTable(5, 100, 0, 0, 1);
        int setW[] = { 30, 23, 12, 20, 15 };
        devStatusTable.setWidths(setW);
        devStatusTable.getDefaultCell().setBorderColor(repborder);
        PdfPCell hdrCell1 = getPdfPCell(
                new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor,
                ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell2 = getPdfPCell(
                new Phrase(NmsUtil.GetString("ncm.acd.Operation_Performed"), ifHeaderFont),
                ifHdrColor, ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Invoked_By"),
                ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.ExecutedOn"),
                ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Message"),
                ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);

        devStatusTable.addCell(hdrCell1);
        devStatusTable.addCell(hdrCell2);
        devStatusTable.addCell(hdrCell3);
        devStatusTable.addCell(hdrCell4);
        devStatusTable.addCell(hdrCell5);
        Iterator ifItr = tableData.iterator();
        while (ifItr.hasNext()) {
            HashMap rowData = (HashMap) ifItr.next();
            String resourceName = (String) rowData.get("ResourceName");
            String operationName = (String) rowData.get("OperationName");
            String invokedBy = (String) rowData.get("InvokedBy");
            String executedOn = (String) rowData.get("ExecutedOn");
            String message = (String) rowData.get("Message");
            String status = (String) rowData.get("OperationStaus");
            PdfPCell cell1 = getPdfPCell(new Phrase(resourceName, ifFont), Color.WHITE,
                    ifBorderColor, 0.5f, 4f);

            String imgName = "SUCCESS".equals(status) ? "icon_csh_success.gif"
                    : "icon_csh_failed.gif";
            Image ImgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/"
                    + imgName);
            ImgObj.scalePercent(70);
            Phrase imgPhrase = new Phrase(new Chunk(ImgObj, 0, 0));
            Phrase phrase = new Phrase(" " + operationName, ifFont);
            phrase.add(0, imgPhrase);
            PdfPCell cell2 = getPdfPCell(phrase, Color.WHITE, ifBorderColor, 0.5f, 4f);
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell2.setNoWrap(true);
            PdfPCell cell3 = getPdfPCell(new Phrase(invokedBy, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);

            PdfPCell cell4 = getPdfPCell(new Phrase(executedOn, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);
            PdfPCell cell5 = getPdfPCell(new Phrase(message, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);
            cell5.setHorizontalAlignment(5);
            devStatusTable.addCell(cell1);
            devStatusTable.addCell(cell2);
            devStatusTable.addCell(cell3);
            devStatusTable.addCell(cell4);
            devStatusTable.addCell(cell5);
        }
        document.add(devStatusTable);
        String nodatamessage = (tableData.size() == 0)
                ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable")
                : "";
        document.add(getBottomTable(nodatamessage));
        endPDFDoc(document, request);
    }

    private Vector getDeviceAuditData(HttpServletRequest request) {
        Vector tableData = new Vector();
        try {
            SelectQuery sq = RESTApiQueryUtil.getInstance().deviceAuditReportQuery();

            Criteria cri1 = getResourceCriteriaFromRequest(request);
            sq.setCriteria(cri1);
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(sq);
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("NCMOperationAudit");
                while (itr.hasNext()) {
                    HashMap rowData = new HashMap();
                    String resourceName = " ";
                    String operationName = " ";
                    String executedAt = "[NA]";
                    String status = "[NA]";
                    String invokedBy = "[NA]";
                    String message = "[NA]";
                    Row row = (Row) itr.next();
                    resourceName = (String) row.get("RESOURCENAME");
                    operationName = (String) row.get("OPERATIONNAME");
                    invokedBy = (String) row.get("INVOKEDBY");
                    Timestamp ts = (Timestamp) row.get("EXECUTEDON");
                    executedAt = (ts == null)
                            ? "[NA]"
                            : NCMClientUtil.getInstance().getFormatedDateString(ts.getTime());
                    message = (String) row.get("MESSAGE");
                    status = (String) row.get("OPERATIONSTATUS");
                    rowData.put("ResourceName", resourceName);
                    rowData.put("OperationName", operationName);
                    rowData.put("InvokedBy", invokedBy);
                    rowData.put("OperationStaus", status);
                    rowData.put("ExecutedOn", executedAt);
                    rowData.put("Message", message);
                    tableData.add(rowData);
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.ALL, "Exception in getting DeviceAudit Data \n {0}", ex);
        }
        return tableData;
    }

    private String getResourceNames(HashMap resMap) throws Exception {
        String toReturn = " ";

        if (resMap != null) {
            if (resMap.size() == 0) {
                return NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable");
            }
            else {
                int i = 0;
                for (Iterator it = resMap.keySet().iterator(); it.hasNext();) {
                    Long key = (Long) it.next();
                    if (i == 0) {
                        toReturn = (String) resMap.get(key);
                        i++;
                    }
                    else {
                        toReturn = toReturn + (",  " + (String) resMap.get(key));
                    }

                }
            }
        }

        return toReturn;
    }

    public void getPCIReviewReport(HttpServletRequest request, Document document) throws BadElementException,
            Exception {
        startPDFDoc(document, request, NmsUtil.GetString("ncm.vct.PCIReport"));
        Long loginId = null;
        HashMap resMap = null;
        String resourceNames = null;
        boolean isPCIReportNotify = request.getParameter("IS_PCI_REPORT_NOTIFY") != null ? Boolean
                .valueOf(request.getParameter("IS_PCI_REPORT_NOTIFY")) : Boolean.FALSE;
        if (!isPCIReportNotify) {
            if (request.getParameter("apiKey") == null) {
                loginId = (Long) request.getAttribute("CREATED_LOGIN_ID");
            } else {
                Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(
                        request.getParameter("apiKey"));
                loginId = Long.valueOf(userDetailsForKey.getProperty("USERID"));
            }
            if (loginId != null) {
                boolean isAdminRole = NCMUserMgmtUtil.getInstance().isAdminRoleUser(loginId);
                if (!isAdminRole) {
                    endPDFDoc(document, request);
                    return;
                }
            }

            resMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            resourceNames = getResourceNames(resMap);
        }
        else {
            resMap = new HashMap();
            String devList = request.getParameter("DEVICE_LIST") != null && !"".equals(request.getParameter("DEVICE_LIST")) ? request
                    .getParameter("DEVICE_LIST") : "";
            devList = devList.replaceAll("[\\[\\](){}]", "");
            String[] resIds = devList.split(",");
            ArrayList tList = new ArrayList();
            for (int i = 0; i < resIds.length; i++) {
                String resId = resIds[i];
                String resName = NCMClientUtil.getInstance().getResourceName(
                        Long.valueOf(resId.trim()));
                tList.add(resName);
                resMap.put(resIds[i], resName);
            }
            resourceNames = tList.toString();
            resourceNames = resourceNames.replaceAll("[\\[\\](){}]", "");
        }

        PdfPTable maintable = getPdfPTable(1, 100, 0, 0, 0);
        PdfPCell headerCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"),
                flt), repbg, repborder, 0.5f);
        headerCell.setPadding(4);
        maintable.addCell(headerCell);
        PdfPTable detailsTable = getPdfPTable(2, 100, 0, 0, 0);
        int[] iw = { 20, 80 };
        detailsTable.setWidths(iw);
        PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ForDevice"), f1),
                Color.white, Color.white, 0.5f);
        dn_key.setVerticalAlignment(Element.ALIGN_TOP);
        PdfPCell dn_val = getPdfPCell(new Phrase(" : " + resourceNames, f1), Color.white, Color.white,
                0.5f);
        dn_val.setPaddingLeft(3);
        dn_key.setLeading(1, 1.2f);
        dn_val.setLeading(1, 1.2f);
        detailsTable.addCell(dn_key);
        detailsTable.addCell(dn_val);
        maintable.addCell(getPdfPCell(detailsTable, Color.white, repborder, 0.5f));
        document.add(maintable);
        document.add(getDummyTable());
        if (!NCMReportsQueryUtil.isChartDisabled()) {
            PdfPTable graphTable = getPCIReviewGraph(resMap);
            document.add(graphTable);
            document.add(getDummyTable());
        }
        PdfPTable pciTable = getPCIReviewTable(loginId, resMap);
        document.add(pciTable);
        document.add(getDummyTable());
        endPDFDoc(document, request);
    }

    private PdfPTable getPCIReviewTable(Long loginId, HashMap resMap) throws Exception {
        Vector tableData = getPCIReviewData(loginId, resMap);
        PdfPTable table = getPdfPTable(4, 100, 0, 0, 1);
        int setW[] = { 30, 25, 30, 15 };
        table.setWidths(setW);
        table.getDefaultCell().setBorderColor(repborder);
        PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Hostname"), ifHeaderFont),
                ifHdrColor, ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType"),
                ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.LastBackupDetails"),
                ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Review_Status"),
                ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);

        table.addCell(hdrCell1);
        table.addCell(hdrCell2);
        table.addCell(hdrCell3);
        table.addCell(hdrCell4);
        Iterator ifItr = tableData.iterator();
        while (ifItr.hasNext()) {
            HashMap rowData = (HashMap) ifItr.next();
            String resName = (String) rowData.get("ResourceName");
            String displayType = (String) rowData.get("DeviceType");
            String backupTime = (String) rowData.get("LastBackupAt");
            String reviewStatus = (String) rowData.get("ReviewStatus");

            if ("REVIEWED".equalsIgnoreCase(reviewStatus)) {
                reviewStatus = NmsUtil.GetString("jsp.commonstr.PCIReviewed");
            }
            else if ("PENDING".equalsIgnoreCase(reviewStatus)) {
                reviewStatus = NmsUtil.GetString("jsp.commonstr.PCIPending");
            }
            else {
                reviewStatus = NmsUtil.GetString("ncm.Util.GraphUtil.pciNotAssigned");
            }
            PdfPCell cell1 = getPdfPCell(new Phrase(resName, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);
            PdfPCell cell2 = getPdfPCell(new Phrase(displayType, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell2.setNoWrap(true);
            PdfPCell cell3 = getPdfPCell(new Phrase(backupTime, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);

            PdfPCell cell4 = getPdfPCell(new Phrase(reviewStatus, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);

            table.addCell(cell1);
            table.addCell(cell2);
            table.addCell(cell3);
            table.addCell(cell4);
        }

        return table;
    }

    private Vector getPCIReviewData(Long loginId, HashMap resMap) throws Exception {

        Vector tableData = new Vector();
        SelectQuery sq = RESTApiQueryUtil.getInstance().getBackupDetailsQuery();

        HashMap map = null;
        if (loginId != null) {
            map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        }
        else {
            map = resMap;
        }
        Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"), map.keySet().toArray(),
                8);

        sq.addSelectColumn(new Column("NCMPCIReviewStateHolder", "REVIEW_STATE"));
        sq.addJoin(new Join("NCMResource", "NCMPCIReviewStateHolder", new String[] { "RESOURCEID" },
                new String[] { "RESOURCEID" }, 2));

        String[] tdata = { "Backup", "None" };
        Criteria cri1 = new Criteria(new Column("NCMClientOperationStatus", "OPERATIONTYPE"), tdata,
                8);
        sq.setCriteria(cri.and(cri1));

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        String resourceName = " ";
        String deviceType = " ";
        String lastBackup = " ";
        String reviewStatus = " ";
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                HashMap rowData = new HashMap();
                resourceName = (String) ds.getValue("RESOURCENAME");
                deviceType = (String) ds.getValue("DISPLAYTYPE");
                reviewStatus = (String) ds.getValue("REVIEW_STATE");
                Timestamp ts = (Timestamp) ds.getValue("TIMESTAMP");
                lastBackup = (ts == null)
                        ? "[NA]"
                        : NCMClientUtil.getInstance().getFormatedDateString(ts.getTime());
                rowData.put("ResourceName", resourceName);
                rowData.put("DeviceType", deviceType);
                rowData.put("LastBackupAt", lastBackup);
                rowData.put("ReviewStatus", reviewStatus);
                tableData.add(rowData);
            }
        }
        catch (Exception e) {
            logger.log(Level.ALL, "Exception in getting PCI Data for PDF" + e);
            return tableData;
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        return tableData;
    }
    
    /**
     * Writes the user access report into an already-open document: a section per configured user,
     * then the list of all available devices, then a closing message table. startPDFDoc runs first
     * and endPDFDoc last, so everything added here sits between them.
     */
    public void getUserAccessReport(HttpServletRequest request, Document document) throws BadElementException,Exception {
    	this.startPDFDoc(document,request,NmsUtil.GetString("jsp.report.Report.UserAccessReport"));
    	UserAccessReport report = new UserAccessReport();
    	ReportUtil.getInstance();
    	Vector tableData = report.generateReport((Criteria) null);
    	PdfPTable table = null;	
    	String nodatamessage =  "" ; 
    	// The message stays empty when users exist. Both headed sections are still written when
    	// there are no users; only the closing table carries the no-users text.
    	if (tableData.size()==0)
    		nodatamessage = NmsUtil.GetString("ncm.ReportPdfUtil.NoUserCreated");
		PdfPTable headerTable = getPdfPTable(1, 100, 4, 0,0);
		Phrase phrase = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ConfiguredUsers"), ftitle);
		PdfPCell cell = getPdfPCell(phrase,white,repborder,1.0f, 4.0f);
		cell.setNoWrap(true);
		cell.setBorder(Rectangle.BOTTOM);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		headerTable.addCell(cell);
		document.add(headerTable);
		document.add(getDummyTable());
		// One padded blank cell is shared by every outer table as a left gutter. With the 2/98
		// column widths it indents each nested table by about 2% of the page width.
		PdfPCell emptyCell = getPdfPCell(new Phrase(" ",f0),white,repborder,0.0f, 0.0f);
		for (int i = 0; i < tableData.size();i++ ) {
			HashMap rowData = (HashMap)tableData.elementAt(i);
			String loginName = (String) rowData.get("loginName");
			Long loginId = (Long) rowData.get("loginID");
			String accessLevel = (String) rowData.get("accessLevel");
			String emailAddress = (String) rowData.get("emailAddress");
            Long queryID = (Long) rowData.get("queryID");
            // The unboxing expects every row to carry IS_DG_USED; a missing value stops the whole
            // report here.
            boolean isDGUsed = (Boolean) rowData.get("IS_DG_USED");
			table = getPdfPTable(2, 100, 4, 0,0);
			Image imgObj = null;
			// The icon is loaded again for every user from the server.home folder, so that
			// property must point at an install that holds this image.
			imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/users_ico.gif");
			imgObj.scalePercent(80f);
			phrase = new Phrase("",smallTitleFont);
			phrase.add(new Chunk(imgObj,0,-2));
			phrase.add(loginName);
			if (emailAddress!=null)
				phrase.add(new Phrase("  ( "+emailAddress+" )",greySmallFont));
			cell = getPdfPCell(phrase,white,repborder,0.5f, 4.0f);
			cell.setNoWrap(true);
			cell.setBorder(Rectangle.BOTTOM);
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			table.addCell(cell);
			phrase = new Phrase("", greySmallTitleFont);
			phrase.add(NmsUtil.GetString("ncm.ReportPdfUtil.AccessLevel"));
			phrase.add(new Phrase(accessLevel,greySmallFont));
			cell = getPdfPCell(phrase,white,repborder,0.5f, 4.0f);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			cell.setNoWrap(true);
			cell.setBorder(Rectangle.BOTTOM);
			table.addCell(cell);
			document.add(table);
			// Administrators get a single "Administrator" line in place of a device list, so no
			// device query runs for them.
			if (NCMUserMgmtUtil.getInstance().isAdminServer(loginId)) {
				table = getPdfPTable(1, 100, 0, 0,0);
				phrase = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.AccessibleDevices")+ ": " ,smallTitleFont);
				phrase.add(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Administrator"),greySmallFont));
				cell = getPdfPCell(phrase,white,innerTableHeader,0.5f, 4.0f);
				cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cell.setBorder(Rectangle.NO_BORDER);
				table.addCell(cell);
				document.add(table);							
			}
			else {
                boolean isDefaultGroup = false;
                // When a device group is used, its name and description are shown in a nested box
                // before the decision on whether to list devices.
                if(isDGUsed) {
                    String dgName = (String) rowData.get("DG_NAME");
                    
                    String dgDesc = (String) rowData.get("DG_DESCRIPTION");
                    
                    if(dgDesc!=null) {
                    	// The stored description is treated as a resource key and passed through
                    	// the string lookup before it is printed.
                    	dgDesc = NmsUtil.GetString(dgDesc);
                    }
                    
                    table = getPdfPTable(1, 100,4,0,0);
                    cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.UsedDeviceGroup"), smallTitleFont),white,repborder,0f,4.0f);
                    table.addCell(cell);
                    document.add(table);

                    phrase = new Phrase(":   ",f0);
                    phrase.add("  "+dgName);
                    table = getPdfPTable(2, 100,0,0,0);
                    // The label column takes 20% and the value column 80%; the value cells begin
                    // with ":" so the colons line up.
                    table.setWidths(new int[]{ 20,80});
                    table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceGroupName"), f0),white,white,0f,4.0f));
                    table.addCell(getPdfPCell(phrase,white,white,0f,4.0f));
                    table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Description"), f0),white,white,0f,4.0f));
                    table.addCell(getPdfPCell(new Phrase(":   "+dgDesc, f0),white,white,0f,4.0f));
                    PdfPTable outerTable = getPdfPTable(2, 100,4,0,0);
                    outerTable.setWidths(new int[]{ 2,98 });
                    outerTable.addCell(emptyCell);
                    cell = getPdfPCell(table,innerTableHeader,innerTableHeader,0.5f, 0.5f);
                    outerTable.addCell(cell);
                    document.add(outerTable);
                   // A user bound to the group named exactly "All Devices Group" sees every
                   // device, so the per-user device table is replaced by a one-line note. The
                   // comparison is on the raw name, not on the translated text.
                   isDefaultGroup = dgName.equals("All Devices Group")? true : false;
                 
                }
                // This branch also runs when no device group is used, so such users always get
                // their own device table.
                if(!isDefaultGroup) {
                    table = getPdfPTable(1, 100,4,0,0);
                    cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.AccessibleDevices"), smallTitleFont),white,repborder,0f,4.0f);
                    table.addCell(cell);
                    document.add(table);
                    PdfPTable innerTable = getUserAssignedViewTable(loginId);
                    PdfPTable outerTable = getPdfPTable(2, 100,4,0,0);
                    outerTable.setWidths(new int[]{ 2,98 });
                    outerTable.addCell(emptyCell);
                    cell = getPdfPCell(innerTable,innerTableHeader,innerTableHeader,0.5f, 0.5f);
                    outerTable.addCell(cell);
                    document.add(outerTable);
			    }    
				else {
				    table = getPdfPTable(1, 100, 0, 0,0);
                    phrase = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.AccessibleDevices")+ ": " ,smallTitleFont);
                    phrase.add(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.AllDevicesPresent"), greySmallFont));
                    cell = getPdfPCell(phrase,white,innerTableHeader,0.5f, 4.0f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);
                    document.add(table);
				} 
            }                                             

			// Each user section ends with a spacer table.
			document.add(getDummyTable());
		}
		// Two spacers separate the last user section from the available devices header.
		document.add(getDummyTable());
		document.add(getDummyTable());
	    headerTable = getPdfPTable(1, 100, 4, 0,0);
		phrase = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.AvailableDevices"), ftitle);
		phrase.add(new Phrase(" ( "+NmsUtil.GetString("ncm.ReportPdfUtil.ListedBelow")+" )", greySmallFont)); 
		cell = getPdfPCell(phrase,white,repborder,1.0f, 4.0f);
		cell.setNoWrap(true);
		cell.setBorder(Rectangle.BOTTOM);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		headerTable.addCell(cell);
		document.add(headerTable);
		// The device list under this header is built with login ID 1, not with any ID from the
		// user rows above.
		PdfPTable innerTable = getUserAssignedViewTable(new Long("1"));
		PdfPTable outerTable = getPdfPTable(2, 100,4,0,0);
		outerTable.setWidths(new int[]{ 2,98 });
		outerTable.addCell(emptyCell);
		cell = getPdfPCell(innerTable,innerTableHeader,innerTableHeader,0.5f, 0.5f);
		outerTable.addCell(cell);
		document.add(outerTable);
		document.add(getDummyTable());
    	// The closing table is always added. It shows the no-users message, or empty text when
    	// users exist.
    	document.add(this.getBottomTable(nodatamessage));
    	endPDFDoc(document,request);
   }
   
    
    /**
     * Builds a three-column device table with widths of 30/30/40: host name, IP address and device
     * type. The first row is the header, then one row per device. If no devices are found, only
     * the header row appears.
     */
    private PdfPTable getUserAssignedViewTable(Long loginId) throws Exception {
    	Vector tableData = this.getUserAssignedDevicesData(loginId);
    		PdfPTable table = this.getPdfPTable(3, 100,0,0,1);
    		int[] setW = {30,30,40};
    		table.setWidths(setW);
    		table.getDefaultCell().setBorderColor(repborder);
    		PdfPCell hdrCell1 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Hostname"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4.0f);
    		PdfPCell hdrCell2 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.IP_Address"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4.0f);
    		PdfPCell hdrCell3 = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4.0f);
    		table.addCell(hdrCell1);
    		table.addCell(hdrCell2);
    		table.addCell(hdrCell3);
    		Iterator ifItr = tableData.iterator();
    		while (ifItr.hasNext()) {
    			HashMap rowData = (HashMap) ifItr.next();
    			String resName= (String)rowData.get("resourceName");
    			String ipAddr = (String)rowData.get("ipAddress");
    			String displayType = (String)rowData.get("displayType");
    			PdfPCell cell1 = getPdfPCell(new Phrase(resName,ifFont),Color.WHITE,ifBorderColor,0.5f,4.0f);
    			PdfPCell cell2 = getPdfPCell(new Phrase(ipAddr,ifFont),Color.WHITE,ifBorderColor,0.5f,4.0f);
    			cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
    			// The address cell does not wrap, so an IP stays on one line and may spread past
    			// its 30% column.
    			cell2.setNoWrap(true);
    			PdfPCell cell3 = getPdfPCell(new Phrase(displayType,ifFont),Color.WHITE,ifBorderColor,0.5f,4.0f);
    			table.addCell(cell1);
    			table.addCell(cell2);
    			table.addCell(cell3);
 
    		}
    		return table;
    }
    
    /**
     * Returns one map per device, keyed resourceName, ipAddress and displayType. Any failure is
     * logged and yields the rows gathered so far, possibly an empty vector, and is never thrown to
     * the caller.
     */
    public Vector getUserAssignedDevicesData(Long loginId) throws Exception {
    	Vector tableData = new Vector();
    	try
    	{
    		SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
    		// The resource query is widened to include the address column, since the IP is read
    		// from each row below.
    		sq.addSelectColumn(new Column("NCMResource", "ADDRESS"));
    		Criteria criteria = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(loginId);
    		sq.setCriteria(criteria);
    		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
    		DataObject dobj = persistence.get(sq);
    		// These single spaces are only starting values; each row overwrites all three before
    		// it is stored.
    		String resourceName = " ";
    		String ipAddress = " ";
    		String deviceType = " ";
    		// An empty result skips row reading and returns an empty vector.
    		if (!dobj.isEmpty())
    		{
    			Iterator itr = dobj.getRows("NCMResource");
    			while (itr.hasNext())
    			{
    				HashMap rowData = new HashMap();
    				Row resRow = (Row) itr.next();
    				resourceName = (String)resRow.get("RESOURCENAME");
    				deviceType = (String )resRow.get("DISPLAYTYPE");
    				ipAddress = (String)resRow.get("ADDRESS");    			
    				rowData.put("resourceName",resourceName);
    				rowData.put("ipAddress",ipAddress);
    				rowData.put("displayType",deviceType);
    				tableData.add(rowData);
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		// Logged at Level.ALL, which any logger level that is not OFF lets through.
    		logger.log(Level.ALL,"Exception in getting getUserAssignedDevicesData",e);
    	}
    	return tableData;
    }
   
    /**
     * This method is to form the PCI Compliance Pie Graph based on 
     * the conditions 'PCI Reviewed,PCI Pending, PCI Not Assigned'
     *
     * @param resMap for the pie graph
     * @return PdfPTable
     * @exception Exception
     */ 
    private PdfPTable getPCIReviewGraph(HashMap resMap)throws Exception {
        // The connection is taken before the try block and is closed in finally, both on the
        // normal return paths and after an exception.
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = relapi.getConnection();
        try {
           
           Map map = RESTApiQueryUtil.getInstance().pciReviewStatusMap(conn, resMap);
           // The status map must hold Integer values under Reviewed, Pending and NotAssigned; a
           // missing key fails the unboxing and falls through to the catch block.
           int reviewed=(Integer)map.get("Reviewed");
           int pending =(Integer)map.get("Pending");
           int notAssigned = (Integer)map.get("NotAssigned");
            int total = reviewed+pending+notAssigned;
            // With no devices in any state, a "data not available" table is returned in place of
            // the chart. For example, 0 + 0 + 0 gives 0, so no pie is drawn from empty slices.
            if(total==0){
              return  getBottomTable(NmsUtil.GetString("jsp.commonstr.DataNotAvailable"));
                
            }
           JSONArray jsonArr = new JSONArray();
           // Slice colours, in order: reviewed green, pending red, not assigned amber. The total
           // is passed in so that each slice is sized as count / total.
           JSONObject reviewedJsonObj = getChartData(NmsUtil.GetString("jsp.commonstr.PCIReviewed"),reviewed, 0x68BE51);
           JSONObject pendingJsonObj = getChartData(NmsUtil.GetString("jsp.commonstr.PCIPending"),pending, 0xFF0000);
           JSONObject notAssignedJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.pciNotAssigned"),notAssigned, 0xFFB51E);
           jsonArr.put(reviewedJsonObj);
           jsonArr.put(pendingJsonObj);
           jsonArr.put(notAssignedJsonObj);
           java.awt.Image img = createPieChartImage(jsonArr, total, 150,100);
           
           // The left column holds the legend and the right column holds the pie, at 50% each,
           // under a header spanning both.
           PdfPTable table = new PdfPTable(2);
           table.setWidths(new int[] {50,50});
           table.getDefaultCell().setPadding(4);
           table.setWidthPercentage(100);
           
           PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.ReportConstruction.PCIReportStatusSnapShot"), flt),repbg,repborder,0.5f);
           cell.setColspan(2);
           cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
           cell.setPadding(4);
           table.addCell(cell);
                      
           PdfPTable innerTable = new PdfPTable(4);
           // Legend columns: icon 5%, label 65%, colon 5%, count 25%. Each status adds exactly
           // four cells so the rows stay aligned.
           innerTable.setWidths(new int[]{5,65,5,25});
           Image imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/unchanged_bg.gif");
	       imgObj.scalePercent(70f);
           // Each legend icon is a GIF scaled to 70%, paired in the same order as the slices.
           PdfPCell _cell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0f, 0f)),Color.WHITE,Color.WHITE,0.0f);
           PdfPCell _cell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.PCIReviewed"),f0),Color.WHITE,Color.WHITE,0.0f);
           PdfPCell _cell_3 = getPdfPCell(new Phrase(":",f0),Color.WHITE,Color.WHITE,0.0f);
           PdfPCell _cell_4 = getPdfPCell(new Phrase(String.valueOf(reviewed),f0),Color.WHITE,Color.WHITE,0.0f);
           innerTable.addCell(_cell_1);
           innerTable.addCell(_cell_2);
           innerTable.addCell(_cell_3);
           innerTable.addCell(_cell_4);
           imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/conflict_bg.gif");
	       imgObj.scalePercent(70f);          
           _cell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0f, 0f)),Color.WHITE,Color.WHITE,0.0f);
           _cell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.PCIPending"),f0),Color.WHITE,Color.WHITE,0.0f);
           _cell_3 = getPdfPCell(new Phrase(":",f0),Color.WHITE,Color.WHITE,0.0f);
           _cell_4 = getPdfPCell(new Phrase(String.valueOf(pending),f0),Color.WHITE,Color.WHITE,0.0f);
           innerTable.addCell(_cell_1);
           innerTable.addCell(_cell_2);
           innerTable.addCell(_cell_3);
           innerTable.addCell(_cell_4);
           imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/changed_bg.gif");
	       imgObj.scalePercent(70f);          
           _cell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0f, 0f)),Color.WHITE,Color.WHITE,0.0f);
           _cell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.Util.GraphUtil.pciNotAssigned"),f0),Color.WHITE,Color.WHITE,0.0f);
           _cell_3 = getPdfPCell(new Phrase(":",f0),Color.WHITE,Color.WHITE,0.0f);
           _cell_4 = getPdfPCell(new Phrase(String.valueOf(notAssigned),f0),Color.WHITE,Color.WHITE,0.0f);
           innerTable.addCell(_cell_1);
           innerTable.addCell(_cell_2);
           innerTable.addCell(_cell_3);
           innerTable.addCell(_cell_4);
           
           cell = getPdfPCell(innerTable,Color.WHITE,repborder,0.5f);
           cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
           // Only the left and bottom borders are drawn here and only the right and bottom on the
           // chart cell, so the two cells together form one box under the header.
           cell.setBorder(Rectangle.LEFT | Rectangle.BOTTOM);
           table.addCell(cell);
           // The AWT image is turned into a PDF image on a white background, then scaled to 70%
           // like the legend icons.
           imgObj = Image.getInstance(img, Color.WHITE);
           imgObj.scalePercent(70f);
           Chunk chunk = new Chunk(imgObj, 0f, 0f);
           cell = getPdfPCell(new Phrase(chunk),Color.WHITE,repborder,0.5f);
           cell.setHorizontalAlignment(Element.ALIGN_LEFT);
           cell.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
           table.addCell(cell);
           return table;
           
        }
        catch (Exception e) {
            logger.log(Level.INFO,"EXCEPTION IN Getting PCI PieGraph",e);
            
        }finally{
            conn.close();
        }
        // Reached only after an exception, so a failed chart leaves a spacer table rather than
        // stopping the report.
        return getDummyTable();
    }

    /**
     * Each section adds its header table before the data table and its bottom table after, so
     * reordering these calls changes the layout of the page. The document is opened by startPDFDoc
     * before any table is added and finished by endPDFDoc after the last one.
     */
    public void getUploadRequestReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        startPDFDoc(document, request, NmsUtil.GetString("ncm.vct.Configuration_Upload_Request_Report"));
        
        Vector tableData;
        PdfPTable infoTable;
        HashMap hm;
        String opern ;
        String reqBy ;
        String reqOn ;
        PdfPTable pendingTable;
        PdfPCell cell1;
        PdfPCell cell2;
        PdfPCell cell3;
        String nodatamessage;
        
             //Approval Pending Request
             infoTable = getHeaderTable(NmsUtil.GetString("jsp.report.ReportConstruction.PendingRequest"));
             document.add(infoTable);
              
             tableData = getRequestPendingData(request);
             // This is a three-column table. The widths 30, 30 and 40 are relative weights that
             // together fill the full table width.
             pendingTable = getPdfPTable(3, 100, 0, 0, 1);
             int[] setW = {30, 30, 40};
             pendingTable.setWidths(setW);
             // The default cell border colour only applies to cells added without their own
             // settings. The cells built by getPdfPCell pass ifBorderColor explicitly.
             pendingTable.getDefaultCell().setBorderColor(repborder);
             PdfPCell hdrCell1 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_Operation")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
             PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Requested_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
             PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Requested_On"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
             
             pendingTable.addCell(hdrCell1);
             pendingTable.addCell(hdrCell2);
             pendingTable.addCell(hdrCell3);
             
             // Each map supplies the RequestedOperation, RequestedBy and RequestedOn keys filled
             // by getRequestPendingData. Cells are added three per row, matching the column count.
             for(Iterator ifItr = tableData.iterator(); ifItr.hasNext();){
                hm = (HashMap)ifItr.next();
                opern = (String) hm.get("RequestedOperation");
                reqBy = (String) hm.get("RequestedBy");
                reqOn = (String) hm.get("RequestedOn");
                
                cell1 = getPdfPCell(new Phrase(opern,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell2 = getPdfPCell(new Phrase(reqBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                // With no wrap, a long requester name stays on one line in its column.
                cell2.setNoWrap(true);
                cell3 = getPdfPCell(new Phrase(reqOn,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                
                pendingTable.addCell(cell1);
                pendingTable.addCell(cell2);
                pendingTable.addCell(cell3);
                
            }
            document.add(pendingTable);
            document.add(getDummyTable());
            // The message is empty when rows exist, so the bottom table prints text only when the
            // section has no data.
            nodatamessage = (tableData.size() == 0) ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage)); 
            
            
            
            
            //Executable Request
            
            infoTable = getHeaderTable(NmsUtil.GetString("jsp.report.ReportConstruction.ExecutableRequest"));
            document.add(infoTable);
             
            Vector tableData3 = getRequestExecutableData(request);
            // The executable, approved and rejected tables each have six columns. Their widths 19,
            // 15, 15, 18, 18 and 15 add up to 100.
            PdfPTable executableTable = getPdfPTable(6, 100, 0, 0, 1);
            int[] setW3 = {19,15,15,18,18,15};
            executableTable.setWidths(setW3);
            executableTable.getDefaultCell().setBorderColor(repborder);
            hdrCell1 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_Operation")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Requested_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Approved_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_On")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Approved_On")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Comments"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            // Header cells must be added in the same order as the data cells below, or the columns
            // will not line up.
            executableTable.addCell(hdrCell1);
            executableTable.addCell(hdrCell2);
            executableTable.addCell(hdrCell3);
            executableTable.addCell(hdrCell4);
            executableTable.addCell(hdrCell5);
            executableTable.addCell(hdrCell6);
            String approvedBy;
            String approvedOn;
            String comments;
            // The map keys read here must match the keys written by getRequestExecutableData. A
            // missing key yields null text in the cell.
            for(Iterator ifItr = tableData3.iterator(); ifItr.hasNext();){
                hm = (HashMap)ifItr.next();
                opern = (String) hm.get("RequestedOperation");
                reqBy = (String) hm.get("RequestedBy");
                reqOn = (String) hm.get("RequestedOn");
                approvedBy = (String) hm.get("ApprovedBy");
                approvedOn = (String) hm.get("ApprovedOn");
                comments = (String) hm.get("Comments");
                
                cell1 = getPdfPCell(new Phrase(opern,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell2 = getPdfPCell(new Phrase(reqBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell3 = getPdfPCell(new Phrase(approvedBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell4 = getPdfPCell(new Phrase(reqOn ,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell5 = getPdfPCell(new Phrase(approvedOn,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell6 = getPdfPCell(new Phrase(comments,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                
                // Six cells are added per map, which fills exactly one row of the six-column
                // table.
                executableTable.addCell(cell1);
                executableTable.addCell(cell2);
                executableTable.addCell(cell3);
                executableTable.addCell(cell4);
                executableTable.addCell(cell5);
                executableTable.addCell(cell6);
            }
            document.add(executableTable);
            document.add(getDummyTable());
            nodatamessage = (tableData3.size() == 0) ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));
            
            
            
            
            //Approved Request
            infoTable = getHeaderTable(NmsUtil.GetString("jsp.report.ReportConstruction.ApprovedRequest"));
            document.add(infoTable);
            
            Vector tableData1 = getRequestApprovedData(request);
            PdfPTable approvedTable = getPdfPTable(6, 100, 0, 0, 1);
            int[] setW1 = {19,15,15,18,18,15};
            approvedTable.setWidths(setW1);
            approvedTable.getDefaultCell().setBorderColor(repborder);
            hdrCell1 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_Operation")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Requested_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Approved_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell4 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_On")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell5 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Approved_On")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Comments"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            approvedTable.addCell(hdrCell1);
            approvedTable.addCell(hdrCell2);
            approvedTable.addCell(hdrCell3);
            approvedTable.addCell(hdrCell4);
            approvedTable.addCell(hdrCell5);
            approvedTable.addCell(hdrCell6);
            
            // This loop uses the same key names as the executable section, with the data taken
            // from getRequestApprovedData.
            for(Iterator ifItr = tableData1.iterator(); ifItr.hasNext();){
                hm = (HashMap)ifItr.next();
                opern = (String) hm.get("RequestedOperation");
                reqBy = (String) hm.get("RequestedBy");
                reqOn = (String) hm.get("RequestedOn");
                approvedBy = (String) hm.get("ApprovedBy");
                approvedOn = (String) hm.get("ApprovedOn");
                comments = (String) hm.get("Comments");
                
                cell1 = getPdfPCell(new Phrase(opern,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell2 = getPdfPCell(new Phrase(reqBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell3 = getPdfPCell(new Phrase(approvedBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell4 = getPdfPCell(new Phrase(reqOn ,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell5 = getPdfPCell(new Phrase(approvedOn,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell6 = getPdfPCell(new Phrase(comments,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                
                approvedTable.addCell(cell1);
                approvedTable.addCell(cell2);
                approvedTable.addCell(cell3);
                approvedTable.addCell(cell4);
                approvedTable.addCell(cell5);
                approvedTable.addCell(cell6);
            }
            document.add(approvedTable);
            document.add(getDummyTable());
            nodatamessage = (tableData1.size() == 0) ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));
            
            
            
            //Rejected Requests
            
            infoTable = getHeaderTable(NmsUtil.GetString("ncm.vct.Rejected_Requests"));
            document.add(infoTable);
             
            // The rejected section reads RejectedBy and RejectedOn in place of the approval
            // columns, and its headers are changed to match.
            Vector tableData2 = getRequestRejectedData(request);
            PdfPTable rejectedTable = getPdfPTable(6, 100, 0, 0, 1);
            int[] setW2 = {19,15,15,18,18,15};
            rejectedTable.setWidths(setW2);
            rejectedTable.getDefaultCell().setBorderColor(repborder);
            hdrCell1 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_Operation")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Requested_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Rejected_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell4 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_On")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell5 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Rejected_On")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Comments"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            rejectedTable.addCell(hdrCell1);
            rejectedTable.addCell(hdrCell2);
            rejectedTable.addCell(hdrCell3);
            rejectedTable.addCell(hdrCell4);
            rejectedTable.addCell(hdrCell5);
            rejectedTable.addCell(hdrCell6);
            String rejectedBy;
            String rejectedOn;
            // The keys read here must match those written by getRequestRejectedData.
            for(Iterator ifItr = tableData2.iterator(); ifItr.hasNext();){
                hm = (HashMap)ifItr.next();
                opern = (String) hm.get("RequestedOperation");
                reqBy = (String) hm.get("RequestedBy");
                reqOn = (String) hm.get("RequestedOn");
                rejectedBy = (String) hm.get("RejectedBy");
                rejectedOn = (String) hm.get("RejectedOn");
                comments = (String) hm.get("Comments");
                
                cell1 = getPdfPCell(new Phrase(opern,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell2 = getPdfPCell(new Phrase(reqBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell3 = getPdfPCell(new Phrase(rejectedBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell4 = getPdfPCell(new Phrase(reqOn ,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell5 = getPdfPCell(new Phrase(rejectedOn,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell6 = getPdfPCell(new Phrase(comments,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                
                // These calls fill one six-column row per rejected request.
                rejectedTable.addCell(cell1);
                rejectedTable.addCell(cell2);
                rejectedTable.addCell(cell3);
                rejectedTable.addCell(cell4);
                rejectedTable.addCell(cell5);
                rejectedTable.addCell(cell6);
            }
            document.add(rejectedTable);
            document.add(getDummyTable());
            nodatamessage = (tableData2.size() == 0) ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));
                     
        endPDFDoc(document, request);
    }
    
    private Vector getRequestPendingData(HttpServletRequest request) {
        Vector tableData = new Vector();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMApprovalRequest"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "REQUEST_ID"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "REQUEST_TYPE"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "CREATED_TIME"));
	    sq.addSelectColumn(new Column("NCMApprovalRequest", "LOGIN_ID"));
	    // The inner join drops any request whose LOGIN_ID has no AaaLogin row, so such requests
	    // never reach the loop below.
	    Join join1 = new Join("NCMApprovalRequest","AaaLogin", new String[] {"LOGIN_ID"}, new String[] {"LOGIN_ID"}, Join.INNER_JOIN);
            sq.addJoin(join1);
            sq.addSelectColumn(new Column("AaaLogin","LOGIN_ID"));
            sq.addSelectColumn(new Column("AaaLogin","NAME"));
            sq.addJoin(new Join("NCMApprovalRequest", "NCMApprovedRequests",
                    new String[]{"REQUEST_ID"}, new String[]{"REQUEST_ID"}, Join.LEFT_JOIN));
            // Rows with a null REQUEST_ID on the left-joined NCMApprovedRequests table have no
            // approval record, and this is what makes a request count as pending here.
            Criteria cri2 = new Criteria(new Column("NCMApprovedRequests", "REQUEST_ID"), null, QueryConstants.EQUAL);
            sq.setCriteria(cri2);
	    /*If user is not part of admin server and download approval is needed and non operator then fetch only user specific 
	    * requests*/
            Long loginID = APIUtil.getInstance().getLoginId();
	    // Operators and power users get an empty list, so their pending section only shows the no
	    // data message. This check runs after the query is built but before it is executed, so no
	    // query is made for them.
	    if (NCMUserMgmtUtil.getInstance().isOperator(loginID) || NCMUserMgmtUtil.getInstance().isPowerUser(loginID)) {
			return new Vector();
		}
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(loginID);
            // A user who is not on the admin server and whose downloads need approval sees only
            // their own pending requests. The login filter is ANDed with the pending criteria
            // rather than replacing it, so both conditions apply.
            if (!isAdminServer && NCMUserMgmtUtil.getInstance().isDownloadNeedsApproval(loginID)) {
                Criteria cri1 = new Criteria(new Column("NCMApprovalRequest", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                // cri2 is reused here. Calling setCriteria again replaces the earlier criteria
                // with the combined one.
                sq.setCriteria(cri2.and(cri1));
            }
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(sq);
            String requestType;
            String requestName;
            String requestedBy;
            String requestedOn;
            Timestamp reqTime;
            Long loginId;
            // An empty result leaves tableData empty. The caller then prints the data not
            // available message instead of rows.
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("NCMApprovalRequest");
                Row row;
                while (itr.hasNext()) {
                    HashMap rowData = new HashMap();
                    // These default to a single space, so a value that is never reassigned still
                    // gives a non-null cell text.
                    requestName = " ";
                    requestedBy = " ";
                    requestedOn = " ";
                    row = (Row) itr.next();
                    requestType = (String) row.get("REQUEST_TYPE");
                    requestName = DownloadRequestUtil.getInstance().getSourceValue(requestType);
                    reqTime = (Timestamp) row.get("CREATED_TIME");
                    // A missing creation time shows as [NA]. Otherwise the epoch milliseconds are
                    // formatted by NCMClientUtil.
                    requestedOn = (reqTime == null) ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(reqTime.getTime());
                    if (row.get("LOGIN_ID") == null) {
                        requestedBy = "[NA]";
                    } else {
                        loginId = (Long) row.get("LOGIN_ID");
                        // The login name is looked up in the same DataObject that was filled by
                        // the join, so no second query is run per row.
                        Row loginRow = dobj.getRow("AaaLogin", new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
                        // The row falls back to [NA] if no matching AaaLogin row is found in the
                        // result.
                        requestedBy = (loginRow == null) ? "[NA]" : (String) loginRow.get("NAME");
                    }
                    rowData.put("RequestedOperation", requestName);
                    rowData.put("RequestedBy", requestedBy);
                    rowData.put("RequestedOn", requestedOn);
                    tableData.add(rowData);
                }
            }
        } catch (Exception ex) {
            // Level.ALL is passed as the record level here.
            logger.log(Level.ALL, "Exception in getting Approval Pending Request Data \n {0}", ex);
        }
        return tableData;
    }
    
    /**
     * Builds one map per pending or approved request for the PDF table, keyed by the column names
     * the table writer expects. The request argument is not read.
     */
    private Vector getRequestExecutableData(HttpServletRequest request) {
        Vector tableData = new Vector();
        Connection conn = null;
        DataSet ds = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMApprovalRequest"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "REQUEST_ID"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "LOGIN_ID"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "REQUEST_TYPE"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "CREATED_TIME"));
            // Join type 2 is passed to keep request rows with no matching NCMApprovedRequests row;
            // for such rows the APPROVED_ID, APPROVED_TIME and APPROVAL_ANNOTATION values read
            // below can be null, and APPROVED_TIME then renders as "[NA]".
            sq.addJoin(new Join("NCMApprovalRequest", "NCMApprovedRequests", new String[]{"REQUEST_ID"}, new String[]{"REQUEST_ID"}, 2));
            sq.addSelectColumn(new Column("NCMApprovedRequests", "APP_REQUEST_ID"));
            // The approver's LOGIN_ID is aliased to APPROVED_ID so it does not clash with
            // NCMApprovalRequest.LOGIN_ID; the loop reads both by name, so renaming the alias
            // breaks the "ApprovedBy" lookup.
            sq.addSelectColumn(new Column("NCMApprovedRequests", "LOGIN_ID", "APPROVED_ID"));
            sq.addSelectColumn(new Column("NCMApprovedRequests", "APPROVAL_ANNOTATION"));
            sq.addSelectColumn(new Column("NCMApprovedRequests", "REQUEST_ID"));
            sq.addSelectColumn(new Column("NCMApprovedRequests", "APPROVED_TIME"));
            Long loginID = APIUtil.getInstance().getLoginId();
            // Operators and power users get an empty result before any query runs, so they never
            // see request data in this report.
            if ((NCMUserMgmtUtil.getInstance().isOperator(loginID)) || (NCMUserMgmtUtil.getInstance().isPowerUser(loginID))) {
                return new Vector();
            }
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(loginID);
            // Only a non-admin-server login whose downloads need approval is narrowed to its own
            // requests; every other remaining login sees all rows.
            if (!(isAdminServer) && (NCMUserMgmtUtil.getInstance().isDownloadNeedsApproval(loginID))) {
                Criteria cri1 = new Criteria(new Column("NCMApprovalRequest", "LOGIN_ID"), loginID, 0);
                sq.setCriteria(cri1);
            }
            
            //Getting Data
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                HashMap rowData = new HashMap();
                // These defaults only stand where the code below does not overwrite them; every
                // field except the two dates is reassigned from the row, so a null name or
                // annotation is stored as null rather than "[NA]".
                String opern = " ";
                String reqBy = " ";
                String reqOn = "[NA]";
                String approvedBy = "[NA]";
                String approvedOn = "[NA]";
                String comments = "[NA]";
                String requestType = (String) ds.getValue("REQUEST_TYPE");
                opern = DownloadRequestUtil.getInstance().getSourceValue(requestType);
                Long requestedLoginID = (Long)ds.getValue("LOGIN_ID");
                reqBy = NCMUserMgmtUtil.getInstance().getLoginName(requestedLoginID);
                Long approvedLoginID = (Long)ds.getValue("APPROVED_ID");
                approvedBy = NCMUserMgmtUtil.getInstance().getLoginName(approvedLoginID);
                Timestamp ts = (Timestamp) ds.getValue("CREATED_TIME");
                reqOn = (ts == null ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(ts.getTime()));
                Timestamp ts1 = (Timestamp) ds.getValue("APPROVED_TIME");
                approvedOn = (ts1 == null ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(ts1.getTime()));
                comments = (String) ds.getValue("APPROVAL_ANNOTATION");
                rowData.put("RequestedOperation", opern);
                rowData.put("RequestedBy", reqBy);
                rowData.put("RequestedOn", reqOn);
                rowData.put("ApprovedBy", approvedBy);
                rowData.put("ApprovedOn",approvedOn);
                rowData.put("Comments", comments);
                tableData.add(rowData);
            }
        } catch (Exception ex) {
            // Any failure returns whatever rows were collected before it, so the caller can get a
            // partial table rather than an exception.
            logger.log(Level.ALL, "Exception in getting Request Approved Data \n {0}", ex);
            return tableData;
        } 
        finally {
            // Closing runs on every exit path, including the early return for operators and power
            // users, while ds and conn are still null.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return tableData;
    }
    
    /**
     * Reads APPROVED entries from the audit table. User names are stored there as text, so no
     * login-id lookup is needed per row. The request argument is not read.
     */
    private Vector getRequestApprovedData(HttpServletRequest request) {
        Vector tableData = new Vector();
        try {
            
            SelectQuery sq = new SelectQueryImpl(new Table("NCMApprovalRequestAudit"));
            sq.addSelectColumn(new Column("NCMApprovalRequestAudit","*"));
            Criteria cri1 = new Criteria(new Column("NCMApprovalRequestAudit", "STATUS"), "APPROVED", 0);
            sq.setCriteria(cri1);
            Long loginID = APIUtil.getInstance().getLoginId();
            if ((NCMUserMgmtUtil.getInstance().isOperator(loginID)) || (NCMUserMgmtUtil.getInstance().isPowerUser(loginID))) {
                return new Vector();
            }
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(loginID);
            // The audit table filters on REQUESTED_USER by login name, not id, so a renamed user
            // would not match older audit rows.
            if (!(isAdminServer) && (NCMUserMgmtUtil.getInstance().isDownloadNeedsApproval(loginID))) {
                Criteria cri2 = new Criteria(new Column("NCMApprovalRequestAudit", "REQUESTED_USER"), NCMUserMgmtUtil.getInstance().getLoginName(loginID), 0);
                // The status criterion is combined with the user criterion here; setting cri2
                // alone would drop the APPROVED filter.
                sq.setCriteria(cri1.and(cri2));
            }
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(sq);
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("NCMApprovalRequestAudit");
                while (itr.hasNext()) {
                    HashMap rowData = new HashMap();
                    String opern = " ";
                    String reqBy = " ";
                    String reqOn = "[NA]";
                    String approvedBy = "[NA]";
                    String approvedOn = "[NA]";
                    String comments = "[NA]";
                    Row row = (Row) itr.next();
                    String requestType = (String) row.get("REQUEST_TYPE");
                    opern = DownloadRequestUtil.getInstance().getSourceValue(requestType);
                    reqBy = (String) row.get("REQUESTED_USER");
                    approvedBy = (String) row.get("APPROVED_USER");
                    Timestamp ts = (Timestamp) row.get("CREATED_TIME");
                    reqOn = (ts == null ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(ts.getTime()));
                    Timestamp ts1 = (Timestamp) row.get("APPROVED_TIME");
                    approvedOn = (ts1 == null ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(ts1.getTime()));
                    comments = (String) row.get("APPROVAL_ANNOTATION");
                    rowData.put("RequestedOperation", opern);
                    rowData.put("RequestedBy", reqBy);
                    rowData.put("RequestedOn", reqOn);
                    rowData.put("ApprovedBy", approvedBy);
                    rowData.put("ApprovedOn",approvedOn);
                    rowData.put("Comments", comments);
                    tableData.add(rowData);
                }
            }
        } catch (Exception ex) {
            // On failure the rows gathered so far are returned and the exception is only logged.
            logger.log(Level.ALL, "Exception in getting Request Approved Data \n {0}", ex);
        } 
        return tableData;
    }
    
    /**
     * Same as the approved query but for REJECTED entries; the rejecting user and time come from
     * the APPROVED_USER and APPROVED_TIME columns, since the audit table uses one pair of columns
     * for both outcomes.
     */
    private Vector getRequestRejectedData(HttpServletRequest request) {
        Vector tableData = new Vector();
        try {
            
            SelectQuery sq = new SelectQueryImpl(new Table("NCMApprovalRequestAudit"));
            sq.addSelectColumn(new Column("NCMApprovalRequestAudit","*"));
            Criteria cri1 = new Criteria(new Column("NCMApprovalRequestAudit", "STATUS"), "REJECTED", 0);
            sq.setCriteria(cri1);
            Long loginID = APIUtil.getInstance().getLoginId();
            if ((NCMUserMgmtUtil.getInstance().isOperator(loginID)) || (NCMUserMgmtUtil.getInstance().isPowerUser(loginID))) {
                return new Vector();
            }
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(loginID);
            if (!(isAdminServer) && (NCMUserMgmtUtil.getInstance().isDownloadNeedsApproval(loginID))) {
                Criteria cri2 = new Criteria(new Column("NCMApprovalRequestAudit", "REQUESTED_USER"), NCMUserMgmtUtil.getInstance().getLoginName(loginID), 0);
                // The REJECTED filter must be kept in the combined criterion, as in the approved
                // query.
                sq.setCriteria(cri1.and(cri2));
            }
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(sq);
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("NCMApprovalRequestAudit");
                while (itr.hasNext()) {
                    HashMap rowData = new HashMap();
                    String opern = " ";
                    String reqBy = " ";
                    String reqOn = "[NA]";
                    String rejectedBy = "[NA]";
                    String rejectedOn = "[NA]";
                    String comments = "[NA]";
                    Row row = (Row) itr.next();
                    String requestType = (String) row.get("REQUEST_TYPE");
                    opern = DownloadRequestUtil.getInstance().getSourceValue(requestType);
                    reqBy = (String) row.get("REQUESTED_USER");
                    rejectedBy = (String) row.get("APPROVED_USER");
                    Timestamp ts = (Timestamp) row.get("CREATED_TIME");
                    reqOn = (ts == null ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(ts.getTime()));
                    Timestamp ts1 = (Timestamp) row.get("APPROVED_TIME");
                    rejectedOn = (ts1 == null ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(ts1.getTime()));
                    comments = (String) row.get("APPROVAL_ANNOTATION");
                    rowData.put("RequestedOperation", opern);
                    rowData.put("RequestedBy", reqBy);
                    rowData.put("RequestedOn", reqOn);
                    // Keys differ from the approved rows ("RejectedBy", "RejectedOn"), so the
                    // table writer for this data must read these names.
                    rowData.put("RejectedBy", rejectedBy);
                    rowData.put("RejectedOn",rejectedOn);
                    rowData.put("Comments", comments);
                    tableData.add(rowData);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.ALL, "Exception in getting REquest Rejected Data \n {0}", ex);
        } 
        return tableData;
    }
    
   
    
    /**
     * Writes a five-column table of devices. Each row map must be keyed by the same localized
     * strings used for the headers, because values are looked up with NmsUtil.GetString of the
     * header keys; if the locale changes between building the maps and writing the table, every
     * cell comes out null.
     */
    private PdfPTable addEolNotAvailReportDetails(Vector tableData) throws BadElementException, Exception {
        PdfPTable eolNotAvailTable = getPdfPTable(5, 100, 0, 0, 1);
        // Relative widths; five equal parts give each column a fifth of the table width, and the
        // array length must match the column count of 5.
        int setW[] = {20, 20, 20,20,20};
        eolNotAvailTable.setWidths(setW);
        eolNotAvailTable.getDefaultCell().setBorderColor(repborder);
        // All header cells share the header background and border colours with a 0.5 border width
        // and 4.0 padding-style argument, matching the data cells below so the grid lines up.
        PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Device_Type"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Series"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        eolNotAvailTable.addCell(hdrCell1);
        eolNotAvailTable.addCell(hdrCell2);
        eolNotAvailTable.addCell(hdrCell3);
        eolNotAvailTable.addCell(hdrCell4);
        eolNotAvailTable.addCell(hdrCell5);
        Iterator ifItr = tableData.iterator();
        while (ifItr.hasNext()) {
            HashMap rowData = (HashMap) ifItr.next();
            String resourceName = (String) rowData.get(NmsUtil.GetString("jsp.commonst.HostName"));
            String ip =  (String) rowData.get(NmsUtil.GetString("jsp.commonstr.IpAddress"));
            String deviceType = (String) rowData.get(NmsUtil.GetString("ncm.acd.Device_Type"));
            String series = (String) rowData.get(NmsUtil.GetString("ncm.acd.Series"));
            String model = (String) rowData.get(NmsUtil.GetString("ncm.acd.Model"));
            PdfPCell cell1 = getPdfPCell(new Phrase(resourceName, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell2 = getPdfPCell(new Phrase(ip, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell3 = getPdfPCell(new Phrase(deviceType, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            // Only the device-type column is set to wrap and re-aligned, as its values are the
            // ones expected to run long.
            cell3.setVerticalAlignment(5);
            cell3.setNoWrap(false);
            PdfPCell cell4 = getPdfPCell(new Phrase(series, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell5 = getPdfPCell(new Phrase(model, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            eolNotAvailTable.addCell(cell1);
            eolNotAvailTable.addCell(cell2);
            eolNotAvailTable.addCell(cell3);
            eolNotAvailTable.addCell(cell4);
            eolNotAvailTable.addCell(cell5);
        }
        return eolNotAvailTable;
    }
    
    /**
     * Writes the seven-column table, adding end-of-sale and end-of-support columns to the five
     * above; the same rule holds that row maps are keyed by the localized header strings.
     */
    private PdfPTable addEolReportDetails(Vector tableData) throws BadElementException, Exception {
        PdfPTable devEOLTable = getPdfPTable(7, 100, 0, 0, 1);
        // Seven relative widths summing to 100, so each number is a percentage of the table width,
        // e.g. 14 for the host name. The length must stay equal to the column count of 7.
        int setW[] = {14, 15, 15,13,13,15,15};
        devEOLTable.setWidths(setW);
        devEOLTable.getDefaultCell().setBorderColor(repborder);
        PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Device_Type"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Series"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.report.EOSD"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell7 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.report.EOSUD"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        devEOLTable.addCell(hdrCell1);
        devEOLTable.addCell(hdrCell2);
        devEOLTable.addCell(hdrCell3);
        devEOLTable.addCell(hdrCell4);
        devEOLTable.addCell(hdrCell5);
        devEOLTable.addCell(hdrCell6);
        devEOLTable.addCell(hdrCell7);
        Iterator ifItr = tableData.iterator();
        while (ifItr.hasNext()) {
            HashMap rowData = (HashMap) ifItr.next();
            String resourceName = (String) rowData.get(NmsUtil.GetString("jsp.commonst.HostName"));
            String ip =  (String) rowData.get(NmsUtil.GetString("jsp.commonstr.IpAddress"));
            String deviceType = (String) rowData.get(NmsUtil.GetString("ncm.acd.Device_Type"));
            String series = (String) rowData.get(NmsUtil.GetString("ncm.acd.Series"));
            String model = (String) rowData.get(NmsUtil.GetString("ncm.acd.Model"));
            String endofSale = (String) rowData.get(NmsUtil.GetString("ncm.report.EOSD"));
            String endOfSupport = (String) rowData.get(NmsUtil.GetString("ncm.report.EOSUD"));
            PdfPCell cell1 = getPdfPCell(new Phrase(resourceName, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell2 = getPdfPCell(new Phrase(ip, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell3 = getPdfPCell(new Phrase(deviceType, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            cell3.setVerticalAlignment(5);
            cell3.setNoWrap(false);
            PdfPCell cell4 = getPdfPCell(new Phrase(series, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell5 = getPdfPCell(new Phrase(model, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            // Dates arrive as strings already formatted by whoever built the map; nothing here
            // parses or checks them.
            PdfPCell cell6 = getPdfPCell(new Phrase(endofSale, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell7 = getPdfPCell(new Phrase(endOfSupport, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            devEOLTable.addCell(cell1);
            devEOLTable.addCell(cell2);
            devEOLTable.addCell(cell3);
            devEOLTable.addCell(cell4);
            devEOLTable.addCell(cell5);
            devEOLTable.addCell(cell6);
            devEOLTable.addCell(cell7);
        }
        return devEOLTable;
    }

    /**
     * Writes the end-of-life report as three sections, devices with end-of-life data, devices
     * without it and announced ones, each followed by a no-device line when its list is empty and
     * a spacer table.
     */
    public void getScheduleDeviceEOLReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.EolReport"));
        PdfPTable infoTable= (PdfPTable) getReportInfoTable(request, false);
        document.add(infoTable); //Add the report information table which is generated..

        PdfPTable header = getPdfPTable(1,100,0,0,0);
        header.getDefaultCell().setPadding(25);

        document.add(getHeaderTable(NmsUtil.GetString("widget.name.ncmeol.eoldevice")));
        Criteria cri = getResourceCriteriaFromRequest(request);
        Vector eolAvailTableData =NCMReportsQueryUtil.getInstance().getDeviceEOLAvailData(cri);
        PdfPTable eolAvailTable = addEolReportDetails(eolAvailTableData);
        document.add(eolAvailTable);
            // The no-device message is added after the empty table so the section header still
            // appears above it.
            String nodatamessage = eolAvailTableData.size() == 0 ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable") : "";
            if (!nodatamessage.equals("")) {
                document.add(getBottomTable(nodatamessage));
            }
            document.add(getDummyTable());

        document.add(getHeaderTable(NmsUtil.GetString("widget.status.eolnodata")));
        Vector eolNotAvailTableData = NCMReportsQueryUtil.getInstance().getDeviceEOLNotAvailData(cri);
        PdfPTable eolNotAvailTable = addEolNotAvailReportDetails(eolNotAvailTableData);
        document.add(eolNotAvailTable);

            nodatamessage = eolNotAvailTableData.size() == 0 ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable") : "";
            if (!nodatamessage.equals("")) {
                document.add(getBottomTable(nodatamessage));
            }

            document.add(getDummyTable());

        document.add(getHeaderTable(NmsUtil.GetString("widget.status.eolannounced")));
        Vector eolAnnouncedTableData = NCMReportsQueryUtil.getInstance().getDeviceEOLAnnouncedData(cri);
        PdfPTable eolAnnouncedTable = addEolReportDetails(eolAnnouncedTableData);
        document.add(eolAnnouncedTable);
            nodatamessage = eolAnnouncedTableData.size() == 0 ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable") : "";
            if (!nodatamessage.equals("")) {
                document.add(getBottomTable(nodatamessage));
            }
        document.add(getDummyTable());
        endPDFDoc(document, request);
    }

    /**
     * The pie chart is added only when charts are enabled; the conflict table is always written.
     */
    public void getScheduleConfConflictReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
         startPDFDoc(document, request,NmsUtil.GetString("ncm.mid.Startup-Running_Conflict_Report")); //NO I18N
        PdfPTable infoTable= (PdfPTable) getReportInfoTable(request, false); //Now Generate the report information..
             document.add(infoTable); //Add the report information table which is generated..

             //Extra table to make gap between header and report table..
             document.add(getDummyTable());

             //Generate Graph if Chart is enabled....
            if (!NCMReportsQueryUtil.isChartDisabled()) {
                Element graphTable = (Element) getConfigConflictRepPieGraph(request);
                document.add(graphTable);
            }

            getStartupRunningConflictReportTablePdf(document, request);
            document.add(getDummyTable());
        endPDFDoc(document, request);
    }

    private BufferedImage createPieChartImage(JSONArray jsonArr, double total, int width, int height) {

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        try {

            Graphics2D g2d = image.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            double startAngle = 0.0;
            for(int i= 0; i < jsonArr.length(); i++){

                JSONObject jsonObj = (JSONObject) jsonArr.get(i);
                // The count must be stored as a Double, which getChartData ensures by taking a
                // double value; an int stored here would fail the cast.
                double value = (Double) jsonObj.get("count");
                // Each slice's sweep is its share of 360 degrees; with counts 2, 5 and 3 out of 10
                // the angles are 72, 180 and 108. A total of zero makes every angle NaN, which the
                // int cast turns into 0, so an empty report draws no slices.
                double angle = value * 360/total;

                // The color is an RGB int packed into the JSON, so the conflict, no-conflict and
                // not-backed-up slices keep the colors passed to getChartData.
                g2d.setColor(new Color((Integer) jsonObj.get("color")));
                // Start and sweep are truncated to whole degrees while the running start keeps the
                // fraction, so adjacent slices can leave a gap of under one degree.
                g2d.fillArc(0, 0, width, height, (int) startAngle, (int)angle);
                startAngle = startAngle + angle;
                }// end of for
            g2d.dispose();

            // A scale of 1 with offset 0 leaves the pixel values as they are and only returns a
            // new image; if drawing fails the caught exception leaves the partly drawn or blank
            // image to be returned.
            RescaleOp rescaleOp = new RescaleOp(1.0f, 0.0f, null);
            image = rescaleOp.filter(image, null);
            System.gc();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Builds a two-column table with the counts legend on the left and the pie on the right; on
     * any failure it returns a plain paragraph instead, so callers must treat the result as a
     * generic Element.
     */
    private Object getConfigConflictRepPieGraph(HttpServletRequest request) throws Exception{

            Criteria resCriteria = getResourceCriteriaFromRequest(request);
            Connection conn = null;
            DataSet ds = null;
            ReportUtil reportUtil = ReportUtil.getInstance();
            try {
                RelationalAPI relapi = RelationalAPI.getInstance();

                conn = relapi.getConnection();
                long unchanged = 0;
                long conflict = 0;
                long notbackedup = 0;
                // The resource criteria is read either as a compound criteria whose left side
                // holds the Long[] of resource ids or as a single criteria holding that array; any
                // other value type fails the cast and falls through to the text paragraph below.
                long resourceCount = resCriteria.getLeftCriteria() != null ? ((Long[]) resCriteria.getLeftCriteria().getValue()).length : ((Long[]) resCriteria.getValue()).length;
                if (resourceCount > 0) {
                    SelectQuery sq = reportUtil.getConfigurationConflictCountSQ(resCriteria);

                    ds = relapi.executeQuery(sq, conn);
                    boolean isEmpty = true;
                    while (ds.next()) {
                        Object isConflict = ds.getValue(2);
                        isEmpty = false;
                        // A null conflict flag marks the group of devices with no backup, true
                        // marks conflicting devices and false marks unchanged ones; column 1 holds
                        // the count for that group as an Integer.
                        if (isConflict == null) {
                            notbackedup = ((Integer) ds.getValue(1)).intValue();
                        } else if ((Boolean) isConflict == true) {
                            conflict = ((Integer) ds.getValue(1)).intValue();
                        } else if (!(Boolean) isConflict) {
                            unchanged = ((Integer) ds.getValue(1)).intValue();
                        }
                    }
                    // A query that returns no rows is taken to mean no device has a backup, so
                    // every selected resource counts as not backed up; for example 12 selected
                    // devices with no rows give 0 conflict, 0 unchanged, 12 not backed up.
                    if (isEmpty) {
                        notbackedup = resourceCount;
                    }
                }
                logger.log(Level.FINEST,"ConfigurationConflictGraph : Unchanged={0} Conflict={1} NotBackedUp={2}",new Object[]{unchanged,conflict,notbackedup});

                //To get the Table which contains graph
                 PdfPTable table = new PdfPTable(2);
                 // The legend takes 60 percent of the width and the pie 40 percent.
                 table.setWidths(new int[]{60, 40});
                 table.getDefaultCell().setPadding(4);
                 table.setWidthPercentage(100);

                 //To set header
                 PdfPCell cell = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.report.ReportConstruction.StartupRunning"), flt), repbg, repborder, 0.5F);
                 // The header spans both columns so the legend and pie sit below it in one row.
                 cell.setColspan(2);
                 cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                 cell.setPadding(4);
                 table.addCell(cell);

                 //To get nested table which contain left bottom part of the table
                 PdfPTable innerTable = new PdfPTable(4);
                 // Columns hold the icon, label, colon and count, in that order, for each of the
                 // three rows.
                 innerTable.setWidths(new int[]{5,65,5,25});
                 Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/conflict_bg.gif");
                 imgObj.scalePercent(70);
                 PdfPCell icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0f, 0f)), Color.WHITE, Color.WHITE, 0f);
                 PdfPCell icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.DeviceWithStartup-RunningConflict"), f0), Color.WHITE, Color.WHITE, 0f);
                 PdfPCell icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0f);
                 PdfPCell icell_4 = getPdfPCell(new Phrase(String.valueOf(conflict), f0), Color.WHITE, Color.WHITE, 0f);
                 innerTable.addCell(icell_1);
                 innerTable.addCell(icell_2);
                 innerTable.addCell(icell_3);
                 innerTable.addCell(icell_4);

                 imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/unchanged_bg.gif");
                 imgObj.scalePercent(70);
                 icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0f, 0f)), Color.WHITE, Color.WHITE, 0f);
                 icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.DeviceWithoutStartup-RunningConflict"), f0), Color.WHITE, Color.WHITE, 0f);
                 icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0f);
                 icell_4 = getPdfPCell(new Phrase(String.valueOf(unchanged), f0), Color.WHITE, Color.WHITE, 0f);
                 innerTable.addCell(icell_1);
                 innerTable.addCell(icell_2);
                 innerTable.addCell(icell_3);
                 innerTable.addCell(icell_4);

                 imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/changed_bg.gif");
                 imgObj.scalePercent(70);
                 icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0f, 0f)), Color.WHITE, Color.WHITE, 0f);
                 icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DevicesNotBackedUp"), f0), Color.WHITE, Color.WHITE, 0f);
                 icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0f);
                 icell_4 = getPdfPCell(new Phrase(String.valueOf(notbackedup), f0), Color.WHITE, Color.WHITE, 0f);
                 innerTable.addCell(icell_1);
                 innerTable.addCell(icell_2);
                 innerTable.addCell(icell_3);
                 innerTable.addCell(icell_4);

                 cell = getPdfPCell(innerTable, Color.WHITE, repborder, 0.5F);
                 cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                 // Only the left and bottom borders are drawn here and the right and bottom on the
                 // pie cell, so the two cells form one outer frame under the header.
                 cell.setBorder(Rectangle.LEFT | Rectangle.BOTTOM);
                 table.addCell(cell);

                 //To get right bottom part of table
                 JSONArray jsonArr = new JSONArray();
                 JSONObject  conflictJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Conflict"),conflict,16711680);
                 JSONObject noConflictJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.No_Conflict"),unchanged,6864465);
                 JSONObject notBackedupJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up"),notbackedup,16428378);

                 jsonArr.put(conflictJsonObj);
                 jsonArr.put(noConflictJsonObj);
                 jsonArr.put(notBackedupJsonObj);

                 // The chart is drawn at 150 by 100 pixels and scaled to 70 percent, and its total
                 // is the sum of the three counts so the slices fill the full circle.
                 java.awt.Image img = createPieChartImage(jsonArr,(conflict+unchanged+notbackedup),150,100);
                 imgObj = Image.getInstance(img, Color.WHITE);
                 imgObj.scalePercent(70);
                 Chunk chunk = new Chunk(imgObj, 0, 0);
                 cell = getPdfPCell(new Phrase(chunk), Color.WHITE, repborder, 0.5f);
                 cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                 cell.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
                 table.addCell(cell);
                return table;
            } catch (Exception e) {
                logger.log(Level.FINE,"Exception in creating Startup-Running Conflict PdfTable {0} ",e); //No I18N
                e.printStackTrace();
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }

            return new Paragraph(" " + NmsUtil.GetString("ncm.ReportPdfUtil.Startup-RunningConflict"));
    }

    private JSONObject getChartData(String label, double value, int color) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("label", label);
        jsonObj.put("color", color);
        jsonObj.put("count", value);
        return jsonObj;
    }
	
	/**
	 * 
	 * Called to get the devices that have startup vs running conflict
	 *
	 */
	public void getStartupRunningConflictReportTablePdf(Document document,
			HttpServletRequest request) throws Exception {
		ReportUtils repUtils=ReportUtils.getInstance();
		VersionUtils.getInstance();
		String nodatamessage = NmsUtil.GetString("ncm.ReportPdfUtil.ConflictDevicesNotAvailable");

		Criteria criteria =getResourceCriteriaFromRequest(request);
		// The resource ids come from the left side of the request criteria when it is compound,
		// otherwise from the criteria itself; either way the value must be a Long[], or the cast
		// fails before any output is written.
		Long[] resourceIdArray = criteria.getLeftCriteria()!=null ?(Long[]) criteria.getLeftCriteria().getValue(): (Long[]) criteria.getValue();

        Image imgObj=null;
        Phrase imgPhrase=null;
		document.add(getHeaderTable(NmsUtil.GetString("jsp.report.ReportConstruction.DeviceswithStartup")));
		
		imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif");
		imgObj.scalePercent(70f);
		imgPhrase= new Phrase(new Chunk(imgObj, 0, 0));
		
		// With server role 1 and a valid installation, only a summary table of conflicting devices
		// is written; all other setups get a full startup-versus-running diff for each device.
		if(NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation())
		{
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));

			sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
			sq.addSelectColumn(new Column("NCMResource", "SERIES"));              
			sq.addSelectColumn(new Column("NCMResource", "MODEL"));
			sq.addSelectColumn(new Column("NCMResourcesConfConflict", "ISCONFLICT"));

			// Join type 1 is used here for the conflict table, while the per-device query below
			// joins with type 2.
			sq.addJoin(new Join("NCMResource","NCMResourcesConfConflict",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},1));

			SortColumn sortColumn = new SortColumn(new Column("NCMResource", "RESOURCENAME"),true);
			sq.addSortColumn(sortColumn);

			// Only devices flagged with a conflict are listed, and the IN criteria (type 8) limits
			// them to the requested ids.
			Criteria cri = new Criteria(new Column("NCMResourcesConfConflict", "ISCONFLICT"), (Boolean)Boolean.TRUE, 0);
			cri = cri.and(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceIdArray, 8));
			sq.setCriteria(cri);
			
			DataSet ds = null;
	        Connection conn = null;
	        try{
	          conn = RelationalAPI.getInstance().getConnection();
	          ds =RelationalAPI.getInstance().executeQuery(sq, conn);
	          
	          PdfPTable table = getPdfPTable(3,100,0,0,0);

			  // The three column widths are relative weights (40:30:30) and must match the three
			  // cells added per row.
			  table.setWidths(new int[]{40,30,30});
			  table.getDefaultCell().setPadding(4);
			  table.setHorizontalAlignment(Element.ALIGN_LEFT);
			  table.setWidthPercentage(100); 
			  PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"),ifHeaderFont),ifHdrColor,ifBorderColor, 0.5f,4);
			  PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Series"),ifHeaderFont),ifHdrColor,ifBorderColor, 0.5f,4);
			  PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model"),ifHeaderFont),ifHdrColor,ifBorderColor, 0.5f,4);
			  table.addCell(hdrCell1);
			  table.addCell(hdrCell2);
			  table.addCell(hdrCell3);
			  boolean hasData = false;
			  
			  while(ds.next())
			  {
				  // Clearing the message on the first row stops the bottom table from printing the
				  // "no conflict devices" text once at least one device was listed.
				  nodatamessage="";
				  hasData = true;
                  PdfPCell cell1 = getPdfPCell(new Phrase(ds.getAsString("RESOURCENAME"),ifFont),Color.WHITE,ifBorderColor, 0.5f,4);
				  PdfPCell cell2 = getPdfPCell(new Phrase(ds.getAsString("SERIES"),ifFont),Color.WHITE,ifBorderColor, 0.5f,4);
				  PdfPCell cell3 = getPdfPCell(new Phrase(ds.getAsString("MODEL"),ifFont),Color.WHITE,ifBorderColor, 0.5f,4);
				  table.addCell(cell1);								
				  table.addCell(cell2);								
				  table.addCell(cell3);	
			  }
              
			  // The table is added only when rows came back; otherwise the header cells are
			  // dropped and the no-data text is shown at the bottom instead.
			  if(hasData)
			  {
			    document.add(table);
				document.add(getDummyTable());
				document.add(getDummyTable());
			  }
			} 
	        catch(Exception e){
			  e.printStackTrace();
		    } 
			finally{
                              NCMServerUtil.closeDataSet(ds);
                              NCMServerUtil.closeConnection(conn);
		    }	
		}
        
		else
		{
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMConfigFile"));
		
			Column fileIdColumn = new Column("NCMConfigFile","FILE_ID");
			Column fileTypeColumn = new Column("NCMConfigFile","FILE_TYPE");
			Column fileFormatColumn = new Column("NCMConfigFile","FILE_FORMAT");
		
		
			queryImpl.addSelectColumn(fileIdColumn);
			queryImpl.addSelectColumn(fileTypeColumn);
			queryImpl.addSelectColumn(fileFormatColumn);
			
			queryImpl.addSelectColumn(new Column("NCMVersion", "*"));
			queryImpl.addSelectColumn(new Column("NCMConfigFileMaxVersion", "*"));
			queryImpl.addSelectColumn(new Column("NCMResourceConfigFile","*"));
			queryImpl.addSelectColumn(new Column("NCMResource", "*"));
		
		
			queryImpl.addJoin(new Join("NCMConfigFile","NCMResourceConfigFile",new String[] {"FILE_ID"},new String[]{"FILE_ID"},2));
			queryImpl.addJoin(new Join("NCMResourceConfigFile","NCMResource",new String[]{"RESOURCEID"},new String[] {"RESOURCEID"},2));
		
			queryImpl.addJoin(new Join("NCMConfigFile","NCMConfigFileMaxVersion",new String[] {"FILE_ID"},new String[]{"FILE_ID"},2));
			queryImpl.addJoin(new Join("NCMConfigFileMaxVersion","NCMVersion",new String[] {"MAX_VERSION_ID"},new String[]{"VERSION_ID"},2));
			
			queryImpl.addJoin(new Join("NCMResource","NCMResourcesConfConflict",new String[]{"RESOURCEID"},new String[] {"RESOURCEID"},2));

		
			repUtils.joinResourcesWithDeviceTemplate(queryImpl);	
			repUtils.getDeviceVendor(queryImpl);
			repUtils.getDevicePersonality(queryImpl);
		
			// Rows are sorted by resource and then by file id, so the getFirstValue calls below
			// read values in a fixed order.
			SortColumn sortColumn = new SortColumn(new Column("NCMResource", "RESOURCEID"),true);
			queryImpl.addSortColumn(sortColumn);
			sortColumn = new SortColumn(fileIdColumn, true);
			queryImpl.addSortColumn(sortColumn);
		
			Criteria cri = new Criteria(new Column("NCMResourcesConfConflict", "ISCONFLICT"), (Boolean)Boolean.TRUE, 0);		
			// Only startup and running files are fetched, because each device section compares
			// exactly that pair.
			cri = cri.and(new Criteria(fileTypeColumn, new String[]{"Startup","Running"}, 8));
            boolean containsData = false;
			// Each device is queried on its own by adding its id to the shared criteria, so one
			// device's rows are never mixed with another's.
			for(int i=0 ; i<resourceIdArray.length ; i++){	
				Criteria newCri = cri.and(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceIdArray[i], 0));
    		
				queryImpl.setCriteria(newCri);
				DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
			

				Row scversionrow=null;
				Row rcversionrow = null;

				new HashMap();
				// A device without any NCMVersion row has no backed up configuration to compare,
				// so it is skipped and the no-data message is left as it is.
				if(!dObj.containsTable("NCMVersion")) continue;
				nodatamessage="";
				String hostName = (String)dObj.getFirstValue("NCMResource","RESOURCENAME");
				String personality = (String)dObj.getFirstValue("NCMPersonality", "PERSONALITYNAME");
				String model = (String)dObj.getFirstValue("NCMResource","MODEL");
				String make = (String)dObj.getFirstValue("NCMVendor","VENDORNAME");

				Column fileTypeCol = new Column("NCMConfigFile", "FILE_TYPE");
			
				Criteria scCri = new Criteria(fileTypeCol,"Startup", 0);
				Criteria rcCri = new Criteria(fileTypeCol,"Running", 0);
				
				Row scConfigFileRow = dObj.getRow("NCMConfigFile",scCri);
				Row rcConfigFileRow = dObj.getRow("NCMConfigFile",rcCri);

				// The format of the startup file alone decides whether a text diff is drawn; the
				// running file's format is not checked.
				String file_format = (String)scConfigFileRow.get("FILE_FORMAT");

				// The max version row is found through its reference to the startup config file
				// row, and the version row through the max version row, so each lookup depends on
				// the one before it.
				Row scCFVRow = dObj.getRow("NCMConfigFileMaxVersion", scConfigFileRow);
				scversionrow = dObj.getRow("NCMVersion", scCFVRow);

				String scCapturedTime = NCMClientUtil.getInstance().getFormatedDateString(((Timestamp)scversionrow.get("TIMESTAMP")).getTime());
				String scUserName =  (String)scversionrow.get("CHANGED_BY");
				String scAnnotation = (String)scversionrow.get("ANNOTATION");
				String scVersion =  ((Integer)scversionrow.get("VERSION_NO")).toString();
				byte config1[] = VersionUtils.getByteArrayFromStream((InputStream) scversionrow.get("FILE_CONTENTS"));

				Row rcCFMVRow = dObj.getRow("NCMConfigFileMaxVersion", rcConfigFileRow);
				rcversionrow = dObj.getRow("NCMVersion", rcCFMVRow);

				String rcCapturedTime = NCMClientUtil.getInstance().getFormatedDateString(((Timestamp)rcversionrow.get("TIMESTAMP")).getTime());
				String rcUserName =  (String)rcversionrow.get("CHANGED_BY");
				String rcAnnotation = (String)rcversionrow.get("ANNOTATION");
				String rcVersion =  ((Integer)rcversionrow.get("VERSION_NO")).toString();
				byte config2[] = VersionUtils.getByteArrayFromStream((InputStream) rcversionrow.get("FILE_CONTENTS"));
		    
			 PdfPTable table = getPdfPTable(1,100,0,0,0);
			 table.getDefaultCell().setPadding(25);   
			 Phrase phrase = new Phrase(" "+hostName, flt);
			 // The device icon is placed at index 0, before the host name, so it shows to the left
			 // of the name.
			 phrase.add(0,imgPhrase);
			 PdfPCell innerHeadCell= getPdfPCell(phrase,repbg,repborder, 0.0f,4) ;
			 innerHeadCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			 innerHeadCell.setNoWrap(true);
			 table.addCell(innerHeadCell);
			 PdfPCell spaceCell = getPdfPCell(new Phrase(" : ", f0),repinnertitlebg, innerBody, 0.0f,0); 
			 PdfPTable table2 = getPdfPTable(6,100,0,0,0);
			 // Six columns hold label, colon, value twice over; widths 14:1:35 repeat for each
			 // half, and the cells are added in that same order.
			 int[] t2w = {14,1,35,14,1,35};
			 table2.setWidths(t2w);
			 table2.setHorizontalAlignment(Element.ALIGN_CENTER);
			 PdfPCell t2c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType"),f0),repinnertitlebg, repborder, 0.0f,4);
			 PdfPCell t2c2 = getPdfPCell(new Phrase(personality, f0),repinnertitlebg, repborder, 0.0f,4);
			 PdfPCell t2c3 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.Model"),f0),repinnertitlebg, repborder, 0.0f,4);
			 PdfPCell t2c4 = getPdfPCell(new Phrase(model, f0),repinnertitlebg, repborder, 0.0f,4);

			 t2c1.setPaddingBottom(8);		
			 t2c2.setPaddingBottom(8);
			 t2c3.setPaddingBottom(8);
			 t2c4.setPaddingBottom(8);
			 spaceCell.setPaddingBottom(4);		

			 table2.addCell(t2c1);
			 table2.addCell(spaceCell);
			 table2.addCell(t2c2);
			 table2.addCell(t2c3);
			 table2.addCell(spaceCell);
			 table2.addCell(t2c4);
			 table.addCell(new PdfPCell(table2));
		
			 // The same spaceCell object is reused in several tables, so its bottom padding is set
			 // back to 0 before its later uses.
			 spaceCell.setPaddingBottom(0);		
			 document.add(table);
			 PdfPTable header = getPdfPTable(1,100,0,0,0);
			 header.getDefaultCell().setPadding(25);   
			 Font innerHeaerFont = new Font(Font.HELVETICA,10,Font.BOLD,new Color(15885602));
			 PdfPCell headcell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.VersionDetails"), innerHeaerFont),white ,repborder, 0.0f);
			 headcell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
			 headcell.setHorizontalAlignment(Element.ALIGN_LEFT);
			 headcell.setBorderWidth(0f);
			 headcell.setPaddingTop(4);
			 header.addCell(headcell);
			 imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/login_mid.gif");
			 imgObj.scalePercent(100);
			 headcell= new PdfPCell(imgObj);
			 headcell.setBorderWidth(0f);
			 headcell.setVerticalAlignment(Element.ALIGN_TOP);
			 header.addCell(getPdfPCell(new Phrase("", f0),white,repborder, 0f));
    		
			 document.add(header);
			 PdfPTable table3 = getPdfPTable(6,98,0,0,0);
			 int[] t3w = {14,1,35,14,1,35};
			 table3.setWidths(t3w);
			 table3.setHorizontalAlignment(Element.ALIGN_CENTER);
			 PdfPCell t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.StartupConfigVersion")+" "+scVersion,smallTitleFont),innerBody, innerBody, 0.5f,5);
			 t3c1.setColspan(3);
			 // Setting only the right border draws a divider between the startup half and the
			 // running half of the table.
			 t3c1.setBorder(Rectangle.RIGHT);
			 PdfPCell t3c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.RunningConfigVersion")+" "+rcVersion,smallTitleFont),innerBody, innerBody, 0.0f,5);
			 t3c2.setColspan(3);
			  	 	
			 table3.addCell(t3c1);
			 table3.addCell(t3c2);
    		
			 t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.BackedupOn"), f0),repinnertitlebg, innerBody, 0.0f,4);
			 t3c2 = getPdfPCell(new Phrase(scCapturedTime, f0),repinnertitlebg, innerBody, 0.5f,4);
			 t3c2.setBorder(Rectangle.RIGHT);
    		        	
			 PdfPCell t3c3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.BackedupOn"), f0),repinnertitlebg, innerBody, 0.0f,4);
			 PdfPCell t3c4 = getPdfPCell(new Phrase(rcCapturedTime, f0),repinnertitlebg, innerBody, 0.0f,4);
			 
			 table3.addCell(t3c1);
			 table3.addCell(spaceCell);
			 table3.addCell(t3c2);
			 table3.addCell(t3c3);
			 table3.addCell(spaceCell);
			 table3.addCell(t3c4);  
    		
			 t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChangedBy"), f0),repinnertitlebg, innerBody, 0.0f,4);
			 t3c2 = getPdfPCell(new Phrase(scUserName, f0),repinnertitlebg, innerBody, 0.5f,4);
			 t3c2.setBorder(Rectangle.RIGHT);
    		
			 t3c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChangedBy"), f0),repinnertitlebg, innerBody, 0.0f,4);
			 t3c4 = getPdfPCell(new Phrase(rcUserName, f0),repinnertitlebg, innerBody, 0.0f,4);
			 
			 table3.addCell(t3c1);
			 table3.addCell(spaceCell);
			 table3.addCell(t3c2);
			 table3.addCell(t3c3);
			 table3.addCell(spaceCell);
			 table3.addCell(t3c4);   
			 
			 t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Annotation"), f0),repinnertitlebg, innerBody, 0.0f,4);
			 t3c2 = getPdfPCell(new Phrase(scAnnotation, f0),repinnertitlebg, innerBody, 0.5f,4);
			 t3c2.setBorder(Rectangle.RIGHT);
			 
			 t3c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Annotation"), f0),repinnertitlebg, innerBody, 0.0f,4);
			 t3c4 = getPdfPCell(new Phrase(rcAnnotation, f0),repinnertitlebg, innerBody, 0.0f,4);
    		         
			 table3.addCell(t3c1);
			 table3.addCell(spaceCell);
			 table3.addCell(t3c2);
			 table3.addCell(t3c3);
			 table3.addCell(spaceCell);
			 table3.addCell(t3c4);
    
			 document.add(table3);
			 header = getPdfPTable(1,100,0,0,0);
			 header.getDefaultCell().setPadding(25);   
			 headcell = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.Annotation"), innerHeaerFont),white ,repborder, 0.0f);
			 headcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			 headcell.setHorizontalAlignment(Element.ALIGN_LEFT);
			 headcell.setBorderWidth(0f);
			 headcell.setPaddingTop(8);
			 header.addCell(headcell);
			
			 imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/login_mid.gif");
			 imgObj.scalePercent(100);
			 
			 headcell= new PdfPCell(imgObj);
			 headcell.setBorderWidth(0f);
			 headcell.setVerticalAlignment(Element.ALIGN_TOP);

			 header.addCell(getPdfPCell(new Phrase("", smallTitleFont),white,repborder, 0f));
			 document.add(header);
				
			if(!"Text".equalsIgnoreCase(file_format))
			{
				PdfPTable table_nonText = getPdfPTable(1,98,0,0,0);
				int[] tnt_w = {98};
				table_nonText.setWidths(tnt_w);
				table_nonText.setHorizontalAlignment(Element.ALIGN_CENTER);
				
				// Files that are not plain text are not diffed; the file format is put into a
				// localized message instead.
				PdfPCell tnt_c1 = getPdfPCell(new Phrase("\n"+MessageFormat.format(NmsUtil.GetString("ncm.DevicePollerTask.diffReport.nonTextFile"),file_format)+"\n\n", f0),repinnertitlebg, innerBody, 0.05f, 4);
				table_nonText.addCell(tnt_c1);
				document.add(table_nonText);
			}	
			else
			{
				Map resourceMap = new HashMap();
				resourceMap.put("resourceId_1",resourceIdArray[i]);
				resourceMap.put("resourceId_2",resourceIdArray[i]);
			
				// Both resource id entries hold the same device because startup and running
				// configs of one device are compared with each other.
				HashMap diff = VersionUtils.getDiff(config1, config2,personality,personality,resourceMap);
				// The context-specific pass works on the plain diff; the five vectors read from it
				// are indexed together by j in the loop below, so they must stay the same length.
				diff = VersionUtils.getContextSpecificDiff(diff,personality);
				Vector originalContents    = (Vector)diff.get("firstFile");
				Vector modifiedContents    = (Vector)diff.get("secondFile");
				Vector firstDiff   	 = (Vector)diff.get("firstDiff");
				Vector secondDiff  	 = (Vector)diff.get("secondDiff");
				Vector showStatus  	 = (Vector)diff.get("showStatus");

				diff = null;

				PdfPTable table4 = getPdfPTable( 3, 98, 0, 0, 0);
				int[] t4w = {6,47,47};
				table4.setWidths(t4w);
				table4.getDefaultCell().setPadding(25);
				table4.setHorizontalAlignment(Element.ALIGN_CENTER);

				String oldver = NmsUtil.GetString("ncm.ReportPdfUtil.StartupConfigVersion")+" "+scVersion;
				String newver = NmsUtil.GetString("ncm.ReportPdfUtil.RunningConfigVersion")+" "+rcVersion;
				
				PdfPCell t4c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Line"),smallTitleFont),repinnertitlebg,innerBody, 0.5f,4);
				PdfPCell t4c2 = getPdfPCell(new Phrase(oldver,smallTitleFont),repinnertitlebg,innerBody, 0.5f,4);
				PdfPCell t4c3 = getPdfPCell(new Phrase(newver,smallTitleFont),repinnertitlebg,innerBody, 0.5f,4);
				
				t4c1.setHorizontalAlignment( Element.ALIGN_CENTER );
				t4c2.setHorizontalAlignment( Element.ALIGN_CENTER );
				t4c3.setHorizontalAlignment( Element.ALIGN_CENTER );

				table4.addCell(t4c1);
				table4.addCell(t4c2);
				table4.addCell(t4c3);

				String showData = null;
				String lineno = null;
				for( int j=0; j<showStatus.size(); j++)
				{
					showData = (String) showStatus.get( j );

					// Only status entries longer than two characters produce a row, so the report
					// shows changed lines only and not the whole file.
					if( showData.length() > 2 )
					{
						String value1 = (String) firstDiff.elementAt(j);
						Color c1Color = getBackgroundColor(value1);
						
						String value2 = (String) secondDiff.elementAt(j);
						Color c2Color = getBackgroundColor(value2);

						String c1content = (String) originalContents.elementAt(j);
						String c2content = (String) modifiedContents.elementAt(j);

						// The line number is the index in the aligned diff vectors plus one, so
						// index 0 is printed as line 1; it counts aligned diff rows, not lines of
						// either original file.
						lineno = String.valueOf(j+1);
                                                
						PdfPCell t4cz= getPdfPCell(new Phrase(lineno,f1),white,innerBody, 0.5f,3);
						PdfPCell t4cx= getPdfPCell(new Phrase(c1content,f0),c1Color,innerBody, 0.5f,3);
						PdfPCell t4cy= getPdfPCell(new Phrase(c2content,f0),c2Color,innerBody, 0.5f,3);

						table4.addCell(t4cz);
						table4.addCell(t4cx);
						table4.addCell(t4cy);
					}
				}			
				document.add(table4);						
			}
		  } 
		  // The two empty tables add vertical space after all devices; this happens even when
		  // every device was skipped.
		  document.add(getDummyTable());			
		  document.add(getDummyTable());		
		}		
		// The bottom table always closes the report; it gets an empty string when data was written
		// and the localized no-data text otherwise.
		document.add(getBottomTable(nodatamessage));
	}



  /**
   * Writes the scheduled configuration-change report in a fixed order: start, info table, spacer,
   * optional chart, detail table, spacer, end.
   */
  public void getScheduleConfChangeReport(HttpServletRequest request,
      Document document) throws BadElementException, Exception {

    startPDFDoc(document, request,
        NmsUtil.GetString("jsp.report.Report.ConfigurationChangesReport"));
    PdfPTable infoTable = (PdfPTable) this.getReportInfoTable(request, true);
    document.add(infoTable);
    document.add(getDummyTable());
    if (!NCMReportsQueryUtil.isChartDisabled()) {
      Element graphTable = (Element) getConfigChangesRepPieGraph(request);

      document.add(graphTable);
    }
    this.getConfigChangesReportTablePdf(document, request);
    document.add(getDummyTable());
    endPDFDoc(document, request);
  }

  /**
   * Builds the changed/unchanged snapshot as a two-column table, or a plain Paragraph if building
   * it throws.
   */
  private Object getConfigChangesRepPieGraph(HttpServletRequest request)
      throws Exception {
    Criteria resCriteria = getResourceCriteriaFromRequest(request);
    Connection conn = null;
    DataSet ds_changed = null;
    ReportUtil reportUtil = ReportUtil.getInstance();
    try {
      RelationalAPI relapi = RelationalAPI.getInstance();
      conn = relapi.getConnection();
      long total = 0;
      long changed = 0;
      // The resource count is the length of the Long[] value, taken from the left criteria when
      // present and otherwise from the criteria itself.
      long resourceCount = (resCriteria.getLeftCriteria() != null) ? ((Long[]) resCriteria
          .getLeftCriteria().getValue()).length
          : ((Long[]) resCriteria.getValue()).length;

      // With zero resources no query runs, so total and changed both stay 0.
      if (resourceCount > 0) {
        Criteria timeCriteria = getTimeCriteriaOfScheduleReport(request);
        SelectQuery sq_changed = reportUtil.getConfigChangedDeviceCountSQ(
            resCriteria, timeCriteria);
        ds_changed = relapi.executeQuery(sq_changed, conn);
        total = resourceCount;
        // An empty result counts as 0 changed; the first column is read as Integer and widened to
        // long.
        changed = ds_changed.next() ? (Integer) ds_changed.getValue(1) : 0L;
      }
      logger.log(Level.FINEST,
          "ConfigChangedDevicesGraph : Total={0} Changed={1}", new Object[] {
              new Long(total), new Long(changed) });
      // Worked example: 10 resources with 3 changed gives 7 unchanged.
      long unchanged = total - changed;
      JSONArray jsonArr = new JSONArray();
      JSONObject changedJsonObj = getChartData(NmsUtil
          .GetString("ncm.Util.GraphUtil.Changed"), changed, 16428378);
      JSONObject unChangedJsonObj = getChartData(NmsUtil
          .GetString("ncm.Util.GraphUtil.Unchanged"), unchanged, 6864465);
      jsonArr.put(changedJsonObj);
      jsonArr.put(unChangedJsonObj);
      // The pie image is drawn at 150 by 100 and later scaled to 70% when placed in the PDF.
      java.awt.Image img = createPieChartImage(jsonArr, total, 150, 100);
      PdfPTable table = new PdfPTable(2);
      // The legend column gets 60% of the width and the chart column 40%.
      table.setWidths(new int[] { 60, 40 });
      table.getDefaultCell().setPadding(4);
      table.setWidthPercentage(100f);

      PdfPCell cell = getPdfPCell(new Phrase(NmsUtil
          .GetString("jsp.report.ReportConstruction.ConfigurationChangesSnapshot"),
          flt), repbg, repborder, 0.5f);
      // The header spans both columns so it sits above the legend and the chart.
      cell.setColspan(2);
      cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
      cell.setPadding(4);
      table.addCell(cell);

      // Inner table for labels
      PdfPTable innerTable = new PdfPTable(4);
      // The four legend columns are icon, label, colon and count, in a 5:65:5:25 ratio.
      innerTable.setWidths(new int[] { 5, 65, 5, 25 });

      Image imgObj = Image.getInstance(serverhome
          + "/apiclient/fluidicv2/img/ncm/changed_bg.gif");
      imgObj.scalePercent(70);
      PdfPCell icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)),
          Color.WHITE, Color.WHITE, 0.00f);
      PdfPCell icell_2 = getPdfPCell(new Phrase(NmsUtil
          .GetString("ncm.ReportPdfUtil.DeviceWithConfigurationChanges"), f0),
          Color.WHITE, Color.WHITE, 0.00f);
      PdfPCell icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE,
          Color.WHITE, 0.00f);
      PdfPCell icell_4 = getPdfPCell(new Phrase(String.valueOf(changed), f0),
          Color.WHITE, Color.WHITE, 0.00f);

      innerTable.addCell(icell_1);
      innerTable.addCell(icell_2);
      innerTable.addCell(icell_3);
      innerTable.addCell(icell_4);

      imgObj = Image.getInstance(serverhome
          + "/apiclient/fluidicv2/img/ncm/unchanged_bg.gif");
      imgObj.scalePercent(70);
      icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE,
          Color.WHITE, 0.00f);
      icell_2 = getPdfPCell(new Phrase(NmsUtil
          .GetString("ncm.ReportPdfUtil.DeviceWithoutConfigurationChanges"), f0),
          Color.WHITE, Color.WHITE, 0.00f);
      icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0.00f);
      icell_4 = getPdfPCell(new Phrase(String.valueOf(unchanged), f0),
          Color.WHITE, Color.WHITE, 0.00f);

      innerTable.addCell(icell_1);
      innerTable.addCell(icell_2);
      innerTable.addCell(icell_3);
      innerTable.addCell(icell_4);

      // The legend cell draws only its bottom and left borders. The chart cell draws bottom and
      // right. Together they close one box under the header.
      cell = getPdfPCell(innerTable, Color.WHITE, repborder, 0.5f);
      cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
      cell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
      table.addCell(cell);

      // The AWT chart image is converted with a white background.
      imgObj = Image.getInstance(img, Color.WHITE);
      imgObj.scalePercent(70);
      Chunk chunk = new Chunk(imgObj, 0, 0);
      cell = getPdfPCell(new Phrase(chunk), Color.WHITE, repborder, 0.5f);
      cell.setHorizontalAlignment(Element.ALIGN_LEFT);
      cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
      table.addCell(cell);
      return table;
    } catch (Exception e) {
      logger.log(Level.FINE,
          "==========Exception in creating Config Change Report=========== \n {0}",
          e);
      e.printStackTrace();
    } finally {
      // The data set and connection are closed on both the success and the failure path.
      NCMServerUtil.closeDataSet(ds_changed);
      NCMServerUtil.closeConnection(conn);
    }
    // Reached only when an exception was caught; the text label takes the place of the chart
    // table.
    return new Paragraph(" "
        + NmsUtil.GetString("ncm.ReportPdfUtil.ConfigurationChangedDevices"));
  }
    
    /**
     * this method creates Configuration Changes Report as a Pdf
     * @param document
     * @param request
     */
    public void getConfigChangesReportTablePdf(Document document , HttpServletRequest request)throws Exception {
        
        // Builds the Configuration Changes report. For each requested resource, every config file
        // version after version 1 is paired with the version just before it. Each pair gets a
        // summary block, a details table and, unless disabled, a line-by-line diff.
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Criteria resourceCriteria = getResourceCriteriaFromRequest(request);
        Criteria timeCriteria = getTimeCriteriaOfScheduleReport(request);
        long startTime = System.currentTimeMillis();
        long timeTaken = 0L;
        
        document.add(getHeaderTable(NmsUtil.GetString("jsp.report.ReportConstruction.DevicesWithConfig")));
        
        Image img = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif");
        img.scalePercent(70);
        Phrase imgPhrase = new Phrase(new Chunk(img, 0, 0));
        
        // Only VERSION_ID and VERSION_NO are selected from NCMVersion. That is why each version
        // row is fetched again in full before CHANGE_TYPE, TIMESTAMP or FILE_CONTENTS is read.
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMVersion"));
        queryImpl.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
        Column versionNoColumn = new Column("NCMVersion", "VERSION_NO");
        queryImpl.addSelectColumn(versionNoColumn);
        queryImpl.addSelectColumn(new Column("NCMConfigFileVersion", "*"));
        Column fileIdColumn = new Column("NCMConfigFile", "FILE_ID");
        queryImpl.addSelectColumn(fileIdColumn);
        queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
        queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_FORMAT"));
        queryImpl.addSelectColumn(new Column("NCMResource", "*"));
        
        queryImpl.addJoin(new Join("NCMVersion", "NCMConfigFileVersion",new String[]{"VERSION_ID"},new String[]{"VERSION_ID"},Join.INNER_JOIN));
        queryImpl.addJoin(new Join("NCMConfigFileVersion", "NCMConfigFile",new String[]{"FILE_ID"},new String[]{"FILE_ID"},Join.INNER_JOIN));
        queryImpl.addJoin(new Join("NCMConfigFileVersion", "NCMResourceConfigFile",new String[]{"FILE_ID"},new String[]{"FILE_ID"},Join.INNER_JOIN));
        queryImpl.addJoin(new Join("NCMResourceConfigFile", "NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.INNER_JOIN));
        ReportUtils reportUtils = ReportUtils.getInstance();
        VersionUtils.getInstance();
     // Join resources with device templates.
        reportUtils.joinResourcesWithDeviceTemplate(queryImpl);
     // join NCMPersonality with NCMResource and select personality
        reportUtils.getDevicePersonality(queryImpl);
     // Join NCMVendor with NCMPersonality and select vendor
        reportUtils.getDeviceVendor(queryImpl);

        // Sort by resource, then file, then version number descending. Within a file the iteration
        // therefore visits version n before n-1. The MAX_VER_ROW reuse further down relies on this
        // order.
        SortColumn sortColumn = new SortColumn(new Column("NCMResource","RESOURCEID"), true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(fileIdColumn, true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(versionNoColumn, false);
        queryImpl.addSortColumn(sortColumn);
                
        // A compound resource criteria keeps the resource ids on its left side; a simple one holds
        // them directly. Either way the value is cast to Long[], so any other value type fails
        // here with a ClassCastException.
        Long[] resourceIdArray = null;
        if(resourceCriteria.getLeftCriteria() != null) {
            resourceIdArray = (Long[])((Long[])resourceCriteria.getLeftCriteria().getValue());
        }
        else {
            resourceIdArray = (Long[])((Long[])resourceCriteria.getValue());
        }
        List list = new ArrayList();
        list.add("NCMVersion");
        list.add("NCMConfigFileVersion");
        list.add("NCMConfigFile");
        boolean containsData = false;
        // Runs one query per resource, so each DataObject holds only one device's rows. The
        // getFirstValue header lookups below depend on this.
        for(int i=0; i<resourceIdArray.length; i++) {
            Criteria newReportCriteria = new Criteria(new Column("NCMResource","RESOURCEID"), resourceIdArray[i], QueryConstants.EQUAL);
            newReportCriteria = newReportCriteria.and(timeCriteria);
            queryImpl.setCriteria(newReportCriteria);
            
           
            // Per-resource query time is logged at FINEST only.
            long startTime1 = System.currentTimeMillis();
            DataObject dObj = persistence.get(queryImpl);
            timeTaken = System.currentTimeMillis() - startTime1;
            logger.log(Level.FINEST, "Time taken to fetch version info for the resourceid="+resourceIdArray[i]+" is "+timeTaken+" ms");
            HashMap versionContentMap = new HashMap();
            // Resources with no versions inside the time window produce no output and leave
            // containsData unchanged.
            if(dObj.containsTable("NCMVersion")) {
                /*This is Header Part*/
                String ipAddress = (String)dObj.getFirstValue("NCMResource","ADDRESS");
                String hostName = (String)dObj.getFirstValue("NCMResource","RESOURCENAME");
                Long resourceId = (Long) dObj.getFirstValue("NCMResource","RESOURCEID");
                String deviceType = (String)dObj.getFirstValue("NCMPersonality","PERSONALITYNAME");
                String model = (String)dObj.getFirstValue("NCMResource","MODEL");
                String make = (String)dObj.getFirstValue("NCMVendor","VENDORNAME");
                Iterator itr = dObj.getRows("NCMVersion");
                while(itr.hasNext()){
                    boolean isNewAuthorized, isPrevAuthorized;
                    Row maxVerRow = (Row)itr.next();
                    Long versionId = (Long)maxVerRow.get("VERSION_ID");
                    int versionNo = (Integer)maxVerRow.get("VERSION_NO");
                    // Version 1 has no earlier version to compare against, so it gets no report
                    // block.
                    if(versionNo == 1) {
                        continue;
                    }
                    // On MySQL the previous iteration caches its older row, version n-1, under
                    // MAX_VER_ROW. Because versions run in descending order, that row is usually
                    // the next one visited. When the ids match, the cached full row is used and
                    // the fetch below is skipped.
                    Row tempMaxVerRow = (Row)versionContentMap.get("MAX_VER_ROW");
                    boolean fetchMaxInfo=true;
                    if(tempMaxVerRow != null) {
                        Long maxVerID = (Long)tempMaxVerRow.get("VERSION_ID");
                        if(versionId.longValue() == maxVerID.longValue()){
                            fetchMaxInfo=false;
                            maxVerRow = tempMaxVerRow ;
                        }
                    }
                    if(fetchMaxInfo) {
                        // Loads the complete NCMVersion row, including the file contents, for the
                        // version being reported.
                        maxVerRow = persistence.get("NCMVersion",maxVerRow).getRow("NCMVersion");
                    }
                    String newVersion = ""+versionNo;
                    String prevVersion = ""+(versionNo - 1);
                    
                    // Narrows the result to rows linked to this version, so configFileRow is the
                    // file this version belongs to.
                    DataObject subDO = dObj.getDataObject(list, maxVerRow);
                    Row configFileRow = subDO.getFirstRow("NCMConfigFile");
                    Object fileID = configFileRow.get("FILE_ID");
                    String file_format = (String)configFileRow.get("FILE_FORMAT");
                    
                    SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
                    sq.addSelectColumn(new Column("NCMVersion","*"));
                    sq.addJoin(new Join("NCMVersion", "NCMConfigFileVersion",new String[]{"VERSION_ID"},new String[]{"VERSION_ID"},Join.INNER_JOIN));
                    // Looks up the preceding version of the same file. For example, versionNo 5
                    // with FILE_ID 12 queries version 4 of file 12.
                    Criteria prevVerCri = new Criteria(new Column("NCMVersion", "VERSION_NO"), new Integer(prevVersion), QueryConstants.EQUAL);
                    prevVerCri = prevVerCri.and(new Criteria(new Column("NCMConfigFileVersion", "FILE_ID"), fileID, QueryConstants.EQUAL));
                    sq.setCriteria(prevVerCri);
                    
                    Row minVerRow = persistence.get(sq).getRow("NCMVersion");
                    // If the preceding version is not stored, no pair can be shown and this
                    // version is skipped.
                    if(minVerRow == null){
                        continue;
                    }
                    int maxchangeType = (Integer)maxVerRow.get("CHANGE_TYPE");
                    int minchangeType = (Integer)minVerRow.get("CHANGE_TYPE");
                    
                    // A CHANGE_TYPE of 0 is treated as authorized. Any other value is shown as
                    // unauthorized.
                    isPrevAuthorized = (minchangeType == 0)? true : false;
                    isNewAuthorized = (maxchangeType == 0) ? true : false;
                                    
                    String nvCapturedTime = NCMClientUtil.getInstance().getFormatedDateString( 
                            ((Timestamp) maxVerRow.get("TIMESTAMP")).getTime());
                    String nvUserName = (String)maxVerRow.get("CHANGED_BY");
                    String nvAnnotation = (String)maxVerRow.get("ANNOTATION");
                    String configType = (String)configFileRow.get("FILE_TYPE");
                    String nvapprovedBy = (String)maxVerRow.get("APPROVED_BY");
                    String nvcomments = (String)maxVerRow.get("COMMENTS");
                    
                    InputStream inputStream = (InputStream)maxVerRow.get("FILE_CONTENTS");
                    byte[] modContents = VersionUtils.getByteArrayFromStream(inputStream);
                    // On MySQL the stream is rewound after being read. This lets the same row, if
                    // reused from MAX_VER_ROW, be read again in the next iteration.
                    if(usedDB.equals("mysql")) inputStream.reset();
                    containsData = true;
                    
                    String pvCapturedTime = NCMClientUtil.getInstance().getFormatedDateString(
                            ((Timestamp) minVerRow.get("TIMESTAMP")).getTime());
                    String pvUserName = (String)minVerRow.get("CHANGED_BY");
                    String pvAnnotation = (String)minVerRow.get("ANNOTATION");
                    inputStream = (InputStream)minVerRow.get("FILE_CONTENTS");
                    String pvapprovedBy = (String)minVerRow.get("APPROVED_BY");
                    String pvcomments = (String)minVerRow.get("COMMENTS");
                    byte[] orgContents = VersionUtils.getByteArrayFromStream(inputStream);
                    // Only on MySQL is the older row rewound and cached for reuse as the next
                    // iteration's newer version. On other databases every version is fetched
                    // again.
                    if(usedDB.equals("mysql")) {
                        inputStream.reset();
                        versionContentMap.put("MAX_VER_ROW", minVerRow);
                    }
                    
                    // This one ":" separator cell is added many times. Its bottom padding is
                    // changed in between to match the neighboring rows.
                    PdfPCell spaceCell = getPdfPCell(new Phrase(" : ",f0), repinnertitlebg,  innerBody, 0.0f, 0.0f);
                    PdfPTable table1 = getPdfPTable(2, 100, 0, 0, 0);
                    // The host name column takes 75% of the header width and the authorization
                    // badge takes 25%.
                    int[] w1={75,25};
                    table1.setWidths(w1);
                    table1.getDefaultCell().setPadding(25.0f);
                    // The device icon is inserted at index 0 so it appears before the host name.
                    Phrase phrase = new Phrase(" "+hostName, flt); 
                    phrase.add(0, imgPhrase);
                    PdfPCell innerHeadCell = getPdfPCell(phrase, innerTableHeader, innerTableHeader, 0.0f, 0.0f);
                    innerHeadCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    innerHeadCell.setNoWrap(true);
                    table1.addCell(innerHeadCell);                    
                    PdfPTable imgTable = getPdfPTable(2, 100, 0, 0, 0);
                    int[] w1x={10,90};
                    imgTable.setWidths(w1x);
                    Image imgObj=null;
                    String authStr = NmsUtil.GetString("ncm.ReportPdfUtil.AuthorizedChanges");
                    // The badge and its label reflect only the newer version's authorization
                    // state.
                    if(isNewAuthorized){
                        imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/authorized_change_ico.gif");
                    }else{
                        authStr = NmsUtil.GetString("ncm.ReportPdfUtil.UnauthorizedChanges");
                        imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/unauthorized_change_ico.gif");
                    }
                    imgObj.scalePercent(70);
                    innerHeadCell = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0.0f);
                    innerHeadCell.setHorizontalAlignment(Element.ALIGN_RIGHT);                    
                    innerHeadCell.setBackgroundColor(innerTableHeader);
                    imgTable.addCell(innerHeadCell);
                    imgTable.addCell(getPdfPCell(new Phrase(authStr,whiteFont), innerTableHeader, innerTableHeader, 0.0f, 0.0f));
                    innerHeadCell = new PdfPCell(imgTable);
                    innerHeadCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    innerHeadCell.setBackgroundColor(innerTableHeader);
                    table1.addCell( innerHeadCell);
                    
                    PdfPTable table2 = getPdfPTable(6, 100, 0, 0, 0);
                    // Label, separator and value for two fields per row. The weights 14+1+35 for
                    // each half give 50 of the 100 total.
                    int[] t2w = {14,1,35,14,1,35};
                    table2.setWidths(t2w);
                    table2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    PdfPCell t2c1 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.DeviceType"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    PdfPCell t2c2 = getPdfPCell(new Phrase(deviceType,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    PdfPCell t2c3 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.Vendor"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    PdfPCell t2c4 = getPdfPCell(new Phrase( make,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    PdfPCell t2c5 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.Model"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t2c5.setPaddingBottom(8);
                    PdfPCell t2c6 = getPdfPCell(new Phrase(model,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    t2c6.setPaddingBottom(8);
                    PdfPCell t2c7 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.ConfigType"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t2c7.setPaddingBottom(8);
                    PdfPCell t2c8 = getPdfPCell(new Phrase(configType,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    t2c8.setPaddingBottom(8);
                    
                    table2.addCell( t2c1);
                    table2.addCell( spaceCell);
                    table2.addCell( t2c2);
                    table2.addCell( t2c3);
                    table2.addCell( spaceCell);
                    // Extra bottom padding applies to the separators in the last two rows,
                    // matching the 8-point padding on the model and config type cells.
                    spaceCell.setPaddingBottom(4);
                    table2.addCell( t2c4); 
                    table2.addCell( t2c5);
                    table2.addCell( spaceCell);
                    table2.addCell( t2c6); 
                    table2.addCell( t2c7);
                    table2.addCell( spaceCell);
                    table2.addCell( t2c8); 
                    PdfPCell cell = new PdfPCell(table2);
                    cell.setColspan(2);
                    table1.addCell( cell);
                    document.add(table1);
                    // Padding is restored to 0 so the next version's tables start from the same
                    // spacing.
                    spaceCell.setPaddingBottom(0);
                    
                    PdfPTable header = getPdfPTable(1, 100, 0, 0, 0);
                    header.getDefaultCell().setPadding(25.0f);
                    Font innerHeaerFont = new Font(Font.HELVETICA, 10, Font.BOLD, new Color(0xF26522));
                    PdfPCell headcell = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.VersionDetails"),innerHeaerFont), white, repborder, 0.0f);
                    headcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    headcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headcell.setBorderWidth(0.0f);headcell.setPaddingTop(4);
                    header.addCell( headcell);
                    imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/login_mid.gif");
                    imgObj.scalePercent(100);
                    headcell = new PdfPCell(imgObj);
                    headcell.setBorderWidth(0.0f);
                    headcell.setVerticalAlignment(Element.ALIGN_TOP);
                    // An empty cell below the section title acts as a spacer row.
                    header.addCell(getPdfPCell(new Phrase("",f0), white, repborder, 0.0f));
                    document.add(header);
                    
                    
                    
                    /*Contents-table-1*/
                    PdfPTable table3 = getPdfPTable(6, 98, 0, 0, 0);
                    // Same six-column layout at 98% width, with the left three columns for the
                    // older version and the right three for the newer one. The 0.5 border on the
                    // older side's value cells forms the dividing line.
                    int[] t3w = {16,1,33,16,1,33};
                    table3.setWidths(t3w);
                    table3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    PdfPCell t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Version-")+prevVersion,smallTitleFont), innerBody, innerBody, 0.5f, 5.0f);
                    t3c1.setColspan(3);t3c1.setBorder(Rectangle.RIGHT);
                    PdfPCell t3c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Version-")+newVersion,smallTitleFont), innerBody, innerBody, 0.0f, 5.0f);
                    t3c2.setColspan(3);
                    table3.addCell( t3c1); table3.addCell( t3c2);
                    t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.BackedupOn"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c2 = getPdfPCell(new Phrase(pvCapturedTime,f0), repinnertitlebg, innerBody, 0.5f, 4.0f);
                    t3c2.setBorder(Rectangle.RIGHT);
                    PdfPCell t3c3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.BackedupOn"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    PdfPCell t3c4 = getPdfPCell(new Phrase(nvCapturedTime,f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    table3.addCell( t3c1);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c2);
                    table3.addCell( t3c3);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c4);
                    
                    t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChangedBy"),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c2 = getPdfPCell(new Phrase( pvUserName,f0), repinnertitlebg,  innerBody, 0.5f, 4.0f);
                    t3c2.setBorder(Rectangle.RIGHT);
                    t3c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChangedBy"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c4 = getPdfPCell(new Phrase( nvUserName,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    table3.addCell( t3c1);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c2);
                    table3.addCell( t3c3);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c4);
                    
                    t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Annotation"),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c2 = getPdfPCell(new Phrase(pvAnnotation,f0), repinnertitlebg,  innerBody, 0.5f, 4.0f);
                    t3c2.setBorder(Rectangle.RIGHT);
                    t3c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Annotation"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c4 = getPdfPCell(new Phrase( nvAnnotation,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    table3.addCell( t3c1);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c2);
                    table3.addCell( t3c3);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c4);
                    
                    t3c1 = getPdfPCell(new Phrase(getDisplayString(isPrevAuthorized, false),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c2 = getPdfPCell(new Phrase(pvapprovedBy,f0), repinnertitlebg,  innerBody, 0.5f, 4.0f);
                    t3c2.setBorder(Rectangle.RIGHT);
                    
                    // For an authorized change whose approver is the literal "Not Available", the
                    // approval is attributed to the system instead.
                    if(isPrevAuthorized && pvapprovedBy.equals("Not Available")){
                        t3c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.System"),f0),repinnertitlebg, innerBody, 0.5f, 4.0f);
                        t3c2.setBorder(Rectangle.RIGHT);
                    }
                    t3c3 = getPdfPCell(new Phrase(getDisplayString(isNewAuthorized, false),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c4 = getPdfPCell(new Phrase( nvapprovedBy,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    
                    if(isNewAuthorized && nvapprovedBy.equals("Not Available")){
                        t3c4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.System"),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    }
                    table3.addCell( t3c1);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c2);
                    table3.addCell( t3c3);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c4);
                    
                    t3c1 = getPdfPCell(new Phrase(getDisplayString(isPrevAuthorized, true),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    // Comments fall back first to the system-comment text when the change is
                    // authorized, and otherwise to "not available".
                    if(pvcomments != null){
                        t3c2 = getPdfPCell(new Phrase(pvcomments,f0), repinnertitlebg,  innerBody, 0.5f, 4.0f);
                    }else if(isPrevAuthorized && pvcomments == null){
                        t3c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.SystemComments"),f0),repinnertitlebg, innerBody, 0.5f, 4.0f);
                    }else{
                        t3c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.NotAvailable"),f0),repinnertitlebg, innerBody, 0.5f, 4.0f);
                    }
                    t3c2.setBorder(Rectangle.RIGHT);
                    t3c3 = getPdfPCell(new Phrase(getDisplayString(isNewAuthorized, true),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    if(nvcomments != null){
                        t3c4 = getPdfPCell(new Phrase(nvcomments,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    }else if(isNewAuthorized && nvcomments == null){
                        t3c4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.SystemComments"),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    }else{
                        t3c4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.NotAvailable"),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    }
                    table3.addCell( t3c1);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c2);
                    table3.addCell( t3c3);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c4);
                    
                    document.add(table3);
                    document.add(getDummyTable());
                    document.add(getDummyTable());                    
                    String changeDiff = System.getProperty("INCLUDE_CONFIG_CHANGES_DIFF");
		    // Any value of INCLUDE_CONFIG_CHANGES_DIFF, even an empty one, turns off the
		    // difference section.
		    if(changeDiff == null){  // Add the diff only when INCLUDE_CONFIG_CHANGES_DIFF is not set in System properties.                    
                        header = getPdfPTable(1, 100, 0, 0, 0);
                        header.getDefaultCell().setPadding(25.0f);
                        headcell = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.VersionDifferences"),innerHeaerFont), white, repborder, 0.0f);
                        headcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        headcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        headcell.setBorderWidth(0.0f);headcell.setPaddingTop(8);
                        header.addCell( headcell);
                        imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/login_mid.gif");
                        imgObj.scalePercent(100);
                        headcell = new PdfPCell(imgObj);
                        headcell.setBorderWidth(0.0f);headcell.setVerticalAlignment(Element.ALIGN_TOP);
                        header.addCell(getPdfPCell(new Phrase("",smallTitleFont), white, repborder, 0.0f));
                        document.add(header);

                        // Only files whose format is "Text", in any case, are diffed. Other
                        // formats, including a null format, get a message naming the format
                        // instead.
                        if(!"Text".equalsIgnoreCase(file_format)) {
                            PdfPTable table_nonText = getPdfPTable(1,98,0,0,0);
                            int[] tnt_w = {98};
                            table_nonText.setWidths(tnt_w);
                            table_nonText.setHorizontalAlignment(Element.ALIGN_CENTER);
                            PdfPCell tnt_c1 = getPdfPCell(new Phrase("\n"+MessageFormat.format(NmsUtil.GetString("ncm.DevicePollerTask.diffReport.nonTextFile"), file_format)+"\n\n", f0), repinnertitlebg, innerBody, 0.05f, 4.0f);
                            table_nonText.addCell(tnt_c1);
                            document.add(table_nonText);
                        }
                        else {
                            Map resourceMap = new HashMap();
                            // Both sides of the diff come from the same device, so the same
                            // resource id is passed twice.
                            resourceMap.put("resourceId_1",resourceId);
                            resourceMap.put("resourceId_2",resourceId);

                            // The older contents are passed first, so firstFile and firstDiff
                            // describe the previous version and secondFile and secondDiff describe
                            // the newer one.
                            HashMap diff =VersionUtils.getDiff(orgContents,modContents,deviceType,deviceType,resourceMap);
                            diff=VersionUtils.getContextSpecificDiff(diff,deviceType);
                            Vector originalContents = (Vector)diff.get("firstFile");
                            Vector modifiedContents = (Vector)diff.get("secondFile");
                            Vector firstDiff = (Vector)diff.get("firstDiff");
                            Vector secondDiff = (Vector)diff.get("secondDiff");
                            Vector showStatus = (Vector)diff.get("showStatus");

                            PdfPTable table4 = getPdfPTable(3, 98, 0, 0, 0);
                            // A narrow line-number column and two equal content columns, 6+47+47
                            // out of 100.
                            int[] t4w = {6,47,47};
                            table4.setWidths(t4w);
                            table4.getDefaultCell().setPadding(25.0f);
                            table4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            String oldver = NmsUtil.GetString("ncm.ReportPdfUtil.Version-")+prevVersion;
                            String newver = NmsUtil.GetString("ncm.ReportPdfUtil.Version-")+newVersion;
                            PdfPCell t4c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Line"),smallTitleFont), repinnertitlebg, innerBody, 0.5f, 4.0f);
                            PdfPCell t4c2 = getPdfPCell(new Phrase(oldver,smallTitleFont), repinnertitlebg, innerBody, 0.5f, 4.0f);
                            PdfPCell t4c3 = getPdfPCell(new Phrase(newver,smallTitleFont), repinnertitlebg, innerBody, 0.5f, 4.0f);
                            t4c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t4c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t4c3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(t4c1);
                            table4.addCell(t4c2);
                            table4.addCell(t4c3);
                            String showData = null;
                            // All five diff vectors are indexed by the same j. Only entries whose
                            // status string is longer than 2 characters are printed.
                            for(int j=0; j<showStatus.size(); j++){
                                showData = (String)showStatus.get(j);
                                if(showData.length()>2){
                                    String value1 = (String)firstDiff.elementAt(j);
                                    Color c1Color = getBackgroundColor(value1);
                                    String value2 = (String)secondDiff.elementAt(j);
                                    Color c2Color = getBackgroundColor(value2);
                                    String c1content = (String)originalContents.elementAt(j);
                                    String c2content = (String)modifiedContents.elementAt(j);
                                    // Line numbers are 1-based positions in the diff vectors. For
                                    // example, j = 0 prints "1".
                                    String lineno = String.valueOf(j+1);
                                    PdfPCell t4cz = getPdfPCell(new Phrase(lineno, f1), white, innerBody, 0.5f, 3.0f);
                                    PdfPCell t4cx = getPdfPCell(new Phrase(c1content, f0), c1Color, innerBody, 0.5f, 3.0f);
                                    PdfPCell t4cy = getPdfPCell(new Phrase(c2content, f0), c2Color, innerBody, 0.5f, 3.0f);
                                    table4.addCell( t4cz);
                                    table4.addCell(t4cx);
                                    table4.addCell(t4cy);
                                }
                            }

                            document.add(table4);
                        }
                    }
                    // Spacer tables separate one version pair from the next.
                    document.add(getDummyTable());document.add(getDummyTable());
                } // while itr for version
            }
        }
        
        // The no-data message is empty whenever at least one version pair was rendered.
        String nodatamessage  = containsData ? "" : NmsUtil.GetString("ncm.ReportPdfUtil.DevicesWithConfiguration");
        document.add(getBottomTable(nodatamessage));
        timeTaken = System.currentTimeMillis() - startTime;
        logger.log(Level.FINEST, "Time taken to create ConfigChangesReport PDF is "+timeTaken+" ms");
        document.add(getBottomTable(nodatamessage));
       
    }

    public void getScheduleConfChangeTrendReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.ConfigurationChangeTrendReport"));
        PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, true);
        document.add(infoTable);
        document.add(getDummyTable());
        getConfigChangesReportTablePdf(document, request);
        document.add(getDummyTable());
        endPDFDoc(document, request);
    }

    private BufferedImage createStackedBarChartImage(JSONArray data, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();

        // Enable anti-aliasing
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int margin = 60;
        int barSpacing = 20;
        int maxBarHeight = height - 2 * margin;
        // Each date gets an equal slot across the plot area; with width 725 and 6 dates this is
        // (725 - 120 - 20) / 6 = 97 pixels. An empty array divides by zero here, so callers must
        // pass at least one date.
        int barWidth = (width - 2 * margin - barSpacing) / data.length();

        java.awt.Font labelFont = new java.awt.Font("Arial", java.awt.Font.PLAIN, 10);
        g2d.setFont(labelFont);
        FontMetrics fm = g2d.getFontMetrics();

        double maxValue = 0.0;

        //find the maximum Y axis value
        for (int i = 0; i < data.length(); i++) {
            JSONObject dateObject = data.getJSONObject(i);
            // Each array element is a single-key object mapping a date label to its segments; only
            // the first key is read.
            String date = (String) dateObject.keys().next();
            JSONArray values = dateObject.getJSONArray(date);
            double categoryTotal = 0.0;

            for (int j = 0; j < values.length(); j++) {
                categoryTotal += values.getJSONObject(j).getDouble("value");
            }

            if (categoryTotal > maxValue) {
                maxValue = categoryTotal;
            }
        }

        // Draw Y-axis labels and lines
        g2d.setColor(Color.BLACK);
        g2d.drawLine(margin, height - margin, margin, margin); // Y-axis line
        g2d.drawLine(margin, height - margin, width - margin, height - margin); // X-axis line

        int yIncrement = 2;
        // Ticks every 2 units from 0 up to the largest stacked total. If maxValue is 0 (no changes
        // on any date), the loop still runs once with i = 0 and 0/0.0 gives NaN, which the int
        // cast turns into 0, so the single label lands at the top margin rather than the axis.
        for (int i = 0; i <= maxValue; i += yIncrement) {
            int y = height - margin - (int) ((i / maxValue) * maxBarHeight);
            String label = String.format("%d", i);
            g2d.setColor(Color.BLACK);
            g2d.drawString(label, margin - fm.stringWidth(label) - 10, y + fm.getAscent() / 2);
            g2d.drawLine(margin - 5, y, margin, y);
        }

        int x = margin + barSpacing;

        // draw bars
        for (int i = 0; i < data.length(); i++) {
            JSONObject dateObject = data.getJSONObject(i);
            String date = (String) dateObject.keys().next();
            JSONArray values = dateObject.getJSONArray(date);
            int currentHeight = height - margin;

            for (int j = 0; j < values.length(); j++) {
                JSONObject valueObj = values.getJSONObject(j);
                double value = valueObj.getDouble("value");
                // Segment height is scaled against the tallest stacked total, so the tallest
                // column fills exactly maxBarHeight (280 - 120 = 160 pixels at the size used by
                // the trend graph).
                int barHeight = (int) ((value / maxValue) * maxBarHeight);

                // The "color" entry must hold a java.awt.Color object, not a string, because it is
                // cast directly.
                Color color = (Color) valueObj.get("color");
                g2d.setColor(color);
                // The width is reduced by 10 so adjacent bars in the same slot layout do not
                // touch.
                g2d.fillRect(x, currentHeight - barHeight, barWidth - 10, barHeight); // Subtract 10 to create space

                // Draw bar border lines
                g2d.setColor(Color.BLACK);
                g2d.drawRect(x, currentHeight - barHeight, barWidth - 10, barHeight);

                // Each segment is stacked on top of the previous one, so segment order in the
                // array is bottom-to-top order.
                currentHeight -= barHeight;
            }

            // Draw X-axis labels rotated
            int dateLabelWidth = fm.stringWidth(date);
            // The transform is saved and restored so the rotation for one date label does not
            // carry over to the next bar or label.
            AffineTransform orig = g2d.getTransform();
            // Moves the origin to the centre of the bar slot, 30 pixels below the X axis, then
            // rotates so long date labels fit under narrow bars.
            g2d.translate(x + barWidth / 2.0, height - margin + 30);
            g2d.rotate(Math.toRadians(70)); // Rotate 70 degrees
            g2d.drawString(date, -dateLabelWidth / 2, 0);
            g2d.setTransform(orig);

            x += barWidth + barSpacing;
        }

        g2d.dispose();
        return image;
    }

    /**
     * Returns a PdfPTable when trend data exists, otherwise a Paragraph, so callers must add the
     * result as a generic element.
     */
    private Object getConfigChangeTrendBarGraph(HttpServletRequest request) throws Exception {
        Criteria resCriteria = getResourceCriteriaFromRequest(request);
        Criteria timeCriteria = getTimeCriteriaOfScheduleReport(request);

        ReportUtil reportUtil = ReportUtil.getInstance();
        HashMap configChangeTrendMap = new HashMap();

        try {
            LinkedHashMap dateMap = reportUtil.getConfigChangeTrendMap(resCriteria, timeCriteria);
            // With no trend data no table is built, and the method falls through to the text
            // paragraph at the end.
            if (dateMap != null && !dateMap.isEmpty()) {
                JSONArray dateJsonArr = new JSONArray();
                Iterator itr = dateMap.keySet().iterator();
                while (itr.hasNext()) {
                    JSONObject dateJsonObj = new JSONObject();
                    JSONArray jsonArr = new JSONArray();

                    String date = (String) itr.next();

                    HashMap changesMap = (HashMap) dateMap.get(date);
                    // These casts expect Integer values under the "Authorized" and "Unauthorized"
                    // keys; a missing key stores a null value.
                    Integer authorizedChanges = (Integer) changesMap.get("Authorized");
                    Integer unAuthorizedChanges = (Integer) changesMap.get("Unauthorized");

                    String authChange_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Auth_Changes");
                    String unAuthChange_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Unauth_changes");

                    JSONObject authorizedJsonObj = new JSONObject();
                    authorizedJsonObj.put("value", authorizedChanges);
                    authorizedJsonObj.put("label", authChange_disp);
                    authorizedJsonObj.put("color", new Color(0x68BE51));

                    JSONObject unauthorizedJsonObj = new JSONObject();
                    unauthorizedJsonObj.put("value", unAuthorizedChanges);
                    unauthorizedJsonObj.put("label", authChange_disp);
                    unauthorizedJsonObj.put("color", new Color(0xFF0000));

                    jsonArr.put(authorizedJsonObj);
                    jsonArr.put(unauthorizedJsonObj);
                    dateJsonObj.put(date, jsonArr);
                    dateJsonArr.put(dateJsonObj);
                }

                PdfPTable table = new PdfPTable(1);
                table.getDefaultCell().setPadding(4f);
                table.setWidthPercentage(100);

                PdfPCell cell = null;

                cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ConfigurationChangeTrendSnapshot"), flt), repbg, repborder, 0.5f, 4);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table.addCell(cell);

                // The chart is rendered at 725x280 and later scaled to 70%, giving roughly 508x196
                // points in the PDF.
                BufferedImage image = createStackedBarChartImage(dateJsonArr, 725, 280);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageIO.write(image, "png", baos);

                Image imgObj = Image.getInstance(baos.toByteArray());
                imgObj.scalePercent(70);
                cell = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), white, repborder, 0.5f, 4);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                // The top border is left off so the image cell joins the header cell above it into
                // one boxed panel.
                cell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);
                table.addCell(cell);

                return table;
            }
        } catch (Exception e) {
            logger.log(Level.FINE, "==========Exception in creating Config Change Trend Pdf Report===========\n {0}", e);
            e.printStackTrace();
        }

        return new Paragraph(" " + NmsUtil.GetString("ncm.ReportPdfUtil.ConfigurationChangeTrendData"));
    }

    public void getSchedulecomplianceReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        startPDFDoc(document, request, NmsUtil.GetString("jsp.compliance.PolicyComplianceReport.ComplianceReport"));
        Object deviceCompliancetable = getDeviceGroupComplianceReportPdf(document, request);
        document.add(getDummyTable());
        endPDFDoc(document, request);
    }

    /**
     * Builds the device-group compliance report into the given document: report details, optional
     * chart, device lists by status, then per-device or per-policy details. Any exception is
     * logged and the bottom table is still returned, so a failure can leave the document partly
     * written.
     */
    public Object getDeviceGroupComplianceReportPdf(Document document, HttpServletRequest request) throws Exception {
        try {

            PdfPTable maintable = getPdfPTable(1, 100, 0, 0, 0);
            maintable.getDefaultCell().setPadding(4);
            maintable.setWidthPercentage(100);
            Long dgId = null;
            String policySearch = ComplianceUtil.dgReportPolicySearch;
            String ruleSearch = ComplianceUtil.dgReportRuleSearch;
            // Any value other than "device" switches the details section to the per-policy layout.
            String sysProp = System.getProperty("ncm.ComplianceScheduleReport.device_or_policy", "device");
            boolean isDeviceTab = sysProp.equals("device");
            Long scheduleId = (Long) request.getAttribute("SCHEDULE_ID");
            String repCrit = null;
            if (scheduleId != null) {
                DataObject repCri = ComplianceUtil.getInstance().getReportCriteria(scheduleId);
                if (!repCri.isEmpty()) {
                    repCrit = repCri.getFirstValue("NCMComplianceReportCri", "REPORT_CRITERIA").toString();
                }
            }
            // Unscheduled runs, or schedules with no stored criteria, fall back to ALL_RULES,
            // which enables all three device lists below.
            if (repCrit == null) {
                repCrit = "ALL_RULES";
            }

            PdfPCell mainTableCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), innerTableHeader, innerBody,
                    0.5f);
            mainTableCell.setPadding(4);
            maintable.addCell(mainTableCell);
            PdfPTable table = getPdfPTable(2, 100, 0, 0, 0);
            int[] iw = {20, 80};
            table.setWidths(iw);
            List resIds = new ArrayList();
            // DEVICE_GROUP_ID wins when present and non-empty; otherwise DG_ID is used, which may
            // be null and sends control to the non-group branch.
            String dgIdParam = request.getParameter("DEVICE_GROUP_ID")!= null && !"".equals(request.getParameter("DEVICE_GROUP_ID"))?request.getParameter("DEVICE_GROUP_ID"):request.getParameter("DG_ID");
            if (dgIdParam != null) {

                // A non-numeric parameter throws NumberFormatException here, which the outer catch
                // swallows before anything is added to the document.
                dgId = new Long(dgIdParam);
                String dgName = NCMClientUtil.getInstance().getDeviceGroupName(dgId);
                Long loginID = getLoginId(request);
                List resourceIdList = getDeviceListForDGReport(loginID, dgId);
                // The message is empty unless the list is empty, so the associated-devices cell
                // shows either names or the message, never both.
                String noResourceMessage = resourceIdList.size() == 0 ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDevicesFoundDeviceGroup") : "";
                List resourceNamesList = NCMCredentialUtil.getInstance().getResourceNames(resourceIdList);
                String resourceNames = "";
                for (int i = 0; i < resourceNamesList.size(); i++) {
                    // Separator goes after every name but the last, e.g. three names give "a,  b,
                    // c".
                    String comma = (i == resourceNamesList.size() - 1) ? "" : ",  ";
                    resourceNames += (String) resourceNamesList.get(i) + comma;
                }
                String assvalue = resourceNames + noResourceMessage;
                PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ForDeviceGroup") + " :", f1), white, white, 0.5f);
                dn_key.setVerticalAlignment(Element.ALIGN_TOP);
                PdfPCell dn_val = getPdfPCell(new Phrase(dgName, f1), white, white, 0.5f);
                PdfPCell ass_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.AssociatedDevices") + " :", f1), white, white, 0.5f);
                ass_key.setVerticalAlignment(Element.ALIGN_TOP);
                PdfPCell ass_val = getPdfPCell(new Phrase(assvalue, f1), white, white, 0.5f);

                PdfPCell rep_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportCriteria") + " :", f1), white, white, 0.5f);
                PdfPCell rep_val = getPdfPCell(new Phrase(getReportingOptions(repCrit, isDeviceTab), f1), white, white, 0.5f);
                rep_key.setVerticalAlignment(Element.ALIGN_TOP);
                table.addCell(dn_key);
                table.addCell(dn_val);
                table.addCell(ass_key);
                table.addCell(ass_val);
                table.addCell(rep_key);
                table.addCell(rep_val);
                if (resourceIdList.size() == 0) {
                    maintable.addCell(getPdfPCell(table, white, innerBody, 0.5f));
                    maintable.addCell(getDummyTable());
                    document.add(maintable);
                    // With no devices in the group only the details table is written; the returned
                    // empty cell means nothing more is added by this method.
                    return getPdfPCell(new Phrase(""), white, white, 0f);
                } else {
                    resIds.addAll(resourceIdList);
                }

            } else {
                List resourceIds = (List) request.getAttribute("RESOURCEID_LIST");

                addDGReportInfoTable(request, table);
                PdfPCell rep_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportCriteria") + " :", f1), white, white, 0.5f);
                PdfPCell rep_val = getPdfPCell(new Phrase(getReportingOptions(repCrit, isDeviceTab), f1), white, white, 0.5f);
                rep_key.setVerticalAlignment(Element.ALIGN_TOP);
                table.addCell(rep_key);
                table.addCell(rep_val);
                if (request.getParameter("CUSTOMIZE_DATA_VIEWNAME") != null && request.getParameter("CUSTOMIZE_DATA_VIEWNAME").equalsIgnoreCase("NCMCompCheckSchReportView")) {
                    // For this view a missing RESOURCEID_LIST falls back to the single DEVICE_ID
                    // parameter; if that parsing fails resourceIds stays null and addAll throws,
                    // aborting the report through the outer catch.
                    if (resourceIds == null) {
                        try {
                            Long resId = new Long(request.getParameter("DEVICE_ID"));
                            resourceIds = new ArrayList();
                            resourceIds.add(resId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    resIds.addAll(resourceIds);
                } else {
                    resIds.addAll(getDeviceListForReport(request));
                }
                // Called for its effect on the request before the details section reads compliance
                // data from it.
                ComplianceClientUtil.getInstance().getCompSummaryForMulDevices(request, RESTApiQueryUtil.getInstance().getAslongArray(resIds));
            }

            maintable.addCell(getPdfPCell(table, white, innerBody, 0.5f));
            maintable.addCell(getDummyTable());
            document.add(maintable);

            if (!NCMReportsQueryUtil.isChartDisabled()) {
                // a table with the chart, or a paragraph when none of the devices has compliance data
                Element detailedTable = (Element) getDGroupComplianceReportGraph(document, request);
                document.add(detailedTable);
                document.add(getDummyTable());
            }
            // Devices - Compliant, Violation, DataNA - lists
            try {
                document.add(getHeaderTable(NmsUtil.GetString("jsp.compliance.PolicyDeviceAssociation.Devices")));
                // Criteria strings are matched by substring: compliant list unless violated-only,
                // violation list unless compliant-only, data-not-available list only for
                // ALL_RULES.
                if (!repCrit.contains("VIOLATED_RULES_ONLY")) {
                    PdfPTable compliantDeviceList = getDeviceListForComplianceReport(resIds, "Compliant");
                    document.add(compliantDeviceList);
                    document.add(getDummyTable());
                }
                if (!repCrit.contains("COMPLIANT_RULES_ONLY")) {
                    PdfPTable violatedDeviceList = getDeviceListForComplianceReport(resIds, "Violation");
                    document.add(violatedDeviceList);
                    document.add(getDummyTable());
                }
                if (repCrit.contains("ALL_RULES")) {
                    PdfPTable dataNotAvailableDeviceList = getDeviceListForComplianceReport(resIds, "DataNA");
                    document.add(dataNotAvailableDeviceList);
                    document.add(getDummyTable());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Detailed Policy Information of Resources
            document.add(getHeaderTable(NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceDetails")));
            if (isDeviceTab) {

                DataObject dObj = ComplianceClientUtil.getInstance().getDataForDGComplianceReportPdf(request);
                ArrayList tableList = new ArrayList();
                tableList.add("NCMResource");
                tableList.add("NCMResourceCompStatus");
                tableList.add("NCMResourcePolicyMap");
                tableList.add("NCMCompliancePolicy");
                tableList.add("NCMResourceRGroupMap");
                tableList.add("NCMResourceRuleMap");
                tableList.add("NCMCompRuleGroup");
                tableList.add("NCMComplianceRule");
                ArrayList tableList1 = new ArrayList();
                tableList1.add("NCMResourcePolicyMap");
                tableList1.add("NCMResourceRGroupMap");
                tableList1.add("NCMResourceRuleMap");
                tableList1.add("NCMCompRuleGroup");
                tableList1.add("NCMComplianceRule");
                // One block per resource row; the related rows for each resource are pulled as a
                // sub data object using the table list above.
                Iterator resRows = dObj.getRows("NCMResource");
                while (resRows.hasNext()) {
                    Row resRow = (Row) resRows.next();
                    String resourceID = (String) resRow.get("RESOURCENAME");
                    PdfPTable resTable1 = getPdfPTable(1, 100, 15, 4, 0);
                    resTable1.getDefaultCell().setPadding(25);
                    String inHeaderInfo = "Host Name" + " : " + resourceID;
                    PdfPCell innerHeadCell = getPdfPCell(new Phrase(inHeaderInfo, flt), innerTableHeader, repborderl, 0f, 4f);
                    innerHeadCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    innerHeadCell.setNoWrap(true);
                    resTable1.addCell(innerHeadCell);
                    // No status row means the device was never checked, so a data-not-available
                    // block is written and its policy details are skipped.
                    Row resCompRow = dObj.getRow("NCMResourceCompStatus", resRow);
                    if (resCompRow == null) {
                        PdfPCell dataNotAvaCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.DataNotAvailable"), f1), innerBody,
                                repborderl, 0f, 4f);
                        resTable1.addCell(dataNotAvaCell);
                        document.add(resTable1);
                        document.add(getDummyTable());
                        continue;
                    }
                    // Assumes a status row always carries LAST_CHECKED_TIME; a null value throws
                    // and ends the report.
                    Timestamp lastCheckTime = (Timestamp) resCompRow.get("LAST_CHECKED_TIME");
                    String lastCheckedAt = NCMClientUtil.getInstance().getFormatedDateString(lastCheckTime.getTime());
                    Font statusFont = compliantGreenFont;
                    String compStatusDisplay = (String) resCompRow.get("COMPLIANCE_STATUS");
                    // Only the exact status "Violation" is shown in red; every other status uses
                    // the green font.
                    if (compStatusDisplay.equals("Violation")) {
                        statusFont = violationRedFont;
                    }
                    PdfPTable resTable2 = getPdfPTable(4, 100, 0, 0, 0);
                    int[] t2w = {20, 35, 20, 25};
                    resTable2.setWidths(t2w);
                    resTable2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    Phrase statusPh = new Phrase(compStatusDisplay, statusFont);
                    // Inserts the separator before the status text while keeping it in the plain
                    // small font.
                    statusPh.add(0, new Chunk(" : ", f0));
                    PdfPCell rest2c1 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.ComplianceStatus") + " ", f0), innerBody, repborderl, 0f, 4f);
                    PdfPCell rest2c2 = getPdfPCell(statusPh, innerBody, repborderl, 0f, 4f);
                    PdfPCell rest2c3 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.LastCheckRunAt"), f0), innerBody, repborderl, 0f, 4f);
                    PdfPCell rest2c4 = getPdfPCell(new Phrase(" : " + lastCheckedAt, f0), innerBody, repborderl, 0f, 4f);
                    rest2c1.setBorder(Rectangle.LEFT);
                    rest2c4.setBorder(Rectangle.RIGHT);
                    resTable2.addCell(rest2c1);
                    resTable2.addCell(rest2c2);
                    resTable2.addCell(rest2c3);
                    resTable2.addCell(rest2c4);
                    PdfPCell cell = new PdfPCell(resTable2);
                    // Nested row table spans the header cell's width in the single-column outer
                    // table.
                    cell.setColspan(2);
                    resTable1.addCell(cell);
                    document.add(resTable1);
                    DataObject subDO = dObj.getDataObject(tableList, resRow);
                    addDevicePolicyDetails(subDO, tableList1, document, 98, 96, repCrit);
                    document.add(getDummyTable());
                }
            } else {
                // Shared filler cell reused for every policy row to pad the description line to
                // four columns.
                PdfPCell emptyCell = getPdfPCell(new Phrase(" ", f0), innerBody, repborderl, 0.5f, 4f);
                emptyCell.setColspan(2);
                emptyCell.setBorder(Rectangle.RIGHT);
                Criteria cri = null;
                BackupConfigUtil bCU = new BackupConfigUtil();
                // The default group covers every device, so no policy-ID filter is applied for it,
                // nor when no group ID was given.
                Long defaultDGId = bCU.getDeviceGroupId("All Devices Group"); //NO I18N
                if (dgId != null && !dgId.equals(defaultDGId)) {
                    Long[] policyIds = null;
                    HashMap map = ComplianceUtil.getInstance().getPolicyNamesAssociatedToDG(dgId);
                    if (map != null && map.size() > 0) {
                        policyIds = new Long[map.size()];
                        int i = 0;
                        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                            String policyIdStr = (String) it.next();
                            Long policyId = new Long(policyIdStr);
                            policyIds[i] = policyId;
                            i++;
                        }
                    }
                    // With associated policies the criteria matches the ID array; with none,
                    // comparator 0 is used with a null value.
                    int comparator = policyIds != null ? 8 : 0;
                    cri = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), policyIds, comparator);
                }
                if (policySearch != null) {
                    // Wildcards on both sides make this a contains-style name match; it is ANDed
                    // onto any ID filter.
                    Criteria searchCri = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"), "*" + policySearch + "*", 2);
                    cri = (cri == null) ? searchCri : cri.and(searchCri);
                }
                DataObject dobj = ComplianceUtil.getInstance().getAllAvailablePolicies();
                // With no policies at all the method ends early with the no-associated-policy
                // table.
                if (dobj.isEmpty()) {
                    return getBottomTable(NmsUtil.GetString("ncm.etm.NoDGAssociatedPolicy"));
                }
                Iterator it = dobj.getRows("NCMCompliancePolicy", cri);
                while (it.hasNext()) {
                    Row row = (Row) it.next();
                    long policyId = (Long) row.get("COMPPOLICY_ID");
                    String policyName = (String) row.get("COMPPOLICY_NAME");
                    String policyDescr = (String) row.get("DESCRIPTION");
                    String configType = (String) row.get("CONFIG_TYPE");
                    String compCri = (String) row.get("COMPLIANCE_CRITERIA");
                    // Only ANY_FAILURE maps to "any rule violated"; every other value is shown as
                    // the critical-only text.
                    if (compCri.equals("ANY_FAILURE")) {
                        compCri = NmsUtil.GetString("ncm.ReportPdfUtil.AnyRuleIsViolated");
                    } else {
                        compCri = NmsUtil.GetString("ncm.ReportPdfUtil.OnlyIfACritical");
                    }

                    //bg-layer
                    PdfPTable table1 = getPdfPTable(1, 100, 0, 4, 0);
                    table1.getDefaultCell().setPadding(25);
                    String inHeaderInfo = NmsUtil.GetString("jsp.commonstr.PolicyName") + " : " + policyName;
                    PdfPCell innerHeadCell = getPdfPCell(new Phrase(inHeaderInfo, flt), innerTableHeader, repborderl, 0f, 4f);
                    innerHeadCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    innerHeadCell.setNoWrap(true);
                    table1.addCell(innerHeadCell);

                    PdfPTable table2 = getPdfPTable(4, 100, 0, 0, 0);
                    int[] t2w = {20, 35, 20, 25};
                    table2.setWidths(t2w);
                    table2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    PdfPCell t2c1 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.Description") + " ", f0), innerBody, repborderl, 0f, 4f);
                    t2c1.setBorder(Rectangle.LEFT);

                    PdfPCell t2c2 = getPdfPCell(new Phrase(" : " + policyDescr, f0), innerBody, repborderl, 0f, 4f);
                    PdfPCell t2c3 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.ConfigType") + " ", f0), innerBody, repborderl, 0f, 4f);
                    t2c3.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
                    t2c3.setPaddingBottom(6f);
                    PdfPCell t2c4 = getPdfPCell(new Phrase(" : " + configType, f0), innerBody, repborderl, 0f, 4f);
                    t2c4.setBorder(Rectangle.BOTTOM);
                    t2c4.setPaddingBottom(6f);
                    PdfPCell t2c5 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.ViolationCriteria"), f0), innerBody, repborderl, 0f, 4f);
                    t2c5.setBorder(Rectangle.BOTTOM);
                    t2c5.setPaddingBottom(6f);
                    PdfPCell t2c6 = getPdfPCell(new Phrase(" : " + compCri, f0), innerBody, repborderl, 0f, 4f);
                    t2c6.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    t2c6.setPaddingBottom(6f);

                    table2.addCell(t2c1);
                    table2.addCell(t2c2);

                    table2.addCell(emptyCell);
                    table2.addCell(t2c3);
                    table2.addCell(t2c4);
                    table2.addCell(t2c5);
                    table2.addCell(t2c6);

                    PdfPCell cell = new PdfPCell(table2);
                    cell.setColspan(2);
                    table1.addCell(cell);
                    document.add(table1);
                    document.add(getDummyTable());
                    // The same request data is fetched again for every policy in the loop.
                    DataObject resRuleStatusDO = ComplianceClientUtil.getInstance().getDataForDGComplianceReportPdf(request);
                    insertRulesReportOfPolicy(policyId, ruleSearch, document, request, resRuleStatusDO);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            logger.log(Level.ALL, "====================Exception in generating PDF for Compliance Schedule============ {0}", e);
        }
        // Reached both after a full report and after a caught exception, so callers get the same
        // bottom table either way.
        return getBottomTable(NmsUtil.GetString("ncm.etm.NoDGAssociatedPolicy"));
    }

    /**
     * Builds a half-width, one-column table listing devices with the given status ("Compliant",
     * "Violation" or "DataNA"). Any other status is treated like Violation.
     */
    private PdfPTable getDeviceListForComplianceReport(List resIds, String status) throws Exception {
        List<String> resList = ComplianceUtil.getInstance().getDeviceListForStatus(resIds, status);
        PdfPTable table = getPdfPTable(1, 100, 0, 0, 0);
        table.setWidths(new int[]{1});
        table.getDefaultCell().setPadding(4);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(50.0f);
        String header = "jsp.commonstr.DevicesWithViolations";
        Font capFont = new Font(font, 9, Font.BOLD, new Color(0xFF3F3F));
        if (status.equals("Compliant")) {
            header = "jsp.commonstr.CompliantDevices";
            capFont = new Font(font, 9, Font.BOLD, new Color(0x68BE51));
        } else if (status.equals("DataNA")) {
            header = "jsp.commonstr.ComplianceData";
            capFont = new Font(font, 9, Font.BOLD, new Color(0xB1B1B1));
        }
        Anchor anchor = new Anchor(NmsUtil.GetString(header), capFont);
        // Named anchor so the list can be targeted by in-document links using the status string.
        anchor.setName(status);

        PdfPCell headerText = getPdfPCell(anchor, Color.WHITE, Color.WHITE, 0f);
        headerText.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(headerText);
        PdfPCell tableHeader = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.PolicyDeviceAssociation.DeviceName"), f0),
                repinnertitlebg, innerBody, 0.5f, 4f);
        tableHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(tableHeader);
        Font f = violationSmallFont;
        // Repeats the status check to choose the small row font; reassigning header here has no
        // further effect.
        if (status.equals("Compliant")) {
            header = "jsp.commonstr.CompliantDevices";
            f = compliantSmallFont;
        } else if (status.equals("DataNA")) {
            header = "jsp.commonstr.ComplianceData";
            f = datanotavailSmallFont;
        }
        // An empty result still yields a table, with one data-not-available row in the status
        // colour.
        if (resList.size() == 0) {
            PdfPCell dataNotAvailable = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.console.DGCompliancePieGraphReport.DataNotAvailable"), f), white, innerBody, 0.5f, 4f);
            dataNotAvailable.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(dataNotAvailable);
        } else {
            for (String resName : resList) {
                PdfPCell dataNotAvailable = getPdfPCell(new Phrase(resName, f), white, innerBody, 0.5f, 4f);
                dataNotAvailable.setHorizontalAlignment(Element.ALIGN_LEFT);
                table.addCell(dataNotAvailable);
            }
        }
        return table;
    }

	/**
	 * Maps a report criteria key to its localized label. isDeviceTab picks the per-device rule
	 * wording; otherwise the device-group wording is used. Unknown keys fall back to the "all"
	 * label in both branches, and a null selOption throws NullPointerException.
	 */
	private static String getReportingOptions(String selOption, boolean isDeviceTab) throws Exception {
		if (isDeviceTab) {
			if (selOption.equals("COMPLIANT_RULES_ONLY")) {
				return NmsUtil.GetString("ncm.ReportPdfUtil.AllCompliantRules");
			} else if (selOption.equals("VIOLATED_RULES_ONLY")) {
				return NmsUtil.GetString("ncm.ReportPdfUtil.AllViolatedRules");
			} else {
				return NmsUtil.GetString("ncm.ReportPdfUtil.AllRules");
			}
		} else {
			if (selOption.equals("VIOLATED_RULES_ONLY")) {
				return NmsUtil.GetString("jsp.commonstr.ViolationDevices");
			} else if (selOption.equals("COMPLIANT_RULES_ONLY")) {
				return NmsUtil.GetString("jsp.commonstr.CompliantDevices");
			} else if (selOption.equals("DATA_NOT_AVAIL")) {
				return NmsUtil.GetString("jsp.commonstr.DataNotAvail");
			} else if (selOption.equals("ALL_RULES")) {
				return NmsUtil.GetString("jsp.commonstr.AllDevices");
			} else {
				return NmsUtil.GetString("jsp.commonstr.AllDevices");
			}
		}
	}

	/**
	 * Builds the compliance snapshot: a two-column table with a legend of counts on the left (60%)
	 * and a pie chart on the right (40%). Returns a PdfPTable when any device has a status,
	 * otherwise a plain Paragraph, which is why the return type is Object.
	 */
	public Object getDGroupComplianceReportGraph(Document document, HttpServletRequest request) throws Exception {
		int compliantCount = 0;
		int violationCount = 0;
		int dataNotAvailable = 0;
		String compliantStr = (String) request.getAttribute("COMPLIANT_DEVICE_COUNT");
		// The counts are read from request attributes. They are computed into the request only
		// when missing, so a caller that already set them avoids a second lookup.
		if (compliantStr == null) {
			ComplianceClientUtil.getInstance().setDGCompCountSummaryInReq(request);
		}
		// Re-read after the helper call. All three counts must be numeric strings by now: a null
		// or non-numeric value makes Integer.valueOf throw.
		compliantStr = (String) request.getAttribute("COMPLIANT_DEVICE_COUNT");
		compliantCount = Integer.valueOf(compliantStr);
		violationCount = Integer.valueOf((String) request.getAttribute("VIOLATION_DEVICE_COUNT"));
		dataNotAvailable = Integer.valueOf((String) request.getAttribute("DATANOTAVA_DEVICE_COUNT"));
		logger.log(Level.FINEST, "DGDataGraph : Compliant : " + compliantCount + " Violation : " + violationCount + " DataNotAvailable : " + dataNotAvailable);
		int total = dataNotAvailable + compliantCount + violationCount;
		// With no devices in any state, the table and chart are skipped entirely. This also keeps
		// a zero total away from the pie chart.
		if (total > 0) {
			Long repSchId = (Long) request.getAttribute("SCHEDULE_ID");
			String repCrit = null;
			if (repSchId != null) {
				DataObject repCri = ComplianceUtil.getInstance().getReportCriteria(repSchId);
				// With a schedule but no stored criteria row, repCrit stays null and falls back to
				// ALL_RULES below.
				if (!repCri.isEmpty()) {
					repCrit = repCri.getFirstValue("NCMComplianceReportCri", "REPORT_CRITERIA").toString();
				}
			}
			if (repCrit == null) {
				repCrit = "ALL_RULES";
			}

			PdfPTable table = new PdfPTable(2);
			table.setWidths(new int[] { 60, 40 });
			table.getDefaultCell().setPadding(4);
			table.setWidthPercentage(100);
			PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceSnapshot"), flt), innerTableHeader, innerBody, 0.5f);
			cell.setColspan(2);
			// 5 is Element.ALIGN_MIDDLE in this library.
			cell.setVerticalAlignment(5);
			cell.setPadding(4);
			table.addCell(cell);

			PdfPTable innerTable = new PdfPTable(4);
			// Legend row layout: icon, label, colon, count. Every row must add exactly four cells,
			// or later cells shift into the wrong columns.
			innerTable.setWidths(new int[] { 5, 65, 5, 25 });
			Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/conflict_bg.gif");
			imgObj.scalePercent(70);
			PdfPCell icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);

			PdfPCell icell_2 = null;
			// The label becomes an internal link to "#Violation" only when that section can
			// appear. A compliant-only report or a zero count gives plain text, so the link never
			// points at a missing target. contains() is used, so any criteria string holding the
			// key matches.
			if (!(repCrit.contains("COMPLIANT_RULES_ONLY")) && (violationCount > 0)) {
				Anchor anchor = new Anchor(NmsUtil.GetString("jsp.commonstr.DevicesWithViolations"), anchorFont);
				anchor.setReference("#Violation");
				icell_2 = getPdfPCell(anchor, Color.WHITE, Color.WHITE, 0);
			} else {
				icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DevicesWithViolations"), f0), Color.WHITE, Color.WHITE, 0);
			}
			PdfPCell icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
			PdfPCell icell_4 = getPdfPCell(new Phrase(String.valueOf(violationCount), f0), Color.WHITE, Color.WHITE, 0);
			innerTable.addCell(icell_1);
			innerTable.addCell(icell_2);
			innerTable.addCell(icell_3);
			innerTable.addCell(icell_4);

			imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/unchanged_bg.gif");
			imgObj.scalePercent(70);
			icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);
			// Same rule for the compliant link: suppressed for violated-only reports or when no
			// device is compliant.
			if (!(repCrit.contains("VIOLATED_RULES_ONLY")) && (compliantCount > 0)) {
				Anchor anchor = new Anchor(NmsUtil.GetString("jsp.commonstr.CompliantDevices"), anchorFont);
				anchor.setReference("#Compliant");
				icell_2 = getPdfPCell(anchor, Color.WHITE, Color.WHITE, 0);
			} else {
				icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CompliantDevices"), f0), Color.WHITE, Color.WHITE, 0);
			}
			icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
			icell_4 = getPdfPCell(new Phrase(String.valueOf(compliantCount), f0), Color.WHITE, Color.WHITE, 0);
			innerTable.addCell(icell_1);
			innerTable.addCell(icell_2);
			innerTable.addCell(icell_3);
			innerTable.addCell(icell_4);

			imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/changed_bg.gif");
			imgObj.scalePercent(70);
			icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);
			// The data-not-available link is stricter: it appears only for ALL_RULES criteria,
			// since the other filters leave that section out.
			if (repCrit.contains("ALL_RULES") && (dataNotAvailable > 0)) {
				Anchor anchor = new Anchor(NmsUtil.GetString("jsp.commonstr.ComplianceData"), anchorFont);
				anchor.setReference("#DataNA");
				icell_2 = getPdfPCell(anchor, Color.WHITE, Color.WHITE, 0);
			} else {
				icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ComplianceData"), f0), Color.WHITE, Color.WHITE, 0);
			}
			icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
			icell_4 = getPdfPCell(new Phrase(String.valueOf(dataNotAvailable), f0), Color.WHITE, Color.WHITE, 0);
			innerTable.addCell(icell_1);
			innerTable.addCell(icell_2);
			innerTable.addCell(icell_3);
			innerTable.addCell(icell_4);

			cell = getPdfPCell(innerTable, Color.WHITE, innerBody, 0.5f);
			cell.setVerticalAlignment(5);
			// Border bits in this library are TOP=1, BOTTOM=2, LEFT=4, RIGHT=8. 6 is BOTTOM|LEFT,
			// which closes the legend cell on the outer left side.
			cell.setBorder(6);
			table.addCell(cell);

			JSONArray jsonArr = new JSONArray();
			JSONObject compliantJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Compliant"),
					compliantCount, 0x68BE51);
			JSONObject violationJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Violation"),
					violationCount, 0xFF0000);
			JSONObject dataNAJsonObj = getChartData(
					NmsUtil.GetString("ncm.Util.GraphUtil.Data_Not_Available"),
					dataNotAvailable, 0xFFB51E);
			// Slice order here is compliant, violation, data-not-available, which differs from the
			// legend order above. The colours passed in pair each slice with its label.
			jsonArr.put(compliantJsonObj);
			jsonArr.put(violationJsonObj);
			jsonArr.put(dataNAJsonObj);
			// total is passed separately; with counts 3, 1, 0 it is 4, giving slices of 3/4 and
			// 1/4 and an empty third.
			java.awt.Image img = createPieChartImage(jsonArr, total, 150, 100);
			imgObj = Image.getInstance(img, Color.WHITE);
			imgObj.scalePercent(70);
			Chunk chunk = new Chunk(imgObj, 0, 0);
			cell = getPdfPCell(new Phrase(chunk), Color.WHITE, innerBody, 0.5f);
			// 0 is Element.ALIGN_LEFT.
			cell.setHorizontalAlignment(0);
			// 10 is BOTTOM|RIGHT, mirroring the legend cell so the two cells form one box under
			// the header.
			cell.setBorder(10);
			table.addCell(cell);
			return table;
		} else {
			return new Paragraph(NmsUtil.GetString("jsp.commonstr.ComplianceData"));
		}
	}

	/**
	 * Builds the same legend-plus-pie layout for firmware vulnerability severities. countMap must
	 * hold Long values under "Critical", "Important", "Moderate" and "Low". A missing key throws
	 * NullPointerException on unboxing in the sum below.
	 */
	public PdfPTable getFirmVulnReportGraph(Document document, HashMap countMap, String labelName) throws Exception {
		Long critical_count = (Long) countMap.get("Critical");
		Long important_count = (Long) countMap.get("Important");
		Long moderate_count = (Long) countMap.get("Moderate");
		Long low_count = (Long) countMap.get("Low");
		// The long sum is cast to int. A total above Integer.MAX_VALUE would wrap, so counts are
		// assumed to stay small.
		int total = (int) (critical_count + important_count + moderate_count + low_count);

		PdfPTable table = new PdfPTable(2);
		table.setWidths(new int[] { 60, 40 });
		table.getDefaultCell().setPadding(4);
		table.setWidthPercentage(100);
		// Unlike the compliance snapshot, the header text comes from the caller rather than a
		// resource key.
		PdfPCell cell = getPdfPCell(new Phrase(labelName, flt), innerTableHeader, innerBody, 0.5f);
		cell.setColspan(2);
		cell.setVerticalAlignment(5);
		cell.setPadding(4);
		table.addCell(cell);

		PdfPTable innerTable = new PdfPTable(4);
		innerTable.setWidths(new int[] { 5, 65, 5, 25 });
		Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/critical_bg.png");
		imgObj.scalePercent(70);
		PdfPCell icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);
		PdfPCell icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("opu.common.CRITICAL"), f0), Color.WHITE, Color.WHITE, 0);
		PdfPCell icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
		PdfPCell icell_4 = getPdfPCell(new Phrase(String.valueOf(critical_count), f0), Color.WHITE, Color.WHITE, 0);
		innerTable.addCell(icell_1);
		innerTable.addCell(icell_2);
		innerTable.addCell(icell_3);
		innerTable.addCell(icell_4);

		imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/important_bg.png");
        imgObj.scalePercent(70);
        icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);
        // This label is looked up with the bare key "Important", not a dotted resource key like
        // the other rows. The same key is reused for the chart slice so that the legend and chart
        // labels match.
        icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("Important"), f0), Color.WHITE, Color.WHITE, 0);
		icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
		icell_4 = getPdfPCell(new Phrase(String.valueOf(important_count), f0), Color.WHITE, Color.WHITE, 0);
		innerTable.addCell(icell_1);
		innerTable.addCell(icell_2);
		innerTable.addCell(icell_3);
		innerTable.addCell(icell_4);

		imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/moderate_bg.png");
        imgObj.scalePercent(70);
        icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);
        icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.severityModerate"), f0), Color.WHITE, Color.WHITE, 0);
		icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
		icell_4 = getPdfPCell(new Phrase(String.valueOf(moderate_count), f0), Color.WHITE, Color.WHITE, 0);
		innerTable.addCell(icell_1);
		innerTable.addCell(icell_2);
		innerTable.addCell(icell_3);
		innerTable.addCell(icell_4);

		imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/low_bg.png");
        imgObj.scalePercent(70);
        icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);
        icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.severityLow"), f0), Color.WHITE, Color.WHITE, 0);
		icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
		icell_4 = getPdfPCell(new Phrase(String.valueOf(low_count), f0), Color.WHITE, Color.WHITE, 0);
		innerTable.addCell(icell_1);
		innerTable.addCell(icell_2);
		innerTable.addCell(icell_3);
		innerTable.addCell(icell_4);

		cell = getPdfPCell(innerTable, Color.WHITE, innerBody, 0.5f);
		cell.setVerticalAlignment(5);
		cell.setBorder(6);
		table.addCell(cell);

		// Chart slices follow the legend order: critical, important, moderate, low. Keep the two
		// in step when adding a severity.
		JSONArray jsonArr = new JSONArray();
		JSONObject criticalJsonObj = getChartData(
				NmsUtil.GetString("opu.common.CRITICAL"), critical_count.longValue(), 0xFF0000);
		JSONObject importantJsonObj = getChartData(
				(NmsUtil.GetString("Important")),important_count.longValue(), 0xFFB500);
		JSONObject moderateJsonObj = getChartData(
				(NmsUtil.GetString("ncm.firmvuln.severityModerate")),	moderate_count.longValue(), 0xE8DE65);
		JSONObject lowJsonObj = getChartData(
				(NmsUtil.GetString("ncm.firmvuln.severityLow")),low_count.longValue(), 0x8F5AC6);

		jsonArr.put(criticalJsonObj);
		jsonArr.put(importantJsonObj);
		jsonArr.put(moderateJsonObj);
		jsonArr.put(lowJsonObj);
		java.awt.Image img = createPieChartImage(jsonArr, total, 150, 100);
		imgObj = Image.getInstance(img, Color.WHITE);
		imgObj.scalePercent(70);
		Chunk chunk = new Chunk(imgObj, 0, 0);
		cell = getPdfPCell(new Phrase(chunk), Color.WHITE, innerBody, 0.5f);
		cell.setHorizontalAlignment(0);
		cell.setBorder(10);
		table.addCell(cell);

		return table;
	}


    public void addDevicePolicyDetails(DataObject policyDObj, ArrayList tableList, Document document, int policyTabWidth, int detailsTabWidth, String repCrit) throws Exception {
        // One spacer cell instance fills the third and fourth columns of the first and third rows
        // in every policy table; its right border closes the box where no label/value pair sits.
        PdfPCell emptyCell = getPdfPCell(new Phrase(" ", f0), white, innerBody, 0.5f, 4.0f);
        emptyCell.setColspan(2);
        emptyCell.setBorder(Rectangle.RIGHT);
        Iterator policyRows = policyDObj.getRows("NCMResourcePolicyMap");
        while (policyRows.hasNext()) {
            Row policyRow = (Row) policyRows.next();
            Row compPolicyRow = policyDObj.getRow("NCMCompliancePolicy", policyRow);
            String policyName = (String) compPolicyRow.get("COMPPOLICY_NAME");
            String policyDescr = (String) compPolicyRow.get("DESCRIPTION");
            String configType = (String) compPolicyRow.get("CONFIG_TYPE");
            String compCri = (String) compPolicyRow.get("COMPLIANCE_CRITERIA");
            // Any value other than ANY_FAILURE is shown as the critical-only criterion; a null
            // criterion throws here.
            if (compCri.equals("ANY_FAILURE")) {
                compCri = NmsUtil.GetString("ncm.ReportPdfUtil.AnyRuleIsViolated");
            } else {
                compCri = NmsUtil.GetString("ncm.ReportPdfUtil.OnlyIfACritical");
            }
            Font statusFont = compliantGreenFont;
            // Unboxing fails with an exception if COMPLIANCE_STATUS is null.
            boolean compStatus = (Boolean)policyRow.get("COMPLIANCE_STATUS");
            String compStatusDisplay = NmsUtil.GetString("jsp.commonstr.Compliant");
            if(!compStatus) {
                compStatusDisplay = NmsUtil.GetString("jsp.commonstr.Violations");
                statusFont = violationRedFont;
            }
            // Counts are concatenated as-is, so a null column prints as "null", e.g. "Critical- 2
            // Major- 0 Warning- null".
            String vioCount = NmsUtil.GetString("jsp.commonstr.Critical")+"- "+policyRow.get("CRITICAL_COUNT")+" "+NmsUtil.GetString("jsp.commonstr.Major")+"- "+policyRow.get("MAJOR_COUNT")+" "+NmsUtil.GetString("jsp.commonstr.Warning")+"- "+policyRow.get("WARNING_COUNT");
            String succCount = ""+policyRow.get("SUCCESS_COUNT");
            PdfPTable table1 = getPdfPTable(1, 100, 0, 4, 0);
            table1.getDefaultCell().setPadding(25.0f);
            table1.setWidthPercentage(policyTabWidth);
            String inHeaderInfo = NmsUtil.GetString("jsp.commonstr.PolicyName") + " : " + policyName;
            PdfPCell innerHeadCell = getPdfPCell(new Phrase(inHeaderInfo, flt), innerTableHeader, repborderl, 0.0f, 4.0f);
            innerHeadCell.setVerticalAlignment(5);
            innerHeadCell.setNoWrap(true);
            table1.addCell(innerHeadCell);
            // Four columns of 20/35/20/25 percent; twelve cells plus the spacer twice fill exactly
            // four rows, so the addCell order below sets the layout.
            PdfPTable table2 = getPdfPTable(4, 100, 0, 0, 0);
            int[] t2w = {20, 35, 20, 25};
            table2.setWidths(t2w);
            table2.setHorizontalAlignment(1);
            Phrase statusPh = new Phrase(compStatusDisplay, statusFont);
            // Prefixes the separator inside the status phrase so it keeps the plain font while the
            // status text stays colored.
            statusPh.add(0, new Chunk(" : ", f0));
            PdfPCell t2c1 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.Description") + " ", f0), white, innerBody, 0.5f, 4.0f);
            t2c1.setBorder(Rectangle.LEFT);
            PdfPCell t2c2 = getPdfPCell(new Phrase(" : " + policyDescr, f0), white, innerBody, 0.0f, 4.0f);

            PdfPCell t2c3 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.ConfigType") + " ", f0), white, innerBody, 0.5f, 4.0f);
            t2c3.setBorder(Rectangle.LEFT | Rectangle.BOTTOM);
            t2c3.setPaddingBottom(6.0f);
            PdfPCell t2c4 = getPdfPCell(new Phrase(" : " + configType, f0), white, innerBody, 0.5f, 4.0f);
            t2c4.setBorder(Rectangle.BOTTOM);
            t2c4.setPaddingBottom(6.0f);

            PdfPCell t2c5 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.ViolationCriteria"), f0), white, innerBody, 0.5f, 4.0f);
            t2c5.setBorder(Rectangle.BOTTOM);
            t2c5.setPaddingBottom(6.0f);
            PdfPCell t2c6 = getPdfPCell(new Phrase(" : " + compCri, f0), white, innerBody, 0.5f, 4.0f);
            t2c6.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            t2c6.setPaddingBottom(6.0f);

            PdfPCell t2c7 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.ComplianceStatus") + " ", f0), white, innerBody, 0.5f, 4.0f);
            t2c7.setBorder(Rectangle.LEFT);
            PdfPCell t2c8 = getPdfPCell(statusPh, white, innerBody, 0.0f, 4.0f);

            PdfPCell t2c9 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.ViolationRuleCount") + " ", f0), white, innerBody, 0.5f, 4.0f);
            t2c9.setBorder(Rectangle.LEFT | Rectangle.BOTTOM);
            PdfPCell t2c10 = getPdfPCell(new Phrase(" : " + vioCount, f0), white, innerBody, 0.5f, 4.0f);
            t2c10.setBorder(Rectangle.BOTTOM);

            PdfPCell t2c11 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.CompliantRuleCount") + " ", f0), white, innerBody, 0.5f, 4.0f);
            t2c11.setBorder(Rectangle.BOTTOM);
            PdfPCell t2c12 = getPdfPCell(new Phrase(" : " + succCount, f0), white, innerBody, 0.5f, 4.0f);
            t2c12.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            // Row 1: description and spacer; row 2: config type and criteria; row 3: status and
            // spacer; row 4: violation and compliant rule counts.
            table2.addCell(t2c1);
            table2.addCell(t2c2);
            table2.addCell(emptyCell);
            table2.addCell(t2c3);
            table2.addCell(t2c4);
            table2.addCell(t2c5);
            table2.addCell(t2c6);
            table2.addCell(t2c7);
            table2.addCell(t2c8);
            table2.addCell(emptyCell);
            table2.addCell(t2c9);
            table2.addCell(t2c10);
            table2.addCell(t2c11);
            table2.addCell(t2c12);
            PdfPCell cell = new PdfPCell(table2);
            // Colspan 2 on a one-column outer table; the row is completed when table1 is added to
            // the document.
            cell.setColspan(2);
            table1.addCell(cell);
            document.add(table1);
            // The policy box is added before its compliance details, so details always follow
            // their own policy header.
            DataObject subDO = policyDObj.getDataObject(tableList, policyRow);
            addComplianceDetails(subDO, document, detailsTabWidth, repCrit);
            // Spacer table keeps consecutive policy sections apart.
            document.add(getDummyTable());
        }
    }

    /**
     * Writes one boxed section per rule of the policy, each with rule header, remediation and
     * severity details, device counts and the per-resource status table; an empty policy yields a
     * single "No rules Available" cell.
     */
    public void insertRulesReportOfPolicy(long policyId, String ruleSearch, Document document, HttpServletRequest request, DataObject resRuleStausDO) throws Exception {
        DataObject dobj = ComplianceUtil.getInstance().getCompletePolicyData(new long[]{policyId});
        if (dobj.isEmpty()) {
            document.add(getPdfPCell(new Phrase("No rules Available"), white, white, 0.0f));
            return;
        }

        String reportOption = request.getParameter("REP_CRI"); //NOI18N

        Criteria cri = null;
        if (ruleSearch != null) {
            // Match type 2 is used with wildcards on both sides, so any rule whose name contains
            // the search text is selected; a null search lists every rule.
            cri = new Criteria(new Column("NCMComplianceRule", "COMPRULE_NAME"), "*" + ruleSearch + "*", 2);
        }

        Iterator it = dobj.getRows("NCMComplianceRule", cri);
        while (it.hasNext()) {
            Row ruleRow = (Row) it.next();
            long ruleId = (Long) ruleRow.get("COMPRULE_ID");
            String ruleName = (String) ruleRow.get("COMPRULE_NAME");
            String ruleDesc = (String) ruleRow.get("DESCRIPTION"); 
            String ruleSeverity = (String) ruleRow.get("VIOLATION_SEVERITY");
            String remediationDiscription = (String) ruleRow.get("REMEDIATION_DESCR");
            Long templateId = (Long) ruleRow.get("REMEDIATION_TEMPLATE_ID");
            String remTemplateName;
            remTemplateName = CustomTemplateUtil.getInstance().getTemplateName(templateId);
            // Null, blank-space or empty template names are shown as the localized "None".
            remTemplateName = (remTemplateName == null || remTemplateName.equals(" ") || remTemplateName.length() <= 0) ? NmsUtil.GetString("jsp.commonstr.None") : remTemplateName;
            Long loginID = NCMUserMgmtUtil.getInstance().getAnalyzedLoginID(request);
            // DEVICE_GROUP_ID wins when present and non-empty; otherwise DG_ID is used. A
            // non-numeric value throws when parsed below.
            String dgIdStr = request.getParameter("DEVICE_GROUP_ID")!=null && !"".equals(request.getParameter("DEVICE_GROUP_ID")) ? request.getParameter("DEVICE_GROUP_ID"): request.getParameter("DG_ID");  //No I18N
            Long dgId =  (dgIdStr!=null && (!dgIdStr.equals(" "))) ? new Long(dgIdStr) : null;
            int compCnt = 0;
            int vioCnt = 0;
            int dnaCnt = 0;
            // Count failures are only logged at FINEST and leave the counts at zero, so the report
            // still renders.
            try{
                compCnt = ComplianceUtil.getInstance().getCompliantDeviceCountOfRule(policyId, ruleId, loginID, dgId);
                vioCnt = ComplianceUtil.getInstance().getViolatedDeviceCountOfRule(policyId, ruleId, loginID, dgId);
                // This count is per policy, not per rule, so every rule of the policy shows the
                // same data-not-available number.
                dnaCnt = ComplianceUtil.getInstance().getComplianceDataNotAvailCount(policyId, loginID, dgId);
            } catch (Exception e) {
                logger.log(Level.FINEST, "Error in finding Device Count-->policyID={0},rule{1},dgId{2} ERROR is {3}", new Object[]{policyId, ruleId, dgId, e}); //NOI18N
            }

            PdfPTable ruleTable = getPdfPTable(1, 100, 0, 0, 0);

            // Rows may split across pages and start on the current page instead of moving whole to
            // the next one.
            ruleTable.setSplitRows(true);
            ruleTable.setSplitLate(false);
            // The icon path is built from the server.home property; if that property is unset the
            // path starts with "null".
            Image ruleImgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/rule_ico.gif");
            ruleImgObj.scalePercent(50);
            Phrase ruleImgPhrase = new Phrase(new Chunk(ruleImgObj, 0, 0));
            Phrase ruleNamePhrase = new Phrase(" " +ruleName+ "- ", flt);
            ruleNamePhrase.add(0, ruleImgPhrase);
            Phrase descriptionValue = new Phrase(ruleDesc, f0);
            ruleNamePhrase.add(descriptionValue);
            PdfPCell ruleNameCell = getPdfPCell(ruleNamePhrase, innerTableHeader, innerTableHeader, 0.2f,4.0f);
            ruleNameCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
            ruleNameCell.setNoWrap(true);
            ruleTable.addCell(ruleNameCell);

            PdfPTable ruleDetailstable = getPdfPTable(2, 100, 0, 0, 0);
            int[] iw2 = {25, 75};
            ruleDetailstable.setWidths(iw2);
            
            PdfPCell remTemplateCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Remediation_template"), f0), repinnertitlebg, repborder, 0);
            PdfPCell remTemplateValCell = getPdfPCell(new Phrase(":  "+remTemplateName, f0), repinnertitlebg, repborder, 0);
            PdfPCell remDescCell = getPdfPCell(new Phrase("Remediation Description", f0), repinnertitlebg, repborder, 0);
            PdfPCell remDescValCell = getPdfPCell(new Phrase(":  "+remediationDiscription, f0), repinnertitlebg, repborder, 0);
            PdfPCell severityCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Severity"), f0), repinnertitlebg, repborder, 0);
            // A severity other than Critical, Major or Warning leaves the name empty, so the image
            // is loaded from serverhome alone.
            String sevImageName = "";
            if(ruleSeverity.equals("Critical")) {
                sevImageName = "/apiclient/fluidicv2/img/ncm/critical_ico.gif";    //No I18N
            } else if(ruleSeverity.equals("Major")) {
                sevImageName = "/apiclient/fluidicv2/img/ncm/major_ico.gif";       //No I18N
            } else if(ruleSeverity.equals("Warning")) {
                sevImageName = "/apiclient/fluidicv2/img/ncm/warning_ico.gif";     //No I18N
            }
            Image imgObj = Image.getInstance(serverhome+sevImageName);
            imgObj.scalePercent(70);
            Phrase sevPhrase = new Phrase(" " +ruleSeverity, f1);
            Chunk chunk = new Chunk(imgObj,0,0);
            Phrase colon = new Phrase(":  ", f0);
            // Both inserts go at index 0, so the colon ends up before the icon: ":  <icon>
            // Critical".
            sevPhrase.add(0, chunk);
            sevPhrase.add(0, colon);
            PdfPCell severityValueCell = getPdfPCell(sevPhrase, repinnertitlebg, repborder, 0);

            ruleDetailstable.addCell(remTemplateCell);
            ruleDetailstable.addCell(remTemplateValCell);
            ruleDetailstable.addCell(remDescCell);
            ruleDetailstable.addCell(remDescValCell);
            ruleDetailstable.addCell(severityCell);
            ruleDetailstable.addCell(severityValueCell);
            PdfPCell ruleDetailsTableCell = getPdfPCell(ruleDetailstable, repinnertitlebg, innerTableHeader, 0.2f);

            PdfPTable ruleDetailstable1 = getPdfPTable(3, 100, 0, 0, 0);
            int[] iw3 = {30, 30, 40};
            ruleDetailstable1.setWidths(iw3);
            PdfPCell vioCntCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.ViolationDeviceCount")+" :  "+vioCnt, violationFont), repinnertitlebg, repborder, 0);
            PdfPCell compCntCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.CompliantDeviceCount")+" :  "+compCnt, compliantFont), repinnertitlebg, repborder, 0);
            PdfPCell dnaCntCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.DNADeviceCount")+" :  "+dnaCnt, datanotavailFont), repinnertitlebg, repborder, 0);
            // Only one count cell is shown for a filtered option, spanning all three columns; an
            // unrecognized option adds no cell, leaving this table empty.
            if(reportOption != null) {
                if(reportOption.equals("VIOLATED_RULES_ONLY")) {
                    vioCntCell.setColspan(3);
                    ruleDetailstable1.addCell(vioCntCell);
                } else if(reportOption.equals("COMPLIANT_RULES_ONLY")) {
                    compCntCell.setColspan(3);
                    ruleDetailstable1.addCell(compCntCell);
                } else if(reportOption.equals("DATA_NOT_AVAIL")) {
                    dnaCntCell.setColspan(3);
                    ruleDetailstable1.addCell(dnaCntCell);
                } else if(reportOption.equals("ALL_RULES")) {
                    ruleDetailstable1.addCell(vioCntCell);
                    ruleDetailstable1.addCell(compCntCell);
                    ruleDetailstable1.addCell(dnaCntCell);
                }
            } else {
                ruleDetailstable1.addCell(vioCntCell);
                ruleDetailstable1.addCell(compCntCell);
                ruleDetailstable1.addCell(dnaCntCell);
            }
            PdfPCell ruleDetailsTableCell1 = getPdfPCell(ruleDetailstable1, repinnertitlebg, innerTableHeader, 0.2f);
            ruleTable.addCell(ruleDetailsTableCell);
            ruleTable.addCell(ruleDetailsTableCell1);
            // Reads REP_CRI again instead of reportOption; both come from the same request
            // parameter.
            PdfPTable resRuleStatusTable = getResRuleStatusTable(resRuleStausDO, policyId, ruleId, loginID, dgId, request.getParameter("REP_CRI"));  //No I18N
            PdfPCell tableCell = getPdfPCell(resRuleStatusTable, white, innerTableHeader, 0.2f,6.0f);
            ruleTable.addCell(tableCell);
            document.add(ruleTable);
            document.add(getDummyTable());
        }
    }

    /**
     * Writes up to two tables to the document, one for violated rules and one for compliant rules.
     * Which tables appear depends on repCrit. ALL_RULES writes both. VIOLATED_RULES_ONLY and
     * COMPLIANT_RULES_ONLY each write one. Any other value writes nothing. A null repCrit throws a
     * NullPointerException. A section with no matching rows is skipped entirely, header included.
     */
    private void addComplianceDetails(DataObject subDO, Document document, int widthPercent, String repCrit) throws Exception {

        Criteria failureCri = new Criteria(new Column("NCMResourceRuleMap", "STATUS"), false, QueryConstants.EQUAL);
        Criteria successCri = new Criteria(new Column("NCMResourceRuleMap", "STATUS"), true, QueryConstants.EQUAL);
        // Both iterators are fetched up front. STATUS false marks a violated rule and STATUS true
        // marks a compliant one.
        Iterator failureItr = subDO.getRows("NCMResourceRuleMap", failureCri);
        Iterator successItr = subDO.getRows("NCMResourceRuleMap", successCri);
        Image imgObj = null;
        Chunk c = null;
        if ((repCrit.equals("VIOLATED_RULES_ONLY")) || (repCrit.equals("ALL_RULES"))) {
            if (failureItr.hasNext()) {

                PdfPTable table4 = getPdfPTable(4, 100, 0, 4, Rectangle.NO_BORDER);
                int[] t4w = {30, 15, 25, 30};
                table4.setWidths(t4w);
                table4.getDefaultCell().setPadding(25);
                table4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.setWidthPercentage(widthPercent);
                PdfPCell t4c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ViolatedRules"), compDetailsHeaderFont), white, repborderl, 0.5f, 4);
                t4c1.setHorizontalAlignment(Element.ALIGN_LEFT);
                t4c1.setColspan(4);
                t4c1.setBorder(Rectangle.BOTTOM);
                t4c1.setBorderColorBottom(repborder);
                table4.addCell(t4c1);
                PdfPCell t4c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Severity"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                PdfPCell t4c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.RuleName"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                PdfPCell t4c4 = null;
                // The fourth column depends on the mode. ALL_RULES shows the rule group. The
                // violated-only mode shows the remediation text instead.
                if (repCrit.equals("ALL_RULES")) {
                    t4c4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.AddCompRuleGrp.RuleGroupName"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                } else {
                    t4c4 = getPdfPCell(new Phrase("Remediation Description", f1), repinnertitlebg, innerBody, 0.5f, 4);
                }
                PdfPCell t4c5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Description"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                t4c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4c3.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4c5.setHorizontalAlignment(Element.ALIGN_CENTER);
                // The header cells are added in this order: rule name, severity, description, then
                // rule group or remediation. This order matches the widths 30/15/25/30. Every body
                // row must append its cells in the same order, or the columns will shift.
                table4.addCell(t4c3);
                table4.addCell(t4c2);
                table4.addCell(t4c5);
                table4.addCell(t4c4);
                ArrayList criticalCellList = new ArrayList();
                ArrayList majorCellList = new ArrayList();
                ArrayList warningCellList = new ArrayList();


                // Rows are not added to the table straight away. Each row's four cells go into the
                // list for its severity, so the table shows all Critical rows, then Major, then
                // Warning. Within one severity, rows keep the order the iterator returns them in.
                // A rule whose severity is none of these three gets no row at all.
                while (failureItr.hasNext()) {
                    Row resRuleRow = (Row) failureItr.next();
                    Row compRuleRow = subDO.getRow("NCMComplianceRule", resRuleRow);

                    Long ruleId = (Long) compRuleRow.get("COMPRULE_ID");
                    String ruleName = (String) compRuleRow.get("COMPRULE_NAME");
                    String severity = (String) compRuleRow.get("VIOLATION_SEVERITY");
                    String descr = (String) compRuleRow.get("DESCRIPTION");
                    String remidi = (String) compRuleRow.get("REMEDIATION_DESCR");
                    // A rule with no remediation text still gets a non-empty cell in that column.
                    if (remidi == null) {
                        remidi = "No Remidian defined";
                    }
                    Row resRGrpRow = subDO.getRow("NCMResourceRGroupMap", resRuleRow);
                    Row ruleGroupRow = subDO.getRow("NCMCompRuleGroup", resRGrpRow);
                    String rgName = (String) ruleGroupRow.get("COMPRULEGROUP_NAME");

                    String sevImageName = "";
                    if (severity.equals("Critical")) {
                        sevImageName = "/apiclient/fluidicv2/img/ncm/critical_ico.gif";
                    } else if (severity.equals("Major")) {
                        sevImageName = "/apiclient/fluidicv2/img/ncm/major_ico.gif";
                    } else if (severity.equals("Warning")) {
                        sevImageName = "/apiclient/fluidicv2/img/ncm/warning_ico.gif";
                    }
                    // Icon paths are relative to the server.home system property. They are
                    // resolved once for each rule, when the rule's row is built.
                    imgObj = Image.getInstance(serverhome + sevImageName);
                    imgObj.scalePercent(70);
                    Phrase sevPhrase = new Phrase(" " + severity, f1);
                    c = new Chunk(imgObj, 0, 0);
                    // Inserting at index 0 puts the icon before the text, which already starts
                    // with a space to separate the two.
                    sevPhrase.add(0, c);
                    t4c2 = getPdfPCell(sevPhrase, white, innerBody, 0.5f, 4);

                    imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/rule_ico.gif");
                    imgObj.scalePercent(70);
                    sevPhrase = new Phrase(" " + ruleName, f1);
                    c = new Chunk(imgObj, 0, 0);
                    sevPhrase.add(0, c);
                    t4c3 = getPdfPCell(sevPhrase, white, innerBody, 0.5f, 4);

                    imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/rule_group_ico.gif");
                    imgObj.scalePercent(70);
                    // Only the rule-group text gets the group icon. The remediation text is shown
                    // without an icon.
                    if (repCrit.equals("ALL_RULES")) {
                        sevPhrase = new Phrase(" " + rgName, f1);
                        c = new Chunk(imgObj, 0, 0);
                        sevPhrase.add(0, c);
                    } else {
                        sevPhrase = new Phrase(" " + remidi, f1);
                    }
                    t4c4 = getPdfPCell(sevPhrase, white, innerBody, 0.5f, 4);

                    t4c5 = getPdfPCell(new Phrase(descr, f1), white, innerBody, 0.5f, 4);

                    // The four cells go into the list in header order. The table has four columns,
                    // so every four consecutive cells form one row. Adding any other number of
                    // cells per rule would misalign every row after it.
                    if (severity.equals("Critical")) {
                        criticalCellList.add(t4c3);
                        criticalCellList.add(t4c2);
                        criticalCellList.add(t4c5);
                        criticalCellList.add(t4c4);
                    } else if (severity.equals("Major")) {
                        majorCellList.add(t4c3);
                        majorCellList.add(t4c2);
                        majorCellList.add(t4c5);
                        majorCellList.add(t4c4);
                    } else if (severity.equals("Warning")) {
                        warningCellList.add(t4c3);
                        warningCellList.add(t4c2);
                        warningCellList.add(t4c5);
                        warningCellList.add(t4c4);
                    }
                }
                Iterator itr = criticalCellList.iterator();
                while (itr.hasNext()) {
                    table4.addCell((PdfPCell) itr.next());
                }
                itr = majorCellList.iterator();
                while (itr.hasNext()) {
                    table4.addCell((PdfPCell) itr.next());
                }
                itr = warningCellList.iterator();
                while (itr.hasNext()) {
                    table4.addCell((PdfPCell) itr.next());
                }
                document.add(table4);
            }
        }


        if ((repCrit.equals("COMPLIANT_RULES_ONLY")) || (repCrit.equals("ALL_RULES"))) {
            // Same layout as the violated table, except the fourth column is always the rule
            // group.
            if (successItr.hasNext()) {

                PdfPTable table4 = getPdfPTable(4, 100, 0, 4, Rectangle.NO_BORDER);
                int[] t4w = {30, 15, 25, 30};
                table4.setWidths(t4w);
                table4.getDefaultCell().setPadding(25);
                table4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.setWidthPercentage(widthPercent);
                PdfPCell t4c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CompliantRules"), compDetailsHeaderFont), white, repborderl, 0.5f, 4);
                t4c1.setHorizontalAlignment(Element.ALIGN_LEFT);
                t4c1.setColspan(4);
                t4c1.setBorder(Rectangle.BOTTOM);
                t4c1.setBorderColorBottom(repborder);
                table4.addCell(t4c1);
                PdfPCell t4c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Severity"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                PdfPCell t4c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.RuleName"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                PdfPCell t4c4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.AddCompRuleGrp.RuleGroupName"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                PdfPCell t4c5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Description"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                t4c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4c3.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4c5.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(t4c3);
                table4.addCell(t4c2);
                table4.addCell(t4c5);
                table4.addCell(t4c4);
                ArrayList criticalCellList1 = new ArrayList();
                ArrayList majorCellList1 = new ArrayList();
                ArrayList warningCellList1 = new ArrayList();


                while (successItr.hasNext()) {
                    Row resRuleRow = (Row) successItr.next();
                    Row compRuleRow = subDO.getRow("NCMComplianceRule", resRuleRow);
                    Long ruleId = (Long) compRuleRow.get("COMPRULE_ID");
                    String ruleName = (String) compRuleRow.get("COMPRULE_NAME");
                    String severity = (String) compRuleRow.get("VIOLATION_SEVERITY");
                    String descr = (String) compRuleRow.get("DESCRIPTION");
                    Row resRGrpRow = subDO.getRow("NCMResourceRGroupMap", resRuleRow);
                    Row ruleGroupRow = subDO.getRow("NCMCompRuleGroup", resRGrpRow);
                    String rgName = (String) ruleGroupRow.get("COMPRULEGROUP_NAME");

                    String sevImageName = "";
                    if (severity.equals("Critical")) {
                        sevImageName = "/apiclient/fluidicv2/img/ncm/critical_ico.gif";
                    } else if (severity.equals("Major")) {
                        sevImageName = "/apiclient/fluidicv2/img/ncm/major_ico.gif";
                    } else if (severity.equals("Warning")) {
                        sevImageName = "/apiclient/fluidicv2/img/ncm/warning_ico.gif";
                    }
                    imgObj = Image.getInstance(serverhome + sevImageName);
                    imgObj.scalePercent(70);

                    Phrase sevPhrase = new Phrase(" " + severity, f1);
                    c = new Chunk(imgObj, 0, 0);
                    sevPhrase.add(0, c);
                    t4c2 = getPdfPCell(sevPhrase, white, innerBody, 0.5f, 4);

                    imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/rule_ico.gif");
                    imgObj.scalePercent(70);
                    sevPhrase = new Phrase(" " + ruleName, f1);
                    c = new Chunk(imgObj, 0, 0);
                    sevPhrase.add(0, c);
                    t4c3 = getPdfPCell(sevPhrase, white, innerBody, 0.5f, 4);

                    imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/rule_group_ico.gif");
                    imgObj.scalePercent(70);

                    sevPhrase = new Phrase(" " + rgName, f1);
                    c = new Chunk(imgObj, 0, 0);
                    sevPhrase.add(0, c);

                    t4c4 = getPdfPCell(sevPhrase, white, innerBody, 0.5f, 4);

                    t4c5 = getPdfPCell(new Phrase(descr, f1), white, innerBody, 0.5f, 4);

                    // The same severity grouping as above, so compliant rules are also listed
                    // Critical first, then Major, then Warning.
                    if (severity.equals("Critical")) {
                        criticalCellList1.add(t4c3);
                        criticalCellList1.add(t4c2);
                        criticalCellList1.add(t4c5);
                        criticalCellList1.add(t4c4);
                    } else if (severity.equals("Major")) {
                        majorCellList1.add(t4c3);
                        majorCellList1.add(t4c2);
                        majorCellList1.add(t4c5);
                        majorCellList1.add(t4c4);
                    } else if (severity.equals("Warning")) {
                        warningCellList1.add(t4c3);
                        warningCellList1.add(t4c2);
                        warningCellList1.add(t4c5);
                        warningCellList1.add(t4c4);
                    }
                }
                Iterator itr = criticalCellList1.iterator();
                while (itr.hasNext()) {
                    table4.addCell((PdfPCell) itr.next());
                }
                itr = majorCellList1.iterator();
                while (itr.hasNext()) {
                    table4.addCell((PdfPCell) itr.next());
                }
                itr = warningCellList1.iterator();
                while (itr.hasNext()) {
                    table4.addCell((PdfPCell) itr.next());
                }
                document.add(table4);
            }

        }

    }

    /**
     * Builds a three-column table for one rule: host name, status, and last check time. It covers
     * the devices of a device group when dgId is given, and the devices of the policy otherwise.
     * Any exception is logged, and the table built up to that point is returned, so the caller may
     * get headers with only some rows.
     */
    private PdfPTable getResRuleStatusTable(DataObject dobj, Long policyId, Long ruleId, Long loginID, Long dgId, String reportCri) {
        PdfPTable table = getPdfPTable(3, 90, 0, 0, 0);
        // The search filter depends on the source of the devices. If it is null, every resource is
        // listed. Otherwise, only hosts whose name contains the search text are listed.
        String resourceSearch = dgId != null ? ComplianceUtil.dgReportResourceSearch : ComplianceUtil.policyReportResourceSearch;
        try {

            Font innerHeaerFont = new Font(Font.HELVETICA, 10, Font.BOLD, new Color(15885602));
            PdfPCell headcell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.vct.Compliance_Details"), innerHeaerFont), white, repborder, 0f);
            headcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            headcell.setHorizontalAlignment(Element.ALIGN_LEFT);
            headcell.setBorderWidth(0f);
            headcell.setPaddingTop(4);
            headcell.setPaddingBottom(4);
            headcell.setColspan(3);
            table.addCell(headcell);

            Phrase headerPhrase1 = new Phrase(NmsUtil.GetString("jsp.commonstr.HostName"), f1);
            PdfPCell headerCell1 = getPdfPCell(headerPhrase1, innerTableHeader, repborder, 0f, 4);
            Phrase headerPhrase2 = new Phrase(NmsUtil.GetString("jsp.commonstr.Status"), f1);
            PdfPCell headerCell2 = getPdfPCell(headerPhrase2, innerTableHeader, repborder, 0f, 4);
            Phrase headerPhrase3 = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.LastCheckRunAt"), f1);
            PdfPCell headerCell3 = getPdfPCell(headerPhrase3, innerTableHeader, repborder, 0f, 4);
            table.addCell(headerCell1);
            table.addCell(headerCell2);
            table.addCell(headerCell3);

            final ComplianceUtil compUtil = ComplianceUtil.getInstance();
            long[] resIds = dgId == null ? compUtil.getResourcesForPolicy(new Long(policyId.longValue()), loginID) : compUtil.getResourcesForDeviceGroup(dgId, loginID);
            long[] resIdsWithCri = compUtil.getResourcesofReportCriteria(policyId, ruleId, resIds, reportCri);
            int rowIndex = 0;
            Image imgObj = null;
            String nodatamessage;
            // When no device matches the report criteria, a message table is returned in place of
            // this table, so the headers are not shown.
            if (resIdsWithCri.length == 0) {
                nodatamessage = NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable");
                return getBottomTable(nodatamessage);
            }
            for (int i = 0; i < resIdsWithCri.length; i++) {
                Long resId = (Long) resIdsWithCri[i];

                String hostName = NCMClientUtil.getInstance().getResourceName(new Long(resId.longValue()));
                if (resourceSearch == null || hostName.contains(resourceSearch)) {
                    // rowIndex counts only the rows actually shown. Rows removed by the search
                    // filter therefore do not break the alternating colours. The first visible row
                    // is white, the second uses repinnertitlebg, and so on.
                    boolean isOddRow = (rowIndex % 2) != 0;
                    rowIndex++;
                    Color cellbgColor = isOddRow ? repinnertitlebg : white;
                    // Create the label phrase for resource name.
                    imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/devices_ico.gif");
                    imgObj.scalePercent(70);
                    Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
                    Phrase phrase1 = new Phrase(" " + hostName, f0);
                    phrase1.add(0, imgPhrase);

                    //Create the label phrase for last check time.
                    Criteria cri = new Criteria(new Column("NCMResourceCompStatus", "RESOURCEID"), resId, QueryConstants.EQUAL);
                    // LAST_CHECKED_TIME is looked up by RESOURCEID in the DataObject passed in. If
                    // there is no value, the time column shows the not-available text.
                    Object obj = dobj.getValue("NCMResourceCompStatus", "LAST_CHECKED_TIME", cri);
                    String lastChkTime = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                    if (obj != null) {
                        Timestamp ts = (Timestamp) obj;
                        lastChkTime = NCMClientUtil.getInstance().getFormatedDateString(ts.getTime());
                    }
                    Phrase phrase3 = new Phrase(" " + lastChkTime, f0);

                    String status = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                    // The status stays not-available unless the device has a last check time and a
                    // STATUS value for this rule. A device that was never checked therefore cannot
                    // show Compliant or Violation.
                    Phrase phrase2 = new Phrase(status, datanotavailFont);//set default to status not available if last checked time not available. 
                    //Create the label phrase for, check result.
                    if (obj != null) {
                        // Compliance data is loaded separately for each shown device, and only for
                        // devices that have been checked.
                        final DataObject resDO = ComplianceUtil.getInstance().getExistingComplianceData(new long[]{resId});

                        Criteria cri1 = new Criteria(new Column("NCMResourceRuleMap", "COMPRULE_ID"), ruleId, QueryConstants.EQUAL);

                        Object obj1 = resDO.getValue("NCMResourceRuleMap", "STATUS", cri1);
                        if (obj1 != null) {
                            // STATUS true is shown as Compliant in green, and false as Violation
                            // in red. This matches the false/true split used in
                            // addComplianceDetails.
                            boolean statusBoolean = (Boolean) obj1;
                            if (statusBoolean) {
                                status = NmsUtil.GetString("ncm.Util.GraphUtil.Compliant");
                                phrase2 = new Phrase(status, compliantFont);
                            } else {
                                status = NmsUtil.GetString("ncm.Util.GraphUtil.Violation");
                                phrase2 = new Phrase(status, violationFont);
                            }
                        }
                    }


                    //Add the cells to the table 
                    PdfPCell cell1 = getPdfPCell(phrase1, cellbgColor, repborder, 0f, 4);
                    PdfPCell cell2 = getPdfPCell(phrase2, cellbgColor, repborder, 0f, 4);
                    PdfPCell cell3 = getPdfPCell(phrase3, cellbgColor, repborder, 0f, 4);

                    // The cells are added in the same order as the header cells, so each value
                    // falls under the matching column.
                    table.addCell(cell1);
                    table.addCell(cell2);
                    table.addCell(cell3);
                }
            }
        } catch (Exception e) {
            logger.log(Level.ALL, new StringBuilder().append("EXCEPTION IN CREATING PDFPTABLE FOR PolicyID , RuleID , loginID--->").append(policyId).append(" ").append(ruleId).append(" ").append(loginID).append(" Exception is  ").append(e).toString());

        }
        return table;
    }

    public void getUserAuditReport (HttpServletRequest request, Document document) throws BadElementException, Exception{
        
        startPDFDoc(document,request,NmsUtil.GetString("jsp.report.Report.UserAuditReport"));
		Vector tableData=getUserAuditReportData();         
         PdfPTable userAuditTable= getPdfPTable(4,100,0,0,1);
        
        // Relative widths, one per column; the count must equal the 4 columns passed to
        // getPdfPTable or setWidths rejects it. Of a total of 100, the Operation column gets 35%.
        int[] setW={15,35,25,25};
        userAuditTable.setWidths(setW);
          
        userAuditTable.getDefaultCell().setBorderColor(this.repborder);
        
        PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.User_Name"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);            
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Operation"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
                                               
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.ExecutedOn"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
                                               
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.ExecutedFrom"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
           
        // Header cells must be added before the data cells, because the table fills cells left to
        // right and row by row.
        userAuditTable.addCell(hdrCell1);
        userAuditTable.addCell(hdrCell2);
        userAuditTable.addCell(hdrCell3);
        userAuditTable.addCell(hdrCell4);
       
        Iterator ifItr=tableData.iterator();
        while (ifItr.hasNext()){
            HashMap rowData=(HashMap)ifItr.next();
            String executedBy=(String)rowData.get("ExecutedBy");
            String executionDetails=(String)rowData.get("ExecutionDetails");
            String executedOn=(String)rowData.get("ExecutedOn");
            String executedFrom=(String)rowData.get("ExecutedFrom");
            
            // Cell order must match the header order: user, operation, time, source.
            PdfPCell cell1 = getPdfPCell(new Phrase(executedBy,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);            
            PdfPCell cell2 = getPdfPCell(new Phrase(executionDetails,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            PdfPCell cell3 = getPdfPCell(new Phrase(executedOn,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            PdfPCell cell4 = getPdfPCell(new Phrase(executedFrom,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            
            
            // Exactly four cells per record keep every record on a single row. One more or one
            // less would shift every later record across the columns.
            userAuditTable.addCell(cell1);
            userAuditTable.addCell(cell2);
            userAuditTable.addCell(cell3);
            userAuditTable.addCell(cell4);
            
        }
        
        document.add(userAuditTable);
        document.add(getDummyTable());
        // The bottom table always gets added. It holds the localized no-data text only when the
        // query returned no rows, and an empty string otherwise.
        String nodatamessage= tableData.size()==0?NmsUtil.GetString("jsp.commonstr.DataNotAvailable"):"" ;
		document.add(getBottomTable(nodatamessage));
		endPDFDoc(document,request);
    }

    /**
     * Returns one HashMap per audit row, with the keys ExecutedBy, ExecutionDetails, ExecutedOn
     * and ExecutedFrom. These keys must match the ones read in getUserAuditReport.
     */
    private Vector getUserAuditReportData() {
        Vector tableData=new Vector();
        try{
            SelectQuery query= new SelectQueryImpl(new Table("NCM_UserAudit") );
            query.addSelectColumn(new Column("NCM_UserAudit","*")); 

            Column timeColumn = new Column("NCM_UserAudit", "LASTACCESSEDTIME");
            // false sorts descending, so the newest audit entries come first in the PDF.
            SortColumn sortColumn = new SortColumn(timeColumn,false);
            query.addSortColumn(sortColumn);

            Persistence persistence= NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj=persistence.get(query);
            if(!dobj.isEmpty()){
                Iterator itr = dobj.getRows("NCM_UserAudit");
                while(itr.hasNext()){ 
                    HashMap rowData = new HashMap();
                    Row resourceRow=(Row)itr.next(); 

                    // A null column becomes a single space rather than null, so every map value is
                    // a non-null String when it reaches the Phrase cells.
                    String executedBy= resourceRow.get("NAME")!=null?(String)resourceRow.get("NAME"):" ";
                    String executionDetails= resourceRow.get("REASON")!=null?(String)resourceRow.get("REASON"):" ";
                    // LASTACCESSEDTIME is cast and dereferenced with no null check, unlike the
                    // other columns. A null time throws inside the try, so the catch ends the loop
                    // and the report keeps only the rows read before it.
                    String executedOn= NCMClientUtil.getInstance().getFormatedDateString(((Timestamp)resourceRow.get("LASTACCESSEDTIME")).getTime());
                    String executedFrom= resourceRow.get("IPADDRESS")!=null?(String)resourceRow.get("IPADDRESS"):" ";
                    
                    rowData.put("ExecutedBy",executedBy );
                    rowData.put("ExecutionDetails",executionDetails );
                    rowData.put("ExecutedOn",executedOn );
                    rowData.put("ExecutedFrom",executedFrom );
                    tableData.add(rowData);
                }
            }
        }catch(Exception ex){
            // Any failure, including the query itself, is only logged and the rows gathered so far
            // are returned. The report then shows those rows, or the no-data message if there are
            // none.
            this.logger.log(Level.ALL,"Exception in getting DeviceSTatus Data"+ex);
        }
        return tableData;
    }

    public void getConsentAuditReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.ConsentAuditReport"));
		Vector tableData=getConsentAuditReportData();         
         PdfPTable consentAuditTable= getPdfPTable(5,100,0,0,1);
        
        // Five weights for five columns. They add up to 135, so each is a share of 135: Operation
        // Type and Operation each get about 26%, User Name about 11%.
        int[] setW={15,35,35,25,25};
        consentAuditTable.setWidths(setW);
          
        consentAuditTable.getDefaultCell().setBorderColor(this.repborder);
        
        PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.User_Name"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
        PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.GDPR.Operation.Type"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
        PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Operation"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
        PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.ExecutedOn"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);                                                                             
        PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.ExecutedFrom"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
           
        consentAuditTable.addCell(hdrCell1);
        consentAuditTable.addCell(hdrCell2);
        consentAuditTable.addCell(hdrCell3);
        consentAuditTable.addCell(hdrCell4);
        consentAuditTable.addCell(hdrCell5);
       
        Iterator ifItr=tableData.iterator();
        while (ifItr.hasNext()){
            HashMap rowData=(HashMap)ifItr.next();
            String executedBy=(String)rowData.get("ExecutedBy");
            String executionType=(String)rowData.get("ExecutionType");
            String executionDetails=(String)rowData.get("ExecutionDetails");
            String executedOn=(String)rowData.get("ExecutedOn");
            String executedFrom=(String)rowData.get("ExecutedFrom");
            
            PdfPCell cell1 = getPdfPCell(new Phrase(executedBy,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f); 
            PdfPCell cell2 = getPdfPCell(new Phrase(executionType,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            PdfPCell cell3 = getPdfPCell(new Phrase(executionDetails,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            PdfPCell cell4 = getPdfPCell(new Phrase(executedOn,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            PdfPCell cell5 = getPdfPCell(new Phrase(executedFrom,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            
            // Five cells per record, matching the five headers and the five widths.
            consentAuditTable.addCell(cell1);
            consentAuditTable.addCell(cell2);
            consentAuditTable.addCell(cell3);
            consentAuditTable.addCell(cell4);
            consentAuditTable.addCell(cell5);
            
        }
        
        document.add(consentAuditTable);
        document.add(getDummyTable());
        // Same empty-result rule as the user audit report: the message is shown only when no rows
        // were found.
        String nodatamessage= tableData.size()==0?NmsUtil.GetString("jsp.commonstr.DataNotAvailable"):"" ;
		document.add(getBottomTable(nodatamessage));
		endPDFDoc(document,request);
    }

    /**
     * Same as getUserAuditReportData, filtered to consent operations, and with the extra key
     * ExecutionType, which getConsentAuditReport reads.
     */
    private Vector getConsentAuditReportData() {
        Vector tableData=new Vector();
        try{
            SelectQuery query= new SelectQueryImpl(new Table("NCM_UserAudit") );
            query.addSelectColumn(new Column("NCM_UserAudit","*")); 
            // Only rows whose OPERATIONTYPE equals the localized "jsp.GDPR.Consent" string are
            // kept. The stored value must match that string in the server's current language, or
            // the report comes out empty.
            query.setCriteria(new Criteria((new Column("NCM_UserAudit", "OPERATIONTYPE")),NmsUtil.GetString("jsp.GDPR.Consent"),0)); 
            
            Column timeColumn = new Column("NCM_UserAudit", "LASTACCESSEDTIME");
            SortColumn sortColumn = new SortColumn(timeColumn,false);
            query.addSortColumn(sortColumn);

            Persistence persistence= NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj=persistence.get(query);
            if(!dobj.isEmpty()){
                Iterator itr = dobj.getRows("NCM_UserAudit");
                while(itr.hasNext()){ 
                    HashMap rowData = new HashMap();
                    Row resourceRow=(Row)itr.next(); 

                    String executedBy= resourceRow.get("NAME")!=null?(String)resourceRow.get("NAME"):" ";
                    String executionType= resourceRow.get("OPERATIONTYPE")!=null?(String)resourceRow.get("OPERATIONTYPE"):" ";
                    String executionDetails= resourceRow.get("REASON")!=null?(String)resourceRow.get("REASON"):" ";
                    String executedOn= NCMClientUtil.getInstance().getFormatedDateString(((Timestamp)resourceRow.get("LASTACCESSEDTIME")).getTime());
                    String executedFrom= resourceRow.get("IPADDRESS")!=null?(String)resourceRow.get("IPADDRESS"):" ";
                    
                    rowData.put("ExecutedBy",executedBy );
                    rowData.put("ExecutionType",executionType);
                    rowData.put("ExecutionDetails",executionDetails );
                    rowData.put("ExecutedOn",executedOn );
                    rowData.put("ExecutedFrom",executedFrom );
                    tableData.add(rowData);
                }
            }
        }catch(Exception ex){
            this.logger.log(Level.ALL,"Exception in getting DeviceSTatus Data"+ex);
        }
        return tableData;
    }
    
    public Object getScriptExecutionOutputPdf(HttpServletRequest request, Document document) throws Exception{
        
        Long executionId = new Long(request.getParameter("EXECUTION_ID"));
        DataObject dobj = null;
        if(request.getParameter("RESOURCE_ID")!=null)
        {
            dobj = CustomTemplateUtil.getInstance().getCustomTemplateResultDO(executionId,new Long(request.getParameter("RESOURCE_ID")));
        }
        else
        {
        	dobj = CustomTemplateUtil.getInstance().getCustomTemplateResultDO(executionId);
        }
		// REST API configlet executions use a separate layout and return before any of this
		// document is started.
		if (dobj.containsTable("NCMBulkExecution")) {
			Row row = dobj.getRow("NCMBulkExecution");
			if (row.get("TYPE").equals("RESTAPIConfiglet")) {
				return getRestConfigletExecutionPdf(request, document, dobj);
			}
		}
        
        startPDFDoc(document,request,NmsUtil.GetString("ncm.vct.Custom_Template_Execution_Result"));
        Font blackFont = FontFactory.getFont("Helvetica",9,Font.NORMAL,Color.BLACK);
        Font blackBoldFont = FontFactory.getFont("Helvetica",9,Font.BOLD,Color.BLACK);
        Font greenBoldFont = FontFactory.getFont("Helvetica",9,Font.BOLD,new Color(5,164,5));
        Font enableBoldFont = FontFactory.getFont("Helvetica",9,Font.BOLD,new Color(9925417));
        FontFactory.getFont("Helvetica",9,Font.BOLD,new Color(5780018));
        
        //Execution Info
        Row extendedRow = null;
        if(dobj.containsTable("NCMScriptExecution"))
        {
        	extendedRow = dobj.getRow("NCMScriptExecution");
        }
        else if(dobj.containsTable("NCMConfigUpload"))
        {
        	extendedRow = dobj.getRow("NCMConfigUpload");
        }
        // One of NCMScriptExecution or NCMConfigUpload must be present; with neither, extendedRow
        // stays null and this line throws.
        String templateName = (String) extendedRow.get("TEMPLATE_NAME");
        
        Row exeRow = dobj.getRow("NCMBulkExecution");
        String exeStatus = (String) exeRow.get("STATUS");
        Timestamp startTime = (Timestamp)exeRow.get("START_TIME");
        String invokedOn = NCMClientUtil.getInstance().getFormatedDateString(startTime.getTime());        
         
        HashMap statusMap = CustomTemplateUtil.getInstance().getExecutionResultInfo(executionId);
        String deviceNameString = CustomTemplateUtil.getInstance().getDeviceNamesAsString(dobj);
        int success = 0;
        int interrupted = 0;
        int inprogress = 0;
        int failureCount = 0;
        HashMap execresultMap = new HashMap();
        
        if (statusMap.containsKey("COMPLETED")) {
            success = ((Integer) statusMap.get("COMPLETED")).intValue();
        }
        if (statusMap.containsKey("INTERRUPTED")) {
            interrupted = ((Integer) statusMap.get("INTERRUPTED")).intValue();
        }
        if (statusMap.containsKey("INPROGRESS")) {
            inprogress = ((Integer) statusMap.get("INPROGRESS")).intValue();
        }
        // Failures are not counted separately here; they are part of COMPLETED and are removed
        // below once the failure list is known.
        int totalDevice = success + interrupted + inprogress;
        String nodatamessage = "";
        // With no device in any counted state, the bottom table shows the data-not-available
        // message.
        if(totalDevice == 0)
        {
        	nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
        }
        String exeStatusMessage="";
        // Any status other than INPROGRESS or COMPLETED is reported as interrupted, without a
        // success count.
        if(!exeStatus.equals("INPROGRESS") && !exeStatus.equals("COMPLETED"))
        {
        	exeStatusMessage=":"+NmsUtil.GetString("ncm.ReportPdfUtil.ExecutionIsInterrupted");
        }
        else
        {
        	execresultMap = CustomTemplateUtil.getInstance().getDevicesExecutionStatus(executionId,true);
            ArrayList al=(ArrayList)execresultMap.get("FAILURE_LIST");
            failureCount=al.size();
            // Example: 10 COMPLETED with 3 in FAILURE_LIST gives 7 out of a total of 10 plus
            // interrupted and in-progress counts.
            success = success - failureCount;
            exeStatusMessage=": "+MessageFormat.format(NmsUtil.GetString("ncm.ReportPdfUtil.OutOf"),new Object[]{success,totalDevice});
        }
        
        //Execution Info table
        PdfPTable headerTable=getPdfPTable(1, 100, 0, 0, 0);
        PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ScriptExecutionStatus"),flt) ,repbg, repborder,0.5f);        
        cell.setPadding(4f);
        headerTable.addCell(cell);
        PdfPTable table=getPdfPTable(2, 100, 0, 0, 0);
        // Label column takes 30% and value column 70% of the table width.
        int[] tw={30,70};
        table.setWidths(tw);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
       
        
        PdfPCell tc1 =getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.TemplateName"),f0),white,white,0.5f);
        PdfPCell tc2 =getPdfPCell(new Phrase(" : "+templateName,f0),white,white,0.5f);
        PdfPCell tc3 =getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.configtemplates.custom.ExecutionResult.ExecutionStatus"),f0),white,white,0.5f);
        PdfPCell tc4 =getPdfPCell(new Phrase(" "+exeStatusMessage,f0),white,white,0.5f);
        PdfPCell tc5 =getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.InvokedOn"),f0),white,white,0.5f);
        PdfPCell tc6 =getPdfPCell(new Phrase(" : "+invokedOn,f0),white,white,0.5f);
        PdfPCell tc7 =getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.configtemplates.custom.ExecutionResult.ExecutedDevices"),f0),white,white,0.5f);
        PdfPCell tc8 =getPdfPCell(new Phrase(" : "+deviceNameString,f0),white,white,0.5f);      
       
        // Cells are added in label, value order so the two-column table pairs each label with its
        // value row by row.
        table.addCell(tc1);
        table.addCell(tc2);
        table.addCell(tc3);
        table.addCell(tc4);
        table.addCell(tc5);
        table.addCell(tc6);
        table.addCell(tc7);
        table.addCell(tc8);
        
        headerTable.addCell(getPdfPCell(table,white,this.repborder,0.5f));
        headerTable.addCell(getDummyTable());        
        document.add(headerTable); 
        
       
        // The icon is loaded once and the same phrase is placed in every device header.
        Image imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif");
        imgObj.scalePercent(70);
        Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, -2));
        
        int count=0;
        Row statusRow;
		// Each status row produces one header block, one response block and a spacer, in that
		// order.
		for (Iterator itr = dobj.getRows("NCMBulkExecutionStatus"); itr.hasNext();) {
            count = 1 + count;
            
            statusRow = (Row) itr.next();
            String status = (String) statusRow.get("STATUS");
            Long auditID = (Long) statusRow.get("AUDIT_ID");
            String hostName = (String) statusRow.get("RESOURCENAME");
            String resID = String.valueOf((Long) statusRow.get("RESOURCEID"));
        	//getting ipAddress
            String ipAddress = RESTApiQueryUtil.getInstance().getIpAddress(resID);
            
            //Table And Cell with header and command entered by us -- not from device
            PdfPTable mainTable=getPdfPTable(1, 100, 0, 4, 0);        
            mainTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            PdfPTable table1=getPdfPTable(1, 100, 4, 8, 0);
            table1.getDefaultCell().setPadding(50f);
            
            String headerStr = " Hostname : "+hostName;
            if(ipAddress != null)
            {
            	headerStr = " Hostname : "+hostName+" \\ IPAddress : "+ipAddress;
            }
            Phrase phrase = new Phrase(headerStr,flt);
            //To add the devices_icon
            phrase.add(0, imgPhrase);
            
            //1st Column
            cell = getPdfPCell(phrase,repbg, repborder,0.5f,4f);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setNoWrap(true);
            cell.setBorder(Rectangle.BOTTOM);
            table1.addCell(cell);
            
            //table2 for "Device Response" and "Executed Command" legend
            PdfPTable table2=getPdfPTable(5, 100, 0, 4, 0);
            // Widths are relative: a wide empty spacer then icon, label, icon, label for the
            // legend, summing to 100.
            int[] t2w={63,2,15,2,18};
            table2.setWidths(t2w);
            table2.setHorizontalAlignment(Element.ALIGN_CENTER);
            Image greenImage = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/cmdexecuted_icon.gif");
            greenImage.scalePercent(75);
            
            Image blackImage = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/icon_deviceresponse_pdf.gif");
            blackImage.scalePercent(75);
            PdfPCell t2c1 = getPdfPCell(new Phrase("  ",blackBoldFont),grey, grey,0);
            PdfPCell t2c2 = getPdfPCell(new Phrase(new Chunk(blackImage, 0, -2)),grey, grey,0);//device response icon
            PdfPCell t2c3 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.DeviceResponse"),f0),grey, grey,0);
            PdfPCell t2c4 = getPdfPCell(new Phrase(new Chunk(greenImage, 0, -2)),grey, grey,0);//executed command icon
            PdfPCell t2c5 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.ExecutedCommand")+" ",f0),grey, grey,0);
            t2c5.setFixedHeight(15f);
            table2.addCell(t2c1);
            table2.addCell(t2c2);
            table2.addCell(t2c3);
            table2.addCell(t2c4);
            table2.addCell(t2c5);
            
            //add header and legend tables to the main table
            mainTable.addCell(new PdfPCell(table1));
            mainTable.addCell(new PdfPCell(table2));
            document.add(mainTable);
            
           //Table which will have the device response
            PdfPTable innerTable=getPdfPTable(1, 100,  0, 0, 0);
            
            String noResponseStr = NmsUtil.GetString("ncm.ReportPdfUtil.DeviceResponseNotAvailable");
            // A saved audit id means the device response is stored and is shown; otherwise the row
            // status picks a message.
            if(auditID != null)
            {
                Row auditRow = new Row("NCMOperationAudit");
                auditRow.set("OPERATION_AUDIT_ID",auditID);
                // The audit row is expected to be in the same DataObject; a missing match would
                // fail on the next get.
                auditRow = dobj.findRow(auditRow);

                //the device response may be null
                String contents="";
                InputStream is = (InputStream)auditRow.get("DEVICE_RESPONSE");
                if (is != null){
                    // Bytes are decoded with the platform default charset.
                    contents = new String(VersionUtils.getByteArrayFromStream(is));
                }
                // The response is passed through variable processing tied to this execution before
                // the markers are parsed.
                String newContent = NCMProConfigletVariableUtil.getInstance().getProcessedResponse(contents,executionId);

                while(true)
                {
                    // The device response is walked as repeated marker pairs; each pass consumes
                    // one response block and one command block from the front of newContent, so
                    // the loop ends only when neither start marker is left or the no-response
                    // command is met.
                    int responseStartIndex = newContent.indexOf("[RESPONSE_START]");
                    int responseEndIndex = newContent.indexOf("[RESPONSE_END]");
                    int commandStartIndex = newContent.indexOf("[COMMAND_START]");
                    newContent.indexOf("[COMMAND_END]");
                    String command = "";
                    Font commandCSS = greenBoldFont;

                    String deviceResponse = "";
                    boolean isPassword=false;
                    if(responseStartIndex > -1 || commandStartIndex > -1){
                        // Taken before newContent is trimmed, so it is an offset in the untrimmed
                        // text and can be compared with commandStartIndex, which was taken from
                        // the same text.
                        int nextResponseStartIndex = newContent.indexOf("[RESPONSE_START]",responseEndIndex);
                        if(responseStartIndex > -1)
                        {
                            // 16 is the length of "[RESPONSE_START]", so the substring holds only
                            // the text between the start and end markers.
                            deviceResponse = newContent.substring(responseStartIndex+16,responseEndIndex);
                            // 14 is the length of "[RESPONSE_END]"; dropping everything up to it
                            // makes the next indexOf calls find the following block.
                            newContent = newContent.substring(responseEndIndex+14, newContent.length());
                        }
                        
                        //if the device asks for a password, the command is shown masked
                        if(deviceResponse.contains("Password:"))isPassword=true;
                        
                        ArrayList list = CustomTemplateUtil.getInstance().getDeviceResponseAsList(deviceResponse);
                        if(commandStartIndex > -1)
                        {
                            commandCSS = greenBoldFont;
                            // Indexes are looked up again because newContent may have just been
                            // shortened by the response step, which makes commandStartIndex stale.
                            int newCommandStartIndex = newContent.indexOf("[COMMAND_START]");
                            int newCommandEndIndex = newContent.indexOf("[COMMAND_END]");
                            // 15 is the length of "[COMMAND_START]" and 13 below is the length of
                            // "[COMMAND_END]".
                            command = newContent.substring(newCommandStartIndex+15,newCommandEndIndex);
                            newContent = newContent.substring(newCommandEndIndex+13, newContent.length());
                            if(command.equals("LOGGED_INTO_ENABLE_MODE"))
                            {
                                command = NmsUtil.GetString("ncm.ReportPdfUtil.EnteredIntoEnable");
                                commandCSS = enableBoldFont;
                            }
                            else if(command.equals(noResponseStr))
                            {
                            	PdfPCell t1c1 = getPdfPCell(new Phrase(noResponseStr,greySmallTitleFont),white,grey,0.5f);
                                t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                                t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                            	t1c1.setFixedHeight(75f);
                                innerTable.addCell(t1c1);
                                // Leaving the loop here skips any remaining blocks; the bottom
                                // border cell below is still added.
                                break;
                            }
                       }
                        
                       //mask the command when it answers a password prompt
                       command = !isPassword?command:"***********";
                         String printableResponse = "";
                        for(int i=0;i<list.size();i++){
                             printableResponse = (String) list.get(i);
                             if(i == list.size()-1) //last one
                             {
                                 // When the next response starts before this command, the command
                                 // is printed on its own row after a spacer; otherwise it is
                                 // appended to the last response line as one phrase.
                                 if(commandStartIndex > nextResponseStartIndex) //have the command in separate line
                                 {
                                    PdfPCell t3c1= getPdfPCell(new Phrase(" "+printableResponse,blackFont),white,grey,0.5f);
                                    PdfPCell t3c2= getPdfPCell(new Phrase(" ",f0),white,grey,0.5f);
                                    PdfPCell t3c3=  getPdfPCell(new Phrase(" "+command,commandCSS),white,grey,0.5f);
                                    t3c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                                    t3c2.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                                    t3c3.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                                    innerTable.addCell(t3c1);
                                    innerTable.addCell(t3c2);
                                    innerTable.addCell(t3c3);
                                 }
                                 else
                                 {

                                    Chunk chunk = new Chunk(printableResponse, blackFont);
                                    phrase = new Phrase(chunk);
                                    chunk = new Chunk(" "+command, commandCSS);
                                    phrase.add(chunk);
                                    PdfPCell t3c1= getPdfPCell(phrase,white,grey,0.5f);
                                    t3c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                                    innerTable.addCell(t3c1);
                                 }
                             }
                             else
                             {
                                 PdfPCell t3c1= getPdfPCell(new Phrase(" "+printableResponse,blackFont),white,grey,0.5f);
                                 t3c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                                 innerTable.addCell(t3c1);
                             }
                         }

                    }
                    else{
                        // Reached when no markers remain; the placeholder is shown only when the
                        // device returned nothing at all, not after blocks were already printed.
                        if(contents.equals(""))
                        {
                        	PdfPCell t1c1 = getPdfPCell(new Phrase(noResponseStr,greySmallTitleFont),white,grey,0.5f);
                        	t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        	t1c1.setFixedHeight(75f);
                            t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                            innerTable.addCell(t1c1);
                        }
                        break;
                    }
                }

                // Closes the left and right borders of the response rows with a bottom edge.
                PdfPCell bottomCell = getPdfPCell(new Phrase(" ",blackFont),white,grey,0.5f);
                bottomCell.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM | Rectangle.LEFT);
                innerTable.addCell(bottomCell);
                document.add(innerTable);
            }
            else if(status.equals("INPROGRESS"))
            {
            	//It will show the message as "Operation is in progress"
            	PdfPCell t1c1 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.OperationIsInProgress"),greySmallTitleFont),white,grey,0.5f);
            	t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            	t1c1.setFixedHeight(75f);
            	innerTable.addCell(t1c1);
            	document.add(innerTable);
            }
            else if(status.equals("INTERRUPTED"))
            {
            	//It will show the message as "Execution is Interrupted"
            	PdfPCell t1c1 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.ExecutionIsInterrupted"),greySmallTitleFont),white,grey,0.5f);
            	t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            	t1c1.setFixedHeight(75f);
            	innerTable.addCell(t1c1);
            	document.add(innerTable);
            }
            else
            {
            	PdfPCell t1c1 = getPdfPCell(new Phrase(noResponseStr,greySmallTitleFont),white,grey,0.5f);
            	t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            	t1c1.setFixedHeight(75f);
            	innerTable.addCell(t1c1);
            	document.add(innerTable);
            }
            // Spacer between devices.
            document.add(getDummyTable());        
        }
        document.add(getBottomTable(nodatamessage));
        endPDFDoc(document,request);
        // An empty cell is returned after the document is closed; the content itself has already
        // been written to the document.
        return getPdfPCell(new Phrase(""),white,white,0);
    }
    
    /**
     * Returns up to the five newest version ids for the resource's config files, newest first.
     */
    public DataObject getRecentChanges(Long resourceId) throws Exception
    {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
		// Range is 1-based here: start at row 1 and take 5 rows.
		Range first_5_range = new Range(1,5);
		sq.setRange(first_5_range);
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		sq.addSortColumn(new SortColumn("NCMVersion", "TIMESTAMP", false));
		// Join type 2 is used for both joins, so only versions tied to a file of this resource
		// remain.
		sq.addJoin(new Join("NCMVersion", "NCMConfigFileVersion", new String[] {"VERSION_ID"}, new String[] {"VERSION_ID"}, 2));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMResourceConfigFile", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));

		Criteria cri1 = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0);
		// Comparator 1 on VERSION_NO with 1 keeps versions other than the first, so the initial
		// backup is not listed as a change.
		Criteria cri2 = new Criteria ( new Column("NCMVersion", "VERSION_NO"), new Integer(1),1);

		sq.setCriteria(cri1.and(cri2));
        return persistence.get(sq);
    }

    /**
     * Builds a map from version id to its details and contents for the given ids; an id with no
     * row is absent from the map.
     */
    public HashMap getVersionDetails(Long[] versionIds) throws Exception
    {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFile"));
        sq.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
        sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
        sq.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
        sq.addSelectColumn(new Column("NCMVersion", "CHANGED_BY"));
        sq.addSelectColumn(new Column("NCMVersion", "TIMESTAMP"));
        sq.addSelectColumn(new Column("NCMVersion", "ANNOTATION"));
        sq.addSelectColumn(new Column("NCMVersion", "FILE_CONTENTS"));
        sq.addJoin(new Join("NCMConfigFile" , "NCMConfigFileVersion",new String[]{"FILE_ID"} ,new String[]{"FILE_ID"} ,2));
        sq.addJoin(new Join("NCMConfigFileVersion" , "NCMVersion",new String[]{"VERSION_ID"} ,new String[]{"VERSION_ID"} ,2));
        SortColumn sortColumn1 = new SortColumn(new Column("NCMVersion", "VERSION_ID"),false);
        sq.addSortColumn(sortColumn1);

		// Comparator 8 matches VERSION_ID against the whole array of ids.
		Criteria cri = new Criteria(new Column("NCMVersion", "VERSION_ID"),(Object)versionIds ,8);
		sq.setCriteria(cri);

        CVTableModel cvTableModel = NCMServerUtil.getCVModelUsingSQ("RecentConfigChangesGet",sq);
        logger.finest("Recent Config Changes Data "+cvTableModel);
        HashMap toReturn = new HashMap();
        // Column indexes follow the order of addSelectColumn above; adding or reordering columns
        // must change these indexes too.
        for(int rowCount=0;rowCount < cvTableModel.getRowCount(); rowCount++ ){
            String fileType = (String)cvTableModel.getValueAt(rowCount,0);
            Long versionId = (Long)cvTableModel.getValueAt(rowCount,1);
            Integer versionNo = (Integer)cvTableModel.getValueAt(rowCount,2);
            String changedBy = (String)cvTableModel.getValueAt(rowCount,3);
            java.sql.Timestamp timeStamp = (java.sql.Timestamp)cvTableModel.getValueAt(rowCount,4);
            String annotation = (String)cvTableModel.getValueAt(rowCount,5);
            byte[] fileContents = new byte[0];                 
            InputStream inputStream = (InputStream)cvTableModel.getValueAt(rowCount,6);
            fileContents = VersionUtils.getByteArrayFromStream(inputStream);
            RecentConfigChangesData data = new RecentConfigChangesData(versionId);
            data.fileType = fileType;
            data.versionNo = versionNo;
            data.annotation = annotation;
            data.changedBy = changedBy;
            data.timeStamp = timeStamp;
            data.fileContents = fileContents;
            // Keyed by version id, so a version joined to several file rows keeps only the last
            // one read.
            toReturn.put(versionId,data);
        }
        return toReturn;

    }

    public void recentConfChangeReport(HttpServletRequest request, Document document) throws DocumentException, Exception {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQueryUtils selectQueryUtils = SelectQueryUtils.getInstance(persistence);
        Long resourceId = Long.valueOf(request.getParameter("DEVICE_ID"));
        DataObject recentChangesDO = getRecentChanges(resourceId);
        ArrayList versionDisplayOrder = new ArrayList();
        ArrayList previousVersionOrder = new ArrayList();
        // pair every recent version with the version before it, skipping versions without a predecessor
        Iterator it = recentChangesDO.get("NCMVersion", "VERSION_ID");
        while (it.hasNext()) {
            Long currentVersionId = (Long) it.next();
            Long previousVersionId = selectQueryUtils.getPreviousVersionId(currentVersionId);
            if (previousVersionId != null) {
                versionDisplayOrder.add(currentVersionId);
                previousVersionOrder.add(previousVersionId);
            }
        }
        ArrayList tmpArrayList = new ArrayList();
        tmpArrayList.addAll(versionDisplayOrder);
        tmpArrayList.addAll(previousVersionOrder);
        Long[] versionIds = new Long[versionDisplayOrder.size() + previousVersionOrder.size()];
        versionIds = (Long[]) tmpArrayList.toArray(versionIds);
        HashMap data = getVersionDetails(versionIds);

        Row rpk = new Row("NCMResource");
        rpk.set("RESOURCEID", resourceId);
        String personality = NCMServerUtil.getPersonality(resourceId);
        Map diffResourceMap = new HashMap();
        diffResourceMap.put("resourceId_1", resourceId);
        diffResourceMap.put("resourceId_2", resourceId);
        String resourceName = (String) persistence.get("NCMResource", rpk).getFirstValue("NCMResource", "RESOURCENAME");

        startPDFDoc(document, request, NmsUtil.GetString("ncm.mid.Recent_Configuration_Changes_Report"));
        document.add(getHeaderTable(resourceName));
        if (versionDisplayOrder.size() <= 0) {
            document.add(getBottomTable(NmsUtil.GetString("jsp.commonstr.NoConfig")));
        }
        for (int i = 0; i < versionDisplayOrder.size(); i++) {
            Long previousVersionId = (Long) previousVersionOrder.get(i);
            Long displayVersionId = (Long) versionDisplayOrder.get(i);
            RecentConfigChangesData previousVersionData = (RecentConfigChangesData) data.get(previousVersionId);
            RecentConfigChangesData displayVersionData = (RecentConfigChangesData) data.get(displayVersionId);
            byte[] previousVersionContents = previousVersionData.fileContents;
            byte[] versionDisplayContents = displayVersionData.fileContents;

            HashMap diffMap = VersionUtils.getDiff(previousVersionContents, versionDisplayContents, personality, personality, diffResourceMap);
            diffMap = VersionUtils.getContextSpecificDiff(diffMap, personality);
            Vector file1Contents = (Vector) diffMap.get("firstFile");
            Vector file2Contents = (Vector) diffMap.get("secondFile");
            Vector firstDiff = (Vector) diffMap.get("firstDiff");
            Vector secondDiff = (Vector) diffMap.get("secondDiff");
            Vector showStatus = (Vector) diffMap.get("showStatus");

            int diffNumber = i + 1;
            String fileType = previousVersionData.fileType;
            String changedBy1 = previousVersionData.changedBy;
            String changedBy2 = displayVersionData.changedBy;
            String createdOn1 = "" + previousVersionData.timeStamp;
            String createdOn2 = "" + displayVersionData.timeStamp;
            String annotation1 = previousVersionData.annotation;
            String annotation2 = displayVersionData.annotation;
            int versionNo1 = previousVersionData.versionNo;
            int versionNo2 = displayVersionData.versionNo;

            document.add(getHeaderTable(NmsUtil.GetString("ncm.vct.Change") + " - " + diffNumber + " - " + fileType));

            PdfPCell spaceCell = getPdfPCell(new Phrase(" : ", f0), repinnertitlebg, innerBody, 0f, 0f);
            spaceCell.setPaddingBottom(0f);
            PdfPTable header = getPdfPTable(1, 100, 0, 0, 0);
            header.getDefaultCell().setPadding(25f);

            // version details side by side
            PdfPTable table1 = getPdfPTable(6, 98, 0, 0, 0);
            int[] t1w = {16, 1, 33, 16, 1, 33};
            table1.setWidths(t1w);
            table1.setHorizontalAlignment(1);
            PdfPCell t1c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Version-") + " " + versionNo1, smallTitleFont), innerBody, innerBody, 0.5f, 5f);
            t1c1.setColspan(3);
            t1c1.setBorder(8);
            PdfPCell t1c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Version-") + " " + versionNo2, smallTitleFont), innerBody, innerBody, 0f, 5f);
            t1c2.setColspan(3);
            table1.addCell(t1c1);
            table1.addCell(t1c2);

            t1c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChangedBy"), f0), repinnertitlebg, innerBody, 0f, 4f);
            t1c2 = getPdfPCell(new Phrase(changedBy1, f0), repinnertitlebg, innerBody, 0.5f, 4f);
            t1c2.setBorder(8);
            PdfPCell t1c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChangedBy"), f0), repinnertitlebg, innerBody, 0f, 4f);
            PdfPCell t1c4 = getPdfPCell(new Phrase(changedBy2, f0), repinnertitlebg, innerBody, 0f, 4f);
            table1.addCell(t1c1);
            table1.addCell(spaceCell);
            table1.addCell(t1c2);
            table1.addCell(t1c3);
            table1.addCell(spaceCell);
            table1.addCell(t1c4);

            t1c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CreatedOn"), f0), repinnertitlebg, innerBody, 0f, 4f);
            t1c2 = getPdfPCell(new Phrase(createdOn1, f0), repinnertitlebg, innerBody, 0.5f, 4f);
            t1c2.setBorder(8);
            t1c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CreatedOn"), f0), repinnertitlebg, innerBody, 0f, 4f);
            t1c4 = getPdfPCell(new Phrase(createdOn2, f0), repinnertitlebg, innerBody, 0f, 4f);
            table1.addCell(t1c1);
            table1.addCell(spaceCell);
            table1.addCell(t1c2);
            table1.addCell(t1c3);
            table1.addCell(spaceCell);
            table1.addCell(t1c4);

            t1c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Annotation"), f0), repinnertitlebg, innerBody, 0f, 4f);
            t1c2 = getPdfPCell(new Phrase(annotation1, f0), repinnertitlebg, innerBody, 0.5f, 4f);
            t1c2.setBorder(8);
            t1c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Annotation"), f0), repinnertitlebg, innerBody, 0f, 4f);
            t1c4 = getPdfPCell(new Phrase(annotation2, f0), repinnertitlebg, innerBody, 0f, 4f);
            table1.addCell(t1c1);
            table1.addCell(spaceCell);
            table1.addCell(t1c2);
            table1.addCell(t1c3);
            table1.addCell(spaceCell);
            table1.addCell(t1c4);
            document.add(table1);

            Font innerHeaerFont = new Font(1, 10f, 1, new Color(0xf26522));
            header = getPdfPTable(1, 100, 0, 0, 0);
            header.getDefaultCell().setPadding(25f);
            PdfPCell headcell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.VersionDifferences"), innerHeaerFont), white, repborder, 0f);
            headcell.setVerticalAlignment(5);
            headcell.setHorizontalAlignment(0);
            headcell.setBorderWidth(0f);
            headcell.setPaddingTop(8f);
            header.addCell(headcell);
            Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/login_mid.gif");
            imgObj.scalePercent(100f);
            headcell = new PdfPCell(imgObj);
            headcell.setBorderWidth(0f);
            headcell.setVerticalAlignment(4);
            header.addCell(getPdfPCell(new Phrase("", smallTitleFont), white, repborder, 0f));
            document.add(header);

            // line by line differences
            PdfPTable table2 = getPdfPTable(3, 98, 0, 0, 0);
            int[] t2w = {6, 47, 47};
            table2.setWidths(t2w);
            table2.getDefaultCell().setPadding(25f);
            table2.setHorizontalAlignment(1);
            String oldver = NmsUtil.GetString("ncm.ReportPdfUtil.Version-") + " " + versionNo1;
            String newver = NmsUtil.GetString("ncm.ReportPdfUtil.Version-") + " " + versionNo2;
            PdfPCell t2c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Line"), smallTitleFont), repinnertitlebg, innerBody, 0.5f, 4f);
            PdfPCell t2c2 = getPdfPCell(new Phrase(oldver, smallTitleFont), repinnertitlebg, innerBody, 0.5f, 4f);
            PdfPCell t3c3 = getPdfPCell(new Phrase(newver, smallTitleFont), repinnertitlebg, innerBody, 0.5f, 4f);
            t2c1.setHorizontalAlignment(1);
            t2c2.setHorizontalAlignment(1);
            t3c3.setHorizontalAlignment(1);
            table2.addCell(t2c1);
            table2.addCell(t2c2);
            table2.addCell(t3c3);
            String showData = null;
            for (int j = 0; j < showStatus.size(); j++) {
                showData = (String) showStatus.get(j);
                if (showData.length() > 2) {
                    String value1 = (String) firstDiff.elementAt(j);
                    Color c1Color = getBackgroundColor(value1);
                    String value2 = (String) secondDiff.elementAt(j);
                    Color c2Color = getBackgroundColor(value2);
                    String c1content = (String) file1Contents.elementAt(j);
                    String c2content = (String) file2Contents.elementAt(j);
                    String lineno = String.valueOf(j + 1);
                    PdfPCell t2cz = getPdfPCell(new Phrase(lineno, f1), white, innerBody, 0.5f, 3f);
                    PdfPCell t2cx = getPdfPCell(new Phrase(c1content, f0), c1Color, innerBody, 0.5f, 3f);
                    PdfPCell t2cy = getPdfPCell(new Phrase(c2content, f0), c2Color, innerBody, 0.5f, 3f);
                    table2.addCell(t2cz);
                    table2.addCell(t2cx);
                    table2.addCell(t2cy);
                }
            }
            document.add(table2);
            document.add(getDummyTable());
            document.add(getDummyTable());
        }
        document.add(getDummyTable());
        endPDFDoc(document, request);
    }

    public void getCustomReportsPdf(HttpServletRequest request, Document document) throws DocumentException, Exception {
        startPDFDoc(document, request, NmsUtil.GetString("ncm.vct.CustomReports"));
        Long reportId = request.getParameter("REPORTID") != null ? Long.valueOf(request.getParameter("REPORTID")) : -1l;
        if(reportId == -1l)
        {
        	String ErrorMsg = NmsUtil.GetString("Error in generating pdf");
            document.add(getBottomTable(ErrorMsg));
            endPDFDoc(document, request);
            return;
        }
        List reportDefinitionList = CustomReportUtil.getReportDefintions(reportId);
        if (reportDefinitionList == null || reportDefinitionList.isEmpty()) {
        	String ErrorMsg = NmsUtil.GetString("Error in generating pdf");
            document.add(getBottomTable(ErrorMsg));
            endPDFDoc(document, request);
            return;
        }
        Properties prop = (Properties) reportDefinitionList.get(0);
        logger.log(Level.ALL, "Custom Reports Pdf Properties--->"+prop);
        //Content of the report
        if(prop.get("reporttype") != null && prop.get("reporttype").equals("network_report"))
        {
            getCustomReportsNetworkPdf(request,document, prop);        	
        } else {
        	getCustomReportCompliancePdf(request,document, prop);
        }
        
    }

    private void getCustomReportCompliancePdf(HttpServletRequest request,
    		Document document, Properties prop) throws Exception {
        HashMap reportDetailsMap = getComplianceCustomReportInfoData(request, prop);
        
        // Result Filter String - Compliance
        String resultFilter = (String) prop.get("showonly");
        String filterCriVal = null;
        String ruleFilterDisplay = NmsUtil.GetString("jsp.commonstr.AllRules");
        if (resultFilter.equals("VIOLATED_RULES_ONLY")) {
            filterCriVal = "Violation";
            ruleFilterDisplay = NmsUtil.GetString("jsp.commonstr.ViolatedRulesOnly");
        } else if (resultFilter.equals("COMPLIANT_RULES_ONLY")) {
            filterCriVal = "Compliant";
            ruleFilterDisplay = NmsUtil.GetString("jsp.commonstr.CompliantRulesOnly");
        } else if (resultFilter.equals("ALL_RULES")) {
            filterCriVal = null;
            ruleFilterDisplay = NmsUtil.GetString("jsp.commonstr.AllRules");
        }
        reportDetailsMap.put("SELECTED_RULES_FILTER_VALUE", filterCriVal);
        reportDetailsMap.put("SELECTED_RULES_FILTER", ruleFilterDisplay);

        getComplianceCustomReportsDeviceInfoPdfPTable(document,reportDetailsMap);

        long[] ruleArr = (long[]) reportDetailsMap.get("RULES_ID_ARRAY");
        long[] resArr = (long[]) reportDetailsMap.get("RESOURCES_ID_ARRAY");
        HashMap resSummaryMap = new HashMap();
        CustomReportUtil.fillResRuleStatusTable(resArr, ruleArr, resSummaryMap);

        SelectQuery query = new SelectQueryImpl(new Table("NCMResource"));
        query.addJoin(new Join("NCMResource", "NCMResourceRuleStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        query.addJoin(new Join("NCMResourceRuleStatus", "NCMComplianceRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2));
        query.addJoin(new Join("NCMComplianceRule", "NCMCompRuleCriteria", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2));

        query.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
        query.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
        query.addSelectColumn(new Column("NCMResourceRuleStatus", "*"));
        query.addSelectColumn(new Column("NCMComplianceRule", "*"));
        query.addSelectColumn(new Column("NCMCompRuleCriteria", "*"));

        Criteria ruleCriteria = new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleArr, 8);
        Criteria resCriteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resArr, 8);
        Criteria cri = resCriteria.and(ruleCriteria);
        cri = (filterCriVal != null) ? cri.and(new Criteria(new Column("NCMResourceRuleStatus", "STATUS"), filterCriVal, 0)) : cri;
        query.setCriteria(cri);

        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(APIUtil.getInstance().getLoginId());
        if (tagId != null) {
            query.addJoin(new Join("NCMComplianceRule", "NCMTagCompRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 1));
            query.setCriteria(query.getCriteria().and(new Criteria(new Column("NCMTagCompRule", "TAG_ID"), tagId, 0)));
        }

        SortColumn sortColumn = new SortColumn(new Column("NCMResourceRuleStatus", "STATUS"), false);
        query.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMResource", "RESOURCENAME"), true);
        query.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"), true);
        query.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMCompRuleCriteria", "SEQUENCE_NO"), true);
        query.addSortColumn(sortColumn);
        reportDetailsMap.put("QUERY", query);
        reportDetailsMap.put("COMP_RESULT_SUMMARY", resSummaryMap); 
        logger.log(Level.ALL, "Query to execute PDF Export of compliance custom reports..." + query);
        logger.log(Level.ALL, "Query to be executed fo compliancer customreport pdf  is"+RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().getSQLForSelect(query));
        insertCustomReportsDevicePdfPTable(document,reportDetailsMap);
        endPDFDoc(document, request);
	}

    // Writes the report, device group and compliance detail tables; on failure only a spacer table is added.
    private void getComplianceCustomReportsDeviceInfoPdfPTable(com.lowagie.text.Document document,HashMap detailsMap) throws Exception {

        try {
            // Unboxing a missing RESOURCE_COUNT throws NullPointerException. The catch below
            // swallows it, so the caller never sees the failure and only a spacer table is added.
            int count = (Integer) detailsMap.get("RESOURCE_COUNT");
            ArrayList resIdsListInDO = (ArrayList) detailsMap.get("ALL_RESOURCEIDS");
            String allResources = (String) detailsMap.get("ALL_RESOURCENAMES");
            String reportOptionDisplay = (String) detailsMap.get("REPORT_OPTION_DISPLAY");
            String reportOption = (String) detailsMap.get("REPORT_OPTION");
            String complianceOption = (String) detailsMap.get("COMPLIANCE_OPTION");
            String complianceOptionKey = (String) detailsMap.get("SELECTED_COMPLIANCE_OPTION_KEY");
            String complianceOptionVal = (String) detailsMap.get("SELECTED_COMPLIANCE_OPTION_VAL");
            String ruleFilterDisplay = (String) detailsMap.get("SELECTED_RULES_FILTER");

            // This is a single-column, full-width banner that uses the header font and colour.
            // Each section below opens with the same pattern.
            PdfPTable maintable = getPdfPTable(1, 100, 0, 0, 0);
            PdfPCell reportDetailcell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), repbg, repborder, 0.5f);
            reportDetailcell.setPadding(4f);
            maintable.addCell(reportDetailcell);
            document.add(maintable);
            PdfPTable boxTable = getPdfPTable(3, 100, 0, 0, 2);
            // These are relative widths that add up to 100: the key column takes 28%, the colon 2%
            // and the value 70%. The same array is reused by every three-column table below, so
            // changing it changes all of them.
            int[] iw = {28, 2, 70};
            boxTable.setWidths(iw);
            // One cell object is added as the middle column of every key/value row in all three
            // tables.
            PdfPCell colonCell = getPdfPCell(new Phrase(":", f1), white, white, 0.5f);
            PdfPCell names_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.TotalNumberDevices"), f1), white, white, 0.5f);
            names_key.setVerticalAlignment(Element.ALIGN_TOP);

            // The two leading spaces line the count up with the other values. Line 71 uses the
            // same prefix for the report option.
            PdfPCell names_val = getPdfPCell(new Phrase("  " + String.valueOf(count), f1), white, white, 0.5f);
            PdfPCell ass_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.AssociatedDevices"), f1), white, white, 0.5f);
            ass_key.setVerticalAlignment(Element.ALIGN_TOP);

            // Only null is replaced with the localized "no device" text. An empty string is
            // printed as an empty cell.
            if (allResources == null) {
                allResources = NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable");
            }
            PdfPCell ass_val = getPdfPCell(new Phrase(allResources, f1), white, white, 0.5f);
            ass_val.setPaddingLeft(7);
            boxTable.addCell(names_key);
            boxTable.addCell(colonCell);
            boxTable.addCell(names_val);
            boxTable.addCell(ass_key);
            boxTable.addCell(colonCell);
            boxTable.addCell(ass_val);
            PdfPCell reportOptionKeyCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.customreports.reportOption"), f1), white, white, 0.5f);
            PdfPCell reportOptionValueCell = getPdfPCell(new Phrase("  " + reportOptionDisplay, f1), white, white, 0.5f);
            boxTable.addCell(reportOptionKeyCell);
            boxTable.addCell(colonCell);
            boxTable.addCell(reportOptionValueCell);
            document.add(boxTable);
            // The spacer table keeps sections apart. Each section ends with one, and so does the
            // failure path.
            document.add(getDummyTable());
            // A null REPORT_OPTION throws here and goes to the catch below, after the report
            // details table has been written. The match ignores case, so "devicegroup" also adds
            // the device group section.
            if(reportOption.equalsIgnoreCase("DeviceGroup")){
                String dgName = (String) detailsMap.get("DEVICEGROUP_NAME");
                String unselectedDevices= (String) detailsMap.get("UNSELECTED_DEVICES");
                PdfPTable maintable2 = getPdfPTable(1, 100, 0, 0, 0);
                PdfPCell reportDetailcell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceGroupDetails"), flt), repbg, repborder, 0.5f);
                reportDetailcell2.setPadding(4f);
                maintable2.addCell(reportDetailcell2);
                document.add(maintable2);
                PdfPTable boxTable2 = getPdfPTable(3, 100, 0, 0, 1);
                boxTable2.setWidths(iw);

                PdfPCell dg_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceGroupName"), f1), white, white, 0.5f);
                // The group name is read only when the device-group branch runs. It is not checked
                // for null.
                PdfPCell dg_val = getPdfPCell(new Phrase(dgName, f1), white, white, 0.5f);
                dg_val.setPaddingLeft(1f);
                boxTable2.addCell(dg_key);
                boxTable2.addCell(colonCell);
                boxTable2.addCell(dg_val);
                document.add(boxTable2);
                document.add(getDummyTable());
            }
            PdfPTable complianceOptionTable = getPdfPTable(1, 100, 0, 0, 0);
            PdfPCell complianceDetailsCellHdr = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.complianceDetails"), flt), repbg, repborder, 0.5f);
            complianceDetailsCellHdr.setPadding(4f);
            complianceOptionTable.addCell(complianceDetailsCellHdr);
            document.add(complianceOptionTable);
            PdfPTable complianceDetailsCell = getPdfPTable(3, 100, 0, 0, 1);
            complianceDetailsCell.setWidths(iw);
            PdfPCell option_keyCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.ComplianceOption"), f1), white, white, 0.5f);
            PdfPCell option_valCell = getPdfPCell(new Phrase(complianceOption, f1), white, white, 0.5f);
            option_valCell.setPaddingLeft(1f);
            // This label comes straight from the map, not from a localized key. A null value here
            // or in the value cells is passed to Phrase as is.
            PdfPCell selPolicy_key = getPdfPCell(new Phrase(complianceOptionKey, f1), white, white, 0.5f);
            PdfPCell selPolicy_val = getPdfPCell(new Phrase(complianceOptionVal, f1), white, white, 0.5f);
            selPolicy_val.setHorizontalAlignment(Element.ALIGN_LEFT);
            PdfPCell ruleFilter_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.SelectedRuleOption"), f1), white, white, 0.5f);
            PdfPCell ruleFilter_val = getPdfPCell(new Phrase(ruleFilterDisplay, f1), white, white, 0.5f);
            selPolicy_val.setHorizontalAlignment(Element.ALIGN_LEFT);

            complianceDetailsCell.addCell(option_keyCell);
            complianceDetailsCell.addCell(colonCell);
            complianceDetailsCell.addCell(option_valCell);
            complianceDetailsCell.addCell(selPolicy_key);
            complianceDetailsCell.addCell(colonCell);
            complianceDetailsCell.addCell(selPolicy_val);
            complianceDetailsCell.addCell(ruleFilter_key);
            complianceDetailsCell.addCell(colonCell);
            complianceDetailsCell.addCell(ruleFilter_val);

            document.add(complianceDetailsCell);
            document.add(getDummyTable());
        }
        catch (Exception e) {
            // Tables already passed to document.add before the failure stay in the document, so a
            // failed run can leave a partial report that ends in a spacer.
            logger.log(Level.ALL, "Exception in retreiving report details.....", e);
            document.add(getDummyTable());

        }
    }

    // Writes, for each device, a header with its name and check time, followed by the
    // status, criteria summary and tags of each rule that matches the selected filter.
    private void insertCustomReportsDevicePdfPTable(Document document, HashMap reportDetailsMap) throws Exception {

        long[] rulesArr = (long[]) reportDetailsMap.get("RULES_ID_ARRAY");
        long[] resArr = (long[]) reportDetailsMap.get("RESOURCES_ID_ARRAY");
        HashMap resSummaryMap = (HashMap) reportDetailsMap.get("COMP_RESULT_SUMMARY");
        String ruleFilter = reportDetailsMap.get("SELECTED_RULES_FILTER_VALUE") != null ? (String) reportDetailsMap.get("SELECTED_RULES_FILTER_VALUE") : null;
        HashMap taggedMap = new HashMap();
        // A single space is kept as the label when no policy or rule group column is selected, so
        // the tag header never prints "null".
        String tagKey = " ";

        if ("COMPPOLICY_ID".equals(reportDetailsMap.get("selectedColumn"))) {
            long[] selectedPolicyArr = (long[]) reportDetailsMap.get("selectedColumnValues");
            taggedMap = getTaggedPolicyMap(rulesArr, selectedPolicyArr);
            tagKey = "Tagged Policies";
        } else if ("COMPRULEGROUP_ID".equals(reportDetailsMap.get("selectedColumn"))) {
            long[] selectedRGArr = (long[]) reportDetailsMap.get("selectedColumnValues");
            taggedMap = getTaggedRuleGroupMap(rulesArr, selectedRGArr);
            tagKey = "Tagged RuleGroups";

        }
        SelectQuery query = (SelectQuery) reportDetailsMap.get("QUERY");
        DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(query);

        PdfPTable allRulesOfPolicyTable = getPdfPTable(1, 100, 0, 0, 0);
        // Rows may split across pages and are not pushed whole to the next page, which keeps long
        // rule tables from leaving large gaps.
        allRulesOfPolicyTable.setSplitRows(true);
        allRulesOfPolicyTable.setSplitLate(false);

        PdfPCell emptyCell = new PdfPCell(getDummyTable());
        PdfPCell colonCell = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.darkGray, 0);

        // The compliant and violation phrases are built once and reused for every rule, since
        // their content never changes between devices.
        Image violationObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/violation_ico.gif");
        violationObj.scalePercent(70);
        Phrase violationPhrase = new Phrase(new Chunk(violationObj, 0, 0));
        Phrase vPhrase = new Phrase(NmsUtil.GetString("jsp.commonstr.Violations"), violationFont);
        // Inserting at index 0 places the icon before the text.
        vPhrase.add(0, violationPhrase);
        Image compliantObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/compliant_ico.gif");
        compliantObj.scalePercent(70);
        Phrase compliantPhrase = new Phrase(new Chunk(compliantObj, 0, 0));
        Phrase cPhrase = new Phrase(NmsUtil.GetString("jsp.commonstr.Compliant"), compliantFont);
        cPhrase.add(0, compliantPhrase);

        for (int i = 0; i < resArr.length; i++) {
            long resId = resArr[i];
            String resName = NCMClientUtil.getInstance().getResourceName(resId);
            PdfPTable resDtlsTable = getPdfPTable(1, 100, 0, 0, 0);
            

            Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/devices_ico.gif");
            imgObj.scalePercent(70);
            Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
            resDtlsTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            Phrase phrase = new Phrase(resName, flt);
            phrase.add(0, imgPhrase);

            PdfPCell resNameCell = getPdfPCell(phrase, repbg, repborder, 0);
            resNameCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            resNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            resNameCell.setBorderWidth(0);
            resNameCell.setNoWrap(true);

            resDtlsTable.addCell(resNameCell);
            // The time shown as the last check is the moment the PDF is generated, not a stored
            // check time.
            Date currentDate = new Date();
            long dateValue = currentDate.getTime();
            String created_on = NCMClientUtil.getInstance().getFormatedDateString(dateValue);
            Phrase lastChk = new Phrase(NmsUtil.GetString("jsp.commonstr.LastCheckRunAt"), orangeSmallTitleFont);
            Phrase timePhrase = new Phrase(" : " + created_on, f0);
            lastChk.add(timePhrase);

            PdfPCell comChkTimeCell = getPdfPCell(lastChk, grey, grey, 0);
            comChkTimeCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            comChkTimeCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            resDtlsTable.addCell(comChkTimeCell);
            document.add(resDtlsTable);

            Criteria resourceCri = new Criteria(new Column("NCMResource", "RESOURCEID"), resId, QueryConstants.EQUAL);
            // A device with no row in the query result gets a "configuration not available" note
            // and a spacer instead of rule details.
            if (dobj.getRow("NCMResource", resourceCri) == null) {
                
                 String nodatamessage = NmsUtil.GetString("jsp.commonstr.ConfigurationNotAvailable");
                
                document.add(getBottomTable(nodatamessage));
                document.add(getDummyTable());
            } else {
                // The running configuration is loaded for this device alone; the result of the
                // content lookup below is not used.
                DataObject fileContentsDO = ComplianceChecker.getInstance().getConfigContentsForResources(new long[]{resId}, "Running", false);
                ComplianceChecker.getInstance().getFileContentFromDO(fileContentsDO, "Running");

                // The summary map is keyed by the boxed resource id; a device missing from it
                // yields null, and the lookup on it below then throws for the first rule.
                HashMap ruleSummaryMap = (HashMap) resSummaryMap.get(resId);
                // Each device sorts the report's full rule array, so rules that one device has no
                // status for are still shown for the next.
                long[] resRulesArr = getSortedRulesArray(resId, rulesArr, ruleFilter);

                for (int ruleIndex = 0; ruleIndex < resRulesArr.length; ruleIndex++) {
                    PdfPTable rulesInfoTable = getPdfPTable(1, 100, 0, 0, 1);
                    long ruleId = resRulesArr[ruleIndex];
                    // A rule with no summary entry gets an empty map, so the criteria summary
                    // builders always receive a non-null map.
                    HashMap summaryMap = ruleSummaryMap.get(Long.valueOf(ruleId)) != null ? (HashMap) ruleSummaryMap.get(Long.valueOf(ruleId)) : new HashMap();

                    Criteria ruleCri = new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleId, QueryConstants.EQUAL);
                    Row ruleRow = dobj.getRow("NCMComplianceRule", ruleCri);
                    // When the rule is missing from the query result, the "No rules" table is
                    // built but never added to the document, so nothing is printed for that rule.
                    if (ruleRow == null) {

                        PdfPTable blockTable = getPdfPTable(1, 100, 0, 0, 0);
                        PdfPTable blockContentTable = getPdfPTable(1, 100, 0, 0, 0);
                        PdfPCell noBlockCell = getPdfPCell(new Phrase("No rules", f0), Color.white, Color.WHITE, 0);
                        blockContentTable.addCell(noBlockCell);
                        getPdfPCell(blockContentTable, Color.white, Color.white, 0.5f);
                        blockTable.addCell(blockContentTable);

                    } else {
                        String ruleName = (String) ruleRow.get("COMPRULE_NAME");
                        String ruleDesc = (String) ruleRow.get("DESCRIPTION");
                        String criteriaType = (String) ruleRow.get("CRITERIA_TYPE");

                        String displayCriType = NmsUtil.GetString("jsp.commonstr.SimpleCriteria");
                        // Each later test overrides the earlier result, so the display label
                        // follows the last matching type; any type other than the two named keeps
                        // the simple label. criteriaType must not be null here.
                        displayCriType = criteriaType.equals("Advanced") ? NmsUtil.GetString("jsp.commonstr.AdvancedCriteria") : displayCriType;
                        displayCriType = criteriaType.equals("AdvancedBlockCriteria") ? NmsUtil.GetString("jsp.commonstr.AdvancedCustomCriteria") : displayCriType;

                        String severity = (String) ruleRow.get("VIOLATION_SEVERITY");
                        String remed_descr = (String) ruleRow.get("REMEDIATION_DESCR");
                        Criteria cri1 = new Criteria(new Column("NCMResourceRuleStatus", "COMPRULE_ID"), ruleId, QueryConstants.EQUAL);
                        Criteria cri2 = new Criteria(new Column("NCMResourceRuleStatus", "RESOURCEID"), resId, QueryConstants.EQUAL);
                        String result = (String) dobj.getValue("NCMResourceRuleStatus", "STATUS", cri1.and(cri2));

                        // A rule is written only when a status row exists for this device and
                        // rule; with a filter set, only rules whose status equals the filter value
                        // are shown, and with no filter every status is shown.
                        if (result != null && (ruleFilter == null || result.equals(ruleFilter))) {

                            // Severities other than Critical, Major and Warning leave this empty,
                            // so the image path becomes the server home directory alone.
                            String sevImageName = ("");

                            if (severity.equals("Critical")) {
                                sevImageName = "/apiclient/fluidicv2/img/ncm/critical_ico.gif";
                            } else if (severity.equals("Major")) {
                                sevImageName = "/apiclient/fluidicv2/img/ncm/major_ico.gif";
                            } else if (severity.equals("Warning")) {
                                sevImageName = "/apiclient/fluidicv2/img/ncm/warning_ico.gif";
                            }
                            Image ruleImgObj = Image.getInstance(serverhome + sevImageName);
                            ruleImgObj.scalePercent(70);
                            Phrase ruleImgPhrase = new Phrase(new Chunk(ruleImgObj, 0, 0));

                            PdfPTable ruleNameTable = getPdfPTable(2, 100, 0, 0, 0);
                            ruleNameTable.setSplitLate(false);
                            // Name and description take 80 percent of the width and the status
                            // icon the remaining 20.
                            int[] widthArr = {80, 20};
                            ruleNameTable.setWidths(widthArr);
                            ruleNameTable.setHorizontalAlignment(Element.ALIGN_CENTER);
                            Phrase rulePhrase = new Phrase(" " + ruleName + "- ", flt);

                            rulePhrase.add(new Phrase(ruleDesc, f0));
                            rulePhrase.add(0, ruleImgPhrase);

                            PdfPCell ruleNameCell = getPdfPCell(rulePhrase, reptitlebg, reptitlebg, 0.2f);
                            ruleNameCell.setBorderWidthRight(0);
                            ruleNameCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            ruleNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            ruleNameTable.addCell(ruleNameCell);

                            PdfPCell resultValCell = getPdfPCell(new Phrase(" ", f0), reptitlebg, reptitlebg, 0);
                            if (result != null && result.equals("Compliant")) {
                                resultValCell = getPdfPCell(cPhrase, reptitlebg, reptitlebg, 0);
                            } else if (result != null && result.equals("Violation")) {
                                resultValCell = getPdfPCell(vPhrase, reptitlebg, reptitlebg, 0);
                            }
                            ruleNameTable.addCell(resultValCell);
                            rulesInfoTable.addCell(getPdfPCell(ruleNameTable, reptitlebg, reptitlebg, 0.2f));

                            PdfPTable blockTable = getPdfPTable(6, 100, 0, 0, 0);
                            // Six columns: label, colon, value, then a second label, colon and
                            // value; the value cells span four columns so each row fills the six.
                            int[] wArr = {25, 2, 25, 25, 2, 21};
                            blockTable.setWidths(wArr);

                            PdfPCell criteriaCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.AddCompRule.Criteria"), f0), Color.WHITE, advCriteriaBorderColor, 0);
                            PdfPCell criValCell = getPdfPCell(new Phrase(displayCriType, f0), Color.WHITE, advCriteriaBorderColor, 0);
                            // Spanning four columns plus label and colon makes the row total six,
                            // matching the table width.
                            criValCell.setColspan(4);
                            criteriaCell.setBorderColorLeft(Color.darkGray);
                            blockTable.addCell(criteriaCell);
                            blockTable.addCell(colonCell);
                            blockTable.addCell(criValCell);
                            // This border is set after the cell is added to the table, so it may
                            // not affect the cell already placed.
                            criValCell.setBorderColorRight(Color.darkGray);

                            PdfPCell remedCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.RemediationDescription"), f0), Color.WHITE, Color.darkGray, 0);
                            PdfPCell remedValCell = getPdfPCell(new Phrase(remed_descr, f0), Color.WHITE, Color.darkGray, 0);
                            remedValCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            remedValCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            remedCell.setBorderWidthBottom(0);
                            // colonCell is shared across all rows and rules, so clearing its
                            // bottom border here also changes it for every later criteria row that
                            // reuses it.
                            colonCell.setBorderWidthBottom(0);
                            remedValCell.setBorderWidthBottom(0);
                            // Same four-column span as the criteria value so the remediation row
                            // also fills six columns.
                            remedValCell.setColspan(4);
                            blockTable.addCell(remedCell);
                            blockTable.addCell(colonCell);
                            blockTable.addCell(remedValCell);

                            PdfPCell rulesInfoTableCell = getPdfPCell(blockTable, reptitlebg, reptitlebg, 0);
                            rulesInfoTable.getDefaultCell().setBorderColor(grey);
                            rulesInfoTable.addCell(rulesInfoTableCell);

                            // Only the three known criteria types get a summary; any other type
                            // shows just the criteria and remediation block.
                            if (criteriaType.equals("Simple")) {
                                PdfPTable summaryTable = getSimpleCriteriaSummary(dobj, ruleId, summaryMap);
                                PdfPCell summaryTableCell = getPdfPCell(summaryTable, Color.white, grey, 0.2f);
                                summaryTableCell.setPadding(3);
                                // emptyCell is shared for the whole report; its border is only
                                // added to the document after a tag row, so these settings affect
                                // the spacer that follows tags.
                                emptyCell.setBorderColor(grey);
                                emptyCell.setBorderWidth(0.2f);
                                rulesInfoTable.addCell(summaryTableCell);

                            } else if (criteriaType.equals("Advanced")) {
                                PdfPTable summaryTable = getAdvancedCriteriaSummary(dobj, ruleId, summaryMap);
                                PdfPCell summaryTableCell = getPdfPCell(summaryTable, Color.white, grey, 0.2f);
                                summaryTableCell.setPadding(3);
                                emptyCell.setBorderColor(grey);
                                emptyCell.setBorderWidth(0.2f);                            
                                rulesInfoTable.addCell(summaryTableCell);

                            } else if (criteriaType.equals("AdvancedBlockCriteria")) {
                                PdfPTable summaryTable = getAdvancedBlockCriteriaSummary(dobj, ruleId, summaryMap);
                                PdfPCell summaryTableCell = getPdfPCell(summaryTable, Color.white, grey, 0.2f);
                                summaryTableCell.setPadding(3);
                                emptyCell.setBorderColor(grey);
                                emptyCell.setBorderWidth(0.2f);                            
                                rulesInfoTable.addCell(summaryTableCell);

                            }
                            // Tags are shown only when the report is grouped by policy or rule
                            // group; grouping by rule never shows them, and a rule absent from the
                            // tag map gets no tag row.
                            if (!"COMPRULE_ID".equals(reportDetailsMap.get("selectedColumn"))) {
                                if (taggedMap.containsKey(ruleId)) {
                                    String tagValue = (String) taggedMap.get(ruleId);
                                    Phrase tagValuePhrase = new Phrase(tagValue, advCriteriaFont);
                                    PdfPTable tagTable = getPdfPTable(2, 100, 0, 0, 0);
                                    // The tag label takes 20 percent of the row and the tag list
                                    // 80 percent.
                                    tagTable.setWidths(new int[]{20, 80});
                                    PdfPCell taggedKeyCell = getPdfPCell(new Phrase(tagKey + ":", advCrieriaHeaderFont), Color.white, grey, 0.2f);
                                    PdfPCell taggedValCell = getPdfPCell(tagValuePhrase, Color.white, grey, 0.2f);
                                    tagTable.addCell(taggedKeyCell);
                                    tagTable.addCell(taggedValCell);
                                    PdfPCell tagTableCell = getPdfPCell(tagTable, Color.white, grey, 0.2f);
                                    rulesInfoTable.addCell(tagTableCell);                                    
                                    rulesInfoTable.addCell(emptyCell);                                    
                                }
                            }

                            document.add(rulesInfoTable);

                        }

                    }

                }
                // A spacer with a thin dark bottom border marks the end of each device's section.
                PdfPTable emptyTable = getDummyTable();
                emptyTable.getDefaultCell().setBorderColorBottom(Color.darkGray);
                emptyTable.getDefaultCell().setBorderWidthBottom(0.3f);
                document.add(emptyTable);
            }
        }

    }


    /**
     * Renders one rule's block-level summary as a single-column table: config block start/end
     * details, the additional block criteria, then one sub-table per evaluated block. Expects
     * ruleSummaryMap to hold "BLOCKS_LIST" as an ArrayList of BlockConfiguration, and dobj to
     * contain the NCMComplianceRule row for ruleId.
     */
    private PdfPTable getAdvancedBlockCriteriaSummary(DataObject dobj,Long ruleId,HashMap ruleSummaryMap)throws Exception {

        PdfPTable finalTable = getPdfPTable(1,100,0,0,0);

        // Assumes exactly one matching rule row is present in dobj; a missing row leaves compRow
        // null and the next line throws.
        Row compRow = dobj.getRow("NCMComplianceRule", new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleId, 0)); 	 	
        String blockStart = (String)compRow.get("BLOCK_START"); 
        String blockEnd = (String)compRow.get("BLOCK_END");
        Long compruleId = (Long)compRow.get("COMPRULE_ID");
        // Going through String.valueOf means a null or any non-"true" value reads as false, so the
        // block end row is shown.
        Boolean isSingleLine = Boolean.valueOf(String.valueOf(compRow.get("IS_SINGLE_LINE")));
        // config block start and end details

        PdfPTable blockDtlsTable = getPdfPTable(6,100,0,0,0);
        // These six weights are reused for every per-block table below, so the nested cells with
        // colspan 6 line up with this details table.
        int[] wArr = {25,2,25,25,2,21};
        blockDtlsTable.setWidths(wArr);

        // The same colon cell instance is added several times; each addCell places it again in the
        // table.
        PdfPCell colonCell = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.darkGray, 0f);
        PdfPCell blockStartCell = getPdfPCell(new Phrase("Config Block Start", f0), 
                Color.WHITE, Color.darkGray, 0f);
        PdfPCell blockStartValCell = getPdfPCell(new Phrase(blockStart, f0), 
                Color.WHITE, Color.darkGray, 0f);

        PdfPCell additionalBCCell = getPdfPCell(new Phrase("Additional Block Criteria", f0), 
                Color.WHITE, Color.darkGray, 0f);
        PdfPCell emptyCell = getPdfPCell(new Phrase("", f0), 
                Color.WHITE, Color.darkGray, 0f);

        blockDtlsTable.addCell(blockStartCell);
        blockDtlsTable.addCell(colonCell);
        blockDtlsTable.addCell(blockStartValCell);

        // if not single line then we display config block end
        if (!isSingleLine) {
            PdfPCell blockEndCell = getPdfPCell(new Phrase("Config Block End", f0), 
                    Color.WHITE, Color.darkGray, 0f);
            PdfPCell blockEndValCell = getPdfPCell(new Phrase(blockEnd, f0), 
                    Color.WHITE, Color.darkGray, 0f);

            blockDtlsTable.addCell(blockEndCell);
            blockDtlsTable.addCell(colonCell);
            blockDtlsTable.addCell(blockEndValCell);
        }

        blockDtlsTable.addCell(additionalBCCell);
        blockDtlsTable.addCell(colonCell);
        // Each label/colon/value row fills only three of the six columns, so the padding cells
        // must complete rows; with single-line rules the rows shift, and these two empty cells of
        // span 2 fill out the remaining columns (3 + 1 + 2 + 2 = 8 here versus 6 per row, so the
        // last row stays partly filled and PdfPTable may drop it unless completed).
        emptyCell.setColspan(2);
        blockDtlsTable.addCell(emptyCell);
        // Colspan is set again on the same cell before re-adding it, keeping both copies at span
        // 2.
        emptyCell.setColspan(2);
        blockDtlsTable.addCell(emptyCell);

        // add the config block details to final table.
        PdfPCell blockDetailsCell = getPdfPCell(blockDtlsTable, Color.WHITE, Color.WHITE, .5f);
        finalTable.addCell(blockDetailsCell);
        // get the additional block criteria
        PdfPTable blockCriTable = getPdfPTable(3, 100, 0, 0, 0);
        int[] blockArrWidth = new int[]{20, 20, 60};
        blockCriTable.setWidths(blockArrWidth);
        // Border colour for cells added without an explicit PdfPCell; the explicit cells below set
        // their own.
        blockCriTable.getDefaultCell().setBorderColor(black); 
        PdfPCell blockOperatorHdrCell = getPdfPCell(new Phrase("Operator", f0), orange, innerBody, 0.2f);
        PdfPCell blockCondnHdrCell = getPdfPCell(new Phrase("Block Condition", f0), orange, innerBody, 0.2f);
        PdfPCell blcokCondValHdrCell = getPdfPCell(new Phrase("Block Condition Value", f0), orange, innerBody, 0.2f);

        blockOperatorHdrCell.setBorderWidthTop(.2f);
        blockOperatorHdrCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        blockCriTable.addCell(blockOperatorHdrCell);

        blockCondnHdrCell.setBorderWidthTop(.2f);
        blockCondnHdrCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        blockCriTable.addCell(blockCondnHdrCell);

        blcokCondValHdrCell.setBorderWidthTop(.2f);
        blcokCondValHdrCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        blockCriTable.addCell(blcokCondValHdrCell);



        // Criteria maps are read by the keys "operator", "condition" and "pattern"; String.valueOf
        // turns a missing key into the text "null" rather than failing.
        List blockCriteriaList = ComplianceUtil.getInstance().getCompBlockCriList(compruleId);

        // If no additional block criteria then N/A is displayed
        if (blockCriteriaList.size() == 0) {
            PdfPCell operatorCell = getPdfPCell(new Phrase(NmsUtil.GetString("webclient.ncm.eol.na"), f0), Color.WHITE,
                    innerBody, 0.2f);
            PdfPCell condnCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.None"), f0), Color.WHITE,
                    innerBody, 0.2f);
            PdfPCell patternCell = getPdfPCell(new Phrase("-", f0), Color.WHITE,
                    innerBody, 0.2f);

            operatorCell.setBorderWidthBottom(.2f);
            condnCell.setBorderWidthBottom(.2f);
            patternCell.setBorderWidthBottom(.2f);

            operatorCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            condnCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            patternCell.setHorizontalAlignment(Element.ALIGN_CENTER);

            blockCriTable.addCell(operatorCell);
            blockCriTable.addCell(condnCell);
            blockCriTable.addCell(patternCell);
        }
        else {
            Iterator criItr = blockCriteriaList.iterator();
            while (criItr.hasNext()) {
                Map cri = (Map) criItr.next();
                String blockOperator = String.valueOf(cri.get("operator"));
                String blockCond = String.valueOf(cri.get("condition"));
                String blockCondVal = String.valueOf(cri.get("pattern"));

                PdfPCell operatorCell = getPdfPCell(new Phrase(blockOperator, f0), Color.WHITE,
                        innerBody, 0.2f);
                PdfPCell condnCell = getPdfPCell(new Phrase(blockCond, f0), Color.WHITE,
                        innerBody, 0.2f);
                PdfPCell patternCell = getPdfPCell(new Phrase(blockCondVal, f0), Color.WHITE,
                        innerBody, 0.2f);

                operatorCell.setBorderWidthBottom(.2f);
                condnCell.setBorderWidthBottom(.2f);
                patternCell.setBorderWidthBottom(.2f);

                operatorCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                condnCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                patternCell.setHorizontalAlignment(Element.ALIGN_CENTER);

                blockCriTable.addCell(operatorCell);
                blockCriTable.addCell(condnCell);
                blockCriTable.addCell(patternCell);
            }
        }
        PdfPCell blockCriteriaCell = getPdfPCell(blockCriTable, white, white, 0);
        // Spans all six columns so the criteria table sits under the block details at full width.
        blockCriteriaCell.setColspan(6);
        blockCriteriaCell.setPadding(6f);
        finalTable.addCell(blockCriteriaCell);
        // add all the blocks


        String noConfigBlockMsg = NmsUtil.GetString("jsp.compliance.RuleSummaryView.NoConfiguration");

        // The returned rows are not used.
        dobj.getRows("NCMCompRuleCriteria");
        Row criteriaRow = null;
        String op = null;
        // 80 is the condition code displayed as "should contain"; any other code is shown as
        // "should not contain".
        int condition=80;
        String conditionDisp = null;
        String pattern = null;
        String criteriaPattern = null;

        // Throws if BLOCKS_LIST is absent, since size() is called without a null check.
        ArrayList blocksList = (ArrayList)ruleSummaryMap.get("BLOCKS_LIST");
        // With no blocks, a single message cell replaces the whole per-block section.
        if(blocksList.size() == 0) {
            criteriaPattern = "";
            PdfPTable blockContentTable = getPdfPTable(1,100,0,0,0);
            PdfPCell noBlockCell = getPdfPCell(new Phrase(noConfigBlockMsg,f0),
                    Color.white,Color.WHITE,0f);
            blockContentTable.addCell(noBlockCell);
            PdfPCell blockContentTableCell = getPdfPCell(blockContentTable,Color.white,Color.white, .5f);
            finalTable.addCell(blockContentTableCell);
        }
        else {

            for (int i = 0; i < blocksList.size(); i++) {

                PdfPTable blockTable = getPdfPTable(6,100,0,0,0);
                blockTable.setWidths(wArr);
                BlockConfiguration blockConfig = (BlockConfiguration)blocksList.get(i);
                boolean blockResult = blockConfig.getStatus();


                String blockResultStr = blockResult 
                    ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Compliant")
                    : NmsUtil.GetString("jsp.commonstr.Violations");
                String blockResultImg = blockResult ? "compliant_ico.gif" : "violation_ico.gif";

                // Icon path is built from the server.home system property; if it is unset the path
                // starts with "null" and Image.getInstance throws, failing the whole summary.
                Image resultImgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/"+blockResultImg);
                resultImgObj.scalePercent(70.0f);
                Phrase resultPhrase = new Phrase(new Chunk(resultImgObj,0f,0f));
                resultPhrase.add(new Phrase("  "+blockResultStr));

                // add block header
                PdfPCell blockCntCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.RuleSummaryView.Block")+ "-"+(i+1), 
                            f0), new Color(0xf1f1f1), new Color(0xcad3dc), .3f);

                PdfPCell blockResultCell = getPdfPCell(resultPhrase, 
                        new Color(0xf1f1f1), new Color(0xcad3dc), .3f);

                PdfPTable blockContentHdrTable = getPdfPTable(2, 100, 0, 0, 0);
                // 80/20 split gives the block label most of the header row and the
                // compliant/violation icon and text the rest.
                int[] widthArr = new int[]{80, 20};

                blockContentHdrTable.setWidths(widthArr);

                blockContentHdrTable.addCell(blockCntCell);
                blockContentHdrTable.addCell(blockResultCell);

                PdfPCell blockContentHdrCell = getPdfPCell(blockContentHdrTable, Color.WHITE, 
                        new Color(0xC0C0CC), .7f);
                blockContentHdrCell.setColspan(6);
                blockContentHdrCell.setPaddingLeft(6f);
                blockContentHdrCell.setPaddingRight(6f);
                blockContentHdrCell.setBorder(Rectangle.NO_BORDER);
                blockTable.addCell(blockContentHdrCell);

                // add block content
                Phrase blockContentPhrase = new Phrase("",f0);
                String blockContent = blockConfig.getBlockContent();


                // split the block content into lines
                String[] blockArr  = (blockContent != null ? blockContent.split("\n") : new String[] {blockContent});

                // add each line of the block
                for(int bcc=0;bcc<blockArr.length;bcc++) {
                    // Each line gets its own trailing newline so the block keeps its original line
                    // breaks in the PDF.
                    blockContentPhrase.add(new Phrase(blockArr[bcc]+Chunk.NEWLINE));
                }

                PdfPTable blockContentTable = getPdfPTable(1,100,0,0,0);
                PdfPCell blockContentCell = getPdfPCell(blockContentPhrase,new Color(0xC0C0CC),advCriteriaBorderColor,0f);
                blockContentTable.addCell(blockContentCell);
                PdfPCell blockContentTableCell = new PdfPCell(blockContentTable);
                blockContentTableCell.setColspan(6);
                blockContentTableCell.setPaddingLeft(6f);
                blockContentTableCell.setPaddingRight(6f);
                blockContentTableCell.setBorder(Rectangle.NO_BORDER);
                blockTable.addCell(blockContentTableCell);


                // get the advanced block criteria table
                PdfPTable bChkResultTable = getPdfPTable(6, 100, 0, 0, 0);
                // Column order is number, operator, condition, pattern, allowed count, result;
                // header cells are added in the same order, so the first two headers are blank
                // over the number and operator columns.
                int[] setW = new int[]{5,5,15,34,7,34};
                bChkResultTable.setWidths(setW);
                bChkResultTable.getDefaultCell().setBorderColor(advCriteriaBorderColor); 

                PdfPCell condnHdrCell = getPdfPCell(new Phrase("Condition", advCrieriaHeaderFont), advCriteriaHdrColor, 
                        advCriteriaBorderColor, 0f);
                PdfPCell patternHdrCell = getPdfPCell(new Phrase("Pattern", advCrieriaHeaderFont), advCriteriaHdrColor,
                        advCriteriaBorderColor, 0f);
                PdfPCell resultHdrCell = getPdfPCell(new Phrase("Result", advCrieriaHeaderFont), advCriteriaHdrColor, 
                        advCriteriaBorderColor, 0f);
                PdfPCell countHdrCell = getPdfPCell(new Phrase("Count", advCrieriaHeaderFont), advCriteriaHdrColor, 
                        advCriteriaBorderColor, 0f);
                PdfPCell emptyHdrCell = getPdfPCell(new Phrase(" ", advCrieriaHeaderFont), advCriteriaHdrColor, 
                        advCriteriaBorderColor, 0f);

                // The first blank header carries the left border that closes the table's outer
                // frame.
                emptyHdrCell.setBorderColorLeft(advCriteriaBorderColor);
                emptyHdrCell.setBorderWidthLeft(.5f);
                emptyHdrCell.setBorderColorTop(advCriteriaBorderColor);
                emptyHdrCell.setBorderWidthTop(.5f);
                bChkResultTable.addCell(emptyHdrCell);
                // The same cell object is re-added with the left border cleared, so only the
                // outermost column shows the left edge.
                emptyHdrCell.setBorderColorLeft(advCriteriaBorderColor);
                emptyHdrCell.setBorderWidthLeft(0f);
                emptyHdrCell.setBorderColorTop(advCriteriaBorderColor);
                emptyHdrCell.setBorderWidthTop(.5f);
                bChkResultTable.addCell(emptyHdrCell);

                condnHdrCell.setBorderColorTop(advCriteriaBorderColor);
                condnHdrCell.setBorderWidthTop(.5f);
                bChkResultTable.addCell(condnHdrCell);

                patternHdrCell.setBorderColorTop(advCriteriaBorderColor);
                patternHdrCell.setBorderWidthTop(.5f);
                bChkResultTable.addCell(patternHdrCell);

                countHdrCell.setBorderColorTop(advCriteriaBorderColor);
                countHdrCell.setBorderWidthTop(.5f);
                bChkResultTable.addCell(countHdrCell);

                // The last header carries the right border that closes the outer frame.
                resultHdrCell.setBorderColorTop(advCriteriaBorderColor);
                resultHdrCell.setBorderWidthTop(.5f);
                resultHdrCell.setBorderColorRight(advCriteriaBorderColor);
                resultHdrCell.setBorderWidthRight(.5f);
                bChkResultTable.addCell(resultHdrCell);


                // Counts only displayed criteria, so numbering skips rows filtered out as block
                // criteria.
                int criCount = 0;

                Iterator criItr = blockConfig.getCriteriaList().iterator();
                while (criItr.hasNext()) {
                    criteriaRow = (Row)criItr.next();

                    //do not add block criteria
                    if (Boolean.valueOf(String.valueOf(criteriaRow.get("IS_BLOCK_CRITERIA")))) {
                        continue;
                    }
                    op = (String)criteriaRow.get("OPERATOR");
                    ((Integer)criteriaRow.get("SEQUENCE_NO")).intValue();

                    // "NA" marks a criterion without a joining operator, shown as blank.
                    if (op.equals("NA")) {
                        op = "";
                    }
                    // Unboxing throws if CONDITION is null.
                    condition = (Integer)criteriaRow.get("CONDITION");
                    if (condition == 80) {
                        conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
                    }
                    else {
                        conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
                    }
                    pattern = (String)criteriaRow.get("PATTERN");
                    String matchingPattern = " ";
                    Phrase resultDisplayPhrase = null;

                    Font resultFont = f0;
                    HashMap successMap = blockConfig.getSuccessMap();
                    HashMap failureMap = blockConfig.getFailureMap();
                    // Success entries take priority: a pattern present in both maps is shown as
                    // compliant, in the compliant font.
                    if (successMap.containsKey(pattern)) {
                        matchingPattern = (String)successMap.get(pattern);
                        resultFont = compliantSmallFont;
                    }
                    else if (failureMap.containsKey(pattern)) {
                        matchingPattern = (String)failureMap.get(pattern);
                        resultFont = violationSmallFont;
                    }

                    // An allowed count of "0" shows a blank; any other value such as "3" shows "3
                    // time(s)". A null count throws on equals.
                    String count = (String)criteriaRow.get("ALLOWED_COUNT");
                    String countString = !count.equals("0") ? count+" time(s)" : " ";
                    resultDisplayPhrase = new Phrase(matchingPattern.toString(), resultFont);


                    PdfPCell countCell = getPdfPCell(new Phrase(String.valueOf(criCount+1), advCriteriaFont), 
                            advCriteriaNumberBgColor, advCriteriaBorderColor, 0f);
                    PdfPCell opCell = getPdfPCell(new Phrase(op, advCriteriaFont), Color.WHITE, advCriteriaBorderColor, 0f);
                    PdfPCell condnCell = getPdfPCell(new Phrase(conditionDisp, advCriteriaFont), Color.WHITE, advCriteriaBorderColor, 0f);
                    PdfPCell patternCell = getPdfPCell(new Phrase(pattern, advCriteriaFont), Color.WHITE, advCriteriaBorderColor, 0f);
                    PdfPCell allwedCountCell = getPdfPCell(new Phrase(countString, advCriteriaSmallFont), 
                            Color.WHITE, advCriteriaBorderColor, 0f);
                    PdfPCell criResultCell = getPdfPCell(resultDisplayPhrase, Color.WHITE, advCriteriaBorderColor, 0f);

                    countCell.setBorderWidthBottom(.2f);
                    opCell.setBorderWidthBottom(.2f);
                    condnCell.setBorderWidthBottom(.2f);
                    patternCell.setBorderWidthBottom(.2f);
                    allwedCountCell.setBorderWidthBottom(.2f);
                    criResultCell.setBorderWidthBottom(.2f);
                    countCell.setBorderColorBottom(advCriteriaBorderColor);
                    opCell.setBorderColorBottom(advCriteriaBorderColor);
                    condnCell.setBorderColorBottom(advCriteriaBorderColor);
                    patternCell.setBorderColorBottom(advCriteriaBorderColor);
                    allwedCountCell.setBorderColorBottom(advCriteriaBorderColor);
                    criResultCell.setBorderColorBottom(advCriteriaBorderColor);

                    // Left border on the number cell and right border on the result cell complete
                    // the outer frame for each row.
                    countCell.setBorderColorLeft(advCriteriaBorderColor);
                    countCell.setBorderWidthLeft(.5f);
                    bChkResultTable.addCell(countCell);
                    bChkResultTable.addCell(opCell);
                    bChkResultTable.addCell(condnCell);
                    bChkResultTable.addCell(patternCell);
                    bChkResultTable.addCell(allwedCountCell);
                    criResultCell.setBorderColorRight(advCriteriaBorderColor);
                    criResultCell.setBorderWidthRight(.5f);
                    bChkResultTable.addCell(criResultCell);


                    // Builds a nested expression of criterion numbers, for example three criteria
                    // joined by AND and OR give "( ( 1 AND 2 ) OR 3 )". It carries across blocks
                    // because it is not reset per block, and is not used by the returned table.
                    if (criCount != 0) {
                        criteriaPattern = "( "+criteriaPattern+" "+op+" "+(criCount+1)+" )";
                    }
                    else {
                        criteriaPattern = "1";
                    }

                    criCount++;

                }
                PdfPCell bChkResultTableCell = getPdfPCell(bChkResultTable,white,white,0f);
                bChkResultTableCell.setColspan(6);
                bChkResultTableCell.setPadding(6f);
                blockTable.addCell(bChkResultTableCell);

                // Wrapped without border so each block appears as its own framed group inside the
                // single-column final table.
                PdfPCell finalTableCell = new PdfPCell(blockTable);
                finalTableCell.setBorder(Rectangle.NO_BORDER);
                finalTableCell.setPadding(2f);
                finalTable.addCell(finalTableCell);
            }
        }
        return finalTable;


    }
    

  /**
   * Return PdfPTable after constructing the advanced Criteria representation for the given rule.
   * Each criterion becomes a row of the table, and the result of each criterion is shown in the
   * compliant or violation font.
   */
    private PdfPTable getAdvancedCriteriaSummary(DataObject dobj, Long ruleId, HashMap ruleSummaryMap) throws Exception
    {
    	
    	String conditionDisp = " ";
    	String criteriaPattern = " ";
        HashMap successMap = (HashMap)ruleSummaryMap.get( "SUCCESS_MAP" ); //Failure and Success criteria are identified from the map..
         HashMap failureMap = (HashMap)ruleSummaryMap.get( "FAILURE_MAP" );
         
         // The outer table holds only one cell that spans all six columns and wraps the criteria
         // grid, so its own column widths only have to total the full width.
         PdfPTable blockTable = getPdfPTable(6, 100, 0, 0, 0);
     	 int[] wArr = {25,2,25,25,2,21};
     	 blockTable.setWidths(wArr);
     	 
    	        // Width weights 5,5,15,34,7,34 give the pattern and result columns about a third
    	        // of the width each.
    	        PdfPTable bChkResultTable = getPdfPTable(6, 100, 0, 0, 0); //Number | Operator | Condition | Pattern | Allowed Count | Result
    	        int[] setW = {5,5,15,34,7,34};
    	        bChkResultTable.setWidths(setW);
    	        bChkResultTable.getDefaultCell().setBorderColor(advCriteriaBorderColor);
    	        
    	        //Drawing headers.
    	        PdfPCell condnHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.AddCompRule.Condition"), advCrieriaHeaderFont), advCriteriaHdrColor, advCriteriaBorderColor, 0.0f);
    	        PdfPCell patternHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.AddCompRule.Pattern"), advCrieriaHeaderFont), advCriteriaHdrColor, advCriteriaBorderColor, 0.0f);
    	        PdfPCell resultHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Result"), advCrieriaHeaderFont), advCriteriaHdrColor, advCriteriaBorderColor, 0.0f);
    	        PdfPCell countHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.count"), advCrieriaHeaderFont), advCriteriaHdrColor, advCriteriaBorderColor, 0.0f);
    	        PdfPCell emptyHdrCell = getPdfPCell(new Phrase(" ", advCrieriaHeaderFont), advCriteriaHdrColor, advCriteriaBorderColor, 0.0f);
    	        
    	        //Setting header columns.
    	        emptyHdrCell.setBorderColorLeft(advCriteriaBorderColor);
    	        emptyHdrCell.setBorderWidthLeft(0.5f);
    	        emptyHdrCell.setBorderColorTop(advCriteriaBorderColor);
    	        emptyHdrCell.setBorderWidthTop(0.5f);
    	        bChkResultTable.addCell(emptyHdrCell);
    	        
    	        emptyHdrCell.setBorderColorLeft(advCriteriaBorderColor);
    	        emptyHdrCell.setBorderWidthLeft(0.0f);
    	        emptyHdrCell.setBorderColorTop(advCriteriaBorderColor);
    	        emptyHdrCell.setBorderWidthTop(0.5f);
    	        bChkResultTable.addCell(emptyHdrCell);
    	        
    	        condnHdrCell.setBorderColorTop(advCriteriaBorderColor); condnHdrCell.setBorderWidthTop(0.5f);
    	        bChkResultTable.addCell(condnHdrCell);
    	        
    	        patternHdrCell.setBorderColorTop(advCriteriaBorderColor); patternHdrCell.setBorderWidthTop(0.5f);
    	        bChkResultTable.addCell(patternHdrCell);
    	        countHdrCell.setBorderColorTop(advCriteriaBorderColor); countHdrCell.setBorderWidthTop(0.5f);
    	        bChkResultTable.addCell(countHdrCell);
    	       
    	        // Only the last header cell gets a right border, which closes the box on the
    	        // right.
    	        resultHdrCell.setBorderColorTop(advCriteriaBorderColor); resultHdrCell.setBorderWidthTop(0.5f);
    	        resultHdrCell.setBorderColorRight(advCriteriaBorderColor); resultHdrCell.setBorderWidthRight(0.5f);
    	        bChkResultTable.addCell(resultHdrCell);
    	        
    	        int criCount = 0;
    	        //Construct and display each criteria row here..
			Iterator itr = dobj.getRows("NCMCompRuleCriteria", new Criteria(new Column("NCMCompRuleCriteria", "COMPRULE_ID"), ruleId, 0));
    	        while (itr.hasNext()) {
    	    	   
    	    	    Row criteriaRow = (Row)itr.next();
					String op = (String)criteriaRow.get("OPERATOR");
                    // An operator of "NA" prints as an empty operator cell; it is also joined into
                    // the criteria expression as an empty string.
                    if( op.equals( "NA" ) ){
                        op = "";
                    }
    	            Integer condition = (Integer)criteriaRow.get("CONDITION");
    	        // Only condition 80 means "should contain"; any other value, including one not
    	        // known, prints as "should not contain". A null CONDITION fails here when it is
    	        // unboxed.
    	        if (condition == 80) {
    	        	conditionDisp =  NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
    	        }
    	        else {
    	        	conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
    	        }
    	        String pattern = (String)criteriaRow.get("PATTERN");
    	        String matchingPattern=" ";
    	        // A pattern in neither map keeps the plain font and a blank result.
    	        Font resultFont = f0;
    	        if(successMap.containsKey(pattern)) {
					matchingPattern = (String)successMap.get(pattern);
					resultFont = compliantSmallFont;
    	        }else if(failureMap.containsKey(pattern)) {
					matchingPattern = (String)failureMap.get(pattern);
					resultFont = violationSmallFont;
    	        }
				String count = (String)criteriaRow.get("ALLOWED_COUNT");
				String countString = " ";
				// An allowed count of "0" leaves the count column blank; any other value prints as
				// "<n> time(s)". A null ALLOWED_COUNT fails here.
				if( !count.equals( "0" ) ) {
					countString = count + " time(s)";
				}
				
				Phrase resultDisplayPhrase = new Phrase( matchingPattern.toString(), resultFont );
				
					 // The row number starts at 1 and follows row order, not SEQUENCE_NO.
					 PdfPCell countCell = getPdfPCell( new Phrase( String.valueOf( criCount + 1), advCriteriaFont ), advCriteriaNumberBgColor, advCriteriaBorderColor, 0.0f );
					 PdfPCell opCell = getPdfPCell( new Phrase( op, advCriteriaFont), Color.WHITE, advCriteriaBorderColor, 0.0f );
                    PdfPCell condnCell = getPdfPCell( new Phrase( conditionDisp, advCriteriaFont), Color.WHITE, advCriteriaBorderColor, 0.0f );
                    PdfPCell patternCell = getPdfPCell( new Phrase( pattern, advCriteriaFont),Color.WHITE, advCriteriaBorderColor, 0.0f );
					PdfPCell allwedCountCell = getPdfPCell( new Phrase( countString, advCriteriaSmallFont), Color.WHITE, advCriteriaBorderColor, 0.0f );
    	            PdfPCell criResultCell = getPdfPCell( resultDisplayPhrase, Color.WHITE, advCriteriaBorderColor, 0.0f);
    	            
    	            countCell.setBorderColorLeft(advCriteriaBorderColor);
    	            countCell.setBorderWidthLeft(0.5f);
					bChkResultTable.addCell( countCell );
					 
					bChkResultTable.addCell( opCell );
    	            
    	            bChkResultTable.addCell(condnCell);
    	            bChkResultTable.addCell(patternCell);
					bChkResultTable.addCell( allwedCountCell );
    	            
    	            criResultCell.setBorderColorRight(advCriteriaBorderColor);
    	            criResultCell.setBorderWidthRight(0.5f);
    	            bChkResultTable.addCell(criResultCell);
    	            
    	            // Builds the expression from left to right, so every new criterion wraps
    	            // everything before it. With operators AND then OR, three rows give "( ( 1 AND
    	            // 2 ) OR 3 )". With no rows the expression stays a single space.
    	            if(criCount == 0){
						criteriaPattern = "1";
					}
					else {
						criteriaPattern = "( "+criteriaPattern+" "+op+" "+ (criCount+1) +" )";
					}
    	            criCount = criCount + 1;
    	        }
    	        
    	        PdfPCell criteriaPatternCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.RuleSummaryView.RuleCriteria")+":"+criteriaPattern, advCriteriaFont), Color.WHITE, Color.WHITE, 0.0f);
    	        // Spans all six columns and has a top border, which closes the box under the last
    	        // criterion row.
    	        criteriaPatternCell.setColspan(6);
    	        criteriaPatternCell.setBorderColorTop(advCriteriaBorderColor);
    	        criteriaPatternCell.setBorderWidthTop(0.5f);
    	        criteriaPatternCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
    	        
    	        bChkResultTable.addCell( criteriaPatternCell );
    	        
    	        PdfPCell bChkResultTableCell = new PdfPCell(bChkResultTable);
				bChkResultTableCell.setColspan(6);
				bChkResultTableCell.setBorderColor(Color.WHITE);
				bChkResultTableCell.setPaddingLeft(8.0f);
				bChkResultTableCell.setPaddingRight(8.0f);
    	        blockTable.addCell(bChkResultTableCell);
        
    	        return blockTable;
    }
    
    /**
    * Return PdfPTable after constructing the Simple Criteria representation for the given rule.
    */
        private PdfPTable getSimpleCriteriaSummary(DataObject dobj, Long ruleId, HashMap ruleSummaryMap ) throws Exception
        {
            ArrayList ruleIdArr = new ArrayList();
            Criteria ruleCri = new Criteria(new Column("NCMCompRuleCriteria", "COMPRULE_ID"), ruleId, 0);
            PdfPTable minimizedTable =  getPdfPTable(1, 100, 0, 0, 0);
                    Iterator ruleIt = dobj.getRows("NCMCompRuleCriteria" , ruleCri );
                    while(ruleIt.hasNext()){
                        Row criteriaRow = (Row)ruleIt.next();
                        
                        Integer seqNo = (Integer)criteriaRow.get("SEQUENCE_NO");
                        String operator = (String)criteriaRow.get("OPERATOR");
                        Integer condition = (Integer)criteriaRow.get("CONDITION");
                        String pattern = (String)criteriaRow.get("PATTERN");
                        String allowedCnt = (String)criteriaRow.get("ALLOWED_COUNT");
                        // resultText is looked up by the whole pattern and is never used; results
                        // come from the per-line success and failure maps below.
                        String resultText = (String)ruleSummaryMap.get(pattern);
                        String conditionStr = null;
                        // Conditions other than 10, 20, 30 and 40 leave conditionStr null, and the
                        // label then shows the text "null".
                        switch(condition.intValue())
                        {
                            case 10: conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldContainAll");
                                break;
                            case 20: conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldNotContainAny");
                                break;
                            case 30: conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldContainExact");
                                break;
                            case 40: conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldNotContainExact");
                                break;
                        
                        }

                            PdfPTable blockTable = getPdfPTable(6, 100, 0, 0, 0);
							int[] wArr1 = {25,2,25,25,2,21};
                            blockTable.setWidths(wArr1); // label | : | Criterion
                            PdfPCell colonCell = getPdfPCell(new Phrase(":", f1), white, white, 0.0f);

                            // ALLOWED_COUNT must be a decimal integer string, or parseInt throws
                            // and the whole summary fails. Zero leaves the count text blank.
                            Integer allowed_cnt = Integer.parseInt(allowedCnt);
							String countString = " ";
							if( allowed_cnt.intValue() != 0 ) {
								countString = allowedCnt+"  time(s).";
							}

							PdfPCell ruleCriteriaCell = getPdfPCell( new Phrase( NmsUtil.GetString("jsp.compliance.RuleSummaryView.RuleCriteria"), f0), Color.white, Color.darkGray, 0.0f );
							// The value cell spans four columns; with the label and colon cells it
							// fills the six-column row.
							PdfPCell ruleCriteriaValCell = getPdfPCell( new Phrase( NmsUtil.GetString("jsp.commonstr.ConfigurationFile") + " " + conditionStr + " " + countString, f0), Color.white, Color.darkGray, 0.0f); //Configuration File should contain all of this text : any text

                            ruleCriteriaValCell.setColspan(4);
							ruleCriteriaValCell.setHorizontalAlignment( Element.ALIGN_LEFT );

							blockTable.addCell( ruleCriteriaCell );
							blockTable.addCell( colonCell );
							blockTable.addCell( ruleCriteriaValCell );

							PdfPTable criteriaTable = getPdfPTable(2, 100, 0, 0, 0);
							PdfPCell patternHdrCell = getPdfPCell(new Phrase( NmsUtil.GetString("jsp.commonstr.Pattern"), advCrieriaHeaderFont), advCriteriaHdrColor, Color.white, 0.0f);
							PdfPCell resultHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Result"), advCrieriaHeaderFont), advCriteriaHdrColor, Color.white, 0.0f);
                            patternHdrCell.setBorderColorLeft(white);
							resultHdrCell.setBorderColorRight(white);
                            criteriaTable.addCell(patternHdrCell);
							criteriaTable.addCell( resultHdrCell );

							// StringTokenizer skips empty tokens, so blank lines in the pattern
							// never get a row. A "\r" left before "\n" stays part of the line and
							// must match the map keys exactly.
							StringTokenizer strTok = new StringTokenizer(pattern,"\n"); // Lines are split on \n only.
							int lineNumber =1;
							while(strTok.hasMoreTokens()){
								String val = strTok.nextToken();
                                HashMap successMap = (HashMap)ruleSummaryMap.get( "SUCCESS_MAP" );
								HashMap failureMap = (HashMap)ruleSummaryMap.get( "FAILURE_MAP" );

                                PdfPCell phraseCell = getPdfPCell(new Phrase(val, advCriteriaFont ), new Color( 0Xf0f7ff ), new Color( 0Xf0f7ff ), 0.0f);
								    phraseCell.setBorderWidthLeft(0.0f);
                                    phraseCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

								// Here a failure is checked before a success, the reverse of the
								// advanced view, so a line in both maps shows as a violation. A
								// line in neither map adds no cells at all, so the two-column
								// table stays aligned.
								if(failureMap.containsKey(val)) {
										String value = (String)failureMap.get(val);
                                        Phrase vioPhrase = new Phrase( value, violationFont );
                                        PdfPCell criteriaVioCell = getPdfPCell( vioPhrase, new Color( 0Xcccccc ), new Color( 0Xf5f5f5 ), 0.0f);
                                        criteriaVioCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                        criteriaTable.addCell(phraseCell);
										criteriaTable.addCell( criteriaVioCell );
								}else if(successMap.containsKey(val)) {
                                        String value = (String)successMap.get(val);
                                        Phrase compPhrase = new Phrase( value, compliantFont );
                                        PdfPCell criteriaCompCell = getPdfPCell( compPhrase, Color.WHITE, new Color( 0Xf5f5f5 ), 0.0f);
                                        criteriaTable.addCell( phraseCell);
										criteriaTable.addCell( criteriaCompCell );
								}
								// lineNumber is counted but never shown.
								lineNumber++;
							}

							// The pattern/result table spans the six columns of the block, below
							// the criteria label row.
							PdfPCell criteriaTableCell = getPdfPCell( criteriaTable, thColor, white, 0.0f );
                            criteriaTableCell.setColspan(6);
							criteriaTableCell.setBorderColor(Color.white);
							criteriaTableCell.setPaddingLeft(3.0f);
							criteriaTableCell.setPaddingRight(3.0f);

							blockTable.addCell(criteriaTableCell);

                            // minimizedTable has one column, so each criterion block becomes one
                            // full-width row. The white top border keeps stacked blocks from
                            // showing a double rule between them.
                            PdfPCell minimizedCell = getPdfPCell( blockTable, Color.WHITE, advCriteriaBorderColor, 0.0f );
                            minimizedCell.setHorizontalAlignment( Element.ALIGN_MIDDLE );
                            minimizedCell.setBorderColorTop(Color.WHITE);
                            minimizedTable.addCell(minimizedCell);
                    } //While Ends
                return minimizedTable;
        }

    
    /**
     * Collects what the compliance custom-report PDF needs: the report option, the devices the
     * user may see, the selected policies, rule groups or rules, and the rule and resource id
     * arrays. Any missing required input gives an empty map, not an exception.
     */
    private HashMap getComplianceCustomReportInfoData(HttpServletRequest request, Properties prop) throws Exception 
	{	
		HashMap detailsMap = new HashMap();
		String reportOptionDisplay = " ";
		String selDev = null;
		CustomReportUtil cru = CustomReportUtil.getInstance();
		ComplianceUtil ncu = ComplianceUtil.getInstance();
		Criteria complianceCriteria = null;
		ArrayList selectedNamesList = new ArrayList();
		long[] ruleArr = null;
		StringBuilder buff = new StringBuilder();
		HashMap res = new HashMap();
		
		String selectedNames = " ";
		// prop is replaced with the result of this call; the caller's Properties are not read
		// after this.
		prop  = CustomReportUtil.getCustomReportComplianceDetails(prop,"ID");
			// Only "Device" and "DeviceGroup" set selDev. Any other option leaves no devices
			// selected, so the resource count is 0.
			if(("Device").equals(prop.getProperty("reportoption")))	
			{
				 selDev = prop.getProperty("selecteddevices");
				 reportOptionDisplay = NmsUtil.GetString("ncm.customreports.specificdevices");
				 detailsMap.put("REPORT_OPTION", "SpecificDevices");
			}
			else if(("DeviceGroup").equals(prop.getProperty("reportoption")))	
			{
				String deviceGroupIdStr = prop.getProperty("selecteddevicegroup");
				if(deviceGroupIdStr == null)
				{
					logger.fine("Error in generating pdf report...  DeviceGroupId is null");
					// An empty map tells the caller there is nothing to render.
					return new HashMap();
				}
				Long deviceGroupId = Long.valueOf(deviceGroupIdStr);
				Long userId = getLoginId(request); 
			 	Properties props = CustomReportUtil.getAssociatedDevicesForDeviceGroup( deviceGroupId, userId );
			 	Map devMap = ( Map )props.get( "devices" );
			 	Set keySet = devMap.keySet();
			 	// A group with no devices leaves selDev null, which gives an empty device list
			 	// below.
			 	if(!keySet.isEmpty()){
			 		Object[] arrObj = keySet.toArray();
			 		selDev = NCMServerUtil.ObjectArrayToString( arrObj );
			 	
			 	}
			 	
				reportOptionDisplay = NmsUtil.GetString("ncm.customreports.devicegroup");
				detailsMap.put("DEVICEGROUP_NAME", NCMClientUtil.getInstance().getDeviceGroupName(deviceGroupId));
				detailsMap.put("REPORT_OPTION", "DeviceGroup");
			}
			
			List<String> selDevList = new ArrayList<>();
			List<Long> selLongDevices = new ArrayList<Long>();
			if(selDev!=null) {
				// selDev must be a comma-separated list of numeric ids; an empty or non-numeric
				// entry makes Long.valueOf throw.
				selDevList = new ArrayList<String>(Arrays.asList(selDev.split(",")));
				selLongDevices = selDevList.stream().map(s -> Long.valueOf(s)).collect(Collectors.toList());
			}

			// Keep only the devices the logged-in user may access
			List userResList = new ArrayList<>();
			// Access is checked against the login id from APIUtil, while the device-group lookup
			// above uses getLoginId(request).
			Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(APIUtil.getInstance().getLoginId()) );
			// If the user has no resource map, the selected devices are not filtered at all; an
			// empty one leaves none.
			if ( resourceMap != null ) {
			   userResList = Arrays.asList( resourceMap.keySet().toArray() );
			 if( (selLongDevices != null) && (!selLongDevices.isEmpty())) {
				 // retainAll keeps only the ids present as keys in the resource map. This only
				 // works if those keys are Long values, because equals on a Long never matches
				 // other key types.
				 selLongDevices.retainAll(userResList);
			 }
			}
			
			// Names, count and id array are all taken from the filtered list, so they agree with
			// each other.
			String selectedDevices = CustomReportUtil.getResourceNamesFromID(selLongDevices);
			detailsMap.put("ALL_RESOURCENAMES", selectedDevices);
			long[] resIds = RESTApiQueryUtil.getInstance().getAslongArray(selLongDevices);
			
			int count = selLongDevices.size();
			detailsMap.put("RESOURCE_COUNT", count);
			
			detailsMap.put("REPORT_OPTION_DISPLAY", reportOptionDisplay);
			
			
			if(prop.get("selectedColumn")==null)
			{
	             logger.log(Level.SEVERE, "Exception in geting compliance customreport pdf"); 
	            return new HashMap();
			}
			
			ruleArr  = CustomReportUtil.getAssociatedRulesArrayOfCR(prop);
			
			if ( ruleArr == null || ruleArr.length == 0) {
				logger.log(Level.SEVERE, "EXCEPTION IN GENERATING PDF REPORT FOR CUSTOMREPORT -> Selected RuleId is null");
				return new HashMap();
			}
			
			String selectedColumn = (String)prop.get("selectedColumn");
			// The selected-column property must hold a long[] with at least one id; any other type
			// throws ClassCastException.
			if(prop.get(selectedColumn)==null || ((long[])(long[])prop.get(selectedColumn)).length<=0)
					{
				        logger.log(Level.SEVERE, "EXCEPTION IN GENERATING PDF fOr CustomReports.. SelectedColumns is null"+prop); 
						return new HashMap();
					}
			
			long[] selectedIds = (long[])(long[])prop.get(selectedColumn);
			detailsMap.put("selectedColumnValues", selectedIds);

			Properties selectedNamesProp = CustomReportUtil.getCustomReportComplianceDetails(prop,null);
			// A selectedColumn other than these three leaves selectedNamesList empty, so the names
			// show blank. COMPRULE_ID alone does not store "selectedColumn" in the map.
			if(selectedColumn.equals("COMPPOLICY_ID"))
			{
				detailsMap.put("selectedColumn", "COMPPOLICY_ID");
				detailsMap.put("COMPLIANCE_OPTION", NmsUtil.GetString("ncm.vct.Policies"));
				detailsMap.put("SELECTED_COMPLIANCE_OPTION_KEY", NmsUtil.GetString("ncm.commonstr.SelectedPolicies"));
				
				selectedNamesList = (ArrayList)selectedNamesProp.get("COMPPOLICY_NAME");
			}
			else if(selectedColumn.equals("COMPRULEGROUP_ID"))
			{
				detailsMap.put("selectedColumn", "COMPRULEGROUP_ID");
				detailsMap.put("COMPLIANCE_OPTION", NmsUtil.GetString("jsp.QuickLinks.RuleGroups"));
				detailsMap.put("SELECTED_COMPLIANCE_OPTION_KEY", NmsUtil.GetString("ncm.commonstr.SelectedRuleGroups"));
				selectedNamesList = (ArrayList)selectedNamesProp.get("COMPRULEGROUP_NAME");
			}
			else if(selectedColumn.equals("COMPRULE_ID"))
			{
				detailsMap.put("COMPLIANCE_OPTION", NmsUtil.GetString("jsp.QuickLinks.Rules"));
				detailsMap.put("SELECTED_COMPLIANCE_OPTION_KEY", NmsUtil.GetString("ncm.commonstr.SelctedRules"));
				selectedNamesList = (ArrayList)selectedNamesProp.get("COMPRULE_NAME");
			}
			// List.toString gives "[a, b]". Removing brackets, parentheses and braces turns it
			// into "a, b", but it also strips those characters from the names themselves.
			selectedNames = selectedNamesList.toString();
			selectedNames=selectedNames.replaceAll("[\\[\\](){}]","");
			detailsMap.put("SELECTED_COMPLIANCE_OPTION_VAL", selectedNames);
			detailsMap.put("RULES_ID_ARRAY", ruleArr);
			detailsMap.put("RESOURCES_ID_ARRAY", resIds);
		return detailsMap;
	}

	/*
	 * Adds the report details section, and the device group details when the report is for a device group.
	 */
	private void getPersonalityAndDevicesInfoPdfPTable(Document document, HashMap detailsMap) throws Exception
	{

		// Any failure while building this section is logged, and only a spacer table is added, so
		// the rest of the report still renders.
		try
		{
			/*
			 *Report section starts here
			 */

			int count=((Integer)detailsMap.get("RESOURCE_COUNT")).intValue();
			ArrayList resIdsListInDO=(ArrayList)detailsMap.get("ALL_RESOURCEIDS");
			String allResources=(String)detailsMap.get("ALL_RESOURCENAMES");
			String reportOptionDisplay=(String)detailsMap.get("REPORT_OPTION_DISPLAY");
			String reportOption=(String)detailsMap.get("REPORT_OPTION");
			String personalityDisplayName=(String)detailsMap.get("PERSONALITY_DISPLAY");

			PdfPTable maintable = getPdfPTable(1,100,0,0,0);
			PdfPCell reportDetailcell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), repbg, repborder, .5f);

			reportDetailcell.setPadding(4f);
			maintable.addCell(reportDetailcell);
			document.add(maintable);

			PdfPTable boxTable = getPdfPTable(3,100,0,0,2);
			// The column widths are in the ratio 28:2:70, for key, colon and value. The colon cell
			// is shared and added to every row.
			int iw[] = {28, 2, 70};
			boxTable.setWidths(iw);

			PdfPCell	colonCell 		= getPdfPCell(new Phrase(":", f1), white, white, .5f);

			PdfPCell names_key = getPdfPCell(new Phrase( NmsUtil.GetString("jsp.commonstr.TotalNumberDevices") , f1), white, white, .5f); // NO I18N
			names_key.setVerticalAlignment(Element.ALIGN_TOP);

			PdfPCell names_val = getPdfPCell(new Phrase("  "+ String.valueOf(count), f1), white, white, .5f);

			PdfPCell ass_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.AssociatedDevices"), f1), white, white, .5f); // NO I18N
			ass_key.setVerticalAlignment(Element.ALIGN_TOP);

			if(allResources==null)
			{
				allResources=NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable");
			}
			PdfPCell ass_val = getPdfPCell(new Phrase(allResources, f1), white, white, .5f);
			ass_val.setPaddingLeft(7.0f);

			boxTable.addCell(names_key);
			boxTable.addCell(colonCell);
			boxTable.addCell(names_val);

			boxTable.addCell(ass_key);
			boxTable.addCell(colonCell);
			boxTable.addCell(ass_val);


			PdfPCell reportOptionKeyCell=getPdfPCell(new Phrase(NmsUtil.GetString("ncm.customreports.reportOption") , f1), white, white, .5f);
			PdfPCell reportOptionValueCell=getPdfPCell(new Phrase("  " + reportOptionDisplay, f1), white, white, .5f);

			PdfPCell personalityKeyCell=getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType") , f1), white, white, .5f);
			PdfPCell personalityValueCell=getPdfPCell(new Phrase("  "+ personalityDisplayName, f1), white, white, .5f);


			boxTable.addCell(reportOptionKeyCell);
			boxTable.addCell(colonCell);
			boxTable.addCell(reportOptionValueCell);

			boxTable.addCell(personalityKeyCell);
			boxTable.addCell(colonCell);
			boxTable.addCell(personalityValueCell);

			document.add(boxTable);
			document.add(getDummyTable());
			// This throws if REPORT_OPTION was never set. That happens when the report option is
			// neither Device nor DeviceGroup, and the exception is then caught below.
			if(reportOption.equalsIgnoreCase("DeviceGroup"))
			{
				String dgName=(String)detailsMap.get("DEVICEGROUP_NAME");
				String unselectedDevices=(String)detailsMap.get("UNSELECTED_DEVICES");

				 maintable = getPdfPTable(1,100,0,0,0);

				reportDetailcell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceGroupDetails"), flt), repbg, repborder, .5f);

				reportDetailcell.setPadding(4f);
				maintable.addCell(reportDetailcell);
				document.add(maintable);

				boxTable = getPdfPTable(3,100,0,0,1);
				boxTable.setWidths(iw);

				PdfPCell dg_key=getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceGroupName"), f1), white, white, .5f);
				PdfPCell dg_val=getPdfPCell(new Phrase(dgName, f1), white, white, .5f);

				dg_val.setPaddingLeft(1f);

				PdfPCell  names_key2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.customreports.unselecteddevices"), f1), white, white, .5f); // NO I18N

				PdfPCell  names_val2 = getPdfPCell(new Phrase(unselectedDevices, f1), white, white, .5f);
				names_val2.setHorizontalAlignment(Element.ALIGN_LEFT);

				boxTable.addCell(dg_key);
				boxTable.addCell(colonCell);
				boxTable.addCell(dg_val);

				boxTable.addCell(names_key2);
				boxTable.addCell(colonCell);
				boxTable.addCell(names_val2);

				document.add(boxTable);
				document.add(getDummyTable());


			}

		}catch (Exception e) {
			logger.log(Level.ALL,"Exception in retreiving report details.....",e);//No i18n
			document.add(getDummyTable());
		}
	}

	/**
	 * Builds the network custom report PDF. The report details section comes first, then one
	 * header table and one name/value table per device, then the bottom table. The document is
	 * then closed through endPDFDoc with the request.
	 */
	public void getCustomReportsNetworkPdf(HttpServletRequest request,Document document,Properties prop)throws Exception {

		HashMap map=getNetworkCustomReportData(request, prop);// gets the data to generate pdf
		HashMap reportDetailsMap=(HashMap)map.get("REPORT_DETAILS");
		getPersonalityAndDevicesInfoPdfPTable(document,reportDetailsMap);
		Vector vector=(Vector)map.get("REPORT_DATA");

		// If the data query failed, the map returned holds neither key, so vector is null here and
		// size() throws. The report details call just above catches its own failure and adds only
		// a spacer.
		for (int i = 0; i < vector.size(); i++)
		{
			HashMap rowMap=(HashMap)vector.get(i);
			Long resId=(Long)rowMap.get("RESOURCEID"); // No i18n
			String hostname=(String)rowMap.get("RESOURCENAME"); // No i18n
			String lastBackupTime=(String)rowMap.get("LAST_BACKUP_TIME"); // No i18n
			// These three keys are removed so the loop below shows only the selected report
			// columns. The id, name and backup time were already read and go into the header row.
			rowMap.remove("RESOURCEID"); // No i18n
			rowMap.remove("RESOURCENAME"); // No i18n
			rowMap.remove("LAST_BACKUP_TIME"); // No i18n
			PdfPTable table = getPdfPTable(2,100,0,0,4);
			table.getDefaultCell().setPadding(25);

			Image img_obj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif"); // NO I18N
			img_obj.scalePercent(70);


			Phrase img_phrase =  new Phrase (new Chunk (img_obj, 0, 0));

			Phrase    phrase = new Phrase(" "+hostname, flt); // NO I18N
			phrase .add(0, img_phrase);


			PdfPCell cell = getPdfPCell(phrase, repbg, repborder, 0.0f, 4);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setNoWrap(true);
			table.addCell(cell);


			cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.LastBackupAt")+" : "+lastBackupTime, whiteFont),repbg, repborder, 0.0f,4);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setNoWrap(true);
			table.addCell(cell);
			document.add(table);
			PdfPCell emptyCell = getPdfPCell(new Phrase(" ", f0), white, repborder, 0.0f);

			table = getPdfPTable(5,100,0,0,0);
			table.setWidths(new int[]{2,24,25,24,25});

			// two column name/value pairs per row
			Iterator it=rowMap.keySet().iterator();
			while(it.hasNext())
			{
				String colDisplayName=(String)it.next();
				String columnData=(String)rowMap.get(colDisplayName);
				// A null value or a single space is shown as the NA text.
				columnData=columnData==null||columnData.equals(" ")?NmsUtil.GetString("jsp.commonstr.NA"):columnData;
				PdfPCell cell1 = getPdfPCell(new Phrase(colDisplayName, blueSmallTitleFont), white, white,0.3f, 2);
				PdfPCell cell3 = getPdfPCell(new Phrase(columnData, f0), white, repborder, 0.0f, 2);

				table.addCell(emptyCell);
				table.addCell(cell1);
				table.addCell(cell3);
				if(it.hasNext()){
				colDisplayName=(String)it.next();
				columnData=(String)rowMap.get(colDisplayName);
				columnData=columnData==null || columnData.equals(" ")?NmsUtil.GetString("jsp.commonstr.NA"):columnData;

				cell1 = getPdfPCell(new Phrase(colDisplayName, blueSmallTitleFont), white, white,0.3f, 2);
				cell3 = getPdfPCell(new Phrase(columnData, f0), white, white, 0.3f, 2);

				table.addCell(cell1);
				table.addCell(cell3);
				}
				else
				{
					table.addCell(emptyCell);
					table.addCell(emptyCell);
				}


			}
			document.add(table);
			document.add(getDummyTable());
		}

		 // The no-device message is shown only when the query returned no rows. Otherwise an empty
		 // string is passed.
		 String nodatamessage=vector.size()==0?NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable"):"";
		document.add(getDummyTable());
		document.add(getBottomTable(nodatamessage));


		 endPDFDoc(document,request);
	}

	/**
	 * Returns a map with REPORT_DETAILS, holding the summary values used in the report details
	 * section, and REPORT_DATA, a Vector with one map per device. When a device group option has
	 * no group id, or the query fails, the map returned is missing these keys.
	 */
	private HashMap getNetworkCustomReportData(HttpServletRequest request,Properties prop)throws Exception{


		CustomReportUtil crUtil=CustomReportUtil.getInstance();


		HashMap detailsMap=new HashMap();//having Report details like total number of device selected,personalityname,devicegroupname,etc
		Long personalityID=Long.valueOf((String)prop.get("devicetype"));
		CustomReportUtil.getPersonalityName(personalityID);
		String tableName=CustomReportUtil.getDevTypeSpecificTableName(personalityID);
		String columns=(String)prop.get("selectedreportcolumns");
		String columnsArr[]=columns.split(",");
		String selDev="";

		String reportOptionDisplay=" ";

		HashMap toReturnMap=new HashMap();
		if("Device".equals(prop.getProperty("reportoption"))){

			 selDev=prop.getProperty("selecteddevices");
			reportOptionDisplay=NmsUtil.GetString("ncm.customreports.specificdevices");
			detailsMap.put("REPORT_OPTION", "SpecificDevices");

		}else if("DeviceGroup".equals(prop.getProperty("reportoption"))){

			String deviceGroupIdStr=prop.getProperty("selecteddevicegroup");
			// With no group id, an empty map is returned straight away, so no details or data are
			// filled in.
			if(deviceGroupIdStr==null){
				logger.fine("Error in generating pdf report...  DeviceGroupId is null");
				return new HashMap();

			}

			Long devGrpId=Long.valueOf(deviceGroupIdStr);
			Long userId = getLoginId(request);
			Properties props=CustomReportUtil.getAssociatedDevicesForDeviceGroup(devGrpId,userId);

			Map devMap=(Map)props.get("devices");
			Set keySet=devMap.keySet();
			// If the group has no devices, selDev stays empty. The device criteria is then
			// skipped, and the query is not narrowed by device at all.
			if(!keySet.isEmpty())
			{
				Object[] arrObj=keySet.toArray();
								   selDev=NCMServerUtil.ObjectArrayToString(arrObj);


			}

			reportOptionDisplay=NmsUtil.GetString("ncm.customreports.devicegroup");
			detailsMap.put("DEVICEGROUP_NAME",NCMClientUtil.getInstance().getDeviceGroupName(devGrpId));
			detailsMap.put("REPORT_OPTION", "DeviceGroup");
			String otherPersonalityDevices=crUtil.getOtherPersonalityDevicesOfDG(selDev,personalityID);
			detailsMap.put("UNSELECTED_DEVICES", otherPersonalityDevices);

		}
		// An empty or null list gives an empty array here, not an array holding one empty string.
		String selDevicesArr[]=selDev!=null&&selDev.length()>0?selDev.split(","):new String[]{};


		int count=selDevicesArr.length;

		detailsMap.put("REPORT_OPTION_DISPLAY", reportOptionDisplay);
		detailsMap.put("PERSONALITY_DISPLAY", crUtil.getDisplayNameOfPersonality(personalityID));




		HashMap tableNameColNamesMap=CustomReportUtil.getTablesMapOfSelColumn(tableName,columnsArr);
		SelectQuery query=CustomReportUtil.getHardwareCustomReportSQ(tableName,tableNameColNamesMap);
		query.addJoin(new Join("NCMResource", "NCMOperationStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME"));


		Criteria cri=null;
		// The argument 8 is passed as the comparison for the id array. The same value is used for
		// the per-user criteria below.
		if((selDevicesArr!=null&&selDevicesArr.length!=0))
		{
			cri=new Criteria(new Column("NCMResource","RESOURCEID"),selDevicesArr,8);
		}

		// non-admin users only see the resources available to them
		Criteria cri2=null;

	    // Non-admin users are limited to their available resources. When both limits apply, they
	    // are combined with AND; when neither applies, the query has no criteria.
	    if(!NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId()))
	    {
	      Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(APIUtil.getInstance().getLoginId()));
	      cri2=new Criteria(new Column("NCMResource","RESOURCEID"),resourceMap.keySet().toArray(),8);
	    }

		if(cri!=null&&cri2!=null){
			query.setCriteria(cri.and(cri2));

		}else if(cri!=null&&cri2==null){
			query.setCriteria(cri);

		}else if(cri==null&&cri2!=null){
			query.setCriteria(cri2);
		}



		SortColumn sortColumn=new SortColumn(new Column("NCMResource","RESOURCENAME"),Boolean.FALSE);
		query.addSortColumn(sortColumn);

		RelationalAPI relapi=RelationalAPI.getInstance();
		Connection conn=null;
		DataSet ds=null;

		Vector toReturnVector=new Vector();
		List columnsList=new ArrayList();
		String  allResNames="";
		List resIdList=new ArrayList();

		Iterator it=tableNameColNamesMap.values().iterator();
		while(it.hasNext()){
			HashMap map=(HashMap)it.next();
			columnsList.addAll(map.values());//not ordered
		}

		// The column names are sorted because the HashMap values come in no fixed order. This
		// gives the same column order on every run.
		Collections.sort(columnsList);//sorted to correspond properly while retrieving the column data.

		logger.log(Level.ALL,"SelectColumns going to be used are-->"+columnsList +"  and its tablename mappings--->"+tableNameColNamesMap);//No i18n

		int rowsCount=0;
		try {
			conn=relapi.getConnection();
			logger.log(Level.ALL,"Query to be executed for customreport pdf  is"+relapi.getDBAdapter().getSQLGenerator().getSQLForSelect(query));//No i18n
			ds=relapi.executeQuery(query, conn);

			while(ds.next()){
				rowsCount++;
				List valueList=new ArrayList();
				HashMap row=new HashMap();
				Long resid=(Long)ds.getValue("RESOURCEID");
				row.put("RESOURCEID",resid);
				resIdList.add(resid);
				// The resource name is read under the localized "Hostname" string, so the column
				// alias in the query must match that text.
				String resName=(String)ds.getValue(NmsUtil.GetString("ncm.acd.Hostname"));
				row.put("RESOURCENAME",resName);
				// Each name is followed by a comma, so the list always ends with one, e.g.
				// "r1,r2,".
				allResNames=allResNames.concat(resName).concat(",");
				Long lastBackupAt=(Long)ds.getValue("LASTBACKUPOPERATIONTIME");
				String lastBackupTime=NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up");
				// The value -1, or null for a device without an operation state row (left join),
				// means the device was never backed up.
				if(lastBackupAt != null && lastBackupAt != -1l){
					lastBackupTime=NCMClientUtil.getInstance().getFormatedDateString(lastBackupAt);
				}
				row.put("LAST_BACKUP_TIME",lastBackupTime);


				for(int i=0;i<columnsList.size();i++){
					String colDisplayName=(String)columnsList.get(i);
					row.put(colDisplayName, ds.getValue(colDisplayName));
				}

				toReturnVector.add(row);



			}
			// RESOURCE_COUNT is the number of rows returned, not the number of devices selected,
			// so the per-user limit can make it smaller.
			detailsMap.put("RESOURCE_COUNT",rowsCount);
			detailsMap.put("ALL_RESOURCENAMES", allResNames);
			toReturnMap.put("REPORT_DETAILS", detailsMap);
			toReturnMap.put("REPORT_DATA", toReturnVector);



		} catch (Exception e) {

			logger.log(Level.SEVERE,"Exception is:",e);

			return toReturnMap;


		}finally{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}



		return toReturnMap;
	}
	/**
	 * To get Rule to policy mapping
	 */
	private HashMap getTaggedPolicyMap(long[] ruleArr, long[] selectedPolicyArr) throws Exception {
		HashMap returnMap = new HashMap();

        ArrayList tempList = new ArrayList();
        tempList.add("NCMRuleGroupToRuleMap");
        tempList.add("NCMCompRuleGroup");
        tempList.add("NCMPolicyToRuleGrpMap");
        tempList.add("NCMCompliancePolicy");

		for(int i=0;i<ruleArr.length;i++){
			long ruleId = ruleArr[i];
			// The same policy data is fetched again on every pass through the loop, since the
			// argument does not change with ruleId.
			DataObject dobj = ComplianceUtil.getInstance().getCompletePolicyData(selectedPolicyArr);
		    Criteria ruleCri = new Criteria(new Column("NCMComplianceRule","COMPRULE_ID"),ruleId,QueryConstants.EQUAL);

			String str = "";

			for(Iterator it = dobj.getRows("NCMRuleGroupToRuleMap",ruleCri);it.hasNext();){
				Row rgMapRow = (Row) it.next();
			    DataObject subDO = dobj.getDataObject(tempList,rgMapRow);
			    for(Iterator it1 = subDO.getRows("NCMCompRuleGroup",rgMapRow); it1.hasNext(); ) {
			    	Row rgRow = (Row) it1.next();
			    	Row policyRow = subDO.getRow("NCMPolicyToRuleGrpMap",rgRow);
			    	String policyName = (String) subDO.getValue("NCMCompliancePolicy","COMPPOLICY_NAME",policyRow);
			    	str+=policyName+",";
			    }
			}
			// The trailing comma is dropped; for example, "P1,P2," becomes "P1,P2". If no policy
			// matches, the result is an empty string.
			String returnString = str.length() > 0 ? str.substring(0, str.length()-1) : "";
			returnMap.put(ruleId, returnString);
		}
		return returnMap;
	}
	/**
	 * To get Rule to Rule Group mapping
	 */
	private HashMap getTaggedRuleGroupMap(long[] ruleArr, long[] selectedRGArr) throws Exception {
		HashMap returnMap = new HashMap();
		DataObject rgDO = ComplianceUtil.getInstance().getCompleteRGroupData(selectedRGArr);
		for(int i=0;i<ruleArr.length;i++){
			long ruleId = ruleArr[i];
			String str = "";
			Criteria cri= new Criteria(new Column("NCMRuleGroupToRuleMap","COMPRULE_ID"),ruleId,QueryConstants.EQUAL);

			for(Iterator it = rgDO.getRows("NCMRuleGroupToRuleMap",cri);it.hasNext();){
				Row row = (Row) it.next();
			    String rgName = (String) rgDO.getValue("NCMCompRuleGroup", "COMPRULEGROUP_NAME", row);
			    str+=rgName+",";
			}
			String returnString = str.length() > 0 ? str.substring(0, str.length()-1) : "";
			returnMap.put(ruleId, returnString);
		}
		return returnMap;
	}
	/**
	 * To sort rules array based compstatus
	 */
	private long[] getSortedRulesArray(long resId, long[] rulesArr, String resultCri) throws Exception{
		logger.log(Level.ALL,"Going to sort array by compstatus");
		long[] returnArr = new long[rulesArr.length];
		int i=0;

		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceRuleStatus"));

		sq.addSelectColumn(new Column("NCMResourceRuleStatus","*"));

		Criteria cri1 = new Criteria(new Column("NCMResourceRuleStatus","RESOURCEID"),resId,QueryConstants.EQUAL);
		Criteria cri2 = new Criteria(new Column("NCMResourceRuleStatus","COMPRULE_ID"),rulesArr,QueryConstants.IN);
		
		sq.setCriteria(cri1.and(cri2));

		// The sort is descending, because false is passed for ascending.
		sq.addSortColumn(new SortColumn("NCMResourceRuleStatus","STATUS",false));

		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);

		for(Iterator it = dobj.getRows("NCMResourceRuleStatus"); it.hasNext(); ){
			Row row = (Row) it.next();
			long ruleId = (Long) row.get("COMPRULE_ID");
			returnArr[i++]=ruleId;
		}
		logger.log(Level.ALL,"completed sorting");
		return returnArr;
	}

    public void getDeviceComplianceReportPDF(HttpServletRequest request, Document documet) throws Exception
    {
        startPDFDoc(documet, request, NmsUtil.GetString("jsp.compliance.PolicyComplianceReport.ComplianceReport"));

        String resId = request.getParameter("DEVICE_ID");
        request.setAttribute("RESOURCEID", resId);
        Long resourceId = new Long(resId);
        String hostName = NCMClientUtil.getInstance().getResourceName(resourceId);
        String repCrit = request.getParameter("REP_CRI");
        PdfPTable maintable = getPdfPTable(1, 100, 0, 0, 0);
        maintable.getDefaultCell().setPadding(4f);
        maintable.setWidthPercentage(100);
        PdfPCell mainTableCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), innerTableHeader, innerBody, 0.5f);
        mainTableCell.setPadding(4f);
        maintable.addCell(mainTableCell);

        DataObject dObj = getComplianceDataForResource(resourceId);
        if (dObj.isEmpty())
        {
            PdfPCell dataNotAvaCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceDataNotAvailableForHost") + " : " + hostName, f1), innerBody, repborderl, 0, 4f);
            maintable.addCell(dataNotAvaCell);
            maintable.addCell(getDummyTable());
            documet.add(maintable);
        }
        else
        {
            //Set the device's compliance counts per severity in the request
            setDeviceCompCountinReq(request);
            PdfPTable table = getPdfPTable(4, 100, 0, 0, 0);
            int iw[] =
            { 20, 35, 15, 30 };
            table.setWidths(iw);
            Row resCompStatus = dObj.getFirstRow("NCMResourceCompStatus");
            String deviceComplianceStatus = (String) resCompStatus.get("COMPLIANCE_STATUS");
            Timestamp tstamp = (Timestamp) resCompStatus.get("LAST_CHECKED_TIME");
            String lastCheckTime = NCMClientUtil.getInstance().getFormatedDateString(tstamp.getTime());

            int critical = (Integer) request.getAttribute("CRITICAL_VIO_COUNT");
            int major = (Integer) request.getAttribute("MAJOR_VIO_COUNT");
            int warning = (Integer) request.getAttribute("WARN_VIO_COUNT");
            int compliant = (Integer) request.getAttribute("COMPLIANT_COUNT");
            String criticalCount = critical + "";
            String majorCount = major + "";
            String warningCount = warning + "";

            String vioCount = NmsUtil.GetString("jsp.commonstr.Critical") + "- " + criticalCount + " " + NmsUtil.GetString("jsp.commonstr.Major") + "- " + majorCount + " " + NmsUtil.GetString("jsp.commonstr.Warning") + "- " + warningCount;

            Phrase hostNamePhrase = new Phrase(": " + hostName, f1);
            Image imgObj = null;
            Chunk chunk = null;

            PdfPCell hostNameCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.HostName"), f1), white, white, 0.5f);
            hostNameCell.setVerticalAlignment(Element.ALIGN_TOP);
            hostNameCell.setPaddingRight(0f);
            PdfPCell hostNameVal = getPdfPCell(hostNamePhrase, white, white, 0.5f);
            hostNameVal.setPaddingLeft(0f);

            String imageName = "compliant_ico.gif";
            Font statusFont = compliantGreenFontF1;
            if (deviceComplianceStatus.equals("Violation"))
            {
                statusFont = violationRedFontF1;
                imageName = "violation_ico.gif";
            }
            imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/" + imageName);
            imgObj.scalePercent(70);
            Phrase statusPh = new Phrase(" " + deviceComplianceStatus, statusFont);
            chunk = new Chunk(imgObj, 0, 0);
            statusPh.add(0, chunk);
            statusPh.add(0, new Chunk(": ", f0));

            PdfPCell compStatusCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ComplianceStatus"), f1), white, white, 0.5f);
            compStatusCell.setVerticalAlignment(Element.ALIGN_TOP);
            compStatusCell.setPaddingRight(0f);
            PdfPCell compStatusVal = getPdfPCell(statusPh, white, white, 0.5f);
            compStatusVal.setPaddingLeft(0f);

            PdfPCell lastCheckAtCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.LastCheckRunAt"), f1), white, white, 0.5f);
            lastCheckAtCell.setPaddingRight(0f);
            PdfPCell lastCheckAtVal = getPdfPCell(new Phrase(": " + lastCheckTime, f1), white, white, 0.5f);
            lastCheckAtVal.setPaddingLeft(0f);

            PdfPCell repCritAtCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportCriteria"), f1), white, white, 0.5f);
            repCritAtCell.setPaddingRight(0f);
            PdfPCell repCheckAtVal = getPdfPCell(new Phrase(": " + getReportingOptions(repCrit, true), f1), white, white, 0.5f);
            repCheckAtVal.setPaddingLeft(0f);

            table.addCell(hostNameCell);
            table.addCell(hostNameVal);
            table.addCell(compStatusCell);
            table.addCell(compStatusVal);
            table.addCell(lastCheckAtCell);
            table.addCell(lastCheckAtVal);
            table.addCell(repCritAtCell);
            table.addCell(repCheckAtVal);
            maintable.addCell(getPdfPCell(table, white, innerBody, 0.5F));

            maintable.addCell(getDummyTable());
            documet.add(maintable);
            documet.add(getHeaderTable(NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceDetails")));
            //get the policy data of the device for the compliance details
            DataObject policyDObj = com.adventnet.ncm.client.compliance.ComplianceClientUtil.getInstance().getDataForDeviceComplianceReportPdf(resourceId);
            ArrayList tableList = new ArrayList();
            tableList.add("NCMResourcePolicyMap");
            tableList.add("NCMResourceRGroupMap");
            tableList.add("NCMResourceRuleMap");
            tableList.add("NCMCompRuleGroup");
            tableList.add("NCMComplianceRule");

            addDevicePolicyDetails(policyDObj, tableList, documet, 100, 98, repCrit);
        }
        endPDFDoc(documet, request);
    }

    public Object getComplianceGraphDataSet(int critical, int major, int warning, int compliant) throws Exception
    {
        //check if there is no data return the paragraph object else table.
        if (critical > 0 || major > 0 || warning > 0 || compliant > 0)
        {
            JSONObject dataJsonObj = new JSONObject();
            JSONArray dataJsonArr = new JSONArray();
            JSONArray jsonArr = new JSONArray();
            JSONObject criticalJsonObj = new JSONObject();
            criticalJsonObj.put("value", critical);
            criticalJsonObj.put("label", "Violations - Critical");
            criticalJsonObj.put("color", new Color(0xC10405));
            JSONObject majorJsonObj = new JSONObject();
            majorJsonObj.put("value", major);
            majorJsonObj.put("label", "Violations - Major");
            majorJsonObj.put("color", new Color(0xF97302));
            JSONObject warningJsonObj = new JSONObject();
            warningJsonObj.put("value", warning);
            warningJsonObj.put("label", "Violations - Warning");
            warningJsonObj.put("color", new Color(0xFFE600));
            JSONObject compliantJsonObj = new JSONObject();
            compliantJsonObj.put("value", compliant);
            compliantJsonObj.put("label", "Compliant");
            compliantJsonObj.put("color", new Color(0x509902));
            jsonArr.put(criticalJsonObj);
            jsonArr.put(majorJsonObj);
            jsonArr.put(warningJsonObj);
            jsonArr.put(compliantJsonObj);
            dataJsonObj.put("data", jsonArr);
            dataJsonArr.put(dataJsonObj);
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setPadding(4f);
            table.setWidthPercentage(100);
            PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ComplianceSnapshot"), flt), innerTableHeader, innerBody, 0.5f, 4);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
           
            BufferedImage image = createStackedBarChartImage(dataJsonArr, 370, 180);
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", baos);
            Image imgObj = Image.getInstance(baos.toByteArray());

            imgObj.scalePercent(70);
            cell = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), white, innerBody, 0.5f, 4);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
            cell.setPaddingBottom(0f);
            table.addCell(cell);
            imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/compliant_bottom.gif");
            imgObj.scalePercent(70);
            cell = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), white, innerBody, 0.5f, 4);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);
            cell.setPaddingTop(0f);
            table.addCell(cell);
            return table;
        }
        return new Paragraph(NmsUtil.GetString("jsp.commonstr.ComplianceData"));
    }

    public void setDeviceCompCountinReq(HttpServletRequest request) throws DataAccessException
    {
        String resourceId = request.getParameter("DEVICE_ID");
        logger.finest("setDeviceCompCountSummaryInReq, resourceId : " + resourceId);
        int criticalCount = 0;
        int majorCount = 0;
        int warnCount = 0;
        int compliantCount = 0;

        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
        Column col = new Column("NCMResourcePolicyMap", "*");
        sq.addSelectColumn(col);

        Criteria criteria = new Criteria(new Column("NCMResourcePolicyMap", "RESOURCEID"), new Long(resourceId), 0);
        sq.setCriteria(criteria);

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj = persistence.get(sq);

        Iterator itr = dObj.getRows("NCMResourcePolicyMap");
        Row resPolicyRow = null;
        while (itr.hasNext())
        {
            resPolicyRow = (Row) itr.next();
            criticalCount = criticalCount + ((Integer) resPolicyRow.get("CRITICAL_COUNT"));
            majorCount = majorCount + ((Integer) resPolicyRow.get("MAJOR_COUNT"));
            warnCount = warnCount + ((Integer) resPolicyRow.get("WARNING_COUNT"));
            compliantCount = compliantCount + ((Integer) resPolicyRow.get("SUCCESS_COUNT"));
        }

        logger.finest("Critical : " + criticalCount + " Major : " + majorCount + " Warning : " + warnCount + " Compliant : " + compliantCount);

        request.setAttribute("CRITICAL_VIO_COUNT", criticalCount);
        request.setAttribute("MAJOR_VIO_COUNT", majorCount);
        request.setAttribute("WARN_VIO_COUNT", warnCount);
        request.setAttribute("COMPLIANT_COUNT", compliantCount);
    }

    public DataObject getComplianceDataForResource(Long resourceId) throws DataAccessException
    {
        //Get the compliance status of the device and join with policy table to get policy details
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceCompStatus"));
        Column col = new Column("NCMResourceCompStatus", "*");
        sq.addSelectColumn(col);
        col = new Column("NCMCompliancePolicy", "COMPPOLICY_ID");
        sq.addSelectColumn(col);
        col = new Column("NCMCompliancePolicy", "COMPPOLICY_NAME");
        sq.addSelectColumn(col);
        

        Join join = new Join("NCMResourceCompStatus", "NCMResourcePolicyMap", new String[]
        { "RESOURCEID" }, new String[]
        { "RESOURCEID" }, 2);
        sq.addJoin(join);
        join = new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[]
        { "COMPPOLICY_ID" }, new String[]
        { "COMPPOLICY_ID" }, 2);
        sq.addJoin(join);

        Criteria criteria = new Criteria(new Column("NCMResourceCompStatus", "RESOURCEID"), resourceId, 0);
        sq.setCriteria(criteria);

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj = persistence.get(sq);

        return dObj;
    }

    public Object getDeviceComplianceReportGraph(Document document, HttpServletRequest request) throws Exception
    {
        int critical = 0;
        int major = 0;
        int warning = 0;
        int compliant = 0;
        // fetch the counts for the device when they are not yet in the request

        Integer criCount = (Integer) request.getAttribute("CRITICAL_VIO_COUNT");
        if (criCount == null)
        {
            com.adventnet.ncm.client.compliance.ComplianceClientUtil.getInstance().setDeviceCompCountSummaryInReq(request);
        }
        criCount = (Integer) request.getAttribute("CRITICAL_VIO_COUNT");
        critical = criCount.intValue();
        major = (Integer) request.getAttribute("MAJOR_VIO_COUNT");
        warning = (Integer) request.getAttribute("WARN_VIO_COUNT");
        compliant = (Integer) request.getAttribute("COMPLIANT_COUNT");

        //check if there is no data return the paragraph object
        if (critical > 0 || major > 0 || warning > 0 || compliant > 0)
        {
            JSONObject dataJsonObj = new JSONObject();
            JSONArray dataJsonArr = new JSONArray();
            JSONArray jsonArr = new JSONArray();
            JSONObject criticalJsonObj = new JSONObject();
            criticalJsonObj.put("value", critical);
            criticalJsonObj.put("label", "Violations - Critical");
            criticalJsonObj.put("color", new Color(0xC10405));
            JSONObject majorJsonObj = new JSONObject();
            majorJsonObj.put("value", major);
            majorJsonObj.put("label", "Violations - Major");
            majorJsonObj.put("color", new Color(0xF97302));
            JSONObject warningJsonObj = new JSONObject();
            warningJsonObj.put("value", warning);
            warningJsonObj.put("label", "Violations - Warning");
            warningJsonObj.put("color", new Color(0xFFE600));
            JSONObject compliantJsonObj = new JSONObject();
            compliantJsonObj.put("value", compliant);
            compliantJsonObj.put("label", "Compliant");
            compliantJsonObj.put("color", new Color(0x509902));
            jsonArr.put(criticalJsonObj);
            jsonArr.put(majorJsonObj);
            jsonArr.put(warningJsonObj);
            jsonArr.put(compliantJsonObj);
            dataJsonObj.put("data", jsonArr);
            dataJsonArr.put(dataJsonObj);
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setPadding(4f);
            table.setWidthPercentage(100);
            PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ComplianceSnapshot"), flt), innerTableHeader, innerBody, 0.5f, 4);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
            
            BufferedImage image = createStackedBarChartImage(dataJsonArr, 370, 180);
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", baos);
            Image imgObj = Image.getInstance(baos.toByteArray());
            imgObj.scalePercent(70);
            cell = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), white, innerBody, 0.5f, 4);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
            cell.setPaddingBottom(0f);
            table.addCell(cell);
            imgObj = Image.getInstance(serverhome + "/webapps/netflow/images/compliant_bottom.gif");
            imgObj.scalePercent(70);
            cell = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), white, innerBody, 0.5f, 4);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);
            cell.setPaddingTop(0f);
            table.addCell(cell);
            return table;
        }
        return new Paragraph(NmsUtil.GetString("jsp.commonstr.ComplianceData"));
    }
    public Long getNipperReportsforDevices(HttpServletRequest request, String reportType) throws Exception
    {
      
        List deviceList = getDeviceListforNipperReport(request);
       
        String reportDirectory = request.getParameter("REPORT_DIRECTORY");
        String reportURL = request.getParameter("REPORT_URL");
        NCMUserMgmtUtil userMgmgUtil = NCMUserMgmtUtil.getInstance();
        Long loginID = Long.valueOf(request.getParameter("CREATED_LOGIN_ID"));
        String loginName = userMgmgUtil.getLoginName(loginID);
        Map map = generateNipperReportforDeviceList(deviceList, reportType, reportDirectory, reportURL, loginID);

        Persistence persistenceNT = NCMLookupUtil.getInstance().getNewTxnPersistence();
        DataObject dObj = addNipperBulkExecutionData(deviceList, loginName, reportURL, (HashMap) map);
        dObj = persistenceNT.add(dObj);
        Long nipperBulkExecutionId = (Long) dObj.getFirstValue("NCMNipperBulkExecution", "EXECUTION_ID");

        return nipperBulkExecutionId;

    }
    public List getDeviceListforNipperReport(HttpServletRequest request) throws Exception
    {
       List resourceIdList = null;
        
        if(request.getParameter("DEVICE_ID") == null)
        {
            
            if(request.getParameter("QUERY_ID") != null)
            {
                resourceIdList = this.getDeviceListForReport(request);
            }
            else
            {
                String dgIdStr = (request.getParameter("DEVICE_GROUP_ID") != null && ! "".equals(request.getParameter("DEVICE_GROUP_ID")))?request.getParameter("DEVICE_GROUP_ID"):request.getParameter("DG_ID");
                
                Long dg_Id = Long.valueOf(dgIdStr);
                Long loginID = this.getLoginId(request);
                resourceIdList = this.getDeviceListForDGReport(loginID, dg_Id);
            }
        }
        else
        {
            resourceIdList = new ArrayList();
            
            resourceIdList.add(Long.valueOf(request.getParameter("DEVICE_ID")));
        }
       
        return resourceIdList;
    }
	
    /**
     * Builds a map from each device resource ID to the relative URL of its generated security
     * report. A device whose report failed maps to an empty string. A device whose result map was
     * null or empty gets no entry at all.
     */
    public Map generateNipperReportforDeviceList(List deviceList, String reportType, String reportDirectory, String reportURL, Long loginID) {
    	Map map = new HashMap();
		String schedNipperParentPath = ITOMFosUtil.getInstance().getSharedPathOrHomeDir()+File.separator+ReportSchedulingUtils.REPORT_DIR;
		String schedReportPath = schedNipperParentPath+File.separator+reportURL;
		
		String configURL = null;
		try {
			HashMap resourceNames = CustomTemplateUtil.getInstance().getResourceNameMap(deviceList);
			for(int i=0; i<deviceList.size(); i++) {
				// The try sits inside the loop so that one device failing is logged and skipped,
				// and the remaining devices are still processed.
				try{
					Long resourceId = (Long)deviceList.get(i);
					configURL = reportDirectory+ File.separator + resourceId +"_RunningConfig_ForReport.txt";
					String resName = (String) resourceNames.get(resourceId);
					Map resultMap = ReportUtil.getInstance().getSecurityReport(loginID, resourceId, resName, reportType, schedReportPath);
					if(resultMap != null && !resultMap.isEmpty()) {
						// This unboxes the stored flag, so a result map without an "isSuccess"
						// entry throws here and that device gets no entry.
						boolean isSuccess = (boolean)resultMap.get("isSuccess");
						String fileName = (String)resultMap.get("fileName");
						String fileURL = "";
						if (isSuccess) {
							// The URL is relative to the scheduled report directory, for example
							// reportURL "sched/42" and fileName "r1.pdf" give "sched/42" +
							// separator + "r1.pdf".
							fileURL = reportURL + File.separator + fileName;
						}
						map.put(resourceId, fileURL);
					}
				}catch (Exception e){
					logger.log(Level.SEVERE, "### Exception while generating scheduled security reports : ", e);
				}
		    }
		} catch (Exception e) {
			logger.log(Level.SEVERE, "### Exception while generating security reports during schedule ", e);
		}
		return map;
    }
    
    /**
     * Builds one NCMNipperBulkExecution row plus one status row per resource in the list. The
     * status rows are keyed by the execution ID read from the parent row.
     */
    public DataObject addNipperBulkExecutionData(List resourceIdList, String loginName, String folderName, HashMap map) throws Exception {
    	DataObject dobj = new WritableDataObject();
    	Row beRow;
    	Row besRow = null;
    	
    	beRow = new Row("NCMNipperBulkExecution");
    	beRow.set("DESCRIPTION", "Generate Nipper report for device");
    	beRow.set("LOGIN_NAME", loginName);
    	beRow.set("FOLDER_NAME", folderName);
    	dobj.addRow(beRow);
    	
    	// The ID is read right after addRow, so every status row references the same parent row
    	// inside this data object.
    	Object exeID = beRow.get("EXECUTION_ID");
    	
    	HashMap resNameMap = CustomTemplateUtil.getInstance().getResourceNameMap(resourceIdList);
    	Iterator itr = resourceIdList.iterator();
    	while(itr.hasNext()) {
    		Object resourceID =  itr.next();
    		besRow = new Row("NCMNipperBulkExecutionStatus");
    		besRow.set("EXECUTION_ID", exeID);
    		besRow.set("RESOURCEID", resourceID);
    		besRow.set("RESOURCENAME", resNameMap.get(resourceID));
    		// A resource without an entry in the map, such as a device that
    		// generateNipperReportforDeviceList skipped, is recorded as failed.
    		String status = (String)map.getOrDefault(resourceID, "");
    		// An empty status string is the failure marker produced by
    		// generateNipperReportforDeviceList. A non-empty string is the report URL and is
    		// stored as FILEURL.
    		besRow.set("STATUS", !status.equalsIgnoreCase("") ? "SUCCESS" : "FAILURE");
    		besRow.set("FILEURL", !status.equalsIgnoreCase("") ? status : "NA");
    		
    		dobj.addRow(besRow);
    	}
    	return dobj;
    }
    
    
    
    /**
     * The report body is written between startPDFDoc and endPDFDoc, so the header and footer wrap
     * it.
     */
    public void getPolicyComplianceReportPdf(HttpServletRequest request, Document document) throws BadElementException, Exception{
    	startPDFDoc(document,request,NmsUtil.GetString("jsp.compliance.PolicyComplianceReport.ComplianceReport"));
    	getPolicyComplianceReport(document,request);
        document.add(getDummyTable());
    	endPDFDoc(document, request);

    }
    /**
     * Writes the policy details, an optional chart and the per-device compliance sections into the
     * document. The return value is always an empty cell and only marks completion. If
     * COMPPOLICY_ID is absent, it returns before anything is written.
     */
    public Object getPolicyComplianceReport(Document document,HttpServletRequest request) throws Exception{
    	
        String repCrit = request.getParameter("REP_CRI");
        // selectedTab is fixed to the devices tab, so the RULES_TAB branches below are never taken
        // here.
        String selectedTab = "DEVICES_TAB";
    	boolean isDeviceTab = true;
    	// When the request gives no report criteria, the report falls back to showing all rules.
    	if (repCrit==null) {
    		repCrit = "ALL_RULES";
    	}
    	
    	PdfPTable maintable = getPdfPTable(1,100,0,0,0);
    	maintable.getDefaultCell().setPadding(4);
    	maintable.setWidthPercentage(100);
    	PdfPCell mainTableCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"),flt), innerTableHeader, innerBody, 0.5f);
    	mainTableCell.setPadding(4);
    	maintable.addCell(mainTableCell);
    	PdfPTable table = getPdfPTable(4,100,0,0,0);
    	int iw[] = {20,20,20,40};
        table.setWidths(iw);
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        NCMUserMgmtUtil userMgmgUtil = NCMUserMgmtUtil.getInstance();
        Long loginId = userMgmgUtil.getAnalyzedLoginID(request);
        Row compPolicyRow;
        String policyIdString = request.getParameter("COMPPOLICY_ID");
        if(policyIdString==null) {
            // With no policy ID, nothing is added to the document.
            return getPdfPCell(new Phrase(""), white, white, 0.0f);
        }
        Long policyId = Long.valueOf(policyIdString);
        compPolicyRow = new Row("NCMCompliancePolicy");
        compPolicyRow.set("COMPPOLICY_ID", policyId);
        DataObject CompPolicydObj = persistence.get("NCMCompliancePolicy", compPolicyRow);
        compPolicyRow = CompPolicydObj.findRow(compPolicyRow);
        long[] res = ComplianceUtil.getInstance().getResourcesForPolicy(policyId, loginId);
        // The resources are stored on the request before setPolicyCountSummaryInReq runs, so the
        // summary can read them from the request.
        request.setAttribute("RESOURCES_FOR_POLICY", res);
        ComplianceClientUtil.getInstance().setPolicyCountSummaryInReq(request);
        String policyName = (String)compPolicyRow.get("COMPPOLICY_NAME");
        String policyDescr = (String)compPolicyRow.get("DESCRIPTION");
        String configType = (String)compPolicyRow.get("CONFIG_TYPE");
        String compCri = (String)compPolicyRow.get("COMPLIANCE_CRITERIA");
        // Any criteria value other than ANY_FAILURE is displayed as the critical-only text.
        if(compCri.equals("ANY_FAILURE")) {
            compCri = NmsUtil.GetString("ncm.ReportPdfUtil.AnyRuleIsViolated");
        }
        else {
            compCri = NmsUtil.GetString("ncm.ReportPdfUtil.OnlyIfACritical");
        }
		Image imgObj =(Image) (Image.getInstance((serverhome + "/apiclient/fluidicv2/img/ncm/policy_ico.gif")));
		imgObj.scalePercent(70);
		Phrase poNamePhrase = new Phrase(" "+policyName,f1);
		Chunk chunk = new Chunk(imgObj,0,0);
		// Both chunks are inserted at index 0. The later ": " ends up first, so the value reads ":
		// [icon] policyName".
		poNamePhrase.add(0, chunk);
		chunk = new Chunk(": ",f1);
		poNamePhrase.add(0, chunk);
        
        PdfPCell policyNameCell = getPdfPCell(new Phrase("Policy Name",f1), white, white, 0.5f);
        policyNameCell.setVerticalAlignment(Element.ALIGN_TOP);
        PdfPCell policyNameVal = getPdfPCell(poNamePhrase, white, white, 0.5f);
        PdfPCell descrCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Description"),f1), white, white, 0.5f);
        descrCell.setVerticalAlignment(Element.ALIGN_TOP);
        PdfPCell descrVal = getPdfPCell(new Phrase(": "+policyDescr,f1), white, white, 0.5f);
        PdfPCell configTypeCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ConfigType"),f1), white, white, 0.5f);
        PdfPCell configTypeVal = getPdfPCell(new Phrase(": "+configType,f1), white, white, 0.5f);
        PdfPCell vioCriCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ViolationCriteria"),f1), white, white, 0.5f);
        PdfPCell vioCriVal = getPdfPCell(new Phrase(": "+compCri,f1), white, white, 0.5f);
        PdfPCell repCritCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportCriteria"),f1), white, white, 0.5f);
        PdfPCell repCritVal = getPdfPCell(new Phrase(": " +getReportingOptions(repCrit, isDeviceTab),f1), white, white, 0.5f);
        
        table.addCell(policyNameCell);
        table.addCell(policyNameVal);
        table.addCell(descrCell);
        table.addCell(descrVal);
        
        table.addCell(configTypeCell);
        table.addCell(configTypeVal);
        
        table.addCell(repCritCell);
        table.addCell(repCritVal);
        if(selectedTab.equals("RULES_TAB")) {
        	PdfPTable sfTable = getSearchFilterTable(false);
        	PdfPCell filterTableCell = getPdfPCell(sfTable, white, innerBody, 0.5f);
        	filterTableCell.setPadding(7);
        	filterTableCell.setBorder(Rectangle.NO_BORDER);
        	filterTableCell.setColspan(4);
        	table.addCell(filterTableCell);
        }
        
        maintable.addCell(getPdfPCell(table, white, innerBody, 0.5f));
        maintable.addCell(getDummyTable());
        document.add(maintable);
        // The chart is skipped entirely when charts are disabled for reports.
        if(!NCMReportsQueryUtil.isChartDisabled()){
            document.add((Element)getPolicyComplianceReportGraph(document,request));
        }
        if(selectedTab.equals("RULES_TAB")) {
        	
        	document.add(getDummyTable());
        	document.add(getHeaderTable(NmsUtil.GetString("jsp.commonstr.PolicyComplianceDetails")));
        	DataObject resRuleStatusDO = ComplianceClientUtil.getInstance().getDataForPolicyComplianceReportPdf(request);
        	String ruleSearch = ComplianceUtil.policyReportRuleSearch;
        	insertRulesReportOfPolicy(policyId, ruleSearch, document, request, resRuleStatusDO);
            return getPdfPCell(new Phrase(""), white, white, 0.0f);    
        }
        
        /*------- devices tab ---*/
        DataObject dObj = ComplianceClientUtil.getInstance().getDataForPolicyComplianceReportPdf(request);
        // The section header is added only when there is device data. The loop below then writes
        // nothing for an empty data object.
        if(!dObj.isEmpty()) {
            document.add(getDummyTable());
            document.add(getHeaderTable(NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceDetails")));
        }
        // These child tables are pulled into subDO for each device's policy row, and
        // addComplianceDetails renders them.
        ArrayList tableList = new ArrayList();
    	tableList.add("NCMResourcePolicyMap");
    	tableList.add("NCMResourceRGroupMap");
    	tableList.add("NCMResourceRuleMap");
    	tableList.add("NCMCompRuleGroup");
    	tableList.add("NCMComplianceRule");
        Iterator resRows = dObj.getRows("NCMResource");
        while(resRows.hasNext()){
            Row resRow = (Row)resRows.next();
            // Despite its name, this variable holds the resource name, which is shown as the host
            // name in the section header.
            String resourceID = (String)resRow.get("RESOURCENAME");
            PdfPTable table1= getPdfPTable(1,100,0,4,0);
            table1.getDefaultCell().setPadding(25);
            String inHeaderInfo = NmsUtil.GetString("jsp.commonstr.HostName")+": "+resourceID;
        
            PdfPCell innerHeadCell = getPdfPCell(new Phrase(inHeaderInfo,flt), innerTableHeader,repborderl,0.0f,4);
            innerHeadCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            innerHeadCell.setNoWrap(true);
            table1.addCell(innerHeadCell);
            Row resPolicyRow = dObj.getRow("NCMResourcePolicyMap",resRow);
        	Row resCompRow = dObj.getRow("NCMResourceCompStatus",resRow);
        	// A device with no compliance status row has never been checked. It gets a "data not
        	// available" block and a spacer instead of details.
        	if(resCompRow == null) {
        		//Data is not available
        		PdfPCell dataNotAvaCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.DataNotAvailable"),f1), innerBody,repborderl,0.0f,4);
        		table1.addCell(dataNotAvaCell);
        		document.add(table1);
        		document.add(getDummyTable());
        		continue;
        	}
        	DataObject subDO = dObj.getDataObject(tableList, resPolicyRow);
        	// This assumes LAST_CHECKED_TIME is set whenever a status row exists. A null value
        	// throws here.
        	Timestamp lastCheckTime = (Timestamp)resCompRow.get("LAST_CHECKED_TIME");
        	String lastCheckedAt = NCMClientUtil.getInstance().getFormatedDateString(lastCheckTime.getTime());
        	Font statusFont = compliantGreenFont;
        	// This unboxing throws if COMPLIANCE_STATUS is null on the policy map row.
        	boolean compStatus = (Boolean)resPolicyRow.get("COMPLIANCE_STATUS");
        	String compStatusDisplay = NmsUtil.GetString("jsp.commonstr.Compliant");
        	if(!compStatus) {
        		compStatusDisplay = NmsUtil.GetString("jsp.commonstr.Violations");
        		statusFont = violationRedFont;
        	}
        	// The counts are concatenated as they are, for example "Critical- 2 Major- 0 Warning-
        	// 5". A missing count prints as "null".
        	String vioCount = NmsUtil.GetString("jsp.commonstr.Critical")+"- "+resPolicyRow.get("CRITICAL_COUNT")+" "+NmsUtil.GetString("jsp.commonstr.Major")+"- "+resPolicyRow.get("MAJOR_COUNT")+" "+NmsUtil.GetString("jsp.commonstr.Warning")+"- "+resPolicyRow.get("WARNING_COUNT");
        	String succCount = resPolicyRow.get("SUCCESS_COUNT")+"";
        	PdfPTable table2 = getPdfPTable(4,100,0,0,0);
        	int t2w[] = {20,35,20,25};
        	table2.setWidths(t2w);
        	table2.setHorizontalAlignment(Element.ALIGN_CENTER);
        	Phrase statusPh = new Phrase(compStatusDisplay, statusFont);
        	statusPh.add(0, new Chunk(" : ", f0));
        	PdfPCell t2c1 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.ComplianceStatus")+" ",f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c2 = getPdfPCell(statusPh, innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c3 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.LastCheckRunAt"),f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c4 = getPdfPCell(new Phrase(" : "+lastCheckedAt,f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c5 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.ViolationRuleCount")+" ",f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c6 = getPdfPCell(new Phrase(" : "+vioCount,f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c7 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.CompliantRuleCount")+" ",f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c8 = getPdfPCell(new Phrase(" : "+succCount,f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c9 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.ReportCriteria")+" ",f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c10 = getPdfPCell(new Phrase(" : "+getReportingOptions(repCrit, isDeviceTab),f0), innerBody, repborderl, 0.0f, 4);
        	// Only the outer edges get side borders, so the four-column grid appears as one boxed
        	// block inside table1.
        	t2c1.setBorder(Rectangle.LEFT);
        	t2c5.setBorder(Rectangle.LEFT);
        	t2c9.setBorder(Rectangle.LEFT);
        	t2c4.setBorder(Rectangle.RIGHT);
        	t2c8.setBorder(Rectangle.RIGHT);
        	table2.addCell(t2c1);
        	table2.addCell(t2c2);
        	table2.addCell(t2c3);
        	table2.addCell(t2c4);
        	table2.addCell(t2c5);
        	table2.addCell(t2c6);
        	table2.addCell(t2c7);
        	table2.addCell(t2c8);
        	table2.addCell(t2c9);
        	table2.addCell(t2c10);
        	PdfPCell cell = new PdfPCell(table2);
        	// table1 has a single column, so a colspan of 2 still fills one full row.
        	cell.setColspan(2);
        	table1.addCell(cell);
        	document.add(table1);
        	// The value 98 is passed through to addComplianceDetails as its width argument.
        	addComplianceDetails(subDO, document, 98, repCrit);
            document.add(getDummyTable());
        }
        return getPdfPCell(new Phrase(""), white, white, 0.0f);    
        
    }
    
/*
 * Builds the table listing the active search filters (policy, rule, host name);
 * returns a dummy table when no filter is set.
 */
private PdfPTable getSearchFilterTable(boolean isDGComplianceReport) throws Exception { 
		
	// Set when at least one filter row is added. It decides whether the filter table or a spacer
	// is returned.
	boolean addTable = false;
	PdfPTable filterTable = getPdfPTable(3, 100, 0, 0, 0);
	int iw[] = {20, 2, 78};
	filterTable.setWidths(iw);
	PdfPCell colonCell = getPdfPCell(new Phrase(":",f0), repinnertitlebg,innerBody,0.0f,0);
	PdfPCell names_key =  getPdfPCell(new Phrase(NmsUtil.GetString("ncm.useraudit.searchcriteria"),smallTitleFont), innerBody,innerBody,0.0f, 3);
	names_key.setVerticalAlignment(Element.ALIGN_TOP);
	names_key.setColspan(3);
	PdfPCell emptyCell = getPdfPCell(new Phrase(""), repinnertitlebg,innerBody,0.0f,2);
	emptyCell.setVerticalAlignment(Element.ALIGN_CENTER);
	emptyCell.setColspan(3);
	emptyCell.setFixedHeight(5.0F);
	
	filterTable.addCell(names_key);
	
	// The policy filter always comes from the DG report field. It is shown only for DG reports,
	// which is checked below.
	String policySearch = ComplianceUtil.dgReportPolicySearch;
	// For a DG report the rule and host filters come from the DG search fields. Otherwise they
	// come from the policy report search fields.
	String ruleSearch = isDGComplianceReport ? ComplianceUtil.dgReportRuleSearch : ComplianceUtil.policyReportRuleSearch;
	String resourceSearch = isDGComplianceReport ? ComplianceUtil.dgReportResourceSearch : ComplianceUtil.policyReportResourceSearch;
	
	if(isDGComplianceReport && policySearch != null) {
		PdfPCell colNameCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.PolicyName"),f0),  repinnertitlebg,innerBody,0.0f,2);
		PdfPCell colValueCell = getPdfPCell(new Phrase(policySearch,f0),  repinnertitlebg,innerBody,0.0f,2);
		filterTable.addCell(colNameCell);
		// The same colon cell instance is added for every filter row, which gives each row the
		// layout name, colon, value across the 20/2/78 columns.
		filterTable.addCell(colonCell);
		filterTable.addCell(colValueCell);
		addTable = true;
	}
	
	if(ruleSearch != null) {
		PdfPCell colNameCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.RuleName"),f0),  repinnertitlebg,innerBody,0.0f,2);
		PdfPCell colValueCell = getPdfPCell(new Phrase(ruleSearch,f0),  repinnertitlebg,innerBody,0.0f,2);
		filterTable.addCell(colNameCell);
		filterTable.addCell(colonCell);
		filterTable.addCell(colValueCell);
		addTable = true;
	}
	if(resourceSearch != null) {
		PdfPCell colNameCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.HostName"),f0),  repinnertitlebg,innerBody,0.0f,2);
		PdfPCell colValueCell = getPdfPCell(new Phrase(resourceSearch,f0),  repinnertitlebg,innerBody,0.0f,2);
		filterTable.addCell(colNameCell);
		filterTable.addCell(colonCell);
		filterTable.addCell(colValueCell);
		addTable = true;
	}
	if(addTable) {
		return filterTable;
	}
	else {
		// With no filters set, an empty spacer table is returned, so callers can always add the
		// result without checking it.
		return getDummyTable();
	}
}


    /**
     * This method is to return the Compliance Snapshot table, or a paragraph when no device counts are available
     *
     * @param document
     * @param request
     * @return
     * @throws Exception
     */
    private Object getPolicyComplianceReportGraph(Document document, HttpServletRequest request) throws Exception
    {
        long compliantCount = 0;
        long violationCount = 0;
        long dataNotAvailable = 0;
        String compliantStr = (String) request.getAttribute("COMPLIANT_DEVICE_COUNT");
        // The counts are read from request attributes; when the compliant count is missing, the
        // summary is first written into the request so the re-read below finds it.
        if (compliantStr == null) {
            ComplianceClientUtil.getInstance().setPolicyCountSummaryInReq(request);
        }
        compliantStr = (String) request.getAttribute("COMPLIANT_DEVICE_COUNT");
        // Each attribute is a String and is parsed with Long.valueOf, so a missing or non-numeric
        // value throws NumberFormatException out of this method.
        compliantCount = Long.valueOf(compliantStr);
        violationCount = Long.valueOf((String) request.getAttribute("VIOLATION_DEVICE_COUNT"));
        dataNotAvailable = Long.valueOf((String) request.getAttribute("DATANOTAVA_DEVICE_COUNT"));
        logger.log(Level.FINEST, "PolicyDataGraph : Compliant : " + compliantCount + " Violation : " + violationCount + " DataNotAvailable : " + dataNotAvailable);
        // Long sum narrowed to int for the pie chart total; the table only builds when the three
        // counts add up to more than zero, otherwise a plain paragraph comes back.
        int total = (int) (compliantCount + violationCount + dataNotAvailable);
        if (total > 0) {
            PdfPTable table = new PdfPTable(2);
            table.setWidths(new int[]{60, 40});
            table.getDefaultCell().setPadding(4.0f);
            table.setWidthPercentage(100);
            PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceSnapshot"), flt), this.innerTableHeader, this.innerBody, 0.5f);
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPadding(4.0f);
            table.addCell(cell); // table header
            // Four columns per row: status icon, label, a ":" separator and the count, with widths
            // in the ratio 5:65:5:25.
            PdfPTable innerTable = new PdfPTable(4);
            innerTable.setWidths(new int[]{5, 65, 5, 25});
            Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/conflict_bg.gif");
            imgObj.scalePercent((float) 70);
            PdfPCell icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0f);
            PdfPCell icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.DevicesViolatingPolicy"), f0), Color.WHITE, Color.WHITE, 0f);
            PdfPCell icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0f);
            PdfPCell icell_4 = getPdfPCell(new Phrase(String.valueOf(violationCount), f0), Color.WHITE, Color.WHITE, 0f);
            innerTable.addCell(icell_1);
            innerTable.addCell(icell_2);
            innerTable.addCell(icell_3);
            innerTable.addCell(icell_4);
            imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/unchanged_bg.gif");
            imgObj.scalePercent((float) 70);
            icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0f);
            icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DevicesCompliant"), f0), Color.WHITE, Color.WHITE, 0f);
            icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0f);
            icell_4 = getPdfPCell(new Phrase(String.valueOf(compliantCount), f0), Color.WHITE, Color.WHITE, 0f);
            innerTable.addCell(icell_1);
            innerTable.addCell(icell_2);
            innerTable.addCell(icell_3);
            innerTable.addCell(icell_4);
            imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/changed_bg.gif");
            imgObj.scalePercent((float) 70);
            icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0f);
            icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ComplianceData"), f0), Color.WHITE, Color.WHITE, 0f);
            icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0f);
            icell_4 = getPdfPCell(new Phrase(String.valueOf(dataNotAvailable), f0), Color.WHITE, Color.WHITE, 0f);
            innerTable.addCell(icell_1);
            innerTable.addCell(icell_2);
            innerTable.addCell(icell_3);
            innerTable.addCell(icell_4);
            // The inner table sits in the left 60% cell of the outer two-column table; its border
            // leaves out the right edge so it joins the pie chart cell beside it.
            cell = getPdfPCell(innerTable, Color.WHITE, this.innerBody, 0.5f);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBorder(Rectangle.NO_BORDER | Rectangle.LEFT | Rectangle.BOTTOM);
            table.addCell(cell); // Inner table
            JSONArray jsonArr = new JSONArray();
            // Slices are added in the order compliant, violation, data not available, each with
            // its own RGB colour given as a decimal int.
            JSONObject compliantJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Compliant"), compliantCount, 6864465); // 0x68BE51
            JSONObject violationJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Violation"), violationCount, 16711680); // 0xFF0000
            JSONObject dataNAJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Data_Not_Available"), dataNotAvailable, 16758046); // 0xFFB51E
            jsonArr.put(compliantJsonObj);
            jsonArr.put(violationJsonObj);
            jsonArr.put(dataNAJsonObj);
            // Pie chart is drawn at 150 by 100 pixels against the same total that chose this
            // branch, then scaled to 70% like the icons.
            java.awt.Image img = createPieChartImage(jsonArr, (double) total, 150, 100);
            imgObj = Image.getInstance(img, Color.WHITE);
            imgObj.scalePercent((float) 70);
            Chunk chunk = new Chunk(imgObj, 0, 0);
            cell = getPdfPCell(new Phrase(chunk), Color.WHITE, this.innerBody, 0.5f);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            // Right and bottom borders only, matching the left cell's left and bottom so the pair
            // reads as one framed box.
            cell.setBorder(Rectangle.NO_BORDER | Rectangle.RIGHT | Rectangle.BOTTOM);
            table.addCell(cell);
            return table;
        } else
            return new Paragraph(NmsUtil.GetString("jsp.commonstr.ComplianceData"));
    }

    /**
     * This method writes the Firmware Vulnerability CVE Report into the given document.
     *
     * @param request
     * @param document
     * @param isInv
     * @param reportType
     */
    public void getFirmwareVulnerabilityCVEReport(HttpServletRequest request, Document document, boolean isInv, String reportType) throws BadElementException, Exception
    {
        String severity = request.getParameter("SEVERITY");
        Long loginID = getLoginId(request);
        Criteria criteria = RESTApiQueryUtil.getInstance().getCriFirmVulnDet(request, severity, loginID, false);
        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginID);
        // Restricts results to resources the logged-in user may see; an empty resource map gives
        // an IN criteria over no values.
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), QueryConstants.IN);
        if (criteria == null) {
            criteria = resourceIdCri;
        } else {
            criteria = criteria.and(resourceIdCri);
        }
        Criteria timeCri = null;
        if (request.getParameter("TIME_DURATION") != null) {
            timeCri = NCMReportsQueryUtil.getFvTimeCriteria(request, "VULNERABLEDEVICES", "DISCOVERYTIME");
        }
        //Search String
        Criteria fvSearchCri = null;
        if (request.getParameter("fv_search_key") != null) {
            String fv_search_key = request.getParameter("fv_search_key");
            if (fv_search_key != null && !fv_search_key.equals("")) {
                fvSearchCri = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), fv_search_key, QueryConstants.CONTAINS, false);
            }
        }
        // Combines the base, time and CVE search criteria; time and search are null when their
        // request parameters are absent.
        criteria = RESTApiQueryUtil.getCriteria(criteria, timeCri, fvSearchCri);
        if (isInv) {
            // For inventory reports the report type comes from the "vulReportType" parameter
            // rather than the argument, so that parameter must be present or equalsIgnoreCase
            // below fails on null.
            reportType = request.getParameter("vulReportType");
        }
        // The match is case-insensitive; a type matching none of the three branches still gets
        // endPDFDoc with no start and no body.
        if (reportType.equalsIgnoreCase("vuln")) {
            startPDFDoc(document, request, NmsUtil.GetString("ncm.firmwarevulnerability.FirmwareVulnerabilityReport"));
            getFirmVulnReportforAllCve(document, criteria, isInv, loginID, timeCri);
        } else if (reportType.equalsIgnoreCase("ExposedDevices")) {
            startPDFDoc(document, request, NmsUtil.GetString("ncm.firmvuln.firmVulnDeviceReport"));
            if (isInv) {
                getFirmVulnExposedDevicesReport(document, criteria, loginID, timeCri);
            } else {
                // Non-inventory reports are narrowed further to the resources named in the
                // request, and their builders do not take the time criteria.
                criteria = criteria.and(getResourceCriteriaFromRequest(request, "VULNERABLEDEVICES", "RESOURCEID"));
                getFirmVulnExposedDevicesReport_report(document, criteria, loginID);
            }
        } else if (reportType.equalsIgnoreCase("VersionDist")) {
            startPDFDoc(document, request, NmsUtil.GetString("ncm.firmvuln.firmVulnVersionReport"));
            if (isInv) {
                getFirmVulnVersionReport(document, criteria, loginID, timeCri);
            } else {
                criteria = criteria.and(getResourceCriteriaFromRequest(request, "VULNERABLEDEVICES", "RESOURCEID"));
                getFirmVulnVersionReport_report(document, criteria, loginID);
            }
        }
        endPDFDoc(document, request);
    }

    public void getFvFixTrendReport(HttpServletRequest request, Document document) throws Exception
    {
        startPDFDoc(document, request, NmsUtil.GetString("jsp.report.FVFixTrendReport"));
        String cve = request.getParameter("CVEID");
        Criteria cveCriteria = null;
        Criteria timeCriteria = NCMReportsQueryUtil.getTimeCriteria(request, "NCMFVFixTrend", "DATE");
        // Without a CVEID parameter every CVE is included, limited only by the time criteria.
        if (cve != null) {
            cveCriteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cve, QueryConstants.EQUAL, false);
        }
        // The returned instance is unused; getCriteria is called statically on the next line.
        RESTApiQueryUtil.getInstance();
        getFvFixTrend_report(document, RESTApiQueryUtil.getCriteria(cveCriteria, timeCriteria));
        endPDFDoc(document, request);
    }

    /**
     * Writes one header block per fix trend, followed by a table of the devices in that trend;
     * rows must arrive grouped by TREND_ID for this to hold.
     */
    private void getFvFixTrend_report(Document document, Criteria criteria)
    {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVFixTrend"));
            sq.addSelectColumn(new Column("NCMFVFixTrend", "TREND_ID"));
            sq.addSelectColumn(new Column("NCMFVFixTrend", "DATE"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
            sq.addSelectColumn(new Column("NCMFVFixTrend", "TOTAL_DEVICES_COUNT"));
            sq.addSelectColumn(new Column("NCMFVFixTrend", "FIXED_DEVICES_COUNT"));

            sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResource", "SERIES"));
            sq.addSelectColumn(new Column("NCMResource", "MODEL"));

            sq.addSelectColumn(new Column("NCMFVTrendInfo", "OSVERSION"));
            sq.addSelectColumn(new Column("NCMFVTrendInfo", "STATE"));

            Join join1 = new Join("NCMFVFixTrend", "NCMFVTrendInfo", new String[]{"TREND_ID"}, new String[]{"TREND_ID"}, Join.INNER_JOIN);
            sq.addJoin(join1);

            Join join2 = new Join("NCMFVFixTrend", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, Join.INNER_JOIN);
            sq.addJoin(join2);

            Join join3 = new Join("NCMFVTrendInfo", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN);
            sq.addJoin(join3);
            // Sorted by date and then CVE, both descending, so the newest trends come first; rows
            // of one trend share a date and CVE and so stay next to each other.
            sq.addSortColumn(new SortColumn(new Column("NCMFVFixTrend", "DATE"), false));
            sq.addSortColumn(new SortColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), false));

            // Applies the firmware vulnerability state filter to NCMFVTrendInfo before the
            // caller's criteria are set.
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq, "NCMFVTrendInfo");
            if (criteria != null) {
                sq.setCriteria(criteria);
            }
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            // -1 marks that no trend has been seen yet, and after the loop it marks an empty
            // result.
            Long prevTrendId = -1L;
            ArrayList<HashMap> subTableInfo = new ArrayList<>();
            while (ds.next()) {
                Long trendId = ds.getAsLong("TREND_ID");
                // A new TREND_ID closes the previous trend: its device rows are flushed before the
                // new trend's header is written.
                if (prevTrendId.equals(trendId) == false) {
                    if (prevTrendId != -1 && subTableInfo.isEmpty() == false) {
                        addFVTrendInfoTable(document, subTableInfo);
                        subTableInfo.clear();
                    }
                    // Date, CVE and counts are read only from the first row of each trend, since
                    // they belong to the trend and not to each device.
                    Timestamp date = (Timestamp) ds.getAsTimestamp("DATE");
                    String cve = ds.getAsString("CVEID");
                    Long totalDeviceCount = ds.getAsLong("TOTAL_DEVICES_COUNT");
                    Long fixedDeviceCount = ds.getAsLong("FIXED_DEVICES_COUNT");
                    addHeaderTableForFVTrendData(document, date, cve, totalDeviceCount, fixedDeviceCount);
                    // Spacer between the trend header and its device table.
                    document.add(getDummyTable());
                    prevTrendId = trendId;
                }
                // One map per device row, keyed by column name, read later by addFVTrendInfoTable.
                HashMap subTableMap = new HashMap();
                String resName = ds.getAsString("RESOURCENAME");
                String series = ds.getAsString("SERIES");
                String model = ds.getAsString("MODEL");
                String osVer = ds.getAsString("OSVERSION");
                String state = ds.getAsString("STATE");
                subTableMap.put("RESOURCENAME", resName);
                subTableMap.put("SERIES", series);
                subTableMap.put("MODEL", model);
                subTableMap.put("OSVERSION", osVer);
                subTableMap.put("STATE", state);
                subTableInfo.add(subTableMap);
            }
            // No rows at all: a "data not available" message is written in place of any table.
            if (prevTrendId.equals(-1L)) {
                String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                document.add(getBottomTable(nodatamessage));
            } else if (!subTableInfo.isEmpty()) {
                addFVTrendInfoTable(document, subTableInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

    }

/**
 * Builds one PDF section per vendor/OS-version pair from vulnerable devices matching criteria,
 * preceded by a summary count table. Query and connection errors are printed and swallowed, so a
 * failure leaves the document partly written rather than aborting the caller.
 */
private void getFirmVulnVersionReport(Document document, Criteria criteria, Long loginID, Criteria timeCri)
	{
		RelationalAPI relapi=RelationalAPI.getInstance();
        Connection conn=null;
        DataSet ds=null;
        LinkedHashSet<String> vendorVerList=new LinkedHashSet<String>();
        HashMap cveMap=new HashMap();
        HashMap resToHostMap=new HashMap();
        HashMap resToIpAddressMap=new HashMap();
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","VULID"));
            sq.addSelectColumn(new Column("VULNERABLEDEVICES","STATE"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResource","ADDRESS"));
            sq.addSelectColumn(new Column("NCMResource","SERIES"));
            sq.addSelectColumn(new Column("NCMResource","MODEL"));
            sq.addSelectColumn(new Column("NCMResource","OSVERSION"));
            sq.addSelectColumn(new Column("NCMFVSeverityDetails","SEVERITYNAME"));
            sq.addSelectColumn(new Column("NCMVendor","VENDORNAME"));
            Join join1 = new Join("NCMFVVULNERABILITYDETAILS","VULNERABLEDEVICES",new String[]{"VULID"},new String[]{"VULID"},2);
            sq.addJoin(join1);
            Join join3 = new Join("VULNERABLEDEVICES","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join3);
             sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS","NCMFVSeverityDetails",new String[]{"SEVERITYID"},new String[]{"SEVERITYID"},2));
            Join join7 = new Join("VULNERABLEDEVICES","NCMResourcesInfo",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join7);
            Join join8 = new Join("NCMResourcesInfo","NCMVendorDevice",new String[]{"DEVICETEMPLATEID"},new String[]{"DEVICETEMPLATEID"},2);
            sq.addJoin(join8);
            Join join9 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"},new String[]{"VENDORID"},2);
            sq.addJoin(join9);
            // Rows arrive highest score first, then by CVE id, and the linked sets keep that
            // order, so each version lists its CVEs by descending score. Host ids sit in a TreeSet
            // and so are listed in ascending id order instead.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","BASESCORE2",false));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","CVEID",true));
            sq.setCriteria(criteria);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            conn = relapi.getConnection();
            ds=relapi.executeQuery(sq,conn);
            LinkedHashMap<String,LinkedHashSet<String>> vendorVerTocveListMap=new LinkedHashMap<String,LinkedHashSet<String>>();
            LinkedHashMap<String,TreeSet<Long>> vendorVerToRsidListMap =new LinkedHashMap<String,TreeSet<Long>>();
            LinkedHashSet<Long> vuldIdList=new LinkedHashSet<Long>();
            // Added after the query has run, so it has no effect on the rows already fetched.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","CVEID",true));
            HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginID,timeCri);
            while (ds.next()) {
            	String vendor=ds.getAsString("VENDORNAME");
            	String version=ds.getAsString("OSVERSION");
                String hostName=ds.getAsString("RESOURCENAME");
                String ipAddress=ds.getAsString("ADDRESS");
                String cveId=ds.getAsString("CVEID");
                Long resId=ds.getAsLong("RESOURCEID");
                // Vendor and version are joined with a double underscore into one grouping key; a
                // null vendor or version becomes the text "null" in the key.
                String vendorVerKey=vendor +"__"+ version;
                // TYPENAME is not in the select list above; it is expected to be added by
                // addSqlVulType. A CVE may come back once per type, so types are merged into a set
                // per CVE.
                String vulType=ds.getAsString("TYPENAME");
                HashSet vulTypeList = new HashSet();
                // Host name and address are kept per resource id; a resource appearing on many
                // rows keeps the values of the last row.
                resToHostMap.put(resId, hostName);
                resToIpAddressMap.put(resId, ipAddress);
                vendorVerList.add(vendorVerKey);
                LinkedHashSet<String> cveList=new LinkedHashSet<String>();
                if(vendorVerTocveListMap.containsKey(vendorVerKey)){
                    cveList=vendorVerTocveListMap.get(vendorVerKey);
                }
                cveList.add(cveId);
                vendorVerTocveListMap.put(vendorVerKey, cveList);
                TreeSet<Long> rsList=new TreeSet<Long>();
                if(vendorVerToRsidListMap.containsKey(vendorVerKey)){
                    rsList=vendorVerToRsidListMap.get(vendorVerKey);
                }
                rsList.add(resId);
                vendorVerToRsidListMap.put(vendorVerKey, rsList);
                HashMap cveDetMap=new HashMap();
                // The first row seen for a CVE fixes its score, severity and exploit flag; later
                // rows for the same CVE only add vulnerability types.
                if(cveMap.containsKey(cveId)){
                    cveDetMap=(HashMap) cveMap.get(cveId);
                    if(vulType != null)
                    	{
                    	// Reuses and mutates the set stored for this CVE, so the put below only
                    	// re-stores the same object.
                    	vulTypeList = (HashSet)cveDetMap.get("VULTYPE");
                    	vulTypeList.add(vulType);
                    	cveDetMap.put("VULTYPE", vulTypeList);
                    	}
                }else{
                    cveDetMap.put("BASESCORE",ds.getValue("BASESCORE2"));
                    cveDetMap.put("SEVERITY",ds.getAsString("SEVERITYNAME"));
                    // The exploit flag is looked up by VULID from the first row of the CVE, so one
                    // CVE id mapped to several VULIDs takes only the first one's flag.
                    cveDetMap.put("EXPLOIT",exploitableVuln.contains(ds.getAsLong("VULID")));
                    if(vulType != null)
                    	{
                    	vulTypeList.add(vulType);
                    	}
                    cveDetMap.put("VULTYPE", vulTypeList);
                }
                cveMap.put(cveId, cveDetMap);
            }
            
            HashMap data = new HashMap();
            
            
          // The summary counts come from a separate dashboard query that ignores criteria; any
          // failure here silently drops the count table and the spacer while the per-version
          // tables still follow.
          try
            {
            HashMap countDetailMap = RESTApiQueryUtil.getInstance().getFirmVulnVersionDistDashCount(loginID,false,timeCri);

            data.put("totalCountKey", NmsUtil.GetString("ncm.firmvuln.totalVuln"));
            data.put("totalCount", countDetailMap.get("vulCount"));
            data.put("criticalCountKey", NmsUtil.GetString("ncm.firmvuln.criticalDevices"));
            data.put("criticalCount", countDetailMap.get("deviceCount"));
            data.put("exploitCountKey", NmsUtil.GetString("ncm.firmvuln.exploitCount"));
            data.put("exploitCount", countDetailMap.get("exploitCount"));
            document.add(addVulnDashCountTable(data));
            document.add(getDummyTable());
            }catch(Exception e)
            {
            }
            	
            for(String vendorVerKey:vendorVerList){
            	 TreeSet<Long> rsIdList =vendorVerToRsidListMap.get(vendorVerKey);
                 LinkedHashSet<String> cveIdList=vendorVerTocveListMap.get(vendorVerKey);
                 Vector tableData=new Vector();
                 for(String cve:cveIdList){
                     // Every CVE of a version is paired with every host of that version, so the
                     // table has cves times hosts rows. For example, 3 CVEs on 4 hosts give 12
                     // rows, even if a host was not listed against one of those CVEs in the query
                     // result.
                     for(Long rsId:rsIdList){
                         HashMap cveDetMap=new HashMap();
                         cveDetMap.put("HOSTNAME", resToHostMap.get(rsId));
                         cveDetMap.put("IPADDRESS", resToIpAddressMap.get(rsId));
                         cveDetMap.put("CVEID", cve);
                         // Copies base score, severity, exploit flag and type set into the row.
                         // The type set is the same object held in cveMap, not a copy, so every
                         // row for this CVE shares it.
                         cveDetMap.putAll((HashMap) cveMap.get(cve));
                         // The installation and role checks run for every CVE-by-host cell; probe
                         // names are added only on a central server.
                         if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole()==1) {
                             cveDetMap.put("PROBENAME",NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                         }
                         tableData.add(cveDetMap);
                     }
                 }
                 addHeaderTableForVendorVersion(document,vendorVerKey,cveIdList.size(),rsIdList.size());
                 addHostCveDetForVendorVer(document,tableData);
             }
          // Reached only when no row came back; each vendor/version key is added once per row, so
          // an empty set means the query returned nothing.
          if(vendorVerList.size() == 0){
              String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
             
              document.add(getBottomTable(nodatamessage));
              
        	  }
        }catch (Exception e) {
            e.printStackTrace();
        }
        finally{
        	// Runs even after an error so the data set and connection are released; both may still
        	// be null if the failure came before they were set.
        	NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        
	}

/**
 * Same grouping as the dashboard variant but without a time criteria, and with a severity chart
 * instead of the summary counts. The chart is skipped when charts are disabled. Errors are printed
 * and swallowed, leaving a partial document.
 */
private void getFirmVulnVersionReport_report(Document document, Criteria criteria,Long loginID)
{ 
	RelationalAPI relapi=RelationalAPI.getInstance();
        Connection conn=null;
        DataSet ds=null;
        LinkedHashSet<String> vendorVerList=new LinkedHashSet<String>();
        HashMap cveMap =  new HashMap();
        HashMap resToHostMap=new HashMap();
        HashMap resToIpAddressMap=new HashMap();
        // Evaluated once up front so the probe lookup condition is not repeated for every row.
        boolean isCentral= (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole()==1);
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","VULID"));
            sq.addSelectColumn(new Column("VULNERABLEDEVICES","STATE"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResource","ADDRESS"));
            sq.addSelectColumn(new Column("NCMResource","SERIES"));
            sq.addSelectColumn(new Column("NCMResource","MODEL"));
            sq.addSelectColumn(new Column("NCMResource","OSVERSION"));
            sq.addSelectColumn(new Column("NCMFVSeverityDetails","SEVERITYNAME"));
            sq.addSelectColumn(new Column("NCMVendor","VENDORNAME"));
            Join join1 = new Join("NCMFVVULNERABILITYDETAILS","VULNERABLEDEVICES",new String[]{"VULID"},new String[]{"VULID"},2);
            sq.addJoin(join1);
            Join join3 = new Join("VULNERABLEDEVICES","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join3);
            Join join4=new Join("NCMFVVULNERABILITYDETAILS","NCMFVSeverityDetails",new String[]{"SEVERITYID"},new String[]{"SEVERITYID"},2);
            sq.addJoin(join4);
            Join join7 = new Join("VULNERABLEDEVICES","NCMResourcesInfo",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join7);
            Join join8 = new Join("NCMResourcesInfo","NCMVendorDevice",new String[]{"DEVICETEMPLATEID"},new String[]{"DEVICETEMPLATEID"},2);
            sq.addJoin(join8);
            Join join9 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"},new String[]{"VENDORID"},2);
            sq.addJoin(join9);
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","BASESCORE2",false));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","CVEID",true));
            sq.setCriteria(criteria);
            // Exploitable vulnerabilities are fetched for this login without a time filter, so the
            // exploit flag may differ from the dashboard variant.
            HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginID);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            conn = relapi.getConnection();
            ds=relapi.executeQuery(sq,conn);
            LinkedHashMap<String,LinkedHashSet<String>> vendorVerTocveListMap =new LinkedHashMap<String,LinkedHashSet<String>>();
            LinkedHashMap<String,TreeSet<Long>> vendorVerToRsidListMap =new LinkedHashMap<String,TreeSet<Long>>();

            while (ds.next()) {
            	String vendor=ds.getAsString("VENDORNAME");
                String version=ds.getAsString("OSVERSION");
                String hostName=ds.getAsString("RESOURCENAME");
                String ipAddress=ds.getAsString("ADDRESS");
                String cveId=ds.getAsString("CVEID");
                String vendorVerKey=vendor +"__"+ version;
                Long resId=ds.getAsLong("RESOURCEID");
                resToHostMap.put(resId, hostName);
                resToIpAddressMap.put(resId, ipAddress);
                vendorVerList.add(vendorVerKey);
                LinkedHashSet<String> cveList=new LinkedHashSet<String>();
                if(vendorVerTocveListMap.containsKey(vendorVerKey)){
                    cveList=vendorVerTocveListMap.get(vendorVerKey);
                }
                cveList.add(cveId);
                vendorVerTocveListMap.put(vendorVerKey, cveList);
                TreeSet<Long> rsList=new TreeSet<Long>();
                if(vendorVerToRsidListMap.containsKey(vendorVerKey)){
                    rsList=vendorVerToRsidListMap.get(vendorVerKey);
                }
                rsList.add(resId);
                vendorVerToRsidListMap.put(vendorVerKey, rsList);
                
                String vulType=ds.getAsString("TYPENAME");
                HashSet vulTypeList = new HashSet();
                
                HashMap cveDetMap=new HashMap();
                // The first row for a CVE sets its score, severity and exploit flag; later rows
                // only add types to the shared set.
                if(cveMap.containsKey(cveId)){
                    cveDetMap=(HashMap) cveMap.get(cveId);
                    if(vulType != null)
                    	{
                    	vulTypeList = (HashSet)cveDetMap.get("VULTYPE");
                    	vulTypeList.add(vulType);
                    	cveDetMap.put("VULTYPE", vulTypeList);
                    	}
                }else{
                    cveDetMap.put("BASESCORE",ds.getValue("BASESCORE2"));
                    cveDetMap.put("SEVERITY",ds.getAsString("SEVERITYNAME"));
                    cveDetMap.put("EXPLOIT",exploitableVuln.contains(ds.getAsLong("VULID")));
                    if(vulType != null)
                    	{
                    	vulTypeList.add(vulType);
                    	}
                    cveDetMap.put("VULTYPE", vulTypeList);
                }
                cveMap.put(cveId, cveDetMap);
            }
           
            boolean isChartDisabled = NCMReportsQueryUtil.isChartDisabled();

            if(!isChartDisabled)
            {
            // The chart counts are taken with the same criteria as the table query, though by a
            // separate call. Unlike the summary in the other method, a failure here aborts the
            // whole report through the outer handler.
            HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulVersionBasedSevCount(criteria, loginID,false);
            PdfPTable detailedTable=getFirmVulnReportGraph(document, countMap,NmsUtil.GetString("ncm.firmvuln.firmversions.count"));
           
            document.add(detailedTable);
            document.add(getDummyTable());
            }

            for(String vendorVerKey:vendorVerList){
                TreeSet<Long> rsIdList =vendorVerToRsidListMap.get(vendorVerKey);
                LinkedHashSet<String> cveIdList=vendorVerTocveListMap.get(vendorVerKey);
                Vector tableData=new Vector();
                for(String cve:cveIdList){
                    // Cross product of CVEs and hosts for this version; with 2 CVEs and 5 hosts
                    // the table holds 10 rows.
                    for(Long rsId:rsIdList){
                        HashMap cveDetMap = new HashMap();
                        cveDetMap.put("HOSTNAME", resToHostMap.get(rsId));
                        cveDetMap.put("IPADDRESS", resToIpAddressMap.get(rsId));
                        cveDetMap.put("CVEID", cve);
                        cveDetMap.putAll((HashMap) cveMap.get(cve));
                        if(isCentral){
                            cveDetMap.put("PROBENAME",NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                        }
                        tableData.add(cveDetMap);
                    }
                }
                addHeaderTableForVendorVersion(document,vendorVerKey,cveIdList.size(),rsIdList.size());
                addHostCveDetForVendorVer(document,tableData);
            }
            // An empty key set means the query returned no rows; a single message table is written
            // instead.
            if(vendorVerList.size() == 0)
            {
                String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
               
                document.add(getBottomTable(nodatamessage));
                 
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
        	NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * Builds one PDF table listing each CVE found on each host, then adds the table and an
     * empty-data message to the document. Each element of tableData must be a HashMap with the
     * keys HOSTNAME, IPADDRESS, CVEID, BASESCORE, SEVERITY, EXPLOIT (Boolean), VULTYPE (HashSet)
     * and, on a central server, PROBENAME.
     */
    private void addHostCveDetForVendorVer(Document document, Vector tableData) {
        try {
            // Central means a valid EE installation whose server role is 1. Only then does the
            // table get an eighth column for the probe name.
            boolean isCentral = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
            //Hostname, deviceip, CVE ID, basescore, severity, vulnerability type, exploit status (and probe name on central)
            PdfPTable firmVulSubTable = null;
            if (isCentral) {
                firmVulSubTable = getPdfPTable(8, 100, 0, 0, 1);
                // Relative column widths. The array length must equal the column count passed to
                // getPdfPTable, 8 here and 7 in the other branch.
                int[] setW = {14, 14, 14, 8, 14, 15, 11, 10};
                firmVulSubTable.setWidths(setW);
            } else {
                firmVulSubTable = getPdfPTable(7, 100, 0, 0, 1);
                int[] setW = {14, 14, 15, 10, 14, 19, 14};
                firmVulSubTable.setWidths(setW);
            }

            firmVulSubTable.getDefaultCell().setBorderColor(repborder);
            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CveId"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.BaseScore"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.SEVERITY"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.vulnerabilityType"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell7 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.exploitStatus"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);

            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell7.setHorizontalAlignment(Element.ALIGN_CENTER);

            firmVulSubTable.addCell(hdrCell1);
            firmVulSubTable.addCell(hdrCell2);
            firmVulSubTable.addCell(hdrCell3);
            firmVulSubTable.addCell(hdrCell4);
            firmVulSubTable.addCell(hdrCell5);
            firmVulSubTable.addCell(hdrCell6);
            firmVulSubTable.addCell(hdrCell7);
            if (isCentral) {
                PdfPCell hdrCell8 = getPdfPCell(new Phrase(NmsUtil.GetString("ncmee.common.probe.name"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
                hdrCell8.setHorizontalAlignment(Element.ALIGN_CENTER);
                firmVulSubTable.addCell(hdrCell8);
            }
            Iterator ifItr = tableData.iterator();
            while (ifItr.hasNext()) {
                HashMap rowData = (HashMap) ifItr.next();
                String cve_id = (String) rowData.get("CVEID");
                // String.valueOf accepts any numeric type for the score, and a missing key prints
                // as "null".
                String base_score = String.valueOf(rowData.get("BASESCORE"));
                String severity = (String) rowData.get("SEVERITY");
                boolean isExploit = (Boolean) rowData.get("EXPLOIT");
                String hostName = (String) rowData.get("HOSTNAME");
                String ipaddress = (String) rowData.get("IPADDRESS");
                String severityImageName = "";
                // Severity is matched case-insensitively against five known levels to pick a
                // status icon under server.home.
                if (severity.equalsIgnoreCase("critical")) {
                    severityImageName = "/apiclient/fluidicv2/img/status1.gif";
                } else if (severity.equalsIgnoreCase("important")) {
                    severityImageName = "/apiclient/fluidicv2/img/status2.gif";
                } else if (severity.equalsIgnoreCase("moderate")) {
                    severityImageName = "/apiclient/fluidicv2/img/status3.gif";
                } else if (severity.equalsIgnoreCase("low")) {
                    severityImageName = "/apiclient/fluidicv2/img/status4.gif";
                } else if (severity.equalsIgnoreCase("unrated")) {
                    severityImageName = "/apiclient/fluidicv2/img/status6.gif";
                }
                Image imgObj = Image.getInstance(this.serverhome + severityImageName);
                imgObj.scalePercent(70f);
                Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
                Phrase phrase = new Phrase(" " + severity, ifFont);
                // A borderless two-column inner table puts the icon to the left of the severity
                // text, in a 20:80 width split.
                PdfPTable severityTable = getPdfPTable(2, 100, 0, 0, 0);
                int[] setW1 = {20, 80};
                severityTable.setWidths(setW1);
                severityTable.addCell(imgPhrase);
                severityTable.addCell(phrase);

                // Rows with no exploit show the literal "[NA]". Rows with an exploit show the
                // localized text in the exploitPatch font, chosen further down.
                String exploitString = "[NA]";
                if (isExploit) {
                    exploitString = NmsUtil.GetString("ncm.firmvuln.exploitPatchAvailable");
                }

                HashSet vulTypeList = (HashSet) rowData.get("VULTYPE");
                StringBuilder vulTypeVal = new StringBuilder();
                int len = vulTypeList.size();
                // An empty type set shows the localized "not available" text instead of a blank
                // cell.
                if (len == 0) {
                    vulTypeVal = new StringBuilder(NmsUtil.GetString("NotAvail"));
                } else {
                    Object[] objArr = vulTypeList.toArray();
                    // Joins the vulnerability types with commas and no trailing comma, e.g.
                    // {"DoS", "Overflow"} gives "DoS,Overflow". HashSet has no fixed order, so the
                    // order within the cell can differ between runs.
                    for (int ind = 0; ind < len - 1; ind++) {
                        vulTypeVal.append(objArr[ind] + ",");
                    }
                    vulTypeVal.append(objArr[len - 1]);
                }
                PdfPCell cell1 = getPdfPCell(new Phrase(hostName, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell2 = getPdfPCell(new Phrase(ipaddress, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell3 = getPdfPCell(new Phrase(cve_id, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell4 = getPdfPCell(new Phrase(base_score, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell severityTableCell = getPdfPCell(severityTable, Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell5 = getPdfPCell(new Phrase(vulTypeVal.toString(), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell exploitCell = getPdfPCell(new Phrase(exploitString, isExploit ? exploitPatch : ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                severityTableCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
                exploitCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                severityTableCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                severityTableCell.setPaddingBottom(1f);
                firmVulSubTable.addCell(cell1);
                firmVulSubTable.addCell(cell2);
                firmVulSubTable.addCell(cell3);
                firmVulSubTable.addCell(cell4);
                firmVulSubTable.addCell(severityTableCell);
                firmVulSubTable.addCell(cell5);
                firmVulSubTable.addCell(exploitCell);
                // This repeats the central test from the top of the method, so the probe cell is
                // added exactly when the eighth header column exists. Each row must add as many
                // cells as the table has columns, or later cells shift into the next row.
                if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
                    String probeName = (String) rowData.get("PROBENAME");
                    PdfPCell probeNameCell = getPdfPCell(new Phrase(probeName, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                    probeNameCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    firmVulSubTable.addCell(probeNameCell);
                }
            }
            // The table with its header row is added even when tableData is empty. In that case
            // the bottom table carries the "data not available" message, otherwise an empty
            // string.
            document.add(firmVulSubTable);
            document.add(getDummyTable());
            String nodatamessage = "";
            nodatamessage = (tableData.size() == 0) ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Adds a one-row, four-column summary of a trend point: the date, the CVE, the total device
     * count and the fixed device count.
     */
    private void addHeaderTableForFVTrendData(Document document, Timestamp date, String cve, Long totalDeiceCount, Long fixedDeviceCount) {

        try {
            PdfPTable trendTable = getPdfPTable(4, 100, 0, 0, 1);
            int[] setW = {23, 23, 31, 23};
            trendTable.setWidths(setW);
            trendTable.getDefaultCell().setBorderColor(repborder);
            // The header cells here use repborder as background rather than ifHdrColor, which sets
            // these summary tables apart from the detail tables.
            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("Date"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CveId"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("opm.advreports.meraki.count.alldevices"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.FVFixedDevice"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);

            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);

            trendTable.addCell(hdrCell1);
            trendTable.addCell(hdrCell2);
            trendTable.addCell(hdrCell3);
            trendTable.addCell(hdrCell4);

            // Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form. A null date or
            // count prints as "null".
            PdfPCell cell1 = getPdfPCell(new Phrase(String.valueOf(date), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell2 = getPdfPCell(new Phrase(cve, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell3 = getPdfPCell(new Phrase(String.valueOf(totalDeiceCount), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell4 = getPdfPCell(new Phrase(String.valueOf(fixedDeviceCount), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);

            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);


            trendTable.addCell(cell1);
            trendTable.addCell(cell2);
            trendTable.addCell(cell3);
            trendTable.addCell(cell4);

            document.add(trendTable);
            document.add(getDummyTable());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the devices behind a trend point, one row per map, with five columns.
     */
    private void addFVTrendInfoTable(Document document, ArrayList<HashMap> subTableInfo) {

        try {
            // This table spans 80 percent of the page width, against 100 for the summary tables,
            // so it reads as nested under the summary.
            PdfPTable trendInfoTable = getPdfPTable(5, 80, 0, 0, 1);
            int[] setW = {20, 15, 15, 15, 15};
            trendInfoTable.setWidths(setW);
            trendInfoTable.getDefaultCell().setBorderColor(repborder);
            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Hostname"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Series"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.OsVersion"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("mediatrace.state"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);

            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell5.setHorizontalAlignment(Element.ALIGN_CENTER);

            trendInfoTable.addCell(hdrCell1);
            trendInfoTable.addCell(hdrCell2);
            trendInfoTable.addCell(hdrCell3);
            trendInfoTable.addCell(hdrCell4);
            trendInfoTable.addCell(hdrCell5);

            for (HashMap subTableMap : subTableInfo) {
                // String.valueOf turns a missing key into the text "null" rather than failing.
                PdfPCell cell1 = getPdfPCell(new Phrase(String.valueOf(subTableMap.get("RESOURCENAME")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell2 = getPdfPCell(new Phrase(String.valueOf(subTableMap.get("SERIES")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell3 = getPdfPCell(new Phrase(String.valueOf(subTableMap.get("MODEL")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell4 = getPdfPCell(new Phrase(String.valueOf(subTableMap.get("OSVERSION")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell5 = getPdfPCell(new Phrase(String.valueOf(subTableMap.get("STATE")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);

                cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell5.setHorizontalAlignment(Element.ALIGN_CENTER);

                trendInfoTable.addCell(cell1);
                trendInfoTable.addCell(cell2);
                trendInfoTable.addCell(cell3);
                trendInfoTable.addCell(cell4);
                trendInfoTable.addCell(cell5);
            }
            document.add(trendInfoTable);
            document.add(getDummyTable());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a one-row summary for a vendor and version pair, with its vulnerability and device
     * counts.
     */
    private void addHeaderTableForVendorVersion(Document document, String vendorVerKey, int vulnCount, int deviceCount) {
        // The key must have the form vendor__version, e.g. "Acme__15.2" gives vendor "Acme" and
        // version "15.2". The split runs before the try block, so a key without "__" throws to the
        // caller instead of being caught below.
        String[] vendorVerArr = vendorVerKey.split("__");
        String vendor = vendorVerArr[0];
        String version = vendorVerArr[1];
        try {
            PdfPTable hostDetTable = getPdfPTable(4, 100, 0, 0, 1);
            int[] setW = {23, 23, 31, 23};
            hostDetTable.setWidths(setW);
            hostDetTable.getDefaultCell().setBorderColor(repborder);
            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Vendor"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Version"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.totalVulnCount"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceCount"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);

            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);

            hostDetTable.addCell(hdrCell1);
            hostDetTable.addCell(hdrCell2);
            hostDetTable.addCell(hdrCell3);
            hostDetTable.addCell(hdrCell4);

            PdfPCell cell1 = getPdfPCell(new Phrase(vendor, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell2 = getPdfPCell(new Phrase(version, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell3 = getPdfPCell(new Phrase(String.valueOf(vulnCount), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell4 = getPdfPCell(new Phrase(String.valueOf(deviceCount), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);

            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);

            hostDetTable.addCell(cell1);
            hostDetTable.addCell(cell2);
            hostDetTable.addCell(cell3);
            hostDetTable.addCell(cell4);
            document.add(hostDetTable);
            document.add(getDummyTable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void getFirmVulnExposedDevicesReport(Document document,Criteria criteria,Long loginID,Criteria timeCri) throws Exception {

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        // Keyed by resource id in first-seen order; because rows arrive sorted by BASESCORE2
        // descending, devices are listed in the order of their highest-scoring CVE, and each
        // device's CVE set keeps that same score order.
        LinkedHashMap<Long,LinkedHashSet> rsidToCveList = new LinkedHashMap();
        LinkedHashMap rsidDetMap = new LinkedHashMap();
        HashMap cveMap = new HashMap();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","VULID"));
            sq.addSelectColumn(new Column("VULNERABLEDEVICES","STATE"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResource","SERIES"));
            sq.addSelectColumn(new Column("NCMResource","MODEL"));
            sq.addSelectColumn(new Column("NCMResource","OSVERSION"));
            sq.addSelectColumn(new Column("NCMFVSeverityDetails","SEVERITYNAME"));
            sq.addSelectColumn(new Column("NCMVendor","VENDORNAME"));
            
            Join join1 = new Join("NCMFVVULNERABILITYDETAILS","VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, 2);
            sq.addJoin(join1);
            
            Join join3 = new Join("VULNERABLEDEVICES","NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join3);
            
            Join join4 = new Join("NCMFVVULNERABILITYDETAILS","NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
            sq.addJoin(join4);
            
            Join join7 = new Join("VULNERABLEDEVICES","NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join7);

            Join join8 = new Join("NCMResourcesInfo","NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2);
            sq.addJoin(join8);

            Join join9 = new Join("NCMVendorDevice","NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2);
            sq.addJoin(join9);
            
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            sq.setCriteria(criteria);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            // Fetched before the query runs; EXPLOIT is true when the row's VULID is in this set
            // for the given login and time criteria.
            HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginID, timeCri);
            conn= relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while(ds.next()){
                LinkedHashMap<String,Object> hostDetMap = new LinkedHashMap();
                String cveId = ds.getAsString("CVEID");
                String hostName = ds.getAsString("RESOURCENAME");
                LinkedHashMap cveDetMap = new LinkedHashMap();
                // TYPENAME is not among the select columns above; it is expected to come from the
                // column added by addSqlVulType, and a row without a type leaves the set
                // unchanged.
                String vulType = ds.getAsString("TYPENAME");
                HashSet vulTypeList = new HashSet();
                Long rsId = ds.getAsLong("RESOURCEID");
                hostDetMap.put("HOSTNAME", hostName); 
                hostDetMap.put("SERIES", ds.getAsString("SERIES")); 
                hostDetMap.put("MODEL", ds.getAsString("MODEL")); 
                hostDetMap.put("OSVERSION", ds.getAsString("OSVERSION")); 
                hostDetMap.put("VENDOR", ds.getAsString("VENDORNAME"));
                // Probe names are added only on a valid installation whose server role is 1; on
                // any other setup the PROBENAME key is absent from the host map.
                if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1){
                        hostDetMap.put("PROBENAME", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                }
                // Every row for the same device overwrites the host map with equal values; the map
                // kept is the one from the last row, which is the one VULCOUNT is later written
                // into.
                rsidDetMap.put(rsId, hostDetMap);
                LinkedHashSet cveList = new LinkedHashSet();
                if(rsidToCveList.containsKey(rsId)){
                    cveList = rsidToCveList.get(rsId);
                }
                cveList.add(cveId);
                rsidToCveList.put(rsId, cveList);
                // One detail map per CVE id, shared by every device that has the CVE; only the
                // first row for a CVE fills score, severity and exploit flag, and later rows only
                // add vulnerability types.
                if(!cveMap.containsKey(cveId)){
                        cveDetMap.put("BASESCORE", ds.getValue("BASESCORE2")); 
                        cveDetMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
                        cveDetMap.put("EXPLOIT", exploitableVuln.contains(ds.getAsLong("VULID")));
                        cveDetMap.put("CVEID", cveId); 
                     
                if(vulType!=null)
                {
                vulTypeList.add(vulType);
                     }
                cveDetMap.put("VULTYPE",vulTypeList);  
                    }
                else
                {
                    // Here the map is the one already stored in cveMap, so adding to its VULTYPE
                    // set changes it for every device holding this CVE.
                    cveDetMap=(LinkedHashMap)cveMap.get(cveId);
               
                    if(vulType!=null)
                    {
                  vulTypeList=(HashSet)cveDetMap.get("VULTYPE");
                  vulTypeList.add(vulType);
                  cveDetMap.put("VULTYPE", vulTypeList);
                     }
                }
               // The put is repeated for rows already present but is harmless, since the same map
               // instance is put back.
               cveMap.put(cveId,cveDetMap);
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getFirmVulnExposedDevicesReport"+ex);
            ex.printStackTrace();
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
       
        // Dashboard totals come from a separate count call with the same login and time criteria,
        // so they may not match the number of device sections printed below.
        HashMap data = new HashMap();
        try{
            HashMap countDetailMap = RESTApiQueryUtil.getInstance().getFirmVulnExposedDeviceDashCount(loginID, false, timeCri);
            data.put("totalCountKey", NmsUtil.GetString("opu.common.TOTAL_DEVICES"));
            data.put("totalCount", countDetailMap.get("deviceCount"));

            data.put("criticalCountKey", NmsUtil.GetString("ncm.firmvuln.criticalDevices"));
            data.put("criticalCount", countDetailMap.get("highVulnDeviceCount"));
            
            data.put("exploitCountKey", NmsUtil.GetString("ncm.firmvuln.exploitCount"));
            data.put("exploitCount", countDetailMap.get("exploitCount"));

            document.add(addVulnDashCountTable(data));
            document.add(getDummyTable());
            // One header table plus one CVE table per device; VULCOUNT is the number of distinct
            // CVE ids for that device, e.g. three rows for the same CVE on one device count as 1.
            for(Long rsid : rsidToCveList.keySet()){
                LinkedHashMap<String, Object> hostDetMap = (LinkedHashMap)rsidDetMap.get(rsid);
                LinkedHashSet cveList = rsidToCveList.get(rsid);
                hostDetMap.put("VULCOUNT", cveList.size());
                addHeaderTableForHostName(document,hostDetMap);
                Vector tableData= new Vector();
                for(Object cveId : cveList)
                {
                    HashMap cveDetMap=(HashMap)cveMap.get(cveId);
                    tableData.add(cveDetMap);
                }
                addCveDetForHostName(document,tableData);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
         try {
                // With no rows, only the dashboard counts and a "data not available" line appear;
                // any error while adding that line is ignored.
                if (rsidToCveList.size() == 0) {
                    document.add(getDummyTable());
                    String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                    document.add(getBottomTable(nodatamessage));
                }
            }
            catch (Exception e) {
            }
    }

    /**
     * Same grouping as the method above, but also collects reference URLs and summaries per CVE,
     * uses no time criteria, and draws a severity chart instead of the count table.
     */
    private void getFirmVulnExposedDevicesReport_report(Document document,Criteria criteria,Long loginID) throws Exception {

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        LinkedHashMap<Long, LinkedHashSet> rsidToCveList = new LinkedHashMap();
        LinkedHashMap rsidDetMap = new LinkedHashMap();
        HashMap cveMap = new HashMap();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","VULID"));
            sq.addSelectColumn(new Column("VULNERABLEDEVICES","STATE"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResource","SERIES"));
            sq.addSelectColumn(new Column("NCMResource","MODEL"));
            sq.addSelectColumn(new Column("NCMResource","OSVERSION"));
            sq.addSelectColumn(new Column("NCMFVSeverityDetails","SEVERITYNAME"));
            sq.addSelectColumn(new Column("NCMFVREFERENCELINKS","URL"));
            sq.addSelectColumn(new Column("NCMVendor","VENDORNAME"));
            
            Join join1 = new Join("NCMFVVULNERABILITYDETAILS","VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, 2);
            sq.addJoin(join1);
            
            Join join3 = new Join("VULNERABLEDEVICES","NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join3);
            
            Join join4 = new Join("NCMFVVULNERABILITYDETAILS","NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
            sq.addJoin(join4);

            // Reference-link joins use join type 1 while all other joins use 2, so CVEs without
            // links are still expected to appear with a null URL; each link adds one more row for
            // the same CVE and device.
            Join join5 = new Join("NCMFVVULNERABILITYDETAILS","NCMFVCVETOREFLINKS", new String[]{"VULID"}, new String[]{"VULID"}, 1);
            sq.addJoin(join5);

            Join join6 = new Join("NCMFVCVETOREFLINKS","NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, 1);
            sq.addJoin(join6);

            Join join7 = new Join("VULNERABLEDEVICES","NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join7);

            Join join8 = new Join("NCMResourcesInfo","NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2);
            sq.addJoin(join8);

            Join join9 = new Join("NCMVendorDevice","NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2);
            sq.addJoin(join9);

            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            sq.setCriteria(criteria);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            conn= relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            // Summaries are looked up by VULID when a CVE is first seen; a VULID absent from the
            // map stores a null SUMMARY.
            HashMap<Long,String> summaryMap = RESTApiQueryUtil.getInstance().getFirmVulSummaryDetails(null);
            HashSet<Long> exploitableVuln  = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginID);
            while(ds.next()){
                LinkedHashMap<String,Object> hostDetMap = new LinkedHashMap();
                String cveId = ds.getAsString("CVEID");
                String hostName = ds.getAsString("RESOURCENAME");
                // URL is null when a CVE has no reference link; the URL set for that CVE then
                // stays empty.
                String url = ds.getAsString("URL");
                LinkedHashMap cveDetMap = new LinkedHashMap();
                String vulType =ds.getAsString("TYPENAME");
                HashSet vulTypeList=new HashSet();
                Long rsId = ds.getAsLong("RESOURCEID");
                hostDetMap.put("HOSTNAME", hostName); 
                hostDetMap.put("SERIES", ds.getAsString("SERIES")); 
                hostDetMap.put("MODEL", ds.getAsString("MODEL")); 
                hostDetMap.put("OSVERSION", ds.getAsString("OSVERSION")); 
                hostDetMap.put("VENDOR", ds.getAsString("VENDORNAME"));
                
                if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1){
                        hostDetMap.put("PROBENAME", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                }
                rsidDetMap.put(rsId, hostDetMap);
                // A device with the same CVE on several rows (one per link or type) still lists
                // the CVE once, since the set drops duplicates.
                LinkedHashSet cveList = new LinkedHashSet();
                if(rsidToCveList.containsKey(rsId)){
                    cveList = rsidToCveList.get(rsId);
                }
                cveList.add(cveId);
                rsidToCveList.put(rsId, cveList);
                // First row for a CVE builds its shared detail map with single-element URL and
                // type sets; later rows add to those same sets.
                if(!cveMap.containsKey(cveId)){
                        cveDetMap.put("BASESCORE", ds.getValue("BASESCORE2")); 
                        cveDetMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
                        cveDetMap.put("EXPLOIT", exploitableVuln.contains(ds.getAsLong("VULID")));
                        cveDetMap.put("CVEID", cveId);     
                if(vulType!=null)
                {
                vulTypeList.add(vulType);
                     }
                cveDetMap.put("VULTYPE",vulTypeList);
                HashSet urlList = new HashSet();
                if(url!=null)
                     {
                    
                    urlList.add(url);
                    }
               cveDetMap.put("URL",urlList); 
               cveDetMap.put("SUMMARY",summaryMap.get(ds.getAsLong("VULID")));
               cveMap.put(cveId,cveDetMap);
                    }
                else
                {
                    cveDetMap=(LinkedHashMap)cveMap.get(cveId);
                    if(url!=null)
                        {
                        HashSet prevUrl =(HashSet)cveDetMap.get("URL");
                        // The contains check is redundant for a HashSet but keeps the set
                        // unchanged for repeated URLs.
                        if(!prevUrl.contains(url))
                       {
                        prevUrl.add(url);
                        cveDetMap.put("URL", prevUrl);
                        }
                      }
                    if(vulType!=null)
                    {
                  vulTypeList=(HashSet)cveDetMap.get("VULTYPE");
                  vulTypeList.add(vulType);
                  cveDetMap.put("VULTYPE", vulTypeList);
                     }

                }
               // Re-putting the same map instance; entries are never replaced after first
               // creation.
               cveMap.put(cveId,cveDetMap); 
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getFirmVulnExposedDevicesReport"+ex);
            ex.printStackTrace();
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        
        
        // The chart uses the report criteria and login, not the rows collected above, and is
        // skipped entirely when charts are disabled.
        if(!NCMReportsQueryUtil.isChartDisabled()){   
        HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulDeviceBasedSevCount(criteria, loginID, false);
        PdfPTable detailedTable = getFirmVulnReportGraph(document,countMap,NmsUtil.GetString("ncm.firmvuln.vulndevice.count"));
        document.add(detailedTable);
        document.add(getDummyTable());
        }
        
       // Unlike the first method, rendering here is not in a try block, so a document error
       // propagates to the caller.
       for(Long rsid : rsidToCveList.keySet()){
            LinkedHashMap<String, Object> hostDetMap = (LinkedHashMap)rsidDetMap.get(rsid);
            LinkedHashSet cveList = rsidToCveList.get(rsid);
            hostDetMap.put("VULCOUNT", cveList.size());
            addHeaderTableForHostName(document,hostDetMap);
            Vector tableData=new Vector();
            for(Object cveId : cveList)
            {
                HashMap cveDetMap=(HashMap)cveMap.get(cveId);
                tableData.add(cveDetMap);
            }
            addCveDetailTableForHostName(document,tableData);
        }
        
        try {
                // Empty result: the chart (if enabled) is followed only by a "data not available"
                // line; failures adding it are swallowed.
                if (rsidToCveList.size() == 0) {
                    document.add(getDummyTable());
                    String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                    document.add(getBottomTable(nodatamessage));
                }
            }
            catch (Exception e) {
            }
    }
    

	private void addHeaderTableForHostName(Document document,LinkedHashMap hostDetMap){
		try{
			
			// The extra probe column is shown only when both checks pass: the installation is
			// valid and the server role is 1.
			boolean isCentral = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
			PdfPTable hostDetTable = null;
			if(isCentral){
				hostDetTable = getPdfPTable(7, 100, 0, 0,1);
				// Seven relative widths that sum to 100, one for each header cell, including the
				// probe column.
				int setW[] = {15,15,10,15,15,20,10};
				hostDetTable.setWidths(setW);
			}
			else{
				hostDetTable = getPdfPTable(6, 100, 0, 0,1);
				// Six relative widths that sum to 100, matching the six cells added when the probe
				// column is absent.
				int setW[] = {15,20,10,15,15,25};
				hostDetTable.setWidths(setW);
			}
			hostDetTable.getDefaultCell().setBorderColor(repborder);
			PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.HostName"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
			PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Vendor"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
			PdfPCell hdrCell3 =	getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Version"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
			PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Serie"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
			PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Model"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
			PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.totalVulnCount"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
			 hdrCell1.setHorizontalAlignment(1);
			 hdrCell2.setHorizontalAlignment(1);
			 hdrCell3.setHorizontalAlignment(1);
			 hdrCell4.setHorizontalAlignment(1);
			 hdrCell5.setHorizontalAlignment(1);
			 hdrCell6.setHorizontalAlignment(1);
			 hostDetTable.addCell(hdrCell1);
			 hostDetTable.addCell(hdrCell2);
			 hostDetTable.addCell(hdrCell3);
			 hostDetTable.addCell(hdrCell4);
			 hostDetTable.addCell(hdrCell5);
			 hostDetTable.addCell(hdrCell6);
			 if(isCentral){
				 PdfPCell hdrCell7 = getPdfPCell(new Phrase(NmsUtil.GetString("ncmee.common.probe.name"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
				 hdrCell7.setHorizontalAlignment(1);			 
				 hostDetTable.addCell(hdrCell7);
			 }
			
	
				 // The cells must be added in the same order as the headers, because PdfPTable
				 // fills cells row by row in sequence.
				 PdfPCell cell1 = getPdfPCell(new Phrase((String)hostDetMap.get("HOSTNAME"),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				 PdfPCell cell2 = getPdfPCell(new Phrase((String)hostDetMap.get("VENDOR"),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				 PdfPCell cell3 = getPdfPCell(new Phrase((String)hostDetMap.get("OSVERSION"),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				 PdfPCell cell4 = getPdfPCell(new Phrase((String)hostDetMap.get("SERIES"),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				 PdfPCell cell5 = getPdfPCell(new Phrase((String)hostDetMap.get("MODEL"),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				 // String.valueOf is used because VULCOUNT need not be a String. A missing count
				 // prints as "null".
				 PdfPCell cell6 = getPdfPCell(new Phrase(String.valueOf(hostDetMap.get("VULCOUNT")),ifFont),Color.WHITE,ifBorderColor,0.5f,4);  
				
				 cell1.setHorizontalAlignment(1);
				 cell2.setHorizontalAlignment(1);
				 cell3.setHorizontalAlignment(1);
				 cell4.setHorizontalAlignment(1);
				 cell5.setHorizontalAlignment(1);
				 cell6.setHorizontalAlignment(1);
				 hostDetTable.addCell(cell1);
				 hostDetTable.addCell(cell2);
				 hostDetTable.addCell(cell3);
				 hostDetTable.addCell(cell4);
				 hostDetTable.addCell(cell5);
				 hostDetTable.addCell(cell6);
				 if(isCentral){
					 PdfPCell cell7 = getPdfPCell(new Phrase((String)hostDetMap.get("PROBENAME"),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
					 cell7.setHorizontalAlignment(1);			 
					 hostDetTable.addCell(cell7);
				 }
			
			 document.add(hostDetTable);
			 document.add(getDummyTable());

			 String nodatamessage = "";
			 // The message is chosen after the table is written, so an empty map still yields a
			 // header row followed by the "no data" text.
			 if(hostDetMap.size()==0){
				 nodatamessage=NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
			 }
			 document.add(getBottomTable(nodatamessage));
			 
		}
		catch(Exception e){
			// Any failure is only printed. Whatever was already added to the document stays, and
			// the rest of this section is skipped.
			e.printStackTrace();
		}
	}
	
	
	private void addCveDetForHostName(Document document,Vector tableData){
		try{
			PdfPTable firmVulSubTable = getPdfPTable(5, 90, 0, 0,1);
			// Five relative widths that sum to 85. Only their proportions matter inside the 90%
			// table width.
			int setW[] = {20,15,15,20,25};
			firmVulSubTable.setWidths(setW);
			firmVulSubTable.getDefaultCell().setBorderColor(repborder);
			PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CveId"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
			PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.BaseScore"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
			PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.SEVERITY"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
			PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.vulnerabilityType"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
			PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.exploitStatus"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
			hdrCell1.setHorizontalAlignment(1);
			hdrCell2.setHorizontalAlignment(1);
			hdrCell3.setHorizontalAlignment(1);
			hdrCell4.setHorizontalAlignment(1);
			hdrCell5.setHorizontalAlignment(1);
			firmVulSubTable.addCell(hdrCell1);
			firmVulSubTable.addCell(hdrCell2);
			firmVulSubTable.addCell(hdrCell3);
			firmVulSubTable.addCell(hdrCell4);
			firmVulSubTable.addCell(hdrCell5);
			
			Iterator ifItr = tableData.iterator();
			
			while(ifItr.hasNext()) {
				
				HashMap rowData = (HashMap)ifItr.next();
				
				String cve_id = (String) rowData.get("CVEID");
				// BASESCORE may hold any number (BASESCORE2 is read as a Double). A missing entry
				// fails here, and the catch below then drops the rest of the table.
				String base_score = Float.toString(((Number)rowData.get("BASESCORE")).floatValue());
				String severity = (String) rowData.get("SEVERITY");
				// EXPLOIT must hold a Boolean. A null value fails on unboxing.
				boolean isExploit = (Boolean) rowData.get("EXPLOIT");
				
				String severityImageName = "";
				// Matching ignores case, so "CRITICAL" and "critical" pick the same icon. SEVERITY
				// must not be null.
				if(severity.equalsIgnoreCase("critical")){
					severityImageName= "/apiclient/fluidicv2/img/status1.gif";
				}
				else if(severity.equalsIgnoreCase("important")){
					severityImageName= "/apiclient/fluidicv2/img/status2.gif";
				}
				else if(severity.equalsIgnoreCase("moderate")){
					severityImageName= "/apiclient/fluidicv2/img/status3.gif";
		
				}
				else if(severity.equalsIgnoreCase("low")){
					severityImageName= "/apiclient/fluidicv2/img/status4.gif";
				}
				else if(severity.equalsIgnoreCase("unrated")){
					severityImageName= "/apiclient/fluidicv2/img/status6.gif";
				}
				
			    // The icon is read from disk under the server.home directory. A missing file
			    // throws and ends the whole table.
			    Image imgObj = Image.getInstance(serverhome + severityImageName);
			    // Scaling to 70% keeps the icon close to the 9pt text height.
			    imgObj.scalePercent(70);
				Phrase imgPhrase = new Phrase(new Chunk(imgObj,0 ,0));
				Phrase phrase = new Phrase(" " + severity ,ifFont);
				
				PdfPTable severityTable = getPdfPTable(2, 100, 0, 0, 0);
				// The icon takes 20% of the inner table and the severity text takes 80%.
				int setW1[] = {20,80};
				severityTable.setWidths(setW1);
				severityTable.addCell(imgPhrase);
				severityTable.addCell(phrase);
				
				String exploitString = "[NA]";
				if(isExploit){
					exploitString = NmsUtil.GetString("ncm.firmvuln.exploitPatchAvailable");
				}
			
				HashSet vulTypeList =  (HashSet)rowData.get("VULTYPE");

				// VULTYPE must be present. An empty set prints the "NotAvail" text instead of a
				// list.
				int len = vulTypeList.size();
				StringBuilder vulTypeVal = new StringBuilder();
				
				if(len == 0){
					vulTypeVal = new StringBuilder(NmsUtil.GetString("NotAvail"));
				}else{
					Object[] objArr = vulTypeList.toArray();
					// This joins the values with commas and no trailing comma, so {a,b,c} gives
					// "a,b,c". The order is whatever order the HashSet iterates in.
					for(int ind = 0 ; ind < len-1 ; ind++){
						vulTypeVal.append( objArr[ind] + "," );
					}
					vulTypeVal.append(objArr[len-1]);
				}
				
				 
				
				PdfPCell cell1 = getPdfPCell(new Phrase(cve_id,ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				PdfPCell cell2 = getPdfPCell(new Phrase(base_score,ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				PdfPCell severityTableCell = getPdfPCell(severityTable,Color.WHITE,ifBorderColor,0.5f,4);
				PdfPCell vulTypeCell = getPdfPCell(new Phrase(vulTypeVal.toString(),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				PdfPCell exploitCell = getPdfPCell(new Phrase(exploitString,isExploit ?exploitPatch:ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				cell1.setHorizontalAlignment(1);
				cell2.setHorizontalAlignment(1);
				severityTableCell.setHorizontalAlignment(1);
				exploitCell.setHorizontalAlignment(1);
				// Vertical alignment 5 is Element.ALIGN_MIDDLE. It centres the nested icon table
				// in the row.
				severityTableCell.setVerticalAlignment(5);
				severityTableCell.setPaddingBottom(1f);
				firmVulSubTable.addCell(cell1);
				firmVulSubTable.addCell(cell2);
				firmVulSubTable.addCell(severityTableCell);
				firmVulSubTable.addCell(vulTypeCell);
				firmVulSubTable.addCell(exploitCell);
			}
			
			document.add(firmVulSubTable);
			 document.add(getDummyTable());
			 String nodatamessage = "";
			 // An empty Vector leaves the table with its header row only, followed by the "no
			 // data" message.
			 if(tableData.size()==0){
				 nodatamessage=NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
			 }
			 document.add(getBottomTable(nodatamessage));
		}
	catch(Exception e){
		e.printStackTrace();
	}
	}
	
	private void addCveDetailTableForHostName(Document document, Vector tableData){
		try{
			Iterator ifItr = tableData.iterator();
			PdfPTable cveDetailTable = null;
			
			while(ifItr.hasNext()) {
				HashMap rowData = (HashMap)ifItr.next();
				
				String cve_id = (String) rowData.get("CVEID");
				String base_score = Float.toString(((Number)rowData.get("BASESCORE")).floatValue());
				boolean isExploit = (Boolean) rowData.get("EXPLOIT");
				// A new single-column table is built for each CVE, so each one is added to the
				// document as its own block.
				cveDetailTable = getPdfPTable(1, 100, 0, 0,1);
				
				int t2w[] = {100};
				cveDetailTable.setWidths(t2w);
				cveDetailTable.setHorizontalAlignment(1);
				
				String	severityVal = (String) rowData.get("SEVERITY");
				String imgLoc = serverhome + "/apiclient/fluidicv2/img/status6.gif";
				
				if(severityVal.equalsIgnoreCase("critical")){
					   imgLoc =serverhome+ "/apiclient/fluidicv2/img/ncm/critical_bg.png";
				}
				
		     	if(severityVal.equalsIgnoreCase("important")){
					   imgLoc = serverhome+"/apiclient/fluidicv2/img/ncm/important_bg.png";
				}
		     	
		     	if(severityVal.equalsIgnoreCase("moderate")){
					   imgLoc = serverhome+"/apiclient/fluidicv2/img/ncm/moderate_bg.png";
				}
		     	
		     	if(severityVal.equalsIgnoreCase("low")){
					   imgLoc =serverhome+ "/apiclient/fluidicv2/img/ncm/low_bg.png";
				}
		   
			    Image imgObj = Image.getInstance(imgLoc);
			    imgObj.scalePercent(70);
			     // This overload takes no final int argument, unlike the text cells around it.
			     PdfPCell vulIcon = getPdfPCell(new Phrase(new Chunk(imgObj,0 ,0)), replabelbg,grey,0.5f);
			        vulIcon.setHorizontalAlignment(1);
			        vulIcon.setPaddingTop(8f);
			       
			   	
				String cveDetHeader ="";
				cveDetHeader = cve_id;
				
		      
			        PdfPCell cveId = getPdfPCell(new Phrase(cveDetHeader, smallTitleFont), replabelbg,grey,0.5f,1);		
			        // Border values are bit flags: TOP=1, BOTTOM=2, LEFT=4, RIGHT=8. So 5 draws
			        // top and left, opening the left end of the title strip.
			        cveId.setBorder(5);
			        cveId.setPaddingBottom(6f);
			   	cveId.setHorizontalAlignment(0);
			   	cveId.setPaddingTop(8f);
		   	
		   	    PdfPCell baseScoreName = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.BaseScore")+" - ", greySmallFont), replabelbg,grey,0.5f,1);	
		   	    // A value of 1 draws only the top edge, so the middle cells of the strip join
		   	    // without vertical lines.
		   	    baseScoreName.setBorder(1);
		   	    baseScoreName.setPaddingBottom(6f);
			   	baseScoreName.setHorizontalAlignment(0);
			   	baseScoreName.setPaddingTop(8f);
		   	
		   	    PdfPCell baseScoreCount = getPdfPCell(new Phrase(base_score, ifHeaderFont), replabelbg,grey,0.5f,1);	
		   	 baseScoreCount.setBorder(1);
			   	baseScoreCount.setPaddingBottom(6f);
			   	baseScoreCount.setPaddingRight(1f);
			   	baseScoreCount.setHorizontalAlignment(0);
			   	baseScoreCount.setPaddingTop(8f);
			   	PdfPCell severityName = getPdfPCell(new Phrase(NmsUtil.GetString("Severity")+" - "+severityVal, greySmallFont), replabelbg,grey,0.5f,1);	
			   	severityName.setBorder(1);
			   	severityName.setPaddingBottom(6f);
			   	severityName.setHorizontalAlignment(0);
			   	severityName.setPaddingTop(8f);
			   
			   	
			   	 // The run of spaces keeps the exploit cell about as wide as the label when there
			   	 // is no exploit. This holds the strip layout steady.
			   	 String exploitString = "                        ";
					if(isExploit){
						exploitString = NmsUtil.GetString("ncm.firmvuln.exploitPatchAvailable");
					}
				   	PdfPCell exploitVal = getPdfPCell(new Phrase(exploitString, exploitPatch), replabelbg,grey,0.5f,1);	
				   	// A value of 9 is top plus right, which closes the right end of the strip.
				   	exploitVal.setBorder(9);
				   	exploitVal.setPaddingBottom(6f);
				   	exploitVal.setHorizontalAlignment(0);
				   	exploitVal.setPaddingTop(8f);
			   
			   		// Title strip: icon, CVE id, base score, severity and exploit status
			   		PdfPTable cveTitleStrip = getPdfPTable(9, 80, 0, 0, 1);
			   		// The widths are relative: they sum to 81 and are scaled to the table width.
			   		// There must be exactly 9 entries, one for each cell added below.
			   		int setW1[] = {3,17,3,12,5,3,16,3,19};
			   		cveTitleStrip.setWidths(setW1);
			   		cveTitleStrip.addCell(vulIcon);
			   		cveTitleStrip.addCell(cveId);
			   		cveTitleStrip.addCell(addSeperator("|"));
			   		cveTitleStrip.addCell(baseScoreName);
			   		cveTitleStrip.addCell(baseScoreCount);
			   		cveTitleStrip.addCell(addSeperator("|"));
			   		cveTitleStrip.addCell(severityName);
			   		// A "|" divider appears only when exploit text follows it. Otherwise a blank
			   		// cell keeps the column count at 9.
			   		if(isExploit){
			   			cveTitleStrip.addCell(addSeperator("|"));
		      	}else{
		      		cveTitleStrip.addCell(addSeperator(" "));
		     		}
			   		cveTitleStrip.addCell(exploitVal);
			   		PdfPCell severityTableCell = getPdfPCell(cveTitleStrip,replabelbg,grey,0.5f,2);
			   		// A value of 13 is top, left and right. This leaves the bottom open so the
			   		// strip runs into the rows below it.
			   		severityTableCell.setBorder(13);
				   	cveDetailTable.addCell(severityTableCell);
				   	
				   	
				   	
				   	
	        PdfPCell vulTypeCell = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.firmvuln.vulnerabilityType")+" ", f1),replabelbg,grey,0.5f,4);	
	        // A value of 12 is left and right only, so the label and value rows stack into one
	        // boxed block.
	        vulTypeCell.setBorder(12);
	    	cveDetailTable.addCell(vulTypeCell);
	    	
	    	HashSet vulTypeList =  (HashSet)rowData.get("VULTYPE");

	    	int len = vulTypeList.size();
	    	StringBuilder vulTypeVal = new StringBuilder();
	    	
	    	if(len == 0){
	    		vulTypeVal = new StringBuilder(NmsUtil.GetString("NotAvail"));
	    	}else{
	    		Object[] objArr = vulTypeList.toArray();
	    		for(int ind = 0 ; ind < len-1 ; ind++){
	    			vulTypeVal.append( objArr[ind] + "," );
	    		}
	    		vulTypeVal.append(objArr[len-1]);
	    	}
	    	
	    	PdfPCell vulTypeValCell = getPdfPCell(new Phrase("  "+vulTypeVal.toString(),new Font(font, 9, Font.NORMAL, Color.DARK_GRAY)),replabelbg,grey,0.5f,4);
	    	// A value of 14 adds the bottom edge (2+4+8). It closes the block under the value
	    	// rows.
	    	vulTypeValCell.setBorder(14);
	    	
	    	cveDetailTable.addCell(vulTypeValCell);
	    
	    	
			        PdfPCell referenceUrlTitle = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.ReferenceURLs")+" ", f1),replabelbg,grey,0.5f,4);	
			        referenceUrlTitle.setBorder(12);
			    	cveDetailTable.addCell(referenceUrlTitle);
			  
			    	StringBuilder sbBuilder = new StringBuilder();
					String url = "";
					
					HashSet urlList = (HashSet)rowData.get("URL");
					
					// URL may be missing or empty. In that case the "NotAvail" text is shown.
					if(urlList != null && urlList.size() != 0){
						Object[] urlArray = urlList.toArray();
						int size = urlArray.length;
						// URLs go one per line with a trailing comma, except the last. For
						// example, {u1,u2} gives "  u1,\n  u2".
						for (int index=0; index<size-1; index++){
							sbBuilder.append("  "+urlArray[index] +",\n");
						}
						sbBuilder.append("  "+urlArray[size-1]);
						
						url = sbBuilder.toString();
					}else{
						url = "  "+NmsUtil.GetString("NotAvail");
					}
					
					 PdfPCell cell4 = getPdfPCell(new Phrase(""+url, ifFont),replabelbg,grey,0.5f,4);
					 cell4.setBorder(12);
					 cveDetailTable.addCell(cell4);
					 
					 PdfPCell t4c1 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("opu.views.SUMMARY")+" " , f1),replabelbg,grey,0.5f,4);
					 t4c1.setBorder(12);
					 cveDetailTable.addCell(t4c1);
					 
					   
						// String.valueOf turns a missing SUMMARY into the text "null" rather than
						// throwing.
						String summaryVal = String.valueOf(rowData.get("SUMMARY"));
					 	PdfPCell t5c1 = getPdfPCell(new Phrase("  "+RESTApiQueryUtil.getInstance().summaryFormmater(summaryVal) ,new Font(font, 9, Font.NORMAL, Color.DARK_GRAY)),replabelbg,grey,0.5f,4);
				    	t5c1.setBorder(14);
				    	t5c1.setPaddingBottom(6f);
				    	cveDetailTable.addCell(t5c1);
					 
				    	document.add(cveDetailTable);
				    	document.add(getDummyTable());
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}


    /**
     * Writes one CVE as a six-column summary grid, followed by its affected-device table.
     * currCveMap must hold CVEID, BASESCORE as a Float, SEVERITY, EXPLOIT as a Boolean, VULTYPE as
     * a HashSet and DEVICECOUNT. A missing or null value among the first five ends the block
     * through the catch.
     */
    private void addCveDetForGridView(Document document,  LinkedHashMap<String, Object> currCveMap, Vector tableData) {
        try{
            PdfPTable firmVulSubTable = this.getPdfPTable(6, 100, 0, 0, 1);
            // Six relative widths, one per column, summing to 100. The count must match the column
            // count given above, or setWidths rejects it.
            int[] setW={15,12,14,24,20,15};
            firmVulSubTable.setWidths(setW);
            firmVulSubTable.getDefaultCell().setBorderColor(repborder);

            PdfPCell hdrCell1= this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CveId"),ifHeaderFont), this.ifHdrColor,this.ifBorderColor,0.5f,4f);
            PdfPCell hdrCell2= this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.BaseScore"),ifHeaderFont), this.ifHdrColor,this.ifBorderColor,0.5f,4f);
            PdfPCell hdrCell3= this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.SEVERITY"),ifHeaderFont), this.ifHdrColor,this.ifBorderColor,0.5f,4f);
            PdfPCell hdrCell4= this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.vulnerabilityType"),ifHeaderFont), this.ifHdrColor,this.ifBorderColor,0.5f,4f);
            PdfPCell hdrCell5= this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.exploitStatus"),ifHeaderFont), this.ifHdrColor,this.ifBorderColor,0.5f,4f);
            PdfPCell hdrCell6= this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceCount"),ifHeaderFont), this.ifHdrColor,this.ifBorderColor,0.5f,4f);
            hdrCell1.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            hdrCell5.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            hdrCell6.setHorizontalAlignment(Phrase.ALIGN_CENTER);

            firmVulSubTable.addCell(hdrCell1);
            firmVulSubTable.addCell(hdrCell2);
            firmVulSubTable.addCell(hdrCell3);
            firmVulSubTable.addCell(hdrCell4);
            firmVulSubTable.addCell(hdrCell5);
            firmVulSubTable.addCell(hdrCell6);

            String cve_id = (String) currCveMap.get("CVEID");
            // Any numeric type (BASESCORE2 is read as a Double) is shown as a float.
            String base_score = Float.toString(((Number)currCveMap.get("BASESCORE")).floatValue());
            String severity = (String) currCveMap.get("SEVERITY");
            boolean isExploit = (Boolean) currCveMap.get("EXPLOIT");
            HashSet vulTypeList = (HashSet) currCveMap.get("VULTYPE");
            StringBuilder vulTypeVal = new StringBuilder();

            // An empty type set shows the localized not-available text instead of a blank cell.
            int len = vulTypeList.size();
            if (len == 0) {
                vulTypeVal = new StringBuilder(NmsUtil.GetString("NotAvail"));
            } else {
                Object[] objArr = vulTypeList.toArray();
                // Joins the types with commas and no spaces, so {"a","b","c"} becomes "a,b,c".
                // HashSet order is not fixed, so the order can differ between runs.
                for (int ind = 0; ind < len - 1; ind++) {
                    vulTypeVal.append(objArr[ind] + ",");
                }
                vulTypeVal.append(objArr[len - 1]);
            }
            String severityImageName = "";
            // Severity names match without regard to case. Each one picks the status icon shown
            // beside the severity text.
            if (severity.equalsIgnoreCase("critical")) {
                severityImageName = "/apiclient/fluidicv2/img/status1.gif";
            } else if (severity.equalsIgnoreCase("important")) {
                severityImageName = "/apiclient/fluidicv2/img/status2.gif";
            } else if (severity.equalsIgnoreCase("moderate")) {
                severityImageName = "/apiclient/fluidicv2/img/status3.gif";
            } else if (severity.equalsIgnoreCase("low")) {
                severityImageName = "/apiclient/fluidicv2/img/status4.gif";
            } else if (severity.equalsIgnoreCase("unrated")) {
                severityImageName = "/apiclient/fluidicv2/img/status6.gif";
            }

            Image imgObj = Image.getInstance(this.serverhome+severityImageName);
            // The icon is scaled to 70% so it fits beside the 9 pt text in the narrow first column
            // of the nested table.
            imgObj.scalePercent(70f);
            Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
            Phrase phrase = new Phrase(" "+severity, ifFont);
            PdfPTable severityTable= this.getPdfPTable(2,100,0,0,0);
            int[] setW1={20,80};
            severityTable.setWidths(setW1);
            severityTable.addCell(imgPhrase);
            severityTable.addCell(phrase);

            // Shown when no exploit or patch is known. The available-text is drawn in the exploit
            // font instead.
            String exploitString = "[NA]";
            if (isExploit) {
                exploitString = NmsUtil.GetString("ncm.firmvuln.exploitPatchAvailable");
            }

            // This calls the static String.valueOf, so a missing count is rendered as "null".
            String deviceCount = "".valueOf(currCveMap.get("DEVICECOUNT"));
            PdfPCell cveCell= this.getPdfPCell(new Phrase(cve_id,ifFont), Color.WHITE,this.ifBorderColor,0.5f,4f);
            PdfPCell baseScoreCell= this.getPdfPCell(new Phrase(base_score,ifFont), Color.WHITE,this.ifBorderColor,0.5f,4f);
            PdfPCell severityTableCell= this.getPdfPCell(severityTable, Color.WHITE,this.ifBorderColor,0.5f,4f);
            PdfPCell vulTypeCell= this.getPdfPCell(new Phrase(vulTypeVal.toString(),ifFont), Color.WHITE,this.ifBorderColor,0.5f,4f);
            PdfPCell deviceCountCell= this.getPdfPCell(new Phrase(deviceCount,ifFont), Color.WHITE,this.ifBorderColor,0.5f,4f);
            PdfPCell exploitCell= this.getPdfPCell(new Phrase(exploitString,isExploit? exploitPatch:ifFont), Color.WHITE,this.ifBorderColor,0.5f,4f);

            cveCell.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            baseScoreCell.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            severityTableCell.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            vulTypeCell.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            deviceCountCell.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            exploitCell.setHorizontalAlignment(Phrase.ALIGN_CENTER);

            severityTableCell.setVerticalAlignment(Phrase.ALIGN_MIDDLE);
            severityTableCell.setPaddingBottom(1);

            // Exploit comes before device count, matching the header order of columns five and
            // six.
            firmVulSubTable.addCell(cveCell);
            firmVulSubTable.addCell(baseScoreCell);
            firmVulSubTable.addCell(severityTableCell);
            firmVulSubTable.addCell(vulTypeCell);
            firmVulSubTable.addCell(exploitCell);
            firmVulSubTable.addCell(deviceCountCell);
            
            document.add(firmVulSubTable);
            document.add(getDummyTable());

            // The bottom table shows the no-data text only when the CVE has no device rows.
            // Otherwise it is added with an empty message.
            String nodatamessage = tableData.size() == 0 ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));
            document.add(addAffectedDevicesTable(tableData));
            document.add(getDummyTable());
            
           } catch (Exception e) {
                    e.printStackTrace();
            } 

    }


    /**
     * Builds the firmware vulnerability report for every CVE that matches the criteria, writing
     * one block per CVE into the document. Rows are first grouped per CVE, and only then rendered,
     * so that each block can show its device count and the full list of affected devices.
     */
    private void getFirmVulnReportforAllCve(Document document, Criteria criteria,boolean isFirmInv, Long loginID, Criteria timeCri){
        LinkedHashMap<String, LinkedHashMap> cveDetails = new LinkedHashMap();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn=null;
        DataSet ds=null;

        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","VULID"));
            sq.addSelectColumn(new Column("VULNERABLEDEVICES","STATE"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResource","SERIES"));
            sq.addSelectColumn(new Column("NCMResource","MODEL"));
            sq.addSelectColumn(new Column("NCMResource","OSVERSION"));
            sq.addSelectColumn(new Column("NCMFVSeverityDetails","SEVERITYNAME"));
            sq.addSelectColumn(new Column("NCMFVREFERENCELINKS","URL"));
            sq.addSelectColumn(new Column("NCMVendor","VENDORNAME"));

            Join join1 = new Join("NCMFVVULNERABILITYDETAILS","VULNERABLEDEVICES",new String[]{"VULID"},new String[]{"VULID"},2);
            sq.addJoin(join1);
            Join join3 = new Join("VULNERABLEDEVICES","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join3);
            Join join4 = new Join("NCMFVVULNERABILITYDETAILS","NCMFVSeverityDetails",new String[]{"SEVERITYID"},new String[]{"SEVERITYID"},2);
            sq.addJoin(join4);

            Join join5 = new Join("NCMFVVULNERABILITYDETAILS","NCMFVCVETOREFLINKS",new String[]{"VULID"},new String[]{"VULID"},1);
            sq.addJoin(join5);
            Join join6 = new Join("NCMFVCVETOREFLINKS","NCMFVREFERENCELINKS",new String[]{"URLID"},new String[]{"URLID"},1);
            sq.addJoin(join6);

            //Join through to the vendor of each device
            Join join7 = new Join("VULNERABLEDEVICES","NCMResourcesInfo",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join7);
            Join join8 = new Join("NCMResourcesInfo","NCMVendorDevice",new String[]{"DEVICETEMPLATEID"},new String[]{"DEVICETEMPLATEID"},2);
            sq.addJoin(join8);
            Join join9 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"},new String[]{"VENDORID"},2);
            sq.addJoin(join9);

            RESTApiQueryUtil.getInstance().addSqlVulType(sq);


            sq.setCriteria(criteria);
            // This sort order does more than set the layout. cveDetails is a LinkedHashMap keyed
            // on first sight, so CVE blocks appear by descending base score, ties broken by CVE
            // id. Within one CVE, devices are kept in ascending resource id.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","BASESCORE2",false));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","CVEID",true));
            sq.addSortColumn(new SortColumn("NCMResource","RESOURCEID",true));
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);

            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);

            HashMap rsidHostDetMap = new HashMap();
            HashMap vulIdToStateMap = new HashMap();

            // Declared outside the loop, but reassigned on every row before any use.
            Long rsId = null;
            while (ds.next()) {
                String cveId = ds.getAsString("CVEID");
                String url = ds.getAsString("URL");
                String hostName = ds.getAsString("RESOURCENAME");
                String vulType = ds.getAsString("TYPENAME");
                rsId = ds.getAsLong("RESOURCEID");

                // A fresh set is made on every row. It is only stored in the branch that handles a
                // first-seen CVE; for a known CVE it is replaced by the stored set.
                HashSet vulTypeList = new HashSet();
                String stateVal = ds.getAsString("STATE");
                // The outer joins can return several rows for the same CVE and device, one per
                // reference URL or vulnerability type. With this key the state from the last of
                // those rows wins.
                vulIdToStateMap.put(cveId+"__"+rsId,stateVal);

                // A CVE already seen only adds its device, URL and type. Severity, base score and
                // VULID are taken from its first row alone.
                if (cveDetails.containsKey(cveId)) {
                    LinkedHashMap detMap = cveDetails.get(cveId);
                    String seriesVal = ds.getAsString("SERIES");
                    String modelVal = ds.getAsString("MODEL");              
                    String osVer = ds.getAsString("OSVERSION");
                    String vendorVal = ds.getAsString("VENDORNAME");

                    HashMap hostDetMap = new HashMap();
                    hostDetMap.put("HOSTNAME",hostName);
                    hostDetMap.put("SERIES",seriesVal);
                    hostDetMap.put("MODEL",modelVal);
                    hostDetMap.put("OSVERSION",osVer);
                    hostDetMap.put("VENDOR",vendorVal);

                    //Probe name of the device on an enterprise installation
                    if (NCMEEUtil.getInstance().isValidInstallation() && (NmsUtil.getServerRole() == 1)) {
                        hostDetMap.put("PROBENAME",NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                    }

                    // One host map per resource id, shared by every CVE that device is affected
                    // by. A later row for the same device replaces it.
                    rsidHostDetMap.put(rsId,hostDetMap);

                    LinkedHashSet<Long> rsidList = (LinkedHashSet)detMap.get("rsidList");
                    rsidList.add(rsId);
                    // The set is mutated in place, so this put, and the ones at 260 and 266, store
                    // back the same object.
                    detMap.put("rsidList",rsidList);

                    if(url != null) {
                        HashSet prevUrl = (HashSet)detMap.get("URL");
                        if (!prevUrl.contains(url)) {
                            prevUrl.add(url);
                            detMap.put("URL",prevUrl);
                        }
                    }
                    if (vulType != null) {
                        vulTypeList = (HashSet) detMap.get("VULTYPE");
                        vulTypeList.add(vulType);
                        detMap.put("VULTYPE", vulTypeList);
                    }

                    cveDetails.put(cveId,detMap);
                } else {

                    LinkedHashMap detMap = new LinkedHashMap();
                    detMap.put("SEVERITY",ds.getAsString("SEVERITYNAME"));
                    detMap.put("BASESCORE",ds.getValue("BASESCORE2"));
                    HashSet urlList = new HashSet();
                    if(url != null) {
                        urlList.add(url);
                    }
                    detMap.put("URL",urlList);
                    detMap.put("VULID",ds.getValue("VULID"));

                    HashMap hostDetMap = new HashMap();
                    hostDetMap.put("SERIES",ds.getAsString("SERIES"));
                    hostDetMap.put("MODEL",ds.getAsString("MODEL"));
                    hostDetMap.put("OSVERSION",ds.getAsString("OSVERSION"));
                    hostDetMap.put("VENDOR",ds.getAsString("VENDORNAME"));
                    hostDetMap.put("HOSTNAME",hostName);

                    //Probe name of the device on an enterprise installation
                    if (NCMEEUtil.getInstance().isValidInstallation() && (NmsUtil.getServerRole() == 1)) {
                        hostDetMap.put("PROBENAME",NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                    }

                    rsidHostDetMap.put(rsId,hostDetMap);

                    LinkedHashSet<Long> rsidList = new LinkedHashSet();
                    rsidList.add(rsId);
                    detMap.put("rsidList",rsidList);
                    if (vulType != null) {
                        vulTypeList.add(vulType);
                    }
                    detMap.put("VULTYPE", vulTypeList);

                    cveDetails.put(cveId,detMap);
                }
            }

            // The firmware inventory view shows the dashboard count table. Otherwise a severity
            // chart is shown, unless charts are turned off.
            if (isFirmInv) {
                HashMap data = new HashMap();
                try {
                    HashMap countDetailMap = RESTApiQueryUtil.getInstance().getFirmVulnListAllDashCount(loginID, false, timeCri);

                    data.put("totalCountKey", NmsUtil.GetString("ncm.firmvuln.totalVuln"));
                    data.put("totalCount", countDetailMap.get("totalCount"));

                    data.put("criticalCountKey", NmsUtil.GetString("ncm.firmvuln.criticalVulnCount"));
                    data.put("criticalCount", countDetailMap.get("criticalCount"));

                    data.put("exploitCountKey", NmsUtil.GetString("ncm.firmvuln.exploitCount"));
                    data.put("exploitCount", countDetailMap.get("exploitCount"));

                    // Any failure while gathering the counts is swallowed, so the report goes on
                    // without the count table.
                    document.add(addVulnDashCountTable(data));
                } catch (Exception e) {}
            } else if (!NCMReportsQueryUtil.isChartDisabled()) {
                HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulCveBasedSevCount(false, loginID);
                PdfPTable detailedTable = getFirmVulnReportGraph(document, countMap, NmsUtil.GetString("ncm.firmvuln.totalVulnCount"));
                document.add(detailedTable);
            }

            document.add(getDummyTable());
            HashMap<Long, String> summaryMap = RESTApiQueryUtil.getInstance().getFirmVulSummaryDetails(null);

            boolean isGridView = false;
            String gridView = NCMClientPropsUtil.getInstance().getUserPreferenceValue(loginID, "FirmVulnGridView");
            // Grid view needs the user preference to parse as true and the firmware inventory
            // view. A missing preference means the detailed table is used.
            if (gridView != null && (boolean) Boolean.valueOf(gridView) && isFirmInv) {
                isGridView = true;
            }

            HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginID);

            for (String cveId: cveDetails.keySet()) {
                LinkedHashMap currCveMap = cveDetails.get(cveId);
                LinkedHashSet<Long> rsidList = (LinkedHashSet)currCveMap.get("rsidList");
                Long vulId = (Long)currCveMap.get("VULID");
                currCveMap.put("CVEID",cveId);
                // The count of distinct resource ids, because rsidList is a set. A device returned
                // on three rows for one CVE counts once.
                currCveMap.put("DEVICECOUNT",rsidList.size());
                currCveMap.put("SUMMARY",summaryMap.get(vulId));
                currCveMap.put("EXPLOIT",exploitableVuln.contains(vulId));

                Vector tableData = new Vector();
                for (Long rsid : rsidList) {
                    HashMap hostDetMap = (HashMap)rsidHostDetMap.get(rsid);
                    // A CVE and device pair with no recorded state is shown as "REPORTED".
                    String stateVal = String.valueOf(vulIdToStateMap.getOrDefault(cveId+"__"+rsid, "REPORTED"));
                    // STATE is written into the shared per-device map. The block for this CVE must
                    // be added to the document before the next CVE overwrites it. For that reason
                    // rendering happens inside this loop and not after it.
                    hostDetMap.put("STATE",stateVal);
                    tableData.add(hostDetMap);
                }

                if(isGridView) {
                    addCveDetForGridView(document, currCveMap, tableData);
                } else {
                    addCveDetailTable(document, currCveMap, tableData);
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception in getFirmVulnReportforAllCve"+ex);
            ex.printStackTrace();
        }
        finally{
            // Closed even if building the report fails part way. The check below still runs after
            // an exception.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);

        }
        try{
            // Adds the no-data message when no row matched, or when the query failed before any
            // CVE was collected.
            if (cveDetails.size() == 0) {
                document.add(getDummyTable());
                String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                document.add(getBottomTable(nodatamessage));
            }
        } catch(Exception e){}
    }
   
    
    /**
     * <code>addCveDetailTable</code> method
     * it creates a table and add one row to it which has detail about one particular cve
     * @param document a <code>Document</code>
     * @param currCveMap a <code>LinkedHashMap<String, Object></code>
     * @param tableData a <code>Vector</code>
     */
    private void addCveDetailTable (Document document, LinkedHashMap<String, Object> currCveMap, Vector tableData)
    {
       try
       {
            // The map must hold a non-null Boolean under "EXPLOIT"; a missing key throws here and
            // the whole CVE block is skipped by the catch below.
            boolean isExploit = Boolean.valueOf(((Boolean) currCveMap.get("EXPLOIT")).booleanValue());
            
            PdfPTable cveDetailTable = getPdfPTable(1, 100, 0, 0, 1);
            int [] t2w = {100};
            cveDetailTable.setWidths(t2w);
            cveDetailTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            

            String severityVal = (String) currCveMap.get("SEVERITY");
            String imgLoc = serverhome + "/apiclient/fluidicv2/img/status6.gif";
            
            // SEVERITY must be non-null. Only critical, important, moderate and low are matched,
            // case-insensitively; any other value (unrated) keeps the unrated icon.
            if (severityVal.equalsIgnoreCase("critical"))
            {
                 imgLoc = serverhome + "/apiclient/fluidicv2/img/ncm/critical_bg.png";
            }
            else if (severityVal.equalsIgnoreCase("important"))
            {
                 imgLoc = serverhome + "/apiclient/fluidicv2/img/ncm/important_bg.png";
            }
            else if (severityVal.equalsIgnoreCase("moderate"))
            {
                 imgLoc = serverhome + "/apiclient/fluidicv2/img/ncm/moderate_bg.png";
            }
            else if (severityVal.equalsIgnoreCase("low"))
            {
                 imgLoc = serverhome + "/apiclient/fluidicv2/img/ncm/low_bg.png";
            }
            
            Image imgObj = Image.getInstance(imgLoc);
            
            imgObj.scalePercent(70);
            
            PdfPCell vulIcon = getPdfPCell(  new Phrase(new Chunk(imgObj,0,0)), replabelbg, grey,0.5F);   
            
            vulIcon.setHorizontalAlignment(Element.ALIGN_CENTER);
            vulIcon.setPaddingTop(8);

            String cveDetHeader= "";
            
            cveDetHeader = String.valueOf(currCveMap.get("CVEID"));
            
            PdfPCell cveId = getPdfPCell(  new Phrase( cveDetHeader, smallTitleFont), replabelbg, grey,0.5F, 1);   
            cveId.setBorder(Rectangle.TOP | Rectangle.LEFT);
            cveId.setPaddingBottom(6);
            cveId.setHorizontalAlignment(Element.ALIGN_LEFT);
            cveId.setPaddingTop(8);
            
            PdfPCell baseScoreName = getPdfPCell(  new Phrase( NmsUtil.GetString("jsp.commonstr.BaseScore") + " - ", greySmallFont), replabelbg, grey,0.5F, 1);   
            baseScoreName.setBorder(Rectangle.TOP);
            baseScoreName.setPaddingBottom(6);
            baseScoreName.setHorizontalAlignment(Element.ALIGN_LEFT);
            baseScoreName.setPaddingTop(8);
            
            PdfPCell baseScoreCount = getPdfPCell(  new Phrase( String.valueOf(currCveMap.get("BASESCORE")), ifHeaderFont), replabelbg, grey,0.5F, 1);   
            baseScoreCount.setBorder(Rectangle.TOP);
            baseScoreCount.setPaddingBottom(6);
            baseScoreCount.setPaddingRight(1);
            baseScoreCount.setHorizontalAlignment(Element.ALIGN_LEFT);
            baseScoreCount.setPaddingTop(8);
            
            PdfPCell deviceCountName = getPdfPCell(  new Phrase( NmsUtil.GetString("jsp.commonstr.DeviceCount") + " - ", greySmallFont), replabelbg, grey,0.5F, 1);   
            deviceCountName.setBorder(Rectangle.TOP);
            deviceCountName.setPaddingBottom(6);
            deviceCountName.setHorizontalAlignment(Element.ALIGN_LEFT);
            deviceCountName.setPaddingTop(8);
            
            PdfPCell deviceCount = getPdfPCell(  new Phrase( String.valueOf(currCveMap.get("DEVICECOUNT")), ifHeaderFont), replabelbg, grey,0.5F, 1);   
            deviceCount.setBorder(Rectangle.TOP);
            deviceCount.setPaddingBottom(6);
            deviceCount.setPaddingRight(1);
            deviceCount.setHorizontalAlignment(Element.ALIGN_LEFT);
            deviceCount.setPaddingTop(8);
            
            PdfPCell severityName = getPdfPCell(  new Phrase( NmsUtil.GetString("Severity") + " - " + severityVal, greySmallFont), replabelbg, grey,0.5F, 1);   
            severityName.setBorder(Rectangle.TOP);
            severityName.setPaddingBottom(6);
            severityName.setHorizontalAlignment(Element.ALIGN_LEFT);
            severityName.setPaddingTop(8);
            
            // When there is no exploit, blank spaces stand in for the text so the last cell keeps
            // some width and the strip's right border still draws.
            String exploitString = "                        ";
            
            if (isExploit)
            {
                exploitString = NmsUtil.GetString("ncm.firmvuln.exploitPatchAvailable");
            }
            
            PdfPCell exploitVal = getPdfPCell(  new Phrase( exploitString, exploitPatch), replabelbg, grey,0.5F, 1);   
            exploitVal.setBorder(Rectangle.TOP | Rectangle.RIGHT);
            exploitVal.setPaddingBottom(6);
            exploitVal.setHorizontalAlignment(Element.ALIGN_LEFT);
            exploitVal.setPaddingTop(8);
            
            PdfPTable cveTitleStrip = getPdfPTable(12, 100, 0, 0, 1);
            
            // Twelve widths for twelve cells, in the order they are added below: icon, id,
            // separator, score label, score, separator, count label, count, separator, severity,
            // separator, exploit. Adding or removing a cell means changing this array, or the row
            // wraps.
            int [] setW1 ={3,17,3,12,5,3,13,4,3,16,3,19};
            cveTitleStrip.setWidths(setW1);
            cveTitleStrip.addCell(vulIcon);
            cveTitleStrip.addCell(cveId);
            cveTitleStrip.addCell(addSeperator("|"));
            cveTitleStrip.addCell(baseScoreName);
            cveTitleStrip.addCell(baseScoreCount);
            cveTitleStrip.addCell(addSeperator("|"));
            cveTitleStrip.addCell(deviceCountName);
            cveTitleStrip.addCell(deviceCount);
            cveTitleStrip.addCell(addSeperator("|"));
            cveTitleStrip.addCell(severityName);
            
            // A visible bar only when exploit text follows; otherwise a blank separator keeps the
            // cell count at twelve.
            if (isExploit)
            {
                cveTitleStrip.addCell(addSeperator("|"));
            }
            else
            {
                cveTitleStrip.addCell(addSeperator(" "));
            }
            
            cveTitleStrip.addCell(exploitVal);
            
            PdfPCell severityTableCell = getPdfPCell( cveTitleStrip, replabelbg, grey, 0.5F, 2F); 
            severityTableCell.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP);
            
            cveDetailTable.addCell(severityTableCell);
                     
            PdfPCell vulTypeCell = getPdfPCell( new Phrase( " " + NmsUtil.GetString("ncm.firmvuln.vulnerabilityType") + " ", f1), replabelbg, grey, 0.5F, 4F); 
            vulTypeCell.setBorder(Rectangle.LEFT | Rectangle.RIGHT );
            cveDetailTable.addCell(vulTypeCell);
             
            // VULTYPE must be a non-null HashSet, unlike URL below, which may be null. Set order
            // is not stable, so the joined list can come out in any order.
            HashSet vulTypeList = (HashSet) currCveMap.get("VULTYPE");
            
            StringBuilder vulTypeVal = new StringBuilder();

            
            int len = vulTypeList.size();
            
            // An empty set shows the "NotAvail" text instead of an empty cell.
            if(len == 0)
            {
               vulTypeVal = new StringBuilder(NmsUtil.GetString("NotAvail"));
            }
            else
            {
                Object [] objArr = vulTypeList.toArray();

                // Joins all but the last element with commas, then adds the last one without a
                // comma, e.g. {a,b,c} gives "a,b,c".
                for(int ind = 0; ind < len - 1; ind++)
                {
                    vulTypeVal.append(objArr[ind]+",");
                }                

                vulTypeVal.append(objArr[len-1]);
            }
            
            PdfPCell vulTypeValCell = getPdfPCell( new Phrase( "  " + vulTypeVal.toString() , new Font(font, 9, Font.NORMAL, Color.DARK_GRAY)), replabelbg, grey, 0.5F, 4F); 
            vulTypeValCell.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM | Rectangle.LEFT);
            cveDetailTable.addCell(vulTypeValCell);
            
            PdfPCell referenceUrlTitle = getPdfPCell( new Phrase( " " + NmsUtil.GetString("jsp.commonstr.ReferenceURLs") + " ", f1), replabelbg, grey, 0.5F, 4F); 
            referenceUrlTitle.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
            cveDetailTable.addCell(referenceUrlTitle);
            
            StringBuilder sbBuilder = new StringBuilder();
            
            String url = "";
            
            HashSet urlList = (HashSet) currCveMap.get("URL");
            
            // A null or empty URL set both show "NotAvail"; otherwise one URL per line, each
            // indented by two spaces and ended by a comma except the last.
            if(urlList != null && urlList.size() != 0)
            {
               Object [] urlArray = urlList.toArray();

               int size = urlArray.length;

               for(int index = 0; index < size - 1; index++)
               {
                   sbBuilder.append("  " + urlArray[index] + ",\n");
               }

               sbBuilder.append("  " +urlArray[size - 1]);
               
               url = sbBuilder.toString();
            }
            else
            {
                url = "  " + NmsUtil.GetString("NotAvail");
            }
            
            PdfPCell cell4 = getPdfPCell( new Phrase( ""+url , ifFont), replabelbg, grey, 0.5F, 4F);
            cell4.setBorder(Rectangle.RIGHT | Rectangle.LEFT );
            cveDetailTable.addCell(cell4);
            
            PdfPCell t4c1 = getPdfPCell( new Phrase( " " + NmsUtil.GetString("opu.views.SUMMARY") + " ", f1), replabelbg, grey, 0.5F, 4F); 
            t4c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
            cveDetailTable.addCell(t4c1);
            
            // String.valueOf turns a missing summary into the text "null" rather than throwing.
            String summaryVal = String.valueOf(currCveMap.get("SUMMARY"));
            
            PdfPCell t5c1 = getPdfPCell( new Phrase( "  " + RESTApiQueryUtil.getInstance().summaryFormmater(summaryVal), new Font(font, 9, Font.NORMAL, Color.DARK_GRAY)), replabelbg, grey, 0.5F, 4F); 
            t5c1.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM | Rectangle.LEFT );
            t5c1.setPaddingBottom(6);
            cveDetailTable.addCell(t5c1);
            
            // The affected-devices table goes inside a cell so it shares the outer border and the
            // single column of this CVE block.
            PdfPCell affectedDevicesTableCell = getPdfPCell( addAffectedDevicesTable(tableData), replabelbg, grey, 0.5F, 2F); 
            
            affectedDevicesTableCell.setPaddingBottom(6);
            cveDetailTable.addCell(affectedDevicesTableCell);            
            
            // The spacer table after each CVE keeps consecutive CVE blocks apart in the document.
            document.add(cveDetailTable);
            document.add(getDummyTable());
            
       }
       catch(Exception e)
       {
           logger.log(Level.SEVERE, "Exception in generating report==>" + e);
           e.printStackTrace();
       }
    }

    /**
     * <code>addVulnDashCountTable</code> method
     * it creates a table and add data to it and this table is used for Vulnerability Dashboard report data
     * @param data a <code>HashMap</code>
     * @return a <code>PdfPTable</code>
     */
    private PdfPTable addVulnDashCountTable(HashMap data){
        PdfPTable table = getPdfPTable(1, 60, 0, 0, 0);
        try{
      
            table.setWidths(new int[]{60});
            table.getDefaultCell().setPadding(4);
            table.setWidthPercentage(100);

            PdfPCell cell = getPdfPCell( new Phrase( "Report Details", flt), repbg, repborder, 0f);
            // Colspan 2 on a one-column table; the header still spans the full width.
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPadding(4);
            table.addCell(cell);

            PdfPTable innerTable = getPdfPTable(3, 60, 0, 0, 0);
            innerTable.setWidths(new int []{30 ,10, 20});

            // These keys must hold non-null Integers; unboxing a missing one throws and leaves
            // only what was built so far.
            int totalCount = (Integer)data.get("totalCount");
            int criticalCount = (Integer)data.get("criticalCount");
            int exploitCount = (Integer)data.get("exploitCount");

            // The three rows differ only in borders: top row TOP|LEFT, middle LEFT, bottom
            // BOTTOM|LEFT, so together they frame the box on the left.
            PdfPCell countTitleCell = getPdfPCell( new Phrase( (String)data.get("totalCountKey"), new Font(font, 10, Font.NORMAL, new Color(0x1C1668))), Color.WHITE, grey, 1f);
            countTitleCell.setBorder(Rectangle.TOP | Rectangle.LEFT);
            countTitleCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            countTitleCell.setPaddingLeft(5);

            PdfPCell seperatorCell = getPdfPCell( new Phrase( ":", f0), Color.WHITE, grey, 1f);
            seperatorCell.setBorder(Rectangle.TOP);

            PdfPCell countValCell = getPdfPCell( new Phrase( String.valueOf(totalCount), f2), Color.WHITE, repborder, 1f);
            countValCell.setBorder(Rectangle.RIGHT);

            innerTable.addCell(countTitleCell);
            innerTable.addCell(seperatorCell);
            innerTable.addCell(countValCell);

            countTitleCell = getPdfPCell( new Phrase( (String)data.get("criticalCountKey"), new Font(font, 10, Font.NORMAL, new Color(0x1C1668))), Color.WHITE, grey, 1f);
            countTitleCell.setBorder(Rectangle.LEFT);
            countTitleCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            countTitleCell.setPaddingLeft(5);

            // The middle separator uses border width 0 and keeps the default border settings,
            // unlike the top and bottom ones.
            seperatorCell = getPdfPCell( new Phrase( ":", f0), Color.WHITE, grey, 0f);
            countValCell = getPdfPCell( new Phrase( String.valueOf(criticalCount), f2), Color.WHITE, repborder, 1f);
            countValCell.setBorder(Rectangle.RIGHT);

            innerTable.addCell(countTitleCell);
            innerTable.addCell(seperatorCell);
            innerTable.addCell(countValCell);

            countTitleCell = getPdfPCell( new Phrase( (String)data.get("exploitCountKey"), new Font(font, 10, Font.NORMAL, new Color(0x1C1668))), Color.WHITE, grey, 1f);
            countTitleCell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
            countTitleCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            countTitleCell.setPaddingLeft(5);

            seperatorCell = getPdfPCell( new Phrase( ":", f0), Color.WHITE, grey, 1f);
            seperatorCell.setBorder(Rectangle.BOTTOM);

            countValCell = getPdfPCell( new Phrase( String.valueOf(exploitCount), f2), Color.WHITE, repborder, 1f);
            countValCell.setBorder(Rectangle.RIGHT);

            innerTable.addCell(countTitleCell);
            innerTable.addCell(seperatorCell);
            innerTable.addCell(countValCell);

            cell = getPdfPCell( (Object)innerTable, Color.WHITE, repborder, 0.5f);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
            table.addCell(cell);
        }catch(Exception e){
            e.printStackTrace();
        }
        return table;
   }

/**
 * Returns a device table with one header row and one row per map in tableData. On a central server
 * (valid install and server role 1) a seventh probe-name column is added. Returns null only if
 * building the table itself fails.
 */
private PdfPTable addAffectedDevicesTable(Vector tableData)
{
    
    boolean isCentral =  NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
    
    
    PdfPTable firmVulSubTable = null;
    
    try     
    {
       
       if(isCentral)
       {
           
           // Seven equal widths of 13 on a central server, six of 15 otherwise; the header and
           // every data row must add exactly that many cells.
           firmVulSubTable = getPdfPTable(7, 91, 0, 0, 1);


           int [] setW  = {13, 13, 13, 13, 13, 13, 13};
           firmVulSubTable.setWidths(setW);
           
       }
       else
       {
            firmVulSubTable = getPdfPTable(6, 90, 0, 0, 1);

            int [] setW  = {15, 15, 15, 15, 15, 15};
            firmVulSubTable.setWidths(setW);
       }
       
       firmVulSubTable.getDefaultCell().setBorderColor(repborder);
      
       PdfPCell hostNameValCell = getPdfPCell(  new Phrase( NmsUtil.GetString("jsp.commonstr.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);   
       PdfPCell vendorValCell = getPdfPCell( new Phrase( NmsUtil.GetString("ncm.acd.Vendor") , ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);
       PdfPCell versionValCell = getPdfPCell( new Phrase( NmsUtil.GetString("ncm.acd.Version") , ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);
       PdfPCell seriesValCell = getPdfPCell( new Phrase( NmsUtil.GetString("Series") , ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);
       PdfPCell modelValCell = getPdfPCell( new Phrase( NmsUtil.GetString("Model") , ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);
       PdfPCell stateValCell = getPdfPCell( new Phrase( NmsUtil.GetString("mediatrace.state") , ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);
       
       hostNameValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
       vendorValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
       versionValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
       seriesValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
       modelValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
       stateValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
       
       firmVulSubTable.addCell(hostNameValCell);
       firmVulSubTable.addCell(vendorValCell);
       firmVulSubTable.addCell(versionValCell);
       firmVulSubTable.addCell(seriesValCell);
       firmVulSubTable.addCell(modelValCell);
       firmVulSubTable.addCell(stateValCell);
       
       
       // The probe header is added last, so it lines up with the probe cell appended at the end of
       // each row.
       if(isCentral)
       {
           PdfPCell probeNameValCell = getPdfPCell( new Phrase( NmsUtil.GetString("ncmee.common.probe.name") , ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);
           probeNameValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
           firmVulSubTable.addCell(probeNameValCell);
       }
       
       Iterator ifItr = tableData.iterator();
       
       while(ifItr.hasNext())
       {
           HashMap rowData           = (HashMap) ifItr.next();
           String hostname           = (String) rowData.get("HOSTNAME");
           String series             = (String) rowData.get("SERIES");
           String model              = (String) rowData.get("MODEL");
           String state              = (String) rowData.get("STATE");
           String version            = (String) rowData.get("OSVERSION");
           String vendor             = (String) rowData.get("VENDOR");
           
           
           Image imgObj = null;
           
           // STATE must be non-null and one of the six known states (Open, as the check writes
           // it, shows like Reported); any other value leaves imgObj null and the scalePercent
           // call below throws, which ends the loop and leaves the remaining rows out.
           if(state.equalsIgnoreCase("Reported") || state.equalsIgnoreCase("Open"))
           {
                imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/shield5.png");               
           }
           else if(state.equalsIgnoreCase("Confirmed"))
           {
                imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/shield3.png");
           }
           else if(state.equalsIgnoreCase("Resolution planned"))
           {
                imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/shield2.png");               
           }
           else if(state.equalsIgnoreCase("Resolved"))
           {
                imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/shield4.png");
           }
           else if(state.equalsIgnoreCase("Not applicable"))
           {
                imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/shield1.png");
           }
           
           imgObj.scalePercent(50);
           
           Phrase imgPhrase = new Phrase(new Chunk(imgObj,0.0F,0.0F) );
           Phrase phrase = new Phrase(state, f0);
           
           // A nested two-column table places the shield icon next to the state text inside one
           // cell, at a 20:80 split.
           PdfPTable stateTable = getPdfPTable(2, 100, 0, 0, 0);
           int setW1[] = {20, 80};
           stateTable.setWidths(setW1);
           stateTable.addCell(imgPhrase);
           stateTable.addCell(phrase);
           
           PdfPCell stateTableCell = getPdfPCell( stateTable, Color.WHITE, ifBorderColor,0.5F, 4);
           PdfPCell cell1 = getPdfPCell( new Phrase( hostname, ifFont), Color.WHITE, ifBorderColor,0.5F, 4);
           PdfPCell vendorCell = getPdfPCell( new Phrase( vendor, f0), Color.WHITE, ifBorderColor,0.5F, 4);
           PdfPCell versionCell = getPdfPCell( new Phrase( version, f0), Color.WHITE, ifBorderColor,0.5F, 4);
           PdfPCell cell2 = getPdfPCell( new Phrase( series, f0), Color.WHITE, ifBorderColor,0.5F, 4);
           PdfPCell cell3 = getPdfPCell( new Phrase( model, f0), Color.WHITE, ifBorderColor,0.5F, 4);                       
           
           cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
           vendorCell.setHorizontalAlignment(Element.ALIGN_CENTER);
           versionCell.setHorizontalAlignment(Element.ALIGN_CENTER);
           cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
           cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
           stateTableCell.setHorizontalAlignment(Element.ALIGN_CENTER);
           
           // The cell order must match the header order: host, vendor, version, series, model,
           // state, then the probe if present.
           firmVulSubTable.addCell(cell1);
           firmVulSubTable.addCell(vendorCell);
           firmVulSubTable.addCell(versionCell);
           firmVulSubTable.addCell(cell2);
           firmVulSubTable.addCell(cell3);
           firmVulSubTable.addCell(stateTableCell);

           if(isCentral)
           {
               String probeName = (String) rowData.get("PROBENAME");
               PdfPCell probeNameCell = getPdfPCell( new Phrase( probeName, f0), Color.WHITE, ifBorderColor,0.5F, 4);
               probeNameCell.setHorizontalAlignment(Element.ALIGN_CENTER);
               firmVulSubTable.addCell(probeNameCell);
           }
       }      
    }
    catch(Exception e)
    {
        e.printStackTrace();
    }
    
    return firmVulSubTable; 
}

/**
 * Builds a narrow cell with the given character padded by spaces. It has only a top border and the
 * same paddings as the title-strip cells, so the strip's top line stays continuous and the text
 * lines up.
 */
private PdfPCell addSeperator(String seperator)
{
    PdfPCell cell = getPdfPCell( new Phrase( " " + seperator + " ", greySmallFont), replabelbg, grey, 0.5F, 1); 
    cell.setBorder(Rectangle.TOP);
    cell.setPaddingBottom(6);
    cell.setPaddingTop(8);
    
    return cell;
}
	
	/**
	 * Renders the REST configlet execution report into document. The sections are a summary
	 * header, the POST JSON body, then one block per device with parsed response and command rows.
	 * The EXECUTION_ID parameter must parse as a long. dobj must contain the NCMBulkExecution and
	 * NCMRESTConfigletsExecution rows, plus the matching NCMOperationAudit rows for each audit id.
	 * The returned empty cell carries no report content; the output goes to document.
	 */
	private Object getRestConfigletExecutionPdf(HttpServletRequest request, Document document, DataObject dobj) throws Exception
	{

		startPDFDoc(document, request, NmsUtil.GetString("ncm.rest.api.execution.report.header"));
		Font blackFont = FontFactory.getFont("Helvetica", 9, Font.NORMAL, Color.BLACK);
		Font blackBoldFont = FontFactory.getFont("Helvetica", 9, Font.BOLD, Color.BLACK);
		Font greenBoldFont = FontFactory.getFont("Helvetica", 9, Font.BOLD, new Color(0x05A405));
		Font enableBoldFont = FontFactory.getFont("Helvetica", 9, Font.BOLD, new Color(0x977329));
		Font grayBoldFont = FontFactory.getFont("Helvetica", 9, Font.BOLD, new Color(0x583232));

		//Check the table for device status
		Long executionId = new Long(request.getParameter("EXECUTION_ID"));
		Row exeRow = dobj.getRow("NCMBulkExecution");
		String exeStatus = (String) exeRow.get("STATUS");
		Timestamp startTime = (Timestamp) exeRow.get("START_TIME");
		String invokedOn = NCMClientUtil.getInstance().getFormatedDateString(startTime.getTime());
		
		HashMap statusMap = CustomTemplateUtil.getInstance().getExecutionResultInfo(executionId);
		String deviceNameString = CustomTemplateUtil.getInstance().getDeviceNamesAsString(dobj);
		int success = 0, interrupted = 0, inprogress = 0, failureCount = 0;

		HashMap execresultMap = new HashMap();
		if (statusMap.containsKey("COMPLETED")) 
		{
			// The status map values are unboxed as int, so they must be Integer instances.
			success   = (int) statusMap.get("COMPLETED");
		}
		if (statusMap.containsKey("INTERRUPTED"))
		{
			interrupted = (int) statusMap.get("INTERRUPTED");
		}
		if (statusMap.containsKey("INPROGRESS")) 
		{
			inprogress = (int) statusMap.get("INPROGRESS");
		}
		// Failures are not added here. totalDevice already includes them within the COMPLETED
		// count, because failures are subtracted from success below.
		int totalDevice = success + interrupted + inprogress;

		// This is used only by the bottom table. It is blank unless no device reported any status.
		String nodatamessage = ( (totalDevice == 0)  ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable")   : ""); 

		String exeStatusMessage = "";

		// Any execution status other than INPROGRESS or COMPLETED is shown as interrupted, and the
		// failure lookup is skipped.
		if (!exeStatus.equals("INPROGRESS") && !exeStatus.equals("COMPLETED"))
		{
			exeStatusMessage = ":" + NmsUtil.GetString("ncm.ReportPdfUtil.ExecutionIsInterrupted");
		}
		else
		{
			execresultMap = CustomTemplateUtil.getInstance().getDevicesExecutionStatus(executionId, true);
			// This list is read only on this branch, and its size is subtracted from the completed
			// count. For example, 10 completed with 3 failures gives "7 out of 10", given
			// totalDevice = 10.
			ArrayList al = (ArrayList) execresultMap.get("FAILURE_LIST");
			failureCount = al.size();
			success      = success - failureCount;
			exeStatusMessage = ": " + MessageFormat.format(NmsUtil.GetString("ncm.ReportPdfUtil.OutOf"),success,totalDevice);
		}

		Row row = dobj.getRow("NCMRESTConfigletsExecution");
		// header start
		PdfPTable headerTable = getPdfPTable(1, 100, 0, 0, 0);
		PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ScriptExecutionStatus"), flt), repbg, repborder, 0.5f);
		cell.setPadding(4f);
		headerTable.addCell(cell);
		PdfPTable table = getPdfPTable(2, 100, 0, 0, 0);
		int[] tw = { 30, 70 };
		table.setWidths(tw);
		table.setHorizontalAlignment(Element.ALIGN_CENTER);

		// API OPERATION - <API_OPERATION_NAME>
		PdfPCell tc1 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.rest.api.execution.report.operation"), f0), white, white, 0.5f);
		PdfPCell tc2 = getPdfPCell(new Phrase(" : " + row.get("OPERATION_NAME"), f0), white, white, 0.5f);
		// ACTION - <ACTION>
		PdfPCell tc3 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.acd.Action"), f0), white, white, 0.5f);
		PdfPCell tc4 = getPdfPCell(new Phrase(" : " + row.get("ACTION"), f0), white, white, 0.5f);
		// REQUEST(GET,POST,PATCH,DELETE,PUT) - <REQUEST_TYPE>
		PdfPCell tc5 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.rest.api.execution.report.requestType"), f0), white, white, 0.5f);
		String requestType = (String) row.get("REQUEST_TYPE");
		Color backGroundColor =  getRestRequestBGColor(requestType);
		Color borderColor  =  borderColor(requestType);
		Font f = new Font();
		f.setColor(borderColor);
		f.setSize(7f);
		Phrase requestTypePhrase  = new Phrase(requestType, f);	
		requestTypePhrase.setFont(f);
		PdfPTable requestTable = getPdfPTable(3, 100, 0, 0, 0);
		// The first column holds the colon, the second holds the colored request-type badge, and
		// the third is filler. This keeps the badge narrow at about 11% of the cell width.
		requestTable.setWidths(new int[]{4, 11, 85});
		PdfPCell colon = getPdfPCell(new Phrase(" : "), white, white, 0.5f);
       		colon.setVerticalAlignment(Element.ALIGN_MIDDLE);
        	colon.setHorizontalAlignment(Element.ALIGN_LEFT);
		requestTable.addCell(colon);
		PdfPCell tc = getPdfPCell(requestTypePhrase, backGroundColor, borderColor, 1f);
		tc.setHorizontalAlignment(Element.ALIGN_CENTER);
		// A fixed 10pt height keeps the badge compact to match its 7pt font.
		tc.setFixedHeight(10f);
		requestTable.addCell(tc);
		requestTable.addCell(getPdfPCell(new Phrase(""), white, white, 0.5f));
		PdfPCell tc6 = getPdfPCell(requestTable, white, white, 0.5f);
		// API URL - <request URL>
		PdfPCell tc7 = getPdfPCell(new Phrase(" URL", f0), white, white, 0.5f);
		PdfPCell tc8 = getPdfPCell(new Phrase(" : " + row.get("API_URL"), f0), white, white, 0.5f);
		// INVOKED ON - startTime
		PdfPCell tc9 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.InvokedOn"), f0), white, white, 0.5f);
		PdfPCell tc10 = getPdfPCell(new Phrase(" : " + invokedOn, f0), white, white, 0.5f);
		// DEVICES - List of selected devices
		PdfPCell tc11 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.configtemplates.custom.ExecutionResult.ExecutedDevices"), f0), white, white, 0.5f);
		PdfPCell tc12 = getPdfPCell(new Phrase(" : " + deviceNameString, f0), white, white, 0.5f);
		// adding into tables
		table.addCell(tc1);
		table.addCell(tc2);
		table.addCell(tc3);
		table.addCell(tc4);
		table.addCell(tc5);
		table.addCell(tc6);
		table.addCell(tc7);
		table.addCell(tc8);
		table.addCell(tc9);
		table.addCell(tc10);
		table.addCell(tc11);
		table.addCell(tc12);
		// header table
		headerTable.addCell(getPdfPCell(table, white, repborder, 0.5f));
		headerTable.addCell(getDummyTable());
		//adding the table in the PDF document.
		document.add(headerTable);

		// table to show the POST JSON data
		// JSON data as key-value pairs enclosed within {}

		Image img = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif");
		img.scalePercent(70);
		// The -2 rise drops the icon slightly so it sits on the text baseline. The same phrase is
		// reused as a prefix in every device header below.
		Phrase imgPhrase =new Phrase(new Chunk(img, 0, -2));

		PdfPTable postDataTable = getPdfPTable(1, 100, 0, 4, 0);
		postDataTable.setHorizontalAlignment(Element.ALIGN_CENTER);

		PdfPTable t1 = getPdfPTable(1, 100, 4, 8, 0);
		t1.getDefaultCell().setPadding(50);

		Phrase postDataPhrase = new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.PostJsonData"), flt);
		postDataPhrase.add(0, imgPhrase);
		cell = getPdfPCell(postDataPhrase, repbg, repborder, 0.5f, 4f);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setNoWrap(true);
		cell.setBorder(Rectangle.BOTTOM);
		t1.addCell(cell);
		postDataTable.addCell(new PdfPCell(t1));
		document.add(postDataTable);

		PdfPTable jsonDataTable = getPdfPTable(1, 100, 0, 0, 0);
		PdfPCell t1c1;
		PdfPCell t1c2;
		Row postJsonDataRow = dobj.getRow("NCMRESTConfigletsExecution");
		Object postJsonValue = postJsonDataRow.get("POST_JSON_DATA");
		String postJsonData = postJsonValue == null ? null : String.valueOf(postJsonValue);
		boolean dataAdded = false;
		// An empty JSON object "{}" also falls through to the "not available" cell, because
		// dataAdded stays false when the size is 0.
		if (postJsonData != null && !postJsonData.equals(""))
		{
			JSONObject jsonObject = new JSONObject(postJsonData);  
			int dataSize = jsonObject.length();
			// This blank spacer row is added even when the object has no keys, so it then precedes
			// the placeholder.
			t1c1 = getPdfPCell(new Phrase(" ", blackFont), white, grey, 0.5f);
			t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
			jsonDataTable.addCell(t1c1);
			if(dataSize > 0)
			{	
				StringBuilder sb = new StringBuilder();
				PdfPCell enclosingCell = getPdfPCell(new Phrase(" {", blackFont), white, grey, 0.5f);
				enclosingCell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
				jsonDataTable.addCell(enclosingCell);
				int index = 0;
				// Each key becomes its own row, quoted as "key":"value". Values are converted with
				// String.valueOf, so nested objects and numbers are quoted too. A comma follows
				// every entry except the last. Keys are written in the JSONObject's iteration
				// order.
				for (String key : jsonObject.keySet()) 
				{
					String val = String.valueOf(jsonObject.get(key));
					sb.append("\"").append(key).append("\":").append("\"").append(val).append("\"");
					// if not last row, append comma separator
					if (index++ < (dataSize - 1))
					{	
						sb.append(",");
					}
					PdfPCell cellNew = getPdfPCell(new Phrase(" " + sb.toString(), blackFont), white, grey, 0.5f);
					sb = new StringBuilder();
					cellNew.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
					jsonDataTable.addCell(cellNew);
				}
				enclosingCell = getPdfPCell(new Phrase(" }", blackFont), white, grey, 0.5f);
				enclosingCell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
				jsonDataTable.addCell(enclosingCell);
				dataAdded = true;
			}
		}
		if (!dataAdded) 
		{
			String noResponseStr = NmsUtil.GetString("ncm.ReportPdfUtil.DataNotAvailable");
			t1c1 = getPdfPCell(new Phrase(noResponseStr, greySmallTitleFont), white, grey, 0.5f);
			t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
			t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
			// The fixed height reserves a visible empty box when no content is available.
			t1c1.setFixedHeight(75f);
			jsonDataTable.addCell(t1c1);
		}
		t1c2 = getPdfPCell(new Phrase(" ", blackFont), white, grey, 0.5f);
		t1c2.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
		jsonDataTable.addCell(t1c2);
		document.add(jsonDataTable);
		document.add(getDummyTable());
		// Response (pair) tables for each Device
		int count = 0;
		Iterator itr = dobj.getRows("NCMBulkExecutionStatus");
		while (itr.hasNext()) 
		{
			count++;
			Row statusRow = (Row) itr.next();
			String status = (String) statusRow.get("STATUS");
			Long auditID = (Long) statusRow.get("AUDIT_ID");
			String hostName = (String) statusRow.get("RESOURCENAME");
			// The conversion to idString does not fail when RESOURCEID is null, because
			// String.valueOf(Object) returns "null".
			String idString = String.valueOf((Long) statusRow.get("RESOURCEID"));
		
			//For each device, a table is added to the PDF document.
			//In each table
			//    First Row - Device Name
			//    Second Row - Sub Table with the device response and executed command icons

			// Start creating the table.
			PdfPTable mainTable = getPdfPTable(1, 100, 0, 4, 0);
			mainTable.setHorizontalAlignment(Element.ALIGN_CENTER);
			// Inner table (device name column)
			PdfPTable table1 = getPdfPTable(1, 100, 4, 8, 0);
			table1.getDefaultCell().setPadding(50);
			
			// Inner table (Device Name)
			Phrase phrase =new Phrase(" " + hostName, flt);
			phrase.add(0, imgPhrase);
			cell = getPdfPCell(phrase, repbg, repborder, 0.5f, 4f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setNoWrap(true);
			cell.setBorder(Rectangle.BOTTOM);
			table1.addCell(cell);

			// Inner table with five columns (One Row)
			PdfPTable table2 = getPdfPTable(5, 100, 0, 4, 0);
			// The columns are spacer, response icon, response label, command icon and command
			// label; the five widths add up to 100.
			int[] t2w = { 63, 2, 15, 2, 18 };
			table2.setWidths(t2w);
			table2.setHorizontalAlignment(Element.ALIGN_CENTER);
			Image img1 = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/cmdexecuted_icon.gif");
			img1.scalePercent(75);
			Image img2 = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/icon_deviceresponse_pdf.gif");
			img2.scalePercent(75);
			PdfPCell t2c1 = getPdfPCell(new Phrase("  ", blackBoldFont), grey, grey, 0);
			PdfPCell t2c2 = getPdfPCell(new Phrase(new Chunk(img2, 0, -2)), grey, grey, 0);
			PdfPCell t2c3 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.DeviceResponse"), f0), grey, grey, 0);
			PdfPCell t2c4 = getPdfPCell(new Phrase(new Chunk(img1, 0, -2)), grey, grey, 0);
			PdfPCell t2c5 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.ExecutedCommand") + " ", f0), grey, grey, 0);
			t2c5.setFixedHeight(15f);
			table2.addCell(t2c1);
			table2.addCell(t2c2);
			table2.addCell(t2c3);
			table2.addCell(t2c4);
			table2.addCell(t2c5);
			mainTable.addCell(new PdfPCell(table1));
			mainTable.addCell(new PdfPCell(table2));
			document.add(mainTable);

			// Add pair of response and executed command for every device and store into a new table.
			PdfPTable table3 = getPdfPTable(1, 100, 0, 0, 0);
			String noResponseStr = NmsUtil.GetString("ncm.ReportPdfUtil.DeviceResponseNotAvailable");
			// An audit id takes precedence over the device status. Without one, the status only
			// picks which placeholder message is shown.
			if (auditID != null) 
			{
				Row auditRow = new Row("NCMOperationAudit");
				auditRow.set("OPERATION_AUDIT_ID", auditID);
				auditRow = dobj.findRow(auditRow);
				String contents = "";
				// A missing response stream leaves contents empty, which leads to the "not
				// available" cell below.
				InputStream is = (InputStream) auditRow.get("DEVICE_RESPONSE");
				if (is != null) 
				{
					contents = new String(VersionUtils.getByteArrayFromStream(is));
				}
				String newContent = contents;
				while (true) 
				{
					// Each pass consumes the first response block and the first command block from
					// newContent. The loop stops once neither start tag remains, or when the
					// command equals the "not available" text. The loop relies on every start tag
					// having a matching end tag, because substring is called with the end index.
					int responseStartIndex = newContent.indexOf("[RESPONSE_START]");
					int responseEndIndex = newContent.indexOf("[RESPONSE_END]");
					int commandStartIndex = newContent.indexOf("[COMMAND_START]");
					int commandEndIndex = newContent.indexOf("[COMMAND_END]");
					String command = "";
					Font commandCSS = greenBoldFont;
					String deviceResponse = "";
					boolean isPassword = false;

					if (responseStartIndex > -1 || commandStartIndex > -1) 
					{
						// To check if this block ends with response or executed command.
						int temp1 = newContent.indexOf("[RESPONSE_START]", responseEndIndex);
						if (responseStartIndex > -1) 
						{
							//getting the device response text(without any tags)
							deviceResponse = newContent.substring(responseStartIndex + "[RESPONSE_START]".length(), responseEndIndex);
							newContent = newContent.substring(responseEndIndex + "[RESPONSE_END]".length(), newContent.length());
						}
						if (deviceResponse.contains("Password:"))
						{
							isPassword = true;
						}
						// find the number of rows required for response data
						ArrayList list = CustomTemplateUtil.getInstance().getDeviceResponseAsList(deviceResponse);

						if (commandStartIndex > -1) 
						{
							commandCSS = blackFont;
							// These positions are searched again in the trimmed newContent. The
							// earlier indexes point into the text before the response block was
							// cut away.
							int temp2 = newContent.indexOf("[COMMAND_START]");
							int temp3 = newContent.indexOf("[COMMAND_END]");
							// executed command
							command = newContent.substring(temp2 + "[COMMAND_START]".length(), temp3);
							newContent = newContent.substring(temp3 + "[COMMAND_END]".length(), newContent.length());
							if (command.equals("LOGGED_INTO_ENABLE_MODE"))
							{
								command = NmsUtil.GetString("ncm.ReportPdfUtil.EnteredIntoEnable");
								commandCSS = enableBoldFont;
							} 
							else if (command.equals(noResponseStr)) 
							{
								// if there is no command, then (Device Response Not Available) will be there, hence we can break out of the loop
								t1c1 = getPdfPCell(new Phrase(noResponseStr, greySmallTitleFont), white, grey, 0.5f);
								t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
								t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
								t1c1.setFixedHeight(75f);
								table3.addCell(t1c1);
								break;
							}
						}
						// A response containing "Password:" means the command sent next is a
						// password, so it is masked in the report.
						command = isPassword ? "***********" : command;
						String printableResponse = "";
						for (int i = 0; i < list.size(); i++) 
						{
							printableResponse = (String) list.get(i);
							if (i == (list.size() - 1))
							{
								// last row of the response
								if (commandStartIndex > temp1) 
								{
									// command is executed after response in this block
									t1c1 = getPdfPCell(new Phrase(" " + printableResponse, blackFont), white, grey, 0.5f);
									t1c2 = getPdfPCell(new Phrase(" ", f0), white, grey, 0.5f);
									PdfPCell t1c3 = getPdfPCell(new Phrase(" " + command, commandCSS), white, grey, 0.5f);

									t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
									t1c2.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
									t1c3.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
									table3.addCell(t1c1);
									table3.addCell(t1c2);
									table3.addCell(t1c3);
								} 
								else 
								{
									// response ends with lastone and no more commands are executed in this block
									// hence for the last row, we are adding response as well as command in the same cell.
									Chunk chunk = new Chunk(printableResponse, blackFont);
									phrase = new Phrase(chunk);
									chunk = new Chunk(" " + command, commandCSS);
									phrase.add(chunk);
									t1c1 = getPdfPCell(phrase, white, grey, 0.5f);
									t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
									table3.addCell(t1c1);
								}
							} 
							else
							{
								// n-1 rows
								t1c1 = getPdfPCell(new Phrase(" " + printableResponse, blackFont), white, grey, 0.5f);
								t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
								table3.addCell(t1c1);
							}
						}
						continue;
					}
					// The placeholder is added only when the audit response was empty or missing.
					// Responses that held text but no tags add no rows.
					if (contents.equals("")) 
					{
						// if no data is there (Device Response Not Available) will be there, hence we can break out of the loop
						t1c1 = getPdfPCell(new Phrase(noResponseStr, greySmallTitleFont), white, grey, 0.5f);
						t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
						t1c1.setFixedHeight(75f);
						t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
						table3.addCell(t1c1);
					}
					break;
				}
				t1c2 = getPdfPCell(new Phrase(" ", blackFont), white, grey, 0.5f);
				t1c2.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
				table3.addCell(t1c2);
				document.add(table3);
			} 
			else if (status.equals("INPROGRESS"))
			{
				// execution is still in progress for this device
				t1c1 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.OperationIsInProgress"), greySmallTitleFont), white, grey, 0.5f);
				t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
				t1c1.setFixedHeight(75f);
				table3.addCell(t1c1);
				document.add(table3);
			} 
			else if (status.equals("INTERRUPTED")) 
			{
				// execution was interrupted for this device
				t1c1 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.ExecutionIsInterrupted"), greySmallTitleFont), white, grey, 0.5f);
				t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
				t1c1.setFixedHeight(75f);
				table3.addCell(t1c1);
				document.add(table3);
			}
			else 
			{
				{
					t1c1 = getPdfPCell(new Phrase(noResponseStr, greySmallTitleFont), white, grey, 0.5f);
					t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
					t1c1.setFixedHeight(75f);
					table3.addCell(t1c1);
					document.add(table3);
				}
			}
			document.add(getDummyTable());
		}

		document.add(getBottomTable(nodatamessage));
		endPDFDoc(document, request);

		return getPdfPCell(new Phrase(""), white, white, 0.0f);
	}

	/**
	 * Picks the badge text and border color by HTTP method, ignoring case. Unknown or null methods
	 * get grey.
	 */
	private Color borderColor(String requestType) {
		if ("GET".equalsIgnoreCase(requestType))    return new Color(0x19, 0x76, 0xD2);
		if ("POST".equalsIgnoreCase(requestType))   return new Color(0x38, 0x8E, 0x3C);
		if ("PATCH".equalsIgnoreCase(requestType))  return new Color(0xF9, 0xA8, 0x25);
		if ("PUT".equalsIgnoreCase(requestType))    return new Color(0xFF, 0xA0, 0x00);
		if ("DELETE".equalsIgnoreCase(requestType)) return new Color(0xD3, 0x2F, 0x2F);
		return new Color(0x61, 0x61, 0x61);
	}

	/**
	 * Light fills matching the borderColor hues for the same method. Unknown or null methods get a
	 * near-white grey.
	 */
	private Color getRestRequestBGColor(String requestType) 
	{
		if ("GET".equalsIgnoreCase(requestType))    return new Color(0xBB, 0xDE, 0xFB);
        	if ("POST".equalsIgnoreCase(requestType))   return new Color(0xC8, 0xE6, 0xC9);
        	if ("PATCH".equalsIgnoreCase(requestType))  return new Color(0xFF, 0xF9, 0xC4);
        	if ("PUT".equalsIgnoreCase(requestType))    return new Color(0xFF, 0xEC, 0xB3);
        	if ("DELETE".equalsIgnoreCase(requestType)) return new Color(0xFF, 0xCD, 0xD2);
        	return new Color(0xF5, 0xF5, 0xF5);
	}
	
	/**
	 * This method returns the background color of the PDF cell for the given 'value'
	 * 
	 * @param value the String value ("1", "2" or "3") selecting the color
	 * 
	 * @return the Color object for the background of the PDF cell
	 **/
	public Color getBackgroundColor(String value) 
	{

		Color color=Color.WHITE;
		if(value=="0")
		{
			//stays white
		}
		else
		{
			if(value.equals("3"))
			{
				color = new Color(0xBAC1FF);
			}
			if(value.equals("2"))
			{
				color = new Color(0xFAC1C1);    
			}
			if(value.equals("1"))
			{
				color = new Color(0xC5EEAF);    
			}
			// Any value outside "1" to "3" resets to white. This repeats the default and gives the
			// same result.
			if(!value.equals("1") && !value.equals("2") && !value.equals("3"))
			{
				color=Color.WHITE;
			}
		}
		return color;
	}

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

    /**
     * Builds the "report details" block: a title cell, then a two-column key/value table with the
     * device-group info and, when FILTER_VALUE is present, a backup status row.
     */
    public Object getReportInfoBackupStatusTable(HttpServletRequest request) throws Exception {
        PdfPTable maintable=getPdfPTable(1, 100,0,0,0);

        PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"),flt), repbg,repborder,0.5f);
        cell.setPadding(4);
        maintable.addCell(cell);

        PdfPTable table=getPdfPTable(2, 100,0,0,0);

        // Widths are relative, so 20 and 20 split the table into two equal halves.
        int[] iw={20,20};
        table.setWidths(iw);

        String backupStatus=request.getParameter("FILTER_VALUE");
        String backupStatusVal="";
        addDGReportInfoTable(request, table, false);

        // When FILTER_VALUE is absent, no backup status row is added at all.
        if(backupStatus!=null){
            // Hyphens are treated as separators, so "SUCCESS-FAILURE" and "SUCCESS,FAILURE" give
            // the same result.
            backupStatus=backupStatus.replaceAll("-",",");
            String[] backupStatusArr=backupStatus.split(",");
            // "ALL" matches only when it is the whole value. "ALL-SUCCESS" goes through the loop,
            // and "ALL" there falls into the not-backed-up branch.
            if(!backupStatus.equals("ALL")){

                for(String val:backupStatusArr){
                    if(val.equals("SUCCESS")){
                        backupStatusVal=backupStatusVal+NmsUtil.GetString("jsp.commonstr.Success")+",";
                    }
                     else if(val.equals("FAILURE")){
                        backupStatusVal=backupStatusVal+NmsUtil.GetString("jsp.commonstr.Failure")+",";
                    }
                    else{
                        backupStatusVal=backupStatusVal+NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up")+",";
                    }
                }
                // Drops the trailing comma. For example, "SUCCESS-FAILURE" becomes
                // "Success,Failure,", then "Success,Failure". split always returns at least one
                // element and every element appends text, so the string is never empty here.
                backupStatusVal=backupStatusVal.substring(0,backupStatusVal.length()-1);
            }
            else{
                backupStatusVal=NmsUtil.GetString("webclient.alarm.all");
            }
            PdfPCell bckup_sts_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Backup_Status"), f1), white,
                                                                                             white, 0.5f);
            bckup_sts_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell bckup_sts_val =getPdfPCell( new Phrase(" : "+ backupStatusVal ,f1), white
                                                                                        ,white,0.5f);
            // The same leading is set on key and value cells so both lines of the row stay
            // aligned.
            bckup_sts_key.setLeading(1f, 1.2f);
            bckup_sts_val.setLeading(1f, 1.2f);
            table.addCell(bckup_sts_key);
            table.addCell(bckup_sts_val);
          }
        maintable.addCell(getPdfPCell(table, white, repborder, 0.5f));
        maintable.addCell(getDummyTable());
        return maintable;
    }

    /**
     * Writes the firmware vulnerability history report. The device set is limited to the requested
     * group when DG_ID is given, and otherwise to every resource available to the logged-in user.
     */
    public void getFvDeviceVulnHistory(HttpServletRequest request, Document document) throws BadElementException, Exception {
        Long loginID = getLoginId(request);

        Criteria criteria = null;

        if (request.getParameter("DG_ID") != null) {
            try {
                Long dg_id = Long.valueOf(request.getParameter("DG_ID"));
                long queryId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
                List resIdList = DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(queryId, loginID);
                criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resIdList.toArray(new Long[resIdList.size()]), 8);
            } catch (Exception e) {
                e.printStackTrace();
                Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginID);
                criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
            }
        } else {
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginID);
            criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        }

        // The document must be started before the body is added and ended after it. The body
        // method catches its own errors, so endPDFDoc always runs.
        startPDFDoc(document, request, NmsUtil.GetString("jsp.report.FVDeviceVulnHistoryReport"));

        getFvDeviceVulnHistory_report(document, criteria);

        endPDFDoc(document, request);

    }
    
    /**
     * Queries every device with its firmware history, vulnerabilities and CVE history, then writes
     * a header table per device followed by that device's history table or a "no vulnerability"
     * note.
     */
    private void  getFvDeviceVulnHistory_report(Document document, Criteria criteria) {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;

        try {
            SelectQuery sQuery = new SelectQueryImpl(new Table("NCMResource"));
            sQuery.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
            sQuery.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
            sQuery.addSelectColumn(new Column("NCMResource", "SERIES"));
            sQuery.addSelectColumn(new Column("NCMResource", "MODEL"));
            sQuery.addSelectColumn(new Column("NCMResource", "OSTYPE"));
            Column osVerCol = new Column("NCMResource", "OSVERSION");
            // The alias keeps the device's current OS version apart from
            // NCMResourceFirmwareHistory.OSVERSION selected below. The current version is read
            // back as "latestVersion" and the history version as "OSVERSION".
            osVerCol.setColumnAlias("latestVersion");
            sQuery.addSelectColumn(osVerCol);

            sQuery.addSelectColumn(new Column("NCMResourcesVulnerabilities","VULID"));
            sQuery.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));

            sQuery.addSelectColumn(new Column("NCMResourceFirmwareHistory","OSVERSION"));
            sQuery.addSelectColumn(new Column("NCMCVEHistory","UPDATEDTIME"));
            sQuery.addSelectColumn(new Column("NCMCVEHistory","STATE"));
            sQuery.addSelectColumn(new Column("NCMCVEHistory","COMMENT"));

            Join resfwJoin = new Join("NCMResource", "NCMResourceFirmwareHistory", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
            sQuery.addJoin(resfwJoin);
            Join resVulnJoin = new Join("NCMResourceFirmwareHistory", "NCMResourcesVulnerabilities", new String[]{"DEVICE_INFO_ID"}, new String[]{"DEVICE_INFO_ID"}, 1);
            sQuery.addJoin(resVulnJoin);
            Join vulHistJoin = new Join("NCMResourcesVulnerabilities", "NCMCVEHistory", new String[]{"VULN_INFO_ID"}, new String[]{"VULN_INFO_ID"}, 1);
            sQuery.addJoin(vulHistJoin);
            Join joinVulDetailsObj = new Join("NCMResourcesVulnerabilities","NCMFVVULNERABILITYDETAILS",new String[]{"VULID"},new String[]{"VULID"},1);
            sQuery.addJoin(joinVulDetailsObj);

            sQuery.addSortColumn(new SortColumn("NCMResource", "RESOURCEID",true));
            // Within one device, history rows come newest first because UPDATEDTIME sorts
            // descending.
            sQuery.addSortColumn(new SortColumn("NCMCVEHistory", "UPDATEDTIME",false));

            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sQuery, "NCMCVEHistory");

            if (criteria != null) {
                // The caller's resource filter is combined with whatever criteria the query
                // already holds, which may include one set by the state filter on line 170,
                // instead of replacing it.
                sQuery.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sQuery.getCriteria(), criteria));
            }
            // Devices missing from this map show a live vulnerability count of 0.
            HashMap<Long, Long> vulnCountMap = NCMFirmwareVulnerabilityUtil.getInstance().getVulnCountForRes();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sQuery, conn);

            Long prevRsId = -1L;

            ArrayList<HashMap> subTableInfo = new ArrayList<>();
            // resources for which at least one vulnerability row (or the "no vulnerability" note) was written
            HashMap<Long, Boolean> vulnInfoMap = new HashMap();
            while (ds.next()) {
                Long rsId = ds.getAsLong("RESOURCEID");
                
                // Rows arrive grouped by resource only because of the RESOURCEID sort on line 167,
                // so a change in id marks the start of a new device. Without that sort, one device
                // would get several header tables.
                if (!prevRsId.equals(rsId)) {
                    // The rows collected for the previous device are written before the next
                    // device's header, so each history table sits under its own header. -1 is the
                    // "no device seen yet" value and never matches a real row.
                    if (prevRsId != -1L && !subTableInfo.isEmpty()) {
                        addFVDeviceVulnHistoryInfoTable(document, subTableInfo);
                        subTableInfo.clear();
                    }
                    // A previous device that produced no CVE row (every joined CVEID was null)
                    // gets a single "no vulnerability" note instead of an empty history table.
                    if (prevRsId != -1L && !vulnInfoMap.getOrDefault(prevRsId, false)) {
                        vulnInfoMap.put(prevRsId, true);
                        PdfPTable infoTable = getPdfPTable(1, 80, 0, 0, 1);
                        int[] setW = {80};
                        infoTable.setWidths(setW);
                        infoTable.getDefaultCell().setBorderColor(repborder);
                        PdfPCell infoCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.novuln"), greySmallTitleFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                        infoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        infoTable.addCell(infoCell);
                        document.add(infoTable);
                        document.add(getDummyTable());
                    }
                    Long vulCoun = vulnCountMap.getOrDefault(rsId, 0L);
                    String hostName = ds.getAsString("RESOURCENAME");
                    String series = ds.getAsString("SERIES");
                    String model = ds.getAsString("MODEL");
                    String osType = ds.getAsString("OSTYPE");
                    String latestVersion = ds.getAsString("latestVersion");
                    String probeName = null;
                    // The probe column is filled only when both checks pass. Otherwise probeName
                    // stays null and the header table uses six columns.
                    if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole()==1) {
                        probeName = NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId));
                    }
                    addHeaderTableForFvDeviceVulnHistory(document, hostName, series, model, osType, latestVersion, vulCoun, probeName);
                    document.add(getDummyTable());
                    prevRsId = rsId;
                }
                HashMap subTableMap = new HashMap();
                String cve = ds.getAsString("CVEID");
                // Rows without a CVEID still count for the device change above, so the device
                // header is printed, but they add no history row and do not mark the device in
                // vulnInfoMap.
                if (cve == null) {
                    continue;
                }
                String osVer = ds.getAsString("OSVERSION");
                Timestamp addedTime = ds.getAsTimestamp("UPDATEDTIME");
                String state = ds.getAsString("STATE");
                String comment = ds.getAsString("COMMENT");
                subTableMap.put("CVEID", cve);
                subTableMap.put("OSVERSION", osVer);
                subTableMap.put("UPDATEDTIME", addedTime);
                subTableMap.put("STATE", state);
                subTableMap.put("COMMENT", comment);
                // Marking the device here stops the "no vulnerability" note from being added for
                // it later.
                vulnInfoMap.put(rsId, true);
                subTableInfo.add(subTableMap);
            }
            // prevRsId is still -1 only when the query returned no rows at all, so the whole
            // report shows the "data not available" message.
            if (prevRsId == -1L) {
                String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                document.add(getBottomTable(nodatamessage));
            } else if (!subTableInfo.isEmpty()) {
                addFVDeviceVulnHistoryInfoTable(document, subTableInfo);
            } else if (!vulnInfoMap.getOrDefault(prevRsId, false)) {
                vulnInfoMap.put(prevRsId, true);
                PdfPTable infoTable = getPdfPTable(1, 80, 0, 0, 1);
                int[] setW = {80};
                infoTable.setWidths(setW);
                infoTable.getDefaultCell().setBorderColor(repborder);
                PdfPCell infoCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.novuln"), greySmallTitleFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                infoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                infoTable.addCell(infoCell);
                document.add(infoTable);
                document.add(getDummyTable());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }
    
    /**
     * Writes one device header: a label row and a value row. A seventh probe column is added only
     * when probeName is not null.
     */
    private void addHeaderTableForFvDeviceVulnHistory(Document document, String hostName, String series, String model,
            String osType, String osVer, Long vulCoun, String probeName) {
        try {
            PdfPTable deviceHistoyTable = null;
            int[] setW = null;
            // The number of widths must match the column count. Both sets add up to 100:
            // 20+15+15+15+20+15 and 15+15+15+15+10+15+15.
            if (probeName == null) {
                deviceHistoyTable = getPdfPTable(6, 100, 0, 0, 1);
                setW = new int[]{20, 15, 15, 15, 20, 15};
            } else {
                deviceHistoyTable = getPdfPTable(7, 100, 0, 0, 1);
                setW = new int[]{15,15,15,15,10,15,15};
            }
            deviceHistoyTable.setWidths(setW);
            deviceHistoyTable.getDefaultCell().setBorderColor(repborder);
            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Hostname"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("Series"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("Model"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.OSTypes"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.latest.osversion"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.fv.live.vuln.count"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);

            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            deviceHistoyTable.addCell(hdrCell1);
            deviceHistoyTable.addCell(hdrCell2);
            deviceHistoyTable.addCell(hdrCell3);
            deviceHistoyTable.addCell(hdrCell4);
            deviceHistoyTable.addCell(hdrCell5);
            deviceHistoyTable.addCell(hdrCell6);
            // The probe header cell is added last, so it lines up with the probe value cell added
            // last in the value row.
            if (probeName != null) {
                PdfPCell probeNameHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncmee.common.probe.name"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
                probeNameHdrCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                deviceHistoyTable.addCell(probeNameHdrCell);
            }

            PdfPCell cell1 = getPdfPCell(new Phrase(hostName, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell2 = getPdfPCell(new Phrase(series, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell3 = getPdfPCell(new Phrase(model, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell4 = getPdfPCell(new Phrase(osType, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell5 = getPdfPCell(new Phrase(osVer, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell6 = getPdfPCell(new Phrase(String.valueOf(vulCoun), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);

            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            deviceHistoyTable.addCell(cell1);
            deviceHistoyTable.addCell(cell2);
            deviceHistoyTable.addCell(cell3);
            deviceHistoyTable.addCell(cell4);
            deviceHistoyTable.addCell(cell5);
            deviceHistoyTable.addCell(cell6);
            if (probeName != null) {
                PdfPCell probeValCell = getPdfPCell(new Phrase(probeName, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                probeValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                deviceHistoyTable.addCell(probeValCell);
            }

            document.add(deviceHistoyTable);
            document.add(getDummyTable());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes one device's history rows under a five-column header, in the order the rows were
     * collected, which is newest first.
     */
    private void addFVDeviceVulnHistoryInfoTable(Document document, ArrayList<HashMap> subTableInfo) {
        try {
            PdfPTable historyInfoTable = getPdfPTable(5, 80, 0, 0, 1);
            int[] setW = {20,15,15,15,15};
            historyInfoTable.setWidths(setW);
            historyInfoTable.getDefaultCell().setBorderColor(repborder);
            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CveId"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.OsVersion"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.addedtime"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("mediatrace.state"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.ncm.sshKey.comment"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            historyInfoTable.addCell(hdrCell1);
            historyInfoTable.addCell(hdrCell2);
            historyInfoTable.addCell(hdrCell3);
            historyInfoTable.addCell(hdrCell4);
            historyInfoTable.addCell(hdrCell5);
            for (HashMap detailsMap : subTableInfo) {
                // String.valueOf prints a missing value as the text "null", for example a null
                // COMMENT.
                PdfPCell cell1 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("CVEID")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell2 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("OSVERSION")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell3 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("UPDATEDTIME")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell4 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("STATE")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell5 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("COMMENT")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
                historyInfoTable.addCell(cell1);
                historyInfoTable.addCell(cell2);
                historyInfoTable.addCell(cell3);
                historyInfoTable.addCell(cell4);
                historyInfoTable.addCell(cell5);
            }
            document.add(historyInfoTable);
            document.add(getDummyTable());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	/**
	 * <p> API to generate the Advanced Custom Report in PDF format
	 * 
	 * @param report_details - HashMap containing report details
	 * @param column_ids - Selected Column ID's
	 * @param headers - Header names
	 * @param data_list - List containing device details
	 * @param fos - OutputStream for the generated PDF
	 * @param loginID - LoginID of the operator who request the report
	 * @throws Exception
	 */
	public void generateAdvCustomReportPDF(HashMap report_details, List<String> column_ids,
			HashMap headers, List data_list, OutputStream fos, Long loginID) throws Exception {
		Document document = new Document(PageSize.A4);
		// Each step below logs its own failures and returns, so a failure in one part still yields
		// a PDF with the parts that did succeed. This outer catch mainly covers the writer and
		// document setup.
		try {
			//leftMargin, rightMargin, topMargin, bottomMargin
			document.setMargins(5,5,15,15);
			PdfWriter.getInstance(document, fos);
			document.open();

			startPDFDoc(document, loginID, NmsUtil.GetString("webclient.common.advancedReport"));
			
			addAdvCustomReportDetails(document, report_details, data_list.size());
			addAdvCustomReportData(document, column_ids, headers, data_list);
			endPDFDoc(document, null);
			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "### Exception while generating advanced custom report : ", e);
		} finally {
			document.close();
			fos.close();
		}
	}
	
	/**
	 * <p> API to get the contents from the <code>pdfFile</code> and writes in to <code>output_stream</code>
	 * 
	 * @param output_stream
	 * @param pdfFile - file name ( along with absolute path)
	 * @throws IOException
	 */
	public void writePDFDataToStream(OutputStream output_stream, String pdfFile) throws IOException{
		FileInputStream fileInputStream = null;
		try{
			File file = new File(pdfFile);
			fileInputStream=new FileInputStream(file);
			int bytes;
			// Copies one byte per call. A missing or unreadable file is logged, and nothing is
			// written for it.
			while ((bytes = fileInputStream.read()) != -1) {
				output_stream.write(bytes);
			} 
		}
		catch(Exception e){
			logger.log(Level.SEVERE, "### Exception while writing data to stream : ", e);
		}
		finally{
			if(fileInputStream!=null){
				fileInputStream.close();
			}
		}
	}
	
	/**
	 * <p> API to add the device wise data in PDF
	 * 
	 * @param document
	 * @param column_ids - List containing selected column Id's
	 * @param headers - HashMap containing Selected Column Names
	 * @param data_list - List containing device details
	 */
	private void addAdvCustomReportData(Document document, List<String> column_ids,
			HashMap headers, List data_list) {
		try {
						
			if(data_list.size() > 0){
				for (int i = 0; i < data_list.size(); i++) {
					HashMap map = (HashMap)data_list.get(i);
					Long resourceID = (Long)map.get("id");
					String resourceName = NCMClientUtil.getInstance().getResourceName(resourceID);
					
					// The id and oper_type entries are removed from the caller's own map, so a map
					// passed through here no longer has them afterwards. They are removed only
					// after the id has been read for the resource name.
					map.remove("id");
					map.remove("oper_type");
					
					// The icon is loaded again for every device. Each device gets a header table
					// holding its name and this icon.
					Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/devices_ico.gif");
					imgObj.scalePercent(70f);
					Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
					
					//Create Device Name Table
					PdfPTable table = getPdfPTable(1,100,0,0,0);
					table.getDefaultCell().setPadding(25);	
					Phrase phrase = new Phrase(" " + resourceName, flt);
					phrase.add(0, imgPhrase);
					
					PdfPCell innerHeadCell = getPdfPCell(phrase, repbg, repborder, 0f, 4.0f);
					innerHeadCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
					innerHeadCell.setNoWrap(true);
					table.addCell(innerHeadCell);
					
					document.add(table);
					
					PdfPCell emptyCell = getPdfPCell(new Phrase(" ", f0), white, repborder, 0f);
					//Create Another Table and add all data
					table = getPdfPTable(5,100,0,0,0);
					table.setWidths(new int[]{2, 24,25, 24,25});
					
					// Fills a five-column row, with widths 2/24/25/24/25: a spacer cell, then two
					// name/value pairs. One pass of this loop usually consumes two column ids, so
					// the index also moves forward inside the body.
					for (int index = 0; index < column_ids.size(); index++) {
						String key = column_ids.get(index);
						String value = String.valueOf(map.get(key));
						// String.valueOf turns a missing key into the text "null", so missing
						// keys, null values and a single space all print as "not available". A
						// value that is literally the word "null" is caught by the same check.
						value = (value.equalsIgnoreCase("null") || value.equals(" ")) ? NmsUtil.GetString("webclient.general.notavailable") : value;
						
						String fieldName = String.valueOf(headers.get(key));
						PdfPCell fieldNameCell = getPdfPCell(new Phrase(fieldName, blueSmallTitleFont), white, white, 0.3f, 2.0f);
						PdfPCell fieldValueCell = getPdfPCell(new Phrase(value, f0), white, repborder, 0f, 2.0f);
						table.addCell(emptyCell);
						table.addCell(fieldNameCell);
						table.addCell(fieldValueCell);
						
						// The second pair is filled only when another column id remains. With an
						// odd count, such as 5 ids, the last pass writes the spacer, name and
						// value, then two blank cells, so the row still ends at exactly five
						// cells. PdfPTable drops a row that is left incomplete.
						if (index < column_ids.size() - 1) {
							//Add Two Columnwise
							index = index + 1;
							key = column_ids.get(index);
							value = String.valueOf(map.get(key));
							value = (value.equalsIgnoreCase("null") || value.equals(" ")) ? NmsUtil.GetString("webclient.general.notavailable") : value;
							
							//Show the backup status as localized text
							if (key.equalsIgnoreCase("backup_status")){
								value =  value.equalsIgnoreCase("SUCCESS") ? NmsUtil.GetString("widget.status.success") : value.equalsIgnoreCase("FAILURE")? NmsUtil.GetString("widget.status.failure") : value.equalsIgnoreCase("INTERRUPTED")?NmsUtil.GetString("ncm.advReport.Interrupted") :  value.equalsIgnoreCase("NOTSTARTED")?NmsUtil.GetString("webclient.swmigration.status.notstarted") : NmsUtil.GetString("jsp.commonstr.NA");
								
							}
							
							fieldName = String.valueOf(headers.get(key));
							fieldNameCell = getPdfPCell(new Phrase(fieldName, blueSmallTitleFont), white, white, 0.3f, 2.0f);
							fieldValueCell = getPdfPCell(new Phrase(value, f0), white, white, 0.3f, 2.0f);
							table.addCell(fieldNameCell);
							table.addCell(fieldValueCell);
						}
						else {
							table.addCell(emptyCell);
							table.addCell(emptyCell);
						}
					}
					document.add(table);
					document.add(getDummyTable());
				}
			}
			else {
				// This branch is reached only when the list is empty, so the message is always the
				// no-device text.
				String nodatamessage = data_list.size() == 0 ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable") : "";
				document.add(getDummyTable());
				document.add(getBottomTable(nodatamessage));
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "### Exception while adding advanced custom report data : ", e);
		}
	}
	
	/**
	 * <p> API to add Advanced Custom Report details in PDF
	 * 
	 * @param document
	 * @param report_details - HashMap containing report details
	 * @param totalDevices - Total number of Devices configured in reports
	 */
	private void addAdvCustomReportDetails(Document document, HashMap report_details,int totalDevices) {
		try {
			boolean isDGCriteria = false;
			// With zero devices nothing is written here, and the report goes from the cover page
			// straight to the no-device message.
			if(totalDevices > 0){	
				
				String reportName = (String) report_details.get("report_name"); 
				// Spaces and both kinds of slash in the report name are printed as underscores.
				// For example, "Daily/Core Report" becomes "Daily_Core_Report". The value must not
				// be null, or the whole details block is skipped by the catch.
				reportName = reportName.replace(" ", "_").replace("/", "_").replace("\\", "_");
				String reportDescription = (String)report_details.get("report_desc");
				
				String reportType = (String)report_details.get("report_type");
				// Any report type other than NETWORK is shown as an empty value.
				reportType = reportType.equalsIgnoreCase("NETWORK") ? NmsUtil.GetString("ncm.advReport.NetworkReport") : "";
				
				String filterType = (String)report_details.get("filter_type");	
				// This flag is set here but not read again within this method.
				isDGCriteria = filterType.equalsIgnoreCase("device_group");
				// Any filter type other than device, device_group or criteria is labelled as tags.
				// A null filter_type throws at the line above, and the catch then drops the whole
				// details block.
				filterType = filterType.equalsIgnoreCase("device") ? NmsUtil.GetString("ncm.customreports.specificdevices")
						   : filterType.equalsIgnoreCase("device_group") ? NmsUtil.GetString("ncm.customreports.devicegroup")
						   : filterType.equalsIgnoreCase("criteria") ? NmsUtil.GetString("ncm.advReport.specificCriteria") : NmsUtil.GetString("ncm.server.rest.Tags");
			
				PdfPTable maintable = getPdfPTable(1,100,0,0,0);
				PdfPCell reportDetailCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), repbg,	repborder, 0.5f);
				reportDetailCell.setPadding(4.0f);
				maintable.addCell(reportDetailCell);
				document.add(maintable);
				PdfPTable boxTable = getPdfPTable(3,100,0,0,2);
			
				int intial [] = {28,2,70};
				boxTable.setWidths(intial);
				PdfPCell colonCell = getPdfPCell(new Phrase(":",f1), white, white, 0.5f);
				
				PdfPCell reportNameKeyCell = getPdfPCell(new Phrase(NmsUtil.GetString("webclient.obj.reports.ReportName"),f1), white,white, 0.5f);
				boxTable.addCell(reportNameKeyCell);
				boxTable.addCell(colonCell);
				
				PdfPCell reportNameValueCell = getPdfPCell(new Phrase("  " + reportName, f1), white, white, 0.5f);
				boxTable.addCell(reportNameValueCell);
				
				PdfPCell reportDescKeyCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.customreports.reportdescr"), f1), white, white, 0.5f);
				boxTable.addCell(reportDescKeyCell);
				boxTable.addCell(colonCell);
				
				PdfPCell reportDescValueCell = getPdfPCell(new Phrase("  " + reportDescription, f1), white, white, 0.5f);
				boxTable.addCell(reportDescValueCell);
				
				PdfPCell reportTypeKeyCell = getPdfPCell(new Phrase(NmsUtil.GetString("webclient.dbquery.Report.Type"), f1), white, white, 0.5f);
				boxTable.addCell(reportTypeKeyCell);
				boxTable.addCell(colonCell);
				
				PdfPCell reportTypeValueCell = getPdfPCell(new Phrase("  " + reportType, f1), white, white, 0.5f);
				boxTable.addCell(reportTypeValueCell);
				
				PdfPCell reportOptionKeyCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.customreports.reportOption"), f1), white, white, 0.5f);
				boxTable.addCell(reportOptionKeyCell);
				boxTable.addCell(colonCell);
				
				PdfPCell reportOptionValueCell = getPdfPCell(new Phrase("  " + filterType, f1), white, white, 0.5f);
				boxTable.addCell(reportOptionValueCell);
				
				PdfPCell names_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.TotalNumberDevices"), f1), white, white, 0.5f);
				names_key.setVerticalAlignment(Element.ALIGN_TOP);
				boxTable.addCell(names_key);
				boxTable.addCell(colonCell);
							
				PdfPCell names_val = getPdfPCell(new Phrase("  " + String.valueOf((totalDevices)), f1),white,white, 0.5f);
				boxTable.addCell(names_val);
				document.add(boxTable);
				document.add(getDummyTable());		
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "### Exception while adding advanced custom report details in PDF : ", e);
		}
	}

	
	/**
	 * Builds the cover page as a single one-column table: banner image, title bar, lower image,
	 * spacer, then the "generated on/by" line. It then switches to the body margins and starts a
	 * new page. Errors are logged and do not propagate, so a failure here leaves the report
	 * without a cover.
	 */
	public void startPDFDoc(Document document, Long loginID, String reportName) throws BadElementException, Exception {
		try{
			// This image is replaced by the rebrand or default banner before it is ever used, but
			// a missing file still throws here and drops the whole cover.
			Image imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/Report_top.png");
			imgObj.scalePercent(100f);

			String loginName = NCMUserMgmtUtil.getInstance().getLoginName(loginID);
			Date generateDate = new Date();
			long dateValue = generateDate.getTime();
			String date = NCMClientUtil.getInstance().getFormatedDateString(dateValue);

			PdfPTable table = new PdfPTable(1);
			table.setWidthPercentage(100);
			table.getDefaultCell().setPadding(0f);
			//logo image row for rebranding
			String rebrandFlagStr = SystemProperties.getInstance().get("ncm.report.rebrand");
			// Any value other than "true" in any letter case, including a missing property,
			// selects the default banner.
			boolean rebrandFlag = Boolean.valueOf(rebrandFlagStr);
			PdfPCell cell = null;
			// When rebranding, the logo is placed on a right-aligned row of its own above the
			// banner.
			if(rebrandFlag) {
					imgObj = com.lowagie.text.Image.getInstance(NmsUtil.AIM_ROOT + FileConstants.FLUIDICV2_IMG_DIR +"opmanager_logo_report.gif");
					imgObj.scalePercent(100f);

			    cell = new PdfPCell(new Phrase(new Chunk(imgObj, 0, 0)));
				cell.setBorder(0);
				cell.setPadding(0f);
				cell.setVerticalAlignment(Element.ALIGN_TOP);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				table.addCell(cell);
				imgObj = com.lowagie.text.Image.getInstance(NmsUtil.AIM_ROOT + FileConstants.FLUIDICV2_IMG_DIR + File.separator + "ncm" + File.separator +"Report_Rebrand_top.png");
			}
			//top row with image
			else
			{
				imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/Report_top.png");
			}
			imgObj.scalePercent(100f);
			
			cell = new PdfPCell(new Phrase(new Chunk(imgObj, 0, 0)));
			cell.setBorder(0);
			cell.setPadding(0f);
			cell.setVerticalAlignment(Element.ALIGN_TOP);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(cell);

			//title row with color
			cell = new PdfPCell(new Phrase(reportName, titleFont));
			cell.setBorder(0);
			cell.setPadding(0f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setFixedHeight(100);
			cell.setBackgroundColor(innerTableHeader);
			table.addCell(cell);

			//bottom row with image

			imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/Report_bottom.png");
			imgObj.scalePercent(100f);
			cell = new PdfPCell(new Phrase(new Chunk(imgObj, 0, 0)));
			cell.setBorder(0);
			cell.setVerticalAlignment(Element.ALIGN_TOP);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setPadding(0f);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(""));
			cell.setBorder(0);
			cell.setFixedHeight(100);
			cell.setBackgroundColor(Color.WHITE);
			cell.setPadding(0f);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(MessageFormat.format(NmsUtil.GetString("jsp.commonstr.GeneratedOnBy"), date, loginName), titleInfoFont));
			cell.setBorder(0);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setFixedHeight(100);
			cell.setBackgroundColor(Color.WHITE);
			cell.setPadding(0f);
			table.addCell(cell);

			float leftMargin = 36, rightMargin = 36, topMargin = 40, bottomMargin = 36;
			document.add(table);
			// Margins set after content has been added take effect from the next page. That is why
			// newPage follows, so the body pages use 36/36/40/36.
			document.setMargins(leftMargin, rightMargin, topMargin, bottomMargin);
			document.newPage();
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Exception in generating Header Page for Pdf Report", ex);
		}
	}

	
	/**
	 * Adds the PDF table with os version history header details
	 * @param document the Document object
	 * @param headerTableInfo the HashMap object containing the headerTableInfo values
	 * @throws Exception
	 */
	private void addOsVerHistoryHeaderTable(Document document,HashMap<String,String> headerTableInfo) throws Exception{
		// The table has six columns, plus a seventh probe column only when PROBE_NAME is present.
		// The header cells and the value cells must be added in the same order, so that each value
		// sits under its header.
		try{
			PdfPTable verHistoyHeaderTable = null;
			int[] setW = null;
			String probeName = headerTableInfo.get("PROBE_NAME");
			if(probeName == null){
				verHistoyHeaderTable = getPdfPTable(6, 100, 0, 0, 1);
				setW = new int[]{20,15,15,15,20,15};
			}else{
				/*
				 * If the grid contains probeName, we need to add the PROBE_NAME header to the table 
				 */
				verHistoyHeaderTable = getPdfPTable(7, 100, 0, 0, 1);
				setW = new int[]{15,15,15,15,10,15,15};
			}
			verHistoyHeaderTable.setWidths(setW);
			verHistoyHeaderTable.getDefaultCell().setBorderColor(repborder);

			PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"),ifHeaderFont),repborder,ifBorderColor,0.5f,4.0f);
			PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont),repborder,ifBorderColor,0.5f,4.0f);
			PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Serie"), ifHeaderFont), repborder,ifBorderColor,0.5f,4.0f);
			PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Model"), ifHeaderFont), repborder,ifBorderColor,0.5f,4.0f);
			PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.OSTypes"), ifHeaderFont), repborder,ifBorderColor,0.5f,4.0f);
			PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.latest.osversion"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4.0f);
			
			hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
			hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
			hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
			hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
			hdrCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
			hdrCell6.setHorizontalAlignment(Element.ALIGN_CENTER);
			
			verHistoyHeaderTable.addCell(hdrCell1);
			verHistoyHeaderTable.addCell(hdrCell2);
			verHistoyHeaderTable.addCell(hdrCell3);
			verHistoyHeaderTable.addCell(hdrCell4);
			verHistoyHeaderTable.addCell(hdrCell5);
			verHistoyHeaderTable.addCell(hdrCell6);
			if(probeName != null){
				PdfPCell probeNameHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncmee.common.probe.name"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4.0f);
				probeNameHdrCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				verHistoyHeaderTable.addCell(probeNameHdrCell);
			}
			PdfPCell cell1 = getPdfPCell(new Phrase(headerTableInfo.get("RESOURCENAME"), ifFont), Color.WHITE,ifBorderColor,0.5f, 4.0f);
			PdfPCell cell2 = getPdfPCell(new Phrase(headerTableInfo.get("ADDRESS"),ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
			PdfPCell cell3 = getPdfPCell(new Phrase(headerTableInfo.get("SERIES"), ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
			PdfPCell cell4 = getPdfPCell(new Phrase(headerTableInfo.get("MODEL"), ifFont), Color.WHITE,ifBorderColor,0.5f, 4.0f);
			PdfPCell cell5 = getPdfPCell(new Phrase(headerTableInfo.get("OSTYPE"), ifFont), Color.WHITE,ifBorderColor,0.5f, 4.0f);
			PdfPCell cell6 = getPdfPCell(new Phrase(headerTableInfo.get("OSVERSION"), ifFont), Color.WHITE,ifBorderColor,0.5f, 4.0f);
			
			cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
			
			verHistoyHeaderTable.addCell(cell1);
			verHistoyHeaderTable.addCell(cell2);
			verHistoyHeaderTable.addCell(cell3);
			verHistoyHeaderTable.addCell(cell4);
			verHistoyHeaderTable.addCell(cell5);
			verHistoyHeaderTable.addCell(cell6);
			
			if(probeName != null){
				PdfPCell probeValCell = getPdfPCell(new Phrase(probeName, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				probeValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				verHistoyHeaderTable.addCell(probeValCell);
			}

			document.add(verHistoyHeaderTable);
			document.add(getDummyTable());
		}
		catch(Exception e){
			// Unlike the other builders, this one passes the failure up to the caller, wrapped in
			// a new exception.
			throw new Exception(e);
		}
	}

    /**
     * Writes one resource's two-column table of OS version and update time, then two spacer
     * tables. Each element of subTableInfo must be a HashMap; any other type fails the cast. A
     * missing key is rendered as the text "null" by String.valueOf.
     */
    private void addOsVerHistorySubTable(Document document, Vector subTableInfo) throws Exception {
        try {
            PdfPTable historyInfoTable = getPdfPTable(2, 80, 0, 0, 1);
            int[] setW = {50, 50};
            historyInfoTable.setWidths(setW);
            historyInfoTable.getDefaultCell().setBorderColor(repborder);

            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.OsVersion"), ifHeaderFont), ifHdrColor,
                    ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("webclient.report.hardware.lastupdatedtime"), ifHeaderFont), ifHdrColor,
                    ifBorderColor, 0.5f, 4f);
            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);

            historyInfoTable.addCell(hdrCell1);
            historyInfoTable.addCell(hdrCell2);

            for (Object details : subTableInfo) {
                HashMap detailsMap = (HashMap) details;

                PdfPCell cell1 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("OSVERSION")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f);
                PdfPCell cell2 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("UPDATEDTIME")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f);
                cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);

                historyInfoTable.addCell(cell1);
                historyInfoTable.addCell(cell2);
            }

            document.add(historyInfoTable);
            document.add(getDummyTable());
            document.add(getDummyTable());

        } catch (Exception e) {
            throw new Exception(e);
        }
    }
    
    /**
     * Builds the OS version history PDF from a query ordered so that rows for one resource arrive
     * together; a resource is detected as new whenever RESOURCEID differs from the previous row.
     * Any failure is logged here and not rethrown, so the caller receives a partly written
     * document.
     */
    public void getOsVersionHistoryReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            startPDFDoc(document, request, NmsUtil.GetString("ncm.report.firmwareUpgradeHistoryReport"));
            PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, false);
            document.add(infoTable);

            SelectQuery sQuery = NCMSelectQueryUtil.getOsVersionHistoryDetailsQuery();
            Criteria criteria = getResourceCriteriaFromRequest(request);
            sQuery.setCriteria(criteria);
            HashMap<String, String> latestOsVersionsMap = NCMReportsQueryUtil.getInstance().getOsVersionsForRsid(criteria);

            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery, conn);
                // -1 marks that no resource has been seen yet; it is compared with != against a
                // boxed Long, which unboxes, so it works for any id value.
                Long prevRsId = -1L;
                Vector subTableInfo = new Vector();
                // Records per resource whether anything was written under its header (history rows
                // or the no-data note), so the no-data note is added at most once per resource.
                HashMap<Long, Boolean> osVersionDetailsInfo = new HashMap<>();
                while (ds.next()) {

                    Long rsId = ds.getAsLong("RESOURCEID");
                    // A change of resource id closes the previous resource's section before the
                    // new header is written; the order matters because the sub table must appear
                    // under its own header.
                    if (!prevRsId.equals(rsId)) {
                        // Flushes the previous resource's collected history rows; cleared
                        // afterwards so they are not repeated under the next resource.
                        if(prevRsId != -1 && !subTableInfo.isEmpty()) {
                            addOsVerHistorySubTable(document,subTableInfo);
                            subTableInfo.clear();
                        }
                        // The previous resource had only rows with a null OSVERSION, so nothing
                        // went into its sub table; a single "no data" note is written in its
                        // place.
                        if(prevRsId != -1 && !osVersionDetailsInfo.getOrDefault(prevRsId, false)) {
                            osVersionDetailsInfo.put(prevRsId, true);
                            PdfPTable versionInfoTable = getPdfPTable(1, 80, 0, 0, 1);
                            int[] setW = {80};
                            versionInfoTable.setWidths(setW);
                            versionInfoTable.getDefaultCell().setBorderColor(repborder);

                            PdfPCell versionInfoCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.report.firmwareUpgradeHistory.noData"), greySmallTitleFont), Color.WHITE,
                            ifBorderColor, 0.5f, 4f);
                            versionInfoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            versionInfoTable.addCell(versionInfoCell);

                            document.add(versionInfoTable);
                            document.add(getDummyTable());
                            document.add(getDummyTable());
                            
                        }

                        String probeName = null;
                    // The probe name is looked up only on a valid installation whose server role
                    // is 1; otherwise PROBE_NAME stays null in the header map.
                    if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
                        probeName = NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId));
                    }
                    HashMap<String, String> headerTableInfo = new HashMap();
                    headerTableInfo.put("ADDRESS", ds.getAsString("ADDRESS"));
                    headerTableInfo.put("RESOURCENAME", ds.getAsString("RESOURCENAME"));
                    headerTableInfo.put("SERIES", ds.getAsString("SERIES"));
                    headerTableInfo.put("MODEL", ds.getAsString("MODEL"));
                    headerTableInfo.put("OSTYPE", ds.getAsString("OSTYPE"));
                    // The latest version comes from a separate map keyed by the resource id as a
                    // string, not from this row, so the header shows the current version even when
                    // this row's OSVERSION is null.
                    String latestOsVersion = latestOsVersionsMap.get(ds.getAsString("RESOURCEID"));
                    headerTableInfo.put("OSVERSION", latestOsVersion);
                    headerTableInfo.put("PROBE_NAME", probeName);

                    addOsVerHistoryHeaderTable(document,headerTableInfo);

                    // Updated only after the header is written, so the header for each resource is
                    // emitted exactly once, on its first row.
                    prevRsId = rsId;

                    }

                    HashMap subTableMap = new HashMap();
                    String osVersion = ds.getAsString("OSVERSION");
                    // Rows without an OS version still produce the header above but add no history
                    // entry and do not mark the resource as having data.
                    if(osVersion==null) {
                        continue;
                    }
                    subTableMap.put("OSVERSION",osVersion);
                    Timestamp upTime = ds.getAsTimestamp("UPDATEDTIME");
                    // A missing timestamp is shown as "[NA]" so the row is still listed.
                    String updatedTime = upTime==null?"[NA]":NCMClientUtil.getInstance().getFormatedDateString(upTime.getTime());
                    subTableMap.put("UPDATEDTIME",updatedTime);

                    osVersionDetailsInfo.put(rsId, true);
                    subTableInfo.add(subTableMap);
                }

                // After the loop the last resource has not been closed yet, because closing only
                // happens when the next id appears. -1 here means the query returned no rows at
                // all.
                if (prevRsId == -1) {
                    String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                    document.add(getBottomTable(nodatamessage));
                }else if(!subTableInfo.isEmpty()) {
                    addOsVerHistorySubTable(document,subTableInfo);
                }else if(!osVersionDetailsInfo.getOrDefault(prevRsId, false)) {
                osVersionDetailsInfo.put(prevRsId, true);
                PdfPTable versionInfoTable = getPdfPTable(1, 80, 0, 0, 1);
                int[] setW = {80};
                versionInfoTable.setWidths(setW);
                versionInfoTable.getDefaultCell().setBorderColor(repborder);

                PdfPCell versionInfoCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.report.firmwareUpgradeHistory.noData"), greySmallTitleFont), Color.WHITE,
                ifBorderColor, 0.5f, 4f);
                versionInfoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                versionInfoTable.addCell(versionInfoCell);

                document.add(versionInfoTable);
                document.add(getDummyTable());
                document.add(getDummyTable());

                }

                // Runs only on success; when an exception happens earlier the document is not
                // ended here.
                endPDFDoc(document, request);

            } catch (Exception e) {
                throw new Exception(e);
            } finally {
                // The data set is closed before its connection, and both are closed even on
                // failure.
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "### Exception while fetching os version history report ###", e);
        }
    }
    
    /**
     * Builds an eight-column table of device credential profiles. Failures are logged and
     * swallowed.
     */
    public void getDeviceCredentialProfilesReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        try {
            
            startPDFDoc(document, request, NmsUtil.GetString("ncm.report.deviceCredentialProfilesReport"));

            Criteria criteria = getResourceCriteriaFromRequest(request);

            Vector<HashMap<String, String>> tableData = NCMReportsQueryUtil.getInstance().getDeviceCredentialProfilesData(criteria);
            // Resource names are gathered while the rows are added, so the info table can be built
            // only after the loop, even though it is placed first in the document.
            List resourceNamesList = new ArrayList();

            PdfPTable table = getPdfPTable(8, 100, 0, 0, 1);

            // The relative widths give the four name, address, profile and protocol columns twice
            // the width of the last four.
            int[] setW = {2, 2, 2, 2, 1, 1, 1, 1};
            table.setWidths(setW);

            table.getDefaultCell().setBorderColor(repborder);

            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Profile_Name"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("opu.common.PROTOCOL_TYPE"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Serie"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Model"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell7 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.OSTypes"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell8 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.OS_Version"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);

            table.addCell(hdrCell1);
            table.addCell(hdrCell2);
            table.addCell(hdrCell3);
            table.addCell(hdrCell4);
            table.addCell(hdrCell5);
            table.addCell(hdrCell6);
            table.addCell(hdrCell7);
            table.addCell(hdrCell8);

            for (HashMap<String, String> rowData : tableData) {
                resourceNamesList.add(rowData.get("RESOURCENAME"));
                table.addCell(getPdfPCell(new Phrase(rowData.get("RESOURCENAME"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("ADDRESS"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("PROFILENAME"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("DISPLAYNAME"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("SERIES"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("MODEL"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("OSTYPE"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("OSVERSION"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
            }

            PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, resourceNamesList);
            document.add(infoTable);
            document.add(table);
            document.add(getDummyTable());

            // With an empty result the header-only table is still written, followed by the "data
            // not available" message; otherwise the bottom table gets an empty string.
            String nodatamessage = tableData.size() == 0 ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));

            endPDFDoc(document, request);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "### Exception while fetching device credential profiles report ###", e);
        }
    }

    /**
     * Builds a nine-column device credentials table in the same way; the row keys used here are
     * mixed case, unlike the upper-case keys in the profiles report. Failures are logged and
     * swallowed.
     */
    public void getDeviceCredentialsReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        try {
            startPDFDoc(document, request, NmsUtil.GetString("ncm.report.deviceCredentialsReport"));

            Criteria criteria = getResourceCriteriaFromRequest(request);
            List resourceNamesList = new ArrayList();

            Vector<HashMap<String, String>> tableData = NCMReportsQueryUtil.getInstance().getDeviceCredentialsData(criteria);

            PdfPTable table = getPdfPTable(9, 100, 0, 0, 1);

            // The nine relative widths add up to 100, so each value is a percentage of the table
            // width.
            int[] setW = {15, 15, 12, 10, 10, 8, 12, 10, 8};
            table.setWidths(setW);

            table.getDefaultCell().setBorderColor(repborder);

            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("opu.common.PROTOCOL"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.LoginName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.authenticationMode"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.prompt"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell7 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.enableUserName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell8 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.enablePasswordType"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell9 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.enablePrompt"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);

            table.addCell(hdrCell1);
            table.addCell(hdrCell2);
            table.addCell(hdrCell3);
            table.addCell(hdrCell4);
            table.addCell(hdrCell5);
            table.addCell(hdrCell6);
            table.addCell(hdrCell7);
            table.addCell(hdrCell8);
            table.addCell(hdrCell9);

            for (HashMap<String, String> rowData : tableData) {
                resourceNamesList.add(rowData.get("RESOURCENAME"));
                table.addCell(getPdfPCell(new Phrase(rowData.get("RESOURCENAME"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("ADDRESS"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("DISPLAYNAME"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("LoginName"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("AuthMode"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("Prompt"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("EnableUserName"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("EnablePasswordType"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("EnablePrompt"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
            }

            // Built after the rows for the same reason as in the profiles report: it needs the
            // collected resource names.
            PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, resourceNamesList);
            document.add(infoTable);
            document.add(table);
            document.add(getDummyTable());

            String nodatamessage = tableData.size() == 0 ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));

            endPDFDoc(document, request);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "### Exception while fetching device credentials report ###", e);
        }
    }
}
