package com.adventnet.me.opmanager.server.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A script monitor run on this server: the script is written to the working directory, run with
 * its command line (${FileName}, ${IPAddress} replaced), its message and values read from what it
 * printed, and its file removed; a script that outlives its timeout is reported unknown (4).
 */
public class ExecuteScriptHandlerTest {

	private static File home;
	private static String rootDir;
	private static String serverHome;

	@BeforeClass
	public static void serverHome() throws Exception {
		home = Files.createTempDirectory("opmhome").toFile();
		rootDir = PureUtils.rootDir;
		serverHome = System.getProperty("server.home");
		PureUtils.rootDir = home.getAbsolutePath() + File.separator;
		System.setProperty("server.home", home.getAbsolutePath());
		NmsUtil.setParameter("CHAR_ENCODING", "UTF-8");
	}

	@AfterClass
	public static void restoreHome() {
		PureUtils.rootDir = rootDir;
		if (serverHome == null) {
			System.clearProperty("server.home");
		} else {
			System.setProperty("server.home", serverHome);
		}
	}

	private static ScriptObject script(String body, int timeout) {
		return script(body, timeout, 1);
	}

	private static ScriptObject script(String body, int timeout, int dataType) {
		return script(body, timeout, dataType, "sh ${FileName}.sh ${IPAddress}", null);
	}

	private static ScriptObject script(String body, int timeout, int dataType, String cmdLine, HRDetails login) {
		OpManagerObject device = new OpManagerObject();
		device.setName("127.0.0.1");
		device.setType("Linux");
		device.setIpAddress("127.0.0.1");
		device.setCommunity("public");
		return new ScriptObject(9, "DiskUsage", body, cmdLine, "${TempDir}", timeout, dataType, 0, device, login, null);
	}

	@Test
	public void messageAndValuesOfTheScript() throws Exception {
		ScriptResult result = new ExecuteScriptHandler().executeScriptLocally(script("echo \"Message:checked $1\"\necho Data:\necho sda 42\necho sdb 7\n", 30));
		assertEquals(0, result.getExitCode());
		assertEquals("DiskUsage:checked 127.0.0.1", result.getMessage());
		assertEquals(42L, result.getDataMap().get("sda"));
		assertEquals(7L, result.getDataMap().get("sdb"));
		assertEquals("the script file is removed", 0, new File(home, "temp").list().length);
	}

	@Test
	public void scriptOverItsTimeoutIsUnknown() throws Exception {
		ScriptResult result = new ExecuteScriptHandler().executeScriptLocally(script("sleep 5\necho Data:\necho a 1\n", 1));
		assertEquals(4, result.getExitCode());
		assertTrue(result.getMessage(), result.getMessage().startsWith("DiskUsage:"));
	}

	/** A password with a space reaches the script as one argument. */
	@Test
	public void passwordWithASpaceIsOneArgument() throws Exception {
		HRDetails login = new HRDetails();
		login.setUserName("monitor");
		login.setPassWord("open sesame");
		ScriptResult result = new ExecuteScriptHandler().executeScriptLocally(script("echo \"Message:$# $2\"\n", 30, 1, "sh ${FileName}.sh ${UserName} ${Password}", login));
		assertEquals("DiskUsage:2 open sesame", result.getMessage());
	}

	/** Where the locale writes decimals with a comma, a decimal value that the script prints with a dot keeps its value. */
	@Test
	public void decimalValueWithADot() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			ScriptResult result = new ExecuteScriptHandler().executeScriptLocally(script("echo Data:\necho cpu 12.5\n", 30, 3));
			assertEquals(12.5, (Double) result.getDataMap().get("cpu"), 0.0001);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
