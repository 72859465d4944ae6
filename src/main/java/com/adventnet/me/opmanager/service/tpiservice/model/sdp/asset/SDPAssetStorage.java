package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

import java.util.Map;

/** A device of the "Storage" CI type as an asset record of the on-premises service desk, with the attributes of that type. */
public class SDPAssetStorage extends SDPAssetRecord {

	public SDPAssetStorage(String ipAddress, String dnsName, String sysDescription, String ram, String hardDiskSize, String vendor, String uplinkDependency, String monitoringProtocol, String serviceTag, String serialNumber, Map<String, String> additionalProps) {
		super("Storage", new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "RAM", ram, "Hard Disk Size", hardDiskSize, "Vendor", vendor, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol, "Service Tag", serviceTag, "Serial Number", serialNumber}, additionalProps); //No I18N
	}
}
