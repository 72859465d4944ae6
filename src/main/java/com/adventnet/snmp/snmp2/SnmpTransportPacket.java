package com.adventnet.snmp.snmp2;

/** One message on a transport: its bytes and the addressing it came from or goes to. */
public class SnmpTransportPacket
{
	private byte[] data;
	private ProtocolOptions options;

	public SnmpTransportPacket()
	{
	}

	public SnmpTransportPacket(ProtocolOptions options, byte[] data)
	{
		this.options = options;
		this.data = data;
	}

	public byte[] getProtocolData()
	{
		return data;
	}

	public void setProtocolData(byte[] data)
	{
		this.data = data;
	}

	public ProtocolOptions getProtocolOptions()
	{
		return options;
	}

	public void setProtocolOptions(ProtocolOptions options)
	{
		this.options = options;
	}
}
