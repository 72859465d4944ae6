/*
 * Builds Segment objects for validateXMLFile and checks which month names, day names, times and
 * dates it accepts. It also checks that getCurrentTimeInMillis returns a value that falls on a
 * whole minute.
 */
package com.calvodex.opmanager.lama.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.calvodex.opmanager.lama.config.Holiday;
import com.calvodex.opmanager.lama.config.Segment;
import com.calvodex.opmanager.lama.config.SpecialDay;
import com.calvodex.opmanager.lama.config.TimeInterval;
import com.calvodex.opmanager.lama.config.WorkingPeriod;

public class LaMaAPIUtilTest {

	/**
	 * Each segment has one working period with a single time interval, and at most one holiday and
	 * one special day; a null argument gives an empty list. The remaining constructor arguments
	 * are fixed.
	 */
	private static Segment segment(String months, String days, String start, String end, Holiday holiday, SpecialDay specialDay) {
		WorkingPeriod period = new WorkingPeriod(months, days, Arrays.asList(new TimeInterval(start, end)));
		List<Holiday> holidays = holiday == null ? Collections.<Holiday>emptyList() : Arrays.asList(holiday);
		List<SpecialDay> specialDays = specialDay == null ? Collections.<SpecialDay>emptyList() : Arrays.asList(specialDay);
		return new Segment("app1", "ex1", "Core Switches", "WAN Links", "5", period, holidays, specialDays);
	}

	@Test
	public void acceptsAWellFormedSegment() {
		SpecialDay saturdayShift = new SpecialDay("Dec", "24,31", Arrays.asList(new TimeInterval("8:00", "12:30")));
		List<Segment> segments = new ArrayList<Segment>();
		// Mixed case such as "Feb" and a one-digit hour such as "8:00" are both accepted.
		segments.add(segment("jan,Feb,dec", "mon,tue,fri", "09:00", "18:00", new Holiday("dec", "25,26"), saturdayShift));
		assertTrue(LaMaAPIUtil.getInstance().validateXMLFile(segments));
	}

	@Test
	public void rejectsBadMonthsDaysTimesAndDates() {
		LaMaAPIUtil util = LaMaAPIUtil.getInstance();
		// Each call validates a one-segment list with a single bad field, so each false comes from
		// that field: a full month name, a full day name, hour 24, day 32 of a holiday, and
		// minutes written "5" rather than "05".
		assertFalse(util.validateXMLFile(Arrays.asList(segment("january", "mon", "09:00", "18:00", null, null))));
		assertFalse(util.validateXMLFile(Arrays.asList(segment("jan", "monday", "09:00", "18:00", null, null))));
		assertFalse(util.validateXMLFile(Arrays.asList(segment("jan", "mon", "24:00", "18:00", null, null))));
		assertFalse(util.validateXMLFile(Arrays.asList(segment("jan", "mon", "09:00", "18:00", new Holiday("jan", "32"), null))));
		assertFalse(util.validateXMLFile(Arrays.asList(segment("jan", "mon", "09:00", "18:00", null,
				new SpecialDay("feb", "2", Arrays.asList(new TimeInterval("7:5", "9:00")))))));
	}

	@Test
	public void timeOfDayFallsOnTheMinute() {
		// A zero remainder modulo 60000 ms shows that the result for 10:30 carries no seconds or
		// milliseconds.
		assertEquals(0L, LaMaAPIUtil.getInstance().getCurrentTimeInMillis(10, 30) % 60000L);
	}
}
