package com.adventnet.tools.update;

public interface PrePostProcessInterface
{
}
