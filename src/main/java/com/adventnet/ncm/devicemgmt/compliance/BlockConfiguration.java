package com.adventnet.ncm.devicemgmt.compliance;

import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.List;

/**
 * One block of a device configuration checked by a block rule: its place among the blocks, its
 * text and the rule's criteria (NCMCompRuleCriteria rows). The check records each criterion's
 * outcome by its SEQUENCE_NO, the lines that made a pattern pass or fail, and the block's overall
 * outcome.
 */
public class BlockConfiguration
{
	private final int blockSequence;
	private final String blockContent;
	private final List criteriaList;
	private final HashMap<Integer, Boolean> criteriaStatus = new HashMap<>();
	private final HashMap successMap = new HashMap();
	private final HashMap failureMap = new HashMap();
	private boolean status = false;

	public BlockConfiguration(int blockSequence, String blockContent, List criteriaList)
	{
		this.blockSequence = blockSequence;
		this.blockContent = blockContent;
		this.criteriaList = criteriaList;
	}

	public int getBlockSequence()
	{
		return blockSequence;
	}

	public String getBlockContent()
	{
		return blockContent;
	}

	public List getCriteriaList()
	{
		return criteriaList;
	}

	/**
	 * Records the outcome of the criterion (by its SEQUENCE_NO).
	 */
	public void setCriteriaStatus(Row criteriaRow, boolean result)
	{
		criteriaStatus.put(((Number) criteriaRow.get("SEQUENCE_NO")).intValue(), result);
	}

	/**
	 * The outcome of the criterion with that sequence number; false when it was not checked.
	 */
	public boolean getCriteriaStatus(int sequenceNo)
	{
		return Boolean.TRUE.equals(criteriaStatus.get(sequenceNo));
	}

	public void setSuccessMap(Object pattern, Object matched)
	{
		successMap.put(pattern, matched);
	}

	public void setFailureMap(Object pattern, Object matched)
	{
		failureMap.put(pattern, matched);
	}

	public HashMap getSuccessMap()
	{
		return successMap;
	}

	public HashMap getFailureMap()
	{
		return failureMap;
	}

	public void setStatus(boolean status)
	{
		this.status = status;
	}

	public boolean getStatus()
	{
		return status;
	}
}
