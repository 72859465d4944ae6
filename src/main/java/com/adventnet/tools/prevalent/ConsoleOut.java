package com.adventnet.tools.prevalent;

public class ConsoleOut
{
}
