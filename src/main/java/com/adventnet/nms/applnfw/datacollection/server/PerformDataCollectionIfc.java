package com.adventnet.nms.applnfw.datacollection.server;

public class PerformDataCollectionIfc
{
}
