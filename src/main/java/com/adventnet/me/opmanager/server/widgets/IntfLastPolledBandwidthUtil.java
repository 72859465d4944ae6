package com.adventnet.me.opmanager.server.widgets;

/**
 * Base of the widgets of one interface's bandwidth (the last polled and the real-time traffic
 * widgets): the interface of a widget is its WidgetMOIDDetails row, its polling settings its
 * RealTimeWidgetDetails row (WidgetUtil), and a scoped user reaches it as any widget
 * (DefaultWidgetDataSource.checkUserAccess).
 */
public abstract class IntfLastPolledBandwidthUtil extends DefaultWidgetDataSource
{
}
