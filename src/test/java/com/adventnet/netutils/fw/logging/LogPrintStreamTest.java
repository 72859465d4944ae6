/*
 * Checks that LogPrintStream turns each print or println into one INFO record of the given logger,
 * with the printed value as its text. It also checks that println writes nothing to the wrapped
 * stream.
 */
package com.adventnet.netutils.fw.logging;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * What the module prints goes to its logger at INFO, one record per print.
 */
public class LogPrintStreamTest {

	@Test
	public void printsBecomeInfoRecords() {
		final List<LogRecord> records = new ArrayList<LogRecord>();
		Logger logger = Logger.getLogger("netutils.test.stdout");
		// With parent handlers off, the records reach only the test handler and never the console.
		logger.setUseParentHandlers(false);
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}
			public void flush() {
			}
			public void close() {
			}
		};
		logger.addHandler(handler);
		try {
			LogPrintStream out = new LogPrintStream(new ByteArrayOutputStream(), logger);
			out.println(42);
			// print without a newline still makes its own record, so the three calls give three
			// records.
			out.print(true);
			out.println("scan done");
			assertEquals(3, records.size());
			assertEquals(Level.INFO, records.get(0).getLevel());
			assertEquals("42", records.get(0).getMessage());
			assertEquals("true", records.get(1).getMessage());
			assertEquals("scan done", records.get(2).getMessage());
		} finally {
			logger.removeHandler(handler);
		}
	}

	@Test
	public void printlnWritesNothingToTheUnderlyingStream() {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		// This is the one-argument constructor; the empty sink shows that the text goes to logging
		// and not to the stream.
		new LogPrintStream(sink).println("scan done");
		assertEquals(0, sink.size());
	}
}
