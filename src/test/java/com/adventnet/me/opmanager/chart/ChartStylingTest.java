/*
 * Exercises four chart helpers directly. CustomizedCategoryAxis is checked on a real plot and
 * graphics context, and ThemeObject by name lookup. OpManagerDrawingSupplier is checked through
 * its cycle of paints, and AvailabilityURLGenerator through its lookups in a nested map.
 */
package com.adventnet.me.opmanager.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.CategoryTick;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.text.TextLine;
import org.jfree.ui.RectangleEdge;
import org.junit.Test;

/** The chart styling: axis labels thinned to every n-th category, themes by name, series colours in turn, axis label links. */
public class ChartStylingTest {

	@Test
	public void categoryAxisLabelsOnlyEveryGapth() {
		DefaultCategoryDataset data = new DefaultCategoryDataset();
		for (int h = 0; h < 7; h++) {
			data.addValue(h, "CPU", h + ":00");
		}
		// With a gap of 3 over seven categories, only indexes 0, 3 and 6 keep their text and the
		// rest become a blank " ".
		CustomizedCategoryAxis axis = new CustomizedCategoryAxis("Hour", 3);
		// The plot is built only for its side effect of linking the axis to the dataset that
		// refreshTicks reads the categories from.
		new CategoryPlot(data, axis, new NumberAxis("%"), new BarRenderer());
		Graphics2D g2 = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
		Rectangle2D area = new Rectangle2D.Double(0, 0, 400, 300);
		AxisState state = new AxisState();

		List<String> labels = new ArrayList<>();
		for (Object t : axis.refreshTicks(g2, state, area, area, RectangleEdge.BOTTOM)) {
			labels.add(((TextLine) ((CategoryTick) t).getLabel().getLines().get(0)).getFirstTextFragment().getText());
		}
		assertEquals(List.of("0:00", " ", " ", "3:00", " ", " ", "6:00"), labels);
		// After refreshTicks the axis state's max must exceed 16.
		assertEquals(true, state.getMax() > 16);
	}

	@Test
	public void themesSeriesColoursAndLinks() {
		assertEquals(new Color(98, 135, 86), ThemeObject.getInstance("OliveGreen").fontColor);
		// An unknown theme name returns the very same CreamyBlue instance, not a copy.
		assertSame(ThemeObject.getInstance("CreamyBlue"), ThemeObject.getInstance("NoSuchTheme"));

		OpManagerDrawingSupplier paints = new OpManagerDrawingSupplier();
		Object first = paints.getNextPaint();
		// Eleven more paints after the first use up a cycle of twelve, so the thirteenth call
		// returns the first paint again.
		for (int i = 1; i < 12; i++) {
			paints.getNextPaint();
		}
		assertEquals(first, paints.getNextPaint());

		Map<String, String> day0 = new HashMap<>();
		day0.put("1", "/devices/router1");
		Map<Integer, Map<String, String>> links = new HashMap<>();
		links.put(0, day0);
		AvailabilityURLGenerator urls = new AvailabilityURLGenerator(links);
		// The outer key is the third argument (category 0) and the inner key is the second
		// argument as text ("1"); series 0 or category 1 find no entry and return null.
		assertEquals("/devices/router1", urls.generateURL(null, 1, 0));
		assertNull(urls.generateURL(null, 0, 0));
		assertNull(urls.generateURL(null, 1, 1));
	}
}
