package com.adventnet.nms.topo.discovery.internal;

import com.adventnet.nms.topo.mapper.DataTypeConverter;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Accepts a resource for mapping only when both a bridge address and an IP address are present.
 */
public class NetTopoDataTypeConverter implements DataTypeConverter{
private static Logger logger = Logger.getLogger(NetTopoDataTypeConverter.class.getName());
	/**
	 * Constructor for the NetTopoDataTypeConverter
	 */
	
	public NetTopoDataTypeConverter()
	{
	}
		
	/**
	 * convert the data in the input dataobject for mapping to models.
	 * param resourceDO , Data Object containing the resource details to be modeled.
	 * param prop , HashMap containing the property list read from the mapping table.
	 * param relRow , Current Object to be modeled in the Data Object
	 * param converterRow , Converter row read from the mapping table.
	 */
	public boolean convertData(DataObject resourceDO, HashMap prop, Row relRow, Row converterRow)
		throws MapperException
	{
	    
		Object [] param =  {prop ,relRow,converterRow};
		logger.entering("NetTopoDataTypeConverter","convertData",param);
		try
		{
		    String physAddress = (String)prop.get("BRIDGEADDRESS");
		    String ipAddress = (String)prop.get("ADDRESS");
		    if(physAddress == null || ipAddress == null)
		    {
		        logger.log(Level.FINEST,"physAddress is null hence returning");
		        return false;
		    }
		    return true;
		} 
		catch (Exception dae){
		    dae.printStackTrace();
		}
		return true;    	
	
		}
		}
