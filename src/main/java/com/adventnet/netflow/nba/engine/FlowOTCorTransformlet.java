/*
 * Folds aggregated flow events of three message types (0 request, 1 target response, 2 origin
 * response) into FlowOTCorEvent correlation events. load reads the "Correlate" category id and a
 * before/after time offset pair per message type; getOverlapRange widens an incoming flow's time
 * span by its type's pair. newEvent starts a correlation event from the inherited settings. merge
 * takes the overlapping correlation events for a flow: ready ones go to the store's pending
 * events, and the flow joins the one not-ready event if there is exactly one. Both paths copy the
 * flow's fields through aggregate. load must run first, since ctgy and the offset arrays start
 * null.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.data.Tuple;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.engine.GenTransformlet;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.meta.DataCtgyCatalog;
import com.adventnet.nba.meta.DataTypeCatalog;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterSet;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.util.MinMax;
import com.adventnet.nba.util.XLong;
import com.adventnet.netflow.nba.data.FlowOTCorEvent;
import com.adventnet.netflow.nba.data.FlowSDAggEvent;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Engine callbacks whose field arithmetic is driven by the resolved stream's field list and the
 * TransformFieldMapper constants.
 */
public class FlowOTCorTransformlet extends GenTransformlet 
{
	/**
	 * Id of the "Correlate" data category, set in load and stamped on every event that newEvent
	 * creates.
	 */
	private Long ctgy = null;
	/**
	 * {before, after} widening in the same time units as StartOn/EndOn, used for msgtype 0; {0,0}
	 * when the parameter cannot be read.
	 */
	private long[] reqoffsets = null;
	/**
	 * Widening for msgtype 1, and for any msgtype other than 0 and 2 that reaches getOverlapRange.
	 */
	private long[]	trespoffsets = null;
	/**
	 * Widening for msgtype 2.
	 */
	private long[] orespoffsets = null;

	/**
	 * The inherited load runs before getStream is read, then the settings below are read once;
	 * they are not re-read while running.
	 */
	public void load()
	{
		//call super's load();
		super.load();

		//non-dynamic parameters to be loaded
		ctgy = DataCtgyCatalog.getInstance().getId("Correlate");
		
		// Each offset parameter is a "before,after" string, e.g. "300, 600" gives {300,600}; extra
		// values after the second are ignored. Any exception (a missing value, fewer than two
		// parts, a non-numeric part) makes the catch below fall back to {0,0}.
		ParameterSet paramset = super.getStream().getParameterSet();
		Parameter reqparam;
		try
		{
			reqparam = paramset.get("REQOFFSETS");
			String[] reqvalues = reqparam.getValue().split(",");
			reqoffsets = new long[]{Long.parseLong(reqvalues[0].trim()),Long.parseLong(reqvalues[1].trim())};
		}
		catch(Exception ex)
		{
			reqoffsets = new long[]{0,0};
		}
		
		// Same parsing and {0,0} fallback as REQOFFSETS, for target responses.
		Parameter trespparam;
		try
		{
			trespparam = paramset.get("TRESPOFFSETS");
			String[] trespvalues = trespparam.getValue().split(",");
			trespoffsets = new long[]{Long.parseLong(trespvalues[0].trim()),Long.parseLong(trespvalues[1].trim())};
		}
		catch(Exception ex)
		{
			trespoffsets = new long[]{0,0};
		}
		
		// Same parsing and {0,0} fallback again, for origin responses.
		Parameter orespparam;
		try
		{
			orespparam = paramset.get("ORESPOFFSETS");
			String[] orespvalues = orespparam.getValue().split(",");
			orespoffsets = new long[]{Long.parseLong(orespvalues[0].trim()),Long.parseLong(orespvalues[1].trim())};
		}
		catch(Exception ex)
		{
			orespoffsets = new long[]{0,0};
		}
	}

	/**
	 * Always returns null, so this transformlet supplies no discard filters.
	 */
	public Long[] lookupDiscardFilters(Tuple data)
	{
		return null;
	}

        /**
         * Returns null for null data or msgtype -1, otherwise a new range [startOn - before, endOn
         * + after]. Example: msgtype 0, reqoffsets {300,600}, startOn 10000, endOn 10500 gives
         * [9700, 11100]. data must be an Event.
         */
        public LongRange getOverlapRange(Streamizable data,long msgtype)
        {
		if(data == null || msgtype == -1)
			return null;
		else
		{
        		LongRange olaprange = new LongRange();
			Long starton = ((Event) data).getStartOn();
			Long endon = ((Event) data).getEndOn();
			// 0 picks reqoffsets, 2 picks orespoffsets, and every other value falls through to
			// trespoffsets.
			long[] offsets = msgtype == 0 ? reqoffsets : (msgtype == 2 ? orespoffsets : trespoffsets);
			
			//Range is [start - offsets[0], end + offsets[1]]
			olaprange.setStart(starton-offsets[0]);
			olaprange.setEnd(endon+offsets[1]);
        		return olaprange;
		}
        }

	/**
	 * Always returns null, so nothing is produced for ignored data.
	 */
	public FlowOTCorEvent[] ignore(Streamizable data,long msgtype,NbaSession sess)
	{
		return null;
	}

	/**
	 * Returns null if any argument is null or msgtype is -1. Otherwise it builds exactly one event
	 * under ekey, carrying the transformlet's timeouts, span, severity, problem and kind, and
	 * returns it in a one-element array.
	 */
	public FlowOTCorEvent[] newEvent(Streamizable data,long msgtype,EventKey ekey,NbaSession sess)
	{
		if(data == null || ekey == null || sess == null || msgtype == -1)
			return null;
		else
		{
			FlowOTCorEvent corrE = new FlowOTCorEvent();
			corrE.setEventKey(ekey);
			corrE.setCtgy(ctgy);
			corrE.setActiveTO(super.getActiveTO());
			corrE.setInActiveTO(super.getInActiveTO());
			corrE.setSpanOut(super.getSpanOut());
			corrE.setSeverity(super.getSeverity());
			// super.getProblem supplies the id that ProblemCatalog resolves into the stored
			// problem.
			corrE.setProblem(ProblemCatalog.getInstance().get(super.getProblem()));
			corrE.setKind(super.getKind());

			// Arrival times are wall-clock receipt times. The flow's own StartOn/EndOn are copied
			// separately in aggregate.
			corrE.setFirstArrTime(System.currentTimeMillis());
			corrE.setLastArrTime(System.currentTimeMillis());
			
			// The flow is recorded as a child under its msgtype before its fields are summed. data
			// must be a FlowSDAggEvent or the cast throws.
			corrE.addChildEvent((FlowSDAggEvent)data,msgtype);
			// aggregate mutates corrE in place and returns it, so the reassignment keeps the same
			// object.
			corrE = aggregate((FlowSDAggEvent)data,corrE,msgtype);
			return new FlowOTCorEvent[]{corrE};
		}
	}

	/**
	 * Returns null whenever the flow is absorbed into an existing event or dropped. A new event is
	 * returned only for a request flow (msgtype 0) when every overlapping event was ready. The
	 * guard also returns null for an empty overlap list.
	 */
	public FlowOTCorEvent[] merge(Streamizable data,long msgtype,Event[] olapcorrElist,NbaSession sess)
	{
		if(data == null || olapcorrElist == null || olapcorrElist.length == 0 || sess == null || msgtype == -1)
			return null;
		else
		{
			// With one overlap the flow either joins it or, if it is ready, flushes it.
			if(olapcorrElist.length == 1)//Simple
			{
				FlowOTCorEvent olapcorrE = (FlowOTCorEvent)olapcorrElist[0];
				// A not-ready event absorbs the flow. Refreshing LastArrTime here restarts its
				// arrival clock from this flow.
				if(!olapcorrE.isReady())
				{
					//Aggregate the flow
					olapcorrE.setLastArrTime(System.currentTimeMillis());//Update with current time to avoid Early expiry
					aggregate((FlowSDAggEvent)data,olapcorrE,msgtype);
					return null;
				}
				else
				{
					// The ready event leaves its event line in the store and becomes pending. Only
					// a request then opens a new event under the same key; response flows (1 or 2)
					// arriving after readiness are dropped.
					sess.getStore().removeFast(olapcorrE,olapcorrE.getEventLine());
					sess.getStore().addPendingEvent(olapcorrE);
					return (msgtype == 0 ? newEvent(data,msgtype,olapcorrE.getEventKey(),sess) : null);
				}
			}
			else
			{//Number of overlapping events >= 2
				// Counts overlapping events still collecting flows. Every ready one is flushed
				// inside the loop regardless of the final outcome.
				long notready = 0;
				for(int i=0;i<olapcorrElist.length;i++)
				{
					FlowOTCorEvent olapcorrE = (FlowOTCorEvent)olapcorrElist[i];
					if(olapcorrE.isReady())//Ready
					{
						sess.getStore().removeFast(olapcorrE,olapcorrE.getEventLine());
						sess.getStore().addPendingEvent(olapcorrE);
					}
					else	//Not Ready
					{
						notready++;
					}
				}
				// With all overlaps flushed, a request starts a fresh event keyed like the first
				// overlapping event; responses are dropped.
				if(notready == 0)//All Correlation Events are ready
					return (msgtype == 0 ? newEvent(data,msgtype,olapcorrElist[0].getEventKey(),sess) : null);
				else //Some events are not ready
				{
					// Example: three overlaps, two ready and one not. The two are flushed in the
					// loop above, the third absorbs the flow, and null is returned.
					if(notready == 1) //Get Only the event which is not ready
					{
						for(int i=0;i<olapcorrElist.length;i++)
						{
							FlowOTCorEvent olapcorrE = (FlowOTCorEvent)olapcorrElist[i];
							if(!olapcorrE.isReady())
							{
								//Aggregate the flow
								olapcorrE.setLastArrTime(System.currentTimeMillis());//Update with current time to avoid Early expiry
								aggregate((FlowSDAggEvent)data,olapcorrE,msgtype);
								return null;
							}
						}
					} //Else more than one event is not ready
					// With two or more not-ready events the flow is aggregated into none of them,
					// though the ready ones were still flushed.
					return null;
				}
			}
		}
	}

	/**
	 * Folds olapcorrE into newcorrE and returns newcorrE. -1 arrival times and null StartOn/EndOn
	 * count as unset and are filled from olapcorrE. Otherwise the earlier first arrival, later
	 * last arrival, earlier StartOn and later EndOn are kept.
	 */
	private FlowOTCorEvent merge(FlowOTCorEvent olapcorrE,FlowOTCorEvent newcorrE)
	{
		//Takes new event as non-expired overlapping event
		if(newcorrE.getFirstArrTime() == -1)
			 newcorrE.setFirstArrTime(olapcorrE.getFirstArrTime());
		else
		{
			// Example: new first arrival 5000, overlapping 4200, so 4200 is kept.
			if(newcorrE.getFirstArrTime() > olapcorrE.getFirstArrTime())
				newcorrE.setFirstArrTime(olapcorrE.getFirstArrTime());
		}

		if(newcorrE.getLastArrTime() == -1)
			 newcorrE.setLastArrTime(olapcorrE.getLastArrTime());
		else
		{
			if(newcorrE.getLastArrTime() < olapcorrE.getLastArrTime())
				newcorrE.setLastArrTime(olapcorrE.getLastArrTime());
		}
		
		if(newcorrE.getStartOn() == null)
			newcorrE.setStartOn(olapcorrE.getStartOn());
		else
		{
			if(newcorrE.getStartOn() > olapcorrE.getStartOn())
				newcorrE.setStartOn(olapcorrE.getStartOn());
		}
		if(newcorrE.getEndOn() == null)
			newcorrE.setEndOn(olapcorrE.getEndOn());
		else
		{
			if(newcorrE.getEndOn() < olapcorrE.getEndOn())
			newcorrE.setEndOn(olapcorrE.getEndOn());
		}
		//Swap so that StartOn is not greater than EndOn
		if(newcorrE.getStartOn() > newcorrE.getEndOn())
		{
			// Keeps StartOn <= EndOn; e.g. StartOn 900 with EndOn 800 becomes 800 and 900.
			Long min = newcorrE.getEndOn();
			Long max = newcorrE.getStartOn();
			newcorrE.setStartOn(min);
			newcorrE.setEndOn(max);
		}

		// Child lists are indexed by msgtype (0, 1, 2). Creating empty ones first lets the addAll
		// calls below append without null checks.
		ArrayList newreqElist = newcorrE.getChildEventList(0);
		if(newreqElist == null)
		{
			newreqElist = new ArrayList();
			newcorrE.setChildEventList(newreqElist,0);
		}
			
		ArrayList newtrespElist = newcorrE.getChildEventList(1);
		if(newtrespElist == null)
		{
			newtrespElist = new ArrayList();
			newcorrE.setChildEventList(newtrespElist,1);
		}
		
		ArrayList neworespElist = newcorrE.getChildEventList(2);
		if(neworespElist == null)
		{
			neworespElist = new ArrayList();
			newcorrE.setChildEventList(neworespElist,2);
		}

		//Combine the child event lists
		ArrayList olapreqElist = olapcorrE.getChildEventList(0);
		// addAll appends the overlapping event's children after newcorrE's own, with no
		// de-duplication.
		ArrayList olaptrespElist = olapcorrE.getChildEventList(1);
		ArrayList olaporespElist = olapcorrE.getChildEventList(2);
		if(olapreqElist != null)
			newreqElist.addAll(olapreqElist);
		if(olaptrespElist != null)
			newtrespElist.addAll(olaptrespElist);
		if(olaporespElist != null)
			neworespElist.addAll(olaporespElist);

		//Aggregate Values of XLong, TreeMap and MinMax Fields
		Stream strm = StreamCatalog.getInstance().getResolvedStream(newcorrE.getEventKey().getStream());
		// Each field's catalog type picks the combine rule. XLong values are summed (1200 + 800 =
		// 2000), TreeMaps are unioned with olapcorrE's values winning on equal keys, and both
		// bounds of olapcorrE's MinMax are passed to set. Fields of other types are left as they
		// are.
		Long[] ofidlist = strm.getFieldList();
		FieldCatalog fci = FieldCatalog.getInstance();
		DataTypeCatalog dtci = DataTypeCatalog.getInstance();
		for(int i=0;i<ofidlist.length;i++)//All Fields
		{
			// dtci.getId is looked up on every comparison, once per field and type name.
			Long dtype = fci.get(ofidlist[i]).getType();
			if(dtype.equals(dtci.getId("XLong")))
			{
				XLong newxl = (XLong) newcorrE.get(ofidlist[i]);
				if(newxl == null)
				{
					newxl = new XLong();
					newcorrE.add(ofidlist[i],newxl);
				}
				XLong olapxl = (XLong) olapcorrE.get(ofidlist[i]);	
				//XLong to XLong
				if(olapxl != null)
					newxl.setlong(newxl.getlong()+olapxl.getlong());
			}
			else if(dtype.equals(dtci.getId("TreeMap")))
			{	
				TreeMap newmap = (TreeMap) newcorrE.get(ofidlist[i]);
				if(newmap == null)
				{
					newmap = new TreeMap();
					newcorrE.add(ofidlist[i],newmap);
				}
					
				TreeMap olapmap = (TreeMap) olapcorrE.get(ofidlist[i]);	
				if(olapmap != null)
					newmap.putAll(olapmap);
			}
			else if(dtype.equals(dtci.getId("MinMax")))
			{  
			    	MinMax minmax = (MinMax) newcorrE.get(ofidlist[i]);
			    	if (minmax == null)
				{
			    		minmax = new MinMax();
			    		newcorrE.add(ofidlist[i],minmax);
			    	}
					
				MinMax olapminmax = (MinMax) olapcorrE.get(ofidlist[i]);
				if(olapminmax != null)
				{
					// Both the min and the max of olapminmax go through set on newcorrE's MinMax.
					minmax.set(olapminmax.getMin());
					minmax.set(olapminmax.getMax());
				}
			}
		}
		return newcorrE;
	}

	//Aggregates the fields of the aggregated flow event into the correlation event
	private FlowOTCorEvent aggregate(FlowSDAggEvent data,FlowOTCorEvent corrE,long msgtype)
	{
		// Walks every output field of the correlation event's resolved stream and switches on its
		// mapper constant. Constants not listed below leave the field untouched. The counter cases
		// only add flows of the matching msgtype.
		TransformFieldMapper tfmi = TransformFieldMapper.getInstance();
		
		Stream strm = StreamCatalog.getInstance().getResolvedStream(corrE.getEventKey().getStream());
		Long[] ofidlist = strm.getFieldList();
		for(int i=0;i<ofidlist.length;i++)//All Fields
		{
			// The mapper constant is narrowed to int for the switch.
			switch((int)tfmi.getOutputFieldConstant(ofidlist[i]))
			{
				//First Arrival Time is a System Parameter,not a part of Aggregation
				case 0: //StartOn, min
					{
						// StartOn keeps the minimum. Example: StartOn 1000, EndOn 2000, and a flow
						// starting at 900 gives StartOn 900.
						Long starton = data.getStartOn();
						if(corrE.getStartOn() == null)
							corrE.setStartOn(starton);
						else
						{
							if(corrE.getStartOn() > starton)
							corrE.setStartOn(starton);
						}
						// The swap check runs only once EndOn is set, since a new event may get
						// StartOn before EndOn.
						if(corrE.getEndOn() != null && corrE.getStartOn() > corrE.getEndOn()) //Swap on need
						{
							//Swap
							Long min = corrE.getEndOn();
							Long max = corrE.getStartOn();
							corrE.setStartOn(min);
							corrE.setEndOn(max);
						}
					}
					break;
				case 1: //EndOn, max
					{
						// EndOn keeps the maximum. Example: EndOn 2000 and a flow ending at 2500
						// gives EndOn 2500, and the swap is not needed.
						Long endon = data.getEndOn();
						if(corrE.getEndOn() == null)
							corrE.setEndOn(endon);
						else
						{
							if(corrE.getEndOn() < endon)
							corrE.setEndOn(endon);
						}
						if(corrE.getStartOn() != null && corrE.getStartOn() > corrE.getEndOn()) //Swap on need
						{
							//Swap
							Long min = corrE.getEndOn();
							Long max = corrE.getStartOn();
							corrE.setStartOn(min);
							corrE.setEndOn(max);
						}
					}
					break;
				case 2: //TreeMap
					{
						// Cases 2 to 7 read the same field id from the flow and the correlation
						// event and union the maps; the flow's values replace equal keys. The
						// output map is created even when the flow has none.
						TreeMap corr_appmap = (TreeMap) corrE.get(ofidlist[i]);
						if(corr_appmap == null)
						{
							corr_appmap = new TreeMap();
							corrE.add(ofidlist[i],corr_appmap);
						}
						TreeMap agg_appmap = (TreeMap) data.get(ofidlist[i]);
						if(agg_appmap != null)
							corr_appmap.putAll(agg_appmap);
					}
					break;
				case 3: //TreeMap
					{
						TreeMap corr_iportmap = (TreeMap) corrE.get(ofidlist[i]);
						if(corr_iportmap == null)
						{
							corr_iportmap = new TreeMap();
							corrE.add(ofidlist[i],corr_iportmap);
						}
						TreeMap agg_iportmap = (TreeMap) data.get(ofidlist[i]);
						if(agg_iportmap != null)
							corr_iportmap.putAll(agg_iportmap);
					}
					break;
				case 4: //TreeMap
					{
						TreeMap corr_tcpmap = (TreeMap) corrE.get(ofidlist[i]);
						if(corr_tcpmap == null)
						{
							corr_tcpmap = new TreeMap();
							corrE.add(ofidlist[i],corr_tcpmap);
						}
						TreeMap agg_tcpmap = (TreeMap) data.get(ofidlist[i]);
						if(agg_tcpmap != null)
							corr_tcpmap.putAll(agg_tcpmap);
					}
					break;
				case 5: //TreeMap
					{
						TreeMap corr_protomap = (TreeMap) corrE.get(ofidlist[i]);
						if(corr_protomap == null)
						{
							corr_protomap = new TreeMap();
							corrE.add(ofidlist[i],corr_protomap);
						}
						TreeMap agg_protomap = (TreeMap) data.get(ofidlist[i]);
						if(agg_protomap != null)
							corr_protomap.putAll(agg_protomap);
					}
					break;	
				case 6: //TreeMap
					{
						TreeMap corr_tosmap = (TreeMap) corrE.get(ofidlist[i]);
						if(corr_tosmap == null)
						{
							corr_tosmap = new TreeMap();
							corrE.add(ofidlist[i],corr_tosmap);
						}
						TreeMap agg_tosmap = (TreeMap) data.get(ofidlist[i]);
						if(agg_tosmap != null)
							corr_tosmap.putAll(agg_tosmap);
					}
					break;
				case 7: //TreeMap
					{
						TreeMap corr_ripmap = (TreeMap) corrE.get(ofidlist[i]);
						if(corr_ripmap == null)
						{
							corr_ripmap = new TreeMap();
							corrE.add(ofidlist[i],corr_ripmap);
						}
						TreeMap agg_ripmap = (TreeMap) data.get(ofidlist[i]);
						if(agg_ripmap != null)
							corr_ripmap.putAll(agg_ripmap);
					}
					break;
				case 19: //Request octets
					{
						// Cases 19 to 21 run only for requests. The first input field id from the
						// mapper names the flow's counter. Example: running total 1500 plus flow
						// value 500 gives 2000. If the flow lacks the counter, the output field is
						// not created.
						if(msgtype != 0)
							break;
						Long[] octfid_req = tfmi.getInputFieldList(19L);
						XLong aggreq_oct = (XLong) data.get(octfid_req[0]);
						if(aggreq_oct == null)
							break;
						XLong corrreq_oct = (XLong) corrE.get(ofidlist[i]);
						if(corrreq_oct == null)
						{
							corrreq_oct = new XLong();
							corrE.add(ofidlist[i],corrreq_oct);
						}
						long totreqocts = corrreq_oct.getlong()+aggreq_oct.getlong();
						corrreq_oct.setlong(totreqocts);
					}
					break;
				case 20: //Request packets
					{
						if(msgtype != 0)
							break;
						Long[] pktfid_req = tfmi.getInputFieldList(20L);
						XLong aggreq_pkt = (XLong) data.get(pktfid_req[0]);
						if(aggreq_pkt == null)
							break;
						XLong corrreq_pkt = (XLong) corrE.get(ofidlist[i]);
						if(corrreq_pkt == null)
						{
							corrreq_pkt = new XLong();
							corrE.add(ofidlist[i],corrreq_pkt);
						}
						long totreqpkts = corrreq_pkt.getlong()+aggreq_pkt.getlong();
						corrreq_pkt.setlong(totreqpkts);
					}
					break;
				case 21: //Request flows
					{
						if(msgtype != 0)
							break;
						Long[] cntfid_req = tfmi.getInputFieldList(21L);
						XLong aggreq_flows = (XLong) data.get(cntfid_req[0]);
						if(aggreq_flows == null)
							break;
						XLong corrreq_flows = (XLong) corrE.get(ofidlist[i]);
						if(corrreq_flows == null)
						{
							corrreq_flows = new XLong();
							corrE.add(ofidlist[i],corrreq_flows);
						}
						long totreqflows = corrreq_flows.getlong()+aggreq_flows.getlong();
						corrreq_flows.setlong(totreqflows);
					}
					break;
				case 22: //Target response octets
					{
						// Cases 22 to 24 sum the same way but only for target responses (msgtype
						// 1).
						if(msgtype != 1)
							break;
						Long[] octfid_tresp = tfmi.getInputFieldList(22L);
						XLong aggtresp_oct = (XLong) data.get(octfid_tresp[0]);
						if(aggtresp_oct == null)
							break;
						XLong cortresp_oct = (XLong) corrE.get(ofidlist[i]);
						if(cortresp_oct == null)
						{	
							cortresp_oct = new XLong();
							corrE.add(ofidlist[i],cortresp_oct);
						}
						long trespoct = cortresp_oct.getlong()+aggtresp_oct.getlong();
						cortresp_oct.setlong(trespoct);
					}	
					break;
				case 23: //Target response packets
					{
						if(msgtype != 1)
							break;
						Long[] pktfid_tresp = tfmi.getInputFieldList(23L);
						XLong aggtresp_pkt = (XLong) data.get(pktfid_tresp[0]);
						if(aggtresp_pkt == null)
							break;
						XLong cortresp_pkt = (XLong) corrE.get(ofidlist[i]);
						if(cortresp_pkt == null)
						{	
							cortresp_pkt = new XLong();
							corrE.add(ofidlist[i],cortresp_pkt);
						}
						long trespkts = cortresp_pkt.getlong()+aggtresp_pkt.getlong();
						cortresp_pkt.setlong(trespkts);
					}	
					break;
				case 24: //Target response flows
					{
						if(msgtype != 1)
							break;
						Long[] cntfid_tresp = tfmi.getInputFieldList(24L);
						XLong aggtresp_flows = (XLong) data.get(cntfid_tresp[0]);
						if(aggtresp_flows == null)
							break;
						XLong cortresp_flows = (XLong) corrE.get(ofidlist[i]);
						if(cortresp_flows == null)
						{
							cortresp_flows = new XLong();
							corrE.add(ofidlist[i],cortresp_flows);
						}
						long trespflows = cortresp_flows.getlong()+aggtresp_flows.getlong();
						cortresp_flows.setlong(trespflows);
					}
					break;
				case 25: //Origin response octets
					{
						// Cases 25 to 27 sum the same way but only for origin responses (msgtype
						// 2).
						if(msgtype != 2)
							break;
						Long[] octfid_oresp = tfmi.getInputFieldList(25L);
						XLong aggoresp_oct = (XLong) data.get(octfid_oresp[0]);
						if(aggoresp_oct == null)
							break;
						XLong cororesp_oct = (XLong) corrE.get(ofidlist[i]);
						if(cororesp_oct == null)
						{	
							cororesp_oct = new XLong();
							corrE.add(ofidlist[i],cororesp_oct);
						}
						long orespoct = cororesp_oct.getlong()+aggoresp_oct.getlong();
						cororesp_oct.setlong(orespoct);
					}	
					break;
				case 26: //Origin response packets
					{
						if(msgtype != 2)
							break;
						Long[] pktfid_oresp = tfmi.getInputFieldList(26L);
						XLong aggoresp_pkt = (XLong) data.get(pktfid_oresp[0]);
						if(aggoresp_pkt == null)
							break;
						XLong cororesp_pkt = (XLong) corrE.get(ofidlist[i]);
						if(cororesp_pkt == null)
						{	
							cororesp_pkt = new XLong();
							corrE.add(ofidlist[i],cororesp_pkt);
						}
						long orespkts = cororesp_pkt.getlong()+aggoresp_pkt.getlong();
						cororesp_pkt.setlong(orespkts);
					}	
					break;
				case 27: //Origin response flows
					{
						if(msgtype != 2)
							break;
						Long[] cntfid_oresp = tfmi.getInputFieldList(27L);
						XLong aggoresp_flows = (XLong) data.get(cntfid_oresp[0]);
						if(aggoresp_flows == null)
							break;
						XLong cororesp_flows = (XLong) corrE.get(ofidlist[i]);
						if(cororesp_flows == null)
						{
							cororesp_flows = new XLong();
							corrE.add(ofidlist[i],cororesp_flows);
						}
						long orespflows = cororesp_flows.getlong()+aggoresp_flows.getlong();
						cororesp_flows.setlong(orespflows);
					}
					break;
				case 28: //Origin IP
					{
						// The mapper gives two input ids. Requests and origin responses contribute
						// the first, target responses the second. The output map is created for
						// any msgtype, even if nothing is added to it.
						Long[] sip_dip_fids = tfmi.getInputFieldList(28L);
						TreeMap oipmap = (TreeMap) corrE.get(ofidlist[i]);
						if(oipmap == null)
						{
							oipmap = new TreeMap();
							corrE.add(ofidlist[i],oipmap);
						}
						if(msgtype == 0 || msgtype == 2)//req or oresp
						{
							TreeMap sipmap = (TreeMap) data.get(sip_dip_fids[0]);
							if(sipmap!= null)
								oipmap.putAll(sipmap);
						}
						else if(msgtype == 1) //tresp
						{
							TreeMap dipmap = (TreeMap) data.get(sip_dip_fids[1]);
							if(dipmap!= null)
								oipmap.putAll(dipmap);
						}
					}
					break;
				case 29: //Target IP
					{
						// Mirror of case 28: the first input id is used for msgtypes 0 and 2, and
						// the second for msgtype 1.
						Long[] dip_sip_fids = tfmi.getInputFieldList(29L);
						TreeMap tipmap = (TreeMap) corrE.get(ofidlist[i]);
						if(tipmap == null)
						{
							tipmap = new TreeMap();
							corrE.add(ofidlist[i],tipmap);
						}
						if(msgtype == 0 || msgtype == 2)//req or oresp
						{
							TreeMap dipmap = (TreeMap) data.get(dip_sip_fids[0]);
							if(dipmap!= null)
								tipmap.putAll(dipmap);
						}
						else if(msgtype == 1) //tresp
						{
							TreeMap sipmap = (TreeMap) data.get(dip_sip_fids[1]);
							if(sipmap!= null)
								tipmap.putAll(sipmap);
						}
					}
					break;
				case 30: //Origin network
					{
						// Cases 30 to 35 repeat the two-input pattern of cases 28 and 29 for the
						// network, port and interface fields.
						Long[] snet_dnet_fids = tfmi.getInputFieldList(30L);
						TreeMap onetmap = (TreeMap) corrE.get(ofidlist[i]);
						if(onetmap == null)
						{
							onetmap = new TreeMap();
							corrE.add(ofidlist[i],onetmap);
						}
						if(msgtype == 0 || msgtype == 2)//req or oresp
						{
							TreeMap snetmap = (TreeMap) data.get(snet_dnet_fids[0]);
							if(snetmap!= null)
								onetmap.putAll(snetmap);
						}
						else if(msgtype == 1) //tresp
						{
							TreeMap dnetmap = (TreeMap) data.get(snet_dnet_fids[1]);
							if(dnetmap!= null)
								onetmap.putAll(dnetmap);
						}
					}
					break;
				case 31: //Target network
					{
						Long[] dnet_snet_fids = tfmi.getInputFieldList(31L);
						TreeMap tnetmap = (TreeMap) corrE.get(ofidlist[i]);
						if(tnetmap == null)
						{
							tnetmap = new TreeMap();
							corrE.add(ofidlist[i],tnetmap);
						}
						if(msgtype == 0 || msgtype == 2)//req or oresp
						{
							TreeMap dnetmap = (TreeMap) data.get(dnet_snet_fids[0]);
							if(dnetmap!= null)
								tnetmap.putAll(dnetmap);
						}
						else if(msgtype == 1) //tresp
						{
							TreeMap snetmap = (TreeMap) data.get(dnet_snet_fids[1]);
							if(snetmap!= null)
								tnetmap.putAll(snetmap);
						}
					}
					break;
				case 32: //Origin port
					{
						Long[] sport_dport_fids = tfmi.getInputFieldList(32L);
						TreeMap oportmap = (TreeMap) corrE.get(ofidlist[i]);
						if(oportmap == null)
						{
							oportmap = new TreeMap();
							corrE.add(ofidlist[i],oportmap);
						}
						if(msgtype == 0 || msgtype == 2)//req or oresp
						{
							TreeMap sportmap = (TreeMap) data.get(sport_dport_fids[0]);
							if(sportmap!= null)
								oportmap.putAll(sportmap);
						}
						else if(msgtype == 1) //tresp
						{
							TreeMap dportmap = (TreeMap) data.get(sport_dport_fids[1]);
							if(dportmap!= null)
								oportmap.putAll(dportmap);
						}
					}
					break;
				case 33: //Target port
					{
						Long[] dport_sport_fids = tfmi.getInputFieldList(33L);
						TreeMap tportmap = (TreeMap) corrE.get(ofidlist[i]);
						if(tportmap == null)
						{
							tportmap = new TreeMap();
							corrE.add(ofidlist[i],tportmap);
						}
						if(msgtype == 0 || msgtype == 2)//req or oresp
						{
							TreeMap dportmap = (TreeMap) data.get(dport_sport_fids[0]);
							if(dportmap!= null)
								tportmap.putAll(dportmap);
						}
						else if(msgtype == 1) //tresp
						{
							TreeMap sportmap = (TreeMap) data.get(dport_sport_fids[1]);
							if(sportmap!= null)
								tportmap.putAll(sportmap);
						}
					}
					break;
				case 34: //Origin interface
					{
						Long[] iintf_ointf_fids = tfmi.getInputFieldList(34L);
						TreeMap ognintfmap = (TreeMap) corrE.get(ofidlist[i]);
						if(ognintfmap == null)
						{
							ognintfmap = new TreeMap();
							corrE.add(ofidlist[i],ognintfmap);
						}
						if(msgtype == 0 || msgtype == 2)//req or oresp
						{
							TreeMap iintfmap = (TreeMap) data.get(iintf_ointf_fids[0]);
							if(iintfmap!= null)
								ognintfmap.putAll(iintfmap);
						}
						else if(msgtype == 1) //tresp
						{
							TreeMap ointfmap = (TreeMap) data.get(iintf_ointf_fids[1]);
							if(ointfmap!= null)
								ognintfmap.putAll(ointfmap);
						}
					}
					break;
				case 35: //Target interface
					{
						Long[] ointf_iintf_fids = tfmi.getInputFieldList(35L);
						TreeMap tgtintfmap = (TreeMap) corrE.get(ofidlist[i]);
						if(tgtintfmap == null)
						{
							tgtintfmap = new TreeMap();
							corrE.add(ofidlist[i],tgtintfmap);
						}
						if(msgtype == 0 || msgtype == 2)//req or oresp
						{
							TreeMap ointfmap = (TreeMap) data.get(ointf_iintf_fids[0]);
							if(ointfmap!= null)
								tgtintfmap.putAll(ointfmap);
						}
						else if(msgtype == 1) //tresp
						{
							TreeMap iintfmap = (TreeMap) data.get(ointf_iintf_fids[1]);
							if(iintfmap!= null)
								tgtintfmap.putAll(iintfmap);
						}
					}
					break;	
				case 37: //MinMax
					{
						// The MinMax is read from the same field id on both events. A flow without
						// one leaves the correlation event unchanged, and otherwise both of its
						// bounds go through set.
						MinMax aggEminmax = (MinMax) data.get(ofidlist[i]);
						if(aggEminmax== null)
							break;
						MinMax corrEminmax = (MinMax) corrE.get(ofidlist[i]);
						if (corrEminmax == null)
						{
							corrEminmax = new MinMax();
							corrE.add(ofidlist[i],corrEminmax);
						}
						corrEminmax.set(aggEminmax.getMin());
						corrEminmax.set(aggEminmax.getMax());
				}
					break;
			}
		}
		// Returns the same corrE that was passed in, now updated.
		return corrE;
	}
}
