package com.adventnet.me.itom.framework.supportanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testsupport.TestDb.sql;

import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import testsupport.TestConf;

/**
 * A health-check query runs only when it is a plain select inside the installation and away from the secret tables;
 * its rows go to a '^'-separated file.
 */
public class QueryAndWriteToFileTaskTest {

	private final File dir = new File(SupportAnalysisTool.root_Dir, "t3health");

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		sql("DELETE FROM MsgContent WHERE MSG_NAME = 't3-health'");
	}

	@Before
	public void databaseSettings() throws Exception {
		TestConf.putDatabaseParams();
	}

	@Test
	public void writesSelectResultsAndRefusesUnsafeQueries() throws Exception {
		dir.mkdirs();
		sql("INSERT INTO MsgContent (MSG_NAME, MSG_STATUS) VALUES ('t3-health', true)");
		File ok = new File(dir, "msgs.csv");
		new QueryAndWriteToFileTask("select MSG_NAME, MSG_STATUS from MsgContent where MSG_NAME = 't3-health'", ok.getPath()).run();
		assertEquals("msg_name^msg_status\nt3-health^t\n", Files.readString(ok.toPath()));

		File write = new File(dir, "write.csv");
		new QueryAndWriteToFileTask("select 1; delete from MsgContent", write.getPath()).run();
		File secret = new File(dir, "secret.csv");
		new QueryAndWriteToFileTask("select * from ApiKeyDetails", secret.getPath()).run();
		File outside = new File(dir, "../../t3outside.csv");
		new QueryAndWriteToFileTask("select 1", outside.getPath()).run();
		assertFalse(write.exists() || secret.exists() || outside.exists());
	}
}
