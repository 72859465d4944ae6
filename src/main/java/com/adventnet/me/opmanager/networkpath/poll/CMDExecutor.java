package com.adventnet.me.opmanager.networkpath.poll;

import com.adventnet.me.opmanager.networkpath.server.NetworkPathDetails;

/**
 * Runs the command that traces one network path and gives its output.
 */
public abstract class CMDExecutor
{
	protected NetworkPathDetails pathDetails;

	public CMDExecutor(NetworkPathDetails pathDetails)
	{
		this.pathDetails = pathDetails;
	}

	public abstract String executeCMD() throws RunCMDException, RunCMDSecurityException;
}
