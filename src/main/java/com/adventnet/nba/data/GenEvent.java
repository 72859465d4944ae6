package com.adventnet.nba.data;

import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.Problem;

import java.util.TreeMap;

/**
 * The base of the engine's events: the key (stream and resource) and data category of the
 * event, its values by field id, the time span it covers, the problem it shows with its
 * severity and the threshold expression that raised it, and how far the engine took it. An
 * event is ready (done, to be inserted) once it has been open for its active timeout since its
 * first arrival, or has had no arrival for its inactive timeout (milliseconds; 0 never).
 */
public abstract class GenEvent implements Event
{
	/** Query URLs cut short (approximated) for being too long, over all events. */
	public static long qurlapproximations = 0;
	/** Events the engine ignored, over all events. */
	public static long eventsignored = 0;

	private EventKey ekey = null;
	private Long ctgy = null;
	private final TreeMap<Long, Object> valueMap = new TreeMap<Long, Object>();
	private Long starton = null;
	private Long endon = null;
	private Problem problem = null;
	private Long severity = null;
	private String thrldexpr = null;
	private long state = 0;
	private long firstarr = -1;
	private long lastarr = -1;
	private long activeto = 0;
	private long inactiveto = 0;
	private com.adventnet.nba.store.EventLine eline = null;

	public EventKey getEventKey()
	{
		return ekey;
	}

	public void setEventKey(EventKey ekey)
	{
		this.ekey = ekey;
	}

	public Long getStream()
	{
		return (ekey == null) ? null : ekey.getStream();
	}

	public Resource getResource()
	{
		return (ekey == null) ? null : ekey.getResource();
	}

	public Long getCtgy()
	{
		return ctgy;
	}

	public void setCtgy(Long ctgy)
	{
		this.ctgy = ctgy;
	}

	public synchronized Object get(Long id)
	{
		return (id == null) ? null : valueMap.get(id);
	}

	public synchronized void add(Long id, Object value)
	{
		if (id != null)
		{
			valueMap.put(id, value);
		}
	}

	public void add(String name, Object value)
	{
		add(FieldCatalog.getInstance().getId(name), value);
	}

	public synchronized long size()
	{
		return valueMap.size();
	}

	public Long getStartOn()
	{
		return starton;
	}

	public void setStartOn(Long starton)
	{
		this.starton = starton;
	}

	public Long getEndOn()
	{
		return endon;
	}

	public void setEndOn(Long endon)
	{
		this.endon = endon;
	}

	public Problem getProblem()
	{
		return problem;
	}

	public void setProblem(Problem problem)
	{
		this.problem = problem;
	}

	public Long getSeverity()
	{
		return severity;
	}

	public void setSeverity(Long severity)
	{
		this.severity = severity;
	}

	public String getThrldExpression()
	{
		return thrldexpr;
	}

	public void setThrldExpression(String thrldexpr)
	{
		this.thrldexpr = thrldexpr;
	}

	public long getFirstArrTime()
	{
		return firstarr;
	}

	public void setFirstArrTime(long firstarr)
	{
		this.firstarr = firstarr;
	}

	public long getLastArrTime()
	{
		return lastarr;
	}

	public void setLastArrTime(long lastarr)
	{
		this.lastarr = lastarr;
	}

	public long getActiveTO()
	{
		return activeto;
	}

	public void setActiveTO(long activeto)
	{
		this.activeto = activeto;
	}

	public long getInActiveTO()
	{
		return inactiveto;
	}

	public void setInActiveTO(long inactiveto)
	{
		this.inactiveto = inactiveto;
	}

	public boolean isReady()
	{
		long now = System.currentTimeMillis();
		return (activeto > 0 && firstarr >= 0 && now - firstarr >= activeto) || (inactiveto > 0 && lastarr >= 0 && now - lastarr >= inactiveto);
	}

	/** The live line of the event cache the event is in. */
	public com.adventnet.nba.store.EventLine getEventLine()
	{
		return eline;
	}

	public void setEventLine(com.adventnet.nba.store.EventLine eline)
	{
		this.eline = eline;
	}

	public long getState()
	{
		return state;
	}

	public void setState(long state)
	{
		this.state = state;
	}

	public String toString()
	{
		return "<Event stream=\"" + getStream() + "\" ctgy=\"" + ctgy + "\" problem=\"" + ((problem == null) ? null : problem.getName())
			+ "\" start=\"" + starton + "\" end=\"" + endon + "\">" + getResource() + "</Event>";
	}
}
