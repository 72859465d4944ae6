package com.adventnet.me.opmanager.watchdog.dc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Credential failures of the data collection.
 */
public class FailedCredentialUtil
{
	/** Severity of a failed credential test alarm (2, trouble). */
	public static int severityForCredentialAlert = 2;

	/** true when the device's status is critical (1), that is, the device is down. */
	public static boolean isDeviceDown(String moName)
	{
		try
		{
			DataObject dobj = DataAccess.get("ManagedObject", new Criteria(Column.getColumn("ManagedObject", "NAME"), moName, 0));//No I18N
			if (dobj == null || dobj.isEmpty())
			{
				return false;
			}
			Object status = dobj.getFirstValue("ManagedObject", "STATUS");//No I18N
			return status != null && Integer.parseInt(status.toString()) == 1;
		}
		catch (Exception e)
		{
			FailedPDLogger.printErr(1, "FailedCredentialUtil :: cannot read the status of " + moName, e);//No I18N
			return false;
		}
	}
}
