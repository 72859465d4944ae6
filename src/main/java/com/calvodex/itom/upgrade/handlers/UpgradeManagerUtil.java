package com.calvodex.itom.upgrade.handlers;

public class UpgradeManagerUtil {
	private static final UpgradeManagerUtil INSTANCE = new UpgradeManagerUtil();

	public static UpgradeManagerUtil getInstance() {
		return INSTANCE;
	}
}
