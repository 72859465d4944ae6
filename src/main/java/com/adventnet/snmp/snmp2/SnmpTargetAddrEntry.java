package com.adventnet.snmp.snmp2;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/** A row of snmpTargetAddrTable (RFC 3413): a notification target, its tags and its params. */
public class SnmpTargetAddrEntry implements Serializable
{
	private byte[] name;
	private String host;
	private int port;
	private byte[] tagList;
	private SnmpTargetParamsEntry params;
	private SnmpOID tDomain = new SnmpOID(".1.3.6.1.6.1.1");

	public SnmpTargetAddrEntry(byte[] name, String host, int port, byte[] tagList, SnmpTargetParamsEntry params)
	{
		this.name = name;
		this.host = host;
		this.port = port;
		this.tagList = tagList;
		this.params = params;
	}

	public byte[] getTargetAddrName()
	{
		return name;
	}

	public String getTargetHost()
	{
		return host;
	}

	public int getTargetPort()
	{
		return port;
	}

	/** The UDP domain (snmpUDPDomain). */
	public SnmpOID getTargetAddrTDomain()
	{
		return tDomain;
	}

	/** The transport address in snmpUDPDomain form: four address octets and two port octets. */
	public byte[] getTargetAddrTAddress()
	{
		byte[] b = new byte[6];
		try {
			System.arraycopy(InetAddress.getByName(host).getAddress(), 0, b, 0, 4);
		} catch (UnknownHostException e) {
			// left 0.0.0.0
		}
		b[4] = (byte) (port >> 8);
		b[5] = (byte) port;
		return b;
	}

	public SnmpTargetParamsEntry getTargetAddrParams()
	{
		return params;
	}

	/** Whether the tag is one of the space-separated tags of this target. */
	public boolean hasTag(byte[] tag)
	{
		if (tag == null || tagList == null) return false;
		String t = new String(tag);
		for (StringTokenizer st = new StringTokenizer(new String(tagList)); st.hasMoreTokens();)
			if (st.nextToken().equals(t)) return true;
		return false;
	}
}
