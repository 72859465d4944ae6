package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

import java.util.Map;

/** A device of the "Wireless" CI type as an asset record of the on-premises service desk, with the attributes of that type. */
public class SDPAssetWireless extends SDPAssetRecord {

	public SDPAssetWireless(String ipAddress, String dnsName, String sysDescription, String vendor, String uplinkDependency, String stringstatus, Map<String, String> additionalProps) {
		super("Wireless", new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "Vendor", vendor, "Uplink Dependency", uplinkDependency, "Status", stringstatus}, additionalProps); //No I18N
	}
}
