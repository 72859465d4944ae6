/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls.
 */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** A list of String values returned as one property value. */
public class ArrayOfString {
	protected List<String> string;

	public List<String> getString() {
		if (string == null) {
			string = new ArrayList<String>();
		}
		return string;
	}
}
