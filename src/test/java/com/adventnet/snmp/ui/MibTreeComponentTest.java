/*
 * Copies BRIDGE-MIB from the test resources to a temporary file and loads it into a
 * MibTreeComponent. It then finds the tree node for dot1dTpFdbPort by recursive search, selects
 * it, and checks that the component reports that object's numeric OID and its module.
 */
package com.adventnet.snmp.ui;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.io.InputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.adventnet.snmp.mibs.MibNode;

public class MibTreeComponentTest {

	@Test
	public void selectingAnObjectShowsItsOid() throws Exception {
		// createTempFile already creates the file, which is why the copy below needs
		// REPLACE_EXISTING; without it Files.copy throws FileAlreadyExistsException.
		Path mib = Files.createTempFile("BRIDGE-MIB", "");
		try (InputStream in = getClass().getResourceAsStream("/snmp/mibs/BRIDGE-MIB")) {
			Files.copy(in, mib, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		MibTreeComponent c = new MibTreeComponent("MIBs");
		c.getTree().loadMibs(mib.toString());
		assertEquals("BRIDGE-MIB", c.getTree().getMibModules());
		// The Swing tree is reached through the tree field, starting from its model's root.
		DefaultMutableTreeNode node = find((DefaultMutableTreeNode) c.getTree().tree.getModel().getRoot(), "dot1dTpFdbPort");
		// Selecting the node's path is what the component's getters below read from.
		c.getTree().tree.setSelectionPath(new TreePath(node.getPath()));
		assertEquals(".1.3.6.1.2.1.17.4.3.1.2", c.getNumericObjectID());
		assertEquals("BRIDGE-MIB", c.getSelectedModule().getName());
	}

	/**
	 * Depth-first search for the first node whose user object is a MibNode with the given label;
	 * nodes holding anything else are only descended into, and null is returned when no node
	 * matches.
	 */
	private static DefaultMutableTreeNode find(DefaultMutableTreeNode n, String label) {
		if (n.getUserObject() instanceof MibNode && ((MibNode) n.getUserObject()).getLabel().equals(label)) return n;
		for (int i = 0; i < n.getChildCount(); i++) {
			DefaultMutableTreeNode f = find((DefaultMutableTreeNode) n.getChildAt(i), label);
			if (f != null) return f;
		}
		return null;
	}
}
