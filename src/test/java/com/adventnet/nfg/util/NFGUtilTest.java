package com.adventnet.nfg.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sensor.beans.SensorBean;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.Test;

/**
 * A flow generator's flow count adds the samples it reported over the last 24 hours: flows sent,
 * flows dropped and the number of samples; older samples and other generators' samples don't count.
 */
public class NFGUtilTest {

	@Test
	public void flowCountOfTheLastDay() throws Exception {
		long now = System.currentTimeMillis();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NFG_STATS WHERE SENSOR_ID IN (9101, 9102)");
			st.execute("INSERT INTO NFG_STATS (SENSOR_ID, TIMESTAMP, FLOW_SENT, FLOW_DROP) VALUES (9101, " + (now - 60000) + ", 1000, 10)");
			st.execute("INSERT INTO NFG_STATS (SENSOR_ID, TIMESTAMP, FLOW_SENT, FLOW_DROP) VALUES (9101, " + (now - 3600000) + ", 200, 5)");
			// two days old
			st.execute("INSERT INTO NFG_STATS (SENSOR_ID, TIMESTAMP, FLOW_SENT, FLOW_DROP) VALUES (9101, " + (now - 2 * 86400000L) + ", 7777, 77)");
			st.execute("INSERT INTO NFG_STATS (SENSOR_ID, TIMESTAMP, FLOW_SENT, FLOW_DROP) VALUES (9102, " + (now - 60000) + ", 500, 1)");
		}
		assertArrayEquals(new long[] {1200, 15, 2}, NFGUtil.getInstance().getFlowCount(9101));
		assertArrayEquals(new long[] {0, 0, 0}, NFGUtil.getInstance().getFlowCount(9103));
	}

	/** The registry is filled with the generators that are not deleted; a state change reaches the table and the registry. */
	@Test
	public void registryHoldsGeneratorsNotDeletedAndFollowsTheirState() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NetFlow_Generator WHERE SENSOR_ID IN (9201, 9202, 9203)");
			st.execute("INSERT INTO NetFlow_Generator VALUES (9201, 0, 'edge', '9996', 2000), (9202, 3, 'gone', '9996', 2000), (9203, 2, 'lab', '2055', 500)");
			NFGUtil.getInstance().populateAllNFGDetails();
			assertEquals("2055", NFGDetails.getNFGDetails(9203).getNfgListenerPort());
			assertEquals(NFGDetails.NFG_ENABLED, NFGDetails.getNFGDetails(9201).getState());
			assertNull(NFGDetails.getNFGDetails(9202));

			NFGUtil.getInstance().updateNFGState(9203, NFGDetails.NFG_ENABLED);
			assertEquals(NFGDetails.NFG_ENABLED, NFGDetails.getNFGDetails(9203).getState());
			try (java.sql.ResultSet rs = st.executeQuery("SELECT STATE FROM NetFlow_Generator WHERE SENSOR_ID = 9203")) {
				rs.next();
				assertEquals(NFGDetails.NFG_ENABLED, rs.getLong(1));
			}
		}
	}

	/** A deleted generator whose sensor gets the flow function again is enabled in the table and back in the registry. */
	@Test
	public void deletedGeneratorAddedAgainIsInTheRegistry() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NetFlow_Generator WHERE SENSOR_ID = 9204");
			st.execute("INSERT INTO NetFlow_Generator VALUES (9204, 3, 'again', '9996', 2000)");
		}
		NFGDetails.removeNFGDetails(9204L);
		SensorBean.addSensor(new SensorBean(9204, "192.0.2.4", "again"));
		try {
			NFGUtil.getInstance().addNewNFG(9204, "-2", "0");
			NFGDetails det = NFGDetails.getNFGDetails(9204);
			assertNotNull(det);
			assertEquals(NFGDetails.NFG_ENABLED, det.getState());
		} finally {
			SensorBean.removeSensor(9204L);
		}
	}
}
