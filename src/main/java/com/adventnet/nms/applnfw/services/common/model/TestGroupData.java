package com.adventnet.nms.applnfw.services.common.model;

public class TestGroupData
{
}
