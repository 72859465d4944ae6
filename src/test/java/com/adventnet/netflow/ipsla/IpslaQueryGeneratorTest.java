/*
 * Checks the PostgreSQL group-by expressions of the IP SLA query generator. The setup pins the JVM
 * default zone to UTC and selects the postgres database kind, each test asks the singleton for an
 * expression, and the teardown puts the saved zone back.
 */
package com.adventnet.netflow.ipsla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The IP SLA report SQL on PostgreSQL groups the stored collection times by hour or day of the
 * user's time zone.
 */
public class IpslaQueryGeneratorTest {

	private TimeZone saved;

	@Before
	public void utcServer() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		System.setProperty("dbType", "postgres");
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void groupsByTheHourOfTheUsersZone() {
		IpslaQueryGenerator gen = IpslaQueryGenerator.getInstance();
		assertTrue(gen instanceof IpslaPostgresQueryGenerator);
		// 11 is Calendar.HOUR_OF_DAY and 5 is Calendar.DATE; Asia/Kolkata is 5.5 h ahead of the
		// UTC default, 5.5 × 3600 = 19800 seconds, while a UTC user gets no shift.
		assertEquals("to_char((RttData.COLLECTIONTIME + interval '19800 seconds'),text 'HH24')",
				gen.getGroupByExpression("RttData", "COLLECTIONTIME", 11, "Asia/Kolkata"));
		assertEquals("to_char(RttData.COLLECTIONTIME,text 'YYYY-MM-DD')", gen.getGroupByExpression("RttData", "COLLECTIONTIME", 5, "UTC"));
	}

	@Test
	public void unknownTimeUnitHasNoGrouping() {
		// 3 is Calendar.WEEK_OF_YEAR, which has no grouping expression here.
		assertNull(IpslaQueryGenerator.getInstance().getGroupByExpression("RttData", "COLLECTIONTIME", 3, "UTC"));
	}
}
