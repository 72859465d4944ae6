package com.adventnet.netutils.lanmgmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.netutils.fw.report.ReportExporter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.junit.Test;

/**
 * The node calculator page: the fields the browser calculated come back as request attributes for the result page (a
 * class A/B/D/E network with mask 255.255.255.0 is shown as subnetted as class C), and the tool is registered for the
 * report export of the session; the info link only clears it.
 */
public class NodeCalculatorUseBeanTest {

	private static HttpServletRequest request(Map<String, String> params, Map<String, Object> attributes) {
		HttpSession session = (HttpSession) Proxy.newProxyInstance(NodeCalculatorUseBeanTest.class.getClassLoader(), new Class[] {HttpSession.class},
				(p, m, a) -> "getId".equals(m.getName()) ? "nodecalc-session" : "getAttribute".equals(m.getName()) && "selectedToolID".equals(a[0]) ? "NodeCalculator" : null);
		return (HttpServletRequest) Proxy.newProxyInstance(NodeCalculatorUseBeanTest.class.getClassLoader(), new Class[] {HttpServletRequest.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "getParameter":
					return params.get(a[0]);
				case "getSession":
					return session;
				case "setAttribute":
					attributes.put((String) a[0], a[1]);
					return null;
				default:
					return null;
			}
		});
	}

	@Test
	public void calculatedFieldsBecomeRequestAttributes() {
		Map<String, String> params = new HashMap<>();
		params.put("ipAddress", " 172.16.5.9 ");
		params.put("mask", "255.255.255.0");
		params.put("nwclass", "B");
		params.put("networkAddr", "172.16.5.0");
		params.put("broadAddr", "172.16.5.255");
		params.put("maxHostPerSubnet", "254");
		Map<String, Object> attributes = new HashMap<>();
		NodeCalculatorUseBean bean = new NodeCalculatorUseBean();
		bean.processRequest(request(params, attributes));

		assertEquals("172.16.5.9", attributes.get("ipAddress"));
		assertEquals("Class B subnetted as Class C", attributes.get("nwclass"));
		assertEquals("172.16.5.0", attributes.get("networkAddr"));
		assertEquals("172.16.5.255", attributes.get("broadAddr"));
		assertEquals("254", attributes.get("maxHostPerSubnet"));
		assertArrayEquals(new String[] {"html", "pdf"}, ReportExporter.getInstance().getFormatsForTool("NodeCalculator_nodecalc-session"));

		// a class C network keeps its class; the info link sets nothing
		params.put("nwclass", "C");
		attributes.clear();
		bean.processRequest(request(params, attributes));
		assertEquals("C", attributes.get("nwclass"));
		params.put("actionFrom", "infoLink");
		attributes.clear();
		bean.processRequest(request(params, attributes));
		assertTrue(attributes.isEmpty());
	}
}
