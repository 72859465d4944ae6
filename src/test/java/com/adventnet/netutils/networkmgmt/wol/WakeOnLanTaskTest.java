package com.adventnet.netutils.networkmgmt.wol;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;

import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;

import testsupport.TestDb;

/**
 * A scheduled Wake-on-LAN run marks its task and addresses in progress and sends each address the magic packet of
 * its MAC (unicast: to the address, on the port set by netutils.wol.port; here a socket listening on 127.0.8.77);
 * a broadcast task sends it to the directed broadcast address of the address's subnet.
 */
public class WakeOnLanTaskTest {

	private static final String RESOURCE_ID = "990411";

	private String taskId;

	@After
	public void cleanUp() throws Exception {
		System.clearProperty("netutils.wol.port");
		TestDb.sql("DELETE FROM IPResources WHERE RESOURCEID = " + RESOURCE_ID,
				"DELETE FROM SubNetwork WHERE NETWORKADDRESS = '127.0.8.0' AND SUBNETMASKADDRESS = '255.255.255.0'");
		if (taskId != null) {
			TestDb.sql("DELETE FROM GroupTaskName WHERE TASK_ID = " + taskId);
		}
	}

	/** Runs a task of the address 127.0.8.77 (its WOLConfig broadcast or not) and returns the packet the listener got. */
	private DatagramPacket runTask(DatagramSocket listener, boolean broadcast) throws Exception {
		listener.setSoTimeout(15000);
		System.setProperty("netutils.wol.port", String.valueOf(listener.getLocalPort()));
		taskId = TestDb.rows("INSERT INTO GroupTaskName (TASK_NAME, TOOL_ID) VALUES ('wol-task-test', 'WAKE_ON_LAN') RETURNING TASK_ID").get(0);
		TestDb.sql("INSERT INTO WOLConfig (TASK_ID, TIME_INTERVAL, PACKET_TYPE) VALUES (" + taskId + ", 1, " + broadcast + ")",
				"INSERT INTO IPResources (RESOURCEID, IPADDRESS, ADDRINLONG, MACADDRESS) VALUES (" + RESOURCE_ID + ", '127.0.8.77', 2130708557, '00:1A:2b:3c:4D:5e')",
				"INSERT INTO WOLTaskResource (TASK_ID, RESOURCEID, STATUS) VALUES (" + taskId + ", " + RESOURCE_ID + ", 0)");
		Row input = new Row("Task_Input");
		input.set("TASK_ID", Long.valueOf(taskId));

		new WakeOnLanTask().executeTask(new TaskContext(0L, input, null));

		DatagramPacket packet = new DatagramPacket(new byte[200], 200);
		listener.receive(packet);
		return packet;
	}

	@Test
	public void scheduledRunSendsTheMagicPacket() throws Exception {
		try (DatagramSocket listener = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.8.77"), 0))) {
			DatagramPacket packet = runTask(listener, false);
			assertEquals(102, packet.getLength());
			byte[] data = packet.getData();
			byte[] mac = {0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E};
			for (int i = 0; i < 102; i++) {
				assertEquals("byte " + i, i < 6 ? (byte) 0xFF : mac[(i - 6) % 6], data[i]);
			}
			assertEquals("[5]", TestDb.rows("SELECT STATUS FROM WOLTaskResource WHERE TASK_ID = " + taskId).toString());
			assertEquals("[5|t]", TestDb.rows("SELECT STATUS, LAST_SCAN_TIME IS NOT NULL FROM GroupTaskName WHERE TASK_ID = " + taskId).toString());
		}
	}

	@Test
	public void broadcastGoesToTheSubnetsBroadcastAddress() throws Exception {
		TestDb.sql("INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, HOSTIPSTART, HOSTIPEND, STATUS) VALUES ('127.0.8.0', '255.255.255.0', 2130708481, 2130708734, 2)");
		try (DatagramSocket listener = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.8.255"), 0))) {
			assertEquals(102, runTask(listener, true).getLength());
		}
	}
}
