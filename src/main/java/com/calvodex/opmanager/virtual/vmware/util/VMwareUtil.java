package com.calvodex.opmanager.virtual.vmware.util;

public class VMwareUtil {
}
