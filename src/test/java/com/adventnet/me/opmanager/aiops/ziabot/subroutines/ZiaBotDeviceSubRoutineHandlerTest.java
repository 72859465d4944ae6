/*
 * Inserts rows into ManagedObject, OpManagerObject, TopoObject, PolledData, Alert and
 * ProcessDetails, keyed on ID and ID + 1, then calls ZiaBotDeviceSubRoutineHandler with BotMemory
 * entries. One test checks the device picker and the other the health summary. cleanUp deletes
 * every row either test inserts and runs both before each test and after it, so a run that stopped
 * half way cannot make the inserts collide.
 */
package com.adventnet.me.opmanager.aiops.ziabot.subroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.util.NmsUtil;
import com.zlabs.ziabb.BotMemory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The health summary the chat bot gives of a device counts its monitors by kind, as problematic
 * (an open alarm of another severity than Clear) over all.
 */
public class ZiaBotDeviceSubRoutineHandlerTest {

	/**
	 * ID + 1 is the server's MOID and the second PolledData id; ID serves as the device's MOID,
	 * the CPU poll, the alert and the process.
	 */
	private static final long ID = 990641;

	private static void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM OpManagerObject WHERE NAME = 'c6zia-srv'", "DELETE FROM TopoObject WHERE NAME = 'c6zia-srv'", "DELETE FROM ManagedObject WHERE MOID = " + (ID + 1),
				"DELETE FROM Alert WHERE ENTITY = '" + ID + "_c6CPU'", "DELETE FROM PolledData WHERE ID IN (" + ID + ", " + (ID + 1) + ")",
				"DELETE FROM ProcessDetails WHERE ID = " + ID, "DELETE FROM ManagedObject WHERE MOID = " + ID);
	}

	@After
	public void after() throws Exception {
		cleanUp();
	}

	@Test
	public void devicePickerListsTheServers() throws Exception {
		cleanUp();
		// a server (category Server, CategoryDefinition 4 as schema.sql ships it)
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME) VALUES (" + (ID + 1) + ", 'c6zia-srv', 'Linux', 'c6zia server')",
				"INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('c6zia-srv', 'Server')", "INSERT INTO TopoObject (NAME, ISNODE) VALUES ('c6zia-srv', TRUE)");
		BotMemory memory = new BotMemory();
		memory.save("chat-2", "Start_Node", "device_details");
		// The reply only has to contain the server's display name, which the picker offers.
		JSONObject reply = new ZiaBotDeviceSubRoutineHandler().getDeviceDetails("chat-2", memory, null);
		assertTrue(reply.toString(), reply.toString().contains("c6zia server"));
	}

	@Test
	public void monitorsOfTheDeviceByKind() throws Exception {
		cleanUp();
		// The alert entity is ID followed by _c6CPU, so it belongs to the CPU poll; the memory
		// poll and the sshd process have no alert.
		TestDb.sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, PROPERTIES) VALUES (" + ID + ", 'c6zia-dev', 'Linux', 'name=c6zia-dev\ntype=Linux\njavaClass=com.adventnet.me.opmanager.topodb.OpManagerObject')",
				"INSERT INTO PolledData (ID, NAME, AGENT, OID, ACTIVE) VALUES (" + ID + ", 'c6CPU', 'c6zia-dev', '.1.3.6.1.2.1.25.3.3.1.2', TRUE), (" + (ID + 1) + ", 'c6Memory', 'c6zia-dev', '.1.3.6.1.4.1.2021.4.6.0', TRUE)",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, SEVERITY) VALUES (" + ID + ", '" + ID + "_c6CPU', 'c6zia-dev', 1)",
				"INSERT INTO ProcessDetails (ID, RESOURCEID, PROCESSNAME, DISPLAYNAME) VALUES (" + ID + ", " + ID + ", 'sshd', 'sshd')");
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		// The topology is loaded after the inserts so it holds c6zia-dev, and it is registered as
		// TopoAPI so the handler's lookups reach it.
		DBServer.topodb.load();
		NmsUtil.setAPI("TopoAPI", DBServer.topodb);

		BotMemory memory = new BotMemory();
		memory.save("chat-1", "select_device", "c6zia-dev");
		memory.save("chat-1", "Device_Details", "devicedetails_gethealthsummary");
		// Two polls with an alert on one give 1/2 for performance monitors; one process with no
		// alert gives 0/1.
		JSONObject reply = new ZiaBotDeviceSubRoutineHandler().getDeviceSummaryDetails(memory, null, "chat-1", null);
		JSONObject data = reply.getJSONObject("data");
		// Both keys come from NmsUtil.GetString, so the test follows whatever label text the
		// resources supply.
		assertEquals(reply.toString(), "1/2", data.getString(NmsUtil.GetString("webclient.map.perfmonitor.subheading")));
		assertEquals(reply.toString(), "0/1", data.getString(NmsUtil.GetString("webclient.devices.snapshot.processmonitorname")));
	}
}
