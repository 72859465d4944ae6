package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPODTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.SDPODDao;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPODService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * The CMDB sync of the cloud service desk, in its own thread: brings the CI types and their fields
 * in line with the device categories (SDPODTPIHandler.CMDBSyncProcess), then pushes every device as
 * a CI. deleteAllCI undoes it: the CIs of the synced devices and the CI types this server created
 * are deleted in the CMDB and forgotten here.
 */
public class SDPODAssetSync extends Thread {

	public SDPODAssetSync() {
		super("SDPODAssetSync"); //No I18N
	}

	private static String portal(SDPODService service) {
		return service.getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"); //No I18N
	}

	@Override
	public void run() {
		SDPODTPIHandler handler = SDPODTPIHandler.getInstance();
		SDPODService service = handler.getService();
		if (service == null || service.getTpiSettings() == null) {
			return;
		}
		try {
			handler.CMDBSyncProcess(service.getSdpOauthClient(), portal(service));
			handler.sdpodSyncAllAssets();
			handler.addEntryInAuditLogsSDPOD("", "AssetSync", ""); //No I18N
		} catch (Exception ex) {
			service.getTpilogerr().log(Level.SEVERE, "SDPODAssetSync :: CMDB sync failed", ex); //No I18N
		}
	}

	public void deleteAllCI() {
		SDPODTPIHandler handler = SDPODTPIHandler.getInstance();
		SDPODService service = handler.getService();
		if (service == null || service.getTpiSettings() == null) {
			return;
		}
		String portalName = portal(service);
		ArrayList<HashMap> ciList = new ArrayList<>();
		for (Map.Entry<Long, Long> mapping : SDPODDao.getAllMOID_Vs_CIID().entrySet()) {
			HashMap<String, Object> ci = new HashMap<>();
			ci.put("MOID", mapping.getKey()); //No I18N
			ci.put("CIID", mapping.getValue()); //No I18N
			ciList.add(ci);
		}
		handler.deleteAllCI(portalName, ciList);
		handler.deleteCITypes(portalName, new ArrayList<>(SDPODDao.getInstance().getCITypesCreatedByOPM()));
		TPIDao.getInstance().deleteRecord(SDPODConstants.SDPOD_ASSETMAP_TABLE, null, null);
		TPIDao.getInstance().deleteRecord(SDPODConstants.SDPOD_CITYPE_TABLE, null, null);
	}
}
