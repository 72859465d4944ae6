/*
 * Persists BGP peer details in the BGPPEERDETAILS table, whose rows link to ManagedObject through
 * PEERMOID. init registers four parameterized SQL strings with the RelationalAPI and keeps their
 * ids in static fields. Each getStatementsFor method fetches the wrapper by id, binds values from
 * the object's Properties (or, for get, from args) and appends it to the Vector built by the
 * superclass, so the peer row is handled together with the base managed-object statements. The ids
 * keep their default 0 until init has run.
 */
package com.adventnet.me.opmanager.server.bgp;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalManagedObject;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalBGPPeerObject extends RelationalManagedObject
{
	
    /**
     * Shared by all instances and set only after all four ids are stored, so later init calls skip
     * re-registering the SQL.
     */
    static boolean initialized=false;
    static int psIDForGet;
    static int psIDForAdd;
    static int psIDForDelete;
    static int psIDForUpdate;


	/**
	 * Registers the BGPPEERDETAILS prepared statements once for all instances.
	 */
	public void init(RelationalAPI relapi)
	{
		// The superclass init runs on every call, even when the early return below skips the
		// registration.
		super.init(relapi);
		if(initialized)
		{
			return;
		}
		// The join lets the peer row be fetched by the managed object's NAME instead of its
		// numeric MOID.
		String prepareSqlStringForGet = "select bgp.* from BGPPEERDETAILS bgp inner join ManagedObject mo on bgp.PEERMOID=mo.MOID where ( mo.NAME = ? )";
		this.psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);


		// The insert names no columns, so the eight values bound in getStatementsForAdd must
		// follow the table's column order.
		String prepareSqlStringForAdd = "insert into BGPPEERDETAILS values (  ?, ?, ?, ?, ?,  ?, ?,? )";
		this.psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

		// Only five columns are rewritten; the parent id and peer index set at insert stay
		// unchanged, and the row is keyed by PEERMOID.
		String prepareSqlStringForUpdate = "update BGPPEERDETAILS set PEERADDRESS = ?, PEERSTATE = ? , PEERADMINSTATE = ? , ASNUMBER = ? , SUPPRESSALARM = ?  where PEERMOID = ? ";
		this.psIDForUpdate = relapi.getPreparedStatementID(prepareSqlStringForUpdate);

		String prepareSqlStringForDelete = "delete from BGPPEERDETAILS where PEERMOID = ? ";
		this.psIDForDelete = relapi.getPreparedStatementID(prepareSqlStringForDelete);
		initialized=true;



	}

    public boolean fillProperties(DBInterface dbObj, Properties p)
    {
	BGPPeerObject obj = (BGPPeerObject)dbObj;
        // With no name property nothing is set and false is returned; otherwise the whole
        // Properties object is handed to the peer object after its name.
        if (p != null && p.getProperty("name") != null) {
            obj.setName(p.getProperty("name"));
            obj.setProperties(p);
            return true;
        }
        return false;
    }



    public Vector getStatementsForGet(String[] args)
    {
		// args[0] is the managed object's name, bound to the NAME placeholder of the join query.
		Vector v = super.getStatementsForGet(args);
        int id = psIDForGet;
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(id);
        PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
        if (preparedStatementForGet != null) {
            try {
                preparedStatementForGet.setString(1, args[0]);
                v.addElement(ps);
            }
            catch (SQLException sqle) {
			// On failure the error is logged and the Vector is returned without the BGP statement.
			NmsLogMgr.TOPOERR.fail("Exception setting prepared statement for BGPPEERDETAILS " + args[0] + ":", sqle);
            }
        }
        return v;

    }
    
    
    /**
     * These overrides only delegate, adding no statements or column handling beyond the
     * superclass.
     */
    public Vector getCustomStatements(DBInterface dbObj, String[] args)
    {
        return super.getCustomStatements(dbObj,args);
    }


	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String name)
	{
			super.fillCustomProperties(dbObj,rs,name);
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
	{
			super.fillCustomProperties(dbObj,rs,prstmt);
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id)
	{
			super.fillCustomProperties(dbObj,rs,id);
	}


    public Vector getStatementsForAdd(DBInterface dbObj)
    {
		BGPPeerObject obj = (BGPPeerObject) dbObj;
	Vector v = super.getStatementsForAdd(dbObj);
	// A null from the superclass is replaced with an empty Vector so the addElement below can run.
	v = (v==null?new Vector():v);
        int id = psIDForAdd;
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(id);
        PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
        if (preparedStatementForAdd != null) {
            Properties p = obj.getProperties();
            try {
		// Long.valueOf and Integer.parseInt throw NumberFormatException for a missing or
		// non-numeric property, which the SQLException handler does not catch, so it reaches the
		// caller; a peerState of "6" binds 6.
		preparedStatementForAdd.setLong(1,Long.valueOf(p.getProperty("peerMoid")));
		preparedStatementForAdd.setLong(2,Long.valueOf(p.getProperty("parentMoID")));		
		preparedStatementForAdd.setString(3,db2str(p.getProperty("peerIndex")));
		preparedStatementForAdd.setString(4,db2str(p.getProperty("peerAddress")));
		preparedStatementForAdd.setInt(5,Integer.parseInt(p.getProperty("peerState")));
		preparedStatementForAdd.setInt(6,Integer.parseInt(p.getProperty("adminState")));
		preparedStatementForAdd.setInt(7,Integer.parseInt(p.getProperty("asNumber")));
		// Boolean.parseBoolean gives false for a null or any text other than "true" in any case,
		// so an absent flag is stored as false.
		preparedStatementForAdd.setBoolean(8,Boolean.parseBoolean(p.getProperty("isAlarmSuppressed")));	 
                v.addElement(ps);
            } catch (SQLException sqle) {
                                NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for BGPPEERDETAILS :",sqle);
            }
        }
		return v;
		
    }


    public Vector getStatementsForDelete(DBInterface dbObj)
    {
		BGPPeerObject obj = (BGPPeerObject) dbObj;
		Vector v = super.getStatementsForDelete(dbObj);			
        int id = psIDForDelete;
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(id);
        PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();
		if (preparedStatementForDelete != null) {
            try {
                	// The delete key comes from getPeerMoid(), not from the Properties that add
                	// and update read.
                	preparedStatementForDelete.setLong(1, obj.getPeerMoid());
			v.addElement(ps);
            } catch (SQLException sqle) {
                NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for BGPPEERDETAILS :",sqle);
            }
        }
		return v;
	}


    public Vector getStatementsForUpdate(DBInterface dbObj)
    {
		BGPPeerObject obj= (BGPPeerObject)dbObj;
		Vector v = new Vector();
		// The superclass result replaces the empty Vector created just above.
		v= super.getStatementsForUpdate(dbObj);
        int id = psIDForUpdate;
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(id);
        PreparedStatement preparedStatementForUpdate = ps.getPreparedStatement();
		if (preparedStatementForUpdate != null) {
            Properties p = obj.getProperties();
		try{
				preparedStatementForUpdate.setString(1,db2str(p.getProperty("peerAddress")));
				preparedStatementForUpdate.setInt(2,Integer.parseInt(p.getProperty("peerState")));
				preparedStatementForUpdate.setInt(3,Integer.parseInt(p.getProperty("adminState")));
				preparedStatementForUpdate.setInt(4,Integer.parseInt(p.getProperty("asNumber")));
				preparedStatementForUpdate.setBoolean(5,Boolean.parseBoolean(p.getProperty("isAlarmSuppressed")));
				// peerMoid is bound last because it fills the sixth placeholder, the WHERE
				// PEERMOID condition.
				preparedStatementForUpdate.setLong(6,Long.valueOf(p.getProperty("peerMoid")));
				v.addElement(ps);
		   }
            catch (SQLException sqle) {
                NmsLogMgr.TOPOERR.fail("Exception setting preparedStatement for BGPPEERDETAILS :",sqle);
            }
        }
		return v;
    }

    
                    
}
