package com.adventnet.netflow.billing;

import com.adventnet.netflow.flow.util.NetFlowUtil;

/**
 * Makes a plan's missed bill (the period that should have ended at genDate) in the background;
 * the plan shows as running in NetFlowUtil.customBillStatus until it is done.
 */
public class CustomBillPlan implements Runnable
{
	private final long genDate;
	private final BillPlanBean plan;

	public CustomBillPlan(long genDate, BillPlanBean plan)
	{
		this.genDate = genDate;
		this.plan = plan;
	}

	public void run()
	{
		try
		{
			new BillTaskHandler().generateBill(plan, genDate);
		}
		finally
		{
			NetFlowUtil.customBillStatus.put(Long.valueOf(plan.getplanID()), Boolean.FALSE);
		}
	}
}
