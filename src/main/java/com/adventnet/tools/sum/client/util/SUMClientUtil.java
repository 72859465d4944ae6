package com.adventnet.tools.sum.client.util;

public class SUMClientUtil
{
}
