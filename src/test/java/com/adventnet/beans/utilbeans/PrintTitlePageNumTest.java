/*
 * Prints a page into a white image and checks by pixel colour that the header and footer bands are
 * drawn. It also checks that the header band stays blank without a title. The page format reports
 * 36 points less imageable height than a default landscape format, which is the room kept for the
 * bands.
 */
package com.adventnet.beans.utilbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import org.junit.Test;

public class PrintTitlePageNumTest {

	private static BufferedImage print(String title) {
		PrintTitlePageNum p = new PrintTitlePageNum();
		p.setTitle(title);
		p.setPages(3, 2);
		// The image is the full page size, so the offsets checked below are page coordinates.
		BufferedImage img = new BufferedImage((int) p.getWidth(), (int) p.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		assertEquals(Printable.PAGE_EXISTS, p.print(g, p, 5));
		g.dispose();
		return img;
	}

	/**
	 * True if any pixel in the half-open rectangle from x0,y0 to x1,y1 differs from white, the
	 * colour filled in before printing.
	 */
	private static boolean inked(BufferedImage img, int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (img.getRGB(x, y) != Color.WHITE.getRGB()) return true;
		return false;
	}

	@Test
	public void headerAndFooterBandsAreReservedAndDrawn() {
		PrintTitlePageNum p = new PrintTitlePageNum();
		assertEquals(p.getImageableHeight() + 36, new java.awt.print.PageFormat() {
			{
				setOrientation(LANDSCAPE);
			}
		}.getImageableHeight(), 0.001);
		BufferedImage titled = print("Interfaces");
		int left = 72, top = 72;
		assertTrue(inked(titled, left, top - 10, left + 60, top + 8));
		// The footer is searched in the 18 points just above top + 468. The 14 points above that
		// band must stay blank.
		assertTrue(inked(titled, 340, top + 468 - 18, 450, top + 468));
		assertFalse(inked(titled, 340, top + 468 - 18 - 14, 450, top + 468 - 18));
		// With a null title, the header band stays white.
		assertFalse(inked(print(null), left, top - 10, left + 60, top + 8));
	}
}
