package com.adventnet.netflow.nba.engine;

import static org.junit.Assert.assertEquals;

import com.adventnet.nba.meta.FieldCatalog;
import org.junit.Test;

/**
 * The query columns of the event fields are loaded on first use, and again after the mapper is
 * cleared.
 */
public class QueryUrlFieldMapperTest {

	@Test
	public void mapsAFieldAgainAfterClear() {
		QueryUrlFieldMapper m = QueryUrlFieldMapper.getInstance();
		Long dport = FieldCatalog.getInstance().getId("LDIST_DPORT");
		assertEquals("DST_PORT", m.get(dport));
		m.clear();
		assertEquals("DST_PORT", m.get(dport));
	}
}
