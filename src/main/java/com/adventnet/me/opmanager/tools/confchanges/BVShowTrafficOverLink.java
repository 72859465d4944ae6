/*
 * For every map link that has a showLabel property in MapUserProps, inserts a showTrafficOverLink
 * property with the same name, map, owner and value. One select is read row by row, and the
 * inserts are queued on a second prepared statement and sent in batches. Both statements come from
 * the shared DBConnection connection, which this class does not close.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

public class BVShowTrafficOverLink implements DBMigrationIfc
{

	private String query = null;
	private String insertQuery = "INSERT INTO MapUserProps VALUES(?,?,?,?,?)";
	/**
	 * The statements and result set are fields so that the finally block of executeUpdate can
	 * close them.
	 */
	private PreparedStatement selectPStmt = null, insertPStmt = null;
	private ResultSet rs = null;
	
	public void executeUpdate(Hashtable hash)
	{
	    try
	    {
	    	query = "SELECT MapUserProps.NAME,MapUserProps.MAPNAME,MapUserProps.OWNERNAME,MapUserProps.PROPNAME,MapUserProps.PROPVAL"
	    			+ " FROM MapUserProps JOIN MapLink ON MapLink.NAME = MapUserProps.NAME WHERE PROPNAME='showLabel'";
	    	selectPStmt = DBConnection.getInstance().getDatabaseConnection().prepareStatement(query);
			insertPStmt = DBConnection.getInstance().getDatabaseConnection().prepareStatement(insertQuery);
			
			rs = selectPStmt.executeQuery();
			int queryCount=0;
			while(rs.next())
			{
				queryCount++;
				String name = rs.getString("NAME");
				String mapName = rs.getString("MAPNAME");
				String ownerName = rs.getString("OWNERNAME");
				String propVal = rs.getString("PROPVAL");
				
				insertPStmt.setString(1, name);
				insertPStmt.setString(2, mapName);
				insertPStmt.setString(3, ownerName);
				insertPStmt.setString(4, "showTrafficOverLink");
				insertPStmt.setString(5, propVal);
				insertPStmt.addBatch();
				// Flushes every 1000 queued rows; with 2500 matches, batches of 1000 and 1000 are
				// sent here and the last 500 go in the check after the loop.
				if (queryCount >= 1000) {
                    
                	insertPStmt.executeBatch();
                	insertPStmt.clearBatch();
                    queryCount = 0;
                }
			}
			if (queryCount > 0) {
				insertPStmt.executeBatch();
            	insertPStmt.clearBatch();
            }
	    }
	    
	    catch(Exception ex)
	    {
	    	// Errors are printed and rethrown; rows already sent in earlier batches stay inserted.
	    	ex.printStackTrace();
	    	throw new RuntimeException(ex);
	    }
	    
	    finally {
	    	
	        closeResultSet(rs);
	        closePreparedStatement(selectPStmt);
	        // Each close helper prints and swallows its own exception, so a failed close does not
	        // stop the later closes.
	        closePreparedStatement(insertPStmt);
	    }
	}

	public void executeRevert(Hashtable hash)
	{
		//Revert not implemented
	}
	
	private void closePreparedStatement(PreparedStatement preStmt) {
		try {
			if (preStmt != null)
				preStmt.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void closeResultSet(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
