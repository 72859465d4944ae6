/*
 * Describes one SNMP variable to fetch: an OID name, optional instance strings, a list of
 * IndexOIDParam table indexes, a label, a record ID and a parameter position. The single-instance
 * accessors use slot 0 of the instance array, and setInstance creates that array when it is
 * missing. clone copies the instance array and clones each index entry. If any step of clone
 * fails, it returns null.
 */
package com.adventnet.protocol.snmp.connector.cci;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SnmpGetParam implements Serializable,Cloneable
{
	public String   recordID		= null;
    public String   oidNameValue         = null;
    public int      paramIndex          = 0;
	/**
	 * Null until the two-argument constructor, setInstance or setInstances supplies it.
	 */
	String []      instanceArray          = null;
	List indexes 	= null;
	private String label 	= null;

    public SnmpGetParam()
    {
    }

    public SnmpGetParam(int paramIndexValue, String oidName)
    {
        this.paramIndex = paramIndexValue;
        this.oidNameValue = oidName;
    }

    public SnmpGetParam(String oidName)
    {
    	this.oidNameValue = oidName;
    }

    public SnmpGetParam(String oidName,String instance)
    {
    	this.oidNameValue = oidName;
		instanceArray = new String[1];
    	this.instanceArray[0] = instance;
    }


    public void setLabel(String la)
    {
    	this.label = la;
    }
    
    public String getLabel()
    {
    	return label;
    }
    public void setIndexes(List indexList)
    {
    	this.indexes = indexList;
    }


    public List getIndexes()
    {
    	return this.indexes;
    }

	public String getRecordID()
	{
		return recordID;
	}

	public void setRecordID( String recID )
	{
		this.recordID  = recID;
	}

    public int getParamIndex()
    {
         return paramIndex;
    }

    public void setParamIndex(int param)
    {
        this.paramIndex = param;
    }

    public String getOIDName()
    {
        return oidNameValue;
    }

    public void setOIDName(String oidName)
    {
        this.oidNameValue = oidName;
    }

    public String getInstance()
    {
		// Null when no instance was ever given.
		if (this.instanceArray != null)
		{
        	return this.instanceArray[0];
		}
		else
        	return null;
    }

    public void setInstance(String instance)
    {
		// The array is created here on first use. If setInstances supplied a longer array, only
		// slot 0 is replaced; an empty array makes the assignment throw
		// ArrayIndexOutOfBoundsException.
		if(this.instanceArray == null)
		{
			this.instanceArray = new String[1];
		}
        this.instanceArray[0] = instance;
    }

    public String [] getInstances()
    {
		return this.instanceArray;
    }

    public void setInstances(String [] instances)
    {
        this.instanceArray = instances;
    }

	public String toString()
	{
		String str=new String(" OIDName="+oidNameValue+"\tLabel="+label+"\tParamIndex="+paramIndex);
		if(indexes != null)
		{
			str += "\tINDEXOIDPARAMS" + indexes.toString();
		}
		return str;
	}

    public Object clone()
    {
        try
        {
            SnmpGetParam snmpGetParam = (SnmpGetParam)super.clone();

			snmpGetParam.recordID	= this.recordID;
            snmpGetParam.oidNameValue   = this.oidNameValue;
            snmpGetParam.paramIndex     = this.paramIndex;
			// The array is copied so that instance changes on the clone do not reach this object.
			if (this.instanceArray != null)
			{
        		snmpGetParam.instanceArray  = (String[])this.instanceArray.clone();
			}
			if(this.indexes != null)
			{
				// Each entry must be an IndexOIDParam. It is cloned so that the copy's index
				// values are not shared.
				List newIndexes = new ArrayList();
				for (int i=0; i < this.indexes.size(); i++)
				{
					newIndexes.add( ((IndexOIDParam)this.indexes.get(i)).clone());	
				}
				snmpGetParam.indexes = newIndexes ;
			}
			snmpGetParam.label = this.label;

            return snmpGetParam;
        }
        catch(Exception e)
        {
            // Any failure, such as an entry in indexes that is not an IndexOIDParam, makes clone
            // return null instead of throwing.
            return null;
        }
    }
}
