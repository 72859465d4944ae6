package com.adventnet.me.opmanager.operations.util;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;

/**
 * The firewall module's upgrade sets the flags of the builds newer than the one upgraded from, disables FTP import
 * schedules when coming from before their removal, and asks for the SQL to be regenerated after the install.
 */
public class FwaMigrationHandlerTest {

	private static final String FLAGS = "CONF_NAME IN ('StandardRptRepopulation', 'StandardRptUpgrade', 'JasperReportRemoval', 'RuleMgmtConsReportCountUpdate', 'DropSqlFunction', 'isUpdateRiskyRulesColumns', 'regenerateSQL')";

	/** The previous build's About.properties, read from the patch folder under the working directory. */
	private static final File PATCH = new File("Patch");

	private static final boolean PATCH_WAS_THERE = PATCH.exists();

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM SystemConfigurations WHERE " + FLAGS, "DELETE FROM ImportedLogs WHERE ID IN (9971, 9972)");
		File about = new File(PATCH, "t3b/BE/html/About.properties");
		about.delete();
		for (File d = about.getParentFile(); d != null && !d.equals(PATCH_WAS_THERE ? PATCH : PATCH.getParentFile()); d = d.getParentFile()) {
			d.delete();
		}
	}

	private static Properties patch() {
		Properties p = new Properties();
		p.setProperty("patchversion", "t3b");
		return p;
	}

	@Test
	public void upgradeFlagsAndFtpSchedules() throws Exception {
		cleanUp();
		sql("INSERT INTO ImportedLogs (ID, PROTOCOL, STATUS, TIME_INTERVAL) VALUES (9971, 'FTP', 1, 60), (9972, 'SFTP', 1, 60)");
		File about = new File(PATCH, "t3b/BE/html/About.properties");
		about.getParentFile().mkdirs();
		Files.writeString(about.toPath(), "BUILD_NUMBER=128400\n");
		FwaMigrationHandler.getInstance().installChanges(patch());
		assertEquals(List.of("DropSqlFunction|true"), rows("SELECT CONF_NAME, CONF_VALUE FROM SystemConfigurations WHERE " + FLAGS + " ORDER BY CONF_NAME"));
		assertEquals(List.of("9971|1023|0", "9972|1|60"), rows("SELECT ID, STATUS, TIME_INTERVAL FROM ImportedLogs WHERE ID IN (9971, 9972) ORDER BY ID"));

		// from a build before all of them (no About.properties: build 0) every flag is set
		cleanUp();
		FwaMigrationHandler.getInstance().installChanges(patch());
		assertEquals(List.of("DropSqlFunction", "JasperReportRemoval", "RuleMgmtConsReportCountUpdate", "StandardRptRepopulation", "StandardRptUpgrade", "isUpdateRiskyRulesColumns"),
				rows("SELECT CONF_NAME FROM SystemConfigurations WHERE " + FLAGS + " ORDER BY CONF_NAME COLLATE \"C\""));
		FwaMigrationHandler.getInstance().postInstallChanges(patch(), false);
		assertEquals(List.of("true"), rows("SELECT CONF_VALUE FROM SystemConfigurations WHERE CONF_NAME = 'regenerateSQL'"));
	}
}
