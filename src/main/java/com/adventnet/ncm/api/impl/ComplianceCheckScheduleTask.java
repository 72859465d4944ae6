package com.adventnet.ncm.api.impl;

import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A compliance check started from the REST API, run in the background: the devices against the
 * given policies (all their associated policies when none are given), for the user who asked.
 */
public class ComplianceCheckScheduleTask implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger(ComplianceCheckScheduleTask.class.getName());

	private final long[] resourceIds;
	private final ArrayList policyList;
	private final String loginName;

	public ComplianceCheckScheduleTask(long[] resourceIds, String loginName)
	{
		this(resourceIds, null, loginName);
	}

	public ComplianceCheckScheduleTask(long[] resourceIds, ArrayList policyList, String loginName)
	{
		this.resourceIds = resourceIds;
		this.policyList = policyList;
		this.loginName = loginName;
	}

	public void run()
	{
		try
		{
			ComplianceChecker.getInstance().runMulDeviceComplianceCheck(resourceIds, policyList, loginName, false);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Compliance check of " + resourceIds.length + " devices for " + loginName + " failed", e);
		}
	}
}
