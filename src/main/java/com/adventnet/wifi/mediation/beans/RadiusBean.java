/*
 * Holds the address, shared key, retry count, timeout and ports the access point uses to reach a
 * RADIUS server, as columns of a RadiusTable row. Setters write both dataRow, returned by
 * getAllData, and modifiedRow, returned by getData, which holds only values set here or taken from
 * the constructor's row. Equality looks only at the address and the two ports.
 */
package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.RadiusBeanConstants;
import com.adventnet.wifi.mediation.relational.Row;

/**
* Set of attributes required by the AP to contact the RADIUS Server
* for various authentication purposes.
*/
public class RadiusBean extends AbstractBean implements RadiusBeanConstants {
    private Row modifiedRow = null;
    public RadiusBean(){
        modifiedRow = new Row("RadiusTable");
	dataRow.setTableName("RadiusTable");
    }
    
    public RadiusBean(Object data){
	// The given Row becomes dataRow itself, not a copy, and is renamed to RadiusTable, so later
	// setters also change the caller's row.
	this.dataRow = (Row) data;
        dataRow.setTableName("RadiusTable");
        modifiedRow = new Row("RadiusTable");
        // modifiedRow starts with every incoming value, so getData right after construction
        // returns them all.
        this.modifiedRow.copyValues(this.dataRow);
    }
    
    public void setIPAddress(String ipAddress){
	dataRow.set("ipAddress",ipAddress);
        modifiedRow.set("ipAddress",ipAddress);
    }
    
    public String getIPAddress(){
	return dataRow.getString("ipAddress");
    }
    
    public void setSecretKey(String key){
	dataRow.set("key",key);
        modifiedRow.set("key",key);
    }
    
    public String getSecretKey(){
	return dataRow.getString("key");
    }   
    
    public void setRetries(int retries){
	dataRow.set("retries",retries);
        modifiedRow.set("retries",retries);
    }
    
    public int getRetries(){
	return dataRow.getInt("retries");
    }
    
    public void setTimeout(int timeout){
	dataRow.set("timeout",timeout);
        modifiedRow.set("timeout",timeout);
    }
    
    public int getTimeout(){
	return dataRow.getInt("timeout");
    }
    
    public void setAuthPort(int port){
	dataRow.set("authPort",port);
        modifiedRow.set("authPort",port);
    }
    
    public int getAuthPort(){
	return dataRow.getInt("authPort");
    }
    
    public void setAccountingPort(int port){
	dataRow.set("acctPort",port);
        modifiedRow.set("acctPort",port);
    }
    
    public int getAccountingPort(){
	return dataRow.getInt("acctPort");
    }
    
    public boolean equals(Object obj){
	if (obj == null){
	    return false;
	}
	if (!(obj instanceof RadiusBean)){
	    return false;
	}	
	RadiusBean e = (RadiusBean)obj;
	// Key, timeout and retries are not compared, so two beans that differ only in those are equal.
	if (!(isSameString(getIPAddress(),e.getIPAddress()))){
	    return false;
        }
	if (!(isSameInt(getAuthPort(),e.getAuthPort()))){
	    return false;
        }
	if (!(isSameInt(getAccountingPort(),e.getAccountingPort()))){
	    return false;
        }
	return true;
    }
    
    private boolean isSameInt(int v1,int v2){
	if( v1 == v2){
	    return true;
	}
	return false;
    }
    
    /**
     * Two nulls match; a null first value never matches a non-null one; otherwise String.equals
     * decides, which gives false when only v2 is null.
     */
    private boolean isSameString(String v1,String v2) {
	if ((v1 == null) && ( v2 == null)) {
	    return true;
	} 
	if (v1 == null) {
	    return false;
	}
	if (v1.equals(v2)) {
	    return true;
	} 
	return false;
    }	
    
    
    /**
     * The returned Row object contains only the  values of 
     * data that was explicitely done by using the set method.  
     */
    public Object getData(){
        return modifiedRow;
    }	
    
    /**
     * Returns all the settings done , including defaults
     */
    public Object getAllData(){
	return dataRow;
    }
    
    public String toString(){
	return ( "IpAddress: "+getIPAddress()+" Auth-Port: "+getAuthPort()
		 +" Acct-Port: "+getAccountingPort()+" Timeout "+getTimeout()+" Retries "+getRetries()
		 +" Key "+getSecretKey());
    }

}
