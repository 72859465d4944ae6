/*
 * Parses workflow conditions with WEParser.polulateExpressions against two typed template
 * variables, then inspects the rows the parse wrote using plain SQL. Each test reads the stored
 * tree by joining the composed, comparison and integral expression tables on their expression ids.
 * Each test then removes the tree with WELUtil.deleteExpressionRecursively, so the Expressions row
 * count returns to its starting value.
 */
package com.adventnet.workengine.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.parser.exception.WelException;
import com.adventnet.workengine.parser.util.WELUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import org.junit.Test;

/**
 * A workflow condition is parsed and stored as its tree of typed expression rows (UpdateExpressionsTable), and
 * deleting it by id (WELUtil) removes every sub-expression with it.
 */
public class WEParserTest {

	/**
	 * Returns the first column of the first row. That value is a count for the count(*) queries,
	 * but it is the stored OPERATOR code for the queries that select OPERATOR. With no row,
	 * getLong throws, so a missing row ends the test with an exception rather than a mismatch.
	 */
	private static long count(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Builds Template_Data rows keyed by variable name, typing count as BIGINT and name as STRING.
	 * These types are what let the parser accept count + 5 and name.contains and refuse name * 2.
	 */
	private static HashMap templateVars() {
		HashMap vars = new HashMap();
		for (String[] v : new String[][] { { "count", "BIGINT" }, { "name", "STRING" } }) {
			Row row = new Row("Template_Data");
			row.set("TEMPLATE_ID", 1L);
			row.set("VARIABLE_NAME", v[0]);
			row.set("VARIABLE_TYPE", v[1]);
			vars.put(v[0], row);
		}
		return vars;
	}

	@Test
	public void conditionIsStoredAsTypedTreeAndDeletedWhole() throws Exception {
		// The starting count lets the test measure how many Expressions rows one parse adds,
		// whatever rows earlier tests left.
		long before = count("SELECT count(*) FROM Expressions");
		Long id = new WEParser().polulateExpressions("overload", "count + 5 > 10 && name.contains(\"core\")", templateVars(), new HashMap());
		assertNotNull(id);
		// The root expression is stored under the given name with the returned id.
		assertEquals(1, count("SELECT count(*) FROM Expressions WHERE NAME = 'overload' AND EXPRESSION_ID = " + id));
		// the && node, its two comparisons, "count + 5" and the template variables it reads
		assertEquals(21, count("SELECT OPERATOR FROM Bool_Composed_Expr WHERE BOOLEAN_EXPRESSION_ID = " + id));
		// Reads the operator of the root's left child, the comparison against constant 10, which
		// is >; its code is expected to be 12.
		assertEquals(12, count("SELECT b.OPERATOR FROM Bool_Num_Comp_Const b JOIN Bool_Composed_Expr c ON c.LEFT_EXPRESSION_ID = b.BOOLEAN_EXPRESSION_ID WHERE b.CONSTANT = 10 AND c.BOOLEAN_EXPRESSION_ID = " + id));
		// Walks from the root to its left comparison and then to that comparison's left integral
		// expression, which must hold constant 5 with operator code 1, the + of count + 5.
		assertEquals(1, count("SELECT count(*) FROM Int_Expr_Opr_Const i JOIN Bool_Num_Comp_Const b ON b.LEFT_EXPRESSION_ID = i.INTEGRAL_EXPRESSION_ID"
				+ " JOIN Bool_Composed_Expr c ON c.LEFT_EXPRESSION_ID = b.BOOLEAN_EXPRESSION_ID WHERE i.CONSTANT = 5 AND i.OPERATOR = 1 AND c.BOOLEAN_EXPRESSION_ID = " + id));
		// The root's right child compares a string with the constant core; its OPERATOR, 18, is
		// the code for contains.
		assertEquals(18, count("SELECT b.OPERATOR FROM Bool_Str_Comp_Const b JOIN Bool_Composed_Expr c ON c.RIGHT_EXPRESSION_ID = b.BOOLEAN_EXPRESSION_ID WHERE b.CONSTANT = 'core' AND c.BOOLEAN_EXPRESSION_ID = " + id));
		// &&, >, +, contains and the two variables; constants are kept in the rows of their operator
		assertEquals(6, count("SELECT count(*) FROM Expressions") - before);

		// Deleting only the root id must remove all six rows, which the restored count confirms.
		WELUtil.deleteExpressionRecursively(id);
		assertEquals(before, count("SELECT count(*) FROM Expressions"));
	}

	@Test
	public void typeMismatchIsRefused() throws Exception {
		try {
			// name is STRING, so multiplying it must raise WelException when the condition is
			// parsed.
			new WEParser().polulateExpressions("bad", "name * 2", templateVars(), new HashMap());
			fail("a string multiplied");
		} catch (WelException expected) {
		}
		try {
			// An unclosed parenthesis must raise WelException as well.
			new WEParser().polulateExpressions("bad", "count + (5", templateVars(), new HashMap());
			fail("unbalanced parenthesis");
		} catch (WelException expected) {
		}
	}

	@Test
	public void integralProductsAreStoredAsIntegralRows() throws Exception {
		// One product of two variables and one product of two constants; each must be stored as
		// the integral left side of its comparison.
		for (String cond : new String[] { "count * count > 10", "2 * 3 > 5" }) {
			Long id = new WEParser().polulateExpressions("product", cond, templateVars(), new HashMap());
			try {
				// The left side counts if it has an Int_Expr_Opr_Expr row, or an
				// Int_Const_Opr_Expr row whose right expression is set; exactly one match is
				// required for each condition.
				assertEquals(cond, 1, count("SELECT count(*) FROM Integral_Expressions i JOIN Bool_Num_Comp_Const b ON b.LEFT_EXPRESSION_ID = i.INTEGRAL_EXPRESSION_ID"
						+ " WHERE b.BOOLEAN_EXPRESSION_ID = " + id + " AND (EXISTS (SELECT 1 FROM Int_Expr_Opr_Expr e WHERE e.INTEGRAL_EXPRESSION_ID = i.INTEGRAL_EXPRESSION_ID)"
						+ " OR EXISTS (SELECT 1 FROM Int_Const_Opr_Expr e WHERE e.INTEGRAL_EXPRESSION_ID = i.INTEGRAL_EXPRESSION_ID AND e.RIGHT_EXPRESSION_ID IS NOT NULL))"));
			} finally {
				// The delete sits in finally so the tree is removed even when the assertion fails,
				// which keeps the Expressions count stable for other tests.
				WELUtil.deleteExpressionRecursively(id);
			}
		}
	}
}
