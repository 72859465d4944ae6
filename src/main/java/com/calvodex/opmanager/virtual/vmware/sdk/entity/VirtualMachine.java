/*
 * Wraps a virtual machine reference and fills in its snapshot, file layout, name and parent from
 * properties read through the session. getData asks VMwareSDKUtil for the requested properties of
 * this machine, starting from the session's root folder. It then lets setVirtualMachineProps take
 * the machine-specific keys before setManagedEntityProps takes name and parent.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import java.util.Iterator;
import java.util.Map;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.calvodex.opmanager.virtual.vmware.sdk.util.VMwareSDKUtil;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.VirtualMachineFileLayoutEx;
import com.vmware.vim25.VirtualMachineSnapshotInfo;

/** A virtual machine of the server's inventory; getData reads the named properties from the server. */
public class VirtualMachine extends ManagedEntity {
	VirtualMachineSnapshotInfo snapshot;
	VirtualMachineFileLayoutEx layoutEx;

	public VirtualMachine(ManagedObjectReference mor, ServerConnection sc) {
		super(sc, mor);
	}

	public VirtualMachineSnapshotInfo getSnapshot() {
		return snapshot;
	}

	public VirtualMachineFileLayoutEx getLayoutEx() {
		return layoutEx;
	}

	public void getData(String... requiredProps) throws RuntimeFaultFaultMsg, InvalidPropertyFaultMsg {
		Folder rootFolder = service.getServiceInstance().getRootFolder();
		Map<String, Object> vmProps = VMwareSDKUtil.getDataFromParent(getMOR(), rootFolder, "VirtualMachine", requiredProps);//No I18N
		setVirtualMachineProps(vmProps);
		// Each setter removes the keys it uses, so an empty map means nothing is left for the
		// common setter to read.
		if (!vmProps.isEmpty()) {
			setManagedEntityProps(vmProps);
		}
	}

	/**
	 * Properties missing from the map keep their previous values. For example, getData("snapshot")
	 * refreshes snapshot but leaves layoutEx and name unchanged.
	 */
	public void setVirtualMachineProps(Map<String, Object> vmProps) {
		Iterator<Map.Entry<String, Object>> iterator = vmProps.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			if ("snapshot".equals(entry.getKey())) {//No I18N
				snapshot = (VirtualMachineSnapshotInfo) entry.getValue();
				iterator.remove();
			} else if ("layoutEx".equals(entry.getKey())) {//No I18N
				layoutEx = (VirtualMachineFileLayoutEx) entry.getValue();
				iterator.remove();
			}
		}
	}
}
