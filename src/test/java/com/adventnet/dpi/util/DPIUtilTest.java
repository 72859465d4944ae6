package com.adventnet.dpi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.Test;

/**
 * DPI engines: the list leaves deleted engines out and only enabled ones collect data; the lowest
 * enabled engine is the first one.
 */
public class DPIUtilTest {

	@Test
	public void listsEnginesThatAreNotDeleted() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NetFlow_DPI");
			st.execute("INSERT INTO NetFlow_DPI (SENSOR_ID, STATE, DISPLAY_NAME) VALUES (71, 2, 'lab'), (72, 0, 'edge'), (73, 3, 'gone'), (74, 0, 'core')");
		}
		ArrayList list = new ArrayList();
		DPIUtil.getInstance().getDPIInfo(-1, list);
		assertEquals(3, list.size());
		HashMap first = (HashMap) list.get(0);
		assertEquals("lab", first.get("name"));
		assertEquals(Boolean.FALSE, first.get("dataCollection"));
		assertEquals(Boolean.TRUE, ((HashMap) list.get(1)).get("dataCollection"));
		assertEquals(Long.valueOf(72), DPIUtil.getInstance().getMinDPIEngineID());
	}

	/** The in-memory map is filled with the engines that are not deleted, with their state and name. */
	@Test
	public void mapHoldsEnginesThatAreNotDeleted() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NetFlow_DPI");
			st.execute("INSERT INTO NetFlow_DPI (SENSOR_ID, STATE, DISPLAY_NAME) VALUES (81, 2, 'lab'), (83, 3, 'gone')");
		}
		DPIDetails.removeDPIDetails(83L);
		DPIUtil.getInstance().populateAllDPIDetails();
		assertEquals(DPIDetails.DPI_DISABLED, DPIDetails.getDPIDetails(81).getState());
		assertEquals("lab", DPIDetails.getDPIDetails(81).getDisplayName());
		assertNull(DPIDetails.getDPIDetails(83));
	}
}
