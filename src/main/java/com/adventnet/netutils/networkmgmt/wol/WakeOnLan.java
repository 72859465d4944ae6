package com.adventnet.netutils.networkmgmt.wol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.util.NetUtilities;

/**
 * Wakes computers by Wake-on-LAN: a magic packet (6 bytes 0xFF, then the MAC address 16 times) sent
 * by UDP to the computer's address (unicast) or to the directed broadcast address of its subnet,
 * on port 9 (system property netutils.wol.port); then tells whether the computer answers.
 */
public class WakeOnLan
{
	private static final Logger LOGGER = Logger.getLogger(WakeOnLan.class.getName());

	/** The magic packet of the MAC address ("00:11:22:33:44:55", '-' or '.' separated or plain hex). */
	static byte[] getMagicPacket(String macAddress)
	{
		String hex = macAddress.trim().replaceAll("[:\\-. ]", "");
		if (!hex.matches("[0-9A-Fa-f]{12}"))
		{
			throw new IllegalArgumentException("Not a MAC address: " + macAddress);
		}
		byte[] mac = new byte[6];
		for (int i = 0; i < 6; i++)
		{
			mac[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] packet = new byte[6 + 16 * 6];
		for (int i = 0; i < 6; i++)
		{
			packet[i] = (byte) 0xFF;
		}
		for (int i = 6; i < packet.length; i += 6)
		{
			System.arraycopy(mac, 0, packet, i, 6);
		}
		return packet;
	}

	/**
	 * Sends the magic packet of the MAC address: to the IP address, or with broadcast to the directed
	 * broadcast address of the IP address under the subnet mask.
	 */
	public void wakeUP(String ipAddress, String macAddress, String subnetMask, boolean broadcast, int timeInterval) throws IOException
	{
		String target = ipAddress;
		if (broadcast && subnetMask != null && subnetMask.trim().length() > 0 && !subnetMask.equals("null"))
		{
			long mask = NetUtilities.getAddrLong(subnetMask);
			target = NetUtilities.convertAddr(NetUtilities.getAddrLong(ipAddress) | (~mask & 0xFFFFFFFFL));
		}
		byte[] packet = getMagicPacket(macAddress);
		int port = Integer.getInteger("netutils.wol.port", 9).intValue();
		try (DatagramSocket socket = new DatagramSocket())
		{
			socket.setBroadcast(broadcast);
			socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(target), port));
		}
		LOGGER.log(Level.INFO, "Wake-on-LAN packet for {0} sent to {1}:{2}", new Object[]{macAddress, target, Integer.valueOf(port)});
	}

	/** 1 when the address answers (ICMP echo or TCP echo port) within 3 seconds, else 0. */
	public int getSysstatus(String ipAddress)
	{
		try
		{
			return InetAddress.getByName(ipAddress).isReachable(3000) ? 1 : 0;
		}
		catch (IOException ex)
		{
			return 0;
		}
	}
}
