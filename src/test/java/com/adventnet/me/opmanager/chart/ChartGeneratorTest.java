package com.adventnet.me.opmanager.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

/**
 * The disk pie chart is saved as a 140x118 PNG, and its image map, whose used and free slices link to the monitor's dial details, is
 * written to the page.
 */
public class ChartGeneratorTest {

	private File png;

	@After
	public void cleanUp() {
		if (png != null) {
			png.delete();
		}
	}

	@Test
	public void pieChartImageAndMap() throws Exception {
		Properties chartProp = new Properties();
		chartProp.setProperty("pollKey", "sf5-poll-7");
		StringWriter page = new StringWriter();
		String name = ChartGenerator.createPieChart("sf5-server", "72.5", chartProp, "admin", null, null, new PrintWriter(page));
		assertNotNull(name);
		png = new File(System.getProperty("java.io.tmpdir"), name);
		BufferedImage image = ImageIO.read(png);
		assertEquals("140x118", image.getWidth() + "x" + image.getHeight());
		String map = page.toString();
		assertTrue(map, map.toLowerCase().contains("<map name=\"" + name.toLowerCase() + "\"") && map.contains("Disk Used (%)  = 72.5")
				&& map.contains("Free Space (%)  = 27.5") && map.contains("href=\"javascript:showDialDetails('sf5-poll-7','sf5-server');\""));
	}

	/** An area chart of two monitors, one of which has no values in the period, is drawn with the other one. */
	@Test
	public void areaChartSkipsAMonitorWithoutValues() throws Exception {
		long start = System.currentTimeMillis() - 3600000;
		Vector<Properties> data = new Vector<>();
		for (Double[] values : new Double[][] {{}, {10.0, 20.0}}) {
			Properties series = new Properties();
			series.put("Values", values);
			series.put("Times", new Double[] {(double) start, start + 1800000.0});
			series.setProperty("YAXISTEXT", "%");
			series.setProperty("seriesName", values.length == 0 ? "Memory" : "CPU");
			data.add(series);
		}
		Hashtable<String, Object> props = new Hashtable<>();
		props.put("Width", "400");
		props.put("Height", "300");
		props.put("start", String.valueOf(start));
		props.put("end", String.valueOf(start + 3600000));
		String name = ChartGenerator.generateAreaChart("CPU and Memory", data, null, null, props);
		assertNotNull(name);
		png = new File(System.getProperty("java.io.tmpdir"), name);
		BufferedImage image = ImageIO.read(png);
		assertEquals("400x300", image.getWidth() + "x" + image.getHeight());
	}
}
