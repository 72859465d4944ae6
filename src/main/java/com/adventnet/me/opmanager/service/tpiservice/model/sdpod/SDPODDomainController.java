package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "DomainController" category beyond the common CI fields. */
public class SDPODDomainController extends SDPODCIField {

	public SDPODDomainController() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
