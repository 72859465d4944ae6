package com.adventnet.me.opmanager.service.tpiservice.queue;

import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPODTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.SDPDao;
import com.adventnet.nms.topodb.ManagedObject;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One change of a device for an integration's CMDB. The details hold the "action" (ADD, UPDATED,
 * SDPOD_BULKCALL, DELETED, DELETE, RELATIONSHIP, UPLINK, DELETE_REL) and the device
 * ("newManagedObject", or the names and IDs of a deleted one).
 */
public class TPICIQueueTask implements Runnable {

	private static final Logger TPILOGERR = Logger.getLogger(TPIConfHandler.ERR_LOGGER);

	private final Integration integration;
	private final Map<String, Object> details;

	public TPICIQueueTask(Integration integration, Map<String, Object> details) {
		this.integration = integration;
		this.details = details;
	}

	public Integration getIntegration() {
		return integration;
	}

	@Override
	public void run() {
		String action = String.valueOf(details.get("action")); //No I18N
		try {
			switch (integration) {
			case SDPCloud:
				pushToSDPCloud(action);
				break;
			case SDP:
				pushToSDP(action);
				break;
			default:
				TPILOGERR.log(Level.SEVERE, "TPICIQueueTask :: no CMDB sync for {0}", integration);
			}
		} catch (Exception ex) {
			TPILOGERR.log(Level.SEVERE, "TPICIQueueTask :: " + action + " for " + integration + " failed", ex);
		}
	}

	/**
	 * An added or changed device updates the CI it was synced as (the mapping kept here, else the
	 * CI of its name in the CMDB), or is added as a new CI.
	 */
	private void pushToSDP(String action) throws Exception {
		if (!"ADD".equals(action) && !"UPDATED".equals(action)) { //No I18N
			TPILOGERR.log(Level.INFO, "TPICIQueueTask :: {0} is not synced to the on-premises service desk", action);
			return;
		}
		SDPTPIHandler handler = SDPTPIHandler.getInstance();
		ManagedObject mo = (ManagedObject) details.get("newManagedObject"); //No I18N
		String moID = mo.getProperties().getProperty("moID"); //No I18N
		HashMap asset = moID != null && moID.matches("\\d+") ? SDPDao.getAllAssetsMappings().get(Long.valueOf(moID)) : null; //No I18N
		if (asset == null || asset.get("citype") == null || "".equals(asset.get("citype"))) { //No I18N
			asset = handler.getAssetDetails(mo);
		}
		if (asset != null && asset.get("name") != null && asset.get("citype") != null) { //No I18N
			handler.updateAsset(mo, asset);
		} else {
			handler.addAsset(mo);
		}
	}

	private void pushToSDPCloud(String action) throws Exception {
		SDPODTPIHandler handler = SDPODTPIHandler.getInstance();
		ManagedObject mo = (ManagedObject) details.get("newManagedObject"); //No I18N
		switch (action) {
		case "SDPOD_BULKCALL": //No I18N
			handler.loadCIToList(mo);
			break;
		case "ADD": //No I18N
			handler.addCI(mo);
			break;
		case "UPDATED": //No I18N
			handler.updateCI(mo);
			break;
		case "DELETED": //No I18N
		case "DELETE": //No I18N
			if (details.get("apiName") != null) { //No I18N
				handler.updateCIStatus(details);
			} else {
				handler.deleteCI((String) details.get("dnsName")); //No I18N
			}
			break;
		case "RELATIONSHIP": //No I18N
		case "UPLINK": //No I18N
		case "DELETE_REL": //No I18N
			handler.syncRelationshipData();
			break;
		default:
			TPILOGERR.log(Level.WARNING, "TPICIQueueTask :: unknown action {0}", action);
		}
	}
}
