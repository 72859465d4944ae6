package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Switch" category beyond the common CI fields. */
public class SDPODSwitch extends SDPODCIField {

	public SDPODSwitch() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
