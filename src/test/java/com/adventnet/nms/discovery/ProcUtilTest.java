package com.adventnet.nms.discovery;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProcUtilTest {

	@Test
	public void commandOutputComesBackLineByLineAndAFailureGivesNA() {
		assertEquals("a\nb\n", ProcUtil.execProcess("printf a\\nb"));
		assertEquals("", ProcUtil.execProcess("ls /no/such/dir"));
		assertEquals("NA", ProcUtil.execProcess("/no/such/command"));
	}
}
