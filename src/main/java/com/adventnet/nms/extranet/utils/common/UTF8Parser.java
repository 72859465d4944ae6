package com.adventnet.nms.extranet.utils.common;

public class UTF8Parser
{
}
