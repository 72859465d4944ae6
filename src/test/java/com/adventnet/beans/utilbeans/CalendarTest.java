/*
 * Sets a date and checks its day:month:year text, where the month counts from 1. It then steps the
 * month with the "Down" and "Up" action commands. Stepping down from January wraps to December of
 * the year before, and stepping up from December wraps back.
 */
package com.adventnet.beans.utilbeans;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;

import org.junit.Test;

public class CalendarTest {

	@Test
	public void stepsByMonthAndWrapsIntoThePreviousYear() {
		Calendar c = new Calendar();
		c.setDate(new java.util.GregorianCalendar(2024, java.util.Calendar.FEBRUARY, 10).getTime());
		assertEquals("10:2:2024", c.getDateAsString());
		c.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Down"));
		assertEquals(1, c.getMonth());
		c.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Down"));
		// Two Downs from February go 2 to 1 to 12, and the year drops from 2024 to 2023.
		assertEquals(12, c.getMonth());
		assertEquals(2023, c.getYear());
		c.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Up"));
		assertEquals(1, c.getMonth());
		assertEquals(2024, c.getYear());
	}
}
