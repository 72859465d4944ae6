package com.adventnet.netutils.ipam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.util.NmsUtil;
import java.io.InputStream;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;
import testsupport.TestConf;
import testsupport.TestDb;

/**
 * A subnet of address management gets its usage monitor (poll IPAMAvailabilityMonitor of agent ipam_&lt;subnet&gt;,
 * protocol IPAM) when the poller starts its subnet-usage provider; the poller started by its service collects it through the subnet-usage provider, which stores the
 * subnet's address usage (IPAMSummary IPUSAGE) as instance SubnetUsage in the raw data table of the day. The monitor
 * is added before the poll scheduler starts, which it notifies without a warning.
 */
public class SubnetUsageProviderTest {

	private static final long NETID = 990731L;

	@Test
	public void subnetUsageIsPolledAndStored() throws Exception {
		NmsService service = new NmsService();
		PollAPI api = null;
		String key = "IPAMAvailabilityMonitor\tipam_10.77.31.0\tIPAM_" + NETID;
		List<String> warnings = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord r) {
				warnings.add(r.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger logger = Logger.getLogger(SubnetUsageProvider.class.getName());
		logger.addHandler(handler);
		try {
			TestDb.sql("INSERT INTO SubNetwork (NETID, NETWORKADDRESS, SUBNETMASKADDRESS, STATUS) VALUES (" + NETID + ", '10.77.31.0', '255.255.255.0', 2)",
					"INSERT INTO IPAMSummary (NETID, TOTAL, USED, AVAILABLE, IPUSAGE) VALUES (" + NETID + ", 254, 96, 158, 37.8)");
			try (InputStream in = getClass().getResourceAsStream("/conf/polling.conf")) {
				TestConf.put("polling.conf", new String(in.readAllBytes()));
			}
			service.create(null);
			service.start();
			assertEquals(List.of(), warnings);
			api = (PollAPI) NmsUtil.getAPI("PollAPI");
			PolledData pd = api.getPolledData(key);
			assertNotNull("no usage monitor added", pd);
			assertEquals(60 * 60 * 24, pd.getPeriod());

			Calendar c = Calendar.getInstance();
			String table = "STATSDATA" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.YEAR);
			List<String> stored = List.of();
			for (int i = 0; i < 60 && stored.isEmpty(); i++) {
				Thread.sleep(500);
				try {
					stored = TestDb.rows("SELECT INSTANCE, VAL FROM " + table + " WHERE POLLID = " + pd.getId());
				} catch (java.sql.SQLException e) {
					// the table of the day is made on the first store
				}
			}
			assertEquals(List.of("SubnetUsage|37.8"), stored);
		} finally {
			logger.removeHandler(handler);
			PolledData stored = api == null ? null : api.getPolledData(key);
			if (stored != null) {
				api.removePoll(stored, true);
			}
			service.stop();
			service.destroy();
			TestConf.removeAll();
			TestDb.sql("DELETE FROM SubNetwork WHERE NETID = " + NETID);
		}
	}
}
