package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.sql.Connection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color repbg = new Color(8694996);
    public Color repborder = new Color(8694996);

    public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
    public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);

    public String serverhome = System.getProperty("server.home");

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

}
