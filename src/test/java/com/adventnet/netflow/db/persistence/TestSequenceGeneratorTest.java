package com.adventnet.netflow.db.persistence;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The id sequence of the flow tables takes its values in batches of 100000; other sequences keep the platform's batch. */
public class TestSequenceGeneratorTest {

	@Test
	public void idSequenceGetsTheLargeBatch() {
		TestSequenceGenerator ids = new TestSequenceGenerator();
		ids.init("SEQ_ID_GEN");
		assertEquals(100000, ids.getBatchSize());

		TestSequenceGenerator other = new TestSequenceGenerator();
		other.init("SEQ_OTHER");
		assertEquals(new com.adventnet.db.persistence.LongSequenceGenerator().getBatchSize(), other.getBatchSize());
	}
}
