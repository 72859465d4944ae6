package com.adventnet.me.opmanager.server.discovery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.snmp.OPMSnmpAPIUtil;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVarBind;

/**
 * Asks a device for its system group (sysDescr, sysObjectID, sysName, ipForwarding) with each
 * SNMP credential of the discovery in turn; the first credential answered is handed to the
 * discovery with the response, and a device that answers none is handed on as a non-SNMP device.
 */
public class SnmpAsyncPing
{
	static final String[] SYSTEM_OIDS = {".1.3.6.1.2.1.1.1.0", ".1.3.6.1.2.1.1.2.0", ".1.3.6.1.2.1.1.5.0", ".1.3.6.1.2.1.4.1.0"};//No I18N

	private final Discovery discovery;

	public SnmpAsyncPing(Discovery discovery)
	{
		this.discovery = discovery;
	}

	/**
	 * Tries the SNMP credentials on hostIP with the timeout (seconds) and retries given: the v1/v2c
	 * ones (rows of SnmpCredentialDetails, each with its READCOMMUNITY and PORT), then the v3 ones
	 * (rows of SNMPV3CREDENTIALDETAILS, named in CredentialManager).
	 */
	public void getRequiredSystemDetails(String hostIP, DataObject snmpCredentials, int timeout, int retries) throws Exception
	{
		for (Row credential : credentialRows(snmpCredentials, "SnmpCredentialDetails"))//No I18N
		{
			SnmpPDU response = getSystemGroup(hostIP, credential, timeout, retries);
			if (response != null)
			{
				discovery.processSnmp(hostIP, response, credential);
				return;
			}
		}
		for (Row credential : credentialRows(snmpCredentials, "SNMPV3CREDENTIALDETAILS"))//No I18N
		{
			SnmpPDU response = getSystemGroupV3(hostIP, snmpCredentials, credential, timeout, retries);
			if (response != null)
			{
				discovery.processSnmp(hostIP, response, credential);
				return;
			}
		}
		DiscoveryAPI.println(4, "SnmpAsyncPing :: no SNMP credential answered for " + hostIP + ", discovering it as a non-SNMP device");//No I18N
		discovery.addNonSnmpTempList(hostIP);
	}

	private List<Row> credentialRows(DataObject snmpCredentials, String table) throws Exception
	{
		List<Row> rows = new ArrayList<Row>();
		if (snmpCredentials == null || !snmpCredentials.containsTable(table))
		{
			return rows;
		}
		Iterator it = snmpCredentials.getRows(table);
		while (it.hasNext())
		{
			rows.add((Row) it.next());
		}
		return rows;
	}

	/** The GET response of the system group, or null when the device did not answer or refused it. */
	SnmpPDU getSystemGroup(String hostIP, Row credential, int timeout, int retries)
	{
		SnmpSession session = OPMSnmpAPIUtil.getInstance().getSnmpSessionForUtility("NetworkDiscovery");//No I18N
		if (session == null)
		{
			return null;
		}
		for (int version : new int[] {SnmpAPI.SNMP_V2, SnmpAPI.SNMP_V1})
		{
			SnmpPDU pdu = new SnmpPDU();
			pdu.setCommand(SnmpAPI.GET_REQ_MSG);
			pdu.setRemoteHost(hostIP);
			Object port = credential.get("PORT");//No I18N
			pdu.setRemotePort(port == null ? 161 : ((Number) port).intValue());
			pdu.setCommunity((String) credential.get("READCOMMUNITY"));//No I18N
			pdu.setVersion(version);
			pdu.setTimeout(Math.max(timeout, 1) * 1000);
			pdu.setRetries(Math.max(retries, 0));
			for (String oid : SYSTEM_OIDS)
			{
				pdu.addNull(new SnmpOID(oid));
			}
			try
			{
				SnmpPDU response = session.syncSend(pdu);
				if (response != null && response.getErrstat() == 0)
				{
					return response;
				}
			}
			catch (Exception e)
			{
				DiscoveryAPI.println(4, "SnmpAsyncPing :: SNMP request to " + hostIP + " failed: " + e.getMessage());//No I18N
			}
		}
		return null;
	}

	/**
	 * The v3 GET response of the system group with the user of the credential (as the poll uses
	 * it), or null when the device did not answer.
	 */
	SnmpPDU getSystemGroupV3(String hostIP, DataObject snmpCredentials, Row credential, int timeout, int retries)
	{
		SnmpTarget target = null;
		try
		{
			Row named = snmpCredentials.getRow("CredentialManager", new Criteria(new Column("CredentialManager", "CREDENTIALID"), credential.get("CREDENTIALID"), 0));//No I18N
			if (named == null)
			{
				return null;
			}
			target = CredentialsUtil.getInstance().getTarget(hostIP, (String) named.get("CREDENTIALNAME"));//No I18N
			target.setTimeout(Math.max(timeout, 1));
			target.setRetries(Math.max(retries, 0));
			// the user is registered with the agent's engine first (-3: it was already)
			int registered = target.create_v3_tables();
			if (registered < 0 && registered != -3)
			{
				DiscoveryAPI.println(4, "SnmpAsyncPing :: SNMPv3 user " + named.get("CREDENTIALNAME") + " refused by " + hostIP + " (" + registered + ")");//No I18N
				return null;
			}
			SnmpOID[] oids = new SnmpOID[SYSTEM_OIDS.length];
			for (int i = 0; i < oids.length; i++)
			{
				oids[i] = new SnmpOID(SYSTEM_OIDS[i]);
			}
			target.setSnmpOIDList(oids);
			SnmpVarBind[] bindings = target.snmpGetVariableBindings();
			if (bindings == null || bindings.length < SYSTEM_OIDS.length)
			{
				return null;
			}
			SnmpPDU response = new SnmpPDU();
			response.setVersion(SnmpAPI.SNMP_V3);
			for (SnmpVarBind binding : bindings)
			{
				response.addVariableBinding(binding);
			}
			return response;
		}
		catch (Exception e)
		{
			DiscoveryAPI.println(4, "SnmpAsyncPing :: SNMPv3 request to " + hostIP + " failed: " + e.getMessage());//No I18N
			return null;
		}
		finally
		{
			if (target != null)
			{
				target.releaseResources();
			}
		}
	}
}
