/*
 * Opens a password-logged SSH session with one SFTP channel and copies files over it in either
 * direction. connect() fills session and sftp, transfer() checks isConnected() before using the
 * channel, and close() tears both down and nulls them. An authentication failure during connect is
 * rethrown as LoginException, while other connection failures are only logged and left in
 * errorMsg. Transfer problems come back in the returned record instead of as exceptions.
 */
package com.adventnet.netutils.dhcp;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.cci.Record;

import com.adventnet.cli.transport.LoginException;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

/**
 * File transfer over SSH (SFTP) with a user name and password.
 */
public class OpUtilsSSHOperations implements OpUtilsFileTransferInterface
{
	private static final Logger LOGGER = Logger.getLogger(OpUtilsSSHOperations.class.getName());
	/**
	 * In milliseconds, as JSch's connect(int) takes it, so each of the session and channel
	 * connects may wait 30 seconds.
	 */
	private static final int CONNECT_TIMEOUT = 30000;

	private final String host;
	private final int port;
	private final String userName;
	private final String password;
	/**
	 * Both stay null until connect() gets that far, and close() resets them to null.
	 */
	private Session session;
	private ChannelSftp sftp;
	/**
	 * Cleared at the start of each connect(); transfer errors go into the returned record instead.
	 */
	private String errorMsg;

	public OpUtilsSSHOperations(String host, int port, String userName, String password)
	{
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	public boolean isConnected()
	{
		// Only the channel is checked, so a failed or closed connect reads as not connected.
		return sftp != null && sftp.isConnected();
	}

	public void connect() throws LoginException
	{
		errorMsg = null;
		try
		{
			session = new JSch().getSession(userName, host, port);
			session.setPassword(password);
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(CONNECT_TIMEOUT);
			// The channel can only be opened on the session connected just above.
			sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect(CONNECT_TIMEOUT);
		}
		catch (JSchException e)
		{
			// Releases whatever was opened before the failure, so isConnected() is false
			// afterwards.
			close();
			errorMsg = e.getMessage();
			// The failure kind is judged by the message text, e.g. "Auth fail" becomes a
			// LoginException; a timeout is only logged and the method returns normally, so callers
			// must check isConnected() or getErrorMsg().
			if (e.getMessage() != null && e.getMessage().toLowerCase().contains("auth"))
			{
				throw new LoginException(e.getMessage());
			}
			LOGGER.log(Level.WARNING, "SSH connection to {0}:{1} failed: {2}", new Object[]{host, port, e.getMessage()});
		}
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public ProtocolResponseRecord transfer(String operation, String localFile, String remoteFile, boolean append)
	{
		TransferRecord record = new TransferRecord();
		if (!isConnected())
		{
			record.error = "Not connected to " + host;
			return record;
		}
		// The mode applies to the written side in both directions: the local file for get, the
		// remote file for put.
		int mode = append ? ChannelSftp.APPEND : ChannelSftp.OVERWRITE;
		try
		{
			// The operation name is matched without case; any other name returns the record still
			// at FAILURE.
			if ("get".equalsIgnoreCase(operation))
			{
				sftp.get(remoteFile, localFile, null, mode);
			}
			else if ("put".equalsIgnoreCase(operation))
			{
				sftp.put(localFile, remoteFile, mode);
			}
			else
			{
				record.error = "Unknown operation " + operation;
				return record;
			}
			// Reached only when get or put returned without throwing.
			record.status = ProtocolResponseRecord.SUCCESS;
		}
		catch (SftpException e)
		{
			record.error = e.getMessage();
			LOGGER.log(Level.INFO, "SFTP {0} of {1} on {2} failed: {3}", new Object[]{operation, remoteFile, host, e.getMessage()});
		}
		return record;
	}

	public void close()
	{
		// Safe to call more than once because each reference is nulled; the channel goes before
		// its session.
		if (sftp != null)
		{
			sftp.disconnect();
			sftp = null;
		}
		if (session != null)
		{
			session.disconnect();
			session = null;
		}
	}

	/**
	 * The record is its own CCI data (getData returns this), and its status starts as FAILURE
	 * until transfer sets SUCCESS.
	 */
	private static class TransferRecord extends HashMap implements ProtocolResponseRecord
	{
		int status = FAILURE;
		String error;
		private String recordID;
		private String recordType;
		private String recordName;
		private String description;

		public int getStatus()
		{
			return status;
		}

		public String getErrorCode()
		{
			return status == SUCCESS ? null : "SFTP_FAILURE";
		}

		public String getErrorDescription()
		{
			return error;
		}

		public Record getData()
		{
			return this;
		}

		public ProtocolTableRecord getTabularData()
		{
			return null;
		}

		public String getRecordID()
		{
			return recordID;
		}

		public void setRecordID(String recordID)
		{
			this.recordID = recordID;
		}

		public String getRecordType()
		{
			return recordType;
		}

		public void setRecordType(String type)
		{
			this.recordType = type;
		}

		public String getProtocol()
		{
			return "SFTP";
		}

		/**
		 * Ignored, since getProtocol returns a fixed value.
		 */
		public void setProtocol(String proto)
		{
		}

		public String getRecordName()
		{
			return recordName;
		}

		public void setRecordName(String name)
		{
			this.recordName = name;
		}

		public String getRecordShortDescription()
		{
			return description;
		}

		public void setRecordShortDescription(String description)
		{
			this.description = description;
		}
	}
}
