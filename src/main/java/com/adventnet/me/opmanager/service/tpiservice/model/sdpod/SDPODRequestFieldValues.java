package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The allowed values of the request fields (requests/_allowed_values_for_fields): for each field
 * name ("priority", "urgency", "impact", ...) the list of values it may take.
 */
public class SDPODRequestFieldValues implements TPIModelInterface {

	private final JSONObject allowedValues;

	public SDPODRequestFieldValues(JSONObject allowedValues) {
		this.allowedValues = allowedValues != null ? allowedValues : new JSONObject();
	}

	public RequestField getRequestField(String fieldName) {
		Object values = allowedValues.opt(fieldName);
		if (values instanceof JSONObject) {
			values = ((JSONObject) values).opt("allowed_values"); //No I18N
		}
		return new RequestField(values instanceof JSONArray ? (JSONArray) values : new JSONArray());
	}

	/** The allowed values of one field. */
	public static class RequestField {

		private final JSONArray fieldValues;

		RequestField(JSONArray fieldValues) {
			this.fieldValues = fieldValues;
		}

		public JSONArray getFieldValues() {
			return fieldValues;
		}
	}
}
