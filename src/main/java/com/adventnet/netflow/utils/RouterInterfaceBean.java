/*
 * Holds one exporter with a growable interface list; getInterfaceVector returns that same Vector,
 * so callers add interfaces to it in place.
 */
package com.adventnet.netflow.utils;

import java.util.Vector;

/**
 * An exporter with its interfaces (InterfaceBeans).
 */
public class RouterInterfaceBean
{
	private final RouterBean routerBean;
	private final Vector interfaceVector = new Vector();

	public RouterInterfaceBean(RouterBean routerBean)
	{
		this.routerBean = routerBean;
	}

	public RouterBean getRouterBean()
	{
		return routerBean;
	}

	public Vector getInterfaceVector()
	{
		return interfaceVector;
	}
}
