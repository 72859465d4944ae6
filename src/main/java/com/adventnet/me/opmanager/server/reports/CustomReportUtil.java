package com.adventnet.me.opmanager.server.reports;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Helpers of the reports the users make themselves (custom, custom-query and report-builder
 * reports).
 */
public class CustomReportUtil
{
	private static CustomReportUtil instance = null;

	private CustomReportUtil()
	{
	}

	public static synchronized CustomReportUtil getInstance()
	{
		if (instance == null)
		{
			instance = new CustomReportUtil();
		}
		return instance;
	}

	/**
	 * The raw (daily) tables of the family (as STATSDATA) that hold data of the period, as the
	 * query reports read them; only tables that exist.
	 */
	public List<String> getRawTables(String lookupTable, long startTime, long endTime)
	{
		return ReportUtil.getInstance().getArchiveTableList(Collections.singletonList(lookupTable), startTime, endTime);
	}

	/**
	 * Marks the report's ReportUserDetails rows in the data object as changed now by the user of
	 * the request ("System" for a request without a user); the caller writes the data object.
	 */
	public void updateReportUserDetails(DataObject reportDO) throws DataAccessException
	{
		String user = APIUtil.getInstance().getUserName();
		if (user == null || "".equals(user))
		{
			user = "System";//No I18N
		}
		long now = System.currentTimeMillis();
		Iterator rows = reportDO.getRows("ReportUserDetails");//No I18N
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			row.set("MODIFIEDBY", user);//No I18N
			row.set("MODIFIEDTIME", now);//No I18N
			reportDO.updateRow(row);
		}
	}
}
