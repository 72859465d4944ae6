/*
 * Checks NCMHttpRequest wrapped around a container request built as a dynamic proxy. In the proxy,
 * getParameter returns "container-" plus the name, isUserInRole is true only for Guest, and every
 * other method returns null.
 */
package com.adventnet.ncm.plugin.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The plug-in's request carries the signed-in user, that user's roles and the extra parameters
 * over the container's request; anything else still comes from the container.
 */
public class NCMHttpRequestTest {

	@Test
	public void injectedUserRolesAndParametersOverrideTheContainer() {
		HttpServletRequest container = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> {
					switch (m.getName()) {
					case "getParameter": return "container-" + a[0];
					case "isUserInRole": return "Guest".equals(a[0]);
					default: return null;
					}
				});
		Properties extra = new Properties();
		extra.setProperty("RESOURCEID", "7");
		// Roles are passed as one semicolon-separated string. Administrator comes from that
		// string, Guest only from the container, and Auditor from neither.
		NCMHttpRequest request = new NCMHttpRequest(container, "ncmadmin", "Operator;Administrator", extra);
		assertEquals("ncmadmin", request.getUserPrincipal().getName());
		assertEquals("ncmadmin", request.getRemoteUser());
		assertTrue(request.isUserInRole("Administrator"));
		assertTrue(request.isUserInRole("Guest"));
		assertFalse(request.isUserInRole("Auditor"));
		// RESOURCEID comes from the extra properties, while page, which is absent there, falls
		// through to the container.
		assertEquals("7", request.getParameter("RESOURCEID"));
		assertEquals("container-page", request.getParameter("page"));
	}
}
