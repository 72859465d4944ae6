/*
 * Seeds device type 9951 as an older installation had it, with category and vendor link rows that
 * hold no IDs and five graphs numbered 9951 to 9955, of which SysUpTime is already linked at 600.
 * It runs the patch step once and checks, by join, the category and vendor, the graph links with
 * their intervals, the snapshot dials and the OID columns. cleanUp serves both as the @After hook
 * and as the first step of the test.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The Kemp LoadMaster device type goes under the load balancers and its vendor, gets its five graphs (an already linked
 * one only once), the snapshot dials and the OID columns of its two table graphs.
 */
public class KempDTChangesTest {

	/**
	 * The array order sets the graph IDs: entry i gets 9951 + i, so the two connection graphs are
	 * 9951 and 9952, CPU is 9953, SysUpTime 9954 and memory 9955. The dial and OID assertions rely
	 * on this numbering.
	 */
	private static final String[] GRAPHS = { "KemprSActiveConns", "KempvSActiveConns", "KempUCD5MinAvgCPUUtilization", "SysUpTime", "KempUCDMemoryUtilization" };

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM DevicePackageToGraph WHERE DEVICETYPEID = 9951", "DELETE FROM SNAPSHOTDIALGRAPHS WHERE DEVICETYPEID = 9951",
				"DELETE FROM GRAPHDETAILS WHERE GRAPHID BETWEEN 9951 AND 9955", "DELETE FROM DevicePackage WHERE DEVICETYPEID = 9951",
				"DELETE FROM CategoryDefinition WHERE CATEGORYID = 9951", "DELETE FROM VendorDetails WHERE VENDORID = 9951");
	}

	@Test
	public void filesTheDeviceType() throws Exception {
		// Clears anything left under these IDs by a run that stopped before its @After hook.
		cleanUp();
		// the type as an older installation has it: without the category and vendor that the schema now ships with it
		sql("DELETE FROM DevicePackage WHERE DEVICETYPE = 'Kemp LoadMaster'", "INSERT INTO DevicePackage (DEVICETYPEID, DEVICETYPE) VALUES (9951, 'Kemp LoadMaster')",
				"INSERT INTO CategoryDefinition (CATEGORYID, CATEGORYNAME) VALUES (9951, 'LoadBalancer') ON CONFLICT DO NOTHING",
				"INSERT INTO VendorDetails (VENDORID, NAME) VALUES (9951, 'Kemp Technologies') ON CONFLICT DO NOTHING",
				"INSERT INTO DevicePackageToCategory (DEVICETYPEID) VALUES (9951)", "INSERT INTO DevicePackageToVendor (DEVICETYPEID) VALUES (9951)");
		for (int i = 0; i < GRAPHS.length; i++) {
			// Graph IDs are built as 9951 + i to match the numbering that the GRAPHS array
			// defines.
			sql("INSERT INTO GRAPHDETAILS (GRAPHID, GRAPHNAME) VALUES (" + (9951 + i) + ", '" + GRAPHS[i] + "')");
		}
		// Pre-links SysUpTime (9954) at 600, so the result shows that link once with 600 kept,
		// while the four new links get 300.
		sql("INSERT INTO DevicePackageToGraph (DEVICETYPEID, GRAPHID, DTINTERVAL) VALUES (9951, 9954, 600)");

		new KempDTChanges().executeUpdate(new Hashtable());
		// The link rows were inserted without IDs, so this join yields a row only once the step
		// has filled in both the category and the vendor.
		assertEquals(List.of("LoadBalancer|Kemp Technologies"), rows("SELECT c.CATEGORYNAME, v.NAME FROM DevicePackageToCategory dc JOIN CategoryDefinition c ON c.CATEGORYID = dc.CATEGORYID,"
				+ " DevicePackageToVendor dv JOIN VendorDetails v ON v.VENDORID = dv.VENDORID WHERE dc.DEVICETYPEID = 9951 AND dv.DEVICETYPEID = 9951"));
		// COLLATE "C" compares by byte value, so uppercase letters sort before lowercase ones:
		// "KempUCD..." comes before "KemprS..." and "KempvS...".
		assertEquals(List.of("KempUCD5MinAvgCPUUtilization|300", "KempUCDMemoryUtilization|300", "KemprSActiveConns|300", "KempvSActiveConns|300", "SysUpTime|600"),
				rows("SELECT g.GRAPHNAME, d.DTINTERVAL FROM DevicePackageToGraph d JOIN GRAPHDETAILS g ON g.GRAPHID = d.GRAPHID WHERE d.DEVICETYPEID = 9951 ORDER BY g.GRAPHNAME COLLATE \"C\""));
		// Dials exist only for the two connection graphs, shown as numbers in connection(s), and
		// for CPU, shown as a meter in %.
		assertEquals(List.of("9951|number|connection(s)", "9952|number|connection(s)", "9953|meter|%"),
				rows("SELECT GRAPHID, DIALTYPE, UNIT FROM SNAPSHOTDIALGRAPHS WHERE DEVICETYPEID = 9951 ORDER BY GRAPHID"));
		// Only the two table graphs, 9951 and 9952, get index and display columns.
		assertEquals(List.of("9951|.1.3.6.1.4.1.12196.13.2.1.5|.1.3.6.1.4.1.12196.13.2.1.2", "9952|.1.3.6.1.4.1.12196.13.1.1.1|.1.3.6.1.4.1.12196.13.1.1.13"),
				rows("SELECT GRAPHID, INDEXCOLUMN, DISPLAYCOLUMN FROM GRAPHOIDCOLUMNINFO WHERE GRAPHID BETWEEN 9951 AND 9955 ORDER BY GRAPHID"));
	}
}
