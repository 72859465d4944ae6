package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Wireless" category beyond the common CI fields. */
public class SDPODWireless extends SDPODCIField {

	public SDPODWireless() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
