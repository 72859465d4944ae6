package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

import java.util.Map;

/** A device of the "Workstation" CI type as an asset record of the on-premises service desk, with the attributes of that type. */
public class SDPAssetWorkstation extends SDPAssetRecord {

	public SDPAssetWorkstation(String ipAddress, String dnsName, String sysDescription, String ram, String hardDiskSize, String vendor, String interfaceCount, String uplinkDependency, String monitoringProtocol, String manufacturer, String serialNumber, String serviceTag, Map<String, String> additionalProps) {
		super("Workstation", new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "RAM", ram, "Hard Disk Size", hardDiskSize, "Vendor", vendor, "Interface Count", interfaceCount, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol, "Manufacturer", manufacturer, "Serial Number", serialNumber, "Service Tag", serviceTag}, additionalProps); //No I18N
	}
}
