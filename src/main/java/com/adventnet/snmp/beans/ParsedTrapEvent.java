package com.adventnet.snmp.beans;

public class ParsedTrapEvent
{
}
