/*
 * Builds a connection key by joining the spec's connection ID, protocol and remote host with
 * underscores.
 */
package com.adventnet.nms.topo.discovery.util;

import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;

public class ConnectionIDGenerator 
{
	public static String getConnectionID(ProtocolConnectionSpec spec, String remoteHost)
	{
		return spec.getConnectionID() + "_"+ spec.getProtocol() + "_" + remoteHost;
	}
}
