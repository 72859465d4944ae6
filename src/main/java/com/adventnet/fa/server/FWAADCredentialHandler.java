package com.adventnet.fa.server;

import com.calvodex.opmanager.server.ADCredentialHandler;
import com.calvodex.opmanager.server.ADScopeHandler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The firewall resources that firewall analysis gives the users of an Active Directory domain
 * (ADAuthConfig, module 3: type RESOURCE from the parameter "fwaResources", and the report access
 * mode RAMODE from "raMode").
 */
public class FWAADCredentialHandler implements ADScopeHandler
{
	public static final int MODULE_ID = 3;
	private static final String RESOURCE = "RESOURCE";//No I18N
	private static final String RA_MODE = "RAMODE";//No I18N
	private static final FWAADCredentialHandler INSTANCE = new FWAADCredentialHandler();

	public static FWAADCredentialHandler getInstance()
	{
		return INSTANCE;
	}

	public void addADAuthConfig(Map paramsMap, long domainId, List filterIds) throws Exception
	{
		ADCredentialHandler.getInstance().addResources(domainId, filterIds, MODULE_ID, RESOURCE, paramsMap.get("fwaResources"));//No I18N
		Object raMode = paramsMap.get("raMode");//No I18N
		if (raMode != null)
		{
			ADCredentialHandler.getInstance().addResources(domainId, filterIds, MODULE_ID, RA_MODE, String.valueOf(raMode));
		}
	}

	public void updateADAuthConfig(Map paramsMap, long domainId, long filterId) throws Exception
	{
		ADCredentialHandler.getInstance().deleteResources(domainId, filterId, MODULE_ID);
		addADAuthConfig(paramsMap, domainId, Collections.singletonList(filterId));
	}

	/** The resources of the domain's filter, comma-separated; null when none are kept. */
	public String getFWAADAuthConfig(long domainId, long filterId) throws Exception
	{
		List<String> ids = ADCredentialHandler.getInstance().getResources(domainId, filterId, MODULE_ID, RESOURCE);
		return ids.isEmpty() ? null : String.join(",", ids);//No I18N
	}

	/** The report access mode of the domain's filter, null when none is kept. */
	public String getFWAADraMode(long domainId, long filterId) throws Exception
	{
		List<String> modes = ADCredentialHandler.getInstance().getResources(domainId, filterId, MODULE_ID, RA_MODE);
		return modes.isEmpty() ? null : modes.get(0);
	}

	/** The resources and report access mode of the domain's filter, as shown when editing the domain. */
	public Map<String, Object> getDomainGroup(long domainId, long filterId) throws Exception
	{
		Map<String, Object> group = new LinkedHashMap<>();
		group.put("fwaResources", ADCredentialHandler.getInstance().getResources(domainId, filterId, MODULE_ID, RESOURCE));//No I18N
		group.put("raMode", getFWAADraMode(domainId, filterId));//No I18N
		return group;
	}
}
