package com.adventnet.nms.topodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Statement;
import org.junit.Test;

/**
 * A ManagedObject row written by SQL, without PROPERTIES, neither stops the load of the topology
 * nor is lost: it is read from its columns, and the rows after it are read too.
 */
public class TopoDBLoadTest {

	@Test
	public void rowWithoutPropertiesIsReadFromItsColumns() throws Exception {
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new RelationalAPI();
		}
		try (Statement st = NmsUtil.relapi.getConnection().createStatement()) {
			st.execute("DELETE FROM ManagedObject WHERE MOID IN (990001, 990002)");
			st.execute("INSERT INTO ManagedObject (MOID, NAME, TYPE, STATUS, STATE, MANAGED) VALUES (990001, 'tdbl-bare', 'Node', 2, 2, TRUE)");
			st.execute("INSERT INTO ManagedObject (MOID, NAME, TYPE, STATUS, STATE, MANAGED, PROPERTIES) VALUES (990002, 'tdbl-full', 'Node', 5, 1, TRUE, 'name=tdbl-full\nstatus=5\n')");
		}
		TopoDB db = new TopoDB();
		db.load();
		ManagedObject bare = db.getByName("tdbl-bare");
		assertNotNull("the row without PROPERTIES", bare);
		assertEquals(2, bare.getState());
		assertEquals(Long.valueOf(990001), bare.getMoID());
		assertNotNull("the rows after it", db.getByName("tdbl-full"));
		try (Statement st = NmsUtil.relapi.getConnection().createStatement()) {
			st.execute("DELETE FROM ManagedObject WHERE MOID IN (990001, 990002)");
		}
	}
}
