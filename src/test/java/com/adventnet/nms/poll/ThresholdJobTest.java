package com.adventnet.nms.poll;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import org.junit.Test;

/** A polled value over a threshold raises its event once the failures in a row reach the poll's failure threshold; a value under the rearm value clears it. */
public class ThresholdJobTest {

	private static final List<Integer> events = new ArrayList<>();

	public static class Recorder implements PollToFaultIfc {
		public void genInputEvent(int severity, String message, String category, PolledData pd) {
			events.add(severity);
		}

		public void genInputEvent(int severity, String message, String agent, String oid, String category, String instance) {
		}
	}

	/** As the store of the values does: the severity found is the poll's previous one for the next value. */
	private static int check(long value, PolledData pd) {
		int severity = ThresholdUtil.checkThreshold(value, pd.getPolicyName(), pd);
		pd.setPreviousSeverity(severity);
		return severity;
	}

	@Test
	public void thresholdRaisesAfterFailureCountAndClearsOnRearm() {
		Hashtable attrs = new Hashtable();
		attrs.put("name", "ThresholdJobTestHigh");
		attrs.put("kind", "long");
		attrs.put("thresholdType", "max");
		attrs.put("thresholdValue", "80");
		attrs.put("rearmValue", "70");
		attrs.put("severity", "1");
		Vector thresholds = new Vector();
		thresholds.add(new ThresholdObject(attrs));
		// as conf/startup.conf sets it for the start: the JDK's XML parser for the monitors' settings files
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		PollToFaultIfc saved = ThresholdUtil.pfIfc;
		ThresholdUtil.pfIfc = new Recorder();
		try {
			ThresholdUtil.addThresholds(thresholds);
			PolledData pd = new PolledData();
			Properties p = new Properties();
			p.setProperty("thresholdNames", "ThresholdJobTestHigh");
			p.setProperty("failureThreshold", "2");
			pd.setProperties(p);
			pd.setName("ThresholdJobTest");
			pd.setAgent("threshold-job-test");
			pd.setOid(".1.3.6.1.2.1.25.3.3.1.2");
			pd.setPolicyName("ThresholdJobTest");

			assertEquals(5, check(95L, pd));
			assertEquals(0, events.size());
			assertEquals(1, check(95L, pd));
			assertEquals(1, check(75L, pd));
			assertEquals(5, check(60L, pd));
			assertEquals(List.of(1, 5), events);
		} finally {
			ThresholdUtil.pfIfc = saved;
		}
	}
}
