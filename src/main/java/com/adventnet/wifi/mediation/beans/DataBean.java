package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.relational.Row;

import java.util.List;

/**Generic bean wrapping a single data Row.
 *
 */
public class DataBean extends AbstractBean
{
    
    /* 
     * Constructs Bean For the given Row
     */ 
    public DataBean(Object dbRef)
    {
	// The given row is used directly rather than copied, so changes go to the caller's row.
	this.dataRow = (Row)dbRef;
    }
    

    /**
     * @return all the columns.
     */
    @SuppressWarnings("rawtypes")
    public List  getColumns()
    {
	return dataRow.getColumns();
    }

    /**
     *  
     * @return value of the given column
     */
    public Object getData(String columnName)
    {
	return dataRow.get(columnName);
    }
    
    public String toString(){
    	StringBuffer buffer = new StringBuffer(100);

	String mode ="Radio-A";
	// Radio mode 0 is shown as Radio-BG, and any other value as Radio-A.
	if(getRadioMode()==0){
	    mode ="Radio-BG";
	}
	buffer.append("Radio Mode "+mode+" ");
	buffer.append(dataRow.toString());
	return buffer.toString();
    }
}
