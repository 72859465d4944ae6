package com.calvodex.opmanager.virtual.vcache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;

/**
 * The identities of the virtual devices by their managed object id, read from the stored inventory
 * on first use and kept: VMware VMs and hosts (VwENTITYMOMAPPING to VwVMProps UUID, INSTANCE_UUID
 * or VwHOSTPROPS UUID), Hyper-V
 * VMs (HyperVEntityMOMap to HyperVVMProps UUID) and Xen VMs and servers (XenEntityMOMap to
 * XenVMProps or XenServerProps UUID). A device that is not in the inventory gives null.
 */
public class VirtualDeviceCacheHandler {
	private static final VirtualDeviceCacheHandler INSTANCE = new VirtualDeviceCacheHandler();
	private static final Logger LOGGER = Logger.getLogger("Virtual");//No I18N

	private final Map<Long, VMwareDeviceCache> vmware = new ConcurrentHashMap<Long, VMwareDeviceCache>();
	private final Map<Long, HyperVDeviceCache> hyperV = new ConcurrentHashMap<Long, HyperVDeviceCache>();
	private final Map<Long, XenDeviceCache> xen = new ConcurrentHashMap<Long, XenDeviceCache>();

	public static VirtualDeviceCacheHandler getInstance() {
		return INSTANCE;
	}

	public VMwareDeviceCache getVMwareDevice(long moid) {
		VMwareDeviceCache cache = vmware.get(moid);
		if (cache == null) {
			String[] row = read("SELECT COALESCE(v.UUID, h.UUID), v.INSTANCE_UUID FROM VwENTITYMOMAPPING em LEFT JOIN VwVMProps v ON em.ENTITY_TYPE = 'VirtualMachine' AND v.VM_ID = em.ENTITY_ID "//No I18N
					+ "LEFT JOIN VwHOSTPROPS h ON em.ENTITY_TYPE = 'HostSystem' AND h.VHOST_ID = em.ENTITY_ID WHERE em.MOID = ?", moid, 2);//No I18N
			if (row != null) {
				cache = new VMwareDeviceCache(row[0], row[1]);
				vmware.put(moid, cache);
			}
		}
		return cache;
	}

	public HyperVDeviceCache getHyperVDevice(long moid) {
		HyperVDeviceCache cache = hyperV.get(moid);
		if (cache == null) {
			String[] row = read("SELECT v.UUID FROM HyperVEntityMOMap em JOIN HyperVVMProps v ON v.VMID = em.ENTITYID WHERE em.ENTITYTYPE = 'VM' AND em.MOID = ?", moid, 1);//No I18N
			if (row != null) {
				cache = new HyperVDeviceCache(row[0]);
				hyperV.put(moid, cache);
			}
		}
		return cache;
	}

	public XenDeviceCache getXenDevice(long moid) {
		XenDeviceCache cache = xen.get(moid);
		if (cache == null) {
			String[] row = read("SELECT COALESCE(v.UUID, s.UUID) FROM XenEntityMOMap em LEFT JOIN XenVMProps v ON em.ENTITYTYPE = 'VM' AND v.VMID = em.ENTITYID "//No I18N
					+ "LEFT JOIN XenServerProps s ON em.ENTITYTYPE = 'Server' AND s.SERVERID = em.ENTITYID WHERE em.MOID = ?", moid, 1);//No I18N
			if (row != null) {
				cache = new XenDeviceCache(row[0]);
				xen.put(moid, cache);
			}
		}
		return cache;
	}

	private String[] read(String sql, long moid, int columns) {
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setLong(1, moid);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				String[] row = new String[columns];
				for (int i = 0; i < columns; i++) {
					row[i] = rs.getString(i + 1);
				}
				return row;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the virtual device " + moid, e);//No I18N
			return null;
		}
	}
}
