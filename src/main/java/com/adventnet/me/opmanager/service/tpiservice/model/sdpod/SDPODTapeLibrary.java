package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "TapeLibrary" category beyond the common CI fields. */
public class SDPODTapeLibrary extends SDPODCIField {

	public SDPODTapeLibrary() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
