/*
 * Checks two helpers of the automation util singleton. Resource-id validation answers null with
 * the missing-id message and a non-numeric id such as 12a with the invalid-id message, both with
 * isSuccess false. Trunk lists, whether a String array or a JSONArray of numbers, are joined with
 * commas and no spaces, and an empty or null list gives an empty string.
 */
package com.adventnet.ncm.devicemgmt.api.zac;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;

public class NCMRESTZACAutomationUtilTest {

    @Test
    public void missingOrMalformedResourceIdsAreRefused() {
        HashMap<String, Object> missing = NCMRESTZACAutomationUtil.getInstance().checkResourceId(null);
        assertEquals(false, missing.get("isSuccess"));
        assertEquals(NCMRESTZACAutomationErrorCodes.MISSING_RESOURCE_ID.getMessage(), missing.get("msg"));

        HashMap<String, Object> malformed = NCMRESTZACAutomationUtil.getInstance().checkResourceId("12a");
        assertEquals(false, malformed.get("isSuccess"));
        assertEquals(NCMRESTZACAutomationErrorCodes.INVALID_RESOURCE_ID.getMessage(), malformed.get("msg"));
    }

    @Test
    public void trunkListsAreJoinedWithCommas() {
        assertEquals("10,20", NCMRESTZACAutomationUtil.getInstance().getTrunkString(new String[]{"10", "20"}));
        assertEquals("", NCMRESTZACAutomationUtil.getInstance().getTrunkString(new String[0]));
        // The cast selects the JSONArray overload; a bare null would be ambiguous between the
        // array and JSONArray overloads and would not compile.
        assertEquals("", NCMRESTZACAutomationUtil.getInstance().getTrunkString((JSONArray) null));
        assertEquals("5,6", NCMRESTZACAutomationUtil.getInstance().getTrunkString(new JSONArray("[5,6]")));
    }
}
