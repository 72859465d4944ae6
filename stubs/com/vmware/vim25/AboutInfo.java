/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

/** What the server is: apiType "VirtualCenter" or "HostAgent", and its API version. */
public class AboutInfo {
	protected String apiType;
	protected String apiVersion;

	public String getApiType() {
		return apiType;
	}

	public String getApiVersion() {
		return apiVersion;
	}
}
