package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.reports.ReportParams;

/**
 * The settings a dashboard widget is generated with: those of a report request, and the
 * widget's name, its load type and its width on the dashboard.
 */
public class WidgetParams extends ReportParams
{
	private static final long serialVersionUID = 1L;

	public String widgetName = null;
	public String loadType = null;
	public int width = 0;
}
