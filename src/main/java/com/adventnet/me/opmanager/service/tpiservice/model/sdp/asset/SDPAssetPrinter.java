package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

import java.util.Map;

/** A device of the "Printer" CI type as an asset record of the on-premises service desk, with the attributes of that type. */
public class SDPAssetPrinter extends SDPAssetRecord {

	public SDPAssetPrinter(String ipAddress, String dnsName, String sysDescription, String vendor, String interfaceCount, String uplinkDependency, String monitoringProtocol, String serialNumber, String serviceTag, String manufacturer, Map<String, String> additionalProps) {
		super("Printer", new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "Vendor", vendor, "Interface Count", interfaceCount, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol, "Serial Number", serialNumber, "Service Tag", serviceTag, "Manufacturer", manufacturer}, additionalProps); //No I18N
	}
}
