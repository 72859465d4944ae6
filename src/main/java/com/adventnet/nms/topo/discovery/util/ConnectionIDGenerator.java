package com.adventnet.nms.topo.discovery.util;

import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;

public class ConnectionIDGenerator 
{
	public static String getConnectionID(ProtocolConnectionSpec spec, String remoteHost)
	{
		String connId = spec.getConnectionID() + "_"+ spec.getProtocol() + "_" + remoteHost;
		return connId;
	}
}
