package com.adventnet.protocol.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.PreparedStatement;
import java.util.List;
import org.junit.Test;

/**
 * A configured command of this machine is run and its output split into lines and picked groups;
 * liveness of addresses by the TCP ports of the port list, or by the configured ping and its
 * reply pattern.
 */
public class IPAPIBeanTest {

	@Test
	public void commandOutputIsParsedLineByLineIntoTheConfiguredGroups() throws Exception {
		Path out = Files.createTempFile("ifaces", ".txt");
		// Both lines match 'inet (\\S+) mask (\\S+)'; ResponseGroups keeps group 1, the address,
		// so the masks must not appear in the result.
		Files.writeString(out, "inet 127.0.0.1 mask 255.0.0.0\ninet 10.9.8.7 mask 255.255.255.0\n");
		RelationalAPI api = RelationalAPI.getInstance();
		// Old rows for the test ids are removed before inserting, since nothing deletes them after
		// the test.
		api.execute("DELETE FROM Command WHERE OPERATION = 'iptest'");
		api.execute("DELETE FROM Parser WHERE PARSERID = 'iptest-grp'");
		api.execute("INSERT INTO Parser VALUES ('iptest-grp', 'inet (\\S+) mask (\\S+)')");
		api.execute("INSERT INTO GroupParser VALUES ('iptest-grp', '\\n')");
		api.execute("INSERT INTO ResponseGroups VALUES ('iptest-grp', '1')");
		try (Connection c = api.getConnection();
				PreparedStatement ps = c.prepareStatement("INSERT INTO Command (OPERATION, OSNAME, COMMANDSTRING, GROUPPARSERID) VALUES ('iptest', ?, ?, 'iptest-grp')")) {
			ps.setString(1, System.getProperty("os.name"));
			// The file's path is appended to cat, so the command's output is exactly the two lines
			// written above.
			ps.setString(2, "cat " + out);
			ps.executeUpdate();
		}

		List<?> parsed = ((IPAPI) BeanUtil.lookup("IPAPI")).getParsedResponse("iptest", null);
		// Each matching line becomes its own list of the kept groups, in line order.
		assertEquals(List.of(List.of("127.0.0.1"), List.of("10.9.8.7")), parsed);
	}

	@Test
	public void aliveDevicesByTcpPortThenByConfiguredPing() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		api.execute("DELETE FROM Command WHERE OPERATION = 'ping'");
		api.execute("DELETE FROM Parser WHERE PARSERID = 'iptest-ping'");
		api.execute("DELETE FROM TCPPortList");
		api.execute("DELETE FROM AddressConfiguration WHERE ADDRESSID = 0");
		api.execute("INSERT INTO Parser VALUES ('iptest-ping', ' 0% packet loss')");
		api.execute("INSERT INTO BooleanParser VALUES ('iptest-ping', FALSE)");
		try (Connection c = api.getConnection();
				PreparedStatement ps = c.prepareStatement("INSERT INTO Command (OPERATION, OSNAME, COMMANDSTRING, BOOLEANPARSERID) VALUES ('ping', ?, 'ping -c 1 -W 1 ', 'iptest-ping')")) {
			ps.setString(1, System.getProperty("os.name"));
			ps.executeUpdate();
		}
		System.setProperty("USE_NMAP_DISCOVERY", "false");
		IPAPIBean ip = (IPAPIBean) BeanUtil.lookup("IPAPI");
		List<String> hosts = List.of("127.0.0.1", "no-such-host.invalid");
		// Port 0 takes a free port on loopback; the socket is closed at the end of this block,
		// before ping mode is tested.
		try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			api.execute("INSERT INTO TCPPortList VALUES (" + open.getLocalPort() + ")");
			api.execute("INSERT INTO AddressConfiguration (ADDRESSID, USE_TCP_DISCOVERY, USE_ICMP_DISCOVERY, TCP_CONNECT_TIMEOUT) VALUES (0, TRUE, FALSE, 1000)");
			assertEquals(List.of("127.0.0.1"), ip.getAliveDevices(hosts));
		}
		api.execute("UPDATE AddressConfiguration SET USE_TCP_DISCOVERY = FALSE, USE_ICMP_DISCOVERY = TRUE WHERE ADDRESSID = 0");
		assertEquals(List.of("127.0.0.1"), ip.getAliveDevices(hosts));
		String out = ip.executeCommand("ping", "127.0.0.1");
		// The output is passed as the message, so a failed match shows what ping printed.
		assertTrue(out, out.contains("1 received"));
	}
}
