package com.calvodex.opmanager.lama.config;

/** Holidays of a LaMa segment: a month (jan,feb,...) and its dates (1,25,...). */
public class Holiday {
	private final String month;
	private final String dates;

	public Holiday(String month, String dates) {
		this.month = month;
		this.dates = dates;
	}

	public String getMonth() {
		return month;
	}

	public String getDates() {
		return dates;
	}
}
