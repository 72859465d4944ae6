/*
 * Builds aggregate events from flow records: each flow either starts a new FlowSDAggEvent or is
 * folded into the events whose windows it overlaps, with the fields to fill taken from the output
 * field list of the event's resolved stream. load() must run before anything else, since it
 * resolves the timestamp field ids, the category id and the window offsets, and hands heuristic
 * thresholds to the stream's ProblemRationalizelet. getOverlapRange gives the window a flow is
 * matched in. The public merge decides, from how many overlapping events there are and which are
 * ready, whether to extend one, open a new one or combine several. aggregate adds one flow to an
 * event, and the private merge combines two events field by field.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.data.Tuple;
import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.engine.FilterEngine;
import com.adventnet.nba.engine.GenTransformlet;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.meta.DataCtgyCatalog;
import com.adventnet.nba.meta.DataTypeCatalog;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterSet;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.rules.RulesSession;
import com.adventnet.nba.util.MinMax;
import com.adventnet.nba.util.XLong;
import com.adventnet.netflow.nba.data.Connection;
import com.adventnet.netflow.nba.data.ConnectionSet;
import com.adventnet.netflow.nba.data.Flow;
import com.adventnet.netflow.nba.data.FlowSDAggEvent;
import com.adventnet.netflow.nba.data.IpList;
import com.adventnet.netflow.nba.data.IpNetList;
import com.adventnet.netflow.nba.data.IpNetMask;
import com.adventnet.netflow.nba.data.Ipv6NetMask;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.TreeMap;

public class FlowSDAggTransformlet extends GenTransformlet
{
	/**
	 * Field ids of the flow's first-seen and last-seen timestamps, resolved by name in load;
	 * getOverlapRange and aggregate dereference them, so they need load to have run first.
	 */
	private Long                    firstonfid  = null;
	private Long			lastonfid   = null;
	/**
	 * Id of the "Aggregate" data category, stamped on every event built by newEvent.
	 */
	private Long                    ctgy        = null;
	private boolean                 isrsesupdated = false;
	/**
	 * Cached by getFilterKey, so it is built at most once per instance.
	 */
	private FilterKey               fkey        = null;
	private RulesSession            rses        = null;
	/**
	 * Window offsets in milliseconds: index 0 is subtracted from a flow's start and index 1 is
	 * added to its end in getOverlapRange; load falls back to {0, 0} when parsing fails.
	 */
	private long[]			msgoffsets  = null;

	public FlowSDAggTransformlet()
	{
	}

	/**
	 * Reads the stream's parameter set, which getStream must already provide. Any exception inside
	 * the try is caught, so load itself does not throw for bad or missing parameters.
	 */
	public void load()
	{
		super.load();

		firstonfid = FieldCatalog.getInstance().getId("FIRSTON");
		lastonfid  = FieldCatalog.getInstance().getId("LASTON");
		ctgy       = DataCtgyCatalog.getInstance().getId("Aggregate");

		ParameterSet paramset = super.getStream().getParameterSet();
		// Reset before the try so the catch block can tell whether the offsets were parsed before
		// the failure.
		msgoffsets = null;

		try
		{
			Parameter param = paramset.get("MSGOFFSETS");
			// MSGOFFSETS is "start,end": "5000, 10000" gives {5000, 10000}. A missing parameter or
			// fewer than two values throws, and the catch then sets {0, 0}.
			String[] values = param.getValue().split(",");
			msgoffsets = new long[] {Long.parseLong(values[0].trim()), Long.parseLong(values[1].trim())};

			// If the rationalizelet is of another type, the cast throws after the offsets are set,
			// so the offsets are kept and heuristics are marked unconfigured.
			ProblemRationalizelet rlet = (ProblemRationalizelet)getStream().getRationalizelet();
			// Each threshold is pushed only when both the rationalizelet and the parameter exist.
			// A value that fails to parse throws and stops every later threshold from being set.
			Parameter srchspanparam = paramset.get("MIN_HORZ_SPAN_(SRC)");
			
			if(rlet != null && srchspanparam != null)
			{
				rlet.setSrcHorzSpan(Long.parseLong(srchspanparam.getValue()));
			}

			Parameter dsthspanparam = paramset.get("MIN_HORZ_SPAN_(DST)");
			
			if(rlet != null && dsthspanparam != null)
			{
				rlet.setDstHorzSpan(Long.parseLong(dsthspanparam.getValue()));
			}

			Parameter srcvspanparam = paramset.get("MIN_VERT_SPAN_(SRC)");

			if(rlet != null && srcvspanparam != null)
			{
				rlet.setSrcVertSpan(Long.parseLong(srcvspanparam.getValue()));
			}
			
			Parameter dstvspanparam = paramset.get("MIN_VERT_SPAN_(DST)");

			if(rlet != null && dstvspanparam != null)
			{
				rlet.setDstVertSpan(Long.parseLong(dstvspanparam.getValue()));
			}

			Parameter srcdspanparam = paramset.get("MIN_DIAG_SPAN_(SRC)");
			
			if(rlet != null && srcdspanparam != null)
			{
				rlet.setSrcDiagSpan(Long.parseLong(srcdspanparam.getValue()));
			}

			Parameter dstdspanparam = paramset.get("MIN_DIAG_SPAN_(DST)");

			if(rlet != null && dstdspanparam != null)
			{
				rlet.setDstDiagSpan(Long.parseLong(dstdspanparam.getValue()));
			}

			// Aspect ratio and sparsity are parsed as floats; the span, flux, divergence and
			// convergence thresholds are parsed as longs.
			Parameter srcarparam = paramset.get("MIN_ASPECT_RATIO_(SRC)");
			
			if(rlet != null && srcarparam != null)
			{
				rlet.setSrcAspectRatio(Float.parseFloat(srcarparam.getValue()));
			}
			
			Parameter dstarparam = paramset.get("MIN_ASPECT_RATIO_(DST)");

			if(rlet != null && dstarparam != null)
			{
				rlet.setDstAspectRatio(Float.parseFloat(dstarparam.getValue()));
			}

			Parameter srcsparcityparam = paramset.get("MIN_SPARCITY_(SRC)");
			
			if(rlet != null && srcsparcityparam != null)
			{
				rlet.setSrcSparsity(Float.parseFloat(srcsparcityparam.getValue()));
			}
			
			Parameter dstsparcityparam = paramset.get("MIN_SPARCITY_(DST)");

			if(rlet != null && dstsparcityparam != null)
			{
				rlet.setDstSparsity(Float.parseFloat(dstsparcityparam.getValue()));
			}

			Parameter srcfluxparam = paramset.get("MIN_FLUX_RATE_(SRC)"); 
			
			if(rlet != null && srcfluxparam != null)
			{
				rlet.setSrcFluxRate(Long.parseLong(srcfluxparam.getValue()));
			}
			
			Parameter dstfluxparam = paramset.get("MIN_FLUX_RATE_(DST)");
			
			if(rlet != null && dstfluxparam != null)
			{
				rlet.setDstFluxRate(Long.parseLong(dstfluxparam.getValue()));
			}

			Parameter divparam = paramset.get("MIN_DIVERGENCE");

			if(rlet != null && divparam != null)
			{
				rlet.setDivergence(Long.parseLong(divparam.getValue()));
			}

			Parameter convparam = paramset.get("MIN_CONVERGENCE");
			
			if(rlet != null && convparam != null)
			{
				rlet.setConvergence(Long.parseLong(convparam.getValue()));
			}

			Parameter heuparam = paramset.get("PATTERNSEQUENCE");
			
			if(rlet != null && heuparam != null)
			{
				// The pattern sequence string is passed unparsed; confHeuristics interprets it.
				rlet.confHeuristics(heuparam.getValue());
			}
			
			// Heuristics count as configured only with a rationalizelet, a configured lower
			// threshold, the pattern sequence and all fourteen threshold parameters present. A
			// single missing one disables them, even though the present ones were still applied
			// above.
			boolean isheurconf = (rlet != null && isLowerThresholdConf() &&
					      heuparam != null &&
					      srchspanparam != null && srcvspanparam != null && srcdspanparam  != null && 
					      srcarparam    != null && srcsparcityparam != null && srcfluxparam != null &&
					      dsthspanparam != null && dstvspanparam != null && dstdspanparam  != null &&
					      dstarparam    != null && dstsparcityparam != null && dstfluxparam != null &&
					      divparam      != null && convparam != null);
			
			super.setHeuristicConf(isheurconf);
		}
		catch(Exception ex)
		{
			// A failure before the offsets are parsed zeroes the window offsets; any failure marks
			// heuristics as not configured; thresholds already applied before the failure stay set.
			if(msgoffsets == null)
			{
				msgoffsets = new long[] {0, 0};
			}
			super.setHeuristicConf(false);
			ex.printStackTrace();
		}
	}

	/**
	 * Lazily builds the discard-filter key from the constant 2 and this stream's id, then reuses
	 * it on every later call.
	 */
	private FilterKey getFilterKey()
	{
		if(fkey != null)
		{
			return fkey;
		}

		fkey = new FilterKey(new Long(2), super.getStream().getId()); 

		return fkey;
	}

	/**
	 * A null tuple returns null without consulting the FilterEngine. Otherwise the lookup result
	 * for this stream's key is returned as is.
	 */
	public Long[] lookupDiscardFilters(Tuple data)
	{
		if(data == null)
		{
			return null;
		}
		
		return FilterEngine.getInstance().lookup(data, getFilterKey());
			
	}

	/**
	 * Only message type 0 gets a window. Example: FIRSTON 1000, LASTON 4000 and offsets {500, 200}
	 * give the range 500 to 4200. The flow must carry both timestamps, because getTime is called
	 * on them without a null check.
	 */
	public LongRange getOverlapRange(Streamizable data, long msgtype)
	{
		if(data == null || msgtype != 0)
		{
			return null;
		}

		LongRange olaprange = new LongRange();

		Timestamp firston = (Timestamp)data.get(firstonfid);
		Timestamp laston  = (Timestamp)data.get(lastonfid);

		olaprange.setStart(firston.getTime() - msgoffsets[0]);
		olaprange.setEnd(laston.getTime() + msgoffsets[1]);

		return olaprange;
	}

	/**
	 * No event is produced for an ignored record, whatever the input.
	 */
	public FlowSDAggEvent[] ignore(Streamizable data, long msgtype, NbaSession sess)
	{
		return null;
	}

	/**
	 * Copies the stream's timeouts, severity, problem, kind and field settings from the superclass
	 * into a fresh event, sets both arrival times to the current clock and lets aggregate fill the
	 * fields from the flow. If the key's stream does not resolve, aggregate returns null and the
	 * array holds that null.
	 */
	public FlowSDAggEvent[] newEvent(Streamizable data, long msgtype, EventKey ekey, NbaSession sess)
	{
		if(data == null || msgtype != 0 || ekey == null || sess == null)
		{
			return null;
		}
	
		FlowSDAggEvent aggE = new FlowSDAggEvent();
		aggE.setEventKey(ekey);
		aggE.setCtgy(ctgy);

		aggE.setActiveTO(super.getActiveTO());
		aggE.setInActiveTO(super.getInActiveTO());
		aggE.setSpanOut(super.getSpanOut());
		aggE.setSeverity(super.getSeverity());
		aggE.setProblem(ProblemCatalog.getInstance().get(super.getProblem()));
		aggE.setKind(super.getKind());
		aggE.setOffenderFieldId(super.getOffenderFieldId());
		aggE.setTargetFieldId(super.getTargetFieldId());
		aggE.setLocationDepth(super.getLocationDepth());
	
		aggE.setFirstArrTime(System.currentTimeMillis());
		aggE.setLastArrTime(System.currentTimeMillis());

		aggE = aggregate((Flow)data, aggE);

		return new FlowSDAggEvent[] {aggE};
	}

	/**
	 * Returns null for a missing argument, a message type other than 0 or an empty overlap list.
	 * Otherwise the first element is always the event that took the flow, and any events after it
	 * have been moved from the store to the pending list.
	 */
	public FlowSDAggEvent[] merge(Streamizable data, long msgtype, Event[] olapaggElist, NbaSession sess)
	{
		if(data == null || msgtype != 0 || sess == null || olapaggElist == null || olapaggElist.length == 0)
		{
			return null;
		}

		// With a single overlap, a ready event is closed: it is taken off its event line, queued
		// as pending and returned second, behind a new event with the same key that holds the
		// flow.
		if(olapaggElist.length == 1)
		{
			FlowSDAggEvent olapaggE = (FlowSDAggEvent)olapaggElist[0];	

			if(!olapaggE.isReady())
			{
				olapaggE.setLastArrTime(System.currentTimeMillis());
				olapaggE = aggregate((Flow)data, olapaggE);
				return new FlowSDAggEvent[] {olapaggE};
			}
			else
			{
				sess.getStore().removeFast(olapaggE, olapaggE.getEventLine());
				sess.getStore().addPendingEvent(olapaggE);

				FlowSDAggEvent[] elist = newEvent(data, msgtype, olapaggE.getEventKey(), sess);

				return new FlowSDAggEvent[] {elist[0], olapaggE};
			}
		}
		else
		{
			// Counts the overlaps that are still open, while every ready overlap is moved to
			// pending and collected for the result.
			long notready = 0;
			ArrayList evelist = new ArrayList();

			for(int i=0; i<olapaggElist.length; ++i)
			{
				FlowSDAggEvent olapaggE = (FlowSDAggEvent)olapaggElist[i];

				if(olapaggE.isReady())
				{
					sess.getStore().removeFast(olapaggE, olapaggE.getEventLine());
					sess.getStore().addPendingEvent(olapaggE);

					evelist.add(olapaggE);
				}
				else
				{
					++notready;
				}
			}

			FlowSDAggEvent newaggE = null;
			
			// With no open overlap a new event is started, keyed like the first overlap. With
			// exactly one open overlap, that event absorbs the flow and gets a fresh last-arrival
			// time.
			if(notready == 0)
			{
				FlowSDAggEvent[] elist = newEvent(data, msgtype, olapaggElist[0].getEventKey(), sess);
				newaggE = elist[0];
			}
			else if(notready == 1)
			{
				for(int i=0; i<olapaggElist.length; ++i)
				{
					FlowSDAggEvent olapaggE = (FlowSDAggEvent)olapaggElist[i];

					if(!olapaggE.isReady())
					{
						olapaggE.setLastArrTime(System.currentTimeMillis());
						olapaggE = aggregate((Flow)data, olapaggE);
						newaggE = olapaggE;
					}
				}
			}
			else
			{
				// With two or more open overlaps, a new event holds the flow and each open overlap
				// is folded into it and removed from the store. Example: ready A with open B and C
				// gives [new(B+C+flow), A].
				FlowSDAggEvent[] elist = newEvent(data, msgtype, olapaggElist[0].getEventKey(), sess);
				FlowSDAggEvent aggE = elist[0];

				for(int i=0; i<olapaggElist.length; ++i)
				{
					FlowSDAggEvent olapaggE = (FlowSDAggEvent)olapaggElist[i];

					if(!olapaggE.isReady())
					{
						aggE = merge(olapaggE, aggE);

						if(aggE == null)
						{
							// Returning here leaves any ready overlaps already moved to pending
							// and earlier open overlaps already removed, while the caller receives
							// no events.
							return null;
						}

						sess.getStore().removeFast(olapaggE, olapaggE.getEventLine());
					}
				}

				newaggE = aggE;
			}

			// The event carrying the flow goes first, followed by the closed events in their input
			// order.
			evelist.add(0, newaggE);

			Object[] elist = evelist.toArray();
			FlowSDAggEvent[] felist = new FlowSDAggEvent[elist.length];
			System.arraycopy(elist, 0, felist, 0, elist.length);
			return felist;
		}
	}

	/**
	 * Folds olapaggE into newaggE in place and returns newaggE. An arrival time of -1 means unset,
	 * so the other event's value is taken instead. Otherwise the earlier first-arrival time and
	 * the later last-arrival time win, and StartOn and EndOn become the minimum and maximum of
	 * both events.
	 */
	private FlowSDAggEvent merge(FlowSDAggEvent olapaggE, FlowSDAggEvent newaggE)
	{
		if(newaggE.getFirstArrTime() == -1)
		{
			newaggE.setFirstArrTime(olapaggE.getFirstArrTime());
		}
		else if(newaggE.getFirstArrTime() > olapaggE.getFirstArrTime())
		{
			newaggE.setFirstArrTime(olapaggE.getFirstArrTime());
		}

		if(newaggE.getLastArrTime() == -1)
		{
			newaggE.setLastArrTime(olapaggE.getLastArrTime());
		}
		else if(newaggE.getLastArrTime() < olapaggE.getLastArrTime())
		{
			newaggE.setLastArrTime(olapaggE.getLastArrTime());
		}

		if(newaggE.getStartOn() == null)
		{
			newaggE.setStartOn(olapaggE.getStartOn());
		}
		else if(newaggE.getStartOn() > olapaggE.getStartOn())
		{
			newaggE.setStartOn(olapaggE.getStartOn());
		}

		if(newaggE.getEndOn() == null)
		{
			newaggE.setEndOn(olapaggE.getEndOn());
		}
		else if(newaggE.getEndOn() < olapaggE.getEndOn())
		{
			newaggE.setEndOn(olapaggE.getEndOn());
		}

		// Restores StartOn <= EndOn. For example, start 9000 and end 4000 become start 4000 and
		// end 9000.
		if(newaggE.getStartOn() > newaggE.getEndOn())
		{
			Long min = newaggE.getEndOn();
			Long max = newaggE.getStartOn();
			newaggE.setStartOn(min);
			newaggE.setEndOn(max);
		}

		// The field list comes from newaggE's stream, and the same field ids are read from
		// olapaggE. An unresolvable stream makes the whole merge return null.
		Stream strm = StreamCatalog.getInstance().getResolvedStream(newaggE.getEventKey().getStream());

		if(strm == null)
		{
			return null;
		}

		Long[] ofidlist = strm.getFieldList();

		FieldCatalog fci = FieldCatalog.getInstance();
		DataTypeCatalog dtci = DataTypeCatalog.getInstance();

		for(int i=0; i<ofidlist.length; ++i)
		{
			// The field's catalog data type decides how it is combined. Fields of types not
			// matched below are left as they are in newaggE.
			Long dtype = fci.get(ofidlist[i]).getType();

			if(dtype.equals(dtci.getId("XLong")))
			{
				// Counters are summed: 10 in newaggE plus 15 in olapaggE leaves 25. A missing
				// counter on newaggE starts from a fresh XLong.
				XLong xl = (XLong)newaggE.get(ofidlist[i]);

				if(xl == null)
				{
					xl = new XLong();
					newaggE.add(ofidlist[i], xl);
				}

				XLong olapxl = (XLong)olapaggE.get(ofidlist[i]);

				if(olapxl != null)
				{
					xl.setlong(xl.getlong() + olapxl.getlong());
				}
			}
			else if(dtype.equals(dtci.getId("TreeMap")))
			{
				TreeMap values = (TreeMap)newaggE.get(ofidlist[i]);

				if(values == null)
				{
					values = new TreeMap();
					newaggE.add(ofidlist[i], values);
				}

				TreeMap olapvalues = (TreeMap)olapaggE.get(ofidlist[i]);

				if(olapvalues != null)
				{
					// putAll forms the union of both key sets. Since every map built in aggregate
					// uses each value as its own key, no entry is lost.
					values.putAll(olapvalues);
				}
			}
			else if(dtype.equals(dtci.getId("MinMax")))
			{
				MinMax minmax = (MinMax)newaggE.get(ofidlist[i]);

				if(minmax == null)
				{
					minmax = new MinMax();
					newaggE.add(ofidlist[i], minmax);
				}

				MinMax olapminmax = (MinMax)olapaggE.get(ofidlist[i]);

				if(olapminmax != null)
				{
					minmax.set(olapminmax.getMin());
					minmax.set(olapminmax.getMax());
				}
			}
			else if(dtype.equals(dtci.getId("ConnectionSet")))
			{
				ConnectionSet cset = (ConnectionSet)newaggE.get(ofidlist[i]);

				if(cset == null)
				{
					cset = new ConnectionSet();
					newaggE.add(ofidlist[i], cset);
				}

				ConnectionSet olapcset = (ConnectionSet)olapaggE.get(ofidlist[i]);
				// A missing set on olapaggE adds nothing, but newaggE still gets an empty set
				// attached.
				Connection[] connlist = (olapcset == null?null:olapcset.getConnectionList());

				if(connlist != null)
				{
					for(int j=0; j<connlist.length; ++j)
					{
						cset.add(connlist[j]);
					}
				}
			}
			else if(dtype.equals(dtci.getId("IpList")))
			{
				IpList iplist = (IpList)newaggE.get(ofidlist[i]);
	
				if(iplist == null)
				{
					iplist = new IpList();
					newaggE.add(ofidlist[i], iplist);
				}

				IpList olapiplist = (IpList)olapaggE.get(ofidlist[i]);
				// IPv4 entries are Long values and IPv6 entries are Ipv6 objects; null slots in
				// either array are skipped.
				Object[] ipv4list = olapiplist.getIpv4List();

				if(ipv4list != null)
				{
					for(int j=0; j<ipv4list.length; ++j)
					{
						if(ipv4list[j] != null)
						{
							iplist.add((Long)ipv4list[j]);
						}
					}
				}

				Object[] ipv6list = olapiplist.getIpv6List();

				if(ipv6list != null)
				{
					for(int j=0; j<ipv6list.length; ++j)
					{
						if(ipv6list[j] != null)
						{
							iplist.add((Ipv6)ipv6list[j]);
						}
					}
				}
			}
			else if(dtype.equals(dtci.getId("IpNetList")))
			{
				IpNetList netlist = (IpNetList)newaggE.get(ofidlist[i]);
	
				if(netlist == null)
				{
					netlist = new IpNetList();
					newaggE.add(ofidlist[i], netlist);
				}

				IpNetList olapnetlist = (IpNetList)olapaggE.get(ofidlist[i]);
				Object[] ipv4list = olapnetlist.getIpv4List();

				if(ipv4list != null)
				{
					for(int j=0; j<ipv4list.length; ++j)
					{
						if(ipv4list[j] != null)
						{
							// Each network is re-added through its net address and mask instead of
							// as the IpNetMask object.
							IpNetMask ipnmask = (IpNetMask)ipv4list[j];
							netlist.add(ipnmask.getNetIp(), ipnmask.getMask());
						}
					}
				}

				Object[] ipv6list = olapnetlist.getIpv6List();

				if(ipv6list != null)
				{
					for(int j=0; j<ipv6list.length; ++j)
					{
						if(ipv6list[j] != null)
						{
							Ipv6NetMask ipnmask = (Ipv6NetMask)ipv6list[j];
							netlist.add(ipnmask.getNetIp(), ipnmask.getMask());
						}
					}
				}
			}
		}

		return newaggE;
	}

	/**
	 * For each output field of the event's stream, TransformFieldMapper maps the field to a
	 * constant that selects a case. The same constant, as a Long, yields the input field ids read
	 * from the flow. Returns null when the stream does not resolve, and otherwise returns the
	 * updated aggE.
	 */
	private FlowSDAggEvent aggregate(Flow data, FlowSDAggEvent aggE)
	{
		TransformFieldMapper tfmi = TransformFieldMapper.getInstance();

		Stream strm = StreamCatalog.getInstance().getResolvedStream(aggE.getEventKey().getStream());

		if(strm == null)
		{
			return null;
		}

		Long[] ofidlist = strm.getFieldList();

		for(int i=0; i<ofidlist.length; ++i)
		{

			// Each set-like case stores a value as both key and value in a TreeMap, so repeats
			// collapse: applications 80, 80 and 443 leave two entries.
			switch((int)tfmi.getOutputFieldConstant(ofidlist[i]))
			{
				// StartOn keeps the earliest FIRSTON seen: 5000 followed by a flow starting at
				// 3000 gives 3000. The swap below keeps StartOn no later than EndOn once both are
				// set.
				case 0:
					{
						Timestamp firston = (Timestamp)data.get(firstonfid);

						if(aggE.getStartOn() == null)
						{
							aggE.setStartOn(new Long(firston.getTime()));
						}
						else if(aggE.getStartOn() > firston.getTime())
						{
							aggE.setStartOn(new Long(firston.getTime()));
						}

						if(aggE.getEndOn() != null && aggE.getStartOn() > aggE.getEndOn())
						{
							Long min = aggE.getEndOn();
							Long max = aggE.getStartOn();
							aggE.setStartOn(min);
							aggE.setEndOn(max);
						}
					}
					break;

				// EndOn keeps the latest LASTON seen; it mirrors the case above with the
				// comparison reversed.
				case 1:
					{
						Timestamp laston = (Timestamp)data.get(lastonfid);

						if(aggE.getEndOn() == null)
						{
							aggE.setEndOn(new Long(laston.getTime()));
						}
						else if(aggE.getEndOn() < laston.getTime())
						{
							aggE.setEndOn(new Long(laston.getTime()));
						}

						if(aggE.getStartOn() != null && aggE.getStartOn() > aggE.getEndOn())
						{
							Long min = aggE.getEndOn();
							Long max = aggE.getStartOn();
							aggE.setStartOn(min);
							aggE.setEndOn(max);
						}
					}	
					break;

				case 2: //APPLICATION
					{
						Long[] app_fid = tfmi.getInputFieldList(new Long(2));
						Long app = (Long)data.get(app_fid[0]);

						if(app == null)
						{
							break;
						}

						TreeMap appmap = (TreeMap)aggE.get(ofidlist[i]);

						if(appmap == null)
						{
							appmap = new TreeMap();
							aggE.add(ofidlist[i], appmap);
						}

						appmap.put(app, app);		
					}
					break;

				case 3: //ICMP_TYPE_CODE
					{
						// Input index 0 is the protocol and index 1 is the port field. A value is
						// recorded only when the protocol is 1 or absent.
						Long[] proto_dport1_fids = tfmi.getInputFieldList(new Long(3));
			
						Short proto_3 = (Short)data.get(proto_dport1_fids[0]);

						if(proto_3 != null && proto_3.shortValue() != 1)
						{
							break;
						}

						Long icmport = (Long)data.get(proto_dport1_fids[1]);

						if(icmport == null)
						{
							break;
						}

						TreeMap icmpportmap = (TreeMap)aggE.get(ofidlist[i]);

						if(icmpportmap == null)
						{
							icmpportmap = new TreeMap();
							aggE.add(ofidlist[i], icmpportmap);
						}

						icmpportmap.put(icmport, icmport);	
					}
					break;

				case 4: //TCP_FLAGS
					{
						Long[] tcpflags_fid = tfmi.getInputFieldList(new Long(4));

						Byte tcpflags = (Byte)data.get(tcpflags_fid[0]);

						if(tcpflags == null)
						{
							break;
						}

						TreeMap tcpflagsmap = (TreeMap)aggE.get(ofidlist[i]);

						if(tcpflagsmap == null)
						{
							tcpflagsmap = new TreeMap();
							aggE.add(ofidlist[i], tcpflagsmap);
						}

						tcpflagsmap.put(tcpflags, tcpflags);
					}
					break;

				case 5: //PROTOCOL
					{
						Long[] proto_fid = tfmi.getInputFieldList(new Long(5));

						Short proto = (Short)data.get(proto_fid[0]);

						if(proto == null)
						{
							break;
						}

						TreeMap protomap = (TreeMap)aggE.get(ofidlist[i]);

						if(protomap == null)
						{
							protomap = new TreeMap();
							aggE.add(ofidlist[i], protomap);
						}

						protomap.put(proto, proto);
					}
					break;

				case 6: //TOS
					{
						Long[] tos_fid = tfmi.getInputFieldList(new Long(6));

						Short tos = (Short)data.get(tos_fid[0]);

						if(tos == null)
						{
							break;
						}

						TreeMap tosmap = (TreeMap)aggE.get(ofidlist[i]);

						if(tosmap == null)
						{
							tosmap = new TreeMap();
							aggE.add(ofidlist[i], tosmap);
						}

						tosmap.put(tos, tos);
					}
					break;

				// Input index 1 holds an IPv6 address and takes precedence; only when it is absent
				// is the IPv4 address at index 0 used. The list is attached before that check, so
				// an event can hold an empty list.
				case 7:
					{
						Long[] rip_fid = tfmi.getInputFieldList(new Long(7));

						IpList riplist    = (IpList)aggE.get(ofidlist[i]);

						if(riplist == null)
						{
							riplist = new IpList();
							aggE.add(ofidlist[i], riplist);
						}

						Object ripobj = data.get(rip_fid[1]);

						if(ripobj == null)
						{
							Inet4Address ripv4 = (Inet4Address)data.get(rip_fid[0]);

							if(ripv4 == null)
							{
								break;
							}

							byte[] sb4 = ripv4.getAddress(); 
							byte[] sb8 = {0, 0, 0, 0, sb4[0], sb4[1], sb4[2], sb4[3]};

							BigInteger bigrip   = new BigInteger(sb8);

							Long riplong = new Long(bigrip.longValue());

							riplist.add(riplong);
						}
						else
						{
							Inet6Address ripv6 = (Inet6Address)ripobj;
	
							Ipv6 rtipv6 = new Ipv6(ripv6);
	
							riplist.add(rtipv6);
						}
					}
					break;

				case 8: //TOTALOCTS
					{
						Long[] octet_fid = tfmi.getInputFieldList(new Long(8));

						Long octets = (Long)data.get(octet_fid[0]);

						if(octets == null)
						{
							break;
						}

						XLong xl_octets = (XLong)aggE.get(ofidlist[i]);

						if(xl_octets == null)
						{
							xl_octets = new XLong();
							aggE.add(ofidlist[i], xl_octets);
						}

						// Running byte total: 1500 already stored plus a 600-byte flow gives 2100.
						long totaloct = xl_octets.getlong()+octets.longValue();

						xl_octets.setlong(totaloct);
					}
					break;

				case 9:   //TOTALPKTS
					{
						Long[] packets_fid = tfmi.getInputFieldList(new Long(9));

						Long packets = (Long)data.get(packets_fid[0]);

						if(packets == null)
						{
							break;
						}

						XLong xl_pkts = (XLong)aggE.get(ofidlist[i]);

						if(xl_pkts == null)
						{
							xl_pkts = new XLong();
							aggE.add(ofidlist[i],xl_pkts);
						}

						long totalpkts = xl_pkts.getlong()+packets.longValue();

						xl_pkts.setlong(totalpkts);
					}
					break;

				// Adds one for every call, so the counter equals the number of flows aggregated
				// into this event, whatever fields those flows carry.
				case 10:  //TOTALFLOWS
					{
						XLong xl_flows = (XLong)aggE.get(ofidlist[i]);

						if(xl_flows == null)
						{
							xl_flows = new XLong();
							aggE.add(ofidlist[i], xl_flows);
						}

						xl_flows.setlong(xl_flows.getlong()+1);
					}
					break;

				// Same IPv6-first rule and long encoding of IPv4 as in case 7, applied to the
				// source address.
				case 11:  //SIP_CLASS_LIST
					{
						Long[] sip_fid = tfmi.getInputFieldList(new Long(11));

						IpList siplist = (IpList)aggE.get(ofidlist[i]);

						if(siplist == null)
						{
							siplist = new IpList();
							aggE.add(ofidlist[i], siplist);
						}

						Object sipobj = data.get(sip_fid[1]);

						if(sipobj == null)
						{
							Inet4Address sipv4 = (Inet4Address)data.get(sip_fid[0]);

							if(sipv4 == null)
							{
								break;
							}

							byte[] sb4 = sipv4.getAddress();
							byte[] sb8 = {0, 0, 0, 0, sb4[0], sb4[1], sb4[2], sb4[3]};

							BigInteger bigsip   = new BigInteger(sb8);

							Long siplong = new Long(bigsip.longValue());

							siplist.add(siplong);
						}
						else
						{
							Inet6Address sipv6  = (Inet6Address)sipobj;

							Ipv6 srcipv6 = new Ipv6(sipv6);

							siplist.add(srcipv6);
						}
					}
					break;

				// Same as case 11, for the destination address.
				case 12:  //DIP_CLASS_LIST
					{
						Long[] dip_fid = tfmi.getInputFieldList(new Long(12));

						IpList diplist = (IpList)aggE.get(ofidlist[i]);

						if(diplist == null)
						{
							diplist = new IpList();
							aggE.add(ofidlist[i], diplist);
						}

						Object dipobj = data.get(dip_fid[1]);

						if(dipobj == null)
						{
							Inet4Address dipv4 = (Inet4Address)data.get(dip_fid[0]);

							if(dipv4 == null)
							{
								break;
							}

							byte[] sb4 = dipv4.getAddress();
							byte[] sb8 = {0, 0, 0, 0, sb4[0], sb4[1], sb4[2], sb4[3]};

							BigInteger bigdip   = new BigInteger(sb8);

							Long diplong = new Long(bigdip.longValue());

							diplist.add(diplong);
						}
						else
						{
							Inet6Address dipv6  = (Inet6Address)dipobj;

							Ipv6 dstipv6 = new Ipv6(dipv6);

							diplist.add(dstipv6);
						}					
					}
					break;

				// Inputs are the IPv4 net [0], IPv4 mask [1], IPv6 net [2] and IPv6 mask [3]. IPv6
				// wins when it is present, and a net is added only together with its mask.
				case 13:  //SNET_CLASS_LIST
					{
						Long[] snetmask_fid = tfmi.getInputFieldList(new Long(13));

						IpNetList snetlist = (IpNetList)aggE.get(ofidlist[i]);

						if(snetlist == null)
						{
							snetlist = new IpNetList();
							aggE.add(ofidlist[i], snetlist);
						}

						Object snetobj = data.get(snetmask_fid[2]);

						if(snetobj == null)
						{
							Inet4Address snet4 = (Inet4Address)data.get(snetmask_fid[0]);
							Byte smask4 = (Byte)data.get(snetmask_fid[1]);

							if(snet4 == null || smask4 == null)
							{
								break;
							}
							
							snetlist.add(snet4, smask4);
						}
						else
						{
							Inet6Address snet6 = (Inet6Address)snetobj;
							Byte smask6 = (Byte)data.get(snetmask_fid[3]);

							if(snet6 == null || smask6 == null)
							{
								break;
							}

							snetlist.add(snet6, smask6);
						}
					}
					break;

				case 14: //DNET_CLASS_LIST
					{
						Long[] dnetmask_fid = tfmi.getInputFieldList(new Long(14));

						IpNetList dnetlist = (IpNetList)aggE.get(ofidlist[i]);

						if(dnetlist == null)
						{
							dnetlist = new IpNetList();
							aggE.add(ofidlist[i], dnetlist);
						}

						Object dnetobj = data.get(dnetmask_fid[2]);

						if(dnetobj == null)
						{
							Inet4Address dnet4 = (Inet4Address)data.get(dnetmask_fid[0]);
							Byte dmask4 = (Byte)data.get(dnetmask_fid[1]);

							if(dnet4 == null || dmask4 == null)
							{
								break;
							}
							
							dnetlist.add(dnet4, dmask4);
						}
						else
						{
							Inet6Address dnet6 = (Inet6Address)dnetobj;
							Byte dmask6 = (Byte)data.get(dnetmask_fid[3]);

							if(dnet6 == null || dmask6 == null)
							{
								break;
							}

							dnetlist.add(dnet6, dmask6);
						}
					}
					break;

				case 15: //SRC_PORT_LIST
					{
						// Only input index 1, the port, is read here; the protocol at index 0 is
						// not consulted.
						Long[] proto_sport_fids = tfmi.getInputFieldList(new Long(15));

						Long sport = (Long)data.get(proto_sport_fids[1]);

						if(sport == null)
						{
							break;
						}

						TreeMap sportmap = (TreeMap)aggE.get(ofidlist[i]);

						if(sportmap == null)
						{
							sportmap = new TreeMap();
							aggE.add(ofidlist[i], sportmap);
						}

						sportmap.put(sport, sport);
					}
					break;

				case 16: //DST_PORT_LIST
					{
						Long[] proto_dport_fids = tfmi.getInputFieldList(new Long(16));

						Short proto_2 = (Short)data.get(proto_dport_fids[0]);
						Long dport = (Long)data.get(proto_dport_fids[1]);

						if(dport == null)
						{
							break;
						}

						TreeMap dportmap = (TreeMap)aggE.get(ofidlist[i]);

						if(dportmap == null)
						{
							dportmap = new TreeMap();
							aggE.add(ofidlist[i], dportmap);
						}

						// An ICMP flow carries its type and code in the port field; that is no port,
						// but the list is still made, as the alert lookup reads it for every event.
						if(proto_2 == null || proto_2.shortValue() != 1)
						{
							dportmap.put(dport, dport);				
						}
					}
					break;

				case 17: //IINTF_LIST
					{
						Long[] iintf_fid = tfmi.getInputFieldList(new Long(17));

						Long iintf = (Long)data.get(iintf_fid[0]);

						if(iintf == null)
						{
							break;
						}

						TreeMap iintfmap = (TreeMap)aggE.get(ofidlist[i]);

						if(iintfmap == null)
						{
							iintfmap = new TreeMap();
							aggE.add(ofidlist[i], iintfmap);
						}

						iintfmap.put(iintf, iintf);
					}
					break;

				case 18: //OINTF_LIST
					{
						Long[] ointf_fid = tfmi.getInputFieldList(new Long(18));
		
						Long ointf       = (Long)data.get(ointf_fid[0]);

						if(ointf == null)
						{
							break;
						}

						TreeMap ointfmap = (TreeMap)aggE.get(ofidlist[i]);

						if(ointfmap == null)
						{
							ointfmap = new TreeMap();
							aggE.add(ofidlist[i], ointfmap);
						}

						ointfmap.put(ointf, ointf);
					}
					break;

				// Inputs are the IPv4 source [0] and destination [1], the IPv6 source [2] and
				// destination [3], the ports [4] and [5], and the protocol [6]. Each side prefers
				// IPv6, so one side may be IPv4 while the other is IPv6. If any part is missing,
				// no connection is recorded.
				case 36: //CONN_SET
					{
						Long[] conn_fids = tfmi.getInputFieldList(new Long(36));

						Inet6Address conn_sipv6 = (Inet6Address)data.get(conn_fids[2]);
						Inet6Address conn_dipv6 = (Inet6Address)data.get(conn_fids[3]);

						Inet4Address conn_sip   = null;
						Inet4Address conn_dip   = null;

						if(conn_sipv6 == null)
						{
							conn_sip   = (Inet4Address)data.get(conn_fids[0]);
						}

						if(conn_dipv6 == null)
						{
							conn_dip   = (Inet4Address)data.get(conn_fids[1]);
						}

						Long conn_sport = (Long)data.get(conn_fids[4]);
						Long conn_dport = (Long)data.get(conn_fids[5]);
						Short conn_proto   = (Short)data.get(conn_fids[6]);

						if(((conn_sip == null && conn_sipv6 == null) || (conn_dip == null && conn_dipv6 == null)) || 
						conn_sport == null || conn_dport == null || conn_proto == null)
						{
							break;
						}

						// For protocol 1 both ports are stored as 0, so those connections are
						// recorded without their port values.
						if(conn_proto.shortValue() == 1)
						{
							conn_sport = new Long(0);
							conn_dport = new Long(0);
						}

						Connection coni = new Connection(conn_sip, conn_dip, conn_sipv6, conn_dipv6, conn_sport, conn_dport, conn_proto);
						ConnectionSet connset = (ConnectionSet)aggE.get(ofidlist[i]);

						if(connset == null)
						{
							connset = new ConnectionSet();
							aggE.add(ofidlist[i], connset);
						}

						connset.add(coni);
					}
					break;

				// Records octets divided by packets with integer division: 1500 octets over 4
				// packets gives 375. A missing or zero packet count records nothing, which also
				// avoids dividing by zero.
				case 37: //BPPMINMAX
					{
						Long[] byteperpkt_fid = tfmi.getInputFieldList(new Long(37));

						Long bpp_octets = (Long)data.get(byteperpkt_fid[0]);

						if(bpp_octets == null)
						{
							break;
						}

						Long bpp_pkts   = (Long)data.get(byteperpkt_fid[1]);

						if(bpp_pkts != null)
						{
							if(bpp_pkts.longValue() > 0)
							{
								long byteperpkt = bpp_octets.longValue()/bpp_pkts.longValue();

								MinMax minmax = (MinMax)aggE.get(ofidlist[i]);

								if(minmax == null)
								{
									minmax = new MinMax();
									aggE.add(ofidlist[i], minmax);
								}

								minmax.set(new Long(byteperpkt));
							}
						}
					}
					break;

				// Constants with no case leave their output field untouched.
				default:
					break;
			}

		}

		return aggE;
	}
}
