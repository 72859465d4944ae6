/*
 * Stand-in for part of the VMware vSphere Web Services SDK (vim25), which no public registry serves:
 * only the types and members this program calls. No vCenter/ESXi server is reachable here, so the
 * port that VimService hands out refuses every call with a clear error.
 */
package com.vmware.vim25;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;

/**
 * Hands out the port of the vSphere API. Without the SDK's web-service client there is no way to
 * reach a server: every call of the port fails with a RuntimeFaultFaultMsg naming the endpoint.
 */
public class VimService {
	public VimPortType getVimPort() {
		return new UnreachablePort();
	}

	static final class UnreachablePort implements VimPortType, BindingProvider {
		private final Map<String, Object> requestContext = new HashMap<String, Object>();
		private final Map<String, Object> responseContext = new HashMap<String, Object>();

		private RuntimeFaultFaultMsg refused() {
			return new RuntimeFaultFaultMsg("No vSphere SDK client is available: cannot connect to " + requestContext.get(ENDPOINT_ADDRESS_PROPERTY));//No I18N
		}

		public ServiceContent retrieveServiceContent(ManagedObjectReference serviceInstance) throws RuntimeFaultFaultMsg {
			throw refused();
		}

		public void login(ManagedObjectReference sessionManager, String userName, String password, String locale) throws RuntimeFaultFaultMsg {
			throw refused();
		}

		public XMLGregorianCalendar currentTime(ManagedObjectReference serviceInstance) throws RuntimeFaultFaultMsg {
			throw refused();
		}

		public ManagedObjectReference createContainerView(ManagedObjectReference viewManager, ManagedObjectReference container, List<String> type, boolean recursive) throws RuntimeFaultFaultMsg {
			throw refused();
		}

		public void destroyView(ManagedObjectReference view) throws RuntimeFaultFaultMsg {
			throw refused();
		}

		public RetrieveResult retrievePropertiesEx(ManagedObjectReference propertyCollector, List<PropertyFilterSpec> specSet, RetrieveOptions options) throws RuntimeFaultFaultMsg {
			throw refused();
		}

		public RetrieveResult continueRetrievePropertiesEx(ManagedObjectReference propertyCollector, String token) throws RuntimeFaultFaultMsg {
			throw refused();
		}

		public Map<String, Object> getRequestContext() {
			return requestContext;
		}

		public Map<String, Object> getResponseContext() {
			return responseContext;
		}

		public Binding getBinding() {
			return null;
		}

		public EndpointReference getEndpointReference() {
			return null;
		}

		public <T extends EndpointReference> T getEndpointReference(Class<T> clazz) {
			return null;
		}
	}
}
