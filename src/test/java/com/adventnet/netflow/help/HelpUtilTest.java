package com.adventnet.netflow.help;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Flow format errors of an exporter: the first error is only noted; a further error once the
 * template interval has passed raises the alarm and lists the exporter among the erring devices.
 */
public class HelpUtilTest {

	@Test
	public void exporterListedOnceItsErrorsPersist() {
		String ip = "127.0.0.9";
		HelpUtil help = HelpUtil.getInstance();
		help.addToTemplateError(ip, 2);
		assertEquals("", help.getFlowErrorDevices());
		// the first error was noted longer than the template interval ago
		HelpUtil.lastEventTimeMap.put(ip, System.currentTimeMillis() - HelpConstants.TEMPLATE_INTERVAL - 1000);
		help.addToTemplateError(ip, 2);
		assertEquals(ip, help.getFlowErrorDevices());
	}
}
