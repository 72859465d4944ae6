package com.adventnet.netflow.dashboard.widgets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A flow dashboard widget is built by the data source its parameters name; a source that cannot
 * be made sends the widget to the error view.
 */
public class GenerateWidgetsTest {

	public static class TopApps implements WidgetDataSource {
		@Override
		public WidgetResponse generateReports(WidgetParams params) {
			WidgetResponse r = new WidgetResponse();
			r.forward = "topApps";
			return r;
		}
	}

	@Test
	public void namedDataSourceBuildsTheWidget() throws Exception {
		WidgetParams p = new WidgetParams();
		p.dataSource = TopApps.class.getName();
		assertEquals("topApps", GenerateWidgets.getInstance().getWidgetDetails(p).forward);
	}

	@Test
	public void unknownDataSourceGivesTheErrorView() throws Exception {
		WidgetParams p = new WidgetParams();
		p.dataSource = "com.example.NoSuchSource";
		assertEquals("widgetError", GenerateWidgets.getInstance().getWidgetDetails(p).forward);
		p.dataSource = String.class.getName();
		assertEquals("widgetError", GenerateWidgets.getInstance().getWidgetDetails(p).forward);
	}
}
