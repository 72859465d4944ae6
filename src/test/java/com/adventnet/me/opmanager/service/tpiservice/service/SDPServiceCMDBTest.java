/*
 * Tests SDPService's XML CMDB calls getCIDetails and addCI against an HttpServer on the loopback
 * address whose single /api/cmdb/ci handler picks an XML reply from the URL-decoded form body and
 * keeps every body in inputs. The test looks up an existing and a missing CI, adds a switch record
 * and checks the XML it sent, then adds with a bad key and expects the desk's status code on
 * TPIException.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetSwitch;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The on-premises service desk's XML CMDB API against a local HTTP stand-in on 127.0.0.1: a CI
 * is looked up by name, added with its attributes, and a refused add carries the desk's code.
 */
public class SDPServiceCMDBTest {

	private HttpServer server;
	private String baseUrl;
	/**
	 * Every decoded form body in arrival order; the last entry is the add the test inspects.
	 */
	private final List<String> inputs = new ArrayList<>();

	@Before
	public void startStandIn() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/cmdb/ci", ex -> {
			// Decoding the whole body first lets the checks below match plain text such as
			// <value>sw1</value>.
			String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			inputs.add(form);
			String body;
			// Without TECHNICIAN_KEY=key1 the reply carries status code 3016; a read returns one
			// sw1 record with fields CI Name, CI Type and CIID when the form names sw1, else empty
			// field lists; any other operation returns CIID 88.
			if (!form.contains("TECHNICIAN_KEY=key1")) {
				body = "<API><response><operation><result><statuscode>3016</statuscode><message>Invalid column(s) specified</message></result></operation></response></API>";
			} else if (form.contains("OPERATION_NAME=read")) {
				body = form.contains("<value>sw1</value>")
						? "<API><response><operation><result><statuscode>200</statuscode></result><Details><field-names><name>CI Name</name><name>CI Type</name><name>CIID</name></field-names>"
								+ "<field-values><record><value>sw1</value><value>Switch</value><value>77</value></record></field-values></Details></operation></response></API>"
						: "<API><response><operation><result><statuscode>200</statuscode></result><Details><field-names/><field-values/></Details></operation></response></API>";
			} else {
				body = "<API><response><operation><result><statuscode>200</statuscode></result><Details><records><record><parameter><name>CIID</name><value>88</value></parameter></record></records></Details></operation></response></API>";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopStandIn() {
		server.stop(0);
	}

	@Test
	public void findsAddsAndReportsRefusals() throws Exception {
		SDPService service = new SDPService(new TPIServiceFactoryModel(new TPISettings("SDPRESTAPI"), null));
		// The reply's CI Type and CIID come back under the keys citype and ciid.
		HashMap found = service.getCIDetails("sw1", "sw1", null, baseUrl, "key1");
		assertEquals("Switch", found.get("citype"));
		assertEquals("77", found.get("ciid"));
		// A read with empty field lists gives an empty map, not null.
		assertTrue(service.getCIDetails("sw2", "sw2", null, baseUrl, "key1").isEmpty());

		// The '&' in the description tests escaping in the XML sent.
		SDPAssetRecord record = new SDPAssetSwitch("10.0.0.2", "sw2.example", "Switch & router", "Acme", "24", null, "SNMP", null, "SN1", null, null, null, null, null, "Acme", null, "1.0");
		record.setCiName("sw2");
		assertEquals("88", service.addCI(record, baseUrl, "key1").getCiId());
		String added = inputs.get(inputs.size() - 1);
		// The sent body is the assertion message, so a failure shows the XML.
		assertTrue(added, added.contains("<parameter><name>CI Type</name><value>Switch</value></parameter>"));
		assertTrue(added, added.contains("<value>Switch &amp; router</value>"));
		// The bad key takes the 3016 branch; the return inside the catch is the passing path, and
		// reaching the throw below means no exception came.
		try {
			service.addCI(record, baseUrl, "badkey");
		} catch (TPIException ex) {
			assertEquals(3016, ex.getErrorCode().intValue());
			return;
		}
		throw new AssertionError("a refused add must raise the desk's code");
	}
}
