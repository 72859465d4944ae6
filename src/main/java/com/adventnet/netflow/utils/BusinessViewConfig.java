/*
 * Stores, changes and removes business views, which are named groups of device IDs with a combined
 * speed, through both the persistence layer and parameterised SQL run by DBQueryUtil. Adding a
 * view puts its IDGen, BusinessView and BussDeviceMap rows into one DataObject and persists them
 * in one call, then registers the ID in NetFlowUtil and loads alert profiles for it. Deleting a
 * view marks it, drops its mappings and the AAA roles and permissions named after it, clears its
 * in-memory alert state, and only then deletes its rows. Helper methods read flow types and check
 * whether a router list mixes kinds.
 */
package com.adventnet.netflow.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.api.NFAAPICredentialHandler;
import com.adventnet.netflow.flow.util.AggregatedAlertFilter;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Logger;

/** 
 * This is the Bean class for NetFlow Group Configuration. 
 */

public class BusinessViewConfig 
{
    
    // This will give the complete logging component of NetFlow
    Logger nfLogger = Logger.getLogger ("com.adventnet.netflow");
    
    private static BusinessViewConfig bvConfig = null;
    
	/**
	 * The instance is created lazily on the first call, and every later call returns that same
	 * instance.
	 */
	public static BusinessViewConfig getInstance()
	{
		if(bvConfig == null)
			bvConfig = new BusinessViewConfig();
		return bvConfig;
	}

    
    /**
     * To add a Business View to the DB.
     * @param name the Name of the BV to be added
     * @param speed the combined speeds of the interfaces added for BV
     * @param  inter the Vector containing the DeviceIDs to be added as BV.
     * @param bussVal the Business View ID to use; a new one is generated when empty.
     * @param isCustSite "true" if an empty device list is not allowed.
     */
    
    
	public Object addBusinessView(String name, long speed, Vector inter, String bussVal, String isCustSite) {	
    

        // The guard returns null for an empty name, zero speed or a null vector. An empty device
        // list is refused only when isCustSite is exactly "true"; with "false" the view is stored
        // with no mapping rows.
        if (name == null || name.equals("") || speed == 0 || inter == null || ((inter.size() == 0) && ("true".equals(isCustSite))))
        {
            return null;
        }
		
        //Variable declarations
        String BUSS_VIEW = "BusinessView";
        String IDGEN = "IDGen";
        String BUSS_MAP = "BussDeviceMap";
        Row busRow = null;
        Row genRow = null;
        try
        {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            //To add to the IDGen Table
            genRow = new Row(IDGEN);
            // A caller-supplied ID that is not numeric throws NumberFormatException, which the
            // catch below turns into a null result.
            if ((bussVal != null) && (!bussVal.equals(""))) {
            	genRow.set ("UNQ_ID", Long.valueOf(Long.parseLong(bussVal)));	
            }else{
            	genRow.set ("UNQ_ID", Long.valueOf(NetFlowUtil.getInstance().getNewIPGroupID()));
            }
            dataObject.addRow(genRow);

            //Get the inserted ID
			Object bussID = dataObject.getFirstRow(IDGEN).get("UNQ_ID");
			
			//To add to the BusinessView Table
			busRow = new Row(BUSS_VIEW);
			// Columns are set by position, so this order must match the BusinessView column order;
			// the fourth column starts at 0.
			busRow.set(1, bussID);
			busRow.set(2, name);
			busRow.set(3, new Long(speed));
			busRow.set(4, new Long(0));
			
            dataObject.addRow(busRow);

			for (int k =0 ; k < inter.size(); k++){
				// Each element must be a String holding a numeric device ID. A bad element aborts
				// the method before the add call below, so none of the rows are persisted.
				Long devID = new Long((String)inter.get(k));
				Row mapRow = new Row(BUSS_MAP);
				mapRow.set(1,bussID);
				mapRow.set(2,devID);
				dataObject.addRow(mapRow);
			}

            // All the IDGen, view and mapping rows are persisted by this single add; the returned
            // object is then read back for the view's ID.
            DataObject dop = NetFlowPersistenceRemote.getPersistence().add(dataObject);
            Object ind = dop.getFirstRow(BUSS_VIEW).get(1);
            long index = ((Long)ind).longValue();
            NetFlowUtil.addBussList((Long)bussID);
            // Registration and alert-profile loading run only after the rows are stored, so the
            // alert manager never sees a view that failed to save.
            AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles(index, speed, 12L);
			return bussID;
        }
        catch(Exception e)
        {
            // Any failure returns null, which is the same result as rejected input.
            this.nfLogger.severe("Exception while add/update of Group Table");
            e.printStackTrace();
            return null;
        }

	}

	/**
	 * The order matters: the view names are read at the SELECT before the final DELETE of
	 * BusinessView rows, because the AAA cleanup needs them. Running that DELETE earlier would
	 * leave the name list empty.
	 */
	public boolean deleteBusinessView (Long[] bussID){
        	try {
				String BUSSVIEW = "BusinessView";
				UpdateQueryImpl updateQ = new UpdateQueryImpl(BUSSVIEW);
				Criteria crit = new Criteria(new Column(BUSSVIEW, "BUSS_ID"), bussID, 8);
				updateQ.setCriteria(crit);
				updateQ.setUpdateColumn("BUSS_STATE", new Long(1));
                NetFlowPersistenceRemote.getPersistence ().update(updateQ);
                
				Criteria criteria = new Criteria(new Column("BussDeviceMap", "BUSS_ID"), bussID, 8);
				DataAccess.delete(criteria);
				
				
				//delete fromAAA
				String que = "select BUSS_NAME from " + BUSSVIEW + " where BUSS_ID in ( ";
				String qry = "delete from " + BUSSVIEW + " where BUSS_ID in ( ";
				LinkedList<Object> whereCri = new LinkedList<Object>();
				// Builds one placeholder per ID; for three IDs both statements end in "in (  ?  ,
				// ?  ,  ?  ) " and share the whereCri values.
				for(int i=0;i<bussID.length;i++){
					que = que + " ? ";
					qry = qry + " ? ";
					whereCri.add(bussID[i]);
					if (i < bussID.length - 1){
						que = que + " , ";
						qry = qry + " , ";
					}
				}
				que = que + " ) ";
				qry = qry + " ) ";
				
				ArrayList gNames = DBQueryUtil.getInstance().executeQueryForSingleColumn(que, whereCri);
				ArrayList pNames = new ArrayList();
				for(int i=0;i<gNames.size();i++){
					// Permission names are derived from view names; for example, a view called
					// Sales gives "ViewRoutersOfSalesOnly".
					pNames.add("ViewRoutersOf" + gNames.get(i) + "Only");    	    		
				}
		        Criteria criteria2 = new Criteria(new Column("AaaRole", "NAME"),gNames.toArray(), 8);
		        NetFlowPersistenceRemote.getPersistence().delete(criteria2);
		        
		        Criteria criteria3 = new Criteria(new Column("AaaPermission", "PERMISSION_NAME"),pNames.toArray(), 8);
		        NetFlowPersistenceRemote.getPersistence().delete(criteria3);
				
				for(long id : bussID){
					// Unboxing each Long means a null array element throws here and the method
					// returns false.
					AlertGroupManager.getSingletonInstance().deleteBussFromMemory(id);
					AggregatedAlertFilter.getInstance().handleIntfGrpUpdate(id);
				}
				DBQueryUtil.getInstance().executeUpdate(qry, whereCri);
                NFAAPICredentialHandler.GROUPLIST.clear();
				return true;
			}catch (Exception e) {
                System.out.println("deleting busss");
				e.printStackTrace();
				return false;
			}

	     }
	
	/**
	 * These overloads pass on defaults down to the five-argument form: uID -1, isAdmin false, and
	 * a null map.
	 */
	public HashMap getBusinessViewList (long bussID) {
		return getBusinessViewList(bussID, -1, false, null);
    }
	 
	public HashMap getBusinessViewList (long bussID, long uID, boolean isAdmin) {
		return getBusinessViewList(bussID, uID, isAdmin, null);
    }
	 
	public HashMap getBusinessViewList (long bussID, String igName) {
		return getBusinessViewList(bussID, -1, false, null);
    }
	
	public HashMap getBusinessViewList (long bussID, long uID, boolean isAdmin, String igName) {
		return getBusinessViewList(bussID, uID, isAdmin, igName,null);
    }
           
	//Function to populate the business view HashMap
	    public HashMap getBusinessViewList (long bussID, long uID, boolean isAdmin, String igName, HashMap sfMap) 
	    {
	    	return ProfileQueryUtil.getInstance().getBusinessList(bussID, uID, isAdmin, igName,sfMap);
	    }

	/**
	 * Rewrites the speed, deletes every mapping of the group, then inserts one row per element.
	 * There is no catch, so a non-numeric element at the parse propagates after the earlier
	 * statements have run.
	 */
	public boolean modifyBusinessView (String name, long speed, Vector inter, long grpID) {

        	String modQuery = "update BusinessView set BUSS_SPEED = ?  where BUSS_ID = ? ";
			LinkedList<Object> whereCri = new LinkedList<Object>();
			whereCri.add(Long.valueOf(speed));
			whereCri.add(Long.valueOf(grpID));
			DBQueryUtil.getInstance().executeUpdate(modQuery, whereCri);
			
			String delQuery = "delete from BussDeviceMap where BUSS_ID = ? ";
			whereCri.clear();
			whereCri.add(Long.valueOf(grpID));
			DBQueryUtil.getInstance().executeUpdate(delQuery, whereCri);
			
			// The positional insert puts the group ID first and the device ID second, matching the
			// two-column table order.
			StringBuilder query = new StringBuilder("insert into BussDeviceMap values(?,?)");
			for (int k =0 ; k < inter.size(); k++){
				// whereCri is reused for every statement and must be cleared first, or old
				// parameters would be bound too.
				whereCri.clear();
				whereCri.add(Long.valueOf(grpID));
				whereCri.add(Long.valueOf(Long.parseLong((String)inter.get(k))));
				DBQueryUtil.getInstance().executeUpdate(query.toString(), whereCri);
			}
			// The group is dropped from memory before its profiles are reloaded with the new
			// speed.
			AlertGroupManager.getSingletonInstance().deleteBussFromMemory(grpID);
			AlertGroupManager.getSingletonInstance().loadAllInterfacesAlertProfiles(grpID, speed, 12L);
			AggregatedAlertFilter.getInstance().handleIntfGrpUpdate(grpID);
			return true;
		}

	/**
	 * Removes the mapping rows for the given device IDs from every view; for two IDs the list
	 * becomes " ? , ? ".
	 */
	public void deleteAssociatedIDs (Vector iID){

		StringBuffer sb = new StringBuffer();
		LinkedList<Object> whereCri = new LinkedList<Object>();
		long size = iID.size();
		for (int i =0 ;i < size ;i++){
				String iI = (String) iID.get(i);
				whereCri.add(Long.valueOf(Long.parseLong(iI)));
				sb.append(" ? ");
				if(i!=(size-1))
					sb.append(",");
		}
		String delQuery = "delete from BussDeviceMap where DEVICE_ID in ("+sb.toString()+")";
		DBQueryUtil.getInstance().executeUpdate(delQuery,whereCri);
	}
	  public ArrayList getDevType(Vector intfVect)
	  {
		  ArrayList rIPVect = new ArrayList();
		  LinkedList<Object> whereCri = new LinkedList<Object>();
		  StringBuffer query = new StringBuffer();
		  // Joins interfaces to their routers by ROUTER_ID and returns each distinct FLOW_TYPE
		  // once for the given interface IDs.
		  query.append("select distinct FLOW_TYPE from NetFlow_Router,NetFlow_Interface where NetFlow_Router.ROUTER_ID=NetFlow_Interface.ROUTER_ID and INTERFACE_ID in (");
		  for(int mm=0;mm<intfVect.size();mm++){
			if(mm>0)
				query.append(" , ");
		       whereCri.add(Long.valueOf(Long.parseLong((String)intfVect.get(mm))));
		       query.append(" ? ");
		       }
		  query.append(" ) ");
		  rIPVect = DBQueryUtil.getInstance().executeQueryForSingleColumn(query.toString(), whereCri);

		  return rIPVect;
	  }
	  
	  /**
	   * Classes each value as asa when it is in asaHash, else ipv6, else v5v9, so asa wins over
	   * ipv6.
	   */
	  public Vector chkDevices(Vector rIPVect)
	  {
		  Vector asaipv6Vect = new Vector();
		  String type[] = new String[rIPVect.size()];
	        for(int kk=0;kk<rIPVect.size();kk++){

	        String rIP = (String)rIPVect.get(kk);
	        if(NetFlowUtil.asaHash.containsKey(rIP))
	        	type[kk] = "asa";
	        else if (NetFlowUtil.getInstance().isIPV6Routers(rIP))
	        	type[kk] = "ipv6";
	        else
	        	type[kk] = "v5v9";

	        	// Only neighbouring entries are compared, and the asa or ipv6 side of each change
	        	// is recorded. For example, [v5v9, asa] adds "asa" and [asa, ipv6] adds "ipv6". An
	        	// empty result means no change was found.
	        	if((kk>0) && (!(type[kk].equalsIgnoreCase(type[kk-1]))))
				{
				   if(type[kk].equals("asa") || type[kk].equals("ipv6"))
					        asaipv6Vect.add(type[kk]);
				   else		   				
					   asaipv6Vect.add(type[kk-1]);
				}
	        }

	        	return asaipv6Vect;
	  }

	  public boolean chkMediaMultiConflict(Vector rIPVect)
	  {
		  Vector allRouters = new Vector();
		  boolean noMediaMulticonflict = false;
		
	        String type[] = new String[rIPVect.size()];
	        				for(int kk=0;kk<rIPVect.size();kk++){
				             String rIP = (String)rIPVect.get(kk);
				             // Multicast is checked before medianet, so a router found in both is
				             // counted as multicast.
				             if(NetFlowUtil.getInstance().isMulticastRouters(rIP))
				                 	type[kk] = "multicast";
				             else if(NetFlowUtil.medianetHash.containsKey(rIP))
				            	 type[kk] = "medianet";
				             else				            	
				               	type[kk] = "v5v9";
				             	allRouters.add(type[kk]);
				}
				// True only when exactly one class is present; for example, one multicast router
				// and one plain router give false. An empty vector also gives false, since no
				// class is present.
				if( (allRouters.contains("multicast") && (! (allRouters.contains("medianet"))) && (! (allRouters.contains("v5v9")))) || ((allRouters.contains("medianet") && (! (allRouters.contains("multicast"))) && (! (allRouters.contains("v5v9"))))) || (allRouters.contains("v5v9") && (! (allRouters.contains("multicast"))) && (! (allRouters.contains("medianet")))) )
				{
					  noMediaMulticonflict = true;
				}
				return noMediaMulticonflict;
	  }
		  

}
