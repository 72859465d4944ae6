// Stand-in for the persistence platform's row range (com.adventnet.ds.query.Range): the start index counts from 1
// (0 is taken as 1), the number of objects is the most rows returned.
package com.adventnet.ds.query;

import java.io.Serializable;

public class Range implements Serializable, Cloneable {
	private final int startIndex;
	private final int numberOfObjects;

	public Range(int startIndex, int numberOfObjects) {
		this.startIndex = startIndex;
		this.numberOfObjects = numberOfObjects;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getNumberOfObjects() {
		return numberOfObjects;
	}

	/** Rows skipped before the first one returned. */
	public int getOffset() {
		return Math.max(startIndex - 1, 0);
	}
}
