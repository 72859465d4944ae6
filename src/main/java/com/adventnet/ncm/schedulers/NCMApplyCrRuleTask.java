package com.adventnet.ncm.schedulers;

import com.adventnet.ncm.api.NCMCrRuleUtil;
import com.adventnet.ncm.api.NCMPrioritizedScheduler;
import com.adventnet.ncm.api.NCMPrioritizedTask;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies the credentials of a matching credential rule to one device, on the prioritized
 * scheduler of type 1 (the task properties carry loginName, protocol, rule and profile).
 */
public class NCMApplyCrRuleTask extends NCMPrioritizedTask
{
	private static final Logger LOGGER = Logger.getLogger(NCMApplyCrRuleTask.class.getName());

	public NCMApplyCrRuleTask(final Properties taskProperties)
	{
		super(NCMPrioritizedScheduler.APPLY_CR_RULE_SCHEDULE, taskProperties);
	}

	public void run()
	{
		try
		{
			NCMCrRuleUtil.getInstance().applyCredentialFromCrRule((Long) this.resource, this.taskProperties);
		}
		catch(final Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while applying the credential rule to resource " + this.resource, e);
		}
		if(NCMPrioritizedScheduler.getScheduler(this.type).allowsPostProcessing())
		{
			this.postProcessing();
		}
	}
}
