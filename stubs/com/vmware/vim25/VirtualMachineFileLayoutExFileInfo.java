/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

/** One file of a virtual machine: its datastore path and size in bytes. */
public class VirtualMachineFileLayoutExFileInfo {
	protected String name;
	protected long size;

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}
}
