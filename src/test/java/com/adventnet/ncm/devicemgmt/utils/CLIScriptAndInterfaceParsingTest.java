/*
 * Checks how NCMConfigurationUtil turns an operation name plus an optional command script into a
 * list of ExecutableRecord objects, and how CLIInterfacesInfoPopulator parses show-interfaces text
 * into attribute maps keyed by interface name. The two record tests go through the records helper,
 * which builds the input map that getRecords reads. The interface test calls the static parser
 * directly with a two-interface transcript.
 */
package com.adventnet.ncm.devicemgmt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.ncm.config.ExecutableRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CLIScriptAndInterfaceParsingTest {

	/**
	 * Puts COMMAND_KEY into the map only when script is non-null, so the no-script case reaches
	 * getRecords with an empty map and not with a null value.
	 */
	private static List records(String op, String script) throws Exception {
		HashMap input = new HashMap();
		if (script != null) {
			input.put(NCMConfigurationUtil.COMMAND_KEY, script);
		}
		return NCMConfigurationUtil.getInstance().getRecords(op, input);
	}

	@Test
	public void advancedScriptsCarryPromptTimeoutInSecondsAndSuffix() throws Exception {
		// Each command line is a tagged element. The timeout attribute is given in seconds and
		// expected back as 45 * 1000 = 45000 milliseconds. The second command has no attributes.
		List r = records("ScriptExecution", "<command prompt='[confirm]' timeout='45' suffix='y'>reload</command>\n<command>show clock</command>");
		assertEquals(2, r.size());
		ExecutableRecord reload = (ExecutableRecord) r.get(0);
		assertEquals("reload", reload.getCommand().trim());
		assertEquals("[confirm]", reload.getPrompt());
		assertEquals(45000, reload.getTimeout());
		assertEquals("y", reload.getMessageSuffix());
		assertEquals("show clock", ((ExecutableRecord) r.get(1)).getCommand().trim());
	}

	@Test
	public void plainScriptsRunEachNonBlankLineAndNothingWithoutAScript() throws Exception {
		// Line endings mix CRLF and LF, with one blank line and one padded line. The blank line is
		// dropped, which gives 2 records, and the second record is expected trimmed and without a
		// prompt.
		List r = records("ScriptExecution", "terminal length 0\r\n\r\n  show version  \n");
		assertEquals(2, r.size());
		assertEquals("show version", ((ExecutableRecord) r.get(1)).getCommand());
		assertNull(((ExecutableRecord) r.get(1)).getPrompt());
		// With no script, ScriptExecution yields no records, while CopyRunningToStartup still
		// yields its fixed command.
		assertEquals(0, records("ScriptExecution", null).size());
		assertEquals("copy running-config startup-config", ((ExecutableRecord) records("CopyRunningToStartup", null).get(0)).getCommand());
	}

	@Test
	public void showInterfacesGivesStatesAddressMaskAndSpeed() {
		Map<String, Map<String, Object>> ifs = CLIInterfacesInfoPopulator.parseShowInterfaces(
				"GigabitEthernet0/0 is up, line protocol is up \n  Internet address is 10.1.2.3/27\n  MTU 1500 bytes, BW 1000000 Kbit/sec, DLY 10 usec,\n"
				+ "Serial0/1 is administratively down, line protocol is down \n  MTU 1500 bytes, BW 1544 Kbit/sec\n");
		Map<String, Object> g = ifs.get("GigabitEthernet0/0");
		assertEquals("up", g.get("IFADMINSTATUS"));
		assertEquals("10.1.2.3", g.get("IPADDRESS"));
		assertEquals("255.255.255.224", g.get("IFNETMASK"));
		assertEquals("1000000000", g.get("IFINSPEED"));
		Map<String, Object> s = ifs.get("Serial0/1");
		// The text "administratively down" sets the admin status to down, and the line protocol
		// part sets the operational status.
		assertEquals("down", s.get("IFADMINSTATUS"));
		assertEquals("down", s.get("IFOPERSTATUS"));
		assertEquals("1544000", s.get("IFINSPEED"));
		assertNull(s.get("IPADDRESS"));
	}
}
