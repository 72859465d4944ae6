package com.adventnet.me.appmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import com.adventnet.mfw.StartupSettings;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;

/**
 * The start makes the self-monitoring (its "instance" line), which schedules itself while the plug-in is installed and
 * its monitoring enabled. The self-monitoring poll finds the plug-in's local URL (a stand-in on 127.0.0.1) reachable and clears its alert; once
 * the plug-in refuses connections and no restart is allowed (APMRESTARTCOUNT 0), it raises the critical alert.
 */
public class APMSelfMonitoringTest {

	private Path home;

	private HttpServer plugin;

	private APMSelfMonitoring monitoring;

	@After
	public void cleanUp() throws Exception {
		if (monitoring != null && monitoring.scheduler != null) {
			monitoring.scheduler.stopThis();
		}
		if (plugin != null) {
			plugin.stop(0);
		}
		System.clearProperty("server.home");
		sql("DELETE FROM SelfMonitoringConfig WHERE MONITORNAME = 'APMMonitor'");
		if (home != null) {
			try (Stream<Path> s = Files.walk(home)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void pollsThePlugin() throws Exception {
		sql("DELETE FROM SelfMonitoringConfig WHERE MONITORNAME = 'APMMonitor'",
				"INSERT INTO SelfMonitoringConfig (MONITORNAME, ENABLED, APMPOLLINTERVAL, APMRESTARTCOUNT) VALUES ('APMMonitor', true, 3600000, 0)");
		plugin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plugin.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		plugin.start();
		home = Files.createTempDirectory("sf5apm");
		Path conf = Files.createDirectories(home.resolve("AppManager/working/conf"));
		Files.writeString(conf.resolve("plugin.properties"), "webserver.scheme=http\nwebserver.port=" + plugin.getAddress().getPort() + "\n");
		System.setProperty("server.home", home.toString());

		AppManagerAuthUtil.isAPMDown = true;
		String[] line = StartupSettings.get("instance").stream().filter(r -> r[1].equals(APMSelfMonitoring.class.getName())).findFirst().orElse(null);
		assertNotNull("the start makes the self-monitoring", line);
		monitoring = (APMSelfMonitoring) Class.forName(line[1]).getMethod("getInstance").invoke(null);
		assertNotNull("it schedules itself", monitoring.scheduler);
		monitoring.run();
		assertFalse(AppManagerAuthUtil.isAPMDown);

		plugin.stop(0);
		plugin = null;
		monitoring.run();
		assertTrue(AppManagerAuthUtil.isAPMDown);
	}
}
