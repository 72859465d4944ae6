package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The tools of a session beyond the number kept in memory (GeneralProperty TOOLS_IN_MEMORY, 10) are cleaned up
 * oldest first, but never while running; the session's end cleans up all of them.
 */
public class ToolInstanceManagerTest {

	static class Tool implements DataContainer {
		final boolean running;
		int cleanUps;

		Tool(boolean running) {
			this.running = running;
		}

		public boolean isRunning() {
			return running;
		}

		public void cleanUpResources() {
			cleanUps++;
		}
	}

	@Test
	public void oldestIdleToolsAreCleanedBeyondTheLimit() {
		ToolInstanceManager manager = ToolInstanceManager.getInstance();
		try {
			Tool[] tools = new Tool[11];
			tools[0] = new Tool(true);
			for (int i = 1; i < tools.length; i++) {
				tools[i] = new Tool(false);
			}
			for (int i = 0; i < 10; i++) {
				manager.checkAndRegisterToolInstance("tim-session", tools[i]);
			}
			for (Tool t : tools) {
				assertEquals(0, t.cleanUps);
			}
			// the eleventh tool: the oldest idle one goes, the running one stays
			manager.checkAndRegisterToolInstance("tim-session", tools[10]);
			assertEquals(0, tools[0].cleanUps);
			assertEquals(1, tools[1].cleanUps);
			assertEquals(0, tools[2].cleanUps);
			// another session keeps its own tools
			Tool other = new Tool(false);
			manager.checkAndRegisterToolInstance("tim-other", other);

			manager.cleanUpAllResources("tim-session");
			assertEquals(1, tools[0].cleanUps);
			assertEquals(1, tools[1].cleanUps);
			for (int i = 2; i < tools.length; i++) {
				assertEquals(1, tools[i].cleanUps);
			}
			assertEquals(0, other.cleanUps);
			manager.cleanUpAllResources("tim-other");
			assertEquals(1, other.cleanUps);
		} finally {
			manager.stopGCRunner();
		}
	}
}
