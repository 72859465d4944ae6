/*
 * Checks WELUtil's operator code table in both directions, checks that each string-derived numeric
 * operator gets a distinct code, and checks how constant text is typed.
 */
package com.adventnet.workengine.parser.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The workflow language maps each operator to its stored code and back, and types constants by their text. */
public class WELUtilOperatorTest {

	@Test
	public void operatorsRoundTripAndConstantsAreTyped() {
		for (String op : new String[] { "+", "-", "*", "/", "%" }) {
			// getOperatorInt gives the stored code, and the lookup for the operator's group must
			// turn that code back into the same symbol.
			assertEquals(op, WELUtil.getArithmeticOperatorString(WELUtil.getOperatorInt(op)));
		}
		for (String op : new String[] { "<", ">", "<=", ">=", "==", "!=" }) {
			assertEquals(op, WELUtil.getRelationalOperatorString(WELUtil.getOperatorInt(op)));
		}
		assertEquals("||", WELUtil.getLogicalOperatorString(WELUtil.getOperatorInt("||")));
		// Double quotes mark a STRING and single quotes a TIMESTAMP; TRUE is a BOOLEAN and a bare
		// integer is a BIGINT.
		assertEquals("STRING", WELUtil.getConstDatatype("\"core\""));
		assertEquals("TIMESTAMP", WELUtil.getConstDatatype("'2020-01-01 00:00:00'"));
		assertEquals("BOOLEAN", WELUtil.getConstDatatype("TRUE"));
		assertEquals("BIGINT", WELUtil.getConstDatatype("42"));
	}

	@Test
	public void everyStringDerivedNumericOperatorHasItsOwnCode() {
		// Set.add returns false on a repeat and 0 is refused as well, so each operator in the list
		// must map to its own non-zero code; the message names the operator and its code.
		java.util.Set<Integer> codes = new java.util.HashSet<Integer>();
		for (Object op : OperatorConstants.getString_Derived_numeric_varsList()) {
			int code = WELUtil.getOperatorInt((String) op);
			assertEquals(op + " " + code, true, code != 0 && codes.add(code));
		}
	}
}
