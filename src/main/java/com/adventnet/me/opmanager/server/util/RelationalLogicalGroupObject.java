/*
 * Relational store mapping for LogicalGroupObject. init registers three LOGICALGROUP statements
 * with the RelationalAPI, and the getStatementsFor methods fill them in and return them together
 * with the base class ManagedObject statements. For add and update the base statements come first;
 * for delete the LOGICALGROUP delete comes first. init must run before any of them, since its ids
 * pick the statements.
 */
package com.adventnet.me.opmanager.server.util;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalManagedObject;
import com.adventnet.nms.util.NmsLogMgr;

/**
 * Keeps a LogicalGroupObject in the LOGICALGROUP table (NAME, GROUPID, GROUPTYPE, DESCRIPTION,
 * ISENABLED, SYNCSTATUS) besides the ManagedObject row the base class writes.
 */
public class RelationalLogicalGroupObject extends RelationalManagedObject
{
	/**
	 * Ids returned by getPreparedStatementID in init and later passed to fetchPreparedStatement;
	 * init is the only place that sets them.
	 */
	private int psIDForAdd;
	private int psIDForUpdate;
	private int psIDForDelete;

	public void init(RelationalAPI relapi)
	{
		super.init(relapi);
		psIDForAdd = relapi.getPreparedStatementID("insert into LOGICALGROUP (NAME, GROUPID, GROUPTYPE, DESCRIPTION, ISENABLED, SYNCSTATUS) values (?,?,?,?,?,?)");//No I18N
		psIDForUpdate = relapi.getPreparedStatementID("update LOGICALGROUP set GROUPTYPE = ?, DESCRIPTION = ?, ISENABLED = ?, SYNCSTATUS = ? where NAME = ?");//No I18N
		psIDForDelete = relapi.getPreparedStatementID("delete from LOGICALGROUP where NAME = ?");//No I18N
	}

	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		LogicalGroupObject obj = (LogicalGroupObject) dbObj;
		Vector v = super.getStatementsForAdd(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			st.setString(1, obj.getName());
			// GROUPID falls back to the moID when no group id is set, so a group with moID 1200
			// and no group id is stored with GROUPID 1200.
			Long groupID = obj.getGroupID() != null ? obj.getGroupID() : obj.getMoID();
			st.setLong(2, groupID.longValue());
			st.setString(3, obj.getGroupType());
			st.setString(4, obj.getDescription());
			st.setBoolean(5, obj.getIsEnabled());
			st.setInt(6, obj.getSyncStatus());
			v.addElement(ps);
		}
		catch (SQLException e)
		{
			// When a parameter fails to set, the error is logged and this statement is not added,
			// so the caller gets only the base class statements.
			NmsLogMgr.TOPOERR.fail("Unable to add the group " + obj.getName(), e);//No I18N
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		LogicalGroupObject obj = (LogicalGroupObject) dbObj;
		Vector v = super.getStatementsForUpdate(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			st.setString(1, obj.getGroupType());
			// When there is no description, it is bound as an explicit VARCHAR null.
			if (obj.getDescription() == null)
			{
				st.setNull(2, Types.VARCHAR);
			}
			else
			{
				st.setString(2, obj.getDescription());
			}
			st.setBoolean(3, obj.getIsEnabled());
			st.setInt(4, obj.getSyncStatus());
			// NAME binds last because it is the key in the WHERE clause.
			st.setString(5, obj.getName());
			v.addElement(ps);
		}
		catch (SQLException e)
		{
			NmsLogMgr.TOPOERR.fail("Unable to update the group " + obj.getName(), e);//No I18N
		}
		return v;
	}

	public Vector getStatementsForDelete(DBInterface dbObj)
	{
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
		try
		{
			ps.getPreparedStatement().setString(1, ((LogicalGroupObject) dbObj).getName());
			v.addElement(ps);
		}
		catch (SQLException e)
		{
			NmsLogMgr.TOPOERR.fail("Unable to delete the group " + ((LogicalGroupObject) dbObj).getName(), e);//No I18N
		}
		// The base class delete statements go after the LOGICALGROUP delete, so the group row is
		// removed before its ManagedObject row.
		v.addAll(super.getStatementsForDelete(dbObj));
		return v;
	}
}
