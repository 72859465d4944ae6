/*
 * A GET request record with the GETBULK non-repeaters and max-repetitions counts added on top of
 * SnmpRecord; both counts default to 0.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciRecord;

public class SnmpGetRecord extends SnmpRecord implements CciRecord
{
    private int nonRepeaters = 0;
    private int maxRepetitions = 0;

	public SnmpGetRecord()
	{
		// The type field comes from SnmpRecord and marks this record as a GET request.
		type = "GET";
	}

    public void setNonRepeaters(int non)
    {
        nonRepeaters = non;
    }

    public int getNonRepeaters ()
    {
        return nonRepeaters;
    }

    public void setMaxRepetitions(int rep)
    {
        maxRepetitions = rep;
    }

    public int getMaxRepetitions()
    {
        return maxRepetitions;
    }
	public String toString()
	{
		String str= new String("MaxRepetitions="+maxRepetitions+"\tNonRepeaters="+nonRepeaters+"\t");	
		str = super.toString() + str;
		return str;
	}

    public Object clone()
    {
		// The cast needs SnmpRecord.clone to produce an SnmpGetRecord for this object; the two
		// counts are then copied onto it.
		SnmpGetRecord snmpRecord  = (SnmpGetRecord)super.clone();
        snmpRecord.nonRepeaters = nonRepeaters;
        snmpRecord.maxRepetitions = maxRepetitions;

        return snmpRecord;
    }
}
