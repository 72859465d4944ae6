package com.calvodex.opmanager.nutanix;

/** Constants of the Nutanix monitoring: its polled data are collected through the Prism REST API. */
public class NutanixConstants {
	/** The PROTOCOL of Nutanix PolledData (run on the "NutanixPoll" threads). */
	public static final String nutanix_PROTOCOL = "PrismAPI";//No I18N
}
