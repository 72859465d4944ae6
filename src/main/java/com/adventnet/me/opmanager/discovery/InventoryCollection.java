package com.adventnet.me.opmanager.discovery;

import com.adventnet.cli.CLISession;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.inventorymetricsdiscovery.DeviceMetricsSnmpHandler;
import com.adventnet.me.opmanager.inventorymetricsdiscovery.FunctionalExpressionHandler;
import com.adventnet.me.opmanager.server.hostresource.CLITelnetHandler;
import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.server.hostresource.HostResourceAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.SnmpPing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.regex.Pattern;

/**
 * Inventory facts read while a device is discovered.
 */
public class InventoryCollection {

	private static final InventoryCollection INSTANCE = new InventoryCollection();

	public static InventoryCollection getInstance() {
		return INSTANCE;
	}

	/**
	 * The MAC address of the device's interface that carries its IP address, read by SNMP
	 * (ipNetToMedia/ifPhysAddress through SnmpPing); null when the device does not answer.
	 */
	public String fetchSNMPMacAddress(OpManagerObject opmObj) {
		DeviceMetricsSnmpHandler snmpHandler = new DeviceMetricsSnmpHandler(opmObj);
		try {
			String bytes = new SnmpPing().getPhyAddress(snmpHandler.getSnmpTarget(), opmObj.getIpAddress());
			if (bytes == null || bytes.trim().isEmpty()) {
				return null;
			}
			String mac = FunctionalExpressionHandler.getInstance().convertBytesToMacAddress(bytes);
			return mac == null || mac.isEmpty() ? null : mac;
		} finally {
			snmpHandler.releaseResources();
		}
	}
	private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}"); //No I18N
	private static final Pattern IFACE = Pattern.compile("[A-Za-z0-9_.@-]+"); //No I18N

	/**
	 * For a device monitored through CLI (its host resource credentials): reads, over the CLI
	 * session, the MAC address of the interface that carries the device's IPv4 address
	 * (/sys/class/net/&lt;interface&gt;/address) and the system serial number
	 * (/sys/class/dmi/id/product_serial), and stores each that was read and differs from the
	 * device's (OpManagerObject MACADDRESS, SERIALNUMBER). Nothing is changed when the device has
	 * no CLI credentials or a value cannot be read.
	 */
	public void checkandUpdateCLIMacAddressAndSerial(OpManagerObject opmObj) {
		HRDetails hrd = HostResourceAPI.getInstance().getHRDetails(opmObj.getName());
		String ip = opmObj.getIpAddress();
		if (hrd == null || ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) { //No I18N
			return;
		}
		CLISession session = null;
		try {
			session = CLITelnetHandler.getInstance().getSession(hrd.getProperties());
			CLITelnetHandler cli = CLITelnetHandler.getInstance();
			String iface = firstLine(cli.executeCommand(session, "ip -o -4 addr show | awk '$4 ~ /^" + ip.replace(".", "\\.") + "\\//{print $2}'", false, true, null, 10000)); //No I18N
			String mac = null;
			if (iface != null && IFACE.matcher(iface).matches()) {
				mac = firstLine(cli.executeCommand(session, "cat /sys/class/net/" + iface + "/address", false, true, null, 10000)); //No I18N
			}
			String serial = firstLine(cli.executeCommand(session, "cat /sys/class/dmi/id/product_serial", false, true, null, 10000)); //No I18N
			if (mac != null && MAC.matcher(mac).matches() && !mac.equalsIgnoreCase(opmObj.getMacAddress())) {
				opmObj.setMacAddress(mac.toUpperCase());
				update("MACADDRESS", opmObj.getMacAddress(), opmObj.getName()); //No I18N
			}
			if (serial != null && !serial.isEmpty() && !serial.contains(" ") && !serial.equals(opmObj.getSerialNumber())) {
				opmObj.setSerialNumber(serial);
				update("SERIALNUMBER", serial, opmObj.getName()); //No I18N
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(4, "InventoryCollection :: CLI MAC address / serial number of " + opmObj.getName() + " not read", e); //No I18N
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/** The first non-empty line of a command's output; null when there is none. */
	private static String firstLine(String output) {
		if (output == null) {
			return null;
		}
		for (String line : output.split("\\r?\\n")) { //No I18N
			if (!line.trim().isEmpty()) {
				return line.trim();
			}
		}
		return null;
	}

	private static void update(String column, String value, String deviceName) throws Exception {
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("UPDATE OpManagerObject SET " + column + " = ? WHERE NAME = ?")) { //No I18N
			ps.setString(1, value);
			ps.setString(2, deviceName);
			ps.executeUpdate();
		}
	}
}
