package com.adventnet.netflow.nba.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * A router is found by its address; when it is loaded again with a new address, only the new
 * address finds it.
 */
public class FlowRouterCatalogTest {

	private static FlowRouter router(long ip) {
		FlowRouter r = new FlowRouter();
		r.setId(9901L);
		r.setName("edge");
		r.setIp(ip);
		return r;
	}

	@Test
	public void aChangedAddressReplacesTheOldOne() {
		FlowRouterCatalog cat = FlowRouterCatalog.getInstance();
		try {
			cat.add(router(167772161L));
			cat.add(router(167772162L));
			assertEquals(Long.valueOf(9901L), cat.getId(167772162L));
			assertNull(cat.getId(167772161L));
		} finally {
			cat.remove(9901L);
		}
	}
}
