package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "FCSwitch" category beyond the common CI fields. */
public class SDPODFCSwitch extends SDPODCIField {

	public SDPODFCSwitch() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
