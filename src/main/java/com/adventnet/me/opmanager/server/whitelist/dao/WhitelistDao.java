package com.adventnet.me.opmanager.server.whitelist.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The file whitelist: WhitelistedFiles holds, per file (FILENAME, FILEPATH relative to the server
 * directory), the checksum it may have (CHECKSUM), its status (STATUS: Whitelisted, ...), who put it
 * there (ADDEDBY) and when (ADDEDTIME).
 */
public class WhitelistDao
{
	/**
	 * Records the files (objects with fileName, filePath and currentChecksum) with the status, as
	 * added by addedBy; a file already listed takes the new checksum and status.
	 */
	public void addCustomFilesInDB(JSONArray files, String status, String addedBy)
	{
		String update = "UPDATE WhitelistedFiles SET CHECKSUM = ?, STATUS = ?, ADDEDBY = ?, ADDEDTIME = ? WHERE FILENAME = ? AND FILEPATH = ?"; //No I18N
		String insert = "INSERT INTO WhitelistedFiles (FILENAME, FILEPATH, CHECKSUM, STATUS, ADDEDBY, ADDEDTIME) VALUES (?, ?, ?, ?, ?, ?)"; //No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection())
		{
			for (int i = 0; i < files.length(); i++)
			{
				JSONObject file = files.getJSONObject(i);
				String name = file.getString("fileName"); //No I18N
				String path = file.optString("filePath", ""); //No I18N
				String checksum = file.optString("currentChecksum", ""); //No I18N
				long now = System.currentTimeMillis();
				int updated;
				try (PreparedStatement ps = conn.prepareStatement(update))
				{
					ps.setString(1, checksum);
					ps.setString(2, status);
					ps.setString(3, addedBy);
					ps.setLong(4, now);
					ps.setString(5, name);
					ps.setString(6, path);
					updated = ps.executeUpdate();
				}
				if (updated == 0)
				{
					try (PreparedStatement ps = conn.prepareStatement(insert))
					{
						ps.setString(1, name);
						ps.setString(2, path);
						ps.setString(3, checksum);
						ps.setString(4, status);
						ps.setString(5, addedBy);
						ps.setLong(6, now);
						ps.executeUpdate();
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "WhitelistDao : cannot add the files to the whitelist", e); //No I18N
		}
	}
}
