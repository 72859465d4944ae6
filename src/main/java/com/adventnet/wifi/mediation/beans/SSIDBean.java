package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

/**
* <p>This class represents an SSID (Service Set Identifier) of the Access Point.</p>
* 
* <p>Each SSID has its options: broadcast, VLAN, network ID, association limit,
* and the authentication and encryption settings to be used.</p>
*/
public class SSIDBean extends AbstractBean {
    private VLANBean              vlanBean   = null;
    private AuthenticationSettings authenticationSettings = null;
    private EncryptionSettings    encryptionSettings = null;
    
    protected Row modifiedRow = null;
    protected DataObject dataObject = null;
    
    
    public  SSIDBean() {
        modifiedRow = new Row("SSIDTable");
        dataObject = new DataObject(); 
        this.dataRow.setTableName("SSIDTable");
        dataObject.add(dataRow);
    }
    
    /**
     * With no SSID row in the data object, a new row is used that is not added to the data object.
     */
    public SSIDBean(Object data){
        this.modifiedRow = new Row("SSIDTable");
        this.dataObject = (DataObject)data;
        dataRow = dataObject.getFirstRow("SSIDTable");
        if(dataRow == null){
            dataRow = new Row("SSIDTable");
        }
        // A VLAN table row wins over the "vlan" column of the SSID row.
        Row vlanRow = dataObject.getFirstRow("VLANTable");
        if(vlanRow != null){
            vlanBean =  new VLANBean(vlanRow);
        }
        else if(dataRow.isColumnPresent("vlan")){
            int vlanId = dataRow.getInt("vlan");
            vlanBean = new VLANBean(vlanId);
            vlanBean.setVLANID(vlanId);
        }
        
        if(dataObject.isRowsPresent("AuthenticationTable")){
            authenticationSettings = new AuthenticationSettings(dataObject);
        }
        if(dataObject.isRowsPresent("EncryptionTable")){
            encryptionSettings = new EncryptionSettings(dataObject);
        }
        this.modifiedRow.copyValues(this.dataRow);
        // Stores -1 when no VLAN is known, because getVLANID returns -1 then.
        if(vlanBean != null || ! this.modifiedRow.isColumnPresent("vlan")){
            this.modifiedRow.set("vlan",getVLANID());
        }
    }
    
    
    /**
     * @param  ssid  SSID of the network.   
     */
    public void setSSID(String ssid){
        dataRow.set("ssid",ssid);
        modifiedRow.set("ssid",ssid);
    }
    
    /**
     * @return  SSID of the network.  
     */
    public String getSSID() {
        return dataRow.getString("ssid");
    }
    
    /**
     * @param  mainSSID  is used to make this SSID as main.  
     */
    public void setMainSSID(boolean mainSSID) {
        dataRow.set("mainSSID", mainSSID);
        modifiedRow.set("mainSSID", mainSSID);
    }
    
    /**
     * @return  true if this SSID is the main SSID
     */
    public boolean isMainSSID() {
        if (!dataRow.isColumnPresent("mainSSID")) {
            return false;
        }
        return dataRow.getBoolean("mainSSID");
    }
    
     /**
     *@param vlanID VLAN id for this SSID.
     */
    public void setVLANID(int vlanID) {
        // The bean is created on first use; later calls only change its id.
        if(vlanBean == null){
            this.vlanBean = new VLANBean(vlanID);              
        }
        this.vlanBean.setVLANID(vlanID); 
        this.modifiedRow.set("vlan",this.vlanBean.getVLANID());
    }  
    
    /**
     * @param vlanBean bean where the set VLAN properties will be configured
     */
    public void setVLANBean(VLANBean vlanBean){
        // Passing null clears the bean but leaves the last "vlan" value in the modified row.
        this.vlanBean = vlanBean;
        if(this.vlanBean != null){
            this.modifiedRow.set("vlan",this.vlanBean.getVLANID());
        }
        
    }

    public VLANBean getVLANBean(){
        return vlanBean;
    }
    
    /**
     *@return VLAN to which this SSID is associated.
     *return -1 if VLAN id is not set 
     */
    public int getVLANID() {
        if(vlanBean == null){
            return -1;
        }
        return this.vlanBean.getVLANID();
    } 
    
    /**
     * set the NetworkID for the SSID
     * @param networkID is the parameter 
     */
    public void setNetworkID(int networkID){
        dataRow.set("networkID", networkID);
        modifiedRow.set("networkID", networkID);
    }
    
    /**
     * @return networkId 
     */
    public int getNetworkID(){
        return dataRow.getInt("networkID");
    }
    
    public int getAssociationLimit(){
        return dataRow.getInt("associationLimit");
    }
    public void setAssociationLimit(int associationLimit){
        dataRow.set("associationLimit",associationLimit);
        modifiedRow.set("associationLimit",associationLimit);
    }
    
    /**
     * set the BroadcastEnabled for SSID 
     * @param broadcastEnabled is the parameter 
     */
    public void setBroadcast(boolean broadcastEnabled){
        // dataRow keeps a boolean, while the modified row keeps "true" or "false" as a String.
        dataRow.set("guestMode",broadcastEnabled);
        // the modified row keeps the value as a String
        modifiedRow.set("guestMode",String.valueOf(broadcastEnabled));
        
    } 
    
    /**
     * @return if this SSID is BroadcastEnabled
     *  
     */
    public boolean isBroadcastEnabled(){
        if(!dataRow.isColumnPresent("guestMode")){
           return false;
        }
        return dataRow.getBoolean("guestMode");
    }
    
    /**
     * Set the AuthenticationDetails for SSID(Open Authentication,shared Key Authentication
     * MAC Radius server).
     * @param authenticationSettings
     */
    public void setAuthenticationDetails(AuthenticationSettings authenticationSettings){
        this.authenticationSettings = authenticationSettings;
    }
    
    /**
     * @return Authentication Details that goes with SSID.  
     */
    public AuthenticationSettings getAuthenticationDetails() {
        return authenticationSettings ;
    }    
    
    /**
     * set the EncryptionSettings for this SSID(WEP Keys).
     * @param encryptionSettings
     */
    public void setEncryptionDetails(EncryptionSettings encryptionSettings){
        this.encryptionSettings = encryptionSettings;
    }
    
    /**
     * @return if Encryption Deatils of the SSID.
     */
    public EncryptionSettings getEncryptionDetails() {
        return encryptionSettings;
    }
    
    public String[] getTemplateConstants(){
        return templateKeys ;
    }
    
    /**
     * This is the modified row, and only the data that is explicitly set by the
     * set method will be visible through this method.
     * 
     */
    public Object getData(){
        if(this.getEncryptionDetails() != null){
            this.modifiedRow.copyValues((Row)this.getEncryptionDetails().getData());
        }
        if(getAuthenticationDetails() != null){
            this.modifiedRow.copyValues((Row)this.getAuthenticationDetails().getData());
        }
        return modifiedRow;
    }
    
    /**
     * Returns the DataObject with the SSID row and the authentication,
     * encryption and VLAN tables of the current settings.
     */
    public Object getAllData(){
        String[] authTableArr = {"AuthenticationTable", "EAPRadiusList", "MACRadiusList"};
        if(this.authenticationSettings == null){
            removeTables(authTableArr);
        }
        else{
            copyTables((DataObject)authenticationSettings.getAllData(),authTableArr);//Add the Table Rows
        }
        
        String[] encTableArr = {"EncryptionTable", "WEPTable"};
        if(this.encryptionSettings == null){
            removeTables(encTableArr);
        }
        else{
            copyTables((DataObject)encryptionSettings.getDataObject(),encTableArr);//Add the Table Rows
        }
        
        if(getVLANBean() == null){
            dataObject.removeTable("VLANTable");
        }
        else{
            // The VLAN table is removed first so only the current bean's row is in it.
            if(dataObject.containsTable("VLANTable")){
                dataObject.removeTable("VLANTable");
            }
            dataObject.add((Row) getVLANBean().getAllData());
        }
        return dataObject;
    }/*End of getAllData()*/
    
    /*Method to copy the contents to the dataObject*/
    private void copyTables(DataObject sourceDataObject,String[] tableArr){
        for(int i=0;i<tableArr.length;i++){
            dataObject.setRows(tableArr[i],sourceDataObject.getRows(tableArr[i]));
        }        
    }
    /*Method to remove the tables in the dataObject*/
    private void removeTables(String[] tableArr){
        for(int i=0;i<tableArr.length;i++){
            if(dataObject.containsTable(tableArr[i])){//Check for the table
                dataObject.removeTable(tableArr[i]);//Remove the table
            }
        }
    }/*End of removeTables()*/
    
    public String toString(){
        StringBuffer sb = new StringBuffer(100);
        sb.append("SSID Details \n");
        sb.append("\n SSID "+getSSID());
        sb.append("\n MainSSID "+dataRow.getAsString("mainSSID"));
        sb.append("\n Operation "+this.getOperationType());
        sb.append("\n BroadcastEnabled "+isBroadcastEnabled()+"");
        sb.append("\n NetworkID "+getNetworkID());
        sb.append("\n VLANID "+getVLANID());
        sb.append("\n Association Limit "+getAssociationLimit());
        sb.append("\n Authentication Details "+getAuthenticationDetails());
        sb.append("\n Encryption Details "+getEncryptionDetails());
        sb.append("\n Radio Mode "+getRadioMode());
        sb.append("\n Radio Index "+getRadioIndex());
        sb.append("\n Radio Mac "+getRadioMac());
        sb.append("\n ** Modified Row is "+getData());
        return sb.toString();
    }
    
    /**
     * The list holds "enable_wep" twice.
     */
    static String[] templateKeys = new String[] {
        "radius_add","eap_radius_add","mac_radius_add","radius_host","radius_port","radius_timeout",
        "radius_retries","vlan_id","enable_wep","wep_key","wep_key_len","transmit_wep_key","enable_wep",
        "mac_auth","enable_tkip","ssid_name","broadcast_ssid","network_id","mu_association_limit",
        "open_auth","shared_auth","eap_auth","enable_aes","enable_psk","wpa_presharedkey"
    };
    
}
