package com.adventnet.netutils.report.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Report helpers of the tools module: the product name of a module for mail subjects and report
 * footers, and the list of subnets for the report pages.
 */
public class ReportUtil
{
	private static final Logger LOGGER = Logger.getLogger(ReportUtil.class.getName());

	/** The name of the tools module as shown in mails and reports. */
	public static String getProductName()
	{
		return getProductName(null);
	}

	/** The name of the module (SPM, IPAM, ...) as shown in mails and reports. */
	public static String getProductName(String module)
	{
		if ("SPM".equalsIgnoreCase(module))
		{
			return "Switch Port Mapper";
		}
		if ("IPAM".equalsIgnoreCase(module))
		{
			return "IP Address Manager";
		}
		if ("ROGUE".equalsIgnoreCase(module))
		{
			return "Rogue Detection";
		}
		return "OpUtils";
	}

	/** The stored subnets as "address/mask", lowest address first. */
	public static List getSubnetList(HttpServletRequest request)
	{
		List subnets = new ArrayList();
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("SubNetwork"));
			query.addSelectColumn(new Column(null, "*"));
			query.addSortColumn(new SortColumn(new Column("SubNetwork", "STARTADDRINLONG"), true));
			DataObject data = DataAccess.get(query);
			for (Iterator it = data.getRows("SubNetwork"); it.hasNext();)
			{
				Row row = (Row) it.next();
				subnets.add(row.get("NETWORKADDRESS") + "/" + row.get("SUBNETMASK"));
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "ReportUtil: cannot read the subnets", ex);
		}
		return subnets;
	}
}
