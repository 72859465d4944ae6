package com.adventnet.i18n;

import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.Test;

/** The server's messages as the start reads them: the merged bundle of the built server home's lib/resources modules. */
public class I18NTest {

	@Test
	public void messagesComeFromTheServerHomesModules() {
		// as the start sets it (pom.xml, exec plugin): the built resources
		System.setProperty("server.home", new File("target/classes").getAbsolutePath());
		assertEquals("No data", I18N.getMsg("Nodata"));
		assertEquals("no.such.key", I18N.getMsg("no.such.key"));
	}
}
