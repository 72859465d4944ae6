/*
 * Fills ProtocolMap with five rows, reloads ProtocolCatalog and checks that only the three valid
 * ones load, looked up by id and by name. The table is emptied first so the size is exact, and the
 * after-method deletes the inserted ids.
 */
package com.adventnet.netflow.nba.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.After;
import org.junit.Test;

/**
 * The protocol names of flow events come from ProtocolMap; ids outside -1..254 and rows without a
 * name are left out.
 */
public class ProtocolCatalogTest {

	@After
	public void removeRows() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM ProtocolMap WHERE PROT_ID IN (6, 17, -1, 300, 47)");
		}
	}

	@Test
	public void loadsValidProtocolsFromTheTable() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM ProtocolMap");
			st.execute("INSERT INTO ProtocolMap VALUES (6, 'TCP'), (17, 'UDP'), (-1, 'Others'), (300, 'Bogus'), (47, ' ')");
		}
		ProtocolCatalog pc = ProtocolCatalog.getInstance();
		pc.reinit();
		// 6, 17 and -1 load. 300 is outside -1..254 and 47 has a blank name, so neither is found
		// by id or by name.
		assertEquals(3, pc.size());
		assertEquals("TCP", pc.getName(6L));
		assertEquals(Long.valueOf(17), pc.getId("UDP"));
		assertNull(pc.get(300L));
		assertNull(pc.get("Bogus"));
	}
}
