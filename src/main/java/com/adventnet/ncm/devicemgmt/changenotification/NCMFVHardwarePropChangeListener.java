package com.adventnet.ncm.devicemgmt.changenotification;

import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckManager;
import com.adventnet.ncm.devicemgmt.model.NCMResPropertyModel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class NCMFVHardwarePropChangeListener implements NCMHwPropsChangeListener{
	private static final Logger LOGGER = Logger.getLogger(NCMFVHardwarePropChangeListener.class.getName());
	@Override
	public void update(List<NCMResPropertyModel> object) {
		try {
			ArrayList<Long> rsidList= new ArrayList<>(); 
			for (NCMResPropertyModel model : object) {
				// Only OS version and OS type changes matter here; all other columns are ignored.
				if(model.getColumnName().equals("OSVERSION")) {
					rsidList.add(model.getRsid());
				}
				else if(model.getColumnName().equals("OSTYPE")) {
					rsidList.add(model.getRsid());
				}
				
			}
			// A resource changing both columns is listed twice, so its vulnerability update is
			// requested twice.
			for (Long rsid : rsidList) {
				NCMFirmVulnCheckManager.getInstance().updateVulnWithDelay(rsid);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
