package com.adventnet.tools.update;

public class UpdateData
{
}
