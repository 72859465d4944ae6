package com.adventnet.nms.applnfw.services.server;

public class ApplnLogManager
{
}
