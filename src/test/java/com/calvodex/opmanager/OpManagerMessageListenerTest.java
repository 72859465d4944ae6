/*
 * Subscribes an OpManagerMessageListener to DataModelTopic, writes rows through DataAccess, and
 * checks whether ITOMAAAUtil resolves the new role names. A MsgContent write and a role inserted
 * by plain SQL leave the held roles unchanged. A role written through DataAccess makes both the
 * new role and the SQL-inserted role resolvable.
 */
package com.calvodex.opmanager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static testsupport.TestDb.sql;

import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Test;

/** A change written to a role table reloads the roles the server holds; a change to other tables does not. */
public class OpManagerMessageListenerTest {

	/**
	 * Gates the subscribed callback, which forwards messages only while this is true; cleanUp sets
	 * it false so later writes no longer reach the listener.
	 */
	private static final AtomicBoolean ACTIVE = new AtomicBoolean();

	@After
	public void cleanUp() throws Exception {
		ACTIVE.set(false);
		sql("DELETE FROM AaaRole WHERE NAME IN ('t3-msg-role', 't3-msg-role-direct')", "DELETE FROM MsgContent WHERE MSG_NAME = 't3-msg'");
		// Reloads after the deletes so the roles the server holds no longer include the test
		// roles.
		ITOMAAAUtil.loadRolesAndPermissions();
	}

	@Test
	public void roleChangesReloadTheRoles() throws Exception {
		// as the start subscribes it (conf/startup.conf: listener DataModelTopic), for this test only
		OpManagerMessageListener listener = new OpManagerMessageListener();
		ACTIVE.set(true);
		Messenger.subscribe("DataModelTopic", msg -> {
			if (ACTIVE.get()) {
				listener.onMessage(msg);
			}
		}, true, null);
		assertNull(ITOMAAAUtil.getRoleOrPermissionId("t3-msg-role"));

		// Inserted with plain SQL, which the test expects to send no message, so this role stays
		// unknown until a reload.
		sql("INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (9302, 't3-msg-role-direct')");
		DataObject other = DataAccess.constructDataObject();
		Row msg = new Row("MsgContent");
		msg.set("MSG_NAME", "t3-msg");
		msg.set("MSG_STATUS", Boolean.TRUE);
		other.addRow(msg);
		DataAccess.add(other);
		// The DataAccess write to a non-role table reached the listener but did not reload the
		// roles.
		assertNull(ITOMAAAUtil.getRoleOrPermissionId("t3-msg-role-direct"));

		DataObject role = DataAccess.constructDataObject();
		Row r = new Row("AaaRole");
		r.set("ROLE_ID", 9301L);
		r.set("NAME", "t3-msg-role");
		role.addRow(r);
		DataAccess.add(role);
		assertNotNull(ITOMAAAUtil.getRoleOrPermissionId("t3-msg-role"));
		// The SQL-inserted role is now found too, so the reload reads all roles from the tables
		// rather than only the changed row.
		assertNotNull(ITOMAAAUtil.getRoleOrPermissionId("t3-msg-role-direct"));
	}
}
