/*
 * Tests two switch-stack types: SwitchStackPollOID picks a member key out of a polled row by a
 * regex matched against the instance or the value, and SwitchStackThreshold turns a current and a
 * previous value into a severity and message, or null when it does not fire.
 */
package com.adventnet.me.opmanager.switchstack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.nms.severity.SeverityInfo;
import java.util.Set;
import org.junit.Test;

/**
 * Stack polling picks the member key out of a row's instance or value by the OID's pattern, and a member threshold
 * fires on its value (or on any change, and only after the configured previous state) with its message filled in.
 */
public class SwitchStackEvaluationTest {

	@Test
	public void instanceKeyByPattern() {
		SwitchStackPollOID byInstance = new SwitchStackPollOID("swPortStatus", ".1.3.6.1.4.1.9.9.500.1.2.2.1.1");
		byInstance.setCriteria("^\\d+");
		byInstance.setMatchField("instance");
		// With match field instance, ^\d+ takes 1001 from "1001.3"; the result is the key followed
		// by the row's value.
		assertArrayEquals(new String[] {"1001", "up"}, byInstance.evalInstIDToPoll("1001.3", "up"));
		assertNull(byInstance.matchPattern("port.3"));

		SwitchStackPollOID byValue = new SwitchStackPollOID("swMember", ".1.3.6.1.4.1.9.9.500.1.2.1.1.1");
		byValue.setCriteria("(?<=Switch )\\d+");
		byValue.setMatchField("value");
		// With match field value, the look-behind takes 2 from "Switch 2 Provisioned", and the
		// row's instance 4 comes second.
		assertArrayEquals(new String[] {"2", "4"}, byValue.evalInstIDToPoll("4", "Switch 2 Provisioned"));
		// With no criteria set, evalInstIDToPoll gives null while matchPattern returns its input
		// whole.
		assertNull(new SwitchStackPollOID("x", ".1").evalInstIDToPoll("4", "v"));
		assertEquals("any", new SwitchStackPollOID("x", ".1").matchPattern("any"));
	}

	@Test
	public void memberThresholds() {
		SwitchStackThreshold removed = new SwitchStackThreshold("swState", "removed", "Critical", "Switch {0} removed, was {1}");
		// $SWNUM and $prevVal fill {0} and {1} in that order, here switch number 2 and previous
		// value ready.
		removed.setMessageArgs("$SWNUM;$prevVal", Set.of("$SWNUM", "$prevVal", "$currVal"));
		// The threshold fires only when the previous value is one of the listed alternatives, so
		// version-mismatch gives null below.
		removed.setPrevValue("ready|provisioned");
		String[] fired = removed.checkThreshold("removed", "ready", "2", "1002", "removed", "member", "member");
		assertEquals(String.valueOf(SeverityInfo.getInstance().getValue("Critical")), fired[0]);
		assertEquals("Switch 2 removed, was ready", fired[1]);
		assertNull(removed.checkThreshold("removed", "version-mismatch", "2", "1002", "removed", "member", "member"));
		// A current value other than removed gives null whatever the previous value.
		assertNull(removed.checkThreshold("ready", "ready", "2", "1002", "ready", "member", "member"));

		// A null threshold value means it fires on any change: master to master gives null,
		// standby after master fires.
		SwitchStackThreshold roleChange = new SwitchStackThreshold("swRole", null, "Attention", "Role changed");
		assertNull(roleChange.checkThreshold("master", "master", "1", "1001", "ready", "master", "master"));
		assertEquals("Role changed", roleChange.checkThreshold("standby", "master", "1", "1001", "ready", "standby", "master")[1]);
	}
}
