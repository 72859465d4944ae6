/*
 * Checks DataObject's row lookup, matching, clone and merge. Lookup by a probe row selects rows by
 * the probe's first column only. getMatchedRows compares every column that is set and treats null
 * values as wildcards. clone gives independent rows, while merge shares the same Row objects. A
 * table registered with no rows is not named twice once rows arrive.
 */
package com.adventnet.wifi.mediation.relational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DataObjectTest {

	/**
	 * Builds an SSIDTable row with ssid as its first column and vlan as its second.
	 */
	private static Row ssid(String name, int vlan) {
		Row row = new Row("SSIDTable");
		row.set("ssid", name);
		row.set("vlan", Integer.valueOf(vlan));
		return row;
	}

	@Test
	public void findsRowsByTheFirstColumnOfTheProbe() {
		DataObject dobj = new DataObject();
		dobj.add(ssid("guest", 10));
		dobj.add(ssid("staff", 20));
		dobj.add(ssid("guest", 30));
		Row probe = new Row("SSIDTable");
		probe.set("ssid", "guest");
		probe.set("vlan", Integer.valueOf(99));
		// The probe's vlan 99 matches no row, yet both guest rows come back, so only the first
		// column is compared; they keep insertion order, so vlan 30 is second.
		List rows = dobj.getRows("SSIDTable", probe);
		assertEquals(2, rows.size());
		assertEquals(Integer.valueOf(30), ((Row) rows.get(1)).get("vlan"));
		// The probe is looked up by table name, so a table with no rows gives null.
		assertNull(dobj.getRow("RadioTable", probe));
	}

	@Test
	public void matchesOnEverySetColumnNullsAreWildcards() {
		DataObject dobj = new DataObject();
		dobj.add(ssid("guest", 10));
		dobj.add(ssid("staff", 10));
		Row probe = new Row("SSIDTable");
		// A null ssid matches any name, so both rows with vlan 10 match.
		probe.set("ssid", null);
		probe.set("vlan", Integer.valueOf(10));
		assertEquals(2, dobj.getMatchedRows(dobj.getRows("SSIDTable"), probe).size());
		probe.set("ssid", "staff");
		assertEquals(1, dobj.getMatchedRows(dobj.getRows("SSIDTable"), probe).size());
	}

	@Test
	public void cloneCopiesRowsAndMergeSharesThem() throws Exception {
		DataObject dobj = new DataObject();
		Row row = ssid("guest", 10);
		dobj.add(row);
		DataObject copy = (DataObject) dobj.clone();
		assertNotSame(row, copy.getFirstRow("SSIDTable"));
		copy.getFirstRow("SSIDTable").set("vlan", Integer.valueOf(11));
		// The change made to the clone's row leaves the original at 10.
		assertEquals(Integer.valueOf(10), row.get("vlan"));

		DataObject merged = new DataObject();
		merged.merge(dobj);
		// After merge the same Row instance is in the new DataObject.
		assertSame(row, merged.getLastRow("SSIDTable"));
	}

	@Test
	public void aTableRegisteredEmptyIsNamedOnceWhenRowsArrive() throws Exception {
		DataObject dobj = new DataObject();
		dobj.addRows("SSIDTable", new ArrayList());
		dobj.addRow(ssid("guest", 10));
		// Registering SSIDTable empty and then adding a row still names the table once, and the
		// clone carries the row.
		assertEquals(1, dobj.getTableNames().size());
		assertEquals(1, ((DataObject) dobj.clone()).getRows("SSIDTable").size());
	}
}
