package com.adventnet.snmp.beans;

public class V3HandShakeResultEvent
{
}
