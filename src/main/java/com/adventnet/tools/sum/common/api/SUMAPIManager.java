package com.adventnet.tools.sum.common.api;

public class SUMAPIManager
{
}
