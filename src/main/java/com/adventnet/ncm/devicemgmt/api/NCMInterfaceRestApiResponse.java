/*
 * Response for an interface fetch: it keeps a JSONArray of interfaces, set by the constructor or
 * the setter, alongside the success flag and status message held by NCMRestApiResponse.
 */
package com.adventnet.ncm.devicemgmt.api;

import org.json.JSONArray;

public class NCMInterfaceRestApiResponse extends NCMRestApiResponse 
{
	private JSONArray interfaces=null;
	
	public NCMInterfaceRestApiResponse(boolean success, String statusMsg, JSONArray interfaces) {
		super(success, statusMsg);
		this.interfaces = interfaces;
	}

	public JSONArray getInterfaces() {
		return interfaces;
	}

	public void setInterfaces(JSONArray interfaces) {
		this.interfaces = interfaces;
	}	
}
