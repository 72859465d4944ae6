package com.adventnet.netflow.dashboard.widgets;

/**
 * A source of flow dashboard widgets, named by class in WidgetParams.dataSource and
 * instantiated through its public no-argument constructor.
 */
public interface WidgetDataSource
{
	public WidgetResponse generateReports(WidgetParams params) throws Exception;
}
