package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.reports.ReportResponse;

/**
 * What a dashboard widget hands back: the fields of a report response, the widget's data in
 * reportData and the page to forward to in forward.
 */
public class WidgetResponse extends ReportResponse
{
	private static final long serialVersionUID = 1L;
}
