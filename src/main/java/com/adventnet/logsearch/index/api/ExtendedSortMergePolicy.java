package com.adventnet.logsearch.index.api;

import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafMetaData;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;

/**
 * The sorting side of the log index's merge policy: segments that the index writer wrote or
 * merged in TIME_SORT order carry that index sort, and searches walk them in doc id order
 * instead of collecting and sorting their hits.
 */
public class ExtendedSortMergePolicy
{
	public static final String SORT_FIELD = "TIME_SORT";

	/** Whether the segment of this reader is sorted on TIME_SORT. */
	public static boolean isSorted(LeafReader reader)
	{
		LeafMetaData meta = reader.getMetaData();
		Sort sort = (meta == null) ? null : meta.getSort();
		if (sort == null)
		{
			return false;
		}
		SortField[] fields = sort.getSort();
		return fields.length > 0 && SORT_FIELD.equals(fields[0].getField());
	}
}
