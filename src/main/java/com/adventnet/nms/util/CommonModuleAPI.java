package com.adventnet.nms.util;

/**
 * Marks a module's API that the other modules find by name (NmsUtil.getAPI).
 */
public interface CommonModuleAPI
{
}
