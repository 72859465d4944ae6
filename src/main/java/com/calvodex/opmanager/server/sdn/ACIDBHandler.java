package com.calvodex.opmanager.server.sdn;

import java.util.Arrays;
import java.util.List;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;

/**
 * Stored Cisco ACI (SDN) inventory of each ACI fabric, keyed by ACIID, the managed object id of the
 * fabric's controller device: ACIApic (controllers), ACIFabricNode (leaf/spine/controller nodes with
 * their out-of-band management address), ACITenants and ACIEPG (endpoint groups).
 */
public class ACIDBHandler {
	private static final ACIDBHandler INSTANCE = new ACIDBHandler();

	/** Tables kept on every server; a central server does not keep the endpoint groups of its probes. */
	private static final List<String> SDN_TABLES = Arrays.asList("ACIApic", "ACIFabricNode", "ACITenants", "ACIEPG");//No I18N
	private static final List<String> SDN_CENTRAL_TABLES = Arrays.asList("ACIApic", "ACIFabricNode", "ACITenants");//No I18N

	public static ACIDBHandler getInstance() {
		return INSTANCE;
	}

	/** The inventory rows of the given fabrics. */
	public DataObject getSDNACIDO(List<Long> aciIds) throws DataAccessException {
		return getDO(SDN_TABLES, aciIds);
	}

	/** The inventory rows of the given fabrics as a central server keeps them. */
	public DataObject getSDNCentralACIDO(List<Long> aciIds) throws DataAccessException {
		return getDO(SDN_CENTRAL_TABLES, aciIds);
	}

	/** The ACITenants row of the tenant of that managed object id (as text); empty when there is none. */
	public DataObject getACITenants(String tenantMoId) throws DataAccessException {
		return DataAccess.get("ACITenants", new Criteria(new Column("ACITenants", "MOID"), Long.valueOf(tenantMoId.trim()), QueryConstants.EQUAL));//No I18N
	}

	private DataObject getDO(List<String> tables, List<Long> aciIds) throws DataAccessException {
		DataObject result = new WritableDataObject();
		for (String table : tables) {
			SelectQuery query = new SelectQueryImpl(new Table(table));
			query.addSelectColumn(new Column(table, "*"));
			query.setCriteria(new Criteria(new Column(table, "ACIID"), aciIds.toArray(new Long[0]), QueryConstants.IN));
			result.merge(DataAccess.get(query));
		}
		return result;
	}
}
