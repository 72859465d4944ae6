package com.adventnet.me.opmanager.aiops.anomaly.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.opmanager.aiops.anomaly.constants.AnomalyConstant;
import com.adventnet.me.opmanager.aiops.anomaly.model.DeviceData;
import com.adventnet.me.opmanager.aiops.anomaly.model.Model;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

import org.json.JSONObject;

/**
 * The cache of device models (AnomalyConstant.deviceVsModel) kept in step with DeviceToModel.
 */
public class AnomalyUtil {

	private static final AnomalyUtil INSTANCE = new AnomalyUtil();

	public static AnomalyUtil getInstance() {
		return INSTANCE;
	}

	/** Caches the model just trained for the device. */
	public static void addNewDeviceToCache(DeviceData deviceData, String modelId, long currentTime, JSONObject pdVsAddedTime) {
		Model model = new Model(modelId);
		model.setCreatedTime(currentTime);
		model.setLastUpdatedTime(currentTime);
		model.setPdOrder(deviceData.getPdOrder());
		model.setLastPDAddedTime(pdVsAddedTime);
		synchronized (AnomalyConstant.deviceVsModel) {
			AnomalyConstant.deviceVsModel.put(deviceData.getDeviceName(), model);
		}
	}

	/** Forgets the device's model (row and cache); the next run trains a new one. */
	public void deleteModelForDevice(String deviceName) throws DataAccessException {
		DataAccess.delete(AnomalyDBUtil.DEVICE_TO_MODEL, new Criteria(new Column(AnomalyDBUtil.DEVICE_TO_MODEL, "MONAME"), deviceName, QueryConstants.EQUAL)); //No I18N
		synchronized (AnomalyConstant.deviceVsModel) {
			AnomalyConstant.deviceVsModel.remove(deviceName);
		}
	}

	/** Puts the device's current model (PD order, times) into the cache. */
	public void updateAnomaliesMetaDataToCache(DeviceData deviceData) {
		Model model = deviceData.getModel();
		if (model == null) {
			return;
		}
		model.setPdOrder(deviceData.getPdOrder());
		synchronized (AnomalyConstant.deviceVsModel) {
			AnomalyConstant.deviceVsModel.put(deviceData.getDeviceName(), model);
		}
	}
}
