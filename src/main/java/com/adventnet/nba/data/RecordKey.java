package com.adventnet.nba.data;

/**
 * The key records are kept under in the engine's record cache: the stream they belong to.
 */
public class RecordKey implements Comparable
{
	private final Long stream;

	public RecordKey(Long stream)
	{
		this.stream = stream;
	}

	public Long getStream()
	{
		return stream;
	}

	/** Keys order by stream id, a key without a stream first. */
	public int compareTo(Object o)
	{
		Long other = ((RecordKey) o).stream;
		if (stream == null || other == null)
		{
			return (stream == null) ? ((other == null) ? 0 : -1) : 1;
		}
		return stream.compareTo(other);
	}

	public boolean equals(Object o)
	{
		return (o instanceof RecordKey) && (stream == null ? ((RecordKey) o).stream == null : stream.equals(((RecordKey) o).stream));
	}

	public int hashCode()
	{
		return (stream == null) ? 0 : stream.hashCode();
	}

	public String toString()
	{
		return "<RecordKey stream=\"" + stream + "\"/>";
	}
}
