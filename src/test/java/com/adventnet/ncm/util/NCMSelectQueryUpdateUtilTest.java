/*
 * Checks the rewrite of an old device query onto NCMResource. setUp adds a resource with an
 * NCMManagedStateHolder row, then stores the legacy query through QueryUtil.addSelectQueryIntoDO
 * together with an NCMPollingCriteria row that references its QUERYID, in a single DataAccess.add.
 * The first test finds the query through getSelectQueryIDs, rewrites it with
 * removeNMSNGTablesFromSelectQuery, reloads and runs it. The second stores a sorted copy without a
 * rule row and rewrites that. The static ids are shared by both tests and by tearDown.
 */
package com.adventnet.ncm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A stored device query of the old device tables (NCMDevices, ManagedStateHolder) is found through
 * the rule that uses it and rewritten onto NCMResource, so that it selects the same device again.
 */
public class NCMSelectQueryUpdateUtilTest {

	/**
	 * Fixed instance id, so tearDown can find the rule row without remembering its key.
	 */
	private static final long INSTANCE = 880301L;
	private static long resourceId;
	/**
	 * Boxed so tearDown can tell a query that was never stored (null) from a stored one.
	 */
	private static Long queryId;
	private static Long sortedQueryId;

	/**
	 * Reads resourceId when called, so it only works after setUp has assigned it; the criteria
	 * limit the result to that single device.
	 */
	private static SelectQuery legacyQuery() {
		SelectQuery legacy = new SelectQueryImpl(new Table("NCMDevices"));
		legacy.addSelectColumn(new Column("NCMDevices", "*"));
		legacy.addJoin(new Join("NCMDevices", "ManagedStateHolder", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN));
		legacy.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		return legacy;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'sq-migrate', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			// The inner join on RESOURCEID needs this state row, or the legacy query matches
			// nothing.
			st.execute("INSERT INTO NCMManagedStateHolder (RESOURCEID, MANAGED) VALUES (" + resourceId + ", true)");
		}
		DataObject dobj = new WritableDataObject();
		Row query = QueryUtil.addSelectQueryIntoDO(legacyQuery(), dobj);
		Row rule = new Row("NCMPollingCriteria");
		rule.set("INSTANCE_ID", INSTANCE);
		// Links the rule to the query inside the same DataObject, so a single DataAccess.add
		// persists both.
		rule.set("QUERYID", query.get("QUERYID"));
		dobj.addRow(rule);
		DataAccess.add(dobj);
		// Read after DataAccess.add, taking the QUERYID the persisted row carries.
		queryId = (Long) query.get("QUERYID");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMPollingCriteria WHERE INSTANCE_ID = " + INSTANCE);
			if (queryId != null) {
				st.execute("DELETE FROM SelectQuery WHERE QUERYID = " + queryId);
			}
			if (sortedQueryId != null) {
				st.execute("DELETE FROM SelectQuery WHERE QUERYID = " + sortedQueryId);
			}
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
		}
	}

	@Test
	public void oldDeviceQueryIsRewrittenOntoTheResourceTable() throws Exception {
		// The rule table's QUERYID column is the way the util discovers queries to migrate.
		assertTrue(NCMSelectQueryUpdateUtil.getSelectQueryIDs("NCMPollingCriteria", "QUERYID").contains(queryId));
		NCMSelectQueryUpdateUtil.removeNMSNGTablesFromSelectQuery(queryId);
		SelectQuery migrated = QueryUtil.getSelectQuery(queryId);
		// After the rewrite, the query's first table must be NCMResource instead of NCMDevices.
		assertEquals("NCMResource", ((Table) migrated.getTableList().get(0)).getTableName());
		DataObject found = DataAccess.get(migrated);
		Iterator rows = found.getRows("NCMResource");
		assertTrue(rows.hasNext());
		assertEquals(resourceId, ((Row) rows.next()).get("RESOURCEID"));
		// Exactly one row: the rewritten criteria still select only the test device.
		assertTrue(!rows.hasNext());
	}

	@Test
	public void sortOnTheOldStateTableIsRewrittenToo() throws Exception {
		SelectQuery legacy = legacyQuery();
		// The sort names a column of the old state table, which the rewrite must also move.
		legacy.addSortColumn(new SortColumn(new Column("ManagedStateHolder", "MANAGED"), true));
		DataObject dobj = new WritableDataObject();
		Row query = QueryUtil.addSelectQueryIntoDO(legacy, dobj);
		DataAccess.add(dobj);
		// Kept in a static field so tearDown deletes this query too; it has no rule row.
		sortedQueryId = (Long) query.get("QUERYID");
		NCMSelectQueryUpdateUtil.removeNMSNGTablesFromSelectQuery(sortedQueryId);
		Iterator rows = DataAccess.get(QueryUtil.getSelectQuery(sortedQueryId)).getRows("NCMResource");
		assertTrue(rows.hasNext());
		assertEquals(resourceId, ((Row) rows.next()).get("RESOURCEID"));
	}
}
