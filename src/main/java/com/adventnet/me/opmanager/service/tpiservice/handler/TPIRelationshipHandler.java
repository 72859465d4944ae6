package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.SDPDao;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.SDPODDao;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPODService;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pushes the uplink dependencies of the devices straight to a service desk's CMDB (without the
 * relationship database): each device that depends on an uplink device becomes a "Connected to"
 * relationship from the uplink's CI to the device's CI, with the desk's relationship type that
 * "Connected to" is mapped to for the integration (ITOM_TPI_RELATIONSHIP_TYPE_MAPPING).
 */
public class TPIRelationshipHandler {

	private static final Logger TPILOGOUT = Logger.getLogger(TPIConfHandler.OUT_LOGGER);
	private static final Logger TPILOGERR = Logger.getLogger(TPIConfHandler.ERR_LOGGER);

	private static TPIRelationshipHandler handle = null;

	public static synchronized TPIRelationshipHandler getInstance() {
		if (handle == null) {
			handle = new TPIRelationshipHandler();
		}
		return handle;
	}

	private static List<Map<String, Object>> query(String sql, Object... params) {
		return TPIDao.getInstance().getQueryOutput(sql, new ArrayList<>(Arrays.asList(params)), null);
	}

	private static Long toLong(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : value != null ? Long.valueOf(String.valueOf(value)) : null;
	}

	private static boolean isIntegration(TPIService service, Long tpiID) {
		return service != null && service.getTpiSettings() != null && tpiID.equals(service.getTpiSettings().getId());
	}

	/** The desk's relationship type ID that "Connected to" is mapped to for the integration; null when unmapped. */
	String getConnectedToTypeID(Long tpiID) {
		List<Map<String, Object>> rows = query("SELECT m.TPI_RELATIONSHIP_TYPE_ID FROM ITOM_TPI_RELATIONSHIP_TYPE_MAPPING m JOIN RELATIONSHIP_TYPE t ON t.RELATIONSHIP_TYPE_ID = m.RELATIONSHIP_TYPE_ID WHERE m.TPIID = ? AND t.TYPE_NAME = ?", //No I18N
				tpiID, RDBConstants.ITOMRelationshipType.ConnectedTo.getDisplayName());
		return rows.isEmpty() || rows.get(0).get("TPI_RELATIONSHIP_TYPE_ID") == null ? null : String.valueOf(rows.get(0).get("TPI_RELATIONSHIP_TYPE_ID")); //No I18N
	}

	/** Each device with an uplink dependency: its MOID and the uplink device's MOID. */
	List<long[]> getUplinkDependencies() {
		List<long[]> pairs = new ArrayList<>();
		for (Map<String, Object> r : query("SELECT dev.MOID AS CHILD, up.MOID AS PARENT FROM OpManagerObject o JOIN ManagedObject dev ON dev.NAME = o.NAME JOIN ManagedObject up ON up.NAME = o.DEPENDENT")) { //No I18N
			pairs.add(new long[]{toLong(r.get("PARENT")), toLong(r.get("CHILD"))}); //No I18N
		}
		return pairs;
	}

	/** Adds every uplink dependency as a relationship of the integration's CMDB; returns how many were added. */
	public int syncAllUplinkDependencyToTPI(Long tpiID) {
		int added = 0;
		if (tpiID == null) {
			return added;
		}
		String typeID = getConnectedToTypeID(tpiID);
		if (typeID == null) {
			TPILOGOUT.log(Level.INFO, "TPIRelationshipHandler :: no relationship type of integration {0} is mapped to Connected to", tpiID); //No I18N
			return added;
		}
		TPIService cloudService = TPIServiceFactory.getService(SDPODConstants.SDPOD_PRODUCT_NAME);
		SDPODService cloud = cloudService instanceof SDPODService ? (SDPODService) cloudService : null;
		boolean isCloud = isIntegration(cloud, tpiID);
		SDPService onPremises = isCloud ? null : SDPTPIHandler.getInstance().getService();
		if (!isCloud && !isIntegration(onPremises, tpiID)) {
			TPILOGOUT.log(Level.INFO, "TPIRelationshipHandler :: integration {0} is not a service desk", tpiID); //No I18N
			return added;
		}
		Map<Long, HashMap> onPremisesCIs = isCloud ? null : SDPDao.getAllAssetsMappings();
		for (long[] pair : getUplinkDependencies()) {
			Long parentCI = isCloud ? SDPODDao.getInstance().getCiidForMoid(pair[0]) : ciOf(onPremisesCIs, pair[0]);
			Long childCI = isCloud ? SDPODDao.getInstance().getCiidForMoid(pair[1]) : ciOf(onPremisesCIs, pair[1]);
			if (parentCI == null || childCI == null) {
				continue;
			}
			try {
				if (isCloud) {
					cloud.addRelationship(cloud.getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"), parentCI, childCI, typeID); //No I18N
				} else {
					if (onPremises.getRelationships(String.valueOf(parentCI)).containsKey(childCI + "_" + typeID)) { //No I18N
						continue;
					}
					JSONObject relationship = new JSONObject();
					relationship.put("parent_ci", new JSONObject().put("id", parentCI)); //No I18N
					relationship.put("child_ci", new JSONObject().put("id", childCI)); //No I18N
					relationship.put("type", new JSONObject().put("id", typeID)); //No I18N
					onPremises.addRelationship(new JSONObject().put("ci_relationships", new JSONArray().put(relationship)), String.valueOf(parentCI)); //No I18N
				}
				added++;
			} catch (TPIException ex) {
				TPILOGERR.log(Level.WARNING, "TPIRelationshipHandler :: relationship " + parentCI + " -> " + childCI + " not added: " + ex.getMessage()); //No I18N
			}
		}
		TPILOGOUT.log(Level.INFO, "TPIRelationshipHandler :: {0} uplink relationships added to integration {1}", new Object[]{added, tpiID}); //No I18N
		return added;
	}

	private static Long ciOf(Map<Long, HashMap> assets, long moid) {
		HashMap asset = assets.get(moid);
		return asset != null ? toLong(asset.get("ciid")) : null; //No I18N
	}
}
