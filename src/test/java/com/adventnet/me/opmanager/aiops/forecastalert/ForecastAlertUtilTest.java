package com.adventnet.me.opmanager.aiops.forecastalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.StartupSettings;
import com.adventnet.me.itom.framework.concurrent.ITOMScheduledThreadPoolExecutor;
import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.alertdb.AlertAPIImpl;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.RunnableScheduledFuture;

import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;
import testsupport.TestDb;

/**
 * The forecast rules as the settings page lists them: a rule made on one graph shows the graph's
 * display name (the graph LEFT joined by its name), a rule on a perfgroup keeps the perfgroup name.
 */
public class ForecastAlertUtilTest {

	private static void sql(String... statements) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		sql("DELETE FROM FORECAST_RULE WHERE RULE_NAME LIKE 'fat-%'", "DELETE FROM GRAPHDETAILS WHERE GRAPHNAME LIKE 'fat-%'",
				"DELETE FROM PERFGROUP WHERE PERFGROUPNAME = 'fat-group'", "DELETE FROM GRAPHTOPOLLMAP WHERE POLLID IN (990951, 990952)",
				"DELETE FROM PolledData WHERE ID IN (990951, 990952)", "DELETE FROM STATSDATA_HOURLY WHERE POLLID IN (990951, 990952)",
				"DELETE FROM ManagedObject WHERE MOID = 990951", "DELETE FROM FORECAST_ALERT WHERE MONAME = 'fat-host'",
				"DELETE FROM FORECAST_RECOMMENDATION WHERE ENTITY LIKE 'fat-host_%'", "DELETE FROM RECOMMENDATIONTEMPLATE WHERE RECOMMENDATION_NAME IN ('fat-disk', 'fat-memory')",
				"DELETE FROM SystemSettings WHERE PROPNAME IN ('FORECAST_ALERTS', 'FORECASTALERT_BUSINESSHOURS')");
		DeviceCacheHandler.getInstance().removeDevice("fat-host");
		TestConf.removeAll();
	}

	/** The start's processor schedules the daily forecast after the start and ends it at the stop. */
	@Test
	public void startSchedulesTheDailyForecast() throws Exception {
		String[] line = StartupSettings.get("processor").stream().filter(p -> p[1].equals(ForecastAlertStartStopProcessor.class.getName())).findFirst().orElse(null);
		assertNotNull("the start joins the forecast alerts", line);
		ModuleStartStopProcessor processor = (ModuleStartStopProcessor) Class.forName(line[1]).getDeclaredConstructor().newInstance();
		processor.postStartProcess();
		ITOMScheduledThreadPoolExecutor scheduler = ForecastAlertUtil.getInstance().forecastScheduler;
		assertEquals(1, scheduler.getQueue().size());
		processor.stopProcess();
		assertTrue(scheduler.isShutdown());
	}

	/** Alerts turned on from the central server while the daily forecast is scheduled: the forecast stays scheduled once. */
	@Test
	public void alertsTurnedOnKeepOneDailyForecast() throws Exception {
		tearDown();
		ModuleStartStopProcessor processor = new ForecastAlertStartStopProcessor();
		processor.postStartProcess();
		ITOMScheduledThreadPoolExecutor first = ForecastAlertUtil.getInstance().forecastScheduler;
		Properties on = new Properties();
		on.setProperty("FORECAST_ALERTS", "true");
		on.setProperty("FORECASTALERT_BUSINESSHOURS", "9:00 AM - 6:00 PM");
		try {
			ForecastAlertUtil.getInstance().updateGlobalForecastRule(new ArrayList<>(), on);
			assertTrue(first.isShutdown());
			assertEquals(1, ForecastAlertUtil.getInstance().forecastScheduler.getQueue().size());
		} finally {
			processor.stopProcess();
		}
	}

	@Test
	public void graphRuleShowsTheGraphsDisplayName() throws Exception {
		tearDown();
		sql("INSERT INTO GRAPHDETAILS (GRAPHNAME, DISPLAYNAME) VALUES ('fat-disk-graph', 'Disk Usage of the Partition')",
				"INSERT INTO FORECAST_RULE (RULE_NAME, PERFGROUPNAME, IS_PERF_GROUP, RAISE_ALERT, VALUE_COLUMN_NAME) VALUES"
						+ " ('fat-graph-rule', 'fat-disk-graph', FALSE, TRUE, 'MAX'), ('fat-group-rule', 'fat-memory-group', TRUE, FALSE, 'AVG')");

		Map<String, Map> byName = new HashMap<>();
		for (Object o : (List) ForecastAlertUtil.getInstance().getForecastRulesFromDB().get("rules")) {
			byName.put((String) ((Map) o).get("ruleName"), (Map) o);
		}

		assertEquals("Disk Usage of the Partition", byName.get("fat-graph-rule").get("perfgroupName"));
		assertEquals(Boolean.TRUE, byName.get("fat-graph-rule").get("alert"));
		assertEquals("fat-memory-group", byName.get("fat-group-rule").get("perfgroupName"));
		assertEquals(Boolean.FALSE, byName.get("fat-group-rule").get("alert"));
	}

	/**
	 * The daily forecast that the start schedules stores an alert for a rule on a perfgroup (its monitors' polls) and for
	 * a rule on one monitor by name (with the monitor's protocol and graph type): disk and memory use rising by one per
	 * hour reach 90 within the critical hours; the recommendation of the rule's template waits for its alert. Both rules
	 * cover the disk, which keeps the recommendation of the rule that ran last.
	 */
	@Test
	public void dailyForecastStoresTheAlertsOfPerfgroupAndMonitorRules() throws Exception {
		tearDown();
		sql("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('FORECAST_ALERTS', 'true'), ('FORECASTALERT_BUSINESSHOURS', '9:00 AM - 6:00 PM')",
				"INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE) VALUES (990951, 'fat-host', 'fat-host', 'Linux')",
				"INSERT INTO GRAPHDETAILS (GRAPHNAME, DISPLAYNAME, YAXISTEXT, PROTOCOLID, GRAPHTYPEID) SELECT n, d, '%', p.PROTOCOLID, t.GRAPHTYPEID"
						+ " FROM (VALUES ('fat-disk', 'Disk Utilization'), ('fat-memory', 'Memory Utilization')) v(n, d), PROTOCOLDETAILS p, GRAPHTYPE t"
						+ " WHERE p.PROTOCOLNAME = 'SNMP' AND t.GRAPHTYPENAME = 'node'",
				"INSERT INTO PERFGROUP (PERFGROUPNAME, PERFGROUPTYPE) VALUES ('fat-group', 1)",
				"INSERT INTO PERFGROUPTOMONITOR (PERFGROUPID, GRAPHID) SELECT PERFGROUPID, GRAPHID FROM PERFGROUP, GRAPHDETAILS WHERE PERFGROUPNAME = 'fat-group' AND GRAPHNAME IN ('fat-disk', 'fat-memory')",
				"INSERT INTO PolledData (ID, NAME, AGENT, PROTOCOL, ACTIVE, INSTANCE) VALUES (990951, 'fat-disk', 'fat-host', 'SNMP', TRUE, ''), (990952, 'fat-memory', 'fat-host', 'SNMP', TRUE, '')",
				"INSERT INTO GRAPHTOPOLLMAP (GRAPHID, POLLID) SELECT GRAPHID, CASE GRAPHNAME WHEN 'fat-disk' THEN 990951 ELSE 990952 END FROM GRAPHDETAILS WHERE GRAPHNAME LIKE 'fat-%'",
				"INSERT INTO STATSDATA_HOURLY (POLLID, TTIME, INSTANCE, VAL, MINVALUE, MAXVALUE) SELECT p, (extract(epoch FROM date_trunc('hour', now())) * 1000)::bigint - h * 3600000,"
						+ " '', 87 - h, 86 - h, 88 - h FROM generate_series(2, 49) h, (VALUES (990951), (990952)) v(p)",
				"INSERT INTO RECOMMENDATIONTEMPLATE (RECOMMENDATION_NAME, RECOMMENDATION_TITLE, CLASSNAME, IMPACTMESSAGE_BACKUP, RECOMMENDATIONMESSAGE_BACKUP) VALUES ('fat-disk',"
						+ " 'Disk filling up', 'com.adventnet.me.opmanager.aiops.recommendation.implementations.DiskUtilizationRecommendation', 'Services may stop', 'Free some space'),"
						+ " ('fat-memory', 'Memory filling up', 'com.adventnet.me.opmanager.aiops.recommendation.implementations.DiskUtilizationRecommendation', 'Services may stop', 'Free some memory')",
				"INSERT INTO FORECAST_RULE (RULE_NAME, PERFGROUPNAME, IS_PERF_GROUP, RAISE_ALERT, HISTORICAL_DATA, VALUE_COLUMN_NAME, CRITICAL, TROUBLE, ATTENTION, REARM, ALGORITHM,"
						+ " PERCENTAGE_BASED_PERFGROUP, METATABLE, THRESHOLD_VALUE, MINIMUM_DATAPOINTS) VALUES"
						+ " ('fat-group-rule', 'fat-group', TRUE, TRUE, 14, 'AVG', 7, 15, 30, 60, 'LinearRegression', TRUE, 'STATSDATA_HOURLY', 90, 24),"
						+ " ('fat-graph-rule', 'fat-disk', FALSE, TRUE, 14, 'AVG', 7, 15, 30, 60, 'LinearRegression', TRUE, 'STATSDATA_HOURLY', 90, 24)",
				"INSERT INTO FORECASTRULE_TO_RCMNTEMPLATE (RULE_ID, RECOMMENDATIONTEMPLATE_ID) SELECT ID, RECOMMENDATIONTEMPLATE_ID FROM FORECAST_RULE, RECOMMENDATIONTEMPLATE"
						+ " WHERE (RULE_NAME, RECOMMENDATION_NAME) IN (('fat-graph-rule', 'fat-disk'), ('fat-group-rule', 'fat-memory'))");
		// the raise of the stored alerts waits for the start of business hours, set to the day's last minute so that it waits while they are read
		OpManagerServerUtil.systemSettingsProps.put("FORECASTALERT_BUSINESSHOURS", "11:59 PM - 11:59 PM");
		try (java.io.InputStream in = getClass().getResourceAsStream("/html/EnglishToNative_en_US.properties")) {
			TestConf.put("../html/EnglishToNative_en_US.properties", new String(in.readAllBytes(), "ISO-8859-1"));
		}
		OpManagerObject host = new OpManagerObject();
		host.setMoID(990951L);
		host.setName("fat-host");
		host.setCategory("Server");
		DeviceCacheHandler.getInstance().addDevice(host);
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		Object alertApi = NmsUtil.getAPI("AlertAPI");
		AlertAPIImpl alerts = new AlertAPIImpl();
		alerts.load();
		NmsUtil.setAPI("AlertAPI", alerts);
		ModuleStartStopProcessor processor = new ForecastAlertStartStopProcessor();
		try {
			processor.postStartProcess();
			// the daily run, as its scheduler runs it
			((RunnableScheduledFuture<?>) ForecastAlertUtil.getInstance().forecastScheduler.getQueue().peek()).run();
		} finally {
			processor.stopProcess();
			NmsUtil.setAPI("AlertAPI", alertApi);
		}

		assertEquals(List.of("990951|1|Server|FORECAST-DOWN|Disk Utilization (SNMP) is at 85 % and is forecast to reach 90 % in 5 hours.",
				"990952|1|Server|FORECAST-DOWN|Memory Utilization (SNMP) is at 85 % and is forecast to reach 90 % in 5 hours."),
				TestDb.rows("SELECT DISTINCT POLLID, SEVERITY, CATEGORY, ALARMCODE, MMESSAGE FROM FORECAST_ALERT WHERE MONAME = 'fat-host' ORDER BY POLLID"));
		// the rules run in no set order: the graph rule ran last when its alert of the disk is newer than the group rule's of the memory;
		// when both ran in the same millisecond the order can't be seen, and either text may stand
		List<String> recommendations = TestDb.rows("SELECT ENTITY, POLLID, STATUS, RECOMMENDATION FROM FORECAST_RECOMMENDATION WHERE ENTITY LIKE 'fat-host_%' ORDER BY ENTITY");
		String order = TestDb.rows("SELECT COUNT(DISTINCT CREATED_TIME), COUNT(*) FILTER (WHERE CREATED_TIME > (SELECT CREATED_TIME FROM FORECAST_ALERT WHERE POLLID = 990952))"
				+ " FROM FORECAST_ALERT WHERE POLLID = 990951").get(0);
		String last = order.equals("2|1") || order.equals("1|0") && recommendations.get(0).endsWith("space") ? "space" : "memory";
		assertEquals(List.of("fat-host_FORECAST_990951|990951|0|Free some " + last, "fat-host_FORECAST_990952|990952|0|Free some memory"), recommendations);
	}
}
