/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

/** A fault returned by the SDK server. */
public class InvalidLoginFaultMsg extends Exception {
	public InvalidLoginFaultMsg(String message) {
		super(message);
	}
}
