package com.adventnet.me.opmanager.server.hostresource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The host-resource access of the devices: how the server logs in to a device to read its
 * resources (WMI, by the credential mapped to it in WMICredentialMap).
 */
public class HostResourceAPI
{
	private static final String WMI_SQL = "SELECT mo.TYPE, c.DOMAINNAME, c.USERNAME, c.PASSWORD FROM ManagedObject mo JOIN WMICredentialMap m ON m.MOID = mo.MOID JOIN WMICredentialDetails c ON c.CREDENTIALID = m.CREDENTIALID WHERE mo.NAME = ?";//No I18N

	private static final String CLI_SQL = "SELECT mo.TYPE, c.USERNAME, c.PASSWORD FROM ManagedObject mo JOIN CLICredentialMap m ON m.MOID = mo.MOID JOIN CommonCredential c ON c.CREDENTIALID = m.CREDENTIALID WHERE mo.NAME = ?";//No I18N

	private static final HostResourceAPI INSTANCE = new HostResourceAPI();

	private HostResourceAPI()
	{
	}

	public static HostResourceAPI getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The access details of the device: its name, its type and the login of its WMI credential
	 * (DOMAIN\\user when the credential has a domain); null when no credential is mapped to it.
	 */
	public HRDetails getHRDetails(String deviceName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(WMI_SQL))
		{
			ps.setString(1, deviceName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					return null;
				}
				HRDetails hrd = new HRDetails();
				hrd.setAgentName(deviceName);
				hrd.setType(rs.getString(1));
				String domain = rs.getString(2);
				String user = rs.getString(3);
				hrd.setUserName(domain != null && !domain.trim().isEmpty() && user != null && !user.contains("\\") ? domain.trim() + "\\" + user : user);
				hrd.setPassWord(rs.getString(4));
				return hrd;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "HostResourceAPI.getHRDetails :: cannot read the credential of " + deviceName, e);//No I18N
			return null;
		}
	}

	/**
	 * The CLI access of the device: its name, its type and the login of the CLI credential mapped to
	 * it (CLICredentialMap); null when none is.
	 */
	public HRDetails getCLIDetails(String deviceName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(CLI_SQL))
		{
			ps.setString(1, deviceName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					return null;
				}
				HRDetails hrd = new HRDetails();
				hrd.setAgentName(deviceName);
				hrd.setType(rs.getString(1));
				hrd.setUserName(rs.getString(2));
				hrd.setPassWord(rs.getString(3));
				return hrd;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "HostResourceAPI.getCLIDetails :: cannot read the CLI credential of " + deviceName, e);//No I18N
			return null;
		}
	}

	/**
	 * The access details of the device by the way resources of its type are read: its WMI
	 * credential for a Windows type, else its CLI credential; null when it has none.
	 */
	public HRDetails getObject(String deviceName, String type)
	{
		return "wmi".equals(getHRType(type, null)) ? getHRDetails(deviceName) : getCLIDetails(deviceName);//No I18N
	}

	/**
	 * How the resources of a device of that type (and vendor) are read: "wmi" for Windows, "cli" when
	 * the host-resource commands name the type or the vendor, else "snmp".
	 */
	public String getHRType(String type, Long vendorID)
	{
		if (type == null)
		{
			return "snmp";//No I18N
		}
		if (type.toLowerCase().startsWith("windows"))//No I18N
		{
			return "wmi";//No I18N
		}
		if (hasCommands(type))
		{
			return "cli";//No I18N
		}
		if (vendorID != null && vendorID.longValue() != -1L && hasCommands(com.adventnet.me.opmanager.server.devicetype.DevicePackageHandler.getInstance().getVendorName(vendorID.longValue())))
		{
			return "cli";//No I18N
		}
		return "snmp";//No I18N
	}

	private static boolean hasCommands(String osType)
	{
		if (osType == null)
		{
			return false;
		}
		java.util.Properties cmds = HostResourceUtil.getInstance().getCategoryIdVsCmdForOs(osType);
		return cmds != null && !cmds.isEmpty();
	}
}
