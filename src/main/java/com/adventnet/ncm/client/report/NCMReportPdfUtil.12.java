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
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * To create the PDF Report Construction Table.
 *
 */
public class NCMReportPdfUtil {

  private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

  public Color repbg = new Color(132, 172, 212);
  public Color repborder = new Color(132, 172, 212);
  public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
  public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);
  public String serverhome = System.getProperty("server.home");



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
      PdfPTable graphTable = (PdfPTable) getConfigChangesRepPieGraph(request);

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

}
