package com.adventnet.me.opmanager.server.api;

/**
 * Helpers of the dashboard and widget APIs.
 */
public class WidgetApiUtil
{
	/** The i18n key prefix of the names of the dashboards the server ships (dashboard.name.mspdashboard, ...). */
	private static final String DEFAULT_DASHBOARD_PREFIX = "dashboard.name.";//No I18N

	private WidgetApiUtil()
	{
	}

	/** Whether the dashboard is one the server ships (named by an i18n key), not one a user made. */
	public static boolean isDefaultDashBoard(String dashboardName)
	{
		return dashboardName != null && dashboardName.startsWith(DEFAULT_DASHBOARD_PREFIX);
	}
}
