package com.adventnet.me.opmanager.chart;

/**
 * Category axis of the server-side bar charts: labels every skipLabels-th category, as the
 * customised category axis does.
 */
public class OpmanagerCategoryAxis extends CustomizedCategoryAxis
{
	public OpmanagerCategoryAxis(String label, int skipLabels)
	{
		super(label, skipLabels);
	}
}
