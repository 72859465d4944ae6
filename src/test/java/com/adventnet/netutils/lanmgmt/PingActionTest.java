package com.adventnet.netutils.lanmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.adventnet.netutils.fw.NetUtilsActionEvent;
import com.adventnet.netutils.fw.NetUtilsActionListener;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.GeneralPropertyUtil;

/**
 * The ping tool pings the host given by name on its own thread: its listener gets the ping output of the resolved
 * address, then the completion with the same output.
 */
public class PingActionTest {

	@Test
	public void pingOutputOfTheResolvedHostReachesTheListener() throws Exception {
		// Capacity 4 leaves room for the expected events. add throws IllegalStateException if an
		// event arrives while the queue is full.
		final BlockingQueue<String[]> events = new ArrayBlockingQueue<String[]>(4);
		PingAction action = new PingAction(new PingInputData("localhost"));
		action.addNetUtilsActionListener(new NetUtilsActionListener() {
			public void netutilsDataFound(NetUtilsActionEvent event) {
				PingResultData data = (PingResultData) event.getResultData();
				events.add(new String[] {"data", data.getDataString(), data.getStatusString()});
			}

			public void netutilsActionCompleted(NetUtilsActionEvent event) {
				PingResultData data = (PingResultData) event.getResultData();
				events.add(new String[] {"completed", data.getCompleteResultString(), data.getStatusString()});
			}
		});

		action.startAction();

		// poll waits up to 30 seconds and returns null if nothing came, which makes the indexing
		// below throw.
		String[] found = events.poll(30, TimeUnit.SECONDS);
		assertEquals("data", found[0]);
		assertTrue(found[1], found[1].contains("127.0.0.1") && found[1].contains("ttl="));
		// The status string must end with the resolved address after a space.
		assertTrue(found[2], found[2].endsWith(" 127.0.0.1"));
		String[] completed = events.poll(10, TimeUnit.SECONDS);
		assertEquals("completed", completed[0]);
		assertEquals(found[1], completed[1]);
	}

	@Test
	public void aHostThatDoesNotResolveIsReportedUnknown() throws Exception {
		final BlockingQueue<String> completed = new ArrayBlockingQueue<String>(4);
		// Names under .invalid are reserved and do not resolve, so this lookup fails.
		PingAction action = new PingAction(new PingInputData("no-such-host.invalid"));
		action.addNetUtilsActionListener(new NetUtilsActionListener() {
			public void netutilsDataFound(NetUtilsActionEvent event) {
			}

			public void netutilsActionCompleted(NetUtilsActionEvent event) {
				completed.add(((PingResultData) event.getResultData()).getCompleteResultString());
			}
		});

		action.startAction();

		String result = completed.poll(30, TimeUnit.SECONDS);
		// The expected text is built from the same message key, host name and help URL property,
		// so the check follows the installed messages.
		assertEquals(I18nUtil.getMsg("opu.remarks.UNKNOWN_HOST", "no-such-host.invalid", GeneralPropertyUtil.getInstance().getGeneralPropertyUrl("UNKNOWN_HOST_URL")), result);
	}
}
