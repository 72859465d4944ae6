package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Firewall" category beyond the common CI fields. */
public class SDPODFirewall extends SDPODCIField {

	public SDPODFirewall() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
