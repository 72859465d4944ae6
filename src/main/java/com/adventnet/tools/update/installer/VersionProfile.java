package com.adventnet.tools.update.installer;

public class VersionProfile
{
}
