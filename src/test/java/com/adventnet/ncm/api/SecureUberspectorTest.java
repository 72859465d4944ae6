/*
 * Checks that a Velocity engine using SecureUberspector still runs an ordinary String method.
 * Calls that reach java.lang.Class through getClass() or .class, and File.delete(), must be
 * refused, and their reference text must be left unrendered.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.junit.Test;

/**
 * Templates may call plain methods of their values, but reach no class, runtime or file through them.
 */
public class SecureUberspectorTest {

	/**
	 * Builds a new engine for each call with SecureUberspector as the introspector. It puts value
	 * into the context as v and returns the rendered text.
	 */
	private static String render(String template, Object value) {
		VelocityEngine ve = new VelocityEngine();
		ve.setProperty(RuntimeConstants.UBERSPECT_CLASSNAME, SecureUberspector.class.getName());
		ve.init();
		VelocityContext context = new VelocityContext();
		context.put("v", value);
		StringWriter out = new StringWriter();
		ve.evaluate(context, out, "t", template);
		return out.toString();
	}

	@Test
	public void plainCallsWorkButClassRuntimeAndFileAreRefused() {
		assertEquals("R1", render("$v.toUpperCase()", "r1"));
		// Velocity writes an unresolved reference out as its literal text, so output equal to the
		// template means the call was refused.
		assertEquals("$v.getClass().forName('java.lang.Runtime')", render("$v.getClass().forName('java.lang.Runtime')", "r1"));
		assertEquals("$v.class.forName('java.lang.Runtime')", render("$v.class.forName('java.lang.Runtime')", "r1"));
		// The path does not exist, and only the rendered text is checked here.
		assertEquals("$v.delete()", render("$v.delete()", new File("/nonexistent-ncm-test")));
	}
}
