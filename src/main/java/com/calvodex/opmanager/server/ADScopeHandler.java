package com.calvodex.opmanager.server;

import java.util.List;
import java.util.Map;

/**
 * What a module (OPM, NFA, FWA, NCM) lets the users of an Active Directory domain reach: on
 * adding or editing a domain's auto-login, each module keeps the resources chosen for the domain
 * (for all users, or for each selected group filter).
 */
public interface ADScopeHandler {

	/** Keeps the module's resources of the parameters for the domain's filters (null: for all users). */
	void addADAuthConfig(Map paramsMap, long domainId, List filterIds) throws Exception;

	/** Replaces the module's resources of one filter of the domain with those of the parameters. */
	void updateADAuthConfig(Map paramsMap, long domainId, long filterId) throws Exception;
}
