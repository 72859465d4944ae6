package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Xen-Host" category beyond the common CI fields. */
public class SDPODXenServer extends SDPODCIField {

	public SDPODXenServer() {
		super(new String[] {"Virtual Type"}, new String[] {"virtualType"}); //No I18N
	}
}
