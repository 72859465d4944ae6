/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

/** One property of a retrieved object: its path name and value. */
public class DynamicProperty {
	protected String name;
	protected Object val;

	public String getName() {
		return name;
	}

	public Object getVal() {
		return val;
	}
}
