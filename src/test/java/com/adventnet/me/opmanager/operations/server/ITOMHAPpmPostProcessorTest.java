/*
 * Checks that the HA post-processor's install returns 1 both without and with the
 * isMickeyHAEnabled system property, and that it adds rows to FOSParams only in the second case:
 * one row for each node's update flag, written after a seed row whose ID marks where this run's
 * rows begin.
 */
package com.adventnet.me.opmanager.operations.server;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;

/**
 * The HA step after an upgrade: once the platform's HA step succeeds, FOSParams asks both nodes to take the new
 * settings; without HA nothing is written.
 */
public class ITOMHAPpmPostProcessorTest {

	/**
	 * Snapshot taken when the test instance is created; cleanUp restores it so isMickeyHAEnabled
	 * does not carry over into later tests.
	 */
	private final Properties before = (Properties) System.getProperties().clone();

	private long seed;

	@After
	public void cleanUp() throws Exception {
		System.setProperties(before);
		// seed stays 0 if the test fails before reading it, and then nothing is deleted.
		if (seed > 0) {
			sql("DELETE FROM FOSParams WHERE ID >= " + seed);
		}
	}

	@Test
	public void haUpgradeAsksBothNodesToTakeTheSettings() throws Exception {
		// The seed is one past the current maximum ID, or 990701 on an empty table, so only rows
		// added by the step have an ID above it.
		seed = Long.parseLong(rows("SELECT COALESCE(MAX(ID), 990700) + 1 FROM FOSParams").get(0));
		sql("INSERT INTO FOSParams VALUES (" + seed + ", 'sf6-seed', 'x')");
		String added = "SELECT PARAM_NAME, PARAM_VALUE FROM FOSParams WHERE ID > " + seed + " ORDER BY ID";

		assertEquals(1, new ITOMHAPpmPostProcessor().install(new Properties()));
		assertEquals(List.of(), rows(added));

		System.setProperty("isMickeyHAEnabled", "true");
		assertEquals(1, new ITOMHAPpmPostProcessor().install(new Properties()));
		assertEquals(List.of("CONF_UPDATE_IN_PRIMARY|true", "CONF_UPDATE_IN_SECONDARY|true"), rows(added));
	}
}
