package com.calvodex.opmanager.lama.config;

/** A time interval of a LaMa segment, start and end as HH:mm. */
public class TimeInterval {
	private final String startTime;
	private final String endTime;

	public TimeInterval(String startTime, String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	@Override
	public String toString() {
		return startTime + "-" + endTime;
	}
}
