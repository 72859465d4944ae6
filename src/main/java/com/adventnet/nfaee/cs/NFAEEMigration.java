package com.adventnet.nfaee.cs;

import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;

/**
 * The state of a server moved from standalone to reporting (central) server: such a server
 * keeps collecting its own flows as an internal collector of its own.
 */
public class NFAEEMigration
{
	private static final NFAEEMigration INSTANCE = new NFAEEMigration();

	public static NFAEEMigration getInstance()
	{
		return INSTANCE;
	}

	/** Whether this reporting server collects flows itself, under a collector identity of its own. */
	public boolean isInternalColl()
	{
		return NFAEEUtil.getInstance().isReportingServer() && NFAEEConstants.collDetails != null;
	}
}
