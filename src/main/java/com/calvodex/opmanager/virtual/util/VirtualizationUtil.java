package com.calvodex.opmanager.virtual.util;

public class VirtualizationUtil {
}
