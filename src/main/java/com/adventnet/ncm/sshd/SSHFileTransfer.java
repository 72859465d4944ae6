/*
 * Opens one password-authenticated SSH session in connect and reuses it for each transfer until
 * close, so connect must come first. SFTP transfers each use a new sftp channel. SCP uploads run
 * the remote scp sink over an exec channel and follow its protocol byte by byte, checking an
 * acknowledgement after each step.
 */
package com.adventnet.ncm.sshd;

import com.adventnet.ncm.NCMException;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File transfer with a device over SSH, logged in with a name and password: SCP (the device runs
 * "scp -t" for an upload) or SFTP. Device host keys are not kept (devices are reached by
 * address).
 */
public class SSHFileTransfer implements FileTransferInterface
{
	/**
	 * Milliseconds, used for the session connect and for every channel connect.
	 */
	private static final int TIMEOUT = 30000;

	private final String host;
	private final int port;
	private final String user;
	private final String password;
	private Session session;

	public SSHFileTransfer(String host, int port, String user, String password)
	{
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public boolean isConnected()
	{
		return session != null && session.isConnected();
	}

	public void connect() throws Exception
	{
		session = new JSch().getSession(user, host, port);
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect(TIMEOUT);
	}

	public void transfer(String direction, String protocol, String localPath, String remotePath, boolean append) throws Exception
	{
		if(!isConnected())
		{
			throw new NCMException("No SSH session to " + host);
		}
		boolean upload = "upload".equalsIgnoreCase(direction);
		if("sftp".equalsIgnoreCase(protocol))
		{
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect(TIMEOUT);
			try
			{
				int mode = append ? ChannelSftp.APPEND : ChannelSftp.OVERWRITE;
				if(upload)
				{
					sftp.put(localPath, remotePath, mode);
				}
				else
				{
					sftp.get(remotePath, localPath, null, mode);
				}
			}
			finally
			{
				// Only the channel is closed; the session stays open for later transfers.
				sftp.disconnect();
			}
			return;
		}
		// SCP is done only as an upload that replaces the file, so an SCP download or append is
		// refused.
		if(!upload || append)
		{
			throw new NCMException("SCP copies files to the device only, replacing them");
		}
		scpUpload(new File(localPath), remotePath);
	}

	private void scpUpload(File file, String remotePath) throws Exception
	{
		if(!file.isFile())
		{
			throw new NCMException("No file " + file);
		}
		ChannelExec exec = (ChannelExec) session.openChannel("exec");
		exec.setCommand("scp -t " + remotePath);
		OutputStream out = exec.getOutputStream();
		InputStream in = exec.getInputStream();
		exec.connect(TIMEOUT);
		try
		{
			// The remote sink sends one zero byte when it is ready, and the header is sent only
			// after that.
			checkAck(in);
			// The SCP file header: C, the mode 0644, the byte length and the file name, then a
			// newline; a 1200-byte file a.cfg gives "C0644 1200 a.cfg".
			out.write(("C0644 " + file.length() + " " + file.getName() + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			checkAck(in);
			try(FileInputStream fin = new FileInputStream(file))
			{
				fin.transferTo(out);
			}
			// One zero byte ends the file data, and the last acknowledgement confirms that the
			// sink took the file.
			out.write(0);
			out.flush();
			checkAck(in);
		}
		finally
		{
			out.close();
			exec.disconnect();
		}
	}

	private static void checkAck(InputStream in) throws Exception
	{
		// Zero is success; 1 or 2 is followed by a message line up to a newline; -1 means the
		// stream ended.
		int b = in.read();
		if(b == 0)
		{
			return;
		}
		StringBuilder msg = new StringBuilder();
		int c;
		while(b > 0 && (c = in.read()) >= 0 && c != '\n')
		{
			msg.append((char) c);
		}
		throw new NCMException("SCP refused: " + (b < 0 ? "connection closed" : msg.toString()));
	}

	public void close()
	{
		if(session != null)
		{
			session.disconnect();
		}
		session = null;
	}
}
