/*
 * Builds one rule set holding a standard rule and a custom-field rule, each pointing at its own
 * operator row, and checks that the edit properties returned by the group utility keep them apart.
 * The standard rule's name comes from RULEKEYS; the custom rule's key and name come from
 * FieldsMetaData and CustomFieldsDefinition through RelationshipTable. If both rules read the same
 * operator, the custom rule would show lgu-equals and the test fails.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.sql;

import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.util.NmsUtil;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * The rules of a group for its edit form: a standard rule takes its operator through RULEDEFINITION, a custom-field
 * rule through OPERATORS joined again under the alias CUSTOMOPERATORS, and its key from the field's alias name.
 */
public class LogicalGroupUtilTest {

	@After
	public void cleanUp() throws Exception {
		// Every seeded row has a fixed id so the after-hook removes only these rows.
		sql("DELETE FROM RULESET WHERE SETID = 9861", "DELETE FROM RULEDEFINITION WHERE RULEID = 9861",
				"DELETE FROM CUSTOMFIELDRULEDEFINITION WHERE RULEID = 9862", "DELETE FROM CustomFieldsDefinition WHERE CUSTOMFIELDID = 9861",
				"DELETE FROM FieldsMetaData WHERE ID = 9861", "DELETE FROM RULEKEYS WHERE RULEKEYID = 9861",
				"DELETE FROM OPERATORS WHERE OPERATORID IN (9861, 9862)");
	}

	@Test
	public void customRuleTakesItsOwnOperator() throws Exception {
		// Run first as well, so rows left by an earlier run do not make the inserts fail.
		cleanUp();
		// The custom rule's RULEKEYID 9861 matches both the RULEKEYS row and the custom field id,
		// so a custom rule that took its key from RULEKEYS would show lgu-Vendor instead of
		// lgu_rack. The test expects representation 1 to come back as the logic and.
		sql("INSERT INTO OPERATORS (OPERATORID, OPERATOR) VALUES (9861, 'lgu-equals'), (9862, 'lgu-contains')",
				"INSERT INTO RULEKEYS (RULEKEYID, DISPLAYNAME) VALUES (9861, 'lgu-Vendor')",
				"INSERT INTO RULESET (SETID, NAME) VALUES (9861, 'lgu-group')",
				"INSERT INTO RULESETREPRESENTATION (SETID, REPRESENTATION) VALUES (9861, 1)",
				"INSERT INTO RULEDEFINITION (RULEID, RTID, RULEKEYID, OPERATORID, RULEVALUE) VALUES (9861, 1, 9861, 9861, 'Cisco')",
				"INSERT INTO RULESETVSRULES (SETID, RULEID) VALUES (9861, 9861)",
				"INSERT INTO CustomFieldsDefinition (CUSTOMFIELDID, FIELDNAME, OBJECTTYPE) VALUES (9861, 'lgu-Rack', 3)",
				"INSERT INTO FieldsMetaData (ID, ALIASNAME) VALUES (9861, 'lgu_rack')",
				"INSERT INTO RelationshipTable (CUSTOMFIELDID, ID) VALUES (9861, 9861)",
				"INSERT INTO CUSTOMFIELDRULEDEFINITION (RULEID, RTID, RULEKEYID, OPERATORID, RULEVALUE) VALUES (9862, 3, 9861, 9862, 'R1')",
				"INSERT INTO RULESETVSCUSTOMFIELDS (SETID, RULEID) VALUES (9861, 9862)");

		// the group utility starts once the topology and poll services are up
		NmsUtil.setAPI("TopoAPI", new TopoDB());
		// Every call on this PollAPI proxy returns null; a method with a primitive return type
		// would throw NullPointerException on that null.
		NmsUtil.setAPI("PollAPI", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {PollAPI.class}, (p, m, a) -> null));
		// The rule set is looked up by its name, lgu-group.
		Map props = LogicalGroupUtil.getInstance().getGroupRulesEditProps("lgu-group");

		assertEquals("and", props.get("RuleLogic"));
		List rules = (List) props.get("RULETYPES");
		// The standard rule is read at index 0 and the custom rule at index 1, so the assertions
		// depend on this order.
		assertEquals(2, rules.size());
		Properties standard = (Properties) rules.get(0);
		assertEquals("lgu-equals", standard.getProperty("operator"));
		assertEquals("lgu-Vendor", standard.getProperty("ruleName"));
		assertEquals("Cisco", standard.getProperty("ruleValue"));
		Properties custom = (Properties) rules.get(1);
		// The custom rule must carry its own operator id 9862, not the standard rule's 9861.
		assertEquals("9862", custom.getProperty("operatorId"));
		assertEquals("lgu-contains", custom.getProperty("operator"));
		assertEquals("lgu_rack", custom.getProperty("ruleKey"));
		assertEquals("lgu-Rack", custom.getProperty("ruleName"));
		assertEquals("R1", custom.getProperty("ruleValue"));
	}
}
