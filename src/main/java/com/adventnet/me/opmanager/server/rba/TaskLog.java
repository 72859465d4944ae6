package com.adventnet.me.opmanager.server.rba;

/**
 * One line of a run book's execution log: the status of the step (one of the
 * AbstractExecution status constants) and its message.
 */
public class TaskLog
{
	public int status;
	public String message;

	public TaskLog(int status, String message)
	{
		this.status = status;
		this.message = message;
	}

	public String toString()
	{
		return status + " : " + message;//No I18N
	}
}
