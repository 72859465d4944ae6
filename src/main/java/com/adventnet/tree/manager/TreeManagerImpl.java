package com.adventnet.tree.manager;

public class TreeManagerImpl
{
}
