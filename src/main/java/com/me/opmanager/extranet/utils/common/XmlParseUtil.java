package com.me.opmanager.extranet.utils.common;

public class XmlParseUtil {
}
