/*
 * Reads the AgentMetricCatalog and AgentLabelCatalog singletons as loaded: metric names by upload
 * type and by label, and label names by group. The removal test changes the shared metric catalog
 * and reinitialises it in finally, so later tests see the loaded state.
 */
package com.adventnet.netflow.nba.meta;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * The engine's metrics are grouped by label and picked by when they go to the database (once, type 1,
 * or every interval, type 2); the labels are grouped for the views.
 */
public class AgentCatalogTest {

	@Test
	public void metricsArePickedByUploadTypeAndLabelsByGroup() {
		AgentMetricCatalog metrics = AgentMetricCatalog.getInstance();
		List<String> once = Arrays.asList(metrics.getNameListDB(1));
		List<String> each = Arrays.asList(metrics.getNameListDB(2));
		assertTrue(once.contains("Memory.MaxMemory"));
		assertFalse(each.contains("Memory.MaxMemory"));
		assertTrue(each.contains("Memory.OccupiedMemory"));
		// Memory.FreeMemory belongs to the Engine.Memory label but to neither upload list. Type 3
		// has no list at all and gives null rather than an empty array.
		assertFalse("no upload type set", each.contains("Memory.FreeMemory") || once.contains("Memory.FreeMemory"));
		assertNull(metrics.getNameListDB(3));
		List<String> memory = Arrays.asList(metrics.getNameList("Engine.Memory"));
		assertTrue(memory.containsAll(Arrays.asList("Memory.MaxMemory", "Memory.OccupiedMemory", "Memory.FreeMemory", "Memory.UsedMemory")));

		List<String> tasks = Arrays.asList(AgentLabelCatalog.getInstance().getNameList("Engine.TaskTable"));
		assertTrue(tasks.containsAll(Arrays.asList("ProcessTask", "InsertTask", "DequeueTask")));
		// The group lists only its own labels, so V5Flows is absent, and an unknown group gives
		// null.
		assertFalse(tasks.contains("V5Flows"));
		assertNull(AgentLabelCatalog.getInstance().getNameList("No.Such.Group"));
	}

	@Test
	public void aRemovedMetricLeavesTheIntervalUpload() {
		AgentMetricCatalog metrics = AgentMetricCatalog.getInstance();
		assertTrue(Arrays.asList(metrics.getNameListDB(2)).contains("Memory.UsedMemory"));
		try {
			metrics.remove("Memory.UsedMemory");
			assertFalse(Arrays.asList(metrics.getNameListDB(2)).contains("Memory.UsedMemory"));
		} finally {
			metrics.reinit();
		}
	}
}
