/*
 * Checks how a ConfigResult is built from a ConfigResultData. The status carries over unchanged,
 * and each attribute's command result is wrapped as a CmdResult keyed by attribute in insertion
 * order. A list of command results becomes a list of CmdResults numbered by their position.
 */
package com.adventnet.wifi.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

import com.adventnet.wifi.mediation.config.ConfigCommandResult;
import com.adventnet.wifi.mediation.config.ConfigResultData;

public class ConfigResultTest {

	@Test
	public void wrapsEachAttributeResultAndNumbersTheResultsOfAList() {
		ConfigResultData data = new ConfigResultData(false, ConfigResult.PARTIAL_SUCCESS);
		data.getAttributeResults().put("ssid", new ConfigCommandResult("ssid lab", ConfigResult.SUCCESS));
		data.getAttributeResults().put("vlan", Arrays.asList(new ConfigCommandResult("vlan 10", ConfigResult.SUCCESS),
				new ConfigCommandResult("vlan 20", ConfigResult.FAILURE)));
		// A null value is expected to be dropped, so only ssid and vlan remain as keys.
		data.getAttributeResults().put("acl", null);
		ConfigResult result = new ConfigResult(data);

		assertEquals(ConfigResult.PARTIAL_SUCCESS, result.getStatus());
		LinkedHashMap byAttribute = result.getAttributeResult();
		assertEquals(Arrays.asList("ssid", "vlan"), Arrays.asList(byAttribute.keySet().toArray()));
		assertTrue(((CmdResult) byAttribute.get("ssid")).isConfigured());
		List vlan = (List) byAttribute.get("vlan");
		// The index follows the position in the list: vlan 20 is the second entry, so its index is
		// 1.
		assertEquals(1, ((CmdResult) vlan.get(1)).getIndex());
		assertFalse(((CmdResult) vlan.get(1)).isConfigured());
		assertEquals("vlan 20", ((CmdResult) vlan.get(1)).getCommand());
		// Three entries: one for ssid plus the two vlan commands; the null acl adds none.
		assertEquals(3, result.getResultList().size());
		assertEquals(0, result.getFailedResults().length);
	}
}
