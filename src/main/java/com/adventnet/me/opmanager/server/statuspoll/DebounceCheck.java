package com.adventnet.me.opmanager.server.statuspoll;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;

/**
 * Counts the failed status polls of a device in a row (its debounce count) and gives the
 * severity the count reached against the server-wide poll counts of DevicePollingConfigurations:
 * critical from the critical count on, major from the trouble count, minor from the attention
 * count, -1 below them (a count that is -1 is off).
 */
public class DebounceCheck
{
	private final int clearSeverity;
	private final int criticalSeverity;
	private final int majorSeverity;
	private final int minorSeverity;

	public DebounceCheck()
	{
		SeverityIterator iter = SeverityInfo.getInstance().getIterator();
		iter.moveToHighest();
		criticalSeverity = iter.getCurrent();
		iter.moveToClear();
		majorSeverity = iter.getPrevious(3);
		iter.moveToClear();
		minorSeverity = iter.getPrevious(2);
		iter.moveToClear();
		clearSeverity = iter.getCurrent();
	}

	/**
	 * A poll that answered clears the count (clear severity); a failed one adds to it (a count of
	 * -1, kept while the device depended on a device that was down, starts again from 1).
	 * @param devicePoll the device's configuration; the counts are server wide
	 */
	public int checkDebounce(OpManagerObject obj, boolean isUp, DevicePollingConfigurations devicePoll)
	{
		if (isUp)
		{
			obj.setDebounceCount(0);
			return clearSeverity;
		}
		int count = Math.max(obj.getDebounceCount(), 0) + 1;
		obj.setDebounceCount(count);
		if (DevicePollingConfigurations.criticalPollCount != -1 && count >= DevicePollingConfigurations.criticalPollCount)
		{
			return criticalSeverity;
		}
		if (DevicePollingConfigurations.troublePollCount != -1 && count >= DevicePollingConfigurations.troublePollCount)
		{
			return majorSeverity;
		}
		if (DevicePollingConfigurations.attentionPollCount != -1 && count >= DevicePollingConfigurations.attentionPollCount)
		{
			return minorSeverity;
		}
		return -1;
	}
}
