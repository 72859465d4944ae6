/*
 * Manages a user's saved report files in the directory given by WebClientUtilities: listing them
 * as table rows, counting them, deleting them by name, and trimming the oldest once a configured
 * limit is passed. Each query re-reads the directory through MyFilter, so results match what is on
 * disk at call time. Age order comes from sortFiles, which puts the newest file first;
 * getFirstReport takes the last entry and getLastNReports the leading ones. Sorting and searching
 * of the row vectors go through one shared MyReportsSorter and Searcher.
 */
package com.adventnet.netutils.fw;

import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilsData;
import com.adventnet.netutils.fw.util.WebClientUtilities;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MyReports
{
	private MyReportsSorter sorter;
	private Searcher searcher;
	/**
	 * Per-user report limit; the constructor replaces it with the configured REPORTS_COUNT.
	 */
	private int reportsCount = 100;
	/**
	 * Default column 3 is the modified-date entry of each row built by getSavedReports (name,
	 * size, type, date).
	 */
	private int sortIndex = 3;
	Hashtable reportProps = new Hashtable();

	private Logger logger = null;

	public MyReports()
	{
		sorter = new MyReportsSorter();
		searcher = new Searcher();
		try
		{
			// Any failure reading or parsing the setting, such as a non-numeric value, leaves the
			// limit at 100.
			reportsCount =Integer.parseInt(NetUtilsData.getInstance().getNetUtilsMap(NetUtilsData.REPORTS_COUNT));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			reportsCount=100;
		}
	}

	public int getMaxCount()
	{
		return reportsCount;
	}

	public Vector getSavedReports(String userName)
	{
			File reportsDir = WebClientUtilities.getReportsDir(userName);
			File[] reports = reportsDir.listFiles(new MyFilter(false,""));
			Vector result = new Vector();
			Vector row = new Vector();
			for(int i=0; i<reports.length; i++)
			{
				row = new Vector();
				row.add(reports[i].getName());
				row.add(getInKB(reports[i].length()));
				row.add(getFileType(reports[i].getName()));
				row.add(""+CommonUtil.formatDate(new Date(reports[i].lastModified()),"yyyy-MM-dd,HH:mm:ss.S"));
				result.add(row);
			}
			return result;
	}

	public int getReportsCount(String userName)
	{
		File reportsDir = WebClientUtilities.getReportsDir(userName);
		File[] reports = reportsDir.listFiles(new MyFilter(false,""));
		return reports.length;
	}

	public void deleteReport(String userName, String reportNames)
	{
			File reportsDir = WebClientUtilities.getReportsDir(userName);
			File[] reports;
			// Names arrive comma-separated: "a.pdf,b.html" yields two tokens, handled in turn.
			StringTokenizer names=new StringTokenizer(reportNames,",");
			while(names.hasMoreTokens())
			{
				String reportName=names.nextToken();
				// Prefix match: every entry whose name starts with the token is deleted, so "r1"
				// selects both r1.pdf and r1.html.
				reports = reportsDir.listFiles(new MyFilter(true,reportName));
				for(int i=0; i<reports.length; i++)
				{
					if(reports[i] != null && reports[i].exists() && reports[i].canRead())
					{
						reports[i].delete();
					}
				}
			}
			log("Framework : MyReports : deleteReport() : Delete Report Successfully done.");
	}

	public void cleanUpReports(String userName)
	{
		// Removes at most one report per call, and only when the count is strictly above the
		// limit: with a limit of 100, the 101st file triggers one deletion.
		if(getReportsCount(userName) > reportsCount)
		{
			String firstRep = getFirstReport(userName);
			if(firstRep !=null)
			  deleteReport(userName,firstRep);
		}
		log("Framework : MyReports : cleanUpReports() : Cleaning Up Reports Successfully done.");
	}

	public String getFirstReport(String userName)
	{
		File reportsDir = WebClientUtilities.getReportsDir(userName);
		File[] reports = reportsDir.listFiles(new MyFilter(false,""));
		if(reports.length<=0)
		{
			return null;
		}
		else
		{
			sortFiles(reports);
		}
		log("Framework : MyReports : getFirstReport() : Get First Report Successfully done.");
		// After sortFiles the newest file comes first, so the last element is the oldest report.
		return reports[reports.length-1].getName();
	}

	public String[] getLastNReports(String userName,int n)
	{
		File reportsDir = WebClientUtilities.getReportsDir(userName);
		File[] reports = reportsDir.listFiles(new MyFilter(false,""));
		if(reports.length<=0)
		{
			return null;
		}
		// n is capped at the number of files, so asking for 10 with 4 present returns 4 names.
		if(reports.length < n)
		{
			n = reports.length;
		}
		sortFiles(reports);
		String[] lastNReports = new String[n];
		for(int i=0; i<n; i++)
		{
			lastNReports[i] = reports[i].getName();
		}
		return lastNReports;
	}

	private void sortFiles(File[] reports)
	{
		int i = reports.length;
		// Bubble sort: each pass moves the oldest remaining file to index i, leaving the array in
		// descending lastModified order.
		while (--i >= 0)
		{
			for (int j = 0; j < i; j++)
			{
				if (reports[j].lastModified() < reports[j+1].lastModified())
				{
					File temp = reports[j];
					reports[j] = reports[j+1];
					reports[j+1] = temp;
				}
			}
		}
	}


	class MyFilter implements FileFilter
	{
		boolean forDel=false;
		String fileName="";
		public MyFilter(boolean forDel,String fileName)
		{
			this.forDel=forDel;
			this.fileName=fileName;
		}
		public boolean accept(File file)
		{
			String name = file.getName();
			if(forDel)
			{
				if(name.startsWith(fileName))
					return true;
				return false;
			}
			else
			{
				// Only regular files whose names end in pdf, html or xls count as reports; only
				// the ending is checked, with no dot required.
				if(file.isFile() && (name.endsWith("pdf") || name.endsWith("html") || name.endsWith("xls")))
					return true;
				return false;
			}
		}
	}

	// Sort and Search Functionalities for a Vector

	private Double getInKB(long size)
	{
		// Uses 1000 bytes per KB: 1536 bytes gives 1.536, which CommonUtil.roundDouble rounds to
		// two places.
		return new Double(CommonUtil.roundDouble(size/1000.0,2));
	}

	private String getFileType(String name)
	{
		// Text after the last dot: "r.pdf" gives "pdf"; with no dot, lastIndexOf returns -1, so
		// the whole name comes back.
		return name.substring(name.lastIndexOf(".")+1,name.length());
	}

	public synchronized void sort(Vector reports,int columnIndex,boolean toggleSort)
	{
		// Synchronized because the single shared sorter keeps the vector between setDataVector and
		// sortByColumn; an empty vector or a negative column is ignored.
		int size=reports.size();
		if(size == 0 || columnIndex<0) return;
		sorter.setDataVector(reports);
		sorter.sortByColumn(columnIndex, toggleSort);
	}

	public Vector search(Vector reports,String searchString)
	{
		searcher.setSearch(reports,searchString);
		return searcher.getSearchVector();
	}
	public void setSortIndex(int index)
	{
		sortIndex = index;
	}
	public int getSortIndex()
	{
		return sortIndex;
	}

		private Logger getLogger()
		{
				if(logger==null)
				{
						NetUtilsLogManager.getInstance();
						logger = NetUtilsLogManager.getNetUtilsLogger("framework_client");
				}
				return logger;
		}

		private void log(String msg)
		{
				getLogger().log(Level.INFO,msg);
		}

}
