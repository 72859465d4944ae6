/*
 * Checks the singleton transaction handler around persistence writes. count() reads the rows named
 * "txh-%" over its own connection, add() writes one AaaService row through DataAccess between the
 * handler's begin and its commit or rollback, and the @After method deletes those rows.
 */
package com.adventnet.netflow.la.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

/**
 * Writes made between begin and rollback are undone, those between begin and commit stay; a begin
 * inside a running transaction joins it, and its commit leaves the outer one open.
 */
public class TransactionHandlerTest {

	private static int count() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM AaaService WHERE NAME LIKE 'txh-%'")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static void add(String name) throws Exception {
		DataObject d = DataAccess.constructDataObject();
		Row r = new Row("AaaService");
		r.set("NAME", name);
		d.addRow(r);
		DataAccess.add(d);
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM AaaService WHERE NAME LIKE 'txh-%'");
		}
	}

	@Test
	public void rollbackUndoesCommitKeeps() throws Exception {
		TransactionHandler handler = TransactionHandler.getInstance();
		handler.begin(30);
		add("txh-undone");
		handler.rollback();
		// The row is counted over a separate connection, so 0 shows the rollback discarded it.
		assertEquals(0, count());

		handler.begin();
		add("txh-kept");
		// The second begin joins the open transaction; its commit leaves the outer one open, and
		// after the outer commit both rows are counted, giving 2.
		handler.begin();
		add("txh-inner");
		handler.commit();
		handler.commit();
		assertEquals(2, count());
	}
}
