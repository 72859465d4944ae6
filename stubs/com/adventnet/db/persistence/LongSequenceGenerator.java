// Stand-in for the persistence platform's generator of long key values (com.adventnet.db.persistence): a named
// sequence whose values are taken from the database in batches. In this layer the keys come from the BIGSERIAL
// columns of conf/schema.sql, one value at a time; a subclass may ask for larger batches by the sequence's name.
package com.adventnet.db.persistence;

public class LongSequenceGenerator {
	/** The name of the sequence. */
	protected String name;

	/** Readies the generator for the named sequence; the platform makes one generator per sequence. */
	public void init(String name) {
		this.name = name;
	}

	/** How many values are taken from the database at once. */
	public int getBatchSize() {
		return 1;
	}
}
