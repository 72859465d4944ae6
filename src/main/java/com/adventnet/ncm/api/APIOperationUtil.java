package com.adventnet.ncm.api;

import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.nms.util.NmsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Device operations started from the API and from rules, run in the background.
 */
public class APIOperationUtil
{
	private static final Logger LOGGER = Logger.getLogger(APIOperationUtil.class.getName());

	private static APIOperationUtil instance = null;

	private APIOperationUtil()
	{
	}

	public static synchronized APIOperationUtil getInstance()
	{
		if(instance == null)
		{
			instance = new APIOperationUtil();
		}
		return instance;
	}

	/**
	 * Backs up the configuration of the devices ("deviceId": Long[]) for the user ("LoginName"),
	 * one device after the other on the module's executor; a failed device does not stop the
	 * others. The reply (isSuccess, statusMsg) says whether the backups were started.
	 */
	public Map exeBackupForDevice(Map details)
	{
		final Long[] deviceIds = (Long[]) details.get("deviceId");
		final String loginName = (String) details.get("LoginName");
		Map result = new HashMap();
		if(deviceIds == null || deviceIds.length == 0)
		{
			result.put("isSuccess", false);
			result.put("statusMsg", NmsUtil.GetString("js.commonstr.InventoryModelAlert6"));
			return result;
		}
		NCMClientUtil.getInstance().getScheduledExecutor().execute(() -> {
			for(Long deviceId : deviceIds)
			{
				try
				{
					DeviceMgmtUtils.getInstance().backupConfiguration(deviceId, loginName, "NCM User: " + loginName, "Configuration backup after credential update");
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, "Backup of resource " + deviceId + " failed", e);
				}
			}
		});
		result.put("isSuccess", true);
		result.put("statusMsg", NmsUtil.GetString("ncm.backup.triggered"));
		return result;
	}
}
