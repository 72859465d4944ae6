package com.calvodex.opmanager.virtual.xen.util;

public class XenUtil {
	private static final XenUtil INSTANCE = new XenUtil();

	public static XenUtil getInstance() {
		return INSTANCE;
	}
}
