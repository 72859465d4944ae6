/*
 * Calls the inventory conversions directly on the singleton handler, with no service or database.
 * The MAC formatter and the RAM and disk unit conversions are checked with fixed numbers. The
 * three summing helpers get one shared two-disk list that has a non-numeric value in it.
 */
package com.adventnet.me.opmanager.inventorymetricsdiscovery;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Inventory values as collected become a MAC address, RAM in MB, disk in GB and totals over WMI rows. */
public class FunctionalExpressionHandlerTest {

	@Test
	public void convertsCollectedInventoryValues() {
		FunctionalExpressionHandler f = FunctionalExpressionHandler.getInstance();
		assertEquals("00:1A:2B:3C:4D:5E", f.convertBytesToMacAddress("00 1A 2B 3C 4D 5E"));
		assertEquals("00:1a:2b:3c:4d:5e", f.convertBytesToMacAddress("00:1a:2b:3c:4d:5e"));
		// 8 GiB in bytes gives 8192; 16384 KBytes gives 16; 8 GBytes gives 8192; the "Pages" unit
		// and a null unit both give 0.
		assertEquals("8192|16|8192|0|0", f.getRamSizeInMB(8L * 1024 * 1024 * 1024, "Bytes") + "|" + f.getRamSizeInMB(16384, "KBytes") + "|"
				+ f.getRamSizeInMB(8, "GBytes") + "|" + f.getRamSizeInMB(8, "Pages") + "|" + f.getRamSizeInMB(8, null));
		// 1610612736 bytes is 1.5 GiB and comes out as 1, so the result is truncated; 512000
		// MBytes gives 500; 2 TBytes gives 2048.
		assertEquals("1|500|2048", f.getHDDSizeinGB(1610612736L, "Bytes") + "|" + f.getHDDSizeinGB(512000, "MBytes") + "|" + f.getHDDSizeinGB(2, "TBytes"));

		List<Map<String, Object>> disks = List.of(Map.of("Size", "100", "Free", "40"), Map.of("Size", "200", "Free", "n/a"));
		// "n/a" is skipped. Summing everything gives 100+40+200 = 340, per column gives Size 300
		// and Free 40, and per row gives 140 and 200.
		assertEquals(340L, f.addAllInstances(disks));
		assertEquals(Map.of("Size", 300L, "Free", 40L), f.addAllRows(disks));
		assertEquals(List.of(140L, 200L), f.addAllColumns(disks));
	}
}
