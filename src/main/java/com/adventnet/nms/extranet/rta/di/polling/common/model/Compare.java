package com.adventnet.nms.extranet.rta.di.polling.common.model;

public class Compare
{
}
