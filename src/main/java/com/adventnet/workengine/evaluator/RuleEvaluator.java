package com.adventnet.workengine.evaluator;

import com.adventnet.workengine.message.ObjectStore;

/**
 * A rule of a workflow: the engine runs the following task only when evaluateRule returns true.
 */
public interface RuleEvaluator {
	boolean evaluateRule(ObjectStore store);
}
