/*
 * Paints a CompTitledBorder into a 200 x 100 image filled with green, then samples pixels: blue
 * from the line border near the bottom, white from the panel's background at the title component's
 * rectangle, and green in the inside, which stays unpainted. A second test paints a border built
 * without a title component.
 */
package com.adventnet.snmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import org.junit.Test;

public class CompTitledBorderTest {

	@Test
	public void borderIsDrawnUnderAComponentTitleWithRoomForIt() {
		JCheckBox title = new JCheckBox("Use v3");
		CompTitledBorder b = new CompTitledBorder(new LineBorder(Color.BLUE), title);
		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);
		int titleHeight = title.getPreferredSize().height;
		// The top inset must leave room for the whole title component.
		assertTrue(b.getBorderInsets(panel).top >= titleHeight);

		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.GREEN);
		g.fillRect(0, 0, 200, 100);
		b.paintBorder(panel, g, 0, 0, 200, 100);
		g.dispose();
		// The middle column near the bottom edge must carry the line border's blue.
		assertEquals(Color.BLUE.getRGB(), img.getRGB(100, 97));
		// getComponentRect gives where the title sits within the 200 x 100 bounds and the insets.
		Rectangle r = b.getComponentRect(new Rectangle(0, 0, 200, 100), b.getBorderInsets(panel));
		// The centre of the title's rectangle is expected to show the panel's white background.
		assertEquals(Color.WHITE.getRGB(), img.getRGB(r.x + r.width / 2, r.y + r.height / 2));
		// The point (100, 60) lies inside the border, where nothing is painted, so the green fill
		// remains.
		assertEquals(Color.GREEN.getRGB(), img.getRGB(100, 60));
	}

	@Test
	public void aBorderWithoutTitleComponentStillPaints() {
		CompTitledBorder b = new CompTitledBorder(new LineBorder(Color.BLUE));
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		b.paintBorder(new JPanel(), g, 0, 0, 200, 100);
		g.dispose();
		assertEquals(Color.BLUE.getRGB(), img.getRGB(100, 97));
	}
}
