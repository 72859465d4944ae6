package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

import java.util.Map;

/** A device of the "DomainController" CI type as an asset record of the on-premises service desk, with the attributes of that type. */
public class SDPDomainController extends SDPAssetRecord {

	public SDPDomainController(String ipAddress, String dnsName, String sysDescription, String ram, String hardDiskSize, String vendor, String interfaceCount, String uplinkDependency, String monitoringProtocol, String manufacturer, String serviceTag, Map<String, String> additionalProps) {
		super("DomainController", new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "RAM", ram, "Hard Disk Size", hardDiskSize, "Vendor", vendor, "Interface Count", interfaceCount, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol, "Manufacturer", manufacturer, "Service Tag", serviceTag}, additionalProps); //No I18N
	}
}
