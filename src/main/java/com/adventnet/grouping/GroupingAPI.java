package com.adventnet.grouping;

public class GroupingAPI
{
}
