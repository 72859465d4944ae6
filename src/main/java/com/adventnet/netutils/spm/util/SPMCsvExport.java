package com.adventnet.netutils.spm.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * CSV files of the switch-port mapper: the settings that every scan carries (CSV history back-up,
 * master file, stacked-port count, ifIndex and trunk-port settings) and writing rows of text into a
 * CSV file.
 */
public class SPMCsvExport
{
	private static final Logger LOGGER = Logger.getLogger(SPMCsvExport.class.getName());

	/**
	 * The settings of a scan from SPMSettings: isBackupHistory, isBackupMarterHistory,
	 * STACKED_PORT_COUNT, isIfIndexInteface and isTrunkPortNeeded. Callers add the keys of their scan.
	 */
	public static Map getSPMBackupDetails()
	{
		Map details = new HashMap();
		details.put("isBackupHistory", Boolean.FALSE);
		details.put("isBackupMarterHistory", Boolean.FALSE);
		details.put("STACKED_PORT_COUNT", "2");
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("SPMSettings"));
			query.addSelectColumn(new Column(null, "*"));
			DataObject data = DataAccess.get(query);
			Row row = data.isEmpty() ? null : data.getFirstRow("SPMSettings");
			if (row != null)
			{
				if (row.get("BACKUP_HISTORY") != null)
				{
					details.put("isBackupHistory", Boolean.valueOf("" + row.get("BACKUP_HISTORY")));
				}
				if (row.get("BACKUP_MASTER_FILE") != null)
				{
					details.put("isBackupMarterHistory", Boolean.valueOf("" + row.get("BACKUP_MASTER_FILE")));
				}
				if (row.get("STACKED_PORT_COUNT") != null)
				{
					details.put("STACKED_PORT_COUNT", "" + row.get("STACKED_PORT_COUNT"));
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "SPMCsvExport: cannot read SPMSettings", ex);
		}
		SPMUtil.updateSwitchConfigInMap(details);
		return details;
	}

	/**
	 * Writes the lines (each already comma separated, or a List of values) into the file; false
	 * when the file cannot be written.
	 */
	public static boolean createCSVFile(List lines, String fileName)
	{
		File file = new File(fileName);
		if (file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))
		{
			for (Object line : lines)
			{
				if (line instanceof List)
				{
					StringBuilder sb = new StringBuilder();
					for (Object value : (List) line)
					{
						if (sb.length() > 0)
						{
							sb.append(',');
						}
						sb.append(quote(value));
					}
					line = sb;
				}
				out.write(String.valueOf(line));
				out.write("\r\n");
			}
			return true;
		}
		catch (IOException ex)
		{
			LOGGER.log(Level.WARNING, "SPMCsvExport: cannot write " + fileName, ex);
			return false;
		}
	}

	static String quote(Object value)
	{
		String text = value == null ? "" : String.valueOf(value);
		if (text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0)
		{
			text = "\"" + text.replace("\"", "\"\"") + "\"";
		}
		return text;
	}
}
