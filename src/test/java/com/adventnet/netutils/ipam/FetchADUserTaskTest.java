package com.adventnet.netutils.ipam;

import static org.junit.Assert.assertEquals;

import com.adventnet.netutils.fw.util.ADComputer;
import com.adventnet.netutils.fw.util.ADTestDirectory;
import com.adventnet.netutils.fw.util.ADUserPersistQue;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/**
 * The scheduled AD user fetch (daily, its task line) is refused in the free IPAM edition (this build has no licence); what it runs
 * otherwise, reading the users of each domain over LDAP (an in-process directory on 127.0.0.1) into
 * ADDomainUser, is run directly.
 */
public class FetchADUserTaskTest {

	private ADTestDirectory directory;

	@After
	public void cleanUp() throws Exception {
		if (directory != null) {
			directory.close();
		}
	}

	private String users() throws Exception {
		return String.join(",", TestDb.rows("SELECT USER_NAME, DISPLAY_NAME, EMAIL FROM ADDomainUser WHERE DOMAIN_ID = " + directory.domainId + " ORDER BY USER_NAME"));
	}

	@Test
	public void usersOfTheDomainAreFetched() throws Exception {
		directory = new ADTestDirectory(2);
		String lastScanTime = TestDb.rows("SELECT VALUE FROM IPAMProperty WHERE KEY = 'LAST_AD_SCAN_TIME'").get(0);

		// its task line of conf/startup.conf, run as the start runs it
		String[] line = null;
		for (String[] task : com.adventnet.mfw.StartupSettings.get("task")) {
			line = task[0].equals("FetchADUserTask") ? task : line;
		}
		assertEquals("com.adventnet.netutils.ipam.FetchADUserTask", line[2]);
		((com.adventnet.taskengine.Task) Class.forName(line[2]).getDeclaredConstructor().newInstance()).executeTask(new com.adventnet.taskengine.TaskContext(-1L, null, null));
		assertEquals("", users());
		assertEquals(lastScanTime, TestDb.rows("SELECT VALUE FROM IPAMProperty WHERE KEY = 'LAST_AD_SCAN_TIME'").get(0));

		// a second fetch updates the users stored by the first
		new ADComputer().getADUserInfo();
		new ADComputer().getADUserInfo();
		while (ADUserPersistQue.getInstance().getQueSize() > 0) {
			Thread.sleep(100);
		}
		assertEquals("admin|null|null,alice|Alice A|alice@corp.local", users());
	}
}
