package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;
import java.util.TreeMap;

/**
 * <p>
 * This file gives the application names for the application
 * ids held as keys of an application map.
 */
public class ApplicationMapStringizer implements Formatizer{
	/**
	 * instance to ApplicatonCatalog
	 */
	private ApplicationCatalog aci = null;
	
	/**
	 * constructor
	 */
	public ApplicationMapStringizer(){
		aci = ApplicationCatalog.getInstance();
	}

	/**
	 * no long value is given for an application map; returns null
	 */
	public Long toLong(String map){
		return null;
	}
	
	/**
	 * no big integer value is given for an application map; returns null
	 */
	public BigInteger toBigInteger(String map){
		return null;
	}
	
	public String toString(Object intmap){
		if( intmap == null ) return null;
		try{
			// A key that is not a Long, or an argument that is not a TreeMap, throws, and the
			// catch returns null.
			Object values [] = ((TreeMap)intmap).keySet().toArray();
			
			if(values == null || values.length == 0)
				return null;
			
			StringBuffer content = new StringBuffer();
			// The output is the count followed by the names. An id with no catalog name is printed
			// as its number. For example: "2: [http, 9999]".
			content.append(values.length + ": [");
			Long app = null;
			String appname = null;
			for(int i=0; i<values.length; i++){
				app = (Long) values[i];
				appname = aci.getName(app);
				if(appname != null)
					content.append(appname);
				else
					content.append(app.longValue());
				if(i != (values.length-1))
					content.append(", ");
			}
			content.append("]");
			return content.toString();
		}catch(Exception e){
			return null;
		}		
	}

}
