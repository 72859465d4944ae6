package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "WANAccelerator" category beyond the common CI fields. */
public class SDPODWANAccelerator extends SDPODCIField {

	public SDPODWANAccelerator() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
