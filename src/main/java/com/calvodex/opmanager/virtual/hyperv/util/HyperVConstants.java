package com.calvodex.opmanager.virtual.hyperv.util;

/**
 * State shared by the Hyper-V monitoring.
 */
public class HyperVConstants {
	/** Whether the native library of the Hyper-V power operations (HyperVTask.dll) is loaded. */
	public static boolean isHypervDLLLoaded = false;
}
