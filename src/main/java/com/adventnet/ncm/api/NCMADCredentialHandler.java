package com.adventnet.ncm.api;

import com.calvodex.opmanager.server.ADCredentialHandler;
import com.calvodex.opmanager.server.ADScopeHandler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration-management scope that the users of an Active Directory domain get
 * (ADAuthConfig, module 4): devices, device groups and configlet groups (parameters "ncmDevices",
 * "ncmDeviceGroups", "ncmConfigletGroups").
 */
public class NCMADCredentialHandler implements ADScopeHandler
{
	public static final int MODULE_ID = 4;
	private static final String[] PARAMS = {"ncmDevices", "ncmDeviceGroups", "ncmConfigletGroups"};//No I18N
	private static final NCMADCredentialHandler INSTANCE = new NCMADCredentialHandler();

	public static NCMADCredentialHandler getInstance()
	{
		return INSTANCE;
	}

	public void addADAuthConfig(Map paramsMap, long domainId, List filterIds) throws Exception
	{
		for (String param : PARAMS)
		{
			ADCredentialHandler.getInstance().addResources(domainId, filterIds, MODULE_ID, param, paramsMap.get(param));
		}
	}

	public void updateADAuthConfig(Map paramsMap, long domainId, long filterId) throws Exception
	{
		ADCredentialHandler.getInstance().deleteResources(domainId, filterId, MODULE_ID);
		addADAuthConfig(paramsMap, domainId, Collections.singletonList(filterId));
	}

	/** Each kept kind of the domain's filter (parameter name) to its ids; kinds with none are left out. */
	public Map<String, Long[]> getNCMADAuthConfig(long domainId, long filterId) throws Exception
	{
		Map<String, Long[]> config = new LinkedHashMap<>();
		for (String param : PARAMS)
		{
			Long[] ids = ADCredentialHandler.toLongs(ADCredentialHandler.getInstance().getResources(domainId, filterId, MODULE_ID, param));
			if (ids != null)
			{
				config.put(param, ids);
			}
		}
		return config;
	}

	/** The ids comma-separated, as the device and configlet selections take them. */
	public String getDeviceIdsAsString(Long[] ids)
	{
		StringBuilder sb = new StringBuilder();
		for (Long id : ids)
		{
			if (sb.length() > 0)
			{
				sb.append(',');
			}
			sb.append(id);
		}
		return sb.toString();
	}

	/** The ids of each kind of the domain's filter, as shown when editing the domain. */
	public Map<String, List<String>> getDomainGroup(long domainId, long filterId) throws Exception
	{
		Map<String, List<String>> group = new LinkedHashMap<>();
		for (String param : PARAMS)
		{
			group.put(param, ADCredentialHandler.getInstance().getResources(domainId, filterId, MODULE_ID, param));
		}
		return group;
	}
}
