package com.adventnet.ncm.devicemgmt.changenotification;

import com.adventnet.ncm.devicemgmt.model.NCMResPropertyModel;

import java.util.List;

/**
 * Listens for changed hardware properties of devices.
 */
public interface NCMHwPropsChangeListener
{
	void update(List<NCMResPropertyModel> changes);
}
