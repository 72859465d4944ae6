package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The product side of the relationship database (RDB) collection: collects the relationships,
 * names the integrated service desks and maps the elements a service desk does not know.
 */
public interface RDBSchedulerInterface {

	public HashMap<RDBConstants.ITOMModule, List<ITOMRelationship>> collectRelationships();

	public void auditEntry(String operationStatus, String message);

	public HashMap<String, Long> integratedTPIProductID();

	public HashMap<String, Object> integratedProductServiceClass();

	public Map<Object, Object> unmappedElements(Map<RDBConstants.ITOMApplication, Map<String, Set<Object>>> unmappedElements, Map<String, Long> rdbApplicationIDUniqueIDvsElementID);

	public Map<RDBConstants.ITOMApplication, Boolean> modulevsUserAccess();
}
