/*
 * Enumerates the REST operations a device connector may offer. Each operation has an internal
 * name, a localized display name looked up through NmsUtil, and a sort order. At class load a
 * static index keyed by operation name is built once and then exposed read-only.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.nms.util.NmsUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum NCMRESTSupportedOperations
{
	BACKUP("backup_config", NmsUtil.GetString("ncm.server.rest.operation.enable.backupConfig"), 100),
	UPLOAD("upload_config", NmsUtil.GetString("ncm.server.rest.operation.enable.uploadConfig"), 101),
	INTERFACES("fetch_interfaces", NmsUtil.GetString("ncm.server.rest.operation.enable.fetchInterfaces"), 102);
	
	private final String displayName;
	private final String operationName;
	private final Integer operationOrder;
	/**
	 * Filled by the static block below. The enum constants are created before this initializer and
	 * the block run, so values() is already complete inside the loop.
	 */
	private static Map<String, Map<String, Object>> operationDetails = new HashMap<>();
	
	static {

		for (NCMRESTSupportedOperations operations : NCMRESTSupportedOperations.values())
		{
			Map<String, Object> map = new HashMap<>();
			map.put("operationName", operations.getOperationName());
			map.put("displayName", operations.getDisplayName());
			map.put("operationOrder", operations.getOperationOrder());
			operationDetails.put(operations.getOperationName(), map);
		}
	}
	
	private NCMRESTSupportedOperations(String operationName, String displayName, Integer operationOrder) 
	{
		this.operationName = operationName;
		this.displayName = displayName;
		this.operationOrder = operationOrder;
	}
	
	public String getDisplayName() 
	{
		return displayName;
	}
	
	public String getOperationName()
	{
		return operationName;
	}
	
	public Integer getOperationOrder() 
	{
		return operationOrder;
	}
	
	public static Map<String, Map<String, Object>> getSupportedOperationsMap() 
	{
		// Only the outer map is wrapped. Callers that want to drop entries, such as a connector's
		// getSupportedOperations, copy it first.
		return Collections.unmodifiableMap(operationDetails);
	}
}
