package test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The VPN tunnel monitors (Palo Alto firewalls over the PAN-OS API), the value of an up tunnel,
 * the tunnel state names, and the names of the IPsec encryption and hashing algorithms as the
 * devices report them (CISCO-IPSEC-FLOW-MONITOR-MIB codes and PAN-OS names).
 */
public class VPNConstants
{
	public static final String[] PALOALTO_GRAPHNAMES = {"paloalto-vpntunnelstatus", "paloalto-vpntunnelrxtraffic", "paloalto-vpntunneltxtraffic", "paloalto-vpntunneluptime"};

	public static final List<String> TUNNEL_STATUS_GRAPHNAMES = Collections.unmodifiableList(Arrays.asList("paloalto-vpntunnelstatus"));
	public static final List<String> TUNNEL_RXBYTES_GRAPHNAMES = Collections.unmodifiableList(Arrays.asList("paloalto-vpntunnelrxtraffic"));
	public static final List<String> TUNNEL_TXBYTES_GRAPHNAMES = Collections.unmodifiableList(Arrays.asList("paloalto-vpntunneltxtraffic"));
	public static final List<String> TUNNEL_UPTIME_GRAPHNAMES = Collections.unmodifiableList(Arrays.asList("paloalto-vpntunneluptime"));

	/** The polled value of each status monitor that means the tunnel is up (1 up, 2 down, 7 unknown). */
	public static final Map<String, String> TUNNEL_STATUS_UP_VALUE = Collections.unmodifiableMap(map("paloalto-vpntunnelstatus", "1"));

	public static final String TUNNEL_UP = "Up";
	public static final String TUNNEL_DOWN = "Down";
	public static final String TUNNEL_IDLE = "Idle";
	public static final String TUNNEL_UNKNOWN = "Unknown";

	/** Encryption algorithm names; "1" (none) is also the answer for an unknown one. */
	public static final Map<String, String> ENCRYPT_PROTOCOL = Collections.unmodifiableMap(map(
			"1", "None", "2", "DES", "3", "3DES", "4", "AES", "5", "AES-192", "6", "AES-256",
			"des", "DES", "3des", "3DES", "aes-128-cbc", "AES-128-CBC", "aes-192-cbc", "AES-192-CBC", "aes-256-cbc", "AES-256-CBC",
			"aes-128-gcm", "AES-128-GCM", "aes-256-gcm", "AES-256-GCM", "null", "None"));

	/** Hashing (authentication) algorithm names; "1" (none) is also the answer for an unknown one. */
	public static final Map<String, String> HASH_PROTOCOL = Collections.unmodifiableMap(map(
			"1", "None", "2", "MD5", "3", "SHA-1", "4", "SHA-256", "5", "SHA-384", "6", "SHA-512",
			"md5", "MD5", "sha1", "SHA-1", "sha256", "SHA-256", "sha384", "SHA-384", "sha512", "SHA-512", "none", "None"));

	private static Map<String, String> map(String... keyValues)
	{
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2)
		{
			m.put(keyValues[i], keyValues[i + 1]);
		}
		return m;
	}
}
