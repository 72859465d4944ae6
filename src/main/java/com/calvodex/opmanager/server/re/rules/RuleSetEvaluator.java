package com.calvodex.opmanager.server.re.rules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Observable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.nms.topodb.ManagedObject;
import com.calvodex.opmanager.server.re.group.LogicalGroupRuleEvaluator;

/**
 * Evaluates the rule sets of a target on its object: a rule set of the target's type matches when its
 * group criteria query returns the object. When any matched, the observers get the target.
 */
public class RuleSetEvaluator extends Observable implements Runnable {
	private static final Logger LOGGER = Logger.getLogger("RuleEngine");//No I18N

	private final RuleEvaluationTarget target;

	public RuleSetEvaluator(RuleEvaluationTarget target) {
		this.target = target;
	}

	@Override
	public void run() {
		ManagedObject mo = target.getManagedObject();
		if (mo == null || mo.getName() == null) {
			return;
		}
		for (RuleSet set : target.getRuleSets()) {
			if (!target.getType().equals(set.getGroupType()) || set.getRules().isEmpty()) {
				continue;
			}
			try {
				if (matches(set, mo.getName())) {
					target.addMatched(set);
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Cannot evaluate rule set " + set.getName() + " on " + mo.getName(), e);//No I18N
			}
		}
		if (!target.getMatchedRuleSets().isEmpty()) {
			setChanged();
			notifyObservers(target);
		}
	}

	private boolean matches(RuleSet set, String moName) throws Exception {
		Properties rules = new Properties();
		rules.put("PROPERTIES", set.getRules());//No I18N
		PreparedStatement ps = new LogicalGroupRuleEvaluator().getRuleProperties(rules, set.getGroupType(), set.getLogicalForm(), null, null);
		if (ps == null) {
			return false;
		}
		try (ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				if (moName.equals(rs.getString(1))) {
					return true;
				}
			}
			return false;
		} finally {
			LogicalGroupRuleEvaluator.close(ps);
		}
	}
}
