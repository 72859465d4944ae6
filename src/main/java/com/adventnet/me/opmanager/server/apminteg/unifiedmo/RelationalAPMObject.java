/*
 * Adds APMObject table statements to those of the ManagedObject row. init prepares three
 * statements once and keeps their ids. Each getStatementsFor method combines the base class's
 * statements with the matching APMObject one into a single Vector.
 */
package com.adventnet.me.opmanager.server.apminteg.unifiedmo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalManagedObject;
import com.adventnet.nms.util.NmsLogMgr;

/**
 * Keeps an APMObject in the APMObject table (NAME, TYPE, RESOURCEID, SOURCE) besides the
 * ManagedObject row the base class writes.
 */
public class RelationalAPMObject extends RelationalManagedObject
{
	private int psIDForAdd;
	private int psIDForUpdate;
	private int psIDForDelete;

	public void init(RelationalAPI relapi)
	{
		super.init(relapi);
		// The insert and the update bind the same four values in the same order, with NAME last so
		// it also serves the update's where clause. This lets fill serve both.
		psIDForAdd = relapi.getPreparedStatementID("insert into APMObject (TYPE, RESOURCEID, SOURCE, NAME) values (?,?,?,?)");//No I18N
		psIDForUpdate = relapi.getPreparedStatementID("update APMObject set TYPE = ?, RESOURCEID = ?, SOURCE = ? where NAME = ?");//No I18N
		psIDForDelete = relapi.getPreparedStatementID("delete from APMObject where NAME = ?");//No I18N
	}

	private PreparedStatementWrapper fill(int psID, APMObject obj)
	{
		// On a SQLException the statement goes back to the pool and null is returned. The callers
		// then keep only the base class's ManagedObject statements, so no APMObject row is
		// written.
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psID);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			st.setString(1, obj.getApmType());
			st.setString(2, obj.getResourceID());
			st.setString(3, obj.getSource());
			st.setString(4, obj.getName());
			return ps;
		}
		catch (SQLException e)
		{
			NmsLogMgr.TOPOERR.fail("Unable to store the monitor " + obj.getName(), e);//No I18N
			relapi.returnPreparedStatement(ps);
			return null;
		}
	}

	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		Vector v = super.getStatementsForAdd(dbObj);
		PreparedStatementWrapper ps = fill(psIDForAdd, (APMObject) dbObj);
		if (ps != null)
		{
			v.addElement(ps);
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		Vector v = super.getStatementsForUpdate(dbObj);
		PreparedStatementWrapper ps = fill(psIDForUpdate, (APMObject) dbObj);
		if (ps != null)
		{
			v.addElement(ps);
		}
		return v;
	}

	public Vector getStatementsForDelete(DBInterface dbObj)
	{
		// The APMObject delete comes first in the vector, ahead of the base class's delete
		// statements.
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
		try
		{
			ps.getPreparedStatement().setString(1, ((APMObject) dbObj).getName());
			v.addElement(ps);
		}
		catch (SQLException e)
		{
			NmsLogMgr.TOPOERR.fail("Unable to delete the monitor " + ((APMObject) dbObj).getName(), e);//No I18N
		}
		v.addAll(super.getStatementsForDelete(dbObj));
		return v;
	}
}
