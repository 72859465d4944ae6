package com.adventnet.tree;

public class HierarchyNode
{
}
