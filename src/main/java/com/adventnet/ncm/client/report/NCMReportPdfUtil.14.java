package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.Criteria;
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
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color white = new Color(255, 255, 255);
    /**
     * The integer is packed as 0xRRGGBB; background and border use the same colour.
     */
    public Color repbg = new Color(8694996);
    public Color repborder = new Color(8694996);

    public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);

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
}
