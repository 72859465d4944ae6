/*
 * Seeds AlarmNotes with two open notes (CYCLE_ID -1) for one entity and one for another. It then
 * feeds an AlarmCycleObserver an UPDATE and a CLEAR for the first entity, both carrying cycle 77.
 * The result is visible only in the database, so the test polls before asserting. It expects both
 * notes of the cleared alarm to carry cycle 77 and the other entity's note to stay at -1.
 */
package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The notes written on an alarm stay with its current occurrence until the alarm clears; the
 * clear stamps them with the occurrence's cycle, and notes of other alarms are left alone.
 */
public class AlarmCycleObserverTest {

	/**
	 * The entity and cycle are concatenated into the SQL, and callers pass only the test's fixed
	 * entity names.
	 */
	private static long notesOfCycle(String entity, long cycle) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT count(*) FROM AlarmNotes WHERE ENTITY = '" + entity + "' AND CYCLE_ID = " + cycle)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Source and modification time are fixed or current values. The cycle passed in is what the
	 * clear stamps on the notes.
	 */
	private static Alert alert(String entity, int severity, int previous, long cycle) {
		Alert a = new Alert();
		a.setEntity(entity);
		a.setSource("router-1");
		a.setSeverity(severity);
		a.setPreviousSeverity(previous);
		a.setCycleId(cycle);
		a.setModTime(System.currentTimeMillis());
		return a;
	}

	@Test
	public void clearedAlarmTakesItsNotesIntoItsCycle() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Leftover rows from an earlier run are removed first so the counts start from the
			// three inserted notes.
			st.execute("DELETE FROM AlarmNotes WHERE ENTITY IN ('acoTest_down', 'acoTest_other')");
			st.execute("INSERT INTO AlarmNotes (ENTITY, CYCLE_ID, NOTES, WHO, MODTIME) VALUES ('acoTest_down', -1, 'looking', 'admin', 1), ('acoTest_down', -1, 'cable', 'admin', 2), ('acoTest_other', -1, 'x', 'admin', 3)");
		}
		AlarmCycleObserver observer = new AlarmCycleObserver();
		observer.listenAlert(new AlertActionInformer(AlertActionInformer.UPDATE, alert("acoTest_down", 1, 5, 77)));
		observer.listenAlert(new AlertActionInformer(AlertActionInformer.CLEAR, alert("acoTest_down", 5, 1, 77)));
		// Polls up to 100 times at 50 ms, about five seconds, until both notes show cycle 77. If
		// they never do, the assertion below fails.
		for (int i = 0; i < 100 && notesOfCycle("acoTest_down", 77) < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, notesOfCycle("acoTest_down", 77));
		assertEquals(0, notesOfCycle("acoTest_down", -1));
		assertEquals("another alarm's notes stay open", 1, notesOfCycle("acoTest_other", -1));
	}
}
