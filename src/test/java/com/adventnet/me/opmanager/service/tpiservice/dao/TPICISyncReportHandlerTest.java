package com.adventnet.me.opmanager.service.tpiservice.dao;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.service.tpiservice.dao.TPICISyncReportHandler.CI_Action;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The CI sync report of a service desk: an added CI is reported as an add, a later sync of the same CI as an update
 * (its add time kept), devices without a record as not synced; a deleted CI is archived, and left out of the report
 * when the service desk keeps its CIs (deleteCIAuto false).
 */
public class TPICISyncReportHandlerTest {

	private SDPService service;

	@Before
	public void setUp() throws Exception {
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
		TPISettings settings = new TPISettings("SDPRESTAPI");
		settings.setServerURL("http://127.0.0.1:1");
		settings.setApikey("key1");
		settings.setStatus(1);
		List<TPIProps> props = new ArrayList<>();
		props.add(new TPIProps("deleteCIAuto", "false"));
		settings.setTpiProps(props);
		service = new SDPService(new TPIServiceFactoryModel(TPIDao.getInstance().addTPIService(settings), null));
	}

	@After
	public void tearDown() throws Exception {
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
	}

	private static Map<String, Map<String, Object>> devices(String... ids) {
		Map<String, Map<String, Object>> map = new HashMap<>();
		for (String id : ids) {
			Map<String, Object> d = new HashMap<>();
			d.put("NAME", "dev" + id);
			d.put("DISPLAYNAME", "Device " + id);
			d.put("CATEGORY", "Switch");
			map.put(id, d);
		}
		return map;
	}

	@Test
	public void syncsAreReportedAsAddUpdateAndNotSynced() throws Exception {
		TPICISyncReportHandler h = TPICISyncReportHandler.getInstance();
		h.updateCISyncRecord("9101", "core-sw", "501", "Switch", CI_Action.ADD, true, "added", 1L, null, null, null, service);
		JSONArray report = h.getCISyncReportData(devices("9101", "9102"), "yyyy-MM-dd", Locale.ENGLISH, service);
		assertEquals(2, report.length());
		JSONObject added = report.getJSONObject(0);
		assertEquals("Add", added.get("action"));
		assertEquals("Success", added.get("status"));
		assertEquals("Device 9101", added.get("OPM_deviceName"));
		assertEquals("not synced", report.getJSONObject(1).get("status"));
		assertEquals("9102", report.getJSONObject(1).get("moId"));

		Thread.sleep(5);
		h.updateCISyncRecord("9101", "core-sw", "501", "Switch", CI_Action.UPDATE, false, "timed out", 1L, null, null, null, service);
		JSONObject updated = h.getCISyncReportData(devices("9101"), "yyyy-MM-dd", Locale.ENGLISH, service).getJSONObject(0);
		assertEquals("Update", updated.get("action"));
		assertEquals("Failed", updated.get("status"));
		assertEquals("timed out", updated.get("message"));

		// a successful sync without a CI id records nothing
		h.updateCISyncRecord("9103", "edge-sw", null, "Switch", CI_Action.ADD, true, "added", 3L, null, null, null, service);
		assertEquals("not synced", h.getCISyncReportData(devices("9101", "9103"), "yyyy-MM-dd", Locale.ENGLISH, service).getJSONObject(1).get("status"));

		// deletion while the service desk keeps its CIs: archived without a result, so the device is not synced any more
		h.updateCISyncRecord("9101", "core-sw", "501", "Switch", CI_Action.DELETE, true, "deleted", 1L, null, null, null, service);
		JSONArray afterDelete = h.getCISyncReportData(devices("9101"), "yyyy-MM-dd", Locale.ENGLISH, service);
		assertEquals(1, afterDelete.length());
		assertEquals("not synced", afterDelete.getJSONObject(0).get("status"));
	}

	@Test
	public void devicesAreNotSyncedBeforeAnySync() throws Exception {
		JSONArray report = TPICISyncReportHandler.getInstance().getCISyncReportData(devices("9201"), "yyyy-MM-dd", Locale.ENGLISH, service);
		assertEquals(1, report.length());
		assertEquals("not synced", report.getJSONObject(0).get("status"));
		assertEquals("9201", report.getJSONObject(0).get("moId"));
	}
}
