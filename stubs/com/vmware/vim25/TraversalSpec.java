/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** Follows one property (path) of objects of a type to more objects. */
public class TraversalSpec extends SelectionSpec {
	protected String type;
	protected String path;
	protected Boolean skip;
	protected List<SelectionSpec> selectSet;

	public void setType(String type) {
		this.type = type;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSkip(Boolean skip) {
		this.skip = skip;
	}

	public List<SelectionSpec> getSelectSet() {
		if (selectSet == null) {
			selectSet = new ArrayList<SelectionSpec>();
		}
		return selectSet;
	}
}
