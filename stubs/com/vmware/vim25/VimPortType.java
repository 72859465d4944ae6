/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/** The vSphere API operations this program calls. */
public interface VimPortType {
	ServiceContent retrieveServiceContent(ManagedObjectReference serviceInstance) throws RuntimeFaultFaultMsg;

	void login(ManagedObjectReference sessionManager, String userName, String password, String locale) throws InvalidLocaleFaultMsg, InvalidLoginFaultMsg, RuntimeFaultFaultMsg;

	XMLGregorianCalendar currentTime(ManagedObjectReference serviceInstance) throws RuntimeFaultFaultMsg;

	ManagedObjectReference createContainerView(ManagedObjectReference viewManager, ManagedObjectReference container, List<String> type, boolean recursive) throws RuntimeFaultFaultMsg;

	void destroyView(ManagedObjectReference view) throws RuntimeFaultFaultMsg;

	RetrieveResult retrievePropertiesEx(ManagedObjectReference propertyCollector, List<PropertyFilterSpec> specSet, RetrieveOptions options) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

	RetrieveResult continueRetrievePropertiesEx(ManagedObjectReference propertyCollector, String token) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;
}
