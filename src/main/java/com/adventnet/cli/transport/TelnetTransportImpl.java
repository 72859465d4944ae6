/*
 * Wraps a TCP socket as a telnet connection: the input filter removes option negotiation and
 * subnegotiation from the data and answers requests on the same socket's output, accepting only
 * the echo and suppress-go-ahead offers.
 */
package com.adventnet.cli.transport;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Telnet (RFC 854): a TCP connection whose option negotiation is answered (echo and
 * suppress-go-ahead are accepted, everything else refused) and kept out of the data.
 */
public class TelnetTransportImpl implements CLITransportProvider
{
	private static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240;
	private Socket socket;
	private OutputStream out;
	private InputStream in;

	public void open(CLIProtocolOptions o) throws Exception
	{
		socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(o.getRemoteHost(), o.getRemotePort()), o.getLoginTimeout());
		} catch (IOException e) {
			throw new ConnectException("Cannot connect to " + o.getRemoteHost() + ":" + o.getRemotePort() + " : " + e.getMessage());
		}
		out = socket.getOutputStream();
		in = new FilterInputStream(socket.getInputStream()) {
			public int read() throws IOException
			{
				while (true) {
					int c = super.read();
					if (c != IAC) return c;
					int cmd = super.read();
					// IAC IAC stands for one data byte 255.
					if (cmd == IAC) return IAC;
					if (cmd == DO || cmd == DONT || cmd == WILL || cmd == WONT) {
						int opt = super.read();
						// DO is refused with WONT, and WILL is answered DO only for options 1 and
						// 3; DONT and WONT get no reply.
						if (cmd == DO) reply(WONT, opt);
						else if (cmd == WILL) reply(opt == 1 || opt == 3 ? DO : DONT, opt);
					} else if (cmd == SB) {
						// Subnegotiation bytes are skipped through the closing IAC SE, or to end
						// of stream.
						int p, q = 0;
						while ((p = super.read()) >= 0 && !(q == IAC && p == SE)) q = p;
					}
				}
			}

			public int read(byte[] b, int off, int len) throws IOException
			{
				int c = read();
				if (c < 0) return -1;
				b[off] = (byte) c;
				int n = 1;
				// Blocks only for the first byte, then takes more only while the socket already
				// has bytes, so a read returns what has arrived without waiting.
				while (n < len && super.available() > 0) {
					c = read();
					if (c < 0) break;
					b[off + n++] = (byte) c;
				}
				return n;
			}
		};
	}

	private synchronized void reply(int cmd, int opt) throws IOException
	{
		out.write(new byte[] { (byte) IAC, (byte) cmd, (byte) opt });
		out.flush();
	}

	public InputStream getInputStream()
	{
		return in;
	}

	public OutputStream getOutputStream()
	{
		return out;
	}

	public void close()
	{
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			// closed anyway
		}
	}
}
