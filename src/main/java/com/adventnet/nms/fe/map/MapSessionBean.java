/*
 * Reads and writes rows of the MapSymbol table through the connection of NmsUtil.relapi, one row
 * per user, map and symbol name. The symbol's whole Properties are kept as stored text in
 * PROPERTIES, and label, objName and status are copied into columns of their own. Each method
 * returns false instead of throwing: when relapi is null, when the input has no name, or after
 * logging a failure to TOPOERR.
 */
package com.adventnet.nms.fe.map;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * The symbols of the users' maps, kept in the MapSymbol table (USERNAME, MAPNAME, NAME, LABEL,
 * OBJNAME, STATUS, PROPERTIES).
 */
public class MapSessionBean
{
	/** Adds (or replaces) a symbol, given by its properties, to a user's map. */
	public boolean addSymbol(String user, String mapName, Properties symbol)
	{
		if (NmsUtil.relapi == null || symbol == null || symbol.getProperty("name") == null)
		{
			return false;
		}
		// The insert is prepared first but bound only when the update below finds no row, so an
		// existing symbol is overwritten whole; its old properties are not kept, unlike in
		// updateSymbol.
		try (PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("INSERT INTO MapSymbol (USERNAME, MAPNAME, NAME, LABEL, OBJNAME, STATUS, PROPERTIES) VALUES (?,?,?,?,?,?,?)"))
		{
			StringWriter props = new StringWriter();
			symbol.store(props, null);
			// A missing status counts as 5; a non-numeric one throws NumberFormatException, which
			// the catch logs and turns into false.
			int status = Integer.parseInt(symbol.getProperty("status", "5"));
			try (PreparedStatement up = NmsUtil.relapi.getConnection().prepareStatement("UPDATE MapSymbol SET LABEL=?, OBJNAME=?, STATUS=?, PROPERTIES=? WHERE USERNAME=? AND MAPNAME=? AND NAME=?"))
			{
				up.setString(1, symbol.getProperty("label"));
				up.setString(2, symbol.getProperty("objName"));
				up.setInt(3, status);
				up.setString(4, props.toString());
				up.setString(5, user);
				up.setString(6, mapName);
				up.setString(7, symbol.getProperty("name"));
				// Any updated row means the symbol existed, so a second addSymbol for the same
				// user, map and name replaces the row and never reaches the insert.
				if (up.executeUpdate() > 0)
				{
					return true;
				}
			}
			ps.setString(1, user);
			ps.setString(2, mapName);
			ps.setString(3, symbol.getProperty("name"));
			ps.setString(4, symbol.getProperty("label"));
			ps.setString(5, symbol.getProperty("objName"));
			ps.setInt(6, status);
			ps.setString(7, props.toString());
			return ps.executeUpdate() == 1;
		}
		catch (Exception e)
		{
			NmsLogMgr.TOPOERR.fail("Unable to add the symbol " + symbol.getProperty("name") + " to " + mapName, e);
			return false;
		}
	}

	/**
	 * Changes a symbol already on the user's map: the properties given replace the stored ones of
	 * the same name, the others stay. False when the map holds no such symbol.
	 */
	public boolean updateSymbol(String user, String mapName, Properties symbol)
	{
		if (NmsUtil.relapi == null || symbol == null || symbol.getProperty("name") == null)
		{
			return false;
		}
		String name = symbol.getProperty("name");
		try
		{
			// Starts empty, so a row whose PROPERTIES is null is merged as if it held nothing.
			Properties stored = new Properties();
			try (PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("SELECT PROPERTIES FROM MapSymbol WHERE USERNAME=? AND MAPNAME=? AND NAME=?"))
			{
				ps.setString(1, user);
				ps.setString(2, mapName);
				ps.setString(3, name);
				try (ResultSet rs = ps.executeQuery())
				{
					if (!rs.next())
					{
						return false;
					}
					if (rs.getString(1) != null)
					{
						stored.load(new StringReader(rs.getString(1)));
					}
				}
			}
			// Given keys win and the others stay: stored {label=A, status=5, latitude=12} merged
			// with {name=r1, status=2} gives label A, status 2 and latitude 12, and the LABEL,
			// OBJNAME and STATUS columns are taken from that merge.
			stored.putAll(symbol);
			try (PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("UPDATE MapSymbol SET LABEL=?, OBJNAME=?, STATUS=?, PROPERTIES=? WHERE USERNAME=? AND MAPNAME=? AND NAME=?"))
			{
				StringWriter props = new StringWriter();
				stored.store(props, null);
				ps.setString(1, stored.getProperty("label"));
				ps.setString(2, stored.getProperty("objName"));
				ps.setInt(3, Integer.parseInt(stored.getProperty("status", "5")));
				ps.setString(4, props.toString());
				ps.setString(5, user);
				ps.setString(6, mapName);
				ps.setString(7, name);
				return ps.executeUpdate() > 0;
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.TOPOERR.fail("Unable to update the symbol " + name + " of " + mapName, e);
			return false;
		}
	}

	/** Deletes the symbol from the user's map; false when it wasn't there. */
	public boolean deleteSymbol(String user, String mapName, String name)
	{
		if (NmsUtil.relapi == null)
		{
			return false;
		}
		try (PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("DELETE FROM MapSymbol WHERE USERNAME=? AND MAPNAME=? AND NAME=?"))
		{
			ps.setString(1, user);
			ps.setString(2, mapName);
			ps.setString(3, name);
			// A null name matches no row under SQL's = comparison, so it also yields false.
			return ps.executeUpdate() > 0;
		}
		catch (Exception e)
		{
			NmsLogMgr.TOPOERR.fail("Unable to delete the symbol " + name + " from " + mapName, e);
			return false;
		}
	}
}
