package com.calvodex.opmanager.server.vlan.discovery;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.calvodex.opmanager.server.vlan.db.VlanObjectPersistence;

/**
 * Finds the VLANs of SNMP devices as they are discovered: each device handed in is walked, one at a
 * time in the background, for the VLAN names of the Q-BRIDGE-MIB (dot1qVlanStaticName) and, when that
 * is empty, of the Cisco VTP MIB (vtpVlanName); the VLANs found replace the stored ones of the device.
 * SNMP v1/v2c devices only; a v3 device is skipped (its user settings are not on the object).
 */
public class VlanDiscoveryServer {
	private static final VlanDiscoveryServer INSTANCE = new VlanDiscoveryServer();
	private static final Logger LOGGER = Logger.getLogger("VlanDiscovery");//No I18N

	/** dot1qVlanStaticName, indexed by the VLAN id. */
	static final String DOT1Q_VLAN_NAME = ".1.3.6.1.2.1.17.7.1.4.3.1.1";//No I18N
	/** vtpVlanName, indexed by management domain and VLAN id. */
	static final String VTP_VLAN_NAME = ".1.3.6.1.4.1.9.9.46.1.3.1.1.4";//No I18N

	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "VlanDiscovery");//No I18N
		t.setDaemon(true);
		return t;
	});

	public static VlanDiscoveryServer getInstance() {
		return INSTANCE;
	}

	/** Queues a discovered device for VLAN discovery; devices without SNMP are ignored. */
	public void addToAutoVlanDiscovery(OpManagerObject device) {
		if (device == null || !device.getIsSNMP()) {
			return;
		}
		worker.submit(() -> discoverVlans(device));
	}

	void discoverVlans(OpManagerObject device) {
		if ("v3".equalsIgnoreCase(device.getVersion())) {//No I18N
			LOGGER.log(Level.FINE, "VLAN discovery skipped for SNMPv3 device " + device.getName());//No I18N
			return;
		}
		SnmpTarget target = new SnmpTarget();
		try {
			target.setTargetHost(device.getIpAddress());
			target.setTargetPort(device.getSnmpport());
			target.setCommunity(device.getCommunity());
			target.setSnmpVersion("v1".equalsIgnoreCase(device.getVersion()) ? SnmpTarget.SNMP_VERSION_1 : SnmpTarget.SNMP_VERSION_2C);//No I18N
			target.setTimeout(Math.max(1, device.getSnmpTimeout()));
			target.setRetries(Math.max(0, device.getSnmpRetries()));
			Map<Integer, String> vlans = walkVlanNames(target, DOT1Q_VLAN_NAME);
			if (vlans.isEmpty()) {
				vlans = walkVlanNames(target, VTP_VLAN_NAME);
			}
			if (!vlans.isEmpty()) {
				VlanObjectPersistence.PERSISTENCE.replaceVlans(device.getMoID(), vlans);
			}
			LOGGER.log(Level.FINE, vlans.size() + " VLANs found on " + device.getName());//No I18N
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "VLAN discovery failed for " + device.getName(), e);//No I18N
		} finally {
			target.releaseResources();
		}
	}

	/** VLAN id (the last index of each row) to name, from a walk of one name column. */
	static Map<Integer, String> walkVlanNames(SnmpTarget target, String column) {
		Map<Integer, String> vlans = new LinkedHashMap<Integer, String>();
		target.setObjectID(column);
		SnmpVarBind[][] rows = target.snmpGetAllVariableBindings();
		if (rows == null) {
			return vlans;
		}
		for (SnmpVarBind[] row : rows) {
			SnmpOID oid = row[0].getObjectID();
			String text = oid.toString();
			int vlanId = Integer.parseInt(text.substring(text.lastIndexOf('.') + 1));
			vlans.put(vlanId, row[0].getVariable() == null ? "" : row[0].getVariable().toString());
		}
		return vlans;
	}
}
