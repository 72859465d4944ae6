package com.adventnet.me.opmanager.server.script;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import com.adventnet.db.api.RelationalAPI;

import com.adventnet.me.opmanager.server.hostresource.HRDetails;

/**
 * Helpers of the script monitors: the script file written for a run, the command line that runs
 * it, and the reading of what the script printed. A script prints its message on a line
 * "Message:..." and its values after a line "Data:", one "instance value" a line.
 */
public class ScriptUtil
{
	private static final String FILE_NAME_KEY = "${FileName}";//No I18N

	private static ScriptUtil instance = null;

	private final AtomicLong counter = new AtomicLong();

	private ScriptUtil()
	{
	}

	public static synchronized ScriptUtil getInstance()
	{
		if (instance == null)
		{
			instance = new ScriptUtil();
		}
		return instance;
	}

	/** Whether the device has CLI (telnet or SSH) credentials to run scripts with: a login name. */
	public boolean hasRemoteExecSupport(HRDetails hrDetails)
	{
		return hrDetails != null && hrDetails.getUserName() != null && !"".equals(hrDetails.getUserName().trim());
	}

	/**
	 * The extension written after ${FileName} in the command line ("cscript ${FileName}.vbs" gives
	 * ".vbs"); empty when there is none.
	 */
	public String getFileExtension(String cmdLine)
	{
		if (cmdLine == null)
		{
			return "";
		}
		int i = cmdLine.indexOf(FILE_NAME_KEY);
		if (i < 0)
		{
			return "";
		}
		int start = i + FILE_NAME_KEY.length();
		int end = start;
		while (end < cmdLine.length() && !Character.isWhitespace(cmdLine.charAt(end)) && cmdLine.charAt(end) != '"' && cmdLine.charAt(end) != '\'')
		{
			end++;
		}
		String ext = cmdLine.substring(start, end);
		return ext.startsWith(".") ? ext : "";
	}

	/** A file name for one run, not used by another run. */
	public String getScriptFileName()
	{
		return "opmscript_" + System.currentTimeMillis() + "_" + counter.incrementAndGet();//No I18N
	}

	public void writeScriptToFile(String fileName, String scriptBody) throws Exception
	{
		File f = new File(fileName);
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8))
		{
			w.write(scriptBody == null ? "" : scriptBody);
		}
		f.setExecutable(true, true);
	}

	/**
	 * The command line of a device monitored through the agent: ${FileName}, ${DisplayName},
	 * ${DeviceName} and ${IPAddress} replaced (no credentials, the agent runs it locally).
	 */
	public String getCommand_Agent(String cmdLine, String fileName, String displayName, String dnsName, String ipAddress)
	{
		String cmd = cmdLine.replace(FILE_NAME_KEY, fileName);
		cmd = cmd.replace("${DisplayName}", displayName == null ? "" : displayName);//No I18N
		cmd = cmd.replace("${DeviceName}", dnsName == null ? "" : dnsName);//No I18N
		cmd = cmd.replace("${IPAddress}", ipAddress == null ? "" : ipAddress);//No I18N
		return cmd;
	}

	/**
	 * Reads the script's output into the result: the output itself, the message (the text after
	 * "Message:") and the values (each line after "Data:").
	 */
	public void getExecResult(ScriptResult result, String output)
	{
		result.setOutput(output);
		if (output == null)
		{
			return;
		}
		boolean inData = false;
		StringBuilder message = new StringBuilder();
		for (String line : output.split("\\r?\\n"))
		{
			String trimmed = line.trim();
			if (trimmed.regionMatches(true, 0, "Message:", 0, 8))//No I18N
			{
				inData = false;
				message.append(message.length() > 0 ? " " : "").append(trimmed.substring(8).trim());
			}
			else if (trimmed.regionMatches(true, 0, "Data:", 0, 5))//No I18N
			{
				inData = true;
				String rest = trimmed.substring(5).trim();
				if (rest.length() > 0)
				{
					result.setDataMap(rest);
				}
			}
			else if (inData && trimmed.length() > 0)
			{
				result.setDataMap(trimmed);
			}
		}
		result.setMessage(message.toString());
	}

	/**
	 * Adds a script monitor template sent by another server: the map holds, by table name, the
	 * column values of its rows (GRAPHDETAILS, the monitor, and SCRIPTTEMPLATE, the script); the
	 * monitor gets a new id here, which the script row takes.
	 */
	public void addTemplateFromRemote(Map templateMap) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			Properties graph = (Properties) templateMap.get("GRAPHDETAILS");//No I18N
			graph.remove("GRAPHID");//No I18N
			long graphID;
			try (PreparedStatement ps = prepare(con, "INSERT INTO GRAPHDETAILS (" + columns(graph, ", ") + ") VALUES (" + marks(graph) + ") RETURNING GRAPHID", graph))//No I18N
			{
				try (ResultSet rs = ps.executeQuery())
				{
					rs.next();
					graphID = rs.getLong(1);
				}
			}
			Properties script = (Properties) templateMap.get("SCRIPTTEMPLATE");//No I18N
			if (script != null)
			{
				script.remove("SCRIPTID");//No I18N
				script.setProperty("GRAPHID", String.valueOf(graphID));//No I18N
				try (PreparedStatement ps = prepare(con, "INSERT INTO SCRIPTTEMPLATE (" + columns(script, ", ") + ") VALUES (" + marks(script) + ")", script))//No I18N
				{
					ps.executeUpdate();
				}
			}
		}
	}

	/** Changes the script monitor template of that monitor name to the values sent. */
	public void updateTemplateFromRemote(Map templateMap) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			Properties graph = (Properties) templateMap.get("GRAPHDETAILS");//No I18N
			String graphName = graph.getProperty("GRAPHNAME");//No I18N
			graph.remove("GRAPHID");//No I18N
			graph.remove("GRAPHNAME");//No I18N
			long graphID = -1;
			try (PreparedStatement ps = con.prepareStatement("SELECT GRAPHID FROM GRAPHDETAILS WHERE GRAPHNAME = ?"))//No I18N
			{
				ps.setString(1, graphName);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						graphID = rs.getLong(1);
					}
				}
			}
			if (graphID == -1)
			{
				throw new Exception("No monitor named " + graphName);//No I18N
			}
			if (!graph.isEmpty())
			{
				try (PreparedStatement ps = prepare(con, "UPDATE GRAPHDETAILS SET " + columns(graph, " = ?, ") + " = ? WHERE GRAPHID = " + graphID, graph))//No I18N
				{
					ps.executeUpdate();
				}
			}
			Properties script = (Properties) templateMap.get("SCRIPTTEMPLATE");//No I18N
			if (script != null)
			{
				script.remove("SCRIPTID");//No I18N
				script.remove("GRAPHID");//No I18N
				if (!script.isEmpty())
				{
					try (PreparedStatement ps = prepare(con, "UPDATE SCRIPTTEMPLATE SET " + columns(script, " = ?, ") + " = ? WHERE GRAPHID = " + graphID, script))//No I18N
					{
						ps.executeUpdate();
					}
				}
			}
		}
	}

	/** Deletes the script and its monitor. */
	public void deleteTemplate(Long scriptID, Long graphID) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM SCRIPTTEMPLATE WHERE SCRIPTID = ?"))//No I18N
			{
				ps.setLong(1, scriptID);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM GRAPHDETAILS WHERE GRAPHID = ?"))//No I18N
			{
				ps.setLong(1, graphID);
				ps.executeUpdate();
			}
		}
	}

	private static List<String> names(Properties row)
	{
		List<String> names = new ArrayList<String>(row.stringPropertyNames());
		Collections.sort(names);
		for (String n : names)
		{
			if (!n.matches("[A-Za-z0-9_]+"))//No I18N
			{
				throw new IllegalArgumentException("Not a column name: " + n);//No I18N
			}
		}
		return names;
	}

	private static String columns(Properties row, String separator)
	{
		return String.join(separator, names(row));
	}

	private static String marks(Properties row)
	{
		return String.join(", ", Collections.nCopies(names(row).size(), "?"));//No I18N
	}

	/** The statement with the row's values bound in the order of its sorted column names. */
	private static PreparedStatement prepare(Connection con, String sql, Properties row) throws Exception
	{
		PreparedStatement ps = con.prepareStatement(sql);
		int i = 1;
		for (String n : names(row))
		{
			ps.setObject(i++, row.getProperty(n), java.sql.Types.OTHER);
		}
		return ps;
	}
}
