package com.adventnet.ncm.sshd;

/**
 * A file transfer session with a device.
 */
public interface FileTransferInterface
{
	boolean isConnected();

	void connect() throws Exception;

	/**
	 * Copies a file: direction "upload" (local to device) or "download"; protocol "scp" or
	 * "sftp"; with append the file is added to, else replaced.
	 */
	void transfer(String direction, String protocol, String localPath, String remotePath, boolean append) throws Exception;

	void close();
}
