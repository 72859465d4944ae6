package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Catalog;
import com.adventnet.netflow.flow.util.DNSResolver;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;

/**
 * <p>
 * This file gives the DNS name for an ip through DNSResolver
 * and holds the resolve setting.
 */
public class DNSCatalog implements Catalog
{

    /**
     * This is the object of the DNSCatalog
     */
    private static DNSCatalog dnsCatalogOne = null;
    /**
     * This flag is separate from the resolve argument of getDNSName, which does not read it.
     */
    private boolean resolve = true;
    static {
		dnsCatalogOne = new DNSCatalog();
	};
 
    /**
     * Constructor for the DNSCatalog object
     */
    private DNSCatalog()
    {
    }

    public static DNSCatalog getInstance(){
		return dnsCatalogOne;
	}
	
	public String getDNSName(String ip, boolean resolve)
    {
		return DNSResolver.getInstance().getDNSName(ip, resolve);
    }

    public boolean isResolve()
    {
        return resolve;
    }
    public void setResolve(boolean resolve)
    {
        this.resolve = resolve;
    }
	
    /*
        @see NetFlowExtendedUtil
    */
    public boolean isAutoDNS()
    {
        return NetFlowExtendedUtil.resolveDNS;
    }
	/**
	 * Nothing is cached, so clear and reinit do nothing and isInit is always true.
	 */
	public void clear(){
		return;
	}
	
	public boolean isInit(){
		return true;
	}

	public void reinit(){
		return;
	}
}
