/*
 * Topology object for one Kemp virtual service that converts its fields to and from the string
 * Properties of its ManagedObject base. getProperties appends the fields under their field names,
 * and setProperties removes those keys, parses them back and passes what remains to the base
 * class. parentVsMoId starts at -1. Like vsMoId, vsState, enabled and responseState, it is always
 * written, so a service whose parent was never set carries "-1".
 */
package com.me.opmanager.server.loadbalancer.topoobject;

import com.adventnet.nms.topodb.ManagedObject;

import java.util.Properties;

/**
 * A virtual service of a Kemp LoadMaster as a topology object: index, address, port, protocol, scheduling method, parent service (for sub-services) and state.
 */
public class KempVSObject extends ManagedObject
{
	private static final long serialVersionUID = 1L;
	private Long lbMoId;
	private long vsMoId;
	/**
	 * Starts at -1 rather than 0, and this value is written out and read back like any other.
	 */
	private long parentVsMoId = -1L;
	private Integer vsIndex;
	private String vsName;
	private String vsIpAddress;
	private Integer vsPort;
	private String vsProtocol;
	private String schedule;
	private int vsState;
	private int enabled;
	private boolean responseState;

	public Long getLbMoId()
	{
		return lbMoId;
	}

	public void setLbMoId(Long lbMoId)
	{
		this.lbMoId = lbMoId;
	}

	public long getVsMoId()
	{
		return vsMoId;
	}

	public void setVsMoId(long vsMoId)
	{
		this.vsMoId = vsMoId;
	}

	public long getParentVsMoId()
	{
		return parentVsMoId;
	}

	public void setParentVsMoId(long parentVsMoId)
	{
		this.parentVsMoId = parentVsMoId;
	}

	public Integer getVsIndex()
	{
		return vsIndex;
	}

	public void setVsIndex(Integer vsIndex)
	{
		this.vsIndex = vsIndex;
	}

	public String getVsName()
	{
		return vsName;
	}

	public void setVsName(String vsName)
	{
		this.vsName = vsName;
	}

	public String getVsIpAddress()
	{
		return vsIpAddress;
	}

	public void setVsIpAddress(String vsIpAddress)
	{
		this.vsIpAddress = vsIpAddress;
	}

	public Integer getVsPort()
	{
		return vsPort;
	}

	public void setVsPort(Integer vsPort)
	{
		this.vsPort = vsPort;
	}

	public String getVsProtocol()
	{
		return vsProtocol;
	}

	public void setVsProtocol(String vsProtocol)
	{
		this.vsProtocol = vsProtocol;
	}

	public String getSchedule()
	{
		return schedule;
	}

	public void setSchedule(String schedule)
	{
		this.schedule = schedule;
	}

	public int getVsState()
	{
		return vsState;
	}

	public void setVsState(int vsState)
	{
		this.vsState = vsState;
	}

	public int getEnabled()
	{
		return enabled;
	}

	public void setEnabled(int enabled)
	{
		this.enabled = enabled;
	}

	public boolean getResponseState()
	{
		return responseState;
	}

	public void setResponseState(boolean responseState)
	{
		this.responseState = responseState;
	}

	/** The fields go into the properties by their names; null fields are left out. */
	public Properties getProperties()
	{
		Properties p = super.getProperties();
		if (lbMoId != null)
		{
			p.put("lbMoId", String.valueOf(lbMoId));
		}
		// vsMoId is a primitive long, so an object whose id was never set writes "0".
		p.put("vsMoId", String.valueOf(vsMoId));
		p.put("parentVsMoId", String.valueOf(parentVsMoId));
		if (vsIndex != null)
		{
			p.put("vsIndex", String.valueOf(vsIndex));
		}
		if (vsName != null)
		{
			p.put("vsName", String.valueOf(vsName));
		}
		if (vsIpAddress != null)
		{
			p.put("vsIpAddress", String.valueOf(vsIpAddress));
		}
		if (vsPort != null)
		{
			p.put("vsPort", String.valueOf(vsPort));
		}
		if (vsProtocol != null)
		{
			p.put("vsProtocol", String.valueOf(vsProtocol));
		}
		if (schedule != null)
		{
			p.put("schedule", String.valueOf(schedule));
		}
		p.put("vsState", String.valueOf(vsState));
		p.put("enabled", String.valueOf(enabled));
		p.put("responseState", String.valueOf(responseState));
		return p;
	}

	public void setProperties(Properties p)
	{
		String s;
		// Each value is cast to String, so a non-String value throws ClassCastException. Numbers
		// are trimmed before parsing, and a missing key keeps the field's current value.
		if ((s = (String) p.remove("lbMoId")) != null)
		{
			lbMoId = Long.valueOf(s.trim());
		}
		if ((s = (String) p.remove("vsMoId")) != null)
		{
			vsMoId = Long.parseLong(s.trim());
		}
		if ((s = (String) p.remove("parentVsMoId")) != null)
		{
			// Long.parseLong accepts the "-1" default, so a service with no parent set comes back
			// with -1.
			parentVsMoId = Long.parseLong(s.trim());
		}
		if ((s = (String) p.remove("vsIndex")) != null)
		{
			vsIndex = Integer.valueOf(s.trim());
		}
		if ((s = (String) p.remove("vsName")) != null)
		{
			// Names, addresses, protocol and schedule strings are stored untrimmed, exactly as
			// they appear in the properties.
			vsName = s;
		}
		if ((s = (String) p.remove("vsIpAddress")) != null)
		{
			vsIpAddress = s;
		}
		if ((s = (String) p.remove("vsPort")) != null)
		{
			vsPort = Integer.valueOf(s.trim());
		}
		if ((s = (String) p.remove("vsProtocol")) != null)
		{
			vsProtocol = s;
		}
		if ((s = (String) p.remove("schedule")) != null)
		{
			schedule = s;
		}
		if ((s = (String) p.remove("vsState")) != null)
		{
			// A non-numeric state throws NumberFormatException. The keys handled earlier stay
			// applied and removed, and the base class is not called.
			vsState = Integer.parseInt(s.trim());
		}
		if ((s = (String) p.remove("enabled")) != null)
		{
			enabled = Integer.parseInt(s.trim());
		}
		if ((s = (String) p.remove("responseState")) != null)
		{
			// Only "true", in any letter case, parses to true; any other text gives false.
			responseState = Boolean.parseBoolean(s.trim());
		}
		// Runs last, so the base class sees only the keys this class did not consume.
		super.setProperties(p);
	}
}
