/*
 * Checks that TopoDB keeps the ManagedObject table and the MANAGEDOBJECTID id table in step. An
 * object given an id from MANAGEDOBJECTID through MODBUtil is stored under that id, and an object
 * without an id gets one recorded there. Deleting either object removes both of its rows. Each
 * test sets up NmsUtil.relapi when it is missing, since the count helper and the cleanup use it,
 * and cleanup deletes by id or name so a failed run leaves no rows.
 */
package com.adventnet.nms.topodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/** An object added with the id the discovery takes for it from MANAGEDOBJECTID: deleting the object removes its row and frees its id. */
public class TopoDBDeleteTest {

	/**
	 * Runs a one-row query and returns its first column, here a row count.
	 */
	private static int count(String sql) throws Exception {
		try (Statement st = NmsUtil.relapi.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void deleteFreesTheObjectsId() throws Exception {
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new RelationalAPI();
		}
		TopoDB db = new TopoDB();
		ManagedObject mo = new ManagedObject();
		mo.setName("tdbd-node");
		mo.setType("Node");
		// Takes an id from MANAGEDOBJECTID the same way discovery does; the id must be positive.
		long id = MODBUtil.getInstance().addMODetails(mo);
		try {
			assertTrue(id > 0);
			// The id is set before addObject, so the object is stored under the id already taken.
			mo.setMoID(id);
			assertTrue(db.addObject(mo));
			assertEquals(1, count("SELECT COUNT(*) FROM MANAGEDOBJECTID WHERE MOID = " + id));
			assertEquals(1, count("SELECT COUNT(*) FROM ManagedObject WHERE MOID = " + id));

			// The object is looked up by name again, so deleteObject gets the instance TopoDB
			// stored.
			assertTrue(db.deleteObject(db.getByName("tdbd-node")));
			assertEquals(0, count("SELECT COUNT(*) FROM ManagedObject WHERE MOID = " + id));
			// Zero rows in both tables means the id is free again.
			assertEquals(0, count("SELECT COUNT(*) FROM MANAGEDOBJECTID WHERE MOID = " + id));
		} finally {
			// Clears both tables even when an assertion failed.
			try (Statement st = NmsUtil.relapi.getConnection().createStatement()) {
				st.execute("DELETE FROM MANAGEDOBJECTID WHERE MOID = " + id);
				st.execute("DELETE FROM ManagedObject WHERE NAME = 'tdbd-node'");
			}
		}
	}

	/** An object added without an id takes one from MANAGEDOBJECTID, so it never meets an id the discovery took there. */
	@Test
	public void objectWithoutIdTakesItFromManagedObjectId() throws Exception {
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new RelationalAPI();
		}
		TopoDB db = new TopoDB();
		ManagedObject mo = new ManagedObject();
		mo.setName("tdbd-noid");
		mo.setType("Node");
		try {
			assertTrue(db.addObject(mo));
			// The id that TopoDB assigned is read from the stored object.
			long id = db.getByName("tdbd-noid").getMoID();
			assertEquals(1, count("SELECT COUNT(*) FROM MANAGEDOBJECTID WHERE MOID = " + id));
			assertTrue(db.deleteObject(db.getByName("tdbd-noid")));
			assertEquals(0, count("SELECT COUNT(*) FROM MANAGEDOBJECTID WHERE MOID = " + id));
		} finally {
			try (Statement st = NmsUtil.relapi.getConnection().createStatement()) {
				// The id rows are deleted first, because the subquery finds them through the
				// ManagedObject rows that are removed next.
				st.execute("DELETE FROM MANAGEDOBJECTID WHERE MOID IN (SELECT MOID FROM ManagedObject WHERE NAME = 'tdbd-noid')");
				st.execute("DELETE FROM ManagedObject WHERE NAME = 'tdbd-noid'");
			}
		}
	}
}
