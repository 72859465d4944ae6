/*
 * Creates a Workflow_Unit row and a Templates row with the weltest_ name prefix to serve as a
 * workflow template, then adds a Java API task under it with WELUtil.addExternalTask. The test
 * checks the task's template row, its link to the workflow and its class name, then deletes the
 * task and checks that its rows are gone.
 */
package com.adventnet.workengine.parser.util;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** An external (Java API) task is added under a workflow template and deleted again by its id. */
public class WELUtilTaskTest {

	private Long templateId;

	@After
	public void cleanUp() throws Exception {
		// Deletes by the weltest_ name prefix rather than by id, so the flow and any task left by
		// a test that failed before deleteTask are removed too.
		TestDb.sql("DELETE FROM Workflow_Unit WHERE WORKFLOW_UNIT_ID IN (SELECT TEMPLATE_ID FROM Templates WHERE NAME LIKE 'weltest_%')");
	}

	@Test
	public void externalTaskIsAddedAndDeleted() throws Exception {
		// RETURNING hands back the generated unit id, and the Templates row then reuses it as its
		// TEMPLATE_ID.
		templateId = Long.valueOf(TestDb.rows("INSERT INTO Workflow_Unit DEFAULT VALUES RETURNING WORKFLOW_UNIT_ID").get(0));
		TestDb.sql("INSERT INTO Templates (TEMPLATE_ID, NAME) VALUES (" + templateId + ", 'weltest_flow')");

		Long taskId = WELUtil.addExternalTask(templateId, "weltest_task", "org.example.Hook");
		List<String> rows = TestDb.rows("SELECT t.NAME, tt.WORKFLOW_TEMPLATE_ID, j.CLASS_NAME FROM Templates t JOIN Task_Templates tt ON tt.TASK_TEMPLATE_ID = t.TEMPLATE_ID"
				+ " JOIN Java_Api j ON j.TASK_TEMPLATE_ID = t.TEMPLATE_ID WHERE t.TEMPLATE_ID = " + taskId);
		// The expected text shows one row holding the task name, the owning workflow template id
		// and the class name, joined by |.
		assertEquals("[weltest_task|" + templateId + "|org.example.Hook]", rows.toString());

		// Called with true, deleteTask must remove both the task's Workflow_Unit row and its
		// Java_Api row, as the two counts check.
		WELUtil.deleteTask(taskId, true);
		assertEquals("[0]", TestDb.rows("SELECT count(*) FROM Workflow_Unit WHERE WORKFLOW_UNIT_ID = " + taskId).toString());
		assertEquals("[0]", TestDb.rows("SELECT count(*) FROM Java_Api WHERE TASK_TEMPLATE_ID = " + taskId).toString());
	}
}
