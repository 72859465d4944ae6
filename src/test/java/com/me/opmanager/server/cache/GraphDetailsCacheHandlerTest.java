/*
 * Checks that the graph details cache does not see a GraphDetails row added after it was built
 * until a load by that name is asked for. The load must then bring in the joined protocol and
 * graph type names, and removal by name must drop the entry. The rows the test adds are deleted
 * after it.
 */
package com.me.opmanager.server.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** A graph added after start-up is loaded into the cache by its name with its protocol and graph type, and removed again. */
public class GraphDetailsCacheHandlerTest {

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM GraphDetails WHERE GRAPHNAME = 'gdtest_cpu'", "DELETE FROM ProtocolDetails WHERE PROTOCOLNAME = 'gdtest_proto'",
				"DELETE FROM GraphType WHERE GRAPHTYPENAME = 'gdtest_type'");
	}

	@Test
	public void graphIsLoadedByNameAndRemoved() throws Exception {
		GraphDetailsCacheHandler cache = GraphDetailsCacheHandler.getInstance();
		// The graph row takes the generated ids of the new protocol and graph type through an
		// insert-select joined on their names.
		TestDb.sql("INSERT INTO ProtocolDetails (PROTOCOLNAME) VALUES ('gdtest_proto')", "INSERT INTO GraphType (GRAPHTYPENAME) VALUES ('gdtest_type')",
				"INSERT INTO GraphDetails (GRAPHID, GRAPHNAME, DISPLAYNAME, DATATYPE, PROTOCOLID, GRAPHTYPEID) SELECT 990401, 'gdtest_cpu', 'CPU', 'percentage', p.PROTOCOLID, t.GRAPHTYPEID"
						+ " FROM ProtocolDetails p, GraphType t WHERE p.PROTOCOLNAME = 'gdtest_proto' AND t.GRAPHTYPENAME = 'gdtest_type'");
		// The row is not in the cache before the explicit load, so the load below is what brings
		// it in.
		assertNull(cache.getGraphDetailsByName("gdtest_cpu"));

		cache.loadGraphDetailsCacheByName("gdtest_cpu");
		GraphDetailsCache graph = cache.getGraphDetailsByName("gdtest_cpu");
		assertEquals("gdtest_proto|gdtest_type|CPU|percentage", graph.getProtocolName() + "|" + graph.getGraphTypeName() + "|" + graph.getDisplayName() + "|" + graph.getDataType());

		cache.removeGraphDetailsCacheByName("gdtest_cpu");
		assertNull(cache.getGraphDetailsByName("gdtest_cpu"));
	}
}
