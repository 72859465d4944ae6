package com.calvodex.opmanager.lama.config;

import java.util.List;

/** The working period of a LaMa segment: months (jan,feb,...), days (mon,tue,...) and the working hours. */
public class WorkingPeriod {
	private final String months;
	private final String days;
	private final List<TimeInterval> timeIntervals;

	public WorkingPeriod(String months, String days, List<TimeInterval> timeIntervals) {
		this.months = months;
		this.days = days;
		this.timeIntervals = timeIntervals;
	}

	public String getMonths() {
		return months;
	}

	public String getDays() {
		return days;
	}

	public List<TimeInterval> getTimeIntervals() {
		return timeIntervals;
	}
}
