package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

/**
 * Every subclass keeps its values as named columns in a single Row, dataRow.
 */
public abstract class AbstractBean
{
    /**
     * 
     * @param type
     */
    public void setOperationType(int type)
    {
	dataRow.set("operationType",Integer.valueOf(type) );
    }
   
    /** Check the operation type
     *  @return	operationType 
     */
    
    public int getOperationType()
    {
	return dataRow.getInt("operationType");
    }

    /**To know  RadioMode 
     * @return Corresponding Radio Mode for which the config is done
     * 
     */
    
    public int getRadioMode()
    {
	return dataRow.getInt("radioMode");
    }

    /**Set the RadioMode
     * @param radioType
     * @throws IllegalArgumentException if the radio type is not supported
     */
    
    public void setRadioMode(int radioType)
    {
	// Radio types are accepted only when Util knows an operation mode for them. An unknown type
	// leaves the row unchanged.
	if(Util.getOperationMode(radioType) == null)
	{
	    throw new IllegalArgumentException("The set RadioType not Supported");
	}
	dataRow.set("radioMode",Integer.valueOf(radioType) );
    }    
    /**Returns Data
     * @return Object 
     */
    public Object getData()
    {
	return this.dataRow;
    }
    /**
     * Returns all the Data
     * @return Object 
     */
    public  Object getAllData()
    {
	return this.dataRow;
    }


    /**To know Template Constants 
     * @return defining Attribute values
     */
    public String[] getTemplateConstants() 
    {
        return templateConstants;
    }
    /**
     * To get the RadioMac of The AP
     * @return RadioMac
     */
    public String getRadioMac() {
    	return this.dataRow.getString("radioMAC");
    }
    public void setRadioMac(String mac) {
    	this.dataRow.set("radioMAC", mac);
    }

    /**
     * This is null in the base class, so subclasses that do not override getTemplateConstants
     * return null.
     */
    protected static String[] templateConstants=null;

    /**To get Radio Index
     * @return index of radio
     */
    public int getRadioIndex()
    {
	return dataRow.getInt("radioIndex");
    }

    public void setRadioIndex(int index)
    {	
	dataRow.set("radioIndex",Integer.valueOf(index));
    }


    /**
     * Subclasses may rename this table or replace the row outright, as DataBean does.
     */
    protected Row dataRow = new Row("AbstractTable");
}
