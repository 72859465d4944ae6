package com.calvodex.opmanager.server.advancedreports;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.sql;

import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

/** A polled value of several instances is shown as the average of the instances that hold a value. */
public class AdvancedReportsCustomFunctionsTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM CurrentPollStatistics WHERE POLLID = 990811");
	}

	@Test
	public void instanceWithoutValueIsLeftOutOfTheAverage() throws Exception {
		sql("INSERT INTO CurrentPollStatistics (POLLID, INSTANCE, TTIME, VAL) VALUES (990811, 'a', 1000, 10), (990811, 'b', 1000, 20), (990811, 'c', 1000, NULL)");
		Map dependency = new HashMap();
		dependency.put("ID", 990811L);
		assertEquals("15", AdvancedReportsCustomFunctions.customFunctions("POLLEDVALUE", null, dependency));
	}
}
