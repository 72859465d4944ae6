package com.adventnet.tools.sum.common.util;

public class SUMParser
{
}
