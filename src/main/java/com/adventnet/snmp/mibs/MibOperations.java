/*
 * Builds and queries an in-memory tree of MIB objects together with a shared table of named types.
 * The constructor seeds the tree with the standard top-level OID nodes and the type table with
 * base SNMP types and common textual conventions, then snapshots that table into builtinTypes.
 * loadMibModule tokenizes a file with the inner Parser, which adds nodes, type definitions, traps
 * and textual conventions to the current MibModule. Nodes whose parent cannot be found yet wait in
 * pending, and resolvePending attaches them after each load. Lookups go through byLabel (label to
 * every node with that label) or walk the children by sub-identifier; loading and unloading are
 * synchronized, lookups are not.
 */
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The loaded MIB modules and their tree. MIB files (SMIv1 and SMIv2) are parsed for what the
 * program uses: object identifiers and their names, OBJECT-TYPE syntax, access, status,
 * description, INDEX and AUGMENTS, textual conventions with their named numbers, and
 * notifications with their objects. Names resolve to OIDs and OIDs back to nodes, values are
 * shown by their syntax and table instances encoded and decoded by their index objects.
 */
public class MibOperations
{
	/**
	 * The root has an empty label; the constructor gives it an empty OID, so the first-level arcs
	 * get one-element OIDs.
	 */
	private final MibNode root = new MibNode("", null, 0);
	/**
	 * Modules by name, kept in load order, which is also the order getMibModuleNames and
	 * getMibModules return.
	 */
	private final LinkedHashMap modules = new LinkedHashMap();
	/**
	 * Maps a label to a Vector of every node registered with it, because several modules can reuse
	 * a label; a plain-label lookup takes the last one added.
	 */
	private final Hashtable byLabel = new Hashtable();
	/**
	 * Type name to LeafSyntax, shared by all modules, so a later definition of a name replaces the
	 * earlier one.
	 */
	private final Hashtable typeDefs = new Hashtable();
	/**
	 * Snapshot of the seed types. unloadMibModule uses it to restore an overridden builtin, and
	 * typeAssignment uses it to recognise tagged redefinitions of builtin types.
	 */
	private final Hashtable builtinTypes = new Hashtable();
	/**
	 * Each entry is a two-element array: a node created without a parent, and the parent name it
	 * waits for.
	 */
	private final Vector pending = new Vector();
	/**
	 * Module name to its Vector of MibErrorMessages; only modules that had at least one error get
	 * an entry.
	 */
	private final Hashtable errorsByModule = new Hashtable();

	private boolean loadFromCompiledMibs;
	private boolean overwriteCMI;
	private boolean readDesc = true;
	private boolean loadFromDatabase;
	private boolean overwriteDatabase;
	private byte databaseName;
	private String[] jdbcParams;

	public MibOperations()
	{
		// reattach derives each OID as the parent's OID plus the sub-id, so the root needs a
		// zero-length one.
		root.oid = new int[0];
		MibNode ccitt = node("ccitt", root, 0);
		MibNode iso = node("iso", root, 1);
		node("joint-iso-ccitt", root, 2);
		node("zeroDotZero", ccitt, 0);
		MibNode org = node("org", iso, 3);
		MibNode dod = node("dod", org, 6);
		MibNode internet = node("internet", dod, 1);
		node("directory", internet, 1);
		MibNode mgmt = node("mgmt", internet, 2);
		MibNode mib2 = node("mib-2", mgmt, 1);
		node("transmission", mib2, 10);
		node("experimental", internet, 3);
		MibNode priv = node("private", internet, 4);
		node("enterprises", priv, 1);
		node("security", internet, 5);
		MibNode v2 = node("snmpV2", internet, 6);
		node("snmpDomains", v2, 1);
		node("snmpProxys", v2, 2);
		node("snmpModules", v2, 3);
		// The middle column is decimal text narrowed to a byte; for example, the Counter64 row
		// gives type 70.
		for (int i = 0; i < BASE.length; i++) typeDefs.put(BASE[i][0], new LeafSyntax(BASE[i][0], (byte) Integer.parseInt(BASE[i][1]), BASE[i][2]));
		for (int i = 0; i < TCS.length; i++) {
			// Each convention copies the LeafSyntax of its base under its own name, so a base must
			// be in BASE or in an earlier TCS row; otherwise get returns null and the call throws.
			// For example, InetPortNumber copies Unsigned32.
			LeafSyntax s = ((LeafSyntax) typeDefs.get(TCS[i][1])).copy(TCS[i][0]);
			if (TCS[i].length > 2) addEnums(s, TCS[i][2]);
			typeDefs.put(TCS[i][0], s);
		}
		((LeafSyntax) typeDefs.get("IpAddress")).fixedSize = 4;
		((LeafSyntax) typeDefs.get("MacAddress")).fixedSize = 6;
		// Copies references, so these LeafSyntax objects are shared by both tables.
		builtinTypes.putAll(typeDefs);
	}

	/** Base types: name, SNMP type, ASN.1 type. */
	private static final String[][] BASE = {
		{ "INTEGER", "2", "INTEGER" }, { "Integer32", "2", "INTEGER" }, { "OCTET STRING", "4", "OCTET STRING" },
		{ "OBJECT IDENTIFIER", "6", "OBJECT IDENTIFIER" }, { "BITS", "4", "OCTET STRING" }, { "IpAddress", "64", "IpAddress" },
		{ "NetworkAddress", "64", "IpAddress" }, { "Counter32", "65", "Counter" }, { "Counter", "65", "Counter" },
		{ "Gauge32", "66", "Gauge" }, { "Gauge", "66", "Gauge" }, { "Unsigned32", "66", "Gauge" },
		{ "TimeTicks", "67", "TimeTicks" }, { "Opaque", "68", "Opaque" }, { "Counter64", "70", "Counter64" } };

	/** Textual conventions of SNMPv2-TC and other common modules, used when those modules are not loaded. */
	private static final String[][] TCS = {
		{ "DisplayString", "OCTET STRING" }, { "PhysAddress", "OCTET STRING" }, { "MacAddress", "OCTET STRING" },
		{ "TruthValue", "INTEGER", "true(1) false(2)" },
		{ "RowStatus", "INTEGER", "active(1) notInService(2) notReady(3) createAndGo(4) createAndWait(5) destroy(6)" },
		{ "StorageType", "INTEGER", "other(1) volatile(2) nonVolatile(3) permanent(4) readOnly(5)" },
		{ "TimeStamp", "TimeTicks" }, { "TimeInterval", "INTEGER" }, { "DateAndTime", "OCTET STRING" },
		{ "TestAndIncr", "INTEGER" }, { "AutonomousType", "OBJECT IDENTIFIER" }, { "VariablePointer", "OBJECT IDENTIFIER" },
		{ "RowPointer", "OBJECT IDENTIFIER" }, { "InstancePointer", "OBJECT IDENTIFIER" }, { "TDomain", "OBJECT IDENTIFIER" },
		{ "TAddress", "OCTET STRING" }, { "SnmpAdminString", "OCTET STRING" }, { "SnmpEngineID", "OCTET STRING" },
		{ "InterfaceIndex", "INTEGER" }, { "InterfaceIndexOrZero", "INTEGER" }, { "OwnerString", "OCTET STRING" },
		{ "InetAddressType", "INTEGER", "unknown(0) ipv4(1) ipv6(2) ipv4z(3) ipv6z(4) dns(16)" },
		{ "InetAddress", "OCTET STRING" }, { "InetPortNumber", "Unsigned32" }, { "BridgeId", "OCTET STRING" },
		{ "Timeout", "INTEGER" }, { "CounterBasedGauge64", "Counter64" }, { "ZeroBasedCounter32", "Counter32" },
		{ "HCPerfCurrentCount", "Counter64" }, { "KBytes", "INTEGER" }, { "ProductID", "OBJECT IDENTIFIER" } };

	/**
	 * Used only for the seed nodes, which carry no module.
	 */
	private MibNode node(String label, MibNode parent, int sub)
	{
		MibNode n = new MibNode(label, parent, sub);
		index(n);
		return n;
	}

	/**
	 * Appends rather than replaces, so same-label nodes from different modules coexist in
	 * registration order.
	 */
	private void index(MibNode n)
	{
		Vector v = (Vector) byLabel.get(n.label);
		if (v == null) byLabel.put(n.label, v = new Vector());
		v.addElement(n);
	}

	/**
	 * Turns "label(n)" tokens separated by spaces or commas into two parallel vectors, where
	 * position k of enumLabels matches position k of enumValues. For example, "true(1) false(2)"
	 * gives [true, false] and [1, 2]. Any earlier enum vectors are replaced, tokens without '('
	 * are skipped, and a non-integer in the parentheses throws NumberFormatException.
	 */
	private static void addEnums(LeafSyntax s, String spec)
	{
		s.enumValues = new Vector();
		s.enumLabels = new Vector();
		for (StringTokenizer st = new StringTokenizer(spec, " ,"); st.hasMoreTokens();) {
			String t = st.nextToken();
			int p = t.indexOf('(');
			if (p < 0) continue;
			s.enumLabels.addElement(t.substring(0, p));
			s.enumValues.addElement(Integer.valueOf(t.substring(p + 1, t.indexOf(')'))));
		}
	}

	/* ---------------- settings (stored as given) ---------------- */

	public void setLoadFromCompiledMibs(boolean b)
	{
		loadFromCompiledMibs = b;
	}

	public void setOverwriteCMI(boolean b)
	{
		overwriteCMI = b;
	}

	/** Whether descriptions are kept (false saves memory). */
	public void setReadDesc(boolean b)
	{
		readDesc = b;
	}

	public void setLoadFromDatabase(boolean b)
	{
		loadFromDatabase = b;
	}

	public void setOverwriteDatabase(boolean b)
	{
		overwriteDatabase = b;
	}

	public void setDatabaseName(byte name)
	{
		databaseName = name;
	}

	/**
	 * Sets the database MIBs load from, after checking that the driver loads and the database
	 * accepts a connection; a failure is thrown with the cause's name and message.
	 */
	public void initJdbcParams(String driver, String url, String user, String password) throws MibException
	{
		try {
			Class.forName(driver);
			// The connection is opened only to test it and is closed at once. The parameters are
			// stored only after this succeeds, so a failure keeps the earlier jdbcParams.
			java.sql.DriverManager.getConnection(url, user, password).close();
		} catch (Exception e) {
			// toString gives the exception class name followed by its message.
			throw new MibException(e.toString());
		}
		jdbcParams = new String[] { driver, url, user, password };
	}

	/** MIB files are parsed leniently: level 0. */
	public int getParsingLevel()
	{
		return 0;
	}

	public int getImportsParsingLevel()
	{
		return 0;
	}

	/* ---------------- loading ---------------- */

	/** Loads the space-separated MIB files. */
	public synchronized void loadMibModules(String files) throws MibException, IOException
	{
		// Files load in order; an exception stops the rest, and the modules loaded before it stay
		// loaded.
		if (files == null) return;
		for (StringTokenizer st = new StringTokenizer(files, " "); st.hasMoreTokens();) loadMibModule(st.nextToken());
	}

	/** Loads one MIB file, a path or a file: URL (a module already loaded under its name is kept). */
	public synchronized MibModule loadMibModule(String file) throws MibException, IOException
	{
		// A file: URL goes through URI, which throws IllegalArgumentException when the text is
		// malformed; anything else is a plain path.
		File f = file.startsWith("file:") ? new File(java.net.URI.create(file)) : new File(file);
		if (!f.isFile()) {
			// Falls back to the name with ".txt" added, so "IF-MIB" also tries "IF-MIB.txt".
			File alt = new File(file + ".txt");
			if (alt.isFile()) f = alt;
			else throw new IOException("MIB file not found: " + file);
		}
		// ISO-8859-1 maps every byte to one char, so any file content decodes without error.
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		Parser p = new Parser(text);
		String name = p.moduleName();
		if (name == null) throw new MibException("Not a MIB module: " + file);
		MibModule existing = (MibModule) modules.get(name);
		// A name already loaded returns the existing module without parsing, even when it came
		// from a different file.
		if (existing != null) return existing;
		MibModule m = new MibModule(name, f.getPath());
		m.ops = this;
		// parseModule records statement errors instead of throwing them, so a module with errors
		// stays registered.
		modules.put(name, m);
		p.parseModule(m);
		// Runs after every load, so nodes left pending by earlier modules attach as soon as this
		// module defines their parents.
		resolvePending();
		// The module's own error Vector is stored, not a copy.
		if (!m.errors.isEmpty()) errorsByModule.put(name, m.errors);
		return m;
	}

	/** The module name a MIB file defines, or null. */
	public String getModuleNameDefinition(String file)
	{
		try {
			// Tokenizes the whole file; a read failure and a text without DEFINITIONS both give
			// null.
			return new Parser(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.ISO_8859_1)).moduleName();
		} catch (IOException e) {
			return null;
		}
	}

	/** Removes a module (by name or file) and the nodes it defined. */
	public synchronized void unloadMibModule(String nameOrFile)
	{
		// The module name is tried first; otherwise the file name is matched as given or as
		// normalised by File.getPath, and the last match wins.
		MibModule m = (MibModule) modules.get(nameOrFile);
		if (m == null) {
			for (Object o : modules.values())
				if (((MibModule) o).fileName.equals(nameOrFile) || ((MibModule) o).fileName.equals(new File(nameOrFile).getPath())) m = (MibModule) o;
		}
		if (m == null) return;
		modules.remove(m.name);
		errorsByModule.remove(m.name);
		// Drops this module's waiting nodes so a later load cannot attach them. The loop runs
		// backwards so removals do not skip entries.
		for (int i = pending.size() - 1; i >= 0; i--)
			if (((MibNode) ((Object[]) pending.elementAt(i))[0]).module == m) pending.removeElementAt(i);
		// Each node the module created is taken out of its parent's children and out of the label
		// index.
		for (int i = m.nodes.size() - 1; i >= 0; i--) {
			MibNode n = (MibNode) m.nodes.elementAt(i);
			if (n.parent != null) n.parent.children.removeElement(n);
			Vector v = (Vector) byLabel.get(n.label);
			if (v != null) v.removeElement(n);
		}
		// Every type name the module defined is reset to its seed LeafSyntax when it is builtin,
		// and removed from the shared table otherwise.
		for (Enumeration e = m.typeDefs.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			if (builtinTypes.containsKey(k)) typeDefs.put(k, builtinTypes.get(k));
			else typeDefs.remove(k);
		}
	}

	public Enumeration getMibModuleNames()
	{
		// Copies into a new Vector, so the enumeration is a snapshot that later loads do not
		// change.
		return new Vector(modules.keySet()).elements();
	}

	public Enumeration getMibModules()
	{
		return new Vector(modules.values()).elements();
	}

	public MibModule getMibModule(String name)
	{
		return (MibModule) modules.get(name);
	}

	/** Names of the modules that had parse errors. */
	public Vector getErrorModuleNames()
	{
		return new Vector(errorsByModule.keySet());
	}

	/** The MibErrorMessages of a module. */
	public Vector getErrorMessages(String module)
	{
		Vector v = (Vector) errorsByModule.get(module);
		// An unknown module gets a fresh empty Vector.
		return v == null ? new Vector() : v;
	}

	/* ---------------- lookup ---------------- */

	/** A node by name (label, MODULE::label, MODULE.label) or numeric OID string. */
	public MibNode getMibNode(String name)
	{
		if (name == null) return null;
		String s = name.trim();
		if (s.length() == 0) return null;
		if (Character.isDigit(s.charAt(0)) || s.charAt(0) == '.') return getMibNode(new SnmpOID(s.startsWith(".") ? s : "." + s));
		String module = null;
		int p = s.indexOf("::");
		// p > 0 leaves a string that starts with "::" unsplit.
		if (p > 0) {
			module = s.substring(0, p);
			s = s.substring(p + 2);
		}
		Vector v = (Vector) byLabel.get(s);
		// The MODULE.label form is tried only when the whole text is not a label and its prefix
		// names a loaded module, as in "IF-MIB.ifDescr".
		if (v == null && module == null && s.indexOf('.') > 0 && modules.containsKey(s.substring(0, s.indexOf('.')))) {
			module = s.substring(0, s.indexOf('.'));
			v = (Vector) byLabel.get(s.substring(s.indexOf('.') + 1));
		}
		if (v == null || v.isEmpty()) return null;
		// With a module given, the first node from that module wins. If there is none, the code
		// falls through to the last node with the label, whatever its module.
		if (module != null)
			for (int i = 0; i < v.size(); i++)
				if (module.equals(((MibNode) v.elementAt(i)).getModuleName())) return (MibNode) v.elementAt(i);
		return (MibNode) v.elementAt(v.size() - 1);
	}

	/** The node of the OID, or of its longest known prefix (the object of an instance). */
	public MibNode getMibNode(SnmpOID oid)
	{
		// Walks down from the root, scanning each level's children for the next sub-id and
		// remembering the deepest match.
		if (oid == null || oid.toValue() == null) return null;
		int[] o = oid.toIntArray();
		MibNode n = root;
		MibNode found = null;
		int i = 0;
		for (; i < o.length; i++) {
			MibNode next = null;
			for (int j = 0; j < n.children.size(); j++) {
				MibNode c = (MibNode) n.children.elementAt(j);
				if (c.subId == o[i]) {
					next = c;
					break;
				}
			}
			if (next == null) break;
			n = next;
			found = n;
		}
		// a longer OID is an instance of an object (a leaf), not of a subtree of unloaded objects
		return i < o.length && found != null && !found.isLeaf() ? null : found;
	}

	/** The OID of a name with an optional instance ("ifDescr.3", "sysDescr.0") or of a numeric string. */
	public SnmpOID getSnmpOID(String name)
	{
		if (name == null) return null;
		String s = name.trim();
		if (s.length() == 0) return null;
		// A dot followed by a letter is a label path such as ".iso.org.dod".
		if (s.charAt(0) == '.' && s.length() > 1 && Character.isLetter(s.charAt(1))) return labelPath(s);
		if (Character.isDigit(s.charAt(0)) || s.charAt(0) == '.') {
			SnmpOID o = new SnmpOID(s);
			// toValue returns null when SnmpOID could not parse the text.
			return o.toValue() == null ? null : o;
		}
		MibNode n = getMibNode(s);
		String suffix = "";
		// For a name with an instance, dot positions after any MODULE:: part are tried from left
		// to right, and the shortest prefix that resolves wins. For "ifDescr.3", the prefix
		// "ifDescr" resolves and ".3" becomes the suffix.
		if (n == null) {
			int p = s.indexOf('.', s.indexOf("::") < 0 ? 0 : s.indexOf("::") + 2);
			while (n == null && p > 0) {
				n = getMibNode(s.substring(0, p));
				if (n == null) p = s.indexOf('.', p + 1);
			}
			if (n == null) return null;
			suffix = s.substring(p);
		}
		// The instance suffix is appended as written, so "ifDescr.3" gives the numbered OID of
		// ifDescr followed by 3.
		SnmpOID o = new SnmpOID(n.getNumberedOIDString() + suffix);
		return o.toValue() == null ? null : o;
	}

	/** An OID written as labels from the root (.iso.org.dod.internet...), numbers allowed for instances. */
	private SnmpOID labelPath(String path)
	{
		// A token matches a child by label or by sub-id text, and the last matching child wins.
		// After the first token that matches nothing, n becomes null and every later token must be
		// a number; otherwise the result is null.
		StringTokenizer st = new StringTokenizer(path, ".");
		MibNode n = root;
		StringBuffer num = new StringBuffer();
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			MibNode next = null;
			for (int j = 0; n != null && j < n.children.size(); j++) {
				MibNode c = (MibNode) n.children.elementAt(j);
				if (c.label.equals(t) || String.valueOf(c.subId).equals(t)) next = c;
			}
			if (next != null) {
				num.append('.').append(next.subId);
				n = next;
			} else {
				try {
					// Parsed as long so large arcs reach SnmpOID, which decides whether they are
					// valid.
					num.append('.').append(Long.parseLong(t));
				} catch (NumberFormatException e) {
					return null;
				}
				n = null;
			}
		}
		SnmpOID o = new SnmpOID(num.toString());
		return o.toValue() == null ? null : o;
	}

	public LeafSyntax getLeafSyntax(SnmpOID oid)
	{
		MibNode n = getMibNode(oid);
		return n == null ? null : n.syntax;
	}

	/** The SNMP type to set the object of this OID with, 0 when it is not known. */
	public byte getSetType(SnmpOID oid)
	{
		LeafSyntax s = getLeafSyntax(oid);
		// An instance OID gets its object's type; 0 covers both an unknown OID and a node without
		// syntax.
		return s == null ? 0 : s.type;
	}

	/** The notification defined at this OID, or null. */
	public NotificationType getNotificationType(SnmpOID oid)
	{
		MibNode n = getMibNode(oid);
		// getMibNode also returns prefix matches, so the string comparison keeps only an exact
		// OID. A new NotificationType is built on each call.
		if (n == null || !n.getNumberedOIDString().equals(oid.toString())) return null;
		return "NOTIFICATION-TYPE".equals(n.macroType) || "TRAP-TYPE".equals(n.macroType) ? new NotificationType(n) : null;
	}

	/** The instance part of an OID after its object ("1" of ifDescr.1), "" for the object itself. */
	public String getInstanceString(SnmpOID oid)
	{
		MibNode n = getMibNode(oid);
		if (n == null) return null;
		int[] o = oid.toIntArray();
		StringBuffer sb = new StringBuffer();
		// The arcs after the object's OID are printed as unsigned, so -1 prints as 4294967295; an
		// unknown OID gives null.
		for (int i = n.oid.length; i < o.length; i++) {
			if (sb.length() > 0) sb.append('.');
			sb.append(o[i] & 0xffffffffL);
		}
		return sb.toString();
	}

	/**
	 * The instance string of index values (strings or SnmpVars) for the index nodes: integers
	 * as one sub-identifier, IpAddress as four, strings as octets with their length first
	 * (except fixed-size ones and an IMPLIED last one), OIDs likewise.
	 */
	public String encodeInstanceString(Vector values, Vector indexNodes)
	{
		StringBuffer sb = new StringBuffer();
		// Values and index nodes pair up by position, up to the shorter Vector.
		for (int i = 0; i < values.size() && i < indexNodes.size(); i++) {
			MibNode n = (MibNode) indexNodes.elementAt(i);
			Object v = values.elementAt(i);
			String val = v instanceof SnmpVar ? ((SnmpVar) v).toString() : String.valueOf(v);
			// An index node without syntax is handled as an integer: its value text is used,
			// trimmed.
			byte t = n.syntax == null ? SnmpAPI.INTEGER : n.syntax.type;
			boolean last = i == indexNodes.size() - 1;
			String part;
			if (t == SnmpAPI.IPADDRESS) {
				part = val;
			} else if (t == SnmpAPI.STRING || t == SnmpAPI.OPAQUE) {
				// A plain String is encoded with the platform default charset.
				byte[] b = v instanceof SnmpVar ? ((SnmpVar) v).toBytes() : val.getBytes();
				// MAC and physical addresses are given as toString shows them: hex pairs
				if (!(v instanceof SnmpVar) && ("PhysAddress".equals(n.syntax.name) || "MacAddress".equals(n.syntax.name)) && val.matches("\\p{XDigit}{1,2}(:\\p{XDigit}{1,2})*")) {
					String[] h = val.split(":");
					b = new byte[h.length];
					for (int k = 0; k < h.length; k++) b[k] = (byte) Integer.parseInt(h[k], 16);
				}
				StringBuffer p = new StringBuffer();
				// The length comes first unless the type has a fixed SIZE or this is an IMPLIED
				// last index. For example, "ab" gives "2.97.98", while a 6-byte MacAddress gives
				// only its six octets.
				if (n.syntax.fixedSize < 0 && !(last && n.implied)) p.append(b.length);
				for (int k = 0; k < b.length; k++) {
					if (p.length() > 0) p.append('.');
					p.append(b[k] & 0xff);
				}
				part = p.toString();
			} else if (t == SnmpAPI.OBJID) {
				String o = val.startsWith(".") ? val.substring(1) : val;
				int len = new StringTokenizer(o, ".").countTokens();
				part = last && n.implied ? o : len + (len > 0 ? "." + o : "");
			} else {
				part = val.trim();
			}
			// An empty part, such as an empty IMPLIED string, adds neither a dot nor a number.
			if (part.length() == 0) continue;
			if (sb.length() > 0) sb.append('.');
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * A value as its syntax shows it: named numbers as label(n), MAC and physical addresses as
	 * hex pairs, other octet strings as text when printable and as hex pairs when not.
	 */
	public String toString(SnmpVar var, SnmpOID oid)
	{
		if (var == null) return null;
		LeafSyntax s = getLeafSyntax(oid);
		// For example, RowStatus 1 shows as "active(1)"; a number with no label shows as the bare
		// number.
		if (s != null && var.getType() == SnmpAPI.INTEGER && s.getEnumint() != null) {
			int v = ((Integer) var.toValue()).intValue();
			String l = s.getLabel(v);
			return l == null ? String.valueOf(v) : l + "(" + v + ")";
		}
		if (var.getType() == SnmpAPI.STRING) {
			byte[] b = var.toBytes();
			// PhysAddress and MacAddress always print as hex, and DisplayString and
			// SnmpAdminString never do. Any other string prints as hex when it holds a control
			// byte other than newline, CR, tab or a final NUL, or a byte above 0x7e. So bytes 0x41
			// 0x00 print as text, and 0x00 0x41 print as "00:41".
			boolean hex = s != null && ("PhysAddress".equals(s.name) || "MacAddress".equals(s.name));
			if (!hex && (s == null || !"DisplayString".equals(s.name) && !"SnmpAdminString".equals(s.name))) {
				for (int i = 0; i < b.length; i++) {
					int c = b[i] & 0xff;
					if ((c < 0x20 && c != '\n' && c != '\r' && c != '\t' && !(c == 0 && i == b.length - 1)) || c > 0x7e) hex = true;
				}
			}
			if (hex) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < b.length; i++) {
					if (i > 0) sb.append(':');
					int c = b[i] & 0xff;
					// Pads each byte to two hex digits.
					if (c < 0x10) sb.append('0');
					sb.append(Integer.toHexString(c));
				}
				return sb.toString();
			}
		}
		// Every other value type prints through SnmpVar.toString.
		return var.toString();
	}

	/* ---------------- the parser ---------------- */

	/** Nodes whose parent was not known yet: { label, parent name, sub-id, node } */
	private void resolvePending()
	{
		boolean progress = true;
		// Passes repeat until one attaches nothing, because attaching a node can make another
		// entry's parent name resolvable. The parent name may be a label or a numbered OID string
		// from oidValue.
		while (progress) {
			progress = false;
			for (int i = pending.size() - 1; i >= 0; i--) {
				Object[] p = (Object[]) pending.elementAt(i);
				MibNode parent = getMibNode((String) p[1]);
				if (parent != null) {
					pending.removeElementAt(i);
					attach((MibNode) p[0], parent);
					progress = true;
				}
			}
		}
	}

	/**
	 * A pending node is already in byLabel, so later definitions can hang children under it before
	 * it has an OID. An existing child with the same sub-id and label is removed so the new node
	 * takes its place.
	 */
	private void attach(MibNode n, MibNode parent)
	{
		for (int j = 0; j < parent.children.size(); j++) {
			MibNode c = (MibNode) parent.children.elementAt(j);
			if (c.subId == n.subId && c.label.equals(n.label)) {
				parent.children.removeElementAt(j);
				break;
			}
		}
		n.setParent(parent);
		// The children were built while this node had no place in the tree, so their OIDs are
		// rebuilt from the new one.
		for (int j = 0; j < n.children.size(); j++) reattach((MibNode) n.children.elementAt(j));
	}

	private void reattach(MibNode n)
	{
		// The OID is the parent's plus the sub-id; a parent at [1,3,6] with sub-id 1 gives
		// [1,3,6,1]. The same rebuild repeats down the subtree.
		int[] o = new int[n.parent.oid.length + 1];
		System.arraycopy(n.parent.oid, 0, o, 0, n.parent.oid.length);
		o[o.length - 1] = n.subId;
		n.oid = o;
		for (int j = 0; j < n.children.size(); j++) reattach((MibNode) n.children.elementAt(j));
	}

	/** Tokens of a MIB text; comments run from -- to the end of the line or the next --. */
	private class Parser
	{
		/**
		 * Parallel to tokens: entry k is the line where token k starts, which error reports.
		 */
		private final Vector tokens = new Vector();
		private final Vector lines = new Vector();
		/**
		 * Index of the next token, shared by every parsing method.
		 */
		private int pos;
		private MibModule module;

		Parser(String text)
		{
			// Newlines are counted here and inside quoted strings, so each token knows its line.
			int i = 0, line = 1, n = text.length();
			while (i < n) {
				char c = text.charAt(i);
				if (c == '\n') {
					line++;
					i++;
				} else if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
					i += 2;
					while (i < n && text.charAt(i) != '\n') {
						if (text.charAt(i) == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
							i += 2;
							break;
						}
						i++;
					}
				} else if (c == '"') {
					// A quoted string is one token, quotes included; an unclosed string runs to
					// the end of the text.
					int j = text.indexOf('"', i + 1);
					if (j < 0) j = n - 1;
					String s = text.substring(i, j + 1);
					add(s, line);
					for (int k = 0; k < s.length(); k++) if (s.charAt(k) == '\n') line++;
					i = j + 1;
				} else if (text.startsWith("::=", i)) {
					add("::=", line);
					i += 3;
				} else if (text.startsWith("..", i)) {
					add("..", line);
					i += 2;
				} else if ("{}(),;|[]".indexOf(c) >= 0) {
					add(String.valueOf(c), line);
					i++;
				} else {
					int j = i;
					// Words may contain letters, digits, '-', '_' and the quote character, so a
					// literal such as '0A'H stays one token; a word stops before "--".
					while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '-' || text.charAt(j) == '_' || text.charAt(j) == '\'')) {
						if (text.charAt(j) == '-' && j + 1 < n && text.charAt(j + 1) == '-') break;
						j++;
					}
					// Any other character becomes a one-character token, so the loop always
					// advances.
					if (j == i) j++;
					add(text.substring(i, j), line);
					i = j;
				}
			}
		}

		private void add(String t, int line)
		{
			tokens.addElement(t);
			lines.addElement(Integer.valueOf(line));
		}

		private String peek(int k)
		{
			return pos + k < tokens.size() ? (String) tokens.elementAt(pos + k) : null;
		}

		private String next()
		{
			return pos < tokens.size() ? (String) tokens.elementAt(pos++) : null;
		}

		private boolean at(String t)
		{
			return t.equals(peek(0));
		}

		String moduleName()
		{
			// The token right before the first DEFINITIONS is taken as the name, with no other
			// check.
			for (int i = 0; i + 1 < tokens.size(); i++)
				if ("DEFINITIONS".equals(tokens.elementAt(i + 1))) return (String) tokens.elementAt(i);
			return null;
		}

		private void error(String msg)
		{
			// Past the last token the line is -1.
			int line = pos < lines.size() ? ((Integer) lines.elementAt(pos)).intValue() : -1;
			MibErrorMessages m = new MibErrorMessages("Parse error", msg);
			m.add(new ErrorObject(msg, line, 0));
			module.errors.addElement(m);
		}

		void parseModule(MibModule m)
		{
			module = m;
			while (pos < tokens.size() && !"BEGIN".equals(next())) ;
			while (pos < tokens.size() && !at("END")) {
				int start = pos;
				try {
					statement();
				} catch (RuntimeException e) {
					// A statement that throws is recorded, and parsing resumes one token after its
					// start.
					error("Cannot parse near " + peek(0) + ": " + e);
					pos = start + 1;
				}
				// Makes sure every iteration moves forward, even when statement consumed nothing.
				if (pos == start) pos++;
			}
		}

		private void statement()
		{
			String a = next();
			if (a.equals("IMPORTS")) {
				Vector names = new Vector();
				// Names collect until FROM; the token after FROM keys them in imports, and a new
				// list starts. The final next consumes the ';'.
				while (pos < tokens.size() && !at(";")) {
					String t = next();
					if (t.equals("FROM")) {
						String mod = next();
						module.imports.put(mod, names);
						names = new Vector();
					} else if (!t.equals(",")) {
						names.addElement(t);
					}
				}
				next();
				return;
			}
			if (a.equals("EXPORTS")) {
				while (pos < tokens.size() && !";".equals(next())) ;
				return;
			}
			String b = peek(0);
			// "Name ::= ..." is a type assignment.
			if ("::=".equals(b)) {
				next();
				typeAssignment(a);
				return;
			}
			if ("MACRO".equals(b)) {
				while (pos < tokens.size() && !"END".equals(next())) ;
				return;
			}
			if ("OBJECT".equals(b) && "IDENTIFIER".equals(peek(1))) {
				pos += 2;
				expect("::=");
				defineNode(a, "OBJECT IDENTIFIER", oidValue());
				return;
			}
			if (b != null && (b.equals("OBJECT-TYPE") || b.equals("MODULE-IDENTITY") || b.equals("OBJECT-IDENTITY")
					|| b.equals("NOTIFICATION-TYPE") || b.equals("OBJECT-GROUP") || b.equals("NOTIFICATION-GROUP")
					|| b.equals("MODULE-COMPLIANCE") || b.equals("AGENT-CAPABILITIES") || b.equals("TRAP-TYPE"))) {
				next();
				macro(a, b);
				return;
			}
			// Only the first token was consumed, so parsing goes on from the token after it.
			error("Unexpected " + a);
		}

		private void expect(String t)
		{
			String x = next();
			if (!t.equals(x)) throw new IllegalStateException("expected " + t + " but found " + x);
		}

		/** name ::= TEXTUAL-CONVENTION ... | SEQUENCE {...} | a type */
		private void typeAssignment(String name)
		{
			if (at("TEXTUAL-CONVENTION")) {
				next();
				String hint = null, status = null, descr = null, ref = null;
				// Each clause value is one token; other tokens up to SYNTAX are ignored.
				while (pos < tokens.size() && !at("SYNTAX")) {
					String t = next();
					if (t.equals("DISPLAY-HINT")) hint = unquote(next());
					else if (t.equals("STATUS")) status = next();
					else if (t.equals("DESCRIPTION")) descr = unquote(next());
					else if (t.equals("REFERENCE")) ref = unquote(next());
				}
				next();
				LeafSyntax s = syntax(name);
				s.displayHint = hint;
				define(name, s);
				MibTC tc = new MibTC(name, s);
				tc.status = status;
				tc.description = readDesc ? descr : null;
				tc.reference = ref;
				tc.module = module;
				module.textualConventions.addElement(tc);
				return;
			}
			// Row SEQUENCE types are skipped and not stored.
			if (at("SEQUENCE") && "{".equals(peek(1))) {
				next();
				skipBraces();
				return;
			}
			if (at("[")) {
				while (pos < tokens.size() && !at("]")) next();
				next();
				if (at("IMPLICIT")) next();
				// A tagged type such as "[APPLICATION 1] IMPLICIT" has its tag skipped. A builtin
				// name's syntax is read and discarded, so the seed definition stays in place.
				if (builtinTypes.containsKey(name)) {
					syntax(name);
					return;
				}
			}
			define(name, syntax(name));
		}

		private void define(String name, LeafSyntax s)
		{
			typeDefs.put(name, s);
			// Also recorded on the module, so unloadMibModule knows which names to reset.
			module.typeDefs.put(name, s);
		}

		/** Reads a type; named numbers and a fixed SIZE are taken, other constraints skipped. */
		private LeafSyntax syntax(String name)
		{
			String t = next();
			String typeName = t;
			// Joins two-word type names, as in OCTET STRING.
			if ((t.equals("OCTET") && at("STRING")) || (t.equals("OBJECT") && at("IDENTIFIER"))) typeName = t + " " + next();
			if (t.equals("SEQUENCE")) {
				if (at("OF")) {
					next();
					String of = next();
					return new LeafSyntax("SEQUENCE OF " + of, (byte) 0, "SEQUENCE OF");
				}
				skipBraces();
				return new LeafSyntax("SEQUENCE", (byte) 0, "SEQUENCE");
			}
			LeafSyntax base = (LeafSyntax) typeDefs.get(typeName);
			// An unknown type gets type 0 under its own name, and a known one is copied and
			// renamed to the name being defined. When name is null, as in an OBJECT-TYPE SYNTAX
			// clause, the copy keeps the type's name; for example, DisplayString stays
			// DisplayString.
			LeafSyntax s = base == null ? new LeafSyntax(typeName, (byte) 0, typeName) : base.copy(name == null ? typeName : name);
			if (name == null) s.name = typeName;
			if (at("{")) {
				next();
				StringBuffer spec = new StringBuffer();
				while (pos < tokens.size() && !at("}")) spec.append(next());
				next();
				// The tokens of "{ up(1), down(2) }" join as "up(1),down(2)"; the replacements
				// space them out for addEnums. BITS names go through the same path.
				addEnums(s, spec.toString().replace(")", ") ").replace(",", " "));
			}
			if (at("(")) {
				int depth = 0;
				Vector inner = new Vector();
				do {
					String x = next();
					if (x.equals("(")) depth++;
					else if (x.equals(")")) depth--;
					inner.addElement(x);
				} while (depth > 0 && pos < tokens.size());
				// Only the exact six-token form "( SIZE ( n ) )" sets a fixed size, so (SIZE (6))
				// gives 6, while (SIZE (0..255)) and ranges like (0..100) leave it unset.
				if (inner.size() == 6 && "SIZE".equals(inner.elementAt(1)) && isNumber((String) inner.elementAt(3)))
					s.fixedSize = Integer.parseInt((String) inner.elementAt(3));
			}
			return s;
		}

		private boolean isNumber(String s)
		{
			// Decimal digits only; "-1" and "" are not numbers.
			if (s == null || s.length() == 0) return false;
			for (int i = 0; i < s.length(); i++) if (!Character.isDigit(s.charAt(i))) return false;
			return true;
		}

		private void skipBraces()
		{
			// Does nothing unless at "{"; otherwise consumes through the matching "}".
			if (!at("{")) return;
			int depth = 0;
			do {
				String x = next();
				if (x.equals("{")) depth++;
				else if (x.equals("}")) depth--;
			} while (depth > 0 && pos < tokens.size());
		}

		private String unquote(String s)
		{
			// Strips the first and last characters whenever the token starts with a quote.
			if (s != null && s.startsWith("\"")) return s.substring(1, s.length() - 1);
			return s;
		}

		/** The clauses of a macro up to ::= and its value. */
		private void macro(String name, String type)
		{
			// A detached scratch node collects the clauses, which are copied onto the real node
			// once its place is known.
			MibNode tmp = new MibNode(name, null, 0);
			tmp.macroType = type;
			while (pos < tokens.size() && !at("::=")) {
				String c = next();
				if (c.equals("SYNTAX")) {
					int at0 = pos;
					tmp.syntax = syntax(null);
					StringBuffer sb = new StringBuffer();
					// Keeps the raw tokens joined by spaces, as in "INTEGER ( 0 .. 100 )"; a
					// SEQUENCE OF type keeps its syntax name instead.
					for (int i = at0; i < pos; i++) sb.append(i > at0 ? " " : "").append(tokens.elementAt(i));
					tmp.syntaxText = tmp.syntax.name.startsWith("SEQUENCE OF") ? tmp.syntax.name : sb.toString();
				} else if (c.equals("MAX-ACCESS") || c.equals("ACCESS")) {
					tmp.accessText = next();
				} else if (c.equals("STATUS")) {
					tmp.status = next();
				} else if (c.equals("DESCRIPTION")) {
					String d = unquote(next());
					if (readDesc) tmp.description = d;
				} else if (c.equals("REFERENCE")) {
					tmp.reference = unquote(next());
				} else if (c.equals("UNITS")) {
					tmp.units = unquote(next());
				} else if (c.equals("INDEX")) {
					expect("{");
					while (pos < tokens.size() && !at("}")) {
						String x = next();
						// IMPLIED sets one flag for the node; the index names stay in order.
						if (x.equals("IMPLIED")) tmp.implied = true;
						else if (!x.equals(",")) tmp.indexNames.addElement(x);
					}
					next();
				} else if (c.equals("AUGMENTS")) {
					expect("{");
					// Only the first name inside the braces is kept.
					tmp.augments = next();
					while (pos < tokens.size() && !at("}")) next();
					next();
				} else if (c.equals("DEFVAL")) {
					StringBuffer sb = new StringBuffer();
					int depth = 0;
					// The next token is "{", so depth starts at 1. The inner tokens join without
					// braces or quotes, so DEFVAL { "abc" } gives abc.
					do {
						String x = next();
						if (x.equals("{")) depth++;
						else if (x.equals("}")) depth--;
						else sb.append(sb.length() > 0 ? " " : "").append(unquote(x));
					} while (depth > 0 && pos < tokens.size());
					tmp.defval = sb.toString();
				} else if (c.equals("OBJECTS") || c.equals("VARIABLES")) {
					expect("{");
					while (pos < tokens.size() && !at("}")) {
						String x = next();
						if (!x.equals(",")) tmp.objects.addElement(x);
					}
					next();
				} else if (c.equals("ENTERPRISE")) {
					// Kept on the parser, where the TRAP-TYPE branch below reads it.
					enterprise = next();
				} else if (c.equals("{")) {
					// Brace groups in other clauses are skipped whole; pos steps back so
					// skipBraces sees the "{".
					pos--;
					skipBraces();
				}
			}
			expect("::=");
			Object[] value;
			// A TRAP-TYPE value is a bare number. The "#0" marker makes defineNode place the trap
			// at enterprise.0.n, so number 3 lands at enterprise.0.3. A non-numeric value throws,
			// and parseModule records it.
			if (type.equals("TRAP-TYPE")) {
				String n = next();
				value = new Object[] { enterprise + "#0", Integer.valueOf(n) };
				MibTrap trap = new MibTrap(name, enterprise, Integer.parseInt(n));
				trap.variables = tmp.objects;
				trap.description = tmp.description;
				trap.reference = tmp.reference;
				trap.module = module;
				module.traps.addElement(trap);
			} else {
				value = oidValue();
			}
			// null means the definition failed, and the collected clauses are dropped.
			MibNode n = defineNode(name, type, value);
			if (n != null) {
				n.syntax = tmp.syntax;
				n.syntaxText = tmp.syntaxText;
				n.accessText = tmp.accessText;
				n.status = tmp.status;
				n.description = tmp.description;
				n.reference = tmp.reference;
				n.units = tmp.units;
				n.indexNames = tmp.indexNames;
				n.implied = tmp.implied;
				n.augments = tmp.augments;
				n.defval = tmp.defval;
				n.objects = tmp.objects;
			}
		}

		private String enterprise;

		/** { parent n ... } as { parent name, last sub-id } after creating the middle nodes. */
		private Object[] oidValue()
		{
			expect("{");
			Vector parts = new Vector();
			while (pos < tokens.size() && !at("}")) parts.addElement(next());
			next();
			String parent = null;
			MibNode cur = null;
			int last = -1;
			for (int i = 0; i < parts.size(); i++) {
				String p = (String) parts.elementAt(i);
				String label = null;
				int num = -1;
				if (i + 3 < parts.size() && "(".equals(parts.elementAt(i + 1))) {
					label = p;
					num = Integer.parseInt((String) parts.elementAt(i + 2));
					i += 3;
				} else if (isNumber(p)) {
					num = Integer.parseInt(p);
				} else {
					label = p;
				}
				boolean isLast = i == parts.size() - 1;
				// A label without a number names the parent and moves cur to it. An unknown label
				// leaves cur null, so the numbered arcs after it are not created.
				if (num < 0) {
					parent = label;
					cur = getMibNode(label);
					if (cur == null && parent.equals("iso")) cur = getMibNode("iso");
					continue;
				}
				if (isLast) {
					last = num;
					// Once the path is known, the numbered OID string replaces the label, so the
					// parent lookup cannot pick another node with the same label.
					if (cur != null) parent = cur.getNumberedOIDString();
					break;
				}
				// A value that starts with a number begins at the root.
				if (cur == null && parent == null) cur = root;
				if (cur != null) {
					MibNode child = null;
					for (int j = 0; j < cur.children.size(); j++)
						if (((MibNode) cur.children.elementAt(j)).subId == num) child = (MibNode) cur.children.elementAt(j);
					if (child == null) {
						// A created middle node is labelled by its name, or by its number when it
						// has none, and belongs to this module.
						child = new MibNode(label == null ? String.valueOf(num) : label, cur, num);
						child.module = module;
						index(child);
						module.nodes.addElement(child);
					}
					cur = child;
				}
			}
			// Empty braces give parent "" with sub-id -1, which defineNode reports as having no
			// number.
			if (cur == null && parent == null) parent = "";
			return new Object[] { parent, Integer.valueOf(last) };
		}

		private MibNode defineNode(String name, String type, Object[] value)
		{
			String parentName = (String) value[0];
			int sub = ((Integer) value[1]).intValue();
			MibNode parent;
			// The TRAP-TYPE form: the parent is the enterprise's child 0, created when missing.
			if (parentName != null && parentName.endsWith("#0")) {
				MibNode ent = getMibNode(parentName.substring(0, parentName.length() - 2));
				if (ent == null) {
					error("Unknown enterprise of " + name);
					return null;
				}
				parent = null;
				for (int j = 0; j < ent.children.size(); j++)
					if (((MibNode) ent.children.elementAt(j)).subId == 0) parent = (MibNode) ent.children.elementAt(j);
				if (parent == null) {
					parent = new MibNode("0", ent, 0);
					parent.module = module;
					module.nodes.addElement(parent);
				}
			} else {
				parent = parentName == null ? null : getMibNode(parentName);
			}
			if (sub < 0) {
				error("No number for " + name);
				return null;
			}
			MibNode n;
			// With no parent yet, the node is made detached and queued with its parent name. It is
			// still indexed below, so it can be found by label.
			if (parent == null) {
				n = new MibNode(name, null, sub);
				pending.addElement(new Object[] { n, parentName });
			} else {
				MibNode old = null;
				for (int j = 0; j < parent.children.size(); j++) {
					MibNode c = (MibNode) parent.children.elementAt(j);
					if (c.subId == sub) old = c;
				}
				// The same label at the same sub-id returns the existing node unchanged, and macro
				// then overwrites its clauses.
				if (old != null && old.label.equals(name)) return old;
				// A placeholder labelled by its number, made earlier by oidValue, is renamed and
				// reused, so its children stay under it.
				if (old != null && (old.label.equals(name) || old.label.equals(String.valueOf(sub)))) {
					old.label = name;
					n = old;
				} else {
					n = new MibNode(name, parent, sub);
				}
			}
			n.module = module;
			n.macroType = type;
			// The module's node list is what unloadMibModule walks to remove the node again.
			index(n);
			module.nodes.addElement(n);
			return n;
		}
	}
}
