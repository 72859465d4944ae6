/*
 * Topology object for one Kemp real server that converts its fields to and from the string
 * Properties of its ManagedObject base. getProperties adds the fields to the base class's
 * properties under their field names. setProperties takes its own keys out of the given
 * Properties, parses them back and hands the rest to the base class, so a round trip restores this
 * class's fields. Boxed fields are written only when non-null. rsState, enabled and responseState
 * are always written, as "0", "0" and "false" when never set.
 */
package com.me.opmanager.server.loadbalancer.topoobject;

import com.adventnet.nms.topodb.ManagedObject;

import java.util.Properties;

/**
 * A real server of a Kemp LoadMaster virtual service as a topology object: index, address, port, weight and state.
 */
public class KempRSObject extends ManagedObject
{
	private static final long serialVersionUID = 1L;
	private Long vsMoId;
	private Long rsMoId;
	private Integer rsIndex;
	private String rsIpAddress;
	private Integer rsPort;
	private Integer weight;
	private int rsState;
	private int enabled;
	private boolean responseState;

	public Long getVsMoId()
	{
		return vsMoId;
	}

	public void setVsMoId(Long vsMoId)
	{
		this.vsMoId = vsMoId;
	}

	public Long getRsMoId()
	{
		return rsMoId;
	}

	public void setRsMoId(Long rsMoId)
	{
		this.rsMoId = rsMoId;
	}

	public Integer getRsIndex()
	{
		return rsIndex;
	}

	public void setRsIndex(Integer rsIndex)
	{
		this.rsIndex = rsIndex;
	}

	public String getRsIpAddress()
	{
		return rsIpAddress;
	}

	public void setRsIpAddress(String rsIpAddress)
	{
		this.rsIpAddress = rsIpAddress;
	}

	public Integer getRsPort()
	{
		return rsPort;
	}

	public void setRsPort(Integer rsPort)
	{
		this.rsPort = rsPort;
	}

	public Integer getWeight()
	{
		return weight;
	}

	public void setWeight(Integer weight)
	{
		this.weight = weight;
	}

	public int getRsState()
	{
		return rsState;
	}

	public void setRsState(int rsState)
	{
		this.rsState = rsState;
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
		if (vsMoId != null)
		{
			p.put("vsMoId", String.valueOf(vsMoId));
		}
		if (rsMoId != null)
		{
			p.put("rsMoId", String.valueOf(rsMoId));
		}
		if (rsIndex != null)
		{
			p.put("rsIndex", String.valueOf(rsIndex));
		}
		if (rsIpAddress != null)
		{
			p.put("rsIpAddress", String.valueOf(rsIpAddress));
		}
		if (rsPort != null)
		{
			p.put("rsPort", String.valueOf(rsPort));
		}
		if (weight != null)
		{
			p.put("weight", String.valueOf(weight));
		}
		// Primitive fields have no null state, so they are written every time.
		p.put("rsState", String.valueOf(rsState));
		p.put("enabled", String.valueOf(enabled));
		p.put("responseState", String.valueOf(responseState));
		return p;
	}

	public void setProperties(Properties p)
	{
		String s;
		// Each value is cast to String, so a non-String value under one of these keys throws
		// ClassCastException. Numbers are trimmed before parsing, so " 80 " reads as 80. A key
		// that is absent leaves the field's current value in place.
		if ((s = (String) p.remove("vsMoId")) != null)
		{
			vsMoId = Long.valueOf(s.trim());
		}
		if ((s = (String) p.remove("rsMoId")) != null)
		{
			rsMoId = Long.valueOf(s.trim());
		}
		if ((s = (String) p.remove("rsIndex")) != null)
		{
			rsIndex = Integer.valueOf(s.trim());
		}
		if ((s = (String) p.remove("rsIpAddress")) != null)
		{
			// The address is kept exactly as given, without trimming.
			rsIpAddress = s;
		}
		if ((s = (String) p.remove("rsPort")) != null)
		{
			rsPort = Integer.valueOf(s.trim());
		}
		if ((s = (String) p.remove("weight")) != null)
		{
			weight = Integer.valueOf(s.trim());
		}
		if ((s = (String) p.remove("rsState")) != null)
		{
			// A non-numeric state such as "up" throws NumberFormatException. By then the keys
			// handled earlier are already removed and applied, and the base class is never called.
			rsState = Integer.parseInt(s.trim());
		}
		if ((s = (String) p.remove("enabled")) != null)
		{
			enabled = Integer.parseInt(s.trim());
		}
		if ((s = (String) p.remove("responseState")) != null)
		{
			// Boolean.parseBoolean gives true only for "true" in any letter case; anything else,
			// such as "1", gives false.
			responseState = Boolean.parseBoolean(s.trim());
		}
		// Called last, after this class's keys are removed, so the base class receives only the
		// remaining keys.
		super.setProperties(p);
	}
}
