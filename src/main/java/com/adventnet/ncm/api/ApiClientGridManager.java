package com.adventnet.ncm.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The grids of the web client by name: Devices (the inventory of the module's devices).
 */
public class ApiClientGridManager
{
	private static final ApiClientGridManager INSTANCE = new ApiClientGridManager();

	private final Map<String, ApiClientGrid> grids = new HashMap<>();

	private ApiClientGridManager()
	{
		grids.put("Devices", new ApiClientGrid("Devices",
				ApiClientGrid.list("RESOURCENAME", "IP_ADDRESS", "DEVICE_TYPE", "DT_NAME", "VENDOR", "MODEL", "SERIES", "OSTYPE", "OSVERSION", "SERIALNUMBER",
						"LAST_OPERATIONSTATUS", "STARTUP_CONFLICT", "BASELINE_CONFLICT", "COMPLIANCE_STATUS", "CUSTOM_COLUMN1", "CUSTOM_COLUMN2", "CUSTOM_COLUMN3",
						"ENDOFSALEDATE", "ENDOFSUPPORTDATE"),
				ApiClientGrid.list("RESOURCENAME", "IP_ADDRESS", "DEVICE_TYPE", "DT_NAME", "VENDOR", "LAST_OPERATIONSTATUS", "STARTUP_CONFLICT", "COMPLIANCE_STATUS")));
	}

	public static ApiClientGridManager getInstance()
	{
		return INSTANCE;
	}

	/** The grid of the name; null for an unknown one. */
	public ApiClientGrid getApiClientGrid(String name)
	{
		return grids.get(name);
	}
}
