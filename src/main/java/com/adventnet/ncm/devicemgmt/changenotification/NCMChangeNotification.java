package com.adventnet.ncm.devicemgmt.changenotification;

import com.adventnet.ncm.devicemgmt.model.NCMResPropertyModel;

import java.util.List;

/**
 * A bus that tells its listeners about changed device properties, after a delay.
 */
public interface NCMChangeNotification
{
	void notifyChangeWithDelay(List<NCMResPropertyModel> resourceModel);
}
