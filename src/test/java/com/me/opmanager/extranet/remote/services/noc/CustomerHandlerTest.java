package com.me.opmanager.extranet.remote.services.noc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import org.junit.After;
import org.junit.Test;

/** A user sees the customers given to him, every customer when he has none, and none when his customers cannot be read. */
public class CustomerHandlerTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM UsertoCustomerMap WHERE USERID = 990841");
	}

	@Test
	public void aUserIsNotAuthorizedWhenHisCustomersCannotBeRead() throws Exception {
		cleanUp();
		sql("INSERT INTO UsertoCustomerMap (USERID, CUSTOMERID) VALUES (990841, 7)");
		CustomerHandler handler = CustomerHandler.getInstance();
		assertTrue(handler.isAuthorizedUser(990841L, 7));
		assertFalse(handler.isAuthorizedUser(990841L, 8));
		assertTrue(handler.isAuthorizedUser(990842L, 8));
		// the map cannot be read for a while
		sql("ALTER TABLE UsertoCustomerMap RENAME TO t84_usercustomers");
		try {
			assertFalse(handler.isAuthorizedUser(990841L, 8));
			assertFalse(handler.isAuthorizedUser(990842L, 8));
		} finally {
			sql("ALTER TABLE t84_usercustomers RENAME TO UsertoCustomerMap");
		}
	}
}
