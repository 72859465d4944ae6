package com.adventnet.nba.meta;

/**
 * The resource contexts of the engine, by id and name. Id 1 is "Resource", the context of
 * events (no type: an event's resource is its own); the others map flow records to resources of
 * the type of the same order in ResourceTypeCatalog.
 */
public class ResourceContextCatalog implements Catalog
{
	private static final String[] CONTEXTS = {
		"Resource", "Sip", "Dip", "Snet", "Dnet", "Rip", "SipP", "DipP", "SipF", "DipF", "Sep", "Dep", "Sepx", "Depx",
		"IpLink", "SepLink", "DepLink", "SepLinkF", "DepLinkF", "BytePerPacket", "SFlowKey", "DFlowKey"
	};
	private static final ResourceContextCatalog INSTANCE = new ResourceContextCatalog();
	private final ResourceContext[] list = new ResourceContext[CONTEXTS.length];

	private ResourceContextCatalog()
	{
		for (int i = 0; i < CONTEXTS.length; i++)
		{
			list[i] = new ResourceContext(Long.valueOf(i + 1), CONTEXTS[i], (i == 0) ? null : Long.valueOf(i));
		}
	}

	public static ResourceContextCatalog getInstance()
	{
		return INSTANCE;
	}

	/** The id of the named context; null for an unknown name. */
	public Long getId(String name)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].getName().equals(name))
			{
				return list[i].getId();
			}
		}
		return null;
	}

	public ResourceContext get(Long id)
	{
		return (id == null || id < 1 || id > list.length) ? null : list[(int) (id - 1)];
	}

	public boolean isInit()
	{
		return true;
	}

	public void reinit()
	{
	}
}
