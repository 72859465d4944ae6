package com.adventnet.me.opmanager.service.tpiservice.rdb.processor;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ElementCategory;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMApplication;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMElementType;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMModule;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMRelationshipType;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMElement;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBHandler;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A module's relationships go into the relationship tables; a relationship the module no longer
 * reports loses its module mapping and is deleted when no other module reports it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ITOMRelationshipProcessorTest {

	/**
	 * Flattens each result row into one string of its columns joined by '|', in column order, so a
	 * query result compares with a list of literals; a SQL NULL comes out as the text "null",
	 * since StringBuilder appends a null String that way.
	 */
	private static List<String> rows(Statement st, String query) throws Exception {
		List<String> l = new ArrayList<>();
		try (ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				l.add(sb.toString());
			}
		}
		return l;
	}

	/**
	 * Both ends are DEVICE elements of application OPM, the parent in category Switch and the
	 * child in Server, with the same "-5" and "Gi0/1" arguments on every call, so only the names
	 * and the type differ between relationships.
	 */
	private static ITOMRelationship rel(String parent, String child, ITOMRelationshipType type) {
		return new ITOMRelationship(new ITOMElement(parent, ITOMElementType.DEVICE, "", "-5", ElementCategory.Switch, ITOMApplication.OPM),
				new ITOMElement(child, ITOMElementType.DEVICE, "", "-5", ElementCategory.Server, ITOMApplication.OPM), type, "Gi0/1");
	}

	@Test
	public void syncsTheRelationshipsOfAModule() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The tables are emptied from the mapping rows down to the element rows, so each table
			// is cleared before the tables its rows name by ID.
			for (String t : new String[] { "ITOM_RELATIONSHIP_MODULEMAPPING", "ITOM_RELATIONSHIPS", "ITOM_ELEMENT_DETAILS", "ITOM_ELEMENTS" }) {
				st.execute("DELETE FROM " + t);
			}
			RDBService service = new RDBService(null); // loads the lookup tables and the caches
			// Run before any relationship is processed and again after layer 2's empty report,
			// before the tables are read a second time.
			service.startRelationshipDataScheduler(false);
			// Each processRelationships call below is keyed by one of these IDs, read from the
			// data store the service filled.
			long layer2 = RDBDataStore.getInstance().getModuleId(ITOMModule.ITOM_OPM_LAYER2);
			long uplink = RDBDataStore.getInstance().getModuleId(ITOMModule.ITOM_OPM_UPLINK);

			// Layer 2 reports two ConnectedTo pairs; the uplink module then reports only sw1 to
			// srv1, as DependsOn.
			List<ITOMRelationship> reported = new ArrayList<>(List.of(rel("sw1", "srv1", ITOMRelationshipType.ConnectedTo), rel("sw1", "srv2", ITOMRelationshipType.ConnectedTo)));
			ITOMRelationshipProcessor.processRelationships(layer2, reported, service);
			ITOMRelationshipProcessor.processRelationships(uplink, List.of(rel("sw1", "srv1", ITOMRelationshipType.DependsOn)), service);
			// Each relationship is grouped with the number of modules mapped to it; the LEFT JOIN
			// keeps a relationship with no mapping, which would show a count of 0, and ORDER BY 2
			// sorts by child name so srv1 comes before srv2.
			String query = "SELECT p.ELEMENT_NAME, ch.ELEMENT_NAME, t.TYPE_NAME, r.CONNECTED_VIA, count(m.MODULE_ID) FROM ITOM_RELATIONSHIPS r"
					+ " JOIN ITOM_ELEMENTS p ON p.ELEMENT_ID = r.PARENT_ELEMENT_ID JOIN ITOM_ELEMENTS ch ON ch.ELEMENT_ID = r.CHILD_ELEMENT_ID"
					+ " JOIN RELATIONSHIP_TYPE t ON t.RELATIONSHIP_TYPE_ID = r.RELATIONSHIP_TYPE_ID"
					+ " LEFT JOIN ITOM_RELATIONSHIP_MODULEMAPPING m ON m.RELATIONSHIP_ID = r.RELATIONSHIP_ID GROUP BY 1, 2, 3, 4 ORDER BY 2";
			// the same pair reported by a second module is one relationship mapped to both
			assertEquals(List.of("sw1|srv1|DependsOn|Gi0/1|2", "sw1|srv2|ConnectedTo|Gi0/1|1"), rows(st, query));
			// Three detail rows for sw1, srv1 and srv2: each element is counted once, though sw1
			// appears in every relationship and srv1 is reported by both modules.
			assertEquals(List.of("3"), rows(st, "SELECT count(*) FROM ITOM_ELEMENT_DETAILS"));

			// layer 2 no longer reports either pair: srv1 stays through the uplink module, srv2 goes
			ITOMRelationshipProcessor.processRelationships(layer2, new ArrayList<>(), service);
			service.startRelationshipDataScheduler(false);
			// srv1's module count falls from 2 to 1, the uplink mapping, and its type stays the
			// DependsOn the uplink module reported.
			assertEquals(List.of("sw1|srv1|DependsOn|Gi0/1|1"), rows(st, query));
			// The service's in-memory map from relationship to ID agrees with the table: one entry
			// left.
			assertEquals(1, service.getRelationshipVsRelID().size());
		}
	}

	/**
	 * A device's uplink (it depends on another device) becomes a relationship of the uplink module: both are elements
	 * identified by their MAC address, as the shipped identifier of their categories says.
	 */
	@Test
	public void uplinkOfADeviceIsARelationship() throws Exception {
		// The NMS service is created and started before any topology call, and stopped and
		// destroyed in the finally block.
		NmsService nms = new NmsService();
		nms.create(null);
		nms.start();
		// Sets NmsUtil.relapi only when it is still null, so one set earlier is kept.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		try {
			// rdb-sw names rdb-srv as the device it depends on; rdb-srv depends on nothing. The
			// expected row makes the server the parent and the switch the child, typed
			// ConnectedTo.
			device(topo, "rdb-srv", "Server", "00:11:22:33:44:55", null);
			device(topo, "rdb-sw", "Switch", "00:11:22:33:44:66", "rdb-srv");
			RDBService service = new RDBService(null);
			// the lookup tables, as the service loads them when it is made
			RDBDataStore.getInstance().initialize(service);
			RDBHandler.getInstance().setService(service);

			List<String> uplinks = new ArrayList<>();
			for (ITOMRelationship r : RDBHandler.getInstance().getAllOPMUplinkData()) {
				uplinks.add(r.getParentElement().getResourceID() + ">" + r.getChildElement().getResourceID() + "|" + r.getRelationshipType());
			}
			// Elements are compared by resource ID, which here is each device's topology MoID.
			assertEquals(List.of(topo.getByName("rdb-srv").getMoID() + ">" + topo.getByName("rdb-sw").getMoID() + "|ConnectedTo"), uplinks);
		} finally {
			// The switch is deleted before the server it depends on, and each only if it still
			// exists.
			for (String name : new String[] {"rdb-sw", "rdb-srv"}) {
				if (topo.getByName(name) != null) {
					topo.deleteObject(topo.getByName(name), false, true);
				}
			}
			nms.stop();
			nms.destroy();
		}
	}

	private static void device(TopoAPI topo, String name, String category, String mac, String dependsOn) throws Exception {
		if (topo.getByName(name) != null) {
			topo.deleteObject(topo.getByName(name), false, true);
		}
		OpManagerObject d = new OpManagerObject();
		d.setName(name);
		d.setIpAddress("127.0.0.2");
		d.setCategory(category);
		d.setMacAddress(mac);
		d.setDependent(dependsOn);
		d.setManaged(true);
		topo.addObject(d);
	}
}
