/*
 * Extends the SNMP library's SnmpTarget with a status string that callers can set and read; both
 * constructors only pass through to the superclass.
 */
package com.adventnet.ncm.snmp;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpSession;

public class NCMSnmpTarget extends SnmpTarget {
	
	private String status;
	
    public NCMSnmpTarget() {
        super();
    }
    
    public NCMSnmpTarget(SnmpSession snmpSession, MibOperations mibOps) {
		super(snmpSession, mibOps);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
