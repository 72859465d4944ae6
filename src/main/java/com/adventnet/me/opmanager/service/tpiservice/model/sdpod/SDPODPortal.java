package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/** A portal (instance) of the cloud service desk: its URL name, display name and type ("LIVE" or not). */
public class SDPODPortal implements TPIModelInterface {

	private final String portalName;
	private final String portalDisplayName;
	private final String portalType;

	public SDPODPortal(JSONObject portal) {
		this.portalName = portal.optString("name", null); //No I18N
		this.portalDisplayName = portal.optString("display_name", portalName); //No I18N
		this.portalType = portal.optString("portal_type", ""); //No I18N
	}

	public String getPortalName() {
		return portalName;
	}

	public String getPortalDisplayName() {
		return portalDisplayName;
	}

	public String getPortalType() {
		return portalType;
	}
}
