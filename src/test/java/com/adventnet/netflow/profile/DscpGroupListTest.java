/*
 * Works DscpGroupList against fixed rows: code points 0, 5 and 46 named Default, Voice and EF.
 * There are three report filters, two on code point 5 and one on 46, and group 7 covers 5 and 46.
 * The before-method empties the DSCP, filter and group-info tables so each test starts from these
 * rows; the after-method removes them again.
 */
package com.adventnet.netflow.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * DSCP code points get names of their own: a name is given once, removing it hides the code point
 * under its binary form and drops the report filters on it.
 */
public class DscpGroupListTest {

	@Before
	public void codePoints() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : new String[] { "DELETE FROM DscpMap", "DELETE FROM FilterToCriteriaMap", "DELETE FROM DscpGroupInfo",
					"INSERT INTO DscpMap (CODE_POINT, DSCP_NAME, STATE) VALUES (0, 'Default', '0'), (5, 'Voice', '0'), (46, 'EF', '0')",
					"INSERT INTO FilterToCriteriaMap (FILTER_ID, CRITERIA, C1) VALUES (1, 'dscp', '5'), (2, 'tos', '5'), (3, 'dscp', '46')",
					"INSERT INTO DscpGroupInfo (GROUP_ID, GROUP_NAME) VALUES (7, 'RealTime')",
					"INSERT INTO DscpGroupMap (GROUP_ID, CODE_POINTS) VALUES (7, '5'), (7, '46')" }) {
				st.execute(s);
			}
		}
	}

	@After
	public void removeCodePoints() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : new String[] { "DELETE FROM DscpGroupMap WHERE GROUP_ID = 7", "DELETE FROM DscpGroupInfo WHERE GROUP_ID = 7",
					"DELETE FROM FilterToCriteriaMap WHERE FILTER_ID IN (1, 2, 3) AND CRITERIA IN ('dscp', 'tos') AND C1 IN ('5', '46')",
					"DELETE FROM DscpMap WHERE CODE_POINT IN (0, 5, 46)" }) {
				st.execute(s);
			}
		}
	}

	/**
	 * Reads the first column of the first row, which suits a count(*) query.
	 */
	private static long count(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	public void removedCodePointIsHiddenUnderItsBinaryName() throws Exception {
		DscpGroupList dscp = new DscpGroupList();
		// Deleting 5 hides Voice: the active list keeps Default and EF in order. The full list and
		// NetFlowUtil.dscpMapHash both show 5 as 000101, its six-bit binary form.
		assertTrue(dscp.deleteGroup(5));
		LinkedHashMap active = dscp.getGroupList();
		assertEquals(Arrays.asList("Default", "EF"), new ArrayList<>(active.values()));
		assertEquals("000101", dscp.getAllDscpList().get("5"));
		assertEquals("000101", NetFlowUtil.dscpMapHash.get("5"));
		// Filters 1 and 2 both name code point 5, one under dscp and one under tos. Both go, so
		// only filter 3 on 46 remains.
		assertEquals("only the filters on code point 5 go", 1, count("SELECT count(*) FROM FilterToCriteriaMap"));
	}

	@Test
	public void nameInUseIsRefused() throws Exception {
		DscpGroupList dscp = new DscpGroupList();
		Hashtable h = new Hashtable();
		h.put("coPoint", 0L);
		h.put("groupName", "EF");
		// EF already names 46, so giving it to 0 returns mess1 and stores nothing. A free name
		// returns mess2 and is stored.
		assertEquals("dscpConfig.mess1", dscp.handleGroupUpdation(h));
		h.put("groupName", "BestEffort");
		assertEquals("dscpConfig.mess2", dscp.handleGroupUpdation(h));
		assertEquals("BestEffort", dscp.getGroupList().get("0"));
		// A null id returns every group; an id returns that group keyed by its Long id.
		assertFalse(dscp.getDSCPGroupsWithIDvsName(null).isEmpty());
		assertEquals("RealTime", dscp.getDSCPGroupsWithIDvsName(7L).get(7L));
	}
}
