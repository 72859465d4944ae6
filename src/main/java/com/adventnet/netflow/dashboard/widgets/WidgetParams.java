package com.adventnet.netflow.dashboard.widgets;

/**
 * What a flow dashboard widget is drawn from: the class of its data source.
 */
public class WidgetParams
{
	/** Fully qualified name of the WidgetDataSource that builds the widget. */
	public String dataSource = null;
}
