package com.calvodex.opmanager.server.lazyloading;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

/**
 * Joins the PDF parts of one exported report, in the order of their index, into the report's file
 * (fullFileName, ".pdf" added when missing); the parts are deleted once joined.
 */
public class PDFMerger {
	private static final Logger LOGGER = Logger.getLogger(PDFMerger.class.getName());

	private final String reportType;
	private final String fullFileName;
	private final Map<Integer, String> parts = new TreeMap<Integer, String>();

	public PDFMerger(String reportType, String fullFileName) {
		this.reportType = reportType;
		this.fullFileName = fullFileName;
	}

	/** Adds a part; a part added again at the same index replaces the earlier one. */
	public synchronized void addSourceFileToMerge(String fileName, int index) {
		parts.put(index, fileName);
	}

	public synchronized boolean isReadyForMerge() {
		return !parts.isEmpty();
	}

	/** Writes the merged report; false when a part cannot be read or the file cannot be written. */
	public synchronized boolean mergePDF() {
		String target = fullFileName.toLowerCase().endsWith(".pdf") ? fullFileName : fullFileName + ".pdf";//No I18N
		Document document = new Document();
		try (FileOutputStream out = new FileOutputStream(target)) {
			PdfCopy copy = new PdfCopy(document, out);
			document.open();
			for (String part : parts.values()) {
				PdfReader reader = new PdfReader(part);
				for (int page = 1; page <= reader.getNumberOfPages(); page++) {
					copy.addPage(copy.getImportedPage(reader, page));
				}
				copy.freeReader(reader);
				reader.close();
			}
			document.close();
			for (String part : parts.values()) {
				new File(part).delete();
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot merge the " + reportType + " report into " + target, e);//No I18N
			return false;
		}
		parts.clear();
		return true;
	}
}
