package com.adventnet.me.opmanager.server.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.ncm.devicemgmt.LocalTelnetDevice;

import java.util.Properties;

import org.junit.Test;

/**
 * A script monitor over telnet (the test-side telnet device on 127.0.0.1): the executor logs in and
 * first sets the shell prompt; a device whose prompt stays its own (a router CLI, not a Unix shell)
 * never shows the new prompt, so the script is not uploaded and the result is unknown (4).
 */
public class CLIScriptExecutorTest {

	@Test
	public void deviceWithoutTheShellPromptGivesUnknown() throws Exception {
		try (LocalTelnetDevice device = new LocalTelnetDevice("cliscript-990091")) {
			Properties host = new Properties();
			host.setProperty("agentName", "127.0.0.1");
			host.setProperty("port", String.valueOf(device.port));
			host.setProperty("userName", "admin");
			host.setProperty("passWord", "cisco");
			host.setProperty("loginPrompt", "Username:");
			host.setProperty("passwordPrompt", "Password:");
			host.setProperty("prompt", "#");
			CLIScriptExecutor executor = new CLIScriptExecutor();
			executor.initialize(host, true);

			OpManagerObject server = new OpManagerObject();
			server.setName("127.0.0.1");
			server.setIpAddress("127.0.0.1");
			ScriptResult result = executor.executeScript(new ScriptObject(9, "DiskUsage", "echo Data:\necho sda 42\n", "sh ${FileName}.sh", "${TempDir}", 5, 1, 0, server, null, null));

			assertEquals(4, result.getExitCode());
			assertTrue(result.getMessage(), result.getMessage().startsWith("DiskUsage:"));
			assertEquals("PS1='OPM_SCRIPT'", device.commands.get(0));
			assertTrue(device.commands.toString(), device.commands.stream().noneMatch(c -> c.startsWith("cat>")));
		}
	}
}
