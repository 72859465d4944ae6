package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * A lookup field of a cloud service-desk request (category, subcategory, item, technician, group,
 * site, priority, urgency, impact), sent by its name.
 */
public class SDPODRequestDetails implements TPIModelInterface {

	private final String name;

	public SDPODRequestDetails(String name) {
		this.name = name;
	}

	public JSONObject toJSONObject() {
		return new JSONObject().put("name", name); //No I18N
	}
}
