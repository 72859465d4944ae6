/*
 * Builds a temporary server home holding both map pages and points server.dir at it. It seeds
 * stale checksums and false reconfigure flags, runs the step, and compares the stored checksums
 * with SHA-256 digests computed here from the same file bytes. oldDir keeps the earlier
 * server.dir, so the @After hook can restore it or clear it.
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

/**
 * The patch step refreshes the whitelisted SHA-256 of both shipped map pages (world and region map) and asks for both maps
 * to be configured again.
 */
public class MapsCheckSumUpdateTest {

	/**
	 * JUnit 4 creates a new instance for each test method, so this field holds server.dir as it
	 * was before the test changed it.
	 */
	private final String oldDir = System.getProperty("server.dir");

	@After
	public void cleanUp() throws Exception {
		// System.setProperty rejects a null value, so a property that was absent before is cleared
		// instead.
		if (oldDir == null) {
			System.clearProperty("server.dir");
		} else {
			System.setProperty("server.dir", oldDir);
		}
		sql("DELETE FROM WhitelistedFiles WHERE FILEPATH = '/apiclient/fluidicv2'", "DELETE FROM MsgContent WHERE MSG_NAME IN ('RECONFIGURE_GMAP', 'RECONFIGURE_AMAP')");
	}

	@Test
	public void refreshesBothShippedMaps() throws Exception {
		Path home = Files.createTempDirectory("maps");
		Path map = home.resolve("apiclient/fluidicv2/regionmap.html");
		Files.createDirectories(map.getParent());
		Files.writeString(map, "<html>region map</html>");
		Path world = home.resolve("apiclient/fluidicv2/map.html");
		Files.writeString(world, "<html>map</html>");
		// Must be set before executeUpdate, because the step finds apiclient/fluidicv2 under
		// server.dir.
		System.setProperty("server.dir", home.toString());
		// The stale checksums and false flags ensure the assertions pass only if the step rewrote
		// every row.
		sql("DELETE FROM WhitelistedFiles WHERE FILEPATH = '/apiclient/fluidicv2'", "DELETE FROM MsgContent WHERE MSG_NAME IN ('RECONFIGURE_GMAP', 'RECONFIGURE_AMAP')",
				"INSERT INTO WhitelistedFiles (FILENAME, FILEPATH, CHECKSUM) VALUES ('map.html', '/apiclient/fluidicv2', 'stale-g')",
				"INSERT INTO WhitelistedFiles (FILENAME, FILEPATH, CHECKSUM) VALUES ('regionmap.html', '/apiclient/fluidicv2', 'stale-a')",
				"INSERT INTO MsgContent (MSG_NAME, MSG_STATUS) VALUES ('RECONFIGURE_GMAP', false), ('RECONFIGURE_AMAP', false)");

		new MapsCheckSumUpdate().executeUpdate(new Hashtable());

		// new BigInteger(1, ...) reads the 32-byte digest as unsigned, and %064x pads it to 64 hex
		// digits, so a digest that begins with a zero byte still keeps its full length.
		String sha = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(map))));
		String worldSha = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(world))));
		// Here sha is the region page's digest and worldSha the world page's, so each row must
		// hold the digest of its own file.
		assertEquals(List.of("map.html|" + worldSha, "regionmap.html|" + sha),
				rows("SELECT FILENAME, CHECKSUM FROM WhitelistedFiles WHERE FILEPATH = '/apiclient/fluidicv2' ORDER BY FILENAME"));
		// A true status reads back as t, and both flags must be set.
		assertEquals(List.of("RECONFIGURE_AMAP|t", "RECONFIGURE_GMAP|t"),
				rows("SELECT MSG_NAME, MSG_STATUS FROM MsgContent WHERE MSG_NAME IN ('RECONFIGURE_GMAP', 'RECONFIGURE_AMAP') ORDER BY MSG_NAME"));
		// Only the two files are deleted; the temporary directories stay.
		new File(map.toString()).delete();
		new File(world.toString()).delete();
	}
}
