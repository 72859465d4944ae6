package com.calvodex.opmanager.server.re.rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * One stored rule set (RULESET) of a criteria-based logical group: its rules (RULEDEFINITION through
 * RULESETVSRULES, each a Properties of key (the RULEKEYID), operator (the OPERATORID, Integer) and
 * value), whether all (representation 1) or any (2) must match, and the group it fills.
 */
public class RuleSet {
	private final long setId;
	private final String name;
	private final int representation;
	private final String groupType;
	private final Long groupId;
	private final List<Properties> rules = new ArrayList<Properties>();

	public RuleSet(long setId, String name, int representation, String groupType, Long groupId) {
		this.setId = setId;
		this.name = name;
		this.representation = representation;
		this.groupType = groupType;
		this.groupId = groupId;
	}

	/** The id of the group (LOGICALGROUP.GROUPID) the rule set discovers members for. */
	public Object getDTId() {
		return groupId;
	}

	long getSetId() {
		return setId;
	}

	/** The group name (RULESET.NAME is the LOGICALGROUP.NAME). */
	public String getName() {
		return name;
	}

	String getGroupType() {
		return groupType;
	}

	String getLogicalForm() {
		return representation == 1 ? "and" : "or";//No I18N
	}

	List<Properties> getRules() {
		return rules;
	}

	void addRule(Properties rule) {
		rules.add(rule);
	}
}
