package com.adventnet.nba.data;

import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.Problem;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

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

	/** Event ids: unique and rising across restarts (a thousand per millisecond of the start). */
	private static final AtomicLong NEXTID = new AtomicLong(System.currentTimeMillis() * 1000);

	private final Long id = Long.valueOf(NEXTID.incrementAndGet());
	private EventKey ekey = null;
	private Long kind = null;
	private long spanout = 0;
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

	/** The id of the event (EVID of its rows). */
	public Long getId()
	{
		return id;
	}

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

	/**
	 * The text of a field's value, cut to maxlen characters (-1: no limit); "" when the event has
	 * no value of the field.
	 */
	public synchronized String toString(Long fid, long maxlen)
	{
		Object value = (fid == null) ? null : valueMap.get(fid);
		String text = (value == null) ? "" : value.toString();
		return (maxlen >= 0 && text.length() > maxlen) ? text.substring(0, (int) maxlen) : text;
	}

	/** The values of the event by field id. */
	public synchronized TreeMap<Long, Object> getValueMap()
	{
		return valueMap;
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

	/** The kind (DataKindCatalog id) of the event. */
	public Long getKind()
	{
		return kind;
	}

	public void setKind(Long kind)
	{
		this.kind = kind;
	}

	public long getSpanOut()
	{
		return spanout;
	}

	public void setSpanOut(long spanout)
	{
		this.spanout = spanout;
	}

	/** The tables an event is written to; its kinds add their own after these. */
	public String[] getTableList()
	{
		return new String[] {"NBA_FE"};
	}

	/**
	 * The event's row of NBA_FE: its id, stream, problem and problem class, resource name,
	 * severity, kind, span, and status 1 (open). Null for another table; the kinds of events
	 * fill the rest.
	 */
	public Row[] getRowList(String tname, Long[] profIds)
	{
		if (!"NBA_FE".equals(tname))
		{
			return null;
		}
		Row row = new Row("NBA_FE");
		row.set("EVID", id);
		row.set("STREAM", getStream());
		row.set("PROBLEM", (problem == null) ? null : problem.getId());
		row.set("PROBLEMCLASS", (problem == null) ? null : problem.getCls());
		row.set("RSCNAME", (getResource() == null) ? null : getResource().getName());
		row.set("SEVERITY", severity);
		row.set("KIND", kind);
		row.set("STARTON", (starton == null) ? null : new Timestamp(starton.longValue()));
		row.set("ENDON", (endon == null) ? null : new Timestamp(endon.longValue()));
		row.set("STATUS", Long.valueOf(1));
		return new Row[] {row};
	}

	/** The upper threshold of the event's stream (its UPPER_THRESHOLD setting); null when none. */
	public String getUpperThrldExpression()
	{
		return getStreamSetting("UPPER_THRESHOLD");
	}

	/** The lower threshold of the event's stream (its LOWER_THRESHOLD setting); null when none. */
	public String getLowerThrldExpression()
	{
		return getStreamSetting("LOWER_THRESHOLD");
	}

	private String getStreamSetting(String id)
	{
		com.adventnet.nba.meta.Stream stm = com.adventnet.nba.meta.StreamCatalog.getInstance().getResolvedStream(getStream());
		com.adventnet.nba.meta.Parameter p = (stm == null) ? null : stm.getParameterSet().get(id);
		return (p == null || p.getValue() == null || p.getValue().trim().length() == 0) ? null : p.getValue().trim();
	}

	/**
	 * 1 when the event's values exceed its stream's upper (which 1) or lower (which 0) threshold,
	 * else 0. A threshold is "FIELD>N" or "FIELD>=N" over a count or sum field of the event.
	 */
	public long getThreshold(long which)
	{
		String expr = (which == 1) ? getUpperThrldExpression() : getLowerThrldExpression();
		if (expr == null)
		{
			return 0;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)\\s*(>=|>)\\s*(\\d+)").matcher(expr);
		if (!m.matches())
		{
			return 0;
		}
		Object v = get(FieldCatalog.getInstance().getId(m.group(1)));
		long value;
		if (v instanceof com.adventnet.nba.util.XLong)
		{
			value = ((com.adventnet.nba.util.XLong) v).getlong();
		}
		else if (v instanceof Number)
		{
			value = ((Number) v).longValue();
		}
		else if (v instanceof com.adventnet.nba.util.MinMax && ((com.adventnet.nba.util.MinMax) v).getMax() != null)
		{
			value = ((com.adventnet.nba.util.MinMax) v).getMax().longValue();
		}
		else
		{
			return 0;
		}
		long limit = Long.parseLong(m.group(3));
		return (">=".equals(m.group(2)) ? value >= limit : value > limit) ? 1 : 0;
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

	/** The summary of the event (Message, Troubleshoot and Location sections) as its rows hold it. */
	public abstract String getSummary();

	/**
	 * What the alert mail and SMS tell of the event: the one-line message (the first line of the
	 * summary's Message section), the time of the event's end, its severity and the whole summary.
	 */
	public java.util.HashMap getEventDetailsForMail()
	{
		java.util.HashMap det = new java.util.HashMap();
		String summary = getSummary();
		String line = (summary == null) ? "" : summary;
		if (line.startsWith("<Message::"))
		{
			line = line.substring("<Message::".length());
		}
		int nl = line.indexOf("\r\n");
		det.put("Event_Summary_Message", (nl < 0) ? line : line.substring(0, nl));
		Long at = (endon != null) ? endon : starton;
		det.put("Security_Snapshot_Time", (at == null) ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(at.longValue())));
		det.put("Severity", String.valueOf(com.adventnet.nba.meta.SeverityCatalog.getInstance().getName(severity)));
		det.put("Event_Details", summary);
		return det;
	}
}
