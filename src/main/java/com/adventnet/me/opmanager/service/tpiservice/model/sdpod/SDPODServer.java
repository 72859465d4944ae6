package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Server" category beyond the common CI fields. */
public class SDPODServer extends SDPODCIField {

	public SDPODServer() {
		super(new String[] {"Virtual Type"}, new String[] {"virtualType"}); //No I18N
	}
}
