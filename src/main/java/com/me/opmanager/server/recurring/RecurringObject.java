package com.me.opmanager.server.recurring;

import java.util.List;

/**
 * One recurring (or, with a trigger interval of 0, delayed) notification of an alarm: the
 * alarm's entity, the notification profile, the severities it is sent for, whether it stops once
 * the alarm is acknowledged, the status-poll condition of device-down alarms, the intervals
 * (ms), and whether it is to run again.
 */
public class RecurringObject
{
	private final String triggerId;
	private final String entity;
	private final Long profileId;
	private final List<String> severityList;
	private final boolean acknowledge;
	private final String statusPoll;
	private final long triggerInterval;
	private final long delayInterval;
	private volatile boolean reschedule;

	public RecurringObject(String triggerId, String entity, Long profileId, List<String> severityList, boolean acknowledge, String statusPoll,
			long triggerInterval, long delayInterval)
	{
		this.triggerId = triggerId;
		this.entity = entity;
		this.profileId = profileId;
		this.severityList = severityList;
		this.acknowledge = acknowledge;
		this.statusPoll = statusPoll;
		this.triggerInterval = triggerInterval;
		this.delayInterval = delayInterval;
	}

	public String getTriggerId()
	{
		return triggerId;
	}

	public String getEntity()
	{
		return entity;
	}

	public Long getProfileId()
	{
		return profileId;
	}

	public List<String> getSeverityList()
	{
		return severityList;
	}

	public boolean getAcknowledge()
	{
		return acknowledge;
	}

	public String getStatusPoll()
	{
		return statusPoll;
	}

	public long getTriggerInterval()
	{
		return triggerInterval;
	}

	public long getDelayInterval()
	{
		return delayInterval;
	}

	public boolean isReschedule()
	{
		return reschedule;
	}

	public void setReschedule(boolean reschedule)
	{
		this.reschedule = reschedule;
	}
}
