package com.calvodex.opmanager.server.restapi.fw.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.topodb.ManagedObject;
import com.calvodex.opmanager.server.restapi.configs.TableConfig;
import java.util.Properties;
import org.junit.Test;

/** Without access points left in the licence a controller's AP is still accepted, but only as a plain managed object. */
public class RestWLCAPFilterTest {

	@Test
	public void unlicensedAccessPointIsAddedAsPlainObject() {
		TableConfig config = new TableConfig("APTable", "com.adventnet.me.opmanager.topodb.OpManagerObject");
		Properties ap = new Properties();
		ap.put("name", "wlcf-ap1");

		assertTrue(new RestWLCAPFilter().processData(config, ap));
		assertEquals(ManagedObject.class.getName(), config.getClassInstance());
	}
}
