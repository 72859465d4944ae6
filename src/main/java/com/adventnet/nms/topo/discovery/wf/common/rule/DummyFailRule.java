/*
 * Workflow rule evaluator that ignores the ObjectStore, logs one FINEST line and returns false, so
 * it reports failure for every input.
 */
package com.adventnet.nms.topo.discovery.wf.common.rule;

import com.adventnet.workengine.evaluator.RuleEvaluator;
import com.adventnet.workengine.message.ObjectStore;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DummyFailRule implements RuleEvaluator
{
	private Logger logger = Logger.getLogger( DummyFailRule.class.getName());

	public boolean evaluateRule(ObjectStore os)
	{
		logger.log(Level.FINEST, "evaluateRule in DummyFailRule");
		return false;
	}

}
