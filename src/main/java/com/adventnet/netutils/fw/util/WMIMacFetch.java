/*
 * Runs each fixed WQL query in QUERIES as a separate external client process against the host and
 * parses its pipe-separated output into rows keyed by the mapped names. Only queries that return
 * rows get a result entry. One temporary credentials file is created per call, shared by all six
 * runs and deleted in finally whatever happens.
 */
package com.adventnet.netutils.fw.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * System details of a Windows host read over WMI with the "wmic" command-line client (its path
 * in the system property netutils.wmic, "wmic" by default), the credentials passed in a private
 * authentication file. Keys of the result: "1" network adapters (MAC_ADDRESS), "2" operating
 * system (OPERATING_SYSTEM, VISIBLE_MEMORY, SERIAL_NUMBER), "3" processors (PROCESSOR_NAME),
 * "4" disks (HARD_DISK_SIZE), "5" computer (COMP_MANUFACTURER), "6" OS key (OS_CD_KEY, the
 * product id of the OS). Empty when the client is missing or the host does not answer.
 */
public class WMIMacFetch
{
	private static final Logger LOGGER = Logger.getLogger(WMIMacFetch.class.getName());

	/**
	 * Each entry holds the result key, the WQL text, then "WmiProperty=KEY" pairs; parse reads the
	 * pairs from index 2 on, so another property needs only another pair.
	 */
	private static final String[][] QUERIES = {
		{"1", "SELECT MACAddress FROM Win32_NetworkAdapterConfiguration WHERE IPEnabled = TRUE", "MACAddress=MAC_ADDRESS"},
		{"2", "SELECT Caption, TotalVisibleMemorySize, SerialNumber FROM Win32_OperatingSystem", "Caption=OPERATING_SYSTEM", "TotalVisibleMemorySize=VISIBLE_MEMORY", "SerialNumber=SERIAL_NUMBER"},
		{"3", "SELECT Name FROM Win32_Processor", "Name=PROCESSOR_NAME"},
		{"4", "SELECT Size FROM Win32_DiskDrive", "Size=HARD_DISK_SIZE"},
		{"5", "SELECT Manufacturer FROM Win32_ComputerSystem", "Manufacturer=COMP_MANUFACTURER"},
		{"6", "SELECT SerialNumber FROM Win32_OperatingSystem", "SerialNumber=OS_CD_KEY"}};

	public Map<String, List<Map<String, String>>> getSystemInfoHashMap(String ipAddress, String domainName, String userName, String password) throws IOException
	{
		Map<String, List<Map<String, String>>> result = new HashMap<String, List<Map<String, String>>>();
		File auth = File.createTempFile("wmi", ".auth");
		try
		{
			// Permissions are restricted before the credentials are written, so the file never
			// holds them while readable by others; on a file system without POSIX attributes this
			// throws UnsupportedOperationException out of the method, though finally still deletes
			// the file.
			Files.setPosixFilePermissions(auth.toPath(), PosixFilePermissions.fromString("rw-------"));
			Files.write(auth.toPath(), ("username=" + userName + "\npassword=" + password + "\ndomain=" + (domainName == null ? "" : domainName) + "\n").getBytes(StandardCharsets.UTF_8));
			for (String[] query : QUERIES)
			{
				List<Map<String, String>> rows = run(ipAddress, auth, query);
				if (!rows.isEmpty())
				{
					result.put(query[0], rows);
				}
			}
		}
		finally
		{
			auth.delete();
		}
		return result;
	}

	private static List<Map<String, String>> run(String host, File auth, String[] query)
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String wmic = System.getProperty("netutils.wmic", "wmic");
		// Each argument is a separate list element, so no shell splits or interprets the host or
		// the query text.
		ProcessBuilder pb = new ProcessBuilder(wmic, "-A", auth.getPath(), "//" + host, query[1]);
		pb.redirectErrorStream(true);
		try
		{
			Process process = pb.start();
			// Destroys the client after 30 seconds so the readLine loop below reaches end of
			// stream even if the client hangs; as a daemon it never keeps the JVM alive.
			Thread watchdog = new Thread(() -> {
				try
				{
					if (!process.waitFor(30, TimeUnit.SECONDS))
					{
						process.destroy();
					}
				}
				catch (InterruptedException ignored)
				{
				}
			});
			watchdog.setDaemon(true);
			watchdog.start();
			List<String> lines = new ArrayList<String>();
			// The merged stdout and stderr are drained completely before waiting, so the child
			// cannot block on a full pipe.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					lines.add(line);
				}
			}
			// A nonzero exit, including a client killed by the watchdog, yields no rows even when
			// partial output was read.
			if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0)
			{
				process.destroy();
				return rows;
			}
			rows.addAll(parse(lines, query));
		}
		catch (IOException ex)
		{
			LOGGER.log(Level.INFO, "WMIMacFetch: wmic not run for {0}: {1}", new Object[] {host, ex.getMessage()});
		}
		catch (InterruptedException ex)
		{
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
		return rows;
	}

	/** The wmic output: "CLASS: name", a header line of property names, then rows, "|" separated. */
	static List<Map<String, String>> parse(List<String> lines, String[] query)
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] header = null;
		for (String line : lines)
		{
			if (line.startsWith("CLASS:") || line.trim().isEmpty())
			{
				continue;
			}
			// Limit -1 keeps trailing empty cells aligned with the header; "a||" gives three
			// cells.
			String[] cells = line.split("\\|", -1);
			if (header == null)
			{
				header = cells;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 2; i < query.length; i++)
			{
				String[] mapping = query[i].split("=");
				for (int c = 0; c < header.length && c < cells.length; c++)
				{
					// Header names match case-insensitively; header
					// "Caption|TotalVisibleMemorySize|SerialNumber" with row "A|1024|S1" gives
					// {OPERATING_SYSTEM=A, VISIBLE_MEMORY=1024, SERIAL_NUMBER=S1}.
					if (header[c].trim().equalsIgnoreCase(mapping[0]))
					{
						row.put(mapping[1], cells[c].trim());
					}
				}
			}
			// Lines whose columns match no mapped property are dropped.
			if (!row.isEmpty())
			{
				rows.add(row);
			}
		}
		return rows;
	}
}
