package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "LoadBalancer" category beyond the common CI fields. */
public class SDPODLoadBalancer extends SDPODCIField {

	public SDPODLoadBalancer() {
		super(new String[] {}, new String[] {}); //No I18N
	}
}
