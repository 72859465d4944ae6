// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.transport.SUMTransportInterface): how
// the update client reaches the server (settings, then host, ports and page, then open).
package com.adventnet.tools.sum.transport;

import java.util.Properties;

public interface SUMTransportInterface
{
	public void init(Properties props) throws Exception;

	public void init(String[] args) throws Exception;

	/** Connects; a negative value when that failed. */
	public int open(String[] args) throws Exception;

	public void close() throws Exception;
}
