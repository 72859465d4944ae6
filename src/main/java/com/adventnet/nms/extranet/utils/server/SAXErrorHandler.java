package com.adventnet.nms.extranet.utils.server;

public class SAXErrorHandler
{
}
