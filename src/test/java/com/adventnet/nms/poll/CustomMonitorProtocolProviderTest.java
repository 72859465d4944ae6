package com.adventnet.nms.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.discovery.customdiscovery.DeviceDiscoveryInterface;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;
import org.junit.Test;

/**
 * A monitor of a custom-template device is polled through the collector its template names and
 * the value is stored; an error answer or a disabled custom protocol stores nothing.
 */
public class CustomMonitorProtocolProviderTest {

	/** Stands in for the custom device: answers a temperature, an error for any other monitor. */
	public static class Appliance implements DeviceDiscoveryInterface {
		public Properties collectData(PolledData pd) {
			Properties p = new Properties();
			if ("temperature".equals(pd.getName())) {
				p.setProperty("value", "42");
			} else if ("fan".equals(pd.getName())) {
				p.setProperty("value", "spinning");
			} else {
				p.setProperty("errorMsg", "no such sensor");
			}
			return p;
		}
	}

	private static Double stored(long pollId) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT VAL FROM " + StoreData.getTableName(System.currentTimeMillis()) + " WHERE POLLID = ?")) {
			ps.setLong(1, pollId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getDouble(1) : null;
			}
		} catch (java.sql.SQLException e) {
			return null;
		}
	}

	private static PolledData monitor(long id, String name) {
		PolledData pd = new PolledData();
		pd.setId(id);
		pd.setName(name);
		pd.setAgent("cmp-test-dev");
		pd.setProtocol("Custom_Protocol");
		pd.setNumericType(1);
		return pd;
	}

	private static void collect(PolledData pd) {
		Vector v = new Vector();
		v.add(pd);
		new CustomMonitorProtocolProvider().collectData(v);
	}

	@Test
	public void customDeviceMonitorIsCollectedAndStored() throws Exception {
		// the JDK's parser, as conf/startup.conf sets it for the program
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		File templates = new File(FileConstants.CONF_DIR + "customdiscovery" + File.separator + "CustomDeviceTemplates.xml");
		File confDir = new File(FileConstants.CONF_DIR);
		boolean hadConf = confDir.exists();
		boolean hadTemplates = templates.exists();
		if (!hadTemplates) {
			templates.getParentFile().mkdirs();
			Files.writeString(templates.toPath(), "<templates><template type=\"TestAppliance\" class=\"" + Appliance.class.getName() + "\"/></templates>");
		}
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		RelationalAPI db = RelationalAPI.getInstance();
		db.execute("DELETE FROM ManagedObject WHERE NAME = 'cmp-test-dev'");
		db.execute("INSERT INTO ManagedObject (MOID, NAME, TYPE) VALUES (97771, 'cmp-test-dev', 'TestAppliance')");
		String enabled = NmsUtil.getParameter("ADD_CUSTOM_SERVER");
		boolean direct = PollMgr.isCustomMonitorPoll;
		PollMgr.isCustomMonitorPoll = true;
		try {
			if (hadTemplates) {
				return; // real templates are there; their content is not this test's
			}
			NmsUtil.setParameter("ADD_CUSTOM_SERVER", "true");
			collect(monitor(97772, "temperature"));
			assertEquals(Double.valueOf(42), stored(97772));
			collect(monitor(97773, "humidity"));
			assertNull(stored(97773));
			// a value that is no number fails only its own monitor, not the rest of the batch
			Vector batch = new Vector();
			batch.add(monitor(97775, "fan"));
			batch.add(monitor(97776, "temperature"));
			new CustomMonitorProtocolProvider().collectData(batch);
			assertEquals(Double.valueOf(42), stored(97776));

			NmsUtil.setParameter("ADD_CUSTOM_SERVER", "false");
			collect(monitor(97774, "temperature"));
			assertNull(stored(97774));
		} finally {
			PollMgr.isCustomMonitorPoll = direct;
			NmsUtil.setParameter("ADD_CUSTOM_SERVER", enabled);
			db.execute("DELETE FROM ManagedObject WHERE NAME = 'cmp-test-dev'");
			try (Connection c = db.getConnection(); PreparedStatement ps = c.prepareStatement("DELETE FROM " + StoreData.getTableName(System.currentTimeMillis()) + " WHERE POLLID BETWEEN 97772 AND 97776")) {
				ps.executeUpdate();
			} catch (java.sql.SQLException e) {
				// no table of the day: nothing was stored
			}
			if (!hadTemplates) {
				templates.delete();
				templates.getParentFile().delete();
			}
			if (!hadConf) {
				confDir.delete();
			}
		}
	}
}
