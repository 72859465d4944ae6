package com.adventnet.netutils.dhcp;

import com.adventnet.cli.transport.LoginException;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;

/**
 * A file-transfer connection to a server (used to copy the DHCP server's configuration and lease
 * files here).
 */
public interface OpUtilsFileTransferInterface
{
	boolean isConnected();

	/** Opens the connection; a LoginException when the server refuses the credentials. */
	void connect() throws LoginException;

	/** Why the connection could not be opened, or null. */
	String getErrorMsg();

	/**
	 * "get" copies remoteFile to localFile, "put" localFile to remoteFile; with append the copy is
	 * added to the end of the target instead of replacing it. The record's status is SUCCESS (1)
	 * or FAILURE (0).
	 */
	ProtocolResponseRecord transfer(String operation, String localFile, String remoteFile, boolean append);

	void close();
}
