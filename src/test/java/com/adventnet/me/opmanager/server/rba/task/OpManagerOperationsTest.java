/*
 * The test registers DBServer.topodb as the TopoAPI, inserts an execution log row for a fixed id
 * and adds a switch. It then runs maintenance tasks through run, which builds a RunBookTask that
 * carries the task type and the stored device and executes it against a result tied to that id.
 * The assertions read the device again after each task and check its managed flag and state.
 * cleanUp removes the device, the log row and the log lines.
 */
package com.adventnet.me.opmanager.server.rba.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.rba.RBExecutionResult;
import com.adventnet.me.opmanager.server.rba.RunBookTask;
import com.adventnet.me.opmanager.server.rba.TaskInput;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * The maintenance tasks of a run book: entering maintenance unmanages the device and leaves it
 * under maintenance (state 5), also when entered twice; exiting manages it again.
 */
public class OpManagerOperationsTest {

	private static final String DEVICE = "oopTest-sw1";

	/**
	 * A fixed execution id; the log row is inserted before any task runs, and cleanUp also deletes
	 * RBExecutionLogLine rows under it.
	 */
	private static final long EXECUTION = 99007701L;

	@After
	public void cleanUp() throws Exception {
		ManagedObject mo = DBServer.topodb.getByName(DEVICE);
		if (mo != null) {
			DBServer.topodb.deleteObject(mo);
		}
		TestDb.sql("DELETE FROM RBExecutionLogLine WHERE EXECUTIONID = " + EXECUTION, "DELETE FROM RBExecutionLog WHERE EXECUTIONID = " + EXECUTION);
	}

	@Test
	public void enterAndExitMaintenance() throws Exception {
		// Creates a relational API only when none is set, so one that is already set is kept.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		NmsUtil.setAPI("TopoAPI", DBServer.topodb);
		// Rows left by an aborted run are deleted before the insert, so the insert of the same
		// EXECUTIONID does not collide.
		TestDb.sql("DELETE FROM RBExecutionLogLine WHERE EXECUTIONID = " + EXECUTION, "DELETE FROM RBExecutionLog WHERE EXECUTIONID = " + EXECUTION,
				"INSERT INTO RBExecutionLog (EXECUTIONID, RBID) VALUES (" + EXECUTION + ", 1)");
		OpManagerObject device = new OpManagerObject();
		device.setName(DEVICE);
		device.setIpAddress("127.0.0.1");
		device.setType("Cisco Catalyst");
		device.setCategory("Switch");
		DBServer.topodb.addObject(device);

		// A return value of 0 is what the test counts as success.
		assertEquals(0, run(OpManagerOperations.ENTER_MAINTENANCE));
		ManagedObject mo = DBServer.topodb.getByName(DEVICE);
		assertFalse(mo.getManaged());
		assertEquals(5, mo.getState());

		// Only the state is checked here, not the return value of the repeated entry.
		run(OpManagerOperations.ENTER_MAINTENANCE);
		assertEquals("entering twice leaves it under maintenance", 5, DBServer.topodb.getByName(DEVICE).getState());

		assertEquals(0, run(OpManagerOperations.EXIT_MAINTENANCE));
		mo = DBServer.topodb.getByName(DEVICE);
		assertTrue(mo.getManaged());
		assertEquals(ManagedObject.MANAGED, mo.getState());
	}

	/**
	 * The device is read again by name on each call, so every task sees the stored object as the
	 * previous task left it; the cast assumes it was added as an OpManagerObject.
	 */
	private static int run(int taskType) {
		RunBookTask task = new RunBookTask();
		task.definition.additionalProp.setProperty("TASK_TYPE", String.valueOf(taskType));
		task.devObj = (OpManagerObject) DBServer.topodb.getByName(DEVICE);
		TaskInput input = new TaskInput(1);
		input.devObj = task.devObj;
		return new OpManagerOperations().executeTask(task, input, new RBExecutionResult(EXECUTION));
	}
}
