package com.adventnet.nms.fe.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.mapdb.MapSymbol;
import com.adventnet.nms.util.NmsUtil;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import org.junit.Before;
import org.junit.Test;

/** A symbol changed on a user's map keeps the properties the change does not name. */
public class MapSessionBeanTest {

	@Before
	public void clean() throws Exception {
		NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM MapSymbol");
		}
	}

	@Test
	public void updateMergesIntoTheStoredSymbol() throws Exception {
		MapSessionBean bean = new MapSessionBean();
		MapSymbol s = new MapSymbol("ap1");
		s.setObjName("ap1");
		s.setLabel("Lobby");
		s.setLatitude("12.9");
		s.setLongitude("80.2");
		Properties added = s.getProperties();
		added.setProperty("icon", "ap.png");
		assertTrue(bean.addSymbol("1", "Google_Map.netmap", added));

		MapSymbol moved = new MapSymbol("ap1");
		moved.setObjName("ap1");
		moved.setLabel("Lobby AP");
		moved.setStatus(1);
		moved.setLatitude("13.0");
		assertTrue(bean.updateSymbol("1", "Google_Map.netmap", moved.getProperties()));

		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT LABEL, STATUS, PROPERTIES FROM MapSymbol WHERE NAME='ap1'")) {
			assertTrue(rs.next());
			assertEquals("Lobby AP", rs.getString(1));
			assertEquals(1, rs.getInt(2));
			Properties p = new Properties();
			p.load(new StringReader(rs.getString(3)));
			assertEquals("13.0", p.getProperty("latitude"));
			assertEquals("80.2", p.getProperty("longitude"));
			assertEquals("ap.png", p.getProperty("icon"));
		}
	}

	@Test
	public void updateOfASymbolNotOnTheMapFails() {
		assertFalse(new MapSessionBean().updateSymbol("1", "Google_Map.netmap", new MapSymbol("nowhere").getProperties()));
	}
}
