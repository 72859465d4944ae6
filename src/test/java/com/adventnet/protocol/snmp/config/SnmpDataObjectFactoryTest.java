/*
 * Round-trips connection specs through SnmpDataObjectFactory with no database: updateDataObject
 * writes a spec into a WritableDataObject, and getConnectionSpec rebuilds the spec from those
 * rows. The v2 case checks version, community, delay, the dedicated flag and the transport
 * address. It then removes the IPParameters row and expects ResourceException. The v3 case checks
 * that the spec comes back as an SnmpV3ConnectionSpec and that the USM user and the transport's
 * subnet mask survive.
 */
package com.adventnet.protocol.snmp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.persistence.WritableDataObject;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpUSMParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3ConnectionSpec;
import javax.resource.ResourceException;
import org.junit.Test;

/** Connection specs are written to rows and read back the same. */
public class SnmpDataObjectFactoryTest {

	@Test
	public void aConnectionSpecSurvivesRowsAndMissingRowsAreRefused() throws Exception {
		SnmpConnectionSpec spec = new SnmpConnectionSpec();
		spec.setConnectionID("router-v2");
		spec.setProtocol("SNMP");
		spec.setSnmpVersion(1);
		spec.setCommunity("public");
		spec.setInterPacketDelay(20);
		// The flag is set to true, so the assertion can tell a stored value from an unset one.
		spec.setDedicatedConnection(true);
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID("udp-local");
		ip.setTransportProtocol("UDP/IP");
		ip.setRemoteHost("127.0.0.1");
		ip.setRemotePort(1161);
		spec.setTransportParams(ip);
		// The same factory writes and reads, and the rows object starts empty, so everything in it
		// comes from this spec.
		SnmpDataObjectFactory f = new SnmpDataObjectFactory();
		WritableDataObject rows = new WritableDataObject();
		f.updateDataObject(spec, rows);

		// The cast holds only if the factory picks the spec class from the stored rows.
		SnmpConnectionSpec back = (SnmpConnectionSpec) f.getConnectionSpec(rows);
		assertEquals("router-v2", back.getConnectionID());
		assertEquals(1, back.getSnmpVersion());
		assertEquals("public", back.getCommunity());
		assertEquals(20, back.getInterPacketDelay());
		assertTrue(back.isDedicatedConnection());
		// The host goes in as RemoteHost and comes out through getRemoteAddress, so the transport
		// row has to be joined back in.
		assertEquals("127.0.0.1", back.getRemoteAddress());
		assertEquals(1161, back.getRemotePort());

		// The rest of the spec's rows are still there, yet without the transport row the read must
		// be refused with ResourceException.
		rows.deleteRow(rows.getFirstRow("IPParameters"));
		try {
			f.getConnectionSpec(rows);
			fail("a spec without transport rows must be refused");
		} catch (ResourceException expected) {
		}
	}

	@Test
	public void aV3SpecWithItsSubnetMaskSurvivesRows() throws Exception {
		SnmpV3ConnectionSpec spec = new SnmpV3ConnectionSpec();
		spec.setConnectionID("router-v3");
		spec.setProtocol("SNMP");
		spec.setSnmpVersion(3);
		spec.setInterPacketDelay(20);
		spec.setSnmpSecurityModelParamsID("usm-1");
		// The USM user carries only a name and the two protocol values, with no passwords.
		spec.setSecurityLevel(1);
		SnmpUSMParams usm = new SnmpUSMParams();
		usm.setSnmpSecurityModelParamsID("usm-1");
		usm.setUserName("noAuthUser");
		usm.setAuthProtocol(20);
		usm.setPrivProtocol(20);
		spec.setSnmpSecurityModelParams(usm);
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID("udp-v3");
		ip.setTransportProtocol("UDP/IP");
		ip.setRemoteHost("127.0.0.1");
		ip.setRemotePort(1161);
		// The subnet mask is an extra IPParameters field; the last assertion reads it back through
		// getTransportParams.
		ip.setSubNetMask("255.255.0.0");
		spec.setTransportParams(ip);
		SnmpDataObjectFactory f = new SnmpDataObjectFactory();
		WritableDataObject rows = new WritableDataObject();
		f.updateDataObject(spec, rows);

		SnmpV3ConnectionSpec back = (SnmpV3ConnectionSpec) f.getConnectionSpec(rows);
		assertEquals(20, back.getInterPacketDelay());
		assertEquals("noAuthUser", ((SnmpUSMParams) back.getSnmpSecurityModelParams()).getUserName());
		assertEquals("255.255.0.0", ((IPParameters) back.getTransportParams()).getSubNetMask());
	}
}
