package com.calvodex.opmanager.upgrade;

import static org.junit.Assert.assertEquals;

import com.adventnet.nms.util.NmsUtil;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * At an upgrade, each element's down minutes of the current day (its own, dependent and parent-down
 * seconds, rounded to whole minutes) are written to CurrentDownElements, under the element's id.
 */
public class PPMStartUpMigrationHandlerTest {

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM AvailabilityElementID WHERE ELEMENTID = 99008802", "DELETE FROM TempDownTimeHourly WHERE ELEMENTID = 99008802",
				"DELETE FROM TempParentDownHourly WHERE ELEMENTID = 99008802", "DELETE FROM TempOnHoldHourly WHERE ELEMENTID = 99008802",
				"DELETE FROM CurrentDownElements WHERE MOID = 99008802");
	}

	@Test
	public void downMinutesOfTheHourAreStored() throws Exception {
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		cleanUp();
		// a time in the current hour that is after its start (a second after it, or now when that is later)
		String inHour = "GREATEST(date_trunc('hour', LOCALTIMESTAMP) + interval '1 second', LOCALTIMESTAMP)";
		TestDb.sql("INSERT INTO AvailabilityElementID (MOID, ELEMENTID) VALUES (99008801, 99008802)",
				"INSERT INTO TempDownTimeHourly VALUES (99008802, " + inHour + ", 1200)",
				"INSERT INTO TempParentDownHourly VALUES (99008802, " + inHour + ", 630)",
				// on hold is not down time
				"INSERT INTO TempOnHoldHourly VALUES (99008802, " + inHour + ", 3000)");

		PPMStartUpMigrationHandler.getInstance().updateDownTimeDataForAvailability();

		// (1200 + 630) / 60 = 30.5
		List<String> rows = TestDb.rows("SELECT MOID, DOWNMINUTES FROM CurrentDownElements WHERE MOID = 99008802");
		assertEquals(List.of("99008802|31"), rows);
	}
}
