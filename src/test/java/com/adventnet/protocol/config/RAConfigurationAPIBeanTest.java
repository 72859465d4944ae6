/*
 * Stores an SNMPv3 connection spec, together with its USM user and its UDP transport, through the
 * RAConfigurationAPI bean, then reads it back by connection id and deletes it. An SnmpService is
 * created and started before the bean lookup. The read-back must be an SnmpV3ConnectionSpec whose
 * security level, user name, remote address and port match. After deleteConnectionSpec,
 * getConnectionSpec must throw ResourceException. removeRows clears the three tables by their
 * fixed ids both before and after the test.
 */
package com.adventnet.protocol.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.SnmpUSMParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3ConnectionSpec;
import com.adventnet.protocol.snmp.connector.spi.SnmpService;
import javax.resource.ResourceException;
import org.junit.After;
import org.junit.Test;

/** An SNMPv3 connection spec is stored through the SNMP configuration factory and read back from its tables. */
public class RAConfigurationAPIBeanTest {

	@After
	public void removeRows() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		api.execute("DELETE FROM ConnectionSpec WHERE ConnectionID = 'ra-test-v3'");
		api.execute("DELETE FROM TransportParams WHERE TransportParamsID = 'ra-test-udp'");
		api.execute("DELETE FROM SnmpSecurityModelParams WHERE SSParamsID = 'ra-test-usm'");
	}

	@Test
	public void v3ConnectionSpecIsStoredReadBackAndDeleted() throws Exception {
		// Called directly as well as after the test, so rows from an interrupted run are removed
		// before the same ids are inserted again.
		removeRows();
		SnmpUSMParams usm = new SnmpUSMParams();
		usm.setSnmpSecurityModelParamsID("ra-test-usm");
		usm.setUserName("authUser");
		usm.setAuthProtocol(21);
		usm.setAuthPassword("authpass123");
		usm.setPrivProtocol(50);
		usm.setPrivPassword("privpass123");
		SnmpV3ConnectionSpec spec = new SnmpV3ConnectionSpec();
		spec.setConnectionID("ra-test-v3");
		spec.setProtocol("SNMP");
		spec.setSnmpVersion(3);
		spec.setSecurityLevel(3);
		spec.setInterPacketDelay(0);
		spec.setContextName("");
		// The spec names its USM params by the same id the params object carries, ra-test-usm,
		// which is also the id removeRows deletes from SnmpSecurityModelParams.
		spec.setSnmpSecurityModelParamsID("ra-test-usm");
		spec.setSnmpSecurityModelParams(usm);
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID("ra-test-udp");
		ip.setTransportProtocol("UDP/IP");
		ip.setRemoteHost("127.0.0.1");
		ip.setRemotePort(1161);
		spec.setTransportParams(ip);

		// the start's SNMP service gives the SNMP connection factory its configuration factory
		SnmpService service = new SnmpService();
		service.create(null);
		service.start();
		RAConfigurationAPI ra = (RAConfigurationAPI) BeanUtil.lookup("RAConfigurationAPI");
		ra.addConnectionSpec(spec);

		ProtocolConnectionSpec back = ra.getConnectionSpec("ra-test-v3");
		assertTrue(back instanceof SnmpV3ConnectionSpec);
		SnmpV3ConnectionSpec v3 = (SnmpV3ConnectionSpec) back;
		assertEquals(3, v3.getSecurityLevel());
		assertEquals("authUser", ((SnmpUSMParams) v3.getSnmpSecurityModelParams()).getUserName());
		// The host set on IPParameters is read back through the spec's getRemoteAddress, so the
		// transport row has to be joined back into the spec.
		assertEquals("127.0.0.1", v3.getRemoteAddress());
		assertEquals(1161, v3.getRemotePort());

		ra.deleteConnectionSpec("ra-test-v3");
		// Only ResourceException counts as the expected not-found signal; any other exception
		// fails the test.
		try {
			ra.getConnectionSpec("ra-test-v3");
			fail("a deleted connection spec must not be found");
		} catch (ResourceException expected) {
		}
	}
}
