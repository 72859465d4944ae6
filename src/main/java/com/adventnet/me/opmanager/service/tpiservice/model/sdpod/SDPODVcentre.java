package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "VMware-vCenter" category beyond the common CI fields. */
public class SDPODVcentre extends SDPODCIField {

	public SDPODVcentre() {
		super(new String[] {"Virtual Type"}, new String[] {"virtualType"}); //No I18N
	}
}
