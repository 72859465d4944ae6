/*
 * Builds the SQL that keeps an OpManagerObject row in step with the rows the parent class writes
 * for the same object. init registers the insert, update and delete statements once and keeps
 * their ids in static fields. The add and update methods take the parent's statement vector and
 * append one statement of their own, so the parent's rows come first. setColumns fills parameters
 * 1 to 15, which insert and update share; they differ only in the parameters that follow.
 */
package com.adventnet.me.opmanager.topodb;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.topodb.RelationalSnmpNode;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Persists the OpManagerObject row (category, vendor, inventory and polling settings the device cache and the
 * inventory read) beside the SnmpNode, Node, TopoObject and ManagedObject rows; deleted with the object.
 */
public class RelationalOpManagerObject extends RelationalSnmpNode
{
	/**
	 * These are static, so the statement ids are registered once for all instances, while
	 * super.init still runs on every call.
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
		// The column order here must match setColumns. Insert adds ADDED_TIME as 16 and NAME as
		// 17; update puts NAME at 16.
		psIDForAdd = relapi.getPreparedStatementID("insert into OpManagerObject (CATEGORY, VENDORID, ISSNMP, DNSNAME, SERIALNUMBER, MACADDRESS, RAMSIZE, HARDDISKSIZE, VIRTUALTYPE, DEBOUNCECOUNT, AGENTTYPE, DEPENDENT, ENCODING, POLLUSINGIPADDRESS, PORTNUMBER, ADDED_TIME, NAME) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		psIDForUpdate = relapi.getPreparedStatementID("update OpManagerObject set CATEGORY = ?, VENDORID = ?, ISSNMP = ?, DNSNAME = ?, SERIALNUMBER = ?, MACADDRESS = ?, RAMSIZE = ?, HARDDISKSIZE = ?, VIRTUALTYPE = ?, DEBOUNCECOUNT = ?, AGENTTYPE = ?, DEPENDENT = ?, ENCODING = ?, POLLUSINGIPADDRESS = ?, PORTNUMBER = ? where NAME = ?");
		psIDForDelete = relapi.getPreparedStatementID("delete from OpManagerObject where NAME = ?");
		initialized = true;
	}

	/** Sets the columns from CATEGORY to PORTNUMBER (parameters 1 to 15). */
	private void setColumns(PreparedStatement st, OpManagerObject obj) throws SQLException
	{
		st.setString(1, obj.getCategory());
		st.setLong(2, obj.getVendorID());
		st.setBoolean(3, obj.getIsSNMP());
		st.setString(4, obj.getDnsName());
		st.setString(5, obj.getSerialNumber());
		st.setString(6, obj.getMacAddress());
		// RAMSIZE and HARDDISKSIZE are bound as the text of the number, e.g. 4096 becomes "4096".
		st.setString(7, String.valueOf(obj.getRamSize()));
		st.setString(8, String.valueOf(obj.getHardDiskSize()));
		st.setString(9, obj.getVirtualType());
		st.setInt(10, obj.getDebounceCount());
		st.setString(11, obj.getAgentType());
		st.setString(12, obj.getDependent());
		st.setString(13, obj.getEncoding());
		// The setting is held as a string: only "true", in any case, gives true; null or any other
		// text gives false.
		st.setBoolean(14, Boolean.parseBoolean(obj.getPollUsingIPAddress()));
		st.setInt(15, obj.getPortNumber());
	}

	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		OpManagerObject obj = (OpManagerObject) dbObj;
		Vector v = super.getStatementsForAdd(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			setColumns(st, obj);
			// ADDED_TIME is written only on insert, so an update keeps the first time the row was
			// added.
			st.setLong(16, System.currentTimeMillis());
			st.setString(17, obj.getName());
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			// On failure this row's statement is left out, but the parent's statements are still
			// returned and run.
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for OpManagerObject :", sqle);
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		OpManagerObject obj = (OpManagerObject) dbObj;
		Vector v = super.getStatementsForUpdate(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			setColumns(st, obj);
			st.setString(16, obj.getName());
			v.addElement(ps);
		}
		catch (SQLException sqle)
		{
			NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for OpManagerObject :", sqle);
		}
		return v;
	}

	public Vector getStatementsForDelete(DBInterface dbObj)
	{
		Vector v = super.getStatementsForDelete(dbObj);
		addNameStatement(v, psIDForDelete, dbObj, "OpManagerObject");
		return v;
	}
}
