package com.adventnet.tools.sum.transport.session;

public interface SUMIOAndDataAnalyzer
{
}
