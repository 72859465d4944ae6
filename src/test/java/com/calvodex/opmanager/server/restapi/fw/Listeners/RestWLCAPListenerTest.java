/*
 * Seeds one APDetails row, passes that AP with a new channel and one new AP to
 * RestWLCAPListener.processData, then reads all wlctest- rows back in name order. Cleanup after
 * each test deletes by that name prefix.
 */
package com.calvodex.opmanager.server.restapi.fw.Listeners;

import static org.junit.Assert.assertEquals;

import com.calvodex.opmanager.server.restapi.configs.TableConfig;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** The access points a controller reports are stored: a new one gets its APDetails row, a known one is updated in place. */
public class RestWLCAPListenerTest {

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM APDetails WHERE NAME LIKE 'wlctest-%'");
	}

	/**
	 * Builds one AP row under the keys the listener reads; the type value is set but, as the
	 * expected TYPE null shows, it is not stored.
	 */
	private static Properties ap(String name, String mac, String decimal, String channel) {
		Properties p = new Properties();
		p.put("name", name);
		p.put("ipAddress", "127.0.0.1");
		p.put("MACADDRESS", mac);
		p.put("MACINDECIMAL", decimal);
		p.put("CHANNEL", channel);
		p.put("type", "ignored");
		return p;
	}

	@Test
	public void newAccessPointsAreStoredAndKnownOnesUpdated() throws Exception {
		// The known AP starts on channel 1, with no CONNECTIVITYSTATUS.
		TestDb.sql("INSERT INTO APDetails (NAME, IPADDRESS, MACADDRESS, MACINDECIMAL, CHANNEL) VALUES ('wlctest-old', '127.0.0.1', '00:11:22:33:44:55', '73588229205', '1')");
		Properties rows = new Properties();
		rows.put("1", ap("wlctest-old", "00:11:22:33:44:55", "73588229205", "6"));
		rows.put("2", ap("wlctest-new", "00:11:22:33:44:66", "73588229222", "11"));
		Properties additional = new Properties();
		additional.put("parentObj", "wlctest-controller");

		new RestWLCAPListener().processData(rows, new TableConfig("APTable", null), additional);

		// The new AP is stored as Active, while the known one only moves from channel 1 to 6 and
		// keeps its null status.
		assertEquals("[wlctest-new|127.0.0.1|00:11:22:33:44:66|11|Active|null, wlctest-old|127.0.0.1|00:11:22:33:44:55|6|null|null]",
				TestDb.rows("SELECT NAME, IPADDRESS, MACADDRESS, CHANNEL, CONNECTIVITYSTATUS, TYPE FROM APDetails WHERE NAME LIKE 'wlctest-%' ORDER BY NAME").toString());
	}
}
