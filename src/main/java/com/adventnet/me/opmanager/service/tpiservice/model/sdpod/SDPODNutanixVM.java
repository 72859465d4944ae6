package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Nutanix-VM" category beyond the common CI fields. */
public class SDPODNutanixVM extends SDPODCIField {

	public SDPODNutanixVM() {
		super(new String[] {"Virtual Type"}, new String[] {"virtualType"}); //No I18N
	}
}
