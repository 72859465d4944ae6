package com.calvodex.opmanager.server.vpn;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Only Palo Alto Networks devices count as VPN devices; a device of unknown vendor does not. */
public class VPNUtilTest {

	@Test
	public void deviceWithoutVendorIsNoVpnDevice() {
		assertFalse(VPNUtil.getInstance().isPaloAltoVPNDevice("vpn-test-unknown-device", null));
	}
}
