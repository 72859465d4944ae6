/*
 * Adds the write of an LBVSObject's LBVirtualServerDetails row to the statements the base class
 * builds for the same object. The first init stores statement IDs for an insert and an update in
 * statics. Each add or update call fetches the matching statement, binds thirteen fields with
 * setColumns plus the MOID, and appends it to the base vector. The two SQL texts keep those
 * thirteen columns in one order, so one helper serves both. VSMOID leads the insert and is bound
 * last in the update.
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
 * Persists LBVSObject rows (virtual servers of an F5 load balancer) in LBVirtualServerDetails beside the rows the
 * base relational object handles.
 */
public class RelationalLBVSObject extends RelationalManagedObject
{
	/**
	 * Shared by every instance; only the first init registers the statements.
	 */
	static boolean initialized = false;
	static int psIDForAdd;
	static int psIDForUpdate;

	public void init(RelationalAPI relapi)
	{
		// Base setup runs each time, before the once-only check.
		super.init(relapi);
		if (initialized)
		{
			return;
		}
		psIDForAdd = relapi.getPreparedStatementID("insert into LBVirtualServerDetails (VSMOID, LBMOID, VSINSTANCE, VSNAME, VSIPADDRESS, VSPORT, VSPROTOCOL, VSTYPE, AVAILSTATE, ENABLESTATE, STATUSREASON, DEFAULTPOOL, ENABLED, RESPONSESTATE) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		psIDForUpdate = relapi.getPreparedStatementID("update LBVirtualServerDetails set LBMOID = ?, VSINSTANCE = ?, VSNAME = ?, VSIPADDRESS = ?, VSPORT = ?, VSPROTOCOL = ?, VSTYPE = ?, AVAILSTATE = ?, ENABLESTATE = ?, STATUSREASON = ?, DEFAULTPOOL = ?, ENABLED = ?, RESPONSESTATE = ? where VSMOID = ?");
		initialized = true;
	}

	/** Sets the columns after VSMOID from the first parameter on. */
	private void setColumns(PreparedStatement st, LBVSObject obj, int first) throws SQLException
	{
		// Thirteen parameters, LBMOID through RESPONSESTATE, in the column order of both
		// statements.
		st.setObject(first, obj.getLbMoId());
		st.setString(first + 1, obj.getVsInstance());
		st.setString(first + 2, obj.getVsName());
		st.setString(first + 3, obj.getVsIpAddress());
		st.setInt(first + 4, obj.getVsPort());
		st.setString(first + 5, obj.getVsProtocol());
		st.setString(first + 6, obj.getVsType());
		st.setInt(first + 7, obj.getAvailState());
		st.setInt(first + 8, obj.getEnableState());
		st.setString(first + 9, obj.getStatusReason());
		st.setLong(first + 10, obj.getDefaultPool());
		st.setInt(first + 11, obj.getEnabled());
		st.setBoolean(first + 12, obj.getResponseState());
	}

	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		LBVSObject obj = (LBVSObject) dbObj;
		Vector v = super.getStatementsForAdd(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			st.setLong(1, obj.getMoID().longValue());
			// VSMOID is at 1, so these fill 2 to 14 (RESPONSESTATE at 2 + 12).
			setColumns(st, obj, 2);
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			// On failure this statement is left out and the base statements are returned alone.
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for LBVirtualServerDetails :", sqle);
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		LBVSObject obj = (LBVSObject) dbObj;
		Vector v = super.getStatementsForUpdate(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			// Columns take 1 to 13; VSMOID then binds 14 for the WHERE clause.
			setColumns(st, obj, 1);
			st.setLong(14, obj.getMoID().longValue());
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for LBVirtualServerDetails :", sqle);
		}
		return v;
	}
}
