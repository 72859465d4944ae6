package com.adventnet.me.opmanager.urlmonitor;

import com.adventnet.nms.topodb.ManagedObject;

/**
 * Topology object of a URL monitor; its parent key is the device it belongs to.
 */
public class UrlObject extends ManagedObject
{
}
