package com.adventnet.nms.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/** A discovered address becomes a network element with its IP interface, in the address's /24 network. */
public class PersistenceUtilTest {

	/**
	 * COUNT(*) always yields exactly one row, so rs.next() is called without checking its result.
	 */
	private static long count(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	public void addressIsAddedOnceAsElementInterfaceAndNetwork() throws Exception {
		String ip = "127.0.0.1";
		RelationalAPI api = RelationalAPI.getInstance();
		// the personality stand-in reads conf/schema.sql only from this call on
		PersonalityConfigurationUtil.getPersonalitiesDominatedBy("NCMDevices");
		// ON CONFLICT DO NOTHING lets repeated runs insert the two severities without failing when
		// they already exist.
		api.execute("INSERT INTO SeverityNode VALUES ('Clear', 0), ('Critical', 5) ON CONFLICT DO NOTHING");
		api.execute("DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT RESOURCEID FROM NEInterface WHERE INTERFACENAME = '" + ip + "')"
				+ " OR RESOURCEID IN (SELECT NETWORKELEMENTID FROM NEComponent c JOIN NEInterface i ON c.RESOURCEID = i.RESOURCEID WHERE i.INTERFACENAME = '" + ip + "')"
				+ " OR RESOURCEID IN (SELECT RESOURCEID FROM Network WHERE NETWORKNAME = '127.0.0.0')");
		assertNull(PersistenceUtil.getDiscoveredDO(ip));

		DataObject added = PersistenceUtil.addNetworkElement(ip);
		Long neId = (Long) added.getFirstValue("NetworkElement", "RESOURCEID");
		assertEquals("Unknown", added.getFirstValue("NCMDevices", "DISPLAYTYPE"));

		DataObject found = PersistenceUtil.getDiscoveredDO(ip);
		assertNotNull(found);
		assertEquals(neId, found.getFirstValue("NetworkElement", "RESOURCEID"));
		assertEquals(1, count("SELECT count(*) FROM Network WHERE NETWORKNAME = '127.0.0.0'"));
		// At this point the network already exists, and the count above shows only one such row.
		// The call is expected to return that network's id, which the next two queries use.
		Long netId = PersistenceUtil.checkAndAddNetwork(ip);
		assertEquals(1, count("SELECT count(*) FROM NENetwork WHERE RESOURCEID = " + neId + " AND NETWORKID = " + netId));
		assertEquals(1, count("SELECT count(*) FROM IPInterfaceNetwork n JOIN NEInterface i ON n.RESOURCEID = i.RESOURCEID"
				+ " JOIN IPv4Address a ON a.ADDRESSID = i.NEINTERFACEADDRESSID WHERE a.ADDRESS = '" + ip + "' AND n.NETWORKID = " + netId));

		// known again: the same element, nothing added
		DataObject again = PersistenceUtil.addNetworkElement(ip);
		// A second add of a known address returns the existing element.
		assertEquals(neId, again.getFirstValue("NetworkElement", "RESOURCEID"));
		// The repeated add leaves a single NEInterface row for the address.
		assertEquals(1, count("SELECT count(*) FROM NEInterface WHERE INTERFACENAME = '" + ip + "'"));
	}

	@Test
	public void refusedHostLeavesNoNetwork() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		PersonalityConfigurationUtil.getPersonalitiesDominatedBy("NCMDevices");
		api.execute("DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT RESOURCEID FROM Network WHERE NETWORKNAME = '127.0.9.0')");
		WrapperBoolean added = new WrapperBoolean(true);
		// The filter (ip, id) -> false refuses the host, and addNetworkElement returns null.
		assertNull(PersistenceUtil.addNetworkElement("127.0.9.1", added, (ip, id) -> false, null));
		// No network row may exist afterwards, so the network must not be written before the
		// filter has refused the host.
		assertEquals(0, count("SELECT count(*) FROM Network WHERE NETWORKNAME = '127.0.9.0'"));
	}
}
