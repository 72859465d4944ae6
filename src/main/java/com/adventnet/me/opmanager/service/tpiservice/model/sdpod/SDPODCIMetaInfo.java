package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * The meta information of a CI type (GET {ci type}/_metainfo): which fields are asked for, and the
 * fields the CMDB answered with (the "fields" of the answer's metainfo, e.g. ci_attributes.fields).
 */
public class SDPODCIMetaInfo implements TPIModelInterface {

	private final String fieldsRequired;
	private JSONObject fields;

	public SDPODCIMetaInfo(String fieldsRequired) {
		this.fieldsRequired = fieldsRequired;
	}

	public String getFieldsRequired() {
		return fieldsRequired;
	}

	public JSONObject getFields() {
		return fields;
	}

	public void setFields(JSONObject fields) {
		this.fields = fields;
	}
}
