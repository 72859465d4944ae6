package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/** A note added to a cloud service-desk request. */
public class SDPODNotes implements TPIModelInterface {

	private final String description;
	private final boolean showToRequester;
	private final boolean notifyTechnician;
	private final boolean markFirstResponse;

	public SDPODNotes(String description, boolean showToRequester, boolean notifyTechnician, boolean markFirstResponse) {
		this.description = description;
		this.showToRequester = showToRequester;
		this.notifyTechnician = notifyTechnician;
		this.markFirstResponse = markFirstResponse;
	}

	/** The input of POST requests/{id}/notes: {"request_note": {...}}. */
	public JSONObject toJSONObject() {
		JSONObject note = new JSONObject();
		note.put("description", description != null ? description : ""); //No I18N
		note.put("show_to_requester", showToRequester); //No I18N
		note.put("notify_technician", notifyTechnician); //No I18N
		note.put("mark_first_response", markFirstResponse); //No I18N
		return new JSONObject().put("request_note", note); //No I18N
	}
}
