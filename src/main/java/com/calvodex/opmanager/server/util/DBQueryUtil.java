package com.calvodex.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Short reads of query results: one number, or all rows as arrays of column values.
 */
public class DBQueryUtil {
	private static final Logger LOGGER = Logger.getLogger(DBQueryUtil.class.getName());

	private DBQueryUtil() {
	}

	/** The first column of the first row as a long; -1 when there is no row or the query fails. */
	public static long getDataAsLong(String sql) {
		try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getLong(1) : -1;
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "Query failed: " + sql, ex);
			return -1;
		}
	}

	/** The first column of the first row as an int; -1 when there is no row or the query fails. */
	public static int getDataAsInt(String sql) {
		return (int) getDataAsLong(sql);
	}

	/**
	 * Runs the prepared statement (the query text is for the log) and returns its rows as
	 * Object arrays; with columnNames the first array holds the column labels, with nullAsEmpty
	 * a SQL NULL becomes "". The caller closes the statement.
	 */
	public static List getDataAsArrays(PreparedStatement ps, String query, boolean columnNames, boolean nullAsEmpty) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try (ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			if (columnNames) {
				Object[] header = new Object[n];
				for (int i = 0; i < n; i++) {
					header[i] = md.getColumnLabel(i + 1);
				}
				rows.add(header);
			}
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					Object v = rs.getObject(i + 1);
					row[i] = v == null && nullAsEmpty ? "" : v;
				}
				rows.add(row);
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "Query failed: " + query, ex);
			throw ex;
		}
		return rows;
	}
}
