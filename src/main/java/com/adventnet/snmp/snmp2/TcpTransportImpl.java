/*
 * Connects one TCP socket in open and frames each incoming message by its own BER header: read
 * takes the tag and length bytes, computes the content length and copies header plus content into
 * the packet's buffer. write sends the packet bytes unchanged.
 */
package com.adventnet.snmp.snmp2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/** SNMP over TCP (RFC 3430): one connection to the remote host, messages framed by their BER length. */
public class TcpTransportImpl implements SnmpTransportProvider
{
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;
	private TcpProtocolOptionsImpl options;

	public void open(ProtocolOptions po) throws IOException
	{
		options = (TcpProtocolOptionsImpl) po;
		if (options.getRemoteAddress() == null) throw new IOException("Remote host unknown");
		socket = new Socket();
		String[] addrs = options.getLocalAddresses();
		// Binds only when a local address or port is set, using just the first address; otherwise
		// connect chooses both.
		if (addrs != null && addrs.length > 0 || options.getLocalPort() != 0) {
			InetAddress local = addrs != null && addrs.length > 0 ? InetAddress.getByName(addrs[0]) : null;
			socket.bind(new InetSocketAddress(local, options.getLocalPort()));
		}
		socket.connect(new InetSocketAddress(options.getRemoteAddress(), options.getRemotePort()));
		options.setLocalPort(socket.getLocalPort());
		options.setLocalAddressIndex(0);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	public int read(SnmpTransportPacket packet) throws IOException
	{
		int tag = in.readUnsignedByte();
		int first = in.readUnsignedByte();
		int len = first;
		byte[] head;
		// Short form: a first length byte under 0x80 is the length itself, e.g. 0x30 0x2A means 42
		// content bytes.
		if (first < 0x80) {
			head = new byte[] { (byte) tag, (byte) first };
		} else {
			// Long form: the low seven bits count the length bytes, e.g. 0x82 0x01 0x2C gives 300.
			int n = first & 0x7f;
			head = new byte[2 + n];
			head[0] = (byte) tag;
			head[1] = (byte) first;
			len = 0;
			for (int i = 0; i < n; i++) {
				head[2 + i] = (byte) in.readUnsignedByte();
				len = (len << 8) | (head[2 + i] & 0xff);
			}
		}
		byte[] buf = packet.getProtocolData();
		int total = head.length + len;
		// A length overflowing int turns negative and is refused, like one too large for the
		// buffer.
		if (len < 0 || len > buf.length - head.length) throw new IOException("message larger than the packet buffer");
		System.arraycopy(head, 0, buf, 0, head.length);
		in.readFully(buf, head.length, len);
		packet.setProtocolOptions(options.copy());
		return total;
	}

	public void write(SnmpTransportPacket packet) throws IOException
	{
		out.write(packet.getProtocolData());
		out.flush();
	}

	public void close() throws IOException
	{
		if (socket != null) socket.close();
	}
}
