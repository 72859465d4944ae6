/*
 * Feeds TestAPICode.run a script on stdin and captures its log messages through a handler added to
 * its logger, then checks how it parsed a key:value parameter file. The files are written before
 * run and deleted in cleanUp, which also restores System.in and detaches the handler so later
 * tests see neither.
 */
package com.adventnet.ncm.devicemgmt.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

/**
 * The console driver reads the key:value file named on stdin. Its folder is a Windows path, which
 * on Linux becomes part of one file name in the working directory.
 */
public class TestAPICodeTest {

	private final InputStream stdin = System.in;
	/**
	 * Must equal the driver's folder joined with the name typed on stdin, so the driver finds the
	 * file the test writes.
	 */
	private final File params = new File("D:\\REST API Work\\Testing Files\\tacTest-params.txt");
	private final File contents = new File("tacTest-contents.txt");
	private final List<String> logged = new ArrayList<String>();
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) { logged.add(record.getMessage()); }
		public void flush() { }
		public void close() { }
	};

	@After
	public void cleanUp() {
		System.setIn(stdin);
		Logger.getLogger(TestAPICode.class.getName()).removeHandler(handler);
		params.delete();
		contents.delete();
	}

	@Test
	public void logsTheParametersOfTheFileNamedOnStdin() throws Exception {
		Files.writeString(contents.toPath(), "line1\nline2\n");
		// Covers a comment line, a line without a colon, JSON postData, and a fileContents path
		// whose file text is expected in place of the path.
		Files.writeString(params.toPath(), "# comment\nRemoteHost: 127.0.0.1\nLoginName: admin\nPassword: pw\nurl: http://127.0.0.1:8080/a\n"
				+ "postData: {\"name\":\"x\"}\nfileContents: " + contents.getAbsolutePath() + "\nno colon line\n");
		Logger.getLogger(TestAPICode.class.getName()).addHandler(handler);
		// A missing name first (expected to log File Not Found), then the real file, then exit to
		// end the loop.
		System.setIn(new ByteArrayInputStream("missing.txt\ntacTest-params.txt\nexit\n".getBytes(StandardCharsets.UTF_8)));

		TestAPICode.run();

		assertTrue(logged.contains("File Not Found"));
		// The parsed map is the second-to-last message, because the last is the prompt logged
		// before exit is read.
		String map = logged.get(logged.size() - 2);
		assertTrue(map, map.contains("url=http://127.0.0.1:8080/a"));
		// The postData JSON shows up as a map, and LoginName and Password appear under the keys
		// username and password.
		assertTrue(map, map.contains("postData={name=x}"));
		assertTrue(map, map.contains("fileContents=line1\nline2"));
		assertTrue(map, map.contains("TestEnvironment=true"));
		assertTrue(map, map.contains("RemoteHost=127.0.0.1") && map.contains("username=admin") && map.contains("password=pw"));
		assertEquals("Please enter a file to process: ", logged.get(logged.size() - 1));
	}
}
