package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Router" category beyond the common CI fields. */
public class SDPODRouter extends SDPODCIField {

	public SDPODRouter() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
