package com.calvodex.opmanager.server.restapi.parsers.response;

import static org.junit.Assert.assertEquals;

import com.calvodex.opmanager.server.restapi.configs.DataConfig;
import com.calvodex.opmanager.server.restapi.configs.TraverseConfig;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.Test;

/** A column read from several keys of a node joins the keys the node has, also when no device properties are given. */
public class JSONResponseParserTest {

	@Test
	public void columnOfSeveralKeysSkipsAMissingKeyWithoutProperties() throws Exception {
		JSONResponseParser parser = new JSONResponseParser();
		TraverseConfig aps = new TraverseConfig("data.[]", "RESPONSE");
		aps.addResponseData(new DataConfig("NAME", "site,name", null, "", false));
		parser.addTraverseOrder(aps);
		Map rows = (Map) parser.parseData(new JSONObject("{\"data\":[{\"name\":\"ap1\"}]}").toMap(), null);
		assertEquals(",ap1", ((Properties) rows.get("ROW_0")).get("NAME"));
	}
}
