package com.me.opmanager.extranet.remote.communication.di.noc;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.itomee.OpmeeHandler;

/**
 * Central server side of topology sync: objects that a probe sends are added to the central
 * topology, tagged with the probe they belong to.
 */
public class NocTopoListener
{
	private static NocTopoListener listener = null;

	private NocTopoListener()
	{
	}

	public static synchronized NocTopoListener getInstance()
	{
		if (listener == null)
		{
			listener = new NocTopoListener();
		}
		return listener;
	}

	/** Adds the probe's object to the central topology; false when it could not be added. */
	public boolean addObject(ManagedObject mo, String probeName)
	{
		try
		{
			long probeID = OpmeeHandler.getInstance().getProbeIDForProbeName(probeName);
			if (probeID < 0)
			{
				OpManagerLogger.printLog(1, "NocTopoListener:: unknown probe " + probeName + ", object not added: " + mo.getName());//No I18N
				return false;
			}
			mo.setProbeID(probeID);
			TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
			if (topoAPI == null)
			{
				OpManagerLogger.printLog(1, "NocTopoListener:: TopoAPI not available, object not added: " + mo.getName());//No I18N
				return false;
			}
			return topoAPI.addObject(mo);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "NocTopoListener:: Exception while adding " + mo.getName() + " of probe " + probeName, e);//No I18N
			return false;
		}
	}
}
