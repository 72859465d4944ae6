/*
 * Record for an SNMP SET, tagged with type "SET", whose entries must be SnmpSetParam objects.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciRecord;

/**
 * The <code>SnmpSetRecord</code> represents the SNMP SET operation. 
 */

public class SnmpSetRecord extends SnmpRecord implements CciRecord
{
    public SnmpSetRecord() {
        type = "SET";
    }

    public String[] getValues() {
        // Returns only each entry's first value, in record order; an empty record gives an empty
        // array.
        String[] valueArray = new String[size()];
        for(int i=0;i<size();i++) {
            valueArray[i] = ((SnmpSetParam)get(i)).getValue();
        }    
        return valueArray;
    }

    public Object clone() {
        return (SnmpSetRecord)super.clone();
    }
}
