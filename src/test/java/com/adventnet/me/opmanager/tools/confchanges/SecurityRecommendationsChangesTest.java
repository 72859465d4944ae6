/*
 * Empties SecurityRecommendations, writes a serverparameters.conf with frame-src settings, runs
 * the step, and checks both seeded rows.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/** The frame-src settings of serverparameters.conf seed SecurityRecommendations, keeping only valid URLs. */
public class SecurityRecommendationsChangesTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		sql("DELETE FROM SecurityRecommendations");
	}

	@Test
	public void seedsFromServerParameters() throws Exception {
		sql("DELETE FROM SecurityRecommendations");
		TestConf.watch("../Patch/serverParamsFile.bkp");
		// The URL list mixes a valid https URL, a padded invalid entry and a valid http URL with a
		// port and path.
		TestConf.put("serverparameters.conf", "RESTRICT_FRAME_SRC true\nALLOWED_FRAME_SRC_URL https://a.example.com, not-a-url ,http://127.0.0.1:8060/x\n");
		new SecurityRecommendationsChanges().executeUpdate(new Hashtable());
		// 'not-a-url' is dropped, the rest are trimmed and joined without spaces, and
		// RESTRICT_FRAME_SRC true gives status t; frameAncestorUrls is seeded with an empty value
		// and status f.
		assertEquals(List.of("frameAncestorUrls||f", "frameSrcUrls|https://a.example.com,http://127.0.0.1:8060/x|t"),
				rows("SELECT PROPNAME, PROPVAL, PROPSTATUS FROM SecurityRecommendations ORDER BY PROPNAME"));
	}
}
