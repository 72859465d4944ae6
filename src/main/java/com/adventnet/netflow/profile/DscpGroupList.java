/*
 * Names DSCP code points and reads DSCP groups from the database. Code point names live in
 * DscpMap: handleGroupUpdation stores a user name with STATE '0', and deleteGroup puts back the
 * 6-digit binary form with STATE '1'. Both keep the shared static cache NetFlowUtil.dscpMapHash in
 * step, keyed by the decimal code point string. Group methods read or delete rows of DscpGroupInfo
 * and DscpGroupMap.
 */
package com.adventnet.netflow.profile;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class DscpGroupList{

    /**
     * Returns only STATE '0' rows, the code points given a name through handleGroupUpdation;
     * getAllDscpList below drops that filter.
     */
    public LinkedHashMap getGroupList(){
	    String query = "select distinct CODE_POINT,DSCP_NAME from DscpMap where STATE='0' order by DSCP_NAME" ; 
		return ProfileQueryUtil.getInstance().getDscpGroupList(query);	
	} 
	public LinkedHashMap getAllDscpList(){
	    String query = "select distinct CODE_POINT,DSCP_NAME from DscpMap order by DSCP_NAME" ; 
		return ProfileQueryUtil.getInstance().getDscpGroupList(query);	
	}
			 
	public boolean  deleteGroup(long cPoint){
		
		// Left-pads the binary form to six digits, e.g. 10 gives "1010", u is 2, result "001010".
		// Above 63, u is negative, the loop does not run and no padding is added.
		String s = Long.toBinaryString(cPoint);
		long u = 6 - s.length();
		StringBuffer sB = new StringBuffer();
		for(int ij = 1 ; ij<=u ; ij++){
			sB.append("0");
		}
		sB.append(s);
		String binarycPoint = sB.toString();
		// since dscp mapping is being disabled from the common mapping table,
		// we need to remove the criteria entries
		String dscprepFilterQuery = "delete from FilterToCriteriaMap where CRITERIA IN('dscp','tos') AND C1 =? ";
		LinkedList whereCri = new LinkedList();
		// C1 is matched against the decimal string, not the binary form used for DSCP_NAME.
		whereCri.add(String.valueOf(cPoint));
		DBQueryUtil.getInstance().executeUpdate(dscprepFilterQuery,whereCri);
		
		String query =  "update DscpMap set DSCP_NAME= ? ,STATE='1' where CODE_POINT = ? " ;
		whereCri.clear();
		whereCri.add(binarycPoint);
		whereCri.add(cPoint);
		
	    // The criteria delete above has already run and its result is ignored, so filter criteria
	    // stay removed even when this update fails.
	    if(!DBQueryUtil.getInstance().executeUpdate(query,whereCri)){
	    	return false;
	    }
		// The cache gets the same binary string that was written to DSCP_NAME.
		NetFlowUtil.dscpMapHash.put(String.valueOf(cPoint),binarycPoint);	
		return true; 
	}
	/**
	 * The hash must hold a Long under "coPoint" and a String under "groupName"; a missing code
	 * point fails on unboxing, outside the try. Returns a message key: mess1 when the name is
	 * already taken, mess2 on success, mess3 on failure.
	 */
	public String handleGroupUpdation (Hashtable hash){
		String message= "";
		Long codePoint = (Long)hash.get("coPoint");
		long dscpcodePoint = codePoint.longValue(); 
		String gName = (String)hash.get("groupName");
		boolean exists = ProfileQueryUtil.getInstance().doesDscpGroupNameExist(gName); 
		if(exists){
		   return "dscpConfig.mess1";
		}
		String query = "update DscpMap set DSCP_NAME=?,STATE='0' where CODE_POINT=? " ;
		try{
		LinkedList whereCri = new LinkedList();
		whereCri.add(gName);
		whereCri.add(dscpcodePoint);
		if(!DBQueryUtil.getInstance().executeUpdate(query,whereCri)){
			return "dscpConfig.mess3";
		}
	    // The cache is updated only after executeUpdate succeeds; on a failure or an exception
	    // the cache keeps its old value.
	    NetFlowUtil.dscpMapHash.put(String.valueOf(dscpcodePoint),gName);
		message = "dscpConfig.mess2";
		}catch(Exception e){
		  message = "dscpConfig.mess3";
		  e.printStackTrace();
		}
		return message;
	}

   public Hashtable getDscpGroupList(){
	
       String query = "select distinct DscpGroupInfo.GROUP_ID, DscpGroupInfo.GROUP_NAME,DscpGroupMap.CODE_POINTS from DscpGroupInfo,DscpGroupMap where DscpGroupInfo.GROUP_ID=DscpGroupMap.GROUP_ID order by DscpGroupInfo.GROUP_NAME" ; 
       // Builds the result through getAppGroupList, with rows ordered by group name.
       return ProfileQueryUtil.getInstance().getAppGroupList(query);	
   }

/**
 * Method to delete the Dscp groups.
 * @param groupIDList - ArrayList.
 */
	public boolean  deleteDscpGroup(ArrayList<Long> groupIDList){
		
        int groupIDCount = groupIDList.size();
		String groupInfoQuery;
		LinkedList groupInfoWhereCrit;
        boolean isSuccessful = false;

        // An empty list sends no query and returns false.
        if( groupIDCount != 0 ) {

			int i = 0;
			groupInfoWhereCrit = new LinkedList();
			groupInfoQuery = "DELETE FROM DscpGroupInfo WHERE GROUP_ID IN ( "; 
			// Adds one placeholder per ID, the last closing the list, so three IDs give "IN ( ? ,
			// ? , ? )". Only DscpGroupInfo rows are deleted here.
			for( ; i < groupIDCount-1; i++ ) {
				groupInfoQuery += " ? ,";
	
				groupInfoWhereCrit.add(groupIDList.get(i));
			}
			groupInfoQuery += " ? ) ";
			groupInfoWhereCrit.add(groupIDList.get(i));

            isSuccessful = DBQueryUtil.getInstance().executeUpdate(groupInfoQuery,groupInfoWhereCrit);
		}
    	return isSuccessful; 
	}
	
	/**
	 * A null ID returns every group. Any exception is printed and the map built so far, possibly
	 * empty, is returned.
	 */
	public HashMap getDSCPGroupsWithIDvsName(Long dscpGroupID){
		HashMap<Long,String> result = new HashMap();
		try{
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(NetFlowTables.dscpGrpInfoTable));
			selectQuery.addSelectColumn(new Column(NetFlowTables.dscpGrpInfoTable,"GROUP_ID"));
			selectQuery.addSelectColumn(new Column(NetFlowTables.dscpGrpInfoTable,"GROUP_NAME"));
			
			if(dscpGroupID!= null){
			 selectQuery.setCriteria(new Criteria(new Column(NetFlowTables.dscpGrpInfoTable, "GROUP_ID"),dscpGroupID,0));
			}
			
			DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectQuery);
			
			Iterator itr = dObject.getRows(NetFlowTables.dscpGrpInfoTable);
			Row row = null;
			while(itr.hasNext()){
				row = (Row)itr.next();
				result.put((Long)row.get("GROUP_ID"),((String)row.get("GROUP_NAME")));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
}
