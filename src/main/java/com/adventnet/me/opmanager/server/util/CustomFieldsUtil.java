package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.switchstack.SwitchStackUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Fills the custom fields of devices that data collection learns: the serial number found for a
 * device goes into its serial number field (CustomFieldsDBUtil), unless the user has already
 * given a value there.
 */
public class CustomFieldsUtil
{
	private static final CustomFieldsUtil INSTANCE = new CustomFieldsUtil();

	private CustomFieldsUtil()
	{
	}

	public static CustomFieldsUtil getInstance()
	{
		return INSTANCE;
	}

	/** Copies the serial number of each device (OpManagerObject.SERIALNUMBER) into its serial number field. */
	public void addCustomField(String[] deviceNames)
	{
		if (deviceNames == null)
		{
			return;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT SERIALNUMBER FROM OpManagerObject WHERE NAME = ?"))//No I18N
		{
			for (String deviceName : deviceNames)
			{
				if (deviceName == null)
				{
					continue;
				}
				ps.setString(1, deviceName);
				String serialNumber = null;
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						serialNumber = rs.getString(1);
					}
				}
				updateSerialNumber(deviceName, serialNumber);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(3, "CustomFieldsUtil :: cannot add the custom fields of the devices", e);//No I18N
		}
	}

	/** Copies the serial number of the master switch of the stack into the stack device's serial number field. */
	public void addCustomFieldForSwitchStack(long moid)
	{
		String serialNumber = SwitchStackUtil.getInstance().getMasterSwitchSerialNumber(moid);
		if (serialNumber == null)
		{
			return;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT NAME FROM ManagedObject WHERE MOID = ?"))//No I18N
		{
			ps.setLong(1, moid);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					updateSerialNumber(rs.getString(1), serialNumber);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(3, "CustomFieldsUtil :: cannot add the custom field of the switch stack " + moid, e);//No I18N
		}
	}

	private void updateSerialNumber(String deviceName, String serialNumber)
	{
		if (serialNumber == null || serialNumber.trim().length() == 0 || "unknown".equalsIgnoreCase(serialNumber.trim()))//No I18N
		{
			return;
		}
		CustomFieldsDBUtil dbUtil = CustomFieldsDBUtil.getInstance();
		if (dbUtil.isItUpdateSerialNumber(deviceName, "CustomFieldsForDevices", (String) OpManagerServerUtil.fieldAlaisNames.get("SerialNumber")))//No I18N
		{
			dbUtil.updateSerialNumberCustomField(deviceName, serialNumber.trim());
		}
	}
}
