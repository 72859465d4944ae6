package com.adventnet.netutils.api.wakeonlan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.util.NetUtilities;

/**
 * Wake-on-LAN actions of the API and of runbooks: the magic packet (6 bytes 0xFF, then the MAC
 * address 16 times) sent by UDP on the given port to the directed broadcast address of the host's
 * subnet, or to the host itself when no subnet mask is known.
 */
public class WOLActions
{
	private static final Logger LOGGER = Logger.getLogger(WOLActions.class.getName());

	public void wakeUpHost(String host, String subnetMask, int port, String macAddress) throws IOException
	{
		String hex = macAddress == null ? "" : macAddress.trim().replaceAll("[:\\-. ]", "");
		if (!hex.matches("[0-9A-Fa-f]{12}"))
		{
			throw new IllegalArgumentException("Not a MAC address: " + macAddress);
		}
		byte[] packet = new byte[6 + 16 * 6];
		for (int i = 0; i < 6; i++)
		{
			packet[i] = (byte) 0xFF;
		}
		for (int i = 6; i < packet.length; i++)
		{
			int b = (i - 6) % 6;
			packet[i] = (byte) Integer.parseInt(hex.substring(2 * b, 2 * b + 2), 16);
		}
		String target = InetAddress.getByName(host).getHostAddress();
		boolean broadcast = subnetMask != null && !subnetMask.trim().isEmpty() && !subnetMask.equals("null");
		if (broadcast)
		{
			long mask = NetUtilities.getAddrLong(subnetMask.trim());
			target = NetUtilities.convertAddr(NetUtilities.getAddrLong(target) | (~mask & 0xFFFFFFFFL));
		}
		try (DatagramSocket socket = new DatagramSocket())
		{
			socket.setBroadcast(broadcast);
			socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(target), port));
		}
		LOGGER.log(Level.INFO, "WOLActions: magic packet of {0} sent to {1}:{2}", new Object[] {macAddress, target, Integer.valueOf(port)});
	}
}
