package com.adventnet.nba.data;

/**
 * The place of a flow record in the order the engine takes them: by the time the flow began,
 * then by the number the translator gave it as it came in.
 */
public class FlowSequence implements Comparable<FlowSequence>
{
	private long firstOn;
	private long seqNo;

	public void setFirstOn(long firstOn)
	{
		this.firstOn = firstOn;
	}

	public void setSeqNo(long seqNo)
	{
		this.seqNo = seqNo;
	}

	public int compareTo(FlowSequence o)
	{
		int c = Long.compare(firstOn, o.firstOn);
		return (c != 0) ? c : Long.compare(seqNo, o.seqNo);
	}

	public boolean equals(Object o)
	{
		return (o instanceof FlowSequence) && compareTo((FlowSequence) o) == 0;
	}

	public int hashCode()
	{
		return Long.hashCode(firstOn) * 31 + Long.hashCode(seqNo);
	}

	public String toString()
	{
		return "<FlowSequence firstOn=\"" + firstOn + "\" seqNo=\"" + seqNo + "\"/>";
	}
}
