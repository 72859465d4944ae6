/*
 * Checks what happens when the database rejects a write because the type is one character over its
 * 100-character column. TopoDB should report false for both an update and an add, and keep its
 * stored view unchanged. Rows use the tdbt- prefix so cleanup can find them.
 */
package com.adventnet.nms.topodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Statement;
import org.junit.Test;

/** A change the database refuses (a type longer than its 100-character column) is not reported as made, and the object stays as stored. */
public class TopoDBTest {

	@Test
	public void changeTheDatabaseRefusesIsNotMade() throws Exception {
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new RelationalAPI();
		}
		// 101 characters, one more than the column's 100.
		String longType = "T".repeat(101);
		TopoDB db = new TopoDB();
		ManagedObject mo = new ManagedObject();
		mo.setName("tdbt-node");
		mo.setType("Node");
		try {
			assertTrue(db.addObject(mo));
			// checkOut returns the object to change. The stored object must keep type Node after
			// the refused update.
			ManagedObject changed = db.checkOut("tdbt-node");
			changed.setType(longType);
			assertFalse(db.updateObject(changed));
			assertEquals("Node", db.getByName("tdbt-node").getType());

			ManagedObject refused = new ManagedObject();
			refused.setName("tdbt-refused");
			refused.setType(longType);
			// A refused add must leave no object under that name.
			assertFalse(db.addObject(refused));
			assertNull(db.getByName("tdbt-refused"));
		} finally {
			try (Statement st = NmsUtil.relapi.getConnection().createStatement()) {
				// The id rows go first, because they are found through the ManagedObject rows
				// deleted next.
				st.execute("DELETE FROM MANAGEDOBJECTID WHERE MOID IN (SELECT MOID FROM ManagedObject WHERE NAME LIKE 'tdbt-%')");
				st.execute("DELETE FROM ManagedObject WHERE NAME LIKE 'tdbt-%'");
			}
		}
	}
}
