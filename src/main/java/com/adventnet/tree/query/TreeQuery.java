package com.adventnet.tree.query;

public class TreeQuery
{
}
