package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.discovery.NetworkDiscovery;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.tools.prevalent.Wield;

/**
 * What the discovery settings offer the rest of the server: which device has an address, whether
 * the licence allows one more device, rediscovering a device now, and deleting a device.
 */
public class DiscoverySettingsApi
{
	/** Status of a rediscovery that worked, and of one that failed (as the run-book tasks log them). */
	public static final int CLEAR_STATUS = 5;

	public static final int ERROR_STATUS = 1;

	/** The device was deleted / there is no such device / it could not be deleted. */
	public static final int DELETED = 2;

	public static final int NO_SUCH_DEVICE = 1;

	public static final int DELETE_FAILED = 0;

	private static final DiscoverySettingsApi HANDLE = new DiscoverySettingsApi();

	private DiscoverySettingsApi()
	{
	}

	public static DiscoverySettingsApi getHandle()
	{
		return HANDLE;
	}

	/** The name of the device (node) that has that address; null when none has. */
	public String getMONameFromIpAddress(String ipAddress)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT NAME FROM TopoObject WHERE IPADDRESS = ? AND ISNODE = TRUE"))//No I18N
		{
			ps.setString(1, ipAddress);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoverySettingsApi :: cannot look up " + ipAddress, e);//No I18N
			return null;
		}
	}

	/** Whether a device has that address. */
	public boolean checkIP(String ipAddress)
	{
		return getMONameFromIpAddress(ipAddress) != null;
	}

	/** Whether the licence allows one more device: fewer devices than it grants (NumberOfDevices); never without a licence. */
	public boolean checkLicenseCnt()
	{
		int allowed = getLicensedDeviceCount();
		return allowed > 0 && getManagedDeviceCount() < allowed;
	}

	/** The message (resultMsg) telling that the licence allows no more devices. */
	public Properties getLicenseExceedErrorMsg()
	{
		Properties props = new Properties();
		props.setProperty("result", "false");//No I18N
		props.setProperty("resultMsg", NmsUtil.GetString("The number of devices allowed by the licence ({0}) is reached.").replace("{0}", String.valueOf(getLicensedDeviceCount())));//No I18N
		return props;
	}

	private int getLicensedDeviceCount()
	{
		Wield wield = Wield.getInstance();
		Properties props = wield.isBare() ? wield.getModuleProperties("OpManager") : null;//No I18N
		try
		{
			return props == null ? 0 : Integer.parseInt(props.getProperty("NumberOfDevices", "0").trim());//No I18N
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private int getManagedDeviceCount()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM ManagedObject INNER JOIN TopoObject ON ManagedObject.NAME = TopoObject.NAME WHERE TopoObject.ISNODE = TRUE AND ManagedObject.MANAGED = TRUE"); ResultSet rs = ps.executeQuery())//No I18N
		{
			return rs.next() ? rs.getInt(1) : 0;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoverySettingsApi :: cannot count the devices", e);//No I18N
			return Integer.MAX_VALUE;
		}
	}

	/** What a rediscovery did: its status (CLEAR_STATUS or ERROR_STATUS), a message, and the device as found again. */
	public static class RediscoverResult
	{
		public int status = ERROR_STATUS;

		public String message = "";

		public OpManagerObject newObj = null;
	}

	/** Discovers the device again by its address with its SNMP credential (if any), now. */
	public RediscoverResult rediscoverNow(OpManagerObject device)
	{
		RediscoverResult result = new RediscoverResult();
		if (device == null || device.getIpAddress() == null)
		{
			result.message = NmsUtil.GetString("The device has no address to rediscover.");//No I18N
			return result;
		}
		Properties props = new Properties();
		props.setProperty("discoveryType", "singledevice");//No I18N
		props.setProperty("rangeDetails", "FromIP=" + device.getIpAddress());//No I18N
		props.setProperty("netmask", device.getNetmask() == null ? "255.255.255.0" : device.getNetmask());//No I18N
		props.setProperty("ipVersion", device.getIpAddress().contains(":") ? "6" : "4");//No I18N
		props.setProperty("returnObj", "true");//No I18N
		String credential = CredentialsUtil.getInstance().getSnmpCredentialName(device.getMoID() == null ? -1 : device.getMoID());
		if (credential != null)
		{
			props.setProperty("credentialNames", credential);//No I18N
		}
		try
		{
			Map found = NetworkDiscovery.getInstance().invokeNetworkDiscovery(props);
			Object obj = found == null ? null : found.get(device.getIpAddress());
			TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
			result.newObj = obj instanceof OpManagerObject ? (OpManagerObject) obj : (api == null ? null : (OpManagerObject) api.getByName(device.getName()));
			result.status = CLEAR_STATUS;
			result.message = NmsUtil.GetString("The device was rediscovered.");//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoverySettingsApi :: cannot rediscover " + device.getName(), e);//No I18N
			result.message = NmsUtil.GetString("The device could not be rediscovered.") + " " + e.getMessage();//No I18N
		}
		return result;
	}

	/** Deletes the device and its interfaces for the user; DELETED, NO_SUCH_DEVICE or DELETE_FAILED. */
	public static int deleteObject(String userId, String deviceName)
	{
		try
		{
			TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
			if (api == null || deviceName == null || !api.isManagedObjectPresent(deviceName))
			{
				return NO_SUCH_DEVICE;
			}
			OpManagerLogger.printLog(2, "DiscoverySettingsApi :: user " + userId + " deletes the device " + deviceName);//No I18N
			return api.deleteObjectAndSubElements(deviceName) ? DELETED : DELETE_FAILED;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoverySettingsApi :: cannot delete " + deviceName, e);//No I18N
			return DELETE_FAILED;
		}
	}
}
