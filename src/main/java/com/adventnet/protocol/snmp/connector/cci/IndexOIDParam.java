/*
 * Describes one named index of an SNMP table OID, with one or more string values and a parameter
 * position. The single-value accessors work on slot 0 of the values array. clone copies that
 * array, so the copy's values can change independently.
 */
package com.adventnet.protocol.snmp.connector.cci;

import java.io.Serializable;

public class IndexOIDParam implements Serializable,Cloneable
{
	String name = null;
	String [] values = null;
	int paramIndex = 0;

	public IndexOIDParam ( )
	{
		// A one-slot array lets setValue, getValue and toString use index 0 before setValues is
		// ever called.
		this.values = new String [1];
		this.values[0] = null;
	}
	
	public IndexOIDParam (String indexName,String indexValue)
	{
		this ();
		this.setName(indexName);
		this.setValue(indexValue);
	}

	public IndexOIDParam (String indexName,String [] indexValues)
	{
		this ();
		this.setName(indexName);
		this.setValues(indexValues);
	}

	public IndexOIDParam (int  paramIdx, String indexName,String indexValue)
	{
		this ();
		this.setParamIndex(paramIdx);
		this.setName(indexName);
		this.setValue(indexValue);
	}

	public int getParamIndex (  )	
	{
		return this.paramIndex;
	}

	public void setParamIndex ( int paramIdx )
	{
		paramIndex = paramIdx;
	}
	public String getName()	
	{
		return this.name;
	}

	public void setName(String indexName)
	{
		this.name = indexName;
	}

	public String getValue()	
	{
		return this.values[0];
	}

	public String []  getValues()	
	{
		return this.values;
	}

	public void setValue(String indexValue)
	{
		this.values[0] = indexValue;
	}

	public void setValues(String [] indexValues)
	{
		// Replaces the array by reference. After setValues(null), getValue and toString throw
		// NullPointerException, and an empty array makes them throw
		// ArrayIndexOutOfBoundsException.
		this.values = indexValues;
	}
	public String toString()
	{
		return new String("IndexOID: Name ="+name+"\tValue="+values[0]);
	}

	public Object clone()
	{
		IndexOIDParam idxParam = new IndexOIDParam();

		idxParam.name = this.name;
		if(this.values != null)
		{
			// The array is copied so that setValue on the clone does not reach this object; the
			// value strings themselves are shared.
			idxParam.values = (String[])this.values.clone();
		}
		idxParam.paramIndex = this.paramIndex;

		return idxParam ;
	}
}
