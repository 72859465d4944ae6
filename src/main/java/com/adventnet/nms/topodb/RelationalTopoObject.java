/*
 * Turns a TopoObject into prepared statements on the TopoObject table for add, update and delete,
 * each appended after the statements RelationalManagedObject returns. Subclasses extend the same
 * vectors with their own rows and reuse addNameStatement for their deletes. init takes the
 * statement IDs from relapi once and holds them in statics shared by all instances of this class.
 */
package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalManagedObject;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Persists TopoObject rows (address and SNMP settings) beside the ManagedObject row; the row is deleted with
 * the object (no cascade).
 */
public class RelationalTopoObject extends RelationalManagedObject
{
	/**
	 * Set once the IDs are prepared; later init calls only run the superclass init.
	 */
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
		psIDForAdd = relapi.getPreparedStatementID("insert into TopoObject (IPADDRESS, OWNERNAME, ISNODE, COMMUNITY, SNMPPORT, VERSION, USERNAME, CONTEXTNAME, SNMPTIMEOUT, SNMPRETRIES, NAME) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		psIDForUpdate = relapi.getPreparedStatementID("update TopoObject set IPADDRESS = ?, OWNERNAME = ?, ISNODE = ?, COMMUNITY = ?, SNMPPORT = ?, VERSION = ?, USERNAME = ?, CONTEXTNAME = ?, SNMPTIMEOUT = ?, SNMPRETRIES = ? where NAME = ?");
		psIDForDelete = relapi.getPreparedStatementID("delete from TopoObject where NAME = ?");
		initialized = true;
	}

	/** Sets the columns of the add and the update (NAME last). */
	private void setColumns(PreparedStatement st, TopoObject obj) throws SQLException
	{
		// The insert and the update both take eleven parameters with NAME last (a column in one,
		// the WHERE key in the other), so one setter serves both. Objects that aren't SnmpNode get
		// the SnmpNode defaults: an IpAddress is written with ISNODE false, port 161, timeout 5
		// and retries 1.
		SnmpNode snmp = obj instanceof SnmpNode ? (SnmpNode) obj : null;
		st.setString(1, obj.getIpAddress());
		st.setString(2, obj.getOwnerName());
		// True for Node and each subclass of it, SnmpNode included.
		st.setBoolean(3, obj instanceof Node);
		st.setString(4, obj.getCommunity());
		st.setInt(5, snmp != null ? snmp.getSnmpport() : 161);
		st.setString(6, obj.getVersion());
		st.setString(7, obj.getUserName());
		st.setString(8, obj.getContextName());
		st.setInt(9, snmp != null ? snmp.getSnmpTimeout() : 5);
		st.setInt(10, snmp != null ? snmp.getSnmpRetries() : 1);
		st.setString(11, obj.getName());
	}

	/** The statement of psID with NAME as its only parameter. */
	protected void addNameStatement(Vector v, int psID, DBInterface dbObj, String table)
	{
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psID);
		try
		{
			ps.getPreparedStatement().setString(1, ((ManagedObject) dbObj).getName());
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			// The table name only labels the log; on failure the statement is dropped and the
			// caller's vector goes on without it.
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for " + table + " :", sqle);
		}
	}

	private Vector statements(Vector v, int psID, DBInterface dbObj)
	{
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psID);
		try
		{
			setColumns(ps.getPreparedStatement(), (TopoObject) dbObj);
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for TopoObject :", sqle);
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
		Vector v = super.getStatementsForDelete(dbObj);
		addNameStatement(v, psIDForDelete, dbObj, "TopoObject");
		return v;
	}
}
