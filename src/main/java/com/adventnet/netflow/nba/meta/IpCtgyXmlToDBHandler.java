/*
 * Converts column values read from XML into Long values for the database, while attribute values
 * going the other way are always "NOT_AVAILABLE".
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.util.NbaUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.DynamicValueHandler;
import com.adventnet.persistence.xml.DynamicValueHandlingException;

import java.util.Properties;

public class IpCtgyXmlToDBHandler implements DynamicValueHandler{

	private DataObject dObj;

    public DataObject get(){
        return dObj;
    }

    /**
     * The cast throws ClassCastException for anything other than a DataObject.
     */
    public void set(Object obj){
        dObj = (DataObject)obj;
    }

    public String getAttributeValue(String tableName, String columnName, Properties configuredDHVP, Object columnValue) throws DynamicValueHandlingException{
        return "NOT_AVAILABLE";
    }

    /**
     * A null columnName throws NullPointerException, as does a null columnValue for FLAG.
     */
    public Object getColumnValue(String tableName, String columnName, Properties configuredDHVP, String columnValue) throws DynamicValueHandlingException{
	// FLAG maps "EXCL" to 1 and every other string to 0, TAG is forced to 0 whatever the input,
	// and the remaining columns are parsed by NbaUtil.tolong.
	if(columnName.equals(("FLAG"))) {
		if(columnValue.equals("EXCL")) {
			return Long.valueOf(1);
		} else {
			return Long.valueOf(0);
		}
	} else if(columnName.equals("TAG")){
		return Long.valueOf(0);
	} else {
		return Long.valueOf(NbaUtil.tolong(columnValue));
	}
    }
}
