package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.relational.Row;

/**
 * ALl data rates are in Mega bits per second.
 * User can configure either Basic rate(s) or enable rate(s) or both of them.
 *
 */
public class DataRateSettings
{
	
    /**
     * The row starts with no columns, so the getters return null until the values are set.
     */
    public DataRateSettings()
    {
   
    }

    /**
     * 
     * @param settingsRowObj
     */
    public DataRateSettings(Object settingsRowObj)
    {
	Row data=(Row)settingsRowObj;
	// This row is kept by reference rather than copied.
	dataRateRow=data;
    }
    
    /**
     * set the basic data rates
     * @param arr
     */
    public void setBasicDataRate(float[] arr)
    {
	// The array is stored by reference. Changing it later changes the stored rates.
	dataRateRow.set("basicDataRate", arr);
    }
    /** 
     * basic data rates
     * 
     * @return the basic rates if set , else return null
     * 	     BasicDataRates[].
     * @see #setBasicDataRate
     */
    public float[] getBasicDataRate()
    {
	return (float[])dataRateRow.get("basicDataRate");
    }
    
    /**
     * set the enabled data rates
     * 
     * @param datarate
     */
    public void setEnableDataRate(float[] datarate)
    {
	dataRateRow.set("enableDataRate", datarate);
    }
    /**
     * enabled data rates
     * @return the rates
     * @see #setEnableDataRate
     */
    public float[] getEnableDataRate()
    {
	return (float[])dataRateRow.get("enableDataRate");
    }
    
    /**
     * Sets the data rate optimization factor
     * (OPTIMIZE_RANGE, DEFAULT or OPTIMIZE_THROUGHPUT).
     * @param opt
     */
    public void optimizeDataRate(int opt)
    {
	// The int is autoboxed to Integer when stored, and getInt reads it back.
	dataRateRow.set("optimizeDataRate", opt);
    }
    
    /**
     * Auto Rate 
     * @see #optimizeDataRate
     * @return get the optimization factor
     */
    public int getDataRateOptimizationFactor()
    {
	return dataRateRow.getInt("optimizeDataRate");
    }

    public String getDataRateOptimizationFactorAsString()
    {
	// Any value other than 1 or 3, including DEFAULT, is reported as "default".
	String factor="default";
	switch(getDataRateOptimizationFactor()){
	case OPTIMIZE_RANGE:  
	    factor ="range";
	    break;
	case OPTIMIZE_THROUGHPUT: 
	    factor ="throughput";
	    break;
	}
	return factor;
    }
    
   
    /**
     * optimized range
     */
    public static final int OPTIMIZE_RANGE =1;
    

   /**
    * normal between the range and throughput
    */
    public static final int DEFAULT =2;
   
   /**
    * optimized throughput
    */
    public static final int OPTIMIZE_THROUGHPUT =3;
    
    /**
     * 
     * @return the bean
     */
    public Object getAllData(){
    	return this.dataRateRow;
    }
    private	Row dataRateRow =new Row("DataRateSettings");

	public String toString(){
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("AutoDataRate: "+getDataRateOptimizationFactor());
		buffer.append("\n");
		buffer.append("Basic \n");
		BeanFormat.appendArray(buffer,getBasicDataRate());
		buffer.append("\n");
		buffer.append("Enable \n");
		BeanFormat.appendArray(buffer,getEnableDataRate());
		buffer.append("\n");
		return buffer.toString();
	}
	
}
