package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Printer" category beyond the common CI fields. */
public class SDPODPrinter extends SDPODCIField {

	public SDPODPrinter() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
