/*
 * Starts the NMS service with NmsUtil.leeEnabled forced to true. It then adds an SNMP GET of
 * sysUpTime.0 against a LocalSnmpd agent and waits until a value for the poll's id appears in the
 * day's raw data table. The scheduler's pools need conf/threads.conf, so the test copies the
 * bundled file into place when it is missing and later deletes only what it created. The flag, the
 * poll, the service and the agent are restored or stopped in the finally block.
 */
package com.adventnet.nms.poll;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import org.junit.Test;

/**
 * With the two-stage (LEE) scheduler, the fetcher takes the due polls from the database and the
 * executor runs them on the data-poll threads: a poll of the agent (snmpd on 127.0.0.1) is
 * collected and stored.
 */
public class PollNameSchedulerForLEETest {

	/**
	 * Returns the first VAL stored for the poll in the table for the current time, or null; an
	 * SQLException also gives null, so the caller's loop keeps waiting.
	 */
	private static Double storedValue(long pollId) throws Exception {
		String table = StoreData.getTableName(System.currentTimeMillis());
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT VAL FROM " + table + " WHERE POLLID = ?")) {
			ps.setLong(1, pollId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getDouble(1) : null;
			}
		} catch (java.sql.SQLException e) {
			return null;
		}
	}

	@Test
	public void dueSnmpPollIsFetchedRunAndStored() throws Exception {
		// the thread counts of the scheduler's pools: the shipped conf/threads.conf, put in the server home of this run
		File threads = new File(OpmCommonUtil.THREADS_CONF);
		// Recorded up front, so the finally block removes the file and directory only if this test
		// created them.
		boolean hadThreads = threads.exists();
		boolean hadConfDir = threads.getParentFile().exists();
		if (!hadThreads) {
			threads.getParentFile().mkdirs();
			// Runs only when the file is absent, since Files.copy fails on an existing target.
			try (java.io.InputStream in = OpmCommonUtil.class.getResourceAsStream("/conf/threads.conf")) {
				Files.copy(in, threads.toPath());
			}
		}
		// Saved so the finally block can restore the global flag for the tests that follow.
		boolean lee = NmsUtil.leeEnabled;
		LocalSnmpd agent = LocalSnmpd.start();
		NmsService service = new NmsService();
		PollAPI api = null;
		PolledData pd = new PolledData();
		try {
			service.create(null);
			// as LEE_ENABLED=true in conf/serverparameters.conf sets it
			NmsUtil.leeEnabled = true;
			service.start();
			api = (PollAPI) NmsUtil.getAPI("PollAPI");
			Properties p = new Properties();
			p.setProperty("port", String.valueOf(agent.port));
			p.setProperty("community", "public");
			pd.setProperties(p);
			pd.setName("LEETest-sysUpTime");
			pd.setAgent("127.0.0.1");
			pd.setOid(".1.3.6.1.2.1.1.3.0");
			pd.setProtocol("SNMP");
			pd.setPeriod(300);
			// Removes a poll left under the same key by an earlier run, so addPoll starts from
			// none.
			PolledData old = api.getPolledData(pd.getKey());
			if (old != null) {
				api.removePoll(old, true);
			}
			assertTrue(api.addPoll(pd));
			// The id is read from the stored copy because the raw data rows are keyed by POLLID.
			long id = api.getPolledData(pd.getKey()).getId();
			Double value = null;
			// Checks every 500 ms, at most 60 times, so up to 30 s for a fetch, run and store
			// cycle.
			for (int i = 0; i < 60 && value == null; i++) {
				Thread.sleep(500);
				value = storedValue(id);
			}
			assertNotNull("no value stored for the poll", value);
			assertTrue(value > 0);
		} finally {
			// api stays null if the service failed before the lookup, and then there is no poll to
			// remove.
			PolledData stored = api == null ? null : api.getPolledData(pd.getKey());
			if (stored != null) {
				api.removePoll(stored, true);
			}
			service.stop();
			service.destroy();
			agent.stop();
			NmsUtil.leeEnabled = lee;
			if (!hadThreads) {
				threads.delete();
			}
			// Deleted only if created here; File.delete does not remove a directory that still
			// holds files.
			if (!hadConfDir) {
				threads.getParentFile().delete();
			}
		}
	}
}
