package com.adventnet.me.opmanager.server.discovery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.adventnet.me.opmanager.server.snmp.OPMSnmpAPIUtil;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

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
	 * Tries the SNMP credentials (rows of SnmpCredentialDetails for v1/v2c, each with its
	 * READCOMMUNITY and PORT) on hostIP with the timeout (seconds) and retries given.
	 */
	public void getRequiredSystemDetails(String hostIP, DataObject snmpCredentials, int timeout, int retries) throws Exception
	{
		for (Row credential : credentialRows(snmpCredentials))
		{
			SnmpPDU response = getSystemGroup(hostIP, credential, timeout, retries);
			if (response != null)
			{
				discovery.processSnmp(hostIP, response, credential);
				return;
			}
		}
		DiscoveryAPI.println(4, "SnmpAsyncPing :: no SNMP credential answered for " + hostIP + ", discovering it as a non-SNMP device");//No I18N
		discovery.addNonSnmpTempList(hostIP);
	}

	private List<Row> credentialRows(DataObject snmpCredentials) throws Exception
	{
		List<Row> rows = new ArrayList<Row>();
		if (snmpCredentials == null || !snmpCredentials.containsTable("SnmpCredentialDetails"))//No I18N
		{
			return rows;
		}
		Iterator it = snmpCredentials.getRows("SnmpCredentialDetails");//No I18N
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
}
