package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpOID;

import java.util.Vector;

/** A node of the MIB tree: an object identifier and, for an OBJECT-TYPE, its definition. */
public class MibNode
{
	public static final int READ_ONLY = 0xAAAA;
	public static final int READ_WRITE = 0xAABA;
	public static final int WRITE_ONLY = 0xAAAB;
	public static final int NOT_ACCESSIBLE = 0xAAA0;
	public static final int ACCESSIBLE_FOR_NOTIFY = 0xAAA1;

	String label;
	int subId;
	int[] oid;
	MibNode parent;
	final Vector children = new Vector();
	MibModule module;
	String macroType;
	LeafSyntax syntax;
	/** the SYNTAX text: a type name, SEQUENCE OF X, or the name of an entry's SEQUENCE */
	String syntaxText;
	String accessText;
	String status;
	String description;
	String reference;
	String defval;
	String units;
	Vector indexNames = new Vector();
	boolean implied;
	String augments;
	Vector objects = new Vector();

	MibNode(String label, MibNode parent, int subId)
	{
		this.label = label;
		this.subId = subId;
		setParent(parent);
	}

	void setParent(MibNode p)
	{
		parent = p;
		if (p == null) {
			oid = new int[] { subId };
		} else {
			oid = new int[p.oid.length + 1];
			System.arraycopy(p.oid, 0, oid, 0, p.oid.length);
			oid[p.oid.length] = subId;
			int i = 0;
			while (i < p.children.size() && ((MibNode) p.children.elementAt(i)).subId < subId) i++;
			p.children.insertElementAt(this, i);
		}
	}

	public String getLabel()
	{
		return label;
	}

	public String toString()
	{
		return label;
	}

	public MibNode getParent()
	{
		return parent;
	}

	/** The child nodes in order of their sub-identifiers. */
	public Vector getChildList()
	{
		return children;
	}

	public String getModuleName()
	{
		return module == null ? null : module.getName();
	}

	public String getMacroType()
	{
		return macroType;
	}

	public LeafSyntax getSyntax()
	{
		return syntax;
	}

	public int getAccess()
	{
		if (accessText == null) return 0;
		if (accessText.equals("read-only")) return READ_ONLY;
		if (accessText.equals("read-write") || accessText.equals("read-create")) return READ_WRITE;
		if (accessText.equals("write-only")) return WRITE_ONLY;
		if (accessText.equals("accessible-for-notify")) return ACCESSIBLE_FOR_NOTIFY;
		return NOT_ACCESSIBLE;
	}

	public String printAccess()
	{
		return accessText == null ? "" : accessText;
	}

	public String getStatus()
	{
		return status;
	}

	public String getDescription()
	{
		return description;
	}

	public String getReference()
	{
		return reference;
	}

	public String getDefval()
	{
		return defval;
	}

	public int[] getOID()
	{
		return (int[]) oid.clone();
	}

	public String getNumberedOIDString()
	{
		return new SnmpOID(oid).toString();
	}

	/** The OID as labels from the root: .iso.org.dod.internet... */
	public String getOIDString()
	{
		StringBuffer sb = new StringBuffer();
		for (MibNode n = this; n != null; n = n.parent) sb.insert(0, "." + n.label);
		return sb.toString();
	}

	public boolean isLeaf()
	{
		return children.isEmpty();
	}

	public boolean isTable()
	{
		return syntaxText != null && syntaxText.startsWith("SEQUENCE OF");
	}

	public boolean isTableEntry()
	{
		return parent != null && parent.isTable();
	}

	public boolean isTableColumn()
	{
		return parent != null && parent.isTableEntry();
	}

	public boolean isScalar()
	{
		return "OBJECT-TYPE".equals(macroType) && children.isEmpty() && !isTableColumn();
	}

	/** The entry that holds the index of this table, entry or column. */
	private MibNode entry()
	{
		if (isTable()) return children.isEmpty() ? null : (MibNode) children.elementAt(0);
		if (isTableEntry()) return this;
		if (isTableColumn()) return parent;
		return null;
	}

	/** The INDEX names of the entry (of an AUGMENTS entry, those of the entry it augments). */
	public Vector getIndexNames()
	{
		MibNode e = entry();
		if (e == null) return new Vector();
		if (e.augments != null && e.module != null && e.module.ops != null) {
			MibNode a = e.module.ops.getMibNode(e.augments);
			if (a != null && a != e) return a.getIndexNames();
		}
		return e.indexNames;
	}

	/** The index objects of the entry, in INDEX order. */
	public Vector getIndexes(MibOperations ops)
	{
		Vector names = getIndexNames();
		Vector v = new Vector();
		for (int i = 0; i < names.size(); i++) {
			MibNode n = ops.getMibNode((String) names.elementAt(i));
			if (n != null) v.addElement(n);
		}
		return v;
	}

	/** The index names that are not columns of this table. */
	public Vector getExternalIndices()
	{
		MibNode e = entry();
		Vector v = new Vector();
		if (e == null) return v;
		Vector names = getIndexNames();
		for (int i = 0; i < names.size(); i++) {
			boolean own = false;
			for (int j = 0; j < e.children.size(); j++)
				if (((MibNode) e.children.elementAt(j)).label.equals(names.elementAt(i))) own = true;
			if (!own) v.addElement(names.elementAt(i));
		}
		return v;
	}

	/** Whether this column is one of the index objects of its entry. */
	public boolean isIndex()
	{
		return isTableColumn() && getIndexNames().contains(label);
	}

	/** For a table (or entry), the labels of its columns. */
	public Vector getTableItems()
	{
		MibNode e = entry();
		Vector v = new Vector();
		if (e == null || isTableColumn()) return v;
		for (int i = 0; i < e.children.size(); i++) v.addElement(((MibNode) e.children.elementAt(i)).label);
		return v;
	}

	/** The first leaf below this node, else the next leaf after it in tree order. */
	public MibNode getNextLeafNode()
	{
		MibNode n = this;
		while (!n.children.isEmpty()) n = (MibNode) n.children.elementAt(0);
		if (n != this) return n;
		while (n != null) {
			MibNode p = n.parent;
			if (p == null) return null;
			int i = p.children.indexOf(n);
			if (i + 1 < p.children.size()) {
				MibNode m = (MibNode) p.children.elementAt(i + 1);
				while (!m.children.isEmpty()) m = (MibNode) m.children.elementAt(0);
				return m;
			}
			n = p;
		}
		return null;
	}

	public String toTagString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Name: ").append(label).append('\n');
		sb.append("OID: ").append(getNumberedOIDString()).append('\n');
		if (module != null) sb.append("Module: ").append(module.getName()).append('\n');
		if (macroType != null) sb.append("Macro: ").append(macroType).append('\n');
		if (syntax != null) sb.append("Syntax: ").append(syntax.getName()).append('\n');
		if (accessText != null) sb.append("Access: ").append(accessText).append('\n');
		if (status != null) sb.append("Status: ").append(status).append('\n');
		if (!indexNames.isEmpty()) sb.append("Index: ").append(indexNames).append('\n');
		if (description != null) sb.append("Description: ").append(description).append('\n');
		return sb.toString();
	}
}
