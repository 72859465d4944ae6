package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "General" category beyond the common CI fields. */
public class SDPODGeneral extends SDPODCIField {

	public SDPODGeneral() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
