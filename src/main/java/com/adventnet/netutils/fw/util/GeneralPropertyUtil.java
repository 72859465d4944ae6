package com.adventnet.netutils.fw.util;

/**
 * Links of the knowledge-base articles that error messages point to (GeneralProperty table, KEY
 * and VALUE); "" when a link is not set.
 */
public class GeneralPropertyUtil
{
	private static final GeneralPropertyUtil INSTANCE = new GeneralPropertyUtil();

	public static GeneralPropertyUtil getInstance()
	{
		return INSTANCE;
	}

	public String getGeneralPropertyUrl(String key)
	{
		String value = CommonUtil.getPropertyValueFromDB("GeneralProperty", key);
		return value == null ? "" : value;
	}
}
