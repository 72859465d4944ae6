/*
 * The calling user 9651 is placed in the user cache and, as the USERID property, in
 * APIThreadLocal. A view is then saved, saved again and updated through the CustomViewUtil
 * singleton. After each step, ViewDetails joined with ViewConfig is queried. cleanUp runs before
 * and after the test so leftover cvTest rows and thread state don't interfere.
 */
package com.adventnet.me.itom.framework.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.itom.framework.usermgmnt.CurrentUserDetails;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.UserCacheUtil;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** A custom view is saved with its criteria for its creator, a second one of the same name is refused, and the creator can rename and refilter it. */
public class CustomViewUtilTest {

	@After
	public void cleanUp() throws Exception {
		CurrentUserDetails.removeCurrentUser();
		APIThreadLocal.remove();
		// The cvTest pattern matches both the original and the renamed view name.
		TestDb.sql("DELETE FROM ViewDetails WHERE VIEW_NAME LIKE 'cvTest%'");
	}

	@Test
	public void saveRefuseDuplicateAndUpdate() throws Exception {
		cleanUp();
		OpManagerAPICache cache = new OpManagerAPICache();
		cache.setUserId(9651L);
		cache.setLoginId(9651L);
		cache.setUserName("cvTest-user");
		UserCacheUtil.getInstance().updateUserSpecificCache(cache);
		Properties request = new Properties();
		request.setProperty("USERID", "9651");
		APIThreadLocal.set(request);

		CustomViewUtil util = CustomViewUtil.getInstance();
		// saveCustomView returns a map; its viewId value is used in the join below and later in
		// updateCustomView.
		Object viewId = util.saveCustomView("cvTest-critical", "critical only", "alarms", "{\"severity\":[1]}").get("viewId");
		// Each row comes back joined by |: name, module, creator id, config key and criteria JSON.
		assertEquals(Arrays.asList("cvTest-critical|alarms|9651|criteria|{\"severity\":[1]}"),
				TestDb.rows("SELECT VIEW_NAME, MODULE, CREATEDBY, KEY, VALUE FROM ViewDetails d JOIN ViewConfig c ON c.VIEW_ID = d.VIEW_ID WHERE d.VIEW_ID = " + viewId));
		// The same name in the same module with different criteria is refused, reported by an
		// error key in the returned map.
		assertTrue(util.saveCustomView("cvTest-critical", null, "alarms", "{}").containsKey("error"));

		// Passing null as the description while changing name and criteria; the query then finds
		// exactly one cvTest row with both changed.
		util.updateCustomView(String.valueOf(viewId), "cvTest-renamed", null, "{\"severity\":[1,2]}");
		assertEquals(Arrays.asList("cvTest-renamed|{\"severity\":[1,2]}"),
				TestDb.rows("SELECT VIEW_NAME, VALUE FROM ViewDetails d JOIN ViewConfig c ON c.VIEW_ID = d.VIEW_ID WHERE d.VIEW_NAME LIKE 'cvTest%'"));
	}
}
