package com.adventnet.netutils.spm;

import java.util.Hashtable;
import java.util.Map;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The data collection context of a switch scanned over SNMP: besides the common context, the
 * SNMP settings of the switch (community, or v3 credentials with its version), its
 * SPMInputConfig row, the retrievers used for its interfaces and VLANs, and what the previous
 * scan found (MAC addresses, scan time).
 */
public class SNMPDCContext extends DataCollectionContext
{
	private String community = null;
	private int port = 161;
	private int retries = 1;
	private int timeOut = 5;
	private int snmpVersion = 1;
	private Hashtable snmpV3Credentials = null;
	private DataObject spmInputConfig = null;
	private Row spmInputConfigRow = null;
	private String spmParentNode = null;
	private InterfaceRetreiver interfaceRetreiver = null;
	private VLANRetreiver vlanRetreiver = null;
	private boolean macAvailableInBridgeMib = false;
	private Map oldMacAddressMap = null;
	private String switchLastScanTime = null;

	public String getCommunity()
	{
		return community;
	}

	public void setCommunity(String community)
	{
		this.community = community;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public int getRetries()
	{
		return retries;
	}

	public void setRetries(int retries)
	{
		this.retries = retries;
	}

	public int getTimeOut()
	{
		return timeOut;
	}

	public void setTimeOut(int timeOut)
	{
		this.timeOut = timeOut;
	}

	/** 1, 2 (v2c) or 3. */
	public int getSnmpVersion()
	{
		return snmpVersion;
	}

	public void setSnmpVersion(int snmpVersion)
	{
		this.snmpVersion = snmpVersion;
	}

	public Hashtable getSnmpV3Credentials()
	{
		return snmpV3Credentials;
	}

	public void setSnmpV3Credentials(Hashtable snmpV3Credentials)
	{
		this.snmpV3Credentials = snmpV3Credentials;
	}

	public DataObject getSpmInputConfig()
	{
		return spmInputConfig;
	}

	public void setSpmInputConfig(DataObject spmInputConfig)
	{
		this.spmInputConfig = spmInputConfig;
	}

	public Row getSpmInputConfigRow()
	{
		return spmInputConfigRow;
	}

	public void setSpmInputConfigRow(Row spmInputConfigRow)
	{
		this.spmInputConfigRow = spmInputConfigRow;
	}

	/** The group of the switch tree the switch is added under. */
	public void setSPMParentNode(String spmParentNode)
	{
		this.spmParentNode = spmParentNode;
	}

	public String getSPMParentNode()
	{
		return spmParentNode;
	}

	public InterfaceRetreiver getInterfaceRetreiver()
	{
		return interfaceRetreiver;
	}

	public void setInterfaceRetreiver(InterfaceRetreiver interfaceRetreiver)
	{
		this.interfaceRetreiver = interfaceRetreiver;
	}

	public VLANRetreiver getVlanRetreiver()
	{
		return vlanRetreiver;
	}

	public void setVlanRetreiver(VLANRetreiver vlanRetreiver)
	{
		this.vlanRetreiver = vlanRetreiver;
	}

	/** Whether the switch's bridge forwarding table gave any MAC address. */
	public void setMacAvailableInBridgeMib(boolean macAvailableInBridgeMib)
	{
		this.macAvailableInBridgeMib = macAvailableInBridgeMib;
	}

	/** MAC addresses the previous scan found on the switch. */
	public Map getOldMacAddressMap()
	{
		return oldMacAddressMap;
	}

	public void setOldMacAddressMap(Map oldMacAddressMap)
	{
		this.oldMacAddressMap = oldMacAddressMap;
	}

	/** Time of the previous scan, in Timestamp text form. */
	public String getSwitchLastScanTime()
	{
		return switchLastScanTime;
	}

	public void setSwitchLastScanTime(String switchLastScanTime)
	{
		this.switchLastScanTime = switchLastScanTime;
	}
}
