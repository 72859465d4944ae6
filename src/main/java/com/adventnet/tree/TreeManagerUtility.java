package com.adventnet.tree;

public class TreeManagerUtility
{
}
