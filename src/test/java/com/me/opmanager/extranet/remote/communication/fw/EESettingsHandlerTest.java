/*
 * Writes a properties file holding an invalid escape, points ee.settings.file at it, pushes one
 * central setting and checks that the file's bytes are unchanged.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Test;

/** Settings pushed by the central server never erase a stored settings file that cannot be read. */
public class EESettingsHandlerTest {

	@Test
	public void unreadableSettingsFileIsNotOverwritten() throws Exception {
		File file = File.createTempFile("EESettings", ".properties");
		try {
			String stored = "SeveritySettings=true\nbroken=\\uZZZZ\n";
			Files.write(file.toPath(), stored.getBytes(StandardCharsets.ISO_8859_1));
			System.setProperty("ee.settings.file", file.getPath());
			Properties central = new Properties();
			central.setProperty("UserSettings", "true");

			EESettingsHandler.getInstance().updateSettingsProps(central);

			assertEquals(stored, new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
		} finally {
			file.delete();
		}
	}
}
