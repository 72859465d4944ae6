package com.adventnet.me.opmanager.server.util;

import java.util.Properties;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.tools.prevalent.Wield;

/**
 * The product licence as the licence checker (Wield) reports it. Every answer comes from the checked
 * licence: the edition and add-ons from its module properties, the user type (R registered, T trial,
 * F free) and the maintenance (AMS) days. Without a valid licence there is no edition, no add-on, every
 * module counts as expired and there are no maintenance days.
 */
public class LicenseUtil
{
	private static final String PRODUCT_MODULE = "OpManager"; //No I18N

	private static LicenseUtil instance = null;

	private LicenseUtil()
	{
	}

	public static synchronized LicenseUtil getInstance()
	{
		if (instance == null)
		{
			instance = new LicenseUtil();
		}
		return instance;
	}

	private static Properties getModuleProps(String module)
	{
		Wield wd = Wield.getInstance();
		if (!wd.isBare())
		{
			return null;
		}
		return wd.getModuleProperties(module);
	}

	/** The licensed edition (Essential, Professional, Enterprise, ...); empty without a licence. */
	public String getLicenseTypeString()
	{
		Properties props = getModuleProps(PRODUCT_MODULE);
		String edition = props == null ? null : props.getProperty("Edition"); //No I18N
		return edition == null ? "" : edition;
	}

	/** Whether the licence carries the add-on (FailOver, ...). */
	public boolean isAddonEnabled(String addon)
	{
		Properties props = getModuleProps(addon);
		return props != null && !"false".equalsIgnoreCase(props.getProperty("Enabled", "true")); //No I18N
	}

	/** Whether the licence of the module (NCM, AMS, ...) is missing or past its expiry. */
	public boolean isModuleExpired(String module)
	{
		Properties props = getModuleProps(module);
		if (props == null)
		{
			return true;
		}
		String expiry = props.getProperty("ExpiryDate"); //No I18N
		if (expiry == null)
		{
			return false;
		}
		try
		{
			return Long.parseLong(expiry.trim()) < System.currentTimeMillis();
		}
		catch (NumberFormatException e)
		{
			return true;
		}
	}

	/** Days of maintenance left, or "false" when the licence carries no maintenance term. */
	public String getAmsRemainingdays()
	{
		Properties props = getModuleProps("AMS"); //No I18N
		String expiry = props == null ? null : props.getProperty("ExpiryDate"); //No I18N
		if (expiry == null)
		{
			return "false"; //No I18N
		}
		try
		{
			long left = Long.parseLong(expiry.trim()) - System.currentTimeMillis();
			return String.valueOf(left / (24L * 60 * 60 * 1000));
		}
		catch (NumberFormatException e)
		{
			return "0"; //No I18N
		}
	}

	private static String getUserType()
	{
		Wield wd = Wield.getInstance();
		return wd.isBare() ? wd.getUserType() : null;
	}

	public static boolean isEvaluationUser()
	{
		return "T".equals(getUserType()); //No I18N
	}

	/** Whether the installation runs on a trial licence that was never registered. */
	public static boolean isEvaluationUserNew()
	{
		return isEvaluationUser() && Wield.getInstance().getEvaluationDays() > 0;
	}

	public static boolean isSubscriptionUser()
	{
		Properties props = getModuleProps(PRODUCT_MODULE);
		return props != null && "true".equalsIgnoreCase(props.getProperty("Subscription")); //No I18N
	}

	/** The licence type as shown to the user: registered, trial or free; empty without a licence. */
	public static String getLicenseType()
	{
		String type = getUserType();
		if ("R".equals(type)) //No I18N
		{
			return NmsUtil.GetString("webclient.lic.registered"); //No I18N
		}
		if ("T".equals(type)) //No I18N
		{
			return NmsUtil.GetString("webclient.lic.trial"); //No I18N
		}
		if ("F".equals(type)) //No I18N
		{
			return NmsUtil.GetString("webclient.lic.free"); //No I18N
		}
		return ""; //No I18N
	}

	/** The edition name as shown to the user. */
	public static String getLicenseTypeDisplayString(String edition)
	{
		if (edition == null || edition.isEmpty())
		{
			return NmsUtil.GetString("webclient.lic.notlicensed"); //No I18N
		}
		return NmsUtil.GetString("webclient.lic.edition." + edition); //No I18N
	}
}
