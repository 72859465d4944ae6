package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "VMware-VM" category beyond the common CI fields. */
public class SDPODVMwareVM extends SDPODCIField {

	public SDPODVMwareVM() {
		super(new String[] {"Virtual Type"}, new String[] {"virtualType"}); //No I18N
	}
}
