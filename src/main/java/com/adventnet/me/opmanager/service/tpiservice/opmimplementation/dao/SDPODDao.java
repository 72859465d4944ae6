package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Database side of the cloud service desk integration: the CI each device was synced as
 * (SDPODAssetMap: MOID, CIID) and the CI types of the CMDB with their API names (SDPODCITypes:
 * CITYPEID, CATEGORYID, CITYPENAME, APINAME).
 */
public class SDPODDao {

	private static SDPODDao handle = null;

	public static synchronized SDPODDao getInstance() {
		if (handle == null) {
			handle = new SDPODDao();
		}
		return handle;
	}

	private static Object firstValue(String sql, Object... params) {
		List<Map<String, Object>> rows = TPIDao.getInstance().getQueryOutput(sql, new ArrayList<>(Arrays.asList(params)), null);
		return rows != null && !rows.isEmpty() ? rows.get(0).values().iterator().next() : null;
	}

	/** The ID of the CI the device was synced as; null when it is not synced. */
	public Long getCiidForMoid(Long moid) {
		Object ciid = firstValue("SELECT CIID FROM " + SDPODConstants.SDPOD_ASSETMAP_TABLE + " WHERE MOID = ?", moid); //No I18N
		return ciid instanceof Number ? ((Number) ciid).longValue() : null;
	}

	/** The API name of the CI type named ciTypeName; null when the type is not recorded. */
	public String getCIApiName(String ciTypeName) {
		Object apiName = firstValue("SELECT APINAME FROM " + SDPODConstants.SDPOD_CITYPE_TABLE + " WHERE CITYPENAME = ?", ciTypeName); //No I18N
		return apiName != null ? String.valueOf(apiName) : null;
	}
}
