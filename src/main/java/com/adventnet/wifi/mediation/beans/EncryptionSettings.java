package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.List;

/**This Class handles Wireless Encryption Settings:
 * 4 WEP keys, TKIP and AES-CCMP.
 * 
 */
public class EncryptionSettings 
{
    /**
     * Creates empty encryption settings.
     */
    public EncryptionSettings()
    {
	dataObject = new DataObject();
	tableRow = new Row("EncryptionTable");
	dataObject.add(tableRow);
	// A new instance has four WEP rows with length -1, and WEP is false.
	normalizeWEPRows();
    }
    
    /**
     * 
     * @param settingsRowObj
     */
    public EncryptionSettings(Object settingsRowObj)
    {
	dataObject = (DataObject) settingsRowObj;
	tableRow = dataObject.getFirstRow("EncryptionTable");
	// The WEP rows are rebuilt before the copy, so the WEP flag set here is included in
	// settingsRow.
	normalizeWEPRows();
	settingsRow.copyValues(tableRow);
    }
    
    /**To know whether WEP is enabled or Disabled
     * @return WEPSTATUS
     * @see #enableWEPEncryption
     */
    public boolean isWEPEnabled()
    {
	return getFlag("WEP");
    }

    /**
     * This API disables WEP and all the 
     * WEPKeys
     * 
     */
    public void disableWEP()
    {
	// All four keys are disabled, not only the flag.
	tableRow.set("WEP",Boolean.FALSE );
	for(int i=0;i<4;i++){
	    disableWEPKey(i);
	}
	settingsRow.set("WEP","false");
    }
    
    /**
     * This API disables the particular wepkey 
     * @param keyIndex
     */
    public void  disableWEPKey(int keyIndex)
    {  
	// There is no index check here. An index outside 0 to 3 depends on how DataObject.getRow
	// handles it.
	Row row= dataObject.getRow("WEPTable",keyIndex);
	//keylength is -2 and keyVal is null
	row.set("WEPKeyLen",Integer.valueOf(-2) );    
	row.set("WEPKeyVal",null);
	settingsRow.set("WEP","");
	// The key columns in the settings row are numbered from 1. For example, index 0 is written as
	// "wep1".
	settingsRow.set("wep"+(keyIndex+1),"false");
    }
    
    /**
     * Enable or Disable TKIP Encryption
     * @param enable
     */
    public void enableTKIP(boolean enable)
    {
	tableRow.set("TKIP",Boolean.valueOf(enable) );
	settingsRow.set("TKIP",enable+"");
    }

    /**
     * @return true if TKIP is enabled, else false.
     * @see #enableTKIP
     */
    public boolean isTKIPEnabled()
    {
	return getFlag("TKIP");
    }

    /**
     * Enable or Disable AES CCMP Encryption
     * @param enable
     */
    public void enableAESCCMP(boolean enable)
    {
	tableRow.set("AES", Boolean.valueOf(enable));
	settingsRow.set("AES",enable+"");
    } 
    
    /**
     * @return true if enabled, else false.
     * @see #enableAESCCMP
     */
    public boolean isAESCCMPEnabled()
    {
	return getFlag("AES");
    }


    /** 
     * To get the WEP Key Values to a corresponding WEPKEY
     * @param wepIndex
     * @return Value of the WEP Key set
     * @throws IllegalArgumentException if keyIndex is not 0-3 
     */
    public String getWEPKeyValue(int wepIndex)
    {
	checkKeyIndex(wepIndex);	 
	return (String)getWEPTableValue("WEPKeyVal",wepIndex);
    }
    
    private Object getWEPTableValue(String key,int index){
	Row row = dataObject.getRow("WEPTable", index);
	// A missing row gives null rather than an exception.
	return row==null ?null:row.get(key);
    }

    /**
     * 4 WEPIndex values. some of them can be null
     * @return List of WEP key values
     */
    public String[] getWEPKeyValues(){
	String[] keyValues =new String[4];
	for(int i=0;i<4;i++){
	    Row row = dataObject.getRow("WEPTable", i);
	    if(row==null) keyValues[i] =null;
	    else
		keyValues[i] =row.getString("WEPKeyVal");
	}
	return keyValues;
    }
    
    /**
     * To get the WEP Key Length to a corresponding WEPKEY
     * 0 - WEPKEY1, 1 - WEPKEY2 , 2 - WEPKEY3, 3 - WEPKEY4    
     * @param wepIndex
     * @return Length, -1 if not set
     * @throws IllegalArgumentException if keyIndex is not 0-3 
     */
    public int getWEPKeyLength(int wepIndex)
    {
	checkKeyIndex(wepIndex);
	 Integer wepKeyLength = (Integer)getWEPTableValue("WEPKeyLen",wepIndex);
	 // A column that was never set is reported as -1, while a disabled key reports -2.
	 if(wepKeyLength==null){
	     return -1;
	 }
	return wepKeyLength.intValue();
    }
    
    // Constants for WEPIndex
    /**
     * WEPKEY1
     */
    public static final int WEP_KEY1 =0;
    
    /**
     * WEPKEY2
     */
    public static final int WEP_KEY2 =1;
    
    /**
     * WEPKEY3
     */
    public static final int WEP_KEY3 =2;
    
    /**
     * WEPKEY4
     */
    public static final int WEP_KEY4 =3;
    
    // Constants for WEPKEYLengths
    /**
     * 40 bit wep encryption key length.
     */
    public static final int WEP_KEYLEN_40 =0;
    
    /**
     * 64 bit wep encryption key length.
     */
    public static final int WEP_KEYLEN_64 =3;
    
    /**
     * 128 bit wep encryption key length.
     */
    public static final int WEP_KEYLEN_128 =1;
   
    /**
     * 152 bit wep encryption key length.
     */
    public static final int WEP_KEYLEN_152 =2;
    
    /**
     * WEP key disabled!!
     */
    public static final int DISABLE_KEY = -2;
    

    /**
     * @return WEP Key Id for which Transmit is set
     * @see #enableWEPEncryption
     */
    
    public int getTransmitWEPKey()
    {
	return tableRow.getInt("transmitKey");
    }

    /**
     * @param transmitWepKey key index, or -1 to unset
     */
    public void setTransmitWEPKey(int transmitWepKey)
    {
	// -1 removes the column from both rows instead of storing it.
	if(transmitWepKey== -1){
	    tableRow.remove("transmitKey");
	    settingsRow.remove("transmitKey");
	    return;
	}
	tableRow
		.set("transmitKey", Integer.valueOf(transmitWepKey));
	settingsRow.set("transmitKey",transmitWepKey+"");
    }

    /**
     * enable the wep encryption key for the keyindex 
     * with the given keylength and set value
     * 
     * 
     * @param index
     * @param key
     * @param keyLength
     * @param setTransmitWEPKey
     */
    public void enableWEPEncryption(int index, String key,
	    int keyLength, boolean setTransmitWEPKey)
    {
	checkKeyIndex(index);
	Row row = dataObject.getRow("WEPTable",index);
	row.set("WEPKeyVal",key);
	row.set("WEPKeyLen",Integer.valueOf(keyLength) );
	//set transmit key first if it is set
	if(setTransmitWEPKey){
	    setTransmitWEPKey(index);
	}
	else{
	    //set to un set
	    if(index==getTransmitWEPKey()){
		setTransmitWEPKey(-1);
	    }
	}
	tableRow.set("WEP",true);	
	settingsRow.set("wep"+(index+1),"true");
	// This column uses the zero-based index, unlike the "wep"+(index+1) columns.
	settingsRow.set("wepKeyLen"+index,keyLength);
	settingsRow.set("WEP","");
    }

    /**
     * @return the WEPKEYLENGTH
     * @see #getWEPKeyLength
     */
    public int getWEPKey1Len()
    {
	return getWEPKeyLength(0);
    }

    /**
     * @return the WEPKEYLENGTH
     * @see #getWEPKeyLength
     */
    public int getWEPKey2Len()
    {
	return getWEPKeyLength(1);
    }

    /**
     * @return the WEPKEYLENGTH
     * @see #getWEPKeyLength
     */
    public int getWEPKey3Len()
    {
	return getWEPKeyLength(2);
    }

    /**
     * @return the WEPKEYLENGTH
     * @see #getWEPKeyLength
     */
    public int getWEPKey4Len()
    {
	return getWEPKeyLength(3);
    }

    /**
     * @return the WEPKEYVALUE
     * @see #getWEPKeyValue
     */
    public String getWEPKey1Value()
    {
	return getWEPKeyValue(0);
    }

    /**
     * @return the WEPKEYVALUE
     * @see #getWEPKeyValue
     */
    public String getWEPKey2Value()
    {
	return getWEPKeyValue(1);
    }

    /**
     * @return the WEPKEYVALUE
     * @see #getWEPKeyValue
     */
    public String getWEPKey3Value()
    {
	return getWEPKeyValue(2);
    }

    /**
     * @return the WEPKEYVALUE
     * @see #getWEPKeyValue
     */
    public String getWEPKey4Value()
    {
	return getWEPKeyValue(3);
    }


    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	appendStatus(sb);
	return sb.toString();
    }

    private void appendStatus(StringBuffer sb)
    {
	sb.append(" WEP enabled:" + isWEPEnabled());
	for (int i = 0; i < 4; i++) {
	    sb.append(" wepKey" + (i + 1) + ": " + getWEPKeyLenStr(getWEPKeyLength(i)));
	}
	// With no transmit key set, the printed number depends on what getInt returns for a missing
	// column.
	sb.append(" TransmitKey: WEPKey" + (getTransmitWEPKey() + 1));
	sb.append(" TKIP enabled:" + isTKIPEnabled());
	sb.append(" AES-CCMP enabled:" + isAESCCMPEnabled());
    }
    
    /**
     * @return the returned values would be
     * 		   "40bit","64bit","128bit","152bit" based on the keylength,
     * 		  otherwise the number itself, e.g. "-2" if the key is disabled
     */
    public static String getWEPKeyLenStr(int ikey)
    {
	if(ikey==0) return "40bit";
	if(ikey==3) return "64bit";
	if(ikey==1) return "128bit";
	if(ikey==2) return "152bit";
	return ikey + "";
    
    }
   
    private void checkKeyIndex(int wepKeyIndex){
    	if(wepKeyIndex<0 ||  wepKeyIndex >3){
    		throw new IllegalArgumentException("Invalid Value "+wepKeyIndex
    			+" Should be between 0-3" );
    	}
    }
    
    public Object getData()
    {
	return this.settingsRow;
    }

    /**
     * @return DataObject
     */
    Object getDataObject()
    {
	return this.dataObject;
    }
        
    
    private boolean getFlag(String column){
	if(!tableRow.isColumnPresent(column))  return false;
	return tableRow.getBoolean(column);
    }
    /**
     * Every row gets its keyIndex from 0 to 3 in order, so a row's position in the list equals its
     * key index.
     */
    private void addWEPRows(int keyLen){
	for(int i=0;i<4;i++){
	    Row row = new Row("WEPTable");
	    row.set("keyIndex",i);
	    row.set("WEPKeyLen",keyLen);
	    row.set("WEPKeyVal",null);
	    dataObject.add(row);
	}
    }
    /**
     * Rebuilds the four WEP rows, copying over existing key rows by key index.
     */
    private void normalizeWEPRows(){
	List rows = dataObject.getRows("WEPTable");
	boolean wep =false;
	// With no WEP rows, keys are marked -2 (disabled) if the WEP column exists, otherwise -1
	// (unset). The WEP flag is set false either way.
	if(rows==null || rows.size()==0){
	    int len =-1;
	    if(tableRow.isColumnPresent("WEP")){
		len=-2;
	    }

	    addWEPRows(len);
	    tableRow.set("WEP",wep);
	    return;
	}
	
	dataObject.removeTable("WEPTable");
	addWEPRows(-1);
	List rows1 = dataObject.getRows("WEPTable");
	for(int i=0;i<rows.size();i++){
	    Row row = (Row)rows.get(i);
	    int keyIndex = row.getInt("keyIndex");
	    // Rows with keyIndex -1 are dropped. Any other index outside 0 to 3 would fail in
	    // rows1.get.
	    if(keyIndex ==-1) continue;
	    int keyLen = row.getInt("WEPKeyLen");
	    // WEP is treated as on when any copied key has a real length, meaning one that is neither
	    // -1 nor -2.
	    if(keyLen!=-1 &&keyLen !=-2){
		wep=true;
	    }
	    Row row1 = (Row)rows1.get(keyIndex);
	    // copyValues also brings over keyIndex, so the row keeps its place only if the stored
	    // index matches its position.
	    row1.copyValues(row);
	}
	tableRow.set("WEP",wep);
    }
    
    private DataObject dataObject = null;
    private Row tableRow = null;
    private	Row settingsRow =new Row("EncryptionSettings");
    
}
