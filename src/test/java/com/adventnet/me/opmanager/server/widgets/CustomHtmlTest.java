/*
 * Saves two texts in turn for one widget association through a stub request, then checks that only
 * the second is stored and that the edit form shows it.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.lang.reflect.Proxy;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.junit.After;
import org.junit.Test;

/** The edited text of a custom HTML widget is stored for its association (added once, then replaced) and shown in its edit form. */
public class CustomHtmlTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM WidgetAssociation WHERE ASSOCIATIONID = 9901");
	}

	/**
	 * The stub answers only getParameter("htmlText") with the given text and returns null for
	 * every other call, so saveEdit can read nothing else from it.
	 */
	private static HttpServletRequest request(String htmlText) {
		return (HttpServletRequest) Proxy.newProxyInstance(CustomHtmlTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, m, args) -> "getParameter".equals(m.getName()) && "htmlText".equals(args[0]) ? htmlText : null);
	}

	@Test
	public void savesAndShowsTheText() throws Exception {
		cleanUp();
		sql("INSERT INTO WidgetAssociation (ASSOCIATIONID, NAME) VALUES (9901, 't3b-html')");
		new CustomHtml().saveEdit(9901L, request("<b>first</b>"), null);
		// The second save must replace the first, because the query below expects exactly one
		// stored row for the association.
		new CustomHtml().saveEdit(9901L, request("<i>second</i>"), null);
		assertEquals(List.of("<i>second</i>"), rows("SELECT HTMLTEXT FROM CustomHtmlText WHERE ID = 9901"));
		EditWidgetResponse shown = new CustomHtml().showEdit(9901L, null, null, new EditWidgetResponse());
		assertEquals("<i>second</i>", shown.getResponseValue("htmlText"));
	}
}
