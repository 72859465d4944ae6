package com.adventnet.ncm.devicemgmt.compliance;

/**
 * The outcome of one rule in an ad-hoc compliance test: the rule and the rule group it was
 * tested under.
 */
public class AdhocTestRuleInfo
{
	private final Long ruleId;
	private final Long ruleGrpId;

	public AdhocTestRuleInfo(Long ruleId, Long ruleGrpId)
	{
		this.ruleId = ruleId;
		this.ruleGrpId = ruleGrpId;
	}

	public Long getRuleId()
	{
		return ruleId;
	}

	public Long getRuleGrpId()
	{
		return ruleGrpId;
	}
}
