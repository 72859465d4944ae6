package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

import java.util.Map;

/** A device of the "UPS" CI type as an asset record of the on-premises service desk, with the attributes of that type. */
public class SDPAssetUPS extends SDPAssetRecord {

	public SDPAssetUPS(String ipAddress, String dnsName, String sysDescription, String vendor, String interfaceCount, String uplinkDependency, String monitoringProtocol, String serviceTag, String serialNumber, String manufacturer, Map<String, String> additionalProps) {
		super("UPS", new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "Vendor", vendor, "Interface Count", interfaceCount, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol, "Service Tag", serviceTag, "Serial Number", serialNumber, "Manufacturer", manufacturer}, additionalProps); //No I18N
	}
}
