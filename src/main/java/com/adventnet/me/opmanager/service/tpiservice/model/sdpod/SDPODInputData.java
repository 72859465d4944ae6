package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/** The input_data of a list request of the cloud service desk: {"list_info": {...}}. */
public class SDPODInputData implements TPIModelInterface {

	private SDPODListInfo list_info;

	public void setList_info(SDPODListInfo list_info) {
		this.list_info = list_info;
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		if (list_info != null) {
			json.put("list_info", list_info.toJSONObject()); //No I18N
		}
		return json;
	}
}
