package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/** One search criterion of a list request: field, condition ("is", ...) and a value or a list of values. */
public class SDPODSearchCriteria implements TPIModelInterface {

	private final String field;
	private final String condition;
	private final Object value;

	public SDPODSearchCriteria(String field, String condition, Object value) {
		this.field = field;
		this.condition = condition;
		this.value = value;
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		json.put("field", field); //No I18N
		json.put("condition", condition); //No I18N
		json.put(value instanceof JSONArray ? "values" : "value", value); //No I18N
		return json;
	}
}
