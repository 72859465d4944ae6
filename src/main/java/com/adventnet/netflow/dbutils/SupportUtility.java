/*
 * Runs a list of titled SQL queries and writes their results as plain text into one file under
 * support/debug. Both this class's own sections and DBInfo's go through write. All queries share
 * one connection, and each result becomes a tab-separated header line followed by one line per
 * row. A query that fails marks only its own section, and the rest are still written.
 */
package com.adventnet.netflow.dbutils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the flow module's support information (support/debug/NFA_Support.log): the flow
 * exporters and their interface counts, the sensors and the module's settings, for the support
 * information file.
 */
public class SupportUtility
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	/**
	 * Each entry is a title followed by a query, and they are written in this order.
	 */
	static final String[][] SECTIONS = {
		{"Flow exporters", "select r.ROUTER_ID, r.ROUTER_IP, r.ROUTER_DISPLAYNAME, r.FLOW_TYPE, count(i.INTERFACE_ID) as INTERFACES from NetFlow_Router r left join NetFlow_Interface i on i.ROUTER_ID = r.ROUTER_ID group by r.ROUTER_ID, r.ROUTER_IP, r.ROUTER_DISPLAYNAME, r.FLOW_TYPE order by r.ROUTER_ID"},
		{"Sensors", "select SENSOR_ID, SENSOR_NAME, SENSOR_IP, SENSOR_TYPE, STATE, BUILD_NO, LAST_CONTACTED_TIME from NetFlow_Sensor order by SENSOR_ID"},
		{"Flow settings", "select * from NetFlow_Properties"},
		{"System settings", "select PARAMETER, PARAMVALUE from System_Properties order by PARAMETER"},
	};

	public static void callMain()
	{
		write("NFA_Support.log", SECTIONS);
	}

	/** Writes each section (a title and a query) as a table of text into support/debug/fileName. */
	static void write(String fileName, String[][] sections)
	{
		File dir = new File(FileConstants.SUPPORT_DIR + "debug");
		// Makes sure the folder exists before the PrintWriter opens the file there.
		dir.mkdirs();
		// Any file already there is overwritten, not appended to.
		try (PrintWriter out = new PrintWriter(new File(dir, fileName), "UTF-8");
			Connection con = RelationalAPI.getInstance().getConnection())
		{
			out.println("Written " + new Date());
			for (String[] section : sections)
			{
				out.println();
				out.println("== " + section[0]);
				// A failure in this one query is caught below, so the remaining sections still
				// run.
				try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(section[1]))
				{
					ResultSetMetaData md = rs.getMetaData();
					StringBuilder head = new StringBuilder();
					for (int i = 1; i <= md.getColumnCount(); i++)
					{
						head.append(i > 1 ? "\t" : "").append(md.getColumnLabel(i));
					}
					out.println(head);
					while (rs.next())
					{
						StringBuilder row = new StringBuilder();
						for (int i = 1; i <= md.getColumnCount(); i++)
						{
							// SQL NULL values are printed as the text "null".
							row.append(i > 1 ? "\t" : "").append(rs.getString(i));
						}
						out.println(row);
					}
				}
				catch (Exception e)
				{
					out.println("not readable: " + e.getMessage());
				}
			}
		}
		catch (Exception e)
		{
			// Reached when the file or the connection cannot be opened, so nothing more is
			// written.
			LOGGER.log(Level.WARNING, "could not write " + fileName, e);
		}
	}
}
