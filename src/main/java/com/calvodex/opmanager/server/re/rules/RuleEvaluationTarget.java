package com.calvodex.opmanager.server.re.rules;

import java.util.ArrayList;
import java.util.List;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpInterface;

/** A newly discovered device or interface and the rule sets to evaluate on it; after evaluation, the rule sets it matched. */
public class RuleEvaluationTarget {
	private List<RuleSet> ruleSets = new ArrayList<RuleSet>();
	private SnmpInterface snmpInterface;
	private OpManagerObject opManagerObject;
	private final List<RuleSet> matched = new ArrayList<RuleSet>();

	public void setRuleSets(List<RuleSet> ruleSets) {
		this.ruleSets = (ruleSets == null) ? new ArrayList<RuleSet>() : ruleSets;
	}

	public void setSnmpInterface(SnmpInterface si) {
		this.snmpInterface = si;
	}

	public void setOpManagerObject(OpManagerObject obj) {
		this.opManagerObject = obj;
	}

	List<RuleSet> getRuleSets() {
		return ruleSets;
	}

	/** The object evaluated: the interface when one is set, else the device. */
	public ManagedObject getManagedObject() {
		return (snmpInterface != null) ? snmpInterface : opManagerObject;
	}

	/** "interface" or "device". */
	public String getType() {
		return (snmpInterface != null) ? "interface" : "device";//No I18N
	}

	public List<RuleSet> getMatchedRuleSets() {
		return matched;
	}

	void addMatched(RuleSet set) {
		matched.add(set);
	}
}
