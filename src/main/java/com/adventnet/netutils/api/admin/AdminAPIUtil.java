package com.adventnet.netutils.api.admin;

import java.text.NumberFormat;
import java.util.LinkedHashMap;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;

/**
 * Value formats of the tools' API answers.
 */
public class AdminAPIUtil
{
	/** A time in milliseconds (or a timestamp as text) as "d MMM yyyy hh:mm:ss a"; "-" when it is none. */
	public static String getCorrectDate(String millis)
	{
		return IPAMAPIUtil.getCorrectDate(millis);
	}

	/** A count with the digit grouping of the server's locale ("12345" as "12,345"); other text as it is. */
	public static String getFormattedValue(String count)
	{
		if (count == null || count.trim().length() == 0)
		{
			return "0";
		}
		try
		{
			return NumberFormat.getIntegerInstance(I18nUtil.getOSLocale()).format(Long.parseLong(count.trim()));
		}
		catch (NumberFormatException e)
		{
			return count;
		}
	}

	/**
	 * The computers of an AD domain (ADDomainComputer; all domains when the id is empty or "all") with the
	 * address, MAC address and OS type the IP address manager knows for the computer's name: the
	 * adComputerReport rows. The view ("export" for reports) does not change the rows.
	 */
	public LinkedHashMap getADComputerList(String domainId, String view)
	{
		SelectQuery query = new SelectQueryImpl(new Table("ADDomainComputer"));
		query.addJoin(new Join("ADDomainComputer", "IPResources", new String[] {"COMPUTERNAME"}, new String[] {"DNSNAME"}, Join.LEFT_JOIN));
		query.addJoin(new Join("IPResources", "IPResourcesExt", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("IPResources", "IPADDRESS"));
		query.addSelectColumn(new Column("IPResources", "MACADDRESS"));
		query.addSelectColumn(new Column("ADDomainComputer", "COMPUTERNAME"));
		query.addSelectColumn(new Column("IPResourcesExt", "OSType"));
		if (domainId != null && domainId.trim().matches("[0-9]+"))
		{
			query.setCriteria(new Criteria(new Column("ADDomainComputer", "DOMAIN_ID"), Long.valueOf(domainId.trim()), 0));
		}
		query.addSortColumn(new SortColumn(new Column("ADDomainComputer", "COMPUTERNAME"), true));
		return IPAMAPIUtil.getRecords(query, new String[] {"ip-address", "mac-address", "ad-computers", "ostype"});
	}
}
