/*
 * Checks ProcUtil.execProcess in four cases. Stdout comes back with each line ending in a newline.
 * A command that runs but writes nothing to stdout gives an empty string. A command that cannot
 * start gives "NA". Heavy stderr output written before stdout does not stop stdout from being
 * returned.
 */
package com.adventnet.nms.discovery;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class ProcUtilTest {

	@Test
	public void commandOutputComesBackLineByLineAndAFailureGivesNA() {
		assertEquals("a\nb\n", ProcUtil.execProcess("printf a\\nb"));
		assertEquals("", ProcUtil.execProcess("ls /no/such/dir"));
		assertEquals("NA", ProcUtil.execProcess("/no/such/command"));
	}

	@Test(timeout = 30000)
	public void aCommandThatWritesMuchToStderrFirstStillGivesItsOutput() throws Exception {
		Path script = Files.createTempFile("procutil", ".sh");
		try {
			// seq writes about 108,900 bytes to stderr before anything reaches stdout. A reader
			// that drained only stdout would leave the script blocked and hit the 30-second
			// timeout.
			Files.writeString(script, "seq -s ' ' 20000 >&2\necho done\n");
			assertEquals("done\n", ProcUtil.execProcess("sh " + script));
		} finally {
			Files.delete(script);
		}
	}
}
