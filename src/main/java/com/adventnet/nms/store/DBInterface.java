package com.adventnet.nms.store;

public class DBInterface
{
}
