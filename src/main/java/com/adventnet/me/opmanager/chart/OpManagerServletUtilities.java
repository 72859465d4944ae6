package com.adventnet.me.opmanager.chart;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * Saves server-side charts as PNG files for the web client: in the temporary folder (or a given
 * folder), named "chart-...png"; the files saved for a session are deleted when it ends.
 */
public class OpManagerServletUtilities
{
	static final String SESSION_ATTRIBUTE = "OpManagerChartFiles";//No I18N

	/** Deletes the charts of a session when the session ends. */
	static class ChartFiles implements HttpSessionBindingListener, Serializable
	{
		private final List<String> paths = new ArrayList<String>();

		synchronized void add(File file)
		{
			paths.add(file.getAbsolutePath());
		}

		public void valueBound(HttpSessionBindingEvent event)
		{
		}

		public synchronized void valueUnbound(HttpSessionBindingEvent event)
		{
			for (String path : paths)
			{
				new File(path).delete();
			}
			paths.clear();
		}
	}

	public static String saveChartAsPNG(JFreeChart chart, int width, int height, ChartRenderingInfo info, HttpSession session) throws IOException
	{
		return saveChartAsPNG(chart, width, height, info, session, null);
	}

	/** Saves the chart and returns the file's name (without the folder). */
	public static String saveChartAsPNG(JFreeChart chart, int width, int height, ChartRenderingInfo info, HttpSession session, String destDir) throws IOException
	{
		File dir = new File(destDir != null ? destDir : System.getProperty("java.io.tmpdir"));//No I18N
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			throw new IOException("Cannot create the chart folder " + dir);//No I18N
		}
		File file = File.createTempFile("chart-", ".png", dir);//No I18N
		ChartUtilities.saveChartAsPNG(file, chart, width, height, info);
		if (session != null && destDir == null)
		{
			ChartFiles files;
			synchronized (session)
			{
				files = (ChartFiles) session.getAttribute(SESSION_ATTRIBUTE);
				if (files == null)
				{
					files = new ChartFiles();
					session.setAttribute(SESSION_ATTRIBUTE, files);
				}
			}
			files.add(file);
		}
		return file.getName();
	}
}
