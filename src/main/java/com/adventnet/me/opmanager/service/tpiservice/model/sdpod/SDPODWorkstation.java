package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Workstation" category beyond the common CI fields. */
public class SDPODWorkstation extends SDPODCIField {

	public SDPODWorkstation() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
