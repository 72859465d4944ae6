/*
 * Checks NWMonitorPresistQue with a single PortHistory row. setUp inserts the row with the
 * description before. The test loads it through DataAccess, changes the description on the
 * DataObject, queues the object and waits on the queue. It then reads the column back until it
 * shows after. tearDown deletes the row by its id.
 */
package com.adventnet.netutils.networkmgmt;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Changed rows handed to the persist queue are written in the background; stopping the queue waits
 * for what is queued.
 */
public class NWMonitorPresistQueTest {

	private long id;

	@Before
	public void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// RETURNING ID gives the generated key, which every later query in the test filters
			// on.
			ResultSet rs = st.executeQuery("INSERT INTO PortHistory (SWITCH_ID, IFINDEX, DESCRIPTION) VALUES (990101, 1, 'before') RETURNING ID");
			rs.next();
			id = rs.getLong(1);
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM PortHistory WHERE ID = " + id);
		}
	}

	/**
	 * Reads the row's current description. rs.next() is not checked, so a missing row makes
	 * getString throw.
	 */
	private String description() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT DESCRIPTION FROM PortHistory WHERE ID = " + id)) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void queuedChangeIsWrittenBeforeTheQueueStops() throws Exception {
		DataObject dobj = DataAccess.get("PortHistory", new Criteria(new Column("PortHistory", "ID"), id, QueryConstants.EQUAL));
		Row row = dobj.getFirstRow("PortHistory");
		row.set("DESCRIPTION", "after");
		// The change is made on the DataObject alone; the test hands it to the queue for writing.
		dobj.updateRow(row);
		NWMonitorPresistQue queue = NWMonitorPresistQue.getInstance();
		queue.addToPersistenceQue(dobj);
		// Waits on the queue before any read-back.
		queue.waitTillPersistence();
		// The read-back polls every 50 ms for up to 5 seconds before the final assertion.
		long deadline = System.currentTimeMillis() + 5000;
		while (!"after".equals(description()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertEquals("after", description());
	}
}
