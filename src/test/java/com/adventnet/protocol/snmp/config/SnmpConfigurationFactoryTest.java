/*
 * Before each test, stores an SNMP v2 connection spec for the local agent through the
 * RAConfigurationAPI bean. Each test then stores interaction specs and records under ids built
 * from ID and runs them through the SNMP connection factory. The agent is started first, and
 * server.dir points at the agent's directory only while SnmpService.create runs, after which the
 * old value is put back. The tests cover a GET whose instance comes from a MIB index, deleting a
 * stored record, an auth-only v3 user and a SET. cleanUp deletes every row under the test ids and
 * stops the agent; setup also runs it first.
 */
package com.adventnet.protocol.snmp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.protocol.config.RAConfigurationAPI;
import com.adventnet.protocol.connector.cci.ProtocolConnectionFactory;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.IndexOIDParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpUSMParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3ConnectionSpec;
import com.adventnet.protocol.snmp.connector.spi.SnmpService;
import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.snmp2.SnmpAPI;
import java.nio.file.Path;
import java.util.Arrays;
import javax.resource.ResourceException;
import javax.resource.cci.Interaction;
import javax.resource.cci.Record;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Connection spec, interaction specs and records stored through the RA configuration API, read back
 * and run against the local agent, as RouterDiscoveryTask does.
 */
public class SnmpConfigurationFactoryTest {

	/**
	 * Every row id is this string or this string plus -v3, -GET or -SET, which lets cleanUp delete
	 * them by exact id.
	 */
	private static final String ID = "snmpcf-test-990001";

	private LocalSnmpd agent;
	private RAConfigurationAPI ra;

	@Before
	public void startAgentAndService() throws Exception {
		cleanUp();
		// The agent must be running before the spec is built, because its port is read from
		// agent.port.
		agent = LocalSnmpd.start();
		Path server = agent.serverDir();
		// The old value is saved so that the override reaches only create; a null value means the
		// property was unset, and it is cleared again.
		String serverDir = System.getProperty("server.dir");
		System.setProperty("server.dir", server.toString());
		SnmpService service = new SnmpService();
		try {
			service.create(null);
		} finally {
			if (serverDir == null) System.clearProperty("server.dir");
			else System.setProperty("server.dir", serverDir);
		}
		// start runs after server.dir has been put back, so only create sees the agent's
		// directory.
		service.start();
		ra = (RAConfigurationAPI) BeanUtil.lookup("RAConfigurationAPI");

		SnmpConnectionSpec con = new SnmpConnectionSpec();
		con.setConnectionID(ID);
		con.setProtocol("SNMP");
		con.setSnmpVersion(SnmpAPI.SNMP_V2);
		con.setCommunity("public");
		con.setWriteCommunity("private");
		con.setInterPacketDelay(0);
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID(ID);
		ip.setTransportProtocol("UDP/IP");
		ip.setRemoteHost("127.0.0.1");
		ip.setRemotePort(agent.port);
		con.setTransportParams(ip);
		ra.addConnectionSpec(con);
	}

	@After
	public void cleanUp() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		api.execute("DELETE FROM ConnectionSpec WHERE ConnectionID IN ('" + ID + "', '" + ID + "-v3')");
		api.execute("DELETE FROM SnmpSecurityModelParams WHERE SSParamsID = '" + ID + "-v3'");
		api.execute("DELETE FROM TransportParams WHERE TransportParamsID IN ('" + ID + "', '" + ID + "-v3')");
		api.execute("DELETE FROM InteractionSpec WHERE InteractionID IN ('" + ID + "-GET', '" + ID + "-SET')");
		api.execute("DELETE FROM Record WHERE RecordID IN ('" + ID + "-GET', '" + ID + "-SET')");
		// agent is still null when setup calls cleanUp before the agent has started, so stop is
		// only called on an agent that was started.
		if (agent != null) agent.stop();
	}

	/** Stores an interaction spec for the function, then runs the stored record by id. */
	private ProtocolTableRecord run(String function, Record rec) throws Exception {
		// The interaction id is ID plus the function name, the same id the record carries, so
		// getInteractionSpec and getRecord below find the pair.
		SnmpInteractionSpec is = new SnmpInteractionSpec();
		is.setInteractionID(ID + "-" + function);
		is.setFunctionName(function);
		is.setInteractionVerb(1);
		// With a 2000 ms timeout and no retries, a missing reply fails after about two seconds.
		is.setRequestTimeout(2000);
		is.setRetries(0);
		ra.addInteractionSpec(is);
		ra.addRecord(rec);

		ProtocolConnectionFactory factory = (ProtocolConnectionFactory) BeanUtil.lookup("SNMP");
		// The connection spec, interaction spec and record are all read back from storage rather
		// than taken from the objects built here, so the test runs what was persisted.
		Interaction ixn = factory.getConnection(ra.getConnectionSpec(ID)).createInteraction();
		ProtocolResponseRecord resp = (ProtocolResponseRecord) ixn.execute(ra.getInteractionSpec(ID + "-" + function), ra.getRecord(ID + "-" + function));
		// The connection is closed before the table is returned, so the table must already hold
		// the response.
		ixn.getConnection().close();
		return resp.getTabularData();
	}

	@Test
	public void aStoredRecordWithAnIndexIsRunAndDeleted() throws Exception {
		// the port of the second bridge row, its instance built from the MAC index through the MIB
		SnmpGetRecord rec = new SnmpGetRecord();
		rec.setRecordID(ID + "-GET");
		SnmpGetParam port = new SnmpGetParam("dot1dTpFdbPort");
		port.setIndexes(Arrays.asList(new IndexOIDParam("dot1dTpFdbAddress", "00:11:22:33:44:56")));
		rec.addParam(port);
		// A second param given as a full numeric instance OID is answered in the same row, in
		// column 1.
		rec.addParam(new SnmpGetParam(".1.3.6.1.2.1.1.6.0"));
		ProtocolTableRecord t = run("GET", rec);
		// One row comes back, with the values in param order: the port in column 0 and the
		// location string in column 1.
		assertTrue(t.next());
		assertEquals("9", t.getObject(0).toString());
		assertEquals("testlab", t.getObject(1).toString());
		assertFalse(t.next());

		// Deleting the stored record must make getRecord throw ResourceException; the interaction
		// spec stays until cleanUp.
		ra.deleteRecord(ID + "-GET");
		try {
			ra.getRecord(ID + "-GET");
			fail("a deleted record must not be found");
		} catch (ResourceException expected) {
		}
	}

	/** An auth-only v3 user is stored with no privacy protocol (NULL), read back and answered by the agent. */
	@Test
	public void anAuthOnlyV3SpecIsStoredReadBackAndUsed() throws Exception {
		SnmpUSMParams usm = new SnmpUSMParams();
		usm.setSnmpSecurityModelParamsID(ID + "-v3");
		usm.setUserName("md5only");
		usm.setAuthProtocol(SnmpAPI.MD5_AUTH);
		usm.setAuthPassword("authpass123");
		SnmpV3ConnectionSpec v3 = new SnmpV3ConnectionSpec();
		v3.setConnectionID(ID + "-v3");
		v3.setProtocol("SNMP");
		v3.setSnmpVersion(3);
		v3.setSecurityLevel(1);
		v3.setInterPacketDelay(0);
		v3.setContextName("");
		v3.setSnmpSecurityModelParamsID(ID + "-v3");
		v3.setSnmpSecurityModelParams(usm);
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID(ID + "-v3");
		ip.setTransportProtocol("UDP/IP");
		ip.setRemoteHost("127.0.0.1");
		ip.setRemotePort(agent.port);
		v3.setTransportParams(ip);
		ra.addConnectionSpec(v3);

		// The interaction spec and record here are not stored; execute takes them as built, so
		// only the connection spec goes through the tables.
		SnmpInteractionSpec is = new SnmpInteractionSpec();
		is.setFunctionName("GET");
		is.setInteractionVerb(1);
		is.setRequestTimeout(2000);
		is.setRetries(0);
		SnmpGetRecord rec = new SnmpGetRecord();
		rec.addParam(new SnmpGetParam(".1.3.6.1.2.1.1.6.0"));
		ProtocolConnectionFactory factory = (ProtocolConnectionFactory) BeanUtil.lookup("SNMP");
		Interaction ixn = factory.getConnection(ra.getConnectionSpec(ID + "-v3")).createInteraction();
		ProtocolTableRecord t = ((ProtocolResponseRecord) ixn.execute(is, rec)).getTabularData();
		ixn.getConnection().close();
		assertTrue(t.next());
		assertEquals("testlab", t.getObject(0).toString());
	}

	@Test
	public void aStoredSetRecordKeepsItsInstance() throws Exception {
		SnmpSetRecord set = new SnmpSetRecord();
		set.setRecordID(ID + "-SET");
		// The OID and the instance '0' are given apart, and the record is stored and read back, so
		// the instance has to survive storage; the response echoes the value that was set.
		set.addParam(new SnmpSetParam(".1.3.6.1.2.1.1.4", "0", "STRING", "noc-3"));
		ProtocolTableRecord t = run("SET", set);
		assertTrue(t.next());
		assertEquals("noc-3", t.getObject(0).toString());
	}
}
