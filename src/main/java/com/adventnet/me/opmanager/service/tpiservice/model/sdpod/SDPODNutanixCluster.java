package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

/** The CI fields of the "Nutanix-Cluster" category beyond the common CI fields. */
public class SDPODNutanixCluster extends SDPODCIField {

	public SDPODNutanixCluster() {
		super(new String[] {"Virtual Type"}, new String[] {"virtualType"}); //No I18N
	}
}
