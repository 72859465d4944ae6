package com.calvodex.opmanager.server.layer2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * The two-tier radio maps of a MiMOMax build: base radios (BRU-P) are managed devices, and the
 * remote radios (RRU-T) they reach are known only from the base radios' LLDP neighbours
 * (LLDPCACHE). Places each remote radio under the base radio that reports it.
 */
public class LLDPDiscoveryUtil {

	private final int lldpDelay;
	private final boolean isUpdate;
	private final long mapId;

	public LLDPDiscoveryUtil(int lldpDelay, boolean isUpdate, long mapId) {
		this.lldpDelay = lldpDelay;
		this.isUpdate = isUpdate;
		this.mapId = mapId;
	}

	/** The addresses of the set that belong to managed devices; the others are dropped. */
	public Set removeNonAddedDevices(Set devices) {
		Set<String> added = new HashSet<String>();
		if (devices == null || devices.isEmpty()) {
			return added;
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM TopoObject WHERE IPADDRESS = ?")) {//No I18N
			for (Object device : devices) {
				if (device == null) {
					continue;
				}
				ps.setString(1, device.toString());
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						added.add(device.toString());
					}
				}
			}
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "LLDPDiscoveryUtil: removeNonAddedDevices: MapId " + mapId, ex);//No I18N
		}
		return added;
	}

	/**
	 * The managed base radios that report the remote radio as an LLDP neighbour, each with every
	 * neighbour address it reports.
	 */
	public Map<ManagedObject, Set<String>> getBRUPMO(String rrutDevice) {
		Map<ManagedObject, Set<String>> moMap = new LinkedHashMap<ManagedObject, Set<String>>();
		Map<String, Set<String>> byReporter = new HashMap<String, Set<String>>();
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT l.DEVICEADDRESS, l.ENDNODEADDRESS, t.NAME FROM LLDPCACHE l INNER JOIN TopoObject t ON t.IPADDRESS = l.DEVICEADDRESS WHERE l.MAPID = ? AND l.DEVICEADDRESS IN (SELECT DEVICEADDRESS FROM LLDPCACHE WHERE MAPID = ? AND ENDNODEADDRESS = ?)")) {//No I18N
			ps.setLong(1, mapId);
			ps.setLong(2, mapId);
			ps.setString(3, rrutDevice);
			Map<String, String> names = new HashMap<String, String>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Set<String> addresses = byReporter.get(rs.getString(1));
					if (addresses == null) {
						byReporter.put(rs.getString(1), addresses = new HashSet<String>());
					}
					addresses.add(rs.getString(2));
					names.put(rs.getString(1), rs.getString(3));
				}
			}
			TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
			for (Map.Entry<String, Set<String>> reporter : byReporter.entrySet()) {
				ManagedObject mo = topoAPI.getByName(names.get(reporter.getKey()));
				if (mo != null) {
					moMap.put(mo, reporter.getValue());
				}
			}
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "LLDPDiscoveryUtil: getBRUPMO: " + rrutDevice, ex);//No I18N
		}
		return moMap;
	}

	/**
	 * Places the remote radio under the base radio in the map (LAYER2MAPPING) and keeps the
	 * base radio's links to the addresses it reports (LAYER2LINKPROPS).
	 */
	public void updateLLDPMap(ManagedObject mo, String rrutDevice, String brupDevice, Set<String> addressList) {
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			conn.setAutoCommit(false);
			try {
				try (PreparedStatement del = conn.prepareStatement("DELETE FROM LAYER2MAPPING WHERE MAPID = ? AND DEVICEADDRESS = ?");//No I18N
						PreparedStatement ins = conn.prepareStatement("INSERT INTO LAYER2MAPPING (MAPID, DEVICEADDRESS, PARENTADDRESS, LEVEL) VALUES (?, ?, ?, 2)")) {//No I18N
					del.setLong(1, mapId);
					del.setString(2, rrutDevice);
					del.executeUpdate();
					ins.setLong(1, mapId);
					ins.setString(2, rrutDevice);
					ins.setString(3, brupDevice);
					ins.executeUpdate();
				}
				try (PreparedStatement ps = conn.prepareStatement("INSERT INTO LAYER2LINKPROPS (MAPID, SOURCE, DESTINATION) VALUES (?, ?, ?) ON CONFLICT DO NOTHING")) {//No I18N
					Set<String> targets = new HashSet<String>(addressList == null ? new HashSet<String>() : addressList);
					targets.add(rrutDevice);
					for (String address : targets) {
						if (address == null || address.equals(brupDevice)) {
							continue;
						}
						ps.setLong(1, mapId);
						ps.setString(2, brupDevice);
						ps.setString(3, address);
						ps.executeUpdate();
					}
				}
				conn.commit();
			} catch (Exception ex) {
				conn.rollback();
				throw ex;
			}
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "LLDPDiscoveryUtil: updateLLDPMap: " + rrutDevice + " under " + brupDevice, ex);//No I18N
		}
	}

	/** Waits the LLDP delay (seconds) of the layer-2 settings, so the radios' LLDP tables can settle before an update run goes on. */
	public void delay() {
		if (lldpDelay <= 0 || !isUpdate) {
			return;
		}
		try {
			Thread.sleep(lldpDelay * 1000L);
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
	}
}
