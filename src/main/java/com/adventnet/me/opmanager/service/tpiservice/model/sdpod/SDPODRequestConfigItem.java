package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/** The CI (of the cloud CMDB) that a request is raised for, by its ID. */
public class SDPODRequestConfigItem implements TPIModelInterface {

	private final Long id;

	public SDPODRequestConfigItem(Long id) {
		this.id = id;
	}

	public JSONObject toJSONObject() {
		return new JSONObject().put("id", String.valueOf(id)); //No I18N
	}
}
