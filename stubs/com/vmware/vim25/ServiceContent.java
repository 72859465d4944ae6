/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

/** References to the service's managers, as returned by retrieveServiceContent. */
public class ServiceContent {
	protected AboutInfo about;
	protected ManagedObjectReference rootFolder;
	protected ManagedObjectReference propertyCollector;
	protected ManagedObjectReference viewManager;
	protected ManagedObjectReference sessionManager;
	protected ManagedObjectReference perfManager;
	protected ManagedObjectReference eventManager;

	public AboutInfo getAbout() {
		return about;
	}

	public ManagedObjectReference getRootFolder() {
		return rootFolder;
	}

	public ManagedObjectReference getPropertyCollector() {
		return propertyCollector;
	}

	public ManagedObjectReference getViewManager() {
		return viewManager;
	}

	public ManagedObjectReference getSessionManager() {
		return sessionManager;
	}

	public ManagedObjectReference getPerfManager() {
		return perfManager;
	}

	public ManagedObjectReference getEventManager() {
		return eventManager;
	}
}
