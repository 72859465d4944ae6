package com.adventnet.nms.topodb;

import java.util.Properties;

/**
 * An IP interface of a device ("IF-" followed by the address), belonging to its parent node.
 */
public class IpAddress extends TopoObject
{
	private static final long serialVersionUID = 1L;

	private String parentNode = null;

	public IpAddress()
	{
		setClassname("IpAddress");
		setType("Interface");
		setTester("ping");
	}

	/** Name of the node the interface belongs to. */
	public String getParentNode()
	{
		return parentNode;
	}

	public void setParentNode(String parentNode)
	{
		this.parentNode = parentNode;
	}

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		if (parentNode != null)
		{
			p.put("parentNode", parentNode);
		}
		return p;
	}

	public void setProperties(Properties p)
	{
		if (p == null)
		{
			return;
		}
		String s = (String) p.remove("parentNode");
		if (s != null)
		{
			parentNode = s;
		}
		super.setProperties(p);
	}
}
