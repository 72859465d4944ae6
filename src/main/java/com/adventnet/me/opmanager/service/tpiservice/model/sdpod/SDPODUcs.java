package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "UCS" category beyond the common CI fields. */
public class SDPODUcs extends SDPODCIField {

	public SDPODUcs() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
