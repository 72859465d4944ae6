package com.calvodex.opmanager.virtual.hyperv.util;

public class HyperVUtil {
	private static final HyperVUtil INSTANCE = new HyperVUtil();

	public static HyperVUtil getInstance() {
		return INSTANCE;
	}
}
