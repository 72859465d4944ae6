package com.adventnet.me.opmanager.aiops.anomaly.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.aiops.anomaly.model.DeviceData;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.WritableDataObject;

import java.util.List;

/**
 * Writes of the anomaly detection: detected anomalies and the per-device models (DeviceToModel).
 */
public class AnomalyDBUtil {

	static final String DEVICE_TO_MODEL = "DeviceToModel"; //No I18N
	private static final AnomalyDBUtil INSTANCE = new AnomalyDBUtil();

	public static AnomalyDBUtil getInstance() {
		return INSTANCE;
	}

	/** Adds the anomaly and model rows that the detectors collected. */
	public void addData(WritableDataObject addDO) throws DataAccessException {
		DataAccess.add(addDO);
	}

	/** Sets UPDATED_TIME of the models of the devices. */
	public void updateLastUpdatedTimeForDevices(List<String> devices, long updatedTime) throws DataAccessException {
		UpdateQuery query = new UpdateQueryImpl(DEVICE_TO_MODEL);
		query.setUpdateColumn("UPDATED_TIME", updatedTime); //No I18N
		query.setCriteria(new Criteria(new Column(DEVICE_TO_MODEL, "MONAME"), devices.toArray(new String[0]), QueryConstants.IN)); //No I18N
		DataAccess.update(query);
	}

	/** Stores the device's PD order, newly added PDs and update time of its model. */
	public void updatePDOrderForDevice(DeviceData deviceData) throws DataAccessException {
		UpdateQuery query = new UpdateQueryImpl(DEVICE_TO_MODEL);
		query.setUpdateColumn("PD_ORDER", deviceData.getPdOrder().toString()); //No I18N
		if (deviceData.getModel() != null) {
			if (deviceData.getModel().getLastPDAddedTime() != null) {
				query.setUpdateColumn("NEWPD_ADDEDTIME", deviceData.getModel().getLastPDAddedTime().toString()); //No I18N
			}
			query.setUpdateColumn("UPDATED_TIME", deviceData.getModel().getLastUpdatedTime()); //No I18N
		}
		query.setCriteria(new Criteria(new Column(DEVICE_TO_MODEL, "MONAME"), deviceData.getDeviceName(), QueryConstants.EQUAL)); //No I18N
		DataAccess.update(query);
	}
}
