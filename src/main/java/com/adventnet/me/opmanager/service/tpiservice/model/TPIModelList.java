package com.adventnet.me.opmanager.service.tpiservice.model;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of integration models (criteria, joins, records read from a service desk).
 */
public class TPIModelList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * The elements as a JSON array: JSON objects as they are, models by their toJSONObject(),
	 * anything else by its getters.
	 */
	public JSONArray toJSONArray() {
		JSONArray array = new JSONArray();
		for (T element : this) {
			if (element instanceof JSONObject || element == null) {
				array.put(element);
				continue;
			}
			try {
				Method toJSON = element.getClass().getMethod("toJSONObject"); //No I18N
				array.put(toJSON.invoke(element));
			} catch (ReflectiveOperationException ex) {
				array.put(new JSONObject(element));
			}
		}
		return array;
	}
}
