/*
 * Sets up one category and two device templates through RelationalAPI, links only oid-test-type to
 * the category, and asks OIDDataUtil for the category name of each template. The rows are deleted
 * both before the inserts and in the finally block. Rows left by an earlier run that stopped part
 * way therefore can't turn the inserts into duplicates.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import org.junit.Test;

/** Discovery takes the category of a device from the category of its device template; a template without one gives "Unknown". */
public class OIDDataUtilTest {

	@Test
	public void categoryComesFromTheDeviceTemplate() throws Exception {
		RelationalAPI db = RelationalAPI.getInstance();
		// Deleting the templates first also clears any link rows of an earlier run only if the
		// database cascades them; the inserts below depend on these names being free.
		db.execute("DELETE FROM DevicePackage WHERE DEVICETYPE IN ('oid-test-type', 'oid-test-bare')");
		db.execute("DELETE FROM CategoryDefinition WHERE CATEGORYNAME = 'OidTestCategory'");
		try {
			db.execute("INSERT INTO CategoryDefinition (CATEGORYNAME) VALUES ('OidTestCategory')");
			db.execute("INSERT INTO DevicePackage (DEVICETYPE) VALUES ('oid-test-type')");
			db.execute("INSERT INTO DevicePackage (DEVICETYPE) VALUES ('oid-test-bare')");
			// The link is made from the ids the database generated, looked up by name, so the test
			// needs no fixed ids; oid-test-bare gets no link row at all.
			db.execute("INSERT INTO DevicePackageToCategory (DEVICETYPEID, CATEGORYID) SELECT p.DEVICETYPEID, c.CATEGORYID FROM DevicePackage p, CategoryDefinition c WHERE p.DEVICETYPE = 'oid-test-type' AND c.CATEGORYNAME = 'OidTestCategory'");

			assertEquals("OidTestCategory", OIDDataUtil.getInstance().getCategoryName("oid-test-type"));
			// The template with no category link gives the literal "Unknown", not null or an empty
			// string.
			assertEquals("Unknown", OIDDataUtil.getInstance().getCategoryName("oid-test-bare"));
		} finally {
			db.execute("DELETE FROM DevicePackage WHERE DEVICETYPE IN ('oid-test-type', 'oid-test-bare')");
			db.execute("DELETE FROM CategoryDefinition WHERE CATEGORYNAME = 'OidTestCategory'");
		}
	}
}
