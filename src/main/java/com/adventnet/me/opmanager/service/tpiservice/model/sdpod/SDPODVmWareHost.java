package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "VMware-Host" category beyond the common CI fields. */
public class SDPODVmWareHost extends SDPODCIField {

	public SDPODVmWareHost() {
		super(new String[] {"Virtual Type"}, new String[] {"virtualType"}); //No I18N
	}
}
