package com.adventnet.netflow.la.util.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;

/**
 * A data-management process running past the limit is logged; for a table split the queries that
 * the database is running are logged too. A removed process is no longer checked.
 */
public class DMDebuggerTest {

	@Test
	public void overdueTableSplitLogsTheRunningQueries() {
		List<LogRecord> records = new ArrayList<>();
		Handler h = new Handler() {
			@Override
			public void publish(LogRecord r) {
				records.add(r);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		DMDebugger dbg = DMDebugger.getInstance();
		Logger log = Logger.getLogger("com.adventnet.netflow.DMDebugger");
		log.addHandler(h);
		try {
			String name = "rollup|tablespace|TblSplit|Raw_1|1";
			dbg.addProcess(name, System.currentTimeMillis() - 3_600_000L);
			dbg.checkProcess();
			assertTrue(records.stream().anyMatch(r -> r.getMessage().startsWith("Process time exceeded for " + name)));
			assertTrue("running queries listed", records.stream().anyMatch(r -> r.getMessage().contains("query_start")));
			assertTrue(records.stream().noneMatch(r -> r.getLevel() == Level.SEVERE));

			records.clear();
			dbg.removeProcess(name);
			dbg.checkProcess();
			assertEquals(0, records.size());
		} finally {
			log.removeHandler(h);
		}
	}
}
