package com.adventnet.snmp.snmp2;

import java.io.Serializable;

/**
 * A row of snmpNotifyFilterTable (RFC 3413): a subtree with a mask (a 1 bit: the sub-identifier
 * must match) that is included or excluded.
 */
public class SnmpNotifyFilterEntry implements Serializable
{
	private byte[] profileName;
	int[] filterSubTree;
	private byte[] mask;
	private boolean included;

	public SnmpNotifyFilterEntry(byte[] profileName, int[] filterSubTree, byte[] mask, boolean included)
	{
		this.profileName = profileName;
		this.filterSubTree = filterSubTree;
		this.mask = mask == null ? new byte[0] : mask;
		this.included = included;
	}

	public byte[] getFilterProfileName()
	{
		return profileName;
	}

	/** Whether the OID lies in the subtree (under the mask) and the subtree is included. */
	public boolean viewStatus(int[] oid)
	{
		if (oid == null || oid.length < filterSubTree.length) return false;
		for (int i = 0; i < filterSubTree.length; i++) {
			boolean mustMatch = i / 8 >= mask.length || (mask[i / 8] & (0x80 >> (i % 8))) != 0;
			if (mustMatch && oid[i] != filterSubTree[i]) return false;
		}
		return included;
	}
}
