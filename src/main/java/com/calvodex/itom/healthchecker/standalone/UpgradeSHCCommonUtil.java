package com.calvodex.itom.healthchecker.standalone;

public class UpgradeSHCCommonUtil {
	private static final UpgradeSHCCommonUtil INSTANCE = new UpgradeSHCCommonUtil();

	public static UpgradeSHCCommonUtil getInstance() {
		return INSTANCE;
	}
}
