package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Nutanix-Host" category beyond the common CI fields. */
public class SDPODNutanixServer extends SDPODCIField {

	public SDPODNutanixServer() {
		super(new String[] {"Virtual Type"}, new String[] {"virtualType"}); //No I18N
	}
}
