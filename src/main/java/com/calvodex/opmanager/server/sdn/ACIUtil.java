package com.calvodex.opmanager.server.sdn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.persistence.DataObject;

/**
 * Helpers for devices of a Cisco ACI fabric (see ACIDBHandler for the stored inventory). Fabric
 * nodes are reached through their out-of-band management address rather than the in-band one.
 */
public class ACIUtil {
	private static final ACIUtil INSTANCE = new ACIUtil();
	private static final Logger LOGGER = Logger.getLogger("SDN");//No I18N

	public static ACIUtil getInstance() {
		return INSTANCE;
	}

	/** Whether a device type is one of the ACI device templates (controllers and fabric switches). */
	public boolean isSDNDT(String type) {
		return type != null && (type.startsWith("Cisco APIC") || type.startsWith("Cisco ACI"));//No I18N
	}

	/** Whether the device is a node of an ACI fabric. */
	public boolean isACIObject(OpManagerObject obj) {
		if (obj == null || !isSDNDT(obj.getType())) {
			return false;
		}
		return queryString("SELECT mo.NAME FROM ACIFabricNode f JOIN ManagedObject mo ON mo.MOID = f.MOID WHERE mo.NAME = ?", obj.getName()) != null;//No I18N
	}

	/** The out-of-band management address of a fabric node; the device's own address when it has none. */
	public String getOOBIpAddress(String moName) {
		return queryString("SELECT COALESCE(f.OOBIPADDRESS, t.IPADDRESS) FROM TopoObject t JOIN ManagedObject mo ON mo.NAME = t.NAME LEFT JOIN ACIFabricNode f ON f.MOID = mo.MOID WHERE t.NAME = ?", moName);//No I18N
	}

	/** The name of the controller device of the fabric a node belongs to, null when it is no fabric node. */
	public String getParentACI(TopoObject node) {
		return queryString("SELECT amo.NAME FROM ACIFabricNode f JOIN ManagedObject mo ON mo.MOID = f.MOID JOIN ManagedObject amo ON amo.MOID = f.ACIID WHERE mo.NAME = ?", node.getName());//No I18N
	}

	/** Number of controllers (apic), fabric nodes (fabric), tenants (tenant) or endpoint groups (epg) in an inventory DataObject. */
	public int getACIEntityCount(DataObject aciDO, String entity) {
		String table;
		switch (entity) {
			case "apic": table = "ACIApic"; break;//No I18N
			case "fabric": table = "ACIFabricNode"; break;//No I18N
			case "tenant": table = "ACITenants"; break;//No I18N
			case "epg": table = "ACIEPG"; break;//No I18N
			default: return 0;
		}
		return (aciDO == null) ? 0 : aciDO.size(table);
	}

	private String queryString(String sql, String param) {
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, param);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "ACI lookup failed for " + param, e);//No I18N
			return null;
		}
	}
}
