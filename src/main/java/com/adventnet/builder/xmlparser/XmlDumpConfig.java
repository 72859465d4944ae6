package com.adventnet.builder.xmlparser;

public class XmlDumpConfig
{
}
