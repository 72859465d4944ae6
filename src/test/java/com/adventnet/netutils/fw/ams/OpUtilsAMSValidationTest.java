package com.adventnet.netutils.fw.ams;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.io.File;

import org.junit.Test;

/**
 * The AMS check passes only while no plug-in settings file (conf/Plugin.properties of the working folder) is there.
 */
public class OpUtilsAMSValidationTest {

	@Test
	public void pluginSettingsFileFailsTheCheck() throws Exception {
		File conf = new File("conf");
		File plugin = new File(conf, "Plugin.properties");
		assumeFalse(plugin.exists());
		boolean madeDir = !conf.exists() && conf.mkdirs();
		try {
			assertTrue(new OpUtilsAMSValidation().validateAMS());
			assertTrue(plugin.createNewFile());
			assertFalse(new OpUtilsAMSValidation().validateAMS());
		} finally {
			plugin.delete();
			if (madeDir) {
				conf.delete();
			}
		}
	}
}
