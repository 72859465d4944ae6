package com.me.opmanager.server.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import com.adventnet.db.api.RelationalAPI;

/**
 * Loads dump files (one row per line, columns split by COLUMN_SEPERATOR) into a table, in one
 * transaction: either every row goes in or none does.
 */
public class DBDumpUtil
{
	public static final String COLUMN_SEPERATOR = "|";//No I18N
	public static final String ROW_SEPERATOR = "\n";//No I18N

	private static final Logger LOGGER = Logger.getLogger("DBDumpUtil");//No I18N
	private static final Pattern TABLE_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");//No I18N
	private static DBDumpUtil dumpUtil = null;

	private DBDumpUtil()
	{
	}

	public static synchronized DBDumpUtil getInstance()
	{
		if (dumpUtil == null)
		{
			dumpUtil = new DBDumpUtil();
		}
		return dumpUtil;
	}

	/**
	 * Loads the file into the table. Columns of a line fill the given columns in order, or when
	 * columns is null the table's columns in their order. A value "null" or "" is stored as NULL.
	 * When skipHeader is true the first line is left out. On failure the reason is written to
	 * errFileName under server.home/logs and false is returned.
	 */
	public boolean loadDataFromFile(String fileName, String tableName, String columnSeparator, String[] columns, String rowSeparator, String errFileName, boolean skipHeader)
	{
		if (!TABLE_NAME.matcher(tableName).matches())
		{
			writeError(errFileName, "Invalid table name " + tableName);//No I18N
			return false;
		}
		String colSplit = Pattern.quote(columnSeparator == null ? COLUMN_SEPERATOR : columnSeparator);
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			List<String> names = new ArrayList<String>();
			List<Integer> types = new ArrayList<Integer>();
			try (Statement st = con.createStatement())
			{
				ResultSetMetaData md = st.executeQuery("SELECT * FROM " + tableName + " WHERE 1=0").getMetaData();//No I18N
				for (int i = 1; i <= md.getColumnCount(); i++)
				{
					names.add(md.getColumnName(i));
					types.add(md.getColumnType(i));
				}
			}
			List<Integer> order = new ArrayList<Integer>();
			if (columns == null)
			{
				for (int i = 0; i < names.size(); i++)
				{
					order.add(i);
				}
			}
			else
			{
				for (String col : columns)
				{
					int idx = indexOf(names, col);
					if (idx < 0)
					{
						writeError(errFileName, "No column " + col + " in " + tableName);//No I18N
						return false;
					}
					order.add(idx);
				}
			}
			StringBuilder sql = new StringBuilder("INSERT INTO " + tableName + " (");//No I18N
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < order.size(); i++)
			{
				sql.append(i == 0 ? "" : ", ").append(names.get(order.get(i)));//No I18N
				marks.append(i == 0 ? "?" : ", ?");//No I18N
			}
			sql.append(") VALUES (").append(marks).append(")");//No I18N

			String content = readFile(fileName);
			String[] lines = content.split(Pattern.quote(rowSeparator == null ? ROW_SEPERATOR : rowSeparator));
			boolean autoCommit = con.getAutoCommit();
			con.setAutoCommit(false);
			int lineNo = 0;
			try (PreparedStatement ps = con.prepareStatement(sql.toString()))
			{
				for (String line : lines)
				{
					lineNo++;
					if ((skipHeader && lineNo == 1) || line.trim().isEmpty())
					{
						continue;
					}
					String[] values = line.split(colSplit, -1);
					if (values.length != order.size())
					{
						throw new IllegalArgumentException("Line " + lineNo + " has " + values.length + " columns, " + order.size() + " expected");//No I18N
					}
					for (int i = 0; i < values.length; i++)
					{
						String value = values[i];
						int type = types.get(order.get(i));
						if (value.equals("") || value.equals("null"))//No I18N
						{
							ps.setNull(i + 1, type);
						}
						else
						{
							ps.setObject(i + 1, value, type == Types.OTHER ? Types.VARCHAR : type);
						}
					}
					ps.addBatch();
				}
				ps.executeBatch();
				con.commit();
				return true;
			}
			catch (Exception e)
			{
				con.rollback();
				throw e;
			}
			finally
			{
				con.setAutoCommit(autoCommit);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Loading " + fileName + " into " + tableName + " failed", e);//No I18N
			writeError(errFileName, "Loading " + fileName + " into " + tableName + " failed: " + e);//No I18N
			return false;
		}
	}

	public void deleteFile(String fileName)
	{
		File file = new File(fileName);
		if (file.exists() && !file.delete())
		{
			LOGGER.log(Level.WARNING, "Unable to delete " + fileName);//No I18N
		}
	}

	private static int indexOf(List<String> names, String col)
	{
		for (int i = 0; i < names.size(); i++)
		{
			if (names.get(i).equalsIgnoreCase(col))
			{
				return i;
			}
		}
		return -1;
	}

	private static String readFile(String fileName) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new FileReader(fileName)))
		{
			char[] buf = new char[8192];
			int n;
			while ((n = br.read(buf)) > 0)
			{
				sb.append(buf, 0, n);
			}
		}
		return sb.toString();
	}

	private static void writeError(String errFileName, String message)
	{
		if (errFileName == null)
		{
			return;
		}
		File dir = new File(System.getProperty("server.home", "."), "logs");//No I18N
		dir.mkdirs();
		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, new File(errFileName).getName()), true)))
		{
			pw.println(new java.util.Date() + " " + message);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Unable to write " + errFileName, e);//No I18N
		}
	}
}
