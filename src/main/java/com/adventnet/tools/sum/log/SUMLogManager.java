package com.adventnet.tools.sum.log;

public class SUMLogManager
{
}
