/*
 * Seeds one device type linked to one category and one vendor through the two mapping tables, and
 * registers a fresh TopoDB as the TopoAPI. It adds an Unknown device to that TopoDB, then runs
 * AssociateTypeRunnable with the type's package content. The device read back from the same TopoDB
 * must carry the new type and category, and its vendor ID must resolve to the vendor name. The
 * finally block puts back the earlier TopoAPI and deletes the seeded rows whether or not the
 * assertions pass.
 */
package com.adventnet.me.opmanager.server.api;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.devicetype.ApplyDeviceType;
import com.adventnet.me.opmanager.server.devicetype.DevicePackageHandler;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.util.NmsUtil;
import org.junit.Test;

/** A device template (type, category, vendor) applied on the worker thread's runnable reaches the device. */
public class AssociateTypeRunnableTest {

	@Test
	public void templateTypeCategoryAndVendorReachTheDevice() throws Exception {
		RelationalAPI db = RelationalAPI.getInstance();
		// Deletes first so that rows left by an interrupted run do not clash with the inserts or
		// add duplicate links in the INSERT ... SELECT statements.
		db.execute("DELETE FROM DevicePackage WHERE DEVICETYPE = 'dt-test-type'");
		db.execute("DELETE FROM CategoryDefinition WHERE CATEGORYNAME = 'dt-test-category'");
		db.execute("DELETE FROM VendorDetails WHERE NAME = 'dt-test-vendor'");
		db.execute("INSERT INTO DevicePackage (DEVICETYPE) VALUES ('dt-test-type')");
		db.execute("INSERT INTO CategoryDefinition (CATEGORYNAME) VALUES ('dt-test-category')");
		db.execute("INSERT INTO VendorDetails (NAME) VALUES ('dt-test-vendor')");
		// These joins pick up the generated DEVICETYPEID, CATEGORYID and VENDORID, so they must
		// run after the three base inserts.
		db.execute("INSERT INTO DevicePackageToCategory (DEVICETYPEID, CATEGORYID) SELECT d.DEVICETYPEID, c.CATEGORYID FROM DevicePackage d, CategoryDefinition c WHERE d.DEVICETYPE = 'dt-test-type' AND c.CATEGORYNAME = 'dt-test-category'");
		db.execute("INSERT INTO DevicePackageToVendor (DEVICETYPEID, VENDORID) SELECT d.DEVICETYPEID, v.VENDORID FROM DevicePackage d, VendorDetails v WHERE d.DEVICETYPE = 'dt-test-type' AND v.NAME = 'dt-test-vendor'");

		TopoDB topo = new TopoDB();
		// Saves whatever is registered now so the shared registry can be restored in finally.
		Object previous = NmsUtil.getAPI("TopoAPI");
		NmsUtil.setAPI("TopoAPI", topo);
		try {
			OpManagerObject dev = new OpManagerObject();
			dev.setName("dt-test-dev");
			dev.setType("Unknown");
			dev.setCategory("Unknown");
			topo.addObject(dev);

			long typeId = DevicePackageHandler.getInstance().getDeviceTemplateID("dt-test-type");
			// Calling run() directly keeps the work on this thread, so the assertions see its
			// effects without waiting.
			new AssociateTypeRunnable(new ApplyDeviceType(), "dt-test-dev", DevicePackageHandler.getInstance().getDevicePackageContent(typeId), false).run();

			OpManagerObject applied = (OpManagerObject) topo.getByName("dt-test-dev");
			assertEquals("dt-test-type", applied.getType());
			assertEquals("dt-test-category", applied.getCategory());
			assertEquals("dt-test-vendor", DevicePackageHandler.getInstance().getVendorName(applied.getVendorID()));
		} finally {
			NmsUtil.setAPI("TopoAPI", previous);
			db.execute("DELETE FROM DevicePackage WHERE DEVICETYPE = 'dt-test-type'");
			db.execute("DELETE FROM CategoryDefinition WHERE CATEGORYNAME = 'dt-test-category'");
			db.execute("DELETE FROM VendorDetails WHERE NAME = 'dt-test-vendor'");
		}
	}
}
