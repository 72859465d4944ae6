/*
 * Calls processCommandResponse on a connector for device id 1 with a reply text and a request
 * carrying a response type and path, and checks how the reply is reshaped. JSON_TO_TABLE flattens
 * it along the path into an array of rows, and a null type passes JSON through. A reply with
 * collection_result yields its items array, and JSON_TO_TEXT renders key and value lines. Text
 * that is not JSON comes back unchanged.
 */
package com.adventnet.ncm.devicemgmt.api;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DeviceRESTAPIConnectorTest {

    /**
     * A POST to a fixed path with an empty JSON body and a null fourth argument; only the response
     * type and path differ between calls.
     */
    private static NCMRestApiObject call(String responseType, String responsePath) {
        NCMRestApiObject call = new NCMRestApiObject("/command-api", DownloadManagerForRESTAPI.POST, "{}", null);
        call.setResponseType(responseType);
        call.setResponsePath(responsePath);
        return call;
    }

    @Test
    public void jsonRepliesAreFlattenedAlongTheResponsePath() {
        DeviceRESTAPIConnector connector = new HPEArubaRESTAPIConnector(1L);
        String reply = "{\"result\":[{\"vlans\":{\"10\":{\"name\":\"users\",\"status\":\"active\"},\"20\":{\"name\":\"voice\",\"status\":\"suspended\"}}}]}";
        // Path steps: take result, take its element 0, take vlans, make one row per key with the
        // key under column vlan, then copy name as is and status renamed to state; for example,
        // key 10 becomes vlan 10, name users, state active.
        String path = "[{\"key\":\"result\"},{\"type\":\"array\",\"index\":0},{\"key\":\"vlans\"},{\"keyColumn\":\"vlan\"},{\"values\":[\"name\",{\"status\":\"state\"}]}]";

        JSONArray table = new JSONArray(connector.processCommandResponse(reply, call("JSON_TO_TABLE", path)));

        assertEquals(2, table.length());
        // JSON object keys have no fixed order, so the row with vlan 10 is found first and the
        // other row is taken as the second.
        JSONObject users = table.getJSONObject(0).getString("vlan").equals("10") ? table.getJSONObject(0) : table.getJSONObject(1);
        JSONObject voice = users == table.getJSONObject(0) ? table.getJSONObject(1) : table.getJSONObject(0);
        assertEquals("users", users.getString("name"));
        assertEquals("active", users.getString("state"));
        assertEquals("20", voice.getString("vlan"));
        assertEquals("suspended", voice.getString("state"));
    }

    @Test
    public void unknownTypesAndBadJsonComeBackUnchanged() {
        DeviceRESTAPIConnector connector = new HPEArubaRESTAPIConnector(1L);
        assertEquals("not json", connector.processCommandResponse("not json", call("JSON_TO_TABLE", "[{\"key\":\"a\"}]")));
        assertEquals(1, new JSONObject(connector.processCommandResponse("{\"a\":1}", call(null, null))).getInt("a"));
        // The items array comes back indented two spaces per level.
        assertEquals("[\n  1,\n  2\n]", connector.processCommandResponse("{\"collection_result\":{},\"items\":[1,2]}", call(null, null)));
        // JSON_TO_TEXT writes each key on its own line after a newline and two spaces, as key,
        // space, colon, space, value.
        assertEquals("\n  a : 1", connector.processCommandResponse("{\"a\":1}", call("JSON_TO_TEXT", null)));
    }
}
