package com.adventnet.wifi.mediation.netgear;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.Row;

/**
 * The SSIDs of the dual radio Netgear model (WAG302): an SSID is set on both radios, radio mode 1
 * (802.11a) and 2, one SSIDTable row each.
 */
public class SsidConfigurator extends SsidHelper
{
	public ConfigOperation createSsidOperation(Device element, SSIDBean ssidBean) throws MediationException
	{
		ConfigOperation operation = super.createSsidOperation(element, ssidBean);
		Row first = operation.getDataObject().getFirstRow("SSIDTable");
		first.set("radioMode", Integer.valueOf(1));
		Row second = (Row) first.clone();
		second.set("radioMode", Integer.valueOf(2));
		operation.getDataObject().addRow(second);
		return operation;
	}
}
