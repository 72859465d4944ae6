package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The security settings the administrator chose from the security recommendations
 * (SecuritySettings: NAME, VALUE, ENABLED): e.g. the extra frame-src and frame-ancestors URLs
 * (frameSrcUrls, frameAncestorUrls, enabled once they were edited) and whether the HSTS
 * recommendation was shown (enableHSTS). Read into memory by loadSecuritySettingsMap.
 */
public class SecurityRecommendations
{
	private static final SecurityRecommendations INSTANCE = new SecurityRecommendations();

	private volatile Map<String, String> values = new ConcurrentHashMap<String, String>();

	private volatile Map<String, Boolean> enabled = new ConcurrentHashMap<String, Boolean>();

	private SecurityRecommendations()
	{
	}

	public static SecurityRecommendations getInstance()
	{
		return INSTANCE;
	}

	/** Reads the settings again. */
	public void loadSecuritySettingsMap()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT NAME, VALUE, ENABLED FROM SecuritySettings"); ResultSet rs = ps.executeQuery())//No I18N
		{
			Map<String, String> newValues = new ConcurrentHashMap<String, String>();
			Map<String, Boolean> newEnabled = new ConcurrentHashMap<String, Boolean>();
			while (rs.next())
			{
				String name = rs.getString(1);
				newValues.put(name, rs.getString(2) == null ? "" : rs.getString(2));
				newEnabled.put(name, rs.getBoolean(3));
			}
			values = newValues;
			enabled = newEnabled;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "SecurityRecommendations.loadSecuritySettingsMap :: cannot read the security settings", e);//No I18N
		}
	}

	/** The value of the setting, empty when it is not set. */
	public String getSecuritySettingsValue(String name)
	{
		return values.getOrDefault(name, "");
	}

	/**
	 * Whether the setting is on: its own row's ENABLED, or for an "is...Updated" key (as
	 * isframeSrcUrlUpdated) the ENABLED of the setting it names (frameSrcUrls).
	 */
	public boolean getsecuritySettingsEnabledMap(String name)
	{
		Boolean on = enabled.get(name);
		if (on == null && name.startsWith("is") && name.endsWith("Updated"))//No I18N
		{
			on = enabled.get(name.substring(2, name.length() - "Updated".length()) + "s");//No I18N
		}
		return Boolean.TRUE.equals(on);
	}

	/** Whether the HSTS recommendation was shown to (and answered by) the administrator. */
	public boolean isEnableHSTSPresented()
	{
		return values.containsKey("enableHSTS");//No I18N
	}
}
