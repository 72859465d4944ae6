/*
 * Feeds small XML documents to UDPParser.getTransportParams and checks what it builds. Only
 * IPParameters elements become transport params, while comments and other elements are skipped.
 * Attribute values become the IPParameters fields, with RemotePort parsed as a number. A repeated
 * TransportParamsID or a missing TransportProtocol makes the call throw.
 */
package com.adventnet.protocol.snmp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import java.io.ByteArrayInputStream;
import java.util.Collection;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Node;

public class UDPParserTest {

	/**
	 * Parses the string as UTF-8 and returns the root element, which is what getTransportParams
	 * takes.
	 */
	private static Node parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	@Test
	public void ipParametersElementsBecomeTransportParams() throws Exception {
		Collection c = new UDPParser().getTransportParams(parse("<TransportParamsList><!-- c -->"
				+ "<IPParameters TransportParamsID='t1' TransportProtocol='UDP' RemoteHost='127.0.0.1' RemotePort='1161' LocalPort='0'/>"
				+ "<Other/></TransportParamsList>"));
		assertEquals(1, c.size());
		IPParameters ip = (IPParameters) c.iterator().next();
		assertEquals("t1", ip.getTransportParamsID());
		assertEquals("UDP", ip.getTransportProtocol());
		assertEquals("127.0.0.1", ip.getRemoteHost());
		assertEquals(1161, ip.getRemotePort());
	}

	@Test
	public void duplicateIdOrMissingProtocolIsRefused() throws Exception {
		// Each document must throw. A call that returns reaches fail, and its AssertionError is an
		// Error, so the Exception handler does not catch it.
		for (String xml : new String[] {
				"<L><IPParameters TransportParamsID='a' TransportProtocol='UDP'/><IPParameters TransportParamsID='a' TransportProtocol='UDP'/></L>",
				"<L><IPParameters TransportParamsID='a'/></L>"}) {
			try {
				new UDPParser().getTransportParams(parse(xml));
				fail(xml);
			} catch (Exception expected) {
			}
		}
	}
}
