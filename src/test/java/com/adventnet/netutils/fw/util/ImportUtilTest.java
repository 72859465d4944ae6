package com.adventnet.netutils.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

/**
 * CSV import checks each value against its column: addresses must be valid, numeric columns take numbers
 * (converted to the column's type); a bad value is written to the line's error text.
 */
public class ImportUtilTest {

	private static String check(Object[] result, String value, String column) throws Exception {
		StringBuffer error = new StringBuffer();
		result[0] = new ImportUtil().validateCSVInput(value, "IPResources", column, column, error, null, new HashMap(), new HashMap());
		return error.toString();
	}

	@Test
	public void valuesAreCheckedAgainstTheirColumns() throws Exception {
		Object[] result = new Object[1];
		assertEquals("", check(result, "10.1.2.3", "IPADDRESS"));
		String bad = check(result, "10.1.2.300", "IPADDRESS");
		assertTrue(bad, bad.endsWith(". Value found : 10.1.2.300"));

		assertEquals("", check(result, "42", "IP_INDEX"));
		assertEquals(Long.valueOf(42), result[0]);
		bad = check(result, "4x2", "IP_INDEX");
		assertTrue(bad, bad.endsWith(". Value found : 4x2"));

		assertEquals("", check(result, "00:11:22:33:44:55", "MACADDRESS"));
		bad = check(result, "00:11:22:33:44", "MACADDRESS");
		assertTrue(bad, bad.endsWith(". Value found : 00:11:22:33:44"));
	}
}
