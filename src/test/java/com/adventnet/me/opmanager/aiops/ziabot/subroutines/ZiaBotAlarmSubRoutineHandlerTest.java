/*
 * Puts one Alert row into the database, loads it into the fault manager's alert API, and registers
 * a user both in APIThreadLocal and in the user-id cache under the same id. Each action then goes
 * through act, which hands ZiaBotAlarmSubRoutineHandler a fresh BotMemory holding the action and
 * alarm id. The steps run in order on the same alert: acknowledge sets its owner, unacknowledge
 * removes it, and clear changes its severities. The last step sends an id with no alert behind it.
 */
package com.adventnet.me.opmanager.aiops.ziabot.subroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.NmsUtil;
import com.zlabs.ziabb.BotMemory;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * An alarm acknowledged from the chat bot carries the user as its owner and loses it again when
 * unacknowledged; a clear from the bot clears it; an alarm id that names no alarm gets the
 * failure text, not an error.
 */
public class ZiaBotAlarmSubRoutineHandlerTest {

	/**
	 * The same id keys the thread-local details and the cache entry, which is how the
	 * acknowledging user resolves to the name zia-op.
	 */
	private static final long USER = 990001L;

	@After
	public void cleanUp() throws Exception {
		// The thread-local is cleared so this user does not carry over to a later test on the same
		// thread.
		APIThreadLocal.remove();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM Alert WHERE ENTITY = 'ziaTest_cpu'");
		}
	}

	@Test
	public void acknowledgeUnacknowledgeAndClearFromTheBot() throws Exception {
		// relapi is a static field, so it is only created if nothing earlier in the JVM set it.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM Alert WHERE ENTITY = 'ziaTest_cpu'");
			st.execute("INSERT INTO Alert (ID, ENTITY, SOURCE, CATEGORY, SEVERITY, PREVIOUSSEVERITY, MMESSAGE, CREATETIME, MODTIME) "
					+ "VALUES (990001, 'ziaTest_cpu', 'zia-dev-1', 'Server', 1, 5, 'CPU high', 1, 1)");
		}
		FaultMgr fmgr = EventMgr.getFaultMgr();
		// The alert was inserted with plain SQL, so the alert API must reload before getAlert can
		// find it.
		fmgr.alertapi.load();
		String id = String.valueOf(fmgr.alertapi.getAlert("ziaTest_cpu").getId());

		Map<String, Object> details = new HashMap<String, Object>();
		details.put("USERID", USER);
		APIThreadLocal.set(details);
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(USER);
		user.setUserName("zia-op");
		ITOMCacheUtil.getInstance().put("userIdcache", USER, user);

		String ack = act("alarmactions_acknowledgeAlarms", id);
		assertTrue(ack, ack.contains("success"));
		// The owner is the user name taken from the cache entry, not the numeric id.
		assertEquals("zia-op", fmgr.alertapi.getAlert("ziaTest_cpu").getWho());

		act("alarmactions_UnacknowledgeAlarms", id);
		assertEquals(null, fmgr.alertapi.getAlert("ziaTest_cpu").getWho());

		act("alarmactions_clearAlarms", id);
		Alert cleared = fmgr.alertapi.getAlert("ziaTest_cpu");
		// The alert was stored with severity 1 and previous severity 5; after the clear the two
		// values are swapped.
		assertEquals(5, cleared.getSeverity());
		assertEquals(1, cleared.getPreviousSeverity());

		// An unknown id still yields a reply containing "success", so the failure case is told
		// apart by its whole text differing from the acknowledgement reply.
		String unknown = act("alarmactions_acknowledgeAlarms", "987654321");
		assertTrue(unknown, unknown.contains("success"));
		assertTrue(unknown, !unknown.equals(ack));
	}

	/**
	 * Only the alert itself carries state between calls; each call builds a new memory for chat-1,
	 * and the reply JSON is returned as text.
	 */
	private static String act(String action, String alarmId) {
		BotMemory memory = new BotMemory();
		memory.save("chat-1", "Alarm_Actions", action);
		memory.save("chat-1", "select_alarm", alarmId);
		JSONObject reply = new ZiaBotAlarmSubRoutineHandler().performAlarmActions(memory, null, "chat-1", null);
		return reply.toString();
	}
}
