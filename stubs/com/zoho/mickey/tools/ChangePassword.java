// Stand-in for the server platform's database password tool (com.zoho.mickey.tools.ChangePassword): logs in
// as the user with the old password and sets the new one; true when that worked. The statement is built
// by the database itself (format with %I/%L) from the values passed as parameters.
package com.zoho.mickey.tools;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChangePassword {
	private static final Logger LOGGER = Logger.getLogger(ChangePassword.class.getName());

	private ChangePassword() {
	}

	public static boolean changePassword(DBAdapter adapter, String userName, String oldPassword, String newPassword) {
		try (Connection c = DriverManager.getConnection(RelationalAPI.getInstance().getParameter("url"), userName, oldPassword);
				PreparedStatement ps = c.prepareStatement("SELECT format('ALTER ROLE %I WITH PASSWORD %L', ?, ?)")) {
			ps.setString(1, userName);
			ps.setString(2, newPassword);
			String alter;
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				alter = rs.getString(1);
			}
			try (Statement st = c.createStatement()) {
				st.execute(alter);
			}
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Password of " + userName + " not changed", e);
			return false;
		}
	}
}
