package com.calvodex.opmanager.lama.config;

import java.util.List;

/**
 * One segment of the LaMa configuration: the application and exchange it reports to, the device
 * and interface groups it covers, the poll interval, and its working period, holidays and special days.
 */
public class Segment {
	private final String applicationId;
	private final String exchangeId;
	private final String deviceGroupName;
	private final String interfaceGroupName;
	private final String pollInterval;
	private final WorkingPeriod workingPeriod;
	private final List<Holiday> holidays;
	private final List<SpecialDay> specialDays;

	public Segment(String applicationId, String exchangeId, String deviceGroupName, String interfaceGroupName, String pollInterval,
			WorkingPeriod workingPeriod, List<Holiday> holidays, List<SpecialDay> specialDays) {
		this.applicationId = applicationId;
		this.exchangeId = exchangeId;
		this.deviceGroupName = deviceGroupName;
		this.interfaceGroupName = interfaceGroupName;
		this.pollInterval = pollInterval;
		this.workingPeriod = workingPeriod;
		this.holidays = holidays;
		this.specialDays = specialDays;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getExchangeId() {
		return exchangeId;
	}

	public String getDeviceGroupName() {
		return deviceGroupName;
	}

	public String getInterfaceGroupName() {
		return interfaceGroupName;
	}

	public String getPollInterval() {
		return pollInterval;
	}

	public WorkingPeriod getWorkingPeriod() {
		return workingPeriod;
	}

	public List<Holiday> getHolidays() {
		return holidays;
	}

	public List<SpecialDay> getSpecialDays() {
		return specialDays;
	}
}
