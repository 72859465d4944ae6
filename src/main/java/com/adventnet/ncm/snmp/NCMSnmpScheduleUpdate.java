package com.adventnet.ncm.snmp;

/**
 * The daily SNMP refresh of the devices' inventory (NCMSnmpScheduleUtil.SNMP_SCHEDULE_UPDATE): their interfaces,
 * VLANs, system OID mapping, and system location and description.
 */
public class NCMSnmpScheduleUpdate implements Runnable
{
	@Override
	public void run()
	{
		NCMSnmpScheduleUtil util = NCMSnmpScheduleUtil.getInstance();
		util.updateInterfaceDetails();
		util.updateVLANDetails();
		util.updateDeviceSysOIDMapping();
		util.updateDeviceSysLocationAndDescription();
	}
}
