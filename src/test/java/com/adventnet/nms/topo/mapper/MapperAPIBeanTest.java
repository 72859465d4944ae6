/*
 * Seeds Operations, ProtocolInformation and RecordInformation for two personalities, MapTestNE and
 * MapTestOther, and checks that MapperAPIBean returns only MapTestNE's rows: its operations with
 * their protocols, one protocol's interaction and record, and one operation's records across
 * protocols. Inserts give positional values: personality, operation, protocol, then interaction or
 * record id.
 */
package com.adventnet.nms.topo.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;

/** The mapper finds the operations of a personality with their protocols and records. */
public class MapperAPIBeanTest {

	/**
	 * Collects the column's value from each row of the table in the DataObject's iteration order,
	 * so results can be compared with a list.
	 */
	private static List<Object> values(DataObject d, String table, String column) throws Exception {
		List<Object> l = new ArrayList<>();
		for (Iterator<?> it = d.getRows(table); it.hasNext();) {
			l.add(((Row) it.next()).get(column));
		}
		return l;
	}

	@Test
	public void operationsOfAPersonalityComeWithTheirProtocolsAndRecords() throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		// Clears Operations rows of both personalities left by an earlier run before seeding.
		api.execute("DELETE FROM Operations WHERE PERSONALITYNAME IN ('MapTestNE', 'MapTestOther')");
		api.execute("INSERT INTO Operations VALUES ('MapTestNE', 'Identify'), ('MapTestNE', 'Define'), ('MapTestOther', 'Identify')");
		api.execute("INSERT INTO ProtocolInformation VALUES ('MapTestNE', 'Identify', 'SNMP', 'get-ia'), ('MapTestNE', 'Identify', 'CLI', 'cli-ia'),"
				+ " ('MapTestNE', 'Define', 'SNMP', 'get-def'), ('MapTestOther', 'Identify', 'SNMP', 'other-ia')");
		api.execute("INSERT INTO RecordInformation VALUES ('MapTestNE', 'Identify', 'SNMP', 'sysOid'), ('MapTestNE', 'Identify', 'CLI', 'showVer'),"
				+ " ('MapTestNE', 'Define', 'SNMP', 'sysDescr'), ('MapTestOther', 'Identify', 'SNMP', 'otherRec')");

		MapperAPIBean mapper = new MapperAPIBean();
		DataObject ops = mapper.getOperations("MapTestNE");
		// MapTestNE has Identify and Define, giving 2 operations and 3 protocol rows (SNMP and CLI
		// for Identify, SNMP for Define); MapTestOther's otherRec must not appear.
		assertEquals(2, ops.size("Operations"));
		assertEquals(3, ops.size("ProtocolInformation"));
		assertFalse(values(ops, "RecordInformation", "RECORDID").contains("otherRec"));

		DataObject snmp = mapper.getProtocol("MapTestNE", "Identify", "SNMP");
		// Narrowing to Identify over SNMP leaves one interaction, get-ia, and one record, sysOid.
		assertEquals(List.of("get-ia"), values(snmp, "ProtocolInformation", "INTERACTIONID"));
		assertEquals(List.of("sysOid"), values(snmp, "RecordInformation", "RECORDID"));
		// Identify has one record under SNMP and one under CLI, sysOid and showVer, hence 2.
		assertEquals(2, mapper.getProtocols("MapTestNE", "Identify").size("RecordInformation"));
		api.execute("DELETE FROM Operations WHERE PERSONALITYNAME IN ('MapTestNE', 'MapTestOther')");
	}
}
