/*
 * Evaluates TypeMatchCriteria rows against discovered properties and a data object holding rows of
 * other tables. A rule is checked alone, or several are combined by an expression of their order
 * ids joined with .AND. and .OR. and grouped by brackets.
 */
package com.adventnet.nms.topo.discovery.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;

public class ExpressionParserTest {

	/**
	 * ORDERID is the number an expression uses to name this rule.
	 */
	private static Row crit(String order, String attr, String cond, String value) {
		Row r = new Row("TypeMatchCriteria");
		r.set("ORDERID", order);
		r.set("MATCHATTRIBUTE", attr);
		r.set("MATCHCONDITION", cond);
		r.set("MATCHVALUE", value);
		return r;
	}

	@Test
	public void nestedCriteriaExpressionOnDiscoveredProperties() throws Exception {
		List<Row> rules = new ArrayList<>();
		rules.add(crit("1", "SYSOID", "startsWith", ".1.3.6.1.4.1.9"));
		rules.add(crit("2", "SYSDESCR", "contains", "IOS"));
		// An attribute with a table prefix is read from that table's row in the data object, not
		// from the property map.
		rules.add(crit("3", "NetworkElement.TYPE", "equals", "Router"));
		HashMap<String, Object> prop = new HashMap<>();
		prop.put("SYSOID", ".1.3.6.1.4.1.9.1.1");
		prop.put("SYSDESCR", "Linux");
		WritableDataObject dobj = new WritableDataObject();
		Row ne = new Row("NetworkElement");
		ne.set("TYPE", "Router");
		dobj.addRow(ne);
		// Rule 1 is true (the OID starts with the prefix), rule 2 is false ("Linux" has no "IOS")
		// and rule 3 is true, so true AND (false OR true) gives true.
		assertTrue(ExpressionParser.applyCriteria(rules, "1.AND.(2.OR.3)", prop, dobj));
		assertFalse(ExpressionParser.applyCriteria(rules, "(1.AND.2)", prop, dobj));
		// An empty expression passes.
		assertTrue(ExpressionParser.applyCriteria(rules, "", prop, dobj));
		// Without brackets, this mix of .AND. and .OR. gives false with these values (1 true, 2
		// false, 3 true).
		assertFalse(ExpressionParser.applyCriteria(rules, "1.AND.2.OR.3", prop, dobj));
		// With no rules, any expression passes.
		assertTrue(ExpressionParser.applyCriteria(new ArrayList<>(), "1.AND.2", prop, dobj));
	}

	@Test
	public void eachConditionAndAMissingValue() {
		HashMap<String, Object> prop = new HashMap<>();
		prop.put("NAME", "core-sw1");
		WritableDataObject none = new WritableDataObject();
		assertTrue(ExpressionParser.applyCriteria(crit("1", "NAME", "endsWith", "sw1"), prop, none));
		assertTrue(ExpressionParser.applyCriteria(crit("1", "NAME", "notcontains", "rtr"), prop, none));
		assertFalse(ExpressionParser.applyCriteria(crit("1", "NAME", "notequals", "core-sw1"), prop, none));
		// A condition name other than the ones above still yields true for "core" against
		// "core-sw1".
		assertTrue(ExpressionParser.applyCriteria(crit("1", "NAME", "other", "core"), prop, none));
		// A property that is absent fails even a notequals rule.
		assertFalse(ExpressionParser.applyCriteria(crit("1", "MISSING", "notequals", "x"), prop, none));
		// A table-prefixed attribute whose table has no row in the data object fails.
		assertFalse(ExpressionParser.applyCriteria(crit("1", "NetworkElement.TYPE", "equals", "x"), prop, none));
	}
}
