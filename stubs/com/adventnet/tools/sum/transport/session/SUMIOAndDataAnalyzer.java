// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.transport.session.SUMIOAndDataAnalyzer):
// handles the messages of an update session: each message received gives the answer to send.
package com.adventnet.tools.sum.transport.session;

import java.util.Properties;

public interface SUMIOAndDataAnalyzer
{
	public void init(Properties props);

	/** The answer to a message, null when there is none. */
	public byte[] process(byte[] data);

	/** The last message of the session. */
	public byte[] close();
}
