/*
 * Topology object for one F5 pool member that converts its fields to and from the string
 * Properties of its ManagedObject base. Every field except pmInstance and statusReason is
 * primitive, so getProperties always writes them, as "0" or "false" when unset. setProperties
 * removes each key it knows, parses it and passes the remaining keys to the base class. poolId,
 * nodeId, pmPort and weight each have both a primitive and a boxed setter.
 */
package com.me.opmanager.server.loadbalancer.topoobject;

import com.adventnet.nms.topodb.ManagedObject;

import java.util.Properties;

/**
 * A pool member of an F5 BIG-IP load balancer as a topology object: its pool, node, port, weight and its availability and enabled states.
 */
public class LBPMObject extends ManagedObject
{
	private static final long serialVersionUID = 1L;
	private long pmMoId;
	private String pmInstance;
	private long poolId;
	private long nodeId;
	private int pmPort;
	private int weight;
	private int availState;
	private int enableState;
	private int enabled;
	private String statusReason;
	private boolean responseState;

	public long getPmMoId()
	{
		return pmMoId;
	}

	public void setPmMoId(long pmMoId)
	{
		this.pmMoId = pmMoId;
	}

	public String getPmInstance()
	{
		return pmInstance;
	}

	public void setPmInstance(String pmInstance)
	{
		this.pmInstance = pmInstance;
	}

	public long getPoolId()
	{
		return poolId;
	}

	public void setPoolId(long poolId)
	{
		this.poolId = poolId;
	}

	public long getNodeId()
	{
		return nodeId;
	}

	public void setNodeId(long nodeId)
	{
		this.nodeId = nodeId;
	}

	public int getPmPort()
	{
		return pmPort;
	}

	public void setPmPort(int pmPort)
	{
		this.pmPort = pmPort;
	}

	public int getWeight()
	{
		return weight;
	}

	public void setWeight(int weight)
	{
		this.weight = weight;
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
	 * Java picks this overload for a Long argument and the long one for a primitive value. The
	 * Long is unboxed, so a null argument throws NullPointerException rather than clearing the id.
	 */
	public void setPoolId(Long poolId)
	{
		this.poolId = poolId;
	}

	public void setNodeId(Long nodeId)
	{
		this.nodeId = nodeId;
	}

	/**
	 * Unboxes like the Long setters, so a null port throws NullPointerException; setPmPort(80)
	 * with an int literal goes to the int overload instead.
	 */
	public void setPmPort(Integer pmPort)
	{
		this.pmPort = pmPort;
	}

	public void setWeight(Integer weight)
	{
		this.weight = weight;
	}

	/** The fields go into the properties by their names; null fields are left out. */
	public Properties getProperties()
	{
		Properties p = super.getProperties();
		// pmMoId, poolId, nodeId, pmPort, weight and the state ints are primitives, so they are
		// written even when unset; a never-set weight goes out as "0".
		p.put("pmMoId", String.valueOf(pmMoId));
		if (pmInstance != null)
		{
			p.put("pmInstance", String.valueOf(pmInstance));
		}
		p.put("poolId", String.valueOf(poolId));
		p.put("nodeId", String.valueOf(nodeId));
		p.put("pmPort", String.valueOf(pmPort));
		p.put("weight", String.valueOf(weight));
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
		// are trimmed, so " 8 " reads as 8. A missing key leaves the field unchanged.
		if ((s = (String) p.remove("pmMoId")) != null)
		{
			pmMoId = Long.parseLong(s.trim());
		}
		if ((s = (String) p.remove("pmInstance")) != null)
		{
			pmInstance = s;
		}
		if ((s = (String) p.remove("poolId")) != null)
		{
			poolId = Long.parseLong(s.trim());
		}
		if ((s = (String) p.remove("nodeId")) != null)
		{
			nodeId = Long.parseLong(s.trim());
		}
		if ((s = (String) p.remove("pmPort")) != null)
		{
			pmPort = Integer.parseInt(s.trim());
		}
		if ((s = (String) p.remove("weight")) != null)
		{
			weight = Integer.parseInt(s.trim());
		}
		if ((s = (String) p.remove("availState")) != null)
		{
			// A non-numeric state throws NumberFormatException, leaving the earlier keys removed
			// and applied and the base class uncalled.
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
			// The status reason text is kept as given, without trimming.
			statusReason = s;
		}
		if ((s = (String) p.remove("responseState")) != null)
		{
			// Boolean.parseBoolean yields true only for "true", ignoring letter case.
			responseState = Boolean.parseBoolean(s.trim());
		}
		// Called last, so the base class receives only the keys this class did not remove.
		super.setProperties(p);
	}
}
