/*
 * Runs workflows from the enginetest configuration through WorkEngine. initWorkFlowMessage binds a
 * message to a named workflow, executeWorkFlow then runs it, and the tasks leave their effect in
 * the message's object store. The tests check that a failing rule skips the tasks, that a failing
 * task ends the run with WorkFlowExecutionException after earlier tasks ran, and that an unknown
 * name is refused.
 */
package com.adventnet.workengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.Arrays;

import org.junit.Test;

public class WorkEngineTest {

	/**
	 * Copies its "mark" task constant into the object store, so a non-null mark afterwards proves
	 * this task ran.
	 */
	public static class MarkingTask implements Task {
		public void executeTask(TaskContext context) {
			context.getObjectStore().addObject("mark", context.getTaskConstants().getProperty("mark"));
		}

		public void stopTask() {
		}
	}

	public static class FailingTask implements Task {
		public void executeTask(TaskContext context) throws TaskExecutionException {
			// Throws on every call, so the test can see how the engine handles a task error.
			throw new TaskExecutionException("failed on purpose", null, "FailingTask");
		}

		public void stopTask() {
		}
	}

	@Test
	public void failingRuleEndsTheWorkflowBeforeItsTasks() throws Exception {
		WorkEngine engine = new WorkEngine("enginetest");
		WorkFlowMessage msg = new WorkFlowMessage();
		engine.initWorkFlowMessage("gated", msg);
		engine.executeWorkFlow(msg);
		// No mark in the store means MarkingTask never ran.
		assertNull(msg.getObjectStore().getObject("mark"));
	}

	@Test
	public void taskFailureStopsTheWorkflowAfterEarlierTasksRan() throws Exception {
		WorkEngine engine = new WorkEngine("enginetest");
		// Both workflows are of type TestFilter, and the list must keep this order.
		assertEquals(Arrays.asList("gated", "open"), engine.getWorkFlowNamesByType("TestFilter"));
		WorkFlowMessage msg = new WorkFlowMessage();
		engine.initWorkFlowMessage("open", msg);
		try {
			engine.executeWorkFlow(msg);
			fail("the failing task must fail the workflow");
		} catch (WorkFlowExecutionException expected) {
			// The "done" mark written before the failure is still in the store when the exception
			// reaches the caller.
			assertEquals("done", msg.getObjectStore().getObject("mark"));
		}
	}

	@Test(expected = WorkEngineException.class)
	public void unknownWorkflowIsRefused() throws Exception {
		new WorkEngine("enginetest").initWorkFlowMessage("missing", new WorkFlowMessage());
	}
}
