/*
 * Starts a local SNMP agent and the SNMP service once for the class. It then opens v3 connections
 * with authentication and privacy through the connection factory registered as "SNMP", and reads
 * sysLocation. connect puts the user, protocols and passwords into the spec's USM params, and
 * sysLocation runs one GET and returns the first column of the first row. With the right privacy
 * key the agent answers "testlab"; with a wrong key no value may come back.
 */
package com.adventnet.protocol.snmp.connector.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.protocol.connector.cci.ProtocolConnectionFactory;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.protocol.snmp.connector.spi.SnmpService;
import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.snmp2.SnmpAPI;
import java.nio.file.Path;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A v3 connection with privacy: the initializer sets the USM user up from the spec's USM params. */
public class SnmpUSMInitializerTest {

	/**
	 * Shared by all tests; its port goes into every spec, and its server directory is handed to
	 * the service during setup.
	 */
	private static LocalSnmpd agent;

	@BeforeClass
	public static void startAgentAndService() throws Exception {
		agent = LocalSnmpd.start();
		Path server = agent.serverDir();
		// server.dir points at the agent's directory only while create(null) runs; the finally
		// block then restores the old value, or clears it if none was set, even when create
		// throws.
		String serverDir = System.getProperty("server.dir");
		System.setProperty("server.dir", server.toString());
		SnmpService service = new SnmpService();
		try {
			service.create(null);
		} finally {
			if (serverDir == null) System.clearProperty("server.dir");
			else System.setProperty("server.dir", serverDir);
		}
		// start runs only after create has succeeded, so a failing create fails the class setup
		// before any test runs.
		service.start();
	}

	@AfterClass
	public static void stopAgent() {
		if (agent != null) agent.stop();
	}

	private static Connection connect(String user, String privPassword) throws Exception {
		// The default user combination is MD5 authentication with DES privacy.
		return connect(user, SnmpAPI.MD5_AUTH, SnmpAPI.CBC_DES, privPassword);
	}

	private static Connection connect(String user, int authProtocol, int privProtocol, String privPassword) throws Exception {
		SnmpV3ConnectionSpec spec = new SnmpV3ConnectionSpec();
		spec.setSnmpVersion(3);
		spec.setSecurityLevel(3);
		spec.setContextName("");
		spec.setInterPacketDelay(0);
		SnmpUSMParams usm = new SnmpUSMParams();
		usm.setUserName(user);
		usm.setAuthProtocol(authProtocol);
		usm.setAuthPassword("authpass123");
		usm.setPrivProtocol(privProtocol);
		usm.setPrivPassword(privPassword);
		spec.setSnmpSecurityModelParams(usm);
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID("local");
		ip.setTransportProtocol("UDP");
		ip.setRemoteHost("127.0.0.1");
		ip.setRemotePort(agent.port);
		spec.setTransportParams(ip);
		// The factory is looked up by name on every call, so each test gets a connection from the
		// service started in setup.
		return ((ProtocolConnectionFactory) BeanUtil.lookup("SNMP")).getConnection(spec);
	}

	private static String sysLocation(Connection c) throws Exception {
		SnmpInteractionSpec s = new SnmpInteractionSpec();
		s.setFunctionName("GET");
		s.setInteractionVerb(1);
		s.setRequestTimeout(2000);
		// One attempt and no retries, so a request the agent ignores fails after a single timeout
		// instead of repeating.
		s.setRetries(0);
		SnmpGetRecord r = new SnmpGetRecord();
		r.setRecordID("sysLocation");
		// The standard sysLocation.0 instance, which the agent answers with "testlab".
		r.addParam(new SnmpGetParam(".1.3.6.1.2.1.1.6.0"));
		ProtocolResponseRecord resp = (ProtocolResponseRecord) c.createInteraction().execute(s, r);
		ProtocolTableRecord t = resp.getTabularData();
		// null when the response table has no row, which the wrong-key test uses as "no answer".
		return t.next() ? String.valueOf(t.getObject(0)) : null;
	}

	@Test
	public void anEncryptedGetAnswersOnlyWithTheRightPrivacyKey() throws Exception {
		Connection c = connect("md5des", "privpass123");
		assertEquals("testlab", sysLocation(c));
		c.close();
		Connection wrong = null;
		try {
			// A wrong privacy key may be refused while connecting (the caught ResourceException)
			// or accepted and then give no row; both outcomes pass, and finally closes the
			// connection if one was opened.
			wrong = connect("md5des", "wrongpriv99");
			assertTrue("an answer under a wrong privacy key", sysLocation(wrong) == null);
		} catch (ResourceException refused) {
		} finally {
			if (wrong != null) wrong.close();
		}
	}

	/** The user's own privacy protocol is used: an AES user (SHA/AES) is answered. */
	@Test
	public void anAesUserIsAnswered() throws Exception {
		// Uses SHA authentication with 128-bit AES in CFB mode, so the user's own privacy protocol
		// has to reach the USM setup rather than the DES default.
		Connection c = connect("shaaes", SnmpAPI.SHA_AUTH, SnmpAPI.CFB_AES_128, "privpass123");
		try {
			assertEquals("testlab", sysLocation(c));
		} finally {
			c.close();
		}
	}
}
