package com.adventnet.me.opmanager.server.eventdb.servicedesk;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.service.tpiservice.handler.ServiceNowTPIHandler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The first sync of the devices to the ServiceNow CMDB once the integration is enabled: every
 * managed device is offered as a CI, one after another, on a thread of its own (devices added
 * later are synced by discovery).
 */
public class ServiceNowAssetSync extends Thread
{
	public ServiceNowAssetSync()
	{
		super("ServiceNowAssetSync");//No I18N
		setDaemon(true);
	}

	@Override
	public void run()
	{
		List<Long> devices = new ArrayList<Long>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT mo.MOID FROM ManagedObject mo INNER JOIN OpManagerObject oo ON oo.NAME = mo.NAME ORDER BY mo.MOID"); ResultSet rs = ps.executeQuery())//No I18N
		{
			while (rs.next())
			{
				devices.add(rs.getLong(1));
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ServiceNowAssetSync :: cannot read the devices", e);//No I18N
			return;
		}
		int synced = 0;
		for (Long moID : devices)
		{
			if (isInterrupted())
			{
				break;
			}
			ServiceNowTPIHandler.getInstance().addCISyncRecord(moID);
			synced++;
		}
		OpManagerLogger.printLog(2, "ServiceNowAssetSync :: " + synced + " of " + devices.size() + " devices offered to the CMDB");//No I18N
	}
}
