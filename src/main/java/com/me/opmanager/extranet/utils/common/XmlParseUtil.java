package com.me.opmanager.extranet.utils.common;

/**
 * The XML helpers of the distributed-server code under the package its newer callers use; the
 * helpers themselves are those of com.adventnet.nms.extranet.utils.common.XmlParseUtil.
 */
public class XmlParseUtil extends com.adventnet.nms.extranet.utils.common.XmlParseUtil
{
}
