/*
 * Renders a two-point XYSeries an hour apart with BarChart2d.createChart at 400x300, reads the PNG
 * it wrote into the temp directory, and checks the image size and that at least one pixel has the
 * first series colour. The file is deleted in a finally block so it is removed even when an
 * assertion fails.
 */
package com.adventnet.me.opmanager.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Test;

public class BarChart2dTest
{
	@Test
	public void createChartSavesPngOfRequestedSize() throws Exception
	{
		// Headless mode is set before any AWT use so the chart renders without a display.
		System.setProperty("java.awt.headless", "true");
		Date end = new Date();
		Date start = new Date(end.getTime() - 3600000L);
		XYSeries series = new XYSeries("Polls");
		series.add(start.getTime(), 2);
		series.add(end.getTime(), 5);
		String name = new BarChart2d(start, end, "Polls").createChart("Polls", "Time", "Count", null, null,
				new XYSeriesCollection(series), 400, 300, "false", "last hour", null);
		assertNotNull(name);
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		try
		{
			BufferedImage image = ImageIO.read(file);
			assertEquals(400, image.getWidth());
			assertEquals(300, image.getHeight());
			// the bars are drawn in the first series colour (141,198,63) somewhere in the plot
			boolean barFound = false;
			for (int x = 0; x < image.getWidth() && !barFound; x++)
			{
				for (int y = 0; y < image.getHeight() && !barFound; y++)
				{
					// The mask drops the alpha byte so only RGB is compared; the !barFound checks
					// stop both loops at the first match.
					barFound = (image.getRGB(x, y) & 0xFFFFFF) == 0x8DC63F;
				}
			}
			assertTrue(barFound);
		}
		finally
		{
			file.delete();
		}
	}
}
