/*
 * Checks that a generator built from a report type and probe names sends the request only to
 * probes that are up and lists the rest as down. Before each test the two request tables are
 * created if absent and three ManagedObject rows are stored for the generator to read. After each
 * test those rows are deleted again.
 */
package com.me.opmanager.itomee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.opmanager.server.advancedreports.ondemandreports.ProbeRequestConstants;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An on-demand report request goes only to the probes that are up; down probes are listed apart,
 * and with every probe down no request is made.
 */
public class ProbeRequestGeneratorTest {

	/**
	 * Runs the statements in order on one statement object. The connection and statement close
	 * even when a statement throws, and the first failure stops the rest.
	 */
	private static void exec(String... sqls) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : sqls) {
				st.execute(s);
			}
		}
	}

	@Before
	public void probes() throws Exception {
		// The old rows of the three names are deleted before the insert, so that the fixed MOIDs
		// 990001 to 990003 cannot collide with a row left by an earlier run.
		exec("CREATE TABLE IF NOT EXISTS ProbeRequest (REQUESTID BIGSERIAL PRIMARY KEY, REQUESTTYPE BIGINT NOT NULL, CREATEDTIME BIGINT NOT NULL)",
				"CREATE TABLE IF NOT EXISTS ProbeRequestDetails (PROBEREQUESTID BIGSERIAL PRIMARY KEY, REQUESTID BIGINT NOT NULL REFERENCES ProbeRequest(REQUESTID) ON DELETE CASCADE, PROBENAME VARCHAR(250) NOT NULL)",
				"DELETE FROM ManagedObject WHERE NAME IN ('probeUp_t', 'probeDown_t', 'probeUnmanaged_t')",
				"INSERT INTO ManagedObject (MOID, NAME, TYPE, STATUS, MANAGED) VALUES (990001, 'probeUp_t', 'Region', 5, true), (990002, 'probeDown_t', 'Region', 1, true), (990003, 'probeUnmanaged_t', 'Region', 5, false)");
	}

	@After
	public void clean() throws Exception {
		exec("DELETE FROM ManagedObject WHERE NAME IN ('probeUp_t', 'probeDown_t', 'probeUnmanaged_t')");
	}

	@Test
	public void onlyProbesUpGetARequest() {
		// Of the three, only probeUp_t is stored with STATUS 5 and MANAGED true. probeDown_t has
		// STATUS 1 and probeUnmanaged_t is unmanaged, and both are expected in the down list, in
		// the order given.
		ProbeRequestGenerator gen = new ProbeRequestGenerator(28L, Arrays.asList("probeUp_t", "probeDown_t", "probeUnmanaged_t"));
		long requestId = gen.startRequestGeneration();
		assertTrue(requestId > 0);
		assertEquals(Collections.singletonList("probeUp_t"), gen.getProbeNames());
		assertEquals(Arrays.asList("probeDown_t", "probeUnmanaged_t"), gen.getDownProbes());
		assertEquals(Collections.singleton("probeUp_t"), gen.getAllProbeRequestIds().keySet());
	}

	@Test
	public void allProbesDownMakesNoRequest() {
		// unknownProbe_t has no ManagedObject row, so with it and the down probe no probe is up.
		// The constant is then expected in place of a request id, and no per-probe request ids
		// exist.
		ProbeRequestGenerator gen = new ProbeRequestGenerator(28L, Arrays.asList("probeDown_t", "unknownProbe_t"));
		assertEquals(ProbeRequestConstants.ALL_PROBES_DOWN, gen.startRequestGeneration());
		assertTrue(gen.getAllProbeRequestIds().isEmpty());
	}
}
