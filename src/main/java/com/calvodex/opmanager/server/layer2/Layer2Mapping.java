package com.calvodex.opmanager.server.layer2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Makes the map of one layer-2 run out of what its pollers stored: the links the devices reported
 * (CDP and LLDP neighbours, the one end host a bridge port learned, by its address in the ARP
 * caches, and the next hops of indirect routes between polled routers), then a tree over them from
 * the seed device (a seed map) or from the best connected devices (range, group and inventory
 * maps). The links go to LAYER2LINKPROPS (MAPID, SOURCE, DESTINATION, IFNAME), the tree to
 * LAYER2MAPPING (MAPID, DEVICEADDRESS, PARENTADDRESS, IFNAME, LEVEL).
 */
public class Layer2Mapping {

	/** True when the run found at least one link. */
	public boolean mappingExist = false;

	private final long mapId;
	// The deepest discovery level whose rows are mapped; -1 maps every level.
	private final int level;

	public Layer2Mapping(long mapId, int level) {
		this.mapId = mapId;
		this.level = level;
	}

	/** The map of a seed-device run: the tree grows from the seed device. */
	public void startLayer2Mapping(long mapId) {
		try {
			String seed = Layer2DBHandler.getInstance().getSeedDevice(mapId);
			buildMapping(mapId, seed);
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "Layer2Mapping: startLayer2Mapping: MapId " + mapId, ex);//No I18N
		}
	}

	/** The map of a range, group or inventory run: the tree grows from the best connected devices. */
	public void startLayer2MappingWithRange(long mapId) {
		try {
			buildMapping(mapId, null);
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "Layer2Mapping: startLayer2MappingWithRange: MapId " + mapId, ex);//No I18N
		}
	}

	private void buildMapping(long mapId, String seed) throws Exception {
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			Map<String, Map<String, String>> links = collectLinks(conn, mapId);
			mappingExist = !links.isEmpty();
			Map<String, String[]> tree = buildTree(links, seed);
			conn.setAutoCommit(false);
			try {
				for (String table : new String[] { "LAYER2LINKPROPS", Layer2Constants.LAYER2MAPPING }) {//No I18N
					try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + table + " WHERE MAPID = ?")) {//No I18N
						ps.setLong(1, mapId);
						ps.executeUpdate();
					}
				}
				try (PreparedStatement ps = conn.prepareStatement("INSERT INTO LAYER2LINKPROPS (MAPID, SOURCE, DESTINATION, IFNAME) VALUES (?, ?, ?, ?) ON CONFLICT DO NOTHING")) {//No I18N
					Set<String> written = new HashSet<String>();
					for (Map.Entry<String, Map<String, String>> source : links.entrySet()) {
						for (Map.Entry<String, String> dest : source.getValue().entrySet()) {
							// A link both ends reported is kept once, as the first end gave it.
							if (!written.add(source.getKey() + "\n" + dest.getKey()) || written.contains(dest.getKey() + "\n" + source.getKey())) {
								continue;
							}
							ps.setLong(1, mapId);
							ps.setString(2, source.getKey());
							ps.setString(3, dest.getKey());
							ps.setString(4, dest.getValue());
							ps.executeUpdate();
						}
					}
				}
				try (PreparedStatement ps = conn.prepareStatement("INSERT INTO LAYER2MAPPING (MAPID, DEVICEADDRESS, PARENTADDRESS, IFNAME, LEVEL) VALUES (?, ?, ?, ?, ?)")) {//No I18N
					for (Map.Entry<String, String[]> node : tree.entrySet()) {
						ps.setLong(1, mapId);
						ps.setString(2, node.getKey());
						ps.setString(3, node.getValue()[0]);
						ps.setString(4, node.getValue()[1]);
						ps.setInt(5, Integer.parseInt(node.getValue()[2]));
						ps.executeUpdate();
					}
				}
				conn.commit();
			} catch (Exception ex) {
				conn.rollback();
				throw ex;
			}
		}
		OpManagerLogger.printLog(1, "Layer2Mapping: MapId " + mapId + " mapping exists :: " + mappingExist);//No I18N
	}

	/** Source address to (destination address to the source's interface name). */
	Map<String, Map<String, String>> collectLinks(Connection conn, long mapId) throws Exception {
		Map<String, Map<String, String>> links = new LinkedHashMap<String, Map<String, String>>();
		String levelClause = level > 0 ? " AND LEVEL <= ?" : "";//No I18N
		for (String table : new String[] { Layer2Constants.CDPCACHE, Layer2Constants.LLDPCACHE }) {
			try (PreparedStatement ps = conn.prepareStatement("SELECT DEVICEADDRESS, ENDNODEADDRESS, IFNAME FROM " + table + " WHERE MAPID = ?" + levelClause + " ORDER BY LEVEL, DEVICEADDRESS")) {//No I18N
				bind(ps, mapId);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						addLink(links, rs.getString(1), rs.getString(2), rs.getString(3));
					}
				}
			}
		}
		// MAC to address from every ARP cache of the run.
		Map<String, String> macToIp = new HashMap<String, String>();
		for (String table : new String[] { Layer2Constants.ROUTERARPCACHE, Layer2Constants.SWITCHARPCACHE }) {
			try (PreparedStatement ps = conn.prepareStatement("SELECT ENDPHYSADDRESS, ENDNETADDRESS FROM " + table + " WHERE MAPID = ?")) {//No I18N
				ps.setLong(1, mapId);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						String mac = normalizeMac(rs.getString(1));
						if (mac != null && rs.getString(2) != null) {
							macToIp.put(mac, rs.getString(2));
						}
					}
				}
			}
		}
		// A bridge port that learned one address only leads straight to that end node; ports that
		// learned many are uplinks towards other bridges.
		Map<String, List<String[]>> portEntries = new LinkedHashMap<String, List<String[]>>();
		try (PreparedStatement ps = conn.prepareStatement("SELECT DEVICEADDRESS, DEVICEPORT, IFNAME, ENDPHYSADDRESS FROM DTPFDBTABLE WHERE MAPID = ?" + levelClause + " AND (PORTSTATUS IS NULL OR PORTSTATUS = '3') ORDER BY DEVICEADDRESS, DEVICEPORT")) {//No I18N
			bind(ps, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String key = rs.getString(1) + "\n" + rs.getString(2);//No I18N
					List<String[]> entries = portEntries.get(key);
					if (entries == null) {
						portEntries.put(key, entries = new ArrayList<String[]>());
					}
					entries.add(new String[] { rs.getString(1), rs.getString(3), normalizeMac(rs.getString(4)) });
				}
			}
		}
		for (List<String[]> entries : portEntries.values()) {
			if (entries.size() != 1) {
				continue;
			}
			String[] entry = entries.get(0);
			String ip = entry[2] == null ? null : macToIp.get(entry[2]);
			if (ip != null && !ip.equals(entry[0])) {
				addLink(links, entry[0], ip, entry[1]);
			}
		}
		// Indirect routes whose next hop is another router the run polled.
		try (PreparedStatement ps = conn.prepareStatement("SELECT r.DEVICEADDRESS, r.ROUTENEXTHOP, r.IFNAME FROM LAYER2ROUTINGTABLE r WHERE r.MAPID = ?" + levelClause.replace("LEVEL", "r.LEVEL") + " AND r.ROUTETYPE = 4 AND r.ROUTENEXTHOP IN (SELECT DEVICEADDRESS FROM LAYER2DEVICEPROPS WHERE MAPID = r.MAPID)")) {//No I18N
			bind(ps, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					addLink(links, rs.getString(1), rs.getString(2), rs.getString(3));
				}
			}
		}
		return links;
	}

	private void bind(PreparedStatement ps, long mapId) throws Exception {
		ps.setLong(1, mapId);
		if (level > 0) {
			ps.setInt(2, level);
		}
	}

	private static void addLink(Map<String, Map<String, String>> links, String source, String dest, String ifName) {
		if (source == null || dest == null || source.equals(dest) || dest.isEmpty() || "null".equals(dest)) {//No I18N
			return;
		}
		Map<String, String> dests = links.get(source);
		if (dests == null) {
			links.put(source, dests = new LinkedHashMap<String, String>());
		}
		if (!dests.containsKey(dest)) {
			dests.put(dest, ifName);
		}
	}

	/**
	 * Device to {parent, interface of the parent, depth}: breadth first over the links seen both
	 * ways, from the seed, then from the best connected device not reached yet, until every
	 * device is placed; a root has no parent.
	 */
	static Map<String, String[]> buildTree(Map<String, Map<String, String>> links, String seed) {
		Map<String, Map<String, String>> adjacent = new LinkedHashMap<String, Map<String, String>>();
		for (Map.Entry<String, Map<String, String>> source : links.entrySet()) {
			for (Map.Entry<String, String> dest : source.getValue().entrySet()) {
				edge(adjacent, source.getKey(), dest.getKey(), dest.getValue());
				edge(adjacent, dest.getKey(), source.getKey(), null);
			}
		}
		Map<String, String[]> tree = new LinkedHashMap<String, String[]>();
		while (tree.size() < adjacent.size()) {
			String root = seed != null && adjacent.containsKey(seed) && !tree.containsKey(seed) ? seed : null;
			if (root == null) {
				int best = -1;
				for (Map.Entry<String, Map<String, String>> node : adjacent.entrySet()) {
					if (!tree.containsKey(node.getKey()) && node.getValue().size() > best) {
						best = node.getValue().size();
						root = node.getKey();
					}
				}
			}
			tree.put(root, new String[] { null, null, "1" });//No I18N
			Deque<String> queue = new ArrayDeque<String>();
			queue.add(root);
			while (!queue.isEmpty()) {
				String node = queue.poll();
				int depth = Integer.parseInt(tree.get(node)[2]);
				for (Map.Entry<String, String> next : adjacent.get(node).entrySet()) {
					if (!tree.containsKey(next.getKey())) {
						tree.put(next.getKey(), new String[] { node, next.getValue(), String.valueOf(depth + 1) });
						queue.add(next.getKey());
					}
				}
			}
		}
		return tree;
	}

	private static void edge(Map<String, Map<String, String>> adjacent, String from, String to, String ifName) {
		Map<String, String> next = adjacent.get(from);
		if (next == null) {
			adjacent.put(from, next = new LinkedHashMap<String, String>());
		}
		if (!next.containsKey(to) || next.get(to) == null) {
			next.put(to, ifName);
		}
	}

	/** A MAC in any notation as 12 lower-case hex digits; null when it is none. */
	static String normalizeMac(String mac) {
		if (mac == null) {
			return null;
		}
		String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toLowerCase();//No I18N
		return hex.length() == 12 ? hex : null;
	}
}
