/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** The properties (paths) to read of objects of one type. */
public class PropertySpec {
	protected String type;
	protected Boolean all;
	protected List<String> pathSet;

	public void setType(String type) {
		this.type = type;
	}

	public void setAll(Boolean all) {
		this.all = all;
	}

	public List<String> getPathSet() {
		if (pathSet == null) {
			pathSet = new ArrayList<String>();
		}
		return pathSet;
	}
}
