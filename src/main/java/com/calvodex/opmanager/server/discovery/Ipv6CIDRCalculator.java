package com.calvodex.opmanager.server.discovery;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * The addresses an IPv6 discovery walks: a range (from and to address) or a network (an address
 * and its prefix length). The walk runs over the interface ID, the low 64 bits of the address:
 * getStartIp is the first interface ID, getDeviceCount how many follow from it.
 */
public class Ipv6CIDRCalculator {
	private final String fromIP;
	private final String toIP;
	private final int maskBit;
	private long startIp;
	private long deviceCount;
	private int interfaceIDBits;

	public Ipv6CIDRCalculator(String fromIP, String toIP) {
		this.fromIP = fromIP;
		this.toIP = toIP;
		this.maskBit = -1;
	}

	public Ipv6CIDRCalculator(String fromIP, int maskBit) {
		this.fromIP = fromIP;
		this.toIP = null;
		this.maskBit = maskBit;
	}

	/**
	 * Works out the first interface ID and the count. A range must stay within one /64 and run
	 * upwards; a network's prefix must be 64 to 128 bits long (longer networks would not fit the
	 * count).
	 */
	public void initialize() throws Exception {
		long from = interfaceId(fromIP);
		if (toIP != null) {
			long to = interfaceId(toIP);
			if (!samePrefix64(fromIP, toIP)) {
				throw new IllegalArgumentException("The IPv6 range " + fromIP + " - " + toIP + " spans more than one /64 network");//No I18N
			}
			if (Long.compareUnsigned(to, from) < 0) {
				throw new IllegalArgumentException("The IPv6 range " + fromIP + " - " + toIP + " ends before it starts");//No I18N
			}
			startIp = from;
			deviceCount = to - from + 1;
			interfaceIDBits = 64 - Long.numberOfLeadingZeros(from ^ to);
			if (deviceCount <= 0) {
				deviceCount = Long.MAX_VALUE;
			}
			return;
		}
		if (maskBit < 64 || maskBit > 128) {
			throw new IllegalArgumentException("IPv6 prefix length " + maskBit + " is not between 64 and 128");//No I18N
		}
		interfaceIDBits = 128 - maskBit;
		long hostMask = interfaceIDBits == 64 ? -1L : (1L << interfaceIDBits) - 1;
		startIp = from & ~hostMask;
		deviceCount = interfaceIDBits >= 63 ? Long.MAX_VALUE : (1L << interfaceIDBits);
	}

	public long getDeviceCount() {
		return deviceCount;
	}

	public long getStartIp() {
		return startIp;
	}

	/** How many of the low bits vary over the walk. */
	public int getInterfaceIDBitsCount() {
		return interfaceIDBits;
	}

	private static byte[] address(String ip) throws Exception {
		InetAddress addr = InetAddress.getByName(ip);
		if (!(addr instanceof Inet6Address)) {
			throw new IllegalArgumentException(ip + " is not an IPv6 address");//No I18N
		}
		return addr.getAddress();
	}

	private static long interfaceId(String ip) throws Exception {
		byte[] b = address(ip);
		long id = 0;
		for (int i = 8; i < 16; i++) {
			id = (id << 8) | (b[i] & 0xffL);
		}
		return id;
	}

	private static boolean samePrefix64(String a, String b) throws Exception {
		byte[] x = address(a);
		byte[] y = address(b);
		for (int i = 0; i < 8; i++) {
			if (x[i] != y[i]) {
				return false;
			}
		}
		return true;
	}
}
