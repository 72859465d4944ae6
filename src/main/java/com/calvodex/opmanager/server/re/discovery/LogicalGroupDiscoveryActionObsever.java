/*
 * Reacts to rule evaluations: when notified with a RuleEvaluationTarget, adds its managed object
 * to each group named by a rule set it matched. Any other argument, and objects lacking a MoID,
 * are ignored.
 */
package com.calvodex.opmanager.server.re.discovery;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.calvodex.opmanager.server.re.rules.RuleEvaluationTarget;
import com.calvodex.opmanager.server.re.rules.RuleSet;

/** Adds a discovered device or interface to each criteria-based group whose rule set it matched. */
public class LogicalGroupDiscoveryActionObsever implements Observer {
	@Override
	public void update(Observable evaluator, Object arg) {
		if (!(arg instanceof RuleEvaluationTarget)) {
			return;
		}
		RuleEvaluationTarget target = (RuleEvaluationTarget) arg;
		ManagedObject mo = target.getManagedObject();
		if (mo == null || mo.getMoID() == null) {
			return;
		}
		LogicalGroupUtil groupUtil = LogicalGroupUtil.getInstance();
		// The target's type is both the group type and, through getTableNamefromType, the choice
		// of group table.
		String groupType = target.getType();
		for (RuleSet set : target.getMatchedRuleSets()) {
			String groupName = set.getName();
			// Each group gets its own one-element list of the object's MoID.
			ArrayList moids = new ArrayList();
			moids.add(mo.getMoID());
			groupUtil.addToGroup(groupName, groupType, moids, groupUtil.getTableNamefromType(groupType));
		}
	}
}
