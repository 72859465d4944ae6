package com.adventnet.snmp.beans;

public interface V3HandShakeResultListener
{
}
