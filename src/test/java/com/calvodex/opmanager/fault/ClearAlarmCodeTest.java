/*
 * Checks that ClearAlarmCode maps a raised alarm code and its category to the code that clears it,
 * and that a single instance gives correct results across several calls.
 */
package com.calvodex.opmanager.fault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ClearAlarmCodeTest {

	@Test
	public void mapsDownCodesToTheirClearCodes() {
		// For the interface and port cases DOWN becomes UP and the suffix is kept. The device
		// category gives a fixed code whatever code is passed. The hardware category turns
		// Critical into Clear.
		ClearAlarmCode codes = new ClearAlarmCode();
		assertEquals("IF_ERROR_UP_5", codes.getClearAlarmCode("IF_ERROR_DOWN_5", "IF_ERROR_DOWN"));
		assertEquals("DEVICE-DOWN-CLEAR", codes.getClearAlarmCode("anything", "Device Down"));
		assertEquals("Hardware_Clear_Fan", codes.getClearAlarmCode("Hardware_Critical_Fan", "Hardware"));
		assertEquals("PORT_UP_3", codes.getClearAlarmCode("PORT_DOWN_3", "Port Down"));
	}

	@Test
	public void previousResultDoesNotLeakIntoTheNextCall() {
		// All three calls use one instance, so a value left over from the printer call would show
		// up in the later results.
		ClearAlarmCode codes = new ClearAlarmCode();
		assertEquals("PRINTER-UP", codes.getClearAlarmCode("P", "PRINTER DOWN"));
		// an interface code without DOWN_ is returned as it is, not as the printer's clear code
		assertEquals("IF_ERROR_5", codes.getClearAlarmCode("IF_ERROR_5", "Interface Down"));
		// A null code gives null even for the device category, whose other codes map to a fixed
		// clear code.
		assertNull(codes.getClearAlarmCode(null, "Device Down"));
	}
}
