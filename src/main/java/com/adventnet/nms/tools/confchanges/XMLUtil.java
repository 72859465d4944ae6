package com.adventnet.nms.tools.confchanges;

public class XMLUtil
{
}
