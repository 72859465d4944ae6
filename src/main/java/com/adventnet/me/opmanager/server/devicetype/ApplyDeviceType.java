package com.adventnet.me.opmanager.server.devicetype;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.monitor.MonitorHandler;

/**
 * Applies a device template (a DevicePackage element, see DevicePackageHandler) to a device: the
 * device takes the template's type, category and vendor, and gets the template's monitors.
 */
public class ApplyDeviceType
{
	public void applyDeviceType(String device, Element devicePackage) throws Exception
	{
		applyDeviceType(device, devicePackage, false);
	}

	/** With overwrite, monitors the device has already are made again from their templates. */
	public void applyDeviceType(String device, Element devicePackage, boolean overwrite) throws Exception
	{
		if (device == null || devicePackage == null)
		{
			throw new IllegalArgumentException("no device or no device template given");//No I18N
		}
		TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
		ManagedObject mo = api.checkOut(device);
		if (mo == null)
		{
			throw new IllegalArgumentException("no such device: " + device);//No I18N
		}
		try
		{
			mo.setType(devicePackage.getAttribute("DEVICETYPE"));//No I18N
			if (mo instanceof OpManagerObject)
			{
				OpManagerObject opmObj = (OpManagerObject) mo;
				if (!devicePackage.getAttribute("CATEGORY").isEmpty())//No I18N
				{
					opmObj.setCategory(devicePackage.getAttribute("CATEGORY"));//No I18N
				}
				if (!devicePackage.getAttribute("VENDORID").isEmpty())//No I18N
				{
					opmObj.setVendorID(Long.valueOf(devicePackage.getAttribute("VENDORID")));//No I18N
				}
			}
		}
		finally
		{
			api.updateObject(mo, false, true);
		}
		List<Long> graphIDs = new ArrayList<Long>();
		NodeList graphs = devicePackage.getElementsByTagName("Graph");//No I18N
		for (int i = 0; i < graphs.getLength(); i++)
		{
			graphIDs.add(Long.valueOf(((Element) graphs.item(i)).getAttribute("GRAPHID")));//No I18N
		}
		if (!graphIDs.isEmpty() && !MonitorHandler.getInstance().associateMonitors(graphIDs.toArray(new Long[0]), new String[] {device}, overwrite))
		{
			OpManagerLogger.printLog(2, "ApplyDeviceType :: not all monitors of " + devicePackage.getAttribute("DEVICETYPE") + " were associated to " + device);//No I18N
		}
	}

	/** Removes the monitor of that name (its polls) from the device. */
	public void deleteGraphForDevice(String device, String graphName) throws Exception
	{
		PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");//No I18N
		if (pollAPI == null)
		{
			return;
		}
		for (Iterator it = pollAPI.getPollsForAgent(device).iterator(); it.hasNext();)
		{
			PolledData pd = (PolledData) it.next();
			if (graphName.equals(pd.getName()))
			{
				pollAPI.removePoll(pd, true);
			}
		}
	}
}
