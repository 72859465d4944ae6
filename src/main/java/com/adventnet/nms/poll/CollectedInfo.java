package com.adventnet.nms.poll;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * What one collection from an agent brought: for each poll its values by instance, or the error
 * that kept it from being collected, with the times of the collection and of the store.
 */
public class CollectedInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String agent;
	private long time;
	private long storeTime;
	private final Vector polledData = new Vector();
	private final Map<Long, Map<String, Object>> values = new LinkedHashMap<Long, Map<String, Object>>();
	private final Map<Long, String> errors = new LinkedHashMap<Long, String>();
	private Vector pollingInfoList = new Vector();

	public String getAgent() { return agent; }
	public void setAgent(String agent) { this.agent = agent; }

	/** Time of the collection (ms). */
	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }

	/** Time the values were handed to the store (ms). */
	public long getStoreTime() { return storeTime; }
	public void setStoreTime(long storeTime) { this.storeTime = storeTime; }

	public synchronized void addPolledData(PolledData pd)
	{
		if (pd != null && !polledData.contains(pd))
		{
			polledData.addElement(pd);
		}
	}

	public synchronized Vector getAllPolledData()
	{
		return (Vector) polledData.clone();
	}

	public void addPollingInfo(PollingInfo info)
	{
		pollingInfoList.addElement(info);
	}

	public void setPollingInfoList(Vector list)
	{
		this.pollingInfoList = list == null ? new Vector() : list;
	}

	public Vector getPollingInfoList() { return pollingInfoList; }

	public void setValue(PolledData pd, long value, String instance)
	{
		put(pd, Long.valueOf(value), instance);
	}

	public void setValue(PolledData pd, double value, String instance)
	{
		put(pd, Double.valueOf(value), instance);
	}

	public void setValue(PolledData pd, String value, String instance)
	{
		put(pd, value, instance);
	}

	private synchronized void put(PolledData pd, Object value, String instance)
	{
		addPolledData(pd);
		Map<String, Object> byInstance = values.get(Long.valueOf(pd.getId()));
		if (byInstance == null)
		{
			byInstance = new LinkedHashMap<String, Object>();
			values.put(Long.valueOf(pd.getId()), byInstance);
		}
		byInstance.put(instance == null ? "" : instance, value);
		errors.remove(Long.valueOf(pd.getId()));
	}

	/** The poll could not be collected: why. */
	public synchronized void setErrorMessage(PolledData pd, String message)
	{
		addPolledData(pd);
		errors.put(Long.valueOf(pd.getId()), message);
	}

	/** Values of a poll by instance (Long, Double or String), empty when none. */
	public synchronized Map<String, Object> getValues(PolledData pd)
	{
		Map<String, Object> byInstance = values.get(Long.valueOf(pd.getId()));
		return byInstance == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(byInstance);
	}

	public synchronized String getErrorMessage(PolledData pd)
	{
		return errors.get(Long.valueOf(pd.getId()));
	}
}
