/*
 * Counterpart of DummyFailRule: evaluateRule ignores the given ObjectStore, writes one FINEST log
 * line and returns true on every call.
 */
package com.adventnet.nms.topo.discovery.wf.common.rule;

import com.adventnet.workengine.evaluator.RuleEvaluator;
import com.adventnet.workengine.message.ObjectStore;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Workflow rule evaluator that always succeeds.
 */
public class DummyRule implements RuleEvaluator
{
	private Logger logger = Logger.getLogger( DummyRule.class.getName());
	public boolean evaluateRule(ObjectStore os)
	{
		logger.log(Level.FINEST, "evaluateRule in DummyRule");
		return true;
	}

}
