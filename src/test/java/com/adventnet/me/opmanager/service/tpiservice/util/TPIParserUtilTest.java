/*
 * Checks TPIParserUtil's expression lookup on one fixed JSON response:
 * processResponseAndReturnAttribute returns the picked value, or a non-JSON input as it is, and
 * jsonParserUsingExpression throws with a message naming both the reason and the expression.
 */
package com.adventnet.me.opmanager.service.tpiservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;

/** A value is picked out of an integration's JSON response by a "$.key.[index].key" expression; a path that does not fit says why. */
public class TPIParserUtilTest {

	private static final JSONObject RESPONSE = new JSONObject(
			"{\"request\":{\"id\":\"4711\",\"notes\":[{\"text\":\"first\"},{\"text\":\"second\"}],\"empty\":[]}}");

	@Test
	public void picksValuesByExpression() throws Exception {
		assertEquals("4711", TPIParserUtil.processResponseAndReturnAttribute(RESPONSE, "$.request.id"));
		// [1] picks the second note, so indexes start at zero.
		assertEquals("second", TPIParserUtil.processResponseAndReturnAttribute(RESPONSE, "$.request.notes.[1].text"));
		// A String response is returned unchanged and the expression is ignored.
		assertEquals("plain text", TPIParserUtil.processResponseAndReturnAttribute("plain text", "$.request.id"));
	}

	@Test
	public void mismatchedPathsFailWithTheReason() {
		// Each pair is an expression and a fragment its error message must hold: a missing key,
		// index 0 of an empty array, an index on a string value, and a path without the leading $.
		String[][] cases = {{"$.request.ticket", "doesn't have the key |ticket|"}, {"$.request.empty.[0]", "JSONArray has no elements"},
				{"$.request.id.[0]", "Expression and the Object doesn't match"}, {"request.id", "must begin with $"}};
		for (String[] c : cases) {
			try {
				TPIParserUtil.jsonParserUsingExpression(RESPONSE, c[0]);
				fail(c[0]);
			} catch (Exception e) {
				assertTrue(c[0] + ": " + e.getMessage(), e.getMessage().contains(c[1]) && e.getMessage().contains("Expression | " + c[0]));
			}
		}
	}
}
