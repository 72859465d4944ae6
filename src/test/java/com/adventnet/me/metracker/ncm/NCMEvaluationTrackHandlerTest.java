/*
 * Writes the creator and tracking properties through TestConf and inserts two config-module
 * resources with sf5- names. It then checks that the handler's JSON joins both ids with the
 * table's row count. The count is read after the inserts rather than taken as two, because other
 * resources may already exist.
 */
package com.adventnet.me.metracker.ncm;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The config-module evaluator JSON carries the creator id of conf/ZohoCreator.properties, the DID of
 * conf/METracking/METracking.properties and the number of config-module devices.
 */
public class NCMEvaluationTrackHandlerTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		sql("DELETE FROM NCMResource WHERE RESOURCENAME LIKE 'sf5-%'");
	}

	@Test
	public void describesTheEvaluator() throws Exception {
		// Clears leftovers of an earlier failed run first, so they cannot change the count.
		cleanUp();
		TestConf.put("ZohoCreator.properties", "ID=sf5-creator-77\n");
		TestConf.put("METracking/METracking.properties", "DID=sf5-did-42\n");
		sql("INSERT INTO NCMResource (RESOURCENAME, ADDRESS) VALUES ('sf5-r1', '127.0.0.1'), ('sf5-r2', '127.0.0.2')");
		String count = rows("SELECT COUNT(*) FROM NCMResource").get(0);

		JSONObject json = new NCMEvaluationTrackHandler().getEvaluatorInfoJSON();
		assertEquals("sf5-creator-77|sf5-did-42|" + count, json.getString("metrID") + "|" + json.getString("DID") + "|" + json.getString("DeviceCount"));
	}
}
