package com.adventnet.tree;

public class DefaultHierarchyNode
{
}
