/*
 * Sets three server parameters, saves cloud desk settings whose URL points at a closed local port,
 * and installs the service, then waits for the start-up to save the future-sync property. It also
 * checks that the parameters were copied into SDPODConstants. The start-up work runs off the test
 * thread. The test therefore polls the saved settings for up to about ten seconds: 100 tries, 100
 * ms apart.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPODService;
import com.adventnet.nms.util.NmsUtil;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

/**
 * The start of the cloud service desk integration (its service set at the start, the cloud unreachable on
 * 127.0.0.1): the template, delete and CI field-map parameters are taken over, and the future-sync setting is saved
 * from the auto-sync one when it is missing.
 */
public class TPIStartupHandlerSDPODTest {

	@After
	public void tearDown() throws Exception {
		SDPODTPIHandler.getInstance().setService(null);
		TPIDao.getInstance().removeTPIService("SDPOD");
	}

	@Test
	public void startTakesOverParametersAndSavesFutureSync() throws Exception {
		// A port is bound and then freed, so nothing listens on it and calls to the cloud are
		// refused instead of reaching another host.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		NmsUtil.setParameter("SDP_OD_TEMPLATE_NAME", "Network alarm");
		NmsUtil.setParameter("SDPOD_ENABLE_DELETE", "TRUE");
		// Keys are expected lowercased with spaces removed (" CI Name " becomes "ciname") and
		// values trimmed; the "broken" entry has no "=" and must not appear, as the last assertion
		// shows.
		NmsUtil.setParameter("SDPOD_CI_CUSTOM_FIELD_MAP", " CI Name = txt_ci ,Location=txt_loc,broken");
		TPIDao.getInstance().removeTPIService("SDPOD");
		TPISettings settings = new TPISettings("SDPOD");
		settings.setServerURL("http://127.0.0.1:" + closed);
		settings.setStatus(1);
		List<TPIProps> props = new ArrayList<>();
		// Only auto-sync is saved, so the "true" read back for OnDemandFutureSync has to be
		// derived from it.
		props.add(new TPIProps("OnDemandAutoSync", "true"));
		settings.setTpiProps(props);
		SDPODTPIHandler.getInstance().setService(new SDPODService(new TPIServiceFactoryModel(TPIDao.getInstance().addTPIService(settings), null)));

		TPISettings saved = null;
		// Stops once the property appears; after 100 misses, saved holds the last read and the
		// assertion fails on it.
		for (int i = 0; i < 100; i++) {
			saved = TPIDao.getInstance().getTPISerivce("SDPOD");
			if (saved.getTPIPropWithKey("OnDemandFutureSync") != null) {
				break;
			}
			Thread.sleep(100);
		}
		assertEquals("true", saved.getTPIPropValueWithKey("OnDemandFutureSync"));
		assertEquals("Network alarm", SDPODConstants.templateName);
		assertTrue(SDPODConstants.isSDPODDeleteEnabled);
		assertEquals(Map.of("ciname", "txt_ci", "location", "txt_loc"), SDPODConstants.ciCustomFieldMap);
	}
}
