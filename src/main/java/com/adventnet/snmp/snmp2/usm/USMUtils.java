package com.adventnet.snmp.snmp2.usm;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import com.adventnet.utils.SnmpUtils;

import java.security.MessageDigest;

/** Setting up SNMPv3 users: key localization (RFC 3414 A.2), engine discovery and time sync. */
public class USMUtils
{
	/** The key of a password localized to an engine id, with MD5 or SHA-1 as the protocol says. */
	public static byte[] password_to_key(int authProtocol, byte[] password, byte[] engineID)
	{
		try {
			MessageDigest md = MessageDigest.getInstance(authProtocol == SnmpAPI.SHA_AUTH ? "SHA-1" : "MD5");
			byte[] buf = new byte[64];
			int index = 0;
			for (int count = 0; count < 1048576; count += 64) {
				for (int i = 0; i < 64; i++) buf[i] = password[index++ % password.length];
				md.update(buf);
			}
			byte[] ku = md.digest();
			md.reset();
			md.update(ku);
			md.update(engineID);
			md.update(ku);
			return md.digest();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** As below, with CBC-DES as the privacy protocol. */
	public static USMUserEntry init_v3_parameters(String userName, int authProtocol, String authPassword,
			String privPassword, String host, int port, SnmpSession session) throws SnmpException
	{
		return init_v3_parameters(userName, authProtocol, authPassword, privPassword, host, port, session, SnmpAPI.CBC_DES);
	}

	/**
	 * Discovers the engine of host:port (unless known), registers the user with keys localized
	 * to it in the USM table of the session's API, and synchronizes the time when the user
	 * authenticates. A null or empty auth password gives a noAuthNoPriv user; a null or empty
	 * privacy password an authNoPriv one.
	 */
	public static USMUserEntry init_v3_parameters(String userName, int authProtocol, String authPassword,
			String privPassword, String host, int port, SnmpSession session, int privProtocol) throws SnmpException
	{
		SnmpAPI api = session.getSnmpAPI();
		SnmpEngineTable engines = api.getSnmpEngine();
		SnmpEngineEntry engine = engines.getEntry(host, port);
		byte[] engineID = engine == null ? null : engine.getEngineID();
		if (engineID == null || engineID.length == 0) {
			engine = new SnmpEngineEntry(host, port);
			try {
				engineID = engine.discoverSnmpEngineID(session);
			} catch (java.sql.SQLException e) {
				throw new SnmpException(e.getMessage());
			}
			engine.setEngineID(engineID);
			engines.addEntry(engine);
		}
		USMUserEntry user = new USMUserEntry(userName.getBytes(), engineID);
		boolean auth = authPassword != null && authPassword.length() > 0
				&& (authProtocol == SnmpAPI.MD5_AUTH || authProtocol == SnmpAPI.SHA_AUTH);
		user.setAuthProtocol(auth ? authProtocol : SnmpAPI.NO_AUTH);
		if (auth) {
			user.setAuthPassword(authPassword.getBytes());
			if (privPassword != null && privPassword.length() > 0) {
				user.setPrivProtocol(privProtocol);
				user.setPrivPassword(privPassword.getBytes());
			}
		}
		user.setEngineEntry(engine);
		USMUserTable table = (USMUserTable) api.getSecurityProvider().getTable(3);
		table.removeEntry(user.getUserName(), engineID, host);
		table.addEntry(user, engine.getRemoteHost());
		if (user.getSecurityLevel() != 0) {
			user.timeSynchronize(session, new UDPProtocolOptions(host, port));
			if (engine.getEngineTime() == 0 && engine.getEngineBoots() == 0 && user.getSnmpEngineTime() == 0)
				SnmpAPI.debugPrintHigh(SnmpUtils.getString("Time synchronization gave no time for") + " " + host);
		}
		return user;
	}
}
