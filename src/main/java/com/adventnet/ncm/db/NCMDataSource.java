package com.adventnet.ncm.db;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.util.NCMServerUtil;

import java.sql.Connection;

/**
 * Runs the module's queries on a connection of its own, handed back with the rows.
 */
public class NCMDataSource
{
	private static final NCMDataSource INSTANCE = new NCMDataSource();

	public static NCMDataSource getInstance()
	{
		return INSTANCE;
	}

	public NCMDataSetHandler executeQuery(SelectQuery sq) throws Exception
	{
		Connection conn = RelationalAPI.getInstance().getConnection();
		try
		{
			return new NCMDataSetHandler(conn, RelationalAPI.getInstance().executeQuery(sq, conn));
		}
		catch(Exception e)
		{
			NCMServerUtil.closeConnection(conn);
			throw e;
		}
	}
}
