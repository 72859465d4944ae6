/*
 * Adds the SnmpNode row, the system OID keyed by NAME, to the statements RelationalNode builds. An
 * add therefore yields what RelationalManagedObject returns, then the TopoObject, Node and
 * SnmpNode statements, in that order. init chains upward first, so every level's IDs are prepared
 * before this class checks its own flag.
 */
package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Persists the SnmpNode row (system OID) beside the Node, TopoObject and ManagedObject rows; deleted with the
 * object.
 */
public class RelationalSnmpNode extends RelationalNode
{
	static boolean initialized = false;
	static int psIDForAdd;
	static int psIDForUpdate;
	static int psIDForDelete;

	public void init(RelationalAPI relapi)
	{
		super.init(relapi);
		if (initialized)
		{
			return;
		}
		psIDForAdd = relapi.getPreparedStatementID("insert into SnmpNode (SYSOID, NAME) values (?, ?)");
		psIDForUpdate = relapi.getPreparedStatementID("update SnmpNode set SYSOID = ? where NAME = ?");
		psIDForDelete = relapi.getPreparedStatementID("delete from SnmpNode where NAME = ?");
		initialized = true;
	}

	private Vector statements(Vector v, int psID, DBInterface dbObj)
	{
		// Only SnmpNode objects can be handled here; any other class fails this cast with
		// ClassCastException.
		SnmpNode obj = (SnmpNode) dbObj;
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psID);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			st.setString(1, obj.getSysOID());
			st.setString(2, obj.getName());
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for SnmpNode :", sqle);
		}
		return v;
	}

	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		return statements(super.getStatementsForAdd(dbObj), psIDForAdd, dbObj);
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		return statements(super.getStatementsForUpdate(dbObj), psIDForUpdate, dbObj);
	}

	public Vector getStatementsForDelete(DBInterface dbObj)
	{
		// Deletes keep the order of adds: the superclass rows' deletes come first and the SnmpNode
		// row's last.
		Vector v = super.getStatementsForDelete(dbObj);
		addNameStatement(v, psIDForDelete, dbObj, "SnmpNode");
		return v;
	}
}
