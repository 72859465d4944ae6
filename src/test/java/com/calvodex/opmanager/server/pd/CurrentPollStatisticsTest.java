package com.calvodex.opmanager.server.pd;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfile;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfileUtil;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

/**
 * While an alarm profile exists, each poll's last values are kept per instance (for the profiles' criteria), a poll of
 * an unsupported protocol is not, and a removed poll's values go.
 */
public class CurrentPollStatisticsTest {

	static {
		// as the start sets it (conf/startup.conf): the Crimson jar on the class path would answer otherwise
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	@After
	public void cleanUp() throws Exception {
		AlarmProfileUtil.alarmProfiles.remove(8801L);
		sql("DELETE FROM CurrentPollStatistics WHERE POLLID IN (8801, 8802)",
				"DELETE FROM PolledData WHERE ID IN (8801, 8802)", "DELETE FROM ManagedObject WHERE MOID = 8801");
		// the statistics worker waits on its queue for good: let it end with the test
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().contains("LastPolledValueUpdateThread")) {
					t.interrupt();
				}
			}
		}
	}

	private static List<String> waitForRows(String query, int count) throws Exception {
		List<String> r = rows(query);
		for (int i = 0; i < 50 && r.size() != count; i++) {
			Thread.sleep(100);
			r = rows(query);
		}
		return r;
	}

	private static PolledData pd(long id, String name, String protocol) {
		PolledData pd = new PolledData();
		pd.setId(id);
		pd.setName(name);
		pd.setAgent("t3-cps-dev");
		pd.setProtocol(protocol);
		return pd;
	}

	@Test
	public void keepsLastValuesWhileProfilesNeedThem() throws Exception {
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new RelationalAPI();
		}
		sql("INSERT INTO ManagedObject (MOID, NAME) VALUES (8801, 't3-cps-dev')",
				"INSERT INTO PolledData (ID, NAME, AGENT, POLICYNAME, PROTOCOL) VALUES (8801, 'DiskUtilization', 't3-cps-dev', 'Disk', 'SNMP'),"
						+ " (8802, 'HwFan', 't3-cps-dev', 'Fan', 'HWMON')");
		// a profile as the alarm-profile start loads it (loading from the AlarmProfile table fails)
		AlarmProfile profile = new AlarmProfile();
		profile.setProfileID(8801L);
		profile.setProfileName("t3-cps-profile");
		AlarmProfileUtil.alarmProfiles.put(8801L, profile);
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("C:", "42.5");
		values.put("D:", 10);
		CurrentPollStatistics stats = CurrentPollStatistics.getInstance();

		stats.dumpPD(pd(8802, "HwFan", "HWMON"), values);
		stats.dumpPD(pd(8801, "DiskUtilization", "SNMP"), values);
		assertEquals(List.of("8801|C:|42.5|DiskUtilization|Disk", "8801|D:|10|DiskUtilization|Disk"),
				waitForRows("SELECT MOID, INSTANCE, VAL, NAME, POLICYNAME FROM CurrentPollStatistics WHERE POLLID IN (8801, 8802) ORDER BY POLLID, INSTANCE", 2));

		stats.removePD(8801);
		assertEquals(List.of(), waitForRows("SELECT INSTANCE FROM CurrentPollStatistics WHERE POLLID = 8801", 0));
	}
}
