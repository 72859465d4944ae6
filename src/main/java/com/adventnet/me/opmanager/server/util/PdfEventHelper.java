/*
 * Page event handler that draws two things each time iText finishes a page: the report title at
 * the top left and a centered "Page N" footer. Both are placed from the margins of the Document
 * given to the constructor, not the one passed to the event.
 */
package com.adventnet.me.opmanager.server.util;

import java.awt.Color;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes on every page of an exported report its title at the top and the page number at the
 * bottom.
 */
public class PdfEventHelper extends PdfPageEventHelper
{
	private final Document document;
	private final Font headerFont;
	private final Font footerFont;
	private final String title;

	public PdfEventHelper(Document document, BaseFont font, BaseFont headerFont, int headerFontStyle, String title)
	{
		this.document = document;
		this.headerFont = new Font(headerFont, 10, headerFontStyle, Color.DARK_GRAY);
		this.footerFont = new Font(font, 8, Font.NORMAL, Color.GRAY);
		// A null title becomes empty so the header Phrase always has text.
		this.title = title == null ? "" : title;
	}

	@Override
	public void onEndPage(PdfWriter writer, Document doc)
	{
		float left = document.left();
		float right = document.right();
		// The header baseline sits 15 points above the top margin and the footer 12 below the
		// bottom margin; with left 36 and right 559 the footer is centered at 297.5.
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(title, headerFont), left, document.top() + 15, 0);
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase("Page " + writer.getPageNumber(), footerFont), (left + right) / 2, document.bottom() - 12, 0);//No I18N
	}
}
