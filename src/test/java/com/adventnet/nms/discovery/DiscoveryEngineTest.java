package com.adventnet.nms.discovery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.protocol.ip.IPAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.After;
import org.junit.Test;

/**
 * With nmap discovery on (its default) and ICMP and TCP discovery off in the address configuration,
 * a discovery finds a host alive only by the discovery engine's nmap ping: this machine is up, a name
 * that does not resolve is not.
 */
public class DiscoveryEngineTest {

	private Long id;

	@After
	public void clean() throws Exception {
		if (id != null) {
			RelationalAPI.getInstance().execute("DELETE FROM AddressConfiguration WHERE ADDRESSID = " + id);
		}
	}

	@Test(timeout = 120000)
	public void nmapFindsThisMachineAlive() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("INSERT INTO AddressConfiguration (ADDRESSTYPE, USE_ICMP_DISCOVERY, USE_TCP_DISCOVERY) VALUES ('IPv4', FALSE, FALSE) RETURNING ADDRESSID")) {
			rs.next();
			id = rs.getLong(1);
		}
		String nmap = System.getProperty("USE_NMAP_DISCOVERY");
		System.clearProperty("USE_NMAP_DISCOVERY");
		try {
			IPAPI ip = (IPAPI) BeanUtil.lookup("IPAPI");
			assertTrue(ip.evaluateResponse("ping", "127.0.0.1", id));
			assertFalse(ip.evaluateResponse("ping", "no-such-host.invalid", id));
		} finally {
			if (nmap != null) {
				System.setProperty("USE_NMAP_DISCOVERY", nmap);
			}
		}
	}
}
