/*
 * Runs one background thread that takes report export tasks from a priority queue and hands each
 * to a report builder exporter, an advanced report scheduler or an advanced report exporter.
 * Callers get the shared instance through getInstance and submit work with addToLazyQueue, which
 * caps how many manual exports may wait at once. The constructor also reads
 * AdvancedReport.properties into advancedReportProps and the static fetch and row limits, keeping
 * the built-in defaults when the file cannot be read.
 */
package com.calvodex.opmanager.server.lazyloading;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportExportHelper;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportExporter;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportScheduler;
import com.calvodex.opmanager.server.reportbuilder.ReportBuilderExporter;

import java.io.FileInputStream;
import java.util.Comparator;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportLazyLoading 
{

	public Properties advancedReportProps = null;
	private ExportThread exportThread = null;
	private BlockingQueue<ReportLazyLoadingTask> exportQueue = null;
	private static ReportLazyLoading rll = null;
	private AtomicInteger manualExportCount = null;
	private int maxConcurrentExport = 10;
	public static int fetchsize  = 1000;
	public static int maxFetchRows  = 50000;
	public static int tempPDFMaxRowCount=1000;

	private ReportLazyLoading()
	{
		try
		{
			manualExportCount = new AtomicInteger(0);
			// Tasks leave the queue in the order given by their compareTo, not in arrival order;
			// 11 is only the starting capacity, and the queue grows as needed.
			exportQueue = new PriorityBlockingQueue<ReportLazyLoadingTask>(11, new LazyLoadingObjectComparator());
			exportThread = new ExportThread();
			// The worker starts before the properties are read, so it runs even if loading them
			// fails below.
			new Thread(exportThread, "REPORTS_LAZYLOADING").start(); //No I18N
			advancedReportProps = new Properties();
			FileInputStream propsStream = new FileInputStream(FileConstants.CONF_DIR + "AdvancedReport.properties");
			try
			{
				advancedReportProps.load(propsStream);
			}
			finally
			{
				propsStream.close();
			}
			// Each value is parsed in turn; a non-numeric entry throws, and the catch leaves that
			// field and every later one at its default.
			maxConcurrentExport = Integer.parseInt(advancedReportProps.getProperty("maxConcurrentExport","10")); //No I18N
			fetchsize = Integer.parseInt(advancedReportProps.getProperty("fetchSize","1000")); //No I18N
                        maxFetchRows = Integer.parseInt(advancedReportProps.getProperty("maxFetchRows","50000")); //No I18N
                        tempPDFMaxRowCount = Integer.parseInt(advancedReportProps.getProperty("tempPDFMaxRowCount","1000")); //No I18N
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static synchronized ReportLazyLoading getInstance()
	{
		// Lazy creation under the class lock, so only one instance and worker are built.
		if (rll == null)
		{
			rll = new ReportLazyLoading();
		}

		return rll;
	}

	public synchronized boolean addToLazyQueue(ReportLazyLoadingTask rllo)
	{
		if (!rllo.isSchedule())
		{
			// Only manual exports count against maxConcurrentExport; scheduled tasks are always
			// queued. The check and the increment run together under the instance lock.
			if (manualExportCount.get() >= maxConcurrentExport)
			{
				OpManagerLogger.printLog(1,"Maximum concurrent export limit reached please wait before exporting"); //No I18N
				// With the default limit of 10, an eleventh manual task while ten are still
				// waiting in the queue is refused here, and the caller gets false.
				return false;
			}
			else
			{
				manualExportCount.getAndIncrement();
			}
		}

		exportQueue.add(rllo);
		return true;
	}

	private class ExportThread implements Runnable
	{
		public void run()
		{
			while (true)
			{
				try
				{
					// take blocks until a task is available, so the loop idles without spinning;
					// an exception from one task is logged below and the loop goes on to the next.
					ReportLazyLoadingTask rllo = exportQueue.take();	
					AdvancedReportExportHelper helper = null;

					if(rllo.isSchedule())
					{
						// A reportType key sends the task to ReportBuilderExporter when its value
						// is ReportBuilder, and continue then skips the advanced report path,
						// which runs only for tasks without that key.
						if(rllo.additionalData != null && rllo.additionalData.containsKey("reportType"))
						{
							if(rllo.additionalData.get("reportType").toString().equals("ReportBuilder"))
							{	
								ReportBuilderExporter rx = new ReportBuilderExporter(rllo);
								rx.initReportBuilderExport();
							}
							continue;
						}
						helper = new AdvancedReportScheduler(rllo);
						helper.scheduleAdvancedReport();
					}
					else
					{
						// a manual export frees its slot once it is taken off the queue
						manualExportCount.getAndDecrement();	
						if(rllo.additionalData != null && rllo.additionalData.containsKey("reportType"))
						{
							if(rllo.additionalData.get("reportType").toString().equals("ReportBuilder"))
							{	
								ReportBuilderExporter rx = new ReportBuilderExporter(rllo);
								rx.initReportBuilderExport();
							}
							continue;
						}
						helper = new AdvancedReportExporter(rllo);
						helper.exportAdvancedReport();
					}
				}
				catch (Exception e)
				{
						OpManagerLogger.printErr(1,"Exception while triggering task.", e);
				}
			}
		}
	}
	

	private class LazyLoadingObjectComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			if (o1 instanceof ReportLazyLoadingTask && o2 instanceof ReportLazyLoadingTask)
			{
				return ((ReportLazyLoadingTask) o1).compareTo((ReportLazyLoadingTask) o2);
			}

			// Objects that are not tasks compare as equal, so the queue gives them no defined
			// order.
			return 0;
		}
	}
}
