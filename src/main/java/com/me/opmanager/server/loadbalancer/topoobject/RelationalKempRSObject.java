/*
 * Adds the write of a KempRSObject's KempRSDetails row to the statements the base class builds for
 * the same object. init registers an insert and an update once per class. The add and update
 * methods fetch those statements by ID, fill them through setColumns and append them after the
 * base statements. Both SQL texts list the same eight columns in one order, so only RSMOID moves:
 * first in the insert, last in the update's WHERE.
 */
package com.me.opmanager.server.loadbalancer.topoobject;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalManagedObject;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Persists KempRSObject rows in KempRSDetails beside the rows the base relational object handles. The row goes
 * with its ManagedObject row on delete (foreign key with cascade).
 */
public class RelationalKempRSObject extends RelationalManagedObject
{
	/**
	 * Static, so every instance shares these: the statement IDs come from the first RelationalAPI
	 * given to init.
	 */
	static boolean initialized = false;
	static int psIDForAdd;
	static int psIDForUpdate;

	public void init(RelationalAPI relapi)
	{
		// Runs before the early return, so each instance gets base setup even when the IDs already
		// exist.
		super.init(relapi);
		if (initialized)
		{
			return;
		}
		psIDForAdd = relapi.getPreparedStatementID("insert into KempRSDetails (RSMOID, VSMOID, RSINDEX, RSIPADDRESS, RSPORT, RSSTATE, WEIGHT, ENABLED, RESPONSESTATE) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		psIDForUpdate = relapi.getPreparedStatementID("update KempRSDetails set VSMOID = ?, RSINDEX = ?, RSIPADDRESS = ?, RSPORT = ?, RSSTATE = ?, WEIGHT = ?, ENABLED = ?, RESPONSESTATE = ? where RSMOID = ?");
		initialized = true;
	}

	/** Sets the columns after RSMOID from the first parameter on. */
	private void setColumns(PreparedStatement st, KempRSObject obj, int first) throws SQLException
	{
		// Parameter order must match both SQL texts, VSMOID through RESPONSESTATE.
		st.setObject(first, obj.getVsMoId());
		st.setObject(first + 1, obj.getRsIndex());
		st.setString(first + 2, obj.getRsIpAddress());
		st.setObject(first + 3, obj.getRsPort());
		st.setInt(first + 4, obj.getRsState());
		st.setObject(first + 5, obj.getWeight());
		st.setInt(first + 6, obj.getEnabled());
		st.setBoolean(first + 7, obj.getResponseState());
	}

	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		KempRSObject obj = (KempRSObject) dbObj;
		Vector v = super.getStatementsForAdd(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			st.setLong(1, obj.getMoID().longValue());
			// With RSMOID at 1, the other columns fill 2 to 9 (RESPONSESTATE at 2 + 7).
			setColumns(st, obj, 2);
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			// The detail statement is then not appended, but the base statements are still
			// returned.
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for KempRSDetails :", sqle);
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		KempRSObject obj = (KempRSObject) dbObj;
		Vector v = super.getStatementsForUpdate(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			// The columns fill 1 to 8, so 9 is left for RSMOID in the WHERE clause.
			setColumns(st, obj, 1);
			st.setLong(9, obj.getMoID().longValue());
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for KempRSDetails :", sqle);
		}
		return v;
	}
}
