package com.calvodex.opmanager.server.discovery;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IPv6 address helpers used by discovery and ping: recognises IPv6 and link-local addresses, writes
 * a raw address in its text form and lists the local interfaces a link-local ping can be scoped to.
 */
public class Ipv6Util {

	/** True when the text is an IPv6 literal (optionally with a %scope suffix); host names are not resolved. */
	public boolean isIpv6Address(String address)
	{
		if (address == null) {
			return false;
		}
		String addr = address.trim();
		if (addr.startsWith("[") && addr.endsWith("]")) {
			addr = addr.substring(1, addr.length() - 1);
		}
		if (addr.indexOf(':') < 0) {
			return false;
		}
		int scope = addr.indexOf('%');
		if (scope >= 0) {
			addr = addr.substring(0, scope);
		}
		if (!addr.matches("[0-9a-fA-F:.]+")) {
			return false;
		}
		try {
			return InetAddress.getByName(addr) instanceof Inet6Address;
		} catch (Exception e) {
			return false;
		}
	}

	/** True for an fe80::/10 address. */
	public boolean isLinkLocalAddress(String address)
	{
		if (!isIpv6Address(address)) {
			return false;
		}
		String addr = address.trim();
		if (addr.startsWith("[")) {
			addr = addr.substring(1, addr.length() - 1);
		}
		int scope = addr.indexOf('%');
		if (scope >= 0) {
			addr = addr.substring(0, scope);
		}
		try {
			return InetAddress.getByName(addr).isLinkLocalAddress();
		} catch (Exception e) {
			return false;
		}
	}

	/** The 16 bytes of an IPv6 address in text form. */
	public String getIpv6AddressAsString(byte[] address) throws Exception
	{
		return InetAddress.getByAddress(address).getHostAddress();
	}

	/** Names of the local interfaces that are up and carry an IPv6 address (loopback excluded). */
	public List getInterfaceNames()
	{
		List names = new ArrayList();
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!intf.isUp() || intf.isLoopback()) {
					continue;
				}
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (addr instanceof Inet6Address) {
						names.add(intf.getName());
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return names;
	}
}
