package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

import java.util.Map;

/** A device of the "LoadBalancer" CI type as an asset record of the on-premises service desk, with the attributes of that type. */
public class SDPAssetLoadBalancer extends SDPAssetRecord {

	public SDPAssetLoadBalancer(String ipAddress, String dnsName, String sysDescription, String vendor, String uplinkDependency, String monitoringProtocol, Map<String, String> additionalProps) {
		super("LoadBalancer", new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "Vendor", vendor, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol}, additionalProps); //No I18N
	}
}
