package com.calvodex.opmanager.hardwaremonitoring.util;

import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.HashMap;

/**
 * Fills the hardware inventory of devices whose details come from a controller API instead of
 * SNMP or WMI.
 */
public class HardwareInformation {

	private HardwareInformation() {
	}

	/** Copies serial number, model and firmware of a MerakiDeviceDetails row into the device's hardware information. */
	public static void populateMerakiHardwareInformantion(Row merakiDevice) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("MOID", merakiDevice.get("MOID"));
		map.put("HW_SERIALNUMBER", merakiDevice.get("SERIALNUMBER"));
		map.put("HW_MODEL", merakiDevice.get("MODEL"));
		map.put("HW_OSVERSION", merakiDevice.get("FIRMWARE"));
		map.put("HW_MANUFACTURER", "Cisco Meraki");
		map.put("LAST_UPDATED_TIME", new Timestamp(System.currentTimeMillis()));
		HardwareSensorUtil.addOrUpdateHardwareInfo(map);
	}
}
