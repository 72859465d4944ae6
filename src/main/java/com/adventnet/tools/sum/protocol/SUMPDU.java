package com.adventnet.tools.sum.protocol;

public class SUMPDU
{
}
