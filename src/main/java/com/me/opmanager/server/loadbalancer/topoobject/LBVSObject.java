/*
 * Topology object for one F5 virtual server that converts its fields to and from the string
 * Properties of its ManagedObject base. getProperties adds lbMoId and the string fields only when
 * non-null, and always writes the primitive ones, so an unset port or default pool appears as "0".
 * setProperties removes each of those keys, parses it back and hands the remaining keys to the
 * base class. vsPort and defaultPool each have both a primitive and a boxed setter.
 */
package com.me.opmanager.server.loadbalancer.topoobject;

import com.adventnet.nms.topodb.ManagedObject;

import java.util.Properties;

/**
 * A virtual server of an F5 BIG-IP load balancer as a topology object: address, port, protocol, type, default pool and its availability and enabled states.
 */
public class LBVSObject extends ManagedObject
{
	private static final long serialVersionUID = 1L;
	/**
	 * This is the only boxed id: when it is null it is left out of the properties, while vsMoId
	 * and defaultPool always have a value.
	 */
	private Long lbMoId;
	private long vsMoId;
	private String vsName;
	private String vsInstance;
	private String vsIpAddress;
	private int vsPort;
	private String vsProtocol;
	private String vsType;
	/**
	 * A long, so a virtual server whose default pool was never set holds 0.
	 */
	private long defaultPool;
	private int availState;
	private int enableState;
	private int enabled;
	private String statusReason;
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

	public String getVsName()
	{
		return vsName;
	}

	public void setVsName(String vsName)
	{
		this.vsName = vsName;
	}

	public String getVsInstance()
	{
		return vsInstance;
	}

	public void setVsInstance(String vsInstance)
	{
		this.vsInstance = vsInstance;
	}

	public String getVsIpAddress()
	{
		return vsIpAddress;
	}

	public void setVsIpAddress(String vsIpAddress)
	{
		this.vsIpAddress = vsIpAddress;
	}

	public int getVsPort()
	{
		return vsPort;
	}

	public void setVsPort(int vsPort)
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

	public String getVsType()
	{
		return vsType;
	}

	public void setVsType(String vsType)
	{
		this.vsType = vsType;
	}

	public long getDefaultPool()
	{
		return defaultPool;
	}

	public void setDefaultPool(long defaultPool)
	{
		this.defaultPool = defaultPool;
	}

	public int getAvailState()
	{
		return availState;
	}

	public void setAvailState(int availState)
	{
		this.availState = availState;
	}

	public int getEnableState()
	{
		return enableState;
	}

	public void setEnableState(int enableState)
	{
		this.enableState = enableState;
	}

	public int getEnabled()
	{
		return enabled;
	}

	public void setEnabled(int enabled)
	{
		this.enabled = enabled;
	}

	public String getStatusReason()
	{
		return statusReason;
	}

	public void setStatusReason(String statusReason)
	{
		this.statusReason = statusReason;
	}

	public boolean getResponseState()
	{
		return responseState;
	}

	public void setResponseState(boolean responseState)
	{
		this.responseState = responseState;
	}

	/**
	 * Chosen over the int overload for an Integer argument. The value is unboxed, so a null port
	 * throws NullPointerException.
	 */
	public void setVsPort(Integer vsPort)
	{
		this.vsPort = vsPort;
	}

	/**
	 * Unboxes its argument like setVsPort(Integer), so a null pool throws NullPointerException; a
	 * primitive long argument goes to the long overload.
	 */
	public void setDefaultPool(Long defaultPool)
	{
		this.defaultPool = defaultPool;
	}

	/** The fields go into the properties by their names; null fields are left out. */
	public Properties getProperties()
	{
		Properties p = super.getProperties();
		if (lbMoId != null)
		{
			p.put("lbMoId", String.valueOf(lbMoId));
		}
		p.put("vsMoId", String.valueOf(vsMoId));
		if (vsName != null)
		{
			p.put("vsName", String.valueOf(vsName));
		}
		if (vsInstance != null)
		{
			p.put("vsInstance", String.valueOf(vsInstance));
		}
		if (vsIpAddress != null)
		{
			p.put("vsIpAddress", String.valueOf(vsIpAddress));
		}
		// Written unconditionally because vsPort is an int, so an unset port appears as "0".
		p.put("vsPort", String.valueOf(vsPort));
		if (vsProtocol != null)
		{
			p.put("vsProtocol", String.valueOf(vsProtocol));
		}
		if (vsType != null)
		{
			p.put("vsType", String.valueOf(vsType));
		}
		// defaultPool and the state ints are always written; availState 1, for example, goes out
		// as "1" and reads back as 1.
		p.put("defaultPool", String.valueOf(defaultPool));
		p.put("availState", String.valueOf(availState));
		p.put("enableState", String.valueOf(enableState));
		p.put("enabled", String.valueOf(enabled));
		if (statusReason != null)
		{
			p.put("statusReason", String.valueOf(statusReason));
		}
		p.put("responseState", String.valueOf(responseState));
		return p;
	}

	public void setProperties(Properties p)
	{
		String s;
		// Each value is cast to String, so a non-String value throws ClassCastException. Numbers
		// are trimmed before parsing, and a missing key keeps the current field value.
		if ((s = (String) p.remove("lbMoId")) != null)
		{
			lbMoId = Long.valueOf(s.trim());
		}
		if ((s = (String) p.remove("vsMoId")) != null)
		{
			vsMoId = Long.parseLong(s.trim());
		}
		if ((s = (String) p.remove("vsName")) != null)
		{
			vsName = s;
		}
		if ((s = (String) p.remove("vsInstance")) != null)
		{
			vsInstance = s;
		}
		if ((s = (String) p.remove("vsIpAddress")) != null)
		{
			vsIpAddress = s;
		}
		if ((s = (String) p.remove("vsPort")) != null)
		{
			// A non-numeric port such as "http" throws NumberFormatException. The keys handled
			// earlier stay removed and applied, and the base class is not called.
			vsPort = Integer.parseInt(s.trim());
		}
		if ((s = (String) p.remove("vsProtocol")) != null)
		{
			vsProtocol = s;
		}
		if ((s = (String) p.remove("vsType")) != null)
		{
			// Name, instance, address, protocol, type and reason strings are stored untrimmed, as
			// given.
			vsType = s;
		}
		if ((s = (String) p.remove("defaultPool")) != null)
		{
			defaultPool = Long.parseLong(s.trim());
		}
		if ((s = (String) p.remove("availState")) != null)
		{
			availState = Integer.parseInt(s.trim());
		}
		if ((s = (String) p.remove("enableState")) != null)
		{
			enableState = Integer.parseInt(s.trim());
		}
		if ((s = (String) p.remove("enabled")) != null)
		{
			enabled = Integer.parseInt(s.trim());
		}
		if ((s = (String) p.remove("statusReason")) != null)
		{
			statusReason = s;
		}
		if ((s = (String) p.remove("responseState")) != null)
		{
			// Only "true", in any letter case, gives true; "yes" or "1" give false.
			responseState = Boolean.parseBoolean(s.trim());
		}
		// Runs last, with this class's keys already removed, so the base class gets only the rest.
		super.setProperties(p);
	}
}
