package com.adventnet.netflow.utils;

import com.adventnet.netflow.profile.GlobalReports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The sources a saved report or schedule was made for, as the UI shows them selected: device
 * types 10 interfaces, 11 IP groups, 12 interface groups (13 to 15, the wireless kinds, have
 * no names in the flow store and show by id).
 */
public class NetFlowDeviceUtil
{
	private static final NetFlowDeviceUtil INSTANCE = new NetFlowDeviceUtil();

	public static NetFlowDeviceUtil getInstance()
	{
		return INSTANCE;
	}

	/** {"selectedDevice": {id, name}} of the one source of a single-device report. */
	public HashMap getDeviceListForSingleSel(long id, long devType)
	{
		ArrayList<Long> ids = new ArrayList<Long>();
		ids.add(Long.valueOf(id));
		ArrayList list = (ArrayList) getDevListForMultiSel(ids, devType).get("selectedDevices");
		HashMap map = new HashMap();
		map.put("selectedDevice", list.get(0));
		return map;
	}

	/** {"selectedDevices": [{id, name}, ...]} of the sources, in the order given. */
	public HashMap getDevListForMultiSel(List<Long> ids, long devType)
	{
		int type = (devType == 11) ? 1 : (devType == 12) ? 2 : (devType == 10) ? 0 : -1;
		String prefix = (devType == 11) ? "ipg_" : (devType == 12) ? "bv_" : "intf_";
		Hashtable names = new GlobalReports().getNames(type);
		ArrayList list = new ArrayList();
		for (Long id : ids)
		{
			HashMap dev = new HashMap();
			dev.put("id", id);
			Object name = names.get(prefix + id);
			dev.put("name", (name == null) ? String.valueOf(id) : name);
			list.add(dev);
		}
		HashMap map = new HashMap();
		map.put("selectedDevices", list);
		return map;
	}
}
