/*
 * Adds the write of a KempVSObject's KempVSDetails row to the statements the base class builds for
 * the same object. init registers one insert and one update per class in static IDs.
 * getStatementsForAdd and getStatementsForUpdate fetch them, bind values through setColumns and
 * append them to the base vector. The shared helper works because both statements name the eleven
 * columns after VSMOID in the same order; VSMOID opens the insert and closes the update.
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
 * Persists KempVSObject rows in KempVSDetails beside the rows the base relational object handles. The row goes
 * with its ManagedObject row on delete (foreign key with cascade).
 */
public class RelationalKempVSObject extends RelationalManagedObject
{
	/**
	 * Static, shared by all instances; set once, so later init calls keep the first IDs.
	 */
	static boolean initialized = false;
	static int psIDForAdd;
	static int psIDForUpdate;

	public void init(RelationalAPI relapi)
	{
		// Base setup happens on every call, ahead of the once-per-class check.
		super.init(relapi);
		if (initialized)
		{
			return;
		}
		psIDForAdd = relapi.getPreparedStatementID("insert into KempVSDetails (VSMOID, LBMOID, VSINDEX, VSNAME, VSIPADDRESS, VSPORT, VSPROTOCOL, VSSTATE, SCHEDULE, PARENTVSMOID, ENABLED, RESPONSESTATE) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		psIDForUpdate = relapi.getPreparedStatementID("update KempVSDetails set LBMOID = ?, VSINDEX = ?, VSNAME = ?, VSIPADDRESS = ?, VSPORT = ?, VSPROTOCOL = ?, VSSTATE = ?, SCHEDULE = ?, PARENTVSMOID = ?, ENABLED = ?, RESPONSESTATE = ? where VSMOID = ?");
		initialized = true;
	}

	/** Sets the columns after VSMOID from the first parameter on. */
	private void setColumns(PreparedStatement st, KempVSObject obj, int first) throws SQLException
	{
		// Eleven parameters, LBMOID through RESPONSESTATE, in the order of both SQL texts.
		st.setObject(first, obj.getLbMoId());
		st.setObject(first + 1, obj.getVsIndex());
		st.setString(first + 2, obj.getVsName());
		st.setString(first + 3, obj.getVsIpAddress());
		st.setObject(first + 4, obj.getVsPort());
		st.setString(first + 5, obj.getVsProtocol());
		st.setInt(first + 6, obj.getVsState());
		st.setString(first + 7, obj.getSchedule());
		st.setLong(first + 8, obj.getParentVsMoId());
		st.setInt(first + 9, obj.getEnabled());
		st.setBoolean(first + 10, obj.getResponseState());
	}

	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		KempVSObject obj = (KempVSObject) dbObj;
		Vector v = super.getStatementsForAdd(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			st.setLong(1, obj.getMoID().longValue());
			// VSMOID takes 1, so the rest run 2 to 12 (RESPONSESTATE at 2 + 10).
			setColumns(st, obj, 2);
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			// A binding failure drops only this statement; the vector still holds the base ones.
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for KempVSDetails :", sqle);
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		KempVSObject obj = (KempVSObject) dbObj;
		Vector v = super.getStatementsForUpdate(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			// Starting at 1, the columns end at 11, and VSMOID binds 12 for the WHERE clause.
			setColumns(st, obj, 1);
			st.setLong(12, obj.getMoID().longValue());
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for KempVSDetails :", sqle);
		}
		return v;
	}
}
