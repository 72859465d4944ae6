package com.adventnet.nms.store.relational;

import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsLogMgr;

/**
 * How a class of managed objects is kept in the database: the statements that read, add,
 * change and delete its rows. This one keeps the ManagedObject table (one row per object: MOID,
 * NAME, TYPE, CLASSNAME, DISPLAYNAME, STATUS, STATE, MANAGED, PARENTKEY, OWNERNAME, PROBEID,
 * SITEID, POLLINTERVAL and all the properties in PROPERTIES); a class with tables of its own has
 * a subclass named Relational + its class name, in its package, that adds their statements.
 */
public class RelationalManagedObject
{
	protected RelationalAPI relapi;

	private int psIDForGet;
	private int psIDForAdd;
	private int psIDForUpdate;
	private int psIDForDelete;
	private int psIDForDeleteId;

	public void init(RelationalAPI relapi)
	{
		this.relapi = relapi;
		psIDForGet = relapi.getPreparedStatementID("select * from ManagedObject where NAME = ?");
		psIDForAdd = relapi.getPreparedStatementID("insert into ManagedObject (MOID, NAME, TYPE, CLASSNAME, DISPLAYNAME, STATUS, STATE, MANAGED, PARENTKEY, OWNERNAME, PROBEID, SITEID, POLLINTERVAL, PROPERTIES) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		psIDForUpdate = relapi.getPreparedStatementID("update ManagedObject set TYPE = ?, CLASSNAME = ?, DISPLAYNAME = ?, STATUS = ?, STATE = ?, MANAGED = ?, PARENTKEY = ?, OWNERNAME = ?, PROBEID = ?, SITEID = ?, POLLINTERVAL = ?, PROPERTIES = ?, MOID = ? where NAME = ?");
		psIDForDelete = relapi.getPreparedStatementID("delete from ManagedObject where NAME = ?");
		psIDForDeleteId = relapi.getPreparedStatementID("delete from MANAGEDOBJECTID where MOID = ?");
	}

	/** Sets the object from its stored properties; false when they name no object. */
	public boolean fillProperties(DBInterface dbObj, Properties p)
	{
		if (p == null || p.getProperty("name") == null)
		{
			return false;
		}
		((ManagedObject) dbObj).setProperties(p);
		return true;
	}

	/** The statements reading the object named args[0]. */
	public Vector getStatementsForGet(String[] args)
	{
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
		try
		{
			ps.getPreparedStatement().setString(1, args[0]);
			v.addElement(ps);
		}
		catch (SQLException e)
		{
			NmsLogMgr.TOPOERR.fail("Unable to read " + args[0], e);
		}
		return v;
	}

	/** Statements of tables of its own a class reads; none here. */
	public Vector getCustomStatements(DBInterface dbObj, String[] args)
	{
		return new Vector();
	}

	/** Takes the values of a custom statement's result; there are none here. */
	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String name)
	{
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
	{
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id)
	{
	}

	private static String properties(ManagedObject mo) throws Exception
	{
		Properties p = new Properties();
		p.putAll(mo.getProperties());
		p.setProperty("javaClass", mo.getClass().getName());
		StringWriter w = new StringWriter();
		p.store(w, null);
		return w.toString();
	}

	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		ManagedObject mo = (ManagedObject) dbObj;
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			st.setLong(1, mo.getMoID().longValue());
			st.setString(2, mo.getName());
			st.setString(3, mo.getType());
			st.setString(4, mo.getClassname());
			st.setString(5, mo.getDisplayName());
			st.setInt(6, mo.getStatus());
			st.setInt(7, mo.getState());
			st.setBoolean(8, mo.getManaged());
			st.setString(9, mo.getParentKey());
			st.setString(10, mo.getOwnerName());
			st.setLong(11, mo.getProbeID().longValue());
			st.setLong(12, mo.getSiteID().longValue());
			st.setInt(13, mo.getPollInterval());
			st.setString(14, properties(mo));
			v.addElement(ps);
		}
		catch (Exception e)
		{
			NmsLogMgr.TOPOERR.fail("Unable to add " + mo.getName(), e);
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		ManagedObject mo = (ManagedObject) dbObj;
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
		try
		{
			PreparedStatement st = ps.getPreparedStatement();
			st.setString(1, mo.getType());
			st.setString(2, mo.getClassname());
			st.setString(3, mo.getDisplayName());
			st.setInt(4, mo.getStatus());
			st.setInt(5, mo.getState());
			st.setBoolean(6, mo.getManaged());
			st.setString(7, mo.getParentKey());
			st.setString(8, mo.getOwnerName());
			st.setLong(9, mo.getProbeID().longValue());
			st.setLong(10, mo.getSiteID().longValue());
			st.setInt(11, mo.getPollInterval());
			st.setString(12, properties(mo));
			st.setLong(13, mo.getMoID().longValue());
			st.setString(14, mo.getName());
			v.addElement(ps);
		}
		catch (Exception e)
		{
			NmsLogMgr.TOPOERR.fail("Unable to update " + mo.getName(), e);
		}
		return v;
	}

	public Vector getStatementsForDelete(DBInterface dbObj)
	{
		ManagedObject mo = (ManagedObject) dbObj;
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
		try
		{
			ps.getPreparedStatement().setString(1, mo.getName());
			v.addElement(ps);
			// the id of the object is freed with it
			if (mo.getMoID() != null)
			{
				PreparedStatementWrapper id = relapi.fetchPreparedStatement(psIDForDeleteId);
				id.getPreparedStatement().setLong(1, mo.getMoID().longValue());
				v.addElement(id);
			}
		}
		catch (SQLException e)
		{
			NmsLogMgr.TOPOERR.fail("Unable to delete " + mo.getName(), e);
		}
		return v;
	}

	/** A text value as stored (null stays null). */
	protected static String db2str(String value)
	{
		return value;
	}
}
