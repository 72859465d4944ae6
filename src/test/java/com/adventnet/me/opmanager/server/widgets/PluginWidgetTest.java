/*
 * Links a plug-in widget type, a widget of that type and an association to it, then checks that
 * generating the association's widget forwards to PluginWidgetView.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.NmsUtil;

import org.junit.After;
import org.junit.Test;

/** A plug-in widget placed on a dashboard is shown by the plug-in widget view. */
public class PluginWidgetTest {

	@After
	public void cleanUp() throws Exception {
		// Removes rows in the reverse of their insert order: association, then widget, then type.
		sql("DELETE FROM WidgetAssociation WHERE ASSOCIATIONID = 990101", "DELETE FROM Widget WHERE WIDGETID = 990101",
				"DELETE FROM WidgetType WHERE TYPEID = 990101");
	}

	@Test
	public void pluginWidgetIsForwardedToItsView() throws Exception {
		cleanUp();
		sql("INSERT INTO WidgetType (TYPEID, TYPENAME) VALUES (990101, 'pw990-plugin')",
				"INSERT INTO Widget (WIDGETID, WIDGETNAME, TYPEID) VALUES (990101, 'pw990-widget', 990101)",
				"INSERT INTO WidgetAssociation (ASSOCIATIONID, WIDGETID, NAME) VALUES (990101, 990101, 'pw990')");
		// Sets the shared relational API only if no earlier test has set it.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		WidgetParams p = new WidgetParams();
		// reportID is the association ID, through which the widget and its type are reached.
		p.reportID = 990101L;
		assertEquals("PluginWidgetView", new PluginWidget().generateWidget(p).forward);
	}
}
