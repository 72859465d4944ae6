package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "RAID" category beyond the common CI fields. */
public class SDPODRaid extends SDPODCIField {

	public SDPODRaid() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
