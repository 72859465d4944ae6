package com.adventnet.me.opmanager.aiops.forecastalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.StartupSettings;
import com.adventnet.me.itom.framework.concurrent.ITOMScheduledThreadPoolExecutor;
import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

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
		sql("DELETE FROM FORECAST_RULE WHERE RULE_NAME LIKE 'fat-%'", "DELETE FROM GRAPHDETAILS WHERE GRAPHNAME = 'fat-disk-graph'");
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
}
