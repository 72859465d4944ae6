package com.adventnet.me.opmanager.service.tpiservice.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the on-premises service desk integration, set at start from the server parameters
 * (SDP_OP_TEMPLATE_NAME, SDPMSP_UPDATE_NOTES, SDP_OP_CustomField_Key, TPI_SDP_UPDATE_PRODUCT_NAME)
 * and from what the service desk reports (MSP version, MSP central).
 */
public class SDPConstants {

	/** Request template used for new requests; null means the service desk's default. */
	public static String templateName = null;

	/** Whether alarm updates are added as notes to MSP requests. */
	public static boolean sdpmsp_update_notes = false;

	/** Request field name to custom field key of the service desk. */
	public static Map<String, String> sdpCustomkeymap = new HashMap<>();

	/** Whether the product name is sent on request updates. */
	public static boolean sdp_update_product_name = false;

	/** Set on an MSP central server (the ticket field refresher does not run there). */
	public static boolean isOPMMSPCentral = false;

	/** Set when the MSP service desk is of the version with the newer request API. */
	public static boolean isLatestSDPMSP = false;
}
