package com.adventnet.me.opmanager.server.apminteg.unifiedmo;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

/**
 * Deletes the application-monitor objects of the given ManagedObject rows from the topology
 * (APMHandler.deleteApplicationMOs runs it on its own thread).
 */
public class DeleteApplicationMO implements Runnable
{
	private final DataObject managedObjects;

	public DeleteApplicationMO(DataObject managedObjects)
	{
		this.managedObjects = managedObjects;
	}

	public void run()
	{
		TopoAPI topoAPI = (TopoAPI) OpManagerServerUtil.getAPI("TopoAPI");//No I18N
		try
		{
			Iterator rows = managedObjects.getRows("ManagedObject");//No I18N
			while (rows.hasNext())
			{
				String name = (String) ((Row) rows.next()).get("NAME");//No I18N
				ManagedObject obj = null;
				try
				{
					obj = topoAPI.checkOut(name, 5);
					if (obj != null && !topoAPI.deleteObject(obj, true, true))
					{
						OpManagerLogger.printLog(1, "DeleteApplicationMO : " + name + " not deleted");//No I18N
						topoAPI.unlock(obj);
					}
				}
				catch (Exception e)
				{
					OpManagerLogger.printErr(1, "DeleteApplicationMO : cannot delete " + name, e);//No I18N
					if (obj != null)
					{
						try
						{
							topoAPI.unlock(obj);
						}
						catch (Exception ue)
						{
							OpManagerLogger.printErr(1, "DeleteApplicationMO : cannot unlock " + name, ue);//No I18N
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "DeleteApplicationMO : cannot read the monitors to delete", e);//No I18N
		}
	}
}
