/*
 * Calls the servlet's doPost and doGet against a server home with no AppManager folder, using
 * proxy request and response objects. The status passed to sendError is captured. POST must be
 * refused with 403 and GET with 401.
 */
package com.adventnet.me.appmanager;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class AppManagerAuthenticateServletTest
{
	/**
	 * Runs once before both tests; the temporary folder stays empty and is not removed.
	 */
	@BeforeClass
	public static void homeWithoutPlugin() throws Exception
	{
		// a server home without the plug-in's AppManager folder
		System.setProperty("server.home", Files.createTempDirectory("home").toString());
	}

	/**
	 * The response records the status given to sendError in code[0]; every other call does nothing
	 * and returns null.
	 */
	private static HttpServletResponse response(final int[] code)
	{
		return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] {HttpServletResponse.class}, (proxy, method, args) -> {
			if ("sendError".equals(method.getName()))
			{
				code[0] = (Integer) args[0];
			}
			return null;
		});
	}

	private static HttpServletRequest request()
	{
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
			switch (method.getName())
			{
				case "getServerName": return "localhost";
				case "getLocalAddr": return "127.0.0.1";
				default: return null;
			}
		});
	}

	@Test
	public void postIsRefusedWhileThePluginIsNotInstalled() throws Exception
	{
		// code starts at 0, so an unchanged value means sendError was never called.
		int[] code = {0};
		new AppManagerAuthenticateServlet().doPost(request(), response(code));
		assertEquals(HttpServletResponse.SC_FORBIDDEN, code[0]);
	}

	@Test
	public void getIsAlwaysUnauthorized() throws Exception
	{
		int[] code = {0};
		new AppManagerAuthenticateServlet().doGet(request(), response(code));
		assertEquals(HttpServletResponse.SC_UNAUTHORIZED, code[0]);
	}
}
