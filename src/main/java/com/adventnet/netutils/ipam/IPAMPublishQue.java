/*
 * Writes one subnet's addresses to a file as a queued job. run only calls publish and logs what it
 * throws. publish reads the settings map, looks up the subnet, queries its addresses between the
 * subnet's host start and end, and streams them out as CSV or as an HTML table. The map is only
 * read here, and each job writes just the file of its own subnet.
 */
package com.adventnet.netutils.ipam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Publishes the scanned addresses of a subnet as a file after a scheduled scan: one line per
 * address of the subnet (IP address, MAC address, DNS name, status) in IPAM_PUBLISH_PATH, under
 * "LastScanData" when IPAM_PUBLISH_BACKUP_TYPE is 1 (only the last scan is kept), else under a
 * folder of the day (FOLDER_FORMAT). IPAM_PUBLISH_FILE_TYPE "html" writes a table, else CSV.
 */
public class IPAMPublishQue implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger(IPAMPublishQue.class.getName());
	/**
	 * This order sets both the header and the cells of each line. RESOURCEID and ADDRINLONG are
	 * selected as well, but they are never written.
	 */
	private static final String[] COLUMNS = {"IPADDRESS", "MACADDRESS", "DNSNAME", "STATUS"};

	private final Long netId;
	private final Hashtable publishMap;

	public IPAMPublishQue(Long netId, Hashtable publishMap)
	{
		this.netId = netId;
		this.publishMap = publishMap;
	}

	public void run()
	{
		try
		{
			publish();
		}
		catch (Exception e)
		{
			// Failures are caught here and only logged, so nothing thrown by publish leaves run.
			LOGGER.log(Level.WARNING, "Could not publish the addresses of subnet " + netId, e);
		}
	}

	/** Writes the file and returns it, or null when the subnet is gone or there is no publish path. */
	File publish() throws Exception
	{
		String root = (String) publishMap.get("IPAM_PUBLISH_PATH");
		// Without a path nothing is queried or written, and the null result tells a caller that
		// nothing was published.
		if (root == null)
		{
			return null;
		}
		DataObject subnetDO = DataAccess.get("SubNetwork", new Criteria(new Column("SubNetwork", "NETID"), netId, 0));
		Row subnet = subnetDO.getRow("SubNetwork");
		// This covers a subnet that was deleted after the job was queued.
		if (subnet == null)
		{
			return null;
		}
		// String.valueOf lets the backup type be stored as either an Integer or a String "1". A
		// missing key becomes "null", so a missing FOLDER_FORMAT gives a folder named "null".
		String folder = "1".equals(String.valueOf(publishMap.get("IPAM_PUBLISH_BACKUP_TYPE"))) ? "LastScanData" : String.valueOf(publishMap.get("FOLDER_FORMAT"));
		boolean html = "html".equalsIgnoreCase(String.valueOf(publishMap.get("IPAM_PUBLISH_FILE_TYPE")));
		File dir = new File(root, folder);
		// The return value is not checked. A directory that cannot be made shows up as the
		// exception from FileOutputStream below.
		dir.mkdirs();
		String name = subnet.get("NETWORKADDRESS") + "_" + subnet.get("SUBNETMASKADDRESS") + (html ? ".html" : ".csv");
		File file = new File(dir, name);

		SelectQuery query = new SelectQueryImpl(new Table("IPResources"));
		for (String col : COLUMNS)
		{
			query.addSelectColumn(new Column("IPResources", col));
		}
		query.addSelectColumn(new Column("IPResources", "RESOURCEID"));
		query.addSelectColumn(new Column("IPResources", "ADDRINLONG"));
		query.setCriteria(new Criteria(new Column("IPResources", "ADDRINLONG"), subnet.get("HOSTIPSTART"), 4)
				.and(new Criteria(new Column("IPResources", "ADDRINLONG"), subnet.get("HOSTIPEND"), 6)));
		query.addSortColumn(new SortColumn(new Column("IPResources", "ADDRINLONG"), true));
		Iterator rows = DataAccess.get(query).getRows("IPResources");

		// Try-with-resources flushes and closes the writer even when a row fails, so the file
		// holds the rows written up to that point.
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)))
		{
			if (html)
			{
				// The subnet name and the scan time are escaped. The header cells are fixed column
				// names and are not escaped.
				out.println("<html><body><h3>" + escape(name) + " (" + escape(String.valueOf(publishMap.get("LAST_SCAN_TIME"))) + ")</h3><table border=\"1\"><tr>");
				for (String col : COLUMNS)
				{
					out.print("<th>" + col + "</th>");
				}
				out.println("</tr>");
			}
			else
			{
				out.println(String.join(",", COLUMNS));
			}
			while (rows.hasNext())
			{
				Row row = (Row) rows.next();
				StringBuilder line = new StringBuilder(html ? "<tr>" : "");
				for (int i = 0; i < COLUMNS.length; i++)
				{
					Object value = row.get(COLUMNS[i]);
					// A null column gives an empty cell, so every line keeps four fields.
					String text = value == null ? "" : value.toString();
					if (html)
					{
						line.append("<td>").append(escape(text)).append("</td>");
					}
					else
					{
						// A comma goes before every field except the first.
						line.append(i == 0 ? "" : ",").append(csv(text));
					}
				}
				out.println(html ? line.append("</tr>") : line);
			}
			if (html)
			{
				out.println("</table></body></html>");
			}
		}
		LOGGER.log(Level.INFO, "Published the addresses of subnet {0} to {1}", new Object[]{netId, file});
		return file;
	}

	private static String csv(String text)
	{
		// A field with a comma or quote is wrapped in quotes and its quotes are doubled, for
		// example a"b,c becomes "a""b,c".
		return text.matches(".*[,\"\\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
	}

	private static String escape(String text)
	{
		// The ampersand is replaced first so the entities added after it are not escaped a second
		// time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
