/*
 * Reads the system group of the local snmpd through NCMSnmpUtil: with a v1 target, with a wrong
 * community and a wrong v3 authentication password, both of which must raise NCMException, and
 * with a v3 target using the right passwords. Each test borrows an NCMSnmpTarget from the factory
 * and returns it in a finally block, so a failing assertion still gives it back. v3 builds the
 * credentials once for both v3 cases; only the authentication password varies.
 */
package com.adventnet.ncm.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.ncm.NCMException;
import com.adventnet.snmp.LocalSnmpd;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * System-group reads of a device over SNMP v1/v2c and v3, and the errors of a wrong community or a wrong
 * v3 password (the local snmpd stands in for the device).
 */
public class NCMSnmpUtilTest {

	private static LocalSnmpd snmpd;

	@BeforeClass
	public static void start() throws Exception {
		snmpd = LocalSnmpd.start();
	}

	@AfterClass
	public static void stop() {
		if (snmpd != null) {
			snmpd.stop();
		}
	}

	/**
	 * User, an empty context name, SHA authentication and AES 128 privacy are fixed; the caller
	 * gives the authentication password.
	 */
	private static Map<String, String> v3(String authPassword) {
		Map<String, String> credentials = new HashMap<String, String>();
		credentials.put(NCMSnmpUtil.USER_NAME, "shaaes");
		credentials.put(NCMSnmpUtil.CONTEXT_NAME, "");
		credentials.put(NCMSnmpUtil.AUTH_PROTOCOL, "SHA");
		credentials.put(NCMSnmpUtil.AUTH_PASSWORD, authPassword);
		credentials.put(NCMSnmpUtil.PRIV_PROTOCOL, "AES 128");
		credentials.put(NCMSnmpUtil.PRIV_PASSWORD, "privpass123");
		return credentials;
	}

	@Test
	public void systemGroupIsRead() throws Exception {
		NCMSnmpUtil util = NCMSnmpUtil.getInstance();
		NCMSnmpTarget target = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
		try {
			util.initSnmpV1Target(target, "127.0.0.1", snmpd.port, "public", 2, 0);
			// Index 1 of the result is checked as the location, "testlab".
			String[] locAndDesc = util.getSysLocAndDesc(target);
			assertEquals("testlab", locAndDesc[1]);

			// Index 0 is checked as the description (starting with "Linux") and index 1 as the
			// object id.
			String[] oidAndDesc = util.getSysObjIdAndDesc(target);
			assertTrue(oidAndDesc[0], oidAndDesc[0].startsWith("Linux"));
			assertTrue(oidAndDesc[1], oidAndDesc[1].endsWith("1.3.6.1.4.1.8072.3.2.10"));
		} finally {
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
	}

	@Test
	public void wrongCommunityAndWrongV3PasswordAreErrors() throws Exception {
		NCMSnmpUtil util = NCMSnmpUtil.getInstance();
		NCMSnmpTarget target = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
		try {
			// The read must throw NCMException rather than return values.
			util.initSnmpV1Target(target, "127.0.0.1", snmpd.port, "wrong", 1, 0);
			try {
				util.getSysLocAndDesc(target);
				fail("a community the device refuses must not read");
			} catch (NCMException expected) {
			}
			try {
				// The wrong v3 password already fails in initSnmpV3Target, before any read is
				// made.
				util.initSnmpV3Target(target, "127.0.0.1", snmpd.port, 1, 0, v3("wrongpass99"));
				fail("a v3 password the device refuses must be reported");
			} catch (NCMException expected) {
				// The exception's message must contain "Error Code : 48"; the message is also the
				// assertion's text.
				assertTrue(expected.getMessage(), expected.getMessage().contains("Error Code : 48"));
			}
		} finally {
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
	}

	@Test
	public void v3TargetWithTheRightPasswordsReadsTheSystemGroup() throws Exception {
		NCMSnmpUtil util = NCMSnmpUtil.getInstance();
		NCMSnmpTarget target = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
		try {
			// The target is set up for v3 with the right passwords, so the same read that failed
			// above now returns "testlab".
			util.initSnmpV3Target(target, "127.0.0.1", snmpd.port, 2, 0, v3("authpass123"));
			assertEquals("testlab", util.getSysLocAndDesc(target)[1]);
		} finally {
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
	}
}
