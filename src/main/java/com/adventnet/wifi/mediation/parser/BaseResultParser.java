package com.adventnet.wifi.mediation.parser;

import com.adventnet.wifi.mediation.config.ConfigCommandResult;
import com.adventnet.wifi.mediation.xml.Result;

/**
 * Turns the device's reply to a command into the Result of the device's result patterns.
 */
public abstract class BaseResultParser
{
	public abstract Result parse(String patternFile, CommandResponse cmdResp, ConfigCommandResult cmd);
}
