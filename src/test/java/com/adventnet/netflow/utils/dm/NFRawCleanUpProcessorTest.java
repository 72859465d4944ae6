/*
 * Runs NFRawCleanUpProcessor through a DMProcessor built from a generated data-management file.
 * The test then checks that a raw table whose data ended 30 days ago is dropped together with its
 * RawMetaTable row, while a table ending now stays. The file is read through a URLClassLoader over
 * a temp directory, installed as the thread's context loader only while the processor is
 * constructed.
 */
package com.adventnet.netflow.utils.dm;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.la.util.dm.DMProcessor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/**
 * The raw clean-up of data management drops the raw flow tables whose data ended before the
 * retention window, with their meta rows, and keeps the recent ones.
 */
public class NFRawCleanUpProcessorTest {

	/**
	 * Builds the two Sql elements for one more meta table: a select of its table names and end
	 * indexes where END_INDEX is not -1, and a delete of the row whose name the processor puts in
	 * place of $#dropTblName#.
	 */
	private static String family(String meta) {
		return "<Sql><![CDATA[select LOOKUP_TABLENAME, END_INDEX from " + meta + " where END_INDEX != -1]]></Sql>"
				+ "<Sql><![CDATA[delete from " + meta + " where LOOKUP_TABLENAME = '$#dropTblName#']]></Sql>";
	}

	/**
	 * Returns the first column of the first row; the queries passed in are COUNT(*), which yield
	 * exactly one row.
	 */
	private static int count(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void expiredRawTablesAreDropped() throws Exception {
		System.setProperty("dbType", "postgres");
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		StringBuilder xml = new StringBuilder("<DataManagement><TaskGroup><Configuration name=\"rawclean\" tx=\"task\"/>"
				+ "<Task name=\"RawCleanup\" classname=\"com.adventnet.netflow.la.util.dm.DMTask\" type=\"once\" interval=\"1\" intervalUnit=\"SEC\">"
				+ "<Process name=\"rawclean\" handler=\"com.adventnet.netflow.utils.dm.NFRawCleanUpProcessor\">"
				+ "<Sql><![CDATA[select LOOKUP_TABLENAME, END_INDEX from RawMetaTable where END_INDEX != -1 and LOOKUP_TABLENAME like 'nfr_test_%']]></Sql>"
				+ "<Sql><![CDATA[DROP TABLE IF EXISTS $#dropTblName#]]></Sql>"
				+ "<Sql><![CDATA[delete from RawMetaTable where LOOKUP_TABLENAME = '$#dropTblName#']]></Sql>");
		for (String meta : new String[] {"MEDIANET_MetaTable", "APPFLOW_MetaTable", "ArtFlow_MetaTable", "QoSFlow_MetaTable", "QoSDrop_MetaTable", "UrlFlow_MetaTable", "WLCFlow_MetaTable"}) {
			xml.append(family(meta));
		}
		xml.append("</Process></Task></TaskGroup></DataManagement>");
		Path dir = Files.createTempDirectory("rawclean");
		Files.writeString(dir.resolve("DataManagement_RawClean.xml"), xml.toString());

		long now = System.currentTimeMillis();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS nfr_test_old");
			st.execute("DROP TABLE IF EXISTS nfr_test_new");
			st.execute("CREATE TABLE nfr_test_old (X INTEGER)");
			st.execute("CREATE TABLE nfr_test_new (X INTEGER)");
			st.execute("DELETE FROM RawMetaTable WHERE LOOKUP_TABLENAME LIKE 'nfr_test_%'");
			// nfr_test_old spans from 31 to 30 days before now (86400000 ms per day) and
			// nfr_test_new spans the last minute, so only the old one is expected to fall outside
			// the retention window.
			st.execute("INSERT INTO RawMetaTable (LOOKUP_TABLENAME, DEVICE_ID, START_INDEX, END_INDEX) VALUES ('nfr_test_old', 1, "
					+ (now - 31 * 86400000L) + ", " + (now - 30 * 86400000L) + "), ('nfr_test_new', 1, " + (now - 60000) + ", " + now + ")");

			ClassLoader saved = Thread.currentThread().getContextClassLoader();
			System.setProperty("threadLoader", "true");
			// The temp directory is added through the context loader so
			// DataManagement_RawClean.xml resolves as a resource during construction; the loader
			// and threadLoader are restored in finally even if construction throws.
			Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toUri().toURL()}, saved));
			DMProcessor dm;
			try {
				dm = new DMProcessor("DataManagement_RawClean.xml");
			} finally {
				Thread.currentThread().setContextClassLoader(saved);
				System.clearProperty("threadLoader");
			}
			try {
				String oldTable = "SELECT COUNT(*) FROM information_schema.tables WHERE table_name = 'nfr_test_old'";
				// Waits for the scheduled task with up to 50 checks 200 ms apart, about ten
				// seconds, and stops as soon as the old table is gone.
				for (int i = 0; i < 50 && count(st, oldTable) > 0; i++) {
					Thread.sleep(200);
				}
				assertEquals(0, count(st, oldTable));
				assertEquals(1, count(st, "SELECT COUNT(*) FROM information_schema.tables WHERE table_name = 'nfr_test_new'"));
				assertEquals(0, count(st, "SELECT COUNT(*) FROM RawMetaTable WHERE LOOKUP_TABLENAME = 'nfr_test_old'"));
				assertEquals(1, count(st, "SELECT COUNT(*) FROM RawMetaTable WHERE LOOKUP_TABLENAME = 'nfr_test_new'"));
			} finally {
				dm.shutdown();
				st.execute("DROP TABLE IF EXISTS nfr_test_new");
				st.execute("DELETE FROM RawMetaTable WHERE LOOKUP_TABLENAME LIKE 'nfr_test_%'");
			}
		}
	}
}
