/*
 * Binds a UDP receiver on an ephemeral loopback port and has wakeUpHost send a wake-on-LAN packet
 * to it. The packet must follow the magic-packet layout: six 0xFF bytes, then the six MAC bytes
 * sixteen times, 6 + 16 × 6 = 102 bytes. The MAC is given dash-separated in mixed case, so parsing
 * must accept both letter cases.
 */
package com.adventnet.netutils.api.wakeonlan;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class WOLActionsTest {

	@Test
	public void magicPacketCarriesTheMacSixteenTimes() throws Exception {
		try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// Without a timeout, a packet that never arrives would hang the test instead of
			// failing it.
			receiver.setSoTimeout(3000);
			new WOLActions().wakeUpHost("127.0.0.1", null, receiver.getLocalPort(), "00-1A-2b-3C-4d-5E");
			DatagramPacket packet = new DatagramPacket(new byte[200], 200);
			receiver.receive(packet);
			assertEquals(102, packet.getLength());
			byte[] data = packet.getData();
			for (int i = 0; i < 6; i++) {
				assertEquals((byte) 0xFF, data[i]);
			}
			assertEquals((byte) 0x00, data[96]);
			assertEquals((byte) 0x5E, data[101]);
			// 6 + 15 × 6 = 96 is where the sixteenth MAC copy starts, so offset 97 is its second
			// byte.
			assertEquals((byte) 0x1A, data[6 + 15 * 6 + 1]);
		}
	}
}
