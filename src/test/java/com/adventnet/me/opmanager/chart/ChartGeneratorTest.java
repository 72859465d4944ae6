package com.adventnet.me.opmanager.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;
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
}
