/*
 * Stores a "localip" command for this operating system whose output is two fixed interface lines,
 * with a parser whose pattern captures an address and a mask. It then runs LocalNetPopulator on a
 * seed holding one AddressConfiguration with IPADDRESS "localNet" and reads back the IPv4 rows
 * stored under that configuration name. The network addresses derived from the two lines must
 * replace "localNet".
 */
package com.adventnet.nms.topo.discovery.config.internal;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The "localNet" address of a seed configuration becomes the networks of this host's interfaces, one address configuration each. */
public class LocalNetPopulatorTest {

	@Test
	public void localNetIsReplacedByTheHostsNetworks() throws Exception {
		// this machine's interfaces, as the "localip" command of the IP API reports them
		Path out = Files.createTempFile("localip", ".txt");
		Files.writeString(out, "inet 10.20.30.40 mask 255.255.255.0\ninet 10.20.31.5 mask 255.255.255.0\n");
		RelationalAPI api = RelationalAPI.getInstance();
		api.execute("DELETE FROM AddressConfiguration WHERE NETWORKNAME = 'lnp-test'");
		// Every localip command is removed, so the one inserted below for this OS name is the only
		// one.
		api.execute("DELETE FROM Command WHERE OPERATION = 'localip'");
		api.execute("DELETE FROM Parser WHERE PARSERID = 'lnp-test-ip'");
		api.execute("INSERT INTO Parser VALUES ('lnp-test-ip', 'inet (\\S+) mask (\\S+)')");
		api.execute("INSERT INTO GroupParser VALUES ('lnp-test-ip', '\\n')");
		// Groups 1 and 2 are the pattern's two capture groups: the address and the mask.
		api.execute("INSERT INTO ResponseGroups VALUES ('lnp-test-ip', '1'), ('lnp-test-ip', '2')");
		try (Connection c = api.getConnection();
				PreparedStatement ps = c.prepareStatement("INSERT INTO Command (OPERATION, OSNAME, COMMANDSTRING, GROUPPARSERID) VALUES ('localip', ?, ?, 'lnp-test-ip')")) {
			ps.setString(1, System.getProperty("os.name"));
			// cat prints the temporary file, so on a host with cat the command's output is exactly
			// the two lines written above.
			ps.setString(2, "cat " + out);
			ps.executeUpdate();
		}

		DataObject seed = new WritableDataObject();
		Row addr = new Row("AddressConfiguration");
		addr.set("NETWORKNAME", "lnp-test");
		addr.set("ADDRESSTYPE", "IPV4");
		seed.addRow(addr);
		Row ipv4 = new Row("Ipv4AddressConfiguration");
		// The IPv4 row is tied to the ADDRESSID that the new AddressConfiguration row already
		// holds before it is stored.
		ipv4.set("ADDRESSID", addr.get("ADDRESSID"));
		ipv4.set("IPADDRESS", "localNet");
		ipv4.set("ISDHCP", Boolean.FALSE);
		seed.addRow(ipv4);
		new LocalNetPopulator().populate(seed);

		List<String> nets = new ArrayList<>();
		try (Connection c = api.getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT i.IPADDRESS, i.NETMASK FROM Ipv4AddressConfiguration i JOIN AddressConfiguration a ON a.ADDRESSID = i.ADDRESSID"
						+ " WHERE a.NETWORKNAME = 'lnp-test' ORDER BY i.IPADDRESS");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				nets.add(rs.getString(1) + "/" + rs.getString(2));
			}
		}
		assertEquals(List.of("10.20.30.0/255.255.255.0", "10.20.31.0/255.255.255.0"), nets);
		api.execute("DELETE FROM Command WHERE OPERATION = 'localip'");
		// IPv4 rows go before their AddressConfiguration rows, because the subquery finds them
		// through the configuration name.
		api.execute("DELETE FROM Ipv4AddressConfiguration WHERE ADDRESSID IN (SELECT ADDRESSID FROM AddressConfiguration WHERE NETWORKNAME = 'lnp-test')");
		api.execute("DELETE FROM AddressConfiguration WHERE NETWORKNAME = 'lnp-test'");
		api.execute("DELETE FROM Parser WHERE PARSERID = 'lnp-test-ip'");
	}
}
