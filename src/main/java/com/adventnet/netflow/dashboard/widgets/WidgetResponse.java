package com.adventnet.netflow.dashboard.widgets;

/**
 * What a data source built for a flow dashboard widget: the view it is forwarded to
 * ("widgetError" when the widget could not be built).
 */
public class WidgetResponse
{
	public String forward = null;
}
