package com.calvodex.opmanager.fault.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** A severity colour is read from its hex code, and its lighter shade lies halfway to white. */
public class FaultSettingsHandlerTest {

	@Test
	public void severityColourAndItsLighterShade() {
		FaultSettingsHandler settings = FaultSettingsHandler.getInstance();
		int[] critical = settings.hexToRgb(FaultSettingsHandler.DEFAULTSEVERITYCOLORCODES[0]);
		assertArrayEquals(new int[] {250, 91, 90}, critical);
		assertArrayEquals(new int[] {252, 173, 172}, settings.getLighterShadeOfRGBColor(critical));
		assertArrayEquals(new int[] {127, 127, 255}, settings.getLighterShadeOfRGBColor(settings.hexToRgb("#0000ff")));
	}
}
