package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "HyperV-VM" category beyond the common CI fields. */
public class SDPODHyperVVM extends SDPODCIField {

	public SDPODHyperVVM() {
		super(new String[] {"Virtual Type"}, new String[] {"virtualType"}); //No I18N
	}
}
