/*
 * Returns a batch size of 100000 for the sequence named SEQ_ID_GEN, and the inherited size for
 * every other name.
 */
package com.adventnet.netflow.db.persistence;

import com.adventnet.db.persistence.LongSequenceGenerator;

public class TestSequenceGenerator extends LongSequenceGenerator {
    public int getBatchSize() {
		// The name match is exact and case-sensitive, and a null name throws here.
		if (name.equals("SEQ_ID_GEN")) {
			return 100000;
		} else
			return super.getBatchSize();
	}

}
