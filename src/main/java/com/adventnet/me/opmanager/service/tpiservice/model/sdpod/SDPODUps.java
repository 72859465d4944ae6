package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "UPS" category beyond the common CI fields. */
public class SDPODUps extends SDPODCIField {

	public SDPODUps() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
