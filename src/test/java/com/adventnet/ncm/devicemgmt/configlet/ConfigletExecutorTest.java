package com.adventnet.ncm.devicemgmt.configlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.config.ExecutableRecord;
import com.adventnet.ncm.config.ExecutableTarget;
import com.adventnet.ncm.devicemgmt.LocalTelnetDevice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * The per-device API of a configlet script: each command (alone or from a JSON array) runs on the
 * device over its CLI and gives the device's reply; every run is kept under its sequence number.
 */
public class ConfigletExecutorTest {

	@Test
	public void commandsRunOnTheDeviceAndAreKeptInSequence() throws Exception {
		try (LocalTelnetDevice device = new LocalTelnetDevice("configlet-r1")) {
			HashMap input = new HashMap();
			ExecutableTarget target = new ExecutableTarget(device.resourceId, input);
			ExecutableRecord record = new ExecutableRecord("{UserInput:CommandToExecute}", "{UserInput:EnablePrompt}");
			target.addExecutableRecord(record);
			ConfigletExecutor exec = new ConfigletExecutor(device.resourceId, target, input, record, "#", "configlet-r1");
			assertTrue(exec.execute("show clock").contains("ok: show clock"));
			List<String> replies = exec.executeBulk("[\"show vlan\", \"show arp\"]");
			assertEquals(2, replies.size());
			assertTrue(replies.get(1).contains("ok: show arp"));
			assertEquals(Arrays.asList("show clock", "show vlan", "show arp"), device.commands);
			assertEquals(Arrays.asList(0, 1, 2), exec.getMainExeSeqList());
			assertEquals("127.0.0.1", exec.ip());
		}
	}
}
