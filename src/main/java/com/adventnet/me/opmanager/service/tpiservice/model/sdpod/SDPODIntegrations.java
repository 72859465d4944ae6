package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/** The state of an integration of the cloud service desk (PUT integrations/{id}). */
public class SDPODIntegrations implements TPIModelInterface {

	private final boolean enabled;

	public SDPODIntegrations(boolean enabled) {
		this.enabled = enabled;
	}

	public JSONObject toJSONObject() {
		return new JSONObject().put("integration", new JSONObject().put("is_enabled", enabled)); //No I18N
	}
}
