package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Storage" category beyond the common CI fields. */
public class SDPODStorage extends SDPODCIField {

	public SDPODStorage() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
