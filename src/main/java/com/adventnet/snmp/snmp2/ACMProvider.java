package com.adventnet.snmp.snmp2;

import com.adventnet.snmp.snmp2.vacm.SnmpVacm;

/** The access control models of an SnmpAPI; model 3 is the view-based one (VACM). */
public class ACMProvider
{
	private final SnmpVacm vacm = new SnmpVacm();

	public Object getAccessControlModel(int model)
	{
		return model == 3 ? vacm : null;
	}
}
