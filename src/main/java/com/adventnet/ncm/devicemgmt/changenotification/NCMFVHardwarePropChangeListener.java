/*
 * Reacts to a batch of hardware property changes by collecting the resource id of each model whose
 * column is OSVERSION or OSTYPE. It then asks NCMFirmVulnCheckManager to schedule a delayed update
 * for each id. A failure for one id is logged and the loop goes on, while any other failure is
 * logged once and swallowed.
 */
package com.adventnet.ncm.devicemgmt.changenotification;

import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckManager;
import com.adventnet.ncm.devicemgmt.model.NCMResPropertyModel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMFVHardwarePropChangeListener implements NCMHwPropsChangeListener{
	private static final Logger LOGGER = Logger.getLogger(NCMFVHardwarePropChangeListener.class.getName());
	@Override
	public void update(List<NCMResPropertyModel> object) {
		try {
			ArrayList<Long> rsidList= new ArrayList<>(); 
			for (NCMResPropertyModel model : object) {
				if("OSVERSION".equals(model.getColumnName())) {
					rsidList.add(model.getRsid());
				}
				else if("OSTYPE".equals(model.getColumnName())) {
					rsidList.add(model.getRsid());
				}
				
			}
			// A resource with both columns in the batch is added twice, so its update is scheduled
			// twice.
			for (Long rsid : rsidList) {
				try {
					NCMFirmVulnCheckManager.getInstance().updateVulnWithDelay(rsid);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Unable to schedule vulnerability update for resource " + rsid, e);
				}
			}
		}catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to process hardware property changes", e);
		}
	}
}
