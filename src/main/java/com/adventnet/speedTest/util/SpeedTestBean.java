package com.adventnet.speedTest.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings of one speed test sensor (a SPEED_TEST_SENSOR row), and the registry of all of them
 * by sensor id. State 0 is monitored, 2 is no longer a speed test sensor.
 */
public class SpeedTestBean
{
	private static final Map<Long, SpeedTestBean> SENSORS = new ConcurrentHashMap<Long, SpeedTestBean>();

	private long sensorID;
	private int state;
	private String displayName;
	private int timeInterval;
	private long minDownloadSpeed;
	private long minUploadSpeed;
	private boolean onDemandEnabled;
	private boolean alertEnabled;
	private long notificationID;

	public void setSpdSensorproperties(long sensorID, int state, String displayName, int timeInterval, long minDownloadSpeed, long minUploadSpeed,
			boolean onDemandEnabled, boolean alertEnabled, long notificationID)
	{
		this.sensorID = sensorID;
		this.state = state;
		this.displayName = displayName;
		this.timeInterval = timeInterval;
		this.minDownloadSpeed = minDownloadSpeed;
		this.minUploadSpeed = minUploadSpeed;
		this.onDemandEnabled = onDemandEnabled;
		this.alertEnabled = alertEnabled;
		this.notificationID = notificationID;
	}

	/** Registers (or replaces) the settings of the bean's sensor. */
	public static void addSPDProp(SpeedTestBean bean)
	{
		SENSORS.put(bean.sensorID, bean);
	}

	/** The settings of a sensor, null when it is not a known speed test sensor. */
	public static SpeedTestBean getSpdProp(long sensorID)
	{
		return SENSORS.get(sensorID);
	}

	public String getDisplayName() { return displayName; }
	public long getMinDownloadSpeed() { return minDownloadSpeed; }
	public long getMinUploadSpeed() { return minUploadSpeed; }
	public boolean getAlertEnabled() { return alertEnabled; }
	public long getNotificationID() { return notificationID; }
	public int getTimeInterval() { return timeInterval; }
	public boolean getEnableOnDemandVal() { return onDemandEnabled; }

	public void setMinUploadSpeed(long minUploadSpeed) { this.minUploadSpeed = minUploadSpeed; }
	public void setMinDownloadSpeed(long minDownloadSpeed) { this.minDownloadSpeed = minDownloadSpeed; }
	public void setAlertEnabled(boolean alertEnabled) { this.alertEnabled = alertEnabled; }
	public void setNotificationProfile(long notificationID) { this.notificationID = notificationID; }
	public void setTimeInterval(int timeInterval) { this.timeInterval = timeInterval; }
	public void setEnableOnDemand(boolean onDemandEnabled) { this.onDemandEnabled = onDemandEnabled; }
}
