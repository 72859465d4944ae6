package com.adventnet.me.opmanager.inventorymetricsdiscovery;

import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SNMP reads of the hardware inventory metrics of one device, with the credentials of its node.
 * Results map each OID (with its instance, in the dotted form of the request) to its value; an
 * empty map means the device did not answer.
 */
public class DeviceMetricsSnmpHandler {

	private final SnmpTarget target;

	public DeviceMetricsSnmpHandler(SnmpNode nd) {
		target = new SnmpTarget();
		target.setTargetHost(nd.getIpAddress());
		target.setTargetPort(nd.getSnmpport());
		target.setCommunity(nd.getCommunity());
		target.setTimeout(nd.getSnmpTimeout());
		target.setRetries(nd.getSnmpRetries());
		String version = nd.getVersion();
		if ("v2".equalsIgnoreCase(version) || "v2c".equalsIgnoreCase(version)) { //No I18N
			target.setSnmpVersion(1);
		} else if ("v3".equalsIgnoreCase(version)) { //No I18N
			target.setSnmpVersion(3);
			target.setPrincipal(nd.getUserName());
			target.setContextName(nd.getContextName());
		} else {
			target.setSnmpVersion(0);
		}
	}

	public SnmpTarget getSnmpTarget() {
		return target;
	}

	/** The value of one instance OID (a GET). */
	public Map<String, SnmpVar> getSnmpValues(String oid) {
		Map<String, SnmpVar> values = new LinkedHashMap<>();
		if (oid == null) {
			return values;
		}
		SnmpVar var = target.snmpGet(new SnmpOID(oid));
		if (var != null) {
			values.put(oid, var);
		}
		return values;
	}

	/** Every instance under the OID (a walk of the column). */
	public Map<String, SnmpVar> getMultipleSnmpValues(String oid) {
		Map<String, SnmpVar> values = new LinkedHashMap<>();
		if (oid == null) {
			return values;
		}
		target.setObjectIDList(new String[]{oid});
		SnmpVarBind[][] rows = target.snmpGetAllVariableBindings();
		if (rows != null) {
			String base = new SnmpOID(oid).toString();
			for (SnmpVarBind[] row : rows) {
				if (row.length > 0 && row[0] != null) {
					String full = row[0].getObjectID().toString();
					// Keyed as the caller wrote the OID, followed by the instance.
					values.put(oid + full.substring(base.length()), row[0].getVariable());
				}
			}
		}
		return values;
	}

	/** An instance OID (ending in .0) is read with a GET, a column is walked. */
	public Map<String, SnmpVar> getExpressionValues(String oid) {
		if (oid != null && oid.trim().endsWith(".0")) { //No I18N
			return getSnmpValues(oid.trim());
		}
		return getMultipleSnmpValues(oid);
	}

	/** True when nothing was read (no answer, an error or no such object). */
	public boolean errorOccurred(Map<String, SnmpVar> snmpMap) {
		if (snmpMap == null || snmpMap.isEmpty()) {
			return true;
		}
		for (SnmpVar var : snmpMap.values()) {
			if (var != null && !"NULL".equalsIgnoreCase(String.valueOf(var))) { //No I18N
				return false;
			}
		}
		return true;
	}

	public void releaseResources() {
		target.releaseResources();
	}
}
