/*
 * Builds a temporary server home holding one map page and points server.dir at it. It seeds a
 * stale checksum and a false reconfigure flag, runs the step, and compares the stored checksum
 * with a SHA-256 digest computed here from the page's bytes. oldDir lets the @After hook put
 * server.dir back.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** The patch step stores the shipped map page's SHA-256 in the whitelist and asks for the map to be configured again. */
public class MapsCheckSumUpdationTest {

	/**
	 * Captured when JUnit creates the instance for the test method, before the test sets
	 * server.dir.
	 */
	private final String oldDir = System.getProperty("server.dir");

	@After
	public void cleanUp() throws Exception {
		// A property that was absent is cleared, because System.setProperty does not accept null.
		if (oldDir == null) {
			System.clearProperty("server.dir");
		} else {
			System.setProperty("server.dir", oldDir);
		}
		sql("DELETE FROM WhitelistedFiles WHERE FILEPATH = '/apiclient/fluidicv2'", "DELETE FROM MsgContent WHERE MSG_NAME = 'RECONFIGURE_GMAP'");
	}

	@Test
	public void storesTheChecksumOfTheShippedMapPage() throws Exception {
		Path home = Files.createTempDirectory("maps");
		Path map = home.resolve("apiclient/fluidicv2/map.html");
		Files.createDirectories(map.getParent());
		Files.writeString(map, "<html>map</html>");
		// The step resolves the page under server.dir, so this must come before executeUpdate.
		System.setProperty("server.dir", home.toString());
		// 'stale' can never equal a hex digest, so a match proves the step rewrote the row.
		sql("DELETE FROM WhitelistedFiles WHERE FILEPATH = '/apiclient/fluidicv2'", "DELETE FROM MsgContent WHERE MSG_NAME = 'RECONFIGURE_GMAP'",
				"INSERT INTO WhitelistedFiles (FILENAME, FILEPATH, CHECKSUM) VALUES ('map.html', '/apiclient/fluidicv2', 'stale')",
				"INSERT INTO MsgContent (MSG_NAME, MSG_STATUS) VALUES ('RECONFIGURE_GMAP', false)");

		new MapsCheckSumUpdation().executeUpdate(new Hashtable());

		// %064x keeps leading zeros, so the digest is always 64 hex digits, as a stored checksum
		// would be.
		String sha = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(map))));
		assertEquals(List.of(sha), rows("SELECT CHECKSUM FROM WhitelistedFiles WHERE FILENAME = 'map.html'"));
		// The flag started false and must read back as t.
		assertEquals(List.of("t"), rows("SELECT MSG_STATUS FROM MsgContent WHERE MSG_NAME = 'RECONFIGURE_GMAP'"));
		new File(map.toString()).delete();
	}
}
