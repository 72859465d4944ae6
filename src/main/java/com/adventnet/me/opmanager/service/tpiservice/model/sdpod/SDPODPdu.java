package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "PDU" category beyond the common CI fields. */
public class SDPODPdu extends SDPODCIField {

	public SDPODPdu() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
