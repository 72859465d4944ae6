package com.calvodex.opmanager.server.reportbuilder;

import java.util.Map;

import org.json.JSONObject;

import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.calvodex.opmanager.server.lazyloading.ITOMCounter;
import com.calvodex.opmanager.server.lazyloading.PDFMerger;

/**
 * Writes one part of a report-builder PDF export (a page of its graphs) on the export's PDF
 * pool: the part is handed to the merger at its index, and the export's counter is lowered when
 * the part is done, written or not.
 */
public class ReportBuilderPDFGenerator implements Runnable {
	private final Map pdfDataMap;
	private final CustomReportParams customReportParams;
	private final PDFMerger pdfMerger;
	private final ITOMCounter counter;
	private final Map addnlData;
	private int pdfIndex = 1;
	private final ReportsLogger logger = new ReportsLogger(ReportBuilderPDFGenerator.class.getName());

	public ReportBuilderPDFGenerator(Map pdfDataMap, CustomReportParams customReportParams, PDFMerger pdfMerger, ITOMCounter counter, Map addnlData) {
		this.pdfDataMap = pdfDataMap;
		this.customReportParams = customReportParams;
		this.pdfMerger = pdfMerger;
		this.counter = counter;
		this.addnlData = addnlData;
	}

	public void setPdfIndex(int pdfIndex) {
		this.pdfIndex = pdfIndex;
	}

	@Override
	public void run() {
		try {
			String part = CustomReportUtil.getInstance().generateZChart(new JSONObject(pdfDataMap), null, customReportParams, addnlData);
			if (part != null) {
				pdfMerger.addSourceFileToMerge(part, pdfIndex);
			} else {
				logger.warning("Report Builder PDF part " + pdfIndex + " not written");//No I18N
			}
		} catch (Exception e) {
			logger.warning("Report Builder PDF part " + pdfIndex + " failed : " + e.getMessage());//No I18N
			logger.throwing(e);
		} finally {
			counter.decrementCounter();
		}
	}
}
