/*
 * Builds service-desk asset records for devices whose CI type is passed in as category rather than
 * fixed by the class. Each constructor lays out its arguments as a flat label, value, label, value
 * array and passes it with additionalProps to the SDPAssetRecord constructor. That constructor
 * keeps a pair only when its value is non-null and non-empty, in array order, then appends the
 * additional entries in the map's iteration order. The seven constructors take only Strings plus
 * one Map, so Java tells them apart purely by argument count (11, 12, 13, 14, 15, 18 or 19).
 * Values passed in the wrong position still compile and silently land under the wrong label.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

import java.util.Map;

/** A device of any other CI type (the category names it) as an asset record of the on-premises service desk; each constructor takes the attributes that one kind of device has (general, storage, RAID, UCS, wireless LAN controller, access point, SDN). */
public class SDPAssetOthers extends SDPAssetRecord {

	/**
	 * Fourteen arguments, the only set here with RAM, Hard Disk Size and Interface Count. For
	 * example, a null ram and an empty hardDiskSize leave ten of its twelve labelled attributes on
	 * the record.
	 */
	public SDPAssetOthers(String category, String ipAddress, String dnsName, String sysDescription, String ram, String hardDiskSize, String vendor, String interfaceCount, String uplinkDependency, String monitoringProtocol, String manufacturer, String serialNumber, String serviceTag, Map<String, String> additionalProps) {
		super(category, new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "RAM", ram, "Hard Disk Size", hardDiskSize, "Vendor", vendor, "Interface Count", interfaceCount, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol, "Manufacturer", manufacturer, "Serial Number", serialNumber, "Service Tag", serviceTag}, additionalProps); //No I18N
	}

	/**
	 * Eleven arguments: the general set without RAM, Hard Disk Size and Interface Count, giving
	 * nine labelled pairs.
	 */
	public SDPAssetOthers(String category, String ipAddress, String dnsName, String sysDescription, String vendor, String uplinkDependency, String monitoringProtocol, String manufacturer, String serialNumber, String serviceTag, Map<String, String> additionalProps) {
		super(category, new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "Vendor", vendor, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol, "Manufacturer", manufacturer, "Serial Number", serialNumber, "Service Tag", serviceTag}, additionalProps); //No I18N
	}

	/**
	 * Fifteen arguments for devices reported by capacities and drive count, with sysDescription
	 * last and no uplink or monitoring protocol. Its 13 pairs make a 26-entry array, so the pair
	 * loop reads i = 0, 2, ..., 24.
	 */
	public SDPAssetOthers(String category, String ipAddress, String dnsName, String vendor, String manufacturer, String serialNumber, String stringstatus, String firmwareVersion, String systemCapacity, String configuredCapacity, String usedCapacity, String freeCapacity, String driveCount, String sysDescription, Map<String, String> additionalProps) {
		super(category, new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "Vendor", vendor, "Manufacturer", manufacturer, "Serial Number", serialNumber, "Status", stringstatus, "Firmware Version", firmwareVersion, "System Capacity", systemCapacity, "Configured Capacity", configuredCapacity, "Used Capacity", usedCapacity, "Free Capacity", freeCapacity, "Drive Count", driveCount, "System Description", sysDescription}, additionalProps); //No I18N
	}

	/**
	 * Eighteen arguments, mostly chassis, server, adaptor and fabric-interconnect counts, each
	 * sent as its text unchanged; there is no system description or uplink.
	 */
	public SDPAssetOthers(String category, String ipAddress, String dnsName, String vendor, String monitoringProtocol, String stringstatus, String portCount, String fexCount, String chassisServerCount, String rackServerCount, String processorCount, String adaptorCount, String iomCount, String serviceProfileCount, String chassisCount, String fanModuleCount, String fabricInterConnectCount, Map<String, String> additionalProps) {
		super(category, new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "Vendor", vendor, "Monitoring Protocol", monitoringProtocol, "Status", stringstatus, "Port Count", portCount, "FEX Count", fexCount, "Chassis Server Count", chassisServerCount, "Rack Server Count", rackServerCount, "Processor Count", processorCount, "Adaptor Count", adaptorCount, "IOM Count", iomCount, "Service Profile Count", serviceProfileCount, "Chassis Count", chassisCount, "Fan Module Count", fanModuleCount, "Fabric Interconnect Count", fabricInterConnectCount}, additionalProps); //No I18N
	}

	/**
	 * Nineteen arguments, the longest list: hardware and software versions, AP and client limits,
	 * and WLAN, AP, rogue-AP and client counts.
	 */
	public SDPAssetOthers(String category, String ipAddress, String dnsName, String sysDescription, String vendor, String uplinkDependency, String monitoringProtocol, String serialNumber, String stringstatus, String macAddress, String hardwareVersion, String softwareVersion, String maxApLimit, String maxClientLimit, String wlanNetworkCount, String apCount, String rogueApCount, String clientCount, Map<String, String> additionalProps) {
		super(category, new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "Vendor", vendor, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol, "Serial Number", serialNumber, "Status", stringstatus, "MAC Address", macAddress, "Hardware Version", hardwareVersion, "Software Version", softwareVersion, "Max AP Limit", maxApLimit, "Max Client Limit", maxClientLimit, "WLAN Count", wlanNetworkCount, "AP Count", apCount, "Rogue AP Count", rogueApCount, "Client Count", clientCount}, additionalProps); //No I18N
	}

	/**
	 * Twelve arguments, adding status, MAC Address, Channel and the wlc text filed under "Wireless
	 * LAN Controller".
	 */
	public SDPAssetOthers(String category, String ipAddress, String dnsName, String sysDescription, String vendor, String uplinkDependency, String monitoringProtocol, String stringstatus, String macAddress, String channel, String wlc, Map<String, String> additionalProps) {
		super(category, new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "Vendor", vendor, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol, "Status", stringstatus, "MAC Address", macAddress, "Channel", channel, "Wireless LAN Controller", wlc}, additionalProps); //No I18N
	}

	/**
	 * Thirteen arguments, adding Fabric, Tenant, EPG and APIC counts. If additionalProps repeats a
	 * label such as "Status", both parameters are kept, because nothing removes duplicates.
	 */
	public SDPAssetOthers(String category, String ipAddress, String dnsName, String sysDescription, String vendor, String uplinkDependency, String monitoringProtocol, String stringstatus, String fabricCount, String tenantCount, String epgCount, String apicCount, Map<String, String> additionalProps) {
		super(category, new String[] {"IP Address", ipAddress, "DNS Name", dnsName, "System Description", sysDescription, "Vendor", vendor, "Uplink Dependency", uplinkDependency, "Monitoring Protocol", monitoringProtocol, "Status", stringstatus, "Fabric Count", fabricCount, "Tenant Count", tenantCount, "EPG Count", epgCount, "APIC Count", apicCount}, additionalProps); //No I18N
	}
}
