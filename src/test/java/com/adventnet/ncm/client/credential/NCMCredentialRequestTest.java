package com.adventnet.ncm.client.credential;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The credential form as a map: SNMP versions are given as the numbers the credential store keeps,
 * String[] values give their first entry, absent keys read as empty.
 */
public class NCMCredentialRequestTest {

	@Test
	public void snmpVersionsMapToNumbersAndAbsentKeysAreEmpty() {
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("SNMP_VERSION", "v2c");
		form.put("SSH_PROFILELIST", new String[] {"core-ssh", "edge-ssh"});
		NCMCredentialRequest request = new NCMCredentialRequest(form);
		assertEquals("1", request.getParameter("SNMP_VERSION"));
		assertEquals("core-ssh", request.getParameter("SSH_PROFILELIST"));
		assertArrayEquals(new String[] {"core-ssh", "edge-ssh"}, request.getParameterValues("SSH_PROFILELIST"));
		assertEquals("", request.getParameter("TELNET_PROFILELIST"));
		form.put("SNMP_VERSION", new String[] {"V1"});
		assertEquals("0", request.getParameter("SNMP_VERSION"));
	}
}
