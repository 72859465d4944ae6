/*
 * Holds one router's id, its IPv4 address as a long, its IPv6 address and its display name, as
 * filled in by FlowRouterCatalog.selectConf.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.dstruct.Ipv6;

public class FlowRouter
{
	/**
	 * A router is valid only with a positive id and a non-blank name; FlowRouterCatalog.add
	 * ignores any router that fails this check.
	 */
	public static boolean isValid(FlowRouter router)
	{
		if ((router == null) || (router.getId() == null) || (router.getId() <= 0) || (router.getName() == null) || (router.getName().trim().equals(""))) return false;

		return true;
	}

	/**
	 * Checks only the catalog cache through getFlowRouter, which never queries, so a router not
	 * yet loaded reports false.
	 */
	public static boolean isValid(Long id)
	{
		return (FlowRouterCatalog.getInstance().getFlowRouter(id) != null);
	}

	private Long id = null;

	private Long ip = null;

	private Ipv6 ipv6 = null;

	private String name = null;

	/**
	 * Package-private, so routers are created only within this package, as
	 * FlowRouterCatalog.selectConf does.
	 */
	FlowRouter() {}

	public Long getId() { return this.id; }

	public void setId(Long id) { this.id = id; }

	public Long getIp() { return this.ip; }

	public void setIp(Long ip) { this.ip = ip; }

	public Ipv6 getIpv6() { return this.ipv6; }

	public void setIpv6(Ipv6 ipv6) { this.ipv6 = ipv6; }

	public String getName() { return this.name; }

	public void setName(String name) { this.name = name; }

	public String toString()
	{
		StringBuffer content = new StringBuffer();
		content.append("<FlowRouter ");
		content.append(" isValid=\""+FlowRouter.isValid(this)+"\"");
		content.append(" id=\""+getId()+"\"");
        content.append(" ip=\""+getIp()+"\"");
        content.append(" ipv6=\""+((getIpv6() == null) ? null : getIpv6().getValue())+"\"");
        content.append(" name=\""+getName()+"\"");
		content.append("/>");

		return content.toString();
	}
}
