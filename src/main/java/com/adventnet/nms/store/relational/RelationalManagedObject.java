package com.adventnet.nms.store.relational;

public class RelationalManagedObject
{
}
