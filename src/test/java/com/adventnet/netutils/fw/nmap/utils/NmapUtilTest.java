package com.adventnet.netutils.fw.nmap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import java.io.FileInputStream;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The DNS names of devices come from an nmap host discovery with name resolution (127.0.0.1 is "localhost" in
 * /etc/hosts); nmap runs only when the MD5 checksum of the server folder's Nmap/nmap is the one in the key store.
 */
public class NmapUtilTest {

	private static final String NMAP = "/usr/bin/nmap";

	@BeforeClass
	public static void serverFolder() throws Exception {
		TestConf.nmapServerFolder("opu_nmaputil");
	}

	@After
	public void tearDown() throws Exception {
		TestConf.removeAll();
		ITOMSecurityUtil.getInstance().loadSecuredKeys();
	}

	private static void storeChecksum(String checksum) throws Exception {
		TestConf.put("itom_secured_keys.conf", "oputils.nmapLin64=" + checksum + "\n");
		ITOMSecurityUtil.getInstance().loadSecuredKeys();
	}

	@Test
	public void dnsNameComesFromNmapOfTheStoredChecksum() throws Exception {
		storeChecksum("0123456789abcdef0123456789abcdef");
		assertNull(NmapUtil.getDNSNameForDevice("127.0.0.1", 10));

		try (FileInputStream in = new FileInputStream(NMAP)) {
			storeChecksum(DigestUtils.md5Hex(in));
		}
		assertEquals("localhost", NmapUtil.getDNSNameForDevice("127.0.0.1", 10));
		assertEquals("{127.0.0.1=[localhost]}", NmapUtil.getInstance().getDNSNameForDevices(java.util.Arrays.asList("127.0.0.1"), 10).toString());
	}
}
