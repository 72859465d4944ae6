package com.adventnet.netflow.credential;

import com.calvodex.opmanager.server.ADCredentialHandler;
import com.calvodex.opmanager.server.ADScopeHandler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The flow devices that flow analysis gives the users of an Active Directory domain (ADAuthConfig,
 * module 2), of the five kinds NFACredentialHandler keeps per user: interfaces, business views, IP
 * groups, access points and SSIDs (parameters "nfaInterfaces", "nfaBusinessViews",
 * "nfaIPGroups", "nfaAPs", "nfaSSIDs").
 */
public class NFAADCredentialHandler implements ADScopeHandler
{
	public static final int MODULE_ID = 2;
	private static final String[] TYPES = {"INTERFACE", "BUSINESSVIEW", "IPGROUP", "AP", "SSID"};//No I18N
	private static final String[] PARAMS = {"nfaInterfaces", "nfaBusinessViews", "nfaIPGroups", "nfaAPs", "nfaSSIDs"};//No I18N
	private static final NFAADCredentialHandler INSTANCE = new NFAADCredentialHandler();

	public static NFAADCredentialHandler getInstance()
	{
		return INSTANCE;
	}

	public void addADAuthConfig(Map paramsMap, long domainId, List filterIds) throws Exception
	{
		for (int i = 0; i < TYPES.length; i++)
		{
			ADCredentialHandler.getInstance().addResources(domainId, filterIds, MODULE_ID, TYPES[i], paramsMap.get(PARAMS[i]));
		}
	}

	public void updateADAuthConfig(Map paramsMap, long domainId, long filterId) throws Exception
	{
		ADCredentialHandler.getInstance().deleteResources(domainId, filterId, MODULE_ID);
		addADAuthConfig(paramsMap, domainId, Collections.singletonList(filterId));
	}

	/**
	 * The devices of the domain's filter in the order of NFACredentialHandler.addNFAAuthConfig
	 * (interfaces, business views, IP groups, access points, SSIDs); null when none are kept.
	 */
	public Long[][] getNFAADAuthConfig(long domainId, long filterId) throws Exception
	{
		Long[][] devices = new Long[TYPES.length][];
		boolean any = false;
		for (int i = 0; i < TYPES.length; i++)
		{
			devices[i] = ADCredentialHandler.toLongs(ADCredentialHandler.getInstance().getResources(domainId, filterId, MODULE_ID, TYPES[i]));
			any |= devices[i] != null;
		}
		return any ? devices : null;
	}

	/** The device ids of the domain's filter by parameter name, as shown when editing the domain. */
	public Map<String, List<String>> getDomainGroup(long domainId, long filterId) throws Exception
	{
		Map<String, List<String>> group = new LinkedHashMap<>();
		for (int i = 0; i < TYPES.length; i++)
		{
			group.put(PARAMS[i], ADCredentialHandler.getInstance().getResources(domainId, filterId, MODULE_ID, TYPES[i]));
		}
		return group;
	}
}
