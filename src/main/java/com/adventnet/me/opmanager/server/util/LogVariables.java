package com.adventnet.me.opmanager.server.util;

/**
 * The kinds of the entries of the system log (SystemLog.TYPE, ids of the LogType table): an
 * action that went through is logged as info, one that failed as error.
 */
public class LogVariables
{
	private static final LogVariables INSTANCE = new LogVariables();

	/** LogType 'Info'. */
	public final int info = 1;

	/** LogType 'Error'. */
	public final int error = 2;

	private LogVariables()
	{
	}

	public static LogVariables getInstance()
	{
		return INSTANCE;
	}
}
