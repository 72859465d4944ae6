/*
 * Rewrites existing column values in a resource DataObject to another Java type, following the
 * DataTypeConversion records for the converter row's CONVERSIONID. convertData finds the rows of
 * each record's mapped table selected by relRow. It passes each column value through convertValue,
 * which builds the target type from the value's string form. Errors are logged and true is
 * returned either way. getList is a separate helper that gathers an iterator into a list.
 */
package com.adventnet.nms.topo.mapper.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.mapper.DataTypeConverter;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SimpleDataTypeConverter implements DataTypeConverter
{
	private static Logger logger = Logger.getLogger(SimpleDataTypeConverter.class.getName());
	public boolean convertData(DataObject resourceDO, HashMap prop,Row relRow,Row converterRow)
	{
            Object param[] = new Object[]{prop,relRow,converterRow};
		logger.entering("SimpleDataTypeConverter","convertData",param);
		try{
                    String recordid = (String)converterRow.get("CONVERSIONID");
                    Table ent = new Table("DataTypeConversion");

                    SelectQuery selectquery = new SelectQueryImpl(ent);
                    Column selectAtt = new Column("DataTypeConversion", "*");
                    selectquery.addSelectColumn(selectAtt);

                    Criteria ct = new Criteria(new Column("DataTypeConversion","CONVERSIONID"),recordid,0);
                    selectquery.setCriteria(ct);
                    DataObject convDO = MapperUtil.getConfigurationRecord(selectquery);
                    
                    for(Iterator dcList= convDO.getRows("DataTypeConversion"); dcList.hasNext();) {
                        Row dataConverterRow = (Row)dcList.next();
                        String mappedtable  = (String)dataConverterRow.get("MAPPEDTABLE");
                        String mappedcolumn = (String)dataConverterRow.get("MAPPEDCOLUMN");
                        String sourceDataType = (String)dataConverterRow.get("SOURCEDATATYPE");
                        String destDataType = (String)dataConverterRow.get("DESTINATIONDATATYPE");


                        // Values are converted in place and each row is updated. A value that
                        // cannot be parsed throws out of convertValue, which stops the remaining
                        // rows and records.
                        for(Iterator list = resourceDO.getRows(mappedtable,relRow);list.hasNext();){
                            Row depRow = (Row)list.next();
			    Object currentValue = depRow.get(mappedcolumn);
                            currentValue= convertValue(currentValue,sourceDataType,destDataType);
	                    depRow.set(mappedcolumn,currentValue);
                            resourceDO.updateRow(depRow);
		        }
                    }
                    return true;
                }catch(Exception dae){
                    logger.logp(java.util.logging.Level.WARNING, "SimpleDataTypeConverter","convertData",dae.getMessage(),dae); 
                }

                    return true;
	}

	private Object convertValue(Object currentValue,String sourceDataType,String destDataType){
            Object param[] = new Object[]{currentValue,sourceDataType,destDataType};
		logger.entering("SimpleDataTypeConverter","convertValue",param);
		// a long[] holds the low and high 32-bit words of one value
		if(currentValue instanceof long[]){
			long[] lArr = (long[])currentValue;
			// Example: {5, 2} gives 2 shifted left by 32 bits, 8589934592, or-ed with 5, which is
			// 8589934597.
			BigInteger tmp = new BigInteger(String.valueOf(lArr[1]));
			tmp = tmp.shiftLeft(32);
			tmp = tmp.or(new BigInteger(String.valueOf(lArr[0])));
			currentValue = tmp;
		}
		try{
			// Non-String targets parse the text of the value, so 3 becomes 3.0 as a Double, while
			// "12.5" to Long throws NumberFormatException. A value already of the target class is
			// returned unchanged. Any other destination name returns the value as is, which after
			// the array step may be a BigInteger.
			if(destDataType.equals("String")){
                            return currentValue.toString();
			}else if(destDataType.equals("Double")){
                            return currentValue instanceof Double?currentValue:new Double(""+currentValue);
			}else if(destDataType.equals("Long")){
				return currentValue instanceof Long?currentValue:new Long(""+currentValue);
                        }else if(destDataType.equals("Integer")){
				return currentValue instanceof Integer?currentValue:new Integer(""+currentValue);
			}
		}finally{
			// The trace records the value before conversion, because the converted result is
			// returned directly and never assigned back to currentValue.
			logger.exiting("SimpleDataTypeConverter","convertValue",currentValue);
		}
		return currentValue;
	}
	/**
	 * Returns null, not an empty list, when the iterator has no elements; otherwise returns a new
	 * ArrayList of its items in iteration order.
	 */
	public static List getList(Iterator it)
    {
        List retList = null;
        while(it.hasNext())
        {
            if(retList == null)
            {
                retList = new ArrayList();
            }
            retList.add(it.next());
        }
        return retList;
    }	
}
