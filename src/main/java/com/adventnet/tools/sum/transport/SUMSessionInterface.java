package com.adventnet.tools.sum.transport;

public class SUMSessionInterface
{
}
