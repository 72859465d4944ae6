package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Unknown" category beyond the common CI fields. */
public class SDPODUnknown extends SDPODCIField {

	public SDPODUnknown() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
