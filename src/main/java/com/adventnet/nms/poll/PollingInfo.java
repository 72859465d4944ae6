package com.adventnet.nms.poll;

import java.io.Serializable;

/**
 * The timing of one poll of an agent, for the data-collection audit: when it was scheduled,
 * when the request went to the device, when the answer came back and how long the answer took
 * to process.
 */
public class PollingInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long scheduleTime;
	private String protocol;
	private String agent;
	private String name;
	private int period;
	private String category;
	private long minID;
	private int maxID;
	private String threadProcessID;
	private boolean isError = false;
	private long reqToDevTime;
	private long respFromDevTime;
	private long reqProcessOffset;
	private long respCrTime;
	private int respCrOffset;

	public PollingInfo()
	{
	}

	public PollingInfo(long scheduleTime, String protocol, String agent, String name, int period)
	{
		this.scheduleTime = scheduleTime;
		this.protocol = protocol;
		this.agent = agent;
		this.name = name;
		this.period = period;
	}

	public void setScheduleTime(long scheduleTime) { this.scheduleTime = scheduleTime; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	public void setAgent(String agent) { this.agent = agent; }
	public void setPeriod(int period) { this.period = period; }
	public void setCategory(String category) { this.category = category; }

	/** Ids of the first and the number of the polls the info stands for. */
	public void setMinID(long minID) { this.minID = minID; }
	public void setMaxID(int maxID) { this.maxID = maxID; }

	public void setThreadProcessID(String threadProcessID) { this.threadProcessID = threadProcessID; }
	public void setIsError(boolean isError) { this.isError = isError; }

	/** Time the request went to the device (ms). */
	public void setReqToDevTime(long reqToDevTime) { this.reqToDevTime = reqToDevTime; }

	/** Time the device's answer came back (ms). */
	public long getRespFromDevTime() { return respFromDevTime; }

	/**
	 * The request went out at start and its answer came back at end; when fromDevice, end is
	 * the time the device answered.
	 */
	public void setReqProcessOffset(long start, long end, Boolean fromDevice)
	{
		this.reqProcessOffset = end - start;
		if (Boolean.TRUE.equals(fromDevice))
		{
			this.respFromDevTime = end;
		}
	}

	/** Time taken to turn the answer into values (ms), and the offset it is counted from. */
	public void setRespCrTime(long respCrTime, int offset)
	{
		this.respCrTime = respCrTime;
		this.respCrOffset = offset;
	}

	public String toString()
	{
		return "PollingInfo[agent=" + agent + ", protocol=" + protocol + ", name=" + name + ", category=" + category + ", period=" + period + ", scheduleTime=" + scheduleTime + ", ids=" + minID + "+" + maxID + ", thread=" + threadProcessID + ", error=" + isError + ", reqToDev=" + reqToDevTime + ", respFromDev=" + respFromDevTime + ", reqProcess=" + reqProcessOffset + ", respCr=" + respCrTime + "+" + respCrOffset + "]";
	}
}
