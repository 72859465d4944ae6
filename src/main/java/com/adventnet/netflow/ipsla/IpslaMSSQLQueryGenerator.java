/*
 * Renders the parts of the IP SLA report queries in SQL Server syntax. Date columns become FORMAT
 * texts chosen by a time-unit code, and row limits become a TOP n prefix or an OFFSET/FETCH
 * suffix. Group-by keys first shift the column into the user's time zone.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

/**
 * The IP SLA report SQL for SQL Server: row limits as TOP n and OFFSET/FETCH, dates through
 * FORMAT and DATEPART.
 */
public class IpslaMSSQLQueryGenerator extends IpslaQueryGenerator
{
	@Override
	public String dateFormat(String timeColumn, int pattern)
	{
		switch (pattern)
		{
			case DATE:
				return "FORMAT(" + timeColumn + ",'yyyy-MM-dd')";
			case NUMERIC_MONTH:
				return "FORMAT(" + timeColumn + ",'MM')";
		}
		// Any other pattern gives an empty text.
		return "";
	}

	@Override
	public String getDateFormatFull(String timeColumn, int timeUnit)
	{
		String format;
		if (timeUnit == 7)
			format = "dd MMM, yyyy  ddd";
		else if (timeUnit == 5)
			format = "dd-MM-yyyy";
		else if (timeUnit == 2)
			format = "MMM, yyyy";
		else
			format = "dd-MM-yyyy HH:mm:ss";
		// Units other than 7, 5 and 2 fall back to the full date and time.
		return "FORMAT(" + timeColumn + ",'" + format + "')";
	}

	@Override
	public String getDateFormat(String table, String timeColumn, int timeUnit)
	{
		if (timeUnit == 11 || timeUnit == 10)
			return "FORMAT(" + timeColumn + ",'HH')";
		else if (timeUnit == 7)
			return "FORMAT(" + timeColumn + ",'ddd')";
		else if (timeUnit == 5)
			return "FORMAT(" + timeColumn + ",'dd')";
		else if (timeUnit == 2)
			return "FORMAT(" + timeColumn + ",'MMM')";
		return null;
	}

	@Override
	public String getGroupByExpression(String table, String timeColumn, int timeUnit, String timeZone)
	{
		// The column is returned unchanged when the zones agree; a user zone one hour ahead gives
		// DATEADD(second, 3600, table.column).
		String offSetCol = TimeZoneUtil.addOffsetToDateQuery(table + "." + timeColumn, NetFlowUtil.dbType, timeZone);
		// Units 11 and 10 group by hour of day; units 7 and 5 both group by calendar day.
		if (timeUnit == 11 || timeUnit == 10)
			return "FORMAT(" + offSetCol + ",'HH')";
		else if (timeUnit == 7 || timeUnit == 5)
			return "FORMAT(" + offSetCol + ",'yy-MM-dd')";
		else if (timeUnit == 12)
			return " " + offSetCol + " ";
		return null;
	}

	@Override
	public String getLimitPrefix(int limit)
	{
		// A negative limit gives no prefix, so no row limit is applied.
		return (limit < 0) ? "" : "TOP " + limit;
	}

	@Override
	public String getLimitSuffix(int limit)
	{
		// SQL Server limits rows through the TOP prefix, so the suffix stays empty.
		return "";
	}

	@Override
	public String getLimitPrefix(String limit)
	{
		return "TOP " + limit;
	}

	@Override
	public String getLimitSuffix(String limit)
	{
		return "";
	}

	@Override
	public String getLimitSuffix(int pageNumber, int pageLength)
	{
		if (pageNumber == -1 || pageLength == -1)
		{
			return "";
		}
		// Pages count from 1: page 3 of length 20 skips 40 rows and fetches the next 20.
		return "OFFSET " + ((pageNumber - 1) * pageLength) + " ROWS FETCH NEXT " + pageLength + " ROWS ONLY";
	}
}
