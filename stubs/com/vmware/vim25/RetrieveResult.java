/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** One page of retrieved objects; the token asks for the next page, null on the last. */
public class RetrieveResult {
	protected String token;
	protected List<ObjectContent> objects;

	public String getToken() {
		return token;
	}

	public List<ObjectContent> getObjects() {
		if (objects == null) {
			objects = new ArrayList<ObjectContent>();
		}
		return objects;
	}
}
