package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

import java.util.Map;

/** A device of the "Router" CI type as an asset record of the on-premises service desk, with the attributes of that type. */
public class SDPAssetRouter extends SDPAssetRecord {

	public SDPAssetRouter(String ipAddress, String dnsName, String sysDescription, String vendor, String interfaceCount, String uplinkDependency, String monitoringProtocol, String serviceTag, String serialNumber, String noofvlan, String sysLocation, String contactPerson, String eosDate, String loginDetails, String manufacturer, Map<String, String> additionalProps, String os_version) {
		super("Router", new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "Vendor", vendor, "Interface Count", interfaceCount, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol, "Service Tag", serviceTag, "Serial Number", serialNumber, "Number of VLANs", noofvlan, "Location", sysLocation, "Contact Person", contactPerson, "End of Support", eosDate, "Login Details", loginDetails, "Manufacturer", manufacturer, "OS Version", os_version}, additionalProps); //No I18N
	}
}
