/*
 * Checks how the reporting-server SQL generator adds collector criteria, using a handler file it
 * writes into the server's conf directory when none exists there. The static working mode and the
 * thread-local request map steer every generated statement. Both are set before each call and put
 * back in the finally block, where the written file is also removed. The generator's text is also
 * compared with the plain Postgres generator run on a query rewritten by getQueryForNFAEE.
 */
package com.adventnet.nfaee.db.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.utils.NFAPostgresSQLGenerator;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEThreadLocal;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import org.junit.Test;

/**
 * On the reporting server a select of a table named in conf/NFAEE/CSDataHandler.xml gets the
 * configured join and the collector chosen in the request (collOpt) as criteria; "-1" (all
 * collectors) and tables not named there pass unchanged.
 */
public class NFAEESQLGeneratorTest {

	/**
	 * One table, NetFlow_Router, takes the request parameter collOpt as a match on
	 * NFA_CollectorRouterMap.COLLECTOR_ID, reached by an inner join on ROUTER_ID.
	 */
	private static final String XML = "<DataHandler><Query><Table Name=\"NetFlow_Router\"><QueryParam>collOpt</QueryParam>"
			+ "<MatchingCriteria TableName=\"NFA_CollectorRouterMap\" ColumnName=\"COLLECTOR_ID\"/></Table>"
			+ "<Join baseTableName=\"NetFlow_Router\" baseTableColumn=\"ROUTER_ID\" joinTableName=\"NFA_CollectorRouterMap\" joinTableColumn=\"ROUTER_ID\" joinCondition=\"INNER_JOIN\"/>"
			+ "</Query></DataHandler>";

	private static SelectQuery select(String table) {
		SelectQuery q = new SelectQueryImpl(new Table(table));
		q.addSelectColumn(new Column(table, "*"));
		return q;
	}

	@Test
	public void collectorCriteriaOnTheReportingServer() throws Exception {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		if (System.getProperty("server.home") == null) {
			System.setProperty("server.home", Files.createTempDirectory("nfaee").toString());
		}
		File f = new File(NFAEEConstants.SERVER_CONF_DIR + "NFAEE" + File.separator + "CSDataHandler.xml");
		f.getParentFile().mkdirs();
		// Remembered so that assertions run only against the XML above and the finally block
		// deletes only a file written here.
		boolean existed = f.exists();
		if (!existed) {
			Files.writeString(f.toPath(), XML);
		}
		long mode = NFAEEConstants.workingMode;
		NFAEEConstants.workingMode = NFAEEConstants.REPORTING_SERVER;
		try {
			NFAEEPSQLGenerator gen = new NFAEEPSQLGenerator();
			if (existed) {
				return; // a real handler file is there; its content is not this test's
			}
			HashMap<String, Object> req = new HashMap<>();
			req.put("collOpt", "7");
			// The same map stays in the thread local, so later puts into it change what the
			// following calls see without setting it again.
			NFAEEThreadLocal.set(req);
			String sql = gen.getSQLForSelect(select("NetFlow_Router"));
			// Quotes are dropped and case is folded so the checks hold whether identifiers come
			// out quoted or not.
			String flat = sql.replace("\"", "").toLowerCase();
			assertTrue(sql, flat.contains("join nfa_collectorroutermap"));
			assertTrue(sql, flat.contains("collector_id"));
			assertTrue(sql, flat.contains("7"));

			String plain = new NFAEEPSQLGenerator().getSQLForSelect(select("NetFlow_Interface"));
			assertFalse(plain, plain.toLowerCase().contains("collector"));

			SelectQuery q = select("NetFlow_Router");
			// getQueryForNFAEE changes and returns the very query it is given, adding exactly one
			// join.
			assertSame("the query itself gains the join and criteria", q, new NFAEESQLGenerator().getQueryForNFAEE(q));
			assertEquals(1, q.getJoins().size());
			// The plain generator prints the rewritten query as the same text, with the join and
			// the value 7.
			assertEquals(sql, new NFAPostgresSQLGenerator().getSQLForSelect(q));

			// With "-1" neither the join table nor the COLLECTOR_ID column may appear.
			req.put("collOpt", "-1");
			String all = gen.getSQLForSelect(select("NetFlow_Router"));
			assertFalse(all, all.toLowerCase().contains("collector"));

			// Outside reporting-server mode collOpt 7 is ignored, and the text equals the
			// all-collectors statement.
			NFAEEConstants.workingMode = NFAEEConstants.STANDALONE;
			req.put("collOpt", "7");
			assertEquals(all, gen.getSQLForSelect(select("NetFlow_Router")));
		} finally {
			NFAEEConstants.workingMode = mode;
			NFAEEThreadLocal.remove();
			if (!existed) {
				f.delete();
			}
		}
	}
}
