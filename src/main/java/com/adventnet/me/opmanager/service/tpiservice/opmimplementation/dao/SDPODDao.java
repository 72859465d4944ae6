package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIMetaInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequest;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPODService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Database side of the cloud service desk integration: the CI each device was synced as
 * (SDPODAssetMap: MOID, CIID), the CI types of the CMDB with their API names (SDPODCITypes:
 * CITYPEID, CATEGORYID, CITYPENAME, APINAME, CREATEDBYOPM) and the request raised for each alarm
 * (SDPODTicketDetails: WOID, ENTITY, TIME).
 */
public class SDPODDao {

	private static SDPODDao handle = null;

	public static synchronized SDPODDao getInstance() {
		if (handle == null) {
			handle = new SDPODDao();
		}
		return handle;
	}

	private static List<Map<String, Object>> query(String sql, Object... params) {
		return TPIDao.getInstance().getQueryOutput(sql, new ArrayList<>(Arrays.asList(params)), null);
	}

	private static Object firstValue(String sql, Object... params) {
		List<Map<String, Object>> rows = query(sql, params);
		return rows != null && !rows.isEmpty() ? rows.get(0).values().iterator().next() : null;
	}

	private static Map<String, Object> row(Object... keyValues) {
		Map<String, Object> row = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put((String) keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	private static Long toLong(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : value != null ? Long.valueOf(String.valueOf(value)) : null;
	}

	// ---- devices and their CIs ----

	/** The ID of the CI the device was synced as; null when it is not synced. */
	public Long getCiidForMoid(Long moid) {
		return toLong(firstValue("SELECT CIID FROM " + SDPODConstants.SDPOD_ASSETMAP_TABLE + " WHERE MOID = ?", moid)); //No I18N
	}

	/** Records that the device is the CI ciid (replacing what it was before). */
	public static void addAssetDetailinDB(Long moid, long ciid) {
		TPIDao.getInstance().deleteRecord(SDPODConstants.SDPOD_ASSETMAP_TABLE, row("MOID", moid), null); //No I18N
		TPIDao.getInstance().addRecord(SDPODConstants.SDPOD_ASSETMAP_TABLE, row("MOID", moid, "CIID", ciid), null); //No I18N
	}

	public static void bulkAddAssetDetailinDB(HashMap<Long, Long> moidVsCiid) {
		for (Map.Entry<Long, Long> entry : moidVsCiid.entrySet()) {
			addAssetDetailinDB(entry.getKey(), entry.getValue());
		}
	}

	public static HashMap<Long, Long> getAllMOID_Vs_CIID() {
		HashMap<Long, Long> result = new HashMap<>();
		for (Map<String, Object> r : query("SELECT MOID, CIID FROM " + SDPODConstants.SDPOD_ASSETMAP_TABLE)) { //No I18N
			result.put(toLong(r.get("MOID")), toLong(r.get("CIID"))); //No I18N
		}
		return result;
	}

	public void deleteCIMapping(Long moid) {
		TPIDao.getInstance().deleteRecord(SDPODConstants.SDPOD_ASSETMAP_TABLE, row("MOID", moid), null); //No I18N
	}

	/** The name of the device of the MOID; null when there is none. */
	public static String getDeviceNameforMoid(String moid) {
		Object name = firstValue("SELECT NAME FROM ManagedObject WHERE MOID = ?", Long.valueOf(moid)); //No I18N
		return name != null ? String.valueOf(name) : null;
	}

	// ---- CI types ----

	/** The API name of the CI type named ciTypeName; null when the type is not recorded. */
	public String getCIApiName(String ciTypeName) {
		Object apiName = firstValue("SELECT APINAME FROM " + SDPODConstants.SDPOD_CITYPE_TABLE + " WHERE CITYPENAME = ?", ciTypeName); //No I18N
		return apiName != null ? String.valueOf(apiName) : null;
	}

	/** The ID of the CI type named ciTypeName; "" when the type is not recorded. */
	public String getCITypeID(String ciTypeName) {
		Object id = firstValue("SELECT CITYPEID FROM " + SDPODConstants.SDPOD_CITYPE_TABLE + " WHERE CITYPENAME = ?", ciTypeName); //No I18N
		return id != null ? String.valueOf(id) : "";
	}

	/** The API name of the CI type of the ID; null when the type is not recorded. */
	public String getCIApiNameWithID(String ciTypeID) {
		Object apiName = firstValue("SELECT APINAME FROM " + SDPODConstants.SDPOD_CITYPE_TABLE + " WHERE CITYPEID = ?", ciTypeID); //No I18N
		return apiName != null ? String.valueOf(apiName) : null;
	}

	/** Records a CI type that the CMDB already has. */
	public void addCMDBDetailstoDB(String ciTypeID, Long categoryID, String ciTypeName, String apiName) {
		addCMDBDetailstoDB(ciTypeID, categoryID, ciTypeName, apiName, false);
	}

	/** Records a CI type; createdByOPM when this server created it in the CMDB (it is deleted with the integration). */
	public void addCMDBDetailstoDB(String ciTypeID, Long categoryID, String ciTypeName, String apiName, boolean createdByOPM) {
		TPIDao.getInstance().deleteRecord(SDPODConstants.SDPOD_CITYPE_TABLE, row("CITYPEID", ciTypeID), null); //No I18N
		TPIDao.getInstance().addRecord(SDPODConstants.SDPOD_CITYPE_TABLE, row("CITYPEID", ciTypeID, "CATEGORYID", categoryID, //No I18N
				"CITYPENAME", ciTypeName, "APINAME", apiName, "CREATEDBYOPM", createdByOPM), null); //No I18N
	}

	public static void deleteCITypeFromDB(String ciTypeName) {
		TPIDao.getInstance().deleteRecord(SDPODConstants.SDPOD_CITYPE_TABLE, row("CITYPENAME", ciTypeName), null); //No I18N
	}

	/** The IDs of the CI types this server created in the CMDB. */
	public List<String> getCITypesCreatedByOPM() {
		List<String> ids = new ArrayList<>();
		for (Map<String, Object> r : query("SELECT CITYPEID FROM " + SDPODConstants.SDPOD_CITYPE_TABLE + " WHERE CREATEDBYOPM = ?", true)) { //No I18N
			ids.add(String.valueOf(r.get("CITYPEID"))); //No I18N
		}
		return ids;
	}

	/**
	 * For every recorded CI type (but the CMDB module itself), its API name to the CMDB's fields of
	 * that type (field name to field key, from the type's meta information), read once for a bulk
	 * load; a type whose fields cannot be read is left out.
	 */
	public Map<String, JSONObject> getAllCIApiName(OauthClient oauthClient, String portalName) {
		Map<String, JSONObject> result = new HashMap<>();
		TPIService service = TPIServiceFactory.getService(SDPODConstants.SDPOD_PRODUCT_NAME);
		if (!(service instanceof SDPODService)) {
			return result;
		}
		for (Map<String, Object> r : query("SELECT APINAME FROM " + SDPODConstants.SDPOD_CITYPE_TABLE + " WHERE CITYPENAME <> ?", SDPODConstants.CMDB)) { //No I18N
			String apiName = (String) r.get("APINAME"); //No I18N
			try {
				SDPODCIMetaInfo info = ((SDPODService) service).getMetaInfo(oauthClient, portalName, apiName, new SDPODCIMetaInfo("all")); //No I18N
				JSONObject attributes = info != null ? info.getFields().optJSONObject("ci_attributes") : null; //No I18N
				JSONObject fields = attributes != null ? attributes.optJSONObject("fields") : null; //No I18N
				JSONObject nameToKey = new JSONObject();
				for (String key : fields != null ? fields.keySet() : new JSONObject().keySet()) {
					JSONObject field = fields.optJSONObject(key);
					if (field != null && field.has("name")) { //No I18N
						nameToKey.put(String.valueOf(field.get("name")), key); //No I18N
					}
				}
				if (!nameToKey.isEmpty()) {
					result.put(apiName, nameToKey);
				}
			} catch (TPIException ex) {
				TPIDao.TPILOGERR.warning("SDPODDao.getAllCIApiName :: no fields of " + apiName + ": " + ex.getMessage()); //No I18N
			}
		}
		return result;
	}

	// ---- requests raised for alarms ----

	/** The request raised for the alarm of the entity (the one raised at time when there is one, else the latest). */
	public String getSDPOnDemandWOID(String entity, String time) {
		List<Map<String, Object>> rows = query("SELECT WOID, TIME FROM " + SDPODConstants.SDPOD_TICKETDETAILS_TABLE + " WHERE ENTITY = ? ORDER BY TIME DESC", entity); //No I18N
		for (Map<String, Object> r : rows) {
			if (time != null && time.equals(r.get("TIME"))) { //No I18N
				return String.valueOf(r.get("WOID")); //No I18N
			}
		}
		return rows.isEmpty() ? null : String.valueOf(rows.get(0).get("WOID")); //No I18N
	}

	public void addRequestIDtoDB(String woID, SDPODRequest request) {
		TPIDao.getInstance().deleteRecord(SDPODConstants.SDPOD_TICKETDETAILS_TABLE, row("ENTITY", request.getEntity()), null); //No I18N
		TPIDao.getInstance().addRecord(SDPODConstants.SDPOD_TICKETDETAILS_TABLE, row("WOID", woID, "ENTITY", request.getEntity(), //No I18N
				"TIME", request.getCreateTime() != null ? request.getCreateTime() : String.valueOf(System.currentTimeMillis())), null); //No I18N
	}

	public void removeSDPODRequestIDfromDB(SDPODRequest request) {
		TPIDao.getInstance().deleteRecord(SDPODConstants.SDPOD_TICKETDETAILS_TABLE, row("WOID", request.getId()), null); //No I18N
	}

	/** Forgets every request raised for alarms. */
	public void deleteMappedTickets() {
		TPIDao.getInstance().deleteRecord(SDPODConstants.SDPOD_TICKETDETAILS_TABLE, null, null);
	}
}
