package com.adventnet.netutils.ipam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The Active Directory domains IP address management reads computers, users and logged-on users
 * from (ADDomain).
 */
public class ADUtil
{
	/** All the domains. */
	public DataObject getADDomainDO() throws Exception
	{
		return DataAccess.get("ADDomain", (Criteria) null);
	}

	/**
	 * The domain of the id and/or name given (a subnet's domain); no rows when neither is given,
	 * as for a subnet without a domain.
	 */
	public DataObject getADDomainDO(Long domainID, String domainName) throws Exception
	{
		Criteria criteria = null;
		if (domainID != null)
		{
			criteria = new Criteria(new Column("ADDomain", "DOMAIN_ID"), domainID, 0);
		}
		if (domainName != null)
		{
			Criteria byName = new Criteria(new Column("ADDomain", "DOMAIN_NAME"), domainName, 0, false);
			criteria = criteria == null ? byName : criteria.and(byName);
		}
		if (criteria == null)
		{
			return DataAccess.constructDataObject();
		}
		return DataAccess.get("ADDomain", criteria);
	}

	/** The id of the domain of the name (case ignored), or null when there is none. */
	public Long getADDomainID(String domainName) throws Exception
	{
		if (domainName == null || domainName.trim().length() == 0)
		{
			return null;
		}
		DataObject domains = DataAccess.get("ADDomain", new Criteria(new Column("ADDomain", "DOMAIN_NAME"), domainName.trim(), 0, false));
		Row row = domains.getFirstRow("ADDomain");
		return row == null ? null : (Long) row.get("DOMAIN_ID");
	}
}
