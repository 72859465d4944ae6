package com.calvodex.opmanager.lama.config;

import java.util.List;

/** Special days of a LaMa segment: a month, its dates, and the hours worked on them. */
public class SpecialDay {
	private final String month;
	private final String dates;
	private final List<TimeInterval> timeIntervals;

	public SpecialDay(String month, String dates, List<TimeInterval> timeIntervals) {
		this.month = month;
		this.dates = dates;
		this.timeIntervals = timeIntervals;
	}

	public String getMonth() {
		return month;
	}

	public String getDates() {
		return dates;
	}

	public List<TimeInterval> getTimeIntervals() {
		return timeIntervals;
	}
}
