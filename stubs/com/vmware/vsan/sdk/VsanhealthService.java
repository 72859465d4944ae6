/*
 * Stand-in for part of the VMware vSAN Management SDK, which no public registry serves: only the
 * types and members this program calls. No vSAN health service is reachable here.
 */
package com.vmware.vsan.sdk;

import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;

/** Hands out the ports of the vSAN health API (the vsan namespace one and the vim25 one). */
public class VsanhealthService {
	public VsanhealthPortType getVsanhealthPort() {
		return new Port();
	}

	public VsanhealthPortType getVsanhealthVimPort() {
		return new Port();
	}

	static final class Port implements VsanhealthPortType, BindingProvider {
		private final Map<String, Object> requestContext = new HashMap<String, Object>();
		private final Map<String, Object> responseContext = new HashMap<String, Object>();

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
