/*
 * Loads MIB modules into one MibOperations from temporary copies of the test resources, and checks
 * the OID tree after one module is unloaded.
 */
package com.adventnet.snmp.mibs;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import com.adventnet.snmp.snmp2.SnmpOID;

public class MibOperationsTest {

	/**
	 * Copies a resource MIB into a temporary file named after it, because loadMibModules takes a
	 * path.
	 */
	private static Path mib(String name) throws Exception {
		Path mib = Files.createTempFile(name, "");
		try (InputStream in = MibOperationsTest.class.getResourceAsStream("/snmp/mibs/" + name)) {
			Files.copy(in, mib, StandardCopyOption.REPLACE_EXISTING);
		}
		return mib;
	}

	/** Unloading a module that defines a node other loaded modules hang under (mib-2) keeps their objects in the tree. */
	@Test
	public void unloadingAModuleKeepsTheNodesOtherModulesShare() throws Exception {
		MibOperations ops = new MibOperations();
		ops.loadMibModules(mib("IF-MIB").toString());
		ops.loadMibModules(mib("RFC1213-MIB").toString());
		// Both OIDs checked below lie under mib-2 (.1.3.6.1.2.1), and both must still resolve to
		// their labels once RFC1213-MIB is unloaded.
		ops.unloadMibModule("RFC1213-MIB");
		assertEquals("ifName", ops.getMibNode(new SnmpOID(".1.3.6.1.2.1.31.1.1.1.1")).getLabel());
		assertEquals("ifIndex", ops.getMibNode(new SnmpOID(".1.3.6.1.2.1.2.2.1.1")).getLabel());
	}
}
