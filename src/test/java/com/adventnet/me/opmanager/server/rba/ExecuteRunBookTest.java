/*
 * The test registers a plain ManagedObject with the topology API and inserts a run book with one
 * task. It points a TaskInput at that object and expects initialize to throw NoDataFoundException
 * with a message that names both ids. tearDown deletes the object and the run book rows and puts
 * back the API that was registered when the test instance was created.
 */
package com.adventnet.me.opmanager.server.rba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.adventnet.me.opmanager.server.NoDataFoundException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.util.NmsUtil;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A run book started for an object that is no device (an alarm profile's source -1 hands over the profile's own object)
 * stops with "no device" instead of a cast failure.
 */
public class ExecuteRunBookTest {

	private static final String NAME = "erb-profile-object";

	/**
	 * Captured at construction so that tearDown can restore it even after the test installs its
	 * own TopoDB.
	 */
	private final Object topo = NmsUtil.getAPI("TopoAPI");

	private String runBook;

	@After
	public void tearDown() throws Exception {
		TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		if (api != null && api.getByName(NAME) != null) {
			api.deleteObject(api.getByName(NAME), false, true);
		}
		NmsUtil.setAPI("TopoAPI", topo);
		// runBook stays null if the test stopped before the insert, and then there are no rows to
		// delete.
		if (runBook != null) {
			TestDb.sql("DELETE FROM RBTask WHERE RBID = " + runBook, "DELETE FROM RunBook WHERE RBID = " + runBook);
		}
	}

	@Test
	public void objectThatIsNoDeviceGivesNoDevice() throws Exception {
		if (topo == null) {
			// With no API registered, a new TopoDB is installed so that addObject and getByName
			// work.
			NmsUtil.setAPI("TopoAPI", new TopoDB());
		}
		TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		ManagedObject mo = new ManagedObject();
		mo.setName(NAME);
		api.addObject(mo);
		long moId = api.getByName(NAME).getMoID();
		// The nanoTime suffix gives each run a new name; RETURNING hands back the generated RBID
		// as the first row's string.
		runBook = TestDb.rows("INSERT INTO RunBook (NAME) VALUES ('erb-test-" + System.nanoTime() + "') RETURNING RBID").get(0);
		TestDb.sql("INSERT INTO RBTask (RBID, TASKORDER, CLASSNAME, TASK_TYPE) VALUES (" + runBook + ", 1, 'x', 1)");
		TaskInput input = new TaskInput(1);
		input.rbID = Long.parseLong(runBook);
		input.moID = moId;
		try {
			new ExecuteRunBook(input).initialize();
			fail("initialized without a device");
		} catch (NoDataFoundException e) {
			assertEquals("No device " + moId + " for run book " + runBook, e.getMessage());
		}
	}
}
