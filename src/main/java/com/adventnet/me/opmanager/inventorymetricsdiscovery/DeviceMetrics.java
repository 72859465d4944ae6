package com.adventnet.me.opmanager.inventorymetricsdiscovery;

import java.sql.ResultSet;
import java.util.Properties;

/**
 * The stored hardware facts of a device: a row of HARDWAREINFORMATION with the sizes and MAC of
 * its OPMANAGEROBJECT row.
 */
public class DeviceMetrics
{
	private String manufacturer;
	private String model;
	private String serviceTag;
	private String serialNumber;
	private String osName;
	private String osVersion;
	private String ramSize;
	private String hddSize;
	private String macAddress;

	/** Reads the first row of the result (HW_* columns, RAMSIZE, HARDDISKSIZE, MACADDRESS); all null without a row. */
	public DeviceMetrics(ResultSet rs) throws Exception
	{
		if (rs == null || !rs.next())
		{
			return;
		}
		manufacturer = rs.getString("HW_MANUFACTURER");//No I18N
		model = rs.getString("HW_MODEL");//No I18N
		serviceTag = rs.getString("HW_SERVICETAG");//No I18N
		serialNumber = rs.getString("HW_SERIALNUMBER");//No I18N
		osName = rs.getString("HW_OS");//No I18N
		osVersion = rs.getString("HW_OSVERSION");//No I18N
		ramSize = rs.getString("RAMSIZE");//No I18N
		hddSize = rs.getString("HARDDISKSIZE");//No I18N
		macAddress = rs.getString("MACADDRESS");//No I18N
	}

	/** Collected values, in the order of DeviceMetricsConstants.metricNames plus the manufacturer. */
	public DeviceMetrics(String manufacturer, String model, String serialNumber, String osName, String osVersion, String ramSize, String hddSize, String macAddress)
	{
		this.manufacturer = manufacturer;
		this.model = model;
		this.serialNumber = serialNumber;
		this.osName = osName;
		this.osVersion = osVersion;
		this.ramSize = ramSize;
		this.hddSize = hddSize;
		this.macAddress = macAddress;
	}

	public String getManufacturer() { return manufacturer; }
	public String getModel() { return model; }
	public String getServiceTag() { return serviceTag; }
	public String getSerialNumber() { return serialNumber; }
	public String getOsName() { return osName; }
	public String getOsVersion() { return osVersion; }
	public String getRamSize() { return ramSize; }
	public String getHddSize() { return hddSize; }
	public String getMacAddress() { return macAddress; }

	/** The facts under their metric names (DeviceMetricsConstants.metricNames); unknown ones left out. */
	public Properties getProperties()
	{
		Properties p = new Properties();
		put(p, "Model", model);//No I18N
		put(p, "SerialNumber", serialNumber);//No I18N
		put(p, "OS", osName);//No I18N
		put(p, "SoftwareVersion", osVersion);//No I18N
		put(p, "RAM", ramSize);//No I18N
		put(p, "HDD", hddSize);//No I18N
		put(p, "MACAddress", macAddress);//No I18N
		return p;
	}

	private static void put(Properties p, String key, String value)
	{
		if (value != null)
		{
			p.setProperty(key, value);
		}
	}
}
