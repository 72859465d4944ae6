package com.adventnet.me.opmanager.service.tpiservice.rdb;

/**
 * An element that is not a managed device of this server but is synced to the service desk as a
 * CI all the same (a switch or a switch port of the switch-port mapper): its name, display name,
 * MAC address, its ID in the application that knows it, its category, and the table it came from.
 */
public class UnManagedObject {

	private final String name;
	private final String displayName;
	private final String macAddress;
	private final String uniqueappId;
	private final String category;
	private String tableName;
	private String dnsName;
	private String ipAddress;
	private String status;

	public UnManagedObject(String name, String displayName, String macAddress, String uniqueappId, String category) {
		this.name = name;
		this.displayName = displayName;
		this.macAddress = macAddress;
		this.uniqueappId = uniqueappId;
		this.category = category;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getUniqueappId() {
		return uniqueappId;
	}

	public String getCategory() {
		return category;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
