// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.transport.SUMSessionInterface): a
// connection of an update session, read and written a message at a time.
package com.adventnet.tools.sum.transport;

public interface SUMSessionInterface
{
	/** The next message; SUMPDU.CLOSE_SESSION when the other side closed. */
	public byte[] read() throws SUMTransportException;

	public void write(byte[] data, int length) throws SUMTransportException;

	public void close();
}
