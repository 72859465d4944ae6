package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/** A technician of the cloud service desk, as the ticket form lists it (id, name, email). */
public class SDPODTechnician implements TPIModelInterface {

	private final JSONObject technician;

	public SDPODTechnician(JSONObject technician) {
		this.technician = technician;
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		json.put("id", technician.opt("id")); //No I18N
		json.put("name", technician.optString("name", "")); //No I18N
		json.put("email", technician.optString("email_id", "")); //No I18N
		return json;
	}
}
