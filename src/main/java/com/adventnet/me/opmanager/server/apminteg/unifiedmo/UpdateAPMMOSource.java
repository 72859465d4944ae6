/*
 * Each row is handled on its own: checkOut the object, set APM_SOURCE, then updateObject. A
 * failure is logged and the loop goes on to the next row. Only a failure to read the rows ends the
 * run.
 */
package com.adventnet.me.opmanager.server.apminteg.unifiedmo;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

/**
 * Re-points the application monitors of the given APMObject rows to the device's new name
 * (APMHandler.updateSource runs it on its own thread).
 */
public class UpdateAPMMOSource implements Runnable
{
	private final DataObject apmObjects;
	private final String newSourceName;

	public UpdateAPMMOSource(DataObject apmObjects, String newSourceName)
	{
		this.apmObjects = apmObjects;
		this.newSourceName = newSourceName;
	}

	public void run()
	{
		TopoAPI topoAPI = (TopoAPI) OpManagerServerUtil.getAPI("TopoAPI");//No I18N
		try
		{
			Iterator rows = apmObjects.getRows("APMObject");//No I18N
			while (rows.hasNext())
			{
				String name = (String) ((Row) rows.next()).get("NAME");//No I18N
				ManagedObject mo = null;
				boolean updated = false;
				try
				{
					mo = topoAPI.checkOut(name, 5);
					// A checked-out object that is not an APMObject throws a ClassCastException
					// here. It is caught below, and the object is still unlocked in finally. A
					// null object skips the row, and finally does nothing because mo is null.
					APMObject apmObj = (APMObject) mo;
					if (apmObj == null)
					{
						continue;
					}
					apmObj.setUserProperty("APM_SOURCE", newSourceName);//No I18N
					updated = topoAPI.updateObject(apmObj, false, true);
					if (!updated)
					{
						OpManagerLogger.printLog(1, "UpdateAPMMOSource : source of " + name + " not updated");//No I18N
					}
				}
				catch (Exception e)
				{
					OpManagerLogger.printErr(1, "UpdateAPMMOSource : cannot update the source of " + name, e);//No I18N
				}
				finally
				{
					// Unlocks any object that was checked out but not updated, whether
					// updateObject returned false or threw. A successfully updated object is not
					// unlocked here.
					if (mo != null && !updated)
					{
						try
						{
							topoAPI.unlock(mo);
						}
						catch (Exception ex)
						{
							OpManagerLogger.printErr(1, "UpdateAPMMOSource : cannot unlock " + name, ex);//No I18N
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UpdateAPMMOSource : cannot read the monitors to update", e);//No I18N
		}
	}
}
