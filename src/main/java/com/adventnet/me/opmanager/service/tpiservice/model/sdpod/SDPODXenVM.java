package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Xen-VM" category beyond the common CI fields. */
public class SDPODXenVM extends SDPODCIField {

	public SDPODXenVM() {
		super(new String[] {"Virtual Type"}, new String[] {"virtualType"}); //No I18N
	}
}
