/*
 * setNetMask takes a mask only when it has four dot-separated octets, each of at most three digits
 * and at most 255; a rejected value, the empty string included, leaves the previous mask in place.
 */
package com.adventnet.snmp.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BroadCastPanelTest {

	@Test
	public void netmaskNeedsFourOctetsOfAtMostThreeDigits() {
		BroadCastPanel p = new BroadCastPanel();
		assertEquals("", p.getNetMask());
		p.setNetMask("255.255.240.0");
		assertEquals("255.255.240.0", p.getNetMask());
		p.setNetMask("");
		assertEquals("255.255.240.0", p.getNetMask());
		BroadCastPanel q = new BroadCastPanel();
		// "2550" has four digits, so the mask is rejected and q keeps its initial "".
		q.setNetMask("255.255.2550.0");
		assertEquals("", q.getNetMask());
	}

	@Test
	public void anOctetAbove255IsNotTaken() {
		BroadCastPanel p = new BroadCastPanel();
		p.setNetMask("256.255.0.0");
		assertEquals("", p.getNetMask());
	}
}
