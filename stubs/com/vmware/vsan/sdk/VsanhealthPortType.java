/*
 * Stand-in for part of the VMware vSAN Management SDK, which no public registry serves: only the
 * types and members this program calls. No vSAN health service is reachable here.
 */
package com.vmware.vsan.sdk;

/** The vSAN health API; this program only sets up its endpoint. */
public interface VsanhealthPortType {
}
