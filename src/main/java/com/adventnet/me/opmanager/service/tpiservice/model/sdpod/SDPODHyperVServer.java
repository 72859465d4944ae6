package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "HyperV-Host" category beyond the common CI fields. */
public class SDPODHyperVServer extends SDPODCIField {

	public SDPODHyperVServer() {
		super(new String[] {"Virtual Type"}, new String[] {"virtualType"}); //No I18N
	}
}
