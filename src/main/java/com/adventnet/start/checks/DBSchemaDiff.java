package com.adventnet.start.checks;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.db.api.RelationalAPI;

/**
 * Compares the tables of the schema file (conf/schema.sql on the class path) with those of the
 * database at the start, and writes the missing ones to the start-up log.
 */
public class DBSchemaDiff
{
	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");//No I18N
	private static final Pattern CREATE_TABLE = Pattern.compile("(?i)CREATE\\s+TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?\"?(\\w+)\"?");//No I18N

	/** The tables of the schema file that the database lacks; empty when it has them all. */
	public static List<String> validate()
	{
		List<String> missing = new ArrayList<String>();
		try (InputStream in = DBSchemaDiff.class.getClassLoader().getResourceAsStream("conf/" + RelationalAPI.SCHEMA_FILE))//No I18N
		{
			if (in == null)
			{
				LOGGER.log(Level.INFO, "DBSchemaDiff :: no schema file on the class path, nothing compared");//No I18N
				return missing;
			}
			Matcher m = CREATE_TABLE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			TreeSet<String> present = new TreeSet<String>();
			try (Connection con = RelationalAPI.getInstance().getConnection(); ResultSet rs = con.getMetaData().getTables(null, null, "%", new String[] {"TABLE"}))//No I18N
			{
				while (rs.next())
				{
					present.add(rs.getString("TABLE_NAME").toLowerCase(Locale.ROOT));//No I18N
				}
			}
			while (m.find())
			{
				if (!present.contains(m.group(1).toLowerCase(Locale.ROOT)))
				{
					missing.add(m.group(1));
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "DBSchemaDiff :: cannot compare the schema", e);//No I18N
			return missing;
		}
		if (missing.isEmpty())
		{
			LOGGER.log(Level.INFO, "DBSchemaDiff :: the database has every table of the schema file");//No I18N
		}
		else
		{
			LOGGER.log(Level.WARNING, "DBSchemaDiff :: tables of the schema file missing in the database : {0}", missing);//No I18N
			StartupLogUtil.getInstance().writeStartupAction("DBSchemaDiff :: missing tables " + missing);//No I18N
		}
		return missing;
	}
}
