/*
 * Writes the status row for an access-list reset through the private addAclStatusRow and reads it
 * back through the private parseAclBean, both called by reflection. Default action 0 must survive
 * the round trip.
 */
package com.adventnet.wifi.mediation.symbol;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

import com.adventnet.wifi.mediation.beans.ACLBean;
import com.adventnet.wifi.mediation.relational.DataObject;

public class Symbol4131DOFetcherTest {

	@Test
	public void theDefaultActionOfAnAclResetReadsBackAsWritten() throws Exception {
		ACLBean written = new ACLBean();
		written.setOperationType(3);
		written.setDefaultAction(0);
		DataObject dataObj = new DataObject();

		// Both methods are private and static, so they are looked up by exact parameter types and
		// made accessible before use.
		Method write = Symbol4131DOFetcher.class.getDeclaredMethod("addAclStatusRow", DataObject.class, ACLBean.class);
		write.setAccessible(true);
		// A null receiver works because the method is static.
		write.invoke(null, dataObj, written);
		Method read = Symbol4131DOFetcher.class.getDeclaredMethod("parseAclBean", DataObject.class);
		read.setAccessible(true);

		// A written default action of 0 must come back as 0.
		assertEquals(0, ((ACLBean) read.invoke(null, dataObj)).getDefaultAction());
	}
}
