package com.adventnet.netflow.reportfilter;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A report filter: the flows a report profile keeps. Protocols and applications by id; source
 * and destination each a Hashtable with "type" srcsingle/dstsingle ("host": addresses),
 * srcrange/dstrange ("fromhost", "tohost", "netmask"), srcnetwork/dstnetwork ("networkip",
 * "netmask") or srciptype/dstiptype ("host": values); DSCP or TOS values in a Hashtable
 * ("type" dscp or tos, "values" the numbers). An empty part does not narrow the flows.
 */
public class ReportFilterBean
{
	private long reportFilterID = 0;
	private String filterName = null;
	private String filterType = null;
	private ArrayList protocols = null;
	private Hashtable sourceHash = null;
	private Hashtable destHash = null;
	private ArrayList applications = null;
	private Hashtable dscpTos = null;

	public ReportFilterBean(String filterName, String filterType, ArrayList protocols, Hashtable sourceHash, Hashtable destHash, ArrayList applications, Hashtable dscpTos)
	{
		this.filterName = filterName;
		this.filterType = filterType;
		this.protocols = (protocols == null) ? new ArrayList() : protocols;
		this.sourceHash = (sourceHash == null) ? new Hashtable() : sourceHash;
		this.destHash = (destHash == null) ? new Hashtable() : destHash;
		this.applications = (applications == null) ? new ArrayList() : applications;
		this.dscpTos = (dscpTos == null) ? new Hashtable() : dscpTos;
	}

	public long getReportFilterID()
	{
		return reportFilterID;
	}

	public void setReportFilterID(long reportFilterID)
	{
		this.reportFilterID = reportFilterID;
	}

	public String getFilterName()
	{
		return filterName;
	}

	public String getFilterType()
	{
		return filterType;
	}

	public ArrayList getProtocols()
	{
		return protocols;
	}

	public ArrayList getApplications()
	{
		return applications;
	}

	public Hashtable getSourceHash()
	{
		return sourceHash;
	}

	public Hashtable getDestHash()
	{
		return destHash;
	}

	/** The DSCP/TOS part as stored: "type" and "values". */
	public Hashtable getDscpTos()
	{
		return dscpTos;
	}

	/** The DSCP values by their names (the code point where it has none), or the TOS values. */
	public ArrayList getDscpNames()
	{
		ArrayList names = new ArrayList();
		ArrayList values = (ArrayList) dscpTos.get("values");
		for (int i = 0; values != null && i < values.size(); i++)
		{
			String v = String.valueOf(values.get(i));
			Object name = "dscp".equals(dscpTos.get("type")) ? NetFlowUtil.dscpMapHash.get(v) : null;
			names.add((name == null) ? v : name);
		}
		return names;
	}
}
