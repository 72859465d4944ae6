package com.adventnet.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.RecordKey;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.data.Tuple;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterSet;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.store.EventLine;

import java.util.ArrayList;

/**
 * The base of the engine's event transformlets. For an input and the event key it is sent to,
 * transform finds the input's message type (its place in the stream's MSGSTREAMS, the input
 * streams a correlation takes in order; 0 for any input of a stream without that setting, -1 for
 * an input of a stream not listed), drops it through ignore when the subclass's discard filters
 * match it, else looks for the live events of the key whose span overlaps the input's overlap
 * range: none gives newEvent, some give merge.
 * <p>
 * load reads the stream's settings the events are made with: PROBLEM (a ProblemCatalog name),
 * SEVERITY, KIND, ACTIVE_TIMEOUT and INACTIVE_TIMEOUT (ms), SPAN_OUT, OFFENDER and TARGET (field
 * names), LOCATION_DEPTH and LOWER_THRESHOLD.
 */
public abstract class GenTransformlet implements Transformlet
{
	/** Inputs dropped because a discard filter of their transformlet matched them. */
	public static long flowsdiscarded = 0;

	private Stream stream = null;
	private String problem = null;
	private Long severity = null;
	private Long kind = null;
	private long activeto = 0;
	private long inactiveto = 0;
	private long spanout = 0;
	private Long offenderfid = null;
	private Long targetfid = null;
	private long locdepth = 1;
	private boolean lowerthrldconf = false;
	private boolean heurconf = false;
	private Long[] msgstreams = null;

	public Stream getStream()
	{
		return stream;
	}

	public void setStream(Stream stream)
	{
		this.stream = stream;
	}

	public void load()
	{
		ParameterSet ps = (stream == null) ? new ParameterSet() : stream.getParameterSet();
		problem = text(ps, "PROBLEM");
		severity = num(ps, "SEVERITY");
		kind = num(ps, "KIND");
		activeto = (num(ps, "ACTIVE_TIMEOUT") == null) ? 0 : num(ps, "ACTIVE_TIMEOUT").longValue();
		inactiveto = (num(ps, "INACTIVE_TIMEOUT") == null) ? 0 : num(ps, "INACTIVE_TIMEOUT").longValue();
		spanout = (num(ps, "SPAN_OUT") == null) ? 0 : num(ps, "SPAN_OUT").longValue();
		offenderfid = FieldCatalog.getInstance().getId(text(ps, "OFFENDER"));
		targetfid = FieldCatalog.getInstance().getId(text(ps, "TARGET"));
		locdepth = (num(ps, "LOCATION_DEPTH") == null) ? 1 : num(ps, "LOCATION_DEPTH").longValue();
		lowerthrldconf = text(ps, "LOWER_THRESHOLD") != null;
		String msgs = text(ps, "MSGSTREAMS");
		if (msgs == null)
		{
			msgstreams = null;
		}
		else
		{
			String[] names = msgs.split(",");
			msgstreams = new Long[names.length];
			for (int i = 0; i < names.length; i++)
			{
				msgstreams[i] = StreamCatalog.getInstance().getId(names[i].trim());
			}
		}
	}

	private static String text(ParameterSet ps, String id)
	{
		Parameter p = ps.get(id);
		return (p == null || p.getValue() == null || p.getValue().length() == 0) ? null : p.getValue();
	}

	private static Long num(ParameterSet ps, String id)
	{
		String v = text(ps, id);
		try
		{
			return (v == null) ? null : Long.valueOf(v.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public String getProblem()
	{
		return problem;
	}

	public Long getSeverity()
	{
		return severity;
	}

	public Long getKind()
	{
		return kind;
	}

	public long getActiveTO()
	{
		return activeto;
	}

	public long getInActiveTO()
	{
		return inactiveto;
	}

	public long getSpanOut()
	{
		return spanout;
	}

	public Long getOffenderFieldId()
	{
		return offenderfid;
	}

	public Long getTargetFieldId()
	{
		return targetfid;
	}

	public long getLocationDepth()
	{
		return locdepth;
	}

	public boolean isLowerThresholdConf()
	{
		return lowerthrldconf;
	}

	public void setHeuristicConf(boolean heurconf)
	{
		this.heurconf = heurconf;
	}

	/** The ids of the discard filters the input matches; null or empty when none. */
	public abstract Long[] lookupDiscardFilters(Tuple data);

	/** The time range in which live events of the key count as overlapping the input. */
	public abstract LongRange getOverlapRange(Streamizable data, long msgtype);

	public abstract Event[] ignore(Streamizable data, long msgtype, NbaSession sess);

	public abstract Event[] newEvent(Streamizable data, long msgtype, EventKey ekey, NbaSession sess);

	public abstract Event[] merge(Streamizable data, long msgtype, Event[] olapEventList, NbaSession sess);

	private long getMsgType(Streamizable data)
	{
		if (msgstreams == null)
		{
			return 0;
		}
		for (int i = 0; i < msgstreams.length; i++)
		{
			if (msgstreams[i] != null && msgstreams[i].equals(data.getStream()))
			{
				return i;
			}
		}
		return -1;
	}

	public Event[] transform(final Streamizable data, EventKey ekey, NbaSession sess)
	{
		if (data == null || ekey == null || sess == null)
		{
			return null;
		}
		long msgtype = getMsgType(data);
		Long[] fids = lookupDiscardFilters(new Tuple()
		{
			public Object get(Long id)
			{
				return data.get(id);
			}
		});
		if (fids != null && fids.length > 0)
		{
			flowsdiscarded++;
			return ignore(data, msgtype, sess);
		}
		LongRange range = getOverlapRange(data, msgtype);
		EventLine line = sess.getStore().getEventCache().get(ekey);
		ArrayList<Event> olap = new ArrayList<Event>();
		Event[] live = (line == null) ? new Event[0] : line.getList();
		for (int i = 0; i < live.length; i++)
		{
			if (range == null || !(live[i] instanceof GenEvent))
			{
				olap.add(live[i]);
				continue;
			}
			GenEvent ge = (GenEvent) live[i];
			long start = (ge.getStartOn() == null) ? Long.MIN_VALUE : ge.getStartOn().longValue();
			long end = (ge.getEndOn() == null) ? Long.MAX_VALUE : ge.getEndOn().longValue();
			if (start <= range.getEnd() && end >= range.getStart())
			{
				olap.add(live[i]);
			}
		}
		if (olap.isEmpty())
		{
			return newEvent(data, msgtype, ekey, sess);
		}
		return merge(data, msgtype, olap.toArray(new Event[0]), sess);
	}

	/** An event transformlet makes no records. */
	public Record[] transform(Streamizable data, RecordKey rkey, NbaSession session)
	{
		return null;
	}
}
