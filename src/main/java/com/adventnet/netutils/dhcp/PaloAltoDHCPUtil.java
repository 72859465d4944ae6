/*
 * Talks to a firewall's XML API and to the PaloAltoFirewallDHCP table. Every API request goes
 * through call(), which retries on exceptions, parses the reply and returns it only when its
 * status attribute is success; call and the table reads leave a reason in errorMsg for the caller.
 * getapiKeyForPaloAltoFirewall reads the stored key and loads that firewall's timeout and retries
 * into this instance, which later calls then use. The scope and lease readers walk the replies
 * with first, children and text, which turn missing elements into null or an empty list, so absent
 * sections are skipped instead of failing.
 */
package com.adventnet.netutils.dhcp;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * DHCP of a Palo Alto firewall through its XML API: the API key from the login (type=keygen), the
 * DHCP server settings of each interface (the scopes: pool ranges, mask, gateway, DNS, lease time,
 * reservations) and the leases; the login of each firewall is kept in PaloAltoFirewallDHCP.
 * The API is reached at &lt;scheme&gt;://&lt;firewall&gt;[:&lt;port&gt;]/api/ (scheme from the system property
 * netutils.paloalto.scheme, https by default; port from netutils.paloalto.port, the scheme's own by default).
 */
public class PaloAltoDHCPUtil
{
	private static final Logger LOGGER = Logger.getLogger(PaloAltoDHCPUtil.class.getName());
	/**
	 * The config path read by both the scope list and the reservation scan.
	 */
	static final String DHCP_XPATH = "/config/devices/entry/network/dhcp/interface";
	static final String LEASE_COMMAND = "<show><dhcp><server><lease><interface>all</interface></lease></server></dhcp></show>";

	/**
	 * Reset to null by a successful call(), so it describes only the latest failure.
	 */
	private String errorMsg = null;
	/**
	 * Seconds, multiplied by 1000 in call(); retries counts extra attempts, so the default 1
	 * allows up to two attempts.
	 */
	private int timeout = 10;
	private int retries = 1;

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public void setTimeoutandRetries(int timeout_int, int retries_int)
	{
		timeout = timeout_int;
		retries = retries_int;
	}

	/** The API key of the login, or null (with the error message) when the firewall refuses it. */
	public String generateAPIkey(String dhcpServerIP, String userName, String password)
	{
		// A null user or password is sent as an empty value by encode().
		Document reply = call(dhcpServerIP, "type=keygen&user=" + encode(userName) + "&password=" + encode(password));
		if (reply == null)
		{
			return null;
		}
		// text() takes the first key element at any depth; an empty key counts as none.
		String key = text(reply.getDocumentElement(), "key");
		if (key == null)
		{
			errorMsg = I18nUtil.getMsg("opu.login.INVALID_CRED");
		}
		return key;
	}

	/**
	 * Returns null when stored, else a localized message; the retries and timeout parameters hide
	 * the fields and are only stored.
	 */
	public String addPaloAltoDevice(String dhcpServerIP, String userName, String password, String apiKey, int retries, int timeout)
	{
		try
		{
			DataObject data = DataAccess.constructDataObject();
			Row row = new Row("PaloAltoFirewallDHCP");
			row.set("IPADDRESS", dhcpServerIP);
			row.set("ADDRINLONG", NetUtilities.getAddrLong(dhcpServerIP));
			row.set("USERNAME", userName);
			row.set("PASSWORD", password);
			row.set("APIKEY", apiKey);
			row.set("RETRIES", retries);
			row.set("TIMEOUT", timeout);
			row.set("LAST_UPDATED_TIME", new Timestamp(System.currentTimeMillis()));
			data.addRow(row);
			DataAccess.add(data);
			return null;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "PaloAltoDHCPUtil: cannot store the firewall " + dhcpServerIP, ex);
			return I18nUtil.getMsg("jsp.commonstr.ErrorOccured");
		}
	}

	/** A new login of the firewall: checked by asking for a key, then stored with that key. */
	public String updatePaloAltoFirewall(String dhcpServerIP, String userName, String password, int timeout, int retries)
	{
		// Set before the key request so the login check already uses the new timeout and retries.
		setTimeoutandRetries(timeout, retries);
		String apiKey = generateAPIkey(dhcpServerIP, userName, password);
		if (apiKey == null)
		{
			// A refused login or unreachable firewall leaves the stored row untouched.
			return errorMsg;
		}
		try
		{
			UpdateQuery update = new UpdateQueryImpl("PaloAltoFirewallDHCP");
			update.setCriteria(new Criteria(new Column("PaloAltoFirewallDHCP", "IPADDRESS"), dhcpServerIP, 0));
			update.setUpdateColumn("USERNAME", userName);
			update.setUpdateColumn("PASSWORD", password);
			update.setUpdateColumn("APIKEY", apiKey);
			update.setUpdateColumn("TIMEOUT", timeout);
			update.setUpdateColumn("RETRIES", retries);
			update.setUpdateColumn("LAST_UPDATED_TIME", new Timestamp(System.currentTimeMillis()));
			DataAccess.update(update);
			return null;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "PaloAltoDHCPUtil: cannot update the firewall " + dhcpServerIP, ex);
			return I18nUtil.getMsg("jsp.commonstr.ErrorOccured");
		}
	}

	public long getIDForPaloAltoFirewall(String dhcpServerIP)
	{
		Row row = getFirewallRow(dhcpServerIP);
		// 0 when there is no row or the read failed.
		return row == null ? 0 : ((Number) row.get("PaloAltoFirewallDHCP_ID")).longValue();
	}

	/** The stored API key of the firewall (its timeout and retries are taken along). */
	public String getapiKeyForPaloAltoFirewall(String dhcpServerIP)
	{
		Row row = getFirewallRow(dhcpServerIP);
		if (row == null)
		{
			errorMsg = I18nUtil.getMsg("opu.views.NO_DATA_AVAILABLE");
			return null;
		}
		// Loaded only when both are stored; otherwise the earlier values stay.
		if (row.get("TIMEOUT") != null && row.get("RETRIES") != null)
		{
			setTimeoutandRetries(((Number) row.get("TIMEOUT")).intValue(), ((Number) row.get("RETRIES")).intValue());
		}
		return (String) row.get("APIKEY");
	}

	/** username, timeout and retries of the firewall, for the edit form. */
	public LinkedHashMap getPaloAltoDHCPUserName(String dhcpServerIP)
	{
		LinkedHashMap map = new LinkedHashMap();
		Row row = getFirewallRow(dhcpServerIP);
		if (row != null)
		{
			// String concatenation turns a null column into the text "null"; with no row the map
			// stays empty.
			map.put("username", "" + row.get("USERNAME"));
			map.put("timeout", "" + row.get("TIMEOUT"));
			map.put("retries", "" + row.get("RETRIES"));
		}
		return map;
	}

	/**
	 * The scopes of the firewall, one Properties per interface serving DHCP: Scope_Address,
	 * Subnet_Name (the interface), Subnet_Mask, Subnet_Comment, Subnet_State, Gateway_Address,
	 * DNS_Info (primary_DNS, secondary_DNS), Probe_IP, Lease_Duration (minutes or "unlimited") and
	 * Range_List (Range_Start_Address, Range_End_Address of each pool range).
	 */
	public List getPaloAltodhcpScopeList(String dhcpServerIP, String apiKey)
	{
		List scopes = new ArrayList();
		// A failed call gives an empty list, with the reason in errorMsg.
		Document reply = call(dhcpServerIP, "type=config&action=get&xpath=" + encode(DHCP_XPATH) + "&key=" + encode(apiKey));
		if (reply == null)
		{
			return scopes;
		}
		// Only the direct entry children of the first interface element are scopes.
		for (Element entry : children(first(reply.getDocumentElement(), "interface"), "entry"))
		{
			Properties scope = toScope(entry);
			if (scope != null)
			{
				scopes.add(scope);
			}
		}
		return scopes;
	}

	/**
	 * Returns null when the entry has no server or no pool range, so interfaces that do not serve
	 * DHCP are left out of the list.
	 */
	static Properties toScope(Element entry)
	{
		Element server = first(entry, "server");
		if (server == null)
		{
			return null;
		}
		List<Properties> ranges = new ArrayList<Properties>();
		for (Element member : children(first(server, "ip-pool"), "member"))
		{
			// A pool member may be a range "a-b", a single address or a subnet "a/n".
			String[] range = member.getTextContent().trim().split("-");
			Properties p = new Properties();
			if (range[0].contains("/"))
			{
				// a pool given as a subnet: its usable addresses
				String[] cidr = range[0].split("/");
				long mask = 0xFFFFFFFFL << (32 - Integer.parseInt(cidr[1])) & 0xFFFFFFFFL;
				long net = NetUtilities.getAddrLong(cidr[0]) & mask;
				p.setProperty("Range_Start_Address", NetUtilities.convertAddr(net + 1));
				p.setProperty("Range_End_Address", NetUtilities.convertAddr((net | (~mask & 0xFFFFFFFFL)) - 1));
			}
			else
			{
				p.setProperty("Range_Start_Address", range[0].trim());
				// A single address gives a range with the same start and end.
				p.setProperty("Range_End_Address", (range.length > 1 ? range[1] : range[0]).trim());
			}
			ranges.add(p);
		}
		if (ranges.isEmpty())
		{
			return null;
		}
		// option may be null; text() then returns null, so the defaults below apply.
		Element option = first(server, "option");
		String mask = text(option, "subnet-mask");
		if (mask == null)
		{
			mask = "255.255.255.0";
		}
		Properties scope = new Properties();
		// The scope address comes from the first range's start and the mask.
		scope.put("Scope_Address", NetUtilities.getSubnetAddress(ranges.get(0).getProperty("Range_Start_Address"), mask));
		scope.put("Subnet_Name", entry.getAttribute("name"));
		scope.put("Subnet_Mask", mask);
		scope.put("Subnet_Comment", "");
		String mode = text(server, "mode");
		// A missing mode counts as enabled, as do "enabled" and "auto"; any other value is
		// Disabled.
		scope.put("Subnet_State", mode == null || mode.equals("enabled") || mode.equals("auto") ? "Enabled" : "Disabled");
		String gateway = text(option, "gateway");
		if (gateway != null)
		{
			scope.put("Gateway_Address", gateway);
		}
		Properties dns = new Properties();
		Element dnsElement = first(option, "dns");
		if (text(dnsElement, "primary") != null)
		{
			dns.setProperty("primary_DNS", text(dnsElement, "primary"));
		}
		if (text(dnsElement, "secondary") != null)
		{
			dns.setProperty("secondary_DNS", text(dnsElement, "secondary"));
		}
		scope.put("DNS_Info", dns);
		// True only for the exact text "yes".
		scope.put("Probe_IP", Boolean.valueOf("yes".equals(text(server, "probe-ip"))));
		String lease = text(first(option, "lease"), "timeout");
		scope.put("Lease_Duration", lease == null ? "unlimited" : lease);
		scope.put("Range_List", ranges);
		return scope;
	}

	/**
	 * The reservations and leases of the firewall: a list holding one map of interface (scope
	 * name) to Properties with Rerservation_List (Reserved_ip_Address, Reserved_Mac_Address) and
	 * Leased_List (Client_IP, Client_Mac, Client_Name, Client_Comment, Lease_Expires in seconds).
	 */
	public List scanDHCPScopefromPaloAlto(String dhcpServerIP, String apiKey)
	{
		List result = new ArrayList();
		HashMap<String, Properties> byInterface = new HashMap<String, Properties>();
		Document config = call(dhcpServerIP, "type=config&action=get&xpath=" + encode(DHCP_XPATH) + "&key=" + encode(apiKey));
		// Leases are requested only when the config call succeeded; if either fails the result is
		// an empty list and errorMsg tells why.
		Document leases = config == null ? null : call(dhcpServerIP, "type=op&cmd=" + encode(LEASE_COMMAND) + "&key=" + encode(apiKey));
		if (config == null || leases == null)
		{
			return result;
		}
		for (Element entry : children(first(config.getDocumentElement(), "interface"), "entry"))
		{
			List reserved = new ArrayList();
			// first() passes null through, so an interface without a server or reservations gives
			// an empty list.
			for (Element r : children(first(first(entry, "server"), "reserved"), "entry"))
			{
				Properties p = new Properties();
				p.put("Reserved_ip_Address", r.getAttribute("name"));
				p.put("Reserved_Mac_Address", text(r, "mac") == null ? "" : text(r, "mac"));
				reserved.add(p);
			}
			// Each configured interface gets a map entry, even without leases.
			interfaceInfo(byInterface, entry.getAttribute("name")).put("Rerservation_List", reserved);
		}
		// Searches the whole lease reply for interface elements; lease entries without an ip are
		// skipped.
		NodeList interfaces = leases.getElementsByTagName("interface");
		for (int i = 0; i < interfaces.getLength(); i++)
		{
			Element iface = (Element) interfaces.item(i);
			List leased = new ArrayList();
			for (Element e : children(iface, "entry"))
			{
				if (text(e, "ip") == null)
				{
					continue;
				}
				Properties p = new Properties();
				p.put("Client_IP", text(e, "ip"));
				p.put("Client_Mac", text(e, "mac") == null ? "" : text(e, "mac"));
				if (text(e, "hostname") != null)
				{
					p.put("Client_Name", text(e, "hostname"));
				}
				if (text(e, "state") != null)
				{
					p.put("Client_Comment", text(e, "state"));
				}
				String expires = leaseExpiry(text(e, "leasetime"));
				if (expires != null)
				{
					p.put("Lease_Expires", expires);
				}
				leased.add(p);
			}
			// An interface known only from the leases gets a new entry; if a name repeats, the
			// later list replaces the earlier one.
			interfaceInfo(byInterface, iface.getAttribute("name")).put("Leased_List", leased);
		}
		// On success the list holds exactly this one map.
		result.add(byInterface);
		return result;
	}

	/** The lease end ("Mon Dec 14 10:03:52 2026") in seconds, null when the lease does not end. */
	static String leaseExpiry(String leaseTime)
	{
		if (leaseTime == null)
		{
			return null;
		}
		try
		{
			// Runs of whitespace are collapsed first, so a double space between fields still
			// parses. The date is read in the JVM's default time zone and the milliseconds are
			// divided down to seconds; text that is not such a date gives null, so Lease_Expires
			// is left out.
			return String.valueOf(new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH).parse(leaseTime.trim().replaceAll("\\s+", " ")).getTime() / 1000);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Creates the interface's Properties with both lists empty on first use, so both loops can
	 * fill the same entry.
	 */
	private static Properties interfaceInfo(HashMap<String, Properties> map, String name)
	{
		Properties p = map.get(name);
		if (p == null)
		{
			p = new Properties();
			p.put("Rerservation_List", new ArrayList());
			p.put("Leased_List", new ArrayList());
			map.put(name, p);
		}
		return p;
	}

	private Row getFirewallRow(String dhcpServerIP)
	{
		try
		{
			// Takes the first matching row; a failed read is logged and treated like no row.
			return DataAccess.get("PaloAltoFirewallDHCP", new Criteria(new Column("PaloAltoFirewallDHCP", "IPADDRESS"), dhcpServerIP, 0)).getRow("PaloAltoFirewallDHCP");
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "PaloAltoDHCPUtil: cannot read the firewall " + dhcpServerIP, ex);
			return null;
		}
	}

	/** The reply of the API call when its status is success, else null with the error message. */
	private Document call(String host, String query)
	{
		// Both properties are read on each call, so changing them applies to the next request.
		String scheme = System.getProperty("netutils.paloalto.scheme", "https");
		String port = System.getProperty("netutils.paloalto.port");
		Exception last = null;
		// retries + 1 attempts; a negative retries still gives one attempt.
		for (int attempt = 0; attempt <= Math.max(0, retries); attempt++)
		{
			HttpURLConnection con = null;
			try
			{
				con = (HttpURLConnection) new URL(scheme + "://" + host + (port == null ? "" : ":" + port) + "/api/?" + query).openConnection();
				// The connect and read limits are each applied on their own, e.g. timeout 10 gives
				// 10000 ms for each.
				con.setConnectTimeout(timeout * 1000);
				con.setReadTimeout(timeout * 1000);
				int code = con.getResponseCode();
				// An HTTP error answer returns at once without retry; 403 is reported as invalid
				// credentials.
				if (code != HttpURLConnection.HTTP_OK)
				{
					errorMsg = code == HttpURLConnection.HTTP_FORBIDDEN ? I18nUtil.getMsg("opu.login.INVALID_CRED") : "HTTP " + code;
					return null;
				}
				Document doc;
				try (InputStream in = con.getInputStream())
				{
					DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
					// Replies with a DOCTYPE fail to parse, which lands in the catch and counts as
					// a failed attempt.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					doc = factory.newDocumentBuilder().parse(in);
				}
				// An API-level failure is not retried; its first msg text becomes the error, or
				// invalid credentials when it has none.
				if (!"success".equals(doc.getDocumentElement().getAttribute("status")))
				{
					String msg = text(doc.getDocumentElement(), "msg");
					errorMsg = msg == null ? I18nUtil.getMsg("opu.login.INVALID_CRED") : msg;
					return null;
				}
				errorMsg = null;
				return doc;
			}
			catch (Exception ex)
			{
				// Only exceptions lead to another attempt; the last one gives the final message.
				last = ex;
			}
			finally
			{
				if (con != null)
				{
					// Runs on every attempt, including the early returns.
					con.disconnect();
				}
			}
		}
		LOGGER.log(Level.WARNING, "PaloAltoDHCPUtil: no answer from " + host, last);
		errorMsg = last == null ? null : last.getMessage();
		return null;
	}

	private static String encode(String value)
	{
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	private static Element first(Element parent, String tag)
	{
		if (parent == null)
		{
			return null;
		}
		NodeList list = parent.getElementsByTagName(tag);
		// Matches descendants at any depth in document order, not only direct children.
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	/**
	 * Unlike first(), only direct children with exactly this name are returned.
	 */
	private static List<Element> children(Element parent, String tag)
	{
		List<Element> list = new ArrayList<Element>();
		if (parent != null)
		{
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element && tag.equals(n.getNodeName()))
				{
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	private static String text(Element parent, String tag)
	{
		Element e = first(parent, tag);
		if (e == null)
		{
			return null;
		}
		String text = e.getTextContent().trim();
		// Whitespace-only content counts as missing.
		return text.isEmpty() ? null : text;
	}
}
