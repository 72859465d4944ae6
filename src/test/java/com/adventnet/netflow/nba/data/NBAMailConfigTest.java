package com.adventnet.netflow.nba.data;

import static org.junit.Assert.assertEquals;

import com.adventnet.nba.meta.NbaAlertProfile;
import java.util.HashMap;
import org.junit.Test;

/**
 * The SMS of a behaviour alert is its summary and time; a summary longer than 109 characters is
 * cut there and marked with "...".
 */
public class NBAMailConfigTest {

	private static String sms(String summary) {
		HashMap details = new HashMap();
		details.put("Event_Summary_Message", summary);
		details.put("Security_Snapshot_Time", "2026-12-18 06:00");
		return new NBAMailConfig(new NbaAlertProfile(), details).getSMSMessage();
	}

	@Test
	public void smsOfAnAlert() {
		assertEquals("Port scan from 10.0.0.5 At:2026-12-18 06:00", sms("Port scan from 10.0.0.5"));
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 15; i++) {
			longText.append("0123456789");
		}
		assertEquals(longText.substring(0, 109) + "... At:2026-12-18 06:00", sms(longText.toString()));
	}
}
