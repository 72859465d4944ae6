/*
 * Feeds OpmDOXMLChangeListener.preInvoke a change set for the authorization data file that holds
 * two AaaAuthorizedRole inserts, one for the trial login's account and one for admin. The listener
 * must return true, so the upgrade goes on, and afterwards only the admin grant may be left in
 * that same change set.
 */
package com.adventnet.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.persistence.migration.XmlChangeNotifyObject;
import java.util.List;
import org.junit.Test;

/** An upgrade of the authorization data file does not grant roles to the trial login's account; other accounts' grants go through. */
public class OpmDOXMLChangeListenerTest {

	@Test
	public void trialAccountRoleGrantsAreDroppedFromTheDiff() throws Exception {
		WritableDataObject diff = new WritableDataObject();
		Row trial = new Row("AaaAuthorizedRole");
		trial.set("ACCOUNT_ID", "trialuserlogin/System");
		trial.set("ROLE_ID", "Operator");
		diff.addRow(trial);
		Row admin = new Row("AaaAuthorizedRole");
		admin.set("ACCOUNT_ID", "admin/System");
		admin.set("ROLE_ID", "Administrator");
		diff.addRow(admin);

		assertTrue(new OpmDOXMLChangeListener().preInvoke("conf/Authorization/auth-policy.xml", new XmlChangeNotifyObject(diff)));

		// The listener edits the diff it was handed, so the remaining inserts are read back from
		// that object; the cast takes the map value to be a list of ActionInfo.
		List<ActionInfo> inserts = (List<ActionInfo>) diff.getActionsFor("insert").get("AaaAuthorizedRole");
		assertEquals(1, inserts.size());
		assertEquals("admin/System", inserts.get(0).getValue().get("ACCOUNT_ID"));
	}
}
