// Part of the module framework's web set-up (stands in for its REST API servlet): the one servlet that
// takes every REST API request (/api/json/..., /api/xml/..., and the same under /client and /tpi) and
// hands it to the handler conf/startup.conf lists for the longest matching path ("api <path> <class>"),
// through the handler's processRequest(HttpServletRequest, HttpServletResponse). Each handler class
// is created once. The caller's key that the firewall found (request attribute apiKey: the signed-in
// user's stored key for a session) reaches the handler as its parameter apiKey, as ITOMSecurityProvider sets it.
package com.adventnet.mfw;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.me.opmanager.server.api.APIServletRequestWrapper;

public class ApiDispatcherServlet extends HttpServlet {
	private static final Logger LOGGER = Logger.getLogger(ApiDispatcherServlet.class.getName());
	private static final Pattern API_PATH = Pattern.compile("(?:/client|/tpi)?/api/(?:json|xml)(/.*)");

	/** handler path (e.g. /alarm) -> handler class name, longest path first */
	private final Map<String, String> routes = new TreeMap<>((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));
	private final Map<String, Object> handlers = new ConcurrentHashMap<>();

	public ApiDispatcherServlet() {
		for (String[] api : StartupSettings.get("api")) {
			routes.put(api[0], api[1]);
		}
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String uri = request.getRequestURI().substring(request.getContextPath().length());
		Matcher m = API_PATH.matcher(uri);
		String className = m.matches() ? route(m.group(1)) : null;
		if (className == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No API handler for " + uri);
			return;
		}
		try {
			Object handler = handler(className);
			if (request.getAttribute("apiKey") != null) {
				APIServletRequestWrapper wrapped = new APIServletRequestWrapper(request);
				wrapped.removeParameter("apiKey");
				wrapped.setParameter("apiKey", (String) request.getAttribute("apiKey"));
				request = wrapped;
			}
			Method process = handler.getClass().getMethod("processRequest", HttpServletRequest.class, HttpServletResponse.class);
			process.invoke(handler, request, response);
		} catch (InvocationTargetException e) {
			LOGGER.log(Level.SEVERE, "API handler " + className + " failed on " + uri, e.getCause());
			throw new ServletException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new ServletException("API handler " + className + " cannot be run", e);
		}
	}

	private String route(String path) {
		for (Map.Entry<String, String> r : routes.entrySet()) {
			if (path.equals(r.getKey()) || path.startsWith(r.getKey().endsWith("/") ? r.getKey() : r.getKey() + "/")) {
				return r.getValue();
			}
		}
		return null;
	}

	private Object handler(String className) throws ReflectiveOperationException {
		Object h = handlers.get(className);
		if (h == null) {
			h = Class.forName(className).getDeclaredConstructor().newInstance();
			Object prev = handlers.putIfAbsent(className, h);
			h = prev == null ? h : prev;
		}
		return h;
	}
}
