package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/** A request status of the cloud service desk: its ID and internal name ("Open", "Closed", ...). */
public class SDPODRequestStatus implements TPIModelInterface {

	private final String id;
	private final String internalName;

	public SDPODRequestStatus(JSONObject status) {
		this.id = status.has("id") ? String.valueOf(status.get("id")) : null; //No I18N
		this.internalName = status.optString("internal_name", status.optString("name", null)); //No I18N
	}

	public String getId() {
		return id;
	}

	public String getInternalName() {
		return internalName;
	}
}
