/*
 * Shows the modules loaded into a MibOperations as a Swing tree, discarding and rebuilding every
 * node after each load or unload. Each module node holds its top nodes with their descendants from
 * the same module, then a Textual Conventions folder and a Traps folder when those lists are not
 * empty. Selection queries map any selected path back to the module node just below the root.
 */
package com.adventnet.snmp.ui;

import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.utils.LogManager;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The loaded MIB modules as a tree: each module with its objects in OID order, its textual
 * conventions and its traps.
 */
public class MibTree extends JPanel
{
	final MibOperations mibOps;
	final JTree tree;
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("MIBs");
	private final DefaultTreeModel model = new DefaultTreeModel(root);

	public MibTree()
	{
		this(new MibOperations());
	}

	public MibTree(MibOperations ops)
	{
		super(new BorderLayout());
		mibOps = ops;
		tree = new JTree(model);
		add(new JScrollPane(tree), BorderLayout.CENTER);
		// Building at once makes modules already loaded into a shared MibOperations appear without
		// a further load.
		rebuild();
	}

	public MibOperations getMibOperations()
	{
		return mibOps;
	}

	/** Loads the space-separated MIB files and shows them. */
	public void loadMibs(String files) throws Exception
	{
		mibOps.loadMibModules(files);
		// The tree is rebuilt only after loadMibModules returns, so a load that throws leaves the
		// view as it was.
		rebuild();
	}

	/** Unloads the module and takes it off the tree. */
	public void deleteMib(String moduleName)
	{
		mibOps.unloadMibModule(moduleName);
		rebuild();
	}

	/** The names of the loaded modules, space separated. */
	public String getMibModules()
	{
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = mibOps.getMibModuleNames(); e.hasMoreElements();) {
			if (sb.length() > 0) sb.append(' ');
			// Names are joined with single spaces and no trailing space, matching the
			// space-separated form loadMibs and the browser's unload loop expect.
			sb.append(e.nextElement());
		}
		return sb.toString();
	}

	/** The module of the (first) selected node, or null. */
	public MibModule getSelectedMibModule()
	{
		MibModule[] m = getSelectedMibModules();
		return m.length == 0 ? null : m[0];
	}

	public MibModule[] getSelectedMibModules()
	{
		Vector v = new Vector();
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null) {
			for (int i = 0; i < paths.length; i++) {
				Object[] p = paths[i].getPath();
				// Element 0 of a path is the root, so element 1 is always the module node; a path
				// holding only the root is skipped, and two selections inside one module give that
				// module once.
				if (p.length > 1 && ((DefaultMutableTreeNode) p[1]).getUserObject() instanceof MibModule) {
					Object m = ((DefaultMutableTreeNode) p[1]).getUserObject();
					if (!v.contains(m)) v.addElement(m);
				}
			}
		}
		return (MibModule[]) v.toArray(new MibModule[v.size()]);
	}

	private void rebuild()
	{
		// Every node is discarded and recreated from mibOps, so the tree never keeps a module that
		// has been unloaded.
		root.removeAllChildren();
		for (Enumeration e = mibOps.getMibModules(); e.hasMoreElements();) {
			MibModule m = (MibModule) e.nextElement();
			NodeData mn = new NodeData(m);
			Vector tops = m.getTopNodes();
			for (int i = 0; i < tops.size(); i++) mn.add(branch((MibNode) tops.elementAt(i), m));
			Vector tcs = m.getTextualConventions();
			if (!tcs.isEmpty()) {
				DefaultMutableTreeNode f = new DefaultMutableTreeNode("Textual Conventions");
				for (int i = 0; i < tcs.size(); i++) f.add(new NodeData((com.adventnet.snmp.mibs.MibTC) tcs.elementAt(i)));
				mn.add(f);
			}
			Vector traps = m.getTraps();
			if (!traps.isEmpty()) {
				DefaultMutableTreeNode f = new DefaultMutableTreeNode("Traps");
				for (int i = 0; i < traps.size(); i++) f.add(new NodeData((com.adventnet.snmp.mibs.MibTrap) traps.elementAt(i)));
				mn.add(f);
			}
			root.add(mn);
		}
		// reload tells the JTree that the whole structure under the root has changed, since nodes
		// were replaced directly rather than through the model.
		model.reload();
	}

	private NodeData branch(MibNode n, MibModule m)
	{
		NodeData d = new NodeData(n);
		Vector c = n.getChildList();
		for (int i = 0; i < c.size(); i++) {
			MibNode k = (MibNode) c.elementAt(i);
			// Only children defined by the same module are followed, so nodes another module adds
			// under this subtree are shown under their own module and not twice.
			if (m.getName().equals(k.getModuleName())) d.add(branch(k, m));
		}
		return d;
	}

	static void log(String message)
	{
		// Falls back to standard error when no log clients are registered, so messages are not
		// lost.
		if (LogManager.getLogClients() != null) LogManager.logErrorMessage(message);
		else System.err.println(message);
	}
}
