package com.adventnet.me.opmanager.aiops.recommendation.implementations;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.aiops.forecastalert.ForecastRule;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationTemplate;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

/**
 * The space to add to a filling disk is its daily growth (free space over the days left) times the
 * rule's rearm days; a device of unknown capacity gets the backup text, as does the impact of a
 * device with no applications or services.
 */
public class DiskUtilizationRecommendationTest {

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM OpManagerObject WHERE NAME IN ('dur-disk-host', 'dur-unknown-host')");
		}
	}

	private static Row alert(String device) {
		Row alert = new Row("FORECAST_ALERT");
		alert.set("MONAME", device);
		return alert;
	}

	@Test
	public void extraSpaceForTheRearmPeriod() throws Exception {
		tearDown();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO OpManagerObject (NAME, HARDDISKSIZE) VALUES ('dur-disk-host', '500')");
		}
		RecommendationTemplate template = new RecommendationTemplate();
		template.setRecommendationMessage("Add $NUM $UNITS");
		template.setRecommedationMessageBackup("Free some space");
		template.setImpactMessageBackup("Services may stop");
		ForecastRule rule = new ForecastRule();
		rule.setRearm(7);
		DiskUtilizationRecommendation recommendation = DiskUtilizationRecommendation.getInstance();

		// 80% of 500 used: 100 free, filled in 20 days, 5 a day, 35 over 7 days
		assertEquals("Add 35 GB", recommendation.getRecommendation(alert("dur-disk-host"), rule, template, 20, 80, 1, "SNMP", "Disk").getMessage());
		assertEquals("Free some space", recommendation.getRecommendation(alert("dur-unknown-host"), rule, template, 20, 80, 1, "SNMP", "Disk").getMessage());
		assertEquals("Services may stop", recommendation.getImpact(alert("dur-disk-host"), rule, template, 1, "SNMP", "Disk").getMessage());
	}
}
