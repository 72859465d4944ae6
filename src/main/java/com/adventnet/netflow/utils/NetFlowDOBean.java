package com.adventnet.netflow.utils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The flow exporters and their interfaces as the configuration screens list them.
 */
public class NetFlowDOBean
{
	private static final NetFlowDOBean INSTANCE = new NetFlowDOBean();

	public static NetFlowDOBean getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The exporter of that id (all for -1), by display name, each a RouterInterfaceBean with its
	 * interfaces by ifIndex: all of them when withDisabled, else only those not disabled
	 * (STATE 1 marks a disabled interface); exporters left without interfaces only when
	 * withEmpty. filter (ids of the interfaces a user may see, a Vector of texts; null for all)
	 * narrows the interfaces.
	 */
	public Vector getRouterList(long routerID, boolean withDisabled, boolean withEmpty, Object filter)
	{
		StringBuilder sql = new StringBuilder("select r.ROUTER_ID, r.ROUTER_IP, coalesce(r.ROUTER_DISPLAYNAME, r.ROUTER_NAME, r.ROUTER_IP), i.INTERFACE_ID, i.INTERFACE_INDEX, coalesce(i.LINK_NAME, cast(i.INTERFACE_INDEX as varchar)), i.STATE "
			+ "from NetFlow_Router r left join NetFlow_Interface i on i.ROUTER_ID = r.ROUTER_ID");
		LinkedList params = new LinkedList();
		if (routerID != -1)
		{
			sql.append(" where r.ROUTER_ID = ?");
			params.add(Long.valueOf(routerID));
		}
		sql.append(" order by 3, r.ROUTER_ID, i.INTERFACE_INDEX");
		LinkedHashMap<String, RouterInterfaceBean> routers = new LinkedHashMap<String, RouterInterfaceBean>();
		for (Object o : DBQueryUtil.getInstance().getResult(sql.toString(), 7, params))
		{
			Vector r = (Vector) o;
			RouterInterfaceBean rib = routers.get(r.get(0));
			if (rib == null)
			{
				rib = new RouterInterfaceBean(new RouterBean(Long.parseLong((String) r.get(0)), (String) r.get(1), (String) r.get(2)));
				routers.put((String) r.get(0), rib);
			}
			if (r.get(3) == null || (!withDisabled && "1".equals(r.get(6))) || (filter instanceof Vector && !((Vector) filter).contains(r.get(3))))
			{
				continue;
			}
			rib.getInterfaceVector().add(new InterfaceBean(Long.parseLong((String) r.get(3)), Long.parseLong((String) r.get(4)), (String) r.get(5)));
		}
		Vector list = new Vector();
		for (RouterInterfaceBean rib : routers.values())
		{
			if (withEmpty || !rib.getInterfaceVector().isEmpty())
			{
				list.add(rib);
			}
		}
		return list;
	}
}
