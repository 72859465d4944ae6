/*
 * Opens one datagram socket and records in its options what it bound: with no local addresses it
 * binds the wildcard address, else it tries each listed address in turn and keeps the first that
 * binds. read labels each datagram with its sender and write sends to the address in the packet's
 * own options, so one socket serves many peers.
 */
package com.adventnet.snmp.snmp2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/** UDP transport: one datagram socket bound to the local address and port of the options. */
public class UDPTransportImpl implements SnmpTransportProvider
{
	private DatagramSocket socket;

	public void open(ProtocolOptions options) throws IOException
	{
		UDPProtocolOptions o = (UDPProtocolOptions) options;
		String[] addrs = o.getLocalAddresses();
		IOException last = null;
		if (addrs == null || addrs.length == 0) {
			socket = new DatagramSocket(o.getLocalPort());
			o.setLocalAddressIndex(0);
			// Records the wildcard address so the list and index 0 agree.
			o.setLocalAddresses(new String[] { "0.0.0.0" });
		} else {
			// Stays -1 when no address binds.
			o.setLocalAddressIndex(-1);
			for (int i = 0; i < addrs.length && socket == null; i++) {
				try {
					socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(addrs[i]), o.getLocalPort()));
					o.setLocalAddressIndex(i);
				} catch (IOException e) {
					last = e;
				}
			}
			if (socket == null) throw last == null ? new SocketException("Cannot create socket.") : last;
		}
		// With local port 0 the system picks one; the real port is stored back.
		o.setLocalPort(socket.getLocalPort());
		if (o.getReceiveBufferSize() > 0) socket.setReceiveBufferSize(o.getReceiveBufferSize());
	}

	public void setReceiveBufferSize(int size) throws SocketException
	{
		if (size <= 0) throw new IllegalArgumentException("receive buffer size " + size);
		if (socket != null) socket.setReceiveBufferSize(size);
	}

	public int read(SnmpTransportPacket packet) throws IOException
	{
		byte[] buf = packet.getProtocolData();
		DatagramPacket dp = new DatagramPacket(buf, buf.length);
		// A datagram longer than the buffer is cut to fit; the returned length counts only what
		// was kept.
		socket.receive(dp);
		UDPProtocolOptions from = new UDPProtocolOptions(dp.getAddress(), dp.getPort());
		from.setLocalPort(socket.getLocalPort());
		packet.setProtocolOptions(from);
		return dp.getLength();
	}

	public void write(SnmpTransportPacket packet) throws IOException
	{
		UDPProtocolOptions o = (UDPProtocolOptions) packet.getProtocolOptions();
		if (o == null || o.getRemoteAddress() == null) throw new IOException("Remote host unknown");
		byte[] data = packet.getProtocolData();
		socket.send(new DatagramPacket(data, data.length, o.getRemoteAddress(), o.getRemotePort()));
	}

	public void close() throws IOException
	{
		if (socket != null) socket.close();
	}
}
