// Stand-in for the client library's SQL query helper (com.adventnet.mickeyclient.oputils.SQLQueryAPI):
// runs one SQL query on the program's database and returns the result as a table model.
package com.adventnet.mickeyclient.oputils;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class SQLQueryAPI {

	private SQLQueryAPI() {
	}

	/**
	 * The rows of the query, columns named by their labels. The values of params (may be null)
	 * are bound to the query's '?' marks in order.
	 */
	public static TableModel getAsTableModel(String sql, Object[] params) throws Exception {
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					ps.setObject(i + 1, params[i]);
				}
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				Vector<String> columns = new Vector<String>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					columns.add(md.getColumnLabel(i));
				}
				Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
				while (rs.next()) {
					Vector<Object> row = new Vector<Object>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.add(rs.getObject(i));
					}
					rows.add(row);
				}
				return new DefaultTableModel(rows, columns);
			}
		}
	}
}
