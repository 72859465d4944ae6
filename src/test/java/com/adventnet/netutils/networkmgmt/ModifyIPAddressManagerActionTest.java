/*
 * Checks that updateSubnetDetails writes a subnet edit. The test inserts a /24 subnet and an AD
 * domain, then sets the acting user in APIThreadLocal. It sends the name, mask, scan checkboxes
 * and domain through a proxy request. It expects the new name, the new scan flags, the halved host
 * range and the SubnetDomain link.
 */
package com.adventnet.netutils.networkmgmt;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import testsupport.TestDb;

/**
 * Editing a subnet writes its name, scan options and new mask (host range and size) and ties it to the chosen AD domain.
 */
public class ModifyIPAddressManagerActionTest {

	/**
	 * Set from the inserts so cleanUp deletes only what this test made. Each stays null if its
	 * insert did not run.
	 */
	private String netId;

	private String domainId;

	@After
	public void cleanUp() throws Exception {
		// Clears the thread-local user so it does not carry over to later work on this thread.
		APIThreadLocal.remove();
		if (netId != null) {
			TestDb.sql("DELETE FROM SubNetwork WHERE NETID = " + netId);
		}
		if (domainId != null) {
			TestDb.sql("DELETE FROM ADDomain WHERE DOMAIN_ID = " + domainId);
		}
		TestDb.sql("DELETE FROM Audit WHERE SOURCE_OBJECT = '10.252.3.0'");
	}

	@Test
	public void subnetEditIsWrittenWithItsDomain() throws Exception {
		netId = TestDb.rows("INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, HOSTIPSTART, HOSTIPEND, SUBNET_SIZE, STATUS, SCAN_DETAILS)"
				+ " VALUES ('10.252.3.0', '255.255.255.0', 184288001, 184288254, 254, 1, '1110') RETURNING NETID").get(0);
		domainId = TestDb.rows("INSERT INTO ADDomain (DOMAIN_NAME) VALUES ('modify-subnet-test.local') RETURNING DOMAIN_ID").get(0);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("NETID", netId);
		params.put("NETWORKADDRESS", "10.252.3.0");
		params.put("mask", "255.255.255.128");
		params.put("subnetName", "lab-subnet");
		// Only ping and dnsresolve are sent; starting from 1110, the expected result below is
		// 1010.
		params.put("ping", "on");
		params.put("dnsresolve", "on");
		params.put("adDomain", domainId);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
		Properties user = new Properties();
		user.setProperty("USERNAME", "admin");
		APIThreadLocal.set(user);

		new ModifyIPAddressManagerAction().updateSubnetDetails(request);

		assertEquals("[lab-subnet|1010|255.255.255.128|184288001|184288126|126]",
				TestDb.rows("SELECT SUBNET_NAME, SCAN_DETAILS, SUBNETMASKADDRESS, HOSTIPSTART, HOSTIPEND, SUBNET_SIZE FROM SubNetwork WHERE NETID = " + netId).toString());
		assertEquals("[" + domainId + "]", TestDb.rows("SELECT DOMAIN_ID FROM SubnetDomain WHERE NETID = " + netId).toString());
	}
}
