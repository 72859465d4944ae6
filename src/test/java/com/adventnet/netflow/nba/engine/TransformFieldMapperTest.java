/*
 * Checks TransformFieldMapper's map from aggregation event fields to the flow fields they read. It
 * goes through two lookups: field id to constant, then constant to input list.
 */
package com.adventnet.netflow.nba.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.nba.meta.FieldCatalog;
import org.junit.Test;

/**
 * The aggregation fields of behaviour events are built from the flow fields the mapper names.
 */
public class TransformFieldMapperTest {

	private static Long id(String name) {
		return FieldCatalog.getInstance().getId(name);
	}

	@Test
	public void mapsEventFieldsToTheirFlowFields() {
		TransformFieldMapper m = TransformFieldMapper.getInstance();
		// LDIST_CONN reads the seven connection fields in this order, and the mapper holds 38
		// entries in all.
		long conn = m.getOutputFieldConstant(id("LDIST_CONN"));
		assertEquals(TransformFieldMapper.LDIST_CONN, conn);
		assertArrayEquals(new Long[] { id("SIP"), id("DIP"), id("SIPV6"), id("DIPV6"), id("SPORT"), id("DPORT"), id("PROTOCOL") },
				m.getInputFieldList(conn));
		assertEquals(38, m.size());
	}

	@Test
	public void fieldsWithoutInputsOrUnknownOnesMapToNothing() {
		TransformFieldMapper m = TransformFieldMapper.getInstance();
		assertNull(m.getInputFieldList(TransformFieldMapper.CNT_FLOWS));
		// -1 marks a field id with no output constant. An unknown constant such as 99 maps to
		// null, as does CNT_FLOWS, which needs no input field.
		assertEquals(-1, m.getOutputFieldConstant(id("SIP")));
		assertNull(m.getInputFieldList(99));
	}
}
