/*
 * Drives JCAMCPoolManager through ProtocolConnectionManager.allocateConnection with SNMP v1 specs
 * that differ only in inter-packet delay. The pool's size is read from the 'Total MC = n.' text of
 * printAllManagedConnections. One test shows that a closed connection stays pooled and is handed
 * out again for an equal spec. The other sets the idle timeout to zero and waits until the closed
 * connection is removed. After each test the timeout goes back to one minute and all pooled
 * connections are closed.
 */
package com.adventnet.protocol.connector.spi;

import static org.junit.Assert.assertTrue;

import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.spi.SnmpConnectionRequestInfo;
import com.adventnet.protocol.snmp.connector.spi.SnmpManagedConnectionFactory;
import javax.resource.cci.Connection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Managed SNMP connections are pooled per session settings, reused after close and dropped when idle. */
public class JCAMCPoolManagerTest {

	/**
	 * A new pool and manager come with each test instance; connect attaches this pool to the
	 * manager before every allocation.
	 */
	private final JCAMCPoolManager pool = new JCAMCPoolManager();
	private final ProtocolConnectionManager manager = new ProtocolConnectionManager();
	private SnmpManagedConnectionFactory mcf;

	@Before
	public void factory() throws Exception {
		mcf = new SnmpManagedConnectionFactory();
	}

	@After
	public void closeAll() {
		// Puts back a nonzero timeout, because the idle test lowers it to 0.
		pool.setIdleTimeoutInMinutes(1);
		pool.closeAllConnections();
	}

	private Connection connect(int interPacketDelay) throws Exception {
		SnmpConnectionSpec spec = new SnmpConnectionSpec();
		spec.setSnmpVersion(1);
		spec.setCommunity("public");
		spec.setInterPacketDelay(interPacketDelay);
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID("t");
		ip.setTransportProtocol("UDP");
		ip.setRemoteHost("127.0.0.1");
		ip.setRemotePort(1161);
		spec.setTransportParams(ip);
		manager.setMCPoolManager(pool);
		return (Connection) manager.allocateConnection(mcf, new SnmpConnectionRequestInfo(spec));
	}

	private void assertPoolSize(int n) {
		String list = pool.printAllManagedConnections();
		// The trailing dot keeps a count of 1 from also matching 10 or 12.
		assertTrue(list, list.contains("Total MC = " + n + "."));
	}

	@Test
	public void aClosedConnectionIsReusedForTheSameSpecAndClosedAgain() throws Exception {
		Connection a = connect(0);
		// A delay of 5 makes a different request, so a second managed connection is created and
		// the pool holds 2.
		connect(5);
		assertPoolSize(2);
		a.close();
		// The settings equal those of a, so the closed connection is reused and the size stays 2
		// rather than 3.
		Connection again = connect(0);
		assertPoolSize(2);
		again.close();
		assertPoolSize(2);
	}

	@Test
	public void anIdleConnectionIsDroppedAfterTheTimeout() throws Exception {
		pool.setIdleTimeoutInMinutes(0);
		connect(0).close();
		// Polls up to 30 times at 100 ms, about three seconds, and stops early once the single
		// connection is gone.
		for (int i = 0; i < 30 && pool.printAllManagedConnections().contains("Total MC = 1."); i++) Thread.sleep(100);
		assertPoolSize(0);
	}
}
