/*
 * Adds the write of an LBPMObject's LBPoolMemberDetails row to the statements the base class
 * builds for the same object. The first init registers an insert and an update; later calls reuse
 * those IDs. Each add or update call fetches its statement, binds the object's ten fields through
 * setColumns plus the MOID, and appends it to the base vector. PMMOID is the insert's first
 * parameter and the update's last, so setColumns takes the starting index.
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
 * Persists LBPMObject rows (pool members of an F5 load balancer) in LBPoolMemberDetails beside the rows the base
 * relational object handles. The row goes with its ManagedObject row on delete (foreign key with cascade).
 */
public class RelationalLBPMObject extends RelationalManagedObject
{
	/**
	 * Class-wide, not per instance: one registration serves all objects of this class.
	 */
	static boolean initialized = false;
	static int psIDForAdd;
	static int psIDForUpdate;

	public void init(RelationalAPI relapi)
	{
		// Called first so base setup is never skipped by the return below.
		super.init(relapi);
		if (initialized)
		{
			return;
		}
		psIDForAdd = relapi.getPreparedStatementID("insert into LBPoolMemberDetails (PMMOID, POOLID, NODEID, PMINSTANCE, PMPORT, WEIGHT, AVAILSTATE, ENABLESTATE, STATUSREASON, ENABLED, RESPONSESTATE) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		psIDForUpdate = relapi.getPreparedStatementID("update LBPoolMemberDetails set POOLID = ?, NODEID = ?, PMINSTANCE = ?, PMPORT = ?, WEIGHT = ?, AVAILSTATE = ?, ENABLESTATE = ?, STATUSREASON = ?, ENABLED = ?, RESPONSESTATE = ? where PMMOID = ?");
		initialized = true;
	}

	/** Sets the columns after PMMOID from the first parameter on. */
	private void setColumns(PreparedStatement st, LBPMObject obj, int first) throws SQLException
	{
		// Ten parameters from first, POOLID through RESPONSESTATE, matching both SQL texts.
		st.setLong(first, obj.getPoolId());
		st.setLong(first + 1, obj.getNodeId());
		st.setString(first + 2, obj.getPmInstance());
		st.setInt(first + 3, obj.getPmPort());
		st.setInt(first + 4, obj.getWeight());
		st.setInt(first + 5, obj.getAvailState());
		st.setInt(first + 6, obj.getEnableState());
		st.setString(first + 7, obj.getStatusReason());
		st.setInt(first + 8, obj.getEnabled());
		st.setBoolean(first + 9, obj.getResponseState());
	}

	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		LBPMObject obj = (LBPMObject) dbObj;
		Vector v = super.getStatementsForAdd(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			st.setLong(1, obj.getMoID().longValue());
			// After PMMOID at 1, the columns fill 2 to 11 (RESPONSESTATE at 2 + 9).
			setColumns(st, obj, 2);
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			// Logged only; the caller gets the base statements without the detail row.
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for LBPoolMemberDetails :", sqle);
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		LBPMObject obj = (LBPMObject) dbObj;
		Vector v = super.getStatementsForUpdate(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			// Columns take 1 to 10, leaving 11 for PMMOID in the WHERE clause.
			setColumns(st, obj, 1);
			st.setLong(11, obj.getMoID().longValue());
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for LBPoolMemberDetails :", sqle);
		}
		return v;
	}
}
