// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.transport.SUMTcpClientImpl): the update
// client's socket transport. It connects to the update server (the host, and the port given or else the client's
// Port setting), and hands the connection to the client's session (SUMTcpResponseHandler), which reads on its own
// thread and opens the session; each message on the wire is its length (4 bytes) and its bytes.
package com.adventnet.tools.sum.transport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Properties;

import com.adventnet.tools.sum.client.session.SUMTcpResponseHandler;
import com.adventnet.tools.sum.protocol.SUMPDU;

public class SUMTcpClientImpl implements SUMTransportInterface
{
	private String host = null;
	private int port = 0;
	private Socket socket = null;

	public void init(Properties props)
	{
	}

	/** Host, port given (0: none), the client's Port setting, then the server's port page (not read here). */
	public void init(String[] args)
	{
		host = args[0];
		port = Integer.parseInt(args[1]);
		if (port <= 0 && args[2] != null)
		{
			port = Integer.parseInt(args[2].trim());
		}
	}

	public int open(String[] args) throws Exception
	{
		if (socket != null)
		{
			return 0;
		}
		socket = new Socket(host, port);
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		SUMTcpResponseHandler handler = new SUMTcpResponseHandler(new SUMSessionInterface()
		{
			public byte[] read() throws SUMTransportException
			{
				try
				{
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					return data;
				}
				catch (EOFException e)
				{
					return SUMPDU.CLOSE_SESSION;
				}
				catch (IOException e)
				{
					throw new SUMTransportException("Unable to read from the update server", e);
				}
			}

			public void write(byte[] data, int length) throws SUMTransportException
			{
				try
				{
					synchronized (out)
					{
						out.writeInt(length);
						out.write(data, 0, length);
						out.flush();
					}
				}
				catch (IOException e)
				{
					throw new SUMTransportException("Unable to write to the update server", e);
				}
			}

			public void close()
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
					// closed already
				}
			}
		});
		new Thread(handler, "SUM TCP Session").start();
		handler.sendHello();
		return 0;
	}

	public void close() throws Exception
	{
		if (socket != null)
		{
			socket.close();
		}
	}
}
