package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.netflow.nba.meta.IpCtgyCatalog;

/**<b>XDirnSDAggTransformlet</b> transforms data for the "X Direction" aggregation,
 * only when the Inside and Outside network categories have a span.
 */
public class XDirnSDAggTransformlet extends FlowSDAggTransformlet
{
	/**
	 * Cached after the first lookup and never reset, so catalog span changes made later are not
	 * seen.
	 */
	private Long netspan = null;

	@Override
	public Event[] transform(Streamizable data, EventKey ekey, NbaSession sess)
	{
		//if span is not defined, distribution cannot be calculated.
		if (getNetSpan()>0)
		{
			return super.transform(data, ekey, sess);
		}
		return null;
	}

	//for X-Direction application, only the span of Inside and Outside network category
	//is considered for calculating network distribution.
	private Long getNetSpan()
	{
		if (netspan != null)
		{
			return netspan;
		}
		Long insideid = IpCtgyCatalog.getInstance().getId(0L,"Inside");
		Long outsideid = IpCtgyCatalog.getInstance().getId(0L,"Outside");
		long inspan = IpCtgyCatalog.getInstance().getSpan(0L,insideid,false);
		long outspan = IpCtgyCatalog.getInstance().getSpan(0L,outsideid,false);
		// Example: an Inside span of 3 and an Outside span of 5 give a net span of 8.
		netspan = new Long(inspan+outspan);
		return netspan;
	}
}
