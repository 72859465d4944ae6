/*
 * Holds the parts of one logged-in vCenter or ESXi session, all fixed at construction. Entity and
 * helper objects that share one ServerConnection therefore reach the same API port, service
 * content and service instance.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.connection;

import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vsan.sdk.VsanhealthPortType;

/** A logged-in session with a vCenter or ESXi server: its API port, service content and vSAN port. */
public class ServerConnection {
	private final VimPortType vimPort;
	private final ServiceContent serviceContent;
	private final ServiceInstance serviceInstance;
	private final VsanhealthPortType vsanPort;

	public ServerConnection(VimPortType vimPort, ServiceContent serviceContent, ServiceInstance serviceInstance, VsanhealthPortType vsanPort) {
		this.vimPort = vimPort;
		this.serviceContent = serviceContent;
		this.serviceInstance = serviceInstance;
		this.vsanPort = vsanPort;
	}

	public VimPortType getVimService() {
		return vimPort;
	}

	public ServiceContent getServiceContent() {
		return serviceContent;
	}

	/**
	 * VirtualMachine.getData starts from this instance's root folder when it reads a machine's
	 * properties.
	 */
	public ServiceInstance getServiceInstance() {
		return serviceInstance;
	}
}
