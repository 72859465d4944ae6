package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

import java.util.Map;

/** A device of the "DomainController" CI type as an asset record of the on-premises service desk, with the attributes of that type. */
public class SDPAssetDomainController extends SDPAssetRecord {

	public SDPAssetDomainController(String ipAddress, String dnsName, String sysDescription, String ram, String hardDiskSize, String vendor, String uplinkDependency, String monitoringProtocol, String stringstatus, Map<String, String> additionalProps) {
		super("DomainController", new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "RAM", ram, "Hard Disk Size", hardDiskSize, "Vendor", vendor, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol, "Status", stringstatus}, additionalProps); //No I18N
	}
}
