// Part of the module framework's web set-up (stands in for its servlet container start): an embedded
// Tomcat on 127.0.0.1, port webserver.port, with the servlets and filters conf/startup.conf lists
// ("servlet <url-pattern> <class>", "filter <url-pattern> <class>") and the REST API dispatcher; the
// host's error pages come from the valve that the property webserver.errorReportValve names; FormLoginValve signs users in.
package com.adventnet.mfw;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.MultipartConfigElement;
import javax.servlet.Servlet;
import javax.websocket.server.ServerContainer;
import javax.websocket.server.ServerEndpoint;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.session.StandardManager;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.websocket.server.WsSci;

public class WebServer {
	private Tomcat tomcat;

	public synchronized void start(String address, int port) throws Exception {
		File base = Files.createTempDirectory("webserver").toFile();
		tomcat = new Tomcat();
		tomcat.setBaseDir(base.getPath());
		Connector connector = new Connector("HTTP/1.1");
		connector.setPort(port);
		connector.setProperty("address", address);
		tomcat.setConnector(connector);
		String valve = System.getProperty("webserver.errorReportValve");
		if (valve != null) {
			((StandardHost) tomcat.getHost()).setErrorReportValveClass(valve);
		}
		StandardContext context = (StandardContext) tomcat.addContext("", base.getPath());
		// the servlets come from the application class path, not from a web application of their own
		context.setParentClassLoader(WebServer.class.getClassLoader());
		context.setClearReferencesObjectStreamClassCaches(false);
		context.setClearReferencesRmiTargets(false);
		context.setClearReferencesThreadLocals(false);
		// a stop ends the sessions, their listeners told (the sign-in rows close), instead of saving them for a restart's new base directory
		StandardManager sessions = new StandardManager();
		sessions.setPathname(null);
		context.setManager(sessions);
		// the form login (POST /j_security_check) and the principal of a signed-in session, before the filters
		context.getPipeline().addValve(new FormLoginValve());

		List<String[]> filters = StartupSettings.get("filter");
		for (int i = 0; i < filters.size(); i++) {
			String[] f = filters.get(i);
			FilterDef def = new FilterDef();
			def.setFilterName("filter" + i);
			def.setFilter((Filter) Class.forName(f[1]).getDeclaredConstructor().newInstance());
			context.addFilterDef(def);
			FilterMap map = new FilterMap();
			map.setFilterName("filter" + i);
			map.addURLPatternDecoded(f[0]);
			context.addFilterMap(map);
		}
		List<String[]> servlets = StartupSettings.get("servlet");
		for (int i = 0; i < servlets.size(); i++) {
			String[] s = servlets.get(i);
			Tomcat.addServlet(context, "servlet" + i, (Servlet) Class.forName(s[1]).getDeclaredConstructor().newInstance());
			context.addServletMappingDecoded(s[0], "servlet" + i);
		}
		// multipart requests (file uploads such as importVulData) hand their parts to the API handlers
		Tomcat.addServlet(context, "api", new ApiDispatcherServlet()).setMultipartConfigElement(new MultipartConfigElement(base.getPath()));
		for (String prefix : new String[] {"", "/client", "/tpi"}) {
			context.addServletMappingDecoded(prefix + "/api/*", "api");
		}
		// the websocket endpoints ("websocket <class>"), each at the path of its @ServerEndpoint; the upgrade filter acts
		// on mapped requests only, so the default servlet maps those paths (not "/": the error pages would become 404s)
		Tomcat.addServlet(context, "default", new DefaultServlet());
		List<Class<?>> endpoints = new ArrayList<>();
		for (String[] w : StartupSettings.get("websocket")) {
			endpoints.add(Class.forName(w[0]));
			context.addServletMappingDecoded(endpoints.get(endpoints.size() - 1).getAnnotation(ServerEndpoint.class).value(), "default");
		}
		context.addServletContainerInitializer(new WsSci(), null);
		tomcat.start();
		ServerContainer sockets = (ServerContainer) context.getServletContext().getAttribute(ServerContainer.class.getName());
		for (Class<?> endpoint : endpoints) {
			sockets.addEndpoint(endpoint);
		}
	}

	public synchronized void stop() throws Exception {
		if (tomcat != null) {
			tomcat.stop();
			tomcat.destroy();
			tomcat = null;
		}
	}
}
