package com.adventnet.netflow.billing;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The bill periods of the plans: when a plan's next bill is made and which cost details a
 * period is billed with.
 */
public class BillTaskHandler
{
	/** The cost details the plan bills the period from startIndex to endIndex with: those that applied at its start. */
	public CostDetailsBean getCostDetails(long startIndex, long endIndex, long planID)
	{
		return new BillPlanConfig().costDetails(planID, startIndex);
	}

	/**
	 * The first generation of the plan's bill after the time: midnight (in the plan's time
	 * zone) of its day of the month, every month for a monthly plan (period 30), else every
	 * third month from its first month (0-based). A day past the end of a month is its last day.
	 */
	static long nextGenDate(BillPlanBean plan, long after)
	{
		Calendar cal = Calendar.getInstance((plan.getTimeZone() == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(plan.getTimeZone()));
		cal.setTimeInMillis(after);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 24; i++)
		{
			boolean month = plan.getplanPeriod() == 30 || ((cal.get(Calendar.MONTH) - Math.max(plan.getgenMonth(), 0)) % 3 + 3) % 3 == 0;
			cal.set(Calendar.DAY_OF_MONTH, (int) Math.min(Math.max(plan.getgenDate(), 1), cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			if (month && cal.getTimeInMillis() > after)
			{
				return cal.getTimeInMillis();
			}
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, 1);
		}
		return cal.getTimeInMillis();
	}
}
