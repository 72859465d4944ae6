package com.calvodex.opmanager.nutanix;

public class NutanixUtil {
	private static final NutanixUtil INSTANCE = new NutanixUtil();

	public static NutanixUtil getInstance() {
		return INSTANCE;
	}
}
