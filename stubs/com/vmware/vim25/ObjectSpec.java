/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** The object a property retrieval starts from and the traversals followed from it. */
public class ObjectSpec {
	protected ManagedObjectReference obj;
	protected Boolean skip;
	protected List<SelectionSpec> selectSet;

	public ManagedObjectReference getObj() {
		return obj;
	}

	public void setObj(ManagedObjectReference obj) {
		this.obj = obj;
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
