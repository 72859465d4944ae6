/*
 * Loads the shipped flow JSON from the classpath into TestConf, seeds a category-4 device with one
 * alert, and registers a user in APIThreadLocal and the user-id cache. A chat is then driven
 * through ZiaBotUtil.getNextReply. Each answer is either a fixed step name or the id of an option
 * that the previous reply offered, found by optionId. The test passes when the final transcript
 * holds the acknowledgement success text and the alert's owner is the user. cleanUp clears the
 * thread-local, the TestConf entries and the rows.
 */
package com.adventnet.me.opmanager.aiops.ziabot.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.NmsUtil;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;
import testsupport.TestDb;

/**
 * The chat bot with the shipped flow (conf/ziabot/ZiaBotFlow.json), as the bot's API hands it the answers: a device
 * is picked from the offered devices, then one of its alarms from the offered ones is acknowledged.
 */
public class ZiaBotFlowTest {

	/**
	 * One id serves as the alert id, the device's MOID and the user id.
	 */
	private static final long ID = 990751L;

	@After
	public void cleanUp() throws Exception {
		APIThreadLocal.remove();
		TestConf.removeAll();
		removeRows();
	}

	private static void removeRows() throws Exception {
		// The CategoryDefinition row is deleted only by its test name, so a category 4 that
		// already existed under another name is left alone.
		sql("DELETE FROM Alert WHERE ID = " + ID, "DELETE FROM TopoObject WHERE NAME = 'zia-flow-dev'",
				"DELETE FROM OpManagerObject WHERE NAME = 'zia-flow-dev'", "DELETE FROM ManagedObject WHERE MOID = " + ID,
				"DELETE FROM CategoryDefinition WHERE CATEGORYNAME = 'ZiaFlowCategory'");
	}

	private static JSONObject say(String chat, String answer) throws Exception {
		// Only the transcript part of the bot's reply is returned, since that part holds the
		// offered options and the texts.
		return ZiaBotUtil.getInstance().getNextReply(answer, chat).getJSONObject("transcript");
	}

	/**
	 * Matches on the option's whole JSON text, so the first option containing the text anywhere
	 * wins; if none does, an AssertionError shows the full reply.
	 */
	private static String optionId(JSONObject reply, String text) {
		JSONArray options = reply.getJSONArray("options");
		for (int i = 0; i < options.length(); i++) {
			if (options.getJSONObject(i).toString().contains(text)) {
				return options.getJSONObject(i).get("id").toString();
			}
		}
		throw new AssertionError(text + " not offered in " + reply);
	}

	@Test
	public void acknowledgeAnOfferedAlarmOfAnOfferedDevice() throws Exception {
		// The resource is read as UTF-8 and stored under its path without the conf/ prefix.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/ziabot/ZiaBotFlow.json")) {
			TestConf.put("ziabot/ZiaBotFlow.json", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		removeRows();
		// the device picker lists the devices of category 4
		sql("INSERT INTO CategoryDefinition (CATEGORYID, CATEGORYNAME) VALUES (4, 'ZiaFlowCategory') ON CONFLICT DO NOTHING");
		// Because the insert does nothing on a conflict, the name is read back so the device gets
		// whichever name category 4 actually has.
		String category = TestDb.rows("SELECT CATEGORYNAME FROM CategoryDefinition WHERE CATEGORYID = 4").get(0);
		sql("INSERT INTO ManagedObject (MOID, NAME, TYPE, DISPLAYNAME, MANAGED) VALUES (" + ID + ", 'zia-flow-dev', 'Linux', 'zia-flow-dev', TRUE)",
				"INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('zia-flow-dev', '" + category + "')",
				"INSERT INTO TopoObject (NAME, ISNODE) VALUES ('zia-flow-dev', TRUE)",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, CATEGORY, SEVERITY, PREVIOUSSEVERITY, MMESSAGE, CREATETIME, MODTIME) VALUES (" + ID
						+ ", 'zia-flow-dev_cpu', 'zia-flow-dev', 'Server', 1, 5, 'CPU of zia-flow-dev high', 1, 1)");
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		// The alert was inserted with SQL, so the alert API reloads before the bot can offer it.
		EventMgr.getFaultMgr().alertapi.load();
		Map<String, Object> details = new HashMap<String, Object>();
		details.put("USERID", ID);
		APIThreadLocal.set(details);
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(ID);
		user.setUserName("zia-flow-op");
		ITOMCacheUtil.getInstance().put("userIdcache", ID, user);

		// The flow must already be in TestConf when this check runs.
		assertTrue(ZiaBotUtil.getInstance().isZiaBotInitialized());
		String chat = "s1#ChatID#c1";
		ZiaBotUtil.getInstance().getZiaBot().start(chat);
		// The device list from this reply is searched for the seeded device's name, and its option
		// id is sent back as the answer.
		JSONObject devices = say(chat, "device_details");
		say(chat, optionId(devices, "zia-flow-dev"));
		say(chat, "alarm_actions");
		// The alarms are offered in reply to the action name, and the one with the seeded message
		// is picked.
		JSONObject alarms = say(chat, "alarmactions_acknowledgeAlarms");
		JSONObject done = say(chat, optionId(alarms, "CPU of zia-flow-dev high"));
		assertTrue(done.toString(), done.toString().contains(NmsUtil.GetString("webclient.fault.alarm.acknowledge.status.success")));
		// The owner comes from the user-id cache entry registered above.
		assertEquals("zia-flow-op", EventMgr.getFaultMgr().alertapi.getAlert("zia-flow-dev_cpu").getWho());
	}
}
