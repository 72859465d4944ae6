/*
 * Wraps one relational row that holds a VLAN's id and name. The row is either an existing one
 * passed in or a new VLANTable row, and the getters and setters read and write its VLANID and
 * VLANName columns.
 */
package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.VLANBeanConstants;
import com.adventnet.wifi.mediation.relational.Row;

public class VLANBean extends AbstractBean implements VLANBeanConstants{
	private static final String namePrefix = "VLAN_";
	static String[] keyColumns = {"vlan_id"};
	
	/**
	 * The argument is cast to Row, so passing any other type throws ClassCastException here.
	 */
	public VLANBean(Object dataRow)
	{
		this.dataRow = (Row)dataRow;
	}

	public VLANBean(int vlanId){
		this.dataRow = new Row("VLANTable");
		
		setVLANID(vlanId);
	}
	
	public VLANBean(int vlanId, String name){
		this(vlanId);
		
		setVLANName(name);
	}
	
	public void setVLANID(int vlanId){
		this.dataRow.set("VLANID", vlanId);
	}
	
	public int getVLANID(){
		return this.dataRow.getInt("VLANID");
	}
	
	public void setVLANName(String vlanName){
		this.dataRow.set("VLANName", vlanName);
	}
	
	public String getVLANName(){
		// When the row holds no name, a name is built from the prefix and the id, e.g. id 10 gives
		// VLAN_10; the built name is not stored back.
		String vlanName = this.dataRow.getString("VLANName");
		if(vlanName == null ){
			vlanName = namePrefix + this.getVLANID();
		}
		
		return vlanName;
	}
	
	public Object getAllData(){
		return dataRow;
	}
	
	public String toString(){
		 return "VLANID: " + this.getVLANID() + 
		" Name " + this.getVLANName();
	}
}
