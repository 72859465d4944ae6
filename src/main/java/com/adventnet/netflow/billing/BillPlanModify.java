package com.adventnet.netflow.billing;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.Vector;

/**
 * Changes to a saved bill plan (see BillPlanConfig for the tables).
 */
public class BillPlanModify
{
	/** Takes the removed devices of the kind (10 interface, 11 IP group, 12 interface group) off the plan and puts the added ones on. */
	public void updateBillPlan(BillPlanBean plan, Vector removed, Vector added, long devType)
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		for (int i = 0; removed != null && i < removed.size(); i++)
		{
			db.executeUpdate("delete from BillDeviceMap where PLAN_ID = ? and DEVICE_ID = ? and DEVICE_TYPE = ?", BillPlanConfig.list(Long.valueOf(plan.getplanID()), Long.valueOf(String.valueOf(removed.get(i)).trim()), Long.valueOf(devType)));
		}
		new BillPlanConfig().addDevices(plan.getplanID(), added, devType);
	}

	/** Replaces the plan's cost details (and taxes) that apply from the start the new ones carry. */
	public void modifyCostDetails(BillPlanBean plan, CostDetailsBean cost)
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		db.executeUpdate("delete from BillTax where PLAN_ID = ? and START_INDEX = ?", BillPlanConfig.list(Long.valueOf(plan.getplanID()), Long.valueOf(cost.getStartIndex())));
		db.executeUpdate("delete from BillCostDetails where PLAN_ID = ? and START_INDEX = ?", BillPlanConfig.list(Long.valueOf(plan.getplanID()), Long.valueOf(cost.getStartIndex())));
		new BillPlanConfig().addCostDetails(plan.getplanID(), cost.getStartIndex(), cost);
	}

	/** Saves the plan's mail address and subject and its alert percentages ("a,b,c", "-1" for none). */
	public void updateAlertandEmailValues(BillPlanBean plan, String alertPercentage)
	{
		plan.setAlertPercentage(alertPercentage);
		DBQueryUtil.getInstance().executeUpdate("update BillPlan set EMAIL_ID = ?, EMAIL_SUBJECT = ?, ALERT_PERCENTAGE = ? where PLAN_ID = ?",
			BillPlanConfig.list(plan.getEmailID(), plan.getEmailSubject(), alertPercentage, Long.valueOf(plan.getplanID())));
	}
}
