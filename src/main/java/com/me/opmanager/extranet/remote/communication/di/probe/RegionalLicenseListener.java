package com.me.opmanager.extranet.remote.communication.di.probe;

public class RegionalLicenseListener {
	private static final RegionalLicenseListener INSTANCE = new RegionalLicenseListener();

	public static RegionalLicenseListener getInstance() {
		return INSTANCE;
	}
}
